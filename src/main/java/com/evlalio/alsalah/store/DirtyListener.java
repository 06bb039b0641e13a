/*
 * Receives the new dirty flag each time LocationManager.setDirty sets it.
 */
package com.evlalio.alsalah.store;

public interface DirtyListener {

	public void setDirty(boolean dirty);
	
}
