package com.evlalio.android.event;

import android.preference.EditTextPreference;
import android.preference.Preference;

/**
 * Shows a text preference's value as its summary, and the new value once it is changed.
 */
public class PrefsEditListener implements Preference.OnPreferenceChangeListener {

	public PrefsEditListener(EditTextPreference pref) {
		pref.setSummary(pref.getText());
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		pref.setSummary(String.valueOf(newValue));
		return true;
	}
}
