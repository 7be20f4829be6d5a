// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc.sqlj;

import com.ibm.db2.jcc.SQLJPackage;
import com.ibm.db2.jcc.SQLJSection;

import java.io.Serializable;

/** One section of a static package: the driver runs the SQL recorded for it at bind time. */
public class StaticSection implements SQLJSection, Cloneable, Serializable
{
  private static final long serialVersionUID = 1L;

  protected StaticPackage parentPackage;
  protected int sectionNumber;
  protected int sectionOffset;
  protected String serverCursorName;
  protected boolean isRowsetCursor_;
  private int mriSection_;

  public StaticSection(StaticPackage parentPackage, int sectionNumber, int sectionOffset, String serverCursorName)
  {
    this.parentPackage = parentPackage;
    this.sectionNumber = sectionNumber;
    this.sectionOffset = sectionOffset;
    this.serverCursorName = serverCursorName;
  }

  public SQLJPackage getPackage()
  {
    return parentPackage;
  }

  public int getSectionNumber()
  {
    return sectionNumber;
  }

  public boolean isStatic()
  {
    return true;
  }

  /** The section bound for the multi-row form of this statement. */
  public int getMRISection()
  {
    return mriSection_;
  }

  public void setMRISection(int section)
  {
    mriSection_ = section;
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
