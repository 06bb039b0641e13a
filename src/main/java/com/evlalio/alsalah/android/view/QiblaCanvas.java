/*
 * Draws a compass view whose needle points from the current location toward the qibla, and writes
 * the direction in degrees and minutes and the distance above the dial. Location updates come from
 * the shared calculation model through locationChanged, which recomputes the distance, bearing,
 * label and magnetic declination. Orientation sensor readings reach onSensorChanged, which stores
 * the heading and, at most about every 170 ms, invalidates the view and reports the remaining turn
 * to the gadget panel. onDraw keeps two bitmaps: a static background rebuilt only when the view
 * size changes, and a rotated rose-and-needle layer rebuilt when the heading changes. The sensor
 * is registered only while the enclosing drawer is open and the window is visible.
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
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewParent;
import android.widget.SlidingDrawer;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.Preferences;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.alsalah.model.CalcModel;
import com.evlalio.alsalah.model.Location;
import com.evlalio.alsalah.model.LocationListener;
import com.evlalio.android.Kit;
import com.evlalio.android.Resource;
import com.evlalio.android.bc.Wrapper;

/**
 * <p>Title: QiblaCanvas</p>
 */
public class QiblaCanvas extends View implements SensorEventListener, LocationListener {

   /* ======================================= */
   
   private static final double HALF_PI = Math.PI / 2;
   /**
    * A right angle in degrees (90), used to turn the corner letters perpendicular to their arrows.
    */
   private static final float HALF_DEG = (float)Math.toDegrees(HALF_PI);
   /**
    * Only index 0 (E) and index 1 (W) are read, by angle(), to show which side of north the qibla
    * bearing falls on.
    */
   private static final char[] Direction = {'E', 'W', 'N', 'S'};
   /**
    * In the order drawCompass visits them: it starts at -45 degrees and steps a quarter turn
    * counterclockwise on screen, so each label lands on its own diagonal.
    */
   private static final String[] letters = {"NE", "NW", "SW", "SE"};

   /* ======================================= */

   private boolean listening;
   /**
    * Display rotation in degrees, a multiple of 90, subtracted from the dial rotation so the rose
    * stays aligned whatever the screen orientation.
    */
   private float rotation;
   private float bearing;   // azimuth on compass
   /**
    * Heading the compass bitmap was last drawn for; onDraw and onSensorChanged compare against it
    * to skip work when the heading has not moved.
    */
   private float previous;  // previous bearing
   private float angle;     // direction to qibla from current location
   /**
    * Declination in degrees for the current location, added to the magnetic heading to get a true
    * heading.
    */
   private float gmf;       // geomagnetic field

   /**
    * Receives the distanceBetween results: index 0 in metres, index 1 the initial bearing in
    * degrees.
    */
   private float[] buff;    // distance and angle array buffer
   /**
    * Set to -1 when there is no location, which tells drawOverlayText to leave the distance out.
    */
   float distance;          // distance in meters from location to qibla
   private String direction;// string format for angle of qibla

   /**
    * Centre of the dial in view coordinates.
    */
   private float cx, cy;
   /**
    * r1 is the outer radius of the bezel and r2 the radius of the inner face, one tenth of the box
    * width smaller.
    */
   private float r1, r2;

   private int fontHeight;

   /**
    * View size at the last geometry pass, compared in onDraw to detect resizes; null until the
    * first draw.
    */
   private Rect rect;
   /**
    * Square, centred area holding the dial; both bitmaps are this size and are drawn at its
    * top-left corner.
    */
   private Rect box;
   private Location location;
   private CalcModel model;      // the model init() registered with
   private GadgetPanel gadget;   

   private Paint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
   
   private Bitmap background;
   private Bitmap compass;
   
   private final SensorManager SENSOR = (SensorManager) Kit.getSystemService(Context.SENSOR_SERVICE);
   private final AndroKit kit = AndroKit.getInstance();
   private final Preferences prefs = kit.getAppSettings();
   /**
    * Time of the last revalidate, used to throttle sensor-driven redraws.
    */
   private long ms;

   /* ======================================= */

   public QiblaCanvas(Context context) {
      super(context);
      ms = System.currentTimeMillis();
      // buff must exist before init, because init calls locationChanged, which writes
      // distanceBetween results into it.
      buff = new float[2];
      init();
   }

   /* ======================================= */

   public QiblaCanvas(Context context, AttributeSet atts) {
      super(context, atts);
      ms = System.currentTimeMillis();
      buff = new float[2];
      init();
   }

   /* ======================================= */

   public QiblaCanvas(Context context, AttributeSet atts, int defStyle) {
      super(context, atts, defStyle);
      ms = System.currentTimeMillis();
      buff = new float[2];
      init();
   }

   /* ======================================= */

   public void setGadgetPanel(GadgetPanel gadget) {
      // Without a panel, setStatus drops its text, so any status set before this call is lost.
      this.gadget = gadget;
   }
   
   /* ======================================= */

   private void init() {
      // Reads the model's current location at once, so the fields are filled before the first draw
      // even if no change is ever reported.
      model = CalcModel.getInstance();
      // Set initial location to the calculator's location
      locationChanged(model.getLocation());
      // Listen for location changes
      model.addLocationListener(this);
   } // init

   /* ======================================= */

   private void initVars() {
      // Derives the text height and dial geometry from the current view size. Example: a 480 by
      // 800 view with fontHeight 30 gives size min(390, 710) = 390, a box spanning 45..435 by
      // 205..595, r1 193, r2 154 and centre (240, 400).
      Display d = Kit.getDisplay();
      Wrapper w = Wrapper.getInstance();
      // Get screen rotation in degrees
      rotation = w.getRotation(d) * 90;
      // Calculate font height
      Paint p = new Paint(Paint.ANTI_ALIAS_FLAG); 
      p.setTypeface(UIFactory.fontPlain);
      p.setTypeface(UIFactory.fontPlain);
      p.setTextSize(UIFactory.textBig);
      Rect bounds = new Rect();
      // Font height is the larger of a wide glyph's width and the height of a pair with an
      // ascender and a descender, so it works as a square margin unit.
      int w0  = (int)Math.ceil(p.measureText("W"));
      p.getTextBounds("Tj", 0, 2, bounds);
      fontHeight = Math.max(w0, bounds.height());
      // Calculate sizes
      int width = getWidth();
      int height = getHeight();
      rect = new Rect(0, 0, width, height);
      // Leaves one and a half font heights of margin on each side of the tighter dimension.
      int size = Math.min(width - fontHeight*3, height - fontHeight*3);
      // Shifting right by one halves the spare space, which centres the square.
      int subX = (width - size) >> 1;
      int subY = (height - size) >> 1;
      box = new Rect(subX, subY, size + subX, size + subY);
      r1 = (float)box.width()/2 - 2;
      r2 = r1 - box.width()/10;
      cx = box.exactCenterX();
      cy = box.exactCenterY();
   } // initVars

   /* ======================================= */

   private void calcVars() {
      Location l = this.location;
      if (l != null) {
         // Calculate distance and bearing to the Qibla
         android.location.Location.distanceBetween(l.getLatitude(), l.getLongitude(), 21.422511, 39.826186, buff);
         // Convert distance and bearing
         distance = buff[0];
         // buff is allocated with two slots, so the bearing comes from buff[1], converted to
         // radians; direction() is taken only for a shorter buffer.
         angle    = (float)(buff.length > 1 ? Math.toRadians(buff[1]) : direction(l.getLatitude(), l.getLongitude(), 21.422511, 39.826186));
         direction = angle(angle);
         // Calculate Geomagnetic Field
         GeomagneticField gmf = new GeomagneticField((float)l.getLatitude(), (float)l.getLongitude(), l.getAltitude(), System.currentTimeMillis());
         this.gmf = gmf.getDeclination();
      }
      else {
         // -1 hides the distance text and a zero declination leaves the heading uncorrected; angle
         // and direction keep their previous values.
         distance = -1f;
         gmf = 0f;
      }
   } // calcVars

   /* ======================================= */

   private void attachCompass() {
      if (!listening) {
         Log.i("AlSalah", "Attaching Compass Sensor...");
         // The orientation sensor's first value is the azimuth in degrees. If the device has none,
         // listening stays false and a later call tries again.
         Sensor sensor = SENSOR.getDefaultSensor(Sensor.TYPE_ORIENTATION);
         if (sensor != null) {
            // Game rate gives frequent updates; onSensorChanged throttles the redraws they cause.
            SENSOR.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            listening = true;
         }
         else {
            Log.i("AlSalah", "Compass Sensor not found...");
         }
      }
   } // attachCompass

   /* ======================================= */

   private void detachCompass() {
      if (listening) {
         Log.i("AlSalah", "Detaching Compass Sensor...");
         SENSOR.unregisterListener(this);
         listening = false;
      }
   } // detachCompass

   /* ======================================= */

   @Override
   protected void onWindowVisibilityChanged(int visibility) {
      // On becoming visible, the compass resumes only if the parent drawer is already open; hiding
      // the window always releases the sensor.
      switch (visibility) {
      case View.VISIBLE:
         ViewParent parent = getParent();
         // If this is after the tablet layout has been refreshed, we need to know if the drawer was opened
         if (parent instanceof SlidingDrawer && ((SlidingDrawer)parent).isOpened()) {
            attachCompass();
         }
         break;
      case View.INVISIBLE:
      case View.GONE:
         detachCompass();
         break;
      }
      super.onWindowVisibilityChanged(visibility);
   } // onWindowVisibilityChanged

   /**
    * Ties the sensor to the drawer's state: opening registers it and closing releases it.
    */
   public void onDrawerOpened() {
      attachCompass();
   }

   public void onDrawerClosed() {
      detachCompass();
   }

   /* ======================================= */

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Follows the model again, from its current location, when shown after a detach.
      init();
   } // onAttachedToWindow

   /* ======================================= */

   @Override
   protected void onDetachedFromWindow() {
      // The model outlives this view, so a view that is no longer shown stops following it.
      model.removeLocationListener(this);
      super.onDetachedFromWindow();
   } // onDetachedFromWindow

   /* ======================================= */

   @Override
   protected void onDraw(Canvas canvas) {
      // True on the first draw, when there is no rect yet, and after any resize.
      boolean changed = rect == null || getWidth() != rect.width() || getHeight() != rect.height();
      if (compass == null || bearing != previous || changed) {
         // A resize invalidates both bitmaps and all geometry, so sizes are recomputed and the
         // background redrawn; a heading change alone reuses the background and redraws only the
         // compass layer.
         if (changed || background == null) {
            background = null;
            compass = null;
            initVars();
            // Create Background
            createBackground();
         }
         // Create Compass
         createCompass();
         // Recording the heading just drawn lets later draws and sensor events skip an unchanged
         // heading.
         previous = bearing;
      }
      // Text is drawn straight onto the canvas, beneath the dial bitmaps.
      drawOverlayText(canvas);
      // Draw cached images
      canvas.drawBitmap(background, box.left, box.top, null);
      // The compass bitmap is transparent outside the rose and needle, so the background shows
      // through.
      canvas.drawBitmap(compass, box.left, box.top, null);
   } // onDraw

   void clearCompass() {
      // With both bitmaps null, the next onDraw recomputes the geometry and rebuilds the
      // background and compass layer.
      background = null;
      compass = null;
   } // clearCompass
   
   /* ======================================= */

   private void createBackground() {
      background = Bitmap.createBitmap(box.width(), box.height(), Bitmap.Config.ARGB_8888);
      Canvas c = new Canvas(background);
      Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
      // The bitmap covers only the box, so the canvas is shifted by the box corner to let drawing
      // use view coordinates for cx, cy and the radii.
      c.translate(-box.left, -box.top);
      drawBackground(c, p);
   } // createBackground

   private void createCompass() {
      // onDraw nulls the bitmap after a resize, so an existing one has the right size and is just
      // cleared to transparent.
      if (compass == null) {
         compass = Bitmap.createBitmap(box.width(), box.height(), Bitmap.Config.ARGB_8888);
      }
      else {
         compass.eraseColor(Color.TRANSPARENT);
      }
      Canvas c = new Canvas(compass);
      Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
      c.translate(-box.left, -box.top);
      // Turning by minus the true heading (magnetic heading plus declination) and minus the screen
      // rotation keeps the painted north on true north. The needle, drawn at the qibla bearing in
      // the same rotated frame, then points at the qibla. Example: heading 30, declination 2 and
      // no screen rotation give a -32 degree turn.
      c.rotate(-bearing - rotation - gmf, box.exactCenterX(), box.exactCenterY());
      drawCompass(c, p);
      drawNeedle(c, p);
   } // createCompass

   /* ======================================= */

   private void drawBackground(Canvas canvas, Paint paint) {
      // Width of the band between bezel and face, at most 14 pixels.
      int w = Math.min(box.width() / 40, 14);
      RadialGradient rg1 = new RadialGradient(cx, cy, r1, new int[]{ UIFactory.borderDk, UIFactory.borderDk, UIFactory.borderLt }, null, TileMode.CLAMP);
      LinearGradient lg = new LinearGradient(box.left, box.top, box.right + 40, box.centerY(), UIFactory.borderDk, UIFactory.borderLt, TileMode.CLAMP);
      RadialGradient rg2 = new RadialGradient(cx, cy, r2, UIFactory.compassLt, UIFactory.compassDk, TileMode.CLAMP);
      // Layers are painted largest first: the bezel gradient at r1, a sheen ring at r2 plus the
      // band width, then the face at r2, each covering the middle of the one before.
      paint.setStyle(Paint.Style.FILL_AND_STROKE);
      paint.setShader(rg1);
      canvas.drawCircle(cx, cy, r1, paint);
      paint.setShader(lg);
      canvas.drawCircle(cx, cy, r2 + w, paint);
      paint.setShader(rg2);
      canvas.drawCircle(cx, cy, r2, paint);
      // The shader must be cleared for the solid outline colours to show.
      paint.setShader(null);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(UIFactory.borderOut);
      canvas.drawCircle(cx, cy, r1, paint);
      paint.setColor(UIFactory.borderIn);
      canvas.drawCircle(cx, cy, r2, paint);
      paint.setStrokeWidth(1.5f);
      paint.setColor(UIFactory.line);
      // Small hub circle at the centre.
      canvas.drawCircle(cx, cy, box.width()/13, paint);
   } // drawBackground

   /* ======================================= */

   protected void drawCompass(Canvas canvas, Paint paint) {
      double theta  = 0;
      float rad = box.width() / 19;
      float large = r2 - 2 * rad - 10;
      float small = box.width() / 10;
      float med = small + (large - small) / 2;
      float len;
      Path path = new Path();
      // Sixteen points a sixteenth of a turn apart form the rose. Multiples of four (the screen
      // axes) get the long length, the other even indices a medium length halfway between, and odd
      // indices the short length, which makes the inward notches.
      for (int i=0; i<16; i++) {
         if (i % 2 == 0) {
            len = (i % 4 == 0) ? large : med;
         }
         else {
            len = small;
         }
         float x = (float)(Math.cos(theta) * len + cx); 
         float y = (float)(Math.sin(theta) * len + cy);
         // Only the first point has theta exactly zero, so it starts the path and the rest join
         // it.
         if (theta == 0) {
            path.moveTo(x, y);
         }
         else {
            path.lineTo(x, y);
         }
         theta += Math.PI/8;
      }
      path.close();
      paint.setStrokeWidth(1.5f);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(UIFactory.line);
      canvas.drawPath(path, paint);
      paint.setStrokeWidth(1.0f);
      // Builds a small arrowhead on the east side of the face with its tip at the face edge;
      // drawLetter rotates it onto each diagonal.
      len = box.width() / 45;
      float len2 = len / 2;
      float diagonal = (float)Math.sqrt(len*len + len2*len2);
      float top = cx + r2 - 1f;
      path.reset();
      path.moveTo(top - diagonal*2, cy);
      path.lineTo(top - diagonal, cy);
      path.lineTo(top, cy - len2);
      path.lineTo(top, cy + len2);
      path.lineTo(top - diagonal, cy);
      theta = -Math.PI / 4;
      float radius = r2 - 1 - diagonal*2;
      paint.setColor(UIFactory.letterFG);
      // The typeface and size are saved so the cardinal letters below are drawn with the paint's
      // earlier settings.
      Typeface ft = paint.getTypeface();
      float ts = paint.getTextSize();
      paint.setTextSize(UIFactory.textSmall);
      paint.setTypeface(UIFactory.fontPlain);
      for (int i=0; i<4; i++) {
         drawLetter(canvas, paint, theta, radius, letters[i], path);
         theta -= HALF_PI;
      }
      paint.setTypeface(ft);
      paint.setTextSize(ts);
      // Draw cardinal letters
      drawLetter(canvas, paint, cx, cy - r2 + rad + 2, rad, "N");
      drawLetter(canvas, paint, cx - r2 + rad + 2, cy, rad, "W");
      drawLetter(canvas, paint, cx, cy + r2 - rad - 2, rad, "S");
      drawLetter(canvas, paint, cx + r2 - rad - 2, cy, rad, "E");
   } // drawCompass

   /* ======================================= */

   private void drawLetter(Canvas canvas, Paint paint, double angle, float radius, String ltr, Path arrow) {
      // Turns the canvas about the centre by the given angle so the east-side arrow and the text
      // lie on that diagonal, then turns the text a further right angle about its own centre.
      float a = (float)Math.toDegrees(angle);
      float w = paint.measureText(ltr);
      float tx = cx + radius + w / 2;
      float ty = cy;
      float x = cx + radius;
      float y = w + cy + 2;
      canvas.rotate(a, cx, cy);
      paint.setStyle(Paint.Style.FILL_AND_STROKE);
      canvas.drawPath(arrow, paint);
      paint.setStyle(Paint.Style.STROKE);
      canvas.rotate(HALF_DEG, tx, ty);
      canvas.drawText(ltr, x, y, paint);
      canvas.rotate(-HALF_DEG, tx, ty);
      // The rotations are undone in reverse order because the canvas state is not saved, and later
      // drawing would otherwise inherit them.
      canvas.rotate(-a, cx, cy);
   } // drawLetter

   /* ======================================= */

   private void drawLetter(Canvas canvas, Paint paint, float x, float y, float rad, String str) {
      // Fills and outlines a badge circle, then centres the text on (x, y).
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(UIFactory.letterBG);
      canvas.drawCircle(x, y, rad, paint);
      paint.setStrokeWidth(1.2f);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(UIFactory.line);
      canvas.drawCircle(x, y, rad, paint);
      paint.setStrokeWidth(1.0f);
      paint.setColor(UIFactory.letterFG);
      float w2 = paint.measureText(str) / 2;
      float offsetY = paint.getTextSize() / 2 + 1;
      // Moving left by half the width centres the text horizontally; adding half the text size
      // plus one, less the descent, puts the baseline so the glyph sits roughly centred
      // vertically.
      x -= w2;
      y += offsetY - paint.descent();
      canvas.drawText(str, x, y, paint);
   } // drawLetter

   /* ======================================= */

   protected void drawNeedle(Canvas canvas, Paint paint) {
      // The needle ends reach to just inside the cardinal badges; its sides extend one fortieth of
      // the box width.
      float largeAxis = r2 - box.width() / 19 - 2;
      float smallAxis = box.width() / 40;
      // Canvas angle zero points east with y growing downward, so a compass bearing measured
      // clockwise from north maps to the bearing minus a right angle. Example: a bearing of 90
      // degrees gives theta 0, pointing right.
      float theta = (float)(angle - HALF_PI);
      float tx = (float)(Math.cos(theta) * largeAxis + cx);
      float ty = (float)(Math.sin(theta) * largeAxis + cy);
      // The tail end, half a turn from the tip.
      float bx = (float)(Math.cos(theta + Math.PI) * largeAxis + cx);
      float by = (float)(Math.sin(theta + Math.PI) * largeAxis + cy);
      // Vertical small points
      float tx2 = (float)(Math.cos(theta + HALF_PI) * smallAxis + cx);
      float ty2 = (float)(Math.sin(theta + HALF_PI) * smallAxis + cy);
      float tx3 = (float)(Math.cos(theta - HALF_PI) * smallAxis + cx);
      float ty3 = (float)(Math.sin(theta - HALF_PI) * smallAxis + cy);
      // Draw Connecting Lines
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(Color.GRAY);
      canvas.drawLine(tx, ty, tx2, ty2, paint);
      canvas.drawLine(bx, by, tx2, ty2, paint);
      paint.setColor(Color.LTGRAY);
      canvas.drawLine(bx, by, tx3, ty3, paint);
      canvas.drawLine(tx, ty, tx3, ty3, paint);
      paint.setColor(Color.GRAY);
      canvas.drawLine(tx, ty, bx, by, paint);
      // Fill Surfaces
      paint.setStyle(Paint.Style.FILL);
      Path path = new Path();
      // First shadow
      path.moveTo(tx, ty);
      path.lineTo(cx, cy);
      path.lineTo(tx2, ty2);
      path.close();
      paint.setColor(UIFactory.needleDk);
      canvas.drawPath(path, paint);
      // Second shadow
      path.reset();
      path.moveTo(tx, ty);
      path.lineTo(cx, cy);
      path.lineTo(tx3, ty3);
      path.close();
      paint.setColor(UIFactory.needleLt);
      canvas.drawPath(path, paint);
      // Fill Surfaces
      path.reset();
      path.moveTo(tx3, ty3);
      path.lineTo(bx, by);
      path.lineTo(cx, cy);
      path.close();
      paint.setColor(Color.LTGRAY);
      canvas.drawPath(path, paint);
      // Second shadow
      path.reset();
      path.moveTo(bx, by);
      path.lineTo(cx, cy);
      path.lineTo(tx2, ty2);
      path.close();
      paint.setColor(Color.GRAY);
      canvas.drawPath(path, paint);
   } // drawNeedle

   /* ======================================= */

   protected void drawOverlayText(Canvas canvas) {
      // The baseline is one font height plus padding below the top, placing the text in the margin
      // initVars leaves around the dial.
      int y = (int)(fontHeight + Resource.getDimension(R.dimen.pad));
      textPaint.setTextSize(UIFactory.textBig);
      if (direction != null) {
         textPaint.setColor(UIFactory.white);
         textPaint.setTypeface(UIFactory.fontBold);
         canvas.drawText(direction, 10, y, textPaint);
      }
      // A negative distance means there is no location.
      if (distance >= 0f) {
         String txt = distance();
         float width = textPaint.measureText(txt);
         canvas.drawText(txt, canvas.getWidth() - width - 10, y, textPaint);
      }
   } // drawOverlayText

   /* ======================================= */

   @Override
   public void onSensorChanged(SensorEvent e) {
      bearing = e.values[0];
      long now = System.currentTimeMillis();
      // Redraws only for a changed heading, and at most once per 170 ms since the last redraw or
      // since construction.
      if (bearing != previous && now - ms > 170) {
         revalidate();
         ms = now;
      }
   } // onSensorChanged

   /* ======================================= */

   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy) {}

   /* ======================================= */

   @Override
   public void locationChanged(Location location) {
      // Recomputes every location-derived value and clears the status text.
      this.location = location;
      calcVars();
      setStatus("");
   } // locationChanged

   /* ======================================= */

   private void revalidate() {
      // Schedules a redraw and reports, in tens of degrees, how far the heading must turn to face
      // the qibla. Java's remainder keeps the sign, the int cast truncates toward zero, and values
      // beyond half a turn are wrapped. Example: qibla 60, heading 350 and declination 2 give
      // -292, truncated to -290 and wrapped to 70.
      invalidate();
      double angle = Math.toDegrees(this.angle);
      int err = (int)(((angle - bearing - gmf) % 360) / 10) * 10;
      if (err > 180) {
         err -= 360;
      }
      else if (err < -180) {
         err += 360;
      }
      setStatus("" + err);
   }

   private void setStatus(String text) {
      if (gadget != null) {
         // The text goes through the kit's language conversion before display.
         gadget.setStatus(kit.toLangString(text));
      }
   } // setStatus

   /* ======================================= */

   private double direction(double lat1, double lng1, double lat2, double lng2) {
      // Initial great-circle bearing from point 1 to point 2
      double phi = lng2 - lng1;
      // Returns atan2(sin Δλ, cos φ1·tan φ2 − sin φ1·cos Δλ) in radians, measured clockwise from
      // north.
      double x =            Math.sin(phi);
      double y = Math.cos(lat1) * Math.tan(lat2) - Math.sin(lat1) * Math.cos(phi);
      return Math.atan2(x, y);
   } // direction
   
   /* ======================================= */

   private String angle(double angle) {
      // Formats degrees and minutes, with E for a non-negative angle and W for a negative one.
      // Minutes round to the nearest and carry into degrees at 60: 45.995 gives 59.7 + 0.5,
      // truncated to 60, so the result is 46° 0' E.
      double deg = Math.toDegrees(angle);
      char dir = deg < 0 ? Direction[1] : Direction[0];
      deg = Math.abs(deg);
      int d = (int)deg;
      int m = (int)(0.5f + 60 * (deg - (int)deg));
      if (m >= 60) {
         d++;
         m = 0;
      }
      return String.format("%d\u00B0 %d' %c", d, m, dir);
   }

   /* ======================================= */

   private String distance() {
      // Switches units at one mile (imperial) or 1000 m (metric) and rounds to whole units.
      // Example: 800 m imperial gives 2625 ft, and 2500 m metric gives round(2.5) = 3 km.
      float d = distance;
      String str;
      if (prefs.getImperialUnit()) {
         str = d < 1609.344f
             ? UIFactory.NUMBER.format(Math.round(d * 3.2808399)) + " " + Resource.getString(R.string.ft)
             : UIFactory.NUMBER.format(Math.round(d / 1609.344f)) + " " + Resource.getString(R.string.miles);
      }
      else {
         str = d < 1000f
             ? UIFactory.NUMBER.format(Math.round(d)) + " " + Resource.getString(R.string.meters)
             : UIFactory.NUMBER.format(Math.round(d / 1000f)) + " " + Resource.getString(R.string.km);
      }
      // Converted through the kit, like the status text.
      return kit.toLangString(str);
   } // distance

   /* ======================================= */

} // QiblaCanvas
