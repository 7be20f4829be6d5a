/*
 * Holds the settings of one statically bound SQL section as a StaticSection that also serves the
 * ProfileSection interface. The constructor ties the section to its StaticProfilePackage and
 * records the starting section number. After that, the object is filled through setters and read
 * back through matching getters, most of them plain field storage. Some members work on state
 * inherited from StaticSection: the section number, the server cursor name, the parent package and
 * the rowset-cursor flag. The metadata setters accept either driver metadata or a ColumnMetaData
 * wrapper and always store the unwrapped driver form. The statement type is kept both as text and
 * as the SqlStatementType parsed from it, which the isQuery, isInsert, isMerge and isCall checks
 * read.
 */
package com.ibm.pdq.runtime.internal.db.db2;

import com.ibm.db2.jcc.SQLJColumnMetaData;
import com.ibm.db2.jcc.SQLJSection;
import com.ibm.db2.jcc.sqlj.StaticSection;
import com.ibm.pdq.runtime.internal.db.ColumnMetaData;
import com.ibm.pdq.runtime.internal.db.ProfileSection;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.runtime.statement.SqlStatementType;

import java.util.ArrayList;
import java.util.HashMap;

public class StaticProfileSection
  extends StaticSection
  implements ProfileSection
{
  /**
   * A fixed serialVersionUID keeps serialized sections readable across builds as long as the field
   * layout stays compatible.
   */
  private static final long serialVersionUID = -6744258303307963157L;
  
  private StaticProfilePackage staticProfilePackage_;

  /**
   * Both metadata fields hold only the driver-level SQLJColumnMetaData; the setters unwrap any
   * ColumnMetaData before storing it.
   */
  private SQLJColumnMetaData paramMetaData_;
  private SQLJColumnMetaData resultSetMetaData_;
  /**
   * Result-set type, concurrency and holdability are stored as plain ints with no range check, so
   * whatever the caller sets is returned unchanged.
   */
  private int resutSetType_;
  private int resultSetConcurrency_;
  private int resultSetHoldability_;
  /**
   * The positioned-update cursor name is kept apart from the inherited serverCursorName, which
   * setCursorName writes.
   */
  private String posUpdateCursorName_;
  private String autoGenKeySql_ = null;
  private String[] autoGenKeyColNames_;
  private int[] autoGenKeyColIndexes_;
  private int autoGenKeyIndicator_;
  private String stmtParameterType_; //Distinct
  private int reservedSectionCount_ = 0; //To compute Positioned Cursor
  /**
   * Only setStatementType writes this field and statementType_, and it writes them together, so
   * the enum always matches the last text set; both stay null until then.
   */
  private String statementTypeString_ = null;
  private SqlStatementType statementType_ = null;
  /**
   * The numbers of the companion sections each stay 0 until their setter is called.
   */
  private int notAtomicMRISection_ = 0;
  private int atomicMRISection_ = 0;
  private int forUpdateSection_ = 0;
  // The original statement section number is set to the statement section number
  // and is not modified when setSectionNumber is invoked, so the statement's
  // original section number is kept even after a section number is assigned dynamically.
  private int originalStmtSectionNumber_ = 0;
  /**
   * Starts from the constructor argument and can be changed later through
   * setForceSingleBindIsolation.
   */
  private boolean forceSingleBindIsolation_ = false;

  /**
   * Maps a parameter name to the positions where it occurs. It is null until setNamedParamMap
   * runs, and it is the caller's own map instance, so later changes the caller makes to that map
   * are seen here.
   */
  private HashMap<String, ArrayList<Integer>> namedParamMap_;
  private boolean singleRowResult_;

  public StaticProfileSection(StaticProfilePackage staticProfilePackage, int sectionNumber, boolean forceSingleBindIsolation){
    super(staticProfilePackage, sectionNumber, 0, null);
    // The package is passed to the superclass and also kept here with its StaticProfilePackage
    // type, so getStaticProfilePackage needs no cast.
    staticProfilePackage_ = staticProfilePackage;
    // Recorded only here: setSectionNumber changes just the inherited sectionNumber, so this keeps
    // the number the section was built with.
    originalStmtSectionNumber_ = sectionNumber;
    forceSingleBindIsolation_ = forceSingleBindIsolation;
  }

  /* (non-Javadoc)
   * @see com.ibm.db2.jcc.sqlj.Section#getPositionedUpdateSection()
   */
  public SQLJSection getPositionedUpdateSection(){
    // No companion positioned-update section is kept, so this always returns null, in line with
    // isReservedPositionedUpdate returning false.
    return null;
  }


  /* (non-Javadoc)
   * @see com.ibm.db2.jcc.sqlj.Section#free()
   */
  public void free(){
    //No op
  }

  /* (non-Javadoc)
   * @see com.ibm.db2.jcc.sqlj.Section#isStatic()
   */
  @Override
  public boolean isStatic(){
    return true;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#isReservedPositionedUpdate()
   */
  public boolean isReservedPositionedUpdate(){
    // Return false as we do not allow positioned update section
    return false;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#getStaticStatementType()
   */
  public int getStaticStatementType(){
    // Fixed at 0 whatever setStatementType recorded; the statement kind is available through
    // getStatementType and the isX checks instead.
    return 0;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#setSectionNumber(int)
   */
  public void setSectionNumber(int sectNumber){
    // Example: a section built with number 5 and then given 12 here reports 12 through the
    // inherited sectionNumber, while getOriginalStmtSectionNumber still returns 5.
    this.sectionNumber = sectNumber;
  }

  public StaticProfilePackage getStaticProfilePackage(){
    return staticProfilePackage_;
  }


  /**
   * Sets the named parameter map for the current statement
   * 
   * @param map
   */
  public void setNamedParamMap(HashMap<String, ArrayList<Integer>> map){
    namedParamMap_ = map;
  }

  /**
   * Utility method to get Map with Named Parameter info
   * @return a HashMap containing the positional parameters for a given name
   */
  public HashMap<String, ArrayList<Integer>> getNamedParamMap(){
    return namedParamMap_;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#getParamMetaData()
   */
  public Object getParamMetaData(){
    return paramMetaData_;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#setParamMetaData(java.lang.Object)
   */
  public void setParamMetaData(Object paramMetaData){
    // Handles three kinds of input: null clears the field, driver metadata is stored as is, and
    // anything else must be a ColumnMetaData whose wrapped driver metadata is stored. Any other
    // type fails with a ClassCastException at the cast.
    if (paramMetaData == null) 
      paramMetaData_ = null;
    else if (paramMetaData instanceof SQLJColumnMetaData)
      paramMetaData_ = (SQLJColumnMetaData)paramMetaData;
    else 
    {
      ColumnMetaData cm = (ColumnMetaData)paramMetaData;
      // The wrapper's result is cast again, so it must also be an SQLJColumnMetaData, or null,
      // which clears the field.
      paramMetaData_ = (SQLJColumnMetaData)cm.getSQLJColumnMetadata();
    }
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#getResultSetMetaData()
   */
  public Object getResultSetMetaData(){
    return resultSetMetaData_;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#setResultSetMetaData(java.lang.Object)
   */
  public void setResultSetMetaData(Object resultSetMetaData){
    // Applies the same three-way handling as setParamMetaData to the result-set metadata.
    if (resultSetMetaData == null)
      resultSetMetaData_ = null;
    else if (resultSetMetaData instanceof SQLJColumnMetaData)
      resultSetMetaData_ = (SQLJColumnMetaData)resultSetMetaData;
    else 
    {
      ColumnMetaData cm = (ColumnMetaData)resultSetMetaData;
      resultSetMetaData_ = (SQLJColumnMetaData)cm.getSQLJColumnMetadata();
    }
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#getResutSetType()
   */
  public int getResutSetType(){
    return resutSetType_;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#setResutSetType(int)
   */
  public void setResutSetType(int resutSetType){
    this.resutSetType_ = resutSetType;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#getResultSetConcurrency()
   */
  public int getResultSetConcurrency(){
    return resultSetConcurrency_;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#setResultSetConcurrency(int)
   */
  public void setResultSetConcurrency(int resultSetConcurrency){
    this.resultSetConcurrency_ = resultSetConcurrency;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#getResultSetHoldability()
   */
  public int getResultSetHoldability(){
    return resultSetHoldability_;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#setResultSetHoldability(int)
   */
  public void setResultSetHoldability(int resultSetHoldability){
    this.resultSetHoldability_ = resultSetHoldability;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#setCursorName(java.lang.String)
   */
  public void setCursorName(String name){
    // Writes the inherited serverCursorName, so StaticSection code that reads that field sees this
    // name; posUpdateCursorName_ is set separately.
    this.serverCursorName = name;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#getCursorName()
   */
  public String getCursorName(){
    return this.serverCursorName;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#getPosUpdateCursorName()
   */
  public String getPosUpdateCursorName(){
    return posUpdateCursorName_;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#setPosUpdateCursorName(java.lang.String)
   */
  public void setPosUpdateCursorName(String posUpdateSqlStr){
    this.posUpdateCursorName_ = posUpdateSqlStr;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#getAutoGenKeySql()
   */
  public String getAutoGenKeySql(){
    return autoGenKeySql_;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#setAutoGenKeySql(java.lang.String)
   */
  public void setAutoGenKeySql(String autoGenKeySql){
    this.autoGenKeySql_ = autoGenKeySql;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#getAutoGenKeyColIndexes()
   */
  public int[] getAutoGenKeyColIndexes(){
    return autoGenKeyColIndexes_;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#setAutoGenKeyColIndexes(int[])
   */
  public void setAutoGenKeyColIndexes(int[] autoGenKeyColindexes){
    this.autoGenKeyColIndexes_ = autoGenKeyColindexes;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#getAutoGenKeyColNames()
   */
  public String[] getAutoGenKeyColNames(){
    return autoGenKeyColNames_;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#setAutoGenKeyColNames(java.lang.String[])
   */
  public void setAutoGenKeyColNames(String[] autoGenKeyColNames){
    this.autoGenKeyColNames_ = autoGenKeyColNames;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#getAutoGenKeyIndicator()
   */
  public int getAutoGenKeyIndicator(){
    return autoGenKeyIndicator_;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#setAutoGenKeyIndicator(int)
   */
  public void setAutoGenKeyIndicator(int autoGenKeyIndicator){
    this.autoGenKeyIndicator_ = autoGenKeyIndicator;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#getStmtParameterType()
   */
  public String getStmtParameterType(){
    return stmtParameterType_;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#setStmtParameterType(java.lang.String)
   */
  public void setStmtParameterType(String stmtParameterType){
    this.stmtParameterType_ = stmtParameterType;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#getReservedSectionCount()
   */
  public int getReservedSectionCount(){
    return reservedSectionCount_;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#setStatementType(java.lang.String)
   */
  public void setStatementType(String stmtType){
    this.statementTypeString_ = stmtType;
    // The raw tag text is kept, and the parsed enum drives getStatementType and the isX checks;
    // calling this again replaces both values.
    statementType_ = XmlTags.getStatementTypeFromXmlTag(statementTypeString_);
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#getStatementType()
   */
  public SqlStatementType getStatementType(){
    return statementType_;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#setReservedSectionCount(int)
   */
  public void setReservedSectionCount(int reservedSectionCount){
    this.reservedSectionCount_ = reservedSectionCount;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#getNonAtomicMRISection()
   */
  public int getNonAtomicMRISection(){
    return notAtomicMRISection_;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#getAtomicMRISection()
   */
  public int getAtomicMRISection(){
    return atomicMRISection_;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#setNonAtomicMRISection(int)
   */
  public void setNonAtomicMRISection(int section){
    this.notAtomicMRISection_ = section;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#setAtomicMRISection(int)
   */
  public void setAtomicMRISection(int section){
    this.atomicMRISection_ = section;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#getForUpdateSection()
   */
  public int getForUpdateSection(){
    return forUpdateSection_;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#setForUpdateSection(int)
   */
  public void setForUpdateSection(int forUpdateSection){
    this.forUpdateSection_ = forUpdateSection;
  }

  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#getOriginalStmtSectionNumber()
   */
  public int getOriginalStmtSectionNumber(){
    return originalStmtSectionNumber_;
  }

  /**
   * Helper method to clone the section
   */
  @Override
  public Object clone()throws CloneNotSupportedException{
    StaticProfileSection spSection = null;
    // super.clone produces the copy, and the package is then cloned as well so the copy gets its
    // own package object.
    spSection = (StaticProfileSection)super.clone();
    spSection.staticProfilePackage_ = (StaticProfilePackage)staticProfilePackage_.clone();
    // Points the inherited parentPackage at the cloned package, so that in the copy it and
    // staticProfilePackage_ refer to the same object.
    spSection.parentPackage = spSection.staticProfilePackage_;
    return spSection;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#isQuery()
   */
  public boolean isQuery(){
    // Compares by identity against the enum constant; while statementType_ is still null because
    // setStatementType has not run, this check and the other isX checks all return false.
    return SqlStatementType.QUERY  == statementType_;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#isInsert()
   */
  public boolean isInsert(){
    return SqlStatementType.INSERT  == statementType_;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#isMerge()
   */
  public boolean isMerge(){
    return SqlStatementType.MERGE  == statementType_;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.pdq.runtime.internal.db.ProfileSection#isCall()
   */
  public boolean isCall(){
    return SqlStatementType.CALL  == statementType_;
  }

  /* (non-Javadoc)
   * @see 
   * com.ibm.pdq.runtime.internal.db.ProfileSection#isForceSingleBindIsolation()
   */
  public boolean isForceSingleBindIsolation() {
    return forceSingleBindIsolation_;
  }

  /* (non-Javadoc)
   * @see 
   * com.ibm.pdq.runtime.internal.db.ProfileSection#setForceSingleBindIsolation(boolean)
   */
  public void setForceSingleBindIsolation(boolean forceSingleBindIsolation) {
    this.forceSingleBindIsolation_ = forceSingleBindIsolation;
  }

  /* (non-Javadoc)
   * @see 
   * com.ibm.pdq.runtime.internal.db.ProfileSection#setIsRowsetCursor(boolean)
   */
  public void setIsRowsetCursor(boolean isRowsetCursor) {
    // Writes the inherited isRowsetCursor_ field; no getter for it is declared in this class.
    this.isRowsetCursor_ = isRowsetCursor;
  }
  
  /* (non-Javadoc)
   * @see 
   * com.ibm.pdq.runtime.internal.db.ProfileSection#isSingleRowResult()
   */
  public boolean isSingleRowResult() {
    return singleRowResult_;
  }

  /* (non-Javadoc)
   * @see 
   * com.ibm.pdq.runtime.internal.db.ProfileSection#setSingleRowResult(boolean)
   */
  public void setSingleRowResult(boolean singleRowResult) {
    this.singleRowResult_ = singleRowResult;
  }

}
