/*
 * Click listener that sends one fixed action to its handler on every click, ignoring the view and
 * the handler's return value.
 */
package com.evlalio.alsalah.android.logic;

import android.view.View;

import com.evlalio.alsalah.android.Actions;

public class ClickAction implements View.OnClickListener
{
	private ActionHandler handler;
	private Actions action;
	
	public ClickAction(ActionHandler handler, Actions action) {
		this.handler = handler;
		this.action = action;
	}
	
	@Override
	public void onClick(View v) {
		handler.onAction(action);
	}
	
}
