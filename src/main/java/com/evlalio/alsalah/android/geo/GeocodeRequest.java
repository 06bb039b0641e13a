/*
 * Background task that reverse-geocodes one platform Location into the app's Location model and
 * hands it to a LocationListener when done. doTask takes the first Geocoder address, copies its
 * place fields through GeoUtils and then fills time zone data through Requests.requestZone. With
 * no address it sets time zone data from the device default only.
 */
package com.evlalio.alsalah.android.geo;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.evlalio.alsalah.model.LocationListener;
import com.evlalio.android.Kit;
import com.evlalio.android.util.AbstractTask;
import com.evlalio.net.RemoteException;
import com.evlalio.util.Utils;

import java.io.IOException;

public class GeocodeRequest extends AbstractTask<Location, Void, com.evlalio.alsalah.model.Location> {

	private LocationListener listener;

	public GeocodeRequest(LocationListener requestListener) {
		listener = requestListener;
	}

	@Override
	protected com.evlalio.alsalah.model.Location doTask(Location...params) throws RemoteException {
		Location source = params[0];
		Geocoder geocoder = new Geocoder(Kit.getAppContext());
		Address addr = null;
		try {
			// A Geocoder I/O error is logged and treated as no address, which leads to the
			// updateTimeZone branch.
			addr = Utils.first(geocoder.getFromLocation(source.getLatitude(), source.getLongitude(), 1), null);
		} catch (IOException e) {
			Log.e(Kit.TAG, e.getLocalizedMessage(), e);
		}
		
		com.evlalio.alsalah.model.Location loc = new com.evlalio.alsalah.model.Location();
		loc.setLatitude(source.getLatitude());
		loc.setLongitude(source.getLongitude());
		loc.setAltitude((int)source.getAltitude());
		
		if (addr != null) {
			GeoUtils.toLocation(loc, addr);
			// The array requestZone returns is dropped, so only changes made to loc itself reach
			// the listener.
			Requests.requestZone(true, loc);
		} else {
			GeoUtils.updateTimeZone(true, loc);
		}
		
		return loc;
	}
	
	@Override
	protected void onPostExecute(com.evlalio.alsalah.model.Location loc) {
		// With a null listener the result is computed but not delivered.
		if (listener != null) {
			listener.locationChanged(loc);
		}
	}
	
}
