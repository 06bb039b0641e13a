/*
 * Keeps one application-wide instance, registered when a subclass is constructed, and lazily loads
 * and caches the settings, location and history stores through abstract loaders that the subclass
 * supplies. Getters load a store on first use. The clear methods delete a store and drop its
 * cached reference, so the next getter call reloads it. The save methods write only stores that
 * are both loaded and dirty. Locale and digit conversion read the settings field directly, so
 * getAppSettings must run first.
 */
package com.evlalio.alsalah;

import com.evlalio.alsalah.engine.ArabicUtil;
import com.evlalio.alsalah.model.Location;
import com.evlalio.alsalah.store.HistoryManager;
import com.evlalio.alsalah.store.LocationManager;
import com.evlalio.util.IO;
import com.evlalio.util.Log;
import com.evlalio.util.Utils;

import java.io.File;
import java.util.Locale;

/**
 * The <code>Toolkit</code> class contains common functionality and resources for the application.
 *
 */
public abstract class Toolkit {
	
	public static String TAG="AlSalah";

	private static Toolkit instance = null;
	private static String[] m_themes = null;
	
	protected LocationManager places;
	protected AppSettings settings;
	protected HistoryManager history;

	/**
	 * Each construction overwrites the shared instance, so the most recently built subclass is the
	 * one getInstance returns.
	 */
	protected Toolkit() { instance = this; }

	public static Toolkit getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Toolkit has not been initialized.");
		}
		return instance;
	}

	public static String[] getThemes() {
		if (m_themes == null) {
			// Built once and the same array is returned on every call, so a caller that changes an
			// element changes it for everyone.
			m_themes = new String[] { 
					"charcoal", 
					"midnight",
					"forest", 
					"sunset",
					"monochrome" 
			};
		}
		return m_themes;
	}

	/*------------------------------------
	 *           Utility Methods 
	 *------------------------------------*/

	protected void cleanup() {
		clearSettings();
	}
	
	public boolean clearCache() {
		return IO.deleteDirectory(getAttachmentDir());
	}
	
	public void clearHistory() { 
		getHistoryManager().delete(); 
		// Dropping the reference makes the next getHistoryManager call rebuild it through
		// loadHistory.
		history = null;
	}
	
	public void clearLocations() { 
		getLocationManager().delete(); 
		places = null;
	}
	
	protected void clearSettings() {
		if (settings != null) {
			settings.unload();
			settings = null;
		}
	}
	
	public abstract File getAttachmentDir();
	
	public HistoryManager getHistoryManager() { 
		if (history == null) {
			history = loadHistory();
		}
		return history; 
	}

	public Locale getLocale() {
		Locale loc = Locale.getDefault();
		// Each part falls back on its own, first to the default locale and then to a fixed value;
		// for example, no stored settings and a default locale of "fr" with no country gives
		// fr_US.
		String lang = settings.getLanguage();
		if (Utils.isEmpty(lang)) lang = loc.getLanguage();
		if (Utils.isEmpty(lang)) lang = "en";
		String country = settings.getCountry();
		if (Utils.isEmpty(country)) country = loc.getCountry();
		if (Utils.isEmpty(country)) country = "US";

		return new Locale(lang, country);
	}

	public AppSettings getAppSettings() {
		if (settings == null) {
			settings = loadSettings();
		}
		return settings; 
	}

	public LocationManager getLocationManager() { 
		if (places == null) {
			places = loadLocations();
		}
		return places; 
	}
	
	public abstract Location getPreferredLocation();
	
	public abstract String getString(String name, Object...args);
	
	/** Called to invoke a Runnable at a later point in time */
	public abstract void invokeLater(Runnable runnable);
	
	/**
	 * Reads the cached field only, so asking never triggers a load.
	 */
	public boolean isHistoryLoaded() { return (history != null && history.isLoaded()); }
	
	protected void kill() {
		cleanup();
		// cleanup only unloads settings; history and places are dropped without being saved.
		history = null;
		places = null;
		settings = null;
		instance = null;
	}
	
	public abstract HistoryManager loadHistory();
	public abstract LocationManager loadLocations();
	public abstract AppSettings loadSettings();

	public void saveData() {
		savePrefs();
		saveLocations();
		saveHistory();
	}
	
	public void saveHistory() {
		// An unloaded store is skipped rather than loaded just to be saved.
		if (history != null && history.isDirty()) {
			history.save();
		}
	}
	
	public void saveLocations() {
		if (places != null && places.isDirty()) {
			long start = System.currentTimeMillis();
			places.save(); // Save all places
			Log.d(TAG, "Saved Locations in "+(System.currentTimeMillis()-start)+"ms...");
		}
	}
	
	public void savePrefs() {
		if (settings != null && settings.isDirty()) {
			long start = System.currentTimeMillis();
			settings.save();
			Log.d(TAG, "Saved Settings in "+(System.currentTimeMillis()-start)+"ms...");
		}
	}
	
	public char toLangDigit(char c) {
		// Conversion happens only in Arabic mode; otherwise the character comes back unchanged.
		return (settings.isArabic() ? ArabicUtil.toDigit(c) : c);
	}
	
	public String toLangString(char c) {
		return String.valueOf(toLangDigit(c));
	}

	public String toLangString(String s) {
		return (settings.isArabic() ? ArabicUtil.convertDigits(s) : s);
	}

}
