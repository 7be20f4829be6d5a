package com.ibm.pdq.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SQL cursor method annotation.
 * 
 * <p>Defines the concurrency, type, holdability and name of the cursor used by the method.
 * If {@code cursorName()} is not specified, a system-generated name is used.</p>
 * 
 * @see Select
 */
@Target({ElementType.METHOD})			// Can only be used on method
@Retention(RetentionPolicy.RUNTIME)		// Still around when Java code is complete
public @interface Cursor
{
	// These defaults are the standard JDBC ResultSet constants.
	int concurrency() default java.sql.ResultSet.CONCUR_READ_ONLY;	  
	
	int type() default java.sql.ResultSet.TYPE_FORWARD_ONLY;
	
	// With CLOSE_CURSORS_AT_COMMIT the results are gone after a commit unless
	// HOLD_CURSORS_OVER_COMMIT is given.
	int holdability() default java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
	
	String cursorName() default ""; // Name which the cursor should have	
	
	boolean allowStaticRowsetCursors() default false;
}
