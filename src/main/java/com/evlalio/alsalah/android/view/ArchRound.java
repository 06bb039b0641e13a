/*
 * Draws the round arch as three nested upper half-ovals. The place name curves along the band
 * between the outer two and the Hijri date along the band between the inner two. Painting goes
 * into a cached bitmap, which onDraw copies onto the view. The bitmap is repainted only after
 * revalidate sets repaint, and is reallocated when a repaint finds the view size changed.
 */
package com.evlalio.alsalah.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evlalio.alsalah.android.UIFactory;

import static com.evlalio.alsalah.android.UIFactory.ARC_HI;
import static com.evlalio.alsalah.android.UIFactory.ARC_LO;
import static com.evlalio.alsalah.android.UIFactory.COL_WD;
import static com.evlalio.alsalah.android.UIFactory.ONE;
import static com.evlalio.alsalah.android.UIFactory.textNormal;

public class ArchRound extends ArchView {

	private RectF arc = new RectF();
	private Rect rect = new Rect();
	private Path path = new Path();
	private Bitmap bmp;
	/**
	 * This flag starts true so the first onDraw renders the bitmap. revalidate sets it again, and
	 * onDraw clears it.
	 */
	private boolean repaint = true;
	
	
	public ArchRound(Context context) {
		super(context);
	}
	
	/**
	 * Approximates half an ellipse's perimeter as pi times sqrt((W²+H²)/2), halved, where W and H
	 * are the full width and height. The integer cast comes before the halving. For example, 200
	 * by 100 gives sqrt(25000)×pi ≈ 496.7, cast to 496, which gives 248.
	 */
	private int arclen(RectF oval) {
		float r = oval.width(), h = oval.height();
		double circ = Math.sqrt((r*r + h*h)/2.0)*Math.PI;
		return (int)circ / 2;
	}
	
	private Bitmap createBitmap(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		paint(c, w, h);
		return b;
	}
    
    private void drawText(Canvas c, String str, RectF bounds, Paint paint) {
    	path.reset();
    	// The path starts at the left end of the oval and sweeps 180 degrees through the top to
    	// the right end, so text reads left to right over the arch.
    	path.addArc(bounds, 180, 180);
    	paint.getTextBounds(str, 0, str.length(), rect);
    	// Starting the text this far along the arc centres it. A 248 pixel arc and 100 pixel text
    	// give a start offset of 74.
    	int delta = (arclen(bounds)-rect.width())/2;
    	// The bounds' centre lies above the baseline and is negative. Negating it as the vertical
    	// offset puts the glyphs' middle, not their baseline, on the arc.
    	c.drawTextOnPath(str, path, delta, -rect.centerY(), paint);
    } 
    
	/**
	 * Shrinks the rectangle by dx on each side and by dy at the top and bottom, keeping its
	 * centre. Negative values grow it.
	 */
	private void offset(RectF r, float dx, float dy) {
		r.top += dy;
		r.bottom -= dy;
		r.left += dx;
		r.right -= dx;
	}
  
    private void paint(Canvas c, int w, int h) {
    	Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    	p.setColor(Color.GRAY);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2);
        
    	Paint t = new Paint(Paint.ANTI_ALIAS_FLAG);
    	t.setTextSize(textNormal);
    	
    	// The bottom at 2*h puts the oval's centre just below the view for h above T.px(13). Each
    	// half-oval then fills the view, and the straight edge of each pie shape lies on that
    	// centre line.
    	arc.set(ONE, T.px(13), w-ONE, 2*h);

    	c.drawArc(arc, 180, 180, true, p);

        p.setColor(0xFF404040);
        offset(arc, COL_WD/2f, ARC_HI);
    	c.drawArc(arc, 180, 180, true, p);
    	
    	if (place != null) {
    		t.setColor(UIFactory.place);
            // Growing back by half a step puts the text rectangle midway between the two outlines
            // just drawn. The reverse offset afterwards restores the inner outline for the next
            // step.
            offset(arc, -COL_WD/4f, -ARC_HI/2f);
    		drawText(c, place, arc, t);
            offset(arc, COL_WD/4f, ARC_HI/2f);
    	}

        offset(arc, COL_WD/2f, ARC_LO);
    	c.drawArc(arc, 180, 180, true, p);

    	if (hijri != null) {
    		t.setTypeface(UIFactory.fontBold);
    		t.setColor(UIFactory.hijri);
            offset(arc, -COL_WD/4f, -ARC_LO/2f);
    		drawText(c, hijri, arc, t);
            offset(arc, COL_WD/4f, ARC_LO/2f);
    	}
    }
    
    @Override
	protected void onDraw(Canvas c) {
		if (repaint) {

			int w = getWidth(), h = getHeight();

	    	// A bitmap of the current size is reused. It is cleared to transparent first, so
	    	// nothing from the previous painting shows through.
	    	if (bmp == null || bmp.getWidth() != w || bmp.getHeight() != h)
	    		bmp = createBitmap(w, h);
	    	else {
	    		Canvas bc = new Canvas(bmp);
		    	bc.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		    	paint(bc, w, h);
	    	}
			
			repaint = false;
		}
		
		c.drawBitmap(bmp, 0, 0, null);
		
		// The cached bitmap is drawn first, then View's own drawing runs over it.
		super.onDraw(c);
	}
    
	@Override
	protected void revalidate() {
		// The flag must be set before invalidating, or the coming onDraw would reuse the old
		// bitmap.
		repaint = true;
		super.revalidate();
	}
	
}
