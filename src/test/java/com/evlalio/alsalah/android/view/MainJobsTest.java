/*
 * Launches Home under Robolectric with a device zone chosen so the local clock reads a given hour.
 * Each test then works the main screen through dispatched touch events, clicks, context menus read
 * from the latest dialog, key events, sensor events and a fired alarm. It checks CalcModel's state
 * and what the screen shows. The helpers share the fields launch sets, so every test calls launch
 * first. Options go into the default SharedPreferences as the settings screen writes them, and
 * terminate restores the two process-wide pieces: the app kit and the default zone.
 */
package com.evlalio.alsalah.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.Preferences;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.alsalah.android.activities.History;
import com.evlalio.alsalah.android.activities.Home;
import com.evlalio.alsalah.android.activities.Place;
import com.evlalio.alsalah.android.activities.Places;
import com.evlalio.alsalah.model.CalcModel;
import com.evlalio.alsalah.model.CalcResult;
import com.evlalio.alsalah.model.Location;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's jobs, run as a user runs them: through its touch listener, buttons, menus,
 * drawer, keys, sensors and alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	/**
	 * Milliseconds, as long, so products like hour * HOUR are worked in long.
	 */
	private static final long HOUR = 3600000, DAY = 24 * HOUR;
	private static final String CAIRO = "30.05, 31.25, 2, 0, Cairo, Egypt, 0";
	/**
	 * The order of the TimeFields in the panel; highlighted and diff index them by it.
	 */
	private static final String[] NAMES = { "Fajr", "Shurooq", "Zuhr", "Asr", "Maghrib", "Isha" };

	private final TimeZone zone = TimeZone.getDefault();
	private ActivityController<Home> controller;
	private Home home;
	private MainView main;
	private CalcModel model;
	private Preferences prefs;

	@After
	public void terminate() {
		AndroKit.destroy();
		TimeZone.setDefault(zone);
	}

	/** Starts the app for a returning user whose device clock reads about the given hour. */
	private void launch(int hour) {
		// Milliseconds since midnight UTC.
		long now = System.currentTimeMillis() % DAY;
		// The offset hour * HOUR - now is brought into [-12 h, 12 h) by adding DAY + DAY / 2,
		// taking % DAY and taking off DAY / 2. At 10:00 UTC with hour 14 the offset is +14,400,000
		// (+4 h); at 20:00 UTC it is -21,600,000 (-6 h), so the local clock reads 14:00 plus the
		// current minutes either way.
		TimeZone.setDefault(new SimpleTimeZone((int) ((hour * HOUR - now + DAY + DAY / 2) % DAY - DAY / 2), "Test"));
		prefs = AndroKit.getInstance().getAppSettings();
		// Storing appVer before the activity is built makes it start as for a returning user, not
		// a fresh install.
		option("appVer", "1.0");
		controller = Robolectric.buildActivity(Home.class).setup();
		home = controller.get();
		// The main view is the only child of the content frame; tests that rebuild the screen must
		// fetch it again.
		main = (MainView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		model = CalcModel.getInstance();
	}

	/** Stores an option as the options screen does. */
	private static void option(String key, Object value) {
		// A Boolean value is stored with putBoolean and anything else is cast to String, so a
		// value of another type throws ClassCastException.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		(value instanceof Boolean ? editor.putBoolean(key, (Boolean) value) : editor.putString(key, (String) value)).commit();
	}

	private static void idle() {
		// Runs one second of main-looper time, so posted work and short delays complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private TimeField field(int i) {
		// The i-th TimeField of the TimePanel the chart shows now, which changes after a date
		// move.
		return (TimeField) ((TimePanel) main.chart.getCurrentView()).getChildAt(i);
	}

	private String highlighted() {
		// The names of every field with a background, joined; one name is expected, and "" means
		// none is highlighted.
		String name = "";
		for (int i = 0; i < NAMES.length; i++)
			if (field(i).getBackground() != null)
				name += NAMES[i];
		return name;
	}

	private TextView diff(int i) {
		// The last child of a field is a group whose first child shows the day-to-day change.
		return (TextView) ((ViewGroup) field(i).getChildAt(field(i).getChildCount() - 1)).getChildAt(0);
	}

	/** A touch event that many ms from the gesture's start, that far from the middle of the screen. */
	private void touch(int action, long down, long at, float dx, float dy) {
		// Times are offsets from now: down is the gesture's start, at is this event's time.
		long t = SystemClock.uptimeMillis();
		home.dispatchTouchEvent(MotionEvent.obtain(t + down, t + at, action, main.getWidth() / 2f + dx, main.getHeight() / 2f + dy, 0));
	}

	private void fling(float dx, float dy) {
		// The fling runs from -d/2 to +d/2 about the middle over 40 ms; dx = -200 starts 100 px
		// right of the middle and ends 100 px left, a swipe to the left.
		touch(MotionEvent.ACTION_DOWN, 0, 0, -dx / 2, -dy / 2);
		touch(MotionEvent.ACTION_MOVE, 0, 20, 0, 0);
		touch(MotionEvent.ACTION_UP, 0, 40, dx / 2, dy / 2);
	}

	private void doubleTap() {
		// Two 50 ms taps 150 ms apart, then an idle so the double-tap handler's work runs.
		touch(MotionEvent.ACTION_DOWN, 0, 0, 0, 0);
		touch(MotionEvent.ACTION_UP, 0, 50, 0, 0);
		touch(MotionEvent.ACTION_DOWN, 150, 150, 0, 0);
		touch(MotionEvent.ACTION_UP, 150, 200, 0, 0);
		idle();
	}

	/** Taps a button and returns its context menu's items. */
	private List<MenuItem> menu(int button) {
		main.findViewById(button).performClick();
		// The context menu is the latest dialog's list, and each adapter item is the MenuItem
		// itself.
		ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		List<MenuItem> list = new ArrayList<>();
		for (int i = 0; i < items.getCount(); i++)
			list.add((MenuItem) items.getItem(i));
		return list;
	}

	/** Taps a button and picks an item of its context menu. */
	private void choose(int button, Actions action) {
		// If no item has the action's id, nothing is clicked and the menu stays open.
		List<MenuItem> items = menu(button);
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).getItemId() == action.ID)
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i);
		idle();
	}

	private void assertItems(List<MenuItem> items, Actions... actions) {
		// The menu is closed first so it does not stay over the screen, then both the count and
		// the order of ids are checked.
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(actions.length, items.size());
		for (int i = 0; i < actions.length; i++)
			assertEquals(actions[i].ID, items.get(i).getItemId());
	}

	private long days() {
		// Whole days between the model's date and now, rounded, so the hours left in the day don't
		// count: a date one day ahead gives 1.
		return Math.round((model.getDate().getTime() - System.currentTimeMillis()) / (double) DAY);
	}

	private String started() {
		// The short name is relative to the package, as ".android.activities.Places".
		return shadowOf(home).getNextStartedActivity().getComponent().getShortClassName();
	}

	// 1. The times

	@Test
	public void showsPlaceDatesTimesCurrentPrayerAndDailyChange() {
		launch(14);
		String[] lines = Start.screen(home).split("\n");
		CalcResult result = model.getResult();
		assertEquals("Makkah, Saudia Arabia", lines[0]);
		assertEquals(UIFactory.format(model.getDate()) + " / " + result.getHijri(), lines[1]);
		// The Hijri date reads as digits, a word and a four-digit year.
		assertTrue(result.getHijri().matches("\\d+ \\S+ \\d{4}"));
		assertEquals("Zuhr", highlighted());

		// The day-to-day change shows beside Fajr, Shurooq and Maghrib; the others keep a blank.
		int[] change = { result.getNextFajrDiff(), result.getNextShurooqDiff(), result.getNextMaghribDiff() };
		String shown = "";
		for (int i = 0; i < NAMES.length; i++) {
			shown += "[" + diff(i).getText() + "]";
			assertEquals(View.VISIBLE, diff(i).getVisibility());
		}
		assertEquals(String.format("[%s][%s][][][%s][]", sign(change[0]), sign(change[1]), sign(change[2])), shown);
		// The option takes effect as it is stored, with no idle, and hides the change in all six
		// fields.
		option("showTimeDiff", false);
		for (int i = 0; i < NAMES.length; i++)
			assertEquals(View.GONE, diff(i).getVisibility());
	}

	private static String sign(int minutes) {
		// A plus sign is added only above zero: 2 gives "+2", -1 gives "-1" and 0 gives "0".
		return (minutes > 0 ? "+" : "") + minutes;
	}

	// 2. Moving in time

	@Test
	public void flingsMoveByDayAndMonthDoubleTapAndDatePickerReturnToday() {
		launch(14);
		int month = model.getMonth();
		// A left swipe moves a day ahead and a right one back; up moves a month ahead and down a
		// month back. Months run 0 to 11, so from 0 two downs give (0 + 11) % 12 = 11.
		fling(-200, 0);
		assertEquals(1, days());
		fling(200, 0);
		assertTrue(model.isToday());
		fling(0, -200);
		assertEquals((month + 1) % 12, model.getMonth());
		fling(0, 200);
		fling(0, 200);
		assertEquals((month + 11) % 12, model.getMonth());

		// A double tap returns to today, and once Cairo is home, to Cairo too.
		doubleTap();
		assertTrue(model.isToday());
		prefs.setHomeLocation(Location.fromRecord(CAIRO));
		doubleTap();
		assertEquals("Cairo, Egypt", model.getLocation().toString());

		fling(-200, 0);
		// The header's second child opens a picker set to the shown day; its neutral button
		// returns to today.
		main.header.getChildAt(1).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(model.getDay(), picker.getDatePicker().getDayOfMonth());
		picker.getButton(DatePickerDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(model.isToday());
	}

	@Test
	public void todayPickedOnADeviceAheadOfUtcIsTodayAndTheAlarmIsAhead() {
		launch(14);
		// Ahead of UTC on UTC's own date, so the device's midnight falls on UTC's day before.
		TimeZone.setDefault(new SimpleTimeZone((int) (DAY - System.currentTimeMillis() % DAY) / 2, "Ahead"));
		main.header.getChildAt(1).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(model.isToday());
		// Pause and resume set the refresh alarm again; it must lie in the future, not at a time
		// already past.
		controller.pause().resume();
		AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
		assertTrue(shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis());
	}

	@Test
	public void flingsMirrorForRightToLeftAndStopWhenGesturesAreOff() {
		launch(14);
		// The language change rebuilds the screen, so main is fetched again; in right-to-left the
		// same left swipe goes a day back.
		option("language", "ar");
		idle();
		main = (MainView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		fling(-200, 0);
		assertEquals(-1, days());
		fling(200, 0);
		assertTrue(model.isToday());

		// With gestures off, flings move neither the day nor the month.
		option("gestures", false);
		fling(200, 0);
		fling(0, 200);
		assertTrue(model.isToday());
	}

	// 3. The change button

	private String[] times() {
		// The highlight mark "> " is swapped for two spaces, so a moved highlight does not count
		// as a changed time.
		return Start.screen(home).replace("> ", "  ").split("\n");
	}

	@Test
	public void changeButtonEditsDateSchoolDstHomeAndAddsThePlace() {
		launch(14);
		// A long press opens My places; a short press opens the context menu listed next.
		main.findViewById(Actions.CHANGE.ID).performLongClick();
		assertEquals(".android.activities.Places", started());
		assertItems(menu(Actions.CHANGE.ID), Actions.PLACE_EDIT_THIS, Actions.PLACE_DATE, Actions.PLACE_SHAFAI,
				Actions.PLACE_DST_ON, Actions.PLACE_SET_HOME, Actions.PLACE_ADD_THIS);

		// The other school moves Asr only; DST on moves every time. Each offers its way back.
		String[] before = times();
		choose(Actions.CHANGE.ID, Actions.PLACE_SHAFAI);
		String[] after = times();
		assertEquals(before[4], after[4]);
		assertNotEquals(before[5], after[5]);
		choose(Actions.CHANGE.ID, Actions.PLACE_DST_ON);
		assertNotEquals(after[4], times()[4]);
		// Each item now offers its way back: Hanafi and DST off.
		assertItems(menu(Actions.CHANGE.ID), Actions.PLACE_EDIT_THIS, Actions.PLACE_DATE, Actions.PLACE_HANAFI,
				Actions.PLACE_DST_OFF, Actions.PLACE_SET_HOME, Actions.PLACE_ADD_THIS);

		choose(Actions.CHANGE.ID, Actions.PLACE_SET_HOME);
		assertEquals(model.getLocation(), prefs.getHomeLocation());
		choose(Actions.CHANGE.ID, Actions.PLACE_DATE);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so this is January 1, 2030.
		picker.updateDate(2030, 0, 1);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2030, model.getYear());

		// Quick edit opens the place in view mode; Change saves it to the screen.
		choose(Actions.CHANGE.ID, Actions.PLACE_EDIT_THIS);
		// Robolectric does not pass results between activities built apart, so the editor's result
		// is handed to Home with receiveResult.
		Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
		Activity place = Robolectric.buildActivity(Place.class, edit).setup().get();
		// The editor opens in view mode, so there is no Save button; Change returns the edited
		// place.
		assertEquals(null, button(place, R.string.save));
		((TextView) place.findViewById(Actions.EDITOR.ID + 1)).setText("Mecca");
		button(place, R.string.change).performClick();
		shadowOf(home).receiveResult(edit, shadowOf(place).getResultCode(), null);
		assertEquals("Mecca", model.getLocation().toString());

		// Add this place goes through my places to the editor, whose Add stores it.
		choose(Actions.CHANGE.ID, Actions.PLACE_ADD_THIS);
		Intent places = shadowOf(home).getNextStartedActivityForResult().intent;
		Activity list = Robolectric.buildActivity(Places.class, places).setup().get();
		idle();
		// My places starts the editor itself, and the editor's Add stores the place; find then
		// returns it.
		place = Robolectric.buildActivity(Place.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		button(place, R.string.add).performClick();
		assertTrue(AndroKit.getInstance().getLocationManager().find(model.getLocation()) != null);
	}

	@Test
	public void dstItemOffersTheNextStateForThePlacesZone() {
		launch(14);
		model.setLocation(Location.fromRecord("40 47 N, 73 58 W, -5, 0, New York, USA, 2"));
		// The fourth item offers DST off first and, once that is chosen, DST auto, which leaves
		// the model on automatic DST.
		for (Actions action : new Actions[] { Actions.PLACE_DST_OFF, Actions.PLACE_DST_AUTO }) {
			assertEquals(action.ID, menu(Actions.CHANGE.ID).get(3).getItemId());
			ShadowDialog.getLatestDialog().dismiss();
			choose(Actions.CHANGE.ID, action);
		}
		assertTrue(model.isDstAuto());
	}

	private static View button(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case; the
		// first match is taken, or null if there is none.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	// 4. The places button

	private boolean finding() {
		return com.evlalio.alsalah.android.geo.Locator.getInstance().finding();
	}

	@Test
	public void placesButtonRoutesItsMenu() {
		launch(14);
		// A home place is set so the Home item has a place to go to.
		prefs.setHomeLocation(model.getLocation());
		List<MenuItem> items = menu(Actions.FINDME.ID);
		assertItems(items, Actions.PLACES, Actions.PLACE_PASSIVE, Actions.PLACE_GPS, Actions.PLACE_SEARCH, Actions.HOME,
				Actions.HISTORY);
		// History stays disabled until some history is saved.
		assertFalse(items.get(5).isEnabled());

		choose(Actions.FINDME.ID, Actions.PLACE_SEARCH);
		Intent search = shadowOf(home).getNextStartedActivityForResult().intent;
		// The search screen learns its job from the "action" extra, and its "loc" record becomes
		// the shown place.
		assertEquals(Actions.PLACE_SEARCH, search.getSerializableExtra("action"));
		shadowOf(home).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("loc", CAIRO));
		assertEquals("Cairo, Egypt", model.getLocation().toString());
		choose(Actions.FINDME.ID, Actions.HOME);
		assertTrue(model.isHome());

		// My places: the picked row comes back to the screen.
		choose(Actions.FINDME.ID, Actions.PLACES);
		Intent places = shadowOf(home).getNextStartedActivityForResult().intent;
		Activity list = Robolectric.buildActivity(Places.class, places).setup().get();
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		int last = rows.getCount() - 1;
		// The last row is picked, and its result goes back to Home by hand.
		rows.performItemClick(null, last, last);
		shadowOf(home).receiveResult(places, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals(rows.getItemAtPosition(last), model.getLocation());

		// History counts once saved, which the app does whenever the screen is left.
		controller.pause().resume();
		assertTrue(menu(Actions.FINDME.ID).get(5).isEnabled());
		ShadowDialog.getLatestDialog().dismiss();
		choose(Actions.FINDME.ID, Actions.HISTORY);
		Intent history = shadowOf(home).getNextStartedActivityForResult().intent;
		list = Robolectric.buildActivity(History.class, history).setup().get();
		rows = (ListView) list.findViewById(android.R.id.list);
		// The third row holds Cairo, the place searched earlier.
		rows.performItemClick(null, 2, 2);
		shadowOf(home).receiveResult(history, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("Cairo, Egypt", model.getLocation().toString());

		// GPS and passive each start a search, and a short press stops it; a long press starts one
		// again, and the final press stops it so no search outlives the test.
		choose(Actions.FINDME.ID, Actions.PLACE_GPS);
		assertTrue(finding());
		main.findViewById(Actions.FINDME.ID).performClick();
		assertFalse(finding());
		choose(Actions.FINDME.ID, Actions.PLACE_PASSIVE);
		assertTrue(finding());
		main.findViewById(Actions.FINDME.ID).performClick();
		main.findViewById(Actions.FINDME.ID).performLongClick();
		assertTrue(finding());
		main.findViewById(Actions.FINDME.ID).performClick();
	}

	// 5. Back

	private void press(int key) {
		// A key press is a down and then an up, with an idle so the handling completes.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		idle();
	}

	@Test
	public void backClosesDrawerThenGoesToPrimaryPlaceThenExits() {
		launch(14);
		// Back first closes the drawer, then shows the home place with a toast, and only then
		// finishes the activity.
		prefs.setStartupOption(1);
		prefs.setHomeLocation(model.getLocation());
		choose(Actions.FINDME.ID, Actions.PLACE_SEARCH);
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("loc", CAIRO));
		main.gadget.performClick();
		idle();
		assertTrue(main.drawer.isOpened());

		press(KeyEvent.KEYCODE_BACK);
		assertFalse(main.drawer.isOpened());
		assertEquals("Cairo, Egypt", model.getLocation().toString());
		press(KeyEvent.KEYCODE_BACK);
		assertEquals("Makkah, Saudia Arabia", model.getLocation().toString());
		assertEquals(home.getString(R.string.home), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(home.isFinishing());
	}

	// 6. The main menu

	@Test
	public void mainMenuStartsEachScreenAndQuits() {
		launch(14);
		String[] screens = { "Places", "History", "Import", "Schedule", "Settings", "Help", "About" };
		// The loop runs one more time than there are screens: seven passes open the menu with the
		// header icon and start a screen, and the last opens it with the Menu key and picks item
		// 7, Quit.
		for (int i = 0; i <= screens.length; i++) {
			// The menu icon opens it, and so does the Menu key.
			if (i < screens.length)
				main.header.getChildAt(2).performClick();
			else press(KeyEvent.KEYCODE_MENU);
			ListView list = (ListView) main.getMenu().getChildAt(0);
			assertTrue(list.isShown());
			list.performItemClick(null, i, i);
			if (i < screens.length)
				assertEquals(".android.activities." + screens[i], started());
		}
		assertTrue(home.isFinishing());
	}

	// 7. The Qibla drawer

	@Test
	public void qiblaDrawerShowsDirectionAndDistanceAndTurnsWithTheSensor() throws Exception {
		launch(14);
		SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
		// An orientation sensor must exist before the drawer opens, or the compass has nothing to
		// listen to.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		model.setLocation(Location.fromRecord(CAIRO));
		main.gadget.performClick();
		idle();
		assertTrue(shadowOf(sensors).hasListener(main.compass));
		// The compass draws the bearing and the distance; changing distanceUnit redraws the
		// distance in km.
		assertEquals("[136\u00B0 3' E, 799 miles]", drawn(main.compass));
		option("distanceUnit", "km");
		assertEquals("[136\u00B0 3' E, 1,285 km]", drawn(main.compass));

		// The status tells how far to turn toward the Qibla, in tens of degrees.
		assertEquals("40", turn(sensors, 86));
		assertEquals("-130", turn(sensors, 266));
	}

	/**
	 * The status after a compass reading. Robolectric's ViewAnimator keeps its own child index, so
	 * the switcher writes each text into the same one of its two views and the other stays blank.
	 */
	private String turn(SensorManager sensors, float bearing) throws InterruptedException {
		Thread.sleep(200);
		Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { bearing, 0, 0 }).build());
		TextSwitcher status = (TextSwitcher) main.gadget.getChildAt(1);
		// Both child texts are joined, since one of the two is always blank.
		return ((TextView) status.getChildAt(0)).getText() + "" + ((TextView) status.getChildAt(1)).getText();
	}

	/** The texts the view draws. */
	private static String drawn(View view) {
		List<String> texts = new ArrayList<>();
		// The Canvas subclass records each string passed to drawText instead of painting it; the
		// bitmap only gives it the view's size.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts.toString();
	}

	// 8. Auto refresh

	@Test
	public void alarmAtNextPrayerMovesTheHighlightAndIsSetAgain() throws Exception {
		launch(14);
		// The user leaves, picks a place whose Asr comes four seconds from now, and comes back.
		controller.pause();
		// A copy of the place whose GMT is shifted so that Asr falls 4 s after the zone time; each
		// pass adds the gap in hours, and the shift is repeated three times so it settles as Asr
		// is worked out again with the new zone.
		Location place = Location.fromRecord(model.getLocation().toRecord());
		for (int i = 0; i < 3; i++)
			place.setGmt(place.getGmt() + (model.zoneTime() + 4000 - model.compute(place).getAsr().getTime()) / (float) HOUR);
		model.setLocation(place);
		controller.resume();
		// Before the alarm fires, Zuhr is still current.
		assertEquals("Zuhr", highlighted());

		AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		// The alarm is an RTC alarm set at Asr, turned into UTC.
		assertEquals(model.toUTC(model.getResult().getAsr().getRealTime()), alarm.triggerAtTime);

		// Waits in real time until 100 ms past the trigger, then sends the PendingIntent as the
		// alarm manager would.
		Thread.sleep(Math.max(0, alarm.triggerAtTime - System.currentTimeMillis() + 100));
		alarm.operation.send();
		idle();
		assertEquals("Asr", highlighted());
		alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(model.toUTC(model.getResult().getMaghrib().getRealTime()), alarm.triggerAtTime);
		// The Maghrib alarm replaces the Asr one, so only one is scheduled.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		// Quit, then the device's clock moves to another zone: the next start follows the new clock.
		press(KeyEvent.KEYCODE_MENU);
		((ListView) main.getMenu().getChildAt(0)).performItemClick(null, 7, 7);
		// The activity is destroyed before the new launch, so the next start reads the clock of
		// the new zone, where it is 22:00 and Isha is current.
		controller.pause().stop().destroy();
		launch(22);
		assertEquals("Isha", highlighted());
	}

	// Landscape

	/**
	 * Real text sizes need native graphics. UIFactory reads its sizes once, as the app's process
	 * starts, so the check needs a sandbox of its own, where that start is in landscape: the
	 * instrumented package, which names no class, only gives it one.
	 */
	@Test
	@Config(qualifiers = "w640dp-h360dp-land", instrumentedPackages = "landscape.start")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void landscapeScreenDoesTheSameJobs() {
		// In landscape the main view is a MainWide, and each of the six fields must be shown at
		// full height before the same jobs are checked.
		launch(14);
		assertTrue(main instanceof MainWide);
		Rect shown = new Rect();
		for (int i = 0; i < NAMES.length; i++)
			assertTrue(NAMES[i], field(i).getGlobalVisibleRect(shown) && shown.height() == field(i).getHeight());
		assertEquals("Zuhr", highlighted());
		fling(-200, 0);
		assertEquals(1, days());
		main.gadget.performClick();
		idle();
		assertTrue(main.drawer.isOpened());
		assertEquals(6, menu(Actions.CHANGE.ID).size());
	}
}
