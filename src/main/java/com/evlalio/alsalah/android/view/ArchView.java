/*
 * Base for the header arch. It stores the place text and Hijri string that subclasses draw, and
 * each setter calls revalidate, so a subclass can reset its cache before invalidate is requested.
 */
package com.evlalio.alsalah.android.view;

import android.content.Context;
import android.view.View;

import com.evlalio.alsalah.model.Location;
import com.evlalio.android.Tools;

public abstract class ArchView extends View {

    protected Tools T = new Tools(getContext());
	protected String place;
	protected String hijri;
	
	public ArchView(Context context) {
		super(context);
	}
	
	protected void revalidate() {
		invalidate();
	}

	//-----------------------------------------------------------------------
	// Properties Modifier Methods
	//-----------------------------------------------------------------------

	public void setHijri(String hijri) {
		this.hijri = hijri;
		revalidate();
	}

	public void setLocation(Location loc) {
		// Only the long string form of the location is kept. A null loc throws here.
		place = loc.toLongString();
		revalidate();
	}

}
