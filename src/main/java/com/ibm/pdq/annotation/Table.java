package com.ibm.pdq.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the default table of the columns of a bean class.
 */
@Target({ElementType.TYPE})			// can only be used on type
@Retention(RetentionPolicy.RUNTIME)		// still around when Java code is complete
public @interface Table
{
	// The table used by this class's Column annotations whose table is "*".
	String name();
}
