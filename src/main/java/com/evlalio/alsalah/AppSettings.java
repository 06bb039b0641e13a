/*
 * Holds the user's preferences in fields, turns them to and from a string property store, and
 * tells registered listeners when one changes. Subclasses supply load, save, delete and unload,
 * and reload runs the init hook before load. parseProperties reads every key from props into the
 * fields, derives the Arabic and right-to-left flags from the language, and reads seven named
 * alarms. Each setter changes a field only when the new value differs, then marks the settings
 * dirty and fires an event named after that property's store key. storeProperties writes the
 * fields back into props and stores them to a stream.
 */
package com.evlalio.alsalah;

import com.evlalio.alsalah.engine.ArabicUtil;
import com.evlalio.alsalah.model.Alarm;
import com.evlalio.alsalah.model.CalcModel;
import com.evlalio.alsalah.model.Location;
import com.evlalio.alsalah.util.Properties;
import com.evlalio.alsalah.util.PropertyListener;
import com.evlalio.alsalah.util.SimpleListenerList;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Application settings.
 */
public abstract class AppSettings {
	
	/**
	 * Indexes into DISTANCE_UNITS and METERS_TO_UNIT; both arrays keep miles at 0 and kilometres
	 * at 1.
	 */
	public static final int UNIT_IMPERIAL = 0;
	public static final int UNIT_METRICS = 1;
	
	/**
	 * STARTUP order matches SHOW_LAST (0), SHOW_HOME (1) and SHOW_FIND (2).
	 */
	public static final String[]
		STARTUP        = { "show_last", "show_home", "show_find" },
		IMAMS          = { "hanafi", "maliki", "shafai", "hambli" },
		DISTANCE_UNITS = { "miles", "km" };
	
	/**
	 * Metres per mile and per kilometre, in UNIT_IMPERIAL, UNIT_METRICS order.
	 */
	public static final float[] METERS_TO_UNIT = new float[] { 1609.344f, 1000 };
	
	public static final int
		SHOW_LAST   = 0,
		SHOW_HOME   = 1,
		SHOW_FIND   = 2;
	
	/**
	 * Tag that every listener is stored under; firePropertyChange calls only the entries carrying
	 * this tag.
	 */
	private static final String
		P_EVENT      = "p-event";
	
	protected SimpleListenerList listeners;
	/**
	 * dirty marks changes not yet written. m_default stays true until properties are parsed or an
	 * event is fired while a listener list exists.
	 */
	protected transient boolean dirty, m_default;
	protected boolean rtl, arabic;
	
	protected long lastTime;
	
	/**
	 * width and height start at 240 by 320, the same values parseProperties uses when those keys
	 * are absent; startup is compared with the SHOW_ constants.
	 */
	protected int width = 240, height = 320, startup, imam;
	protected int hijriAdjust, historyMax;
	protected boolean timeVariation, fullscreen, hour24;
	protected boolean newInstall, newUpgrade, gestures;
	protected boolean alarm;
	
	protected String fontName = "default"
	               , country  = "US"
	               , language = "en"
	               , theme    = "charcoal"
	               , viewMode
	               , distanceUnit;
	
	/**
	 * Both start at the default location; parseProperties replaces them from stored records.
	 */
	protected Location homePlace  = CalcModel.DEFAULT_LOC
	                 , lastPlace  = CalcModel.DEFAULT_LOC;

	/**
	 * Alarms keyed by prayer name; the capacity of 7 matches the seven names that parseAlarms and
	 * storeAlarms use.
	 */
	protected final Map<String, Alarm> alarms;
	
	protected Properties props;
	
	
	//============================================================================================    
	
	protected AppSettings() { 
		// These defaults are what a fresh install sees; parseProperties overwrites most of them,
		// using the same defaults for absent keys.
		this.alarms = new HashMap<String, Alarm>(7);
		this.dirty = false;
		this.m_default = true;
		this.props = new Properties();
		this.gestures = true;
		this.newInstall = true;
		this.newUpgrade = true;
		this.timeVariation = true;
		this.hour24 = true;
		this.fullscreen = false;
		this.imam = 1;
		this.alarm = false;
		this.startup = SHOW_LAST;
		this.hijriAdjust = 0;
		this.historyMax = 20;
		this.distanceUnit = DISTANCE_UNITS[UNIT_IMPERIAL];
	}
	

	//============================================================================================    
    
	public void addPropertyListener(PropertyListener l) {
		// The list is created lazily, so firePropertyChange and removePropertyListener both check
		// for null.
		if (listeners == null) listeners = new SimpleListenerList();
		listeners.add(P_EVENT, l);
	}
	
	public void clearAlarm(String alarmName) {
		// An unknown name changes nothing and fires no event; otherwise the global alarm flag is
		// recomputed from the alarms that remain.
		if (alarms.remove(alarmName)!=null) {
			alarm = !alarms.isEmpty();
			dirty = true;
			firePropertyChange("alarm");
		}
	}

	public void clearAlarms() {
		// An already empty map fires no event.
		if (!alarms.isEmpty()) {
			alarms.clear();
			alarm = false;
			dirty = true;
			firePropertyChange("alarm");
		}
	}

	protected void clearListeners() {
		if (listeners!=null) listeners.clear();
	}
	
	public abstract void delete();
	
	protected void firePropertyChange(String name) {
		if (listeners!=null) {
			// The array holds tag and listener in alternating slots, so the loop starts at the
			// last pair and steps back by two; with two listeners the length is 4 and the pairs at
			// 2 and 0 are called in that order.
			Object[] listners = listeners.getListenerList();
	  		for (int i = listners.length-2; i>=0; i-=2) {
	            if (P_EVENT.equals(listners[i])) ((PropertyListener) listners[i+1]).propertyChange(this, name);
		    }
			// m_default is cleared here only when a listener list exists.
			m_default = false;
		}
	}
	
	public Alarm getAlarm(String alarmName) {
		return alarms.get(alarmName);
	}
	
	public String getCountry() {
		return country;
	}

	public float getDistanceConversion() {
		// Only the exact text km selects 1000; miles, null or any other value gives 1609.344.
		return DISTANCE_UNITS[UNIT_METRICS].equals(distanceUnit) ? METERS_TO_UNIT[UNIT_METRICS] : METERS_TO_UNIT[UNIT_IMPERIAL];
	}

	public String getDistanceUnit() {
		return distanceUnit;
	}

	public String getFontName() {
		return fontName;
	}
	
	public int getHeight() {
		return height;
	}
	
	public int getHijriAdjustment() {
		return hijriAdjust;
	}
	
	public int getHistoryMax() {
		return historyMax;
	}
	
	public Location getHomeLocation() {
		return homePlace;
	}
	
	public int getImam() {
		return imam;
	}

	public boolean getImperialUnit() {
		// True only for the exact text miles; a null unit gives false.
		return DISTANCE_UNITS[UNIT_IMPERIAL].equals(distanceUnit);
	}
	
	public String getLanguage() {
		return language;
	}
	
	
	public Location getLastLocation() {
		return lastPlace;
	}
	
	public Location getLocation() {
		Location l;
		// SHOW_HOME selects the home place; SHOW_LAST, SHOW_FIND and any other value select the
		// last place.
		l = (startup==SHOW_HOME ? homePlace : lastPlace);
		
		// A null choice falls back to the default location, so this method does not return null.
		return l == null ? CalcModel.DEFAULT_LOC : l;
	}

	public int getStartupOption() {
		return startup;
	}
	
	public String getTheme() {
		return theme;
	}
	
	public String getViewMode() {
		return viewMode;
	}
	
	public int getWidth() {
		return width;
	}
	
	public boolean hasAlarm() {
		return alarm;
	}
	
	public boolean hasGestures() {
		return gestures;
	}
	
	/**
	 * Empty hook that reload calls before load; subclasses may override it.
	 */
	protected void init() {
	}
	
	public boolean is24Hour() {
		return hour24;
	}
	
	public boolean isArabic() {
		return arabic;
	}
	
	public boolean isDefaultSettings() {
		return m_default;
	}
	
	public boolean isDirty() {
		return dirty;
	}
	
	public boolean isFullScreen() {
		return fullscreen;
	}
	
	public boolean isNewInstall() {
		return newInstall;
	}

	public boolean isNewUpgrade() {
		return newUpgrade;
	}

	public boolean isRtl() {
		return rtl;
	}
	
	public boolean isShowTimeVariation() {
		return timeVariation;
	}

	protected abstract void load();

	protected void parseAlarm(String alarmName) {
		// Each alarm uses five keys suffixed with its name, the same keys storeAlarm writes.
		String at = props.getProperty("alarm.type."+alarmName),
		       ht = props.getProperty("alarm.time."+alarmName);
		// Both type and time are required, and the alarm is skipped if either is absent; a
		// non-numeric value throws NumberFormatException.
		if (at!=null && ht!=null) {
			Alarm a = new Alarm(alarmName, Integer.parseInt(at), Integer.parseInt(ht));
			
			// Enabled and vibrate default to true when missing. The text is lowercased first, so
			// TRUE counts, and any other text is false; the azan value may be null.
			a.setEnabled(props.getProperty("alarm."+alarmName, "true").toLowerCase().equals("true"));
			a.setVibrate(props.getProperty("alarm.vibe."+alarmName, "true").toLowerCase().equals("true"));
			a.setAzan(props.getProperty("alarm.azan."+alarmName));
			
			// Replaces an earlier alarm of the same name; alarms already in the map and not found
			// in props are kept.
			alarms.put(alarmName, a);
		}
	}
	
	protected void parseAlarms() {
		// These names must match storeAlarms, or alarms are saved under keys that are never read
		// back.
		parseAlarm("Tahajjud");
		parseAlarm("Fajr"    );
		parseAlarm("Shurooq" );
		parseAlarm("Zuhr"    );
		parseAlarm("Asr"     );
		parseAlarm("Maghrib" );
		parseAlarm("Isha"    );
	}

	protected void parseProperties() {
		// Integer keys throw NumberFormatException when the stored text is not a number.
		width     = Integer.parseInt(props.getProperty("width", "240")); 
		height    = Integer.parseInt(props.getProperty("height","320")); 
		fontName  = props.getProperty("fontName"  , fontName );
		country   = props.getProperty("country"   , country  );
		language  = props.getProperty("language"  , language );
		theme     = props.getProperty("theme"     , theme    );
		distanceUnit = props.getProperty("distanceUnit", distanceUnit);
		
		// home location is stored as "homeLocation"; older files used "location"
		homePlace = Location.fromRecord(props.getProperty("homeLocation",
		            props.getProperty("location", "21 25 N, 39 49 E, 3, 0, Makkah, Saudia Arabia, 0")));
		// lastLocation has no older key and uses the same default record as the home place.
		lastPlace = Location.fromRecord(props.getProperty("lastLocation", "21 25 N, 39 49 E, 3, 0, Makkah, Saudia Arabia, 0"));
		// Reads 0 when no location time was saved.
		lastTime = Long.parseLong(props.getProperty("lastLocTime"  , "0"));
		
		startup      = Integer.parseInt(props.getProperty("startup", "0"));
		imam         = Integer.parseInt(props.getProperty("imam"   , "1"));
		historyMax   = Integer.parseInt(props.getProperty("historyMax", "20"));
		viewMode     = props.getProperty("viewMode");
		
		// Booleans are true only for the text true in any case; anything else reads as false.
		hour24       = props.getProperty("24hour"    , "true" ).toLowerCase().equals("true");
		fullscreen   = props.getProperty("fullscreen", "false").toLowerCase().equals("true");
        hijriAdjust  = Integer.parseInt(
        			   props.getProperty("hijriAdjust", "0"));
		timeVariation= props.getProperty("showTimeDiff","true" ).toLowerCase().equals("true");
		gestures     = props.getProperty("gestures"    , "true" ).toLowerCase().equals("true");
		alarm        = props.getProperty("alarm"       , "false").toLowerCase().equals("true");

		// Both are derived from language, so they must follow its assignment above.
		arabic       = ArabicUtil.isArabic(language);
		rtl          = ArabicUtil.isRtl(language);
		
		parseAlarms();
		
		// Parsing marks the settings non-default and dirty but fires no events, so listeners are
		// not told of loaded values.
		m_default = false; 
		dirty = true;
	}
	
	public void reload() {
		// init runs first so a subclass can reset state before load.
		init();
		load();
	}
	
	public void removePropertyListener(PropertyListener l) {
		if (listeners!=null) listeners.remove(P_EVENT, l);
	}
	
	public abstract void save();
	
	public void set24Hour(boolean hour24) {
		// The other setters follow the same pattern: an equal value is ignored; otherwise the
		// field changes, dirty is set, and an event named after the field's store key is fired.
		if (hour24!=this.hour24) {
			this.hour24=hour24;
			dirty = true;
			firePropertyChange("24hour");
		}
	}

	public void setAlarm(Alarm a) {
		// Null is ignored and equality is decided by Alarm.equals; the global alarm flag is left
		// unchanged.
		if (a!=null && !a.equals(getAlarm(a.name))) {
			alarms.put(a.name, a);
			dirty = true;
			firePropertyChange("alarm");
		}
	}
	
	public void setAlarm(boolean alarm) {
		if (alarm!=this.alarm) {
			this.alarm = alarm;
			dirty = true;
			firePropertyChange("alarm");
		}
	}
	
	public void setCountry(String country) {
		// Calls equals on the argument, so a null country throws NullPointerException; the same
		// holds for the other String setters.
		if (!country.equals(this.country)) {
			this.country = country;
			dirty = true;
			firePropertyChange("country");
		}
	}
	
	public void setDistanceUnit(String distanceUnit) {
		if (!distanceUnit.equals(this.distanceUnit)) {
			this.distanceUnit = distanceUnit;
			dirty = true;
			firePropertyChange("distanceUnit");
		}
	}

	public void setFontName(String fontName) {
		if (!fontName.equals(this.fontName)) {
			this.fontName = fontName;
			dirty = true;
			firePropertyChange("fontName");
		}
	}
	
	public void setFullScreen(boolean fullscreen) {
		if (fullscreen!=this.fullscreen) {
			this.fullscreen=fullscreen;
			dirty = true;
			firePropertyChange("fullscreen");
		}
	}
	
	public void setGestures(boolean gestures) {
		if (gestures!=this.gestures) {
			this.gestures=gestures;
			dirty = true;
			firePropertyChange("gestures");
		}
	}
	
	public void setHeight(int height) {
		if (height!=this.height) {
			this.height = height;
			dirty = true;
			firePropertyChange("height");
		}
	}
	
	public void setHijriAdjustment(int hijriAdjust) {
		if (hijriAdjust!=this.hijriAdjust) {
			this.hijriAdjust = hijriAdjust;
			dirty = true;
			firePropertyChange("hijriAdjust");
		}
	}
	
	public void setHistoryMax(int historyMax) {
		if (historyMax!=this.historyMax) {
			this.historyMax = historyMax;
			dirty = true;
			firePropertyChange("historyMax");
		}
	}
	
	public void setHomeLocation(Location loc) {
		if (loc!=null && !loc.equals(homePlace)) {
			homePlace = loc;
			dirty = true;
			firePropertyChange("homeLocation");
		}
	}
	
	public void setImam(int imam) {
		if (imam!=this.imam) {
			this.imam = imam;
			dirty = true;
			firePropertyChange("imam");
		}
	}

	public void setLanguage(String language) {
		if (!language.equals(this.language)) {
			this.language = language;
			// arabic and rtl are recomputed together with the language so they stay in step with
			// it.
			this.arabic   = ArabicUtil.isArabic(language);
			this.rtl      = ArabicUtil.isRtl(language);
			dirty = true;
			firePropertyChange("language");
		}
	}
	
	public void setLastLocation(Location loc) {
		if (loc!=null && !loc.equals(lastPlace)) {
			lastPlace = loc;
			// Each change of last place stamps lastTime with the current clock in milliseconds,
			// which storeProperties saves as lastLocTime.
			lastTime = System.currentTimeMillis();
			dirty = true;
			firePropertyChange("lastLocation");
		}
	}
	
	public void setShowTimeVariation(boolean timeVariation) {
		if (timeVariation!=this.timeVariation) {
			this.timeVariation = timeVariation;
			dirty = true;
			// The event name is the store key showTimeDiff, not the field name.
			firePropertyChange("showTimeDiff");
		}
	}

	public void setStartupOption(int startup) {
		if (startup!=this.startup) {
			this.startup = startup;
			dirty = true;
			firePropertyChange("startup");
		}
	}

	public void setTheme(String theme) {
		if (!theme.equals(this.theme)) {
			this.theme = theme;
			dirty = true;
			firePropertyChange("theme");
		}
	}
	
	public void setViewMode(String viewMode) {
		// The current view mode may be null, and equals then returns false, so the first call
		// always sets it.
		if (!viewMode.equals(this.viewMode)) {
			this.viewMode = viewMode;
			dirty = true;
			firePropertyChange("viewMode");
		}
	}

	public void setWidth(int width) {
		if (width!=this.width) {
			this.width = width;
			dirty = true;
			firePropertyChange("width");
		}
	}
	
	protected void storeAlarm(String alarmName) { 
		Alarm a = alarms.get(alarmName);

		// A present alarm writes all five keys, with booleans as the text true or false that
		// parseAlarm reads back.
		if (a!=null) {
			props.setProperty("alarm.type."+a.name, "" + a.getType());
			props.setProperty("alarm.time."+a.name, "" + a.getTime());
			props.setProperty("alarm.azan."+a.name, "" + a.getAzan());
			props.setProperty("alarm.vibe."+a.name, "" + a.isVibrate());
			props.setProperty("alarm."+a.name     , "" + a.isEnabled());
		}
		else {
			// A missing alarm has its keys removed, so a cleared alarm does not come back on the
			// next parse.
			props.remove("alarm.type."+alarmName);
			props.remove("alarm.time."+alarmName);
			props.remove("alarm.azan."+alarmName);
			props.remove("alarm.vibe."+alarmName);
			props.remove("alarm."+alarmName     );
		}
	}

	protected void storeAlarms() {
		storeAlarm("Tahajjud");
		storeAlarm("Fajr"    );
		storeAlarm("Shurooq" );
		storeAlarm("Zuhr"    );
		storeAlarm("Asr"     );
		storeAlarm("Maghrib" );
		storeAlarm("Isha"    );
	}
	
	protected void storeProperties(OutputStream out) {
		try {
			props.setProperty("width"       , "" + width);
			props.setProperty("height"      , "" + height);
			props.setProperty("fontName"    , fontName);
			props.setProperty("country"     , country);
			props.setProperty("language"    , language);
			props.setProperty("theme"       , theme);
			props.setProperty("distanceUnit", distanceUnit);
			// Locations are written only under homeLocation, so the older location key is not
			// refreshed.
			props.setProperty("homeLocation", homePlace.toRecord());
			props.setProperty("lastLocation", lastPlace.toRecord());
			props.setProperty("lastLocTime" , "" + lastTime);
			props.setProperty("startup"     , "" + startup);
			props.setProperty("imam"        , "" + imam);
			props.setProperty("24hour"      , hour24        ? "true":"false");
			props.setProperty("fullscreen"  , fullscreen    ? "true":"false");
			props.setProperty("hijriAdjust" , "" + hijriAdjust);
			props.setProperty("showTimeDiff", timeVariation ? "true":"false");
			props.setProperty("gestures"    , gestures      ? "true":"false");
			props.setProperty("historyMax"  , "" + historyMax);
			props.setProperty("alarm"       , alarm         ? "true":"false");
			
			storeAlarms();
			
			// A null view mode leaves any earlier viewMode entry in props untouched.
			if (viewMode!=null) props.setProperty("viewMode", viewMode);
			
			// Keys are written in one call, after every field has been set.
			props.store(out, "AlSalah.properties");
		}
		catch(IOException ex) { 
			// Write failures are printed and swallowed, so callers get no exception, and dirty is
			// not changed here.
			ex.printStackTrace();
		}
	}
	
	public abstract void unload();
    
}
