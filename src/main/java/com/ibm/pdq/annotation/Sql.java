package com.ibm.pdq.annotation;

/**
 * The {@code Sql} marker annotation.
 * <p>
 * It declares no target and no runtime retention.
 */
public @interface Sql
{
}
