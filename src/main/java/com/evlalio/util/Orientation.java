package com.evlalio.util;

/**
 * An axis, such as the one text is mirrored along.
 */
public enum Orientation {
	HORIZONTAL, VERTICAL
}
