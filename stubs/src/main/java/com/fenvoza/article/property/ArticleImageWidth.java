package com.fenvoza.article.property;

import com.fenvoza.contentcore.property.PropertyUtil;

/**
 * Stands in for the host's catalog property ArticleImageWidth (500 when unset).
 */
public class ArticleImageWidth {
	public static int getValue(String props) {
		String v = PropertyUtil.getValue(props, "ArticleImageWidth");
		return v == null ? 500 : Integer.parseInt(v);
	}
}
