/*
 * Concrete arch that adds no drawing of its own to ArchView.
 */
package com.evlalio.alsalah.android.view;

import android.content.Context;

public class ArchFlat extends ArchView {


	public ArchFlat(Context context) {
		super(context);
	}

}
