/*
 * Holds per-column descriptive metadata as parallel public arrays indexed by column position, with
 * scalar describe-level values alongside. Three constructors fill it from complete arrays, from
 * only the basic attributes, or by allocating empty arrays of a given size for later filling.
 * getSQLJColumnMetadata turns the same data into a cached SQLJColumnMetaData object. Custom
 * serialization omits the array and optlock arrays when they carry no data and recreates them on
 * read.
 */
package com.ibm.pdq.runtime.internal.db;

import com.ibm.db2.jcc.SQLJColumnMetaData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ColumnMetaData implements Serializable, Cloneable
{
  private static final long serialVersionUID = 4773296483334061827L;
  
	/**
	 * Number of columns; writeObject scans the per-column arrays up to this count and readObject
	 * uses it as the length of the arrays it recreates.
	 */
	public int columns;
	public boolean isDescribed;
	public boolean nullables[];

	
  /**
   * For mixed and double-byte CCSID columns, designate whether each of the columns is in fact mixed.
   */ 
  public transient int [] singleMixedByteOrDouble_; 
  
	public short sqldHold;
	public short sqldReturn;
	public short sqldScroll;
	public short sqldSensitive;
  public short sqldFcode;

  public short sqldKeytype;
  public String sqldRdbnam;
  public String sqldSchema;
  public int sqlPrecisions[]; 
  public int sqlScales[]; 
  public long sqlLengths[];
	public int sqlTypes[];
	public int sqlCcsids[];
  public long sqlArrExtent[];
  public boolean isArray[];

  
	public String[] sqlNames;
  public String[] sqlLabels; 
  public short sqlUnnameds[];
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
  /** The base table name. */
  public String[] sqlxBasenames;
  /** whether the fields are updatable */
  public int[] sqlxUpdatables;
  public String[] sqlxSchemas;
  /** the remote database management system */
  public String[] sqlxRdbnams;
  
  /**
   * Cached result of getSQLJColumnMetadata; once built it is not rebuilt, so later reassignment of
   * fields on this object does not reach it.
   */
  Object sqlJColumnMetadata_;
  
  /**
   * @return An SQLJColumnMetaData object that holds the same data as this.
   */
  public Object getSQLJColumnMetadata()
  {
    // Built lazily on the first call; each array is handed over by reference, so both objects see
    // the same element changes, while scalar fields are copied as they stand at this first call.
    if (sqlJColumnMetadata_ == null)
    {
      SQLJColumnMetaData md = new SQLJColumnMetaData(columns);
      md.columns = columns;
      md.isDescribed = isDescribed;
      md.nullables = nullables;
      md.singleMixedByteOrDouble_ = singleMixedByteOrDouble_;
      md.sqldHold = sqldHold;
      md.sqldReturn = sqldReturn;
      md.sqldScroll = sqldScroll;
      md.sqldSensitive = sqldSensitive;
      md.sqldFcode = sqldFcode;
      md.sqldKeytype = sqldKeytype;
      md.sqldRdbnam = sqldRdbnam;
      md.sqldSchema = sqldSchema;
      md.sqlPrecisions = sqlPrecisions;
      md.sqlScales = sqlScales;
      md.sqlLengths = sqlLengths;
      md.sqlTypes = sqlTypes;
      md.sqlCcsids = sqlCcsids; 
      md.sqlNames = sqlNames; 
      md.sqlLabels = sqlLabels; 
      md.sqlUnnameds = sqlUnnameds;
      md.sqlComments = sqlComments;
      md.sqludtxTypes = sqludtxTypes;
      md.sqludtRdbs = sqludtRdbs;
      md.sqludtSchemas = sqludtSchemas;
      md.sqludtNames = sqludtNames;
      md.sqlxKeymems = sqlxKeymems;
      md.sqlxGenerateds = sqlxGenerateds;
      md.sqlxParmmodes = sqlxParmmodes;
      md.sqlxOptlcks = sqlxOptlcks;
      md.sqlxCornames = sqlxCornames;
      md.sqlxNames = sqlxNames;
      md.sqlxBasenames = sqlxBasenames;
      md.sqlxUpdatables = sqlxUpdatables;
      md.sqlxSchemas = sqlxSchemas;
      md.sqlxRdbnams = sqlxRdbnams;      
      md.sqlArrExtent = sqlArrExtent;
      md.isArray = isArray;
      
      sqlJColumnMetadata_ = md;
    }
    return sqlJColumnMetadata_;
  }
  
  /** May be used when data is immediately available (when entire array lengths can be known) */
  public ColumnMetaData(int columns, boolean isDescribed, boolean[] nullables, 
        int [] singleMixedByteOrDouble, short sqldHold, short sqldReturn, short sqldScroll,
        short sqldSensitive, short sqldFcode, short sqldKeytype, String sqldRdbnam, String sqldSchema,
        int [] sqlPrecisions, int[] sqlScales, long[] sqlLengths, int[] sqlTypes, int[] sqlCcsids, 
        String[] sqlNames, String[] sqlLabels, short sqlUnnameds[], String[] sqlComments, int [] sqludtxTypes, 
        String[] sqludtRdbs, String[] sqludtSchemas, String[] sqludtNames, short[] sqlxKeymems, 
        short[] sqlxGenerateds, short[] sqlxParmmodes, short[] sqlxOptlcks, String[] sqlxCornames, 
        String[] sqlxNames, String[] sqlxBasenames, int[] sqlxUpdatables, String[] sqlxSchemas, 
        String[] sqlxRdbnams, boolean[] isArray, long[] sqlArrExtent)
  {
    // Every argument is stored as given, arrays included, with no length check against columns.
    this.columns = columns;
    this.isDescribed = isDescribed;
    this.nullables = nullables;
    this.singleMixedByteOrDouble_ = singleMixedByteOrDouble;
    this.sqldHold = sqldHold;
    this.sqldReturn = sqldReturn;
    this.sqldScroll = sqldScroll;
    this.sqldSensitive = sqldSensitive;
    this.sqldFcode = sqldFcode;
    this.sqldKeytype = sqldKeytype;
    this.sqldRdbnam = sqldRdbnam;
    this.sqldSchema = sqldSchema;
    this.sqlPrecisions = sqlPrecisions;
    this.sqlScales = sqlScales;
    this.sqlLengths = sqlLengths;
    this.sqlTypes = sqlTypes;
    this.sqlCcsids = sqlCcsids; 
    this.sqlNames = sqlNames; 
    this.sqlLabels = sqlLabels; 
    this.sqlUnnameds = sqlUnnameds;
    this.sqlComments = sqlComments;
    this.sqludtxTypes = sqludtxTypes;
    this.sqludtRdbs = sqludtRdbs;
    this.sqludtSchemas = sqludtSchemas;
    this.sqludtNames = sqludtNames;
    this.sqlxKeymems = sqlxKeymems;
    this.sqlxGenerateds = sqlxGenerateds;
    this.sqlxParmmodes = sqlxParmmodes;
    this.sqlxOptlcks = sqlxOptlcks;
    this.sqlxCornames = sqlxCornames;
    this.sqlxNames = sqlxNames;
    this.sqlxBasenames = sqlxBasenames;
    this.sqlxUpdatables = sqlxUpdatables;
    this.sqlxSchemas = sqlxSchemas;
    this.sqlxRdbnams = sqlxRdbnams;
    this.sqlArrExtent = sqlArrExtent;
    this.isArray = isArray;
  }
  /** Constructor with only the basic column attributes */
  public ColumnMetaData(int columns, 
        boolean[] nullables, 
        int[] sqlPrecisions, int[] sqlScales, long[] sqlLengths,
        int[] sqlTypes, int[] sqlCcsids, String[] sqlNames)   
  {
    // isDescribed stays false and the describe-level shorts stay zero; all other arrays, including
    // isArray and sqlxOptlcks, stay null until set, which writeObject and readObject both
    // tolerate.
    this.columns = columns;
    this.nullables = nullables;
    this.sqlPrecisions = sqlPrecisions;
    this.sqlScales = sqlScales;
    this.sqlLengths = sqlLengths;
    this.sqlTypes = sqlTypes;
    this.sqlCcsids = sqlCcsids; 
    this.sqlNames = sqlNames; 
  }
  
  /** May be used when the number of columns is immediately available but the array data must be filled in later */
  public ColumnMetaData(int upperBound)
  {
    // Allocates only the arrays listed below, each of length upperBound with default values;
    // labels, comments, the sqludt arrays and the sqlx arrays other than sqlxParmmodes remain
    // null. For example, upperBound 3 gives three false nullables and three zero lengths.
    columns = upperBound;
    nullables = new boolean[upperBound];
    singleMixedByteOrDouble_ = new int[upperBound];
    sqlPrecisions = new int[upperBound]; 
    sqlScales = new int[upperBound]; 
    sqlLengths = new long[upperBound];
    sqlTypes = new int[upperBound];
    sqlCcsids = new int[upperBound];
    sqlNames = new String[upperBound]; 
    sqlxParmmodes = new short[upperBound];   
    isArray = new boolean[upperBound];
    sqlArrExtent = new long[upperBound];
  }
 
  /** Drops the array and optlock data when none is present, then writes the serializable fields. */
  private void writeObject(java.io.ObjectOutputStream s) throws java.io.IOException {
      // Write the array data only if needed.
      boolean arrayExists = false;
      // The null guard covers instances built by the basic constructor. For columns 3 and isArray
      // {false, true, false}, the scan stops at index 1 with arrayExists true, and both array
      // fields are written.
      for (int i=0; isArray != null && i<columns; i+=1) {
        if (isArray[i]) {
          arrayExists = true;
          break;
        }
      }
      // The originals are saved so the finally block can put them back even if writing fails,
      // leaving this object unchanged after serialization.
      boolean[] savedIsArray = isArray;
      long[] savedArrExtent = sqlArrExtent;
      short[] savedOptlcks = sqlxOptlcks;
      if (!arrayExists) {
        // These fields are cleared only while the stream is written, then set back on this object.
        // readObject later restores them as all-false or all-zero arrays.
        isArray = null;
        sqlArrExtent = null;
      }
      
      // Only send optlock data if present
      boolean optlckExists = false;
      if (sqlxOptlcks != null) {
        for (int i=0; i<columns; i+=1) {
          // Only strictly positive values count as optlock data, so an array of all zeros is
          // dropped from the stream.
          if (sqlxOptlcks[i] > 0) {
            optlckExists = true;
            break;
          }
        }
        
        if (!optlckExists) {
          sqlxOptlcks = null;
        }
      }
      
      // Write the serializable fields
      try {
        s.defaultWriteObject();
      } finally {
        isArray = savedIsArray;
        sqlArrExtent = savedArrExtent;
        sqlxOptlcks = savedOptlcks;
      }
  }
  
  /** Read off data in the correct order according to serialization.  */
  private void readObject(java.io.ObjectInputStream s) throws java.io.IOException {
    try {
      // Any failure from the default read, including a missing class, is rethrown as an
      // IOException that keeps only the message.
      s.defaultReadObject();
    } catch (Exception e) {
      throw new java.io.IOException(e.getMessage());
    }
   
    // if there was nothing to read into the array data, instantiate it false;
    if (isArray == null)
      isArray = new boolean[columns];
    // With the isArray check above and the optlock check below, every deserialized instance ends
    // up with non-null isArray, sqlArrExtent and sqlxOptlcks of length columns, whether
    // writeObject dropped them or they were null before writing.
    if (sqlArrExtent == null)
      sqlArrExtent = new long[columns];
    // A null optlock array becomes all zeros, matching what writeObject drops; the transient
    // singleMixedByteOrDouble_ is not rebuilt here and comes back null.
    if (sqlxOptlcks == null)
      sqlxOptlcks = new short[columns];
  } 
  

  
  /**
   * These getters return the live arrays, not copies, so a caller that changes elements changes
   * this object.
   */
  public int getColumns() { return columns; }
  public String[] getNames() { return sqlNames; }
  public String[] getLabels() { return sqlLabels; }
  public boolean[] getNullables() { return nullables; }
  public long[] getLengths() { return sqlLengths; }
  public int[] getSqlTypes() { return sqlTypes; }
  public int[] getPrecisions() { return sqlPrecisions; }
  public int[] getScales() { return sqlScales; }
  public int[] getCcsids() { return sqlCcsids; }
  public long[] getArrayExtents() { return sqlArrExtent; }
  public String[] getTableNames() { return sqlxBasenames; }
  
  /**
   * Object.clone makes a shallow copy, so the clone shares every array and the cached SQLJ object
   * with this one; implementing Cloneable is what lets this call succeed rather than throw.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
  
}
