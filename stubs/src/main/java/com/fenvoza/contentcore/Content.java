package com.fenvoza.contentcore;

import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.framework.User;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.orm.DAO;
import com.fenvoza.schema.ZCContent;
import com.fenvoza.schema.ZCResources;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stands in for the host's content: a ZCContent row plus the extend row (same ID) of its type;
 * fields are set on both, each keeping its own columns.
 */
public class Content implements IContent {
	private ZCContent dao = new ZCContent();
	private DAO<?> extend;
	private Transaction tran;
	private Mapx<String, String> properties;

	public Content(String extendTable) {
		if (extendTable != null) {
			extend = new DAO(extendTable);
		}
	}

	private long getLong(String column) {
		return dao.toMapx().getLong(column);
	}

	public long getID() {
		return dao.getID();
	}

	public long getSiteID() {
		return getLong("SiteID");
	}

	public long getCatalogID() {
		return dao.getCatalogID();
	}

	public long getStatus() {
		return dao.getStatus();
	}

	public String getContentTypeID() {
		return (String) dao.get("ContentTypeID");
	}

	public String getLogoFile() {
		return (String) dao.get("LogoFile");
	}

	public Date getPublishDate() {
		return (Date) dao.get("PublishDate");
	}

	public ZCContent getContentDAO() {
		return dao;
	}

	public void setField(String name, Object value) {
		dao.set(name, value);
		if (extend != null) {
			extend.set(name, value);
		}
	}

	public Mapx<String, Object> getFields() {
		Mapx<String, Object> fields = dao.toMapx();
		if (extend != null) {
			Mapx<String, Object> ext = extend.toMapx();
			ext.remove("ID");
			fields.putAll(ext);
		}
		return fields;
	}

	public void setFields(Mapx<String, Object> fields) {
		for (String key : fields.keySet()) {
			setField(key, fields.get(key));
		}
	}

	public Mapx<String, String> getProperties() {
		if (properties == null) {
			properties = PropertyUtil.parse(dao.getConfigProps());
		}
		return properties;
	}

	public List<ZCResources> getResources() {
		return new ArrayList<ZCResources>(new ZCResources().query(new Q("where ID in (select ResourceID from ZCResourcesRela where ContentID=?)", getID())));
	}

	public IContent getSourceContent() {
		List<IContent> list = ContentTypeService.getContentType(getContentTypeID()).loadContents(1, 0, new Q("where ID=?", getLong("CopyID")));
		return list.isEmpty() ? null : list.get(0);
	}

	public void setTransaction(Transaction tran) {
		this.tran = tran;
	}

	public Transaction getTransaction() {
		return tran;
	}

	public void insert() {
		if (dao.get("CatalogInnerCode") == null) {
			dao.set("CatalogInnerCode", CatalogUtil.getInnerCode(getCatalogID()));
		}
		dao.set("AddTime", new Date());
		dao.set("AddUser", User.getUserName());
		dao.set("OrderFlag", System.currentTimeMillis());
		tran.insert(dao);
		if (extend != null) {
			tran.insert(extend);
		}
	}

	public void save() {
		dao.set("ModifyTime", new Date());
		dao.set("ModifyUser", User.getUserName());
		tran.update(dao);
		if (extend != null) {
			tran.deleteAndInsert(extend);
		}
	}

	public void offLine() {
		dao.setStatus(40);
		tran.update(dao);
	}

	public void delete() {
		tran.deleteAndBackup(dao);
		if (extend != null) {
			tran.add(extend, Transaction.DELETE);
		}
	}
}
