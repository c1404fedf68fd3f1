package com.fenvoza.contentcore;

import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.QueryBuilder;

import java.util.List;

/**
 * Stands in for the host's content type.
 */
public interface IContentType {
	List<IContent> loadContents(int size, int page, QueryBuilder q);

	DataTable loadDeleteContents(int size, int page, QueryBuilder q);

	IContent newContent();

	String getCatalogIcon();
}
