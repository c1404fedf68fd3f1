/*
 * Web facade under the alias SiteGroupGather. save creates or edits a ZCInnerGather task: it fills
 * the row, applies the request values, then sets the inner code and the target list, and commits
 * everything in one transaction. receiveData accepts data that another site-group host pushes into
 * a local catalog. It checks that catalog's AllowSiteGroupDeploy and SiteGroupPassword properties
 * before passing the request to SyncDataGenerator. Refusals and processing errors are reported
 * through the Error response value, and nothing is thrown.
 */
package com.fenvoza.sitegroup.ui;

import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.User;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.utility.Errorx;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.util.NoUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCInnerGather;
import com.fenvoza.sitegroup.bl.SyncDataGenerator;
import com.fenvoza.sitegroup.property.AllowSiteGroupDeploy;
import com.fenvoza.sitegroup.property.SiteGroupPassword;

import java.util.Date;

@Alias("SiteGroupGather")
public class GatherUI extends UIFacade {
	@Priv
	public void save() {
		long id = $L("ID");
		long catalogID = $L("CatalogID");
		DataTable dt = (DataTable) Request.get("Data");
		ZCInnerGather gather = new ZCInnerGather();
		Transaction tran = new Transaction();
		// A non-zero ID edits a stored task, so fill loads its row before the request values are
		// applied. Zero means a new task.
		if (id != 0) {
			gather.setID(id);
			gather.fill();
			gather.setModifyTime(new Date());
			gather.setModifyUser(User.getUserName());
			tran.add(gather, Transaction.UPDATE);
		} else {
			// A new task takes its ID from the ZCInnerGatherID numbering.
			gather.setID(NoUtil.getMaxID("ZCInnerGatherID"));
			gather.setAddTime(new Date());
			gather.setAddUser(User.getUserName());
			tran.add(gather, Transaction.INSERT);
		}
		gather.setValue(Request);
		// This is set after setValue, so the inner code derived from CatalogID replaces any
		// CatalogInnerCode value that came with the request.
		gather.setCatalogInnerCode(CatalogUtil.getInnerCode(catalogID));
		// 去掉本组里面的本地采集
		for (int i = dt.getRowCount() - 1; i >= 0; i--) {
			if (dt.getString(i, "ServerAddr").equalsIgnoreCase("localhost") && dt.getLong(i, "SiteID") == gather.getSiteID()
					&& dt.getLong(i, "CatalogID") == catalogID) {
				dt.deleteRow(i);
			}
		}
		gather.setTargetCatalog(dt.toString());
		if (tran.commit()) {
			success(Lang.get("Common.SaveSuccess"));
		} else {
			fail(Lang.get("Common.SaveFailed"));
		}
	}

	/**
	 * 接收远程分发的数据，接收端可以是公开的
	 */
	@Priv(login = false)
	public void receiveData() {
		ZCCatalog catalog = CatalogUtil.getDAO($V("CatalogID"));
		if (!AllowSiteGroupDeploy.getValue(catalog.getConfigProps())) {
			$S("Error", Lang.get("Sitegroup.RemoteCatalogRefuseDeploy"));
			return;
		}
		String pwd = SiteGroupPassword.getValue(catalog.getConfigProps());
		// An empty configured password lets every request through. Otherwise the Password
		// parameter must match exactly.
		if (StringUtil.isNotEmpty(pwd) && !pwd.equals($V("Password"))) {
			$S("Error", Lang.get("Sitegroup.PasswordWrong"));
			return;
		}
		SyncDataGenerator dataGenerator = new SyncDataGenerator();
		dataGenerator.setReceiveCatalog(catalog);
		// 资源文件通过来源端的SiteGroupDeploy.sendResource取回
		dataGenerator.setServerAddr($V("FromServerAddr"));
		dataGenerator.setAfterSyncStatus($L("AfterSyncStatus"));
		dataGenerator.setAfterModifyStatus($L("AfterModifyStatus"));
		dataGenerator.dealData(Request);
		// Problems recorded in Errorx during dealData go back to the sender as one combined Error
		// message.
		if (Errorx.hasError()) {
			$S("Error", Errorx.getAllMessage());
		}
	}
}
