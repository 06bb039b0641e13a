package com.evlalio.alsalah.util;

/**
 * Receives the source and the name of the property that changed.
 */
public interface PropertyListener {
	public void propertyChange(Object source, String property);
}
