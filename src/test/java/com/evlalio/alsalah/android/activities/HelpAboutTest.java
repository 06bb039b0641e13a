package com.evlalio.alsalah.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.view.MainView;
import com.evlalio.alsalah.android.view.MenuPopup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Help and About, opened from the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {

	@After
	public void terminate() {
		AndroKit.destroy();
	}

	/** Picks the entry with that label from the main screen's menu popup; returns the intent it starts. */
	private static Intent chooseFromMainMenu(int label) {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		MainView main = (MainView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		MenuPopup menu = main.getMenu();
		menu.toggle();
		ListView list = (ListView) menu.getChildAt(0);
		for (int i = 0; i < list.getCount(); i++)
			if (home.getString(label).equals(((TextView) list.getAdapter().getView(i, null, list)).getText().toString()))
				list.performItemClick(null, i, i);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void helpListsTheTopicsAndShowsEachInOneDialog() {
		Help help = Robolectric.buildActivity(Help.class, chooseFromMainMenu(R.string.help)).setup().get();
		ListView list = help.getListView();
		// Each key of raw/help names the string that labels it.
		assertEquals(help.getString(R.string.main_screen), list.getAdapter().getItem(0));

		shadowOf(list).performItemClick(0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(help.getString(R.string.main_screen), shadowOf(dialog).getTitle().toString());
		assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("The main screen"));
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());

		shadowOf(list).performItemClick(1);
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(dialog.isShowing());
		assertEquals(help.getString(R.string.qibla), shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void aboutShowsTheVersionOpensTheLogosPagesAndClosesOnATap() {
		About about = Robolectric.buildActivity(About.class, chooseFromMainMenu(R.string.about)).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		StringBuilder texts = new StringBuilder();
		ImageView logo = null;
		collect(layout, texts);
		// The manifest's versionCode 1000001 is version 1.0, build 0001.
		assertTrue(texts.toString(), texts.indexOf("Version: 1.0\nBuild: 0001\nCalcEngine: 2.7C") >= 0);

		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i).hasOnClickListeners())
				logo = (ImageView) layout.getChildAt(i);
		logo.performClick();
		Intent browse = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertTrue(browse.getDataString().startsWith("http://"));
		assertFalse(about.isFinishing());

		layout.performClick();
		assertTrue(about.isFinishing());
	}

	private static void collect(View v, StringBuilder texts) {
		if (v instanceof TextView)
			texts.append(((TextView) v).getText());
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
