/*
 * Lets the user pick a saved location for a home-screen app widget. onCreate reads the widget id
 * from the launching intent and lists every stored location. Tapping one saves it for that widget
 * in the app settings, returns RESULT_OK with the id, requests a widget update and closes the
 * activity.
 */
package com.evlalio.alsalah.android.widget;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.Helper;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.alsalah.android.db.LocationStore;
import com.evlalio.android.Tools;

public class WidgetConfig extends ListActivity implements AdapterView.OnItemClickListener {

  private final LocationStore locations = AndroKit.getInstance().getLocationManager();

  /**
   * Stays 0 when the launching intent has no extras.
   */
  private int widgetId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Find the widget id from the intent.
    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    if (extras != null) {
      // Falls back to INVALID_APPWIDGET_ID when extras exist but lack the id.
      widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
          AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    // initialize the list view
    setListAdapter(new LocationAdapter());
    // A cache color hint of 0 (transparent) keeps the list's background visible while scrolling.
    getListView().setCacheColorHint(0);
    getListView().setOnItemClickListener(this);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The list position indexes directly into the location store, which matches the adapter's
    // order.
    AndroKit.getInstance().getAppSettings().setWidgetLocation(widgetId, locations.get(position));

    Intent result = new Intent();
    // The widget host reads the id from this result to confirm that configuration is done.
    result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    setResult(RESULT_OK, result);
    Helper.sendWidgetUpdate(this, widgetId);
    finish();
  }

  private class LocationAdapter extends BaseAdapter {
    private Tools T = new Tools(WidgetConfig.this);

    @Override
    public int getCount() {
      return locations.size();
    }

    @Override
    public Object getItem(int idx) {
      return locations.get(idx);
    }

    @Override
    public long getItemId(int idx) {
      // Positions double as item ids.
      return idx;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
      TextView tv;
      // A new TextView is styled only when no recycled view is passed in; a recycled view keeps
      // its styling and only has its text replaced.
      if (view == null) {
        tv = new TextView(parent.getContext());
        tv.setEllipsize(TextUtils.TruncateAt.END);
        T.setPadding(tv, UIFactory.pad, UIFactory.more, UIFactory.pad, UIFactory.more);
        tv.setGravity(Gravity.FILL_HORIZONTAL);
        T.setTextSize(tv, UIFactory.textBigger);
      } else {
        tv = (TextView) view;
      }
      tv.setText(locations.get(position).toString());
      return tv;
    }
  }
}
