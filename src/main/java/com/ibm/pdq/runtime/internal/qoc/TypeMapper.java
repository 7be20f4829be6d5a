/*
 * Static, stateless translations between Java types and java.sql.Types codes or names. mapSqlType
 * classifies a Class object. The two JavaType switches turn a runtime enum into a code or an SQL
 * type name, and mapSqlTypeToJavaClassName maps a code back to a class name. Each method stands
 * alone, so callers may use any of them in any order.
 */
package com.ibm.pdq.runtime.internal.qoc;

import com.ibm.pdq.runtime.statement.JavaType;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * 
 * Provides some static methods for mapping Java and SQL types
 *
 */
public class TypeMapper {

	/**
	 * Primitives are matched through getName(), since int.class reports "int", and wrappers are
	 * matched through equals. Both forms give the same code, so int.class and Integer.class both
	 * yield INTEGER. A null argument passes the first test and then throws NullPointerException at
	 * getName().
	 */
	public static int mapSqlType(Class<?> returnType) {
		if (returnType == String.class) {
			return Types.VARCHAR;
		} else if (returnType.getName().equals("int") || returnType.equals(Integer.class)) {
			return Types.INTEGER;
		} else if (returnType.getName().equals("boolean") || returnType.equals(Boolean.class)) {
			// Boolean classes give BIT here, whereas mapJavaToSqlType gives Types.BOOLEAN for the
			// boolean enum values.
			return Types.BIT;
		} else if (returnType.getName().equals("byte") || returnType.equals(Byte.class)) {
			return Types.TINYINT;
		} else if (returnType.getName().equals("short") || returnType.equals(Short.class)) {
			return Types.SMALLINT;
		} else if (returnType.getName().equals("long") || returnType.equals(Long.class)) {
			return Types.BIGINT;
		} else if (returnType.getName().equals("float") || returnType.equals(Float.class)) {
			return Types.FLOAT;
		} else if (returnType.getName().equals("double") || returnType.equals(Double.class)) {
			return Types.DOUBLE;
		} else if (returnType.equals(BigDecimal.class)) {
			return Types.NUMERIC;
		} else if (returnType.equals(byte[].class)) {
			return Types.VARBINARY;
		} else if (Date.class.isAssignableFrom(returnType)) {
			return Types.DATE;
		} else if (Time.class.isAssignableFrom(returnType)) {
			return Types.TIME;
		} else if (Timestamp.class.isAssignableFrom(returnType)) {
			return Types.TIMESTAMP;
		} else if (Clob.class.isAssignableFrom(returnType)) {
			return Types.CLOB;
		} else if (Blob.class.isAssignableFrom(returnType)) {
			return Types.BLOB;
		} else if (Array.class.isAssignableFrom(returnType)) {
			return Types.ARRAY;
		} else if (Struct.class.isAssignableFrom(returnType)) {
			return Types.STRUCT;
		} else if (Ref.class.isAssignableFrom(returnType)) {
			return Types.REF;
		}
		
		// Any class not listed above falls back to this code, for example java.util.Date or int[].
		return Types.JAVA_OBJECT;
	}	
	
	/**
	 * Each SIMPLE_ constant and its wrapper counterpart share one name, so SIMPLE_INTEGER and
	 * INTEGER both give "INTEGER". Constants not listed give "OTHER", and a null type throws
	 * NullPointerException at the switch.
	 */
	public static String mapJavaToSqlTypeName(JavaType type) {
		switch (type) {
		case STRING:
			return "VARCHAR";
		case BIGDECIMAL:
			return "NUMERIC";
		case SIMPLE_BOOLEAN:
		case BOOLEAN:
			return "BOOLEAN";
		case SIMPLE_BYTE:
		case BYTE:
			return "TINYINT";
		case SIMPLE_SHORT:
		case SHORT:
			return "SMALLINT";
		case SIMPLE_INTEGER:
		case INTEGER:
			return "INTEGER";
		case SIMPLE_LONG:
		case LONG:
			return "BIGINT";
		case SIMPLE_FLOAT:
		case FLOAT:
			return "FLOAT";
		case SIMPLE_DOUBLE:
		case DOUBLE:
			return "DOUBLE";
		case BYTE_ARRAY:
			return "VARBINARY";
		case DATE:
			return "DATE";
		case TIME:
			return "TIME";
		case TIMESTAMP:
			return "TIMESTAMP";
		case CLOB:
			return "CLOB";
		case BLOB:
			return "BLOB";
		default:
			return "OTHER";
		}
	}

	/**
	 * Follows mapJavaToSqlTypeName case by case but returns the numeric code, and unlisted
	 * constants give Types.OTHER.
	 */
	public static int mapJavaToSqlType(JavaType type) {
		switch (type) {
		case STRING:
			return Types.VARCHAR;
		case BIGDECIMAL:
			return Types.NUMERIC;
		case SIMPLE_BOOLEAN:
		case BOOLEAN:
			return Types.BOOLEAN;
		case SIMPLE_BYTE:
		case BYTE:
			return Types.TINYINT;
		case SIMPLE_SHORT:
		case SHORT:
			return Types.SMALLINT;
		case SIMPLE_INTEGER:
		case INTEGER:
			return Types.INTEGER;
		case SIMPLE_LONG:
		case LONG:
			return Types.BIGINT;
		case SIMPLE_FLOAT:
		case FLOAT:
			return Types.FLOAT;
		case SIMPLE_DOUBLE:
		case DOUBLE:
			return Types.DOUBLE;
		case BYTE_ARRAY:
			return Types.VARBINARY;
		case DATE:
			return Types.DATE;
		case TIME:
			return Types.TIME;
		case TIMESTAMP:
			return Types.TIMESTAMP;
		case CLOB:
			return Types.CLOB;
		case BLOB:
			return Types.BLOB;
		default:
			return Types.OTHER;
		}
	}
	
	/**
	 * Maps in the reverse direction, returning wrapper or JDBC class names, never primitives.
	 * Several codes collapse to one class: DECIMAL and NUMERIC, FLOAT and REAL, the three binary
	 * codes, and the three character codes.
	 */
	public static String mapSqlTypeToJavaClassName(int sqlType) {
		switch (sqlType) {
		case Types.TIMESTAMP:
			return "java.sql.Timestamp";
		case Types.TIME:
			return "java.sql.Time";
		case Types.DATE:
			return "java.sql.Date";
		case Types.DECIMAL:
			return "java.math.BigDecimal";
		case Types.NUMERIC:
			return "java.math.BigDecimal";
		case Types.DOUBLE:
			return "java.lang.Double";
		case Types.FLOAT:
			return "java.lang.Float";
		case Types.REAL:
			return "java.lang.Float";
		case Types.BIGINT:
			return "java.lang.Long";
		case Types.INTEGER:
			return "java.lang.Integer";
		case Types.SMALLINT:
			return "java.lang.Short";
		case Types.TINYINT:
			return "java.lang.Byte";
		case Types.BINARY:
			// byte[].class.getName() yields the JVM array name "[B" rather than "byte[]", and
			// Class.forName accepts that form.
			return byte[].class.getName();
        case Types.LONGVARBINARY:
        	return byte[].class.getName();
        case Types.VARBINARY:
            return byte[].class.getName();
		case Types.BIT:
			return "java.lang.Boolean";
		case Types.LONGVARCHAR:
			return "java.lang.String";
		case Types.VARCHAR:
			return "java.lang.String";
		case Types.CHAR:
			return "java.lang.String";
		case Types.BLOB:
			return "java.sql.Blob";
		case Types.CLOB:
			return "java.sql.Clob";
		// Codes not listed above, such as Types.ARRAY or Types.STRUCT, map to java.lang.Object.
		default:
			return "java.lang.Object";
		}

	}
}
