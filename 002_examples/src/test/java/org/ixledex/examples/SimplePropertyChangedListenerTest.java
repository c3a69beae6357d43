/*
 * Runs SimplePropertyChangedListener end to end. It copies change_me.properties into a temporary
 * folder, watches the copy, changes color from blue to red, and captures System.out until the
 * listener's message appears.
 */
package org.ixledex.examples;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.ixledex.dynamic.DynamicProperties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimplePropertyChangedListenerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void savedEditOfShippedFilePrintsChange() throws Exception {
    // A copy, so that the tracked change_me.properties stays as it is.
    File file = new File(tmp.getRoot(), "change_me.properties");
    // The relative path resolves against the working directory.
    String text = Files.readString(new File("change_me.properties").toPath());
    Files.writeString(file.toPath(), text);

    DynamicProperties props = new DynamicProperties();
    props.setPropertyChangedListener(new SimplePropertyChangedListener());
    props.load(file, 10L);

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream console = System.out;
    // Autoflush makes each println reach the buffer at once, so the loop's out.size() check sees
    // the message.
    System.setOut(new PrintStream(out, true));
    try {
      Files.writeString(file.toPath(), text.replace("color=blue", "color=red"));
      // The later timestamp ensures the monitor sees a change even if the write kept the old
      // timestamp.
      file.setLastModified(file.lastModified() + 10000);
      for (int i = 0; i < 500 && out.size() == 0; i++) {
        Thread.sleep(10);
      }
    } finally {
      // Restoring in finally keeps later output on the real console even if the wait is
      // interrupted.
      System.setOut(console);
    }
    assertEquals("Property changed! key='color' old value='blue' new value='red'",
        out.toString().trim());
  }
}
