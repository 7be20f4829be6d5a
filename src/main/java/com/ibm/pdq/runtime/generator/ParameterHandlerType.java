package com.ibm.pdq.runtime.generator;

/**
 * Enumeration that holds int values which map to Parameter Handler classes. This is used as a way to map a particular PDQ Statement to a Parameter Handler able
 * to handle it.
 */
public enum ParameterHandlerType {
	/**
	 * An object which can be handled directly by a JDBC PreparedStatement, such as a primitive type (int, double, etc).
	 */
	DIRECT_JDBC_SETTABLE,

	/**
	 * An array of objects which can be handled directly by a JDBC PreparedStatement.
	 */
	DIRECT_JDBC_SETTABLE_ARRAY,

	/**
	 * A Iterator of objects which can be handled directly by a JDBC PreparedStatement.
	 */
	DIRECT_JDBC_SETTABLE_ITERATOR,

	/**
	 * A Iterable of objects which can be handled directly by a JDBC PreparedStatement.
	 */
	DIRECT_JDBC_SETTABLE_ITERABLE,

	/**
	 * A JavaBean object.
	 */
	BEAN,

	/**
	 * A Iterator of JavaBean objects.
	 */
	BEAN_ITERATOR,

	/**
	 * A Iterable of JavaBean objects.
	 */
	BEAN_ITERABLE,

	/**
	 * An array of JavaBean objects.
	 */
	BEAN_ARRAY,

	/**
	 * A Map object.
	 */
	MAP,

	/**
	 * An Iterable of Map objects.
	 */
	MAP_ITERABLE,

	/**
	 * An Iterator of Map objects.
	 */
	MAP_ITERATOR,

	/**
	 * An array of Map objects.
	 */
	MAP_ARRAY,

	/**
	 * A Java Object.
	 */
	OBJECT,

	/**
	 * An array of Java Objects.
	 */
	OBJECT_ARRAY,

	/**
	 * An Iterator of Java Objects.
	 */
	OBJECT_ITERATOR,

	/**
	 * An Iterable of Java Objects.
	 */
	OBJECT_ITERABLE,

	/**
	 * The actual type of the parameter cannot be determined until runtime (because java.lang.Object is the compile type, for example, and the real object may be any
	 * class at runtime).
	 */
	UNKNOWN_UNTIL_RUNTIME,

	/**
	 * The actual type of the parameter cannot be determined until runtime (because java.lang.Object is the compile type, for example, and the real object may be any
	 * class at runtime). It may be an array or not.
	 */
	UNKNOWN_UNTIL_RUNTIME_ARRAY,
}
