/*
 * Holds the inputs for one prayer calculation: position, GMT offset, altitude, date and whether
 * extra times are wanted.
 */
package com.evlalio.alsalah.engine;

import java.util.Date;

/**
 * Prayer calculation specifications.
 *
 */
public class CalcParam {

	public double latitude  = Calculator.DEFAULT_LATITUDE;
	public double longitude = Calculator.DEFAULT_LONGITUDE;
	public float gmt = Calculator.DEFAULT_GMT;
	public int altitude = 0;
	public Date date = new Date();
	public boolean extras = true;

    /**
     * Radian forms of latitude and longitude, filled only by the copy constructor.
     */
    double lat, lon;

	public CalcParam() {}

	public CalcParam(CalcParam p) {
		latitude = p.latitude;
		longitude = p.longitude;
        lat = Calculator.toRadians(latitude);
        lon = Calculator.toRadians(longitude);
		gmt = p.gmt;
		altitude = p.altitude;
		// The Date object is shared with the source.
		date = p.date;
		extras = p.extras;
	}
}
