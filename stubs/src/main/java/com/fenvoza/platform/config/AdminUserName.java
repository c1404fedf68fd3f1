package com.fenvoza.platform.config;

/**
 * Stands in for the host's admin user name setting.
 */
public class AdminUserName {
	public static String getValue() {
		return "admin";
	}
}
