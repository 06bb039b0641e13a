package com.evlalio.android.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evlalio.android.Kit;

/**
 * Finds the device's position through the LocationManager: a search listens to one provider until
 * its first fix, keeps it in {@link #result} and reports it. Every callback comes on the main
 * thread. Needs no Context until a search starts.
 */
public class Locator {

	/** The latest fix, or null. */
	protected Location result;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocatorListener listener;
	private LocatorTimeout timeout;
	private boolean finding;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			cancel();
			result = location;
			fireLocationUpdate();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
			cancel();
			if (listener != null)
				listener.locationFailed();
		}
	};

	private final Runnable expiry = new Runnable() {
		@Override
		public void run() {
			if (finding && timeout != null && timeout.locationTimeout())
				cancel();
		}
	};

	private static LocationManager manager() {
		return (LocationManager) Kit.getSystemService(Context.LOCATION_SERVICE);
	}

	protected boolean found() {
		return result != null;
	}

	public boolean finding() {
		return finding;
	}

	/**
	 * Searches with the network provider, or with GPS when that is off. Returns false when
	 * neither is on.
	 *
	 * @param interval least time between updates, in milliseconds
	 */
	public boolean find(long interval, LocatorListener listener) {
		LocationManager lm = manager();
		if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			return start(LocationManager.NETWORK_PROVIDER, interval, listener);
		return findFine(listener);
	}

	/** Searches with GPS. Returns false when it is off. */
	public boolean findFine(LocatorListener listener) {
		return manager().isProviderEnabled(LocationManager.GPS_PROVIDER) && start(LocationManager.GPS_PROVIDER, 0, listener);
	}

	private boolean start(String provider, long interval, LocatorListener listener) {
		cancel();
		this.listener = listener;
		finding = true;
		manager().requestLocationUpdates(provider, interval, 0, updates, Looper.getMainLooper());
		return true;
	}

	/** Stops the search and its timeout without telling anyone. */
	public void cancel() {
		if (finding)
			manager().removeUpdates(updates);
		finding = false;
		handler.removeCallbacks(expiry);
	}

	/** Asks the timeout listener once the search has run that long without a fix. */
	public void setTimeout(long millis, LocatorTimeout timeout) {
		this.timeout = timeout;
		handler.removeCallbacks(expiry);
		handler.postDelayed(expiry, millis);
	}

	public void setTimeoutListener(LocatorTimeout timeout) {
		this.timeout = timeout;
	}

	protected void setLocatorListener(LocatorListener listener) {
		this.listener = listener;
	}

	/** Reports the current result to the listener. */
	protected void fireLocationUpdate() {
		if (listener != null)
			listener.locationFound(result);
	}

	/**
	 * The newest of the providers' last known fixes and the given stored one, or null when there
	 * is none.
	 */
	protected Location getLastKnownLocation(Location stored) {
		Location best = stored;
		LocationManager lm = manager();
		for (String provider : lm.getProviders(true)) {
			Location loc = lm.getLastKnownLocation(provider);
			if (loc != null && (best == null || loc.getTime() > best.getTime()))
				best = loc;
		}
		return best;
	}
}
