/*
 * Backs the site-group deployment screens: it lists, edits, deletes and starts the current site's
 * stored inner-deploy tasks, and answers remote sync requests without a login. A task's target
 * catalogs are stored as text with tab-separated cells and newline-separated rows. save writes
 * that text from the grid's DataTable, and bindTargetCatalog and execute parse it back with
 * DataTableUtil.txtToDataTable. execute and contentInnerDeploy each start a LongTimeTask whose
 * type string includes an ID, refuse to start while a task of that type is alive, and hand the
 * work to SiteGroupBL.deploy. sendData and sendResource return catalog sync data and base64 file
 * content.
 */
package com.fenvoza.sitegroup.ui;

import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.code.CatalogResourceTypeCode;
import com.fenvoza.contentcore.code.ContentStatus;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.User;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.json.JSON;
import com.fenvoza.framework.json.JSONObject;
import com.fenvoza.framework.ui.control.DataGridAction;
import com.fenvoza.framework.ui.control.LongTimeTask;
import com.fenvoza.framework.ui.control.TreeAction;
import com.fenvoza.framework.utility.Errorx;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.code.Enable;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.platform.util.NoUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCInnerDeploy;
import com.fenvoza.schema.ZCResources;
import com.fenvoza.schema.ZDUserPreferences;
import com.fenvoza.sitegroup.bl.SiteGroupBL;
import com.fenvoza.sitegroup.bl.SyncDataProvider;
import com.fenvoza.sitegroup.property.AllowSiteGroupGather;
import com.fenvoza.sitegroup.property.SiteGroupPassword;

import java.io.File;
import java.util.Date;

@Alias("SiteGroupDeploy")
public class DeployUI extends UIFacade {
	@Priv
	public void bindTaskTree(TreeAction ta) {
		// The root node shows the current site's name, and the nodes are that site's ZCInnerDeploy
		// rows, keyed by the ID column.
		ta.setRootText(SiteUtil.getDAO(SiteBL.getCurrentSite()).getName());
		ta.setIdentifierColumnName("ID");
		Q qb = new Q("select * from ZCInnerDeploy where SiteID=?", SiteBL.getCurrentSite());
		DataTable dt = qb.fetch();
		ta.bindData(dt);
	}

	@Priv
	public void bindTargetCatalog(DataGridAction dga) {
		String id = dga.getParam("ID");

		// Data comes from the first of three sources that applies: a DataTable passed in as the
		// "Data" param, bound as it is; a blank table with the seven target columns when no ID is
		// given; or the stored task's TargetCatalog text.
		DataTable dt = (DataTable) dga.getParams().get("Data");
		if (dt != null) {
			dga.bindData(dt);
		} else if (StringUtil.isEmpty(id)) {
			dt = new DataTable();
			dt.insertColumn("ServerAddr");
			dt.insertColumn("SiteID");
			dt.insertColumn("SiteName");
			dt.insertColumn("CatalogID");
			dt.insertColumn("CatalogName");
			dt.insertColumn("Password");
			dt.insertColumn("LastTime");
			dga.bindData(dt);
		} else {
			ZCInnerDeploy deploy = new ZCInnerDeploy();
			deploy.setID(id);
			deploy.fill();
			String data = deploy.getTargetCatalog();
			dt = DataTableUtil.txtToDataTable(data, null, "\t", "\n");
			// The TaskMessage column is dropped from the parsed table before it is bound to the
			// grid.
			dt.deleteColumn("TaskMessage");
			dga.bindData(dt);
		}
	}

	@Priv
	public void init() {
		long id = $L("ID");
		// An ID of 0 is treated as a new task.
		if (id != 0) {
			ZCInnerDeploy deploy = new ZCInnerDeploy();
			deploy.setID(id);
			deploy.fill();
			Response.putAll(deploy.toMapx());
			// The stored catalog inner code is mapped back to its catalog so the form gets the
			// catalog's ID, content type and name.
			ZCCatalog catalog = CatalogUtil.getDAOByInnerCode(deploy.getCatalogInnerCode());
			$S("CatalogID", catalog.getID());
			$S("ContentType", catalog.getContentType());
			$S("CatalogName", catalog.getName());

			$S("AfterSyncStatusName", ContentStatus.getStatusName((int) deploy.getAfterSyncStatus()));
			$S("AfterModifyStatusName", ContentStatus.getStatusName((int) deploy.getAfterModifyStatus()));

		} else {
			// A new task defaults to the current site, and its display fields are blank.
			$S("SiteID", SiteBL.getCurrentSite());
			$S("CatalogName", "");
			$S("AfterSyncStatusName", "");
			$S("AfterModifyStatusName", "");

		}
	}

	@Priv
	public void save() {
		long id = $L("ID");
		long catalogID = $L("CatalogID");
		DataTable dt = (DataTable) Request.get("Data");
		ZCInnerDeploy deploy = new ZCInnerDeploy();
		Transaction tran = new Transaction();
		// An existing task is filled first so that fields absent from the request keep their
		// stored values, and setValue(Request) then overlays the request fields. Values are still
		// set on deploy after tran.add, and the commit comes last.
		if (id != 0) {
			deploy.setID(id);
			deploy.fill();
			deploy.setModifyTime(new Date());
			deploy.setModifyUser(User.getUserName());
			tran.add(deploy, Transaction.UPDATE);
		} else {
			// A new ID is taken from the "ZCInnerDeployID" counter.
			deploy.setID(NoUtil.getMaxID("ZCInnerDeployID"));
			deploy.setAddTime(new Date());
			deploy.setAddUser(User.getUserName());
			tran.add(deploy, Transaction.INSERT);
		}
		deploy.setValue(Request);
		// The inner code is recomputed from the CatalogID param rather than taken from the
		// request.
		deploy.setCatalogInnerCode(CatalogUtil.getInnerCode(catalogID));
		// 去掉本组里面的本地推送
		for (int i = dt.getRowCount() - 1; i >= 0; i--) {
			// A matching row targets localhost with this task's own site and catalog, which would
			// deploy the catalog onto itself.
			if (dt.getString(i, "ServerAddr").equalsIgnoreCase("localhost") && dt.getLong(i, "SiteID") == deploy.getSiteID()
					&& dt.getLong(i, "CatalogID") == catalogID) {
				dt.deleteRow(i);
			}
		}
		// The table is kept as text, and bindTargetCatalog and execute parse it back.
		deploy.setTargetCatalog(dt.toString());
		if (tran.commit()) {
			success(Lang.get("Common.SaveSuccess"));
		} else {
			fail(Lang.get("Common.SaveFailed"));
		}
	}

	@Priv
	public void del() {
		long id = $L("ID");
		if (id == 0) {
			fail(Lang.get("Common.InvalidID"));
			return;
		}
		ZCInnerDeploy deploy = new ZCInnerDeploy();
		deploy.setID(id);
		deploy.fill();
		if (deploy.deleteAndBackup()) {
			success(Lang.get("Common.DeleteSuccess"));
		} else {
			fail(Lang.get("Common.DeleteFailed"));
		}
	}

	@Priv
	public void execute() {
		long id = $L("ID");
		// RestartFlag "Y" asks for a full resync from time 0.
		final boolean restartFlag = "Y".equals($V("RestartFlag"));
		// The task type "InnerDeploy" + id allows one live task per deploy row. A finished task of
		// that type is removed from the registry so the new one can take its place.
		LongTimeTask ltt = LongTimeTask.getInstanceByType("InnerDeploy" + id);
		if (ltt != null) {
			if (ltt.isAlive()) {
				fail(Lang.get("Sitegroup.RuningTaskWarning"));
				return;
			} else {
				LongTimeTask.removeInstanceById(ltt.getTaskID());
			}
		}
		final ZCInnerDeploy deploy = new ZCInnerDeploy();
		deploy.setID(id);
		deploy.fill();
		// Disabled tasks are refused before any task is created.
		if (!Enable.isEnable(deploy.getStatus())) {
			fail(Lang.get("Sitegroup.TaskDisabled"));
			return;
		}
		ltt = new LongTimeTask() {
			public void execute() {
				DataTable dt = DataTableUtil.txtToDataTable(deploy.getTargetCatalog(), null, "\t", "\n");

				// On restart, every row's LastTime is set to 0 and written back to deploy's
				// TargetCatalog in memory before SiteGroupBL.deploy runs. This method does not
				// persist that change.
				if (restartFlag) {
					for (int i = 0; i < dt.getRowCount(); i++) {
						dt.set(i, "LastTime", 0);
					}
					deploy.setTargetCatalog(dt.toString());
				}
				SiteGroupBL.deploy(deploy, this);
				// The percent is set to 100 only after SiteGroupBL.deploy returns.
				setPercent(100);
			}
		};
		ltt.setType("InnerDeploy" + id);
		ltt.setUser(User.getCurrent());
		ltt.start();
		$S("TaskID", "" + ltt.getTaskID());
	}

	@Priv
	public void contentInnerDeploy() {
		long sourceCatalogID = $L("SourceCatalog");
		// A SourceCatalog of 0 is rejected before any task is looked up.
		if (sourceCatalogID == 0) {
			fail(Lang.get("Contentcore.CatalogIDWrong"));
			return;
		}
		LongTimeTask ltt = LongTimeTask.getInstanceByType("ContentInnerDeploy" + sourceCatalogID);
		if (ltt != null) {
			if (ltt.isAlive()) {
				fail(Lang.get("Sitegroup.RuningTaskWarning"));
				return;
			} else {
				LongTimeTask.removeInstanceById(ltt.getTaskID());
			}
		}

		// params starts as a copy of every request value, and the puts below then add or override
		// keys.
		final Mapx<String, Object> params = new Mapx<String, Object>();
		params.putAll(Request);
		params.put("AfterSyncStatus", $V("AfterSyncStatus"));
		params.put("AfterModifyStatus", $V("AfterSyncStatus"));
		params.put("CatalogInnerCode", CatalogUtil.getInnerCode(sourceCatalogID));
		// 通过内部分发执行的是内容推送，这里设置参数，不推送内容的修改
		params.put("SyncArticleModify", "N");
		// 代表推送方式，这里为自动，对应页面的选项框
		params.put("DeployType", "auto");
		params.put("FromSiteID", SiteBL.getCurrentSite());

		// dIDs holds comma-separated IDs of rows in the "sitegroup" table inside the user's
		// preferences JSON. Any ID not found there fails the whole request.
		if (!StringUtil.isEmpty($V("dIDs"))) {
			// 通过配置json字符串解析出目标站点的目标栏目信息
			ZDUserPreferences dao = new ZDUserPreferences();
			dao.setUserName(User.getUserName());
			if (!dao.fill()) {
				fail("没有配置信息");
				return;
			}
			String json = dao.getConfigProps();
			JSONObject jo = JSON.parseJSONObject(json);
			DataTable dt = (DataTable) jo.get("sitegroup");
			Mapx<String, DataRow> idMaps = new Mapx<String, DataRow>();
			if (dt == null) {
				fail("没有配置信息");
				return;
			}
			for (DataRow dr : dt) {
				idMaps.put(dr.getString("ID"), dr);
			}
			String str = $V("dIDs");
			String[] ids = str.split(",");
			StringBuilder sbuffer = new StringBuilder();
			int i = 0;
			for (String id : ids) {
				DataRow dr = idMaps.get(id);
				if (dr == null) {
					fail("没有配置信息");
					return;
				}
				long siteID = dr.getLong("SiteID");
				String siteName = dr.getString("SiteName");
				String serverAddr = dr.getString("ServerAddr");
				long catalogID = dr.getLong("CatalogID");
				String catalogName = dr.getString("CatalogName");
				String password = dr.getString("Password");
				long afterStatus = dr.getLong("AfterStatus");
				// The header is written only on the first pass and adds an AfterStatus column.
				// Every line, the header included, is preceded by "\n", and substring(1) below
				// strips the first one. For example, dIDs "3,7" produces a header line and two
				// data lines.
				if (i == 0) {
					sbuffer.append("\n").append("ServerAddr").append("\t").append("SiteID").append("\t").append("SiteName").append("\t");
					sbuffer.append("CatalogID").append("\t").append("CatalogName").append("\t").append("Password").append("\t").append("LastTime");
					sbuffer.append("\t").append("AfterStatus");
				}
				i++;
				sbuffer.append("\n");
				sbuffer.append(serverAddr).append("\t").append(siteID).append("\t").append(siteName).append("\t");
				// LastTime is written as 0, so each target is synced from time 0.
				sbuffer.append(catalogID).append("\t").append(catalogName).append("\t").append(password).append("\t").append(0);
				sbuffer.append("\t").append(afterStatus);
			}
			params.put("TargetCatalog", sbuffer.substring(1));
		} else {
			// 正常单个栏目推送的目标站点的目标栏目信息
			long siteID = $L("SiteID");
			String siteName = $V("SiteName");
			String serverAddr = $V("ServerAddr");
			long catalogID = $L("CatalogID");
			String catalogName = $V("CatalogName");
			String password = $V("Password");
			// A single target is built from request fields, with a header that has no AfterStatus
			// column and a LastTime of 0.
			StringBuilder sbuffer = new StringBuilder();
			sbuffer.append("ServerAddr").append("\t").append("SiteID").append("\t").append("SiteName").append("\t");
			sbuffer.append("CatalogID").append("\t").append("CatalogName").append("\t").append("Password").append("\t").append("LastTime");
			sbuffer.append("\n");
			sbuffer.append(serverAddr).append("\t").append(siteID).append("\t").append(siteName).append("\t");
			sbuffer.append(catalogID).append("\t").append(catalogName).append("\t").append(password).append("\t").append(0);
			params.put("TargetCatalog", sbuffer.toString());
		}
		ltt = new LongTimeTask() {
			public void execute() {
				SiteGroupBL.deploy(params, null, this, false);
				setPercent(100);
			}
		};
		ltt.setType("ContentInnerDeploy" + sourceCatalogID);
		ltt.setUser(User.getCurrent());
		ltt.start();
		// The started task's ID is returned as TaskID.
		$S("TaskID", ltt.getTaskID());
	}

	/**
	 * 接收端可以是公开的
	 */
	@Priv(login = false)
	public void sendData() {
		// A catalog whose config props do not allow site-group gathering is refused with an Error
		// value.
		String password = $V("Password");
		long lastTime = $L("LastTime");
		String syncArticleModify = $V("SyncArticleModify");

		ZCCatalog catalog = CatalogUtil.getDAO($V("CatalogID"));
		boolean allowInnerGather = AllowSiteGroupGather.getValue(catalog.getConfigProps());
		if (allowInnerGather) {
			String pwd = SiteGroupPassword.getValue(catalog.getConfigProps());
			// The password is compared only when the catalog has a non-empty password configured;
			// otherwise any value passes.
			if (StringUtil.isNotEmpty(pwd) && !pwd.equals(password)) {
				$S("Error", Lang.get("Sitegroup.PasswordWrong"));
				return;
			}

			SyncDataProvider dataProvider = new SyncDataProvider();

			dataProvider.setSyncContentModify(YesOrNo.isYes(syncArticleModify));
			// LastTime is read as epoch milliseconds, so 0 means all data since the epoch.
			dataProvider.setLastTime(new Date(lastTime));
			dataProvider.setTaskMessage($V("TaskMessage"));
			dataProvider.prepareData(catalog);
			// Errors that prepareData records in Errorx are returned as Error instead of the data
			// map.
			if (Errorx.hasError()) {
				$S("Error", Errorx.getAllMessage());
			} else {
				Response.putAll(dataProvider.getMap());
				$S("Success", "1");
				// NextTime is returned as epoch milliseconds.
				$S("NextTime", dataProvider.getNextTime().getTime());
				$S("TaskMessage", dataProvider.getTaskMessage());
				// The preview prefix is "preview/" plus the catalog site's path and a trailing
				// slash.
				$S("PreviewPrefix", "preview/" + SiteUtil.getPath(catalog.getSiteID()) + "/");
			}

		} else {
			$S("Error", Lang.get("Sitegroup.RemoteCatalogRefuseGather"));
		}
	}

	/**
	 * 接收端可以公开
	 */
	@Priv(login = false)
	public void sendResource() {
		long id = $L("ID");
		ZCResources resource = new ZCResources();
		resource.setID(id);
		if (!resource.fill()) {
			$S("Error", "错误的资源ID:" + id);
			return;
		}
		// The file path is the resource site's root joined with the resource's stored path.
		String path = SiteUtil.getSiteRoot(resource.getSiteID()) + resource.getPath();
		// A missing file is only logged. The response then carries neither Data_0 nor Error.
		if (!FileUtil.exists(path)) {
			LogUtil.warn("待分发的文件不存在：" + resource.getPath());
			return;
		}
		File resourceFile = new File(path);
		// The whole file is read into memory and base64-encoded into Data_0.
		byte[] bs = FileUtil.readByte(resourceFile);
		String data = StringUtil.base64Encode(bs);
		$S("Data_0", data);
		if (CatalogResourceTypeCode.isVideo(resource.getResourceType())) {// 视频资源，同步logo文件
			// The logo path replaces the extension after the last dot with .jpg, so .../v.mp4
			// becomes .../v.jpg. It is sent as Data_1 only if that file exists.
			String logo = path.substring(0, path.lastIndexOf(".")) + ".jpg";
			if (FileUtil.exists(logo)) {
				File logoFile = new File(logo);
				bs = FileUtil.readByte(logoFile);
				$S("Data_1", StringUtil.base64Encode(bs));
			}
		}
	}
}
