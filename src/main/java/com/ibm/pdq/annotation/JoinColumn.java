package com.ibm.pdq.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A column that joins a nested bean to its parent (see JoinPoint).
 */
@Target({ElementType.METHOD,ElementType.FIELD})			// can only be used on a method or field
@Retention(RetentionPolicy.RUNTIME)		// still around when Java code is complete
public @interface JoinColumn
{
	// the column name
	String name();

	// the table of the column; "*" or "" means no table
	String table() default "*";

	// the property of the nested bean that holds the column; "*" means any
	String propertyName() default "*";
}
