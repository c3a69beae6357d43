package org.ixledex.examples;

import java.io.File;

import org.ixledex.dynamic.DynamicProperties;

/**
 * The task is to monitor a properties file for changes each 1000ms.<br>
 * Whenever a property has been changed an object that implements
 * PropertyChangedListener will be notified.<br>
 * You can change the properties in the file 'change_me.properties' and see
 * what happens in the console view.<br>
 * Press ctrl + c to stop the example.
 */
public class DynamicPropertiesApp {
  /** Launch the example application */
  public static void main(String[] args) {
    try {
      System.out.println("Starting example - Change the property file " +
          "'change_me.properties' and save it. See what happens in this " +
          "console view.");

      DynamicProperties props = new DynamicProperties();
      props.setPropertyChangedListener(new SimplePropertyChangedListener());
      // The relative path resolves against the working directory, so run from the folder holding
      // change_me.properties; 1000L is the check interval in milliseconds.
      props.load(new File("./change_me.properties"), 1000L);

      // Keeps main busy for 60 seconds while changes are reported, then main returns.
      Thread.sleep(60000);
      System.out.println("Example ended");
    } catch(Exception e) {
        e.printStackTrace();
    }
  }
}
