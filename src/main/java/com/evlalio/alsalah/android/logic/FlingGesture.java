/*
 * Turns swipes on a view into four direction callbacks for subclasses to implement, and offers
 * helpers that flip a ViewFlipper with matching slide or push animations. Touch events reach the
 * GestureDetector through onTouch. onDown returns the gestures preference; when it is false the
 * touch is not consumed, so later events of that gesture do not reach this listener. onFling sorts
 * a swipe as horizontal or vertical by how far it strays on the other axis, then calls the
 * matching ev method.
 */
package com.evlalio.alsalah.android.logic;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.Preferences;

public abstract class FlingGesture extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener
{
	/**
	 * Thresholds in pixels: a swipe must stay within 200 of its start on the cross axis, travel
	 * more than 120 along its axis, and move faster than 140 pixels per second along it.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 200;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 140;
	
	private final GestureDetector gesture;
	private final Preferences prefs;
	/**
	 * Each instance loads its eight animations through AndroKit when it is constructed.
	 */
	private final Animation prevIn = AndroKit.getInstance().loadAnimation(R.anim.slide_right_in);
	private final Animation prevOut = AndroKit.getInstance().loadAnimation(R.anim.slide_right_out);
	private final Animation nextIn = AndroKit.getInstance().loadAnimation(R.anim.slide_left_in);
	private final Animation nextOut = AndroKit.getInstance().loadAnimation(R.anim.slide_left_out);
	private final Animation upIn = AndroKit.getInstance().loadAnimation(R.anim.push_up_in);
	private final Animation upOut = AndroKit.getInstance().loadAnimation(R.anim.push_up_out);
	private final Animation downIn = AndroKit.getInstance().loadAnimation(R.anim.push_down_in);
	private final Animation downOut = AndroKit.getInstance().loadAnimation(R.anim.push_down_out);
	private final ViewFlipper flip;

	protected FlingGesture(ViewFlipper flip)
	{
		gesture = new GestureDetector(AndroKit.getInstance().getAppContext(), this);
		prefs = AndroKit.getInstance().getAppSettings();
		this.flip = flip;
	}

	/**
	 * The down and right helpers show the previous child, the up and left helpers the next one;
	 * nothing in this class calls them, so subclasses pick them in their ev methods.
	 */
	protected void animateDown() {
		flip.setInAnimation(downIn);
		flip.setOutAnimation(downOut);
		flip.showPrevious();
	}

	protected void animateLeft() {
		flip.setInAnimation(nextIn);
		flip.setOutAnimation(nextOut);
		flip.showNext();
	}

	protected void animateRight() {
		flip.setInAnimation(prevIn);
		flip.setOutAnimation(prevOut);
		flip.showPrevious();
	}

	protected void animateUp() {
		flip.setInAnimation(upIn);
		flip.setOutAnimation(upOut);
		flip.showNext();
	}

	public abstract void evDown();

	public abstract void evLeft();

	public abstract void evRight();

	public abstract void evUp();

	@Override
	public boolean onDown(MotionEvent e) {
		return prefs.hasGestures();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		boolean flag = false;
		// A swipe counts as horizontal when its vertical drift is under 200; otherwise the same
		// tests are tried on swapped axes. E.g. start x=400, end x=250, drift 30, velocityX -900
		// goes left, because 150 > 120 and 900 > 140. A swipe that strays 200 or more on both axes
		// calls nothing and returns false.
		if(Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH) {
			if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				evLeft();
				flag = true;
			} else
			if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				evRight();
				flag = true;
			}
		} else
		if(Math.abs(e1.getX() - e2.getX()) < SWIPE_MAX_OFF_PATH) {
			if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				evUp();
				flag = true;
			} else
			if(e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				evDown();
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gesture.onTouchEvent(event);
	}
	
}
