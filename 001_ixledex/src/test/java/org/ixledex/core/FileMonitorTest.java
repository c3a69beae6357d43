/*
 * Tests FileMonitor by having its listener push each reported file into a blocking queue, then
 * changing or deleting the file and waiting for the report. Short polls that must return null
 * check that an unchanged file or a stopped monitor reports nothing. The second test's listener
 * queues the file and then throws IOException, so a second report shows watching goes on.
 */
package org.ixledex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileMonitorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final BlockingQueue<File> changes = new LinkedBlockingQueue<>();

	private File next() throws InterruptedException {
		// Waits at most five seconds and returns null on timeout, so a missing report fails the
		// assertEquals instead of hanging the test.
		return changes.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void reportsEachTimestampChangeUntilStopped() throws Exception {
		File file = tmp.newFile();
		FileMonitor monitor = new FileMonitor(file, changes::add, 10);

		assertNull("unchanged file", changes.poll(100, TimeUnit.MILLISECONDS));
		// A ten-second jump keeps the new timestamp distinct even on file systems with coarse
		// timestamp resolution.
		file.setLastModified(file.lastModified() + 10000);
		assertEquals(file, next());
		// File.lastModified gives 0 for a missing file, so deleting counts as another timestamp
		// change.
		file.delete();
		assertEquals(file, next());

		monitor.stop();
		file.createNewFile();
		assertNull("stopped monitor", changes.poll(100, TimeUnit.MILLISECONDS));
	}

	@Test
	public void listenerIOExceptionDoesNotStopMonitor() throws Exception {
		File file = tmp.newFile();
		FileMonitor monitor = new FileMonitor(file, changed -> {
			changes.add(changed);
			throw new IOException("expected by the test");
		}, 10);

		file.setLastModified(file.lastModified() + 10000);
		assertEquals(file, next());
		file.setLastModified(file.lastModified() + 10000);
		assertEquals(file, next());
		monitor.stop();
	}
}
