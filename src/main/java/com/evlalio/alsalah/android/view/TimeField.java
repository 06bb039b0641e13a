/*
 * Shows one prayer's name and time split into separate views: hour tens and ones, a colon, minute
 * tens and ones, an AM/PM marker and a small signed difference. The row is forced left-to-right so
 * the digits never mirror; the label goes first or last depending on the right-to-left setting.
 * setTime converts to 12- or 24-hour form and fills the digit pairs, and setDiff and clearDiff
 * manage the difference. setTextSize rescales every part, and updateSelection highlights the field
 * when the given time equals the last one set.
 */
package com.evlalio.alsalah.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.Preferences;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.alsalah.android.widget.SalahField;
import com.evlalio.alsalah.engine.SalahTime;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.android.bc.Wrapper;
import com.evlalio.util.Utils;

public class TimeField extends LinearLayout {

	/**
	 * Field initializers run after super(context), so getContext() is already valid here.
	 */
	private Tools T = new Tools(getContext());
	
	private TextView label = T.newText();
	
	/**
	 * Replaced in createContent by a label holding ":".
	 */
	private TextView colon = T.newText();
	private TextView hourTens = T.newText();
	private TextView hourOnes = T.newText();
	private TextView minuteTens = T.newText();
	private TextView minuteOnes = T.newText();
	private TextView amPm = T.newText();
	private TextView diff = T.newText();
	
	private final AndroKit kit = AndroKit.getInstance();
	private final Preferences prefs = kit.getAppSettings();
	
	private SalahTime time;
	
	public TimeField(Context context) {
		super(context);
        T.stamp(this);
        createContent();
	}

    private void createContent() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
		// Forced left-to-right, so the digit order stays hour-then-minute even in right-to-left
		// layouts.
		Wrapper.getInstance().setLayoutDirection(this, Wrapper.LayoutDirection.LAYOUT_DIRECTION_LTR);

		boolean rtl = prefs.isRtl();

		if (!rtl) {
			addView(label, Tools.linearParam(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
			label.setGravity(Gravity.LEFT);
			T.setPadding(label, 3, 0, 7, 1);
		}
			// The label is styled in both directions; only where it is added depends on rtl.
			setTextAttr(label, UIFactory.textBig, UIFactory.prayer, UIFactory.fontBold);
        
		setTextAttr(hourTens, UIFactory.textHuge, UIFactory.timing, null);
		setTextAttr(hourOnes, UIFactory.textHuge, UIFactory.timing, null);
		setTextAttr(minuteTens, UIFactory.textHuge, UIFactory.timing, null);
		setTextAttr(minuteOnes, UIFactory.textHuge, UIFactory.timing, null);
		setTextAttr(amPm, UIFactory.textNormal, UIFactory.timing, null);
	
		setTextAttr(diff, UIFactory.textSmall, UIFactory.script, null);
		
		addView(hourTens);
		addView(hourOnes);

		colon = T.newLabel(":");
		setTextAttr(colon, UIFactory.textHuge, UIFactory.timing, null);
		addView(colon);

		addView(minuteTens);
		addView(minuteOnes);

		// Measures only the first character of the AM and PM strings and uses the wider as the
		// fixed marker width. The top margin is a quarter of the last measured (PM) height, for
		// example 20 px gives 5 px.
		Rect rect = new Rect();
		amPm.getPaint().getTextBounds(Resource.getString(R.string.am), 0, 1, rect);
		int width = rect.width();
		amPm.getPaint().getTextBounds(Resource.getString(R.string.pm), 0, 1, rect );
		width = Math.max(width, rect.width());

		amPm.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams alp = Tools.linearParam(width, LayoutParams.WRAP_CONTENT);
		alp.setMargins(0, rect.height() >> 2, 0, 0);
		addView(amPm, alp);
		
		LinearLayout bot = new LinearLayout(getContext());
		bot.setOrientation(HORIZONTAL);
		bot.setPadding((int)UIFactory.TWO, 0, 0, 0);
		
		// The difference is sized to fit "-19", three characters, and gets a bottom margin of half
		// that text's height, for example 16 px gives 8 px.
		diff.getPaint().getTextBounds("-19", 0, 3, rect);
		diff.setGravity(Gravity.TOP | Gravity.LEFT);
		LinearLayout.LayoutParams dlp = Tools.linearParam(rect.width(), LinearLayout.LayoutParams.WRAP_CONTENT);
		dlp.setMargins(0, 0, 0, rect.height() >> 1);
		bot.addView(diff, dlp);
		addView(bot);
		
		if (rtl) {
			addView(label, Tools.linearParam(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
			label.setGravity(Gravity.RIGHT);
			T.setPadding(label, 7, 0, 3, 1);
		}
		
    }

    private void setTextAttr(TextView text, int size, int color, Typeface bold) {
    	T.setTextSize(text, size);
    	text.setTextColor(color);
    	if (bold != null)
    		text.setTypeface(bold);
	}

	/**
	 * Splits a 0–99 value into two digit views, each passed through kit.toLangString. A single
	 * digit leaves the tens empty, or "0" when pad0s is set: minute 7 gives "0","7", and hour 7
	 * gives "","7". A negative or three-digit value shows "*" in both views.
	 */
	private void setTime(short value, TextView tens, TextView ones, boolean pad0s) {
		String amount = value + "";
		if (value >= 0 && amount.length() != 0 && amount.length() <= 2) {
			if (amount.length() == 2) {
				tens.setText(kit.toLangString(amount.charAt(0)));
				ones.setText(kit.toLangString(amount.charAt(1)));
			} else {
				tens.setText(kit.toLangString(pad0s?"0":""));
				ones.setText(kit.toLangString(amount.charAt(0)));
			}
		} else {
			tens.setText("*");
			ones.setText("*");
		}
	}
	
    /**
     * Empties the text; gone chooses GONE over VISIBLE. Visibility is set only when it changes.
     */
    public void clearDiff(boolean gone) {
    	diff.setText("");
    	int vis = gone?GONE:VISIBLE;
    	if (diff.getVisibility() != vis)
    		diff.setVisibility(vis);
	}


	/**
	 * Positive values get "+"; negative values already carry "-", and zero shows "0".
	 */
	public void setDiff(int value) {
		if (diff.getVisibility() != VISIBLE) {
			diff.setVisibility(VISIBLE);
		}
		
		diff.setText(
				kit.toLangString(((value>0) ? "+" : "") + value)
				);
	}
	

	public void setLabel(String text) {
		label.setText(text);
	}

	/**
	 * The difference text is one step smaller than the rest, except MEDIUM and LARGE, which both
	 * use textSmaller. Any value not listed falls back to the SMALL sizes.
	 */
	public void setTextSize(SalahField.Size size) {
		int textSize;
		int changText;
		switch (size) {
			case TINY: textSize =  UIFactory.textTiny; changText =  UIFactory.textNano; break;
			case SMALLER: textSize =  UIFactory.textSmaller; changText =  UIFactory.textMicro; break;
			case SMALL: textSize =  UIFactory.textSmall; changText =  UIFactory.textTiny; break;
			case MEDIUM: textSize =  UIFactory.textNormal; changText =  UIFactory.textSmaller; break;
			case LARGE: textSize =  UIFactory.textBig; changText =  UIFactory.textSmaller; break;
			default: textSize =  UIFactory.textSmall; changText =  UIFactory.textTiny; break;
		}

		setTextAttr(label, textSize, UIFactory.prayer, UIFactory.fontBold);
		setTextAttr(hourTens,textSize, UIFactory.timing, null);
		setTextAttr(hourOnes,textSize, UIFactory.timing, null);
		setTextAttr(colon, textSize, UIFactory.timing, null);
		setTextAttr(minuteTens,textSize, UIFactory.timing, null);
		setTextAttr(minuteOnes,textSize, UIFactory.timing, null);
		setTextAttr(amPm,textSize, UIFactory.timing, null);
		
		setTextAttr(diff,changText, UIFactory.script, null);
	}

	/**
	 * 12-hour mode: hours 12–23 are PM, and 0–11 and 24 are AM. Hours above 12 drop by 12 and 0
	 * becomes 12, so 13:05 shows "1:05 PM" and 24 shows "12 AM". 24-hour mode hides the marker and
	 * shows 24 as 0.
	 */
	public void setTime(SalahTime time) {
		this.time = time;
		short hour = time.getHour(); 
		short minutes = time.getMinutes();

		if (!prefs.is24Hour()) {
			if (amPm.getVisibility() != VISIBLE)
				amPm.setVisibility(VISIBLE);
			amPm.setText(hour > 11 && hour < 24 ? R.string.pm : R.string.am);
			
			if (hour > 12) {
				hour -= 12;
			} else if (hour == 0) {
				hour = 12;
			}
		} else {
			amPm.setText("");
			if (amPm.getVisibility() != GONE)
				amPm.setVisibility(GONE);
			hour = hour == 24 ? 0 : hour; 
		}
		
		setTime(hour, hourTens, hourOnes, false);
		setTime(minutes, minuteTens, minuteOnes, true);
	}
	
	/**
	 * Compares against the time stored by setTime; before any setTime, the stored time is null.
	 */
	public void updateSelection(SalahTime time, Drawable highlight) {
		setBackgroundDrawable(!Utils.equals(time, this.time) ? null : highlight);
	}
	
}
