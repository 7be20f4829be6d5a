/*
 * Checked exception for difference reports, which PDQComparator raises for missing or unparseable
 * capture files while keeping the cause.
 */
package com.ibm.pdq.runtime.internal.repository.pdqcompare;

public class PDQDiffReportException extends Exception 
{
  private static final long serialVersionUID = 1L;
  
  public PDQDiffReportException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public PDQDiffReportException(Throwable cause)
  {
    super(cause);
  }
}
