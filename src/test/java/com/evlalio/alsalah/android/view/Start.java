package com.evlalio.alsalah.android.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlalio.alsalah.android.activities.Home;
import com.evlalio.alsalah.model.CalcModel;

import lookup.GeoLookupServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, under Robolectric as the app's host: the lookup stand-in runs and the app is pointed
 * at it, Android creates AlSalah from the manifest, then Home is created, started, resumed and
 * shown, and what the main screen shows is printed. Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		GeoLookupServer lookup = GeoLookupServer.proxyThisJvm();
		try {
			Home home = Robolectric.buildActivity(Home.class).setup().get();
			System.out.println(screen(home));
		} finally {
			lookup.stop();
		}
	}

	/** The header, then one line for each prayer time, the current one marked, then the next prayer. */
	public static String screen(Home home) {
		MainView main = (MainView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		ArchView arch = null;
		String date = "";
		for (int i = 0; i < main.header.getChildCount(); i++) {
			View v = main.header.getChildAt(i);
			if (v instanceof ArchView)
				arch = (ArchView) v;
			else if (v instanceof TextView)
				date = ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		sb.append(arch.place).append('\n').append(date).append(" / ").append(arch.hijri).append('\n');
		TimePanel panel = (TimePanel) main.chart.getCurrentView();
		for (int i = 0; i < panel.getChildCount(); i++) {
			TimeField field = (TimeField) panel.getChildAt(i);
			sb.append(field.getBackground() != null ? "> " : "  ");
			for (int j = 0; j < field.getChildCount(); j++) {
				View v = field.getChildAt(j);
				if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
					sb.append(((TextView) v).getText()).append(j == 0 ? "\t" : "");
			}
			sb.append('\n');
		}
		return sb.append("Next: ").append(CalcModel.getInstance().getNext().getName()).toString();
	}
}
