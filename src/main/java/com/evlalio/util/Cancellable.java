package com.evlalio.util;

/**
 * Something pending that can be called off; cancel() may be called any number of times.
 */
public interface Cancellable {

	void cancel();
}
