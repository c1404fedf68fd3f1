package com.fenvoza.framework.utility;

import java.util.Date;

/**
 * Stands in for the host's DateUtil.
 */
public class DateUtil {
	public static Date getCurrentDateTime() {
		return new Date();
	}
}
