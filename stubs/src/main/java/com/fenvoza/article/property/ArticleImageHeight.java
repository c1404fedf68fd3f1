package com.fenvoza.article.property;

import com.fenvoza.contentcore.property.PropertyUtil;

/**
 * Stands in for the host's catalog property ArticleImageHeight (375 when unset).
 */
public class ArticleImageHeight {
	public static int getValue(String props) {
		String v = PropertyUtil.getValue(props, "ArticleImageHeight");
		return v == null ? 375 : Integer.parseInt(v);
	}
}
