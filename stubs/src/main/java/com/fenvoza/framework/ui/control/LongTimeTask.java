package com.fenvoza.framework.ui.control;

import com.fenvoza.framework.User;
import com.fenvoza.framework.collection.Mapx;

/**
 * Stands in for the host's LongTimeTask: execute() runs on its own thread as the given user; its
 * current and finished info are printed with the task ID.
 */
public abstract class LongTimeTask extends Thread {
	private static long lastTaskID;
	private static Mapx<Long, LongTimeTask> instances = new Mapx<Long, LongTimeTask>();
	private long taskID;
	private String type;
	private User.UserData user;
	private int percent;
	private String currentInfo;
	private String finishedInfo;

	public LongTimeTask() {
		synchronized (instances) {
			taskID = ++lastTaskID;
		}
	}

	public abstract void execute();

	/**
	 * Gives a task that is never started and only records its info.
	 */
	public static LongTimeTask createEmptyInstance() {
		return new LongTimeTask() {
			public void execute() {
			}
		};
	}

	@Override
	public synchronized void start() {
		synchronized (instances) {
			instances.put(taskID, this);
		}
		super.start();
	}

	@Override
	public void run() {
		User.setCurrent(user);
		try {
			execute();
		} catch (Throwable t) {
			t.printStackTrace();
			setFinishedInfo("Error: " + t);
		}
	}

	public static LongTimeTask getInstanceByType(String type) {
		synchronized (instances) {
			for (LongTimeTask ltt : instances.values()) {
				if (type.equals(ltt.type)) {
					return ltt;
				}
			}
		}
		return null;
	}

	public static LongTimeTask getInstanceById(long id) {
		synchronized (instances) {
			return instances.get(id);
		}
	}

	public static void removeInstanceById(long id) {
		synchronized (instances) {
			instances.remove(id);
		}
	}

	public long getTaskID() {
		return taskID;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUser(User.UserData user) {
		this.user = user;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public void setCurrentInfo(String info) {
		currentInfo = info;
		System.out.println("[LongTimeTask " + taskID + "] " + info);
	}

	public String getFinishedInfo() {
		return finishedInfo;
	}

	public void setFinishedInfo(String info) {
		finishedInfo = info;
		System.out.println("[LongTimeTask " + taskID + " finished] " + info);
	}
}
