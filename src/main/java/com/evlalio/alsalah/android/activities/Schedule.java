package com.evlalio.alsalah.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.Preferences;
import com.evlalio.alsalah.android.view.MonthChooser;
import com.evlalio.alsalah.android.view.ScheduleView;
import com.evlalio.alsalah.engine.SalahChart;
import com.evlalio.alsalah.model.CalcModel;
import com.evlalio.android.Tools;

import java.io.File;
import java.util.Locale;

/**
 * Core Activity class to display a {@link SalahChart}. This class depends on {@link MonthChooser}
 * to prompt users for which year and month.
 */

public class Schedule extends Activity implements View.OnClickListener {

    /**
     * Child indices in the flipper, matching the add order in createContent.
     */
    private static final int CHOOSER = 0;
    private static final int SCHEDULE = 1;
    private final AndroKit toolkit = AndroKit.getInstance();
    private final Locale locale = toolkit.getLocale();
    private ViewFlipper flipper;
    private ScheduleView schedule;



    //  /////////////////////////////////////////////////////////////////////////
    //  //                              GUI METHODS                          //
    //  ///////////////////////////////////////////////////////////////////////

    /**
     * Creates an instance of the {@code ViewFlipper} to display both
     * the {@link MonthChooser} and {@link ScheduleView}.
     */

    public ViewFlipper createContent() {
        flipper = Tools.id(new ViewFlipper(this), R.id.container);
        flipper.setInAnimation(this, R.anim.fade_enter);
        flipper.setOutAnimation(this, R.anim.fade_exit);
        // This activity is the chooser's click listener, so a finished choice arrives in onClick.
        flipper.addView(Tools.id(new MonthChooser(this, locale, this), R.id.chooser));
        flipper.addView(schedule = Tools.id(new ScheduleView(this), R.id.table));
        return flipper;
    }




    //  /////////////////////////////////////////////////////////////////////////
    //  //                             OVERRIDES                             //
    //  ///////////////////////////////////////////////////////////////////////

    /**
     * Delegates to the {@code super} implementation and forwards the file created by
     * the print request to {@link ScheduleView}.
     *
     * @see ScheduleView#email(File)
     */

    @Override
    protected void onActivityResult(int req, int res, Intent intent) {
        super.onActivityResult(req, res, intent);
        // Any result other than cancel from the print request is read for the "schedule" file that
        // Print returns.
        if (res != Activity.RESULT_CANCELED && req == Actions.PRINT.ID) {
            File file = (File) intent.getSerializableExtra("schedule");
            if (file != null)
                schedule.email(file);
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(createContent());
    }

    /**
     * Passes key releases to the schedule menu while the {@link ScheduleView} is displayed.
     */

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key releases reach the schedule menu only while child 1, the schedule, is shown and the
        // menu consumes them. Otherwise default handling applies.
        return (flipper.getDisplayedChild() != SCHEDULE || !schedule.getMenu().menuPressed(keyCode,event))
                    ? super.onKeyUp(keyCode, event) : true;
    }

    /**
     * If the {@code BACK} button is pressed while the {@link ScheduleView} is displayed,
     * the {@link MonthChooser} is shown again.
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from the schedule returns to the chooser instead of leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && flipper.getDisplayedChild() != CHOOSER) {
            flipper.showPrevious();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Delegates to {@link #showSchedule(MonthChooser)} when view is clicked.
     * Trusts that only {@link MonthChooser} will call this method.
     *
     * @param v The {@link MonthChooser} handle to prompt the user.
     */

    @Override
    public void onClick(View v) {
        // Only MonthChooser registers this activity as its listener here, so the cast holds.
        MonthChooser mc = (MonthChooser) v;
        showSchedule(mc);
    }


    /**
     * When user has chosen Year and Month, we activate the {@link ScheduleView} in place of the {@link MonthChooser} through
     * the {@link ViewFlipper}.
     */

    private void showSchedule(MonthChooser mc) {
        CalcModel cm = CalcModel.getInstance();
        Preferences prefs = toolkit.getAppSettings();
        // The chart uses the current calculation settings and location, plus the user's 24-hour
        // preference.
        SalahChart sc = new SalahChart(cm.getImam(), cm.getLocation(), locale);
        sc.set24Hour(prefs.is24Hour());
        sc.setDstEnabled(cm.isDstAuto());
        sc.setHijri(mc.isHijri());
        sc.setMonth(mc.getMonth());
        sc.setYear(mc.getYear());
        // The chart is filled before the flip, so the schedule is ready when it fades in.
        schedule.showChart(sc);
        flipper.showNext();
    }
}
