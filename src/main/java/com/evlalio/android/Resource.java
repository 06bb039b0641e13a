package com.evlalio.android;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Static access to the application's resources, by id or by name. Every call reads the live
 * Resources of Kit's context, so a changed configuration (language) shows at once.
 */
public final class Resource {

	private Resource() {
	}

	public static Resources getResources() {
		return Kit.getAppContext().getResources();
	}

	private static int getId(String name, String type) {
		return getResources().getIdentifier(name, type, Kit.getAppContext().getPackageName());
	}

	public static String getString(int resId) {
		return getResources().getString(resId);
	}

	public static String getString(int resId, Object... args) {
		return getResources().getString(resId, args);
	}

	/** The string resource of that name; the name itself when there is none. */
	public static String getString(String name) {
		int id = getId(name, "string");
		return id == 0 ? name : getString(id);
	}

	public static String getString(String name, Object... args) {
		int id = getId(name, "string");
		return id == 0 ? name : getString(id, args);
	}

	public static String[] getStringArray(int resId) {
		return getResources().getStringArray(resId);
	}

	@SuppressWarnings("deprecation")
	public static Drawable getImage(int resId) {
		return getResources().getDrawable(resId);
	}

	/** A mutable drawable has its own state, so it can be changed without touching other users. */
	public static Drawable getImage(int resId, boolean mutable) {
		Drawable d = getImage(resId);
		return mutable ? d.mutate() : d;
	}

	@SuppressWarnings("deprecation")
	public static int getColor(int resId) {
		return getResources().getColor(resId);
	}

	public static int getDimenSize(int resId) {
		return getResources().getDimensionPixelSize(resId);
	}

	public static float getDimension(int resId) {
		return getResources().getDimension(resId);
	}

	public static int getInteger(int resId) {
		return getResources().getInteger(resId);
	}

	public static boolean getBoolean(int resId) {
		return getResources().getBoolean(resId);
	}

	/** The raw resource of that name, or null when there is none. */
	public static InputStream getRawStream(String name) {
		int id = getId(name, "raw");
		return id == 0 ? null : getResources().openRawResource(id);
	}

	private static PackageInfo getPackageInfo() {
		try {
			return Kit.getAppContext().getPackageManager().getPackageInfo(Kit.getAppContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("deprecation")
	public static int getVersionCode() {
		return getPackageInfo().versionCode;
	}

	public static String getVersionName() {
		return getPackageInfo().versionName;
	}
}
