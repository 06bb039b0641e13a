/*
 * Static access point for localized strings and locale files. init() stores a ResourceLoader with
 * a language and country, then loads the lang file into m_properties. setLocale() reloads that
 * file only when language or country changes. Language files are looked up as name_lang.ext with a
 * fallback to name_en.ext. getString() answers a missing key with the key itself and logs it to
 * stderr. m_loader starts null, so init() must run before any method that uses it.
 */
package com.evlalio.alsalah.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Resource {
	
	private static ResourceLoader m_loader;
	private static String m_language = "en";
	private static String m_country = "US";
	private static Vector m_themes;
	// Loaded by init() once a loader is available.
	protected static Properties m_properties = null;
	
	private static final String LangFile = "lang";
	private static final String LocaleFile = "locale";
	
	public static String getLocalePath() { 
		return m_loader.getLocalePackage(); 
	}
	
	public static Properties getLocaleProperties() { 
		return loadProperties(m_loader.getLocalePackage()+LocaleFile+".properties"); 
	}

	protected static InputStream getResourceStream(String name, String ext, String lang) {
		// Name "lang", ext "properties" and language "fr" try lang_fr.properties and then
		// lang_en.properties. An empty language goes straight to the _en file, and the endsWith
		// check avoids retrying it.
		if (lang.length() > 0) lang = "_"+lang;
		else lang = "_en";
		String path = name+lang+"."+ext;
		InputStream in = m_loader.getResourceStream(path);
		if (in == null && !lang.endsWith("en")) {
			path = name+"_en."+ext;
			in = m_loader.getResourceStream(path);
		}
		return in;
	}

	public static String getString(String theKey) {
		String res = m_properties.getProperty(	theKey );
		if ( res == null ) {
			System.err.println("Missing Resource String! Couldn't find value for: " + theKey);
			return theKey;
		} else {
			return res;
		}
	}
	
	public static Vector getThemes() {
		if (m_themes == null) {
			m_themes = new Vector(5);
			m_themes.addElement("charcoal");
			m_themes.addElement("midnight");
			m_themes.addElement("forest");
			m_themes.addElement("sunset");
			m_themes.addElement("monochrome");
		}
		return m_themes;
	}
	
	protected static void init(ResourceLoader loader, String l, String c) {
		 m_loader = loader;
		 m_language = l;
		 m_country = c;
		 m_properties = loadStrings();
	}
	
	public static Properties loadProperties(String path) {
		return loadProperties(path, null, null);
	}
	
	/**
	 * A null ext uses path exactly as given, while a non-null ext applies the language-suffix
	 * lookup. A missing resource returns the empty or passed-in Properties rather than null. An
	 * IOException is logged, and the pairs read before it are kept.
	 */
	public static Properties loadProperties(String path, String ext, Properties props) {
		InputStream in = null;
		if (props == null) props = new Properties();
		try {
			in = (ext==null)? m_loader.getResourceStream(path) : getResourceStream(path, ext, m_language);
			if ( in != null ) props.load( in );
		} catch ( IOException ioe ) {
			System.err.println("Error loading properties: " + path );
			ioe.printStackTrace();
		} finally {
			if ( in != null ) {
				try {
					in.close();
				} catch ( IOException e ) {}
			}
		}
		return props;
	}

	private static Properties loadStrings() {
		// Only the language picks the file, and the country plays no part in the path.
		return loadProperties(m_loader.getLocalePackage()+LangFile, "properties", null);
	}

	public static void setLocale(String language, String country) {
		if (language == null) {
			// Nulls become empty strings so the equals checks below cannot throw. An empty
			// language then loads the _en strings.
			language = country = "";
		} else if (country == null) {
			country = "";
		}
		if (!m_country.equals(country) || !m_language.equals(language)) {
			m_language = language;
			m_country = country;
			m_properties = loadStrings();
		}
	}
	
}
