package com.ibm.pdq.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Method / field level annotation to mark a member as Joinable.
 * <div class="note">Used to define a member as a part of the containers join.</div>
 * 
 * @see Join
 * 
 * @see JoinColumn
 */
@Target({ElementType.METHOD,ElementType.FIELD})			// can only be used on a method or field
@Retention(RetentionPolicy.RUNTIME)		// still around when Java code is complete
public @interface JoinPoint
{
	// Both arrays default to a single JoinColumn named "*". Because this one is called value, it
	// can be given without a key.
	JoinColumn[] value() default {@JoinColumn(name = "*")};
	JoinColumn[] joinCol() default {@JoinColumn(name = "*")};
	String columnPrefix() default "";
}
