// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

/** A file whose content is passed as a XML value in character form. */
public class DB2XmlAsClobFileReference extends DB2FileReference
{
  public DB2XmlAsClobFileReference(String fileName)
  {
    super(fileName, null);
  }

  public DB2XmlAsClobFileReference(String fileName, String encoding)
  {
    super(fileName, encoding);
  }
}
