package com.fenvoza.framework.utility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stands in for the host's FileUtil.
 */
public class FileUtil {
	public static String normalizePath(String path) {
		return path.replace('\\', '/').replaceAll("/{2,}", "/");
	}

	public static boolean mkdir(String path) {
		return new File(path).mkdirs();
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static boolean copy(String from, String to) {
		try {
			new File(to).getParentFile().mkdirs();
			Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			LogUtil.warn("Copy failed: " + e);
			return false;
		}
	}

	public static byte[] readByte(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static byte[] readByte(java.io.InputStream is) throws IOException {
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = is.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	public static boolean writeByte(String path, byte[] bs) {
		try {
			new File(path).getParentFile().mkdirs();
			Files.write(new File(path).toPath(), bs);
			return true;
		} catch (IOException e) {
			LogUtil.warn("Write failed: " + e);
			return false;
		}
	}
}
