package com.fenvoza.contentcore;

/**
 * Stands in for the host's catalog type.
 */
public interface ICatalogType {
}
