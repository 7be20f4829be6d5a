package com.ibm.pdq.tools.internal.binder;

import java.util.Map;

import org.w3c.dom.Element;

/*
 * This class holds information related to a <statement></statement> element in an xml file
 */
class StatementInfo {
	/**
	 * Both fields are public and mutable, and the object is only a simple holder.
	 */
	public Element statementElement_ = null;  // element structure returned by dom parser
	/**
	 * Keys and values are strings as given by the caller. A null value is stored as it is.
	 */
	public Map<String, String> inputSRValueMap_ = null; // input special register values of the statement
	StatementInfo(Element statementElement, Map<String, String> inputSRValueMap)
	{
		statementElement_ = statementElement;
		inputSRValueMap_ = inputSRValueMap;
	}
}
