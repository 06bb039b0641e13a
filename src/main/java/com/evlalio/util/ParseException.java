package com.evlalio.util;

/**
 * Thrown by a DataParser on malformed data.
 */
public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}
}
