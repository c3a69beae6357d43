/*
 * Keeps properties read from files and optionally polls each file for changes through a
 * FileMonitor. Both reload and a detected change read files back through Properties.load, which
 * stores entries through the overridden put. That put reports any existing key whose value changes
 * to the single PropertyChangedListener.
 */
package org.ixledex.dynamic;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.ixledex.core.FileChangeListener;
import org.ixledex.core.FileMonitor;

public class DynamicProperties extends Properties implements Reloadable, FileChangeListener {

	private static final long serialVersionUID = 8303688016890267194L;

	private HashMap filesToFileMonitor = new HashMap();

	private ArrayList files = new ArrayList();

	private PropertyChangedListener propertyChangedListener;

	/**
	 * An interval of -1 loads the file once and starts no polling.
	 */
	public void load(File propFile) throws IOException {
		load(propFile, -1);
	}

	public void load(File propFile, long monitorInterval) throws IOException {

		try (FileInputStream in = new FileInputStream(propFile)) {
			super.load(in);
		}

		// Stopping the old monitor keeps at most one per file, so reloading a file with a
		// non-positive interval also ends its polling.
		if (filesToFileMonitor.containsKey(propFile)) {

			FileMonitor fm = (FileMonitor) filesToFileMonitor.remove(propFile);
			fm.stop();
		}

		if (monitorInterval > 0) {

			// The monitor holds this object weakly, so a discarded object is collected and finalize
			// stops its monitors.
			WeakReference<DynamicProperties> self = new WeakReference<>(this);
			FileMonitor fm = new FileMonitor(propFile, file -> {
				DynamicProperties props = self.get();
				if (props != null) {
					props.fileChanged(file);
				}
			}, monitorInterval);
			filesToFileMonitor.put(propFile, fm);
		}

		// Every call appends, so a file loaded twice is read twice by reload.
		files.add(propFile);
	}

	public synchronized void reload() {

		Iterator filesIter = files.iterator();
		while (filesIter.hasNext()) {

			File file = (File) filesIter.next();

			try (FileInputStream in = new FileInputStream(file)) {
				// Files are read again in load order, so later files override earlier ones; a
				// failing file is skipped and the rest still load.
				load(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized Object put(Object key, Object value) {

		Object oldVal = get(key);

		// The containsKey check runs first because oldVal is null for a new key; new keys and
		// unchanged values raise no event.
		if (containsKey(key) && !oldVal.equals(value)) {

			if (propertyChangedListener != null) {

				propertyChangedListener.propertyChanged((String) key, (String) oldVal, (String) value);
			}
		}

		return super.put(key, value);
	}

	/**
	 * Runs on the monitor's timer thread and rereads only the changed file; keys removed from the
	 * file stay set.
	 */
	public void fileChanged(File file) throws IOException {

		try (FileInputStream in = new FileInputStream(file)) {
			load(in);
		}

	}

	protected void finalize() throws Throwable {

		/*
		 * clean up - stop all file monitors
		 */

		Iterator filesMonIter = filesToFileMonitor.values().iterator();
		while (filesMonIter.hasNext()) {

			FileMonitor fileMon = (FileMonitor) filesMonIter.next();
			fileMon.stop();
		}

		super.finalize();
	}

	public PropertyChangedListener getPropertyChangedListener() {
		return propertyChangedListener;
	}

	public void setPropertyChangedListener(PropertyChangedListener propertyChangedListener) {
		this.propertyChangedListener = propertyChangedListener;
	}

}
