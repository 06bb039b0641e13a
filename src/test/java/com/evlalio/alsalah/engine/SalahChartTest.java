/*
 * Checks SalahChart's month tables for Makkah. compute(year, month, hijri) gives one CalcResult
 * per day, and each row's time is read back through a Calendar or a HijriCalendar into an integer
 * by toInt. nextMonth and previousMonth must move across a year boundary. JUnit builds a new
 * instance for each test, so setYear and setMonth in one test do not reach another.
 */
package com.evlalio.alsalah.engine;

import static org.junit.Assert.assertEquals;

import com.evlalio.alsalah.model.CalcResult;
import com.evlalio.alsalah.model.Location;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/**
 * The months a schedule covers: Gregorian months day by day, Hijri months from their first day,
 * and the step from one month to the next.
 */
public class SalahChartTest {

	private final SalahChart chart = new SalahChart(1, Location.fromRecord("21 25 N, 39 49 E, 3, 0, Makkah, Saudia Arabia, 0"), Locale.ENGLISH);

	private static int[] ymd(Calendar c, long time) {
		c.setTime(new Date(time));
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) };
	}

	@Test
	public void gregorianMonthHasARowForEachOfItsDays() {
		// 2100 is divisible by 100 but not by 400, so its February has 28 days; 2000 is divisible
		// by 400 and has 29.
		assertEquals(28, chart.compute(2100, 1, false).length);
		CalcResult[] feb = chart.compute(2000, 1, false);
		assertEquals(29, feb.length);
		for (int i = 0; i < feb.length; i++)
			assertEquals(2000 * 10000 + 100 + i + 1, toInt(ymd(Calendar.getInstance(), feb[i].getTime())));
	}

	@Test
	public void hijriMonthStartsOnTheDayTheHijriCalendarCallsItsFirst() {
		for (int month = 0; month < 12; month++) {
			CalcResult[] days = chart.compute(1446, month, true);
			// Each of the twelve months of 1446 is expected to get 30 rows.
			assertEquals(30, days.length);
			// The first row must fall on day 1 of that Hijri month.
			assertEquals(1446 * 10000 + month * 100 + 1, toInt(ymd(new HijriCalendar(), days[0].getTime())));
		}
	}

	@Test
	public void nextAndPreviousMonthCrossTheYear() {
		chart.setYear(2025);
		chart.setMonth(11);
		chart.nextMonth();
		// December is month 11, so the step lands on year 2026, month 0, which is 202600.
		assertEquals(2026 * 100, chart.getYear() * 100 + chart.getMonth());
		chart.previousMonth();
		assertEquals(2025 * 100 + 11, chart.getYear() * 100 + chart.getMonth());
	}

	private static int toInt(int[] ymd) {
		return ymd[0] * 10000 + ymd[1] * 100 + ymd[2];
	}
}
