package com.evlalio.android.event;

import android.view.View;

/**
 * Opens the clicked view's context menu, so a plain click shows it too.
 */
public class ContextMenuOnClick implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		v.showContextMenu();
	}
}
