/*
 * Builds views and layout params for one Context. Ids come from a static counter shared by every
 * instance, so a view made by any factory can later serve as a RelativeLayout anchor. The static
 * text unit and density scale apply to every instance, and only to sizes computed after
 * initTextUnit or initDensityScale has run; before that the defaults are SP and 1. A no-id
 * instance has the same Context but skips the stamp in make.
 */
package com.evlalio.android;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Calendar;
import java.util.Date;

/**
 * A view factory bound to a Context. Each view it makes gets a fresh unique id, so it can anchor
 * relative layout rules, unless the factory is a no-id instance. Sizes given to px(), spx(),
 * setPadding() and setMargin() are in dp (sp) and scaled by the display density and the UI scale.
 */
public class Tools {

	/** Generated ids start high, above the ids the application assigns itself. */
	private static int lastId = 0x100000;
	/**
	 * The unit handed to every setTextSize call. SP also follows the user's font size setting, and
	 * initTextUnit can replace it for all instances at once.
	 */
	private static int textUnit = TypedValue.COMPLEX_UNIT_SP;
	/**
	 * An extra factor on top of the display density, multiplied into px and spx for all instances.
	 */
	private static float densityScale = 1f;

	private final Context ctx;
	private final boolean ids;

	public Tools(Context ctx) {
		this(ctx, true);
	}

	private Tools(Context ctx, boolean ids) {
		this.ctx = ctx;
		this.ids = ids;
	}

	public static Tools createNoIdInstance(Context ctx) {
		return new Tools(ctx, false);
	}

	public Tools noid() {
		// An id-stamping factory returns a new no-id twin on the same Context; a no-id factory
		// returns itself.
		return ids ? new Tools(ctx, false) : this;
	}

	public static void initTextUnit(int unit) {
		textUnit = unit;
	}

	public static void initDensityScale(float scale) {
		densityScale = scale;
	}

	// ids

	public static <V extends View> V id(V view, int id) {
		view.setId(id);
		return view;
	}

	public <V extends View> V stamp(V view) {
		// Pre-increment, so the first stamped view gets 0x100001. The counter is static and never
		// reset, so each call gets a new value across all instances.
		return id(view, ++lastId);
	}

	public <V extends View> V stamp(V view, int id) {
		return id(view, id);
	}

	/**
	 * Every view factory method except newList goes through here, so the no-id switch covers all
	 * of them.
	 */
	private <V extends View> V make(V view) {
		return ids ? stamp(view) : view;
	}

	// metrics

	private DisplayMetrics metrics() {
		return ctx.getResources().getDisplayMetrics();
	}

	public int px(int dp) {
		return px((float) dp);
	}

	public int px(float dp) {
		// Display density times the UI scale, rounded to the nearest pixel: 16 dp at density 2 and
		// scale 1.5 gives 48 px.
		return Math.round(dp * metrics().density * densityScale);
	}

	public int spx(int sp) {
		// scaledDensity also carries the user's font scale, so sizes given here follow that
		// setting as well as densityScale.
		return Math.round(sp * metrics().scaledDensity * densityScale);
	}

	public int width() {
		return metrics().widthPixels;
	}

	public int height() {
		return metrics().heightPixels;
	}

	public int min() {
		return Math.min(width(), height());
	}

	// view settings

	public void setTextSize(TextView view, int size) {
		// The size is passed as given in the static unit, so it is not converted through px and
		// densityScale does not apply.
		view.setTextSize(textUnit, size);
	}

	public void setPadding(View view, int all) {
		setPadding(view, all, all, all, all);
	}

	public void setPadding(View view, int left, int top, int right, int bottom) {
		view.setPadding(px(left), px(top), px(right), px(bottom));
	}

	public <P extends ViewGroup.MarginLayoutParams> P setMargin(P params, int all) {
		return setMargin(params, all, all, all, all);
	}

	public <P extends ViewGroup.MarginLayoutParams> P setMargin(P params, int left, int top, int right, int bottom) {
		params.setMargins(px(left), px(top), px(right), px(bottom));
		return params;
	}

	// layout parameters, sizes as given

	public static LinearLayout.LayoutParams linearParam(float weight) {
		// Width 0 with a weight lets a horizontal LinearLayout share its width by weight alone. In
		// a vertical one the same params leave the view zero pixels wide.
		return linearParam(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
	}

	public static LinearLayout.LayoutParams linearParam(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}

	public static LinearLayout.LayoutParams linearParam(int width, int height, float weight) {
		return new LinearLayout.LayoutParams(width, height, weight);
	}

	/**
	 * Rules come in pairs: a verb, then the anchor view, or null for a verb that takes none.
	 */
	public static RelativeLayout.LayoutParams relativeParam(int width, int height, Object... rules) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		// Steps two at a time. The i + 1 < length test drops a trailing element that has no
		// partner, so a single verb with no anchor slot adds no rule.
		for (int i = 0; i + 1 < rules.length; i += 2) {
			// A verb that is not an Integer, or an anchor that is not a View, throws
			// ClassCastException here.
			int verb = (Integer) rules[i];
			View anchor = (View) rules[i + 1];
			// A null anchor takes the one-argument form, for verbs such as ALIGN_PARENT_TOP.
			// Otherwise the anchor's id is read now, so it must already be set, as stamp does.
			if (anchor == null)
				params.addRule(verb);
			else
				params.addRule(verb, anchor.getId());
		}
		return params;
	}

	public static RelativeLayout.LayoutParams relativeRules(Object... rules) {
		return relativeParam(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, rules);
	}

	// dates

	public static Date getDate(DatePicker picker) {
		Calendar c = Calendar.getInstance();
		// Months are 0-based in both DatePicker and Calendar, so no shift is needed. The time of
		// day stays at the current time, because only the date fields are set.
		c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		return c.getTime();
	}

	public static void setDate(DatePickerDialog dialog, Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// The same 0-based month goes back into the dialog, and the time part of date is dropped.
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public DatePickerDialog newDatePickerDialog(Date date, DatePickerDialog.OnDateSetListener listener) {
		Calendar c = Calendar.getInstance();
		// The dialog opens on the date's day in the default time zone.
		c.setTime(date);
		return new DatePickerDialog(ctx, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	// views

	public TextView newText() {
		return make(new TextView(ctx));
	}

	public TextView newText(int resId) {
		return newText(Resource.getString(resId));
	}

	public TextView newText(String text) {
		TextView view = newText();
		view.setText(text);
		return view;
	}

	public TextView newTextLine(int resId) {
		TextView view = newText(resId);
		view.setSingleLine();
		return view;
	}

	public TextView newLabel(int resId) {
		return newText(resId);
	}

	public TextView newLabel(String text) {
		return newText(text);
	}

	public TextSwitcher newTextSwitcher() {
		return make(new TextSwitcher(ctx));
	}

	public ImageView newImage(int resId) {
		return newImage(Resource.getImage(resId));
	}

	public ImageView newImage(int resId, View.OnClickListener listener) {
		ImageView view = newImage(resId);
		view.setOnClickListener(listener);
		return view;
	}

	public ImageView newImage(Drawable drawable) {
		ImageView view = make(new ImageView(ctx));
		view.setImageDrawable(drawable);
		return view;
	}

	public ImageButton newImageButton(Drawable drawable) {
		ImageButton view = make(new ImageButton(ctx));
		view.setImageDrawable(drawable);
		return view;
	}

	public Button newButton(int resId, View.OnClickListener listener) {
		Button view = make(new Button(ctx));
		view.setText(Resource.getString(resId));
		view.setOnClickListener(listener);
		return view;
	}

	public CheckBox newCheck(int resId) {
		CheckBox view = make(new CheckBox(ctx));
		view.setText(Resource.getString(resId));
		return view;
	}

	public RadioButton newRadio(int resId) {
		RadioButton view = make(new RadioButton(ctx));
		view.setText(Resource.getString(resId));
		return view;
	}

	/** A toggle that shows the first text when checked and the second when not. */
	public CompoundButton newSwitch(int onResId, int offResId) {
		ToggleButton view = make(new ToggleButton(ctx));
		view.setTextOn(Resource.getString(onResId));
		view.setTextOff(Resource.getString(offResId));
		// Starts unchecked, so the off text shows first.
		view.setChecked(false);
		return view;
	}

	public EditText newEdit() {
		EditText view = make(new EditText(ctx));
		view.setSingleLine();
		return view;
	}

	public Spinner newSpinner() {
		return make(new Spinner(ctx));
	}

	/** A list with the id ListActivity looks for. */
	public ListView newList() {
		// Uses the fixed platform id even on a no-id factory, bypassing make and the counter.
		return id(new ListView(ctx), android.R.id.list);
	}

	public GridView newGrid() {
		return make(new GridView(ctx));
	}

	public ScrollView newScroll(View content) {
		ScrollView view = make(new ScrollView(ctx));
		view.addView(content);
		return view;
	}

	public View newView() {
		return make(new View(ctx));
	}

	/** A table row with the label before the field. */
	public View newLabeledRow(int labelResId, View field) {
		// The label comes from this same factory, so on an id-stamping one both the row and the
		// label take fresh ids.
		TableRow row = make(new TableRow(ctx));
		row.addView(newLabel(labelResId));
		row.addView(field);
		return row;
	}
}
