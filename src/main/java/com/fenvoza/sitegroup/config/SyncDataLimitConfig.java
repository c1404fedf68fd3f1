/*
 * Configuration item for how many contents one sync run loads; getValue reads it.
 */
package com.fenvoza.sitegroup.config;

import com.fenvoza.framework.Config;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.Primitives;
import com.fenvoza.platform.FixedConfigItem;

/**
 * 数据同步数量，默认为50，最大为2000
 */
public class SyncDataLimitConfig extends FixedConfigItem {
	/**
	 * 配置项ID
	 */
	public static final String ID = "com.fenvoza.sitegroup.config.SyncDataLimitConfig";

	public SyncDataLimitConfig() {
		// 参数依次为ID、数据类型、控件类型、Name值（国际化）、分组
		super(ID, "Long", "Text", "@{Sitegroup.SyncDataLimit}", "com.fenvoza.sitegroup");
	}

	/**
	 * 获取设置的值
	 */
	public static int getValue() {
		String v = Config.getValue(ID);
		int result = 50;
		// An unset or empty value keeps the default of 50.
		if (ObjectUtil.notEmpty(v)) {
			result = Primitives.getInteger(v);
		}
		// Values above 2000 are capped, e.g. 5000 gives 2000; smaller values pass unchanged.
		return result>2000?2000:result;
	}
}
