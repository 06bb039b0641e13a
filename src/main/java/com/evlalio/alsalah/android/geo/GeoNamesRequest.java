/*
 * Fetches time zone data for one Location's coordinates and writes it back into that same
 * Location. The constructor makes the request its own parser, so the base request builds the
 * address with prepareURL and passes the response text to parse. parse changes and returns the
 * Location given to the constructor, or returns null when the JSON cannot be read.
 */
package com.evlalio.alsalah.android.geo;

import android.util.Log;

import com.evlalio.alsalah.engine.DaylightCalculator;
import com.evlalio.alsalah.model.Location;
import com.evlalio.net.StringRequest;
import com.evlalio.util.DataParser;
import com.evlalio.util.ParseException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoNamesRequest extends StringRequest<Location> implements DataParser<Location, String> {
	
	private final Location loc;
	
	public GeoNamesRequest(Location loc) {
		this.loc = loc;
		setParser(this);
	}

	@Override
	public Location parse(String json) throws ParseException {
		try {
			JSONObject data = new JSONObject(json);
			// All three fields are read before setGmt runs, so a missing or mistyped field reaches
			// the catch before the Location is changed.
			float gmt = (float)data.getDouble("gmtOffset");
			String timeZone = data.getString("timezoneId");
			String country = data.getString("countryCode");
			loc.setGmt(gmt);
			// A zone number above 1 from DaylightCalculator is kept. For 0 or 1 it is replaced by
			// whether the returned timezone id is in daylight time at this moment, giving 1 or 0.
			int daylightZone = DaylightCalculator.getDaylightZone(country, null);
			if (daylightZone <= 1) {
				TimeZone tz = TimeZone.getTimeZone(timeZone);
				daylightZone = tz.useDaylightTime() && tz.inDaylightTime(new Date()) ? 1 : 0;
			}
			loc.setDstZone(daylightZone);
		} catch (JSONException e) {
			Log.d("AlSalah", e.getLocalizedMessage());
			return null;
		}
		return loc;
	}

	@Override
	protected URL prepareURL() throws MalformedURLException {
		// coordinates must use '.' as decimal separator regardless of device locale
		return new URL(String.format(Locale.US, Requests.GEONAMES_ORG, loc.getLatitude(), loc.getLongitude()));
	}

}
