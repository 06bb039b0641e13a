package com.evlalio.android.event;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * Shows a list preference's chosen entry as its summary, and the new entry once it is changed.
 */
public class PrefsListListener implements Preference.OnPreferenceChangeListener {

	private final ListPreference pref;

	public PrefsListListener(ListPreference pref) {
		this.pref = pref;
		pref.setSummary(pref.getEntry());
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		int i = pref.findIndexOfValue(String.valueOf(newValue));
		pref.setSummary(i < 0 ? null : pref.getEntries()[i]);
		return true;
	}
}
