package com.evlalio.util;

/**
 * Result of an asynchronous operation, delivered once, either way.
 */
public interface AsyncCallback<T> {

	void onSuccess(T result);

	void onFailure(Throwable t);
}
