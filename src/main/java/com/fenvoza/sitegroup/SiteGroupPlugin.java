/*
 * Plugin entry for the site group module, identified by ID; starting and stopping it do nothing.
 */
package com.fenvoza.sitegroup;

import com.fenvoza.framework.extend.plugin.AbstractPlugin;
import com.fenvoza.framework.extend.plugin.PluginException;

/**
 * 站群群发功能插件模块
 */
public class SiteGroupPlugin extends AbstractPlugin {
	/** 插件ID */
	public static final String ID = "com.fenvoza.sitegroup";

	/**
	 * 启动插件
	 */
	@Override
	public void start() throws PluginException {
	}

	/**
	 * Nothing is released here, since start sets nothing up.
	 */
	@Override
	public void stop() throws PluginException {
	}
}
