/*
 * Declares what a statement handler offers beyond ExecutionHandler: moving to further results,
 * closing, and setters for literal info, definition trace data and flags for parameterized or
 * PreparedStatement-API use.
 */
package com.ibm.pdq.runtime.internal.wrappers;

import com.ibm.pdq.runtime.internal.db.LiteralsInfo;

import java.sql.SQLException;

public interface StatementExecutionHandlerCore extends ExecutionHandler {

	public boolean getMoreResults() throws SQLException;
	public boolean getMoreResults(int int_arg) throws SQLException;

	/**
	 * Closes this StatementExecutionHandler.
	 * @throws SQLException if anything goes wrong within this method.
	 */
	public void close() throws SQLException;
	/**
	 * The interface has setters only and no getters, so any reads of these values happen in the
	 * implementing class.
	 */
	public void setLiteralsInfo(LiteralsInfo literal);
	public void setDefStackTrcCaptured(boolean defStackTrcCaptured);
	public void setDefinitionTraceInfo( String[][] s );
	public void setIsParameterizedDynamicStatement(boolean isParameterized) ;
	public void setIsPStmtAPI(boolean isPStmt);
	

}
