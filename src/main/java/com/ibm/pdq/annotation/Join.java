package com.ibm.pdq.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field level {@code Join} annotation.
 * <div class="note">Used to define fields of containers as part of the join.</div>
 * 
 * @see JoinPoint
 */
@Retention(RetentionPolicy.RUNTIME)		// still around when Java code is complete
@Target({ElementType.FIELD})
public @interface Join
{

}
