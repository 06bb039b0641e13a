package com.evlalio.util;

import java.util.Collection;
import java.util.List;

/**
 * General helpers, null-safe throughout.
 */
public class Utils {

	protected Utils() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static <T> T defaultIfNull(T value, T defaultValue) {
		return value != null ? value : defaultValue;
	}

	public static String defaultIfEmpty(String value, String defaultValue) {
		return isEmpty(value) ? defaultValue : value;
	}

	public static String blankIfNull(String value) {
		return value == null ? "" : value;
	}

	public static <T> T first(T[] array, T defaultValue) {
		return isEmpty(array) ? defaultValue : array[0];
	}

	public static <T> T first(List<T> list, T defaultValue) {
		return isEmpty(list) ? defaultValue : list.get(0);
	}

	public static int parseInt(String s, int defaultValue) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static float parseFloat(String s, float defaultValue) {
		try {
			return Float.parseFloat(s);
		} catch (NumberFormatException | NullPointerException e) {
			return defaultValue;
		}
	}

	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
