package com.fenvoza.framework.schedule;

import com.fenvoza.framework.extend.IExtendItem;

/**
 * Stands in for the host's scheduled task; the stand-in keeps no scheduler.
 */
public abstract class SystemTask implements IExtendItem {
	public abstract void execute();

	public abstract String getDefaultCronExpression();
}
