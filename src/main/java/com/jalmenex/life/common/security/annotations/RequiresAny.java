package com.jalmenex.life.common.security.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lets through only callers in at least one of the given roles; enforced by
 * {@link com.jalmenex.life.common.security.RequiresAnyInterceptor}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface RequiresAny {

	String[] value();
}
