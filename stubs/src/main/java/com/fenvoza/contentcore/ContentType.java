package com.fenvoza.contentcore;

import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.framework.data.DBUtil;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the host's content types: each is ZCContent plus an optional extend table.
 */
public class ContentType implements IContentType {
	private String id;
	private String extendTable;

	public ContentType(String id, String extendTable) {
		this.id = id;
		this.extendTable = extendTable;
	}

	public List<IContent> loadContents(int size, int page, QueryBuilder q) {
		List<IContent> list = new ArrayList<IContent>();
		for (DataRow dr : DBUtil.fetch("select * from ZCContent " + q.getSQL(), q.getParams(), size, page)) {
			ContentType type = (ContentType) ContentTypeService.getContentType(dr.getString("ContentTypeID"));
			Content content = new Content(type.extendTable);
			content.getContentDAO().setValue(dr);
			if (type.extendTable != null) {
				content.setField("ID", content.getID());
				DataTable ext = DBUtil.fetch("select * from " + type.extendTable + " where ID=?", java.util.Arrays.asList((Object) content.getID()), 0, 0);
				if (ext.getRowCount() > 0) {
					ext.deleteColumn("ID");
					content.setFields(ext.get(0).toCaseIgnoreMapx());
				}
			}
			list.add(content);
		}
		return list;
	}

	public DataTable loadDeleteContents(int size, int page, QueryBuilder q) {
		return DBUtil.fetch("select * from BZCContent where 1=1" + q.getSQL(), q.getParams(), size, page);
	}

	public IContent newContent() {
		IContent content = new Content(extendTable);
		content.setField("ContentTypeID", id);
		return content;
	}

	public String getCatalogIcon() {
		return "icons/" + id + ".png";
	}
}
