package org.ixledex.core;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class FileMonitor {

	/**
	 * One daemon timer thread is shared by every monitor, so it never keeps the JVM alive. A slow
	 * listener delays all the other checks.
	 */
	private static Timer timer = new Timer(true);

	private FileMonitorTask task;

	public FileMonitor(File file, FileChangeListener listener, long period) {

		task = new FileMonitorTask(listener, file);
		timer.schedule(task, period, period);

	}

	/**
	 * Stops the scheduled task. It is very important to execute this method, else no garbage
	 * collection is possible
	 */
	public void stop() {
		task.cancel();
	}

	protected void fireFileChangeEvent(FileChangeListener listener, File file) throws IOException {

		listener.fileChanged(file);

	}

	class FileMonitorTask extends TimerTask {

		FileChangeListener listener;

		long lastChanged = 0;

		File monitoredFile;

		FileMonitorTask(FileChangeListener listener, File file) {

			this.listener = listener;
			this.monitoredFile = file;
			// Starting from the current timestamp means an unchanged file raises no event on the
			// first run.
			this.lastChanged = monitoredFile.lastModified();

		}

		public void run() {

			long lastModified = monitoredFile.lastModified();

			// Any difference counts, including an older timestamp or 0 for a deleted file.
			if (lastModified != lastChanged) {

				// file has changed
				lastChanged = lastModified;
				// Catching here keeps a failing listener from ending the shared timer thread.
				try {
					fireFileChangeEvent(listener, monitoredFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
