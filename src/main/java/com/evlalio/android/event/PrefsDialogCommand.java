package com.evlalio.android.event;

import android.content.Context;
import android.preference.DialogPreference;

import com.evlalio.android.Command;

/**
 * A preference that asks for confirmation in a dialog and runs its command when the user
 * confirms. It stores no value.
 */
public class PrefsDialogCommand extends DialogPreference {

	private Command<?> command;

	public PrefsDialogCommand(Context context) {
		super(context, null);
		setPersistent(false);
	}

	public void setCommand(Command<?> command) {
		this.command = command;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult && command != null)
			command.run();
	}
}
