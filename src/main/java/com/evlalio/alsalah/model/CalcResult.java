/*
 * Holds one day's ten prayer-time entries, built from a SalahDay, and finds which entry is current
 * or comes next at a given time of day. The constructor uses Calculator to split the timestamp
 * into a day part and a time-of-day part. It then fills the salah array in the order named by the
 * index constants. findCurrent, findNext and nextTick scan neighbouring pairs of that array, and
 * they apply wrap-around rules to times that fall outside every pair. Most other getters read one
 * slot or pass through to the SalahDay.
 */
package com.evlalio.alsalah.model;

import com.evlalio.alsalah.engine.Calculator;
import com.evlalio.alsalah.engine.SalahDay;
import com.evlalio.alsalah.engine.SalahTime;

public class CalcResult {

	/**
	 * Indexes into salah, in the same order the constructor fills it; for example, ISHA is 9, the
	 * last slot.
	 */
	public static final int
	TAHAJJUD  = 0,
	FAJR      = 1,
	SHUROOQ   = 2,
	DHOHA     = 3,
	ZAWAAL    = 4,
	ZUHR      = 5,
	ASR       = 6,
	MAGHRIB   = 7,
	AHMAR	  = 8,
	ISHA      = 9;

	boolean autoChange;

	/**
	 * Source of every prayer time and of the Hijri, Qibla and next-day difference values returned
	 * below.
	 */
	private SalahDay calc;

	/**
	 * All ten entries share the constructor's trimmed date, and the pair searches treat
	 * neighbouring slots as back-to-back intervals.
	 */
	SalahTime[] salah = new SalahTime[10];

	/**
	 * Holds the day part of the constructor's timestamp, while time holds the time-of-day part;
	 * getTime adds the two back together.
	 */
	private long 		date;
	private int			time;
	String				hijri = "";

	public CalcResult(SalahDay calc, long date) {
		this.calc = calc;

		// time must be taken from the raw argument first, because the next line overwrites the
		// parameter date with its trimmed value.
		time = Calculator.trimTime(date);
		date = Calculator.trimDate(date);

		long jd = date;
		salah[0] = new SalahTime("Tahajjud", jd, calc.getTahajjud());
		salah[1] = new SalahTime("Fajr", jd, calc.getFajr());
		salah[2] = new SalahTime("Shurooq", jd, calc.getShurooq());
		salah[3] = new SalahTime("Dhoha", jd, calc.getDhoha());
		salah[4] = new SalahTime("Zawaal", jd, calc.getZawaal());
		salah[5] = new SalahTime("Zuhr", jd, calc.getZuhr());
		salah[6] = new SalahTime("Asr", jd, calc.getAsr());
		salah[7] = new SalahTime("Maghrib", jd, calc.getMaghrib());
		salah[8] = new SalahTime("Ahmar", jd, calc.getAhmar());
		salah[9] = new SalahTime("Isha", jd, calc.getIsha());
		
		this.date = date;
	}

	/**
	 * Returns the entry whose interval, from its own start up to the next entry's start, contains
	 * time, and reports Ahmar as Maghrib and Tahajjud as Isha. For example, a time between Ahmar
	 * and Isha matches pair 8-9, which gives Ahmar and then Maghrib.
	 */
	SalahTime findCurrent(int time) {

		SalahTime current = null;

		int last = salah.length-1;
		for (int i=0; i<last; i++)
			if (time>=salah[i].getTime() && time<salah[i+1].getTime()) {
				current = salah[i];
				break;
		}

		// No pair matched. From Isha to the end of the day, or from midnight
		// to Fajr, Isha still counts as current.
		if (current == null) {
			if (	time>=salah[ISHA].getTime() && time<Calculator.DAY_MILLIS ||
					time>=0 && time<salah[FAJR].getTime())
						current = salah[ISHA];
		}
		else if ("Ahmar".equals(current.getName()))
			current = salah[MAGHRIB];
		else if ("Tahajjud".equals(current.getName()))
			current = salah[ISHA];

		return current;
	}

	/**
	 * Uses the same pair search as findCurrent but returns the later entry. A next Ahmar is
	 * reported as Isha, the prayer that follows it, and Tahajjud as Isha.
	 */
	SalahTime findNext(int time) {

		SalahTime next = null;

		int last = salah.length-1;
		for (int i=0; i<last; i++)
			if (time>=salah[i].getTime() && time<salah[i+1].getTime()) {
				next = salah[i+1];
				break;
		}

		// After Isha, the next entry is a made-up "Midnight" at offset 0 of the following day, at
		// date + DAY_MILLIS.
		if (next == null) {
			if	  (time>=salah[MAGHRIB].getTime() && time<salah[ISHA].getTime())
				next = salah[ISHA];
			else if (	time>=salah[ISHA].getTime() && time<Calculator.DAY_MILLIS)
				next = new SalahTime("Midnight", date+Calculator.DAY_MILLIS, 0);
			else if (	time>=0 && time<salah[TAHAJJUD].getTime())
				next = salah[TAHAJJUD];
			else if (	time>=salah[TAHAJJUD].getTime() && time<salah[FAJR].getTime())
				next = salah[FAJR];
		}
		else if ("Ahmar".equals(next.getName()))
			next = salah[ISHA];
		else if ("Tahajjud".equals(next.getName()))
			next = salah[ISHA];

		return next;
	}

	public SalahTime getAhmar() {
		return salah[AHMAR];
	}

	public SalahTime getAsr() {
		return salah[ASR];
	}

	public long getDate() {
		return date;
	}

	public SalahTime getDhoha() {
		return salah[DHOHA];
	}

	public SalahTime getFajr() {
		return salah[FAJR];
	}

	/**
	 * Stores the SalahDay's Hijri text in hijri when that field is null or empty, and returns
	 * calc.getHijri() in every case.
	 */
	public String getHijri() {
		if (hijri==null || "".equals(hijri))
			hijri = calc.getHijri();
		
		return calc.getHijri();
	}

	public SalahTime getIsha() {
		return salah[ISHA];
	}

	public SalahTime getMaghrib() {
		return salah[MAGHRIB];
	}

	/**
	 * These three diff getters pass straight through to the SalahDay's extras object.
	 */
	public int getNextFajrDiff() {
		return calc.getExtras().getNextFajrDiff();
	}

	public int getNextMaghribDiff() {
		return calc.getExtras().getNextMaghribDiff();
	}

	public int getNextShurooqDiff() {
		return calc.getExtras().getNextShurooqDiff();
	}

	public double getQiblaAngle() {
		return calc.getQiblaAngle();
	}

	public String getQiblaDirection() {
		return calc.getExtras().getQiblaDirection();
	}

	/**
	 * Returns the SalahDay given to the constructor, not a copy.
	 */
	public SalahDay getRawData() {
		return calc;
	}

	/** Returns the Sunrise time */
	public SalahTime getShurooq() {
		return salah[SHUROOQ];
	}

	/** Returns Tahajjud */
	public SalahTime getTahajjud() {
		return salah[TAHAJJUD];
	}

	/**
	 * Adds the stored time-of-day offset back onto the trimmed date.
	 */
	public long getTime() {
		return date+time;
	}

	public SalahTime getZawaal() {
		return salah[ZAWAAL];
	}

	public SalahTime getZuhr() {
		return salah[ZUHR];
	}

	public boolean isAutoChange() {
		return autoChange;
	}

	/**
	 * Uses the same pair search and wrap-around rules as findNext but renames nothing, so a next
	 * Ahmar comes back as Ahmar. After Isha it returns a new Midnight entry dated date +
	 * DAY_MILLIS at offset 0.
	 */
	SalahTime nextTick(int time) {

		SalahTime next = null;

		int last = salah.length-1;
		for (int i=0; i<last; i++)
			if (time>=salah[i].getTime() && time<salah[i+1].getTime()) {
				next = salah[i+1];
				break;
		}

		if (next == null)
			if	  (time>=salah[MAGHRIB].getTime() && time<salah[ISHA].getTime())
				next = salah[ISHA];
			else if (	time>=salah[ISHA].getTime() && time<Calculator.DAY_MILLIS)
				next = new SalahTime("Midnight", date+Calculator.DAY_MILLIS, 0);
			else if (	time>=0 && time<salah[TAHAJJUD].getTime())
				next = salah[TAHAJJUD];
			else if (	time>=salah[TAHAJJUD].getTime() && time<salah[FAJR].getTime())
				next = salah[FAJR];

		return next;
	}

	@Override
	public String toString() {
		// Lists all ten entries in index order, with Tahajjud first.
		return "CalcResult{" +
				salah[0] + ", " +
				salah[1] + ", " +
				salah[2] + ", " +
				salah[3] + ", " +
				salah[4] + ", " +
				salah[5] + ", " +
				salah[6] + ", " +
				salah[7] + ", " +
				salah[8] + ", " +
				salah[9] +
		'}';
	}

}
