package com.evlalio.alsalah.android.geo;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener for the latitude and longitude fields: digits, space, point, comma, minus and the
 * hemisphere letters, as in "21 25 N" or "-33.86".
 */
public class GeoKeyListener extends NumberKeyListener {

	public enum Type { LATITUDE, LONGITUDE }

	private final char[] accepted;

	public GeoKeyListener(Type type) {
		accepted = ("0123456789 .,-" + (type == Type.LATITUDE ? "NS" : "EW")).toCharArray();
	}

	@Override
	protected char[] getAcceptedChars() {
		return accepted;
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
	}
}
