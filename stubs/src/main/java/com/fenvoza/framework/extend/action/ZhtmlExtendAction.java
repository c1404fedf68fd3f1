package com.fenvoza.framework.extend.action;

import com.fenvoza.framework.extend.ExtendException;

/**
 * Stands in for the host's page extension action, run at an extension point of a page.
 */
public abstract class ZhtmlExtendAction {
	public abstract void execute(ZhtmlContext context) throws ExtendException;

	public abstract boolean isUsable();
}
