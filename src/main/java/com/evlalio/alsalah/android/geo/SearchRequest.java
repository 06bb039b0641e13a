/*
 * Runs a place search as a background task and returns the results as the task result. The query
 * goes to a lookup service whose reply LocationParser turns into locations. GeocodeReverse then
 * fetches more matches, and Requests.requestZone fills in their time zones. The two result arrays
 * are joined with the lookup results first. A failure in either source is logged and counted as no
 * results from that source, so the task returns whatever did succeed.
 */
package com.evlalio.alsalah.android.geo;

import android.util.Log;

import com.evlalio.alsalah.android.Helper;
import com.evlalio.alsalah.model.Location;
import com.evlalio.android.util.AbstractTask;
import com.evlalio.net.RemoteException;
import com.evlalio.net.StringRequest;
import com.evlalio.util.AsyncCallback;
import com.evlalio.util.Utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class SearchRequest extends AbstractTask<String,Void,Location[]>
{
	public SearchRequest() {
		super();
	}
	
	
	
	public SearchRequest(AsyncCallback<Location[]> callback) {
		super(callback);
	}



	/**
	 * Joins two arrays, counting null or empty as length zero; e.g. 2 lookup results and 3
	 * geocoded ones give an array of 5, with the geocoded ones at indexes 2 to 4.
	 */
	private Location[] merge(Location[] alk, Location[] geo) {
		int alks=Utils.isEmpty(alk) ? 0 : alk.length;
		int geos=Utils.isEmpty(geo) ? 0 : geo.length;
		Location[] results = new Location[alks+geos];
		if(alks>0)
			System.arraycopy(alk, 0, results, 0, alks);
		if(geos>0)
			System.arraycopy(geo, 0, results, alks, geos);
		return results;
	}

	/**
	 * Appends the raw query to the lookup address and runs the whole string through
	 * Helper.encodeURL; a MalformedURLException is logged and null is returned.
	 */
	private URL prepareURL(String loc)
	{
		URL url = null;
		try {
			StringBuilder urlString = new StringBuilder();
			urlString.append("http://geo-lookup.example").append("/lookup?place=").append(loc);
			url = new URL( Helper.encodeURL(urlString).toString() );
		} catch (MalformedURLException e) {
			Log.e("AlSalah", e.getLocalizedMessage(), e);
		}
		return url;
	}

	@Override
	protected Location[] doTask(String... args) throws RemoteException {
		Location[] results;
		String loc = Utils.first(args, null);
		// An empty query skips both network sources and returns Location.EMPTY.
		if( Utils.isEmpty(loc) )
			results = Location.EMPTY;
		else {
			Location[] alk;
			Location[] geo;
			try {
				URL url = prepareURL(loc);
				StringRequest<Location[]> request = new StringRequest<Location[]>(url, null);
				request.setParser(new LocationParser());
				alk = request.execute();
			} catch (IOException e) {
				Log.e("AlSalah", "Search Failed...");
				alk = null;
			}

			try {
				// The argument to GeocodeReverse is 7 when the lookup gave no results and 3
				// otherwise.
				geo = (new GeocodeReverse(Utils.isEmpty(alk)? 7 : 3)).fetch(loc);
			} catch (Exception e) {
				Log.e("AlSalah", "GeoRev Failed: "+e.getLocalizedMessage());
				geo = null;
			}
			if( !Utils.isEmpty(geo) )
			{
				try {
					// If the zone request throws, geo keeps the geocoded locations without the
					// zone update, and they are still merged.
					geo = Requests.requestZone(false, geo);
				} catch (Exception e) {
					Log.e("AlSalah", "ZoneRequest Failed: "+e.getLocalizedMessage());
				}
			}
			
			results = merge(alk, geo);
			if( results==null )
				results = Location.EMPTY;
		}

		return results;
	}
	
	/**
	 * Starts the task with a single query and returns this, so calls can be chained.
	 */
	public SearchRequest execute(String query)
	{
		super.execute(query);
		return this;
	}
	
	
	
}//SearchRequest
