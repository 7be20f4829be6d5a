package com.ibm.pdq.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The ColumnOverrides annotation can be used to define a list of class, interface or enum level overrides. 
 * 
 * <p>This is required when the variable or method name does not match the column name within the SQL statement.</p> 
 * 
 * @see ColumnOverride
 */
@Target({ElementType.TYPE})			// can only be used on type
@Retention(RetentionPolicy.RUNTIME)		// still around when Java code is complete
public @interface ColumnOverrides
{
	// Naming this element value lets the overrides be written as a bare array,
	// @ColumnOverrides({@ColumnOverride(...), ...}).
	ColumnOverride[] value();
}
