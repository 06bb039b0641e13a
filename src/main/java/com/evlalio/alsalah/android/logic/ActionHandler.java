/*
 * Receives an action and returns true when it was handled; ClickAction, ActionCommand and
 * MainHandler all call into it.
 */
package com.evlalio.alsalah.android.logic;

import com.evlalio.alsalah.android.Actions;

public interface ActionHandler
{
	boolean onAction(Actions action);
}
