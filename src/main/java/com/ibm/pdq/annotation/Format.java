package com.ibm.pdq.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the formatter class and the formatting options used for a value.
 */
@Target({ElementType.METHOD, ElementType.FIELD})			// can only be used on method or field
@Retention(RetentionPolicy.RUNTIME)		// still around when Java code is complete
public @interface Format
{
	// Neither element has a default, so every use of Format must supply both.
	Class<?> formatterClass();
	String formattingOptions();
}
