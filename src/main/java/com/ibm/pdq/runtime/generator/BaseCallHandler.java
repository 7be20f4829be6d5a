package com.ibm.pdq.runtime.generator;

import com.ibm.pdq.runtime.StoredProcedureResult;
import com.ibm.pdq.runtime.data.handlers.StoredProcedureResultImpl;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * Call handler that exposes the results of a stored procedure call through the StoredProcedureResult interface.
 * The results are read from the CallableStatement passed to handleCall.
 */

public class BaseCallHandler extends StoredProcedureResultImpl{

	/*
	 * 
	 * Empty constructor as the handler gets initialized when handleCall method is invoked
	 * 
	 */
	public BaseCallHandler()
	{
		
	}
	
	/*
	 * Initialize the fields of the BaseCallHandler from the given callableStatement
	 * and return this instance as the result of the call.
	 * 
	 * @see com.ibm.pdq.runtime.handlers.CallHandler#handleCall(java.sql.CallableStatement)
	 */

	@Override
	public StoredProcedureResult handleCall(CallableStatement cstmt)
			throws SQLException {
		
		// The handler carries no state until this runs, so its result accessors are meaningful
		// only after handleCall; the same instance is returned rather than a copy.
		setupForResults(cstmt);
		return this;
	}

}
