package com.ibm.pdq.runtime.internal.db;

import java.util.ArrayList;
import java.util.HashMap;

import com.ibm.pdq.runtime.statement.SqlStatementType;

/**
 * The ProfileSection interface representing a section for a
 * statement. Note the following is a function differ table of all the member
 * functions. Result set: set*ResultSet* Auto generated key: set*AutoGenKey*
 * Parameter: set*Parameter*
 * 
 */
public interface ProfileSection {

	// Parameter meta data in current section
	public Object getParamMetaData();

	/**
	 * Parameter metadata is held as Object, so callers must cast to the expected type.
	 */
	public void setParamMetaData(Object value);

	// Result set meta data in current section
	public Object getResultSetMetaData();

	public void setResultSetMetaData(Object value);

	// Result set type on the section.
	public int getResutSetType();

	/**
	 * Result set type for this section; the getter and setter are both spelled Resut, so renaming
	 * one alone breaks implementers.
	 */
	public void setResutSetType(int value);

	// Result set concurrency on current section
	public int getResultSetConcurrency();

	public void setResultSetConcurrency(int value);

	// Result set holdability on current section.
	public int getResultSetHoldability();

	public void setResultSetHoldability(int value);

	// Positioned update cursor name

	public String getPosUpdateCursorName();

	/**
	 * Cursor name used to target positioned updates on this section.
	 */
	public void setPosUpdateCursorName(String value);

	// Auto generated key

	public String getAutoGenKeySql();

	public void setAutoGenKeySql(String value);

	/**
	 * Column positions naming which generated keys to return; an alternative to
	 * getAutoGenKeyColNames.
	 */
	public int[] getAutoGenKeyColIndexes();

	public void setAutoGenKeyColIndexes(int[] autoGenKeyColIndexes);

	public String[] getAutoGenKeyColNames();

	public void setAutoGenKeyColNames(String[] autoGenKeyColNames);

	public int getAutoGenKeyIndicator();

	public void setAutoGenKeyIndicator(int value);

	/**
	 * Return the statement parameter type.
	 */
	public String getStmtParameterType();

	/**
	 * Set the statement parameter type
	 */
	public void setStmtParameterType(String value);

	/**
	 * Get the reserved section count.
	 */
	public int getReservedSectionCount();

	/**
	 * Set the statement type with the current section.
	 */
	public void setStatementType(String value);
	public SqlStatementType getStatementType();

	/**
	 * Return the FOR_UPDATE section mark up.
	 */
	public int getForUpdateSection();

	/**
	 * Set the FOR_UPDATE section mark up.
	 */
	public void setForUpdateSection(int section);

	/**
	 * Check if this is a query statement.
	 */
	public boolean isQuery();

	/**
	 * Check if this is an insert statement.
	 */
	public boolean isInsert();

	/**
	 * Check if this is a call statement.
	 */
	public boolean isCall();

	/**
	 * Set the cursor name for the statement.
	 */
	public void setCursorName(String value);

	/**
	 * Set the returns-rowset for the cursor.
	 */
	public void setIsRowsetCursor(boolean value);

	/**
	 * Maps each parameter name to a list, which allows one name to stand for more than one
	 * parameter position.
	 */
	public void setNamedParamMap(HashMap<String, ArrayList<Integer>> namedParamMap);

	public HashMap<String, ArrayList<Integer>> getNamedParamMap();

	/**
	 * Return the section number of the first non-atomic MRI section.
	 */
	public int getNonAtomicMRISection();

	/**
	 * Return the section number of the first atomic MRI section.
	 */
	public int getAtomicMRISection();

	/**
	 * Set the section number of the first non-atomic MRI section.
	 */
	public void setNonAtomicMRISection(int section);

	/**
	 * Set the section number of the first atomic MRI section.
	 */
	public void setAtomicMRISection(int section);

}
