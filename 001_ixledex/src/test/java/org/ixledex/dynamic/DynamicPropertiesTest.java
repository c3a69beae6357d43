/*
 * Tests DynamicProperties, both plain loading and loading with watching, through a subclass that
 * counts fileChanged calls and a listener that records each event as "key:old:new". The write
 * helper gives every write a later timestamp, and await polls until a key holds the expected
 * value. The tests cover a missing file, events for saved changes, loading the same file twice, a
 * malformed save, garbage collection of a watched instance, and reload order.
 */
package org.ixledex.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DynamicPropertiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<String> events = new CopyOnWriteArrayList<>();

	/**
	 * Each write adds 10000 ms, so successive writes to any file get strictly increasing
	 * timestamps.
	 */
	private long stamp = System.currentTimeMillis();

	private final AtomicInteger fileChanges = new AtomicInteger();

	/**
	 * Counting before delegating lets a test see how many times a file change was handled, and so
	 * whether a second monitor fired.
	 */
	private DynamicProperties props = new DynamicProperties() {
		private static final long serialVersionUID = 1L;

		public void fileChanged(File file) throws IOException {
			fileChanges.incrementAndGet();
			super.fileChanged(file);
		}
	};

	{
		props.setPropertyChangedListener((key, oldValue, newValue) -> events.add(key + ":" + oldValue + ":" + newValue));
	}

	private File write(File file, String text) throws IOException {
		Files.writeString(file.toPath(), text);
		// Moves the timestamp clear of the file system's resolution.
		file.setLastModified(stamp += 10000);
		return file;
	}

	private void await(String key, String value) throws InterruptedException {
		// 500 tries of 10 ms bound the wait to about five seconds; the assert after the loop
		// reports the value actually found.
		for (int i = 0; i < 500 && !value.equals(props.getProperty(key)); i++) {
			Thread.sleep(10);
		}
		assertEquals(value, props.getProperty(key));
	}

	@Test
	public void loadReadsFile() throws IOException {
		props.load(write(tmp.newFile(), "a=1\nb=2\n"));
		assertEquals("1", props.getProperty("a"));
		assertEquals("2", props.getProperty("b"));
	}

	@Test(expected = IOException.class)
	public void loadOfMissingFileThrows() throws IOException {
		props.load(new File(tmp.getRoot(), "missing.properties"));
	}

	@Test
	public void savedWatchedFileRaisesEventsForChangedExistingKeysOnly() throws Exception {
		File watched = write(tmp.newFile(), "a=1\nb=2\nc=3\n");
		File other = write(tmp.newFile(), "x=1\n");
		props.load(watched, 10);
		props.load(other);

		write(other, "x=5\n");
		write(watched, "a=9\nb=2\nd=4\n");
		// d exists only in the saved version, so its arrival shows the watched file was read
		// again.
		await("d", "4");

		// Trace: a goes from 1 to 9 and gives the only event; b is unchanged; d is new and gives
		// none; c, missing from the save, keeps its value 3.
		assertEquals(List.of("a:1:9"), events);
		assertEquals("3", props.getProperty("c"));
		// Only the saved file is read again.
		assertEquals("1", props.getProperty("x"));
	}

	@Test
	public void loadingSameFileAgainStopsOldMonitor() throws Exception {
		File file = write(tmp.newFile(), "a=1\n");
		props.load(file, 10);
		props.load(file, 10);

		write(file, "a=2\n");
		await("a", "2");
		// Gives a second monitor time to fire, which would raise the count to 2.
		Thread.sleep(100);
		assertEquals(1, fileChanges.get());
	}

	@Test
	public void malformedSaveDoesNotEndWatching() throws Exception {
		File file = write(tmp.newFile(), "a=1\n");
		props.load(file, 10);

		// In java.util.Properties syntax a backslash followed by u starts a unicode escape, so
		// this line is malformed; the test still expects a=2 and a later save to arrive.
		write(file, "a=2\ndir=C:\\users\n");
		await("a", "2");
		write(file, "a=3\n");
		await("a", "3");
	}

	private WeakReference<DynamicProperties> watchedAndDiscarded(File file) throws IOException {
		// Only the monitor can still reach this instance after the method returns, so its release
		// shows watching does not keep it alive.
		DynamicProperties discarded = new DynamicProperties();
		discarded.load(file, 10);
		return new WeakReference<>(discarded);
	}

	@Test
	public void discardedWatchedPropertiesAreReleased() throws Exception {
		WeakReference<DynamicProperties> released = watchedAndDiscarded(write(tmp.newFile(), "a=1\n"));
		for (int i = 0; i < 50 && released.get() != null; i++) {
			System.gc();
			Thread.sleep(100);
		}
		assertNull(released.get());
	}

	@Test
	public void reloadReadsFilesInLoadOrderAndSkipsFailingOne() throws IOException {
		File first = write(tmp.newFile(), "a=1\nk=1\n");
		File second = write(tmp.newFile(), "k=2\n");
		File failing = write(tmp.newFile(), "f=1\n");
		File last = write(tmp.newFile(), "z=1\n");
		for (File file : List.of(first, second, failing, last)) {
			props.load(file);
		}
		// Drops the events from the initial loads, such as k:1:2 from loading second.
		events.clear();
		write(first, "a=5\nk=1\n");
		write(last, "z=7\n");
		failing.delete();

		props.reload();

		// Trace: first sets a from 1 to 5 and k from 2 to 1; second sets k back to 2; the deleted
		// file gives no event; last sets z from 1 to 7.
		assertEquals(List.of("a:1:5", "k:2:1", "k:1:2", "z:1:7"), events);
		assertEquals("2", props.getProperty("k"));
		assertEquals("7", props.getProperty("z"));
	}
}
