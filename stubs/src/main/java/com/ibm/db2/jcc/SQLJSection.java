// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

/** A section of a package. */
public interface SQLJSection
{
  int getSectionNumber();
  boolean isStatic();
}
