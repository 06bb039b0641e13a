/*
 * Shows an alarm as a dialog preference that also acts as a checkbox. The boolean mChecked is held
 * in the class itself, persisted, mirrored into the row's checkbox widget on bind, and used to
 * decide whether dependent preferences are disabled. Values reach setChecked from the declared
 * default, from storage through onSetInitialValue, from a checkbox tap, or from SavedState when
 * the preference is not persistent. A tap elsewhere on the row opens the dialog, whose body is
 * built by createContent. The inner WakeTimePreference does the same job for an integer chosen
 * with a seek bar.
 */
package com.evlalio.alsalah.android.alarm;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evlalio.alsalah.R;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;

public final class AlarmPrefsDialog extends DialogPreference implements View.OnClickListener {
    private static final String[] WAKE_OPTIONS = Resource.getStringArray(R.array.alarm_type_codes);

    private final String name;

    private WakeTimePreference wakeTime;
    private ListPreference      wakeOption;
    private CheckBoxPreference  notification, vibrate;
    private RingtonePreference  azanTone;

    private boolean discard;
    private boolean mDisableDependentsState;
    private boolean mChecked;
    private boolean mCheckedSet;

    public AlarmPrefsDialog(Context context, int titleId, String name) {
        this(context, Resource.getString(titleId), name);
    }

    public AlarmPrefsDialog(Context context, String title, String name) {
        // The platform checkbox preference style gives the row the checkbox widget that onBindView
        // looks up by id.
        super(context, null, android.R.attr.checkBoxPreferenceStyle);

        this.name = name;

        setTitle(title);
    }

    private CheckBoxPreference createCheck(Context context, String key, int labelId, Boolean dflt) {
        CheckBoxPreference pref = new CheckBoxPreference(context);
        pref.setKey(key);
        pref.setTitle(labelId);
        pref.setDefaultValue(dflt);
        return pref;
    }

    private TextView createText(Context context, int labelId) {
        TextView view = new TextView(context);
        // The colour is read before the text appearance is applied and set again afterwards, so
        // the label takes the medium size but keeps the view's original text colour.
        int color = view.getCurrentTextColor();
        view.setId(labelId);
        view.setSingleLine();
        view.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        view.setTextColor(color);
        return view;
    }

    private void syncSummaryView(View view) {

    }

    private void updateFields() {
        // The list's title is set to the text of its selected entry, so the chosen option is shown
        // in place of a fixed label.
        wakeOption.setTitle(wakeOption.getEntry());
    }

// ================================================
// Getters
// ================================================

    public final View createContent() {
        Tools t = new Tools(getContext());

        // The dialog body is the view that Tools.newText builds from a fixed text.
        return t.newText("Bismillah.");
    }

    /**
     * Returns the checked state of the CheckBoxPreference.
     *
     * @return The checked state
     */
    public boolean isChecked() {
        return mChecked;
    }

// ================================================
// Event Handlers
// ================================================

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        setDependency("alarms");

        View checkbox = view.findViewById(android.R.id.checkbox);
        if (checkbox != null && checkbox instanceof Checkable) {
            ((Checkable)checkbox).setChecked(mChecked);
            // A checkbox tap toggles the value in place instead of opening the dialog.
            checkbox.setOnClickListener(this);
        }
    }

    public void onClick(View v) {
        setChecked(!isChecked());
    }

    @Override
    protected View onCreateDialogView() {
        return createContent();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // If the attribute is missing, the default is unchecked.
        return a.getBoolean(index, false);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A null state, or one of any other class, was not written by this class and goes to the
        // superclass unchanged.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        // The superclass part is restored first; then the saved flag is applied, which persists it
        // and notifies dependents if it changed.
        super.onRestoreInstanceState(myState.getSuperState());
        setChecked(myState.checked);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference gets its value back from storage through onSetInitialValue, so
        // only the superclass state is kept.
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.checked = isChecked();
        return myState;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the stored boolean is read, with the current mChecked as the fallback;
        // otherwise the default from onGetDefaultValue is applied.
        setChecked(restoreValue ? getPersistedBoolean(mChecked) : (Boolean) defaultValue);
    }

    /**
     * Sets the checked state and saves it to the SharedPreferences.
     *
     * @param checked The checked state.
     */
    public void setChecked(boolean checked) {
        boolean changed = mChecked != checked;
        // The first call always persists, even when the value matches the starting false. For
        // example, a first setChecked(false) stores false but sends no notifications, because
        // nothing changed; later calls with an unchanged value do nothing.
        if (changed || !mCheckedSet) {
            mChecked = checked;
            mCheckedSet = true;
            persistBoolean(checked);
            if (changed) {
                // Dependents and the row are told only when the value really flips.
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            }
        }
    }

    /**
     * Disables dependent preferences based on the ON state.
     *
     * @return ON state.
     */
    @Override
    public boolean shouldDisableDependents() {
        // When mDisableDependentsState is false, an unchecked alarm disables its dependents; when
        // it is true, a checked one does. The base rule can also disable them.
        boolean shouldDisable = mDisableDependentsState ? mChecked : !mChecked;
	    return shouldDisable || super.shouldDisableDependents();
    }

// ================================================
// WakeTimePreference Class
// ================================================

    private class WakeTimePreference extends Preference implements SeekBar.OnSeekBarChangeListener {

        private ViewFlipper flipper;
        private SeekBar     seekbar;
        private EditText    seekedit;

        /**
         * progress is the stored value and the seek bar's position; max sets the bar's range, from
         * 0 to 100.
         */
        private int     progress;
        private int     max = 100;
        /**
         * This is set when a change listener rejects a position during a drag.
         */
        private boolean discard;

        public WakeTimePreference(Context context) {
            super(context);
        }

        public int getProgress() {
            return progress;
        }

        @Override
        protected void onBindView(View view) {
            super.onBindView(view);

            if (seekbar != null) {
                // The bar exists only after onCreateView, so a bind before that leaves nothing to
                // sync.
                seekbar.setProgress(progress);
            }
        }

        @Override
        protected View onCreateView(ViewGroup parent) {
            Context context = getContext();
            Tools tools = new Tools(context);

            flipper = new ViewFlipper(context);

            flipper.setId(android.R.id.widget_frame);

            LinearLayout content = new LinearLayout(context);
            content.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
            content.setId(android.R.id.content);

            seekbar = new SeekBar(context);
            seekbar.setId(android.R.id.progress);
            seekbar.setMax(max);
            seekbar.setOnSeekBarChangeListener(this);
            // With a weight of 1 the bar takes the width left over beside the edit field, whose
            // width comes from tools.spx(50).
            content.addView(seekbar, Tools.linearParam(1f));

            seekedit = new EditText(context);
            content.addView(seekedit, Tools.linearParam(tools.spx(50), ViewGroup.LayoutParams.WRAP_CONTENT));
            seekedit.setSingleLine();
            seekedit.setId(android.R.id.input);
            seekedit.setBackgroundDrawable(null);
            // The flipper's first child is the row holding the bar and the field, and its second
            // is a single-line text with the platform empty id.
            flipper.addView(content);

            TextView empty = createText(context, android.R.id.empty);
            flipper.addView(empty);

            return flipper;
        }


        @Override
        protected Object onGetDefaultValue(TypedArray a, int index) {
            // If the attribute is missing, the default is the current progress, which starts at 0.
            return a.getInt(index, progress);
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Listeners are asked on every move, and each answer overwrites the last, so only the
            // final position's verdict decides what happens on release.
            discard = !callChangeListener(progress);
        }

        @Override
        protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
            setProgress(restoreValue ? getPersistedInt(progress) : (Integer) defaultValue);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            // Resetting at the start of each drag stops a rejection from an earlier drag carrying
            // over.
            discard = false;
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            if (discard) {
                // A rejected drag puts the bar back to the stored value, and nothing is persisted.
                seekBar.setProgress(progress);
            }
            else {
                setProgress(seekBar.getProgress());
                // Once accepted, the outer dialog's fields are refreshed from the new state.
                updateFields();
            }
        }

        public void setProgress(int progress) {

            // Setting the same value again does nothing: it is not persisted and no one is
            // notified.
            if (this.progress != progress) {
                this.progress = progress;
                persistInt(progress);
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            }
        }

	    @Override
	    public boolean shouldDisableDependents() {
		    // For example, progress 0 disables dependents, while any other value disables them
		    // only under the base rule.
		    return (progress == 0 || super.shouldDisableDependents());
	    }

    }

// ================================================
// SavedState Inner Class
// ================================================

    static class SavedState extends BaseSavedState {
        boolean checked;

        public SavedState(Parcel source) {
            super(source);
            // Fields are read in the order writeToParcel writes them: the superclass data first,
            // then one int that is 1 for checked and 0 otherwise.
            checked = source.readInt() == 1;
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.checked ? 1 : 0);
        }

        /**
         * The platform uses this creator to rebuild the state from a parcel, through the Parcel
         * constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
