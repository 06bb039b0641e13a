package com.evlalio.android;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * An action that serves as any common listener: every callback runs it. A dialog click first
 * stores the chosen item index in {@link #value}.
 */
public abstract class Command<T> implements Runnable, View.OnClickListener, View.OnLongClickListener,
		DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
		CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener {

	/** Argument of the last dialog click: the button or item index, boxed as Integer. */
	protected T value;

	public abstract void run();

	@Override
	public void onClick(View v) {
		run();
	}

	@Override
	public boolean onLongClick(View v) {
		run();
		return true;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onClick(DialogInterface dialog, int which) {
		value = (T) Integer.valueOf(which);
		run();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		run();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		run();
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		run();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		run();
		return true;
	}
}
