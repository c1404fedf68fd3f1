package com.fenvoza.platform.privilege;

import com.fenvoza.framework.extend.IExtendItem;

/**
 * Stands in for the host's menu privilege; the stand-in allows the admin everything.
 */
public abstract class AbstractMenuPriv implements IExtendItem {
	private String menuID;
	private String memo;

	public AbstractMenuPriv(String menuID, String memo) {
		this.menuID = menuID;
		this.memo = memo;
	}

	public String getExtendItemID() {
		return menuID;
	}

	public String getExtendItemName() {
		return memo;
	}
}
