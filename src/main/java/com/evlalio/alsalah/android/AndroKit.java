/*
 * Provides the application-wide toolkit singleton on Android. init(Context) builds it once per
 * context: the constructor sets up Kit, chooses a UI scale from the display, loads preferences,
 * applies any saved language, configures drawing tools and the network timeout, and clears the
 * cache. getInstance() throws until init has run. The instance then supplies the Android-backed
 * location and history stores, typed preferences, lazily cached screen dimensions, strings and
 * assets. destroy() kills the instance, drops it and shuts Kit down.
 */
package com.evlalio.alsalah.android;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.Toolkit;
import com.evlalio.alsalah.android.db.DataStore;
import com.evlalio.alsalah.android.db.HistoryStore;
import com.evlalio.alsalah.android.db.LocationStore;
import com.evlalio.alsalah.android.geo.Locator;
import com.evlalio.alsalah.model.CalcModel;
import com.evlalio.alsalah.model.Location;
import com.evlalio.alsalah.store.HistoryManager;
import com.evlalio.alsalah.store.LocationManager;
import com.evlalio.android.Kit;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.android.bc.Wrapper;
import com.evlalio.net.RemoteRequest;
import com.evlalio.util.IO;
import com.evlalio.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public final class AndroKit extends Toolkit {

	/**
	 * Held for the lifetime of the instance; it supplies resources, system services and assets,
	 * and init() compares it by identity.
	 */
	private final Context ctx;
	/**
	 * Either 1.7 or 1.0. It multiplies dimensions in getDimension and is also handed to
	 * Tools.initDensityScale.
	 */
	private final float dscale;
	/**
	 * Filled on first use by dim() and kept for the rest of the instance's life.
	 */
	private Point dim;

	//++++++++++++++++++++++++++++++++++++++++++
	//	Constructors.
	//++++++++++++++++++++++++++++++++++++++++++

	@SuppressWarnings("deprecation")
	private AndroKit(Context c) {

		// Initialize Kit.
		Kit.init(c);

		// Checking the UI scheme and adjusting it as necessary.
		Resources res = c.getResources();
		DisplayMetrics dmetrics = res.getDisplayMetrics();

		double size = Kit.calcDisplaySize();
		// The 6.5 threshold applies to the size Kit.calcDisplaySize reports.
		boolean isTablet = size > 6.5;
		boolean isDefault = Resource.getBoolean(R.bool.tablet_mode);

		// All four conditions must hold. For example, a 7-inch 1024x600 display at density 1.0,
		// with tablet_mode false, gets a scale of 1.7; the same display with tablet resources
		// keeps 1.0.
		if (isTablet && !isDefault && dmetrics.density == 1.0f && Math.max(dmetrics.widthPixels, dmetrics.heightPixels) >= 900) {
			// Large low-density screen without tablet resources: scale the UI manually.
			dscale = 1.7f;
			Log.d(Constants.TAG, "Manually adjusting UI-Scheme for " + size + " screen. (" + res.getString(R.string.tablet_scheme) + ")");
		} else {
			dscale = 1.0f;
			Log.d(Constants.TAG, String.format("Auto selecting %.1f UI-Scheme %dx%d (%s:%ddpi/%s).", size, dmetrics.widthPixels, dmetrics.heightPixels, (isTablet ? "TABLET" : "MOBILE"), dmetrics.densityDpi, res.getString(R.string.tablet_scheme)));
		}

		ctx = c;

		// Settings must be loaded before updateLanguage runs, because that method reads the saved
		// country from them.
		settings = loadSettings();
		if (!Utils.isEmpty(settings.getLanguage()))
			updateLanguage(settings.getLanguage(), true);

		// Initialization of Android tools.
		Tools.initTextUnit(TypedValue.COMPLEX_UNIT_PX);
		Tools.initDensityScale(dscale);
		RemoteRequest.setDefaultTimeout(30000);
		clearCache();
	}

	/**
	 * Kills the instance, clears it, then shuts down Kit. If init was never called, only
	 * Kit.destroy runs.
	 */
	public static void destroy() {
		if (instance != null)
			instance.kill();
		instance = null;
		Kit.destroy();
	}

	//++++++++++++++++++++++++++++++++++++++++++
	//	Internal methods.
	//++++++++++++++++++++++++++++++++++++++++++

	@SuppressWarnings("deprecation")
	private Point dim() {
		if (dim == null) {
			// Reads the default display's metrics once; later calls return the cached Point.
			Display disp = ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics dmes = new DisplayMetrics();
			disp.getMetrics(dmes);
			dim = new Point(dmes.widthPixels, dmes.heightPixels);
		}
		return dim;
	}

	private static AndroKit instance;
	public static AndroKit getInstance() {
		if (instance == null)
			throw new IllegalStateException("init() must be called to initialize before any other calls.");
		return instance;
	}

	public static void init(Context ctx) {
		// Compares contexts by reference. A repeated call with the same context keeps the existing
		// instance; a different context builds a fresh one.
		if (instance == null || instance.getAppContext() != ctx) {
			instance = new AndroKit(ctx);
			// Runs after instance is assigned, so UIFactory can already reach it through
			// getInstance.
			UIFactory.init();
		}
	}

    private void setLocale(Locale locale) {
        Resources res = ctx.getResources();
        // Starts from a default Configuration rather than a copy of the current one, so fields
        // other than the locale are reset to their defaults.
        Configuration conf = new Configuration();
        conf.setToDefaults();
        conf.locale = locale;
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

	private void updateLanguage(String lang, boolean forced) {
        Locale curr = Locale.getDefault();

		// A null or empty lang falls back to the default configuration's language, and then to
		// "en" if that is empty as well.
		if (Utils.isEmpty(lang)) {
			// Load system's language.
			Configuration conf = new Configuration();
			conf.setToDefaults();
			lang = conf.locale != null ? conf.locale.getLanguage() : null;
			lang = Utils.defaultIfEmpty(lang, "en"); // default to English.
		}

		// The country comes from the current default locale, else from the saved preference.
		String country = Utils.defaultIfEmpty((curr != null && !Utils.isEmpty(curr.getCountry()) ? curr.getCountry() : ""), settings.getCountry());

		Locale locale = new Locale(lang, Utils.blankIfNull(country));
		// Only the public, non-forced path also pushes the locale into UIFactory.
		if (!forced)
			UIFactory.initLocale(locale);
		setLocale(locale);
		Log.d(Constants.TAG, "Locale set to: " + locale);
	}

	//++++++++++++++++++++++++++++++++++++++++++
	//	Overrides / interface methods.
	//++++++++++++++++++++++++++++++++++++++++++

	public void updateLanguage(String lang) {
		updateLanguage(lang, false);
	}

	@Override
	public void cleanup() {
		// Clears the CalcModel and DataStore singletons before the base cleanup runs.
		CalcModel.clearInstance();
		DataStore.clearInstance();
		super.cleanup();
	}

	@Override
	public void invokeLater(Runnable r) {
		// No-op on Android.
	}

	/**
	 * Overridden to do nothing, so kill() calls the base version explicitly to clear settings.
	 */
	@Override
	protected void clearSettings() {
		// Nothing to clear here.
	}

	@Override
	protected void kill() {
		super.clearSettings();
		super.kill();
	}

	//++++++++++++++++++++++++++++++++++++++++++
	//	View method wrappers.
	//++++++++++++++++++++++++++++++++++++++++++

	public Context getAppContext() {
		return ctx;
	}

	@Override
	public File getAttachmentDir() {
		return Wrapper.getInstance().getCacheDir("attachments");
	}

	public float getDimension(int resID) {
		// For example, a 10px resource at scale 1.7 gives 17.5. The added 0.5 makes a later
		// truncation to int round to the nearest value.
		return Resource.getDimension(resID) * dscale + .5f;
	}

	public int getHeight() {
		return dim().y;
	}

	@Override
	public String getString(String key, Object ...args) {
		// Only an explicit null goes to the plain lookup; calling with no arguments yields an
		// empty, non-null array and uses the formatting overload.
		return args == null ? Resource.getString(key) : Resource.getString(key, args);
	}

	public int getWidth() {
		return dim().x;
	}

	public boolean isLandscape() {
		return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public Animation loadAnimation(int resource) {
		return AnimationUtils.loadAnimation(ctx, resource);
	}

	@Override
	public Preferences loadSettings() {
		Preferences s = new Preferences();
		s.reload();
		return s;
	}

	@Override
	public Preferences getAppSettings() {
		// Narrows the base result to Preferences, which is the type loadSettings creates.
		return (Preferences) super.getAppSettings();
	}

	@Override
	public com.evlalio.alsalah.android.db.LocationStore getLocationManager() {
		return (com.evlalio.alsalah.android.db.LocationStore) super.getLocationManager();
	}

	@Override
	public LocationManager loadLocations() {
		// Creates a LocationStore, which is what getLocationManager casts back to.
		return new com.evlalio.alsalah.android.db.LocationStore();
	}

	@Override
	public com.evlalio.alsalah.android.db.HistoryStore getHistoryManager() {
		return (com.evlalio.alsalah.android.db.HistoryStore) super.getHistoryManager();
	}

	@Override
	public HistoryManager loadHistory() {
		HistoryManager hm = new com.evlalio.alsalah.android.db.HistoryStore(getAppSettings());
		// Calls getHistory once so the store is loaded when it is created.
		hm.getHistory();
		return hm;
	}

	@Override
	public Location getPreferredLocation() {
		return Locator.getInstance().getPreferredLocation();
	}

	public int getMinSize() {
		// Independent of orientation: for a 480x800 display both portrait and landscape give 480
		// here and 800 from getMaxSize.
		return Math.min(dim().x, dim().y);
	}

	public int getMaxSize() {
		return Math.max(dim().x, dim().y);
	}

	public boolean hasNativeRtlSupport() {
		// True on API 17 or newer.
		return Build.VERSION.SDK_INT > 16;
	}

	public boolean hasHistory() {
		return DataStore.hasHistory();
	}

	/**
	 * Returns the asset's contents as a string, or null after logging when opening or reading
	 * fails; the stream is closed in finally on every path.
	 */
	public String readAsset(String filename) {
		String ret = null;
		InputStream in = null;
		try {
			in = ctx.getAssets().open(filename);
			ret = IO.readString(in);
		} catch (IOException e) {
			Log.e(Constants.TAG, "Unable to read asset: "+filename, e);
		} finally {
			IO.close(in);
		}
		return ret;
	}
}
