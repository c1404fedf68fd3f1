package com.fenvoza.framework.orm;

import java.util.ArrayList;

/**
 * Stands in for the host's DAOSet: a list of DAO objects.
 */
public class DAOSet<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;
}
