/*
 * Runs the scheduled site-group synchronization. Each trigger of execute starts at most one
 * background thread, which first passes every enabled ZCInnerGather record to SiteGroupBL.gather
 * and then every enabled ZCInnerDeploy record to SiteGroupBL.deploy, with no progress task. The
 * static isRunning flag is checked and set under a lock, so triggers that arrive during a run
 * return without doing anything. The worker clears the flag in a finally block when both passes
 * end. main loads configuration and starts extensions so the task can be run outside the
 * scheduler.
 */
package com.fenvoza.sitegroup.bl;

import com.fenvoza.framework.Config;
import com.fenvoza.framework.User;
import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.schedule.SystemTask;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.platform.code.Enable;
import com.fenvoza.platform.config.AdminUserName;
import com.fenvoza.schema.ZCInnerDeploy;
import com.fenvoza.schema.ZCInnerGather;

public class InnerSyncTask extends SystemTask {
    /**
     * Volatile so the unlocked check in execute sees the worker thread clearing it.
     */
    private static volatile boolean isRunning = false;
    /**
     * Guards the second check and the set of isRunning; the first check only skips taking the lock
     * while a run is active.
     */
    private static Object mutex = new Object();
    public static final String ID = "com.fenvoza.sitegroup.bl.InnerSyncTask";

    public void execute() {
        if (!isRunning) {
            synchronized (InnerSyncTask.mutex) {
                if (!isRunning) {
                    // Set before the thread starts, so a second trigger sees it at once.
                    isRunning = true;
                    new Thread() {
                        public void run() {
                            // The worker thread makes the configured admin the current, logged-in
                            // user before any config is processed.
                            User.UserData ud = new User.UserData();
                            ud.setUserName(AdminUserName.getValue());
                            ud.setLogin(true);
                            User.setCurrent(ud);
                            long t = System.currentTimeMillis();
                            try {
                                DAOSet<ZCInnerGather> gatherSet = new ZCInnerGather().query();
                                for (int i = 0; i < gatherSet.size(); i++) {
                                    if (Enable.isEnable(gatherSet.get(i).getStatus())) {
                                        SiteGroupBL.gather(gatherSet.get(i), null);
                                    }
                                }

                                DAOSet<ZCInnerDeploy> deploySet = new ZCInnerDeploy().query();
                                for (int i = 0; i < deploySet.size(); i++) {
                                    if (Enable.isEnable(deploySet.get(i).getStatus())) {
                                        SiteGroupBL.deploy(deploySet.get(i), null);
                                    }
                                }
                            } finally {
                                // Runs even when gather or deploy throws, so a failure does not
                                // block later runs; in that case the timing log below is skipped.
                                isRunning = false;
                            }
                            LogUtil.info("网站群任务耗时：" + (System.currentTimeMillis() - t) + "毫秒");
                        }
                    }.start();
                }
            }
        }
    }

    public static void main(String[] args) {
        Config.setPluginContext(true);
        Config.loadConfig();
        ExtendManager.getInstance().start();
        InnerSyncTask t = new InnerSyncTask();
        t.execute();
    }

    public String getExtendItemID() {
        return ID;
    }

    public String getDefaultCronExpression() {
        // Six-field cron, read as second 0, minute 0, hour 2 of every day.
        return "0 0 2 * * *";
    }

    public String getExtendItemName() {
        return "@{Platform.InnerSyncTask}";
    }

}
