/*
 * Opens the monthly schedule from Home's menu and checks the month chooser, the table's paging,
 * and the table menu's mail and print actions. open picks Schedule from Home's menu popup, builds
 * Schedule from the intent Home started, then sets the chooser's Hijri toggle and taps a month.
 * The helpers read the shown page of the ScheduleView's flipper through fixed view ids. The mail
 * tests register an activity for HTML send intents so that one resolves. The print tests run Print
 * with its WebView's provider swapped by reflection, so the page size and the print adapter are
 * fixed.
 */
package com.evlalio.alsalah.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.print.IPrintManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.alsalah.android.view.MainView;
import com.evlalio.alsalah.android.view.MenuPopup;
import com.evlalio.alsalah.android.view.MonthChooser;
import com.evlalio.alsalah.android.view.ScheduleView;
import com.evlalio.alsalah.engine.HijriCalendar;
import com.evlalio.android.Kit;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The monthly schedule, opened from the main screen's menu: the month chooser, the table, and the
 * table's menu that mails or prints the month.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	/**
	 * Both ids are offsets from Actions.SCHEDULE.ID: DATE is the page's month and year heading,
	 * and TABLE is its TableLayout.
	 */
	private static final int DATE = Actions.SCHEDULE.ID + 5, TABLE = Actions.SCHEDULE.ID + 7;

	/**
	 * The current year is read once per test instance, and each month heading and file name is
	 * expected to carry it.
	 */
	private final int year = Calendar.getInstance().get(Calendar.YEAR);

	@After
	public void terminate() {
		AndroKit.destroy();
	}

	private static void choose(MenuPopup menu, Actions action) {
		// A click with a null view opens the popup, whose first child is the list of actions.
		// Actions are matched by identity, as in Home's menu.
		menu.onClick(null);
		AdapterView<?> list = (AdapterView<?>) menu.getChildAt(0);
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) == action)
				list.performItemClick(null, i, i);
	}

	/** Main menu, Schedule, then the given month (0-based) of the current year in the chooser. */
	private static Schedule open(boolean hijri, int month) {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// The first child of Home's content frame is the MainView that owns the main menu.
		choose(((MainView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0)).getMenu(), Actions.SCHEDULE);
		Schedule s = Robolectric.buildActivity(Schedule.class, shadowOf(home).getNextStartedActivity()).setup().get();
		MonthChooser chooser = s.findViewById(R.id.chooser);
		((CompoundButton) ((ViewGroup) chooser.getChildAt(0)).getChildAt(0)).setChecked(hijri);
		((AdapterView<?>) chooser.getChildAt(1)).performItemClick(null, month, month);
		return s;
	}

	private static ScheduleView table(Schedule s) {
		return s.findViewById(R.id.table);
	}

	private static View page(Schedule s) {
		return ((ViewFlipper) table(s).getChildAt(0)).getCurrentView();
	}

	private static String shown(Schedule s) {
		return ((TextView) page(s).findViewById(DATE)).getText().toString();
	}

	private static String cell(Schedule s, int row, int col) {
		// Row 0 is the header, so row n holds day n of the month.
		TableRow r = (TableRow) ((TableLayout) page(s).findViewById(TABLE)).getChildAt(row);
		return ((TextView) r.getChildAt(col)).getText().toString();
	}

	/**
	 * A horizontal drag at y 300 over 100 ms passing through the midpoint. From 400 to 100 moves
	 * 300 pixels left, and from equal to to makes no movement, which acts as a tap.
	 */
	private static void fling(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 300, 0));
	}

	private static void installMailApp(Context c) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.example.mail";
		ri.activityInfo.name = "Compose";
		// Only ACTION_SEND with type text/html resolves to this activity, whose package name
		// attachment checks on the mail intent.
		shadowOf(c.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/html"), ri);
	}

	/** The attachment of the mail chooser that the schedule started. */
	private static File attachment(Schedule s) {
		Intent chooser = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the mail intent, and the attachment's file path comes from the mail
		// intent's stream URI.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.mail", mail.getPackage());
		File f = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The folder is the external cache, which the mail app can read.
		assertEquals(new File(s.getExternalCacheDir(), "attachments"), f.getParentFile());
		return f;
	}

	/**
	 * Print started on the given intent, its WebView's renderer stood in for: the page measures
	 * 480x800 and yields a print adapter. Then the page is reported loaded.
	 */
	private static Print print(Intent intent, IPrintManager service) {
		Print p = Robolectric.buildActivity(Print.class, intent).setup().get();
		WebView wv = (WebView) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
		// All calls to the swapped provider go through to this original renderer, except the two
		// it answers itself.
		Object renderer = ReflectionHelpers.getField(wv, "mProvider");
		Object scroll = Proxy.newProxyInstance(WebView.class.getClassLoader(), new Class<?>[] { WebViewProvider.ScrollDelegate.class },
				(o, m, a) -> m.getName().endsWith("HorizontalScrollRange") ? 480 : m.getName().endsWith("VerticalScrollRange") ? 800 : 0);
		ReflectionHelpers.setField(wv, "mProvider", Proxy.newProxyInstance(WebView.class.getClassLoader(), new Class<?>[] { WebViewProvider.class },
				(o, m, a) -> m.getName().equals("getScrollDelegate") ? scroll
						: m.getName().equals("createPrintDocumentAdapter") ? new PrintDocumentAdapter() {
							public void onLayout(PrintAttributes x, PrintAttributes y, android.os.CancellationSignal c, LayoutResultCallback r, android.os.Bundle b) { }
							public void onWrite(android.print.PageRange[] r, android.os.ParcelFileDescriptor d, android.os.CancellationSignal c, WriteResultCallback w) { }
						} : m.invoke(renderer, a)));
		// With a null service the print manager is left as Robolectric gives it.
		if (service != null) {
			// The device's print service, on a manager bound to this activity as on a device.
			PrintManager pm = (PrintManager) p.getSystemService(Context.PRINT_SERVICE);
			// The manager's service and context are replaced so its print call reaches the given
			// service as made by this activity.
			ReflectionHelpers.setField(pm, "mService", service);
			ReflectionHelpers.setField(pm, "mContext", p);
		}
		// Reporting the page as loaded makes Print act on it, so the swaps above must come first.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, null);
		return p;
	}

	@Test
	public void chooserOpensTheMonthArrowsAndFlingsStepItAndBackReturns() {
		Schedule s = open(false, 4);
		// The chooser names each month once, in white while a cell is neither pressed nor focused.
		AdapterView<?> grid = (AdapterView<?>) ((MonthChooser) s.findViewById(R.id.chooser)).getChildAt(1);
		TextView cell = null;
		// The loop leaves cell holding December's view, and its colour is the one checked next.
		for (int i = 0; i < 12; i++) {
			cell = (TextView) grid.getAdapter().getView(i, null, grid);
			assertEquals(new DateFormatSymbols().getMonths()[i], cell.getText().toString());
		}
		assertEquals(UIFactory.white, cell.getCurrentTextColor());
		// Child 1 of the container is the table, and child 0 is the chooser.
		assertEquals(1, ((ViewFlipper) s.findViewById(R.id.container)).getDisplayedChild());
		assertEquals("May \u2013 " + year, shown(s));
		// A header row, then one row a day with the day, the weekday and the six times.
		assertEquals(32, ((TableLayout) page(s).findViewById(TABLE)).getChildCount());
		assertEquals("31", cell(s, 31, 0));

		ScheduleView sv = table(s);
		// Child 2 of the ScheduleView steps forward a month and child 3 steps back.
		sv.getChildAt(2).performClick();
		assertEquals("June \u2013 " + year, shown(s));
		// A leftward fling moves forward a month, and the rightward fling after it returns to
		// June.
		fling(page(s), 400, 100);
		assertEquals("July \u2013 " + year, shown(s));
		fling(page(s), 100, 400);
		// A fling hides the arrows; a tap brings them back.
		assertEquals(View.INVISIBLE, sv.getChildAt(3).getVisibility());
		fling(page(s), 200, 200);
		assertEquals(View.VISIBLE, sv.getChildAt(3).getVisibility());
		sv.getChildAt(3).performClick();
		assertEquals("May \u2013 " + year, shown(s));

		// Back on the table returns to the chooser instead of leaving Schedule.
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, ((ViewFlipper) s.findViewById(R.id.container)).getDisplayedChild());
	}

	@Test
	public void hijriChooserOpensTheHijriMonth() {
		// Position 8 is the ninth Hijri month, headed with the current Hijri year.
		Schedule s = open(true, 8);
		int hyear = HijriCalendar.getInstance().get(Calendar.YEAR);
		assertEquals("Ramadhan \u2013 " + hyear, shown(s));
		// 31 rows are the header plus 30 days.
		assertEquals(31, ((TableLayout) page(s).findViewById(TABLE)).getChildCount());
	}

	@Test
	public void emailHtmlMailsTheFilledPage() throws Exception {
		Schedule s = open(false, 1);
		installMailApp(s);
		choose(table(s).getMenu(), Actions.EMAIL_HTML);
		File f = attachment(s);
		assertEquals("February-" + year + ".html", f.getName());
		String html = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		assertTrue(html.contains("<title>Prayer times for February " + year + "</title>"));
		// split drops trailing empty strings, so the count of "<tr style" openings is one less
		// than the parts. It must equal February's days, 29 in a leap year and 28 otherwise, which
		// means the header row does not open this way.
		assertEquals(new java.util.GregorianCalendar().isLeapYear(year) ? 29 : 28, html.split("<tr style").length - 1);
		// No ${ placeholder is left unfilled.
		assertTrue(!html.contains("${"));
	}

	@Test
	public void emailHtmlWithoutMailAppSaysSo() {
		Schedule s = open(false, 4);
		choose(table(s).getMenu(), Actions.EMAIL_HTML);
		assertEquals("No email app found", ShadowToast.getTextOfLatestToast());
		// Without a mail app, only a toast is shown and no intent is started.
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void emailPngDrawsThePageInPrintAndMailsIt() throws Exception {
		Schedule s = open(false, 4);
		installMailApp(s);
		choose(table(s).getMenu(), Actions.EMAIL_PNG);
		// The PNG path first starts Print for a result, with Actions.PRINT.ID as the request code.
		IntentForResult started = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(Actions.PRINT.ID, started.requestCode);
		Print p = print(started.intent, null);
		// Main-looper time is advanced 700 ms so that delayed work posted by Print can run.
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		assertTrue(p.isFinishing());
		assertEquals("Schedule created", ShadowToast.getTextOfLatestToast());
		// Print's result goes back to Schedule, which only then starts the mail chooser with the
		// PNG.
		shadowOf(s).receiveResult(started.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		File f = attachment(s);
		assertEquals("May-" + year + ".png", f.getName());
		byte[] png = Files.readAllBytes(f.toPath());
		// The file begins with the first four bytes of the PNG signature.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
	}

	@Test
	public void printHandsThePageToPrintManager() {
		Schedule s = open(false, 4);
		choose(table(s).getMenu(), Actions.PRINT);
		Object[][] job = new Object[1][];
		print(shadowOf(s).getNextStartedActivity(), (IPrintManager) Proxy.newProxyInstance(IPrintManager.class.getClassLoader(),
				new Class<?>[] { IPrintManager.class }, (o, m, a) -> { if (m.getName().equals("print")) job[0] = a; return null; }));
		assertEquals("AlSalah Document", job[0][0]);
		// Argument 0 is the job name and argument 2 the print attributes, set to US Letter.
		assertEquals(PrintAttributes.MediaSize.NA_LETTER, ((PrintAttributes) job[0][2]).getMediaSize());
	}

	@Test
	public void twelveHourSchedulesMarkNoonAndAfterAsPm() {
		// The preference is written before Schedule opens, so the table is built in twelve-hour
		// form.
		Kit.getPreferences().edit().putBoolean("24hour", false).commit();
		Schedule s = open(false, 4);
		// Zuhr in Makkah falls between 12:00 and 13:00; Fajr before sunrise, Asr in the afternoon.
		assertTrue(cell(s, 1, 2), cell(s, 1, 2).matches("[45]:\\d\\da"));
		assertTrue(cell(s, 1, 4), cell(s, 1, 4).matches("12:\\d\\dp"));
		assertTrue(cell(s, 1, 5), cell(s, 1, 5).matches("[34]:\\d\\dp"));
	}

	@Test
	public void arabicSchedulesShowArabicNamesAndDigits() {
		// The language is set before Schedule opens, so the header and digits are built in Arabic.
		Kit.getPreferences().edit().putString("language", "ar").commit();
		Schedule s = open(false, 4);
		assertEquals("\u0641\u062C\u0631", cell(s, 0, 2));
		assertEquals("\u0663\u0661", cell(s, 31, 0));
		// The Zuhr cell must be two digits, a colon and two digits, all from the U+0660–U+0669
		// digit block.
		assertTrue(cell(s, 1, 4), cell(s, 1, 4).matches("[\u0660-\u0669]{2}:[\u0660-\u0669]{2}"));
	}
}
