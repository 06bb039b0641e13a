/*
 * Lets the user pick a month and year from either the Gregorian or the Hijri calendar. A vertical
 * layout holds a header with a calendar switch and a year spinner above a grid of twelve month
 * cells. evCalendar reloads the month names and a year range from whichever calendar the switch
 * selects. Clicking a cell stores the month number and notifies the listener, which can then read
 * getMonth, getYear and isHijri. Cell size is derived from the screen metrics and recomputed
 * whenever the layout bounds or the configuration change.
 */
package com.evlalio.alsalah.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.Artist;
import com.evlalio.alsalah.engine.ArabicUtil;
import com.evlalio.alsalah.engine.HijriCalendar;
import com.evlalio.alsalah.engine.SalahChart;
import com.evlalio.android.ReflectiveAction;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.android.adapter.AbstractListAdapter;
import com.evlalio.android.bc.Wrapper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import static com.evlalio.alsalah.android.UIFactory.*;

public class MonthChooser extends LinearLayout implements AdapterView.OnItemClickListener {

	/**
	 * Number of years shown on each side of the current year, so the spinner holds 2 * 3 + 1 = 7
	 * entries, with the current year at index 3.
	 */
	private static final int 				YEAR_PAD = 3;
	
	private final Tools 					T 		= new Tools(getContext());
	private int 							cols 	= Resource.getInteger(R.integer.month_cols);
	/**
	 * Integer division: cols 3 gives 4 rows, and cols 4 gives 3.
	 */
	private int 							rows 	= 12 / cols;

	private final String[] 					MONTHS  = new String[12];
	private final String[] 					HIJRI;
	
	private final OnClickListener 			listener;
	
	private LinearLayout					header;
	private GridView 						monthGrid;
	private Spinner 						yearCombo;
	private CompoundButton 					hijri;
	
	private ArrayAdapter<Integer> 			yearAdapter;
	private MonthAdapter 					monthAdapter;
	private int 							month;
	private int 							cellWidth;
	private int 							cellHeight;

	private static final Drawable bg = Artist.createArchShape();
	
	public MonthChooser(Context c, Locale locale, OnClickListener listener) {
		super(c);
		this.listener = listener;
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sd = new SimpleDateFormat("MMMM", locale);
		// Every month has a first day, so no month rolls over into the next.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// Month names are formatted in the given locale, indexed from 0 to 11 as Calendar.MONTH
		// expects.
		for(int i=0; i < MONTHS.length; i++) {
			cal.set(Calendar.MONTH, i);
			MONTHS[i] = sd.format(cal.getTime());
		}
		// Hijri names are chosen once, by the locale's language, and are not formatted.
		HIJRI = ArabicUtil.isArabic(locale.getLanguage()) ? SalahChart.MONTHS_AR : SalahChart.MONTHS;
		
		createContent();
		evCalendar();
	}
	
	private void createContent() {
		setOrientation(LinearLayout.VERTICAL);
		
		setGravity(Gravity.FILL);
		
		hijri = T.newSwitch(R.string.hijri, R.string.gregorian);
		hijri.setOnCheckedChangeListener(new ReflectiveAction(this, "evCalendar"));
		
		yearAdapter = new ArrayAdapter<Integer>(getContext(), android.R.layout.simple_spinner_item);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		yearCombo = T.newSpinner();
		yearCombo.setAdapter(yearAdapter);
		
		LayoutParams lp = Tools.linearParam(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(gap, pad, gap, pad);
		
		header = new LinearLayout(getContext());
		header.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		header.addView(hijri, lp);
		header.addView(yearCombo, lp);
		
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// With width 720, pad 8, cols 3 and margin 16, the cell width is (720 - 24 - 32) / 3 =
		// 221. The header has not been measured yet at this point, so its height counts as 0 until
		// onLayout recomputes.
		cellWidth  = (dm.widthPixels  - (pad * cols) - (margin << 1)) / cols;
		cellHeight = (dm.heightPixels - header.getMeasuredHeight() - (pad * rows) - (margin << 2)) / rows;
		
		monthGrid = new GridView(getContext());
		// Forcing left-to-right keeps positions running left to right, because getMonthNumber does
		// the RTL mirroring itself.
		Wrapper.getInstance().setLayoutDirection(monthGrid, Wrapper.LayoutDirection.LAYOUT_DIRECTION_LTR);
		monthGrid.setAdapter(monthAdapter = new MonthAdapter(MONTHS));
		monthGrid.setNumColumns(cols);
		monthGrid.setColumnWidth(cellWidth);
		monthGrid.setStretchMode(GridView.STRETCH_SPACING);
		// The transparent selector leaves pressed and focused feedback to the cells' text color
		// list.
		monthGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		monthGrid.setVerticalSpacing(pad);
		monthGrid.setHorizontalSpacing(pad);
		monthGrid.setPadding(margin, margin, margin, margin);
		monthGrid.setGravity(Gravity.CENTER);
		monthGrid.setOnItemClickListener(this);
		addView(monthGrid, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	
	}

	/**
	 * Re-reads the column count, since the resource may differ after a configuration change, then
	 * pushes the new size into the cells' shared layout params.
	 */
	private void updateGrid() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		cols = Resource.getInteger(R.integer.month_cols);
		rows = 12 / cols;
		cellWidth  = (dm.widthPixels  - (pad * cols) - (margin << 1)) / cols;
		cellHeight = (dm.heightPixels - header.getMeasuredHeight() - (pad * rows) - (margin << 2)) / rows;
		
		monthGrid.setNumColumns(cols);
		monthGrid.setColumnWidth(cellWidth);
		monthAdapter.updateLayoutParams();
	}

	private void updateMonths() {
		String[] arr = isHijri() ? HIJRI : MONTHS;
		monthAdapter.setData(Arrays.asList(arr));
		// The month starts as the current month of the selected calendar, so reading it before any
		// click yields today's month.
		month = (isHijri() ? HijriCalendar.getInstance() : Calendar.getInstance()).get(Calendar.MONTH);
		monthAdapter.notifyDataSetChanged();
	}

	private void updateYears() {
		yearAdapter.clear();
		// For current year y, the spinner holds y - 3 through y + 3, and selecting index YEAR_PAD
		// picks y itself.
		int y = (isHijri() ? HijriCalendar.getInstance() : Calendar.getInstance()).get(Calendar.YEAR);
		for(int i=0;i<=(YEAR_PAD << 1);i++) {
			yearAdapter.add(y + i - YEAR_PAD);
		}
		yearCombo.setSelection(YEAR_PAD);
		yearAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Runs at construction and when the switch changes, reloading the month names before the year
	 * range.
	 */
	public void evCalendar() {
		updateMonths();
		updateYears();
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return (Integer)yearCombo.getSelectedItem();
	}

	public boolean isHijri() {
		return hijri.isChecked();
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		updateGrid();
	}

	@Override
    public void onItemClick(AdapterView<?> ad, View v, int position, long id) {
		// The clicked position is mapped through the RTL mirror first, and the listener gets this
		// view as its source so it can read the chosen month and year.
		month = monthAdapter.getMonthNumber(position);
		listener.onClick(this);
    }

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// By the time of a layout with changed bounds the header has been measured, so cellHeight
		// now subtracts its real height.
		if(changed) {
			updateGrid();
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	private class MonthAdapter extends AbstractListAdapter<String> {

		/**
		 * One params object is shared by every cell, so updateLayoutParams resizes them all by
		 * mutating it in place.
		 */
		private final ViewGroup.LayoutParams params =  new AbsListView.LayoutParams(cellWidth, cellHeight);
		/**
		 * The first matching state set wins: pressed or focused cells show the prayer color,
		 * enabled ones white and disabled ones light gray.
		 */
		private final ColorStateList colorList = new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_focused }, 
							  new int[] { android.R.attr.state_focused,android.R.attr.state_pressed }, 
							  new int[] { android.R.attr.state_enabled }, 
							  new int[] { -android.R.attr.state_enabled } }, 
				new int[] { prayer, prayer, prayer, white, ltgray });
		private final boolean rtl = AndroKit.getInstance().getAppSettings().isRtl();
		
		public MonthAdapter(String[] items) {
			super(MonthChooser.this.getContext(), Arrays.asList(items));
		}

		private TextView createText() {
			TextView tv = new TextView(ctx);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(gap, less, gap, less);
			tv.setLayoutParams(params);
			tv.setTextColor(colorList);
			tv.setBackgroundDrawable(bg);
			return tv;
		}

		private void updateLayoutParams() {
			params.width = cellWidth;
			params.height = cellHeight;
			notifyDataSetChanged();
		}
		
		public String getMonthName(int position) {
			// Positions go through getMonthNumber, so in RTL each row's names appear mirrored.
			return getItem(getMonthNumber(position));
		}

		// mirrors the column within each row when the layout is right-to-left
		public int getMonthNumber(int position) {
			// With cols 3 and RTL, position 3 (row 1, column 0) gives 3 + 3 - 0 - 1 = 5, and
			// position 5 gives 3.
			return rtl ? (position / cols) * cols + cols - (position % cols) -1 : position;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			if(convertView == null) {
				tv = createText();
			} else 
				tv = (TextView)convertView;
			tv.setText(getMonthName(position));
			return tv;
		}

	}

}
