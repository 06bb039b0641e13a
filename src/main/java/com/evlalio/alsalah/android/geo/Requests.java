/*
 * Entry points for resolving places. requestLocation turns a device fix into an app Location,
 * through GeocodeRequest when a network is available and otherwise at once from device time zone
 * data. requestZone fills GMT and daylight data from a batch ZoneRequest, falls back to one
 * GeoNamesRequest per location, and finally to GeoUtils.updateTimeZone. searchLocation starts a
 * SearchRequest for a text query.
 */
package com.evlalio.alsalah.android.geo;

import android.location.Location;
import android.util.Log;

import com.evlalio.alsalah.model.LocationListener;
import com.evlalio.android.Kit;
import com.evlalio.net.RemoteException;
import com.evlalio.util.AsyncCallback;
import com.evlalio.util.Cancellable;
import com.evlalio.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class Requests {

	static final String LOOKUP_URL = "http://lookup.example/lookup?place=";
	static final String LOOKUP_TZ  = "http://lookup.example/lookup?tz=";
	static final String GEONAMES_ORG = "http://api.geonames.org/timezoneJSON?lat=%f&lng=%f&username=YOUR_GEONAMES_USERNAME";
	

	public static void requestLocation(android.location.Location loc, LocationListener listener) {
		// Offline, the listener is called before this method returns. Online, it is called later
		// from GeocodeRequest.onPostExecute.
		if (Kit.isConnectedOrConnecting())
			fromNetwork(loc, listener);
		else
			fromLocal(loc, listener);
	}
	
	private static void fromLocal(android.location.Location loc, LocationListener listener) {
		com.evlalio.alsalah.model.Location al = new com.evlalio.alsalah.model.Location();
		al.setLatitude(loc.getLatitude());
		al.setLongitude(loc.getLongitude());
		al.setAltitude((int)loc.getAltitude());
		al = GeoUtils.updateTimeZone(true, al);
		listener.locationChanged(al);
	}
	
	private static void fromNetwork(android.location.Location loc, LocationListener listener) {
		GeocodeRequest req = new GeocodeRequest(listener);
		req.execute(loc);
	}

	
	public static com.evlalio.alsalah.model.Location[] requestZone(boolean local, com.evlalio.alsalah.model.Location... locs) {
		
		com.evlalio.alsalah.model.Location[] rz = null;

		if (Kit.isConnectedOrConnecting()) {
			try {
				// The result of execute is used at once, so the request runs on the caller's
				// thread; GeocodeRequest calls this from doTask.
				rz = new ZoneRequest(locs).execute();
			} catch (RemoteException e) {
				Log.e("AlSalah", "ZoneRequest failed.");
				// fall back to per-location lookups
				List<com.evlalio.alsalah.model.Location> list = new ArrayList<com.evlalio.alsalah.model.Location>(locs.length);
				for (com.evlalio.alsalah.model.Location loc : locs) {
					try {
						com.evlalio.alsalah.model.Location lookup = new GeoNamesRequest(loc).execute();
						// GeoNamesRequest returns null for unreadable JSON, and such locations are
						// left out. Successful results are the same objects passed in locs, since
						// its parse changes them in place.
						if (lookup != null)
							list.add(lookup);
					} catch (RemoteException e1) {
						Log.e("AlSalah", e1.getLocalizedMessage());
					}
				}
				if (!list.isEmpty())
					rz = list.toArray(new com.evlalio.alsalah.model.Location[list.size()]);
			}
		}
		
		// Reached when offline, when ZoneRequest gave nothing, or when every fallback lookup
		// failed. If only some fallback lookups succeed, just those are returned.
		if (Utils.isEmpty(rz)) {
			Log.e("AlSalah", "Zone request failed.");
			rz = GeoUtils.updateTimeZone(local, locs);
		}
		
		return rz;		
	}
	
	public static Cancellable searchLocation(String query, AsyncCallback<com.evlalio.alsalah.model.Location[]> listener) {
		// The returned Cancellable lets the caller stop the search.
		return new SearchRequest(listener).execute(query);
	}
	
}
