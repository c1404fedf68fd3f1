package com.fenvoza.framework.extend;

/**
 * Stands in for the host's ExtendException.
 */
public class ExtendException extends Exception {
	private static final long serialVersionUID = 1L;

	public ExtendException(String message) {
		super(message);
	}
}
