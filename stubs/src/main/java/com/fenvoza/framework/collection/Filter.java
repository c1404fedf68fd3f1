package com.fenvoza.framework.collection;

/**
 * Stands in for the host's Filter: keeps the items it answers true for.
 */
public interface Filter<T> {
	boolean filter(T t);
}
