package com.evlalio.alsalah.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.store.LocationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Places menu → Import: a pasted message's places are listed and the checked ones added.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

	/** New: Leeds; saved already: Makkah and Madinah, here with other altitudes. */
	static final String MSG = "See these: @AlSalah://53.8,-1.55,0.0,0,Leeds,England,3,"
		+ "/|/21.5,39.9,3.0,10,Makkah,Saudia Arabia,0,/|/24.5,39.6,3.0,20,madinah,saudia arabia,0,/@/] bye";

	final LocationManager saved = AndroKit.getInstance().getLocationManager();
	Places places;
	Intent started;

	@After
	public void terminate() {
		AndroKit.destroy();
	}

	static AlertDialog dialog() {
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Home → Places → menu Import, the message pasted and imported. */
	Import paste(String msg) {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.onAction(Actions.PLACES);
		places = Robolectric.buildActivity(Places.class, shadowOf(home).getNextStartedActivity()).setup().get();
		places.onAction(Actions.IMPORT);
		started = shadowOf(places).getNextStartedActivity();
		Import imp = Robolectric.buildActivity(Import.class, started).setup().get();
		AlertDialog d = dialog();
		ShareTest.find(d.getWindow().getDecorView(), EditText.class, null).setText(msg);
		click(d, DialogInterface.BUTTON_POSITIVE);
		return imp;
	}

	/** Checks every listed place, presses Add and gives the first duplicate's prompt. */
	static AlertDialog addAll() {
		AlertDialog d = dialog();
		ListView list = ShareTest.find(d.getWindow().getDecorView(), ListView.class, null);
		assertEquals(3, list.getCount());
		for (int i = 0; i < list.getCount(); i++)
			list.performItemClick(null, i, i);
		click(d, DialogInterface.BUTTON_POSITIVE);
		return dialog();
	}

	@Test
	public void addSavesCheckedPlacesPromptingForEachDuplicate() {
		int size = saved.size();
		Import imp = paste(MSG);
		AlertDialog d = addAll();
		assertEquals("Makkah, Saudia Arabia already exists. Replace it?", shadowOf(d).getMessage());
		click(d, DialogInterface.BUTTON_POSITIVE);
		// the second prompt (Robolectric prepares a reused dialog only once, so its text is stale)
		assertFalse(imp.isFinishing());
		assertTrue(dialog().isShowing());
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("3 place(s) added", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(imp).getResultCode());
		assertEquals(size + 1, saved.size());
		assertEquals("Leeds, England", saved.get(size).toString());
		assertEquals(10, saved.get(0).getAltitude());
		assertEquals("madinah, saudia arabia", saved.get(1).toString());

		shadowOf(places).receiveResult(started, Activity.RESULT_OK, shadowOf(imp).getResultIntent());
		assertEquals("3 place(s) added", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void skipLeavesADuplicateAndAllOverwritesTheRest() {
		Import imp = paste(MSG.replace("Leeds,England", "Jeddah,Saudia Arabia"));
		click(addAll(), DialogInterface.BUTTON_NEGATIVE);
		click(dialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(2, shadowOf(imp).getResultIntent().getIntExtra("newCount", 0));
		assertEquals(21.7, saved.get(2).getLatitude(), 0.1);
		assertEquals(10, saved.get(0).getAltitude());
		assertEquals(20, saved.get(1).getAltitude());
	}

	@Test
	public void aMessageWithNoPlaceShowsTheNoImportMessage() {
		Import imp = paste("@AlSalah/Leeds");
		assertEquals("Nothing to import", ShadowToast.getTextOfLatestToast());
		assertTrue(imp.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(imp).getResultCode());
	}
}
