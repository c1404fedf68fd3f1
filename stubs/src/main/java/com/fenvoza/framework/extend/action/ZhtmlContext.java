package com.fenvoza.framework.extend.action;

import com.fenvoza.framework.extend.ExtendException;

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
			java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) > 0;) {
				bos.write(buf, 0, n);
			}
			out.append(new String(bos.toByteArray(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new ExtendException(e.getMessage());
		}
	}

	public String getOut() {
		return out.toString();
	}
}
