/*
 * Properties that also remembers each key in the order load() reads it. getKeys() hands back that
 * live Vector.
 */
package com.evlalio.alsalah.util;

import java.util.Vector;

public class KeyProperties extends Properties {

	private Vector keys = new Vector();

	/**
	 * @return Returns the keys.
	 */
	public Vector getKeys() {
		return keys;
	}

	/**
	 * @see com.evlalio.alsalah.util.Properties#loadProperty(java.lang.String, java.lang.String)
	 */
	protected void loadProperty(String key, String value) {
		super.loadProperty(key, value);
		// A key repeated in the input is appended again, and keys set through put or setProperty
		// are never recorded here.
		keys.addElement(key);
	}
	
}
