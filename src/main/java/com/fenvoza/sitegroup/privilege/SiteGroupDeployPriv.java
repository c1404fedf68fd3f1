/*
 * Registers the SiteGroup.Deploy menu privilege, passing the platform's no-privilege label to its
 * base class.
 */
package com.fenvoza.sitegroup.privilege;

import com.fenvoza.platform.privilege.AbstractMenuPriv;

/**
 * 站点群分发
 *
 */
public class SiteGroupDeployPriv extends AbstractMenuPriv {
	public static final String MenuID = "SiteGroup.Deploy";

	public SiteGroupDeployPriv() {
		super(MenuID, "@{Platform.Menu.NoPriv}");
	}
}
