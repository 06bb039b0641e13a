/*
 * Hides API-level differences behind one abstract class with three nested implementations chained
 * by inheritance. Base covers the oldest levels, JellyBean adds layout direction, text alignment,
 * relative padding and the platform's widget options, and KitKat adds exact alarms. getInstance
 * builds one on first use and keeps it, so Base's per-widget bundles last as long as the process.
 * The small enums carry the platform constants that the implementations pass through.
 */
package com.evlalio.android.bc;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.evlalio.android.Kit;

import java.io.File;

/**
 * Platform calls that differ between API levels. getInstance() picks the implementation for the
 * running level; on older levels the newer calls fall back to the nearest older behaviour.
 */
public abstract class Wrapper {

	public enum ScreenOrientation {
		SCREEN_ORIENTATION_SENSOR_PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		/**
		 * Read by the nested implementations, which pass it straight to the platform call.
		 */
		final int value;

		ScreenOrientation(int value) {
			this.value = value;
		}
	}

	public enum LayoutDirection {
		LAYOUT_DIRECTION_LTR(View.LAYOUT_DIRECTION_LTR);

		final int value;

		LayoutDirection(int value) {
			this.value = value;
		}
	}

	public enum TextAlignment {
		TEXT_ALIGNMENT_VIEW_START(View.TEXT_ALIGNMENT_VIEW_START);

		final int value;

		TextAlignment(int value) {
			this.value = value;
		}
	}

	private static Wrapper instance;

	public static Wrapper getInstance() {
		if (instance == null) {
			int sdk = Build.VERSION.SDK_INT;
			// Checked from highest to lowest: level 21 gets KitKat, 18 gets JellyBean and 15 gets
			// Base.
			instance = sdk >= 19 ? new KitKat() : sdk >= 17 ? new JellyBean() : new Base();
		}
		return instance;
	}

	public abstract void setRequestedOrientation(Activity activity, ScreenOrientation orientation);

	public abstract void setExact(AlarmManager manager, int type, long triggerAt, PendingIntent operation);

	public abstract void setLayoutDirection(View view, LayoutDirection direction);

	public abstract void setTextAlignment(View view, TextAlignment alignment);

	public abstract void setPaddingRelative(View view, int start, int top, int end, int bottom);

	public abstract void setOverscrollFooter(ListView list, Drawable footer);

	public abstract boolean isCanceled(KeyEvent event);

	public abstract int getRotation(Display display);

	/** The widget's options, never null. The bundle is kept per widget, so sizes written into it last. */
	public abstract Bundle getAppWidgetOptions(AppWidgetManager manager, int appWidgetId);

	/** A folder of that name under the cache dir, on external storage when there is one, so other apps can read it. */
	public File getCacheDir(String name) {
		Context ctx = Kit.getAppContext();
		File dir = ctx.getExternalCacheDir();
		return new File(dir != null ? dir : ctx.getCacheDir(), name);
	}

	/** API 14 to 16. */
	private static class Base extends Wrapper {

		/**
		 * Keyed by widget id. A bundle is created on the first request and returned again on later
		 * calls with the same id.
		 */
		private final SparseArray<Bundle> options = new SparseArray<Bundle>();

		@Override
		public void setRequestedOrientation(Activity activity, ScreenOrientation orientation) {
			activity.setRequestedOrientation(orientation.value);
		}

		@Override
		public void setExact(AlarmManager manager, int type, long triggerAt, PendingIntent operation) {
			// Before level 19 set already fires at the given time, so it serves as setExact.
			manager.set(type, triggerAt, operation);
		}

		/**
		 * No-op, because layout direction has no call before level 17.
		 */
		@Override
		public void setLayoutDirection(View view, LayoutDirection direction) {
		}

		/**
		 * Also a no-op here; text alignment arrived with level 17.
		 */
		@Override
		public void setTextAlignment(View view, TextAlignment alignment) {
		}

		@Override
		public void setPaddingRelative(View view, int start, int top, int end, int bottom) {
			// Maps start to left and end to right, which matches only left-to-right layouts.
			view.setPadding(start, top, end, bottom);
		}

		@Override
		public void setOverscrollFooter(ListView list, Drawable footer) {
			list.setOverscrollFooter(footer);
		}

		@Override
		public boolean isCanceled(KeyEvent event) {
			return event.isCanceled();
		}

		@Override
		public int getRotation(Display display) {
			return display.getRotation();
		}

		@Override
		public Bundle getAppWidgetOptions(AppWidgetManager manager, int appWidgetId) {
			// Creates the bundle on first use. The same object comes back each time, so sizes a
			// caller writes into it are still there on the next call.
			Bundle b = options.get(appWidgetId);
			if (b == null)
				options.put(appWidgetId, b = new Bundle());
			return b;
		}
	}

	/** API 17 and 18. */
	private static class JellyBean extends Base {

		@Override
		public void setLayoutDirection(View view, LayoutDirection direction) {
			view.setLayoutDirection(direction.value);
		}

		@Override
		public void setTextAlignment(View view, TextAlignment alignment) {
			view.setTextAlignment(alignment.value);
		}

		@Override
		public void setPaddingRelative(View view, int start, int top, int end, int bottom) {
			view.setPaddingRelative(start, top, end, bottom);
		}

		/** The platform's options (API 16) copied into the kept bundle. */
		@Override
		public Bundle getAppWidgetOptions(AppWidgetManager manager, int appWidgetId) {
			// Starts from the kept bundle and copies the platform options over it. putAll replaces
			// only the keys the platform also reports, so other values written earlier survive.
			Bundle b = super.getAppWidgetOptions(manager, appWidgetId);
			Bundle current = manager.getAppWidgetOptions(appWidgetId);
			// A null from the platform leaves the kept bundle as it was.
			if (current != null)
				b.putAll(current);
			return b;
		}
	}

	/** API 19 and up. */
	private static class KitKat extends JellyBean {

		@Override
		public void setExact(AlarmManager manager, int type, long triggerAt, PendingIntent operation) {
			// Plain set may be batched and delayed from level 19, so setExact is used to ask for
			// delivery at triggerAt.
			manager.setExact(type, triggerAt, operation);
		}
	}
}
