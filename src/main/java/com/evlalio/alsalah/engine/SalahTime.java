/*
 * Holds one named moment of a day, such as a salah time or midnight, as a day-start value plus a
 * millisecond offset into that day. The constructors derive hour, minute and second fields from
 * that offset. The one-long constructor splits an absolute value with Calculator.trimDate and
 * trimTime, and getRealTime adds the two parts back. formatTime builds a 12- or 24-hour string
 * from the fields using Toolkit strings. equals and hashCode use date, name and the hour, minute
 * and second fields, not the raw offset.
 */
package com.evlalio.alsalah.engine;

import com.evlalio.alsalah.Toolkit;

/**
 * <p>Represents either a salah time or midnight, etc
 */
public final class SalahTime {
    public static final String ZUHR        = "Zuhr";
    public static final String ASR         = "Asr";
    public static final String MAGHRIB     = "Maghrib";
    public static final String ISHA        = "Isha";
    public static final String FAJR        = "Fajr";
    public static final String TAHAJJUD    = "Tahajjud";
    public static final String MIDNIGHT    = "Midnight";
    public static final String SHUROOQ     = "Shurooq";
    public static final String DHOHA       = "Dhoha";
    public static final String ZAWAAL      = "Zawaal";
    public static final String AHMAR       = "Ahmar";

    /**
     * Shared placeholder with a null name and all fields zero; CalcModel starts its current time
     * with it so the first comparison has a non-null value.
     */
    public static final SalahTime EMPTY = new SalahTime();

    private String name;
    private long   date;
    private int    time;
    /**
     * Derived from time in the constructors; the hour-and-minute constructor never sets ss, so it
     * stays 0.
     */
    private short  hh, mm, ss;

    /**
     * Creates an empty time.
     */
    @SuppressWarnings({"EmptyMethod"})
    private SalahTime() {}


    public SalahTime(String name, long realTime) {
        this(name, Calculator.trimDate(realTime), Calculator.trimTime(realTime));
    }

    public SalahTime(String name, long date, int time) {
        this.name = name;
        this.date = date;
        this.time = time;

        // Each unit is truncated, not rounded. Example: time 5,400,000 gives dh 1.5, so hh 1, dm
        // 30.0, mm 30, ss 0.
        double dh = time / 3.6E06;
        this.hh   = (short)dh;
        double dm = (dh - hh) * 60;
        this.mm = (short)dm;
        this.ss = (short)((dm - mm) * 60);
    }

    public SalahTime(String name, long date, short hh, short mm) {
        this.name = name;
        this.date = date;
        // Rebuilds the millisecond offset from the parts, for example hh 5 and mm 30 give
        // 19,800,000.
        this.time = hh * 3600000 + mm * 60000;
        this.hh = hh;
        this.mm = mm;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SalahTime that = (SalahTime)o;

        // The raw time field is left out and the name check is null-safe, so two instances match
        // when their date, h/m/s and name all agree.
        return date == that.date && hh == that.hh && mm == that.mm && ss == that.ss
                && !(name != null ? !name.equals(that.name) : that.name != null);
    }


    /**
     * In 24-hour mode an hour of 24 prints as 0. Otherwise 13 to 23 lose 12 and get the pm string,
     * 12 stays 12 with pm, and 0 to 11 keep their value with am. Minutes, and seconds when sec is
     * set, are padded to two digits, and the whole string passes through toLangString.
     */
    private String formatTime(boolean is24Hour, boolean sec) {
        int     realHour = hh;
        String  ampm = "";
        //-------------------------------------
        if(is24Hour)
            realHour = realHour == 24 ? 0 : realHour;
        else {
            if(realHour >= 12) {
                realHour = realHour > 12 ? realHour - 12 : realHour;
                ampm = Toolkit.getInstance().getString("pm");
            }else
                ampm = Toolkit.getInstance().getString("am");
        }
        String strSec = "";
        if(sec)
            strSec = ss < 10 ? ":0" + ss : ":" + ss;
        //-----------------------------------------
        String time = mm < 10 ?
                realHour + ":0" + mm + strSec + ampm :
                realHour + ":"  + mm + strSec + ampm;
        return Toolkit.getInstance().toLangString(time);
    }

    public String formatTime(boolean is24Hour) {
        return formatTime(is24Hour, false);
    }

    public long getDate() {
        return date;
    }

    public short getHour() {
        return hh;
    }

    public short getMinutes() {
        return mm;
    }

    public String getName() {
        return name;
    }

    /**
     * Reverses the split done by the one-long constructor, so date + time gives back the original
     * absolute value.
     */
    public long getRealTime() {
        return date + time;
    }

    public short getSeconds() {
        return ss;
    }

    public int getTime() {
        return time;
    }


    @Override
    public int hashCode() {
        // Built from the same fields that equals compares, so equal instances always hash alike.
        int result = (int)(date ^ (date >>> 32)) * 31;
        result = (name != null ? name.hashCode() : 0) + result;
        result = 31 * result + (int)hh;
        result = 31 * result + (int)mm;
        result = 31 * result + (int)ss;
        return result;
    }

    @Override
    public String toString() {
        // Always uses 24-hour form with seconds, for example "Fajr=5:07:00" before toLangString.
        return name + "=" + formatTime(true, true);
    }
}
