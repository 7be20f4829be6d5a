package com.ibm.pdq.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * {@code Update} statement method.
 * <P>
 * Defines the SQL update statement executed by the annotated method.
 * 
 * @see Call
 * 
 * @see Sql
 */
@Target({ElementType.METHOD})			// can only be used on method
@Retention(RetentionPolicy.RUNTIME)		// still around when Java code is complete
public @interface Update
{
	// Like value, this defaults to empty, so Update compiles without any SQL. value allows the
	// @Update("...") shorthand.
	String sql() default "";

	/**
	 * @see #sql()
	 */
	String value() default "";

	String pattern() default "";

	String positionedCursorName() default "";
}
