package com.ibm.jqe.sapi;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the stand-in for the query engine (see ConnectionFactory): the Java method behind the
 * Apache Derby table functions that ConnectionFactory declares. It builds the result-set class
 * that the mapping named, with the table function's arguments, and Derby reads its rows.
 */
public class VirtualTableFunction {

	/**
	 * The last result set made on each iterator. An iterator can be read once, so when Derby opens
	 * the table function on it again (the inner table of a join), that result set is closed and
	 * read again: it keeps the rows it read.
	 */
	private static final Map<Object, WeakReference<ResultSet>> iteratorResultSets_ = Collections
			.synchronizedMap(new WeakHashMap<Object, WeakReference<ResultSet>>());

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

	static ResultSet instantiate(String virtualTableClassName, Object[] args) throws SQLException {
		if (args.length == 0 || !(args[0] instanceof Iterator)) {
			return construct(virtualTableClassName, args);
		}
		WeakReference<ResultSet> last = iteratorResultSets_.get(args[0]);
		ResultSet rows = last == null ? null : last.get();
		if (rows != null && rows.getClass().getName().equals(virtualTableClassName)) {
			rows.close();
			return rows;
		}
		rows = construct(virtualTableClassName, args);
		iteratorResultSets_.put(args[0], new WeakReference<ResultSet>(rows));
		return rows;
	}

	/**
	 * Calls the first public constructor that takes these arguments; a null argument fits any
	 * parameter that is no primitive.
	 */
	private static ResultSet construct(String virtualTableClassName, Object[] args) throws SQLException {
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
