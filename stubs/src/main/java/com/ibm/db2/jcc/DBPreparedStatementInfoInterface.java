// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.util.HashMap;

/** What a prepare learned about a statement: its text, attributes and described parameters and columns. */
public interface DBPreparedStatementInfoInterface
{
  String[] getSQLString();
  String getPrepareAttributes();
  SQLJColumnMetaData getDBParameterMetaData();
  SQLJColumnMetaData getDBResultSetMetaData();
  /** Positions of each named parameter marker; null when the statement has none. */
  HashMap<String, int[]> getNamedParameterMarkerMap();
}
