/*
 * Static helpers that turn a platform Address, a platform Location or Intent extras into the app's
 * Location model and fill in its GMT offset and daylight zone. updateTimeZone combines
 * DaylightCalculator's zone for the country with a TimeZone. That TimeZone is the device default,
 * or, when local is false, the country's zone from the platform time_zones_by_country XML
 * resource. The Intent and Address conversions finish in updateCountryInfo, while the platform
 * Location conversion finishes in updateTimeZone.
 */
package com.evlalio.alsalah.android.geo;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.location.Address;
import android.util.Log;

import com.evlalio.alsalah.engine.DaylightCalculator;
import com.evlalio.alsalah.engine.SalahCalculator;
import com.evlalio.alsalah.model.Location;
import com.evlalio.android.Resource;
import com.evlalio.util.Utils;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("deprecation")
public final class GeoUtils {

	
	public static String getCountry() {
		// Uses the resource configuration locale, then the default locale, then "US" as the last
		// fallback.
		Locale l = Resource.getResources().getConfiguration().locale;
		if (l == null)
			l = Locale.getDefault();
		return l == null ? "US" : l.getCountry();
	}
	
	/**
	 * Looks up the time zone of a country in the platform's time_zones_by_country resource.
	 */
	private static TimeZone getTimeZone(String countryCode) {
		// Null also comes back when the platform resource id is 0 or no entry matches;
		// updateTimeZone then keeps the device default zone.
		if (countryCode == null || countryCode.equals("")) return null;
		int id = Resource.getResources().getIdentifier("time_zones_by_country", "xml", "android");
		if (id == 0) return null;
	    String country = countryCode.toLowerCase();
	    XmlResourceParser xml = Resource.getResources().getXml(id);
	    TimeZone rz = null;
	    
	    try {
			// Walks the pull-parser events. For a timezone start tag whose code attribute equals
			// the lowercased country, the next event must be TEXT holding the zone id, and the
			// first such match ends the loop.
			while (xml.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xml.getEventType() == XmlResourceParser.START_TAG) {
					String tag = xml.getName();
					if ("timezone".equals(tag)) {
						String attrCountry = xml.getAttributeValue(null, "code");
						if (country.equals(attrCountry) && xml.next() == XmlResourceParser.TEXT) {
							rz = TimeZone.getTimeZone(xml.getText());
							break;
						}
					}
				}
				xml.next();
			}
		} catch (XmlPullParserException e) {
			Log.e("AlSalah", e.getLocalizedMessage(), e);
		} catch (IOException e) {
			Log.e("AlSalah", e.getLocalizedMessage(), e);
		}
		
	    // Both parser exceptions are caught above, so close is still reached after a parse error.
	    xml.close();
		
		return rz;
	}	
	

	
	public static boolean isNorthAmerica() {
		String country = getCountry();
		return "US".equalsIgnoreCase(country) || "CA".equalsIgnoreCase(country); 
	}
	
	/**
	 * Fallback order is locality, sub-admin area, postal code, feature name, then defCity.
	 */
	public static String parseCity(Address addr, String defCity) {
		String city = addr.getLocality();
		if (city == null) city = addr.getSubAdminArea();
		if (city == null) city = addr.getPostalCode();
		if (city == null) city = addr.getFeatureName();
		if (city == null) city = defCity;
		return city;
	}
	
	public static float toGMT(TimeZone tz) {
		// getRawOffset leaves out daylight saving. For example, -18000000 ms becomes -5.0 hours.
		return tz == null ? 0 : tz.getRawOffset() / 3600000f;
	}
	
	public static Location toLocation(Intent intent) {
		Location loc = new Location();
		loc.setLatitude(intent.getDoubleExtra("latitude", 0));
		loc.setLongitude(intent.getDoubleExtra("longitude", 0));
		// When the extra is missing, the raw offset of the device default zone is used.
		loc.setGmt(intent.getFloatExtra("gmt", toGMT(TimeZone.getDefault())));
		loc.setDstZone(intent.getIntExtra("dstZone", 0));
		loc.setAltitude(intent.getIntExtra("altitude", 0));
		loc.setCity(intent.getStringExtra("city"));
		loc.setState(intent.getStringExtra("state"));
		loc.setCountryCode(intent.getStringExtra("countryCode"));
		loc.setCountry(intent.getStringExtra("country"));
		updateCountryInfo(loc);
		return loc;
	}
	
	public static Location toLocation(Address addr) {
		Location loc = new Location();
		loc.setLatitude(SalahCalculator.formatLatitude(addr.getLatitude()));
		loc.setLongitude(SalahCalculator.formatLongitude(addr.getLongitude()));
		return toLocation(loc, addr);
	}
	
	public static Location toLocation(android.location.Location loc) {
		Location rz = new Location();
		rz.setLatitude(loc.getLatitude());
		rz.setLongitude(loc.getLongitude());
		rz.setAltitude((int)loc.getAltitude());
		return updateTimeZone(true, rz);
	}
	
	public static Location toLocation(Location loc, Address addr) {
		loc.setCity(parseCity(addr, ""));
		loc.setState(addr.getAdminArea());
		loc.setCountryCode(addr.getCountryCode());
		loc.setCountry(addr.getCountryName());
		updateCountryInfo(loc);
		return loc;
	}
	
	/**
	 * Only "United States" and "United Kingdom" are rewritten, to short names with their ISO
	 * codes; every other country is left as given.
	 */
	private static void updateCountryInfo(Location loc) {
		String country = loc.getCountry();
		if ("United States".equals(country)) {
			loc.setCountry("USA");
			loc.setCountryCode("US");
		} else if ("United Kingdom".equals(country)) {
			loc.setCountry("UK");
			loc.setCountryCode("GB");
		}
	}
	
	public static Location updateTimeZone(boolean local, Location loc) {
		TimeZone tz = TimeZone.getDefault();
		// The country name is used as the lookup key when the country code is null.
		String countryCode = Utils.defaultIfNull(loc.getCountryCode(), loc.getCountry());
		int dstZone = DaylightCalculator.getDaylightZone(countryCode, loc.getState());
		if (!local) {
			tz = Utils.defaultIfNull(getTimeZone(countryCode), tz);
		}
		loc.setGmt(GeoUtils.toGMT(tz));
		// Zone numbers above 1 are stored as is. Otherwise 1 or 0 records whether tz is in
		// daylight time at the moment of the call, so the result depends on when this runs.
		if (dstZone > 1) { 
			loc.setDstZone(dstZone);
		} else {
			boolean inDayligh = tz.useDaylightTime() && tz.inDaylightTime(new Date());
			loc.setDstZone(inDayligh ? 1 : 0);
		}
		return loc;
	}
	
	public static Location[] updateTimeZone(boolean local, Location...locs) {
		// A null or empty array is returned unchanged; otherwise each element is updated in place
		// and the same array is returned.
		if (Utils.isEmpty(locs)) return locs;
		for (Location loc : locs) {
			updateTimeZone(local, loc);
		}
		return locs;
	}
	
	
}
