package com.fenvoza.framework.extend;

/**
 * Stands in for the host's extension item: registered by its ID.
 */
public interface IExtendItem {
	String getExtendItemID();

	String getExtendItemName();
}
