package com.evlalio.alsalah.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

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
import android.widget.TextView;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.activities.Home;
import com.evlalio.alsalah.model.CalcModel;
import com.evlalio.alsalah.model.CalcResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The home-screen widget: configured with a saved place, drawn by its size, opening the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetTest.TextsSet.class)
public class WidgetTest {

	/** Keeps the texts that text views are given, so the words drawn into the widget can be read. */
	@Implements(TextView.class)
	public static class TextsSet extends ShadowTextView {
		static final List<String> texts = new ArrayList<String>();

		@Implementation
		protected void setText(CharSequence text, TextView.BufferType type) {
			if (text != null && text.length() > 0)
				texts.add(text.toString());
			reflector(TextSetter.class, realView).setText(text, type);
		}
	}

	@ForType(TextView.class)
	interface TextSetter {
		@Direct
		void setText(CharSequence text, TextView.BufferType type);
	}

	private static final long DAY = 86400000;
	private final TimeZone zone = TimeZone.getDefault();
	private final Application app = RuntimeEnvironment.getApplication();
	private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
	private final ShadowAppWidgetManager host = shadowOf(manager);

	@After
	public void terminate() {
		AndroKit.destroy();
		TimeZone.setDefault(zone);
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

	/** The host tells the provider the widget's new size, and the provider draws it. */
	private void resize(int id, int width, int height) {
		Bundle size = new Bundle();
		size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, width);
		size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, height);
		manager.updateAppWidgetOptions(id, size);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(app, WidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, size));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void resizeRedrawsByTheNewSizeTapOpensHomeAndDeleteForgetsThePlace() {
		// The platform keeps widget options for the process, so this widget has an id of its own.
		int id = 8;
		configure(id);
		resize(id, 296, 74);
		Bitmap bar = shown(id);
		assertEquals(296, bar.getWidth());
		assertEquals(74, bar.getHeight());
		// The vendor's resize broadcast gives the size in cells, 74 each.
		app.sendBroadcast(new Intent("com.sec.android.widgetapp.APPWIDGET_RESIZE").setClass(app, WidgetProvider.class)
				.putExtra("widgetId", id).putExtra("widgetspanx", 2).putExtra("widgetspany", 2));
		ShadowLooper.idleMainLooper();
		assertEquals(148, shown(id).getHeight());

		// One cell names the current and the next prayer by the device's clock: between Zuhr and
		// Asr, then between Maghrib and Ahmar, with the device's zone set so. At most one of the
		// two moments is the same time of day in UTC.
		CalcResult day = CalcModel.getInstance().compute(AndroKit.getInstance().getAppSettings().getWidgetLocation(id));
		long[] moments = { (day.getZuhr().getTime() + day.getAsr().getTime()) / 2,
				(day.getMaghrib().getTime() + day.getAhmar().getTime()) / 2 };
		String[] shown = { "[Zuhr, Asr]", "[Maghrib, Isha]" };
		for (int i = 0; i < moments.length; i++) {
			// The app's process starts again with the device in that zone.
			AndroKit.destroy();
			TimeZone.setDefault(new SimpleTimeZone((int) ((moments[i] - System.currentTimeMillis() % DAY + DAY + DAY / 2) % DAY - DAY / 2), "Test"));
			AndroKit.init(app);
			TextsSet.texts.clear();
			resize(id, 74, 74);
			assertEquals(shown[i], Arrays.asList(TextsSet.texts.get(0), TextsSet.texts.get(2)).toString());
		}

		host.getViewFor(id).findViewById(R.id.image).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(app, Home.class), started.getComponent());

		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, WidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		ShadowLooper.idleMainLooper();
		assertEquals("", AndroKit.getInstance().getAppSettings().getWidgetLocation(id).getCity());
	}
}
