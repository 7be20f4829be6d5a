/*
 * Resolves the fully qualified name of the virtual-table class to load for a schema-qualified
 * table reference. Only table functions in schema APP are mapped. The names A, IE, IR and L must
 * match exactly and select the general result-set classes. The "p" names select classes in the
 * primitives package. Any other combination throws a runtime data exception with code 10131.
 */
package com.ibm.pdq.runtime.internal.qoc;

import com.ibm.jqe.sapi.VirtualTableMapping;
import com.ibm.pdq.runtime.exception.ExceptionFactory;

/**
 * The class mapping for the VirtualTable Classes
 * 
 * 
 */
public class QocTableMapping implements VirtualTableMapping {

	/**
	 * The schema check is case-sensitive, so "app" or a null schema falls through to the
	 * exception.
	 */
	public String getVirtualTableClassName(String schema, String table, boolean isTableFunction) {
		if (isTableFunction) { // if this is a table function (QocTable)
			if ("APP".equals(schema)) {
				if ("A".equals(table)) {
					return "com.ibm.pdq.runtime.internal.qoc.QocResultSet";
				}
				if ("IE".equals(table)) {
					return "com.ibm.pdq.runtime.internal.qoc.QocIterableResultSet";
				}
				if ("IR".equals(table)) {
					return "com.ibm.pdq.runtime.internal.qoc.QocIteratorResultSet";
				}
				if ("L".equals(table)) {
					return "com.ibm.pdq.runtime.internal.qoc.QocListResultSet";
				}
				// These names ignore case, so "PINT" and "pInt" both resolve; pint and pinteger
				// share one class, as do pchar and pcharacter.
				if ("pint".equalsIgnoreCase(table)) {
					return "com.ibm.pdq.runtime.internal.qoc.primitives.QocIntResultSet";
				}
				if ("pinteger".equalsIgnoreCase(table)) {
					return "com.ibm.pdq.runtime.internal.qoc.primitives.QocIntResultSet";
				}
				if ("pshort".equalsIgnoreCase(table)) {
					return "com.ibm.pdq.runtime.internal.qoc.primitives.QocShortResultSet";
				}
				if ("pboolean".equalsIgnoreCase(table)) {
					return "com.ibm.pdq.runtime.internal.qoc.primitives.QocBooleanResultSet";
				}
				if ("pbyte".equalsIgnoreCase(table)) {
					return "com.ibm.pdq.runtime.internal.qoc.primitives.QocByteResultSet";
				}
				if ("pchar".equalsIgnoreCase(table)) {
					return "com.ibm.pdq.runtime.internal.qoc.primitives.QocCharResultSet";
				}
				if ("pcharacter".equalsIgnoreCase(table)) {
					return "com.ibm.pdq.runtime.internal.qoc.primitives.QocCharResultSet";
				}
				if ("pdouble".equalsIgnoreCase(table)) {
					return "com.ibm.pdq.runtime.internal.qoc.primitives.QocDoubleResultSet";
				}
				if ("pfloat".equalsIgnoreCase(table)) {
					return "com.ibm.pdq.runtime.internal.qoc.primitives.QocFloatResultSet";
				}
				if ("plong".equalsIgnoreCase(table)) {
					return "com.ibm.pdq.runtime.internal.qoc.primitives.QocLongResultSet";
				}
			}
		}
		// Reached for non-table-function lookups too; a null schema or table appears as "null" in
		// the message.
		throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, "Unknown table name: " + schema + "." + table,
				null, 10131);
	}
}
