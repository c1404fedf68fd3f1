package com.fenvoza.contentcore.bl;

import com.fenvoza.contentcore.IContent;

import java.util.List;

/**
 * Stands in for the host's content logic: the stand-in publishes no pages, so there is nothing to
 * take down after an offline.
 */
public class ContentBL {
	public static void dealOffLine(List<IContent> contents, boolean flag) {
	}
}
