/*
 * Shows one month of prayer times as a swipeable table, with a menu button and two arrow buttons
 * laid over it. A ViewFlipper holds two identical scrollable pages, and updateChart refills
 * whichever page the flipper currently shows. showChart must run before any swipe, arrow or menu
 * action, because those read the chart field. A Timer built with a 5000 interval and this view as
 * listener drives onAction(), which fades the arrows out; a tap on the table toggles them. Menu
 * actions fill two asset templates from the chart, pass the result to email or the print activity,
 * and then forward the action to MainHandler.
 */
package com.evlalio.alsalah.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.evlalio.alsalah.AppSettings;
import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.Helper;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.alsalah.android.logic.ActionHandler;
import com.evlalio.alsalah.android.logic.MainHandler;
import com.evlalio.alsalah.engine.SalahChart;
import com.evlalio.alsalah.model.CalcResult;
import com.evlalio.android.ReflectiveAction;
import com.evlalio.android.Resource;
import com.evlalio.android.Timer;
import com.evlalio.android.Tools;
import com.evlalio.android.event.ActionListener;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class ScheduleView extends FrameLayout implements ActionListener, ActionHandler {
	
	/**
	 * IDs are offsets from Actions.SCHEDULE.ID. Both pages reuse the same TIMING-page child IDs,
	 * and updateChart searches only under the current page, so the duplicates never collide.
	 */
	private static final int FLIPPER = Actions.SCHEDULE.ID + 1; 
	private static final int	TIMING1 = Actions.SCHEDULE.ID + 2; 
	private static final int	TIMING2 = Actions.SCHEDULE.ID + 3; 
	private static final int	LOCATION = Actions.SCHEDULE.ID + 4; 
	private static final int	DATE = Actions.SCHEDULE.ID + 5; 
	private static final int	ANGLE = Actions.SCHEDULE.ID + 6; 
	private static final int	TABLE = Actions.SCHEDULE.ID + 7; 
	
	/**
	 * Scratch calendar: createRow overwrites its time for every row, only to read the weekday.
	 */
	private Calendar cal = Calendar.getInstance();
	/**
	 * Runs during construction and casts the context, so a ScheduleView must be created with an
	 * Activity or this throws ClassCastException.
	 */
	private final MainHandler handler = new MainHandler((Activity) getContext(), this);
	
    private final Tools T = Tools.createNoIdInstance(getContext());
	
	private final AppSettings prefs = AndroKit.getInstance().getAppSettings();
	private final Timer timer = new Timer(5000, this);
	
	private final Animation fadeIn = AndroKit.getInstance().loadAnimation(R.anim.fade_enter);
	private final Animation fadeOut = AndroKit.getInstance().loadAnimation(R.anim.fade_exit);

    private SalahChart chart;
	private FlingGesture fling;
	private ImageView rtArrow;
	private ImageView ltArrow;
	private ViewFlipper flip;
	private MenuPopup menu;
	private final String htmlTemplate, rowsTemplate;

	public ScheduleView(Context context) {
		super(context);
		
		AndroKit kit = AndroKit.getInstance();
		// Both templates are read once here and reused by every EMAIL_HTML, EMAIL_PNG, EMAIL_PDF
		// and PRINT action.
		htmlTemplate = kit.readAsset("chart.html");
		rowsTemplate = kit.readAsset("chart_row.html");

		// createContent must run before timer.start, because the timer callback reads rtArrow,
		// which createContent creates.
		createContent();

		timer.start();
	}
	
	/**
	 * Builds one day's row of eight cells: the day number, the weekday name and six prayer times.
	 * The day number is the 0-based index plus one, so index 0 shows "1". Every cell of a Friday
	 * row is bold.
	 */
	private TableRow createRow(SalahChart chart, CalcResult ch, int day, TableRow.LayoutParams param) {
		
		Date date = new Date(ch.getTime());
		
		cal.setTime(date);
		
		boolean is24 = chart.is24Hour();
		boolean bold = cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;

		TableRow row = new TableRow(getContext());
		row.addView(createText(chart.format(Integer.toString(day+1)), bold), param);
		row.addView(createText(chart.day(date), bold), param);
		row.addView(createText(chart.format(ch.getFajr().formatTime(is24)), bold), param);
		row.addView(createText(chart.format(ch.getShurooq().formatTime(is24)), bold), param);
		row.addView(createText(chart.format(ch.getZuhr().formatTime(is24)), bold), param);
		row.addView(createText(chart.format(ch.getAsr().formatTime(is24)), bold), param);
		row.addView(createText(chart.format(ch.getMaghrib().formatTime(is24)), bold), param);
		row.addView(createText(chart.format(ch.getIsha().formatTime(is24)), bold), param);

		return row;
	}
	
	private TextView createText(String text, boolean bold) {
		TextView txt = new TextView(getContext());
        T.setTextSize(txt, UIFactory.textSmaller);
		txt.setText(text);
		// Single line with an end ellipsis, so a long value in a narrow stretched column is cut
		// off instead of wrapping and making the row taller.
		txt.setSingleLine();
		txt.setEllipsize(TextUtils.TruncateAt.END);
		txt.setPadding(T.px(2f), UIFactory.less, T.px(2f), UIFactory.less);
		if (bold) txt.setTypeface(UIFactory.fontBold);
		return txt;
	}

	private ViewFlipper createTimeFlipper() {
		ViewFlipper flipper = Tools.id(new ViewFlipper(getContext()), FLIPPER); 
		// fling must exist before createTimeTable runs, because each page installs it as its touch
		// listener.
		fling = new FlingGesture(flipper);
		// Two pages with the same structure, so the flipper always has a second page to move to.
		flipper.addView(Tools.id(createTimeTable(), TIMING1));
		flipper.addView(Tools.id(createTimeTable(), TIMING2));
		return flipper;
	}

	private ViewGroup createTimeTable() {
		LinearLayout lin = new LinearLayout(getContext());
		lin.setOrientation(LinearLayout.VERTICAL);
		lin.setGravity(Gravity.FILL_HORIZONTAL);
		
		// Each page gets its own location, date and qibla-angle headers, filled by updateChart.
		TextView txt = Tools.id(T.newText(), LOCATION);
		txt.setGravity(Gravity.CENTER);
		lin.addView(txt);
		txt = Tools.id(T.newText(), DATE);
		txt.setGravity(Gravity.CENTER);
		lin.addView(txt);
		txt = Tools.id(T.newText(), ANGLE);
		txt.setGravity(Gravity.CENTER);
		lin.addView(txt);
		
		TableLayout table = Tools.id(new TableLayout(getContext()), TABLE);
		table.setPadding(UIFactory.one, UIFactory.one, UIFactory.one, UIFactory.one);
		table.setStretchAllColumns(true);
		lin.addView(table);

		ScrollView scroll = T.newScroll(lin);
		scroll.setFillViewport(true);
		scroll.setHorizontalScrollBarEnabled(false);
		scroll.setVerticalScrollBarEnabled(false);
		// Touches on the page reach the fling handler first; a touch that is not a gesture toggles
		// the arrows (see onTouch).
		scroll.setOnTouchListener(fling);
		return scroll;
	}

	/**
	 * Starts the fade-out animation but hides both arrows at once. It stops the timer, since
	 * nothing is left for the timer to hide.
	 */
	private void hideControls() {
		rtArrow.setAnimation(fadeOut);
		ltArrow.setAnimation(fadeOut);
		fadeOut.start();
		hideControlsNow();
		
		timer.stop();
	}

	private void hideControlsNow() {
		rtArrow.setVisibility(View.INVISIBLE);
		ltArrow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Starts the timer only when it is stopped, so repeated taps do not restart an interval that
	 * is already running.
	 */
	private void showControls() {
		rtArrow.setAnimation(fadeIn);
		ltArrow.setAnimation(fadeIn);
		fadeIn.start();
		rtArrow.setVisibility(View.VISIBLE);
		ltArrow.setVisibility(View.VISIBLE);
		
		if (!timer.isRunning()) timer.start();
	}

	/**
	 * Maps swipes and arrow presses to month changes. When prefs.isRtl() is true, the directions
	 * are swapped: a left swipe goes to the previous month instead of the next. Swipes hide the
	 * arrows immediately, while arrow presses keep them and restart the timer for a full interval.
	 */
	private class FlingGesture extends com.evlalio.alsalah.android.logic.FlingGesture {
		protected FlingGesture(ViewFlipper flipper) {
            super(flipper);
        }
		public void evDown() { }
		public void evUp() { }
		public void evLeft() { 
			hideControlsNow();
			animateLeft();
			updateChart(prefs.isRtl()?chart.previousMonth(): chart.nextMonth());
		}
		public void evRight() {
			hideControlsNow();
			animateRight();
			updateChart(prefs.isRtl()?chart.nextMonth(): chart.previousMonth());
		}
		public void evNext() {
			animateLeft();
			updateChart(prefs.isRtl()?chart.previousMonth(): chart.nextMonth());
			timer.restart();
		}
		public void evPrevious() {
			animateRight();
			updateChart(prefs.isRtl()?chart.nextMonth(): chart.previousMonth());
			timer.restart();
		}
		/**
		 * Only an ACTION_UP that the base class did not treat as a gesture toggles the arrows.
		 * rtArrow's visibility stands for both arrows, because they are always shown and hidden
		 * together.
		 */
		public boolean onTouch(View v, MotionEvent e) {
			boolean gesture = super.onTouch(v, e);
			if (!gesture && e.getAction() == MotionEvent.ACTION_UP) {
				if (rtArrow.getVisibility() == View.INVISIBLE) {
					showControls();
				} else {
					hideControls();
				}
			}
			return gesture;
		}
	}

	/**
	 * Fills the current page from chart.compute(). calc[0] supplies the qibla angle, so compute
	 * must return at least one day. The header row has month name, "day" and one cell per salah
	 * name; each day row has eight cells, so the columns line up only when getSalahNames yields
	 * six names.
	 */
	private void updateChart(SalahChart chart) {
		CalcResult[] calc = chart.compute();
		
		View timing = flip.getCurrentView();
		TableLayout table = (TableLayout) timing.findViewById(TABLE);
		// Clears the old rows first, so reusing a page never stacks two months.
		table.removeAllViews();

		TableLayout.LayoutParams plp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		// Width 0 with weight 1 gives every column an equal share of the row.
		TableRow.LayoutParams wlp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1);
		wlp.setMargins(UIFactory.one, UIFactory.one, UIFactory.one, UIFactory.one);
		
		((TextView)timing.findViewById(LOCATION)).setText(chart.getLocationName());
		((TextView)timing.findViewById(DATE)).setText(chart.getMonthName() + " \u2013 " + chart.getYear());
		((TextView)timing.findViewById(ANGLE)).setText(chart.format(calc[0].getQiblaDirection()));

		TableRow row = new TableRow(getContext());
		row.addView(createText(chart.getMonthName(), true), wlp);
		row.addView(createText(Resource.getString(R.string.day), true), wlp);
		
		for (String name : chart.getSalahNames()) {
			row.addView(createText(name, true), wlp);
		}
		table.addView(row, plp);
		
		for (int day=0; day<calc.length; day++) {
			table.addView(this.createRow(chart, calc[day], day, wlp), plp);
		}
	}

    /**
     * Order matters: the flipper is created first so fling exists when the arrows'
     * ReflectiveActions bind to it. The arrows are added last, so they draw above the table.
     */
    public void createContent() {
    	flip = createTimeFlipper();
    	addView(flip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		ImageView menuImg = T.newImage(R.drawable.menu);

		menu = new MenuPopup(getContext(), menuImg, false, this, 
				Actions.EMAIL_HTML, Actions.EMAIL_PNG, Actions.PRINT);
		menuImg.setOnClickListener(menu);
		menuImg.setPadding(UIFactory.pad, UIFactory.pad, UIFactory.more, UIFactory.pad);			
		// Only the menu switches sides for right-to-left; the arrows stay fixed at right and left.
		int gravity = AndroKit.getInstance().getAppSettings().isRtl() ? Gravity.LEFT : Gravity.RIGHT; 
		addView(menuImg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity | Gravity.TOP));
		
		rtArrow = T.newImage(android.R.drawable.ic_media_next, new ReflectiveAction(fling, "evNext"));
		rtArrow.setPadding(UIFactory.pad, UIFactory.pad, UIFactory.margin, UIFactory.pad);
		addView(rtArrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

		ltArrow = T.newImage(android.R.drawable.ic_media_previous, new ReflectiveAction(fling, "evPrevious"));
		ltArrow.setPadding(UIFactory.margin, UIFactory.pad, UIFactory.pad, UIFactory.pad);
		addView(ltArrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
    }

    public void email(File file) {
    	String title = Resource.getString(R.string.email_title_xx, chart.getMonthName(), chart.getYear());
	    handler.emailSchedule(file, title);
	}
	
	/**
	 * Timer callback: hides the arrows only when they are visible; hideControls then stops the
	 * timer.
	 */
	@Override
	public void onAction() {
		if (rtArrow.getVisibility() == View.VISIBLE)
				hideControls();
	}

	@Override
	public boolean onAction(Actions action) {
		boolean rc = false;
		switch (action) {
			case EMAIL_HTML:
				File file = chart.buildFile(htmlTemplate, rowsTemplate);
				if (file == null) {
					Toast.makeText(getContext(), R.string.msg_no_send, Toast.LENGTH_SHORT).show();
					return rc;
				} else {
					email(file);
				}
				break;
			case EMAIL_PNG:	
			case EMAIL_PDF: {
				Intent intent = new Intent(getContext(), Actions.PRINT.CLASS);
				intent.putExtra("schedule", chart.buildHtml(htmlTemplate, rowsTemplate));
				intent.putExtra("month", chart.getMonthName());
				intent.putExtra("year", chart.getYear());
				intent.putExtra("action", action);
				Helper.startActivityForResult((Activity) getContext(), Actions.PRINT, intent);
				break;
			}
			case PRINT:	{
				Intent intent = new Intent(getContext(), Actions.PRINT.CLASS);
				intent.putExtra("schedule", chart.buildHtml(htmlTemplate, rowsTemplate));
				intent.putExtra("action", action);
				getContext().startActivity(intent);
				break;
			}
		}
		rc = handler.onAction(action);
		return rc;
	}

	public MenuPopup getMenu() {
		return menu;
	}

	/**
	 * Stores the chart for later gestures and menu actions, then renders it into the current page.
	 */
	public void showChart(SalahChart chart) {
		this.chart = chart;
		updateChart(chart);
	}

}
