package com.fenvoza.contentcore.code;

/**
 * Stands in for the host's resource type code: Image, Video, Audio, File.
 */
public class CatalogResourceTypeCode {
	public static boolean isImage(String type) {
		return "Image".equals(type);
	}

	public static boolean isVideo(String type) {
		return "Video".equals(type);
	}

	public static String getType(String suffix) {
		suffix = suffix.toLowerCase();
		if (suffix.matches("jpg|jpeg|png|gif|bmp")) {
			return "Image";
		}
		return suffix.matches("mp4|flv|avi") ? "Video" : suffix.matches("mp3|wav") ? "Audio" : "File";
	}
}
