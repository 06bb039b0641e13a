/*
 * Stacks six TimeField rows vertically, one per daily prayer, and passes timings, selection and
 * text size on to each. Unlike TimePanel it sets no padding or weight sum, and it adds
 * setTextSizes, which applies one SalahField.Size to every row. The settings object is read once
 * at construction, and its variation flag is checked on each showTimings call.
 */
package com.evlalio.alsalah.android.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.Preferences;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.alsalah.android.view.TimeField;
import com.evlalio.alsalah.engine.SalahTime;
import com.evlalio.alsalah.model.CalcResult;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;

public class SalahPanel extends LinearLayout {

	private final Preferences prefs = AndroKit.getInstance().getAppSettings();

	private TimeField fajr, asr, isha, zuhr, shurooq, maghrib;

	public SalahPanel(Context context) {
		super(context);
		createContent();
	}
	// initialization helpers
	private TimeField addField(String label) {
		TimeField field = new TimeField(getContext());
		addView(field, Tools.linearParam(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		field.setLabel(Resource.getString(label.toLowerCase()));
		return field;
	}

	private void createContent() {
    setOrientation(VERTICAL);
    setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);

    fajr = addField("Fajr");
    shurooq = addField("Shurooq");
    zuhr = addField("Zuhr");
    asr = addField("Asr");
    maghrib = addField("Maghrib");
    isha = addField("Isha");
	}

	public void setSelection(SalahTime time) {
		fajr.updateSelection(time, UIFactory.selector);
		// Shurooq is marked with the forbidden drawable instead of the normal selector.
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

    // When variation is on, differences are shown for Fajr, Shurooq and Maghrib only and the rest
    // are cleared with false; with the flag off, all six are cleared with true.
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
