/*
 * Defines the extension property that turns site-group deployment on or off. validate accepts only
 * "Y" or "N", and the default is "N". getContentType returns null and getUseType returns 3.
 */
package com.fenvoza.sitegroup.property;

import com.fenvoza.contentcore.property.AbstractProperty;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.platform.code.YesOrNo;

/**
 * 站点群分发
 *
 */
public class AllowSiteGroupDeploy extends AbstractProperty {
	public static final String ID = "AllowSiteGroupDeploy";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public boolean validate(String value) {
		return ObjectUtil.in(value, "Y", "N");
	}

	@Override
	public String defaultValue() {
		return "N";
	}

	@Override
	public String getExtendItemName() {
		return "允许网站群分发";
	}

	/**
	 * Looks up this property's ID in the props string; a value that YesOrNo does not count as yes
	 * gives false.
	 */
	public static boolean getValue(String props) {
		return YesOrNo.isYes(PropertyUtil.getValue(props, ID));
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
