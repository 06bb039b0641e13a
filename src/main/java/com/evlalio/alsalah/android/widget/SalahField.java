/*
 * Shows one prayer's name and time as a label plus a row of single-character TextViews: two hour
 * digits, a colon, two minute digits, an AM/PM marker and a small signed difference. createContent
 * builds the layout once, placing the label according to the RTL preference. setTime splits a
 * SalahTime into digits using the 12/24-hour preference and remembers it, so later updateSelection
 * calls can compare against it. setDiff and clearDiff touch only the difference view, and
 * setTextSize restyles all the views after construction.
 */
package com.evlalio.alsalah.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.Preferences;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.alsalah.engine.SalahTime;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.android.bc.Wrapper;
import com.evlalio.util.Utils;

public class SalahField extends LinearLayout {
	public enum Size { MICRO, TINY, SMALLER, SMALL, MEDIUM, LARGE }

	private SalahTime time;

  /**
   * Created during field initialization, before the constructor body runs, so the TextView fields
   * below can be built from it.
   */
  private Tools T = new Tools(getContext());
	private TextView sf = T.newText();
  private TextView h1 = T.newText();
  private TextView h2 = T.newText();
  private TextView m1 = T.newText();
  private TextView m2 = T.newText();
  private TextView cl = T.newText();
  private TextView ap = T.newText();
  private TextView df = T.newText();

  private final AndroKit kit = AndroKit.getInstance();
  private final Preferences prefs = kit.getAppSettings();

	public SalahField(Context context) {
		super(context);
    T.stamp(this);
		createContent();
	}

	private void createContent() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// Layout direction is forced to left-to-right so the hour and minute digits keep their
		// order even when the RTL preference moves the label.
		Wrapper.getInstance().setLayoutDirection(this, Wrapper.LayoutDirection.LAYOUT_DIRECTION_LTR);

		boolean rtl = prefs.isRtl();
    // In LTR mode the label goes above the time row; in RTL mode it is added after the row, below
    // it, right-aligned and padded.
    if (!rtl) {
      addView(sf, Tools.linearParam(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
      sf.setGravity(Gravity.CENTER);
    }
    sf.setEllipsize(TextUtils.TruncateAt.END);
    LayoutParams smParams = Tools.linearParam(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // create row
    LinearLayout row = new LinearLayout(getContext());
    row.setOrientation(HORIZONTAL);
    row.setGravity(Gravity.CENTER);

    setTextAttr(sf, UIFactory.textSmall, UIFactory.prayer, UIFactory.fontBold);
    setTextAttr(h1, UIFactory.textSmaller, UIFactory.timing, null);
    setTextAttr(h2, UIFactory.textSmaller, UIFactory.timing, null);
    setTextAttr(m1, UIFactory.textSmaller, UIFactory.timing, null);
    setTextAttr(m2, UIFactory.textSmaller, UIFactory.timing, null);
    setTextAttr(ap, UIFactory.textSmaller, UIFactory.timing, null);
    setTextAttr(df, UIFactory.textTiny, UIFactory.script, null);
    row.addView(h1, smParams);
    row.addView(h2, smParams);
    cl = T.newLabel(":");
    setTextAttr(cl, UIFactory.textSmaller, UIFactory.timing, null);
    row.addView(cl);
    row.addView(m1, smParams);
    row.addView(m2, smParams);

    // The AM/PM view gets a fixed width equal to the wider of the first characters of the am and
    // pm strings, so switching between them does not shift the row; its top margin is a quarter of
    // the last measured glyph height.
    Rect rect = new Rect();
    ap.getPaint().getTextBounds(Resource.getString(R.string.am), 0, 1, rect);
    int width = rect.width();
    ap.getPaint().getTextBounds(Resource.getString(R.string.pm), 0, 1, rect);
    width = Math.max(width, rect.width());
    ap.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    LayoutParams params = Tools.linearParam(width, LayoutParams.WRAP_CONTENT);
    params.setMargins(0, rect.height() >> 2, 0, 0);
    row.addView(ap, params);

    LinearLayout col = new LinearLayout(getContext());
    col.setOrientation(LinearLayout.HORIZONTAL);
    col.setPadding((int) UIFactory.TWO, 0, 0, 0);
    // The difference view is as wide as the text "-19", which fits three characters such as a sign
    // and two digits; a bottom margin of half its height raises it beside the time.
    df.getPaint().getTextBounds("-19", 0, 3, rect);
    df.setGravity(Gravity.TOP | Gravity.LEFT);
    params = Tools.linearParam(rect.width(), LayoutParams.WRAP_CONTENT);
    params.setMargins(0, 0, 0, rect.height() >> 1);
    col.addView(df, params);
    row.addView(col, smParams);
    // add row
    addView(row, Tools.linearParam(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));

    if (rtl) {
      addView(sf, Tools.linearParam(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
      sf.setGravity(Gravity.RIGHT);
      T.setPadding(sf, 7, 0, 3, 1);
    }
	}

	private void setTextAttr(TextView label, int size, int color, Typeface tf) {
    T.setTextSize(label, size);
		label.setTextColor(color);
    if (tf != null) label.setTypeface(tf);
	}

	/**
	 * Writes a number into two digit views: 12 gives "1" and "2"; 7 gives "0" and "7" when dig is
	 * true (minutes) or "" and "7" when false (hours); a negative value or one longer than two
	 * digits shows "*" in both.
	 */
	private void setTime(short value, TextView v1, TextView v2, boolean dig) {
		String s = value + "";
		if (value < 0 || s.length() == 0 || s.length() > 2) {
			v1.setText("*");
			v2.setText("*");
		} else if (s.length() == 2) {
			v1.setText(kit.toLangString(s.charAt(0)));
			v2.setText(kit.toLangString(s.charAt(1)));
		} else {
			v1.setText(kit.toLangString(dig ? "0" : ""));
			v2.setText(kit.toLangString(s.charAt(0)));
		}

	}

	/**
	 * Passing true hides the difference view entirely (GONE); false empties it but keeps it
	 * VISIBLE, so its fixed width still holds space in the row.
	 */
	public void clearDiff(boolean gone) {
		df.setText("");
		final int visibility = gone ? GONE : VISIBLE;
		if (df.getVisibility() != visibility) df.setVisibility(visibility);
	}

	/**
	 * Positive values get an explicit plus sign: 5 shows "+5", -3 shows "-3" and 0 shows "0".
	 */
	public void setDiff(int diff) {
		if (df.getVisibility() != VISIBLE) df.setVisibility(VISIBLE);
		df.setText(kit.toLangString(((diff > 0) ? "+" : "") + diff));
	}

	public void setLabel(String label) {
		sf.setText(label);
	}

  public void setTextSize(Size size) {
    // MICRO, TINY and SMALLER fall through to the same size as SMALL; the difference view stays at
    // the tiny size whatever is chosen.
    int sz = switch (size) {
      case LARGE -> UIFactory.textBig;
      case MEDIUM -> UIFactory.textNormal;
      case SMALL -> UIFactory.textSmall;
      default -> UIFactory.textSmall;
    };
    setTextAttr(sf, sz, UIFactory.prayer, UIFactory.fontBold);
    setTextAttr(h1, sz, UIFactory.timing, null);
    setTextAttr(h2, sz, UIFactory.timing, null);
    setTextAttr(cl, sz, UIFactory.timing, null);
    setTextAttr(m1, sz, UIFactory.timing, null);
    setTextAttr(m2, sz, UIFactory.timing, null);
    setTextAttr(ap, sz, UIFactory.timing, null);
    setTextAttr(df, UIFactory.textTiny, UIFactory.script, null);
  }

  public void setTime(SalahTime time) {
		// Stored so that updateSelection can compare against it; setTime must run before a
		// selection can match.
		this.time = time;

		short hour = time.getHour();
		short min = time.getMinutes();

		// In 12-hour mode, 13 shows 1 with pm, 0 shows 12 with am, 12 stays 12 with pm, and 24
		// counts as am and becomes 12; in 24-hour mode the marker is hidden and 24 becomes 0.
		if (!prefs.is24Hour()) {
			if (ap.getVisibility() != VISIBLE) ap.setVisibility(VISIBLE);
			ap.setText((hour > 11 && hour < 24) ? R.string.pm : R.string.am);
			if (hour > 12) hour -= 12;
			else if (hour == 0) hour = 12;
		} else {
			ap.setText("");
			if (ap.getVisibility() != GONE) ap.setVisibility(GONE);
			hour = (hour == 24) ? 0 : hour;
		}
		
		setTime(hour, h1, h2, false);
		setTime(min, m1, m2, true);
	}

	public void updateSelection(SalahTime time, Drawable selector) {
		// The drawable is applied only when the given time equals the one last passed to setTime;
		// otherwise the background is removed.
		setBackgroundDrawable(Utils.equals(time, this.time) ? selector : null);
	}

}
