package com.evlalio.util;

/**
 * An immutable key and value pair.
 */
public class Property<K, V> {

	private final K key;
	private final V value;

	public Property(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
