// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

/** Described columns or parameters of a statement, as the server reports them (one entry per column). */
public class SQLJColumnMetaData extends DBMetaData
{
  private static final long serialVersionUID = 1L;

  public boolean isDescribed;
  public boolean[] nullables;
  public int[] singleMixedByteOrDouble_;
  public short sqldHold;
  public short sqldReturn;
  public short sqldScroll;
  public short sqldSensitive;
  public short sqldFcode;
  public short sqldKeytype;
  public String sqldRdbnam;
  public String sqldSchema;
  public int[] sqlPrecisions;
  public int[] sqlScales;
  public long[] sqlLengths;
  public int[] sqlTypes;
  public int[] sqlCcsids;
  public long[] sqlArrExtent;
  public boolean[] isArray;
  public String[] sqlNames;
  public String[] sqlLabels;
  public short[] sqlUnnameds;
  public String[] sqlComments;
  public int[] sqludtxTypes;
  public String[] sqludtRdbs;
  public String[] sqludtSchemas;
  public String[] sqludtNames;
  public short[] sqlxKeymems;
  public short[] sqlxGenerateds;
  public short[] sqlxParmmodes;
  public short[] sqlxOptlcks;
  public String[] sqlxCornames;
  public String[] sqlxNames;
  public String[] sqlxBasenames;
  public int[] sqlxUpdatables;
  public String[] sqlxSchemas;
  public String[] sqlxRdbnams;
  public short[] maxStringUnitBits;

  public SQLJColumnMetaData()
  {
  }

  public SQLJColumnMetaData(int columns)
  {
    this.columns = columns;
    nullables = new boolean[columns];
    sqlPrecisions = new int[columns];
    sqlScales = new int[columns];
    sqlLengths = new long[columns];
    sqlTypes = new int[columns];
    sqlCcsids = new int[columns];
    sqlNames = new String[columns];
    sqlLabels = new String[columns];
    sqlxParmmodes = new short[columns];
  }

  public SQLJColumnMetaData(int columns, boolean[] nullables, int[] sqlPrecisions, int[] sqlScales, long[] sqlLengths,
      int[] sqlTypes, int[] sqlCcsids, String[] sqlNames)
  {
    this.columns = columns;
    this.nullables = nullables;
    this.sqlPrecisions = sqlPrecisions;
    this.sqlScales = sqlScales;
    this.sqlLengths = sqlLengths;
    this.sqlTypes = sqlTypes;
    this.sqlCcsids = sqlCcsids;
    this.sqlNames = sqlNames;
  }

  public int getColumns()
  {
    return columns;
  }

  public int[] getSqlTypes()
  {
    return sqlTypes;
  }

  public int[] getPrecisions()
  {
    return sqlPrecisions;
  }

  public int[] getScales()
  {
    return sqlScales;
  }

  public long[] getLengths()
  {
    return sqlLengths;
  }

  public int[] getCcsids()
  {
    return sqlCcsids;
  }

  public String[] getNames()
  {
    return sqlNames;
  }
}
