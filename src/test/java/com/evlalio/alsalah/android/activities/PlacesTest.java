/*
 * Drives the Places list, the Place editor, Preview and History from Home under Robolectric, and
 * checks what each screen shows and what survives a restart. Each test starts Home and opens
 * Places with a long press on its change button. It then moves through child activities by hand:
 * child builds the activity the parent last started for a result, and back returns the finished
 * child's result to the parent. So a child must have finished before back is called. The helpers
 * find views by position or by the text they show. The tests read the main screen through
 * Start.screen and today's times through Calculator.
 */
package com.evlalio.alsalah.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TwoLineListItem;
import android.widget.ViewFlipper;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.geo.Locator;
import com.evlalio.alsalah.android.view.Start;
import com.evlalio.alsalah.engine.Calculator;
import com.evlalio.alsalah.model.Location;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * My places, the place editor, preview and history, driven from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

	/**
	 * AndroKit is reached through getInstance, so destroying it after each test keeps what one
	 * test changed through it out of the next.
	 */
	@After
	public void terminate() {
		AndroKit.destroy();
	}

	/**
	 * setup carries Home through create, start, resume and visible, so the returned activity has
	 * its views laid out.
	 */
	private static Home start() {
		return Robolectric.buildActivity(Home.class).setup().get();
	}

	/** Ends the app as Android does, then starts it again. */
	private static ActivityController<Home> restart(ActivityController<Home> app) {
		// Finishing before the pause, stop and destroy calls lets the activity see itself as
		// finishing, as when the user leaves the app.
		app.get().finish();
		app.pause().stop().destroy();
		AndroKit.destroy();
		// The application's onCreate runs again on a fresh AndroKit, so anything the new Home
		// shows afterwards must come from what was saved before the restart.
		RuntimeEnvironment.getApplication().onCreate();
		return Robolectric.buildActivity(Home.class).setup();
	}

	/** The activity that parent last started for a result, fed the intent parent sent. */
	private static <A extends Activity> A child(Activity parent, Class<A> type) {
		// Each call consumes the parent's next recorded intent, so two children started in a row
		// are read in the order they were started.
		Intent sent = shadowOf(parent).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), sent.getComponent().getClassName());
		// The child is built with the very intent the parent sent, so it sees the same extras.
		A child = Robolectric.buildActivity(type, sent).setup().get();
		// Running the posted main-looper work lets the child finish any setup it queued before the
		// test reads its views.
		ShadowLooper.idleMainLooper();
		return child;
	}

	/** Hands the finished child's result back to its parent, as Android does. */
	private static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// The shadow matches the result to the parent's request by the child's intent and calls
		// the parent's onActivityResult with the child's code and data.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** A long press on the main screen's change button opens Places. */
	private static Places places(Home home) {
		home.findViewById(Actions.CHANGE.ID).performLongClick();
		return child(home, Places.class);
	}

	/** Opens the activity's menu with the menu key and picks an action from it. */
	private static void pick(Activity a, Actions action) {
		a.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		// The menu popup holds a list as the first child of its content view, and this list holds
		// the menu's actions.
		ListView list = (ListView) ((ViewGroup) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
		// Items are matched by identity with the Actions constant. If no item matches, nothing is
		// clicked and no error is raised.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) == action)
				list.performItemClick(null, i, i);
	}

	/** The footer's icons: 0 new, 1 edit, 2 share, 3 sort, 4 delete. */
	private static View footer(Places places, int icon) {
		// The first child of the content frame is the Places layout, and its second child holds
		// the footer icons in the order listed above.
		ViewGroup content = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
		return ((ViewGroup) content.getChildAt(1)).getChildAt(icon);
	}

	/** Picks one of New's choices: 0 Internet, 1 GPS, 2 Manual. */
	private static void choose(Places places, int choice) {
		footer(places, 0).performClick();
		// The New icon opens an alert list, and clickOnItem picks the choice by its position in
		// that list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
	}

	/** Fills the editor's fields: latitude, longitude, GMT, then city, state and country. */
	private static void fill(Place editor, String... values) {
		// Editor field ids are offsets from Actions.EDITOR.ID, with 4 and 5 skipped. With fewer
		// values only the first fields are set and the rest keep their text; for example, four
		// values set latitude, longitude, GMT and city. More than six values throw
		// ArrayIndexOutOfBoundsException.
		int[] ids = { 1, 2, 3, 6, 7, 8 };
		for (int i = 0; i < values.length; i++)
			((EditText) editor.findViewById(Actions.EDITOR.ID + ids[i])).setText(values[i]);
	}

	/** Clicks the view that shows the given text. */
	private static void click(Activity a, int text) {
		find(a.getWindow().getDecorView(), a.getString(text)).performClick();
	}

	/**
	 * Depth-first, in child order, returning the first TextView whose text equals the given text.
	 * If none matches it returns null, and click then fails with a NullPointerException.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	/** The texts a view shows, run together. */
	private static String text(View v) {
		if (v instanceof TextView)
			return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			sb.append(text(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** The place a row of Places or History shows. */
	private static String row(ListView list, int row) {
		// The row view is built fresh from the adapter rather than taken from the list's children,
		// so rows that are not laid out can still be read.
		View v = list.getAdapter().getView(row, null, list);
		return v instanceof TwoLineListItem ? ((TwoLineListItem) v).getText1().getText().toString()
				: ((TextView) v.findViewById(android.R.id.title)).getText().toString();
	}

	private static void tap(ListView list, int row) {
		// The position and the id are both passed as the row index.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private static void check(ListView list, int row) {
		((CheckBox) list.getChildAt(row).findViewById(android.R.id.checkbox)).performClick();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Today's Fajr time at a saved place, as the engine gives it. */
	private static String fajr(int row) {
		// The row indexes the saved places in the same order that Places lists them, as the tests
		// compare rows with the places they show.
		Location loc = AndroKit.getInstance().getLocationManager().get(row);
		int t = Calculator.getInstance(loc.getLatitude(), loc.getLongitude(), loc.getGmt(), new Date()).compute().getFajr();
		// t is read as milliseconds after midnight. For example, t = 18,300,000 gives 18,300,000 /
		// 3,600,000 = 5 hours and 305 % 60 = 5 minutes, printed as "5:05" with no leading zero on
		// the hour.
		return String.format("%d:%02d", t / 3600000, t / 60000 % 60);
	}

	@Test
	public void aTappedPlaceIsShownOnTheMainScreen() {
		Home home = start();
		Places places = places(home);
		ListView list = places.getListView();
		// A fresh install lists 41 places.
		assertEquals(41, list.getCount());
		tap(list, 1);
		back(home, places);
		String[] screen = Start.screen(home).split("\n");
		assertEquals("Madinah, Saudia Arabia", screen[0]);
		assertEquals("Fajr\t" + fajr(1), screen[2].substring(2));
	}

	@Test
	public void manualNewPlaceIsAdded() {
		Places places = places(start());
		choose(places, 2);
		Place editor = child(places, Place.class);
		// A manual new place opens the editor with an empty city field.
		assertEquals("", ((EditText) editor.findViewById(Actions.EDITOR.ID + 6)).getText().toString());
		fill(editor, "43 28 N", "80 31 W", "-5", "Waterloo", "Ontario", "Canada");
		click(editor, R.string.add);
		back(places, editor);
		assertEquals(42, places.getListView().getCount());
		// The added place goes to the end of the list, at index 41.
		assertEquals("Waterloo, Ontario, Canada", row(places.getListView(), 41));
	}

	@Test
	public void editorRefusesInvalidOrExistingPlaces() {
		Places places = places(start());
		choose(places, 2);
		Place editor = child(places, Place.class);
		String invalid = editor.getString(R.string.msg_invalid_place);
		// The first three rows set only four fields, so state and country keep their empty start.
		// The fourth row clears city, state and country while keeping valid coordinates and GMT.
		String[][] bad = { { "95", "80", "-5", "A" }, { "43", "80", "13", "A" }, { "43", "80", "", "A" }, { "43", "80", "-5", "", "", "" } };
		for (String[] values : bad) {
			fill(editor, values);
			click(editor, R.string.add);
			assertEquals(invalid, dialogMessage());
		}
		fill(editor, "21 25 N", "39 49 E", "3", "Makkah", "", "Saudia Arabia");
		click(editor, R.string.add);
		// A place that is already in the list is refused with its own message, and the editor
		// stays open.
		assertEquals(editor.getString(R.string.msg_place_exist), dialogMessage());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void newGpsStartsTheFinderOnTheMainScreen() {
		Home home = start();
		// A fresh install looks for the device first; its stop button ends that.
		assertTrue(Locator.getInstance().finding());
		home.findViewById(Actions.FINDME.ID).performClick();
		assertFalse(Locator.getInstance().finding());
		Places places = places(home);
		choose(places, 1);
		// Choosing GPS makes Places finish itself, and the result handed back to Home starts the
		// finder again.
		back(home, places);
		assertTrue(Locator.getInstance().finding());
	}

	@Test
	public void checkedRowsDriveEditDeleteAndSort() throws Exception {
		Places places = places(start());
		ListView list = places.getListView();
		// Edit stays disabled until exactly one row is checked, as the second check at row 0 below
		// disables it again.
		assertFalse(footer(places, 1).isEnabled());
		check(list, 2);
		assertTrue(footer(places, 1).isEnabled());
		footer(places, 1).performClick();
		Place editor = child(places, Place.class);
		fill(editor, "21 40 N", "39 09 E", "3", "Jiddah", "", "Saudi Arabia");
		click(editor, R.string.save);
		back(places, editor);
		assertEquals("Jiddah, Saudi Arabia", row(list, 2));

		check(list, 0);
		assertFalse(footer(places, 1).isEnabled());
		footer(places, 4).performClick();
		assertEquals("Delete 2 place(s)?", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Deleting the two checked rows leaves 41 - 2 = 39, and the row that was at 1 moves up to
		// 0.
		assertEquals(39, list.getCount());
		assertEquals("Madinah, Saudia Arabia", row(list, 0));

		footer(places, 3).performClick();
		// Sort choice 1 shows a progress dialog while the places are reordered.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The test sleeps between looper runs so that work done off the main looper can finish. It
		// stops polling after about ten seconds whether or not the dialog has closed.
		for (int i = 0; i < 1000 && progress.isShowing(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("Sydney, Australia", row(list, 0));
		// Row 38 is the last of the 39 rows.
		assertEquals("San Francisco, USA", row(list, 38));
	}

	@Test
	public void longPressPreviewsThePlaceAndStepsThroughPlaces() {
		Places places = places(start());
		places.getListView().getChildAt(3).performLongClick();
		// Preview is started with a plain startActivity, not for a result, so its intent is taken
		// with getNextStartedActivity.
		Preview preview = Robolectric.buildActivity(Preview.class, shadowOf(places).getNextStartedActivity()).setup().get();
		ViewGroup frame = (ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
		ViewFlipper flip = (ViewFlipper) frame.getChildAt(0);
		assertTrue(text(flip.getCurrentView()).startsWith("Karachi, PakistanFajr" + fajr(3)));

		// The frame's children are the flipper (0), a back button (1) and a forward button (2).
		frame.getChildAt(2).performClick();
		assertTrue(text(flip.getCurrentView()).startsWith("Raiwind, PakistanFajr"));
		frame.getChildAt(1).performClick();
		assertTrue(text(flip.getCurrentView()).startsWith("Karachi, PakistanFajr"));
		// An upward fling steps to the next place.
		long t = SystemClock.uptimeMillis();
		View panel = flip.getCurrentView();
		// The drag goes from y 500 to y 200 over 60 ms, 300 pixels upward, with x unchanged.
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 100, 350, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 200, 0));
		assertTrue(text(flip.getCurrentView()).startsWith("Raiwind, PakistanFajr"));
	}

	@Test
	public void historyListsShownPlacesUpToItsSizeAndReturnsOne() {
		Home home = start();
		// The history size is saved as a string preference, so it must be set before any place is
		// shown.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putString("historyMax", "2").commit();
		for (int row = 1; row <= 3; row++) {
			Places places = places(home);
			tap(places.getListView(), row);
			back(home, places);
		}
		// Tapping rows 1 to 3 in turn leaves only the two most recent in a two-place history,
		// newest first: row 3 (Karachi), then row 2 (Jeddah).
		pick(home, Actions.HISTORY);
		History history = child(home, History.class);
		assertEquals(2, history.getListView().getCount());
		assertEquals("Karachi, Pakistan", row(history.getListView(), 0));
		assertEquals("Jeddah, Saudia Arabia", row(history.getListView(), 1));
		tap(history.getListView(), 1);
		back(home, history);
		assertEquals("Jeddah, Saudia Arabia", Start.screen(home).split("\n")[0]);

		// Jeddah was the last place shown, so it now heads the history and Karachi is row 1.
		Places places = places(home);
		pick(places, Actions.HISTORY);
		history = child(places, History.class);
		tap(history.getListView(), 1);
		back(places, history);
		// History's result goes to Places first, then Places' own result goes to Home. This only
		// works because Places finishes once History returns a place.
		back(home, places);
		assertEquals("Karachi, Pakistan", Start.screen(home).split("\n")[0]);
	}

	@Test
	public void placesAndHistoryOutliveARestart() {
		ActivityController<Home> app = Robolectric.buildActivity(Home.class).setup();
		Places places = places(app.get());
		choose(places, 2);
		Place editor = child(places, Place.class);
		fill(editor, "43 28 N", "80 31 W", "-5", "Waterloo", "Ontario", "Canada");
		click(editor, R.string.add);
		back(places, editor);
		tap(places.getListView(), 41);
		back(app.get(), places);

		app = restart(app);
		// The last place shown before the restart is shown again.
		assertEquals("Waterloo, Ontario, Canada", Start.screen(app.get()).split("\n")[0]);
		places = places(app.get());
		assertEquals(42, places.getListView().getCount());
		assertEquals("Waterloo, Ontario, Canada", row(places.getListView(), 41));
		pick(places, Actions.HISTORY);
		History history = child(places, History.class);
		// The history kept only the one place shown before the restart.
		assertEquals(1, history.getListView().getCount());
		assertEquals("Waterloo, Ontario, Canada", row(history.getListView(), 0));

		// A place edited after the places were read back is saved too.
		check(places.getListView(), 0);
		footer(places, 1).performClick();
		editor = child(places, Place.class);
		fill(editor, "21 25 N", "39 49 E", "3", "Mecca", "", "Saudia Arabia");
		click(editor, R.string.save);
		back(places, editor);
		// restart returns a new controller, and the first restart's controller is passed again
		// here. Only the place list is checked after this second restart.
		places = places(restart(app).get());
		assertEquals("Mecca, Saudia Arabia", row(places.getListView(), 0));
	}
}
