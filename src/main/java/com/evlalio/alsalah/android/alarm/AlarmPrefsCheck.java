/*
 * Provides the settings row for one named alarm, stored under the key "alarm." plus that name, and
 * reacts to taps in two ways. A tap on the checkbox widget only flips the checked state. A tap
 * anywhere else on the row goes through onClick() to showDialog. The row is tied to the "alarms"
 * preference each time it is bound, and its summary is refreshed from each new value it accepts.
 */
package com.evlalio.alsalah.android.alarm;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.Checkable;

import com.evlalio.alsalah.android.activities.Settings;

public class AlarmPrefsCheck
        extends CheckBoxPreference
        implements Preference.OnPreferenceChangeListener,
        DialogInterface.OnDismissListener, View.OnClickListener {

    private AlarmPrefsDialog dialog;
    private Settings activity;
    private final String  name;

    public AlarmPrefsCheck(Settings activity, int titleId, String name) {
        super(activity);

        this.activity = activity;
        this.name     = name;

        setTitle(titleId);
        // For example, the name "x" gives the key "alarm.x", so every alarm row shares one prefix
        // in the shared preferences.
        setKey("alarm." + name);
    }

    private void showDialog(Bundle state) {
    }

    private void updateSummary(Object value) {
        // A null value shows an empty summary instead of the text "null".
        setSummary(value == null ? "" :String.valueOf(value));
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        setDependency("alarms");

        // The widget is looked up by the platform checkbox id; a layout without it simply keeps
        // the default row behaviour.
        View checkbox = view.findViewById(android.R.id.checkbox);
        if (checkbox != null && checkbox instanceof Checkable) {
            // Taking over the widget's click means a checkbox tap runs onClick(View) and never
            // reaches the row's onClick() and its dialog.
            checkbox.setOnClickListener(this);
        }
    }

// ================================================
// Event Handlers
// ================================================

    @Override
    protected void onClick() {
        showDialog(null);
    }

    @Override
    public void onClick(View v) {
        setChecked(!isChecked());
    }

    public void onDismiss(DialogInterface dialog) {
        this.dialog = null;
    }

    public boolean onPreferenceChange(Preference preference, Object value) {
        updateSummary(value);
        // Returning true accepts the value, so the preference stores it after the summary has been
        // updated.
        return true;
    }

}
