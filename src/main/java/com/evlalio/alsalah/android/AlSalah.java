/*
 * Builds the shared AndroKit from the application context at startup and destroys it on
 * termination.
 */
package com.evlalio.alsalah.android;

import android.app.Application;

public class AlSalah extends Application {


	@Override
	public void onCreate() {
		AndroKit.init(getApplicationContext());
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		AndroKit.destroy();
	}
}
