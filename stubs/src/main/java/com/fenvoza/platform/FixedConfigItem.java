package com.fenvoza.platform;

import com.fenvoza.framework.extend.IExtendItem;

/**
 * Stands in for the host's config item; its value is read from the config file by ID.
 */
public class FixedConfigItem implements IExtendItem {
	private String id;
	private String name;

	public FixedConfigItem(String id, String dataType, String controlType, String name, String group) {
		this.id = id;
		this.name = name;
	}

	public String getExtendItemID() {
		return id;
	}

	public String getExtendItemName() {
		return name;
	}
}
