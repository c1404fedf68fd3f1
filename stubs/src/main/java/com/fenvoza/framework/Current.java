package com.fenvoza.framework;

import com.fenvoza.framework.data.Transaction;

/**
 * Stands in for the host's Current: the request, cookies and transaction of this thread.
 */
public class Current {
	private static ThreadLocal<Current> current = new ThreadLocal<Current>();
	private RequestData request = new RequestData();
	private String cookies = "";
	private Transaction transaction = new Transaction();

	public static void init(RequestData request, String cookies) {
		Current c = new Current();
		c.request = request;
		c.cookies = cookies == null ? "" : cookies;
		current.set(c);
	}

	private static Current get() {
		if (current.get() == null) {
			init(new RequestData(), null);
		}
		return current.get();
	}

	public static RequestData getRequest() {
		return get().request;
	}

	public static Transaction getTransaction() {
		return get().transaction;
	}

	public static String getCookie(String name) {
		for (String pair : get().cookies.split(";")) {
			String[] kv = pair.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals(name)) {
				return kv[1];
			}
		}
		return null;
	}
}
