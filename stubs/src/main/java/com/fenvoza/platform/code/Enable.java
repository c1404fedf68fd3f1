package com.fenvoza.platform.code;

/**
 * Stands in for the host's Enable code: Y enabled, N disabled.
 */
public class Enable {
	public static boolean isEnable(String v) {
		return "Y".equals(v);
	}

	public static boolean isDisable(String v) {
		return "N".equals(v);
	}
}
