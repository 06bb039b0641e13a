/*
 * Keeps one shared timetable state: the chosen location, the selected date in a Calendar, the imam
 * and a DST override, and the last CalcResult with its current SalahTime. Each change ends in
 * compute(): date stepping, location, imam, DST or an AppSettings property event. compute() loads
 * the shared Calculator, builds a CalcResult and notifies CalcListeners. refresh() rolls over to a
 * new day or reports a new current time. Times are kept in zone form, epoch millis plus the
 * Calendar's zone offset, split by Calculator.trimDate and trimTime.
 */
package com.evlalio.alsalah.model;

import com.evlalio.alsalah.AppSettings;
import com.evlalio.alsalah.Toolkit;
import com.evlalio.alsalah.engine.Calculator;
import com.evlalio.alsalah.engine.DaylightCalculator;
import com.evlalio.alsalah.engine.SalahTime;
import com.evlalio.alsalah.util.PropertyListener;
import com.evlalio.alsalah.util.SimpleListenerList;

import java.util.Calendar;
import java.util.Date;

public final class CalcModel implements PropertyListener {

    /**
     * Tags stored beside each listener in the single SimpleListenerList, so each fire method picks
     * only its own kind.
     */
    private static final String C_EVENT = "c-event";
    private static final String L_EVENT = "l-event";
    public static final Location DEFAULT_LOC = Location.fromRecord("21 25 N, 39 49 E, 3, 0, Makkah, Saudia Arabia, 0");
    // 30 days in millis
    private static final double MONTH_MILLIS = 2.592E09;
    private static CalcModel instance;

    private final AppSettings prefs = Toolkit.getInstance().getAppSettings();
    private       Location location = Toolkit.getInstance().getPreferredLocation();

    private boolean        autoChange;
    private SimpleListenerList listeners;
    private CalcResult     result;
    private Calendar       cal     = Calendar.getInstance();
    private final Calculator calc  = Calculator.getInstance(DaylightCalculator.getInstance());
    /**
     * null means follow the location's DST zone; TRUE or FALSE forces daylight saving on or off in
     * compute().
     */
    private Boolean        dst;

    private int            imam    = prefs.getImam();
    /**
     * The zone date that refresh() treats as today; it changes only on rollover or in today().
     */
    private long           today   = zoneDate();
    private SalahTime      current = SalahTime.EMPTY;

    /**
     * Recording the location as last-used and registering for property events come after initCalc
     * has loaded language, imam and Hijri adjustment.
     */
    private CalcModel() {
        initCalc();
        prefs.setLastLocation(location);
        prefs.addPropertyListener(this);
    }

    /**
     * Unregisters the old instance from the settings, so it no longer receives property events;
     * the next getInstance builds and registers a fresh one.
     */
    public static void clearInstance() {
        if(instance != null)
            instance.prefs.removePropertyListener(instance);
        instance = null;
    }

    /**
     * Finds a new current time only when both the computed table and today match the given zone
     * date. Otherwise it keeps the old one, so browsing another day leaves current unchanged.
     */
    private SalahTime computeCurrent(long zoneTime) {
        long zDate = Calculator.trimDate(zoneTime);
        return result.getDate() == zDate && today == zDate ?
            result.findCurrent(Calculator.trimTime(zoneTime)) : current;
    }

    private void fireLocationChanged() {
        if(listeners != null) {
            // The list is flat pairs of tag then listener, so the loop steps by 2 from the end,
            // and the most recently added listener is notified first.
            Object[] listenerList = listeners.getListenerList();
            for(int i = listenerList.length - 2; i >= 0; i -= 2)
                if(L_EVENT.equals(listenerList[i]))
                    ((LocationListener)listenerList[i + 1]).locationChanged(location);
        }
    }

    private void fireTimeChanged(SalahTime current) {
        if(listeners != null) {
            Object[] listenerList = listeners.getListenerList();
            for(int i = listenerList.length - 2; i >= 0; i -= 2)
                if(C_EVENT.equals(listenerList[i]))
                    ((CalcListener)listenerList[i + 1]).timeChanged(current);
        }
    }

    private void fireTimeComputed(CalcResult result) {
        if(listeners != null) {
            Object[] listenerList = listeners.getListenerList();
            for(int i = listenerList.length - 2; i >= 0; i -= 2)
                if(C_EVENT.equals(listenerList[i]))
                    ((CalcListener)listenerList[i + 1]).timeComputed(result);
        }
    }


    public static SalahTime getCurrent(CalcResult result, long zoneTime) {
        return result.findCurrent(Calculator.trimTime(zoneTime));
    }

    public static CalcModel getInstance() {
        if(instance == null)
            instance = new CalcModel();
        return instance;
    }

    public static SalahTime getNext(CalcResult result, long zoneTime) {
        return result.findNext(Calculator.trimTime(zoneTime));
    }

    private void initCalc() {
        updateLanguage();
        updateImam();
        updateHijri();
    }

    /**
     * Adds the zone offset in effect at that instant; under UTC+3 it adds 10,800,000.
     */
    private long toZTC(long time) {
        return time + cal.getTimeZone().getOffset(time);
    }

    public void addCalcListener(CalcListener listener) {
        if(listeners == null)
            listeners = new SimpleListenerList();
        listeners.add(C_EVENT, listener);
    }

    public void addLocationListener(LocationListener listener) {
        if(listeners == null)
            listeners = new SimpleListenerList();
        listeners.add(L_EVENT, listener);
    }

    /**
     * setLocation already fires when the location changes, so this fires only when it was
     * unchanged, re-announcing the same location. null does nothing.
     */
    public void changeLocation(Location loc) {
        if(!setLocation(loc) && loc != null)
            fireLocationChanged();                    
    }

    /**
     * Return the computed date table based on the specified location.
     * This will use the current date and the current language to build the result.
     * @param loc the location by which to compute the times.
     * @return the calculated results after computing the salah table.
     */
    public CalcResult compute(Location loc) {
        // Uses the location's own DST zone and the current moment. It does not set this model's
        // result or current fields, or fire events.
        Date dt = new Date();
        //---------------------------
        Calculator calc = Calculator.getInstance(DaylightCalculator.getInstance());
        calc.setLatitude(loc.getLatitude());
        calc.setLongitude(loc.getLongitude());
        calc.setDate(dt);
        calc.setTimeZone(loc.getGmt());
        calc.setDaylightZone(loc.getDstZone());
        calc.setImam(imam);
        //---------------------------
        return new CalcResult(calc.compute(), toZTC(dt.getTime()));
    }

    public void compute() {
        Date dt = cal.getTime();
        //---------------------------
        calc.setLatitude(location.getLatitude());
        calc.setLongitude(location.getLongitude());
        calc.setDate(dt);
        calc.setTimeZone(location.getGmt());
        // The override maps TRUE to DST_ON and FALSE to DST_OFF; null passes the location's zone
        // through.
        calc.setDaylightZone(dst == null ? location.getDstZone() : (dst ? Location.DST_ON : Location.DST_OFF));
        calc.setImam(imam);
        //---------------------------
        SalahTime oldCurrent = current;
        result     = new CalcResult(calc.compute(), toZTC(dt.getTime()));
        current    = computeCurrent(zoneTimeMillis());
        // Lets listeners tell a recompute caused by refresh()'s day rollover, when the flag is
        // true, from any other.
        result.autoChange = autoChange;

        // timeComputed always fires, and always before any timeChanged.
        fireTimeComputed(result);
        if(!oldCurrent.equals(current))
            fireTimeChanged(current);
    }

    public String getCalcVersion() {
        return calc.getVersion();
    }

    public SalahTime getCurrent() {
        return current;
    }

    public Date getDate() {
        return cal.getTime();
    }

    public int getDay() {
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public int getDstZone() {
        return location.getDstZone();
    }

    public String getHijri() {
        return calc.getHijri();
    }

    public String getHijriShort() {
        return calc.getHijriShort();
    }

    public int getImam() {
        return imam;
    }

    public Location getLocation() {
        return location;
    }

    public int getMonth() {
        return cal.get(Calendar.MONTH);
    }

    public SalahTime getNext() {
        // Relies on result having been set by compute() or getResult(); on any other day it just
        // returns current.
        return isToday() ? result.findNext(zoneTime()) : current;
    }

    public CalcResult getResult() {
        // Builds a table lazily from the Calculator's present settings without notifying
        // listeners.
        if(result == null)
            result = new CalcResult(calc.compute(), toZTC(calc.getDate().getTime()));
        return result;
    }

    public int getYear() {
        return cal.get(Calendar.YEAR);
    }

    public void goHome() {
        setLocation(prefs.getHomeLocation());
    }

    public void goPrimary() {
        setLocation(prefs.getLocation());
    }

    public boolean isAfter() {
        return cal.getTime().getTime() > System.currentTimeMillis();
    }

    /**
     * @return true if the currently selected date is 30 days or more past today's date.
     */
    public boolean isAfterMonth() {
        return (cal.getTime().getTime() - System.currentTimeMillis()) >= MONTH_MILLIS;
    }

    public boolean isBefore() {
        return cal.getTime().getTime() < System.currentTimeMillis();
    }

    /**
     * @return true if the currently selected date is 30 days or more before today's date.
     */
    public boolean isBeforeMonth() {
        return (System.currentTimeMillis() - cal.getTime().getTime()) >= MONTH_MILLIS;
    }

    public boolean isDstAuto() {
        // Auto only when no override is set and the location's zone value is above DST_ON.
        return dst == null && location.getDstZone() > Location.DST_ON;
    }

    public boolean isDstEnabled() {
        return dst != null && dst;
    }

    public boolean isHanafi() {
        return imam == Calculator.IMAM_ABU_HANIFA;
    }

    public boolean isHome() {
        return location.equals(prefs.getHomeLocation());
    }

    public boolean isPrimary() {
        return location.equals(prefs.getLocation());
    }

    public boolean isToday() {
        // Compares raw epoch millis, not the zone-shifted values used elsewhere.
        return Calculator.trimDate(cal.getTime().getTime()) == Calculator.trimDate(System.currentTimeMillis());
    }

    /**
     * Month is 0-based like the array index. Example: 28 Feb 2023 gives day 29, which is more than
     * 28, so the date becomes 1 March; 31 Dec becomes 1 Jan of the next year.
     */
    public void nextDay() {
        int year  = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day   = cal.get(Calendar.DAY_OF_MONTH);

        day++;
        int feb = Calculator.isLeapYear(year) ? 29 : 28;
        short[] mdays = {31, (short)feb, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        if(day > mdays[month]) {
            month++;
            if(month >= 12) {
                month = 0;
                year = year + 1;
            }
            day = 1;
        }
        cal.set(Calendar.YEAR,  year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        compute();
    }

    public void nextMonth() {
        int month = cal.get(Calendar.MONTH);
        int year  = cal.get(Calendar.YEAR);
        //---------------------------------
        month++;
        int feb = Calculator.isLeapYear(year) ? 29 : 28;
        short[] mdays = {31, (short)feb, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        if(month >= 12) {
            month = 0;
            year++;
        }
        // Clamps the day to the target month's length; 31 Jan 2024 becomes 29 Feb 2024.
        int day = Math.min(cal.get(Calendar.DAY_OF_MONTH), mdays[month]);
        //--------------
        cal.set(Calendar.YEAR,         year);
        cal.set(Calendar.MONTH,        month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        compute();
    }

    public SalahTime nextTick() {
        // Outside today it returns current unchanged.
        return isToday() ? result.nextTick(zoneTime()) : current;
    }

    /**
     * 1 Mar 2024 becomes 29 Feb, and 1 Jan becomes 31 Dec of the previous year; the leap check
     * uses the old year, which matters only for March.
     */
    public void previousDay() {
        int year  = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day   = cal.get(Calendar.DAY_OF_MONTH);
        //-----------------------------------------
        day--;
        int feb = Calculator.isLeapYear(year) ? 29 : 28;
        short[] mdays = {31, (short)feb, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        if(day < 1) {
            month--;
            if(month < 0) {
                month = 11;
                year--;
            }
            day = mdays[month];
        }
        cal.set(Calendar.YEAR,         year);
        cal.set(Calendar.MONTH,        month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        compute();
    }

    public void previousMonth() {
        int month = cal.get(Calendar.MONTH);
        int year  = cal.get(Calendar.YEAR);
        //---------------------------------
        month--;
        int feb = Calculator.isLeapYear(year) ? 29 : 28;
        short[] mdays = {31, (short)feb, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        if(month < 0) {
            month = 11;
            year--;
        }
        // Clamps the day, so 31 Mar becomes 28 or 29 Feb.
        int day = Math.min(cal.get(Calendar.DAY_OF_MONTH), mdays[month]);
        //--------------
        cal.set(Calendar.YEAR,         year);
        cal.set(Calendar.MONTH,        month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        compute();
    }

    @Override
    public void propertyChange(Object source, String property) {
        if("imam".equals(property)) {
            setImam(prefs.getImam());
        }else if("language".equals(property)) {
            updateLanguage();
            compute();
        }else if("hijriAdjust".equals(property)) {
            updateHijri();
            compute();
        }else if("24hour".equals(property) || "showTimeDiff".equals(property)) {
            compute();
        }
    }

    public void refresh() {
        long zoneTime = zoneTimeMillis();
        long zoneDate = Calculator.trimDate(zoneTime);
        //-----------------------------------------------
        if(today == result.getDate() && today != zoneDate) {
            cal.setTime(new Date());
            today      = zoneDate;
            autoChange = true;
            compute();
            autoChange = false;
        }else {
            SalahTime current = computeCurrent(zoneTime);
            if(!current.equals(this.current)) {
                // Stores the new value before firing, so listeners calling getCurrent see it.
                fireTimeChanged(this.current = current);
            }
        }
    }

    public void removeCalcListener(CalcListener listener) {
        if(listeners != null)
            listeners.remove(C_EVENT, listener);
    }

    public void removeLocationListener(LocationListener listener) {
        if(listeners != null)
            listeners.remove(L_EVENT, listener);
    }

    public void setDate(Date dt) {
        // A null date means now; an identical instant skips the recompute.
        if(dt == null)
            dt = new Date();
        if(!dt.equals(cal.getTime())) {
            cal.setTime(dt);
            compute();
        }
    }

    public void setDstAuto() {
        // Each DST setter recomputes only when the override state actually changes.
        if(dst != null) {
            dst = null;
            compute();
        }
    }

    public void setDstOff() {
        if(dst == null || dst) {
            dst = Boolean.FALSE;
            compute();
        }
    }

    public void setDstOn() {
        if(dst == null || !dst) {
            dst = Boolean.TRUE;
            compute();
        }
    }

    public void setImam(int imam) {
        if(this.imam != imam) {
            this.imam = imam;
            compute();
        }
    }

    public boolean setLocation(Location loc) {
        boolean changed = false;
        if(loc != null && !loc.equals(location)) {
            changed  = true;
            location = loc;
            prefs.setLastLocation(loc);
            int dstZone = location.getDstZone();
            // A zone above DST_ON means auto (null); otherwise the override is on exactly when the
            // zone equals DST_ON.
            dst = dstZone > Location.DST_ON ? null : dstZone == Location.DST_ON;
            // Listeners hear the new location before the recomputed times arrive, and the history
            // entry is added last.
            fireLocationChanged();
            compute();
            Toolkit.getInstance().getHistoryManager().add(loc);
        }
        return changed;
    }

    public final long toUTC(long time) {
        long now = System.currentTimeMillis();
        // Subtracts the zone offset in effect now, not at the given time.
        return time - cal.getTimeZone().getOffset(now);
    }

    public void today() {
        // Resets today before setDate, so refresh() compares against the new date.
        today = zoneDate();
        setDate(new Date());
    }

    public void updateHijri() {
        calc.adjustHijri(prefs.getHijriAdjustment());
    }

    public void updateImam() {
        calc.setImam(prefs.getImam());
    }

    public void updateLanguage() {
        calc.setLanguage(prefs.getLanguage());
    }

    public final long zoneDate() {
        return Calculator.trimDate(zoneTimeMillis());
    }

    public final int zoneTime() {
        return Calculator.trimTime(zoneTimeMillis());
    }

    /**
     * The base of the zone helpers: current epoch millis shifted by the Calendar's zone offset.
     */
    public final long zoneTimeMillis() {
        return toZTC(System.currentTimeMillis());
    }

}
