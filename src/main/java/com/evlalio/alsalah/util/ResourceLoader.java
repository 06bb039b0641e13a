package com.evlalio.alsalah.util;

import java.io.InputStream;

public class ResourceLoader {

	public static final String LOCALE_PACKAGE = "/com/evlalio/alsalah/locale/";

	public String getLocalePackage() { return LOCALE_PACKAGE; }

	public InputStream getResourceStream(String path) {
		// The paths start with '/', so Class.getResourceAsStream resolves them from the classpath
		// root of this class. It returns null when the resource is absent.
		return getClass().getResourceAsStream(path);
	}
	
}
