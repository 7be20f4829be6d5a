package com.ibm.pdq.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a bean property to a column of a result set or of a table.
 */
@Target({ElementType.METHOD,ElementType.FIELD})			// can only be used on a method or field
@Retention(RetentionPolicy.RUNTIME)		// still around when Java code is complete
public @interface Column
{
	// the column name
	String name();

	// the table of the column; "*" means the default table of the class (see Table)
	String table() default "*";
}
