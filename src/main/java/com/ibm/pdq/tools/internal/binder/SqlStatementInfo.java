package com.ibm.pdq.tools.internal.binder;

import org.w3c.dom.Element;

/**
 * This class holds information about a SQL statement.
 * 
 */

class SqlStatementInfo {

	/**
	 * Defaults to an empty name, but the constructor may replace it with null.
	 */
	String cursorName_ = "";
	Element defTraceInfo_ = null;
	Element exeTraceInfo_ = null;

	/**
	 * Instantiates a SQL statement information object.
	 * 
	 * @param cursorName cursor name of SQL statement
	 * @param defTrace definition trace information
	 * @param exeTrace execution trace information
	 */
	public SqlStatementInfo(String cursorName, Element defTrace, Element exeTrace) {
		cursorName_ = cursorName;
		defTraceInfo_ = defTrace;
		exeTraceInfo_ = exeTrace;
	}

	/**
	 * Returns the cursor name of the SQL statement.
	 * 
	 * @return cursorName_ cursor name of SQL statement
	 */
	public String getCursorName() {
		return cursorName_;
	}

	/**
	 * Sets the cursor name of the SQL statement.
	 * 
	 * @param cursorName cursor name of SQL statement
	 */
	public void setCursorName(String cursorName) {
		cursorName_ = cursorName;
	}

	/**
	 * Returns the definition trace information for the SQL statement.
	 * 
	 * @return defTraceInfo_ definition trace information 
	 */
	public Element getDefTraceInfo() {
		return defTraceInfo_;
	}

	/**
	 * Sets the definition trace information for the SQL statement.
	 * 
	 * @param defTraceInfo definition trace information
	 */
	public void setDefTraceInfo(Element defTraceInfo) {
		defTraceInfo_ = defTraceInfo;
	}

	/**
	 * Returns the execution trace information for the SQL statement. 
	 * 
	 * @return exeTraceInfo_ execution trace information 
	 */
	public Element getExeTraceInfo() {
		return exeTraceInfo_;
	}

	/**
	 * Sets the execution trace information for the SQL statement.
	 * 
	 * @param exeTraceInfo execution trace information
	 */
	public void setExeTraceInfo(Element exeTraceInfo) {
		exeTraceInfo_ = exeTraceInfo;
	}
}
