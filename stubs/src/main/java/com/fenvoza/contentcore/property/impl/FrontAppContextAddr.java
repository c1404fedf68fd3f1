package com.fenvoza.contentcore.property.impl;

import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.util.SiteUtil;

/**
 * Stands in for the host's site property FrontAppContextAddr: the address other hosts call this
 * one back on.
 */
public class FrontAppContextAddr {
	public static String getValue(long siteID, boolean flag) {
		return PropertyUtil.getValue(SiteUtil.getDAO(siteID).getConfigProps(), "FrontAppContextAddr");
	}
}
