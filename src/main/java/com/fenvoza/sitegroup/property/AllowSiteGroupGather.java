/*
 * Defines the extension property that turns site-group gathering on or off, with "N" as its
 * default. validate accepts values that Enable recognises as enabled or disabled. getValue instead
 * reads the stored value through YesOrNo.
 */
package com.fenvoza.sitegroup.property;

import com.fenvoza.contentcore.property.AbstractProperty;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.platform.code.Enable;
import com.fenvoza.platform.code.YesOrNo;

/**
 * 站点群采集
 *
 */
public class AllowSiteGroupGather extends AbstractProperty {
	public static final String ID = "AllowSiteGroupGather";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public boolean validate(String value) {
		// A value passes only if Enable treats it as either the enabled or the disabled form.
		if (!Enable.isEnable(value) && !Enable.isDisable(value)) {
			return false;
		}
		return true;
	}

	@Override
	public String defaultValue() {
		return "N";
	}

	@Override
	public String getExtendItemName() {
		return "允许网站群采集";
	}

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
