/*
 * Forward-geocodes a place name into at most max app Locations, either as an AsyncTask or on the
 * calling thread through fetch. Each Address goes through GeoUtils.toLocation, which sets
 * coordinates and place fields but no time zone data.
 */
package com.evlalio.alsalah.android.geo;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.evlalio.alsalah.model.Location;
import com.evlalio.android.Kit;
import com.evlalio.util.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class GeocodeReverse extends AsyncTask<String, Void, Location[]> {

	private final int max;
	
	public GeocodeReverse(int max) {
		this.max = max;
	}
	
	@Override
	protected Location[] doInBackground(String... params) {
		// Only the first parameter is used as the query; it is null when none is given.
		String query = Utils.first(params, null);
		Geocoder geocoder = new Geocoder(Kit.getAppContext());
		List<Address> list = Collections.emptyList();
		try {
			// On an I/O error the list stays empty, so parse returns Location.EMPTY.
			list = geocoder.getFromLocationName(query, max);
		} catch (IOException e) {
			Log.e(Kit.TAG, e.getLocalizedMessage(), e);
		}
		return parse(list);
	}

	/**
	 * Runs the same lookup on the calling thread and returns the array directly.
	 */
	Location[] fetch(String...params) {
		return doInBackground(params);
	}
	
	public Location[] parse(List<Address> list) {
		Location[] locs;
		
		if (Utils.isEmpty(list)) { 
			locs = Location.EMPTY; 
		} else {
			locs = new Location[list.size()];
			for (int i = 0; i < locs.length; i++) {
				locs[i] = GeoUtils.toLocation(list.get(i));
			}
		}
		
		return locs;
	}
	
}
