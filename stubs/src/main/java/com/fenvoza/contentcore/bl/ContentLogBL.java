package com.fenvoza.contentcore.bl;

import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.schema.ZCContent;

/**
 * Stands in for the host's content log: prints a line.
 */
public class ContentLogBL {
	public static void success(ZCContent content, String action, String message) {
		LogUtil.info("Content " + content.getID() + " " + action + (message == null ? "" : " " + message));
	}
}
