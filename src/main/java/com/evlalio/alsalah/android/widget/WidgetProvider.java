/*
 * Renders prayer times as a home-screen widget by building an ordinary Android view tree off
 * screen, measuring and laying it out by hand, and pushing its drawing-cache bitmap into a
 * RemoteViews image. onUpdate, onAppWidgetOptionsChanged and the resize broadcast handled in
 * onReceive all end in updateWidget, which looks up the widget's stored location and calls
 * createView. createView picks one of three layouts from the widget's minimum width and height: a
 * cell with the current and next prayer, a bar of six prayer times, or a full panel. The
 * per-widget location lives in app settings and is removed in onDeleted.
 */
package com.evlalio.alsalah.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.evlalio.alsalah.ColorScheme;
import com.evlalio.alsalah.R;
import com.evlalio.alsalah.Toolkit;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.alsalah.android.activities.Home;
import com.evlalio.alsalah.android.widget.SalahField.Size;
import com.evlalio.alsalah.engine.SalahTime;
import com.evlalio.alsalah.model.CalcModel;
import com.evlalio.alsalah.model.CalcResult;
import com.evlalio.alsalah.model.Location;
import com.evlalio.android.Tools;
import com.evlalio.android.bc.Wrapper;

public class WidgetProvider extends AppWidgetProvider {

	/**
	 * Builds one stacked name-over-time field. Both TextViews get weight 1 with fill-parent size,
	 * so they split the field's height evenly. Only SMALLER picks the smaller text size; MEDIUM
	 * and LARGE both use textNormal.
	 */
	private LinearLayout createField(Context context, String name, String time, Tools tools, SalahField.Size size) {

		LinearLayout.LayoutParams par =
					Tools.linearParam(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);

        TextView t1 = tools.newText(name);
		t1.setTextColor(UIFactory.prayer);
		t1.setGravity(Gravity.CENTER);
		tools.setTextSize(t1, size == Size.SMALLER ? UIFactory.textSmaller : UIFactory.textNormal);

		TextView t2 = tools.newText(time);
		t2.setTextColor(ColorScheme.timing);
		t2.setGravity(Gravity.CENTER);
		tools.setTextSize(t2, size == Size.SMALLER ? UIFactory.textSmaller : UIFactory.textNormal);

		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.CENTER);
		l.addView(t1, par);
		l.addView(t2, par);

		return l;
	}

    /**
     * Lays out all six daily times, Fajr through Isha, in one row or column. A square widget
     * counts as vertical because the test is height >= width. Each field gets a sixth of the long
     * side by integer division, so a height of 110 gives fields of 18 each before px scaling.
     */
    private View createTimeBar(Context context, Location location, int width, int height, SalahField.Size size) {

	    Tools tools = Tools.createNoIdInstance(context);

        boolean is24h = Toolkit.getInstance().getAppSettings().is24Hour();
	    boolean vertical = height >= width;

        CalcResult result = CalcModel.getInstance().compute(location);

        LinearLayout.LayoutParams par;
	    if (vertical) //noinspection SuspiciousNameCombination
		    par = Tools.linearParam(tools.px(width), tools.px(height/6), 1);
	    else //noinspection SuspiciousNameCombination
		    par = Tools.linearParam(tools.px(width/6), tools.px(height), 1);

	    LinearLayout ll = new LinearLayout(context);
	    ll.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
	    ll.addView(createField(context, result.getFajr().getName(), result.getFajr().formatTime(is24h), tools, size), par);
	    ll.addView(createField(context, result.getShurooq().getName(), result.getShurooq().formatTime(is24h), tools, size), par);
	    ll.addView(createField(context, result.getZuhr().getName(), result.getZuhr().formatTime(is24h), tools, size), par);
	    ll.addView(createField(context, result.getAsr().getName(), result.getAsr().formatTime(is24h), tools, size), par);
	    ll.addView(createField(context, result.getMaghrib().getName(), result.getMaghrib().formatTime(is24h), tools, size), par);
	    ll.addView(createField(context, result.getIsha().getName(), result.getIsha().formatTime(is24h), tools, size), par);

	    // The view is never attached to a window, so it must be measured and laid out by hand at
	    // the widget's pixel size; with the drawing cache enabled, updateWidget can then read it
	    // back as a bitmap through getDrawingCache.
	    ll.measure(tools.px(width), tools.px(height));
        ll.layout(0, 0, tools.px(width), tools.px(height));
        ll.setDrawingCacheEnabled(true);

        return ll;
    }

	/**
	 * Shows only two fields, the current and the next prayer, each taking half of the long side. A
	 * widget no larger than cellOne both ways is stacked vertically whatever the height >= width
	 * test gave.
	 */
	private View createTimeCell(Context context, Location location, int width, int height, SalahField.Size size) {

		Tools tools = Tools.createNoIdInstance(context);

		boolean is24h = Toolkit.getInstance().getAppSettings().is24Hour();
		boolean vertical = height >= width;

		// if we are so small, we can only run vertical!
		if (width <= UIFactory.cellOne && height <= UIFactory.cellOne)
			vertical = true;

		// Both the current and the next prayer are looked up against the model's zone time, so the
		// cell shows what is due now and what follows it.
		CalcModel model = CalcModel.getInstance();
		CalcResult result = model.compute(location);
		SalahTime curr = CalcModel.getCurrent(result, model.zoneTimeMillis());
		SalahTime next = CalcModel.getNext(result, model.zoneTimeMillis());

        LinearLayout.LayoutParams par;
		if (vertical) //noinspection SuspiciousNameCombination
			par = Tools.linearParam(tools.px(width), tools.px(height/2), 1);
		else //noinspection SuspiciousNameCombination
			par = Tools.linearParam(tools.px(width/2), tools.px(height), 1);

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		ll.addView(createField(context, curr.getName(), curr.formatTime(is24h), tools, size), par);
		ll.addView(createField(context, next.getName(), next.formatTime(is24h), tools, size), par);

		ll.measure(tools.px(width), tools.px(height));
		ll.layout(0, 0, tools.px(width), tools.px(height));
		ll.setDrawingCacheEnabled(true);

		return ll;
	}

	/**
	 * Shows every timing in a SalahPanel with the current prayer selected, under a line naming the
	 * location.
	 */
	private View createTimePanel(Context context, Location location, int width, int height, SalahField.Size size) {

		Tools tools = Tools.createNoIdInstance(context);

		CalcModel model = CalcModel.getInstance();
		CalcResult result = model.compute(location);
		SalahPanel pan = new SalahPanel(context);
		pan.showTimings(result);
		pan.setPadding(UIFactory.gap, 0, 0, 0);
		pan.setSelection(CalcModel.getCurrent(result, model.zoneTimeMillis()));
        pan.setTextSizes(size);

		TextView txtLoc = tools.newText(location.toLongString());
		txtLoc.setGravity(Gravity.CENTER);
		txtLoc.setTextColor(UIFactory.hijri);
		tools.setTextSize(txtLoc, size == Size.SMALLER ? UIFactory.textSmaller : UIFactory.textNormal);

		LinearLayout.LayoutParams par20 = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.FILL_PARENT,
																	 LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(UIFactory.gap, 0, UIFactory.gap, 0);
		layout.addView(txtLoc, par20);

		// Widgets over cellThree both ways replace the gap padding set above with xpad and narrow
		// the panel by 40 instead of 10. In both cases 25 is taken off the height, leaving room
		// for the location line above the panel.
		if (width > UIFactory.cellThree && height > UIFactory.cellThree) {
			layout.setPadding(UIFactory.xpad, 0, UIFactory.xpad, 0);
			layout.addView(pan, tools.px(width-40), tools.px(height-25));
		} else
			layout.addView(pan, tools.px(width-10), tools.px(height-25));

		layout.measure(tools.px(width-10), tools.px(height));
		layout.layout(0, 0, tools.px(width), tools.px(height));
		layout.setDrawingCacheEnabled(true);

		return layout;
	}

    /**
     * Chooses the layout from the minimum size options, falling back to cellTwo when a key is
     * missing. Tests run in order and the first match wins, so a short widget with width strictly
     * between cellOne and cellThree takes the MEDIUM cell before the bar test is reached, and a
     * narrow widget with height above cellOne up to cellThree does the same.
     */
    private View createView(Context context, Location location, Bundle opt) {

        int width = opt.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, UIFactory.cellTwo);
        int height = opt.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, UIFactory.cellTwo);

		System.out.println(width + " ----------------> " + height);

		if (width <= UIFactory.cellOne && height <= UIFactory.cellOne)
			return createTimeCell(context, location, width, height, Size.SMALLER);

		if (width > UIFactory.cellOne && width < UIFactory.cellThree && height <= UIFactory.cellOne)
			return createTimeCell(context, location, width, height, Size.MEDIUM);

		if (width <= UIFactory.cellOne && height > UIFactory.cellOne && height <= UIFactory.cellThree)
			return createTimeCell(context, location, width, height, Size.MEDIUM);

		if (width > UIFactory.cellTwo && height <= UIFactory.cellOne)
			return createTimeBar(context, location, width, height, Size.SMALLER);

		if (width <= UIFactory.cellOne && height > UIFactory.cellTwo)
			return createTimeBar(context, location, width, height, Size.SMALLER);

		// Panels are tried largest first, so a size over cellThree both ways gets LARGE instead of
		// being caught by the cellTwo or cellOne tests below.
		if (width > UIFactory.cellThree && height > UIFactory.cellThree)
			return createTimePanel(context, location, width, height, Size.LARGE);

		if (width > UIFactory.cellTwo && height > UIFactory.cellTwo)
			return createTimePanel(context, location, width, height, Size.MEDIUM);

		if (width > UIFactory.cellOne && height > UIFactory.cellOne)
			return createTimePanel(context, location, width, height, Size.SMALLER);

		// Any size the earlier tests miss gets the smallest two-field cell.
		return createTimeCell(context, location, width, height, Size.SMALLER);
    }

	/**
	 * Handles the resize broadcast matched in onReceive, whose extras carry the widget id and span
	 * counts instead of a size bundle. Each span counts as 74, so spans of 2 by 3 become a width
	 * of 148 and a height of 222, which then go through onAppWidgetOptionsChanged like a normal
	 * resize. A missing extra defaults to 0, and then nothing is updated.
	 */
	private void onTouchWiz(Context context, Intent intent) {
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);

		int id  = intent.getIntExtra("widgetId", 0);
		int x  = intent.getIntExtra("widgetspanx", 0);
		int y  = intent.getIntExtra("widgetspany", 0);
		if ((id > 0) && (x > 0) && (y > 0)) {
			Bundle opts = new Bundle();
			opts.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, y*74);
			opts.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, x*74);
			onAppWidgetOptionsChanged(context, mgr, id, opts);
		}
	}

	/**
	 * Renders one widget: reads that widget's location from app settings, builds the view off
	 * screen, copies its bitmap into the image of the widget layout and makes a tap open the Home
	 * activity. The PendingIntent uses request code 0 and no flags, so every widget gets the same
	 * one.
	 */
	private void updateWidget(Context context, AppWidgetManager man, int appWidgetId, Bundle opt) {

		AndroKit tk = AndroKit.getInstance();
		Location location = tk.getAppSettings().getWidgetLocation(appWidgetId);

		Intent appIntent = new Intent(context, Home.class);
		PendingIntent aclk = PendingIntent.getActivity(context, 0, appIntent, 0);

		// Build the widget update for today
		View view = createView(context, location, opt);
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
		// getDrawingCache returns the rendered view here only because each create method enabled
		// the cache after laying the view out.
		updateViews.setImageViewBitmap(R.id.image, view.getDrawingCache());
		updateViews.setOnClickPendingIntent(R.id.image, aclk);

		// Push update for this widget to the home screen
		man.updateAppWidget(appWidgetId, updateViews);
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
	                                      Bundle newOptions) {
		// Missing sizes fall back to cellTwo, matching the default in createView. The new size is
		// written into the fetched options bundle, and the widget is redrawn from that bundle.
		Bundle opt = Wrapper.getInstance().getAppWidgetOptions(appWidgetManager, appWidgetId);
		int width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, UIFactory.cellTwo);
		int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, UIFactory.cellTwo);
		opt.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, width);
		opt.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, height);

		updateWidget(context, appWidgetManager, appWidgetId, opt);
	}

	@Override
	public void onDeleted(Context context, int[] widgetIds) {
		super.onDeleted(context, widgetIds);


		// Each deleted id's saved location is removed, so settings keep no entries for widgets
		// that are gone.
		for (Integer widgetId: widgetIds)
			AndroKit.getInstance().getAppSettings().deleteWidgetLocation(widgetId);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The resize broadcast is handled first, and super still runs afterwards so the standard
		// widget callbacks are dispatched as usual.
		if(intent.getAction().contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE"))
			onTouchWiz(context, intent);

		super.onReceive(context, intent);
	}

	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Each id is redrawn with its current options bundle from Wrapper, so the chosen layout
        // keeps matching the widget's last known size.
        for (int appWidgetId: appWidgetIds)
	        updateWidget(context, appWidgetManager, appWidgetId, Wrapper.getInstance().getAppWidgetOptions(appWidgetManager, appWidgetId));
    }
}
