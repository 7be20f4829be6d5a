package com.ibm.pdq.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to define an SQL {@code stored procedure} call.
 * 
 * @see Select
 * 
 * @see Update
 * 
 * @see Handler
 */
@Target({ElementType.METHOD})			// can only be used on method
@Retention(RetentionPolicy.RUNTIME)		// still around when Java code is complete
public @interface Call
{
	/**
	 * SQL string of the call.
	 */ 
	String sql();
}
