/*
 * Keeps the application settings in Android SharedPreferences. load copies stored values, with
 * defaults, into the inherited fields. save writes them back in one editor batch, including each
 * alarm through storeAlarm. A change listener applies edits made elsewhere in the store, such as a
 * settings screen, to the in-memory settings. The saving flag keeps those callbacks from reacting
 * to this class's own writes. A separate preference store maps widget ids to location records.
 */
package com.evlalio.alsalah.android;

import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evlalio.alsalah.AppSettings;
import com.evlalio.alsalah.engine.ArabicUtil;
import com.evlalio.alsalah.model.Alarm;
import com.evlalio.android.Kit;
import com.evlalio.android.Resource;

import java.util.Locale;

public final class Preferences extends AppSettings implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Non-null only while save runs. storeAlarm writes through it, so alarm entries land in the
     * same commit as the other settings.
     */
    private SharedPreferences.Editor editor;
    private final SharedPreferences prefs = Kit.getPreferences();
    private final SharedPreferences widgetPrefs = Kit.getPreferences(Preferences.PREFS);
    /**
     * Set while save is writing. onSharedPreferenceChanged ignores every notification while it is
     * true.
     */
    private boolean saving;
    public static final String PREFS = "widget_settings";

    Preferences() {
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * A missing appVer marks a fresh install. A stored version differing from the current version
     * name marks an upgrade. On a fresh install, the language is forced to empty rather than read
     * from the store.
     */
    @Override
    public void load() {
        String hloc = prefs.getString("homeLocation", null);
        String lloc = prefs.getString("lastLocation", "21 25 N, 39 49 E, 3, 0, Makkah, Saudia Arabia, 0");
        String ver  = prefs.getString("appVer", null);
        newInstall   = ver == null;
        newUpgrade   = ver != null && !ver.equals(Resource.getVersionName());
        fontName     = prefs.getString("fontName", "default");
        lastPlace    = com.evlalio.alsalah.model.Location.fromRecord(lloc);
        homePlace    = hloc != null ? com.evlalio.alsalah.model.Location.fromRecord(hloc) : null;
        fontName     = prefs.getString("fontName", "default");
        country      = prefs.getString("country", Locale.getDefault().getCountry());
        language     = newInstall ? "" : prefs.getString("language", "");
        theme        = prefs.getString("theme", "charcoal");
        startup      = Helper.parseStartupOpt(prefs.getString("startup", STARTUP[0]));
        imam         = Helper.parseImam(prefs.getString("imam", IMAMS[0]));
        viewMode     = prefs.getString("viewMode", null);
        hour24       = prefs.getBoolean("24hour", true);
        distanceUnit = prefs.getString("distanceUnit", DISTANCE_UNITS[0]);
        fullscreen   = prefs.getBoolean("fullscreen", false);
        // Numeric settings are stored as strings. Unparsable text falls back to 10 for historyMax
        // and 0 for hijriAdjust.
        historyMax   = Helper.parseInt(prefs.getString("historyMax", "25"), 10);
        hijriAdjust  = Helper.parseInt(prefs.getString("hijriAdjust", "0"), 0);
        timeVariation = prefs.getBoolean("showTimeDiff", true);
        gestures     = prefs.getBoolean("gestures", true);
        alarm        = prefs.getBoolean("alarm", false);

        // The Arabic and right-to-left flags are derived from the language just read, so they must
        // follow the language assignment.
        arabic = ArabicUtil.isArabic(language);
        rtl    = ArabicUtil.isRtl(language);

        parseAlarms();

        // After an install or upgrade the in-memory state is marked dirty. In the normal case it
        // matches the store.
        dirty = newInstall | newUpgrade;
        m_default = false;
    }

    /**
     * Writes every field back. Imam is stored as its name, with index imam - 1, and startup is
     * stored as STARTUP[startup]. Both rely on the ranges that load produced.
     */
    @Override
    public void save() {
        saving = true;

        editor = prefs.edit();
        editor.putString ("appVer",        Resource.getVersionName());
        editor.putString ("fontName",      fontName);
        editor.putString ("country",       country);
        editor.putString ("language",      language);
        editor.putString ("theme",         theme);
        editor.putString ("homeLocation",  homePlace == null ? null : homePlace.toRecord());
        editor.putString ("lastLocation",  lastPlace.toRecord());
        editor.putString ("startup",       STARTUP[startup]);
        editor.putString ("imam",          IMAMS[imam - 1]);
        editor.putBoolean("24hour",        hour24);
        editor.putString ("distanceUnit",  distanceUnit);
        editor.putBoolean("fullscreen",    fullscreen);
        editor.putBoolean("showTimeDiff",  timeVariation);
        editor.putString ("hijriAdjust",   "" + hijriAdjust);
        editor.putString ("historyMax",    "" + historyMax);
        editor.putBoolean("gestures",      gestures);
        editor.putBoolean("alarm",         alarm);
        storeAlarms();

        // viewMode is written only when set, so a null value leaves any stored value in place.
        if (viewMode != null)
            editor.putString("viewMode", viewMode);
        // The editor field is cleared after commit, so storeAlarm calls made outside save write
        // nothing.
        editor.commit();
        editor = null;

        dirty = false;
        saving = false;
    }

    @Override
    public void delete() {
        // Clears the app's default shared preferences file. The widget location store is not
        // touched here.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Kit.getAppContext()).edit();
        editor.clear();
        editor.commit();
    }


    @Override
    public void unload() {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        clearListeners();
    }

    public void fireLanguageChange() {
        firePropertyChange("language");
    }

    /**
     * Language, imam, 24-hour, theme and historyMax each go to their own setter. Any other key
     * triggers a full reload. dirty is reset afterwards because the change already sits in the
     * store.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (!saving) {
            if ("language".equals(key)) {
                String str = prefs.getString("language", "en");
                setLanguage(str);
                Log.d("AlSalah", "Language Changed: " + str);
            } else if ("imam".equals(key)) {
                String str = prefs.getString("imam", "hanafi");
                setImam(Helper.parseImam(str));
                Log.d("AlSalah", "Imam Changed: " + str + "(" + imam + ")");
            } else if ("24hour".equals(key)) {
                boolean b = prefs.getBoolean("24hour", true);
                set24Hour(b);
                Log.d("AlSalah", "24 Hour Changed: " + b);
            } else if ("theme".equals(key)) {
                String str = prefs.getString("theme", "charcoal");
                // The UI color scheme is rebuilt from the new theme name before the theme setting
                // itself changes.
                UIFactory.init(str);
                setTheme(str);
                Log.d("AlSalah", "Theme Changed: " + str);
            } else if ("historyMax".equals(key)) {
                // This default is 0, whereas load falls back to 10 or "25". An existing history is
                // resized only if it has already been loaded.
                int num = Helper.parseInt(prefs.getString("historyMax", "0"), 0);
                setHistoryMax(num);
                if (AndroKit.getInstance().isHistoryLoaded())
                    AndroKit.getInstance().getHistoryManager().resize();
                Log.d("AlSalah", "History max Changed: " + num);
            } else {
                // The home and last places are captured before reload() and put back afterwards,
                // so the current locations survive the reload.
                com.evlalio.alsalah.model.Location home = homePlace, last = lastPlace;
                Log.d("AlSalah", "Other Setting Changed: " + key);
                reload();
                homePlace = home;
                lastPlace = last;
                firePropertyChange(key);
            }
            dirty = false;
        }
    }

    @Override
    protected void storeAlarm(String name) {
        // The alarm's entries are written when it exists in the map and removed when it does not,
        // so deleted alarms vanish from the store.
        if (editor != null) {
            Alarm alarm = alarms.get(name);
            if (alarm != null) {
                editor.putBoolean("alarm."      + alarm.name, alarm.isEnabled());
                editor.putInt    ("alarm.type." + alarm.name, alarm.getType());
                editor.putInt    ("alarm.time." + alarm.name, alarm.getTime());
                editor.putString ("alarm.azan." + alarm.name, alarm.getAzan());
                editor.putBoolean("alarm.vibe." + alarm.name, alarm.isVibrate());
            } else {
                editor.remove("alarm."      + name);
                editor.remove("alarm.type." + name);
                editor.remove("alarm.time." + name);
                editor.remove("alarm.azan." + name);
                editor.remove("alarm.vibe." + name);
            }
        }
    }

    @Override
    protected void parseAlarm(String name) {
        int  type = prefs.getInt("alarm.type." + name, -1);
        int time  = prefs.getInt("alarm.time." + name, -1);
        // Absent keys read as -1, so an alarm is rebuilt only if both its type and time were
        // stored. Enabled and vibrate default to true.
        if (type > 0 && time >= 0) {
            Alarm alarm = new Alarm(name, type, time);
            alarm.setEnabled (prefs.getBoolean("alarm." + name, true));
            alarm.setVibrate(prefs.getBoolean("alarm.vibe." + name, true));
            alarm.setAzan(prefs.getString("alarm.azan." + name, null));
            alarms.put(name, alarm);
        }
    }



    /**
     * Gets the last known location stored in the preferences store.
     * @return the last known location.
     */
    public Location getLastKnownLocation() {
        // Builds an android.location.Location with provider "prefs", the last place's coordinates,
        // and lastTime as its timestamp. It returns null when no last place is known.
        Location loc;
        com.evlalio.alsalah.model.Location place = lastPlace;
        if (place == null) {
            loc = null;
        } else {
            loc = new Location("prefs");
            loc.setLatitude (place.getLatitude());
            loc.setLongitude(place.getLongitude());
            loc.setTime(lastTime);
        }
        return loc;
    }


    //==================================================================
    // App Widget Location Persistence

    /**
     * Stores the location that's associated with the widget with
     * the specified @{code widgetId}.
     * @param widgetId  the app widget id
     * @param loc       the associated location
     */
    public void setWidgetLocation(int widgetId, com.evlalio.alsalah.model.Location loc) {
        // The widget id as a decimal string is the key. loc must be non-null, since its record is
        // taken directly.
        SharedPreferences.Editor editor = widgetPrefs.edit();
        editor.putString(String.valueOf(widgetId), loc.toRecord());
        editor.commit();
    }

    /**
     * Retrieves the stored location associated with the widget or
     * {@code null} if the widget has no location record.
     *
     * @param widgetId  the app widget id
     *
     * @return the associated location or null.
     */
    public com.evlalio.alsalah.model.Location getWidgetLocation(int widgetId) {
        return com.evlalio.alsalah.model.Location.fromRecord(widgetPrefs.getString(String.valueOf(widgetId), null));
    }

    /**
     * Deletes the widget association with the location specified by
     * @{code widgetId}.
     * @param widgetId  the app widget id
     */
    public void deleteWidgetLocation(int widgetId) {
        SharedPreferences.Editor editor = widgetPrefs.edit();
        editor.remove(String.valueOf(widgetId));
        editor.commit();
    }
}
