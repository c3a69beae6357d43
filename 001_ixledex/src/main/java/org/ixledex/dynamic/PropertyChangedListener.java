/*
 * Callback for a property whose existing value changes.
 */
package org.ixledex.dynamic;

public interface PropertyChangedListener {
	
	public void propertyChanged(String key, String oldValue, String newValue);
	
}
