package com.fenvoza.contentcore.resource;

import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.schema.ZCResources;

/**
 * Stands in for the host's resource lookup.
 */
public class ResourceUtil {
	public static ZCResources getDAOByPath(long siteID, String path) {
		DAOSet<ZCResources> set = new ZCResources().query(new Q("where SiteID=? and Path=?", siteID, path));
		return set.isEmpty() ? null : set.get(0);
	}
}
