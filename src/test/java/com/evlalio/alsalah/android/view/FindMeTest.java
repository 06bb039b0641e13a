/*
 * Drives the find-me flow of the Home screen under Robolectric. A shadowed LocationManager
 * supplies readings, the AddressGeocoder shadow supplies the address, and GeoLookupServer answers
 * zone lookups. AsyncTask work waits in a PausedExecutorService until a test runs it. The default
 * zone, the static address, the app kit and the lookup server are process-wide, so setUp and
 * terminate must pair or they leak into the next test. Each test checks the screen text, the
 * toast, the places button's listener and Locator.finding().
 */
package com.evlalio.alsalah.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.activities.Home;
import com.evlalio.alsalah.android.geo.Locator;
import com.evlalio.alsalah.engine.Calculator;
import com.evlalio.alsalah.engine.SalahDay;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import lookup.GeoLookupServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Find me: the place comes from the device's location, its address and the zone lookup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FindMeTest.AddressGeocoder.class)
public class FindMeTest {

	/**
	 * The device's geocoder. Robolectric's own gives an address only to a Geocoder the test holds;
	 * this one gives the test's address to the Geocoder the app makes.
	 */
	@Implements(Geocoder.class)
	public static class AddressGeocoder {
		/**
		 * Static because Robolectric makes the shadow instances itself; a test sets it before the
		 * app asks, and terminate clears it.
		 */
		static Address address;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// With no address set, the app gets an empty list, so it has no locality or country to
			// show.
			return address == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
		}
	}

	/**
	 * Saved before setUp changes the default, so terminate can put back the zone the JVM started
	 * with.
	 */
	private final TimeZone device = TimeZone.getDefault();
	private GeoLookupServer lookup;
	/**
	 * AsyncTasks wait here instead of running at once, so a test decides when the background
	 * lookup runs.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private ShadowLocationManager gps;

	@Before
	public void setUp() throws Exception {
		// The device's zone: GMT+9 with no daylight time.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		lookup = GeoLookupServer.proxyThisJvm();
		ShadowPausedAsyncTask.overrideExecutor(background);
		gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		// Only the network provider is on, which is enough to start a search; one test turns it
		// and GPS off to reach the disabled path.
		gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	@After
	public void terminate() {
		AndroKit.destroy();
		AddressGeocoder.address = null;
		TimeZone.setDefault(device);
		lookup.stop();
	}

	private static Location fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	/** Gives the fix to the running search, then lets the lookup and the main thread finish. */
	private void locate(Location fix) {
		// The order matters: the first idle delivers the reading and lets the listener queue its
		// lookup, runAll runs that lookup, and the second idle posts its result to the screen;
		// without the second idle the screen keeps the old place.
		gps.simulateLocation(LocationManager.NETWORK_PROVIDER, fix);
		shadowOf(Looper.getMainLooper()).idle();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View placesButton(Home home) {
		return home.findViewById(Actions.FINDME.ID);
	}

	private static boolean stopShown(Home home) {
		MainView main = (MainView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		// The stop state is told by identity: the places button's click listener is the view's
		// STOP_FINDER while a search runs.
		return shadowOf(placesButton(home)).getOnClickListener() == main.STOP_FINDER;
	}

	private static void assertTimes(Home home, double latitude, double longitude, float gmt) {
		// The expected Zuhr comes from the Calculator for the same coordinates and zone, as ms
		// since midnight. For example, 45,900,000 gives 45,900,000 / 3,600,000 = 12 hours and
		// 45,900,000 / 60,000 % 60 = 45 minutes, so "Zuhr\t12:45". The fifth line is compared
		// after its first two characters, where the highlight mark goes.
		String[] lines = Start.screen(home).split("\n");
		SalahDay day = Calculator.getInstance(latitude, longitude, gmt, new Date()).compute();
		int zuhr = day.getZuhr();
		assertEquals(String.format("Zuhr\t%d:%02d", zuhr / 3600000, zuhr / 60000 % 60), lines[4].substring(2));
	}

	@Test
	public void longPressOnPlacesFindsThePlaceAndShowsItsTimes() {
		AddressGeocoder.address = new Address(Locale.US);
		AddressGeocoder.address.setLocality("Karachi");
		AddressGeocoder.address.setCountryCode("PK");
		AddressGeocoder.address.setCountryName("Pakistan");
		Home home = Robolectric.buildActivity(Home.class).setup().get();

		// A long press starts the search and swaps the button to its stop listener before any
		// reading comes.
		placesButton(home).performLongClick();
		assertTrue(stopShown(home));
		locate(fix(24.8607, 67.0011));

		// The zone comes from the lookup: Karachi is GMT+5.
		assertEquals("Karachi, Pakistan", Start.screen(home).split("\n")[0]);
		// GMT+5 comes from the lookup and not from the device's GMT+9, so a wrong zone source
		// would move Zuhr by four hours.
		assertTimes(home, 24.8607, 67.0011, 5f);
		assertEquals("Found: Karachi, Pakistan", ShadowToast.getTextOfLatestToast());
		assertFalse(stopShown(home));
		assertFalse(Locator.getInstance().finding());
	}

	@Test
	public void noFixInTimeAsksToWaitMoreOrStop() {
		// A fresh install starts the finder itself.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		assertTrue(stopShown(home));

		// Forty seconds of main-looper time, with no reading given, bring up the finder's timeout
		// dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(timeout.isShowing());
		assertEquals("No position yet. Keep waiting?", shadowOf(timeout).getMessage().toString());
		// Keep waiting closes the dialog and leaves the search running.
		timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(timeout.isShowing());
		assertTrue(Locator.getInstance().finding());

		// A second search timed out the same way: Stop ends it and gives the button back its
		// normal listener.
		placesButton(home).performLongClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		timeout = ShadowAlertDialog.getLatestAlertDialog();
		timeout.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(timeout.isShowing());
		assertFalse(Locator.getInstance().finding());
		assertFalse(stopShown(home));
	}

	@Test
	public void stopButtonCancelsAndProvidersOffShowDisabled() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// A short press while nothing runs starts nothing and shows no toast.
		placesButton(home).performClick();
		assertFalse(Locator.getInstance().finding());
		assertFalse(stopShown(home));
		assertNull(ShadowToast.getTextOfLatestToast());

		// With both providers off, a long press only shows a toast and never shows the stop
		// button.
		gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		placesButton(home).performLongClick();
		assertEquals("GPS is turned off", ShadowToast.getTextOfLatestToast());
		assertFalse(stopShown(home));
	}

	@Test
	public void offlineThePlaceIsBuiltWithTheDevicesZone() {
		// A null active network makes the device offline, so no lookup is asked and the place
		// takes the device's GMT+9.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		locate(fix(24.8607, 67.0011));

		assertTimes(home, 24.8607, 67.0011, 9f);
		// With no address, the toast lists the coordinates and the zone instead of a city.
		assertEquals("Found: 24.8607, 67.0011, 9.0", ShadowToast.getTextOfLatestToast());
		assertFalse(stopShown(home));
	}

	@Test
	public void startupOptionFindStartsAtTheLastKnownLocation() throws Exception {
		// As in a new process, the locator holds no fix yet.
		Field current = com.evlalio.android.gps.Locator.class.getDeclaredField("result");
		current.setAccessible(true);
		current.set(Locator.getInstance(), null);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("startup", "show_find").commit();
		// With startup "show_find" and no current reading, Home starts from the provider's last
		// known location; the background lookup never runs here, so the times use the device's
		// GMT+9.
		gps.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(-6.2088, 106.8456));

		Home home = Robolectric.buildActivity(Home.class).setup().get();
		assertTimes(home, -6.2088, 106.8456, 9f);
	}
}
