package com.ibm.pdq.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to override the name of the column that the variable or method should be connected to.
 * 
 * @see ColumnOverrides
 */
@Target({ElementType.TYPE})			// can only be used on type
@Retention(RetentionPolicy.RUNTIME)		// still around when Java code is complete
public @interface ColumnOverride
{
	/** PropertyName of the variable or method to be overridden */
	String propertyName();
	
	/** Column name to be used for this property */
	String column();
}
