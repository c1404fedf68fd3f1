package com.fenvoza.framework.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the host's Errorx: the error messages recorded on this thread.
 */
public class Errorx {
	private static ThreadLocal<List<String>> errors = ThreadLocal.withInitial(ArrayList::new);

	public static void addError(String message) {
		errors.get().add(message);
		LogUtil.warn(message);
	}

	public static boolean hasError() {
		return !errors.get().isEmpty();
	}

	public static String getAllMessage() {
		return String.join("\n", errors.get());
	}

	public static void clear() {
		errors.get().clear();
	}
}
