package com.fenvoza.contentcore.util;

import com.fenvoza.platform.util.NoUtil;

/**
 * Stands in for the host's content ID generator.
 */
public class ContentMaxNo {
	public static long getMaxID() {
		return NoUtil.getMaxID("ContentID");
	}
}
