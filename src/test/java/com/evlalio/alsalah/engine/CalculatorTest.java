package com.evlalio.alsalah.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/**
 * Prayer times and Hijri dates from the engine, checked against figures found without it: sunrise
 * and sunset from NOAA's solar-position formula for the place and day, and Hijri dates of known
 * days.
 */
public class CalculatorTest {

	private static final int MINUTE = 60000;

	private static Date noon(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, day, 12, 0);
		return cal.getTime();
	}

	private static SalahDay compute(double lat, double lon, float gmt, Date date) {
		return Calculator.getInstance(lat, lon, gmt, date).compute();
	}

	private static void assertNear(double expectedMinutes, int actualMillis) {
		assertEquals(expectedMinutes, actualMillis / (double) MINUTE, 2.0);
	}

	private static void assertInOrder(SalahDay day) {
		int[] times = { day.getFajr(), day.getShurooq(), day.getZuhr(), day.getAsr(), day.getMaghrib(), day.getIsha() };
		for (int i = 1; i < times.length; i++)
			assertTrue("prayer " + i + " follows the one before", times[i] > times[i - 1]);
	}

	@Test
	public void makkahTimesMatchTheSolarFormula() {
		// 21 25 N, 39 49 E, GMT+3, 11 March 2024: sunrise 06:33.5, sunset 18:29.2.
		SalahDay day = compute(21 + 25 / 60d, 39 + 49 / 60d, 3f, noon(2024, Calendar.MARCH, 11));
		assertNear(6 * 60 + 33.5, day.getShurooq());
		assertNear(18 * 60 + 29.2, day.getMaghrib());
		assertInOrder(day);
	}

	@Test
	public void waterlooTimesMatchTheSolarFormula() {
		// 43.4375, -80.5, GMT-5 with no daylight time, 21 June 2025: sunrise 04:40.8, sunset 20:05.9.
		SalahDay day = compute(43.4375, -80.5, -5f, noon(2025, Calendar.JUNE, 21));
		assertNear(4 * 60 + 40.8, day.getShurooq());
		assertNear(20 * 60 + 5.9, day.getMaghrib());
		assertInOrder(day);
	}

	@Test
	public void hijriDatesOfKnownDays() {
		// Eid al-Fitr 1445 fell on 10 April 2024; Ramadhan 1446 began on 1 March 2025.
		assertEquals("1 Shawwal 1445", compute(21.42, 39.83, 3f, noon(2024, Calendar.APRIL, 10)).getHijri());
		assertEquals("1 Ramadhan 1446", compute(21.42, 39.83, 3f, noon(2025, Calendar.MARCH, 1)).getHijri());
		// Set by year, month and day, the Hijri date follows too.
		Calculator calc = Calculator.getInstance(21.42, 39.83, 3f, noon(2025, Calendar.MARCH, 1));
		calc.setDate(2024, Calendar.APRIL, 10);
		assertEquals("1 Shawwal 1445", calc.compute().getHijri());
	}

	@Test
	public void theJavaMeEngineCountsTheDaysOfALeapYear() {
		Date day = noon(2024, Calendar.MARCH, 11);
		Calculator me = new SalahCalculatorME();
		me.setLatitude(43.4375);
		me.setLongitude(-80.5);
		me.setTimeZone(-5f);
		me.setDate(day);
		SalahDay expected = compute(43.4375, -80.5, -5f, day), actual = me.compute();
		assertEquals(expected.getShurooq() / MINUTE, actual.getShurooq() / MINUTE);
		assertEquals(expected.getMaghrib() / MINUTE, actual.getMaghrib() / MINUTE);
	}

	@Test
	public void aNightWithoutFajrHasNoTahajjud() {
		// At 51.5 N in late June the sun stays above 18 degrees below the horizon all night.
		SalahDay day = compute(51.5, -0.13, 1f, noon(2025, Calendar.JUNE, 21));
		assertEquals(-1, day.getFajr());
		assertEquals(-1, day.getTahajjud());
	}

	@Test
	public void daylightZonesFollowTheirRules() {
		assertEquals(2, DaylightCalculator.getDaylightZone("BM", null));
		assertEquals(2, DaylightCalculator.getDaylightZone("Bermuda", null));
		DaylightCalculator dst = new DaylightCalculator();
		dst.setDaylightZone(3);
		assertTrue(dst.inDaylightTime(noon(2024, Calendar.JULY, 1)));
		// Russia keeps one time all year since 2011.
		dst.setDaylightZone(4);
		assertFalse(dst.inDaylightTime(noon(2024, Calendar.JULY, 1)));
		assertTrue(dst.inDaylightTime(noon(2010, Calendar.JULY, 1)));
	}

	@Test
	public void degreesAndMinutesReadBackAsWritten() {
		// formatLatitude writes minutes without padding: 41 2 N is 41 degrees 2 minutes.
		assertEquals("41 2 N", Calculator.formatLatitude(41 + 2 / 60d));
		assertEquals(41.03, Calculator.parseLatitude("41 2 N"), 0.005);
		assertEquals(67.05, Calculator.parseLongitude("67 03 E"), 0.005);
		assertEquals(-33.86, Calculator.parseLatitude("33 52 S"), 0.005);
		// Text out of range is not a valid coordinate.
		assertTrue(Calculator.isValidLatitude("89 59 N"));
		assertFalse(Calculator.isValidLatitude("95 N"));
		assertFalse(Calculator.isValidLongitude("200 E"));
	}
}
