// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

/** A file whose content is passed as a character large object. */
public class DB2ClobFileReference extends DB2FileReference
{
  public DB2ClobFileReference(String fileName)
  {
    super(fileName, null);
  }

  public DB2ClobFileReference(String fileName, String encoding)
  {
    super(fileName, encoding);
  }
}
