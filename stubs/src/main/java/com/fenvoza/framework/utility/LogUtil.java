package com.fenvoza.framework.utility;

/**
 * Stands in for the host's LogUtil: prints to the host's output.
 */
public class LogUtil {
	public static void info(String message) {
		System.out.println("INFO " + message);
	}

	public static void warn(String message) {
		System.out.println("WARN " + message);
	}
}
