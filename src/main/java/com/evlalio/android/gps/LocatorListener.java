package com.evlalio.android.gps;

import android.location.Location;

/**
 * Told how a search of a {@link Locator} ends, on the main thread.
 */
public interface LocatorListener {

	/** A fix was found; null when there is none to report. */
	void locationFound(Location location);

	void locationFailed();
}
