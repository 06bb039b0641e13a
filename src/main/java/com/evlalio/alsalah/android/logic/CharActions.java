/*
 * Pairs a display label with an action, so it can go wherever a CharSequence is expected, such as
 * dialog item lists, while still carrying the action. Every CharSequence method reads from the
 * label.
 */
package com.evlalio.alsalah.android.logic;

import com.evlalio.alsalah.android.Actions;
import com.evlalio.android.Resource;

public class CharActions implements CharSequence
{
	private final String name;
	private final Actions action;
	
	public CharActions(int resId, Actions action) {
		// The label is looked up through Resource.getString; the next constructor uses the
		// action's own NAME resource.
		this(Resource.getString(resId), action);
	}
	
	public CharActions(Actions action) {
		this(Resource.getString(action.NAME), action);
	}

	public CharActions(String name, Actions action) {
		this.name = name;
		this.action = action;
	}
	
	

	@Override
	public char charAt(int index) {
		return name.charAt(index);
	}

	public Actions getAction() {
		return action;
	}

	@Override
	public int length() {
		return name.length();
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return name.subSequence(start, end);
	}

	@Override
	public String toString() {
		return name;
	}
	
}
