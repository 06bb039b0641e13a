/*
 * Builds ShapeDrawables for the UI: an arch outline, round gradient buttons, two of which carry an
 * overlay, and left or right column edges. Each shape computes its geometry and gradients in
 * onResize and reuses them in draw, so draw depends on a resize having happened first. The Places
 * button uses random values, so each instance looks slightly different and changes again on every
 * resize. Insets and button sizes come from UIFactory constants.
 */
package com.evlalio.alsalah.android;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.view.ViewGroup;

import com.evlalio.alsalah.R;
import com.evlalio.android.Resource;

/**
 * Shape drawables used by the UI.
 */
public final class Artist {

    public static Drawable createArchShape() {
        return new ShapeDrawable(new Arch());
    }

    /**
     * Draws a rounded top over a rectangle: a half-oval across the top, two side lines and a
     * bottom line, all stroked in gray.
     */
    private static class Arch extends Shape {

        private RectF arc;

        Arch() {
            arc = new RectF();
        }

        @Override
        public void draw(Canvas cn, Paint pt) {
            pt.setAntiAlias(true);
            pt.setColor(Color.GRAY);
            pt.setStyle(Paint.Style.STROKE);
            pt.setStrokeWidth(2);

            int w = (int)getWidth(), h = (int)(getHeight());
            // q is a quarter of the height. For example, with h=100, q is 25: the oval spans y
            // 1..50, its upper half is drawn from 180° through 180°, and the side lines start at y
            // 25, near the oval's vertical centre.
            int q = h >> 2;

            arc.set(UIFactory.ONE, UIFactory.ONE, w - UIFactory.ONE, (q << 1));
            cn.drawArc(arc, 180, 180, false, pt);
            cn.drawLine(w - UIFactory.ONE, q, w - UIFactory.ONE, h - UIFactory.ONE, pt);
            cn.drawLine(UIFactory.ONE, q, UIFactory.ONE, h - UIFactory.ONE, pt);
            cn.drawLine(UIFactory.ONE, h - UIFactory.ONE, w - UIFactory.ONE, h - UIFactory.ONE, pt);

            pt.setColor(0xff444444);
        }

    }

    public static Drawable createButtonImage() {
        return createButtonImage(new Button(), UIFactory.BUTTON_SIZE);
    }

    public static Drawable createChangeButton() {
        return createButtonImage(new Change(), UIFactory.BUTTON_SIZE);
    }

    public static Drawable createPlacesButton() {
        return createButtonImage(new Places(), UIFactory.BUTTON_SIZE);
    }

    public static Drawable createEastColumn(int size) {
        // MATCH_PARENT is -1, and a negative intrinsic height means the drawable reports no fixed
        // height.
        ShapeDrawable f = new ShapeDrawable(new Column(false));
        f.setIntrinsicWidth(size);
        f.setIntrinsicHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        return f;
    }

    public static Drawable createWestColumn(int size) {
        ShapeDrawable f = new ShapeDrawable(new Column(true));
        f.setIntrinsicWidth(size);
        f.setIntrinsicHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        return f;
    }

    /**
     * Gives the button the same intrinsic width and height, so it stays square.
     */
    private static Drawable createButtonImage(Button c, int size) {
        ShapeDrawable f = new ShapeDrawable(c);
        f.setIntrinsicWidth(size);
        f.setIntrinsicHeight(size);
        return f;
    }

    /**
     * Draws a gradient-filled circle with a gray outline. Subclasses call super.draw and then
     * paint their overlay on top.
     */
    private static class Button extends Shape {
        private Shader gradient;

        protected float cx, cy, r;

        public void draw(Canvas cn, Paint pt) {
            pt.setFlags(pt.getFlags() | Paint.ANTI_ALIAS_FLAG);
            pt.setStyle(Paint.Style.FILL);
            pt.setShader(gradient);
            pt.setStrokeWidth(0);
            // The fill radius is half a pixel larger than the outline, so no gap shows under the
            // 2px stroke.
            cn.drawCircle(cx, cy, r + .5f, pt);

            pt.setShader(null);
            pt.setStyle(Paint.Style.STROKE);
            pt.setColor(Color.GRAY);
            pt.setStrokeWidth(2);
            cn.drawCircle(cx, cy, r, pt);
        }

        protected void onResize(float w, float h) {
            // A vertical gradient from translucent gray at the top to nearly opaque black at the
            // bottom.
            gradient = new LinearGradient(0, 0, 0, h, 0x80707070, 0xf0000000, Shader.TileMode.CLAMP);
            cx = w / 2f;
            cy = h / 2f;
            // The radius is inset by THREE from the smaller half-dimension, so the outline stays
            // inside the bounds.
            r = Math.min(cx, cy) - UIFactory.THREE;
        }
    }

    private static class Places extends Button {
        private static final int CIRCLES = 5;
        private float gap;
        /**
         * The length is fixed at construction to a random value from 2 to 6, because
         * Math.random()*5 lies in [0,5) and 2 is added before truncation.
         */
        private final PointF[] pts = new PointF[(int)((Math.random() * CIRCLES) + 2)];

        private Places() {}

        public void draw(Canvas cn, Paint pt) {
            super.draw(cn, pt);
            pt.setColor(Resource.getColor(R.color.stroke));
            pt.setStrokeWidth(1);
            float m = 1;
            // Draws rings at radii 1, 1+gap and so on up to 1+4·gap; with gap = r/5, the outermost
            // ring sits at about 0.8r, inside the outline.
            for (int i = 0; i < CIRCLES; i++, m += gap)
                cn.drawCircle(cx, cy, m, pt);

            pt.setStrokeWidth(1.2f);
            // Draws crosshair lines through the centre, inset by THREE from the edges.
            cn.drawLine(cx, UIFactory.THREE, cx, getHeight() - UIFactory.THREE, pt);
            cn.drawLine(UIFactory.THREE, cy, getWidth() - UIFactory.THREE, cy, pt);

            pt.setColor(Color.GRAY);
            pt.setStyle(Paint.Style.FILL_AND_STROKE);
            pt.setStrokeWidth(2);
            // Every point is created in onResize, so draw would fail on a null entry if it ran
            // before any resize.
            for (PointF p: pts) {
                cn.drawCircle(p.x, p.y, 1, pt);
            }
        }

        protected void onResize(float w, float h) {
            super.onResize(w, h);
            gap = r / CIRCLES;

            // Places each dot at a random angle and at a random distance up to r - THREE from the
            // centre; the dots move whenever the shape is resized.
            for (int i = 0; i < pts.length; i++) {
                double n = Math.random() * Math.PI * 2.0;
                double m = Math.random() * (r - UIFactory.THREE);
                float x = (float)(cx + Math.cos(n) * m);
                float y = (float)(cy + Math.sin(n) * m);
                pts[i] = new PointF(x, y);
            }
        }
    }

    private static class Change extends Button {
        /**
         * This field hides Button's private gradient: super.draw fills with Button's gradient, and
         * this one fills only the path.
         */
        private Shader gradient;
        private final Path path = new Path();

        private Change() { super(); }

        @Override
        public void draw(Canvas cn, Paint pt) {
            super.draw(cn, pt);
            pt.setFlags(pt.getFlags() | Paint.ANTI_ALIAS_FLAG);
            pt.setStrokeWidth(UIFactory.TWO);
            pt.setStyle(Paint.Style.FILL_AND_STROKE);
            pt.setShader(gradient);
            pt.setStrokeWidth(0);
            cn.drawPath(path, pt);

            pt.setShader(null);
            pt.setColor(Color.DKGRAY);
            // A small dark dot sits THREE above the centre, inside the path's rounded head.
            cn.drawCircle(cx, cy - UIFactory.THREE, UIFactory.TWO, pt);
        }

        protected void onResize(float w, float h) {
            super.onResize(w, h);
            // For example, with h=50: z=20, y=10 and x=6, so the oval spans cx±6 horizontally and
            // from cy-10 to cy+5 with FIVE=5. The path follows a 220° arc counter-clockwise from
            // 20° and then runs to the point (cx, cy+10), forming a rounded head over a point.
            float z = h / 2.5f;
            float y = z / 2;
            float x = (z / 4) + 1;
            float cx1 = cx - x;
            float cx2 = cx + x;
            float cy1 = cy - y;
            float cy2 = cy + y;

            path.reset();
            RectF rect = new RectF(cx1, cy1, cx2, cy2-UIFactory.FIVE);
            path.moveTo(cx2, cy - UIFactory.ONE);
            path.arcTo(rect, 20, -220);
            path.lineTo(cx, cy2);
            path.close();

            gradient = new LinearGradient(cx, cy1, cx, cy2, 0xffcccccc, 0xff888888, Shader.TileMode.CLAMP);
        }
    }

    private static class Column extends Shape {
        /**
         * Uses its own Paint and ignores the one passed to draw.
         */
        private final Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final boolean west;
        private Shader vshade, oshade, hshade;

        private Column(boolean west) { this.west = west; }

        @Override
        public void draw(Canvas cn, Paint paint) {
            // The west column draws its shaded vertical line on its left edge and the east column
            // on its right edge.
            int x = west ? 0 : (int)(getWidth() - 1);
            pt.setStyle(Paint.Style.STROKE);
            pt.setStrokeWidth(3);
            pt.setShader(vshade);
            cn.drawLine(x, 0, x, getHeight(), pt);

            pt.setShader(hshade);
            cn.drawLine(0, 0, getWidth() - 1, 0, pt);

            pt.setShader(oshade);
            pt.setStrokeWidth(3);
            // The second vertical line goes on the opposite edge.
            x = west ? (int)(getWidth() - 1) : 1;
            cn.drawLine(x, 0, x, getHeight(), pt);
        }

        @Override
        protected void onResize(float w, float h) {
            // The horizontal gradient is mirrored, so the darker 0xff444444 end lies on the outer
            // side: the left for west and the right for east.
            hshade = west ?
                new LinearGradient(0, 0, w, 0, 0xff444444, 0xff888888, Shader.TileMode.CLAMP) :
                new LinearGradient(0, 0, w, 0, 0xff888888, 0xff444444, Shader.TileMode.CLAMP);
            vshade = new LinearGradient(0, 0, 0, h, 0xff888888, 0xf0000000, Shader.TileMode.CLAMP);
            // This gradient spans 1.5 times the height, so at the bottom edge it has moved only
            // two thirds of the way from gray to black.
            oshade = new LinearGradient(0, 0, 0, (float)(h * 1.5), 0xff888888, 0xff000000, Shader.TileMode.CLAMP);
        }
    }

}
