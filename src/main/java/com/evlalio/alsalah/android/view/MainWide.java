/*
 * Builds the wide variant of the main screen using RelativeLayout rules. An empty fixed-width
 * strip sits on the right edge, and the header spans the top to the left of it. The west and east
 * columns run from below the header to the bottom, and the chart fills the gap between them. The
 * drawer and the two buttons are added last, so they are drawn above the earlier children along
 * the right edge.
 */
package com.evlalio.alsalah.android.view;

import android.view.View;
import android.widget.RelativeLayout;

import com.evlalio.alsalah.android.activities.Home;
import com.evlalio.android.Tools;

public class MainWide extends MainView {

	public MainWide(Home home) {
		super(home);
		
	}

	@Override
	protected void createContent() {
		// fixed-width strip along the right edge; header and east column stay left of it
		View spacer = T.stamp(new View(getContext()));
		addView(spacer, Tools.relativeParam(T.px(100), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.ALIGN_PARENT_RIGHT, null));
		
		addView(header, 	Tools.relativeParam(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LEFT_OF, spacer, RelativeLayout.ALIGN_PARENT_TOP, null, RelativeLayout.ALIGN_PARENT_LEFT, null));
		addView(colWest, 	Tools.relativeRules(RelativeLayout.BELOW, 				header, RelativeLayout.ALIGN_PARENT_LEFT, null, 		RelativeLayout.ALIGN_PARENT_BOTTOM, null));
		addView(colEast, 	Tools.relativeRules(RelativeLayout.BELOW, 				header, RelativeLayout.LEFT_OF, spacer, 				RelativeLayout.ALIGN_PARENT_BOTTOM, null));
		// MATCH_PARENT is bounded here by the four rules, so the chart gets exactly the width
		// between colWest and colEast and the height from the header's bottom to the parent's
		// bottom.
		addView(chart, 		Tools.relativeParam(RelativeLayout.LayoutParams.MATCH_PARENT, 		RelativeLayout.LayoutParams.MATCH_PARENT, 	RelativeLayout.BELOW, 			header, RelativeLayout.RIGHT_OF, 		colWest, RelativeLayout.LEFT_OF, colEast, RelativeLayout.ALIGN_PARENT_BOTTOM, null));
		addView(drawer, 	Tools.relativeRules(RelativeLayout.ALIGN_PARENT_TOP, null, RelativeLayout.ALIGN_PARENT_BOTTOM, null, RelativeLayout.ALIGN_PARENT_RIGHT, null));
		// This button is pinned top-right and the change button bottom-right, both inside the
		// strip that the spacer keeps free of header and columns.
		addView(createPlacesButton(), 		Tools.relativeRules(RelativeLayout.ALIGN_PARENT_TOP, null, RelativeLayout.ALIGN_PARENT_RIGHT, null));
		addView(createChangeButton(), 		Tools.relativeRules(RelativeLayout.ALIGN_PARENT_BOTTOM, null, RelativeLayout.ALIGN_PARENT_RIGHT, null));

	}

}
