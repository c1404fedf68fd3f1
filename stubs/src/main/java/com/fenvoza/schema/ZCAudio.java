package com.fenvoza.schema;

import com.fenvoza.framework.orm.DAO;

/**
 * Stands in for the host's audio extend table ZCAudio; columns come from the database.
 */
public class ZCAudio extends DAO<ZCAudio> {
}
