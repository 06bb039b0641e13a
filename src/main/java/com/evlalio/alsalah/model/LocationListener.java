/*
 * Callback that receives a Location through locationChanged.
 */
package com.evlalio.alsalah.model;

public interface LocationListener {

	void locationChanged(Location loc);
	
}
