/*
 * Tests an online place search from start to finish under Robolectric: a test opens Import from a
 * menu or the search key, types a name, and checks the progress dialog, the listed matches and
 * what reaches the caller. Before each test the lookup server is started and the geocoder shadow
 * gets one address, and after each test both are undone along with AndroKit. menu opens the
 * options and clicks an item, search builds Import from the caller's last started intent and waits
 * for the search to settle, and choose taps rows and confirms so the result goes back to the
 * caller. They must run in that order because each one reads the latest dialog.
 */
package com.evlalio.alsalah.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.view.Start;
import com.evlalio.alsalah.engine.Calculator;
import com.evlalio.alsalah.engine.DaylightCalculator;
import com.evlalio.alsalah.engine.SalahDay;
import com.evlalio.alsalah.model.Location;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import lookup.GeoLookupServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Searching a place online, through Import, with the lookup stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.NameGeocoder.class)
public class SearchTest {

	/** The device's geocoder: Robolectric's own answers a name search only in its listener form. */
	@Implements(Geocoder.class)
	public static class NameGeocoder {
		/**
		 * Static and shared through the shadow, so serve fills it and terminate must clear it, or
		 * addresses would pile up from one test to the next.
		 */
		static final List<Address> known = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			// Matches on locality, ignoring case, and stops adding once max entries are in, so no
			// match gives an empty list and never null. For example, "waterloo" with max 5 returns
			// the one Australian address that serve adds.
			List<Address> list = new ArrayList<Address>();
			for (Address a : known)
				if (a.getLocality().equalsIgnoreCase(name) && list.size() < max)
					list.add(a);
			return list;
		}
	}

	private GeoLookupServer server;

	@Before
	public void serve() throws Exception {
		server = GeoLookupServer.proxyThisJvm();
		// The only geocoder address, which WATERLOOS lists last as "Waterloo, New South Wales,
		// Australia".
		Address sydney = new Address(Locale.US);
		sydney.setLocality("Waterloo");
		sydney.setAdminArea("New South Wales");
		sydney.setCountryCode("AU");
		sydney.setCountryName("Australia");
		sydney.setLatitude(-33.9);
		sydney.setLongitude(151.2);
		NameGeocoder.known.add(sydney);
	}

	@After
	public void terminate() {
		// Runs even when a test fails, so the next test starts with a fresh kit, an empty address
		// list and no server from before.
		AndroKit.destroy();
		NameGeocoder.known.clear();
		server.stop();
	}

	/**
	 * Searches depth first, the root included, and returns the first view of the type, or null
	 * when the tree holds none.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 1200 times at 25 ms each, about 30 seconds, and runs the main looper each
		// round so posted results are handled. On timeout it returns silently, and the caller's
		// next assertion is what fails.
		for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The screen's menu, opened with the menu key, and one of its items clicked. */
	private static void menu(Activity screen, Actions action) {
		// A full key press, down then up, is sent, and the latest popup window then holds the
		// menu's item list.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		ListView items = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
		// Items are compared by identity with the Actions constant, so the adapter must hold the
		// constants themselves; every row that matches is clicked.
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItemAtPosition(i) == action)
				items.performItemClick(null, i, i);
	}

	/**
	 * Import as the caller started it, the name typed and searched: "Searching..." shows while the
	 * request runs, then it lists the matches or ends, and the progress is gone.
	 */
	private static Import search(Activity caller, String name) throws Exception {
		// The caller must have just started Import for a result. setup runs create, start and
		// resume, which shows the name dialog read next.
		Import imp = Robolectric.buildActivity(Import.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's message alone: the request has started and has not answered yet.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// This is read after only one task and before the looper is idled, so the progress dialog
		// is still the latest one and still showing.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("Searching...", ((TextView) progress.findViewById(android.R.id.message)).getText().toString());
		// The wait ends when a newer dialog appears (the match list) or when Import finishes, as
		// it does when nothing matches.
		waitFor(() -> ShadowDialog.getLatestDialog() != progress || imp.isFinishing());
		assertFalse(progress.isShowing());
		return imp;
	}

	/** The matches listed; the given rows tapped, then Select or Add, and the result handed back. */
	private static String choose(Activity caller, Import imp, int... rows) {
		// Assumes the latest dialog is the match list that search left open.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		StringBuilder shown = new StringBuilder();
		// Joins each row's text with "; " and leaves a trailing separator, the same form WATERLOOS
		// uses.
		for (int i = 0; i < list.getCount(); i++)
			shown.append(list.getItemAtPosition(i)).append("; ");
		for (int row : rows)
			list.performItemClick(null, row, row);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric does not pass the result back by itself, so Import's result code and intent
		// are handed to the caller here by hand.
		shadowOf(caller).receiveResult(imp.getIntent(), shadowOf(imp).getResultCode(), shadowOf(imp).getResultIntent());
		return shown.toString();
	}

	/**
	 * Four matches in list order: the lookup server's three first, then the geocoder's one.
	 */
	private static final String WATERLOOS = "Waterloo, Ontario, Canada; Waterloo, Belgium; Waterloo, Iowa, United States; "
		+ "Waterloo, New South Wales, Australia; ";

	@Test
	public void searchFromTheMainMenuShowsTheSelectedPlacesTimes() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		menu(home, Actions.PLACE_SEARCH);
		// The stand-in's matches, then the geocoder's with the zone the stand-in gave its state.
		assertEquals(WATERLOOS, choose(home, search(home, "Waterloo"), 0));

		String[] lines = Start.screen(home).split("\n");
		assertEquals("Waterloo, Ontario, Canada", lines[0]);
		// The expected times are computed for today at the first match's coordinates, with zone -5
		// and North American daylight rules.
		Calculator calc = Calculator.getInstance(DaylightCalculator.getInstance());
		calc.setLatitude(43.4643);
		calc.setLongitude(-80.5204);
		calc.setDate(new Date());
		calc.setTimeZone(-5f);
		calc.setDaylightZone(Location.DST_NA);
		SalahDay day = calc.compute();
		// Each time is in milliseconds since midnight. For example, 19800000 gives
		// 19800000/3600000 = 5 hours and 19800000/60000 % 60 = 30 minutes, so the line must end in
		// a tab and "5:30".
		int[] times = { day.getFajr(), day.getShurooq(), day.getZuhr(), day.getAsr(), day.getMaghrib(), day.getIsha() };
		for (int i = 0; i < times.length; i++)
			assertTrue(lines[2 + i], lines[2 + i].endsWith(String.format("\t%d:%02d", times[i] / 3600000, times[i] / 60000 % 60)));
	}

	@Test
	public void internetFromPlacesAddsTheCheckedMatches() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		menu(home, Actions.PLACES);
		Places places = Robolectric.buildActivity(Places.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
		ListAdapter rows = places.getListView().getAdapter();
		// The row count before the import, so the two added rows are expected at positions saved
		// and saved + 1.
		int saved = rows.getCount();
		menu(places, Actions.PLACE_NEW);
		// The first item of the new-place dialog leads to the online search.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		// Rows 1 and 3 are the Belgian and the Australian Waterloo.
		assertEquals(WATERLOOS, choose(places, search(places, "Waterloo"), 1, 3));

		assertEquals("2 place(s) added", ShadowToast.getTextOfLatestToast());
		assertEquals(saved + 2, rows.getCount());
		assertEquals("Waterloo, Belgium", rows.getItem(saved).toString());
		assertEquals("Waterloo, New South Wales, Australia", rows.getItem(saved + 1).toString());
	}

	@Test
	public void noMatchOrNoNameEndsWithTheNoMatchMessage() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// Both the unknown name and the empty name end Import with no list, so search returns as
		// soon as Import is finishing.
		for (String name : new String[] { "Atlantis", "" }) {
			// What the search key calls.
			home.onSearchRequested();
			Import imp = search(home, name);
			assertTrue(imp.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(imp).getResultCode());
			assertEquals(home.getString(R.string.msg_no_match), ShadowToast.getTextOfLatestToast());
		}
	}
}
