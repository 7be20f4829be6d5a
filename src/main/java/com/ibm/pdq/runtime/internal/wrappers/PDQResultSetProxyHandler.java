/*
 * Wraps a JDBC ResultSet in a dynamic proxy whose handler forwards reads to the driver's result
 * set and rejects updates and row-change queries with an unsupported-function error. run() builds
 * the proxy with a fresh handler over the same result set, exposing every interface the result
 * set's class hierarchy declares. Closing through the proxy also closes the owning statement
 * unless the result set came from a callable statement. getStatement() is answered locally and
 * never reaches the driver.
 */
package com.ibm.pdq.runtime.internal.wrappers;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.PrivilegedAction;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;

public class PDQResultSetProxyHandler implements InvocationHandler, PrivilegedAction<ResultSet> {
	private ResultSet physicalResultSet_;
	/**
	 * When true, close() leaves the owning statement open and closes only the result set.
	 */
	private boolean isCallable_;
	protected java.util.logging.Logger logger_ = Log.getGlobalLogger();

	public PDQResultSetProxyHandler(ResultSet rs, boolean isCallable) {
		physicalResultSet_ = rs;
		isCallable_ = isCallable;
	}

	/**
	 * Intercepts all methods for java.sql.ResultSet; update methods are rejected as unsupported.
	 */
	public Object invoke(Object proxyObj, Method method, Object[] args) throws Throwable {
		String methodName = method.getName();
		Object retVal = null;

		try {
			// Besides every update* setter, getURL and the rowDeleted, rowInserted and rowUpdated
			// queries are rejected, so calling them fails even though they only read.
			if (methodName.startsWith("update") || methodName.equals("cancelRowUpdates") || methodName.equals("deleteRow")
					|| methodName.equals("getURL") || methodName.equals("insertRow") || methodName.equals("refreshRow")
					|| methodName.equals("rowDeleted") || methodName.equals("rowInserted") || methodName.equals("rowUpdated")) {
				throwUnsupportedFunction();
			} else if (methodName.equals("close")) {
				this.close();
			} else if (methodName.equals("getStatement")) {
				retVal = this.getStatement();
			} else {
				// Any other method is forwarded reflectively with the caller's arguments, so its
				// return value and its checked exceptions are the driver's own.
				retVal = method.invoke(physicalResultSet_, args);
			}
		} catch (InvocationTargetException ite) {
			// Unwrapping the reflective wrapper means the caller sees the driver's SQLException
			// itself; it is logged first and then rethrown unchanged.
			Throwable targetException = ite.getTargetException();
			DataLogger.logThrowable(logger_, targetException);
			throw targetException;
		} catch (IllegalAccessException iae) {
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
					Messages.getText("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", method.getName(), iae.getMessage()), iae,
					10451);

		}

		return retVal;
	}

	public void close() throws SQLException {
		Statement realStatement = null;
		try {
			if (!isCallable_) {
				// The statement must be fetched before the result set is closed, because JDBC
				// forbids most calls on a closed result set.
				realStatement = physicalResultSet_.getStatement();
			}
			physicalResultSet_.close();
		} finally {
			// Because this runs in finally, the statement is still closed when closing the result
			// set throws; that exception then propagates after the statement close.
			if (realStatement != null && !isCallable_) {
				realStatement.close();
			}
		}
	}

	// The underlying statement is not exposed; always returns null.
	public Statement getStatement() throws SQLException {
		Statement retVal;

		retVal = null;
		return retVal;
	}

	private void throwUnsupportedFunction() throws SQLException {

		throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_UNSUPP_FUNC"), null,
				10237);
	}

	/**
	 * Retrieves all implemented interfaces by any of its super classes or itself.
	 *
	 * @param clazz Class used for getting its super classes which are scanned for interfaces
	 * @return list of all interfaces.
	 */
	static public Class[] getAllImplementedInterfaces(Class clazz) {
		// Interfaces are collected from the class and each superclass; a duplicate appearing at
		// two levels is kept once.
		LinkedList<Class> interfaces = new LinkedList<Class>();

		Class interfaceClasses = clazz;
		while (interfaceClasses != null) {

			// getInterfaces() returns only the interfaces a class declares directly, so the loop
			// climbs the superclass chain to collect the inherited ones.
			for (Class interfaceClass : interfaceClasses.getInterfaces()) {
				if (!interfaces.contains(interfaceClass)) {
					interfaces.add(interfaceClass);
				}
			}
			interfaceClasses = interfaceClasses.getSuperclass();
		}

		return interfaces.toArray(new Class[interfaces.size()]);
	}

	public ResultSet run() {
		// Using the result set's own class loader and full interface list lets the proxy be cast
		// to ResultSet and to any driver-specific interface. The proxy gets a new handler rather
		// than this one, but both share the same physical result set.
		return (ResultSet) Proxy.newProxyInstance(physicalResultSet_.getClass().getClassLoader(),
				getAllImplementedInterfaces(physicalResultSet_.getClass()), new PDQResultSetProxyHandler(physicalResultSet_, isCallable_));
	}
}
