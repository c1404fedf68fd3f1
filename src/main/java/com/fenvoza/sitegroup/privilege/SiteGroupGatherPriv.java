/*
 * Registers the SiteGroup.Gather menu privilege, passing the platform's no-privilege label to its
 * base class.
 */
package com.fenvoza.sitegroup.privilege;

import com.fenvoza.platform.privilege.AbstractMenuPriv;

/**
 * 站点群采集
 *
 */
public class SiteGroupGatherPriv extends AbstractMenuPriv {
	public static final String MenuID = "SiteGroup.Gather";

	public SiteGroupGatherPriv() {
		super(MenuID, "@{Platform.Menu.NoPriv}");
	}
}
