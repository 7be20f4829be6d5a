/*
 * Categories that DataRuntimeException.getErrorType derives from an SQLException cause's SQL state
 * class and error code; isTransient counts both timeout/deadlock values and RESOURCE_UNAVAILABLE
 * as transient.
 */
package com.ibm.pdq.runtime.exception;

public enum ErrorType {
	CONNECTION_ERROR, 
	FEATURE_NOT_SUPPORTED, 
	CARDINALITY_VIOLATION, 
	CONSTRAINT_VIOLATION,
	DUPLICATE_ROW_VIOLATION,	
	INVALID_CURSOR_STATE, 
	FUNCTION_ERROR, 
	SYNTAX_ERROR,
	AUTHORIZATION_ERROR, 
	JDBC_DRIVER_ERROR, 
	STATIC_PACKAGE_NOT_FOUND, 
	LIMIT_EXCEEDED, 
	RESOURCE_UNAVAILABLE,
	/**
	 * Transient errors.
	 */
	TIMEOUT_OR_DEADLOCK_WITH_ROLLBACK,
	TIMEOUT_OR_DEADLOCK_NO_ROLLBACK,
	/**
	 * Uncategorized errors
	 */
	UNCATEGORIZED_ERROR
}
