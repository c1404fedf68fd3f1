package com.fenvoza.framework.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stands in for the host's Priv; the stand-in runs every call as the logged-in admin.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Priv {
	boolean login() default true;
}
