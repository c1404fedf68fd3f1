/*
 * Declares a fixed radio config item in the com.fenvoza.sitegroup group, stored as a String.
 * getValue reads it through Config and falls back to N when it is empty.
 */
package com.fenvoza.sitegroup.config;

import com.fenvoza.framework.Config;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.platform.FixedConfigItem;

/**
 * 新建任务是否从任务创建时间开始同步，Y则从创建时间开始；默认为N，从头开始同步
 */
public class InnerDeployFromNow extends FixedConfigItem {
	/**
	 * 配置项ID
	 */
	public static final String ID = "com.fenvoza.sitegroup.config.InnerDeployFromNow";

	public InnerDeployFromNow() {
		// 参数依次为ID、数据类型、控件类型、Name值（国际化）、分组
		super(ID, "String", "Radio", "@{Sitegroup.InnerDeployFromNow}", "com.fenvoza.sitegroup");
	}

	/**
	 * 获取设置的值，Y或N
	 */
	public static String getValue() {
		String v = Config.getValue(ID);
		return ObjectUtil.notEmpty(v) ? v : "N";
	}
}
