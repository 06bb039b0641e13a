package com.evlalio.alsalah.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.activities.Home;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The home-screen widget: configured with a saved place, drawn by its size, opening the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
	private final ShadowAppWidgetManager host = shadowOf(manager);

	@After
	public void terminate() {
		AndroKit.destroy();
	}

	/** The host binds a new widget and opens its configure activity; the second saved place is picked. */
	private WidgetConfig configure(int id) {
		host.bindAppWidgetId(id, new ComponentName(app, WidgetProvider.class));
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		WidgetConfig config = Robolectric.buildActivity(WidgetConfig.class, intent).setup().get();
		shadowOf(config.getListView()).performItemClick(1);
		ShadowLooper.idleMainLooper();
		return config;
	}

	private Bitmap shown(int id) {
		ImageView image = host.getViewFor(id).findViewById(R.id.image);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	@Test
	public void configStoresThePickedPlaceAndDrawsTheWidget() {
		int id = 7;
		WidgetConfig config = configure(id);
		assertEquals("Madinah, Saudia Arabia", AndroKit.getInstance().getAppSettings().getWidgetLocation(id).toShortString());
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(config.isFinishing());
		// With no size from the host the widget takes the two-cell size, 148 square.
		Bitmap panel = shown(id);
		assertEquals(148, panel.getWidth());
		int[] pixels = new int[148 * 148];
		panel.getPixels(pixels, 0, 148, 0, 0, 148, 148);
		int drawn = 0;
		for (int p : pixels)
			if (Color.alpha(p) > 0)
				drawn++;
		assertTrue("the times are drawn", drawn > 100);
	}

	@Test
	public void resizeRedrawsByTheNewSizeTapOpensHomeAndDeleteForgetsThePlace() {
		// The platform keeps widget options for the process, so this widget has an id of its own.
		int id = 8;
		configure(id);
		Bundle size = new Bundle();
		size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 296);
		size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 74);
		// The host stores the new size and tells the provider.
		manager.updateAppWidgetOptions(id, size);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(app, WidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, size));
		ShadowLooper.idleMainLooper();
		Bitmap bar = shown(id);
		assertEquals(296, bar.getWidth());
		assertEquals(74, bar.getHeight());

		host.getViewFor(id).findViewById(R.id.image).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(app, Home.class), started.getComponent());

		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, WidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		ShadowLooper.idleMainLooper();
		assertEquals("", AndroKit.getInstance().getAppSettings().getWidgetLocation(id).getCity());
	}
}
