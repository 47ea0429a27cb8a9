package com.jalmenex.life.common.dto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks how a method may be reached: over REST or not, and whether a reCAPTCHA protects it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface AccessRestriction {

	boolean rest() default true;

	boolean reCaptchaProtected() default false;
}
