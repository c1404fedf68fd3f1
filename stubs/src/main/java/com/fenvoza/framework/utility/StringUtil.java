package com.fenvoza.framework.utility;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * Stands in for the host's StringUtil.
 */
public class StringUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isNotNull(String s) {
		return isNotEmpty(s) && !"null".equals(s);
	}

	public static String md5Hex(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String base64Encode(byte[] bs) {
		return Base64.getEncoder().encodeToString(bs);
	}

	public static byte[] base64Decode(String s) {
		return Base64.getDecoder().decode(s);
	}

	public static String getURLFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
