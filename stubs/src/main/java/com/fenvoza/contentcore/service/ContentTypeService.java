package com.fenvoza.contentcore.service;

import com.fenvoza.contentcore.ContentType;
import com.fenvoza.contentcore.IContentType;
import com.fenvoza.framework.collection.Mapx;

/**
 * Stands in for the host's content type registry: Article, Image, Audio, Video and File.
 */
public class ContentTypeService {
	private static Mapx<String, IContentType> types = new Mapx<String, IContentType>();

	static {
		types.put("Article", new ContentType("Article", "ZCArticle"));
		types.put("Image", new ContentType("Image", null));
		types.put("Audio", new ContentType("Audio", "ZCAudio"));
		types.put("Video", new ContentType("Video", "ZCVideo"));
		types.put("File", new ContentType("File", "ZCAttachment"));
	}

	public static IContentType getContentType(String id) {
		return types.get(id);
	}

	public static IContentType getContentType(String id, long siteID) {
		return types.get(id);
	}
}
