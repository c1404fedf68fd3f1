package com.fenvoza.framework.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stands in for the host's Alias: the name pages call a UI class by.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Alias {
	String value();
}
