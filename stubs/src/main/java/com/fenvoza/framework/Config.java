package com.fenvoza.framework;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stands in for the host's Config: one properties file, named by the system property "config"
 * (default stubs/host.properties), holds the database URL, site root, HTTP port, data file and
 * config item values by ID.
 */
public class Config {
	private static Properties props = new Properties();
	private static boolean pluginContext;

	public static void loadConfig() {
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(System.getProperty("config", "stubs/host.properties")), StandardCharsets.UTF_8)) {
			p.load(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		props = p;
	}

	public static String getValue(String id) {
		return props.getProperty(id);
	}

	public static void setPluginContext(boolean flag) {
		pluginContext = flag;
	}
}
