package com.fenvoza.framework.utility;

/**
 * Stands in for the host's NumberUtil.
 */
public class NumberUtil {
	public static boolean isLong(String s) {
		return s != null && s.trim().matches("-?\\d+");
	}
}
