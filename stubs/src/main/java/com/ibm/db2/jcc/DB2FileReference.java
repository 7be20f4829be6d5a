// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.sql.SQLException;

/** A value that the driver reads from a file when the statement runs. */
public abstract class DB2FileReference
{
  private final String fileName_;
  private final String encoding_;

  protected DB2FileReference(String fileName, String encoding)
  {
    fileName_ = fileName;
    encoding_ = encoding;
  }

  public String getFileName()
  {
    return fileName_;
  }

  public String getEncoding()
  {
    return encoding_;
  }

  long length()
  {
    return new File(fileName_).length();
  }

  InputStream openStream() throws SQLException
  {
    try
    {
      return new FileInputStream(fileName_);
    }
    catch (java.io.IOException e)
    {
      throw new SQLException(e.getMessage(), "58030", -1, e);
    }
  }

  Reader openReader() throws SQLException
  {
    return new InputStreamReader(openStream(), encoding_ == null ? Charset.defaultCharset() : Charset.forName(encoding_));
  }
}
