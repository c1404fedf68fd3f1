/*
 * Defines the extension property that holds the site-group deployment key. It defaults to an empty
 * string, and validate accepts only non-empty values. The static getValue returns the raw string
 * stored under this ID in a property string.
 */
package com.fenvoza.sitegroup.property;

import com.fenvoza.contentcore.property.AbstractProperty;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.framework.utility.StringUtil;

/**
 * 站点群分发
 *
 */
public class SiteGroupPassword extends AbstractProperty {
	public static final String ID = "SiteGroupPassword";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public boolean validate(String value) {
		return StringUtil.isNotEmpty(value);
	}

	@Override
	public String defaultValue() {
		return "";
	}

	@Override
	public String getExtendItemName() {
		return "站点群分发密钥";
	}

	public static String getValue(String props) {
		return PropertyUtil.getValue(props, ID);
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public int getUseType() {
		return 3;
	}

}
