package org.ixledex.core;

import java.io.File;
import java.io.IOException;

/**
 * All implementing classes need to provide to <code>FileMonitor</code> an implementation of
 * this interface in order to receive file change events.
 * 
 */
public interface FileChangeListener {

	/**
	 * This method is invoked by FileMonitor when there was a modification in the monitoring file.
	 * @param file the modified file
	 * @throws IOException
	 */
	public void fileChanged(File file) throws IOException;
}
