// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/** Metadata of the driver stand-in. */
public interface DB2DatabaseMetaData extends DatabaseMetaData
{
  boolean supportsSQLRowsetCursors() throws SQLException;
}
