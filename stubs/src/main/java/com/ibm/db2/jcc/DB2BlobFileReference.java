// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

/** A file whose content is passed as a binary large object. */
public class DB2BlobFileReference extends DB2FileReference
{
  public DB2BlobFileReference(String fileName)
  {
    super(fileName, null);
  }

  public DB2BlobFileReference(String fileName, String encoding)
  {
    super(fileName, encoding);
  }
}
