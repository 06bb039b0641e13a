package com.evlalio.alsalah.engine;

import static java.lang.Math.cos;
import static java.lang.Math.sin;

import java.util.Calendar;
import java.util.Date;

/**
 * Only DAY_OF_MONTH, MONTH and YEAR are filled by computeFields. add, roll and computeTime do
 * nothing, and the minimum and maximum queries return 0.
 */
public final class HijriCalendar extends Calendar {
    private static final String[] MONTHS_AR = new String[]{
            "محرّم", "صفر", "ربيع الأول", "ربيع الثاني",
            "جمادى الأول", "جمادى الثاني", "رجب", "شعبان",
            "رمضان", "شوّال", "ذو القعدة", "ذو الحجة"
    };
    private static final String[] MONTHS_EN = new String[]{
            "Muharram", "Safar", "Rabi`ulawwal", "Rabi`ulThaani",
            "Jumadi alAwwal", "Jumadi alThaani", "Rajab", "Sha`baan",
            "Ramadhan", "Shawwal", "Zil-Qa`dah", "Zil-Hijjah"
    };
    /**
     * Static, so setLanguage on any instance changes the month names for all of them.
     */
    private static String[] Months = MONTHS_EN;

    private static final int DAY_MILLIS = 24 * 60 * 60 * 1000;
    private static final int NMONTHS = 16861;
    /**
     * Hours added to UT in visible to get the local hour of the new moon, which is compared
     * against TimeDiff.
     */
    private static final double TimeZone = 3.0;
    private static final double TimeDiff = 6.0;
    private static final double Sunset = 19.5;
    private static final double MinAge = 13.5;

    /**
     * Whole days by which the Gregorian date is shifted before conversion, as set by adjustDays.
     */
    private int adjust = 0;
    private boolean arabic;

    public HijriCalendar() {
        this(new Date());
    }

    public HijriCalendar(Date date) {
        setTime(date);
    }

    private Calendar getAdjustedCalendar(int daysBefore) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getTime());
        if (daysBefore != 0) {
            // Example: adjust -1 moves the time back 86,400,000 ms, which is one day.
            long time = getTime().getTime() + (adjust * DAY_MILLIS);
            cal.setTime(new Date(time));
        }
        return cal;
    }

    public static HijriCalendar getInstance() {
        return new HijriCalendar();
    }

    public static HijriCalendar getInstance(Date date) {
        return new HijriCalendar(date);
    }

    /**
     * month is zero-based, with 0 = Muharram. Values outside 0 to 11 throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String getMonth(int month) {
        return Months[month];
    }

    private Date jul2Date(double juliandt) {
        long a, d, ye, mo, da;
        // The fractional part of the Julian day is dropped here.
        a = (long) (juliandt + 68569L);
        d = 4 * a / 146097L;
        a = a - (146097L * d + 3L) / 4L;
        ye = 4000L * (a + 1L) / 1461001L;
        a = a - 1461L * ye / 4L + 31L;
        mo = 80L * a / 2447L;
        da = a - 2447L * mo / 80L;
        a = mo / 11L;
        mo = mo + 2L - 12L * a;
        ye = 100L * (d - 49L) + ye + a;

        // Only year, month and day are set, so the time of day stays that of the moment of the
        // call.
        Calendar date = Calendar.getInstance();
        date.set(YEAR, (int) ye);
        date.set(MONTH, (int) mo - 1);
        date.set(DAY_OF_MONTH, (int) da);
        return date.getTime();
    }

    /**
     * Returns the julian day.
     *
     * @param y year
     * @param m month
     * @param d day
     * @param h hours
     * @return the julian day
     */
    private double julianday(int y, int m, final int d, final double h) {
        double a, b, jd;
        long p, q;

        // There is no year zero, so year -1 becomes 0 before the arithmetic.
        if (y < 0) y += 1;

        // January and February count as months 13 and 14 of the year before. Example: 1 Jan 2000
        // gives p 13, q 1999 and b 2451557.5; the Gregorian correction 2 - 19 + 4 then yields
        // 2451544.5.
        if (m > 2) {
            p = m;
            q = y;
        }
        else {
            p = m + 12;
            q = y - 1;
        }
        a = q * 365.25;
        b = (long) (q < 1L ? a - 0.75 : a) + (long) ((p + 1L) * 30.6001) + d + h + 1720994.5;

        if ((y + m * 0.01 + (d + h) * 0.0001) >= 1582.1015) {
            final long v = (long) (q * 0.01);
            final long w = (long) (v * 0.25);
            jd = b + 2 - v + w;
        }
        else
            jd = b;

        return jd;
    }

    /**
     * Find time at which a phase occurs
     *
     * @param k     lunation number, counted from the first New Moon of 1900 (k=0)
     * @param phase 0 for New Moon; 1 for First Quarter; 2 for Full Moon; 3 for Last Quarter
     * @return julian date of the phase
     */
    private double tmoonphase(long k, int phase) {
        double t, t2, t3, jd, m, mp, f, deltat;
        double sig = 0.0;
        // functions of time T in Julian centuries from 01-Jan-1900
        t = (k + phase / 4.0) / 1236.85;
        t2 = t * t;
        t3 = t * t2;
        jd = 2415020.75933 + 29.53058868 * (k + phase / 4.0) - 0.0001178 * t2
                - 0.000000155 * t3 + 0.00033 * sin(toRadians(166.56 + 132.87 * t - 0.009173 * t2));
        m = toRadians(359.2242 + 29.10535608 * (k + phase / 4.0) - 0.0000333 * t2 - 0.00000347 * t3);
        mp = toRadians(306.0253 + 385.81691806 * (k + phase / 4.0) + 0.0107306 * t2 + 0.00001236 * t3);
        // twice the moon argument of latitude
        f = (21.2964 + 390.67050646 * (k + phase / 4.0) - 0.0016528 * t2 - 0.00000239 * t3) * toRadians(2.0);
        if ((phase == 0) || (phase == 2)) {                        // New Moon or Full Moon
          jd += (0.1734 - 0.000393 * t) * sin(m)
          + 0.0021 * sin(2 * m) - 0.4068 * sin(mp) + 0.0161 * sin(2 * mp) - 0.0004 * sin(3 * mp)
          + 0.0104 * sin(f) - 0.0051 * sin(m + mp) - 0.0074 * sin(m - mp) + 0.0004 * sin(f + m)
          - 0.0004 * sin(f - m) - 0.0006 * sin(f + mp);
          sig = 0.001 * sin(f - mp) + 0.0005 * sin(m + 2 * mp);
        }
        else if ((phase == 1) || (phase == 3)) {                   // First Quarter or Last Quarter
          jd += (0.1721 - 0.0004 * t) * sin(m)
          + 0.0021 * sin(2 * m) - 0.6280 * sin(mp) + 0.0089 * sin(2 * mp) - 0.0004 * sin(3 * mp)
          + 0.0079 * sin(f) - 0.0119 * sin(m + mp) - 0.0047 * sin(m - mp) + 0.0003 * sin(f + m)
          - 0.0004 * sin(f - m) - 0.0006 * sin(f + mp);
          sig = 0.0021 * sin(f - mp) + 0.0003 * sin(2 * mp + m) + 0.0004 * sin(m - 2 * mp)
                - 0.0003 * sin(2 * m + mp);
          sig += (phase == 1) ? +0.0028 - 0.0004 * cos(m) + 0.0003 * cos(mp)
                              : -0.0028 + 0.0004 * cos(m) - 0.0003 * cos(mp);
        }
        else
          throw new ArithmeticException("tmoonphase: illegal phase number");
        jd += sig;
        // time correction in minutes
        deltat = 0.41 + 1.2053 * t + 0.4992 * t2;
        // deltat is in minutes, and dividing by 1440 minutes per day turns it into days.
        return jd - deltat / 1440.0;
    }

    public static double toRadians(double degrees) {
        return degrees / 180.0 * Math.PI;
    }

    /**
     * Finds the day on which the new moon becomes visible.
     *
     * @param k lunation number
     * @return julian date of the new moon, moved to the next day when it is not yet visible
     */
    private double visible(long k) {
        double jdMoon = tmoonphase(k, 0);
        // Julian days start at noon, so a fraction up to 0.5 means the new moon falls before
        // midnight UT and is counted on the next day.
        double fraction = jdMoon - (long) jdMoon;
        if (fraction <= 0.5)
          jdMoon++;
        else if ((fraction - 0.5) * 24.0 + TimeZone > TimeDiff)
          jdMoon++;                     // it would be shown on next day
        return jdMoon;
    }

    public void add(int field, int amount) { }

    /**
     * Adjusts the conversion to one day before or after (next or previous day).
     *
     * @param nday -1 = one day before (previous day), and vice versa
     */
    public void adjustDays(int nday) {
        adjust = nday;
        computeFields();
    }

    /**
     * This method first converts to julian dates, calculates the Islamic
     * dates, and fills all the Calendar fields.
     */
    protected void computeFields() {
        Calendar gc = getAdjustedCalendar(adjust);
        final int MM = gc.get(Calendar.MONTH) + 1;
        final int DD = gc.get(Calendar.DAY_OF_MONTH);
        final int YY = gc.get(Calendar.YEAR);
        final double julianDate = julianday(YY, MM, DD, 0.0);

        // Estimates lunations since 1900 at 12.3685 per year. The +0.6 start lies at or after the
        // target, and the loop steps k back until the visible new moon is not after the date.
        final double offset = (YY + (int) (MM - 0.5) / 12.0 + DD / 365.0 - 1900.0) * 12.3685;
        long k = (long) (offset + 0.6);
        double jdHijri;
        for (; ; k--) {                       // find the New Moon just before date
            jdHijri = visible(k);
            if (jdHijri <= julianDate)
                break;
        }

        k -= 1048L;                             // convert to nearest Muharram k
        // Division and remainder truncate toward zero, so a negative k yields month 0 or less.
        // Example: k -1 gives year 1405 and month 0, corrected to month 12 of 1404.
        int iyear = (int) (1405 + k / 12);      // convert to Hijri year and month name
        int imonth = (int) (k % 12) + 1;
        if (k != 0L && imonth <= 0) {
            imonth += 12;
            iyear -= 1;
        }

        // There is no year zero, so year 0 becomes -1.
        if (iyear <= 0) iyear--;
        // Days elapsed since the visible new moon plus one, truncated, so day 1 is the day of
        // first visibility.
        final int dayOfMonth = (int) (julianDate - jdHijri + 1.0); // add 1.0 so date minus 1 = Hijri

        fields[Calendar.DAY_OF_MONTH] = dayOfMonth;
        fields[Calendar.MONTH] = imonth - 1;
        fields[Calendar.YEAR] = iyear;
    }

    protected void computeTime() { }

    public int get(int field) {
        return super.get(field);
    }

    public int getGreatestMinimum(int field) { return 0; }

    public int getLeastMaximum(int field) { return 0; }

    public int getMaximum(int field) {
        return 0;
    }

    public int getMinimum(int field) {
        return 0;
    }

    public void roll(int field, boolean up) {  }

    public void setLanguage(String lang) {
        // The assignment records the language for digit conversion in toHijri as well as choosing
        // the month names.
        if (arabic = ArabicUtil.isArabic(lang))
            Months = MONTHS_AR;
        else
            Months = MONTHS_EN;
    }

    public Date toGregorian(int year, int month, int day) {
        // Mirrors computeFields, where year 0 became -1.
        if (year < 0) year++;
        double k = month + 1 + year * 12 - NMONTHS + 1048L;
        k = visible((long) k);
        // Day 1 is the first day whose midnight is not before the visible new moon, as in
        // computeFields; jul2Date drops the fraction, hence the half day.
        return jul2Date(k + day + 0.5);
    }

    /**
     * Returns string representation of Hijri date such as: 15 Ramadhan 1430
     *
     * @return string representation of Islamic date
     */
    public String toHijri() {
        return toHijri(false);
    }

    public String toHijri(boolean shortForm) {
        // Reads the fields filled by computeFields. The short form uses a one-based month, as in
        // 15.9.1430.
        int day = fields[Calendar.DAY_OF_MONTH];
        int month = fields[Calendar.MONTH];
        int yr = fields[Calendar.YEAR];
        String hijri = shortForm ? day + "." + (month + 1) + "." + yr : day + " " + Months[month] + " " + yr;
        return arabic ? ArabicUtil.convertDigits(hijri) : hijri;
    }

    public String toHijriShort() {
        return toHijri(true);
    }
}
