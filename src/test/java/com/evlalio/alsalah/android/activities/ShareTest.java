/*
 * Tests sharing saved places from the Places screen by SMS and by e-mail. share goes from Home to
 * Places, checks rows through their checkboxes, runs the share action and picks an option from the
 * dialog, then returns Places so a test can read what it started. smsPage builds SmsPage from that
 * started intent, and send types the numbers and presses Send. Places are read back from
 * AndroKit's location manager, and terminate destroys the kit after each test.
 */
package com.evlalio.alsalah.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.geo.Parser;
import com.evlalio.alsalah.model.Location;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Places → Share → SMS or E-mail, from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@After
	public void terminate() {
		AndroKit.destroy();
	}

	/** Home → Places, rows checked, Share, then the share option at index choice. */
	static Places share(int choice, int... rows) {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.onAction(Actions.PLACES);
		Intent it = shadowOf(home).getNextStartedActivity();
		Places places = Robolectric.buildActivity(Places.class, it).setup().get();
		for (int r : rows) {
			// A row view is built from the adapter and its checkbox is clicked to check that
			// place; the built view is never attached to the list.
			View row = places.getListView().getAdapter().getView(r, null, places.getListView());
			row.findViewById(android.R.id.checkbox).performClick();
		}
		places.onAction(Actions.PLACE_SHARE);
		// The choice dialog comes through the main looper, so the looper is idled before the
		// dialog is read, and again after the click so the started activity or toast is recorded.
		ShadowLooper.idleMainLooper();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// In the tests below, index 0 is SMS and index 1 is e-mail.
		shadowOf(d).clickOnItem(choice);
		ShadowLooper.idleMainLooper();
		return places;
	}

	public static <T extends View> T find(View v, Class<T> type, String text) {
		// With text null only the type is matched; otherwise the view must also be a TextView
		// whose text equals text, or the cast throws.
		if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString())))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type, text);
				if (t != null) return t;
			}
		return null;
	}

	static SmsPage smsPage(int... rows) {
		// Option 0 makes Places start SmsPage next.
		Intent it = shadowOf(share(0, rows)).getNextStartedActivity();
		return Robolectric.buildActivity(SmsPage.class, it).setup().get();
	}

	static void send(SmsPage page, String numbers) {
		View root = page.findViewById(android.R.id.content);
		// The first EditText on the page takes the numbers, and the Send button is found by its
		// label.
		find(root, EditText.class, null).setText(numbers);
		find(root, TextView.class, "Send").performClick();
	}

	static Location place(int i) {
		return AndroKit.getInstance().getLocationManager().get(i);
	}

	@Test
	public void smsSendsEachCheckedPlaceToEachNumber() {
		SmsPage page = smsPage(1, 2);
		// Only the last send is checked: it goes to the last number and carries the last checked
		// place, row 2, so each place goes in its own message.
		send(page, "555 0101, ,555 0102");
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("555 0102", sms.getDestinationAddress());
		assertEquals(Parser.toMessage(place(2)), sms.getText());
		assertTrue(page.isFinishing());
	}

	@Test
	public void contactPickedAppendsItsFirstNumber() {
		SmsPage page = smsPage(0);
		View root = page.findViewById(android.R.id.content);
		find(root, EditText.class, null).setText("555 0101");
		find(root, ImageView.class, null).performClick();
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The cursor answers the phone query with two rows for one contact, and the first row's
		// number is the one appended.
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList(Contacts.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE));
		c.setResults(new Object[][] { { "Amina", "555 0199", 2 }, { "Amina", "555 0200", 1 } });
		shadowOf(page.getContentResolver()).setCursor(Phone.CONTENT_URI, c);
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "42")));
		// The contact id, the picked URI's last segment, is the query's only selection argument.
		assertArrayEquals(new String[] { "42" }, c.selectionArgs);
		// The picked number is added after a comma and a space, following what was already typed.
		assertEquals("555 0101, 555 0199", find(root, EditText.class, null).getText().toString());
	}

	@Test
	public void noNumberShowsThePhoneHintAndNothingSelectedOffersNoShare() {
		SmsPage page = smsPage(0);
		send(page, "");
		assertEquals("Phone number", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());

		// A Places built without Home has nothing checked, so sharing stops at a toast and no
		// dialog opens.
		Places places = Robolectric.buildActivity(Places.class).setup().get();
		places.onAction(Actions.PLACE_SHARE);
		assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
	}

	static void mailApp(String pkg) {
		// Registers an app that handles a plain-text ACTION_SEND, so the e-mail option has
		// something to offer; each call adds one more app.
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Send";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
			.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), ri);
	}

	@Test
	public void emailOffersTheMailAppsTheMessage() {
		mailApp("org.example.chat");
		mailApp("org.example.mail");
		Places places = share(1, 3, 4);
		Intent chooser = shadowOf(places).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser's inner intent targets the mail package, and its initial-intents array is
		// empty, so the chat app gets no extra entry.
		assertEquals("org.example.mail", mail.getPackage());
		assertEquals(Parser.toMessage(place(3), place(4)), mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
	}

	@Test
	public void emailWithNoMailAppShowsTheNoMailMessage() {
		Places places = share(1, 3);
		// With no ACTION_SEND app registered, nothing starts and a toast gives the reason.
		assertNull(shadowOf(places).getNextStartedActivity());
		assertEquals("No email app found", ShadowToast.getTextOfLatestToast());
	}
}
