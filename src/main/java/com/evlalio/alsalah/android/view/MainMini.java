/*
 * MainView variant whose createContent adds no child views at all.
 */
package com.evlalio.alsalah.android.view;

import com.evlalio.alsalah.android.activities.Home;

public class MainMini extends MainView {

	public MainMini(Home parent) {
		super(parent);
	}

	@Override
	protected void createContent() {
	}
	
}
