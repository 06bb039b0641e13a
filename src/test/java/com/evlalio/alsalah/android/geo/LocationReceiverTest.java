/*
 * Sends SMS_RECEIVED broadcasts built from hand-made PDUs to the app's receivers and checks what
 * follows: Import started with the PLACE_SMS action, the places added when its list is confirmed,
 * and whether the message still reaches a receiver registered at priority 0 that records delivery
 * in inbox. pdu builds each part, receive sends all parts in one ordered broadcast, and add builds
 * Import from the intent the receiver started, taps rows and presses the positive button.
 */
package com.evlalio.alsalah.android.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.activities.Import;
import com.evlalio.alsalah.android.activities.ShareTest;
import com.evlalio.alsalah.model.Location;
import com.evlalio.alsalah.store.LocationManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * An SMS holding places, as the platform delivers it (SMS_RECEIVED with its PDUs), opens Import.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationReceiverTest {

	/**
	 * Place records in the form Location.fromRecord reads, each ending in a comma.
	 */
	static final String LEEDS = "53.8,-1.55,0.0,0,Leeds,England,3,", OSLO = "59.91,10.75,1.0,0,Oslo,Norway,3,";

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set to "got" by the priority-0 receiver, and stays null when the broadcast never gets that
	 * far.
	 */
	String inbox;

	@After
	public void terminate() {
		AndroKit.destroy();
	}

	/** An SMS-DELIVER PDU in UCS2, with a concatenation header when part > 0. */
	static byte[] pdu(String text, int part, int parts) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// UTF-16BE gives two bytes per character, matching the UCS2 coding that the bytes below
		// declare.
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		b.write(0); // no SMSC
		b.write(part > 0 ? 0x44 : 0x04);
		b.writeBytes(new byte[] { 12, (byte) 0x91, 0x44, 0x77, 0x00, 0x09, 0x00, 0x00 }); // from +447700900000
		b.writeBytes(new byte[] { 0, 8, 0x52, 0x10, 0x20, 0x21, 0x43, 0x00, 0x00 }); // PID, UCS2, time
		// The user-data length counts bytes: the text's bytes, plus six for the header when there
		// is one. For example, "Hi" as a single part gives 4, and as part 1 of 2 it gives 10.
		b.write(ud.length + (part > 0 ? 6 : 0));
		// Every part carries the same reference, and part and parts must each fit in one byte.
		if (part > 0) b.writeBytes(new byte[] { 5, 0, 3, 42, (byte) parts, (byte) part });
		b.writeBytes(ud);
		return b.toByteArray();
	}

	/** SMS_RECEIVED to the manifest's receivers, then to a lower one standing for the inbox. */
	void receive(byte[]... pdus) {
		IntentFilter f = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Each call registers one more receiver, so a second receive in the same test also reaches
		// the first receiver; both set the same value.
		f.setPriority(0);
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) { inbox = "got"; }
		}, f);
		// No permission is required, and the pdus extra is a byte[][] with one entry per part.
		app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus), null);
		ShadowLooper.idleMainLooper();
	}

	/** Import as the receiver starts it, with the rows tapped and Add pressed on its list. */
	Import add(int... rows) {
		Intent it = shadowOf(app).getNextStartedActivity();
		// The receiver must have started Import with PLACE_SMS in the action extra.
		assertEquals(Actions.PLACE_SMS, it.getSerializableExtra("action"));
		Import imp = Robolectric.buildActivity(Import.class, it).setup().get();
		// Idled after setup so the list dialog that Import posts is showing before it is read.
		ShadowLooper.idleMainLooper();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		for (int r : rows)
			ShareTest.find(d.getWindow().getDecorView(), ListView.class, null).performItemClick(null, r, r);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return imp;
	}

	@Test
	public void anSmsWithAPlaceOpensImportAndAddSavesIt() {
		LocationManager saved = AndroKit.getInstance().getLocationManager();
		// A single part with no header, holding one place between the markers.
		receive(pdu("Salaam! @AlSalah://" + LEEDS + "/@/] (AlSalah)", 0, 1));
		add();
		assertEquals("1 place(s) added", ShadowToast.getTextOfLatestToast());
		// The added place is last in the store and equal to the parsed record.
		assertEquals(Location.fromRecord(LEEDS), saved.get(saved.size() - 1));
		assertNull(inbox);
	}

	@Test
	public void aMultiPartSmsListsThePlacesOfItsParts() {
		LocationManager saved = AndroKit.getInstance().getLocationManager();
		// Two parts, each holding one place message, give a single list of two rows.
		receive(pdu(Parser.toMessage(Location.fromRecord(LEEDS)), 1, 2), pdu(Parser.toMessage(Location.fromRecord(OSLO)), 2, 2));
		add(0, 1);
		assertEquals("2 place(s) added", ShadowToast.getTextOfLatestToast());
		assertEquals(Location.fromRecord(LEEDS), saved.get(saved.size() - 2));
		assertEquals(Location.fromRecord(OSLO), saved.get(saved.size() - 1));
		assertNull(inbox);
	}

	@Test
	public void anSmsNotAllOfPlacesStillReachesTheInbox() {
		receive(pdu("See you at Asr", 0, 1));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("got", inbox);
		inbox = null;
		// A place part and a plain part: Import still starts, with enc_msg holding the place text
		// with "/@/]" turned into "/|/", and the message also reaches the inbox receiver.
		receive(pdu(Parser.toMessage(Location.fromRecord(OSLO)), 1, 2), pdu("See you at Asr", 2, 2));
		assertEquals(Parser.toMessage(Location.fromRecord(OSLO)).replace("/@/]", "/|/"),
			shadowOf(app).getNextStartedActivity().getStringExtra("enc_msg"));
		assertEquals("got", inbox);
	}
}
