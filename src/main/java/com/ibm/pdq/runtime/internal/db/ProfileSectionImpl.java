package com.ibm.pdq.runtime.internal.db;

import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.runtime.statement.SqlStatementType;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfileSectionImpl implements ProfileSection {
	private static final long serialVersionUID = -7442583033079157L;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public int resutSetType_;
	public int resultSetConcurrency_;
	public int resultSetHoldability_;

	public String posUpdateCursorName_;
	public String autoGenKeySql_ = null;
	public String[] autoGenKeyColNames_;
	public int[] autoGenKeyColIndexes_;
	public int autoGenKeyIndicator_;

	public String stmtParameterType_;
	public int reservedSectionCount_ = 0;
	public String statementTypeString_ = null;
	public SqlStatementType statementType_ = null;

	public int forUpdateSection_ = 0;
	
	public boolean isRowsetCursor_;
	/**
	 * Maps each parameter name to a list of integers; the map is set and returned as the same
	 * instance, never built here, so it stays null until setNamedParamMap is called.
	 */
	private HashMap<String, ArrayList<Integer>> namedParamMap_;
	/**
	 * The section number within the profile of the non-atomic multi row insert statement.
	 */
	private int notAtomicMRISection_ = 0;
	/**
	 * The section number within the profile of the atomic multi row insert statement.
	 */
	private int atomicMRISection_= 0;
	

	public int[] getAutoGenKeyColIndexes() {
		return autoGenKeyColIndexes_;
	}

	public String[] getAutoGenKeyColNames() {
		return autoGenKeyColNames_;
	}

	public int getAutoGenKeyIndicator() {
		return autoGenKeyIndicator_;
	}

	public String getAutoGenKeySql() {
		return autoGenKeySql_;
	}

	public int getForUpdateSection() {
		return forUpdateSection_;
	}

	public boolean isCall() {
		// Compares by reference against the enum constant; while statementType_ is still null,
		// because setStatementType has not run, this and the two methods below all return false.
		return SqlStatementType.CALL == statementType_;
	}

	public boolean isInsert() {
		return SqlStatementType.INSERT == statementType_;
	}

	public boolean isQuery() {
		return SqlStatementType.QUERY == statementType_;
	}

	/**
	 * Public and declared among the methods; it is filled through setParamMetaData and holds null
	 * until then.
	 */
	public ColumnMetaData paramMetaData_;
	public ColumnMetaData getParamMetaData() {
		return paramMetaData_;
	}

	public String getPosUpdateCursorName() {
		return posUpdateCursorName_;
	}

	public int getReservedSectionCount() {
		return reservedSectionCount_;
	}

	public int getResultSetConcurrency() {
		return resultSetConcurrency_;
	}

	public int getResultSetHoldability() {
		return resultSetHoldability_;
	}

	public ColumnMetaData resultSetMetaData_;
	public ColumnMetaData getResultSetMetaData() {
		return resultSetMetaData_;
	}

	public int getResutSetType() {
		return resutSetType_;
	}

	public SqlStatementType getStatementType() {
		return statementType_;
	}

	public String getStmtParameterType() {
		return stmtParameterType_;
	}

	public void setAutoGenKeyColIndexes(int[] autoGenKeyColIndexes) {
		autoGenKeyColIndexes_ = autoGenKeyColIndexes;
	}

	public void setAutoGenKeyColNames(String[] autoGenKeyColNames) {
		autoGenKeyColNames_ = autoGenKeyColNames;
	}

	public void setAutoGenKeyIndicator(int autoGenKeyIndicator) {
		autoGenKeyIndicator_ = autoGenKeyIndicator;
	}

	public void setAutoGenKeySql(String autoGenKeySql) {
		autoGenKeySql_ = autoGenKeySql;
	}

	public void setForUpdateSection(int forUpdateSection) {
		forUpdateSection_ = forUpdateSection;
	}

	public void setParamMetaData(Object paramMetaData) {
		// The Object argument is cast, so any non-null value that is not a ColumnMetaData fails
		// here with a ClassCastException rather than later when it is read.
		paramMetaData_ = (ColumnMetaData) paramMetaData;
	}

	public void setPosUpdateCursorName(String posUpdateCursorName) {
		posUpdateCursorName_ = posUpdateCursorName;
	}

	public void setReservedSectionCount(int reservedSectionCount) {
		reservedSectionCount_ = reservedSectionCount;
	}

	public void setResultSetConcurrency(int resultSetConcurrency) {
		resultSetConcurrency_ = resultSetConcurrency;
	}

	public void setResultSetHoldability(int resultSetHoldability) {
		resultSetHoldability_ = resultSetHoldability;
	}

	/**
	 * Same cast as setParamMetaData: a wrong type fails at set time.
	 */
	public void setResultSetMetaData(Object resultSetMetaData) {
		resultSetMetaData_ = (ColumnMetaData) resultSetMetaData;
	}

	public void setResutSetType(int resutSetType) {
		resutSetType_ = resutSetType;
	}

	public void setStatementType(String statementType) {
		// The raw tag text is kept next to the enum so both forms stay available; the enum comes
		// from XmlTags and is what the type tests above compare.
		statementTypeString_ = statementType;
		statementType_ = XmlTags.getStatementTypeFromXmlTag(statementTypeString_);
	}

	public void setStmtParameterType(String stmtParameterType) {
		stmtParameterType_ = stmtParameterType;
	}

	public void setCursorName(@SuppressWarnings("unused") String cursorName) {
		// Always throws; this class stores no cursor name of its own, and getPosUpdateCursorName
		// reads the separate posUpdateCursorName_ field.
		throw new UnsupportedOperationException("setCursorName is not implemented.");
	}

	/**
	 * Sets the isRowsetCursor_ based on the specified boolean value.
	 *
	 * @param isRowsetCursor A boolean value indicating if result set type is Rowset cursor
	 */
	public void setIsRowsetCursor(boolean isRowsetCursor){
		isRowsetCursor_ = isRowsetCursor;
	}

	public void setNamedParamMap(HashMap<String, ArrayList<Integer>>map){
		// Stores the caller's map reference without copying it, so later changes the caller makes
		// to that map show through getNamedParamMap.
		namedParamMap_ = map;
	}
	
    public HashMap<String, ArrayList<Integer>> getNamedParamMap() {
		return namedParamMap_;
	}
	public int getNonAtomicMRISection() {
		// Returns 0 until setNonAtomicMRISection is called; the atomic variant below has the same
		// default.
		return notAtomicMRISection_;
	}
	public int getAtomicMRISection() {
		return atomicMRISection_;
	}
	public void setNonAtomicMRISection(int section){
		notAtomicMRISection_ = section;
	}
	public void setAtomicMRISection(int section){
		atomicMRISection_ = section;
	}
}
