/*
 * Implements six runtime handler interfaces with methods that return null or do nothing. A single
 * instance can be passed wherever any of these handlers is expected, and it never reads or changes
 * the statement, result set or batch results it is given.
 */
package com.ibm.pdq.tools.internal.binder.classloaders;

import com.ibm.pdq.runtime.HeterogeneousBatchKind;
import com.ibm.pdq.runtime.generator.ParameterHandler;
import com.ibm.pdq.runtime.handlers.BatchHandler;
import com.ibm.pdq.runtime.handlers.CallHandler;
import com.ibm.pdq.runtime.handlers.CallHandlerWithParameters;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DummyHandler implements CallHandler , CallHandlerWithParameters, RowHandler,ParameterHandler,ResultHandler,BatchHandler{

	@Override
	public Object handle(HeterogeneousBatchKind b, Object batchResults) {
		return null;
	}

	@Override
	public Object handle(ResultSet resultSet) {
		return null;
	}

	@Override
	public Object handleCall(CallableStatement cstmt) throws SQLException {
		return null;
	}

	@Override
	public Object handleCall(CallableStatement cstmt, Object... parameters)
			throws SQLException {
		return null;
	}

	@Override
	public Object handle(ResultSet resultSet, Object object)
			throws SQLException {
		return null;
	}


	/**
	 * Sets no parameters on stmt, so any placeholders in the statement stay unbound.
	 */
	@Override
	public void handleParameters(PreparedStatement stmt, Object... parameters)
			throws SQLException {
		
	}

}
