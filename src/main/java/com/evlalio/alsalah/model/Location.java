/*
 * Describes a place by its coordinates, UTC offset, altitude, DST rule code and city, state and
 * country text, and converts it to and from a comma-separated record. toRecord writes eight fields
 * in a fixed order. fromRecord reads them back in the same order through the static cursor m_pos,
 * which the next* helpers advance. The to*String methods build display text and fall back to raw
 * coordinates when the names are empty.
 */
package com.evlalio.alsalah.model;

import com.evlalio.alsalah.engine.Calculator;

import java.io.Serializable;

public class Location implements Serializable {

	/**
	 * Codes stored in dstZone, which toRecord writes as the seventh field.
	 */
	public static final
	int DST_OFF		= 0,
		DST_ON		= 1,
		DST_NA     	= 2,
		DST_EU     	= 3,
		DST_RU     	= 4,
		DST_AU     	= 5,
		DST_AU_TS  	= 6,
		DST_NZ		= 7;

	/**
	 * Uses the field order fromRecord reads; it has only seven fields, so reading it would leave
	 * state empty.
	 */
	public static final String DefaultRecord = "21 25 N, 39 49 E, 3, 0, Makkah, Saudia Arabia, 0";

	public static final Location[] EMPTY = new Location[0];
	
	private static final double FRACTION = 10000000;

	private String
		address,
		city = "",
		country = "",
		state = "",
		name;

	/**
	 * countryCode and dbRecord are transient, so Java serialization drops them; after
	 * deserializing they are null and false.
	 */
	private transient String countryCode;

	private double
		latitude,
		longitude;
	private float
		gmt;
	private int
		altitude,
		dstZone		= DST_OFF;
	
	public transient boolean dbRecord;
	
	
	/**
	 * Read position for the parse helpers; it is static, so every caller and thread shares it, and
	 * fromRecord resets it to 0 before each parse.
	 */
	private static int m_pos;
	
	private static String blankIfNull(Object value) {
		return value==null ? "" : value.toString();
	}

	/**
	 * Null or empty input gives a Location with zero coordinates and empty city, country and
	 * state; any other input goes to fromRecord.
	 */
	public static Location decode(String str) {
		Location result = new Location();
		if (str==null || str.length()==0)
			return result;
		
		return fromRecord(str);
	}
	
	public static Location fromRecord(String str) {
		//43.4375, -80.5, -5.0, 300, Waterloo, Canada, 3, Ontario
		Location l = new Location();

		if (str == null || str.length() == 0) return l;

		// Reads the fields left to right; for the sample above that gives gmt -5.0, altitude 300,
		// city Waterloo, country Canada, dstZone 3 and state Ontario. Missing trailing fields read
		// as empty or 0.
		m_pos = 0;
		l.setLatitude( nextString(str) );
		l.setLongitude( nextString(str) );
		l.gmt = nextFloat(str);
		l.altitude = nextInt(str);
		l.city = nextString(str);
		l.country = nextString(str);
		l.dstZone = nextInt(str);
		l.state = nextString(str);

		return l;
	}

	private static boolean isEmpty(String str) {
		return str==null || str.length()==0;
	}

	private static double nextDouble(String str) {
		double result = 0;
		String val = nextString(str);
		if (val.length() != 0)
			try { result = Double.parseDouble(val); } catch (NumberFormatException ignore) {}

		return result;
	}

	/**
	 * Empty or unparsable text yields 0 rather than an exception, and nextInt and nextDouble
	 * follow the same rule.
	 */
	private static float nextFloat(String str) {
		float result = 0;
		String val = nextString(str);
		if (val.length() != 0)
			try { result = Float.parseFloat(val); } catch (NumberFormatException ignore) {}

		return result;
	}

	private static int nextInt(String str) {
		int result = 0;
		String val = nextString(str);
		if (val.length() != 0)
			try { result = Integer.parseInt(val); } catch (NumberFormatException ignore) {}

		return result;
	}

	/**
	 * Returns the trimmed text from m_pos up to the next comma or the end, then moves m_pos past
	 * that comma. With "a, b", the first call returns "a" and sets m_pos to 2, the second returns
	 * "b" and sets m_pos to 5, and later calls return empty text.
	 */
	private static String nextString(String str) {
		if (m_pos >= str.length()) return "";

		int p = str.indexOf(',', m_pos);
		if (p < 0) p = str.length();

		String vals = str.substring(m_pos, p);
		m_pos = p+1;

		return vals.trim();
	}
	
	/**
	 * Unparsable text gives 0, but null makes Float.parseFloat throw a NullPointerException, which
	 * is not caught here.
	 */
	public static float parseGmt(String str) {
		float g = 0;
		
		try {
			g = Float.parseFloat(str);
		} 
		catch (NumberFormatException e) {
		}
		
		return g;
	}

	public String encode() {
		return encode(new StringBuilder()).toString();
	}

	public StringBuilder encode(StringBuilder sb) {
		return sb.append(toRecord());
	}
	
	/**
	 * Compares the coordinates, gmt, altitude, dstZone and the three place names; name, address,
	 * countryCode and dbRecord are ignored.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Location location = (Location) o;

		return altitude == location.altitude &&
		dstZone == location.dstZone &&
		location.gmt == gmt &&
		location.latitude == latitude &&
		location.longitude == longitude &&
		(city != null ? city.equals(location.city) : location.city == null) &&
		(country != null ? country.equals(location.country) : location.country == null) &&
		(state != null ? state.equals(location.state) : location.state == null);
	}

	public String getAddress() {
		return this.address;
	}

	public int getAltitude() {
		return this.altitude;
	}

	public String getCity() {
		return this.city;
	}

	public String getCountry() {
		return this.country;
	}

	public String getCountryCode() {
		return this.countryCode;
	}

	public int getDstZone() {
		return this.dstZone;
	}

	public float getGmt() {
		return this.gmt;
	}

	public double getLatitude() {
		return this.latitude;
	}

	public double getLongitude() {
		return this.longitude;
	}

	public String getName() {
		return this.name;
	}

	public String getState() {
		return this.state;
	}

	public int hashCode() {
		 // Hashes only latitude and longitude, both of which equals also compares. The +0.0 test
		 // also matches -0.0, so both zeros hash to 0, just as equals treats them as equal.
		 long temp = latitude!=+0.0d ? Double.doubleToLongBits(latitude) : 0L;
		int result = (int) (temp ^ (temp >>> 32));
		temp = longitude!=+0.0d ? Double.doubleToLongBits(longitude) : 0L;
		return 31 * result + (int) (temp ^ (temp >>> 32));
	}

	public boolean isRecord() {
		return dbRecord;
	}
	
	/**
	 * Copies every field except dbRecord, including the transient countryCode, and returns this so
	 * calls can be chained.
	 */
	public Location set(Location loc) {
		this.name = loc.name;
		this.latitude = loc.latitude;
		this.longitude = loc.longitude;
		this.gmt = loc.gmt;
		this.altitude = loc.altitude;
		this.address = loc.address;
		this.city = loc.city;
		this.country = loc.country;
		this.dstZone = loc.dstZone;
		this.state = loc.state;
		this.countryCode = loc.countryCode;
		
		return this;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}

	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setDstZone(int dstZone) {
		this.dstZone = dstZone;
	}

	public void setGmt(float gmt) {
		this.gmt = gmt;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLatitude(String latitude) {
		setLatitude( Calculator.parseLatitude(latitude) );
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = Calculator.parseLongitude(longitude);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String toGlobalString() {
        return latitude + ", " + longitude + ", " + gmt;
	}

	public String toLongString() {
		// Without a state this is toShortString; otherwise an empty city or country is left out,
		// so state Ontario with no city and country Canada gives "Ontario, Canada".
		if (isEmpty(this.state)) return toShortString();

		boolean emptyCity = isEmpty(this.city);
		boolean emptyCountry = isEmpty(this.country);

        if (emptyCity && emptyCountry)
            return toGlobalString();
		else if (emptyCity)
            return this.state + ", " + this.country;
        else if (emptyCountry)
            return this.city + ", " + this.state;
		else
            return this.city + ", " + this.state + ", " +  this.country;
	}

	public String toRecord() {
		return toRecord(new StringBuffer()).toString();
	}
	
	/**
	 * Writes the eight fields that fromRecord reads, with nulls as empty text. A value containing
	 * a comma would be split into two fields when read back, which shifts every later field.
	 */
	public StringBuffer toRecord(StringBuffer sb) {
		//"43.4375, -80.5, -5.0, 300, Waterloo, Canada, 3, Ontario"
		sb.append(latitude).append(',');
		sb.append(longitude).append(',');
		sb.append(gmt).append(',');
		sb.append(altitude).append(',');
		sb.append(blankIfNull(city)).append(',');
		sb.append(blankIfNull(country)).append(',');
		sb.append(dstZone).append(',');
		return sb.append(blankIfNull(state));
	}

	public String toShortString() {
		boolean emptyCity = isEmpty(this.city);
		boolean emptyCountry = isEmpty(this.country);

		// An empty city with a country gives "lat, lon, country", and an empty city and country
		// together give toGlobalString.
		return  (emptyCity && emptyCountry)
				? toGlobalString()
				: emptyCity
					? this.latitude + ", " + this.longitude + ", " + this.country
					: emptyCountry
						? this.city
						: this.city + ", " + this.country;
	}

	public String toString() {
		return toLongString();
	}
	
}
