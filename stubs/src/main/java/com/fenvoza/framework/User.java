package com.fenvoza.framework;

/**
 * Stands in for the host's User: the user of the current thread.
 */
public class User {
	private static ThreadLocal<UserData> current = new ThreadLocal<UserData>();

	public static class UserData {
		private String userName;
		private boolean login;

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public void setLogin(boolean login) {
			this.login = login;
		}
	}

	public static UserData getCurrent() {
		return current.get();
	}

	public static void setCurrent(UserData ud) {
		current.set(ud);
	}

	public static String getUserName() {
		return current.get() == null ? null : current.get().getUserName();
	}

	public static String getBranchInnerCode() {
		return null;
	}
}
