/*
 * Checks that a freshly started Home shows Makkah and today's prayer times exactly as the engine
 * computes them. The test reads the screen as text through Start.screen and computes the expected
 * times itself with Calculator. AndroKit.destroy runs after the test.
 */
package com.evlalio.alsalah.android.view;

import static org.junit.Assert.assertEquals;

import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.activities.Home;
import com.evlalio.alsalah.engine.Calculator;
import com.evlalio.alsalah.engine.SalahDay;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen, as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@After
	public void terminate() {
		AndroKit.destroy();
	}

	private static String time(int millis) {
		// Hours are not padded and minutes are truncated, not rounded: 19800000 ms gives 5 h and
		// 330 % 60 = 30 min, so "5:30".
		return String.format("%d:%02d", millis / 3600000, millis / 60000 % 60);
	}

	@Test
	public void freshInstallShowsTodaysTimesForTheStartupPlace() {
		// setup() takes Home through create, start, resume and visible, so the main screen is
		// built before it is read.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		String[] lines = Start.screen(home).split("\n");

		// A fresh install starts at Makkah: 21 25 N, 39 49 E, GMT+3.
		assertEquals("Makkah, Saudia Arabia", lines[0]);
		// Makkah's coordinates in decimal degrees, 21.4167 and 39.8167, with the GMT offset 3, for
		// the date the app itself shows.
		SalahDay day = Calculator.getInstance(21 + 25 / 60d, 39 + 49 / 60d, 3f, new Date()).compute();
		int[] times = { day.getFajr(), day.getShurooq(), day.getZuhr(), day.getAsr(), day.getMaghrib(), day.getIsha() };
		String[] names = { "Fajr", "Shurooq", "Zuhr", "Asr", "Maghrib", "Isha" };
		for (int i = 0; i < times.length; i++)
			assertEquals(names[i] + "\t" + time(times[i]), lines[2 + i].substring(2));
	}
}
