// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.sql.CallableStatement;

/** Callable statement of the driver stand-in. */
public interface DB2CallableStatement extends DB2PreparedStatement, CallableStatement
{
}
