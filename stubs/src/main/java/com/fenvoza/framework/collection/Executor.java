package com.fenvoza.framework.collection;

/**
 * Stands in for the host's Executor: work run after a transaction commits.
 */
public interface Executor {
	boolean execute();
}
