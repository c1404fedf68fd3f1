package com.fenvoza.contentcore.item;

import com.fenvoza.framework.Config;

/**
 * Stands in for the host's ShowHiddenCatalog setting (config value, N by default).
 */
public class ShowHiddenCatalog {
	public static String getValue() {
		String v = Config.getValue("ShowHiddenCatalog");
		return v == null ? "N" : v;
	}
}
