/*
 * Lays out six SalahField views, one per daily prayer, in a single row or column chosen by the
 * constructor's orientation, and passes timings, selection and text size on to them. showTimings
 * must come before setSelection, because each SalahField compares the selected time with the time
 * it last received.
 */
package com.evlalio.alsalah.android.widget;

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

@SuppressWarnings("WeakerAccess")
public class SalahStrip extends LinearLayout {

	private final Preferences prefs = AndroKit.getInstance().getAppSettings();

	private SalahField fajr, asr, isha, zuhr, shurooq, maghrib;

  /**
   * One LayoutParams instance is shared by all six fields: vertical strips fill the width and wrap
   * the height, while horizontal strips wrap the width and fill the height.
   */
  private final LayoutParams lp;

	public SalahStrip(Context context, int orientation) {
		super(context);
    // Assigned before createContent, because addField reads lp and would otherwise see it still
    // null.
    lp = (orientation == VERTICAL)
        ? Tools.linearParam(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1)
        : Tools.linearParam(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);

    setOrientation(orientation);
		createContent();
	}
	// initialization helpers
	private SalahField addField(String label) {
		SalahField field = new SalahField(getContext());
		addView(field, lp);
		// The label is looked up by its lowercased name, so "Maghrib" uses the "maghrib" string.
		field.setLabel(Resource.getString(label.toLowerCase()));
		return field;
	}

	private void createContent() {
		setGravity(Gravity.CENTER);

    fajr = addField("Fajr");
    shurooq = addField("Shurooq");
    zuhr = addField("Zuhr");
    asr = addField("Asr");
    maghrib = addField("Maghrib");
    isha = addField("Isha");
	}

	public void setSelection(SalahTime time) {
		fajr.updateSelection(time, UIFactory.selector);
		// Shurooq uses the forbidden drawable rather than the selector when it matches.
		shurooq.updateSelection(time, UIFactory.forbidden);
		zuhr.updateSelection(time, UIFactory.selector);
		asr.updateSelection(time, UIFactory.selector);
		maghrib.updateSelection(time, UIFactory.selector);
		isha.updateSelection(time, UIFactory.selector);
	}

  public void setTextSizes(SalahField.Size size) {
    fajr.setTextSize(size);
    shurooq.setTextSize(size);
    zuhr.setTextSize(size);
    asr.setTextSize(size);
    maghrib.setTextSize(size);
    isha.setTextSize(size);
  }

	public void showTimings(CalcResult calcResult) {
		fajr.setTime(calcResult.getFajr());
		shurooq.setTime(calcResult.getShurooq());
		zuhr.setTime(calcResult.getZuhr());
		asr.setTime(calcResult.getAsr());
		maghrib.setTime(calcResult.getMaghrib());
		isha.setTime(calcResult.getIsha());

		// With variation on, Fajr, Shurooq and Maghrib show a signed difference, while the others
		// are emptied but stay visible and keep their fixed-width space; with it off, every
		// field's difference view is set to GONE.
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
