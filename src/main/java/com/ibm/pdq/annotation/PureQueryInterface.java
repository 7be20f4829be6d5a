package com.ibm.pdq.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Interface level {@code PureQueryInterface} annotation.
 * <p>
 * Marks an interface as a pureQuery interface.
 * 
 * @see Select
 * 
 */
@Target({ElementType.TYPE})				// can only be used on a type
@Retention(RetentionPolicy.RUNTIME)		// still around when Java code is complete
public @interface PureQueryInterface
{
}
