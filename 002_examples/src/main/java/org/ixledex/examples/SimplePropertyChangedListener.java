/*
 * Prints each reported property change to standard output, with its key, old value and new value.
 */
package org.ixledex.examples;

import org.ixledex.dynamic.PropertyChangedListener;

public class SimplePropertyChangedListener implements PropertyChangedListener {
  public void propertyChanged(
    String key, String oldValue, String newValue) {
        // Any null value appears as the text null through string concatenation.
        System.out.println("Property changed! key='" + key +
          "' old value='" + oldValue + "' " +
          "new value='" + newValue + "'");
    }
}
