package com.fenvoza.framework.i18n;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stands in for the host's Lang: messages from the host's and the plug-ins' message files, else
 * the key itself.
 */
public class Lang {
	private static Properties messages = new Properties();

	static {
		load("lang/host.properties");
	}

	public static void load(String resource) {
		try (InputStream is = Lang.class.getClassLoader().getResourceAsStream(resource)) {
			if (is != null) {
				messages.load(new InputStreamReader(is, StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String get(String key) {
		if (key.startsWith("@{") && key.endsWith("}")) {
			key = key.substring(2, key.length() - 1);
		}
		return messages.getProperty(key, key);
	}
}
