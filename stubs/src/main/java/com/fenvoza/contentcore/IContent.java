package com.fenvoza.contentcore;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.schema.ZCContent;
import com.fenvoza.schema.ZCResources;

import java.util.Date;
import java.util.List;

/**
 * Stands in for the host's content: a ZCContent row plus its type's extend row.
 */
public interface IContent {
	long getID();

	long getSiteID();

	long getCatalogID();

	long getStatus();

	String getContentTypeID();

	String getLogoFile();

	Date getPublishDate();

	ZCContent getContentDAO();

	void setField(String name, Object value);

	Mapx<String, Object> getFields();

	void setFields(Mapx<String, Object> fields);

	Mapx<String, String> getProperties();

	List<ZCResources> getResources();

	IContent getSourceContent();

	void setTransaction(Transaction tran);

	Transaction getTransaction();

	void insert();

	void save();

	void offLine();

	void delete();
}
