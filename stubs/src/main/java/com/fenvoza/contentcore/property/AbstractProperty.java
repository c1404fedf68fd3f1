package com.fenvoza.contentcore.property;

import com.fenvoza.framework.extend.IExtendItem;

/**
 * Stands in for the host's site and catalog property.
 */
public abstract class AbstractProperty implements IExtendItem {
	public static final String SERVICE = "PropertyService";

	public abstract boolean validate(String value);

	public abstract String defaultValue();

	public abstract String getContentType();

	public abstract int getUseType();
}
