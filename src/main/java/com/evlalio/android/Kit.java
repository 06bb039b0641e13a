/*
 * Keeps one Context in a static field, set by init and cleared by destroy, and sends every
 * preference, display, network and location query through it. Every method except init, destroy
 * and browse reads that field, so init has to run before any of them. browse starts its view
 * intent from the Context passed in instead.
 */
package com.evlalio.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Holds the application Context and gives static access to the preferences, the display, the
 * network state and the location providers.
 */
public final class Kit {

	public static final String TAG = "Kit";

	/**
	 * Null before init and after destroy; in that state every method that dereferences it throws
	 * NullPointerException.
	 */
	private static Context ctx;

	private Kit() {
	}

	public static void init(Context context) {
		ctx = context;
	}

	public static void destroy() {
		ctx = null;
	}

	public static Context getAppContext() {
		return ctx;
	}

	/** Diagonal of the screen in inches. */
	public static double calcDisplaySize() {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// Pixels divided by dots per inch give each side in inches. For 1080 by 1920 pixels at 480
		// dpi that is 2.25 and 4, so the diagonal is about 4.59.
		return Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);
	}

	public static boolean isConnectedOrConnecting() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network the call returns null, which counts as not connected.
		return info != null && info.isConnectedOrConnecting();
	}

	public static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public static SharedPreferences getPreferences(String name) {
		return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** True when the network or the GPS provider is on. */
	public static boolean isAnyLocationEnabled() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isGPSLocationEnabled() {
		return ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static Object getSystemService(String name) {
		return ctx.getSystemService(name);
	}

	public static void browse(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static Display getDisplay() {
		return ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}
}
