package com.fenvoza.schema;

import com.fenvoza.framework.orm.DAO;

/**
 * Stands in for the host's video extend table ZCVideo; columns come from the database.
 */
public class ZCVideo extends DAO<ZCVideo> {
}
