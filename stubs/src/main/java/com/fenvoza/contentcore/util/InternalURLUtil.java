package com.fenvoza.contentcore.util;

/**
 * Stands in for the host's internal content link.
 */
public class InternalURLUtil {
	public static String getInteralURL(long catalogID, long contentID) {
		return "content://" + catalogID + "/" + contentID;
	}
}
