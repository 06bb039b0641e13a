/*
 * Pairs a display text with a value of any type, so a CharSequence list entry can carry data. The
 * CharSequence methods and toString read the text, and getObject returns the value.
 */
package com.evlalio.alsalah.android.logic;

public class CharObject<T> implements CharSequence
{
	private String text;
	private T value;
	
	public CharObject(String text, T value) {
		this.text = text;
		this.value = value;
	}

	@Override
	public char charAt(int position) {
		return text.charAt(position);
	}

	public T getObject() {
		return value;
	}

	@Override
	public int length() {
		return text.length();
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return text.subSequence(start, end);
	}

	@Override
	public String toString() {
		return text;
	}

}
