/*
 * Builds a vertical column of six TimeField rows, one per daily prayer from Fajr to Isha, and
 * passes display updates on to them. The constructor lays out the rows once. After that,
 * showTimings pushes a CalcResult's times and optional day-to-day differences into each row, and
 * setSelection marks the row that matches a given SalahTime. The variation preference is checked
 * on each showTimings call, so changing it takes effect on the next refresh.
 */
package com.evlalio.alsalah.android.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.Preferences;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.alsalah.engine.SalahTime;
import com.evlalio.alsalah.model.CalcResult;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.android.bc.Wrapper;

/**
 * Vertical panel listing the daily salah times, one field per prayer.
 */
@SuppressWarnings("WeakerAccess")
public class TimePanel extends LinearLayout {

	/**
	 * Read once when the panel is constructed; later calls reuse this same settings object.
	 */
	private final Preferences prefs = AndroKit.getInstance().getAppSettings();

	private TimeField fajr;
	private TimeField asr;
	private TimeField isha;
	private TimeField zuhr;
	private TimeField shurooq;
	private TimeField maghrib;

	public TimePanel(Context context) {
		super(context);
		createContent();
	}
	// initialization helpers
	private TimeField addField(String label) {
		TimeField field = new TimeField(getContext());
		Wrapper.getInstance().setPaddingRelative(field, UIFactory.more, UIFactory.less, UIFactory.pad, UIFactory.less);
		addView(field, Tools.linearParam(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		field.setLabel(Resource.getString(label.toLowerCase()));
		return field;
	}

	private void createContent() {
    setOrientation(VERTICAL);
    setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
    setPadding(UIFactory.more, UIFactory.pad, UIFactory.more, 0);
    // The weight sum of 14 is the total against which the rows' layout weights are divided.
    setWeightSum(14);

    // Rows are added in call order, so this sequence sets their top-to-bottom order on screen.
    fajr = addField("Fajr");
    shurooq = addField("Shurooq");
    zuhr = addField("Zuhr");
    asr = addField("Asr");
    maghrib = addField("Maghrib");
    isha = addField("Isha");
	}

	public void setSelection(SalahTime time) {
		fajr.updateSelection(time, UIFactory.selector);
		// Shurooq gets UIFactory.forbidden rather than the selector drawable, so a selected
		// Shurooq row is highlighted differently from the other five.
		shurooq.updateSelection(time, UIFactory.forbidden);
		zuhr.updateSelection(time, UIFactory.selector);
		asr.updateSelection(time, UIFactory.selector);
		maghrib.updateSelection(time, UIFactory.selector);
		isha.updateSelection(time, UIFactory.selector);
	}

	public void showTimings(CalcResult calcResult) {
		fajr.setTime(calcResult.getFajr());
		shurooq.setTime(calcResult.getShurooq());
		zuhr.setTime(calcResult.getZuhr());
		asr.setTime(calcResult.getAsr());
		maghrib.setTime(calcResult.getMaghrib());
		isha.setTime(calcResult.getIsha());

		// Only Fajr, Shurooq and Maghrib receive a difference; the other three are cleared with
		// false, while the else branch clears all six with true.
		if (prefs.isShowTimeVariation()) {
			fajr.setDiff(calcResult.getNextFajrDiff());
			shurooq.setDiff(calcResult.getNextShurooqDiff());
			zuhr.clearDiff(false);
			asr.clearDiff(false);
			maghrib.setDiff(calcResult.getNextMaghribDiff());
			isha.clearDiff(false);
		} else {
			fajr.clearDiff(true);
			zuhr.clearDiff(true);
			asr.clearDiff(true);
			shurooq.clearDiff(true);
			maghrib.clearDiff(true);
			isha.clearDiff(true);
		}
	}

}
