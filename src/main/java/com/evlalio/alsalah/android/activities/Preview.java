/*
 * A screen that shows computed prayer timings for one stored location at a time and lets the user
 * step through the location store in order. A ViewFlipper holds two identical panels, each with a
 * name label and a TimePanel; swipes on a panel or taps on the arrow images reach the inner
 * FlingGesture. It moves the shared index within the store's bounds, and updateTime then loads
 * that location and redraws whichever panel is showing. The index and loc fields are the state
 * shared by the gesture handler and the refresh step.
 */
package com.evlalio.alsalah.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.alsalah.android.db.LocationStore;
import com.evlalio.alsalah.android.view.TimePanel;
import com.evlalio.alsalah.model.CalcModel;
import com.evlalio.alsalah.model.CalcResult;
import com.evlalio.alsalah.model.Location;
import com.evlalio.android.ReflectiveAction;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;

/**
 * The Preview class allows a user to view prayer timings for all stored locations.
 * The user may navigate between locations by swiping up/down these timings.
 */
public class Preview extends Activity {

    private final Tools T = new Tools(this);
    private final LocationStore locations = AndroKit.getInstance().getLocationManager();
    /**
     * View ids are offsets from the preview action id, so each panel's child views can be found
     * again with findViewById.
     */
    private static final int FLIPPER = Actions.PREVIEW.ID + 1;
    private static final int PANEL1 = Actions.PREVIEW.ID + 2;
    private static final int PANEL2 = Actions.PREVIEW.ID + 3;
    private static final int TIME = Actions.PREVIEW.ID + 4;
    private static final int NAME = Actions.PREVIEW.ID + 5;
    private FlingGesture fling;
    private ViewFlipper flip;
    private TimePanel time;
    private Location loc;
    /**
     * Position of loc in the location store; the gesture handler keeps it between 0 and size-1.
     */
    private int index;


    //  /////////////////////////////////////////////////////////////////////////
    //  //                            GUI METHODS                            //
    //  ///////////////////////////////////////////////////////////////////////

    private View createContent() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        T.setMargin(lp, 0, 30, 0, 30);
        FrameLayout fl = new FrameLayout(this);
        // createTimeFlipper must run before the arrows are built, because it is what assigns
        // fling; the arrows' actions below would otherwise bind to a null target.
        fl.addView(flip = createTimeFlipper(), lp);

        // The up arrow calls evPrevious and the down arrow calls evNext by reflection, so those
        // method names must stay public and unchanged.
        ImageView iv = T.newImage(android.R.drawable.arrow_up_float, new ReflectiveAction(fling, "evPrevious"));
        iv.setPadding(UIFactory.xtra,UIFactory.more,UIFactory.xtra,UIFactory.more);
        ImageView iv2 = T.newImage(android.R.drawable.arrow_down_float, new ReflectiveAction(fling, "evNext"));
        iv2.setPadding(UIFactory.xtra,UIFactory.more,UIFactory.xtra,UIFactory.more);

        fl.addView(iv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        fl.addView(iv2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        return fl;
    }

    private ViewFlipper createTimeFlipper() {
        // Both panels start with the same location's timings; later navigation rewrites only the
        // panel currently shown.
        final ViewFlipper flip = Tools.id(new ViewFlipper(this),FLIPPER);
        fling = new FlingGesture(flip);
        flip.addView(Tools.id(createTimePanel(),PANEL1));
        flip.addView(Tools.id(createTimePanel(),PANEL2));
        return flip;
    }

    private View createTimePanel() {
        // Each call reassigns the time field, so after both panels are built it refers to the
        // second panel's TimePanel.
        time = Tools.id(new TimePanel(this),TIME);
        time.showTimings(CalcModel.getInstance().compute(loc));

        TextView name = Tools.id(T.newText(loc.toLongString()),NAME);
        name.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        name.setTextColor(UIFactory.hijri);
        // The timings take two thirds of the screen's smaller dimension in width; -2 is
        // WRAP_CONTENT and -1 below is MATCH_PARENT.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(T.min()*2/3, -2);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        // Swipes are caught on each panel's layout and handed to the shared fling handler.
        ll.setOnTouchListener(fling);
        ll.addView(name, -1, -2);
        ll.addView(time, lp2);
        return ll;
    }


    //  /////////////////////////////////////////////////////////////////////////
    //  //                       INTERNAL FUNCTIONS                          //
    //  ///////////////////////////////////////////////////////////////////////

    private void updateTime(boolean up) {
        // Pre-increment or pre-decrement moves index before the lookup, so index and loc always
        // refer to the same entry; callers check the bounds first.
        if (up) loc = locations.get(++index);
        else    loc = locations.get(--index);
        // The views are looked up inside the current flipper child, because both panels carry the
        // same TIME and NAME ids.
        CalcResult s = CalcModel.getInstance().compute(loc);
        ((TimePanel) flip.getCurrentView().findViewById(TIME)).showTimings(s);
        ((TextView) flip.getCurrentView().findViewById(NAME)).setText(loc.toLongString());
    }


    //  /////////////////////////////////////////////////////////////////////////
    //  //                           OVERRIDES                               //
    //  ///////////////////////////////////////////////////////////////////////



    /**
     * Initializing this activity. Reads the location to preview from the intent
     * and builds the UI, a flipper holding two time panels.
     */

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        Intent i = getIntent();
        if (i.getExtras()!=null) {
            // The extra is cast to Location; an absent key leaves loc null and takes the exit
            // below.
            loc = (Location) i.getExtras().getSerializable("loc");
        }
        if (loc==null) {
            Toast.makeText(this, Resource.getString(R.string.msg_no_sel, new Object[0]), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Navigation bounds are measured from this position in the store.
        index = locations.indexOf(loc);
        setContentView(createContent());
    }





    /**
     * Maps vertical gestures and arrow taps to moving through the store; horizontal swipes are
     * ignored.
     */
    private class FlingGesture extends com.evlalio.alsalah.android.logic.FlingGesture {

        protected FlingGesture(ViewFlipper flip) {
            super(flip);
        }

        @Override
        public boolean onTouch(View v, MotionEvent evt) {
            return super.onTouch(v, evt);
        }

        public void evPrevious() {
            // Same effect as evDown: with index 0 nothing happens; with index 2 it becomes 1.
            if (index!=0) {
                animateDown();
                updateTime(false);
            }
        }

        @Override
        public void evUp() {
            // With 3 locations and index 2, a swipe up is ignored; with index 1, index becomes 2
            // and that location is shown.
            if (index!=(locations.size()-1)) {
                animateUp();
                updateTime(true);
            }
        }

        @Override
        public void evDown() {
            if (index!=0) {
                animateDown();
                updateTime(false);
            }
        }

        /**
         * Same effect as evUp, for the down arrow.
         */
        public void evNext() {
            if (index!=(locations.size()-1)) {
                animateUp();
                updateTime(true);
            }
        }

        @Override
        public void evLeft() {
        }

        @Override
        public void evRight() {
        }
    }
}
