package com.fenvoza.framework.extend.plugin;

/**
 * Stands in for the host's plug-in base class.
 */
public abstract class AbstractPlugin {
	public abstract void start() throws PluginException;

	public abstract void stop() throws PluginException;
}
