package com.ibm.pdq.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marker with no target restriction, kept at run time for reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
