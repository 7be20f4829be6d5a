/*
 * Declares an empty public class with no fields or methods.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

public class RelationshipTableUtils {
}
