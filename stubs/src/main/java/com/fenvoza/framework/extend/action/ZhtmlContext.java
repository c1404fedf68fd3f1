package com.fenvoza.framework.extend.action;

import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.utility.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the host's page context: include appends a page fragment from the class path.
 */
public class ZhtmlContext {
	private StringBuilder out = new StringBuilder();

	public void include(String file) throws ExtendException {
		try (InputStream is = getClass().getClassLoader().getResourceAsStream(file)) {
			if (is == null) {
				throw new ExtendException("Page fragment not found: " + file);
			}
			out.append(new String(FileUtil.readByte(is), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new ExtendException(e.getMessage());
		}
	}

	public String getOut() {
		return out.toString();
	}
}
