/*
 * Declares the operations for loading a database model, configuring a SQL parser and checking
 * whether a statement is a singleton select.
 */
package com.ibm.pdq.tools.internal.binder.parser;

import com.ibm.db2.jcc.DB2Connection;

import java.sql.SQLException;

public interface ISQLParser {
	boolean isSingletonSelect(String sql);
	void resetParser();
	void initParser(String schema);
	void initDatabase(DB2Connection con) throws SQLException;
	boolean isSqlParserInitialized();
}
