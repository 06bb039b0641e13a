/*
 * Drives the app as a user would under Robolectric. options() starts Home, opens the main menu and
 * clicks Options, then pauses Home and starts Settings with the intent Home asked for. Each test
 * then changes preferences through list clicks and dialog buttons. The helpers share the fields
 * app, home and settings, and every test calls options() first. Results are read back from the
 * main screen through Start.screen, the time-row views, the compass overlay text and the CalcModel
 * singleton.
 */
package com.evlalio.alsalah.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlalio.alsalah.ColorScheme;
import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.activities.Home;
import com.evlalio.alsalah.android.activities.Settings;
import com.evlalio.alsalah.engine.Calculator;
import com.evlalio.alsalah.engine.HijriCalendar;
import com.evlalio.alsalah.model.CalcModel;
import com.evlalio.alsalah.model.Location;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Options: main menu, Options, then each preference of Settings as a user sets it, checked on the
 * main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	/**
	 * A place record in the form Location.fromRecord reads, with coordinates as degrees and
	 * minutes, used to move away from the Makkah startup place.
	 */
	private static final String MADINAH = "24 28 N, 39 36 E, 3, 0, Madinah, Saudia Arabia, 0";

	/**
	 * Kept so a test can stop and destroy Home through its lifecycle, as
	 * generalOptionsChangeTheMainScreen does before building a new Home.
	 */
	private ActivityController<Home> app;
	/**
	 * Replaced when a test builds a new Home; main() and screen() read the current value on each
	 * call.
	 */
	private Home home;
	/**
	 * Set only by options().
	 */
	private Settings settings;

	@After
	public void terminate() {
		AndroKit.destroy();
	}

	private static void idle() {
		// Runs the tasks posted to the main looper, so clicks, dialogs and screen rebuilds take
		// effect before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MainView main() {
		// Not cached, because a language or theme change replaces the MainView inside the content
		// frame.
		return (MainView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
	}

	private String[] screen() {
		return Start.screen(home).split("\n");
	}

	private static void click(ListView list, Object item) {
		ListAdapter a = list.getAdapter();
		// Matches the item by identity, not equals, and clicks every position that holds it. If no
		// position holds it, nothing is clicked, but the looper is still idled.
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) == item)
				list.performItemClick(null, i, a.getItemId(i));
		idle();
	}

	/** Starts the app, then main menu, Options: Home pauses as Settings comes up. */
	private void options() {
		app = Robolectric.buildActivity(Home.class).setup();
		home = app.get();
		MenuPopup menu = main().getMenu();
		menu.toggle();
		idle();
		// The menu's first child is its list of actions, and the Options entry is found by the
		// Actions.OPTIONS object itself.
		click((ListView) menu.getChildAt(0), Actions.OPTIONS);
		// Robolectric records the activity Home started for a result instead of launching it, so
		// the test builds Settings itself from that intent.
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		// Home is paused before Settings comes up, as on a device.
		app.pause();
		settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		idle();
	}

	/** Opens a sub-screen of Settings and gives its list. */
	private ListView open(Preference screen) {
		click(settings.getListView(), screen);
		// A nested PreferenceScreen opens as a dialog, and its list carries android.R.id.list. The
		// cast fails if the preference is not a PreferenceScreen.
		return (ListView) ((PreferenceScreen) screen).getDialog().findViewById(android.R.id.list);
	}

	/** Clicks the preference, then chooses the value in its dialog; a check box just toggles. */
	private void set(ListView list, String key, String value) {
		Preference p = settings.findPreference(key);
		click(list, p);
		if (p instanceof ListPreference)
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(((ListPreference) p).findIndexOfValue(value));
		else if (p instanceof EditTextPreference) {
			((EditTextPreference) p).getEditText().setText(value);
			// The text is written into the dialog's edit field and then confirmed with the
			// positive button. A check box takes neither branch: the click alone toggles it, and
			// the value is ignored.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		idle();
	}

	/** Clicks a Reset command and answers its confirmation dialog with the button. */
	private void reset(int index, int button) {
		// The fifth preference of the root's first group holds the reset commands.
		// resetsRunOnlyOnceConfirmed uses its items 0, 1 and 2, which reset the language, the
		// saved places and the history.
		PreferenceScreen ps = (PreferenceScreen) ((PreferenceGroup) settings.getPreferenceScreen().getPreference(0)).getPreference(4);
		ListView list = open(ps);
		click(list, list.getAdapter().getItem(index));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	private static String time(int millis) {
		// Minutes are truncated: 45240000 ms is 12 h plus 2040000 ms, so "12:34".
		return String.format("%d:%02d", millis / 3600000, millis / 60000 % 60);
	}

	private TextView diff(int row) {
		// The row's field in the panel the chart currently shows.
		TimeField field = (TimeField) ((TimePanel) main().chart.getCurrentView()).getChildAt(row);
		// The field's last child is a group whose first text view is the one the showTimeDiff
		// option hides.
		return (TextView) ((ViewGroup) field.getChildAt(field.getChildCount() - 1)).getChildAt(0);
	}

	/** The text the Qibla compass draws over its dial. */
	private String qibla() {
		final StringBuilder sb = new StringBuilder();
		// Each drawText call is recorded, followed by "|", so a check on the last text drawn ends
		// with "|". Other drawing calls go to the plain Canvas.
		main().compass.drawOverlayText(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				sb.append(text).append('|');
			}
		});
		return sb.toString();
	}

	/** Swipes left across the prayer times; true when the day moved. */
	private boolean swipe() {
		int day = CalcModel.getInstance().getDay();
		View v = home.findViewById(android.R.id.content);
		long t = SystemClock.uptimeMillis();
		// A 230 px leftward drag at y 200 within 100 ms, from x 250 through 150 to 20, sent to the
		// content view so the app's gesture handling sees it.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 200, 0));
		idle();
		// Compares the day index before and after, so a swipe that is ignored returns false.
		return day != CalcModel.getInstance().getDay();
	}

	@Test
	public void languageRebuildsTheScreensWithArabicDigitsRightToLeft() {
		options();
		MainView before = main();
		PreferenceScreen content = settings.getPreferenceScreen();
		set(settings.getListView(), "language", "ur");

		// Both screens must be new objects, showing that the language change rebuilt them rather
		// than relabelling them.
		assertNotSame(before, main());
		assertNotSame(content, settings.getPreferenceScreen());
		assertEquals("ur - Urdu", settings.findPreference("language").getSummary());
		// Arabic-Indic digits, and the Urdu name after the time, right to left.
		String asr = screen()[5];
		// Row 5 is Asr, the fourth prayer after the two header lines. The pattern expects the
		// marker, then Arabic-Indic digits, a tab, the time in those digits, and then the name.
		assertTrue(asr, asr.matches("..[\u0660-\u0669]*\t[\u0660-\u0669]:[\u0660-\u0669]{2}\u0639\u0635\u0631"));
	}

	@Test
	public void imamMovesAsr() {
		options();
		set(settings.getListView(), "imam", "shafai");

		Calculator calc = Calculator.getInstance(21 + 25 / 60d, 39 + 49 / 60d, 3f, new Date());
		// The expected Asr comes from the engine with imam 3, which the test pairs with the
		// "shafai" choice.
		calc.setImam(3);
		assertEquals("Asr\t" + time(calc.compute().getAsr()), screen()[5].substring(2));
	}

	@Test
	public void themeRebuildsTheScreenInItsColours() {
		options();
		MainView before = main();
		// Read before the change, because ColorScheme.timing is static and the theme overwrites
		// it.
		int timing = ColorScheme.timing;
		set(settings.getListView(), "theme", "forest");

		assertNotSame(before, main());
		assertNotEquals(timing, ColorScheme.timing);
		TimeField fajr = (TimeField) ((TimePanel) main().chart.getCurrentView()).getChildAt(0);
		// Child 1 of the Fajr field is the time text, drawn in the theme's timing colour.
		assertEquals(ColorScheme.timing, ((TextView) fajr.getChildAt(1)).getCurrentTextColor());
		// Only the new screen's compass follows a move, from Makkah to Madinah, some 340 km off.
		CalcModel.getInstance().changeLocation(Location.fromRecord("24.467563, 39.611377, 3, 0, Madinah, Saudia Arabia, 0"));
		// 300000 lies below the 340 km move, so only a compass that took the move reads above it.
		// The old screen's compass keeps the distance it had for Makkah.
		assertTrue(main().compass.distance > 300000);
		assertTrue(before.compass.distance < 300000);
	}

	@Test
	public void generalOptionsChangeTheMainScreen() {
		options();
		ListView general = open(settings.findPreference("general"));
		// Before the changes, the time difference shows, distances read in miles and a swipe
		// changes the day.
		assertEquals(View.VISIBLE, diff(0).getVisibility());
		assertTrue(qibla().endsWith(" miles|"));
		assertTrue(swipe());

		set(general, "showTimeDiff", null);
		set(general, "24hour", null);
		set(general, "distanceUnit", "km");
		set(general, "hijriAdjust", "2");
		set(general, "gestures", null);
		set(general, "historyMax", "1");

		assertEquals(View.GONE, diff(0).getVisibility());
		// After 24hour is toggled, the afternoon Asr time ends in a "p" suffix.
		assertTrue(screen()[5].endsWith("p"));
		assertTrue(qibla().endsWith(" km|"));
		// The Hijri date of two days later.
		long shown = CalcModel.getInstance().getDate().getTime();
		// With hijriAdjust 2, the Hijri date shown is the one for the shown date plus 2 × 86400000
		// ms.
		assertTrue(screen()[1].endsWith(" / " + HijriCalendar.getInstance(new Date(shown + 2 * 86400000L)).toHijri()));
		// Gestures are now off, so the swipe leaves the day unchanged.
		assertFalse(swipe());
		// Madinah becomes home, then Makkah the last place.
		CalcModel.getInstance().setLocation(Location.fromRecord(MADINAH));
		home.onAction(Actions.PLACE_SET_HOME);
		CalcModel.getInstance().setLocation(Location.fromRecord(Location.DefaultRecord));
		// historyMax 1 keeps a single entry after the moves to Madinah and back to Makkah.
		assertEquals(1, AndroKit.getInstance().getHistoryManager().size());

		// The next start shows the home place.
		set(general, "startup", "show_home");
		// Home is stopped, finished and destroyed before a new Home is built, so the next screen
		// comes from a fresh start with show_home.
		app.stop();
		home.finish();
		app.destroy();
		home = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals("Madinah, Saudia Arabia", screen()[0]);
	}

	@Test
	public void resetsRunOnlyOnceConfirmed() {
		options();
		AndroKit kit = AndroKit.getInstance();
		set(settings.getListView(), "language", "ar");
		set(open(settings.findPreference("general")), "24hour", null);
		// One saved place is removed, so resetting the places can be seen to add it back.
		kit.getLocationManager().remove(0);
		int places = kit.getLocationManager().size();
		CalcModel.getInstance().setLocation(Location.fromRecord(MADINAH));
		// Saves the data so that history exists for the history reset to clear.
		kit.saveData();
		assertTrue(kit.hasHistory());

		reset(0, DialogInterface.BUTTON_POSITIVE);
		assertEquals("System language", settings.findPreference("language").getSummary());
		// Resetting the language leaves an empty language, which the summary shows as "System
		// language".
		assertEquals("", kit.getAppSettings().getLanguage());
		// The language change rebuilt the main screen: western digits, 24-hour clock.
		assertTrue(screen()[5], screen()[5].matches("..Asr\t\\d+:\\d\\d"));

		// Cancelling leaves the places as they were; only the confirmed reset changes the count,
		// raising it by one.
		reset(1, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(places, kit.getLocationManager().size());
		reset(1, DialogInterface.BUTTON_POSITIVE);
		assertEquals(places + 1, kit.getLocationManager().size());

		reset(2, DialogInterface.BUTTON_POSITIVE);
		assertFalse(kit.hasHistory());
		assertEquals(0, kit.getHistoryManager().size());
	}
}
