package com.ibm.pdq.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SQL query method annotation.
 * <P>
 * Defines the SQL query executed by the annotated method.
 *  
 * @see Call
 * 
 * @see Cursor
 * 
 * @see Format
 * 
 * @see Join
 * 
 * @see JoinPoint
 *  
 * @see Update
 * 
 * @see Sql
 * 
 * @see Group
 * 
 */
@Target(ElementType.METHOD)			// Can only be used on method
@Retention(RetentionPolicy.RUNTIME)		// Still around when Java code is complete
public @interface Select
{
	/**
	 * SQL string.
	 */
	String sql() default "";

	/**
	 * SQL string.
	 * <br>Alias for {@link #sql()}.
	 */
	String value() default "";	
	
	/**
	 * All three elements default to empty, so the compiler accepts Select with no SQL at all.
	 * Nothing here enforces that sql or value is set.
	 */
	String pattern() default "";	
}
