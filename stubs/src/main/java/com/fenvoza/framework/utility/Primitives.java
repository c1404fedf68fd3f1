package com.fenvoza.framework.utility;

/**
 * Stands in for the host's Primitives.
 */
public class Primitives {
	public static int getInteger(String s) {
		return Integer.parseInt(s.trim());
	}
}
