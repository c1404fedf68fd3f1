package com.fenvoza.framework.security;

/**
 * Stands in for the host's licence: it holds no licence, so the unlicensed site limit applies.
 */
public class LicenseInfo {
	public static int getOtherLimit() {
		return 1;
	}
}
