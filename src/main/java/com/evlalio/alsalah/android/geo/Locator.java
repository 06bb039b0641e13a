/*
 * Singleton locator that picks the startup Location from preferences and, when a fix arrives,
 * resolves it and pushes it into CalcModel. fireLocationUpdate hands the raw fix to
 * Requests.requestLocation with this object as listener. locationChanged then applies the resolved
 * Location and saves its country code in the settings.
 */
package com.evlalio.alsalah.android.geo;

import android.util.Log;

import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.Preferences;
import com.evlalio.alsalah.model.CalcModel;
import com.evlalio.alsalah.model.Location;
import com.evlalio.alsalah.model.LocationListener;
import com.evlalio.util.Utils;

public class Locator extends com.evlalio.android.gps.Locator implements LocationListener {
	
	/**
	 * Uses the current fix when found() is true, or else the base class's last known location for
	 * the value stored in settings. Returns null when neither exists.
	 */
	private Location getLastKnownLocation() {
		if (found()) {
			return GeoUtils.toLocation(result);
		} else {
			AndroKit ak = AndroKit.getInstance();
			android.location.Location loc = getLastKnownLocation(ak.getAppSettings().getLastKnownLocation());
			return loc == null ? null : GeoUtils.toLocation(loc) ;
		}
	}
	
	@Override
	protected void fireLocationUpdate() {
		// The base class notifies before network or local resolution starts, since the local one
		// reports at once. The listener is then cleared, so later fixes do not reach it.
		super.fireLocationUpdate();
		if (result != null) {
			Requests.requestLocation(result, this);
		}
		setLocatorListener(null);
	}

	public Location getPreferredLocation() {
		AndroKit ak = AndroKit.getInstance();
		Preferences ps = ak.getAppSettings();
		Location loc = null;
		
		Location homeLoc = ps.getHomeLocation();
		Location lastLoc = ps.getLastLocation();

		// Option 0 prefers the last location, then home, and option 1 the reverse. Both ask the
		// device only when the pick is null or is the DEFAULT_LOC instance itself, compared by
		// identity. Option 2 asks the device first and falls back to home. Any other value leaves
		// loc null.
		switch (ps.getStartupOption()) {
			case 0: // last location
				Log.d("AlSalah", "LocationFinder LAST loc preferred.");
				loc = Utils.defaultIfNull(lastLoc, homeLoc);
				if (loc == null || loc == CalcModel.DEFAULT_LOC)
					loc = getLastKnownLocation();
				break;
				
			case 1: // home location
				Log.d("AlSalah", "LocationFinder HOME loc preferred.");
				loc = Utils.defaultIfNull(homeLoc, lastLoc);
				if (loc == null || loc == CalcModel.DEFAULT_LOC)
					loc = getLastKnownLocation();
				break;
				
			case 2: // find location
				Log.d("AlSalah", "LocationFinder FIND loc preferred.");
				loc = Utils.defaultIfNull(getLastKnownLocation(), homeLoc);
				break;
		}
		
		// DEFAULT_LOC is the final fallback, so this never returns null.
		return Utils.defaultIfNull(loc, CalcModel.DEFAULT_LOC);				
	}

	@Override
	public void locationChanged(Location loc) {
		if (loc != null) {
			CalcModel.getInstance().changeLocation(loc);
			// The saved country is only overwritten when the new Location has a non-empty country
			// code.
			if (!Utils.isEmpty(loc.getCountryCode())) {
				AndroKit.getInstance().getAppSettings().setCountry(loc.getCountryCode());
			}
		}
	}

	/**
	 * Created eagerly when the class loads; getInstance always returns this one object.
	 */
	private static Locator instance = new Locator();
	
	public static Locator getInstance() {
		return instance;
	}
	
}
