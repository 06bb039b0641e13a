/*
 * Builds the app's options screen in code as a tree of Android preferences, and rebuilds it
 * whenever the language changes so every label is read again from the current resources.
 * createContent calls createConstants first to fill the label and value tables, then adds the
 * language, imam, general, theme and reset entries, using helpers for the sub-screens. The reset
 * commands reach evDelete, evResetPlaces and evClearHistory by method name through
 * ReflectiveAction, so those methods must stay public and keep their exact names. Stored settings
 * go through the single Preferences object taken from AndroKit when the activity is constructed.
 */
package com.evlalio.alsalah.android.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.method.DigitsKeyListener;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.Toolkit;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.Preferences;
import com.evlalio.alsalah.android.alarm.AlarmPrefsDialog;
import com.evlalio.android.Kit;
import com.evlalio.android.ReflectiveAction;
import com.evlalio.android.Resource;
import com.evlalio.android.event.PrefsDialogCommand;
import com.evlalio.android.event.PrefsEditListener;
import com.evlalio.android.event.PrefsListListener;
import com.evlalio.util.Utils;

public class Settings extends PreferenceActivity {

	/**
	 * NAMES and VALUES index the first dimension of each two-row table. Row 0 holds the labels
	 * shown to the user and row 1 the stored values, and the two rows are matched by position.
	 */
	private static final int NAMES = 0;
	private static final int VALUES = 1;
	
	/**
	 * These tables are refilled by createConstants on every rebuild of the screen, so their labels
	 * follow the language that is active at that moment.
	 */
	private String[][] IMAMS;
    private String[][] STARTUP;
    private String[][] LANGS;
    private String[][] THEMES;
	
	/**
	 * Shared settings object from AndroKit; evDelete deletes, reloads and saves through it.
	 */
	private final Preferences prefs;
	
	private AlarmPrefsDialog tahajjud, fajr, shurooq, zuhr, asr, maghrib, isha; 
	
	//--Constructor(s)--//

	public Settings() {
		this.prefs = AndroKit.getInstance().getAppSettings();
	}

	//--Listener(s)--//

	public void evClearHistory() {
		AndroKit.getInstance().clearHistory();
	}
    
	/**
	 * Restores the default options. It remembers the language, deletes and reloads the settings,
	 * and handles a language change before saving. For example, if "de" was active and the reload
	 * yields "en", then "en" is written under "language", the resources switch to it and listeners
	 * are notified; only after that is the screen rebuilt.
	 */
	public void evDelete() {
		String lang = prefs.getLanguage();
		
		prefs.delete();
		prefs.load();
		
		if (!prefs.getLanguage().equals(lang)) {
			// Writes the reloaded language under the same key the language list uses, so the
			// rebuilt list shows the reset value.
			final SharedPreferences.Editor ed = Kit.getPreferences().edit();
			ed.putString("language", prefs.getLanguage());
			ed.commit();
			// As a choice from the list does, the resources take the language before the
			// screens rebuild.
			AndroKit.getInstance().updateLanguage(prefs.getLanguage());
			prefs.fireLanguageChange();			
		}
		// Saving comes after the language handling, so what is stored is the reloaded state.
		prefs.save();
		
        // Rebuilding makes every widget read the reset values and the labels in the current
        // language.
        setPreferenceScreen(createContent());
    }
	
	public void evResetPlaces() {
		AndroKit.getInstance().clearLocations();
	}

	//--System Callback(s)--//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTitle("AlSalah - " + Resource.getString(R.string.options));
        
        setPreferenceScreen(createContent());
        // A cache colour hint of 0 (transparent) stops the list from drawing a solid colour behind
        // its rows while scrolling.
        getListView().setCacheColorHint(0);
    }

    //--Method(s)--//
    
    private AlarmPrefsDialog createAlarmCheck(PreferenceScreen ps, int title, String key) {
    	// The dialog is keyed by the prayer name and attached to the given screen. It is returned
    	// so that the caller can keep it in a field.
    	final AlarmPrefsDialog a = new AlarmPrefsDialog(this, title, key);
    	ps.addPreference(a);
    	return a;
    }
    
    /**
     * Builds a screen with a master "alarms" checkbox, off by default, followed by one alarm
     * dialog per prayer. Each dialog is stored in its matching field.
     */
    private PreferenceScreen createAlarmPreference(PreferenceManager pman) {
    	final PreferenceScreen ps1 = pman.createPreferenceScreen(this);
    	ps1.setTitle(R.string.alarms);
    	ps1.setSummary(R.string.alarms_desc);

    	final CheckBoxPreference check = new CheckBoxPreference(this);
    	check.setKey("alarms");
    	check.setDefaultValue(Boolean.FALSE);
    	check.setTitle(R.string.alarms);
    	ps1.addPreference(check);
    	
    	tahajjud = createAlarmCheck(ps1, R.string.tahajjud_sahri, "Tahajjud");

    	fajr = createAlarmCheck(ps1, R.string.fajr, "Fajr");
    	shurooq = createAlarmCheck(ps1, R.string.shurooq, "Shurooq");
    	zuhr = createAlarmCheck(ps1, R.string.zuhr, "Zuhr");
    	asr = createAlarmCheck(ps1, R.string.asr, "Asr");
    	maghrib = createAlarmCheck(ps1, R.string.maghrib, "Maghrib");
    	isha = createAlarmCheck(ps1, R.string.isha, "Isha");
    	
    	return ps1;
    }
    
    /**
     * Variant whose summary follows the checked state: sumOn while checked, sumOff while
     * unchecked.
     */
    private CheckBoxPreference createCheck(String key, int title,int sumOn, int sumOff, Boolean defVal) {
    	final CheckBoxPreference check = new CheckBoxPreference(this);
    	check.setKey(key);
    	check.setTitle(title);
    	check.setSummaryOn(sumOn);
    	check.setSummaryOff(sumOff);
    	check.setDefaultValue(defVal);
    	return check;
    }

    /**
     * Variant with one fixed summary, whatever the checked state.
     */
    private CheckBoxPreference createCheck(String key, int title, int sum, Boolean defVal) {
    	final CheckBoxPreference check = new CheckBoxPreference(this);
    	check.setKey(key);
    	check.setTitle(title);
    	check.setSummary(sum);
    	check.setDefaultValue(defVal);
    	return check;
    }
    
    private PreferenceScreen createContent() {
    	// Must run first, because every list below reads the tables it fills.
    	createConstants();
    	
    	final PreferenceManager pman = getPreferenceManager();
    	
    	final PreferenceScreen ps = pman.createPreferenceScreen(this);
    	{
    		final PreferenceCategory pc = new PreferenceCategory(this);
    		pc.setTitle(R.string.options);
    		ps.addPreference(pc);
    	
			final ListPreference lp = new ListPreference(this);
			lp.setEntries(LANGS[NAMES]);
			lp.setEntryValues(LANGS[VALUES]);
			// The default is the first stored value. When no language codes exist, createConstants
			// leaves "en" as the only entry.
			lp.setDefaultValue(LANGS[VALUES][0]);
			lp.setDialogTitle(R.string.language);
			lp.setKey("language");
			lp.setTitle(R.string.language);
	    	pc.addPreference(lp);
    		// Uses LanguageChangeListener rather than a plain list listener, so that the resources
    		// switch and the screen is rebuilt in the new language.
    		lp.setOnPreferenceChangeListener(new LanguageChangeListener(lp));
    		
    		//imam
			final ListPreference ip = new ListPreference(this);
			ip.setEntries(IMAMS[NAMES]);
			ip.setEntryValues(IMAMS[VALUES]);
			ip.setDefaultValue(IMAMS[VALUES][0]);
			ip.setDialogTitle(R.string.imam);
			ip.setKey("imam");
			ip.setTitle(R.string.imam);
	    	pc.addPreference(ip);
    		ip.setOnPreferenceChangeListener(new PrefsListListener(ip));

    		pc.addPreference(createGeneralPreference(pman));
    		
    		//theme
			final ListPreference tp = new ListPreference(this);
			tp.setEntries(THEMES[NAMES]);
			tp.setEntryValues(THEMES[VALUES]);
			tp.setDefaultValue(THEMES[VALUES][0]);
			tp.setDialogTitle(R.string.themes);
			tp.setKey("theme");
			tp.setTitle(R.string.themes);
	    	pc.addPreference(tp);
    		tp.setOnPreferenceChangeListener(new PrefsListListener(tp));

    		pc.addPreference(createResetPreference(pman));
    	}

    	return ps;
    }

	/**
	 * Builds the "general" sub-screen with the startup page, time difference, 12/24-hour format,
	 * distance unit, hijri adjustment, history size and gestures.
	 */
	private PreferenceScreen createGeneralPreference(PreferenceManager pman) {
    	final PreferenceScreen ps1 = pman.createPreferenceScreen(this);
    	ps1.setKey("general");
    	ps1.setTitle(R.string.general);
    	ps1.setSummary(R.string.general_desc);

		final ListPreference sp = new ListPreference(this);
		sp.setEntries(STARTUP[NAMES]);
		sp.setEntryValues(STARTUP[VALUES]);
		sp.setDefaultValue(STARTUP[VALUES][0]);
		sp.setKey("startup");
		sp.setDialogTitle(R.string.startup);
		sp.setTitle(R.string.startup);
		ps1.addPreference(sp);
		sp.setOnPreferenceChangeListener(new PrefsListListener(sp));
		
		final CheckBoxPreference td = createCheck("showTimeDiff", R.string.show_time_diff, R.string.show_time_diff_desc, Boolean.TRUE);
		ps1.addPreference(td);

		// Shows the hour24 text while checked and the hour12 text while unchecked; it defaults to
		// 24-hour.
		final CheckBoxPreference hr = createCheck("24hour", R.string.hour24, R.string.hour24, R.string.hour12, Boolean.TRUE);
    	ps1.addPreference(hr);

    	final ListPreference dis = new ListPreference(this);
		// Each label is resolved from a DISTANCE_UNITS entry, and the entries themselves are the
		// stored values. Entries and values pair by position, so only the first two units get
		// labels.
		dis.setEntries(new String [] { 
				Resource.getString(Preferences.DISTANCE_UNITS[0]),
				Resource.getString(Preferences.DISTANCE_UNITS[1]) 
				});
		dis.setEntryValues(Preferences.DISTANCE_UNITS);
		dis.setKey("distanceUnit");
		dis.setDialogTitle(R.string.distance);
		dis.setTitle(R.string.distance);
		dis.setDefaultValue(Preferences.DISTANCE_UNITS[0]);
    	ps1.addPreference(dis);
		dis.setOnPreferenceChangeListener(new PrefsListListener(dis));
    	
		final EditTextPreference adj = new EditTextPreference(this);
		adj.setDialogTitle(R.string.hijri_adjust);
		adj.setKey("hijriAdjust");
		adj.setTitle(R.string.hijri_adjust);
		// getInstance(true, false) allows a sign but no decimal point, so whole numbers such as -1
		// or 2 are accepted. This field sets no default value.
		adj.getEditText().setKeyListener(DigitsKeyListener.getInstance(true, false));
    	ps1.addPreference(adj);
    	adj.setOnPreferenceChangeListener(new PrefsEditListener(adj));

		final EditTextPreference hist = new EditTextPreference(this);
		hist.setDialogTitle(R.string.history_max);
		hist.setKey("historyMax");
		hist.setTitle(R.string.history_max);
		// Defaults to "25". Unlike the hijri field, its key listener allows only unsigned digits.
		hist.setDefaultValue("25");
		hist.getEditText().setKeyListener(DigitsKeyListener.getInstance());
		ps1.addPreference(hist);
		hist.setOnPreferenceChangeListener(new PrefsEditListener(hist));

    	final CheckBoxPreference ges = createCheck("gestures", R.string.gestures, R.string.gesture_desc, Boolean.TRUE);
    	ps1.addPreference(ges);
    	
    	return ps1;
    }
    
    /**
     * Builds the reset screen: three confirm-dialog commands, each of which calls a method of this
     * activity by name.
     */
    private PreferenceScreen createResetPreference(PreferenceManager pman) {
    	final PreferenceScreen ps1 = pman.createPreferenceScreen(this);
    	ps1.setTitle(R.string.reset);
    	ps1.setSummary(R.string.reset_options);

    	final PrefsDialogCommand options = new PrefsDialogCommand(this);
    	// The string must match the public method name exactly, or the reflective call cannot find
    	// it.
    	options.setCommand(new ReflectiveAction(this, "evDelete"));
    	options.setDialogTitle(R.string.msg_reset_options);
    	options.setTitle(R.string.reset_options);
    	ps1.addPreference(options);

    	final PrefsDialogCommand places = new PrefsDialogCommand(this);
    	places.setCommand(new ReflectiveAction(this, "evResetPlaces"));
    	places.setDialogTitle(R.string.msg_reset_places);
    	places.setTitle(R.string.reset_places);
    	ps1.addPreference(places);
    	
    	final PrefsDialogCommand history = new PrefsDialogCommand(this);
    	history.setCommand(new ReflectiveAction(this, "evClearHistory"));
    	history.setDialogTitle(R.string.msg_clear_history);
    	history.setTitle(R.string.clear_history);
    	ps1.addPreference(history);
    	
    	return ps1;
    }
    
	public void createConstants() {
		// The four imam labels pair by position with Preferences.IMAMS, so their order must match
		// that array.
		IMAMS = new String[][] { new String[] { 
    			Resource.getString(R.string.imam_abu_hanifa), 
    			Resource.getString(R.string.imam_malik), 
    			Resource.getString(R.string.imam_shafai), 
    			Resource.getString(R.string.imam_ahmed)
    		}, Preferences.IMAMS };

    	STARTUP = new String[][] { new String[] { 
    			Resource.getString(R.string.show_last), 
    			Resource.getString(R.string.show_home), 
    			Resource.getString(R.string.show_find) 
    		}, Preferences.STARTUP };

    	// Codes and names are paired by index, so the names array needs at least as many items as
    	// the codes array.
    	final String[] codes = Resource.getResources().getStringArray(R.array.lang_codes);
    	final String[] names = Resource.getResources().getStringArray(R.array.lang_names);

    	if (!Utils.isEmpty(codes)) {
    		final int len = codes.length;
    		LANGS = new String[2][len];
    		for (int i = 0; i < len; i++) {
    			final String code = codes[i];
    			
    			LANGS[VALUES][i] = code;
    			// An empty code shows only the name. Otherwise both are joined, e.g. "de" and
    			// "Deutsch" give "de - Deutsch", while "de" is what gets stored.
    			LANGS[NAMES][i] = Utils.isEmpty(code) 
    					? names[i]
    					: code +" - "+ names[i];
    		}
    	}
    	else {
    		// Fallback when the resource array holds no codes: a single English entry.
    		LANGS = new String[2][1];
    		LANGS[NAMES][0] = "en - English";
    		LANGS[VALUES][0] = "en";
    	}
    	
    	final String[] themes = Toolkit.getThemes();
    	
    	// Each theme id is both the stored value and the key used to look up its label.
    	THEMES = new String[2][themes.length];
    	for (int i = 0; i < themes.length; i++) {
    		THEMES[NAMES][i] = Resource.getString(themes[i]);
    		THEMES[VALUES][i] = themes[i];
    	}
	}
	
	//--inner-classes--//
    
    private class LanguageChangeListener extends PrefsListListener implements Runnable {

		LanguageChangeListener(ListPreference pref) {
			super(pref);
		}

		/**
		 * Switches the resources to the chosen language before the screen is rebuilt, so
		 * createContent reads labels in that language.
		 */
		@Override
		public boolean onPreferenceChange(Preference pref, Object newValue) {
			final AndroKit kit = AndroKit.getInstance();			
			final String lang = (String) newValue;

			kit.updateLanguage(lang);
			
			// rebuild the preference screen once the change has been handled
			getListView().post(this);
			
			// The parent's result decides whether the new value is stored; this override keeps it
			// unchanged.
			return super.onPreferenceChange(pref, newValue);
		}

		@Override
		public void run() {
	    	// Runs on the UI thread after the change handler returns, and replaces the whole
	    	// screen with freshly built preferences.
	    	setPreferenceScreen(createContent());
		}
	}

}
