package com.ibm.pdq.runtime.internal.db;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StaticProfileCaptureHelper {
	
	private XmlFileHelper xmlOutputFileHelper_;
	private Map <SqlStatementKey, SqlStatementInfo > SqlStatementInfoMap_ = new HashMap<SqlStatementKey,SqlStatementInfo>();
	// Value of the sqlLiteralSubstitution attribute read from the output file, or else from the input file.
	private String literalSubstitutionSpecifiedInFile_ = null;
	
	/**
	 * These flags start true and are only ever cleared, when updateOriginEnvironment finds the
	 * value null.
	 */
	private boolean isDbNameSet_ = true;
	private boolean isSchemaNameSet_ = true;
	private boolean isUserNameSet_ = true;
	/**
	 * Maps special register value strings to set ids; access that checks and reads together is
	 * done while holding this map's lock.
	 */
	private Map <String,Integer> srValueMap_ = Collections.synchronizedMap(new HashMap<String, Integer>());

	/**
	 * Must be set before updateOriginEnvironment, checkAndUpdateSqlLiteralSubstitution or
	 * addStatement run, since each reads it without a null check.
	 */
	public ConnectionExecutionHandler.CachedResolvedStates currentStates_;
	

	private void updateOriginEnvironment (Element originEnvironment, ConnectionExecutionHandler connExecutionHandler) throws SQLException {
		// Actual Physical Connection descriptors
		String driverName = null;
		String driverVersion = null;
		int driverMajorVersion = 0;
		int driverMinorVersion = 0;
		StaticProfileConstants.DBInfo dbInfo = null;
		String url = null;
		String userName = null;

		// With a live physical connection the descriptors come from its metadata; otherwise the
		// cached connection info is used, so the origin environment can be written without
		// reconnecting.
		if (connExecutionHandler.isHasPhysicalConnection()) {
			DatabaseMetaData dbMetaData = connExecutionHandler.getPhysicalConnection().getMetaData();

			driverName = dbMetaData.getDriverName();
			driverVersion = dbMetaData.getDriverVersion();
			driverMajorVersion = dbMetaData.getDriverMajorVersion();
			driverMinorVersion = dbMetaData.getDriverMinorVersion();

			dbInfo = new StaticProfileConstants.DBInfo(dbMetaData);
			url = dbMetaData.getURL();
			userName = dbMetaData.getUserName();
		} else {
			CentralStoreKey.CachedConnectionInfo connInfo = connExecutionHandler.getConnInfo();
			driverName = connInfo.driverName_;
			driverVersion = connInfo.driverVersion_;
			driverMajorVersion = connInfo.driverMajorVersion_;
			driverMinorVersion = connInfo.driverMinorVersion_;
			dbInfo = connInfo.dbInfo_;
			url = connInfo.url_;
			userName = connInfo.userId_;
		}
		
		Element upperElem = null;
		Element elem = null;
		
		upperElem = xmlOutputFileHelper_.getXmlDocument().createElement("driver");
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("driverType");
		elem.setTextContent("JDBC");
		upperElem.appendChild(elem);
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("driverName");
		elem.setTextContent(driverName);
		upperElem.appendChild(elem);
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("driverVersion");
		elem.setTextContent(driverVersion);
		upperElem.appendChild(elem);
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("driverMajorVersion");
		// Numeric versions are written as decimal text, for example 4 becomes "4".
		elem.setTextContent("" + driverMajorVersion);
		upperElem.appendChild(elem);
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("driverMinorVersion");
		elem.setTextContent("" + driverMinorVersion);
		upperElem.appendChild(elem);
		originEnvironment.appendChild(upperElem);
		
		upperElem = xmlOutputFileHelper_.getXmlDocument().createElement("database");
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("dbProductName");
		elem.setTextContent(dbInfo.databaseProductName_);
		upperElem.appendChild(elem);
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("dbProductVersion");
		elem.setTextContent(dbInfo.databaseProductVersion_);
		upperElem.appendChild(elem);
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("dbProductMajorVersion");
		elem.setTextContent("" + dbInfo.normalizedNFMDatabaseMajorVersion_);
		upperElem.appendChild(elem);
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("dbProductMinorVersion");
		elem.setTextContent("" + dbInfo.normalizedNFMDatabaseMinorVersion_);
		upperElem.appendChild(elem);
		originEnvironment.appendChild(upperElem);
		
		upperElem = xmlOutputFileHelper_.getXmlDocument().createElement("connection");
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("urlString");		
		elem.setTextContent(url);
		upperElem.appendChild(elem);
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("url");
		Element subElem = xmlOutputFileHelper_.getXmlDocument().createElement("ipName");
		subElem.setTextContent(connExecutionHandler.getIpName());
		elem.appendChild(subElem);
		subElem = xmlOutputFileHelper_.getXmlDocument().createElement("port");
		subElem.setTextContent(""+connExecutionHandler.getPort());
		elem.appendChild(subElem);
		subElem = xmlOutputFileHelper_.getXmlDocument().createElement("databaseName");
		
		// A missing database name leaves the element empty and clears isDbNameSet_; the element is
		// still appended so the document shape stays fixed.
		if (connExecutionHandler.getDatabaseName() == null) {
			isDbNameSet_ = false;
		} else {
			subElem.setTextContent(connExecutionHandler.getDatabaseName());
		}
		
		elem.appendChild(subElem);
		upperElem.appendChild(elem);		
		
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("connectionUserName");
		// A null user name clears isUserNameSet_ and leaves connectionUserName empty.
		if (userName == null) {
			isUserNameSet_ = false;
		} else {
			elem.setTextContent(userName);
		}
		
		upperElem.appendChild(elem);
		
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("connectionSchema");
		
		// The schema is trimmed because schema values can carry padding; a null schema clears
		// isSchemaNameSet_.
		if (connExecutionHandler.getConnectionSchema() == null) {
			isSchemaNameSet_ = false;
		} else {
			elem.setTextContent(connExecutionHandler.getConnectionSchema().trim());
		}
		
		upperElem.appendChild(elem);
		
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("captureTimeProperties");
		
		// 22 = enabled, 23 = disabled
		short sqlLiteralSubstitution = currentStates_.getSqlLiteralSubstition();
		String sqlLiteralVal = "NOT_SET";
		// Any value other than 22 or 23 is written as NOT_SET.
		if (sqlLiteralSubstitution == 22) {
			sqlLiteralVal = "ENABLE";
		} else if (sqlLiteralSubstitution == 23) {
			sqlLiteralVal = "DISABLE";
		}			
		
		elem.setAttribute("sqlLiteralSubstitution",sqlLiteralVal);
		upperElem.appendChild(elem);
				
        originEnvironment.appendChild(upperElem);
		
	}

	/**
	 * Reads sqlLiteralSubstitution from the output file, falling back to the input file, and in
	 * merge mode writes the chosen value into the output file's connection element.
	 */
	private void checkAndUpdateSqlLiteralSubstitution(ConnectionExecutionHandler connExecutionHandler,
				XmlFileHelper xmlOutputFileHelper, XmlFileHelper xmlInputFileHelper) throws SQLException {
		
		// 22 = enabled, 23 = disabled, 21 = not set
		String specifiedLiteralSubs = "NOT_SET";
		short initialVal = currentStates_.getSqlLiteralSubstition();
		if (initialVal == 22) {
			specifiedLiteralSubs = "ENABLE";
		} else if (initialVal == 23) {
			specifiedLiteralSubs = "DISABLE";
		}
		// Capture mode 5 is merge
		boolean updateValue = currentStates_.getCaptureMode() == 5;
		
		// Either helper may be null, but in merge mode the output helper is dereferenced below
		// without a check.
		NodeList outputNodeList = xmlOutputFileHelper!=null?xmlOutputFileHelper.getRootElement().getElementsByTagName("captureTimeProperties"):null;
		NodeList inputNodeList = xmlInputFileHelper!=null?xmlInputFileHelper.getRootElement().getElementsByTagName("captureTimeProperties"):null;
		
		Element outputCaptureTimePropElem = null;
		Element inputCaptureTimePropElem = null;
		
		if (outputNodeList != null && outputNodeList.getLength() > 0 ) {
			outputCaptureTimePropElem = (Element)outputNodeList.item(0);
			literalSubstitutionSpecifiedInFile_ = outputCaptureTimePropElem.getAttribute("sqlLiteralSubstitution");
		}
		
		if (inputNodeList != null && inputNodeList.getLength() > 0 ) {
			inputCaptureTimePropElem = (Element)inputNodeList.item(0);
			// The input file is consulted only when the output file had no element or said
			// NOT_SET, so an explicit setting already in the output file wins. getAttribute
			// returns an empty string for a missing attribute, which the later length check skips.
			if (literalSubstitutionSpecifiedInFile_ == null || literalSubstitutionSpecifiedInFile_.equals("NOT_SET")) {
				literalSubstitutionSpecifiedInFile_ = inputCaptureTimePropElem.getAttribute("sqlLiteralSubstitution");
			}
		}
		
		// The file value is still recorded above for non-merge modes, but only merge mode (5)
		// rewrites the output document.
		if (!updateValue) {
			// Nothing to  do
			return;
		}
		// Without an existing element in the output file, a new one starts from the runtime value;
		// it is attached only if the output file has a connection element.
		if (outputCaptureTimePropElem == null) {
			outputCaptureTimePropElem = xmlOutputFileHelper.getXmlDocument().createElement("captureTimeProperties");
			outputCaptureTimePropElem.setAttribute("sqlLiteralSubstitution", specifiedLiteralSubs);
		}
		
		// When the runtime value is 21 (not set) and either file named a value, the file's value
		// overrides the runtime one, so merging keeps the earlier capture's setting instead of
		// writing NOT_SET.
		if (literalSubstitutionSpecifiedInFile_ != null &&
			literalSubstitutionSpecifiedInFile_.length() > 0 && 
			initialVal == 21) {
			outputCaptureTimePropElem.setAttribute("sqlLiteralSubstitution",literalSubstitutionSpecifiedInFile_);
		}
		
		NodeList connNodeList = xmlOutputFileHelper.getRootElement().getElementsByTagName("connection");
        // Only the first connection element receives the properties; appending an element that is
        // already in the tree moves it rather than duplicating it.
        if (connNodeList != null && connNodeList.getLength() > 0 ) {
        	Element connElem = (Element) connNodeList.item(0);
        	connElem.appendChild(outputCaptureTimePropElem);
        }
		
	}

	
	/**
	 * Only statements stored in SqlStatementInfoMap_ count as captured.
	 */
	public boolean determineIfStmtAlreadyCaptured(SqlStatementKey stmtKey) throws SQLException {
		// returns true if stmt is already captured
		return SqlStatementInfoMap_.containsKey(stmtKey);
	}

	/**
	 * Records one more execution of a captured statement and folds in its flags, special register
	 * set, max rows and timing.
	 */
	public void incrementExecutionCountMRIAndSRSet(ConnectionExecutionHandler connExecutionHandler, SqlStatementInfo stmtInfo, boolean isMRI, 
			SqlStatementType sqlType, long elapsedTime, long batchElapsedTime, int batchCount, int maxRowsValue ) throws SQLException {
		
		stmtInfo.incrementDeltaExecutionCount();

		boolean newSRSet = false;
		
		// Special register tracking applies only to DB2 connections whose earlier special register
		// query did not fail; otherwise no SET flag or set id is recorded.
		if (!connExecutionHandler.getSpecialRegQueryFailedEarlier() && connExecutionHandler.getDBInfo().databaseType_.isDB2()) {
			String currentSrValue = connExecutionHandler.getCurrentSrValue();
			if ((sqlType == SqlStatementType.SET || sqlType == SqlStatementType.SET_METHOD ) && currentSrValue != null) {
				stmtInfo.setIsSETUsedAfterConnectionInit();
			}
			
			// Record the special register set id only when current special register values are known
			if (currentSrValue != null) {
				// The lookup of the set id and the read of its number happen under one lock, so
				// another thread cannot change the map entry for currentSrValue between the check
				// and the get.
				synchronized (srValueMap_) {
					newSRSet = checkIfNewSpecialRegSetId(stmtInfo, connExecutionHandler);
					if(newSRSet) {
						// The id is stored as its decimal text, for example map value 3 gives "3".
						stmtInfo.addToIncrementalSRId(""+srValueMap_.get(currentSrValue));
					}
				}
			}
		}
		
		if (isMRI) {
			stmtInfo.setMRIIndicator();
		}
		
		// Only a larger maxRows raises the stored value, so the stored value is the highest seen;
		// for example 100 then 50 keeps 100.
		if (maxRowsValue > stmtInfo.getMaxRowsIncrementalValue()) {
			stmtInfo.setMaxRowsIncrementalValue(maxRowsValue);
			stmtInfo.setMaxRowsInvoked(true);
		}
		
		if (newSRSet) {
			stmtInfo.setNewSPRegisterUsed(newSRSet);
		}
		
		// Statements counted as new get no timing statistics; the execution count, MRI flag and
		// max rows are still updated above.
		if (connExecutionHandler.isNewStmts()) {
			return;
		}
		
		stmtInfo.setCaptureStats(elapsedTime, batchElapsedTime, batchCount);
	}
	
	/**
	 * 
	 * @param connExecutionHandler
	 * @param sqlStr
	 * @param parameterMetaData
	 * @param resultSetMetaData ResultSetMetaData
	 * @param stmtKey
	 * @param cursorName
	 * @param cursorAttributes
	 * @param sqlStrings array of strings containing the SQL statement
	 * @param sqlType
	 * @param definitionTraceInfo
	 * @param executionTraceInfo
	 * @param markerMap 
	 * @return
	 * @throws SQLException
	 */
	public SqlStatementInfo recordQueryStmt(ConnectionExecutionHandler connExecutionHandler, String sqlStr, 
			/*ParameterMetaData*/ Object parameterMetaData,  /* ResultSetMetaData*/ Object resultSetMetaData,  
			SqlStatementKey stmtKey, String cursorName, String cursorAttributes, 
			String[] sqlStrings,  SqlStatementType sqlType, 
			String[][] definitionTraceInfo, String[][] executionTraceInfo, HashMap<String,int[]> markerMap, 
			long elapsedTime, long batchElapsedTime, int batchCount, int maxRows) throws SQLException {
 
		// Queries never carry a positioned-update cursor or a referenced query key, and are never
		// MRI.
		SqlStatementInfo stmtInfo = addStatement(connExecutionHandler, sqlStr, parameterMetaData, resultSetMetaData, stmtKey, cursorName, null /*posUpdateCursor*/, cursorAttributes, 
				sqlStrings, sqlType, /* mri always false for query*/false, definitionTraceInfo, executionTraceInfo, markerMap, null /* no referencedQueryKey for queries*/, 
				elapsedTime, batchElapsedTime, batchCount, maxRows);
		
		return stmtInfo; 
 	}
		 
	public SqlStatementInfo recordNonQueryStmt(ConnectionExecutionHandler connExecutionHandler, String sqlStr, 
			/*ParameterMetaData*/ Object parameterMetaData, /*ResultSetMetaData*/ Object resultSetMetaData, 
			SqlStatementKey stmtKey, String posUpdateCursor, 
			String[] sqlStrings, SqlStatementType sqlType, Boolean isMRI,
			String[][] definitionTraceInfo, String[][] executionTraceInfo, HashMap<String,int[]> markerMap,
			String referencedQueryKey, long elapsedTime, long batchElapsedTime, int batchCount ) throws SQLException { 
		
		
		// Non-query statements have no cursor name or attributes and always pass maxRows 0, so
		// they never raise the stored max rows.
		SqlStatementInfo stmtInfo = addStatement(connExecutionHandler, sqlStr, parameterMetaData, resultSetMetaData, stmtKey, null /*cursorName*/, 
				posUpdateCursor, null /*cursorAttributes*/, sqlStrings, sqlType, isMRI, 
				definitionTraceInfo, executionTraceInfo, markerMap, referencedQueryKey, elapsedTime, batchElapsedTime, batchCount, /*maxRows*/0);
		
		return stmtInfo;
	}
	
	private void addCursorNameToSqlStmtInfoMap (SqlStatementKey stmtKey, String cursorName) {
		// Assumes stmtKey is already in the map; an absent key throws NullPointerException.
		SqlStatementInfoMap_.get(stmtKey).setCursorName(cursorName);
	}
		
	private SqlStatementInfo addStatement(ConnectionExecutionHandler connExecutionHandler, String sqlStr, 
			/*ParameterMetaData*/ Object parameterMetaData, /*ResultSetMetaData*/ Object resultSetMetaData, 
			SqlStatementKey stmtKey, String cursorName, String posUpdateCursor, String cursorAttributes, 
			String[] sqlStrings, SqlStatementType sqlType, Boolean isMRI,
			String[][] definitionTraceInfo, String[][] executionTraceInfo, HashMap<String,int[]> markerMap,
			String referencedQueryKey, long elapsedTime, long batchElapsedTime, int batchCount, int maxRows ) throws SQLException {
		// The stack trace limits come from currentStates_ at the time of this call.
		SqlStatementInfo stmtInfo = createAndStoreStmtInfo(connExecutionHandler, stmtKey, sqlStr, sqlStrings,
				parameterMetaData, resultSetMetaData, cursorName, cursorAttributes, 
				sqlType, isMRI, markerMap, posUpdateCursor, referencedQueryKey,
				definitionTraceInfo, executionTraceInfo, currentStates_.getMaxStackTracesCaptured(), currentStates_.getStackTraceDepth(),
				elapsedTime, batchElapsedTime, batchCount, maxRows);
		return stmtInfo;
		
	}

}
