/*
 * Asks the lookup service for the time zones of a fixed set of locations and writes each reply
 * entry back onto the matching location. The URL lists one country-and-state entry per location,
 * in constructor order. The reply is read as the @AlZone: marker followed by semicolon-separated
 * pairs of a GMT offset and a DST zone. The request is its own parser, so executing it returns the
 * same Location objects updated in place, or Location.EMPTY when the reply has no usable entries.
 */
package com.evlalio.alsalah.android.geo;

import android.util.Log;

import com.evlalio.alsalah.android.Helper;
import com.evlalio.alsalah.model.Location;
import com.evlalio.net.StringRequest;
import com.evlalio.util.DataParser;
import com.evlalio.util.ParseException;
import com.evlalio.util.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ZoneRequest extends StringRequest<Location[]> implements DataParser<Location[],String>
{
	private static final String SIGN_TZ = "@AlZone:";
	private final Location[] locs;
	
	public ZoneRequest(Location... locs) {
		this.locs = locs;
		setParser(this);
	}
	
	private static TimeZone[] parseTimeZones(String data)
	{
		TimeZone[] results;
		if( data!=null && data.startsWith(SIGN_TZ) )
		{
			data = data.substring(SIGN_TZ.length());
			StringTokenizer st = new StringTokenizer(data, ";");
			List<TimeZone> list = new ArrayList<TimeZone>();
			while(st.hasMoreTokens()) {
				String loc = st.nextToken();
				String[] tz = loc.split(",");
				if( tz.length<2 || Utils.isEmpty(tz[0]) )
					continue;
				TimeZone timeZone;
				try {
					timeZone = new TimeZone(Utils.parseFloat(tz[0],0f), Integer.parseInt(tz[1]));
				} catch( NumberFormatException e ) {
					Log.e("AlSalah", "NetUtil.parseTimeZones()", e);
					timeZone = new TimeZone(Utils.parseFloat(tz[0],0f), 0);
				}
				list.add(timeZone);
			}
			results = list.toArray( new TimeZone[list.size()] );
		} else
			results = null;
		return results;
	}
	
	@Override
	public Location[] parse(String data) throws ParseException {
		Location[] results;
		TimeZone[] tzs = parseTimeZones(data);
		if( Utils.isEmpty(tzs) )
			results = Location.EMPTY;
		else {
			if( tzs.length==1 )
				Log.i("AlSalah", "Updating 1 Time Zone, GMT:"+tzs[0].gmt+", DSTZone:"+tzs[0].dstZone);
			else
				Log.i("AlSalah", "Updating " +tzs.length+ " Time Zones...");
			// Pairs entries by index, so the i-th parsed zone is applied to the i-th location; the
			// same array is returned.
			for(int i=0; i<locs.length; i++) {
				Location loc = locs[i];
				loc.setGmt(tzs[i].gmt);
				loc.setDstZone(tzs[i].dstZone);
			}
			results = locs;
		}
		return results;
	}

	@Override
	protected URL prepareURL() throws MalformedURLException
	{
		StringBuilder urlString = new StringBuilder();
		urlString.append("http://geo-lookup.example").append("/lookup?tz=");
		// Each location adds its country code, or its country name when the code is null, then
		// ',state' if it has a state, then ';'; e.g. codes 'JO' and 'US' with state 'CA' give
		// 'JO;US,CA;'.
		for(Location l : locs)
			urlString.append( Helper.defaultIfNull(l.getCountryCode(), l.getCountry()) ).append(Helper.isEmpty(l.getState()) ? "" : ","+l.getState()).append(";");
		return new URL(Helper.encodeURL(urlString).toString());
	}
	
	static class TimeZone {
		float gmt;
		int dstZone;
		TimeZone(float gmt, int dstZone) {
			this.gmt = gmt;
			this.dstZone = dstZone;
		}
	}

}
