package com.fenvoza.platform;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.extend.IExtendItem;

/**
 * Stands in for the host's fixed code list: an ID, a name and fixed items.
 */
public class FixedCodeType implements IExtendItem {
	private String id;
	private String name;
	private Mapx<String, String> items = new Mapx<String, String>();

	public FixedCodeType(String id, String name, boolean allowAddItem, boolean multiLevel) {
		this.id = id;
		this.name = name;
	}

	public void addFixedItem(String value, String name, String icon) {
		items.put(value, name);
	}

	public Mapx<String, String> getFixedItems() {
		return items;
	}

	public String getExtendItemID() {
		return id;
	}

	public String getExtendItemName() {
		return name;
	}
}
