package com.ibm.jqe.sapi;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Part of the stand-in for the query engine (see ConnectionFactory): the Java method behind the
 * Apache Derby table functions that ConnectionFactory declares. It builds the result-set class
 * that the mapping named, with the table function's arguments, and Derby reads its rows.
 */
public class VirtualTableFunction {

	public static ResultSet open(String virtualTableClassName, Object collection) throws SQLException {
		return instantiate(virtualTableClassName, new Object[] { collection });
	}

	public static ResultSet open(String virtualTableClassName, Object collection, String className) throws SQLException {
		return instantiate(virtualTableClassName, new Object[] { collection, className });
	}

	public static ResultSet open(String virtualTableClassName, Object collection, String metadataClassName, String className)
			throws SQLException {
		return instantiate(virtualTableClassName, new Object[] { collection, metadataClassName, className });
	}

	/**
	 * Calls the first public constructor that takes these arguments; a null argument fits any
	 * parameter that is no primitive.
	 */
	static ResultSet instantiate(String virtualTableClassName, Object[] args) throws SQLException {
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			Class<?> virtualTable = Class.forName(virtualTableClassName, true,
					loader != null ? loader : VirtualTableFunction.class.getClassLoader());
			for (Constructor<?> constructor : virtualTable.getConstructors()) {
				Class<?>[] types = constructor.getParameterTypes();
				boolean fits = types.length == args.length;
				for (int i = 0; fits && i < types.length; i++) {
					fits = args[i] == null ? !types[i].isPrimitive() : types[i].isInstance(args[i]);
				}
				if (fits) {
					return (ResultSet) constructor.newInstance(args);
				}
			}
			throw new SQLException("No constructor of " + virtualTableClassName + " takes these " + args.length + " arguments");
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof SQLException) {
				throw (SQLException) cause;
			}
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new SQLException(cause.toString(), cause);
		} catch (ReflectiveOperationException e) {
			throw new SQLException(e.toString(), e);
		}
	}
}
