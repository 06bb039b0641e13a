package com.evlalio.net;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A request to a remote server, run synchronously on the caller's thread.
 */
public abstract class RemoteRequest<T> {

	private static int defaultTimeout = 30000;

	private final URL url;

	protected RemoteRequest(URL url) {
		this.url = url;
	}

	/** Sets the connect and read timeout, in milliseconds, of the requests that follow. */
	public static void setDefaultTimeout(int millis) {
		defaultTimeout = millis;
	}

	protected static int getDefaultTimeout() {
		return defaultTimeout;
	}

	/** The URL to ask; by default the one given to the constructor. */
	protected URL prepareURL() throws MalformedURLException {
		return url;
	}

	public abstract T execute() throws RemoteException;
}
