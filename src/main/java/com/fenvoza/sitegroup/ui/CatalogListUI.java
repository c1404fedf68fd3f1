/*
 * Manages each logged-in user's table of site-group catalog mappings, stored as JSON under the
 * "sitegroup" key of that user's preferences record. bindList reads the table and can filter it by
 * source catalog. save adds or edits one row after a duplicate check, and delete removes rows by
 * ID. initCatalogValidate drops local rows whose target catalog no longer exists. Each method
 * reloads the record by user name.
 */
package com.fenvoza.sitegroup.ui;

import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.User;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.collection.Filter;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.json.JSON;
import com.fenvoza.framework.json.JSONArray;
import com.fenvoza.framework.json.JSONObject;
import com.fenvoza.framework.json.convert.DataTableConvertor;
import com.fenvoza.framework.ui.control.DataGridAction;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.platform.util.NoUtil;
import com.fenvoza.schema.ZDUserPreferences;

import java.util.Date;

@Alias("GroupCatalogList")
public class CatalogListUI extends UIFacade {

	@Priv
	public void bindList(DataGridAction dga) {
		ZDUserPreferences dao = new ZDUserPreferences();
		dao.setUserName(User.getUserName());
		DataTable dt = null;
		// fill loads the user's stored record and returns false when there is none, which leaves
		// dt null.
		if (dao.fill()) {
			String json = dao.getConfigProps();
			JSONObject jo = JSON.parseJSONObject(json);
			dt = (DataTable) jo.get("sitegroup");
		}
		// With no record or no sitegroup entry, the grid binds an empty table instead of null.
		if (dt == null) {
			dt = new DataTable();
		}
		// A positive CatalogID narrows the rows to those whose SrcCatalogID equals it; zero or
		// less shows every row.
		if ($L("CatalogID") > 0) {
			final long srcCatalogID = $L("CatalogID");
			dt = dt.filter(new Filter<DataRow>() {
				public boolean filter(DataRow dr) {
					if (dr.getLong("SrcCatalogID") == srcCatalogID) {
						return true;
					}
					return false;
				}
			});
		}
		dga.bindData(dt);
	}

	@Priv
	public void save() {
		ZDUserPreferences dao = new ZDUserPreferences();
		dao.setUserName(User.getUserName());
		// On the first save an empty record is inserted directly, so that the transactional update
		// below has a row to change.
		if (!dao.fill()) {
			dao.setConfigProps("{}");
			dao.setAddTime(new Date());
			dao.setAddUser(User.getUserName());
			dao.insert();
		}
		String json = dao.getConfigProps();
		JSONObject jo = JSON.parseJSONObject(json);
		DataTable dt = (DataTable) jo.get("sitegroup");
		DataTableConvertor dtc = new DataTableConvertor();
		// An absent or empty table is rebuilt with the full column set, in the order that
		// insertRow below relies on.
		if (dt == null || dt.getRowCount() == 0) {
			dt = new DataTable();
			dt.insertColumns(new String[] { "ID", "ServerAddr", "SiteID", "SiteName", "SrcCatalogID", "CatalogID", "CatalogName", "ContentType", "AfterStatus", "Password", "Addtime" });
		}
		// idMap finds a row by ID for edits; pkMap keys each row as SiteID_SrcCatalogID_CatalogID
		// to detect repeated mappings.
		Mapx<Long, DataRow> idMap = new Mapx<Long, DataRow>();
		Mapx<String, DataRow> pkMap = new Mapx<String, DataRow>();
		for (DataRow dr : dt) {
			idMap.put(dr.getLong("ID"), dr);
			pkMap.put(dr.getLong("SiteID") + "_" + dr.getLong("SrcCatalogID") + "_" + dr.getLong("CatalogID"), dr);
		}
		Long id = $L("ID");
		if (pkMap.containsKey($V("SiteID") + "_" + $V("SrcCatalogID") + "_" + $V("CatalogID"))) {
			DataRow dr = pkMap.get($V("SiteID") + "_" + $V("SrcCatalogID") + "_" + $V("CatalogID"));
			// A matching key is allowed only for the row being edited: if stored row 5 has key
			// "2_10_30", a new request (ID 0) for the same site, source and target fails, while an
			// edit of row 5 passes.
			if (dr.getLong("ID") != id) {
				fail("配置重复");
				return;
			}
		}
		// A positive ID means an edit, and that ID must already be in the table.
		if (id > 0) {
			if (!idMap.containsKey(id)) {
				fail("保存失败,没有当期配置");
				return;
			}
			DataRow dr = idMap.get(id);
			dr.set("ServerAddr", $V("ServerAddr"));
			dr.set("SiteID", $L("SiteID"));
			dr.set("SiteName", $V("SiteID_textField"));
			dr.set("CatalogID", $L("CatalogID"));
			dr.set("CatalogName", $V("CatalogID_textField"));
			dr.set("AfterStatus", $L("AfterSyncStatus"));
			// Receiving the six-asterisk mask keeps the stored password; any other value replaces
			// it.
			if (!"******".equals($V("Password"))) {
				dr.set("Password", $V("Password"));
			}
		} else {
			// New rows take the next number from the siteGroupCatalogID sequence and the current
			// time as Addtime.
			id = NoUtil.getMaxID("siteGroupCatalogID");
			dt.insertRow(new Object[] { id, $V("ServerAddr"), $L("SiteID"), $V("SiteID_textField"), $V("SrcCatalogID"), $L("CatalogID"), $V("CatalogID_textField"), $V("ContentType"), $L("AfterSyncStatus"), $V("Password"), new Date() });
		}
		// The whole table is serialised back over the previous sitegroup entry; other keys in the
		// object stay as they were.
		jo.put("sitegroup", dtc.toJSON(dt));
		dao.setConfigProps(jo.toJSONString());
		Current.getTransaction().update(dao);
		// Only a successful commit of the queued update reports success.
		if (Current.getTransaction().commit()) {
			success("保存成功");
		} else {
			fail("保存失败");
		}
	}

	@Priv
	public void delete() {
		ZDUserPreferences dao = new ZDUserPreferences();
		dao.setUserName(User.getUserName());
		JSONArray ids = $A("IDs");
		if (dao.fill()) {
			String json = dao.getConfigProps();
			JSONObject jo = JSON.parseJSONObject(json);
			DataTable dt = (DataTable) jo.get("sitegroup");
			// Rows are indexed by their ID as a string, and each entry of the IDs array is looked
			// up under that key.
			Mapx<String, DataRow> idMap = new Mapx<String, DataRow>();
			for (DataRow dr : dt) {
				idMap.put(dr.getString("ID"), dr);
			}
			for (Object id : ids) {
				dt.deleteRow(idMap.get(id));
			}
			DataTableConvertor dtc = new DataTableConvertor();
			jo.put("sitegroup", dtc.toJSON(dt));
			dao.setConfigProps(jo.toJSONString());
			Current.getTransaction().update(dao);
			if (Current.getTransaction().commit()) {
				success("操作成功");
			} else {
				fail("操作失败");
			}
		} else {
			// A user with no preferences record has nothing to delete, so the call fails.
			fail("删除失败");
		}
	}

	@Priv
	public void initCatalogValidate() {
		ZDUserPreferences dao = new ZDUserPreferences();
		dao.setUserName(User.getUserName());
		DataTableConvertor dtc = new DataTableConvertor();
		DataTable dt = new DataTable();
		DataTable oldDt = null;
		if (dao.fill()) {
			String json = dao.getConfigProps();
			JSONObject jo = JSON.parseJSONObject(json);
			oldDt = (DataTable) jo.get("sitegroup");
			if (oldDt != null) {
				// keep entries on other hosts as they are, and this host's entries whose target
				// catalog still exists
				for (DataRow dr : oldDt) {
					// An empty result from CatalogUtil.getDAO marks the target catalog as gone.
					if (!"localhost".equalsIgnoreCase(dr.getString("ServerAddr")) || ObjectUtil.notEmpty(CatalogUtil.getDAO(dr.getLong("CatalogID")))) {
						dt.insertRow(dr);
					}
				}
			}
			// The filtered table always replaces the stored one; if there was no sitegroup entry,
			// an empty table is written.
			jo.put("sitegroup", dtc.toJSON(dt));
			dao.setConfigProps(jo.toJSONString());
			// Saved directly rather than through the current transaction, and no success or
			// failure message is sent.
			dao.update();
		}

	}
}
