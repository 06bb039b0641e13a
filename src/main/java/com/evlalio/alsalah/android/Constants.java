/*
 * Holds shared constants: the debug flag, log tag, history cap, message markers and template
 * names, field length limits and a timeout in milliseconds.
 */
package com.evlalio.alsalah.android;

/**
 * Application-wide constants.
 */
public class Constants {

	public static final boolean DEBUG = false;

	public static final String TAG = "AlSalah";

	public static final int MAX_HISTORY = 25;

	public static final String SIGNATURE = "@AlSalah://";
	public static final String CHART_TEMPLATE = "chart.html";
	public static final String CHART_ROW = "chart_row.html";
	public static final String MESSAGE_FIN = "/@/]";
	public static final String DELIM_RECORD = "/|/";
	/**
	 * The same delimiter as DELIM_RECORD, escaped for use as a regex, because a bare | would mean
	 * alternation.
	 */
	public static final String DELIM_REGEX = "/\\|/";

	// Literal lengths.
	public static final int NAME_MAX = 40;
	public static final int NOTES_MAX = 100;
	public static final int ADDRESS_MAX = 70;

	public static final int LATITUDE_MAX = 12;
	public static final int LONGITUDE_MAX = 12;

	/**
	 * Expressed in milliseconds, so 5000 is five seconds.
	 */
	public static final int CONTROLS_MILLIS = 5000;

}
