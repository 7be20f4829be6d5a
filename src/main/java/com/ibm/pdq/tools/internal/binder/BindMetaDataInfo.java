package com.ibm.pdq.tools.internal.binder;

import com.ibm.db2.jcc.DB2Connection;
import com.ibm.db2.jcc.DB2Driver;
import com.ibm.db2.jcc.SQLJColumnMetaData;
import com.ibm.pdq.runtime.exception.DataSQLException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.FileLoader;
import com.ibm.pdq.runtime.internal.PrivilegedActionHelper;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;
import com.ibm.pdq.runtime.internal.parser.EscapeLexer;
import com.ibm.pdq.runtime.internal.proxy.db2.ProxiedDB2ConnectionInvocationHandler;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.db2.DB2ConnectionExecutionHandler;
import com.ibm.pdq.runtime.internal.xml.PDQXmlPackage;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatementSet;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.runtime.statement.StatementDescriptor;
import com.ibm.pdq.tools.DataVersion;
import com.ibm.pdq.tools.internal.PDQDB2Types;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.StatementUtilities;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.regex.Matcher;

import org.w3c.dom.Element;

/**
 * This class is a place holder class to maintain the metadata about the packages and statements that would later be used for binding.
 */

public class BindMetaDataInfo {
	// array to hold the section number of SQL statements
	private int[] bindSectionNum_;
	
	// these are meta-data of SQL input/output parameters and cursor declarations
	private SQLJColumnMetaData[] hostVariableInfo_;
	
	/**
	 * Taken from the lowest-section statement, unless setConsistencyToken overrides it.
	 */
	private byte[] consistencyToken_;

	private String rootPkgName_;

	private String collectionNameFromPdqxmlOrImpl_;

	private StatementDescriptorImpl[] statementDescriptorArray_;
	
	// used for binding to DB2 for z/OS (encoding needed to generate DBRM)
	private String encodingForDBRM_ = null;

	/**
	 * The complete set of statements to bind, including the reserved sections.
	 */

	private String[] bindStatementsIncludesReservedSections_;
	
	// keeps track of meta-data of database including database version information
	private DatabaseMetaData databaseMetaData_ = null;

	protected StaticProfileConstants.DBInfo dbInfo_ = StaticProfileConstants.DBInfo.dummyDBInfo_; // use dummyDBInfo_ null object until we have real one

	protected boolean isDB2ForZOS_ = false; // false until we know otherwise

	protected boolean isDB2ForLUW_ = false; // false until we know otherwise

	private boolean databaseSupportsBinaryTypes_;
	
	private boolean supportsCommentOnPackage_ = true;
	
	private boolean staticReadOnlySet_ = false;

	private boolean bindObjectExistenceSet_ = false;
	
	private boolean dbprotocolSet_ = false;

	private boolean queryBlockProtocolSet_ = false;
	
	private String packageVersion_ = null;
	
	/**
	 * Both maximum lengths are 0 until setDatabaseMetaData runs.
	 */
	private int collectionNameMaxLength_;

	private int pkgNameMaxLength_;
	
	private String grantOption_ = null;
	
	private boolean isDDLPackage_ = false;
	
	private String originalSQLStmtArray_[];
	
	private String[] sqlIdArray_;
	
	// This Element list will represent the attributes which are to be added to the <STMT> element
	private ArrayList<Element> stmtElementList_;
	
	// Must be updated whenever the the Dom Object is modified
	private boolean modifiedDom_ = false;
	
	private PossibleArgs.PredefinedOptionValues invalidSqlAction_ = PossibleArgs.PredefinedOptionValues.CONTINUE;
	
	private boolean forceSingleBindIsolation_ = false;
	
	private SRInfoAboutStatementSet srInfoAboutStatementSet_ = null;
	
	private boolean detectSingleton_ = false;
	
	private String bindOptionsStringFromPureQueryXml_ = null;
	
	// This is the PDQ Xml file (if any) or statement file name that was given on the command line to the utility
    private String xmlFileName_ = null;
    
    // this helps in bind use case to know if the xml file name was given as a fully qualified
    // file name or if it was found in the resource
    private boolean isFileInputNotResource_ = false;

    private String isolationFromPackage_ = null;
    
    private Timestamp pkgCreationTime_ = null;

    // Keep track of any packages that should have been processed but were skipped.  
	private List<String> skippedPackages_ = new ArrayList<String>(); 

	/**
	 * Collection name from the bind options string. When set, it is used instead of
	 * {@link #collectionNameFromPdqxmlOrImpl_}.
	 */
    private String collectionNameFromBindOptionsString_ = null;
    
    private boolean isolationSet_ = false;
    
    private boolean verifyIfPackageExists_ = false;
    
    // This counter will be used to keep track of how many packages were found.
    private int countForPackagesThatExist_ = 0;

    // This counter will be used to keep track of how many packages were not found.
    private int countForPackagesThatDoNotExist_ = 0;
    
    public int programSetVersion_ = 0;
   
    private final PureQueryUtility.UtilityResult utilityResult_ = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SUCCESS);
    
    private int numberOfBindableTrueStatementsToBind_ = 0;
    
    // num of input statements that are not bindable (isBindable=false)
    private int numBindableFalseStatements_ = 0;
    // input statements that are bindable (isBindable=true) but aren't bound
    private List<String> bindableTrueStatementsNotBound_ = null;
    // num of input statements (DDL + non-DDL, bindable + non-bindable)
    private int numInputStatements_ = 0;
    // num of DDL statements
    private int numDDLStatements_ = 0;
    // List of StatementSets that have all bindable=false statements
    private List<String> bindableFalseStatementSetsList_ = new ArrayList<String>();
    
    // List of StatementSets that have no bindable statements but still had some bindable DDL that may need to be counted in the output
    private List<String> bindableStatementSetsWithNoBindableStatementsList_ = new ArrayList<String>();
    
    // The num of StatementSets actually found and processed (i.e. has an Impl class)
    private int numStatementSets_ = 0;
    
    // List of StatementSets that have some bindable=true statements (DDL + non-DDL)
    private List<String> bindableStatementSetsWithBindableStatementsList_ = new ArrayList<String>();
    
    // flag if we found the requested base package name in the set of selected base packages
	private boolean foundRequestedBasePackageName_ = false;
		
	// keeps track of whether this statement set came from impl or xml
	private boolean isImpl_ = false;
	
	// Keeps track of ConfigureWarning values because the utility result is set before they can be logged.
	protected final List<String> configureWarningValues_;
	
	/**
	 * Set by parseCall, reset by parseSQLForStaticExecution, and read by processHostVars for the
	 * same statement.
	 */
	private boolean thisCallHasReturnValue_;
	protected boolean userCaresAboutSpecialRegistersInThisFile_ = true;
	
	private final DB2Connection connectionFromODSTooling_;
	
	private final boolean binderShouldCommitOrRollback_;

	/**
	 * Connections from ODS Tooling must arrive with autoCommit equal to this value.
	 */
	protected static final boolean autoCommitValueNeeded = false;

	/**
	 * Any configure warning values mark the result as completed with warnings as soon as the
	 * object exists, before anything is bound.
	 */
	public BindMetaDataInfo(DB2Connection connectionFromODSTooling, boolean binderShouldCommitOrRollback, ArtifactOptionsSet artifactOptionsSet) {
		super();
		
		this.connectionFromODSTooling_ = connectionFromODSTooling;
		this.binderShouldCommitOrRollback_ = binderShouldCommitOrRollback;
		
		if (null != artifactOptionsSet) {
			this.configureWarningValues_ = artifactOptionsSet.getOptionOrArtifactMultipleValues(PossibleArgs.CONFIGURE_WARNING, true);
			if (null != this.configureWarningValues_ && 0 < this.configureWarningValues_.size()) {
				setUtilityResultType(PureQueryUtility.UtilityResultType.COMPLETED_WITH_WARNINGS,
									 getWarningMessagesForConfigureWarnings(this.configureWarningValues_));
			}
		} else {
			// Without an options set there are no configure warnings, and the field is null rather
			// than empty.
			this.configureWarningValues_ = null;
		}
	}

	/**
	 * The impl class is read first, then database metadata, then the name lengths. The check must
	 * come last because the maximum lengths are 0 until setBindMetaData has run.
	 */
	public void setMetaData(String implClassName, Connection bindConn, String toolsVersion) throws SQLException, IllegalAccessException {
		setInformationFromImplAndCheckVersion(implClassName, toolsVersion);
		setBindMetaData(bindConn);
		validateCollectionAndPackageNameLength(this.collectionNameFromPdqxmlOrImpl_, this.rootPkgName_);
	}

	public void setMetaData(PDQXmlStatementSet pdqXmlStmtSet, Connection bindConn) throws SQLException {
		setInformationFromXML(pdqXmlStmtSet);
		setBindMetaData(bindConn);
		// The name length check runs after setBindMetaData for the same reason: it needs the
		// limits from setDatabaseMetaData.
		checkVersion();
	}

	/**
	 * Fills the per-statement bind arrays in the order of statementDescriptorArray_. That order is
	 * ascending section number after setInformationFrom*. Database metadata is read first because
	 * the builders depend on the database type and version flags.
	 */
	private void setBindMetaData(Connection bindConn) throws SQLException {
		setDatabaseMetaData(bindConn);
		// With no statements, only a warning is logged. The section, bind text and host variable
		// arrays keep their previous values, which are null if never set.
		if (0 == statementDescriptorArray_.length) {
			ToolsLogger.getLogger().log(Level.WARNING, "Statement list is empty. Skipping."); //$NON-NLS-1$
		} else {
			SQLInfoArray sqlParamInfo = new SQLInfoArray(statementDescriptorArray_.length);
			bindSectionNum_ = new int[statementDescriptorArray_.length];
			bindStatementsIncludesReservedSections_ = new String[statementDescriptorArray_.length];
			hostVariableInfo_ = new SQLJColumnMetaData[statementDescriptorArray_.length];
			
			StatementDescriptorImpl stmtDescImpl = null;
			for (int j = 0; j < statementDescriptorArray_.length; j++) {
				stmtDescImpl = statementDescriptorArray_[j];
				if (SqlStatementType.isDDL(stmtDescImpl.getSqlStatementType())) {
					// numDDLStatements_ accumulates across calls and is never reset here.
					++numDDLStatements_;
				}
				bindSectionNum_[j] = stmtDescImpl.getSection();
				// The trailing semicolon is removed before any clause is appended to the text.
				sqlParamInfo.sqlStmtArray[j] = BindLexer.removeFinalSemicolon(stmtDescImpl.getProcessedSql());
				if(stmtDescImpl.isParameterMetaDataPresent()){
					sqlParamInfo.sqlInputParamTypeArray[j] = stmtDescImpl.getParameterMetaDataType(true);
					sqlParamInfo.sqlInputParamPrecisionArray[j] = stmtDescImpl.getParameterMetaDataPrecision();
					sqlParamInfo.sqlInputParamScalesArray[j] = stmtDescImpl.getParameterMetaDataScale();
					sqlParamInfo.sqlInputParamModeArray[j] = stmtDescImpl.getParameterMetaDataMode();
				}
				// Overwritten for every statement, so the field ends up holding the value of the
				// last statement in section order.
				forceSingleBindIsolation_ = stmtDescImpl.isForceSingleBindIsolation();
					
				// Result metadata is recorded only for single-row results, which is what the
				// singleton path in buildCursorEntry reads.
				if(stmtDescImpl.hasSingleRowResult() && stmtDescImpl.isResultSetMetaDataPresent()){
					sqlParamInfo.sqlResultParamTypeArray[j] = stmtDescImpl.getResultSetMetaDataType(true);
					sqlParamInfo.sqlResultParamPrecisionArray[j] = stmtDescImpl.getResultSetMetaDataPrecision();
					sqlParamInfo.sqlResultParamScalesArray[j] = stmtDescImpl.getResultSetMetaDataScale();
				}
				
				// Defaults to 0, meaning output host variables come first. Only getSingleRowQuery
				// changes it.
				int[] indexOutputHostVars = {0};
				if (statementDescriptorArray_[j].isSELECTorVALUESorXQUERYorSINGLEROWQUERY()){
					buildCursorEntry(j, sqlParamInfo, indexOutputHostVars);
				} else if (statementDescriptorArray_[j].getColumnNames() != null) {
					buildAutoGeneratedKeyEntry(j, sqlParamInfo);
				} else {
					buildNonCursorEntry(j, sqlParamInfo);
				}
				// This must follow the build*Entry call for the same j, because both the CALL
				// return value flag and the output start index are taken from that call.
				hostVariableInfo_[j] = processHostVars(sqlParamInfo, j, indexOutputHostVars[0]);
			}
		}
	}

	public boolean packageContainsStatementsToBind() {
		return null != statementDescriptorArray_ && 0 < statementDescriptorArray_.length;
	}

	/**
	 * Derives all database-dependent flags and limits. Until it runs, dbInfo_ is the dummy object,
	 * the LUW/z/OS flags are false and both maximum lengths are 0.
	 */
	public void setDatabaseMetaData(Connection bindConn) throws SQLException {
		DatabaseMetaData dbmd = bindConn.getMetaData();
		databaseMetaData_ = dbmd;
		dbInfo_ = new StaticProfileConstants.DBInfo(dbmd);

		isDB2ForZOS_ = StaticProfileConstants.DatabaseType.DB2forZOS == dbInfo_.databaseType_;
		isDB2ForLUW_ = StaticProfileConstants.DatabaseType.DB2forLUW == dbInfo_.databaseType_;

		databaseSupportsBinaryTypes_ = true;
		// Binary types are never used on LUW. On z/OS they are used from level 9.1.5 on.
		if (isDB2ForLUW_ || (isDB2ForZOS_ && StaticProfileConstants.isDatabaseProductLevelLessThan(dbInfo_, 9, 1, '5'))) {
			databaseSupportsBinaryTypes_ = false;
		}

		// COMMENT ON PACKAGE needs LUW 8.1.0 or later, or z/OS 8.1.5 or later. Other databases
		// keep the default of true.
		if ((isDB2ForLUW_ && !StaticProfileConstants.isDatabaseProductLevelGreaterThanOrEqualTo(dbInfo_, 8, 1, '0')) ||
			(isDB2ForZOS_ && StaticProfileConstants.isDatabaseProductLevelLessThan(dbInfo_, 8, 1, '5'))) {
			supportsCommentOnPackage_ = false;
		}

		if (isDB2ForZOS_ && StaticProfileConstants.isDatabaseProductLevelLessThan(dbInfo_, 8, 1, '5')) {
			encodingForDBRM_ = "Cp037"; // EBCDIC //$NON-NLS-1$
		} else {
			encodingForDBRM_ = "UTF-8";
		}
		
		// maximum collection and package name lengths depend on the database version
		if (isDB2ForLUW_) {
			// LUW 9.5.0 and later allow 128 characters for both names. Earlier levels allow 30 for
			// the collection and 8 for the package.
			if (StaticProfileConstants.isDatabaseProductLevelGreaterThanOrEqualTo(dbInfo_, 9, 5, '0')) {
				collectionNameMaxLength_ = 128;
				pkgNameMaxLength_ = 128;
			} else {
				collectionNameMaxLength_ = 30;
				pkgNameMaxLength_ = 8;
			}
		}

		if (isDB2ForZOS_) {
			// z/OS 8.1.5 and later allow 128 for both. Earlier levels allow 18 for the collection
			// and 8 for the package. On databases other than LUW or z/OS both limits stay 0, but
			// the length checks are skipped there.
			if (StaticProfileConstants.isDatabaseProductLevelGreaterThanOrEqualTo(dbInfo_, 8, 1, '5')) {
				collectionNameMaxLength_ = 128;
				pkgNameMaxLength_ = 128;
			} else {
				collectionNameMaxLength_ = 18;
				pkgNameMaxLength_ = 8;
			}
		}
	}
	
	public DatabaseMetaData getDatabaseMetaData() {
		return databaseMetaData_;
	}

	public int getCollectionNameMaxLength() {
		return collectionNameMaxLength_;
	}

	public int getPkgNameMaxLength() {
		return pkgNameMaxLength_;
	}
	
	/**
	 * A user-supplied cursor name is wrapped in double quotes so its case is kept. Otherwise the
	 * name comes from the section number passed in, not the array index: section 3 gives
	 * DB2JCCCURSOR3.
	 */
	private String getCursorName(StatementDescriptorImpl stmtDesc, int i) {
		if (stmtDesc.getCursorName() != null) {
			return "\"" + stmtDesc.getCursorName() + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			return "DB2JCCCURSOR" + i; //$NON-NLS-1$
		}
	}
	
	// Builds a cursor over SELECT ... FROM FINAL TABLE(...) to return the auto-generated keys
	private void buildAutoGeneratedKeyEntry(int i, SQLInfoArray sqlParamInfo) {
		// Example result: DECLARE DB2JCCCURSOR2 CURSOR FOR SELECT  ID,  TS FROM FINAL TABLE(
		// <insert text> ) followed by the read-only or update clause.
		StringBuffer bindTextStr = new StringBuffer();
		StringBuffer bindSelectTextStr = new StringBuffer();
		int cursorConcurrency = statementDescriptorArray_[i].getConcurrency();
		int cursorHoldability = statementDescriptorArray_[i].getHoldability();
		String cursorname = getCursorName(statementDescriptorArray_[i], bindSectionNum_[i]);
		int cursorType = statementDescriptorArray_[i].getType();
		boolean implSaysToUseStaticRowsetCursor = statementDescriptorArray_[i].isAllowStaticRowsetCursors();
		boolean bindStaticCursorWithRowsetPositioning = StatementUtilities.checkIfShouldUseRowsetCursorInBindAndStaticExecution(implSaysToUseStaticRowsetCursor,
																																 StatementUtilities.doesDatabaseSupportRowsetCursors(this.databaseMetaData_),
																																 true);

		String tempSqlStr;
		bindTextStr.append("DECLARE " + cursorname); //$NON-NLS-1$

		// On DB2 for LUW and z/OS a sensitive scrollable cursor is declared as SENSITIVE STATIC
		// SCROLL. Any other database gets plain SENSITIVE SCROLL.
		if (cursorType == ResultSet.TYPE_SCROLL_SENSITIVE) {
			if (!isDB2ForLUW_ && !isDB2ForZOS_) {
				bindTextStr.append(" SENSITIVE SCROLL"); //$NON-NLS-1$
			} else {
				bindTextStr.append(" SENSITIVE STATIC SCROLL"); //$NON-NLS-1$
			}

		} else if (cursorType == ResultSet.TYPE_SCROLL_INSENSITIVE) {
			bindTextStr.append(" INSENSITIVE SCROLL"); //$NON-NLS-1$
		}
		bindTextStr.append(" CURSOR"); //$NON-NLS-1$
		if (ResultSet.HOLD_CURSORS_OVER_COMMIT == cursorHoldability) {
			bindTextStr.append(" WITH HOLD"); //$NON-NLS-1$
		}

		// Added for rowset cursor support
		if (bindStaticCursorWithRowsetPositioning) {
			bindTextStr.append(" WITH ROWSET POSITIONING "); //$NON-NLS-1$
		}

		bindTextStr.append(" FOR "); //$NON-NLS-1$
		bindSelectTextStr.append("SELECT "); 
		
		// Column names are joined with ", ". The update or read-only clause is applied later to
		// the whole SELECT, not to the inner statement.
		for(int j=0;j<statementDescriptorArray_[i].getColumnNames().length;j++){
			bindSelectTextStr.append(" "+statementDescriptorArray_[i].getColumnNames()[j]);
			if(j<statementDescriptorArray_[i].getColumnNames().length-1)
				bindSelectTextStr.append(", ");
		}
		
		bindSelectTextStr.append(" FROM FINAL TABLE( ");

		tempSqlStr = sqlParamInfo.sqlStmtArray[i];
		
		// if there are input parameters, they must have been renamed to H1, H2, etc., so we have to
		// use this modified SQL to be consistent with the modified parameter list
		if (sqlParamInfo.sqlInputParamTypeArray[i] != null) {
			// The parameter rewrite applies only to the inner statement inside FINAL TABLE.
			tempSqlStr = parseSQLForStaticExecution(sqlParamInfo.sqlStmtArray[i]);
		} 
		bindSelectTextStr.append(tempSqlStr);
		
		bindSelectTextStr.append(") ");
		tempSqlStr = bindSelectTextStr.toString();
		if (cursorConcurrency == ResultSet.CONCUR_UPDATABLE) {
			tempSqlStr = BindLexer.getQueryWithUpdateClause(tempSqlStr);
		} else {
			tempSqlStr = BindLexer.getQueryWithReadOnlyClause(tempSqlStr);
		}

		bindTextStr.append(tempSqlStr);
		bindStatementsIncludesReservedSections_[i] = bindTextStr.toString();
		ToolsLogger.getLogger().log(Level.FINER, bindStatementsIncludesReservedSections_[i]);
	}

	private String parseSQLForStaticExecution(String sql) {
		// Reset for every statement, so a return value seen on an earlier statement does not shift
		// the host variables of this one.
		thisCallHasReturnValue_ = false; // reset flag
		
		// The CALL match is case-insensitive, but the text passed on keeps its case. Any "CALL"
		// substring together with a "{" is enough to try parseCall, which returns text it cannot
		// unwrap unchanged.
		if (sql.toUpperCase().indexOf("CALL") != -1 && sql.indexOf("{") != -1) { //$NON-NLS-1$ //$NON-NLS-2$
			sql = parseCall(sql); // DO NOT CAPITALIZE SQL BECAUSE IDENTIFIERS AND LITERALS MUST BE CASE-SENSITIVE
		}
		
		EscapeLexer lexer = new EscapeLexer(sql);
		
		try{
			sql = lexer.parseSQLTextForStaticExecution();
		}catch(DataSQLException e){
			// The checked DataSQLException is rethrown as an unchecked tools exception that
			// carries the SQL text.
			throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_PARSE_SQL", sql),e, 10056);
		}
		return sql;
	}
	private void buildNonCursorEntry(int i, SQLInfoArray sqlParamInfo) {
		final String multi_row_clause = " FOR :H ROWS ";
		final String not_atomic_clause = " NOT ATOMIC CONTINUE ON SQLEXCEPTION ";
		String bindText = sqlParamInfo.sqlStmtArray[i];

		// if there are input parameters, they must have been renamed to H1, H2, etc., so we have to
		// use this modified SQL to be consistent with the modified parameter list
		if (sqlParamInfo.sqlInputParamTypeArray[i] != null) {
			bindText = parseSQLForStaticExecution(sqlParamInfo.sqlStmtArray[i]);
		}
		SqlStatementType statementType = statementDescriptorArray_[i].getSqlStatementType();
		// Check if we need to change statement for MRI
		if (dbInfo_.supportsMRI_ && statementDescriptorArray_[i].hasMutiRowParameters() && (statementType == SqlStatementType.INSERT || statementType == SqlStatementType.MERGE)) {
			// Multi-row handling applies only when the database supports it, the statement has
			// multi-row parameters, and the statement is INSERT or MERGE.
			if (statementDescriptorArray_[i].getSqlStatementType() == SqlStatementType.INSERT) {
				// Example: "INSERT INTO T VALUES (:H1)" becomes "INSERT INTO T VALUES (:H1) FOR :H
				// ROWS  NOT ATOMIC CONTINUE ON SQLEXCEPTION ".
				bindText += multi_row_clause;
				// Append NOT ATOMIC CONTINUE ON SQLEXCEPTION when executing INSERT statements if needed
				Matcher matcher = StaticProfileConstants.notAtomicCont.matcher(bindText);
				// The NOT ATOMIC clause is appended only if the statement does not already match
				// it, so it never appears twice.
				if (!matcher.find()) {
					bindText += not_atomic_clause;
				}
				// This flag makes processHostVars reserve the extra row count column.
				sqlParamInfo.multiRowIndicatorArray[i] = true;
			} else if (statementDescriptorArray_[i].getSqlStatementType() == SqlStatementType.MERGE){
				bindText = BindLexer.getMergeWithMultiRowClause(bindText);
				sqlParamInfo.multiRowIndicatorArray[i] = true;
			}
		}

		bindStatementsIncludesReservedSections_[i] = bindText;
		ToolsLogger.getLogger().log(Level.FINER, bindStatementsIncludesReservedSections_[i]);
	}

	/**
	 * First two parameters are given as inputs to the function.
	 * 
	 * @param i [input]
	 * @param sqlParamInfo [input]
	 * @param indexOutputHostVars [output] - changed in the function and value is used in processHostVars() functions.
	 */
	private void buildCursorEntry(int i, SQLInfoArray sqlParamInfo, int[] indexOutputHostVars){
		// Builds "DECLARE <cursor> [scroll] CURSOR [WITH HOLD] [WITH ROWSET POSITIONING] FOR
		// <query>" for query statements, or only the rewritten query for singletons.
		String sqlFromImpl = sqlParamInfo.sqlStmtArray[i];

		int cursorConcurrency = statementDescriptorArray_[i].getConcurrency();
		int cursorHoldability = statementDescriptorArray_[i].getHoldability();
		String cursorname = getCursorName(statementDescriptorArray_[i], bindSectionNum_[i]);
		int cursorType = statementDescriptorArray_[i].getType();
		boolean implSaysToUseStaticRowsetCursor = statementDescriptorArray_[i].isAllowStaticRowsetCursors();
		boolean bindStaticCursorWithRowsetPositioning = StatementUtilities.checkIfShouldUseRowsetCursorInBindAndStaticExecution(implSaysToUseStaticRowsetCursor,
																																 StatementUtilities.doesDatabaseSupportRowsetCursors(this.databaseMetaData_),
																																 true);

		String tempSqlStr;
		String bindText = "DECLARE " + cursorname; //$NON-NLS-1$

		if (cursorType == ResultSet.TYPE_SCROLL_SENSITIVE) {
			if (!isDB2ForLUW_ && !isDB2ForZOS_) {
				bindText += " SENSITIVE SCROLL"; //$NON-NLS-1$
			} else {
				bindText += " SENSITIVE STATIC SCROLL"; //$NON-NLS-1$
			}

		} else if (cursorType == ResultSet.TYPE_SCROLL_INSENSITIVE) {
			bindText += " INSENSITIVE SCROLL"; //$NON-NLS-1$
		}
		bindText += " CURSOR"; //$NON-NLS-1$
		if (ResultSet.HOLD_CURSORS_OVER_COMMIT == cursorHoldability) {
			bindText += " WITH HOLD"; //$NON-NLS-1$
		}

		// Added for rowset cursor support
		if (bindStaticCursorWithRowsetPositioning) {
			bindText += " WITH ROWSET POSITIONING "; //$NON-NLS-1$
		}

		bindText += " FOR "; //$NON-NLS-1$
		tempSqlStr = sqlFromImpl;

		// Updatable cursors never take the singleton path, even when the statement has a
		// single-row result.
		if (cursorConcurrency == ResultSet.CONCUR_UPDATABLE) {
			tempSqlStr = BindLexer.getQueryWithUpdateClause(tempSqlStr);
		} else {
			if (statementDescriptorArray_[i].hasSingleRowResult()) {
				// singleton query: no cursor declaration, the result goes into output host variables
				int numOutputHostVars = sqlParamInfo.sqlResultParamTypeArray[i].length;
				
				// Singleton query. getSingleRowQuery rewrites the text so results go into
				// numOutputHostVars output host variables. It also writes into
				// indexOutputHostVars[0] the position where those variables start, and
				// processHostVars depends on that value. This path requires result-set metadata
				// for the statement, since its row length is the output count.
				tempSqlStr = BindLexer.getSingleRowQuery(tempSqlStr, statementDescriptorArray_[i].getSqlStatementType(), numOutputHostVars, indexOutputHostVars);
				// A singleton statement is bound without the DECLARE ... CURSOR FOR prefix built
				// above, so the prefix is dropped here.
				bindText = ""; //$NON-NLS-1$
			} else {
				tempSqlStr = BindLexer.getQueryWithReadOnlyClause(tempSqlStr);
			}
		}

		// In the cursor path the parameter rewrite runs on every statement, after the update,
		// read-only or singleton clause has been added. In the other two builders it runs only
		// when input parameters exist.
		tempSqlStr = parseSQLForStaticExecution(tempSqlStr);

		bindText = bindText + tempSqlStr;
		bindStatementsIncludesReservedSections_[i] = bindText;
		ToolsLogger.getLogger().log(Level.FINER, bindStatementsIncludesReservedSections_[i]);
	}

	/**
	 * Builds the host variable layout for one statement. Every host variable takes two slots: its
	 * value at index 2k and its indicator at 2k+1. Output host variables occupy positions
	 * startIndexOfOutputHostVars up to startIndexOfOutputHostVars + numResultHostVars - 1, and
	 * input parameters fill the remaining positions in order.
	 */
	private SQLJColumnMetaData processHostVars(SQLInfoArray sqlParamInfo, int stmtIndex, int startIndexOfOutputHostVars) {
		SQLJColumnMetaData columnMetaData = null;

		// This reads the flag left by the most recent parseSQLForStaticExecution call. It is only
		// valid for statement j because the build*Entry call for the same statement ran just
		// before. If set, the first input parameter entry (the "?" return value of a CALL) is
		// skipped, so 3 input types yield 2 input host variables.
		int adjustForCallStmtReturnValue = 0;
		if (thisCallHasReturnValue_)
			adjustForCallStmtReturnValue = 1;

		int numInputHostVars = 0;
		if (sqlParamInfo.sqlInputParamTypeArray[stmtIndex] != null) {
			numInputHostVars = sqlParamInfo.sqlInputParamTypeArray[stmtIndex].length - adjustForCallStmtReturnValue;
		}

		int numResultHostVars = 0;
		if (sqlParamInfo.sqlResultParamTypeArray[stmtIndex] != null) {
			numResultHostVars = sqlParamInfo.sqlResultParamTypeArray[stmtIndex].length;
		}

		// Example: 2 input and 1 result host variable give numTotalHostVars = 3 and 6 columns. If
		// the statement was marked multi-row, there are 7 columns, and the last one (index 6) is
		// the row count slot.
		int numTotalHostVars = numInputHostVars + numResultHostVars;
		if(true == sqlParamInfo.multiRowIndicatorArray[stmtIndex]){
			columnMetaData = new SQLJColumnMetaData(numTotalHostVars * 2 + 1);
		} else {
			columnMetaData = new SQLJColumnMetaData(numTotalHostVars * 2);
		}
		
		Short mode;
		
		for (int i = 0; i < numResultHostVars; i++) {
			// Example: with output host variables starting at position 1, result 0 goes to index 2
			// and result 1 goes to index 4.
			int index = (i + startIndexOfOutputHostVars) * 2;
			columnMetaData.sqlNames[index] = "dynamic@" + (index); //$NON-NLS-1$
			// When no result mode is recorded for this statement, mode stays null and
			// setTypeInfoForDB2 leaves the slot's parameter mode untouched.
			mode = (null != sqlParamInfo.sqlResultParamModeArray && null != sqlParamInfo.sqlResultParamModeArray[stmtIndex]) ? 
					Short.valueOf((short)sqlParamInfo.sqlResultParamModeArray[stmtIndex][i]) : null;
			setTypeInfoForDB2(columnMetaData, index, mode, sqlParamInfo.sqlResultParamTypeArray[stmtIndex][i], sqlParamInfo.sqlResultParamScalesArray[stmtIndex][i], sqlParamInfo.sqlResultParamPrecisionArray[stmtIndex][i]);
		}
		
		// i indexes the input metadata arrays. It starts past the CALL return value, if any, and
		// advances only on positions not taken by output host variables. The input mode, scale and
		// precision rows must therefore be at least as long as the type row.
		int i = adjustForCallStmtReturnValue;
		for (int j = 0; j < numTotalHostVars; j++) {
			// Example: with startIndexOfOutputHostVars = 1 and one result host variable among 3 in
			// total, positions 0 and 2 get input parameters 0 and 1.
			if (j < startIndexOfOutputHostVars || j >= (startIndexOfOutputHostVars + numResultHostVars)) {
				int index = j * 2;
				columnMetaData.sqlNames[index] = "p" + index; // assign param names //$NON-NLS-1$
				setTypeInfoForDB2(columnMetaData, index, (short) sqlParamInfo.sqlInputParamModeArray[stmtIndex][i],
						sqlParamInfo.sqlInputParamTypeArray[stmtIndex][i], sqlParamInfo.sqlInputParamScalesArray[stmtIndex][i], sqlParamInfo.sqlInputParamPrecisionArray[stmtIndex][i]);
				i++;
			}
		}		
		
		// This must run after both value loops. Each indicator copies its parameter mode from the
		// value slot just before it (index - 1).
		for (int k = 0; k < numTotalHostVars; k++) { // set indicator hostvars
			int index = k * 2 + 1; // indicator variable
			columnMetaData.nullables[index] = false;
			columnMetaData.sqlLengths[index] = 2;
			columnMetaData.sqlPrecisions[index] = 0;
			columnMetaData.sqlScales[index] = 0;
			columnMetaData.sqlTypes[index] = 501;
			columnMetaData.sqlNames[index] = new String("ind@" + index); //$NON-NLS-1$
			columnMetaData.sqlxParmmodes[index] = columnMetaData.sqlxParmmodes[index - 1];
		}
		
		// extra host variable holding the number of rows for multi-row statements
		if(true == sqlParamInfo.multiRowIndicatorArray[stmtIndex]){
			// The row count slot is always the last column, after all value/indicator pairs. It
			// exists only when buildNonCursorEntry flagged the statement as multi-row.
			int index = columnMetaData.columns-1;
			columnMetaData.nullables[index] = false;
			columnMetaData.sqlLengths[index] = 4;
			columnMetaData.sqlPrecisions[index] = 0;
			columnMetaData.sqlScales[index] = 0;
			columnMetaData.sqlTypes[index] = 496;
			columnMetaData.sqlNames[index] = "numRows";
		}
		
		return columnMetaData;
	}
	
	/**
	 *	Does the mapping from the JDBC type to the DB2 type and set it in the column meta data passed to the function.
	 */
	private void setTypeInfoForDB2( SQLJColumnMetaData columnMetaData, int index, Short mode, int driverType, int scale, int precision ) {
		if( null != mode){
			columnMetaData.sqlxParmmodes[index] = mode;
		}
		PDQDB2Types.mapDriverTypeToDB2TypeInfo(columnMetaData, driverType, index, databaseSupportsBinaryTypes_, scale, precision);
		
		if (columnMetaData.sqlTypes[index] == 484 || columnMetaData.sqlTypes[index] == 485) { // for decimal types
			columnMetaData.sqlPrecisions[index] = precision;
			columnMetaData.sqlScales[index] = scale;
			columnMetaData.sqlLengths[index] = 0;
		}

		if (columnMetaData.sqlTypes[index] == 996 || columnMetaData.sqlTypes[index] == 997) { // for LOBs
			// set precision and scale to 0
			columnMetaData.sqlPrecisions[index] = 0;
			columnMetaData.sqlScales[index] = 0;
		}
	}
	
    /**
     * Strips JDBC call escape braces and an optional leading "? =". Example: "{ ? = CALL P(?) }"
     * returns "CALL P(?)" and sets thisCallHasReturnValue_. "{call p(?)}" returns "call p(?)" and
     * leaves the flag as it was. The text must contain "{", because the first substring uses its
     * index.
     */
    public String parseCall(String sql) {
        // accepts ? = call and {CALL... syntax
		if (!sql.substring(0, sql.indexOf("{")).trim().equals("")) return sql; //$NON-NLS-1$ //$NON-NLS-2$
	    if (!sql.substring(sql.lastIndexOf("}") + 1).trim().equals("")) return sql;
		String tmp = sql.substring(sql.indexOf("{") + 1, sql.lastIndexOf("}")); //$NON-NLS-1$ //$NON-NLS-2$
		tmp = tmp.trim();
		if (tmp.startsWith("?")) {
			//set boolean flag as true
			thisCallHasReturnValue_ = true;
			tmp = tmp.substring(1);
			tmp = tmp.trim();
			// A "?" without "=" is still stripped, and the flag is still set.
			if (tmp.startsWith("=")) { //$NON-NLS-1$
				tmp = tmp.substring(1);
				tmp = tmp.trim();
			}
		}
		return tmp;
	}
    
    /** 
     * Function can throw an unchecked exception if the isolation does not match any of the known isolation levels.
     */
	protected int checkIsolationLevelOptionReturnNumericLevel(String isolation) {
		// An unknown isolation string fails here. A recognized option outside the switch cases
		// fails in the overload below.
		final PossibleArgs.PredefinedOptionValues isolationValue = PossibleArgs.ISOLATION_LEVEL.getOptionValueFromString(isolation);
		if (null == isolationValue) {
			throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_OPT_ISO", isolation.toString()), null, 10687); //$NON-NLS-1$
		}
		return checkIsolationLevelOptionReturnNumericLevel(isolationValue);
	}
	/** 
     * Function can throw an unchecked exception if the isolation does not match any of the known isolation levels.
     * Return Connection.TRANSACTION_NONE when isolation is NC.
     */
	protected int checkIsolationLevelOptionReturnNumericLevel(PossibleArgs.PredefinedOptionValues isolation) {
		// RS and RR map to the literal levels 3 and 4. checkNumericLevelAndReturnIsolation must
		// stay its exact inverse so that every level maps back to the same option.
		switch (isolation) {
		case CS:
			return Connection.TRANSACTION_READ_COMMITTED; 
		case NC:
			return Connection.TRANSACTION_NONE;
		case RS: 
			return 3; 
		case RR:
			return 4; 
		case UR:
			return Connection.TRANSACTION_READ_UNCOMMITTED; 
		default:
			throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_OPT_ISO", isolation.toString()), null, 10287); //$NON-NLS-1$
		}
	}
	/**
	 * Accepts only the five levels produced by checkIsolationLevelOptionReturnNumericLevel. Any
	 * other number throws.
	 */
	protected PossibleArgs.PredefinedOptionValues checkNumericLevelAndReturnIsolation(int isolation) {
		switch (isolation) {
		case Connection.TRANSACTION_NONE:           return PossibleArgs.PredefinedOptionValues.NC; 
		case Connection.TRANSACTION_READ_UNCOMMITTED: return PossibleArgs.PredefinedOptionValues.UR; 
		case Connection.TRANSACTION_READ_COMMITTED:  return PossibleArgs.PredefinedOptionValues.CS; 
		case 3:  return PossibleArgs.PredefinedOptionValues.RS; 
		case 4:     return PossibleArgs.PredefinedOptionValues.RR; 
		default:
			throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_OPT_ISO", isolation), null, 10486); //$NON-NLS-1$
		}
	}

	/**
	 * @param collectionNameFromPdqxmlOrImpl The value of the collection name from pdqxml or impl class file.
	 */
    public void setCollectionNameFromPdqxmlOrImpl(String collectionNameFromPdqxmlOrImpl) {
		this.collectionNameFromPdqxmlOrImpl_ = collectionNameFromPdqxmlOrImpl;
	}

    /**
     * @return {@link #staticReadOnlySet_}
     */
    public boolean isStaticReadOnlySet() {
		return this.staticReadOnlySet_;
	}

	/**
     * @param staticReadOnlySet New value for {@link #staticReadOnlySet_}
     */
    public void setStaticReadOnly(boolean staticReadOnlySet) {
		this.staticReadOnlySet_ = staticReadOnlySet;
	}

	/**
     * @return {@link #dbprotocolSet_}
     */
    public boolean isDbprotocolSet() {
		return this.dbprotocolSet_;
	}

	/**
     * @param dbprotocolSet New value for {@link #dbprotocolSet_} 
     */
    public void setDbprotocol(boolean dbprotocolSet) {
		this.dbprotocolSet_ = dbprotocolSet;
	}
    
    /**
     * @return {@link #queryBlockProtocolSet_}
     */
    public boolean isQueryBlockProtocolSet() {
		return this.queryBlockProtocolSet_;
	}

	/**
     * @param queryBlockProtocolSet New value for {@link #queryBlockProtocolSet_} 
     */
    public void setQueryBlockProtocolSet(boolean queryBlockProtocolSet) {
		this.queryBlockProtocolSet_ = queryBlockProtocolSet;
	}
	
	/**
     * @return {@link #bindObjectExistenceSet_}
     */
    public boolean isBindObjectExistenceSet() {
		return this.bindObjectExistenceSet_;
	}

	/**
     * @param bindObjectExistenceSet New value for {@link #bindObjectExistenceSet_} 
     */
    public void setBindObjectExistence(boolean bindObjectExistenceSet) {
		this.bindObjectExistenceSet_ = bindObjectExistenceSet;
	}
	public byte[] getConsistencyToken() {
		return consistencyToken_;
	}
	
	public String getRootPkgName(){
		return rootPkgName_;
	}
	
	public void setRootPkgName(String rootPkgName) {
		this.rootPkgName_ = rootPkgName;
	}

	public StatementDescriptor[] getStatementDescriptorArray() {
		return statementDescriptorArray_;
	}

	public void setStatementDescriptorArray_(StatementDescriptorImpl[] statementDescriptorArray_) {
		this.statementDescriptorArray_ = statementDescriptorArray_;
	}

	protected String[] getBindStatementsIncludesReservedSections(){				
		return bindStatementsIncludesReservedSections_;
	}
	public int[] getBindSectionNum() {
		return bindSectionNum_;
	}
	public SQLJColumnMetaData[] getHostVariableInfo() {
		return hostVariableInfo_;
	}
	public StaticProfileConstants.DBInfo getDBInfo(){
		return dbInfo_;
	}
	public boolean databaseSupportsBinaryTypes() {
		return databaseSupportsBinaryTypes_;
	}

	public boolean supportsCommentOnPackage() {
		return supportsCommentOnPackage_;
	}

	public String getEncodingForDBRM() {
		return encodingForDBRM_;
	}
	
	public String getPackageVersion() {
		return packageVersion_;
	}

	public void setGrantOptionsList(String grantOptionsList) {
		this.grantOption_ = grantOptionsList;
	}

	public String getGrantOptionsList() {
		return grantOption_;
	}
	
	public void setOriginalSQLStmtArray_(String[] originalSQLArray) {
		this.originalSQLStmtArray_ = originalSQLArray;
	}
	
	public String[] getOriginalSQLStmtArray() {
		return originalSQLStmtArray_;
	}
	
	public void setSqlIdArray(String[] sqlIdArray) {
		this.sqlIdArray_ = sqlIdArray;
	}
	
	public String[] getSqlIdArray() {
		return sqlIdArray_;
	}
	
	/* Nested Classes */
	class SQLInfoArray {
		/**
		 * Parallel arrays indexed by statement position. A row stays null when the statement has
		 * no metadata of that kind.
		 */
		private String[] sqlStmtArray;
		private int [][] sqlInputParamTypeArray; 
		private int [][] sqlInputParamPrecisionArray;
		private int [][] sqlInputParamScalesArray;
		private int [][] sqlInputParamModeArray;
		private int [][] sqlResultParamTypeArray;
		private int [][] sqlResultParamPrecisionArray;
		private int [][] sqlResultParamScalesArray;
		private int [][] sqlResultParamModeArray;
		private boolean[] multiRowIndicatorArray;
		
		SQLInfoArray(int length) {
			sqlInputParamTypeArray = new int[length][];
			sqlInputParamPrecisionArray = new int[length][];
			sqlInputParamScalesArray = new int[length][];
			sqlInputParamModeArray = new int[length][];
			sqlStmtArray = new String [length];
			sqlResultParamTypeArray = new int[length][];
			sqlResultParamPrecisionArray = new int[length][];
			sqlResultParamScalesArray = new int[length][];
			sqlResultParamModeArray = new int[length][];
			multiRowIndicatorArray = new boolean[length];
			
			for(int i =0; i<length; i++)
				multiRowIndicatorArray[i] = false;
		}
	}

	/**
	 * Loads statements, names and token from the pureQuery XML statement set. Only the statements
	 * returned for the binder are kept, but numInputStatements_ counts all of them.
	 */
	private void setInformationFromXML(PDQXmlStatementSet pdqXmlStmtSet) {
		PDQXmlPackage pdqXmlPackage = pdqXmlStmtSet.getPackage();
		numInputStatements_ = pdqXmlStmtSet.getStatements().size();
		statementDescriptorArray_ = pdqXmlStmtSet.getStatementDescriptorsForBinder().toArray(new StatementDescriptorImpl[0]);
		// Example: 10 statements in the set, 7 of them given to the binder, gives 3 bindable=false
		// statements.
		if(null != statementDescriptorArray_){
			// num of bindable=false statements for validate-only == total num of statements - num of bindable=true statements we've collected so far for the array
			numBindableFalseStatements_ = numInputStatements_ - statementDescriptorArray_.length;
		}
		
		// Sorted ascending by section. Comparing by subtraction gives the right order as long as
		// the difference of two section numbers fits in an int.
		Arrays.sort(statementDescriptorArray_, new Comparator<StatementDescriptorImpl>() {
			@Override
			public int compare(StatementDescriptorImpl o1, StatementDescriptorImpl o2) {
				return (o1).getSection() - (o2).getSection();
			}
		});
		
		// Set package version
		packageVersion_ = pdqXmlPackage.getPackageVersion();
		rootPkgName_ = pdqXmlPackage.getPackageName();
		collectionNameFromPdqxmlOrImpl_ = pdqXmlPackage.getCollectionName();
		if(null != statementDescriptorArray_ && 0 < statementDescriptorArray_.length && null != statementDescriptorArray_[0]){
			// The consistency token comes from the first statement after sorting, the one with the
			// lowest section. sqlIdArray_ follows the same sorted order.
			consistencyToken_ = statementDescriptorArray_[0].getConsistencyToken();
			sqlIdArray_ = new String[statementDescriptorArray_.length];
			for( int i =0; i<statementDescriptorArray_.length; i++){
				sqlIdArray_[i] = statementDescriptorArray_[i].getId();
			}
		}
	}
	
	private void checkVersion() {
		if (isDB2ForLUW_ || isDB2ForZOS_) {
			if (this.collectionNameFromPdqxmlOrImpl_.length() > getCollectionNameMaxLength()) {
				throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_COLLECTION_NAME_TOO_LARGE", this.collectionNameFromPdqxmlOrImpl_), null, 10487); //$NON-NLS-1$
			}
			
			// The root package name must be at least one character shorter than the maximum package name length.
			int maxRootPkgNameLength = pkgNameMaxLength_ - 1;
			// Example: with a package name limit of 8, a root name of up to 7 characters passes
			// and 8 fails. With a limit of 128, up to 127 passes.
			if (rootPkgName_.length() > maxRootPkgNameLength) {
				throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_ROOTPKG_NAME_TOO_LARGE",rootPkgName_), null, 10488); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Loads the impl class with static initialization, so its static descriptor fields are
	 * populated before they are read below.
	 */
	public void setInformationFromImplAndCheckVersion(String implClassName, String toolsVersion) throws IllegalAccessException {
		Class<?> cls = null;
		try {
			// A class loader held by FileLoader.binderClassLoader takes precedence. Otherwise the
			// loader of this class is used, obtained in a privileged block under a security
			// manager.
			cls = Class.forName(implClassName, true, (FileLoader.binderClassLoader.get() != null) ? FileLoader.binderClassLoader.get():
																								   getClassloader(BindMetaDataInfo.class));
		} catch (ClassNotFoundException e) {
			// The message also names the class with its last four characters removed.
			throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_LD_IMPL", implClassName, implClassName.substring(0, implClassName.length() - "Impl".length())), e, 10388); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String generatorVersion = null;
		String generatorVersionFieldName = "generatorVersion"; //$NON-NLS-1$

		// for first-level data member in impl class file
		ArrayList<StatementDescriptorImpl> stmtDescList = new ArrayList<StatementDescriptorImpl>();
		
		Field[] fields = cls.getDeclaredFields(); // reflection
		// Fields are read with field.get on the Class object, which works only for static fields.
		// A field that is not accessible throws IllegalAccessException to the caller.
		for (Field field : fields) {
			// check for data members
			if (StatementDescriptor.class.isAssignableFrom(field.getType())) {
				// field is an object of type StatementDescriptor
				StatementDescriptorImpl stmtDesc = (StatementDescriptorImpl)(field.get(cls));
				stmtDescList.add(stmtDesc);
			} else if ("generatorVersion".equals(field.getName())) { //$NON-NLS-1$
				generatorVersion = (String) field.get(String.class);
			} else if ("packageVersion".equals(field.getName())) { //$NON-NLS-1$
				packageVersion_ = (String) field.get(String.class);
			} else if ("identifier".equals(field.getName())) { //$NON-NLS-1$
				rootPkgName_ = (String) field.get(String.class);
			} else if ("collection".equals(field.getName())) { //$NON-NLS-1$
				collectionNameFromPdqxmlOrImpl_ = (String) field.get(String.class);
			}
		}
		
		numInputStatements_ = stmtDescList.size();
		// generatorVersion is mandatory. packageVersion, identifier and collection are optional
		// and leave the earlier values in place when absent.
		if (null == generatorVersion) {
			throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_BIND_FAIL_FIELD_NOT_FOUND", generatorVersionFieldName, cls.getCanonicalName()), null, 10326); //$NON-NLS-1$ 
		}
		
		// Compare the generator version with version of tool
		DataVersion versionCheck = new DataVersion();
		// An incompatible generator version stops processing here, before any statement array is
		// built.
		versionCheck.checkCompatibleGeneratorVersion(toolsVersion, generatorVersion);
		
		statementDescriptorArray_ = stmtDescList.toArray(new StatementDescriptorImpl[0]);
		
		// sort the statements by section number
		Arrays.sort(statementDescriptorArray_, new Comparator<StatementDescriptorImpl>() {
			@Override
			public int compare(StatementDescriptorImpl o1, StatementDescriptorImpl o2) {
				return (o1).getSection() - (o2).getSection();
			}
		});		
		if(0 < statementDescriptorArray_.length && null != statementDescriptorArray_[0]){		
			
			final StatementDescriptorImpl descriptor = statementDescriptorArray_[0];
			consistencyToken_ = descriptor.getConsistencyToken();
			
			sqlIdArray_ = new String[statementDescriptorArray_.length];
			for( int i =0; i<statementDescriptorArray_.length; i++){
				// For impl classes the statement id is the method name with its parameter types,
				// not a separate id.
				sqlIdArray_[i] = statementDescriptorArray_[i].getMethodNameAndParameterTypesString();
			}
		}	
	}
	
	/**
	 * Setup db2 connection named <code>db2Connection</code> and return that.
	 * 	
	 * @param artifactOptionsSet - possible and default arg group for this utility.
	 * 
	 * @return valid connection object named <code>db2Connection</code>.
	 * 
	 * Throws unchecked exception if connection object is null.
	 */
	protected DB2Connection getDB2ConnectionForBindAndUnsetAutoCommit(ArtifactOptionsSet artifactOptionsSet) {
		// DB2 Connection object to return from this function when needed or passed in from ODS Tooling.
    	DB2Connection db2Connection;
		// A connection from ODS Tooling is used as is and must already have autoCommit off.
		// Otherwise a new connection is opened from the URL, user and password options, and
		// artifactOptionsSet must then be non-null.
		try {
			if (null != this.connectionFromODSTooling_) {
				// A connection passed in from ODS Tooling must already have autoCommit turned off.
				if (BindMetaDataInfo.autoCommitValueNeeded != this.connectionFromODSTooling_.getAutoCommit()) {
					// The supplied connection is only checked, never changed.
					throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_CONNECTION_AUTOCOMMIT_WRONG", this.connectionFromODSTooling_.getAutoCommit(), BindMetaDataInfo.autoCommitValueNeeded), null, 10839); //$NON-NLS-1$ 
				}
				db2Connection = this.connectionFromODSTooling_;
			} else {
				// If connection is not already set, then connect with the DB2 driver.
	            final DB2Driver driver = new DB2Driver();

	            String url = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.URL);
	            String username = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.USERNAME);
	            String password = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.PASSWORD);
				// URL, user and password are all required, unless the URL mentions
				// kerberosServerPrincipal or securityMechanism. In that case missing credentials
				// are allowed and sent only when present.
				if ((null == username || 1 > username.length() || null == password || 1 > password.length() || null == url || 1 > url.length()) 
						&& (url == null || (!url.contains("kerberosServerPrincipal") && !url.contains("securityMechanism")))) {
					throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_DATABASE_CONNECTION_PROP"), null, 10336); //$NON-NLS-1$ 
				}
	    	    Properties info = new Properties();
	    	    if (username != null && username.length() > 0) {
	    			info.put("user", username); //$NON-NLS-1$
	    	    }
	    		if (password != null && password.length() > 0) {
	    			info.put("password", password); //$NON-NLS-1$
	    	    }
	    		// Check if the property was already set in the url string
	    		if (url != null && !url.contains("retrieveMessagesFromServerOnGetMessage")) { //$NON-NLS-1$
	    			// These properties are added only when the URL does not already name them, so
	    			// a value in the URL wins.
	    			info.put("retrieveMessagesFromServerOnGetMessage", "true"); //$NON-NLS-1$ //$NON-NLS-2$
	    		}
	    		// Add monitorEnabled property if it was not already set in the url string
	    		if (url != null && !url.contains("monitorEnabled")) {
	    			info.put("monitorEnabled", "2"); //$NON-NLS-1$ //$NON-NLS-2$
	    		}
				ToolsLogger.getLogger().log(Level.FINEST, "connecting to database " + url);
				// unwrap connection, get the underlying connection and set its autoCommit to false
				db2Connection = getConnectionWithoutProxy((DB2Connection) driver.connect(url, info));
				// Driver.connect returns null for a URL it does not accept. That case falls
				// through to the null check below.
				if (null != db2Connection) {
					// autoCommit is turned off on the unwrapped connection, so the physical
					// connection is the one changed.
					db2Connection.setAutoCommit(false);
				}
			}
		} catch (SQLException e) {
			throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_BIND_NOCONN"), e, 10338); //$NON-NLS-1$
		}
		if (null == db2Connection) {
			throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_BIND_NOCONN"), null, 10390); //$NON-NLS-1$
		}
		return db2Connection;
	}

	/**
	 * Unwraps the connection and gets the underlying connection.
	 * @param connection The DB2Connection to return with any proxy connections removed.
	 * @return The already-unwrapped DB2Connection
	 */
	protected static DB2Connection getConnectionWithoutProxy(DB2Connection connection) {
		// At most two proxy layers are removed. If unwrapping yields null, the connection passed
		// in is returned, and a null argument returns null.
		Connection connectionWithoutProxy = null;

        DB2Connection db2ConnectionWithoutProxy;
		if (null == connection) {
        	db2ConnectionWithoutProxy = connection;
        } else if (connection instanceof Proxy) {
        	InvocationHandler connHandler = Proxy.getInvocationHandler(connection);
            
            if (connHandler instanceof ConnectionExecutionHandler) {
                // Get the connection from the handler
            	connectionWithoutProxy = ((DB2ConnectionExecutionHandler)connHandler).getPhysicalConnection();
            } else if (connHandler instanceof ProxiedDB2ConnectionInvocationHandler) {
            	connectionWithoutProxy = ((ProxiedDB2ConnectionInvocationHandler)connHandler).getWrappedConnection();
                // if the wrapped connection is itself a proxy, unwrap it once more
                if ( connectionWithoutProxy instanceof Proxy ) {
                    connHandler = Proxy.getInvocationHandler(connectionWithoutProxy);
                    if (connHandler instanceof DB2ConnectionExecutionHandler) {
                    	connectionWithoutProxy = ((DB2ConnectionExecutionHandler)connHandler).getPhysicalConnection();
					}
                }
            }
            if (null != connectionWithoutProxy) {
	            db2ConnectionWithoutProxy = (DB2Connection) connectionWithoutProxy;
			} else {
	        	db2ConnectionWithoutProxy = connection;
			}
		} else {
        	db2ConnectionWithoutProxy = connection;	// Don't unwrap connection.
		}
        return db2ConnectionWithoutProxy;
	}

	protected void cleanupDB2Connection(DB2Connection db2Connection) {
		try {
			// Only connections opened by this class are closed. A connection from ODS Tooling is
			// left open, and errors on close are ignored.
			if (null != db2Connection && null == this.connectionFromODSTooling_ && !db2Connection.isClosed()) { // db2Connection may be null here
				db2Connection.close();
			}
		} catch (SQLException ignore) { //NOPMD

		}
	}

	protected void setAutoCommitIfUserAllowsCommits(DB2Connection connection, boolean autoCommit) throws SQLException {
		// Commit, rollback and autoCommit changes happen only when the binder was allowed to
		// manage the transaction.
		if (this.binderShouldCommitOrRollback_) {
			connection.setAutoCommit(autoCommit);
		}
	}

	protected void commitIfUserAllowsCommits(DB2Connection connection) throws SQLException {
		if (this.binderShouldCommitOrRollback_) {
			connection.commit();
		}
	}

	protected void rollbackIfUserAllowsRollbacks(DB2Connection connection) throws SQLException {
		// Rollback is also skipped for null or closed connections, so it can run in cleanup paths.
		if (this.binderShouldCommitOrRollback_ && null != connection && !connection.isClosed()) {
			connection.rollback();
		}
	}
	
	protected void setBindStatementsIncludesReservedSections(String[] bindStatements) {
		bindStatementsIncludesReservedSections_ = bindStatements;
	}
	
	public void setPkgVersion(String pkgVersion) {
		this.packageVersion_ = pkgVersion;
	}
	
	public void setConsistencyToken(byte[] conToken) {
		this.consistencyToken_ = conToken;
	}
	
	public void setSRInfoAboutStatementSet(SRInfoAboutStatementSet srInfoAboutStatementSet) {
		this.srInfoAboutStatementSet_ = srInfoAboutStatementSet;
	}
	
	public SRInfoAboutStatementSet getSRInfoAboutStatementSet() {
		return srInfoAboutStatementSet_;
	}
		
	/**
	 * Returns null when there are no values. Otherwise it returns one message per value, in input
	 * order.
	 */
	private static String getWarningMessagesForConfigureWarnings(List<String> configureWarningValues) {
		if (null != configureWarningValues && 0 < configureWarningValues.size()) {
			final StringBuilder buffer = new StringBuilder();
			for (String configureWarningValueString : configureWarningValues) {
				final PossibleArgs.PredefinedOptionValues configureWarningValue = PossibleArgs.CONFIGURE_WARNING.getOptionValueFromString(configureWarningValueString);
				final String message;
				// An unrecognized value produces a warning message, not an error.
				if (null == configureWarningValue) {
					message = Messages.getText("WARN_CONFIGUREWARNING_VALUENOTRECOGNIZED", configureWarningValueString, PossibleArgs.CONFIGURE_WARNING.externalOptionName()); //$NON-NLS-1$ 
				} else {
					switch (configureWarningValue) {
					case INCREMENTAL_SPECIAL_REGISTER_VALUES_PRESENT:
						message = Messages.getText("WARN_CONFIGUREWARNING_INCREMENTALSPECIALREGISTERVALUESPRESENT", configureWarningValue.getOptionValue(), PossibleArgs.CONFIGURE_WARNING.externalOptionName()); //$NON-NLS-1$ 
						break;
					case SPECIAL_REGISTER_VALUES_SET_MISSING:
						message = Messages.getText("WARN_CONFIGUREWARNING_SPECIALREGISTERVALUESSETMISSING", configureWarningValue.getOptionValue(), PossibleArgs.CONFIGURE_WARNING.externalOptionName()); //$NON-NLS-1$ 
						break;
					case SPECIAL_REGISTER_GROUPING_INCONSISTENT:
						message = Messages.getText("WARN_CONFIGUREWARNING_SPECIALREGISTERGROUPINGINCONSISTENT", configureWarningValue.getOptionValue(), PossibleArgs.CONFIGURE_WARNING.externalOptionName()); //$NON-NLS-1$ 
						break;
					case MULTIPLE_SPECIAL_REGISTER_VALUES_SETS:
						message = Messages.getText("WARN_CONFIGUREWARNING_MULTIPLESPECIALREGISTERVALUESSETS", configureWarningValue.getOptionValue(), PossibleArgs.CONFIGURE_WARNING.externalOptionName()); //$NON-NLS-1$ 
						break;
					// A recognized value outside the four handled cases is an internal error.
					default:
						throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", configureWarningValue), null, 11076); //$NON-NLS-1$
					}
				}
				
				// Messages are separated by a blank line: two CRLFs between entries and none at
				// the end.
				if (0 < buffer.length()) {
					buffer.append(XmlTags.CRLF).append(XmlTags.CRLF);
				}
				buffer.append(message);
			}
			return buffer.toString();
		}
		return null;
	}

	public void setSectionNumber(int[] secNum) {
		this.bindSectionNum_ = secNum;
	}

	public void setHostVariableInfo(SQLJColumnMetaData[] hostVariableInfo) {
		this.hostVariableInfo_ = hostVariableInfo;
	}
	
	public void setIsDDLPackage(boolean isDDLPackage) {
		this.isDDLPackage_ = isDDLPackage;
	}
	
	public boolean getIsDDLPackage() {
		return this.isDDLPackage_;
	}
	
	protected void validateCollectionAndPackageNameLength(String collectionName, String rootPkgName) {
		// Only DB2 for LUW and z/OS are checked. For other databases any length is accepted.
		if (isDB2ForLUW_ || isDB2ForZOS_) {
			if (collectionName.length() > getCollectionNameMaxLength()) {
				throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_COLLECTION_NAME_TOO_LARGE", collectionName), null, 10497); //$NON-NLS-1$
			}
			
			// The root package name must be at least one character shorter than the maximum package name length.
			int maxPkgNameLength = getPkgNameMaxLength() - 1;
			// Same rule as checkVersion: the limit is the maximum package name length minus one,
			// so 8 allows 7 characters.
			if (rootPkgName.length() > maxPkgNameLength) {
				throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_ROOTPKG_NAME_TOO_LARGE", rootPkgName), null, 10498); //$NON-NLS-1$
			}
		}
	}
	
   /*
    * Get the originalSQLText information for the specific sql statement
    * @param Index of the sql statement to be sent to client
    * @return Original SQL Text of the statement represented by the index
    */
    public String getOriginalSQLText(int stmtNumber) {
    	String oriSql = null;
		// stmtNumber is 1-based: 1 returns the first entry. Numbers above the array length give
		// null, and 0 or less is outside the array. The original SQL array takes precedence over
		// the processed SQL of the descriptors.
		if (this.getOriginalSQLStmtArray() != null && getOriginalSQLStmtArray().length > 0) {
			if (stmtNumber <= getOriginalSQLStmtArray().length)
				oriSql = this.getOriginalSQLStmtArray()[stmtNumber - 1];
		} else if (this.getStatementDescriptorArray() != null && this.getStatementDescriptorArray().length > 0) {
			if (stmtNumber <= statementDescriptorArray_.length)
				oriSql = this.getStatementDescriptorArray()[stmtNumber - 1].getProcessedSql();
		}
		
    	return oriSql;
    }
    /*
     * Get the SQLID information for the specific sql statement
     * @param Index of the sql statement to be sent to client
     * @return SQLID value for the statement represented by the index
     */
    public String getSQLIDInformation(int stmtIndex) {
    	String sqlId = null;
    	// stmtIndex is 1-based, with the same bounds as getOriginalSQLText.
    	if (this.getSqlIdArray() != null && this.getSqlIdArray().length > 0) {
    		if (stmtIndex <= this.getSqlIdArray().length)
    			sqlId = this.getSqlIdArray()[stmtIndex - 1];
    	}
    	return sqlId;
    }

	public boolean isForceSingleBindIsolation() {
		return forceSingleBindIsolation_;
	}
	
	public void setForceSingleBindIsolation(boolean forceSingleBindIsolation) {
		forceSingleBindIsolation_ = forceSingleBindIsolation;
	}
	
	public void setXmlFileName(String xmlFileName) {
		xmlFileName_ = xmlFileName;
	}

	public String getXmlFileName() {
		return xmlFileName_;
	}
	
	/**
	 * @param isolationFromPackage The isolation level of the package.
	 */
	public void setIsolationFromPackage(String isolationFromPackage) {
		isolationFromPackage_ = isolationFromPackage;
	}

	/**
	 * @return {@link #isolationFromPackage_}
	 */
	public String getIsolationFromPackage() {
		return isolationFromPackage_;
	}
	
	/**
	 * @return {@link #pkgCreationTime_}
	 */
	public Timestamp getPkgCreationTime() {
		return pkgCreationTime_;
	}

	/**
	 * @param pkgCreationTime New value for {@link #pkgCreationTime_}
	 */
	public void setPkgCreationTime(Timestamp pkgCreationTime) {
		this.pkgCreationTime_ = pkgCreationTime;
	}

    /**
     * Keep track of any packages that should have been processed but were skipped.
     * @return {@link #skippedPackages_}
     */
    public List<String> getSkippedPackages() {
        return skippedPackages_;
    }

    /**
     * Add to skippedPackages_
     * @param skippedPackage The package to add to {@link #skippedPackages_}
     */
    public void addSkippedPackages(String skippedPackage) {
        skippedPackages_.add(skippedPackage);
    }
    
    /**
     * Returns the collection name to use, which is
     * collectionNameFromBindOptionsString_ if it is set or collectionNameFromPdqxmlOrImpl_ if not.
     * @return see description.
     */
    public String getCollectionNameToUse() {
        if (null != collectionNameFromBindOptionsString_) {
            return collectionNameFromBindOptionsString_;
        } else {
            return collectionNameFromPdqxmlOrImpl_;
        }
    }

    /**
     * @param collectionNameFromBindOptionsString New value for {@link #collectionNameFromBindOptionsString_}
     */
    public void setCollectionNameFromBindOptionsString(String collectionNameFromBindOptionsString) {
        collectionNameFromBindOptionsString_ = collectionNameFromBindOptionsString;
    }
    
	public boolean isIsolationSet() {
		return isolationSet_;
	}

	public void setIsolation(boolean isolationSet) {
		this.isolationSet_ = isolationSet;
	}

    /**
     * @return {@link #verifyIfPackageExists_}
     */
    public boolean isVerifyIfPackageExists() {
        return verifyIfPackageExists_;
    }

    /**
     * @param verifyIfPackageExists Value for {@link #verifyIfPackageExists_}
     */
    public void setVerifyIfPackageExists( boolean verifyIfPackageExists ) {
        verifyIfPackageExists_ = verifyIfPackageExists;
    }

	/**
	 * @return {@link #countForPackagesThatExist_}
	 */
	public int getCountForPackagesThatExist() {
		return countForPackagesThatExist_;
	}


	/**
	 * Increment {@link #countForPackagesThatExist_} by one.
	 */
	public void incrementCountForPackagesThatExist() {
		countForPackagesThatExist_++;
	}

	/**
	 * @return {@link #countForPackagesThatDoNotExist_}
	 */
	public int getCountForPackagesThatDoNotExist() {
		return countForPackagesThatDoNotExist_;
	}


	/**
	 * Increment {@link #countForPackagesThatDoNotExist_} by one.
	 */
	public void incrementCountForPackagesThatDoNotExist() {
		countForPackagesThatDoNotExist_++;
	}

	/**
	 * @param newType The new result type to set in {@link #utilityResult_}.
	 * @param newReason New value for message in {@link #utilityResult_}.
	 */
	public void setUtilityResultType(PureQueryUtility.UtilityResultType newType, String newReason) {
		utilityResult_.downgradeUtilityResultType(newType, newReason);
	}
	
	/**
	 * @return The utilityResult_ field.
	 */
	public PureQueryUtility.UtilityResult getUtilityResult() {
		return utilityResult_;
	}

	/**
	 * Obtains the bindOptionsString to use, prioritizing the string from the command-line or options file first and then defaulting to the binding options string from the pureQuery XML file, if any, second.
	 * 
	 * @return see description.
	 */
	public String getBindOptionsStringToUse(ArtifactOptionsSet artifactOptionsSet) {
		final String bindOptionsStringFromCommandLineOrOptionsFile = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.BIND_OPTIONS);
		return null != bindOptionsStringFromCommandLineOrOptionsFile ?
				bindOptionsStringFromCommandLineOrOptionsFile :
				bindOptionsStringFromPureQueryXml_;
	}
	
	/**
	 * Sets the {@link #bindOptionsStringFromPureQueryXml_} field to the string passed in.
	 * 
	 * @param bindOptionsStringFromPureQueryXml The bind options string read from the XML.
	 */
	protected void setBindOptionsStringFromPureQueryXml(String bindOptionsStringFromPureQueryXml) {
		bindOptionsStringFromPureQueryXml_ = bindOptionsStringFromPureQueryXml;
	}
	
	/**
	 * @return {@link #numBindableFalseStatements_}
	 */
	public int getNumBindableFalseStatements() {
		return numBindableFalseStatements_;
	}
	
	/**
	 * Increment {@link #numBindableFalseStatements_}.
	 */
	public void incrementNumBindableFalseStatements() {
		++numBindableFalseStatements_;
	}
	
	/**
	 * @return size of {@link #bindableTrueStatementsNotBound_}, or 0 if it is null
	 */
	public int getNumBindableTrueStatementsNotBound() {
		// The list is created lazily, so a count of 0 also covers the case where it was never
		// created.
		return null == bindableTrueStatementsNotBound_ ? 0 : bindableTrueStatementsNotBound_.size();
	}
	
	public List<String> getBindableTrueStatementsNotBound() {
		return bindableTrueStatementsNotBound_;
	}
	
	public void addBindableTrueStatementsNotBound(String reasonSqlStatementNotBound) {
		if (null == bindableTrueStatementsNotBound_) {
			bindableTrueStatementsNotBound_ = new ArrayList<String>();
		}

		bindableTrueStatementsNotBound_.add(reasonSqlStatementNotBound);
		
		// Every statement reported as not bound marks the result as completed with warnings.
		setUtilityResultType(PureQueryUtility.UtilityResultType.COMPLETED_WITH_WARNINGS, Messages.getText("WARN_ISBINDABLE_TRUE_NOT_BOUND", "isBindable", "true")); //$NON-NLS-1$
	}
	
	/**
	 * @return {@link #numInputStatements_}
	 */
	public int getNumInputStatements() {
		return numInputStatements_;
	}
	
	/**
	 * @param numStatements New value for numInputStatements_
	 */
	public void setNumInputStatements(int numStatements) {
		numInputStatements_ = numStatements;
	}
	
	/**
	 * Increment {@link #numDDLStatements_}.
	 */
	public void incrementNumDDLStatements() {
		++numDDLStatements_;
	}
	
	/**
	 * @return {@link #numDDLStatements_}
	 */
	public int getNumDDLStatements() {
		return numDDLStatements_;
	}
	
	/**
	 * @param numDDLStatements New value for numDDLStatements_
	 */
	public void setNumDDLStatements(int numDDLStatements) {
		numDDLStatements_ = numDDLStatements;
	}

	/**
	 * @param numberOfBindableTrueStatementsToBind Sets {@link #numberOfBindableTrueStatementsToBind_}.
	 */
	public void setNumberOfBindableTrueStatementsToBind(int numberOfBindableTrueStatementsToBind) {
		numberOfBindableTrueStatementsToBind_ = numberOfBindableTrueStatementsToBind;
	}
	
	/**
	 * @return {@link #numberOfBindableTrueStatementsToBind_}
	 */
	public int getNumberOfBindableTrueStatementsToBind() {
		return numberOfBindableTrueStatementsToBind_;
	}

	/**
	 * @param statementSetBasePackageName The package name of the package set that has all bindable=false statements, to add to {@link #bindableFalseStatementSetsList_}
	 */
	public void addBindableFalseStatementSet(String statementSetBasePackageName) {
		bindableFalseStatementSetsList_.add(statementSetBasePackageName);

	}
	
	/**
	 * @return Returns {@link #bindableFalseStatementSetsList_}
	 */
	public List<String> getBindableFalseStatementSetsList() {
		return bindableFalseStatementSetsList_;
	}
	
	/**
	 * @param statementSetBasePackageName The package name of the package set that has no bindable=true statements but still has some DDL, to add to {@link #bindableStatementSetsWithNoBindableStatementsList_}
	 */
	public void addBindableStatementSetWithNoBindableStatements(String statementSetBasePackageName) {
		bindableStatementSetsWithNoBindableStatementsList_.add(statementSetBasePackageName);
	}
	
	/**
	 * @return Returns {@link #bindableStatementSetsWithNoBindableStatementsList_}
	 */
	public List<String> getBindableStatementSetsWithNoBindableStatementsList() {
		return bindableStatementSetsWithNoBindableStatementsList_;
	}
	
	/**
	 * @param numStatementSets New value for {@link #numStatementSets_}
	 */
	public void setNumStatementSets(int numStatementSets) {
		numStatementSets_ = numStatementSets;
	}

	/**
	 * @return {@link #numStatementSets_}
	 */
	public int getNumStatementSets() {
		return numStatementSets_;
	}
	
	/**
	 * @param statementSetBasePackageName The package name of the package set that has some bindable statements (DDL or otherwise) to add to {@link #bindableStatementSetsWithBindableStatementsList_}
	 */
	public void addBindableStatementSetWithBindableStatements(String statementSetBasePackageName) {
		bindableStatementSetsWithBindableStatementsList_.add(statementSetBasePackageName);
	}

	/**
	 * @return {@link #bindableStatementSetsWithBindableStatementsList_}
	 */
	public List<String> getBindableStatementSetsWithBindableStatementsList() {
		return bindableStatementSetsWithBindableStatementsList_;
	}
	
	/**
	 * @param found New value for {@link #foundRequestedBasePackageName_}
	 */
	public void foundRequestedBasePackageName(boolean found) {
		foundRequestedBasePackageName_ = found;
	}
	/**
	 * @return {@link #foundRequestedBasePackageName_}
	 */
	public boolean isRequestedBasePackageNameFound() {
		return foundRequestedBasePackageName_;
	}
	
	/**
	 * @param isImpl New value for {@link #isImpl_}
	 */
	public void setIsImpl(boolean isImpl) {
		isImpl_ = isImpl;
	}
	/**
	 * @return {@link #isImpl_}
	 */
	public boolean isImpl() {
		return isImpl_;
	}
	
	// make sure file exists and is writable
	public boolean isWritableFile(String fileName) {
		final File file = new File(fileName);
		// Existence is checked before writability. Both checks run in privileged blocks.
		boolean retCode = AccessController.doPrivileged(PrivilegedActionHelper.doesFileExist(file)).booleanValue();
		if (retCode) {
			retCode = AccessController.doPrivileged(PrivilegedActionHelper.canWriteFile(file)).booleanValue();
			if (retCode) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Used to indicate whether input file was located as fully qualified file name or if
	 * it needed to be read as a resource
	 * @return {@link #isFileInputNotResource_}
	 */
	public boolean isFileInputNotResource() {
		return isFileInputNotResource_;
	}
	
	/**
	 * @param isFileInputNotResource New value for {@link #isFileInputNotResource_}
	 */
	public void setFileInputNotResource(boolean isFileInputNotResource) {
		isFileInputNotResource_ = isFileInputNotResource;
	}

	
	/**
	 * Represents the attributes which are to be added to the <STMT> element
	 * @return stmtElementList_
	 */
	public ArrayList<Element> getStmtElementList() {
		return stmtElementList_;
	}

	/**
	 * @param stmtAttribList New value for {@link #stmtElementList_}
	 */
	public void setStmtElementList(ArrayList<Element> stmtAttribList ) {
		stmtElementList_ = stmtAttribList;
	}
	
	/**
	 * @return modifiedDom_
	 */
	public boolean isModifiedDom() {
		return modifiedDom_;
	}

	/**
	 * @param modifiedDom New value for {@link #modifiedDom_}
	 */
	public void setModifiedDom(boolean modifiedDom) {
		this.modifiedDom_ = modifiedDom;
	}

	/**
	 * Gets the invalidSqlAction_ to use
	 *  
	 * @return see description.
	 */
	public PossibleArgs.PredefinedOptionValues getInvalidSqlAction() {		
		return invalidSqlAction_;
	}
	
	/**
	 * Sets the {@link #invalidSqlAction_} field 
	 */
	public void setInvalidSqlAction( PossibleArgs.PredefinedOptionValues invalidSql ) {		
		// A null action falls back to CONTINUE, so invalidSqlAction_ is never null.
		this.invalidSqlAction_ = null == invalidSql ? PossibleArgs.PredefinedOptionValues.CONTINUE : invalidSql; // not given: CONTINUE
	}
	
	/**
	 * Returns whether the invalid SQL has to be updated or not
	 */
	public boolean isInvalidSqlAction(){
		// Only MARK_INVALID and REMOVE count as actions that change the invalid SQL.
		return (invalidSqlAction_.equals(PossibleArgs.PredefinedOptionValues.MARK_INVALID) || invalidSqlAction_.equals(PossibleArgs.PredefinedOptionValues.REMOVE)); 
	} 
	
	private static ClassLoader getClassloader(final Class<?> className) {
		if (DataProperties.runningUnderSecurityManager_) {
			return AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
				public ClassLoader run() {
					return className.getClassLoader();
				}
			});			
		}
		return className.getClassLoader(); 
	}
	
	/**
	 * Get detectSingleton_ field.
	 */
	public boolean isDetectSingleton() {
		return detectSingleton_;
	}
	
	/**
	 * Set detectSingleton_ field.
	 */
	public void setDetectSingleton( boolean detectSingleton ) {
		this.detectSingleton_ = detectSingleton;
	}
	
}
