package com.evlalio.android.gps;

/**
 * Asked, on the main thread, what to do when a search of a {@link Locator} outlasts its timeout.
 */
public interface LocatorTimeout {

	/** @return true to cancel the search, false to keep searching */
	boolean locationTimeout();
}
