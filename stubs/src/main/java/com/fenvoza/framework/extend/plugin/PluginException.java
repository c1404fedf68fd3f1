package com.fenvoza.framework.extend.plugin;

/**
 * Stands in for the host's PluginException.
 */
public class PluginException extends Exception {
	private static final long serialVersionUID = 1L;
}
