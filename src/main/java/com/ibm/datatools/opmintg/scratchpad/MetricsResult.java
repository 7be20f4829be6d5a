/*
 * Wraps one statement string with its index, a hash taken once at construction, and a Properties
 * result that is stored later and flagged once shown, so a caller builds it, sets the result, then
 * marks it displayed.
 */
package com.ibm.datatools.opmintg.scratchpad;

import com.ibm.datatools.opmintg.OPMIntgPlugin;

import java.util.Properties;

public class MetricsResult {
	protected String statement;
	protected int statementIndex = -1;
	/**
	 * Fixed in the constructor from the statement text and written to the log.
	 */
	protected long hashVal;
	
	// the result fetched from the metric service.
	protected Properties result = null;
	/**
	 * Stays false until a caller sets it.
	 */
	protected boolean resultDisplayed = false;
	
	public MetricsResult(String statement, int statementIndex) {
		this.statement = statement;
		OPMHashUtilities opmUtil = new OPMHashUtilities();
		hashVal = opmUtil.hashCodeFowler(statement, Integer.MAX_VALUE);
		
		this.statementIndex = statementIndex;
		OPMIntgPlugin.writeLogInfo("MetricsResult - statement: <"+statement + "> (hashid: "+hashVal+")");
	}
	
	public void setResult(Properties result) {
		// Null means no result has been stored yet.
		this.result = result;
	}
	public Properties getResult() {
		return result;
	}
	
	public void setResultDisplayed(boolean b) {
		this.resultDisplayed = b;
	}
	public boolean isResultDisplayed() {
		return resultDisplayed;
	}

	public int getStatementIndex() {
		return statementIndex;
	}
	
	public String getStatement() {
		return statement;
	}
	
}
