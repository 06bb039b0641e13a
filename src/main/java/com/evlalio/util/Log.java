package com.evlalio.util;

/**
 * Platform-neutral logging: debug lines go to standard output, errors to standard error.
 */
public final class Log {

	private Log() {
	}

	public static void d(String tag, String msg) {
		System.out.println("D/" + tag + ": " + msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		System.err.println("E/" + tag + ": " + msg);
		if (t != null)
			t.printStackTrace();
	}
}
