/*
 * Holds one day's computed prayer times as ints, plus the Hijri date, qibla angle and next-day
 * differences, and serves them through both SalahDay and SalahExtras. The fields are
 * package-private, so engine code fills them directly.
 */
package com.evlalio.alsalah.engine;

public class CalcTime implements SalahDay, SalahExtras {

    String hijri = "";
    String qibla = null;
    double angle = 0;
    int nextFajr;
    int nextShurooq;
    int nextMagrib;

    /**
     * Every time stays at -1 until the engine assigns it.
     */
    int tahajjud  = -1;
    int fajr      = -1;
    int shurooq   = -1;
    int dhoha     = -1;
    int zawaal    = -1;
    int zuhr      = -1;
    int asr       = -1;
    int maghrib   = -1;
    int ahmar     = -1;
    int isha      = -1;

	boolean hasExtras = false;
    long date;

    /**
     * The given millis pass through Calculator.trimDate before being stored.
     */
    public CalcTime(long millis) {
        date = Calculator.trimDate(millis);
    }

    @Override
    public int getFajr() {
        return fajr;
    }

    @Override
    public int getShurooq() {
        return shurooq;
    }

    @Override
    public int getZuhr() {
        return zuhr;
    }

    @Override
    public int getAsr() {
        return asr;
    }

    @Override
    public int getMaghrib() {
        return maghrib;
    }

    @Override
    public int getIsha() {
        return isha;
    }

    public long getDate() {
        return date;
    }

	@Override
	public boolean hasExtras() {
		return hasExtras;
	}

	/**
	 * The extras are served by this same object, so no separate instance is built.
	 */
	@Override
	public SalahExtras getExtras() {
		return this;
	}

	@Override
	public int getTahajjud() {
		return tahajjud;
	}

	@Override
	public int getDhoha() {
		return dhoha;
	}

	@Override
	public int getZawaal() {
		return zawaal;
	}

	@Override
	public int getAhmar() {
		return ahmar;
	}

	@Override
	public String getHijri() {
		return hijri;
	}

	@Override
	public double getQiblaAngle() {
		return angle;
	}

	/**
	 * The direction text is formatted from angle on the first call and cached, so a later change
	 * to angle is not reflected.
	 */
	@Override
	public String getQiblaDirection() {
		if (qibla == null)
			qibla = Calculator.formatQibla(angle);

		return qibla;
	}

	@Override
	public int getNextFajrDiff() {
		return nextFajr;
	}

	@Override
	public int getNextShurooqDiff() {
		return nextShurooq;
	}

	@Override
	public int getNextMaghribDiff() {
		return nextMagrib;
	}

	/**
	 * Lists the ten times in field order, without labels.
	 */
	@Override
	public String toString() {
		return "CalcTime{" +
				tahajjud	   + ", " +
				fajr           + ", " +
				shurooq        + ", " +
				dhoha        + ", " +
				zawaal        + ", " +
				zuhr         + ", " +
				asr          + ", " +
				maghrib      + ", " +
				ahmar          + ", " +
				isha         +
				'}';
	}
}
