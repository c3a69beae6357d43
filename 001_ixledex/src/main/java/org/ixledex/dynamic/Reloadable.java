package org.ixledex.dynamic;

/**
 * A reloadable object can also be reinitialized, e.g. reloaded from disk or database.
 * Could be also a wrapper for a remote object
 * 
 */
public interface Reloadable {

	/**
	 * Re-injects all object's states. It is up to the implementing class to decide how to do it
	 * (e.g. reading a file, querying a remote object, etc.)
	 */
	public void reload();

}
