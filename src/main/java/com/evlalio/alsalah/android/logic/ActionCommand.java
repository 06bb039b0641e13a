/*
 * Command that passes either one fixed action or a picked choice to an ActionHandler.
 */
package com.evlalio.alsalah.android.logic;

import com.evlalio.alsalah.android.Actions;
import com.evlalio.android.Command;

public class ActionCommand extends Command<Integer>
{
	private final ActionHandler handler;
	private final Actions action;
	private final CharActions[] choices;
	
	public ActionCommand(ActionHandler handler, Actions action) {
		this.handler = handler;
		this.action = action;
		this.choices = null;
	}
	
	public ActionCommand(ActionHandler handler, CharActions... options) {
		this.handler = handler;
		this.action = null;
		this.choices = options;
	}
	
	@Override
	public void run() {
		// With no fixed action, the inherited value is an index into choices, e.g. value 1 with
		// choices {A, B} sends B's action; with a fixed action, value is ignored.
		if( action==null )
			handler.onAction( choices[value].getAction() );
		else
			handler.onAction(action);
	}
	
}
