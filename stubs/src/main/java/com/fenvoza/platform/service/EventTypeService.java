package com.fenvoza.platform.service;

import com.fenvoza.framework.utility.LogUtil;

/**
 * Stands in for the host's event service: prints the event.
 */
public class EventTypeService {
	public static void put(String eventType, Object data) {
		LogUtil.info("Event " + eventType + " " + data);
	}
}
