package com.ibm.pdq.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Metadata Annotation.
 * 
 * <p>Marks a field as the target for metadata of the query results.</p>
 */
@Target({ElementType.FIELD})			// can only be used on a field
@Retention(RetentionPolicy.RUNTIME)		// still around when Java code is complete
public @interface Metadata
{
	// Being named value, it can be written as @Metadata("..."); it is empty when omitted.
	String value() default "";
}
