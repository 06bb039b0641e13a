/*
 * Shows an animated credits screen. onCreate measures the display, derives the scroll duration and
 * builds the whole layout in code, and onResume then starts the animations. A credits column, made
 * of a banner image over a text block with version, build and engine details, scrolls endlessly
 * upward inside a framed viewport with gradient strips over its edges, while two logo images slide
 * or fade in. Touches on the credits are consumed, a click that reaches the layout closes the
 * screen, and each logo opens a web page.
 */
package com.evlalio.alsalah.android.activities;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.model.CalcModel;
import com.evlalio.android.Kit;
import com.evlalio.android.ReflectiveAction;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;

import java.util.Calendar;

import static android.widget.RelativeLayout.ABOVE;
import static android.widget.RelativeLayout.ALIGN_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.ALIGN_RIGHT;
import static android.widget.RelativeLayout.ALIGN_TOP;
import static android.widget.RelativeLayout.BELOW;

public class About extends Activity implements Animation.AnimationListener, View.OnClickListener, View.OnTouchListener {
	
	/**
	 * Length in milliseconds of the logo slide and fade animations.
	 */
	private static final int DUR_MID = 1200;
	
	/**
	 * Base length of one credits pass, read from resources when the class loads; onCreate scales
	 * it by display density into duration.
	 */
	private static final int DURATION = Resource.getInteger(R.integer.credit_anim);

	private final Tools T = new Tools(this);

	/**
	 * Display size in pixels, set in onCreate; createView reads it for the gradient height, so it
	 * must be set before createView runs.
	 */
	private Point dim;
	
	/**
	 * Column built by createCredits and kept here so doAnimation can scroll it.
	 */
	private LinearLayout credits;

	private int duration;
	
	private ImageView evlalio, mobistry;
	
	
	/**
	 * Builds the scrolling column: a fixed-height banner image above a centered bold text block
	 * that is neither focusable nor clickable, so taps don't stop on it.
	 */
	private LinearLayout createCredits( ) {
		TextView message = new TextView(this);
		message.setPadding(10,7,10,10);
		message.setTextColor(Resource.getColor(R.color.green));
		message.setTypeface(Typeface.DEFAULT_BOLD);
		message.setGravity(Gravity.CENTER);
		message.setFocusable(false);
		message.setClickable(false);

		// version code is laid out as MMmmBBBB (major, minor, build)
		int versionCode = Resource.getVersionCode();
		// Example: versionCode 1020345 gives versionCode/10000 = 102, so major 1, minor 102 - 100
		// = 2, and build 1020345 - 1020000 = 345, shown as "1.2" and "0345".
		int major = (versionCode/10000)/100;
		String version = String.format("%d.%d", major, (versionCode/10000) - major*100);
		String revision = String.format("%04d", versionCode - (versionCode / 10000) * 10000 );
		int year = Math.min(2015, Calendar.getInstance().get(Calendar.YEAR));

		StringBuilder bu = new StringBuilder(100);
		bu.append("\n").append("AlSalah ").append(Resource.getVersionName()).append("\n");
		bu.append("Copyright © ").append(year).append("\n");
		bu.append("AppSite.example\n");
		bu.append("\n");
		bu.append("Powered By Brightlabs\n");
		bu.append("a division of Northwind\n");
		bu.append("\n");
		bu.append("Written By:\n");
		bu.append("John Doe\n");
		bu.append('\n');
		bu.append("www.appsite.example\n");
		bu.append('\n');
		bu.append("support@northwind.example\n");
		bu.append('\n');
		bu.append("Version: ").append(version).append('\n');
		bu.append("Build: ").append(revision).append('\n');
		bu.append("CalcEngine: ").append(CalcModel.getInstance().getCalcVersion()).append('\n');
		bu.append("\n").append("Geonames.org\n").append("as a backup service.\n").append("\n");
		message.setText(bu);

		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.FILL);
		// The banner spans the full width at a fixed height of 41 units converted by T.px.
		linear.addView( T.newImage(R.drawable.bismillah), LinearLayout.LayoutParams.FILL_PARENT, T.px(41) );
		linear.addView( message );

		return linear;
	}
	
	/**
	 * Assembles the screen in a RelativeLayout: a splash image at the top, the two logos in the
	 * bottom corners, the credits viewport between them, and the gradient overlays added last so
	 * they draw over the viewport's edges.
	 */
	private View createView( ) {

		FrameLayout viewport = T.stamp(new FrameLayout(this));
		viewport.setBackgroundResource(R.drawable.bg_viewport);
		T.setPadding(viewport, 5);
		
		// The assignment also stores the column in the field that doAnimation later animates.
		ScrollView scroll = T.newScroll( credits = createCredits() );
		scroll.setVerticalScrollBarEnabled(false);
		scroll.setHorizontalScrollBarEnabled(false);
		scroll.setFocusable(false);
		scroll.setClickable(false);
		// This activity's onTouch returns true, consuming every touch here, so the credits cannot
		// be scrolled by hand and move only by animation.
		scroll.setOnTouchListener(this);

		ImageView splash = T.newImage(R.drawable.splash);
		// Handlers are passed as method names in strings, so these must match the public methods
		// evEvlalio and evMobsitry exactly.
		evlalio = T.newImage(R.drawable.evlalio, new ReflectiveAction(this, "evEvlalio"));
		mobistry = T.newImage(R.drawable.mobistry, new ReflectiveAction(this, "evMobsitry"));
		ImageView gradTop = T.newImage(R.drawable.grad_top);
		ImageView gradBottom = T.newImage(R.drawable.grad_bottom);

		viewport.addView(scroll);

		splash.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		evlalio.setScaleType(ImageView.ScaleType.FIT_END);
		// Alpha 200 out of 255 leaves this logo slightly translucent.
		evlalio.setAlpha(200);
		mobistry.setScaleType(ImageView.ScaleType.FIT_START);

		T.setPadding(evlalio, 6, 7, 10, 7);
		T.setPadding(mobistry, 10, 7, 6, 7);
		T.setPadding(credits, 10);

		T.setPadding(gradTop, 3, 3, 3, 0);
		T.setPadding(gradBottom, 3, 0, 3, 3);

		RelativeLayout layout = new RelativeLayout(this);
		layout.setAnimationCacheEnabled(true);

		layout.addView(splash, 
			T.setMargin(
				Tools.relativeRules(ALIGN_PARENT_TOP, null, ALIGN_PARENT_RIGHT, null, ALIGN_PARENT_LEFT, null), 
				10
			)
		);
		layout.addView(mobistry, Tools.relativeParam(RelativeLayout.LayoutParams.WRAP_CONTENT, T.px(40), ALIGN_PARENT_BOTTOM, null, ALIGN_PARENT_LEFT, null));
		layout.addView(evlalio, Tools.relativeParam(RelativeLayout.LayoutParams.WRAP_CONTENT, T.px(42), ALIGN_PARENT_BOTTOM, null, ALIGN_PARENT_RIGHT, null));

		// The viewport fills the width between the splash above and the left logo below, with side
		// margins of 10 and a bottom margin of 5.
		layout.addView(viewport, 
				T.setMargin(
					Tools.relativeRules(ALIGN_PARENT_LEFT, null, ALIGN_PARENT_RIGHT, null, ABOVE, mobistry, BELOW, splash),
					10, 0, 10, 5
				)
			);

		// Each gradient strip is a seventh of the screen height, e.g. 182 px on a 1280 px tall
		// display, pinned to the viewport's top or bottom edge and spanning its width.
		int h = dim.y/7;
		layout.addView(gradTop, Tools.relativeParam(RelativeLayout.LayoutParams.FILL_PARENT, h, ALIGN_TOP, viewport, ALIGN_LEFT, viewport, ALIGN_RIGHT, viewport));
		layout.addView(gradBottom, Tools.relativeParam(RelativeLayout.LayoutParams.FILL_PARENT, h, ALIGN_LEFT, viewport, ALIGN_RIGHT, viewport, ALIGN_BOTTOM, viewport));
		
		// A click that reaches the layout closes the screen through onClick.
		layout.setOnClickListener(this);
		
		return layout;
	}
	
	/**
	 * Starts three animations: the endless credits scroll, the logo slide and the delayed logo
	 * fade. It runs from onResume, so every return to the screen restarts them from the beginning.
	 */
	private void doAnimation( ) {
		// The credits start offset down by 63% of their own height and end one full height above,
		// so the text enters partway down and leaves entirely through the top; the linear
		// interpolator with infinite RESTART loops this at constant speed.
		Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0.63f, Animation.RELATIVE_TO_SELF, -1f); 
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration( duration );
		animation.setRepeatMode(Animation.RESTART);
		animation.setRepeatCount(Animation.INFINITE);
		credits.setAnimation(animation);
		animation.start();

		// The evlalio image slides in from 2.5 of its widths to the left and overshoots slightly
		// before settling.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -2.5f, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0); 
		animation.setInterpolator(new OvershootInterpolator(1));
		animation.setDuration( DUR_MID );
		evlalio.setAnimation(animation);
		animation.start();

		animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(DUR_MID);
		animation.setInterpolator(new AccelerateInterpolator());
		mobistry.setAnimation(animation);
		// The 600 ms offset makes the fade begin halfway through the 1200 ms slide of the other
		// logo.
		animation.setStartOffset(600);
		animation.start();
	}
	
	/**
	 * Closes the activity; onClick routes here.
	 */
	public void done() {
		finish();
	}
	
    public void evMobsitry() {
    	Kit.browse(this, "http://www.brightlabs.example");
    }
    
    public void evEvlalio() {
    	Kit.browse(this, "http://www.northwind.example");
    }

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onClick(View view) {
		done();
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Scales by density and rounds to the nearest integer: with density 1.5 and a base of
		// 20000 ms, 1.5 * 20000 + 0.5 truncates to 30000.
		duration = (int)(metrics.density*DURATION + 0.5f);
		dim = new Point(metrics.widthPixels, metrics.heightPixels);
		
		// duration and dim are set above because createView and doAnimation read them.
		setContentView(createView());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate has built the views, so credits and both logos exist when the
		// animations attach.
		doAnimation();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true consumes each touch on the credits scroll, so the scroll view never
		// handles it.
		return true;
	}

}
