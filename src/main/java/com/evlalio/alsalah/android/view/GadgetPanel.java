/*
 * Lays out a small compass dome next to a status text area, in a row in landscape or a column in
 * portrait. The dome is a ShapeDrawable whose Gadget shape rebuilds its outline and needle paths
 * on each resize. At every draw it rotates the needle by the Qibla angle read from CalcModel, so
 * the needle follows the model only when the drawable is redrawn. The status area is a
 * TextSwitcher of two RotateText labels. In landscape its width and height are swapped and the
 * text is turned 270 degrees to run along the tall strip.
 */
package com.evlalio.alsalah.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.alsalah.model.CalcModel;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.util.Orientation;

import static com.evlalio.alsalah.android.UIFactory.BUTTON_SIZE;
import static com.evlalio.alsalah.android.UIFactory.FIVE;
import static com.evlalio.alsalah.android.UIFactory.ONE;
import static com.evlalio.alsalah.android.UIFactory.STATUS_HEIGHT;
import static com.evlalio.alsalah.android.UIFactory.TEN;
import static com.evlalio.alsalah.android.UIFactory.THREE;
import static com.evlalio.alsalah.android.UIFactory.TWO;
import static com.evlalio.alsalah.android.UIFactory.pad;
import static com.evlalio.alsalah.android.UIFactory.textNormal;

public class GadgetPanel extends LinearLayout {

	private TextSwitcher status;
	private Gadget gadget;
	private View gadgetView;
	final Tools T = new Tools(getContext());
	
	public GadgetPanel(Context context) {
		super(context);
		createContent();
	}
	
	public GadgetPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		createContent();
	}
	
	private View createCompassGadget() {
		ShapeDrawable compass = new ShapeDrawable(gadget = new Gadget());
		compass.setIntrinsicHeight(BUTTON_SIZE);
		// The compass image is 1.5 times as wide as it is tall. A BUTTON_SIZE of 40 gives 60 by
		// 40.
		compass.setIntrinsicWidth((int)(BUTTON_SIZE*1.5));
		return T.newImage(compass);
	}
	
	private void createContent() {
		// Create Compass View
		boolean isLandscape = AndroKit.getInstance().isLandscape();
		// Both branches add the same compass view. Only the panel's direction and gravity differ.
		if (isLandscape) {
			setOrientation(HORIZONTAL);
			setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			addView(gadgetView = createCompassGadget());
		}
		else {
			setOrientation(VERTICAL);
			setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
			addView(gadgetView = createCompassGadget());
		}
		
		// Create the Status View with its own defined dimension
		int minSize = AndroKit.getInstance().getMinSize();
		// The status width is 63% of the smaller screen side, capped by the room left after two
		// buttons and pads. For example, minSize 480, BUTTON_SIZE 48 and pad 8 give min(302.4,
		// 368), which is 302.
		int wd = (int)Math.min(minSize*.63, minSize-2*(BUTTON_SIZE+pad));
		int ht = STATUS_HEIGHT;
		// In landscape the status becomes a strip STATUS_HEIGHT wide and tall along the panel,
		// which matches the rotated text.
		if (isLandscape) {int tmp=wd; wd=ht; ht=tmp;}
		status = T.newTextSwitcher();
        // A TextSwitcher alternates between exactly these two children on each setText, so both
        // must be added.
        status.addView(createStatusText());
        status.addView(createStatusText());
		status.setBackgroundResource(R.drawable.bg_handle);
        T.setPadding(status, 7, 3, 7, 7);
		addView(status, Tools.linearParam(wd, ht));
	}

    private TextView createStatusText() {
        RotateText texti = new RotateText(getContext());
        texti.setSingleLine();
        texti.setTextColor(UIFactory.white);
        T.setTextSize(texti, textNormal);
        texti.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Text is rotated only in landscape, where the status strip stands upright.
        if (AndroKit.getInstance().isLandscape())
            texti.setRotation(RotateText.Rotation.T_270);
        return texti;
    }
	
	/**
	 * This hook is empty, as is onDrawerOpened.
	 */
	public void onDrawerClosed() {
	}
	
	public void onDrawerOpened() {
	}
	
	public void clearStatus() {
		// Switching to empty text clears the status through the same TextSwitcher path as any
		// other text.
		status.setText("");
	}
	
	public void setStatus(int resource) {
		status.setText(Resource.getString(resource));
	}
	
	public void setStatus(String text) {
		status.setText(text);
	}
	
	/**
	 * Shape drawn by the compass ShapeDrawable. onResize sets the centre and rebuilds the paths
	 * and shaders, and draw depends on them.
	 */
	private static class Gadget extends Shape {

		private float cx, cy;
		private Shader gradient, gradPin, gradArrow;
		private final Path dome = new Path();
		private final Path pin = new Path();
		private final Path arrow = new Path();

		private void createBackground(float w, float h) {
			dome.reset();

			// The right and bottom edges are inset twice as far as the left and top.
			float left = THREE, right = w - THREE*2;
			float top = THREE, bottom = h - THREE*2;
			// The oval reaches TEN past the bottom inset and is then moved down TEN more, so its
			// lower part runs beyond the bounds.
			RectF arc = new RectF(left+ONE, top, right, TEN+bottom);
			arc.offset(0, TEN);
			// Sweeping 300 degrees counter-clockwise from 240 leaves the top 60 degrees open.
			// lineTo joins that gap at a peak at (cx, THREE), and close completes the outline.
			dome.arcTo(arc, 240, -300);
			dome.lineTo(cx, THREE);
			dome.close();
			int clr1 = 0x80707070, clr2 = 0xF0000000;
			// This needs cx, so onResize sets cx before calling here. The fill fades vertically
			// from translucent grey at the top to near-opaque black at the bottom.
			gradient = new LinearGradient(cx, top, cx, bottom, clr1, clr2, Shader.TileMode.CLAMP);
		}

		private void createNeedle(float w, float h) {
			pin.reset();
			arrow.reset();
			
			// The needle covers half the shape's height. Its tip ab is a quarter-height above the
			// centre, and the pin centre ee sits r short of a quarter-height below it, both
			// lowered by THREE.
			float ht = h/4;
			float r = FIVE + 0.5f;
			float ll = cx - r, rr = cx + r;
			float ab = cy-ht+THREE;
			float ee = cy+ht+THREE - r;

			// the pin circle is slightly smaller than the arrow's arc
			float pr = r - ONE;
			pin.addCircle(cx, ee, pr, Path.Direction.CCW);
			gradPin = new RadialGradient(cx, ee, pr, Color.DKGRAY, Color.GRAY, Shader.TileMode.CLAMP);
			
			RectF arc = new RectF(ll, ee-r, rr, ee+r);
			arc.offset(0, -ONE);
			// The arrow follows the circle's upper arc from 210 to 330 degrees, then runs straight
			// to the tip and back, forming a pointer over the pin.
			arrow.arcTo(arc, 210, +120);
			arrow.lineTo(cx, ab);
			arrow.close();
			gradArrow = new LinearGradient(ll, cy, cx, cy, Color.DKGRAY, Color.GRAY, Shader.TileMode.MIRROR);
		}

		@Override
		protected void onResize(float width, float height) {
			// The centre must be set before the paths are built, because both builders read cx and
			// cy.
			cx = width/2;
			cy = height/2;
			createBackground(width, height);
			createNeedle(width, height);
		}
	
		@Override
		public void draw(Canvas canvas, Paint paint) {
			paint.setFlags(paint.getFlags() | Paint.ANTI_ALIAS_FLAG);
			paint.setShader(gradient);
			paint.setStrokeWidth(1.0f);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(dome, paint);

			// The shader is cleared so the outline stroke uses the plain grey instead of the dome
			// gradient.
			paint.setShader(null);
			paint.setStrokeWidth(TWO);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2.0f);
			paint.setColor(Color.GRAY);
			canvas.drawPath(dome, paint);

			float m = FIVE;

			// getQiblaAngle is converted from radians to degrees before rotating.
			double deg = CalcModel.getInstance().getResult().getQiblaAngle();
			deg = Math.toDegrees(deg);
			// The pivot is the shape's centre lowered by FIVE.
			canvas.rotate((float)deg, getWidth()/2f, getHeight()/2f+m);
			
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0.0f);
			// Pin and arrow are filled first in the plain grey set for the outline, then filled
			// again with their gradients.
			canvas.drawPath(pin, paint);
			canvas.drawPath(arrow, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(1.0f);
			paint.setShader(gradPin);
			canvas.drawPath(pin, paint);
			paint.setShader(gradArrow);
			canvas.drawPath(arrow, paint);
			
			// Rotating back by the same angle and pivot leaves the canvas as it was before the
			// needle was drawn.
			canvas.rotate(-(float)deg, getWidth()/2f, getHeight()/2f+m);
		}
		
	}
	
	/**
	 * TextView that draws its text turned by a Rotation and, optionally, mirrored about a pivot
	 * computed in onDraw. For quarter turns it changes its compound padding during the draw so the
	 * text run can be as long as the view is tall.
	 */
	private static class RotateText extends TextView {
		
		public static enum Rotation {
			T_0(0), T_90(90), T_180(180), T_270(270);
			
			/**
			 * Returns the constant whose angle matches exactly. Any other value, such as 45 or
			 * 360, gives null.
			 */
			public static Rotation valueOf(int value) {
				for (Rotation r : Rotation.values())
					if (r.angle == value)
						return r;
				return null;
			}
			public final int angle;
			Rotation(int angle) {
				this.angle = angle;
			}
		}
		
		/**
		 * Extra left padding and reduced right padding. They are set only inside a vertical onDraw
		 * and reset to zero right after the text is drawn.
		 */
		private int cpl,cpr;
		private Bitmap bmp;
		private Orientation flip;
		private Rotation rotation;
		
		private boolean reverse, vertical;
		
		public RotateText(Context context) {
			super(context);
		}
		
		@Override
		public final int getCompoundPaddingLeft() {
			return super.getCompoundPaddingLeft() + cpl;
		}
		
		@Override
		public final int getCompoundPaddingRight() {
			return super.getCompoundPaddingRight() - cpr;
		}

		public Orientation getFlip() {
			return flip;
		}

		public Rotation getRotate() {
			return rotation;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			final int paddingLeft = getCompoundPaddingLeft();
			final int paddingTop = getCompoundPaddingTop();
			final int paddingRight = getCompoundPaddingRight();
			final int paddingBottom = getCompoundPaddingBottom();
			final int scrollX = getScrollX();
			final int scrollY = getScrollY();
			final int right = getRight();
			final int left = getLeft();
			final int bottom = getBottom();
			final int top = getTop();
			final int extendTop = getExtendedPaddingTop();
			final int extendBottom = getExtendedPaddingBottom();

			int cl = paddingLeft + scrollX;
			int ct = extendTop + scrollY;
			// These bounds are relative to the view, since left and top are subtracted from right
			// and bottom and scroll is added.
			int cr = right - left - paddingRight + scrollX;
			int cb = bottom - top - extendBottom + scrollY;

			canvas.save();

			int ax = getWidth()/2+cl, ay = getHeight()/2+ct;
			if (rotation != null) {
				
				if (vertical) {
					reverse = vertical;
					// dd is how much taller than wide the view is. A 30 by 200 strip gives dd 170.
					int dd = getHeight()-getWidth();
					int wd = (rotation == Rotation.T_90) ? getHeight()-getWidth() : 0;
					
					ax = cl + getWidth()/2;
					
					int delta =0;
					int dir = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
					int pos = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
					// Lowering the right padding by dd (or raising the left padding) changes the
					// width the TextView lays its text into, while the rotated run can use the
					// view's height.
					if (pos == Gravity.LEFT) cpr = dd;
					if (pos == Gravity.RIGHT) cpl = dd;
					if (pos == Gravity.CENTER_HORIZONTAL) cpr = dd;
					if (dir == Gravity.CENTER_VERTICAL) {ay = ct + getHeight()/2; delta=dd/2;}
					// With TOP gravity the pivot is a width-sized square at the top. For T_270, wd
					// is 0, so the text is shifted by dd: 170 for a 30 by 200 strip. For T_90, wd
					// equals dd, so there is no shift.
					if (dir == Gravity.TOP) {ay = ct + getWidth()/2; delta=Math.abs(wd-dd);}
					if (dir == Gravity.BOTTOM) {ay = ct + getHeight()-getWidth()/2; delta=Math.abs(wd-dd);}
					canvas.rotate(rotation.angle, ax, ay);
					// This runs after the rotation, so the shift is along the rotated x axis,
					// which is the direction the text reads.
					canvas.translate(-delta, 0);
				}
				else canvas.rotate(rotation.angle, ax, ay);
			}
			
			if (flip != null)
				canvas.scale((flip==Orientation.HORIZONTAL) ? -1 : 1, (flip==Orientation.VERTICAL) ? -1 : 1, ax, ay);

			super.onDraw(canvas);
			
			// The padding is reset after super.onDraw has used it, so measuring and other callers
			// see the normal padding.
			cpr = cpl = 0;

			// This undoes the rotation, translation and scaling applied since save.
			canvas.restore();
		}

		public void setFlip(Orientation flip) {
			this.flip = flip;
		}

		/**
		 * This takes a Rotation rather than View's float overload. It only records the value and
		 * does not invalidate, so the change appears on the next draw.
		 */
		public void setRotation(Rotation rotation) {
			this.rotation = rotation;
			vertical = this.rotation == Rotation.T_90 || this.rotation == Rotation.T_270;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
	}
}
