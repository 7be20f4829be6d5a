package com.ibm.pdq.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark a method or field as an identity.
 */
@Target({ElementType.METHOD,ElementType.FIELD})			// can only be used on method or field
@Retention(RetentionPolicy.RUNTIME)		// still around when Java code is complete
public @interface Id
{
}
