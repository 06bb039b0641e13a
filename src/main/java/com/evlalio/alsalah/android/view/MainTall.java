/*
 * Lays out MainView's parts for a tall screen: the header spans the top, the west and east column
 * images are pinned right and left below it, the time flipper fills the gap between them, and the
 * gadget drawer and the places/change buttons sit along the bottom.
 */
package com.evlalio.alsalah.android.view;

import com.evlalio.alsalah.android.activities.Home;
import com.evlalio.android.Tools;

public class MainTall extends MainView {
	
	public MainTall(Home parent) {
		super(parent);
	}

	@Override
	protected void createContent() {
		addView(header, Tools.relativeParam(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,  
				ALIGN_PARENT_RIGHT, null, ALIGN_PARENT_TOP, null, ALIGN_PARENT_LEFT, null));
		addView(colWest, Tools.relativeRules(BELOW, header,  ALIGN_PARENT_RIGHT, null, ALIGN_PARENT_BOTTOM, null));
		addView(colEast, Tools.relativeRules(BELOW, header,  ALIGN_PARENT_LEFT, null, ALIGN_PARENT_BOTTOM, null));
		
		// colWest and colEast are only assigned in MainView.init, just before createContent runs,
		// so they are null any earlier.
		addView(chart, Tools.relativeParam(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, BELOW, header,  LEFT_OF, colWest, RIGHT_OF, colEast, ALIGN_PARENT_BOTTOM, null));
		addView(drawer, Tools.relativeRules(ALIGN_PARENT_BOTTOM, null, ALIGN_PARENT_LEFT, null, ALIGN_PARENT_RIGHT, null));

		addView(createPlacesButton(), Tools.relativeRules(ALIGN_PARENT_RIGHT, null, ALIGN_PARENT_BOTTOM, null));
		addView(createChangeButton(), Tools.relativeRules(ALIGN_PARENT_LEFT, null, ALIGN_PARENT_BOTTOM, null));

	}
}
