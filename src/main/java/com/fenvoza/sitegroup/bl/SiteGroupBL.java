/*
 * Copies content between site-group catalogs, on this host or through remote calls. deploy pushes
 * changes from one source catalog to every target catalog listed in the tab-separated
 * TargetCatalog text. gather pulls from every listed source catalog into one receiving catalog.
 * For each row, SyncDataProvider collects the content changed since the row's LastTime and
 * SyncDataGenerator writes it into the receiving catalog. These classes are called directly when
 * ServerAddr is "localhost", and otherwise through the remote methods SiteGroupGather.receiveData
 * or SiteGroupDeploy.sendData. A row's new LastTime and TaskMessage go back into the table, which
 * can then be saved in the config record.
 */
package com.fenvoza.sitegroup.bl;

import com.fenvoza.contentcore.property.impl.FrontAppContextAddr;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.RequestData;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.misc.FrameworkUI;
import com.fenvoza.framework.ui.control.LongTimeTask;
import com.fenvoza.framework.utility.Errorx;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCInnerDeploy;
import com.fenvoza.schema.ZCInnerGather;
import com.fenvoza.sitegroup.config.InnerDeployFromNow;
import com.fenvoza.sitegroup.property.AllowSiteGroupDeploy;
import com.fenvoza.sitegroup.property.AllowSiteGroupGather;
import com.fenvoza.sitegroup.property.SiteGroupPassword;

import java.util.Date;

public class SiteGroupBL {

	/**
	 * 
	 * @param deployConfig 部署配置信息
	 * @param task 用于更新当前任务进度，传null时会建立空任务为了便于调用
	 */
	public static void deploy(ZCInnerDeploy deployConfig, LongTimeTask task) {
		// A null config or one with ID 0 is reported as not found and nothing is deployed.
		if (deployConfig != null && deployConfig.getID() != 0) {
			Mapx<String, Object> mapx = deployConfig.toMapx();
			// The other overload reads FromSiteID to look up the FromServerAddr it sends to remote
			// targets.
			mapx.put("FromSiteID", deployConfig.getSiteID());
			deploy(mapx, deployConfig, task, true);
		} else {
			setTaskFinishedInfo(task, Lang.get("Sitegroup.Tip.CannotFoundConfig"));
		}
	}

	/**
	 * 部署
	 * @param params 部署参数
	 * @param deployConfig 部署配置信息
	 * @param task 用于更新当前任务进度，传null时会建立空任务为了便于调用
	 * @param updateConfigFlag 是否更新部署配置信息
	 */
	public static void deploy(Mapx<String, Object> params, ZCInnerDeploy deployConfig, LongTimeTask task, boolean updateConfigFlag) {
		// Defaults for all target rows; a row with a nonzero AfterStatus replaces both for that row
		// only.
		long taskAfterSyncStatus = params.getLong("AfterSyncStatus");
		long taskAfterModifyStatus = params.getLong("AfterModifyStatus");

		String catalogInnerCode = params.getString("CatalogInnerCode");
		String syncArticleModify = params.getString("SyncArticleModify");
		String deployType = params.getString("DeployType");
		//找到发送栏目
		ZCCatalog fromCatalog = CatalogUtil.getDAOByInnerCode(catalogInnerCode);
		if (fromCatalog == null) {
			setTaskFinishedInfo(task, Lang.get("Sitegroup.Tip.SourceCatalogNotExist"));
			return;
		}

		String targetCatalog = params.getString("TargetCatalog");
		// Each row is one target; columns are read by name, and the table is written back with
		// toString after each successful row.
		DataTable dt = DataTableUtil.txtToDataTable(targetCatalog, null, "\t", "\n");
		for (int i = 0; i < dt.getRowCount(); i++) {
			DataRow dr = dt.get(i);
			String siteID = dr.getString("SiteID");
			String siteName = dr.getString("SiteName");
			String serverAddr = dr.getString("ServerAddr");
			String catalogID = dr.getString("CatalogID");
			String catalogName = dr.getString("CatalogName");
			String password = dr.getString("Password");
			long afterStatus = dr.getLong("AfterStatus");
			long afterSyncStatus = taskAfterSyncStatus;
			long afterModifyStatus = taskAfterModifyStatus;
			if (afterStatus != 0) {
				afterSyncStatus = afterStatus;
				afterModifyStatus = afterStatus;
			}
			setTaskCurrentInfo(task, Lang.get("Sitegroup.Tip.Deploying") + siteName + ">" + catalogName, 10);

			long lastTime = 0L;
			// When the text has no LastTime or TaskMessage column, one is added on the first row,
			// so the dr.set calls at the end have a column to write; that row starts from 0 and
			// "".
			if (dt.getDataColumn("LastTime") != null) {
				lastTime = dt.getLong(i, "LastTime");
			} else {
				dt.insertColumn("LastTime");
			}
			String taskMessage = "";
			if (dt.getDataColumn("TaskMessage") != null) {
				taskMessage = dt.getString(i, "TaskMessage");
			} else {
				dt.insertColumn("TaskMessage");
			}

			// On a row's first sync, the start time is the config's AddTime, or the current time
			// when there is no config record; when InnerDeployFromNow is No, time 0 is used
			// instead.
			if (lastTime == 0) {
				if (deployConfig != null) {
					lastTime = deployConfig.getAddTime().getTime();
				} else {
					lastTime = System.currentTimeMillis();
				}
				if (YesOrNo.isNo(InnerDeployFromNow.getValue())) {
					lastTime = 0L;
				}
			}

			Mapx<String, Object> dataMap = new Mapx<String, Object>();
			dataMap.put("ServerAddr", serverAddr);
			dataMap.put("CatalogID", catalogID);
			dataMap.put("Password", password);
			dataMap.put("FromCatalogID", fromCatalog.getID());
			dataMap.put("SiteRoot", SiteUtil.getSiteRoot(fromCatalog.getSiteID()));
			dataMap.put("PreviewPrefix", "preview/" + SiteUtil.getPath(fromCatalog.getSiteID()) + "/");
			dataMap.put("AfterSyncStatus", afterSyncStatus);
			dataMap.put("AfterModifyStatus", afterModifyStatus);
			// A local target gets "localhost"; a remote one gets the front application address of
			// the FromSiteID site.
			if (serverAddr.equalsIgnoreCase("localhost")) {
				dataMap.put("FromServerAddr", "localhost");
			} else {
				dataMap.put("FromServerAddr", FrontAppContextAddr.getValue(params.getLong("FromSiteID"), false));
			}

			SyncDataProvider dataProvider = new SyncDataProvider();
			dataProvider.setSyncContentModify(YesOrNo.isYes(syncArticleModify));

			dataProvider.setLastTime(new Date(lastTime));//初始化上次的同步时间
			dataProvider.setTaskMessage(taskMessage);//初始化当前任务的描述
			// The provider fills its map from the source catalog, limited by ContentIDs, and works
			// out the next time and task message; the map is merged into dataMap, and
			// ChangeContents is read from it below.
			dataProvider.prepareData(fromCatalog, params.getString("ContentIDs"));

			dataMap.putAll(dataProvider.getMap());

			// In a manual deployment, a changed-content row stays only if its ClusterTarget
			// contains the MD5 hex of "siteID,catalogID", e.g. of "12,345" for site 12 and catalog
			// 345. The loop runs backwards so deleting a row does not shift rows not yet checked.
			// Because the table lives in dataMap, the removal changes what is sent.
			String md5 = StringUtil.md5Hex(siteID + "," + catalogID);
			DataTable data = (DataTable) dataMap.get("ChangeContents");
			if (data != null) {
				for (int j = data.getRowCount() - 1; j >= 0; j--) {
					if ("manual".equals(deployType) && data.getString(j, "ClusterTarget").indexOf(md5) < 0) {
						data.deleteRow(j);
					}
				}
			}
			Mapx<String, Object> map = null;
			// For a local target, the receiving catalog must allow site-group deploy and, if it
			// has a password, the row's Password must equal it; an empty catalog password accepts
			// any. A refusal puts Error into map, which ends the run below.
			if (serverAddr.equalsIgnoreCase("localhost")) {
				map = new Mapx<String, Object>();
				ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
				boolean allowInnerDeploy = catalog != null && AllowSiteGroupDeploy.getValue(catalog.getConfigProps());
				if (allowInnerDeploy) {
					String pwd = SiteGroupPassword.getValue(catalog.getConfigProps());
					if (StringUtil.isNotEmpty(pwd)) {
						if (!pwd.equals(password)) {
							map.put("Error", Lang.get("Sitegroup.PasswordWrong"));
							allowInnerDeploy = false;
						}
					}
				} else {
					map.put("Error", Lang.get(catalog == null ? "Sitegroup.Tip.TargetCatalogNotExist" : "Sitegroup.RemoteCatalogRefuseDeploy"));
				}
				if (allowInnerDeploy) {
					SyncDataGenerator dataGenerator = new SyncDataGenerator();
					dataGenerator.setFromCatalog(fromCatalog);
					dataGenerator.setReceiveCatalog(CatalogUtil.getDAO(catalogID));
					dataGenerator.setServerAddr(serverAddr);
					dataGenerator.setAfterSyncStatus(afterSyncStatus);
					dataGenerator.setAfterModifyStatus(afterModifyStatus);
					dataGenerator.setLongTimeTask(task);
					dataGenerator.dealData(dataMap);
				}
			} else {
				RequestData request = new RequestData();
				request.putAll(dataMap);
				map = (Mapx<String, Object>) FrameworkUI.callRemoteMethod(serverAddr, "SiteGroupGather.receiveData", request);
			}
			// A null reply, an Error value or any Errorx error ends the whole run at this row:
			// later rows are skipped, and this row's progress is not saved.
			if (map == null) {
				setTaskFinishedInfo(task, Lang.get("Sitegroup.Tip.RefusedByRemoteServer") + serverAddr);
				return;
			}
			String errorMsg = map.getString("Error");
			if (StringUtil.isNotEmpty(errorMsg)) {
				setTaskFinishedInfo(task, Lang.get("Sitegroup.Tip.DeployFailed") + errorMsg);
				return;
			}
			if (Errorx.hasError()) {
				setTaskFinishedInfo(task, Lang.get("Sitegroup.Tip.DeployFailed") + Errorx.getAllMessage());
				return;
			}

			// LastTime moves forward only when the provider returns a next time; TaskMessage is
			// always stored.
			if (ObjectUtil.notEmpty(dataProvider.getNextTime())) {
				dr.set("LastTime", dataProvider.getNextTime().getTime());
			}
			dr.set("TaskMessage", dataProvider.getTaskMessage());

			// The whole table is saved after each successful row, so if a later row fails, the
			// rows already deployed keep their new LastTime.
			if (updateConfigFlag && deployConfig != null && deployConfig.getID() > 0) {
				deployConfig.setTargetCatalog(dt.toString());
				deployConfig.update();
			}
		}
		setTaskFinishedInfo(task, Lang.get("Common.ExecuteSuccess"));
	}

	/**
	 * 接收
	 * @param gatherConfig 接收配置参数
	 * @param task 用于更新当前任务进度，传null时仍会建立空任务，为了简化任务内代码
	 */
	public static void gather(ZCInnerGather gatherConfig, LongTimeTask task) {
		// gatherConfig must not be null here, because toMapx is called on it.
		gather(gatherConfig.toMapx(), gatherConfig, task, true);
	}

	/**
	 * 接收
	 * @param params
	 * @param gatherConfig
	 * @param task 用于更新当前任务进度，传null时仍会建立空任务，为了简化任务内代码
	 * @param updateConfigFlag 是否更新接收配置信息
	 */
	public static void gather(Mapx<String, Object> params, ZCInnerGather gatherConfig, LongTimeTask task, boolean updateConfigFlag) {
		// Uses the same text format as deploy, but each row is a source catalog; everything is
		// received into the catalog named by CatalogInnerCode.
		String targetCatalog = params.getString("TargetCatalog");
		DataTable dt = DataTableUtil.txtToDataTable(targetCatalog, null, "\t", "\n");
		for (int i = 0; i < dt.getRowCount(); i++) {
			String serverAddr = dt.getString(i, "ServerAddr");
			long siteID = dt.getLong(i, "SiteID");
			String siteName = dt.getString(i, "SiteName");
			String siteRoot = SiteUtil.getSiteRoot(siteID);
			long catalogID = dt.getLong(i, "CatalogID");
			String catalogName = dt.getString(i, "CatalogName");
			String password = dt.getString(i, "Password");
			long lastTime = 0L;
			if (dt.getDataColumn("LastTime") != null) {
				lastTime = dt.getLong(i, "LastTime");
			} else {
				dt.insertColumn("LastTime");
			}
			String taskMessage = "";
			if (dt.getDataColumn("TaskMessage") != null) {
				taskMessage = dt.getString(i, "TaskMessage");
			} else {
				dt.insertColumn("TaskMessage");
			}
			// Unlike deploy, the first-run time always comes from the AddTime parameter, which
			// must be present; when InnerDeployFromNow is No, 0 is used instead.
			if (lastTime == 0) {
				lastTime = params.getDate("AddTime").getTime();
				if (YesOrNo.isNo(InnerDeployFromNow.getValue())) {
					lastTime = 0L;
				}
			}

			setTaskCurrentInfo(task, Lang.get("Sitegroup.GatherTip.Gathering") + siteName + ">" + catalogName, 10);

			Mapx<String, Object> map = null;
			Date nextTime = null;
			if (serverAddr.equalsIgnoreCase("localhost")) {
				map = new Mapx<String, Object>();
				ZCCatalog sourceCatalog = CatalogUtil.getDAO(catalogID);
				// A missing local source catalog skips the row without an error, leaving its
				// LastTime unchanged and saving nothing for it.
				if (sourceCatalog == null) {
					continue;
				}
				// Applies the same allow-and-password check as a local deploy, but uses the gather
				// permission of the source catalog.
				boolean allowInnerGather = AllowSiteGroupGather.getValue(sourceCatalog.getConfigProps());
				if (allowInnerGather) {
					String pwd = SiteGroupPassword.getValue(sourceCatalog.getConfigProps());
					if (StringUtil.isNotEmpty(pwd)) {
						if (!pwd.equals(password)) {
							map.put("Error", Lang.get("Sitegroup.PasswordWrong"));
							allowInnerGather = false;
						}
					}
				} else {
					map.put("Error", Lang.get("Sitegroup.RemoteCatalogRefuseGather"));
				}

				if (allowInnerGather) {
					SyncDataProvider dataProvider = new SyncDataProvider();
					dataProvider.setSyncContentModify(YesOrNo.isYes(params.getString("SyncArticleModify")));

					dataProvider.setLastTime(new Date(lastTime));//初始化上次的同步时间
					dataProvider.setTaskMessage(taskMessage);//初始化当前任务的描述
					dataProvider.prepareData(sourceCatalog, params.getString("ContentIDs"));

					map.putAll(dataProvider.getMap());
					map.put("SiteRoot", siteRoot);
					map.put("PreviewPrefix", "preview/" + SiteUtil.getPath(siteID) + "/");
					// Marks the local result the way a remote reply is marked; a refused local
					// gather has no Success value, so the check below reports its Error.
					map.put("Success", "1");
					nextTime = dataProvider.getNextTime();
					taskMessage = dataProvider.getTaskMessage();
				}
			} else {
				RequestData request = new RequestData();
				request.put("SiteID", siteID);
				request.put("CatalogID", catalogID);
				request.put("Password", password);
				request.put("SyncArticleModify", params.getString("SyncArticleModify"));
				request.put("LastTime", lastTime);
				request.put("TaskMessage", taskMessage);
				map = (Mapx<String, Object>) FrameworkUI.callRemoteMethod(serverAddr, "SiteGroupDeploy.sendData", request);
				// A non-numeric or missing NextTime in the reply falls back to the current time,
				// so a successful remote row always moves LastTime forward.
				if (map != null && NumberUtil.isLong(map.getString("NextTime"))) {
					nextTime = new Date(map.getLong("NextTime"));
				} else {
					nextTime = new Date();
				}
				// The sender's batch cursor, so the next run asks for the next batch.
				if (map != null) {
					taskMessage = map.getString("TaskMessage");
				}
			}

			if (map == null) {
				setTaskFinishedInfo(task, Lang.get("Sitegroup.GatheTip.RefusedByRemoteServer") + serverAddr);
				return;
			}
			// Success must be exactly the string "1"; otherwise the run ends here with the reply's
			// Error text.
			if (!"1".equals(map.get("Success"))) {
				setTaskFinishedInfo(task, Lang.get("Sitegroup.GahterTip.GatherFailed") + map.getString("Error"));
				return;
			}

			setTaskCurrentInfo(task, Lang.get("Sitegroup.GatherTip.SavingData") + siteName + ">" + catalogName, 100);

			// Identifies the source for the receiving side; PreviewPrefix is the source host's own,
			// answered by sendData for another host.
			map.put("FromCatalogID", catalogID);
			map.put("ServerAddr", serverAddr);
			SyncDataGenerator dataGenerator = new SyncDataGenerator();
			// Status values come only from the parameters; there is no per-row AfterStatus
			// override as in deploy.
			dataGenerator.setReceiveCatalog(CatalogUtil.getDAOByInnerCode(params.getString("CatalogInnerCode")));
			dataGenerator.setServerAddr(serverAddr);
			dataGenerator.setAfterSyncStatus(params.getLong("AfterSyncStatus"));
			dataGenerator.setAfterModifyStatus(params.getLong("AfterModifyStatus"));

			dataGenerator.setLongTimeTask(task);
			dataGenerator.dealData(map);

			// 同部署：没有下次时间时不前移，下次从同一时间点开始
			if (ObjectUtil.notEmpty(nextTime)) {
				dt.set(i, "LastTime", nextTime.getTime());
			}
			dt.set(i, "TaskMessage", taskMessage);

			// Saved after each gathered row, so an early return on a later row keeps the progress
			// of the rows already gathered.
			if (updateConfigFlag && gatherConfig != null && gatherConfig.getID() > 0) {
				gatherConfig.setTargetCatalog(dt.toString());
				gatherConfig.update();
			}
		}
		setTaskFinishedInfo(task, Lang.get("Common.ExecuteSuccess"));

	}

	/**
	 * A null task is replaced by LongTimeTask.createEmptyInstance(), so calls from the scheduled
	 * task, which passes null, take the same path. The result is checked again before it is used.
	 */
	private static void setTaskFinishedInfo(LongTimeTask ltt, String message) {
		if (ltt == null) {
			ltt = LongTimeTask.createEmptyInstance();
		}
		if (ltt != null) {
			ltt.setPercent(100);
			ltt.setFinishedInfo(message);
		}
	}

	/**
	 * Same null handling as setTaskFinishedInfo; callers pass 10 when a row starts and 100 when
	 * gather saves data.
	 */
	private static void setTaskCurrentInfo(LongTimeTask ltt, String message, int percent) {
		if (ltt == null) {
			ltt = LongTimeTask.createEmptyInstance();
		}
		if (ltt != null) {
			ltt.setPercent(percent);
			ltt.setCurrentInfo(message);
		}
	}

}
