package com.fenvoza.platform.code;

/**
 * Stands in for the host's YesOrNo code.
 */
public class YesOrNo {
	public static boolean isYes(String v) {
		return "Y".equals(v);
	}

	public static boolean isNo(String v) {
		return "N".equals(v);
	}
}
