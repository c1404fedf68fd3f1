package com.fenvoza.contentcore.bl;

import com.fenvoza.framework.Current;
import com.fenvoza.framework.data.Q;

/**
 * Stands in for the host's site logic: the current site is the request's CurrentSiteID, else the
 * first site.
 */
public class SiteBL {
	public static long getCurrentSite() {
		long id = Current.getRequest().getLong("CurrentSiteID");
		return id != 0 ? id : new Q("select ID from ZCSite order by OrderFlag, ID").fetch(1, 0).getLong(0, "ID");
	}
}
