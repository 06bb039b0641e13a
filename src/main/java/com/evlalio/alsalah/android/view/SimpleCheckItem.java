/*
 * A list row with a title and summary on the left and a checkbox in a divider-backed column on the
 * right; it is Checkable, so a list can drive its state. When the user changes the checkbox, the
 * row reports to the CheckListAdapter at the index given by setPosition. setChecked and toggle set
 * suppress while they change the box, so changes made in code are not echoed back to the adapter.
 * The left panel's background shows the checked state.
 */
package com.evlalio.alsalah.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalio.alsalah.ColorScheme;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.android.Tools;
import com.evlalio.android.adapter.CheckListAdapter;
import com.evlalio.android.bc.Wrapper;

public class SimpleCheckItem extends LinearLayout implements Checkable, CompoundButton.OnCheckedChangeListener {
	private TextView label;
	private TextView summary;
	private CheckBox check;
	private LinearLayout left;
	private int index;
	private CheckListAdapter adapter;
	/**
	 * True only while setChecked or toggle is changing the box; it stops onCheckedChanged from
	 * calling the adapter.
	 */
	private boolean suppress;

	public SimpleCheckItem(Context context) {
		super(context);
		
		Tools T = new Tools(context);
		
		Wrapper.getInstance().setPaddingRelative(this, UIFactory.less, UIFactory.two, UIFactory.less, UIFactory.two);
		
		label = new TextView(context);
		label.setId(android.R.id.title);
		T.setTextSize(label, UIFactory.textBig);
		label.setTextColor(ColorScheme.timing);
		label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		label.setSingleLine();
		Wrapper.getInstance().setTextAlignment(label, Wrapper.TextAlignment.TEXT_ALIGNMENT_VIEW_START);

		summary = new TextView(context);
		summary.setId(android.R.id.summary);
		T.setTextSize(summary, UIFactory.textNormal);
		summary.setTextColor(ColorScheme.prayer);
		summary.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		summary.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		summary.setSingleLine();
		Wrapper.getInstance().setTextAlignment(summary, Wrapper.TextAlignment.TEXT_ALIGNMENT_VIEW_START);

		check = new CheckBox(context);
		check.setId(android.R.id.checkbox);
		check.setGravity(Gravity.CENTER);
		// Not focusable, so the checkbox does not take focus from the list row, while still being
		// clickable on its own.
		check.setFocusable(false);
		check.setClickable(true);
		check.setOnCheckedChangeListener(this);

		left = new LinearLayout(context);
		left.setOrientation(VERTICAL);
		Wrapper.getInstance().setPaddingRelative(left, UIFactory.pad, UIFactory.less, UIFactory.less, UIFactory.less);
		left.addView(label);
		left.addView(summary);
		
		LinearLayout right = new LinearLayout(context);
		right.setGravity(Gravity.CENTER);
		right.addView(check);

		// The right column keeps the divider background all the time; the left panel gets it only
		// while checked.
		right.setBackgroundDrawable(UIFactory.graydiv);

		setGravity(Gravity.FILL);
		LinearLayout.LayoutParams param = Tools.linearParam(1f);
		param.setMargins(0, 0, UIFactory.one, 0);
		
		addView(left, param);
		addView(right, Tools.linearParam(UIFactory.ruler, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	public boolean isChecked() {
		return check.isChecked();
	}

	/**
	 * Only user changes arrive here with suppress false. Before setPosition, adapter is null and
	 * the change goes nowhere.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!suppress && adapter != null)
			adapter.setSelected(index, isChecked);
	}

	/**
	 * Sets the background before the box, under suppress, so the adapter is not told about a state
	 * it set itself.
	 */
	public void setChecked(boolean checked) {
		suppress = true;
		left.setBackgroundDrawable(checked ? UIFactory.graydiv : null);
		check.setChecked(checked);
		suppress = false;
	}

	/**
	 * Binds the row to an adapter slot; the index is what onCheckedChanged reports.
	 */
	public void setPosition(int index, CheckListAdapter adapter) {
		this.index = index;
		this.adapter = adapter;
	}

	public void setSummary(String text) {
		summary.setText(text);
	}	
	
	public void setText(String text) {
		label.setText(text);		
	}

	/**
	 * The background is read from the box after toggling, so it matches the new state.
	 */
	public void toggle() {
		suppress = true;
		check.toggle();
		left.setBackgroundDrawable(check.isChecked() ? UIFactory.graydiv : null);
		suppress = false;
	}

}
