package com.evlalio.net;

import java.io.IOException;

/**
 * A remote request that failed: no connection, an HTTP error or an answer that cannot be parsed.
 */
public class RemoteException extends IOException {

	public RemoteException(String message, Throwable cause) {
		super(message, cause);
	}
}
