/*
 * Computes a month of prayer times for one Location and renders it as HTML, either for a Gregorian
 * month or for a Hijri month treated as 30 days. The compute methods configure a shared
 * Calculator, step a shared Calendar through each day, and wrap every result with that day's
 * timestamp in a CalcResult. The build methods fill ${...} placeholders in a page template and a
 * per-day row template with localised names, digits and times. buildFile writes that page into the
 * toolkit's attachment directory. The year, month and hijri fields are updated by compute and
 * build calls and by nextMonth/previousMonth, so the no-argument variants act on whatever month
 * was used last.
 */
package com.evlalio.alsalah.engine;

import com.evlalio.alsalah.Toolkit;
import com.evlalio.alsalah.model.CalcResult;
import com.evlalio.alsalah.model.Location;
import com.evlalio.util.IO;
import com.evlalio.util.Log;
import com.evlalio.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SalahChart
{
    /**
     * Hijri month names indexed 0 to 11, chosen when the chart is in Hijri mode and the language
     * is not Arabic.
     */
    public static final String[] MONTHS = {
        "Muharram", "Safar", "Rabi`ulawwal", "Rabi`ulThaani",
        "Jumadi alAwwal", "Jumadi alThaani", "Rajab", "Sha`baan",
        "Ramadhan", "Shawwal", "Zil-Qa`dah", "Zil-Hijjah"
    };
    
    public static final String[] MONTHS_AR = {
        "\u0645\u062D\u0631\u0651\u0645", "\u0635\u0641\u0631",
        "\u0631\u0628\u064A\u0639 \u0627\u0644\u0623\u0648\u0644", "\u0631\u0628\u064A\u0639 \u0627\u0644\u062B\u0627\u0646\u064A",
        "\u062C\u0645\u0627\u062F\u0649 \u0627\u0644\u0623\u0648\u0644", "\u062C\u0645\u0627\u062F\u0649 \u0627\u0644\u062B\u0627\u0646\u064A",
        "\u0631\u062C\u0628", "\u0634\u0639\u0628\u0627\u0646",
        "\u0631\u0645\u0636\u0627\u0646", "\u0634\u0648\u0651\u0627\u0644",
        "\u0630\u0648 \u0627\u0644\u0642\u0639\u062F\u0629", "\u0630\u0648 \u0627\u0644\u062D\u062C\u0629"
    };
    
    /**
     * Gregorian month names indexed 0 to 11. They replace SimpleDateFormat month names when the
     * locale language is "ur".
     */
    protected static final String[] MONTHS_UR = {
        "\u062C\u0646\u0648\u0631\u06CC", "\u0641\u0631\u0648\u0631\u06CC",
        "\u0645\u0627\u0631\u0686", "\u0627\u067E\u0631\u064A\u0644", 
        "\u0645\u0626", "\u062C\u0648\u0646",
        "\u062C\u0648\u0644\u0627\u0626", "\u0627\u06AF\u0633\u062A",
        "\u0633\u062A\u0645\u0628\u0631", "\u0627\u06A9\u062A\u0648\u0628\u0631",
        "\u0646\u0648\u0645\u0628\u0631", "\u062F\u0633\u0645\u0628\u0631"
    };
    
    /**
     * The order must match the placeholders fajr, shurooq, zuhr, asr, magrhib and isha, because
     * the builders read these by index 0 to 5.
     */
    private static final String[] SALATS = {"Fajr", "Shurooq", "Zuhr", "Asr", "Maghrib", "Isha"};
    private static final String[] SALATS_AR = {
        "\u0641\u062C\u0631", "\u0634\u0631\u0648\u0642",
        "\u0638\u06C1\u0631", "\u0639\u0635\u0631",
        "\u0645\u063A\u0631\u0628", "\u0639\u0634\u0627\u0621"
    };
    
    public static final String[] DAYS_EN = {"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};
    public static final String[] DAYS_AR = {
        "\u0627\u0644\u0623\u062D\u062F", "\u0627\u0644\u0625\u062B\u0646\u064A\u0646",
        "\u0627\u0644\u062B\u064F\u0651\u0644\u064E\u0627\u062B\u0627\u0621", "\u0627\u0644\u0623\u064E\u0631\u0652\u0628\u0639\u0627\u0621",
        "\u0627\u0644\u062E\u064E\u0645\u0650\u064A\u0633", "\u0627\u0644\u062C\u064F\u0645\u0652\u0639\u064E\u0629",
        "\u0627\u0644\u0633\u064E\u0651\u0628\u0652\u062A"
    };
    
    /**
     * Read by day() when the weekday formatter yields a single digit d, using index d - 1.
     */
    public static final String[] DAYS_UR = {
        "\u0627\u062A\u0648\u0627\u0631", "\u067E\u064A\u0631",
        "\u0645\u0646\u06AF\u0644", "\u0628\u062F\u06BE",
        "\u062C\u0645\u0639\u0631\u0627\u062A", "\u062C\u0645\u0639\u06C1",
        "\u06C1\u0641\u062A\u06C1"
    };
    
    
//FIELDS
//==============================================================================
    private boolean dst;
    
    /**
     * Set by compute and buildHtml. It selects Hijri or Gregorian naming in getMonthName and in
     * the no-argument variants.
     */
    private boolean hijri;
    
    private boolean hour24;
    
    /**
     * One calculator is reused for every day, and updateCalcParams reloads its location and imam
     * before each month.
     */
    private final Calculator calc = Calculator.getInstance(DaylightCalculator.getInstance());
    
    /**
     * Reused as a day cursor by the compute methods, by the row builders to find Fridays, and by
     * getMonthName, so each call leaves it moved.
     */
    private final Calendar cal = Calendar.getInstance();
    
    private final TimeZone tz = cal.getTimeZone();
    
    private final Locale locale;
    
    private final Location location;
    
    /**
     * Zero-based month, 0 to 11, which is the range the compute methods accept.
     */
    private int month;
    
    private int year;

    private final boolean arabic;

    private final String[] salat;
    
    private final String[] days;
    /**
     * Both are null unless the language is "ur". A null value means SimpleDateFormat names are
     * used instead.
     */
    private final String[] months;

    private final int imam;

    private final SimpleDateFormat monthFormat;
    private final SimpleDateFormat monthYearFormat;
    private final SimpleDateFormat weekdayFormat;


//CONSTRUCTORS
//==============================================================================
    public SalahChart(final Location location) {
        // Uses the IMAM_ABU_HANIFA setting and the platform's default locale.
        this(Calculator.IMAM_ABU_HANIFA, location, Locale.getDefault());
    }

    public SalahChart(final int imam, final Location location, final Locale locale) {
        this.imam = imam;
        this.location = location;
        // DST starts enabled only when the location reports a positive DST zone. setDstEnabled can
        // change it later.
        this.dst = location.getDstZone() > 0;
        this.locale = locale;
        String lang = locale.getLanguage();
        this.arabic = ArabicUtil.isArabic(lang);
        this.salat = arabic ? SALATS_AR : SALATS;

        if ("ur".equals(lang)) {
            this.days = DAYS_UR;
            this.months = MONTHS_UR;
        } else {
            this.days = this.months = null;
        }

        this.monthFormat = new SimpleDateFormat("MMMM", locale);
        // With custom month names the formatter supplies only the year, and monthYear prefixes the
        // name. Example for Urdu March 2024: months[2] + " 2024".
        this.monthYearFormat = new SimpleDateFormat(months == null ? "MMM yyyy" : "yyyy", locale);
        this.weekdayFormat = new SimpleDateFormat("EEE", locale);
    }


//METHODS
//==============================================================================
    private int daysInHijriMonth() {
        // Hijri months are treated as 30 days long
        return 30;
    }
    
    private String month(Date d, int month) {
        return months == null ? monthFormat.format(d) :
                months[month];
    }
    
    private String monthYear(Date d, int month) {
        return format(months == null ? monthYearFormat.format(d) :
                months[month] + " " + monthYearFormat.format(d));
    }
    
    /**
     * Throws instead of returning null when the directory is missing, not a directory or not
     * writable. Example: name "chart", imam 1, ext "pdf" gives chart-1.pdf in that directory.
     */
    public static File toAttachment(final int imam, final String name, final String ext)
            throws IOException {
        Toolkit tk = Toolkit.getInstance();
        File dir = tk.getAttachmentDir();
        if (dir == null)
            throw new IOException("No attachment directory found!");
        dir.mkdirs();
        if (!dir.isDirectory())
            throw new IOException("Not a directory:" + dir);
        if (!dir.canWrite())
            throw new IOException("No write access: " + dir);

        return new File(dir, name + "-" + imam + "." + ext);
    }
    
    /**
     * A daylight zone of 0 is passed when DST is disabled, even if the location has a DST zone.
     */
    private void updateCalcParams() {
        calc.setLatitude(location.getLatitude());
        calc.setLongitude(location.getLongitude());
        calc.setTimeZone(location.getGmt());
        calc.setDaylightZone(dst ? location.getDstZone() : 0);
        calc.setImam(imam);
    }
    
    public File buildFile(final String base, final String table) {
        return buildFile(base, table, year, month, hijri);
    }
    
    /**
     * Returns null when there is no writable attachment directory, when the HTML comes out empty
     * or null, or when writing fails. A failed write is logged, and its file reference is dropped.
     */
    public File buildFile(final String base, final String table, final int year, int month, boolean hijri) {
        File f = null;
        Toolkit tk = Toolkit.getInstance();
        File dir = tk.getAttachmentDir();
        if (dir != null) {
            dir.mkdirs();
            if (dir.isDirectory() && dir.canWrite()) {
                String s = buildHtml(base, table, year, month, hijri);
                if (!Utils.isEmpty(s)) {
                    // getMonthName reads the month and hijri fields, which buildHtml has just set
                    // through compute. The file name therefore matches the requested month, e.g.
                    // "March-2024.html".
                    f = new File(dir, getMonthName() + "-" + year + ".html");
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(f);
                        IO.writeString(s, fos);
                    } catch (IOException ex) {
                        Log.e(Toolkit.TAG, "Unable to create schedule html: " + f, ex);
                        f = null;
                    } finally {
                        IO.close(fos);
                    }
                }
            }
        }
        return f;
    }

    /**
     * Returns null when either template is empty or when year or month is out of range.
     */
    public String buildHijri(final String base, final String table, final int year, final int month) {
        String s = null;
        if (!Utils.isEmpty(base) && !Utils.isEmpty(table)) {
            CalcResult[] calcResults = computeHijri(year, month);
            if (calcResults != null && calcResults.length != 0) {
                String monthName;
                if (arabic)
                    monthName = MONTHS_AR[month];
                else
                    monthName = MONTHS[month];
                // Each placeholder is replaced at every occurrence, and the templates must use
                // these exact keys, including "${magrhib}".
                s = base.replace("${title}",
                            Toolkit.getInstance().getString("email_title_xx",monthName,year))
                        .replace("${location}", getLocationName())
                        .replace("${date}", monthName + " " + year)
                        .replace("${qibla}", format(calcResults[0].getQiblaDirection()))
                        .replace("${layout-dir}", ArabicUtil.isRtl(locale.getLanguage()) ? "rtl" : "ltr")
                        .replace("${day}", Toolkit.getInstance().getString("day"))
                        .replace("${fajr}", salat[0])
                        .replace("${shurooq}", salat[1])
                        .replace("${zuhr}", salat[2])
                        .replace("${asr}", salat[3])
                        .replace("${magrhib}", salat[4])
                        .replace("${isha}", salat[5])
                        .replace("${month}", monthName);
                StringBuilder sbd = new StringBuilder();
                for (int i = 0; i < calcResults.length; i++) {
                    CalcResult cr = calcResults[i];
                    Date d = new Date(cr.getTime());
                    // cal is moved to this row's date so that DAY_OF_WEEK can mark Fridays in
                    // bold.
                    cal.setTime(d);
                    // The date column is the day number within the month (i + 1), which is the
                    // Hijri day here.
                    sbd.append(table.replace("${date}", format(Integer.toString(i+1)))
                        .replace("${day}", day(d))
                        .replace("${fajr}", format(cr.getFajr().formatTime(hour24)))
                        .replace("${shurooq}", format(cr.getShurooq().formatTime(hour24)))
                        .replace("${zuhr}", format(cr.getZuhr().formatTime(hour24)))
                        .replace("${asr}", format(cr.getAsr().formatTime(hour24)))
                        .replace("${magrhib}", format(cr.getMaghrib().formatTime(hour24)))
                        .replace("${isha}", format(cr.getIsha().formatTime(hour24)))
                        .replace("${font-weight}", cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY ?
                                            "bold" : "normal"));
                }
                // Rows go in last, after the header placeholders have been replaced, so header
                // values are never applied to row text.
                s = s.replace("${rows}", sbd.toString());
            }
        }
        return s;
    }

    public String buildHtml(final String base, final String table) {
        return buildHtml(base, table, year, month, hijri);
    }

    public String buildHtml(final String base, final String table, final int year, final int month, final boolean hijri) {
        // The mode is stored so that later getMonthName and buildFile calls use the same naming.
        this.hijri = hijri;
        return hijri ? buildHijri(base, table, year, month) : buildMonth(base, table, year, month);
    }

    public String buildMonth(final String base, final String table, final int year, final int month) {
        String s = null;
        if (!Utils.isEmpty(base) && !Utils.isEmpty(table)) {
            CalcResult[] calcResults = computeMonth(year, month);
            if (calcResults != null && calcResults.length != 0) {
                // The first day's timestamp supplies the Date that SimpleDateFormat needs for
                // month names.
                Date date = new Date(calcResults[0].getTime());
                String monthName = month(date,month);
                s = base.replace("${title}",
                            Toolkit.getInstance().getString("email_title_xx",monthName,year))
                        .replace("${location}", getLocationName())
                        .replace("${date}", monthYear(date,month))
                        .replace("${qibla}", format(calcResults[0].getQiblaDirection()))
                        .replace("${layout-dir}", ArabicUtil.isRtl(locale.getLanguage()) ? "rtl" : "ltr")
                        .replace("${day}", Toolkit.getInstance().getString("day"))
                        .replace("${fajr}", salat[0])
                        .replace("${shurooq}", salat[1])
                        .replace("${zuhr}", salat[2])
                        .replace("${asr}", salat[3])
                        .replace("${magrhib}", salat[4])
                        .replace("${isha}", salat[5])
                        .replace("${month}", monthName);
                StringBuilder sbd = new StringBuilder();
                for (int i = 0; i < calcResults.length; i++) {
                    CalcResult cr = calcResults[i];
                    Date d = new Date(cr.getTime());
                    cal.setTime(d);
                    sbd.append(table.replace("${date}", format(Integer.toString(i+1)))
                        .replace("${day}", day(d))
                        .replace("${fajr}", format(cr.getFajr().formatTime(hour24)))
                        .replace("${shurooq}", format(cr.getShurooq().formatTime(hour24)))
                        .replace("${zuhr}", format(cr.getZuhr().formatTime(hour24)))
                        .replace("${asr}", format(cr.getAsr().formatTime(hour24)))
                        .replace("${magrhib}", format(cr.getMaghrib().formatTime(hour24)))
                        .replace("${isha}", format(cr.getIsha().formatTime(hour24)))
                        .replace("${font-weight}", cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY ?
                                    "bold" : "normal"));
                }
                s = s.replace("${rows}", sbd.toString());
            }
        }
        return s;
    }
    
    public CalcResult[] compute() {
        return compute(year,month,hijri);
    }
    
    public CalcResult[] compute(final int year, final int month, final boolean hijri) {
        this.hijri = hijri;
        return hijri ? computeHijri(year,month) : computeMonth(year,month);
    }
    
    public CalcResult[] computeHijri(final int year, final int month) {
        CalcResult[] results = null;
        // Invalid input leaves year, month and the calculator untouched and returns null.
        if (year >= 0 && month >= 0 && month < 12) {
            this.year = year;
            this.month = month;
            updateCalcParams();
            HijriCalendar hCal = new HijriCalendar();
            // The first day of the Hijri month is converted to Gregorian. cal.add then steps one
            // civil day at a time, rolling across Gregorian month ends.
            Date date = hCal.toGregorian(year,month,1);
            int daysInMonth = daysInHijriMonth();
            results = new CalcResult[daysInMonth];
            cal.setTime(date);
            for (int i = 0; i < daysInMonth; i++) {
                calc.setDate(cal.getTime());
                results[i] = new CalcResult(calc.compute(),cal.getTime().getTime());
                cal.add(Calendar.DATE, 1);
            }
        }
        return results;
    }

    public CalcResult[] computeMonth(final int year, final int month) {
        CalcResult[] results = null;
        if (year >= 0 && month >= 0 && month < 12) {
            this.year = year;
            this.month = month;
            //Get number of days in the month
            int leapDay = Calculator.isLeapYear(year) ? 1 : 0;
            int[] numDays = {31, 28 + leapDay, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
            int daysInMonth = numDays[month];
            results = new CalcResult[daysInMonth];
            updateCalcParams();
            // The time fields are zeroed so that each day's timestamp is local midnight. DATE is
            // set inside the loop before getTime, so YEAR, MONTH and DATE are resolved together,
            // and a leftover day such as 31 never applies to a shorter month.
            cal.set(Calendar.YEAR,year);
            cal.set(Calendar.MONTH,month);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            for (int i = 0; i < daysInMonth; i++) {
                cal.set(Calendar.DATE,i+1);
                calc.setDate(cal.getTime());
                results[i] = new CalcResult(calc.compute(),cal.getTime().getTime());
            }
        }
        return results;
    }

    /**
     * Some locales format the weekday as a single digit. That digit maps into DAYS_UR when custom
     * day names exist, otherwise it only gets digit conversion. Example: "3" gives days[2].
     */
    public String day(final Date date) {
        String n = weekdayFormat.format(date);
        if (n.length() == 1 && Character.isDigit(n.charAt(0))) {
            if (days != null) {
                int i = Utils.parseInt(n,0) - 1;
                n = (i >= 0 && i < days.length) ? days[i] : format(n);
            } else
                n = format(n);
        }
        return n;
    }
    
    /**
     * Digits are converted only for Arabic-script languages. All other text passes through
     * unchanged.
     */
    public String format(final String str) {
        return arabic ? ArabicUtil.convertDigits(str) : str;
    }
    
    public Location getLocation() {
        return location;
    }
    
    public String getLocationName() {
        return location.toLongString();
    }

    public int getMonth() {
        return month;
    }

    public String getMonthName() {
        String s;
        if (hijri) {
            // Hijri names come straight from the tables by index, with no date involved.
            s = arabic ? MONTHS_AR[month] : MONTHS[month];
        } else {
            // first day of the month so a late day cannot roll over into the next month
            cal.set(Calendar.DATE, 1);
            cal.set(Calendar.MONTH, month);
            s = monthFormat.format(cal.getTime());
        }
        return s;
    }

    public String[] getSalahNames() {
        return salat;
    }

    public int getYear() {
        return year;
    }
    
    public boolean is24Hour() {
        return hour24;
    }
    
    public boolean isHijri() {
        return hijri;
    }

    /**
     * Only moves the stored month: 11 wraps to 0 of the next year. Call compute() or
     * buildHtml(base, table) afterwards to get new data. Returns this for chaining.
     */
    public SalahChart nextMonth() {
        if (month == 11) {
            month = 0;
            year++;
        } else
            month++;
        return this;
    }

    public SalahChart previousMonth() {
        if (month == 0) {
            month = 11;
            year--;
        } else
            month--;
        return this;
    }

    public void set24Hour(final boolean b) {
        hour24 = b;
    }
    
    public void setDstEnabled(final boolean b) {
        dst = b;
    }
    
    public void setHijri(final boolean b) {
        hijri = b;
    }

    /**
     * No range check here. The compute methods return null for a month outside 0 to 11.
     */
    public void setMonth(final int month) {
        this.month = month;
    }
    
    public void setYear(final int year) {
        this.year = year;
    }
}
