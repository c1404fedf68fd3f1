package com.fenvoza.platform.meta;

/**
 * Stands in for the host's meta model; the stand-in has no meta models, so none loads.
 */
public class MetaModel {
	private long id;

	public static MetaModel load(String code) {
		return null;
	}

	public MetaModel getDAO() {
		return this;
	}

	public long getID() {
		return id;
	}
}
