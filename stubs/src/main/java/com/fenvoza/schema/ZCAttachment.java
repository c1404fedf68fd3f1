package com.fenvoza.schema;

import com.fenvoza.framework.orm.DAO;

/**
 * Stands in for the host's file extend table ZCAttachment; columns come from the database.
 */
public class ZCAttachment extends DAO<ZCAttachment> {
}
