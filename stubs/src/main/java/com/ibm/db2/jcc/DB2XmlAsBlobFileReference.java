// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

/** A file whose content is passed as a XML value in binary form. */
public class DB2XmlAsBlobFileReference extends DB2FileReference
{
  public DB2XmlAsBlobFileReference(String fileName)
  {
    super(fileName, null);
  }

  public DB2XmlAsBlobFileReference(String fileName, String encoding)
  {
    super(fileName, encoding);
  }
}
