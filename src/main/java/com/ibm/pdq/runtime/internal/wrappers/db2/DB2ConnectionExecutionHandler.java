package com.ibm.pdq.runtime.internal.wrappers.db2;

import com.ibm.db2.jcc.DB2BaseDataSource;
import com.ibm.db2.jcc.DB2Connection;
import com.ibm.db2.jcc.DB2SystemMonitor;
import com.ibm.db2.jcc.SQLJColumnMetaData;
import com.ibm.db2.jcc.SQLJConnection;
import com.ibm.db2.jcc.SQLJPackage;
import com.ibm.db2.jcc.SQLJPreparedStatement;
import com.ibm.db2.jcc.am.GlobalProperties;
import com.ibm.pdq.cmx.ClientDescriptor;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.LiteralsInfo;
import com.ibm.pdq.runtime.internal.db.ProfileSection;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.db.db2.DB2JdbcData;
import com.ibm.pdq.runtime.internal.db.db2.DB2StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.db.db2.PDQConnectionCallbackImpl;
import com.ibm.pdq.runtime.internal.db.db2.StaticProfileSection;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.ExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.PreparedStatementExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.ResultSetExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.StatementExecutionHandler;
import com.ibm.pdq.runtime.statement.SqlStatementType;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

/**
 * Extend the DB2 connection level Execution handler for DB2 specific overrides.
 */
public class  DB2ConnectionExecutionHandler extends ConnectionExecutionHandler {
    // Map to hold cursor name to ResultSetProxy Map for matching
    // update-where-current statements
    protected CursorNameToResultSetMap staticCursorPositionUpdateMap_ = null;

    // Dummy CallableStatement for substituting literals.
    protected CallableStatement dummyStatementForLiteralSubstitution_ = null;

    // DB2 SystemMonitor is used for monitoring 'server time upon return' value for the SQL execution
    protected DB2SystemMonitor monitor_ = null;
    
    // Property to check if the monitor is enabled or disabled.
    private boolean isMonitorEnabled_ = false;
    
    public DB2ConnectionExecutionHandler() {
    }

    public DB2ConnectionExecutionHandler(Connection physicalConnection, DB2BaseDataSource baseDS, String jccGlobalPropertyString, String dbproductName,
            String dbproductVersion, int dbMajorVersion, int dbMinorVersion) throws SQLException {
        super(physicalConnection, baseDS, jccGlobalPropertyString, dbproductName, dbproductVersion, dbMajorVersion, dbMinorVersion);
        initializeConstructor(physicalConnection, baseDS);
    }
    
    public void initializeDefaultConstructor(CentralStoreKey.CachedConnectionInfo connInfo) throws SQLException {
      super.initializeDefaultConstructor(connInfo);
      // No physical connection is passed here; whether initialization happens at all depends on
      // hasPhysicalConnection_ as set by the superclass initializer. The cast to DB2BaseDataSource
      // assumes the cached connection info came from a DB2 data source.
      initializeConstructor(null, (DB2BaseDataSource) connInfo.baseDS_);
    }

	private void initializeConstructor(Connection physicalConnection, DB2BaseDataSource baseDS) {
	    // Without a physical connection nothing is set up here, so staticCursorPositionUpdateMap_
	    // stays null and monitor_ stays unset. close() checks the map for null before clearing it.
	    if (hasPhysicalConnection_) {

            setSystemMonitor();
            if (staticCursorPositionUpdateMap_ == null) {
                staticCursorPositionUpdateMap_ = new CursorNameToResultSetMap();
            }

            Level logLevel = Level.FINE;
            if (logger__.isLoggable(logLevel)) {
                DataLogger.logMonitorMessage(logger__, this, "ConnectionExecutionHandler constructor",
                        "connection execution handler proxy created for: " + physicalConnection);

                logWarningSplRegWithDSApiAndJCCGlobalProp(logger__, logLevel, this, "initializeConstructor", baseDS);

                // A capture mode of 5 combined with deferred prepares only logs a message, and
                // only when FINE logging is enabled. It never changes behaviour.
                if (getCaptureModeCEH() == 5
                        && baseDS.getDeferPrepares()) {
                    String msg = Messages.getText("MSG_PROFILER_JCC_WARN_CAPTURE_WITH_DEFER_PREPARE_ON");
                    logger__.logp(logLevel, DataLogger.getShortName(this), "initializeConstructor", msg);
                }
            }
		}
	}

	/**
     * Look for special registers that have non-default values.  If one is non-default, then log a warning message.
     * 
     * @param logger
     * @param logLevel
     * @param sourceInstance Pass in 'this' to associate this log entry with an object.
     * 
     * @param sourceMethod
     * @param baseDS DB2BaseDataSource from which to retrieve special register values to evaluate.
     */
    private void logWarningSplRegWithDSApiAndJCCGlobalProp(Logger logger, Level logLevel, Object sourceInstance, String sourceMethod,
            DB2BaseDataSource baseDS) {

        // This early return is repeated here because the method is private and may be called apart
        // from the caller's own level check. It skips every special-register lookup when the level
        // is off.
        if (!logger.isLoggable(logLevel)) {
            return;
        }

        //check currentSchema (current schema)
        logWarningSplRegWithDSApiAndJCCGlobalPropX(logger, logLevel, sourceInstance, sourceMethod, "currentSchema", baseDS.getCurrentSchema(),
                "CURRENT SCHEMA", true, true);
        
        // check currentSQLID (current sqlid)
        logWarningSplRegWithDSApiAndJCCGlobalPropX(logger, logLevel, sourceInstance, sourceMethod, "currentSQLID", baseDS.getCurrentSQLID(),
                "CURRENT SQLID", true, true);

        // check currentFunctionPath (current PATH)
        logWarningSplRegWithDSApiAndJCCGlobalPropX(logger, logLevel, sourceInstance, sourceMethod, "currentFunctionPath",
                baseDS.getCurrentFunctionPath(), "CURRENT PATH", true, false);
        
        // check decimalRoundingMode. correspondingJCCGlobalPropertyValue (CURRENT DECFLOAT ROUNDING MODE)
        if (dbInfo_.supportsDecFloat_) {
            logWarningSplRegWithDSApiAndJCCGlobalPropX(logger, logLevel, sourceInstance, sourceMethod, "decimalRoundingMode",
                    getJCCDecimalRoundingModeAsString(baseDS, true), "CURRENT DECFLOAT ROUNDING MODE", true, true);
        }
          
        // check currentPackagePath (CURRENT PACKAGE PATH)
        logWarningSplRegWithDSApiAndJCCGlobalPropX(logger, logLevel, sourceInstance, sourceMethod, "currentPackagePath",
                baseDS.getCurrentPackagePath(), "CURRENT PACKAGE PATH", true, false);
        
        // check currentPackageSet. correspondingJCCGlobalPropertyValue (CURRENT PACKAGESET)
        logWarningSplRegWithDSApiAndJCCGlobalPropX(logger, logLevel, sourceInstance, sourceMethod, "currentPackageSet",
                baseDS.getCurrentPackageSet(), "CURRENT PACKAGESET", true, false);

        // check defaultIsolationLevel (no corresponding jcc global property or special register value)
        int isolationLevelInt = baseDS.getDefaultIsolationLevel();
        // READ_COMMITTED is treated as the default and mapped to null, so only a non-default
        // isolation level produces a warning.
        String isolationLevelString = Connection.TRANSACTION_READ_COMMITTED == isolationLevelInt ? null : StaticProfileConstants
                .getIsolationLevelAsString(isolationLevelInt, true);
        logWarningSplRegWithDSApiAndJCCGlobalPropX(logger, logLevel, sourceInstance, sourceMethod, "defaultIsolationLevel", isolationLevelString,
                null, false, false);

        // check pklist (no corresponding special register value)
        logWarningSplRegWithDSApiAndJCCGlobalPropX(logger, logLevel, sourceInstance, sourceMethod, "pkList", baseDS.getPkList(), null, true, false);

        // check "jdbcCollection" (no corresponding special register value)
        String jdbcCollection = baseDS.getJdbcCollection();
        // "NULLID" is treated as the default collection and mapped to null, so that value is not
        // reported as non-default.
        if ("NULLID".equals(jdbcCollection)) {
            jdbcCollection = null;
        }
        logWarningSplRegWithDSApiAndJCCGlobalPropX(logger, logLevel, sourceInstance, sourceMethod, "jdbcCollection", jdbcCollection, null, true, false);
    }

    /**
     * If a jcc property is set to a non-default value -- either with either a DataSource connection property or a JCC
     * configuration property -- then log a warning message.
     * 
     * Specify checkForJCCConfigurationProperty==false if the specified property is not set via both a DataSource
     * connection property and a JCC configuration property.
     * 
     * A JCC configuration property override, if in place, is reported.  Otherwise a DataSource connection property
     * is reported if set, and failing that a JCC configuration property.
     * 
     * Specify checkForJCCConfigurationPropertyOverride==false if the specified property is not set via a JCC configuration property.
     * 
     * @param logger
     * @param logLevel
     * @param sourceInstance Pass in 'this' to associate this log entry with an object.
     * 
     * @param sourceMethod
     * @param propertyName corresponds to the JCC connection property [ie. db2.jcc.desiredPropertyName]
     * @param connectionOrDataSourcePropertyValue The value of "propertyName" that is derived from configuration that occurred on either
     *     javax.sql.DataSource and/or java.sql.Connection objects.  If this value is non-null, its source is a DataSource connection
     *     property.  If this value is null, its source (if any) is a JCC configuration property.
     * @param specialRegisterName the corresponding special register, or null if there is none
     * @param checkForJCCConfigurationProperty specify false if this property is not set via both a DataSource connection property and
     *     a JCC configuration property
     * @param checkForJCCConfigurationPropertyOverride specify false if this property is not set via a JCC configuration property
     */
    private static void logWarningSplRegWithDSApiAndJCCGlobalPropX(Logger logger, Level logLevel, Object sourceInstance, String sourceMethod,
            String propertyName, String connectionOrDataSourcePropertyValue, String specialRegisterName, boolean checkForJCCConfigurationProperty,
            boolean checkForJCCConfigurationPropertyOverride) {

        String propertyNameToUse = null;
        String propertyValueToUse = null;
        boolean isSetWithJCCConfigurationProperty = false;

        // Precedence is override global property, then the DataSource value, then the plain global
        // property. Only the first source that is non-null is reported, and if none is set nothing
        // is logged.
        if (checkForJCCConfigurationPropertyOverride) {
            String jccGlobalPropertyOverride = GlobalProperties.getJccGlobalProperty(propertyName, true);
            if (null != jccGlobalPropertyOverride) {
                // The reported name shows which mechanism set the value. For example, for
                // propertyName "currentSchema" it becomes "db2.jcc.override.currentSchema", or
                // "db2.jcc.currentSchema" for the plain global property.
                propertyNameToUse = "db2.jcc.override." + propertyName;
                propertyValueToUse = jccGlobalPropertyOverride;
                isSetWithJCCConfigurationProperty = true;
            }
        }

        if (null == propertyValueToUse) {
            if (null != connectionOrDataSourcePropertyValue) {
                propertyNameToUse = propertyName;
                propertyValueToUse = connectionOrDataSourcePropertyValue;
                isSetWithJCCConfigurationProperty = false;
            } else if (checkForJCCConfigurationProperty) {
                String jccGlobalProperty = GlobalProperties.getJccGlobalProperty(propertyName, false);
                if (null != jccGlobalProperty) {
                    propertyNameToUse = "db2.jcc." + propertyName;
                    propertyValueToUse = jccGlobalProperty;
                    isSetWithJCCConfigurationProperty = true;
                }
            }
        }

        if (null != propertyValueToUse) {

            StringBuilder sb = new StringBuilder(DataLogger.warningMessagePrefix);

            // warning message
            if (isSetWithJCCConfigurationProperty) {
                sb.append(Messages.getText("MSG_PROFILER_JCC_WARN_NONDEFAULT_REGISTER_VALUE_GLOBAL",
                        "IBM Data Server Driver for JDBC and SQLJ", "pureQuery Runtime"));
            } else {
                sb.append(Messages.getText("MSG_PROFILER_JCC_WARN_NONDEFAULT_REGISTER_VALUE_DATASOURCE",
                        Connection.class.getSimpleName(), ClientDescriptor.DataSource.class.getSimpleName(), "pureQuery Runtime"));
            }

            // connection property name and value
            sb.append("  ").append(Messages.getText("MSG_PROPERTY_NAME", propertyNameToUse));
            sb.append("  ").append(Messages.getText("MSG_PROPERTY_VALUE", propertyValueToUse));

            // corresponding special register (if applicable)
            if (null != specialRegisterName) {
                sb.append("  ").append(Messages.getText("MSG_CORRESPONDING_SPECIALREGISTER", specialRegisterName));
            }

            logger.logp(logLevel, DataLogger.getShortName(sourceInstance), sourceMethod, sb.toString());
        }
    }

    /**
     * Hold the reflection result for DB2BaseDataSource.getDecimalRoundingMode() for performance
     */
    private static java.lang.reflect.Method method_DB2BaseDataSource_getDecimalRoundingMode__;

    /**
     * Hold the reflection result as to whether JCC library supports DB2BaseDataSource.getDecimalRoundingMode()
     */
    private static Boolean isPresent_DB2BaseDataSource_getDecimalRoundingMode__;

    /**
     * Gets the method associated with DB2BaseDataSource.getDecimalRoundingMode().
     * @return java.lang.reflect.Method object for DB2BaseDataSource.getDecimalRoundingMode()
     */
    private static java.lang.reflect.Method getMethod_DB2BaseDataSource_getDecimalRoundingMode() {

        // The lookup result is cached in a tri-state Boolean: null means not yet attempted, false
        // means attempted and absent, and true means the method was found. The flag is set to
        // false before the attempt, so a failed lookup is never retried and the method then
        // returns null on every call.
        if (null == isPresent_DB2BaseDataSource_getDecimalRoundingMode__) {

            // The flag is set before the try block so that an exception from the lookup still
            // leaves it non-null. Without this, every later call would repeat the failing
            // reflection.
            isPresent_DB2BaseDataSource_getDecimalRoundingMode__ = false;

            try {
                method_DB2BaseDataSource_getDecimalRoundingMode__ = getDeclaredMethodForClass(DB2BaseDataSource.class, "getDecimalRoundingMode");

                // The field assignments are not synchronized. Concurrent first calls may each do
                // the lookup, but they all store equivalent results.
                isPresent_DB2BaseDataSource_getDecimalRoundingMode__ = null != method_DB2BaseDataSource_getDecimalRoundingMode__;
            } catch (Exception e) {
            }
        }

        return method_DB2BaseDataSource_getDecimalRoundingMode__;
    }

    /**
     * @param db2BaseDataSource Returning value associated with this non-null object.
     * @param returnNullIfUNSET If true and the DB2BaseDataSource.getDecimalRoundingMode() value is DB2BaseDataSource.ROUND_UNSET,
     *     then null is returned.
     * @return String representation of the value of DB2BaseDataSource.getDecimalRoundingMode(), or null is the method is unavailable.
     */
    private static String getJCCDecimalRoundingModeAsString(DB2BaseDataSource db2BaseDataSource, boolean returnNullIfUNSET) {

        java.lang.reflect.Method getDecimalRoundingModeMethod = getMethod_DB2BaseDataSource_getDecimalRoundingMode();
        Integer decimalRoundingMode = null;

        if (null != getDecimalRoundingModeMethod) {
            try {
                // The getter is invoked reflectively, so this class still works against a driver
                // library that lacks it. Any invocation failure leaves the value null, and the
                // method then returns null.
                decimalRoundingMode = (Integer) getDecimalRoundingModeMethod.invoke(db2BaseDataSource);
            } catch (Exception e) {
            }

            if (null != decimalRoundingMode) {

                String db2BaseDataSourceClassName = DB2BaseDataSource.class.getCanonicalName();

                switch (decimalRoundingMode) {
                    case 2:
                        return db2BaseDataSourceClassName + ".ROUND_CEILING";
                    case 1:
                        return db2BaseDataSourceClassName + ".ROUND_DOWN";
                    case 3:
                        return db2BaseDataSourceClassName + ".ROUND_FLOOR";
                    case 5:
                        return db2BaseDataSourceClassName + ".ROUND_HALF_DOWN";
                    case 6:
                        return db2BaseDataSourceClassName + ".ROUND_HALF_EVEN";
                    case 4:
                        return db2BaseDataSourceClassName + ".ROUND_HALF_UP";
                    case 7:
                        return db2BaseDataSourceClassName + ".ROUND_UNNECESSARY";
                    case 0:
                        return db2BaseDataSourceClassName + ".ROUND_UP";
                    // This is the numeric value the switch treats as ROUND_UNSET. For logging it
                    // is turned into null when returnNullIfUNSET is true, so an unset rounding
                    // mode is not reported as a non-default setting.
                    case -2147483647:
                        return returnNullIfUNSET ? null : (db2BaseDataSourceClassName + ".ROUND_UNSET");
                    // An unrecognised mode is reported as its plain number. For example, a mode of
                    // 9 yields the string "9".
                    default:
                        return Integer.toString(decimalRoundingMode.intValue());
                }
            }
        }

        return null;
    }

    private void setSystemMonitor() {
    	
    	// Set system monitor if the capture mode is on
    	if(monitor_ == null &&
        		((currentStates_ != null && currentStates_.getCaptureMode() == 5) 
        		|| 	getCaptureModeCEH() == 5)){
	    	try {
	    		// Create a system monitor for collecting server time elapsed time while invoking execute statements
	    		monitor_ =  ((DB2Connection)physicalConnection_). getDB2SystemMonitor();
	    	} catch (SQLException s){
	    		// if an exception is caught when creating system monitor, do nothing, just log a debug message.
	            if (logger__.isLoggable(Level.FINER)) {
		            DataLogger.logThrowable(logger__, s);
		        }
	    	}
        } 
	}

	/**
     * Override the base class implementation to do the static substitution of AGKs
     * statements. Uses the provided SqlStatementKey and AGKs information to build the actual
     * PreparedStatementExecutionHandler to return.
     * 
     * @param stmtKey The key used to lookup the static section map for a matching
     *                Static Section
     * @param methodName used for reporting, typically the java.sql.Connection method name being executed such as
     *            "prepareStatement"
     * @param method for passing along to callbacks, typically the java.sql.Connection method being executed such as
     *            java.sql.Connection.prepareStatement(java.lang.String, int, int)
     * @param args for passing along to callbacks, typically the java.sql.Connection method arguments, not including
     *            method parameters
     * @return a wrapped PreparedStatementExecutionHandler if there is a static section for the provided params, null
     *         otherwise
     */
    protected PreparedStatementExecutionHandler getAutoGenStaticPrepStmt(SqlStatementKey stmtKey, String methodName, Method method, Object... args) throws SQLException {
        PreparedStatement ps = null;
        PreparedStatementExecutionHandler executionHandler = null;
        if (getExecutionModeCEH() == 7
                || getExecutionModeCEH() == 20) {
            ProfileSection spSection = getProfileSectionFromMap(stmtKey, currentStates_);
            if (spSection != null) {
                String autoGenSql = spSection.getAutoGenKeySql();
                boolean autoGenSqlProvided = null != autoGenSql && StaticProfileConstants.isValueSet(autoGenSql);
                String sqlInStmtKey = stmtKey.sqlStr_;
                String sqlToUse = sqlInStmtKey;
                int role = 2;
                boolean statementUsesAGKs = stmtKey.areAutoGenKeysRequested();
                SqlStatementType statementType = spSection.getStatementType();
                if (statementUsesAGKs) {
                    // If the section has auto-generated keys SQL then use that to prepare the
                    // statement
                    if (autoGenSqlProvided) {
                        sqlToUse = autoGenSql;

                        // The role depends on the statement type of the auto-generated keys SQL.
                        switch (statementType) {
                        case INSERT:
                            role = 576;
                            break;
                        case UPDATE:
                            role = 577;
                            break;
                        case MERGE:
                            role = 579;
                            break;                            
                        case DELETE:
                            role = 578;
                            break;                            
                        default:
                            role = 577;
                            break;
                        }
                    } else {
                        //if the auto-gen keys sql (section) is not available, use the original SQL string
                        //only for insert statementType
                        if (1 != stmtKey.autoGenKeyIndicator_) {
                            return getStaticPreparedStmt(stmtKey, methodName, method);
                        }
                        if (SqlStatementType.INSERT == statementType) {
                            sqlToUse = sqlInStmtKey;
                            role = 1;
                        }
                    }
                }

                boolean dupQueriesEnabledOnConnection = ((SQLJConnection) physicalConnection_).enableDuplicateStaticQueries();
                //prepare with duplicate queries enabled if connection level indicator is on or if the statement
                //uses AGKs.
                boolean enableDupQueriesOnStaticStatement = dupQueriesEnabledOnConnection || statementUsesAGKs;
                ps = ((SQLJConnection) physicalConnection_).prepareSQLJStatement(sqlToUse, role, (StaticProfileSection) spSection,
                        (SQLJColumnMetaData) spSection.getParamMetaData(),
                        (SQLJColumnMetaData) spSection.getResultSetMetaData(), false, true, spSection.getResutSetType(),
                        spSection.getResultSetConcurrency(), spSection.getResultSetHoldability(),
                        enableDupQueriesOnStaticStatement ? 1 : 0);
                if (ps != null) {
                    // The wrapper is built with forward-only, read-only and the connection's
                    // holdability rather than the section's values, which were already applied to
                    // the physical statement above.
                    executionHandler = new DB2PreparedStatementExecutionHandler(this, ps, sqlInStmtKey, ResultSet.TYPE_FORWARD_ONLY,
                            ResultSet.CONCUR_READ_ONLY, physicalConnection_.getHoldability(), stmtKey.autoGenKeyColNames_, stmtKey.autoGenKeyColIndexes_, stmtKey.autoGenKeyIndicator_,
                            (StaticProfileSection) spSection, methodName, method, args);
                    executionHandler.setDefStackTrcCaptured(true);
                    executionHandler.setIsPStmtAPI(true);
                }
            }
        }
        return executionHandler;
    }
    
    /**
     * Makes sure the required connection information is set before preparing the statement
     * for auto-generated keys.
     */
    public PreparedStatementExecutionHandler prepareStatementForAGKs(int parameterType, String methodName, Method method, Object... args)
            throws SQLException {

        // This ensures the names and the runtime map are set up before the superclass looks up
        // sections.
        checkAndSetReqInfo(getCurrentStates());
        return super.prepareStatementForAGKs(parameterType, methodName, method, args);
    }
    
	/**
     * This method overrides the method in ConnectionExecutionHandler, and will determine if this prepare
     * should invoke a dynamic or static operation, returning the appropriate operations object.
     * 
     * Determination of whether this is a static or dynamic operation is based on the current execution mode, captured
     * state, and whether there is a static section for this statement.
     * 
     * @param sqlWithoutLiteralSubstitution the SQL to prepare without any potential literal substition
     * @param resultSetType the result set type passed to the prepare
     * @param resultSetConcurrency  the result set concurrency passed to the prepare
     * @param resultSetHoldability the result set holdability passed to the prepare
     * @param methodName used for reporting
     * @param method for passing along to callbacks
     * @param args for passing along to callbacks
     * @return the DB2PreparedStatementExecutionHandler that wraps the underlying JDBC PreparedStatement, which may have the literal 
     * substituted sql (if any), for the static or dynamic operation as approprtiate.
     */
    @Override
    protected ExecutionHandler prepareStatement(String sqlWithoutLiteralSubstitution, int resultSetType, int resultSetConcurrency, 
            int resultSetHoldability, String methodName, Method method, Object... args)
            throws SQLException {
        checkAndSetReqInfo(getCurrentStates());
        
        LiteralsInfo litInfo = null;
        DB2PreparedStatementExecutionHandler executionHandler = null;
        
        // Get the SQL which has literals substituted if literal substitution is on
        if (getSQLLiteralSubstitutionCEH() == 22) {
            litInfo = LiteralsInfo.getLiteralsInfoForClientOptimizerRuntime(sqlWithoutLiteralSubstitution, this);
        }

        String sqlWithLiteralSubstitution = litInfo != null && litInfo.isLiteralSubstitutionAllowed() ? litInfo.getLiteralReplacedSql() : null;
       
        // Using sqlstr with literal replacement
        SqlStatementKey stmtKeyWithLiteralSubstitution = 
        		null ==  sqlWithLiteralSubstitution ? null :
        		SqlStatementKey.generateStmtKey(sqlWithLiteralSubstitution, resultSetType, resultSetConcurrency, resultSetHoldability,
        				null, null, 0, false /*isBatchingStatement*/);
        
        // Using sqlstr without literal replacement
        SqlStatementKey stmtKeyWithoutLiteralSubstitution = 
        		SqlStatementKey.generateStmtKey(sqlWithoutLiteralSubstitution, resultSetType, resultSetConcurrency, resultSetHoldability,
        				null, null, 0, false /*isBatchingStatement*/);
        
        // The static path requires both a static execution mode (7 or 20) and an input capture
        // key. Without them the statement always goes straight to the dynamic prepare below.
        if ((getExecutionModeCEH() == 7 || getExecutionModeCEH() == 20)
        		&& getInputCaptureKeyCEH() != null) {
        	
        	// The literal-replaced SQL is tried first, because a captured section may exist for
        	// the parameterized form. It is kept only if the actual literal types match the
        	// statement's parameters, and otherwise the static statement is closed and discarded.
        	if (litInfo != null && litInfo.isLiteralSubstitutionAllowed()) {
        		// attempt to run using the sqlstr with literal replacement first
        		executionHandler = getStaticPreparedStmt(stmtKeyWithLiteralSubstitution, methodName, method, args);
        		if (executionHandler != null) {
                    validatePreparedStatement(executionHandler);
                    PreparedStatement underlyingPrepStmt = executionHandler.getUnderlyingPreparedStatement();
	        		if(litInfo.verifyAndSetActualLiteralsDataType(underlyingPrepStmt, executionHandler))
	        			executionHandler.setLiteralsInfo(litInfo);
	        		else {
	        			// Verifying the literals data types failed, so drop the static statement.
	        			executionHandler.close();
	        			executionHandler = null;
	        		}	           		
        		}
        	}

        	// This is the fallback to the SQL text exactly as given, used either when no
        	// literal-substituted section exists or when its types failed verification.
        	if (null == executionHandler) { // Static substitution Not applied
        		// there is no section for the literal replaced sql or Static substitution failed.
        		// So use the normal stmt.
        		executionHandler = getStaticPreparedStmt(stmtKeyWithoutLiteralSubstitution, methodName, method, args);
        	}
        	
        	// Check if the SPStatement is static statement
        	currentStates_.getProfilerHelperInstance().checkForStaticPreparedStatementNotFound(stmtKeyWithLiteralSubstitution, stmtKeyWithoutLiteralSubstitution, executionHandler);
            
            if (executionHandler != null)
                //It's possible we found the static prepared statement, but the underlying physical prepared statement may be bad.
                return validatePreparedStatement(executionHandler);

            // If 'this' is a positioned update/delete on a static cursor, prepare it against the cursor's static section.
            DB2PreparedStatementExecutionHandler psExecHandler = null;
            // A positioned UPDATE or DELETE whose cursor belongs to an open static result set must
            // run against that cursor's for-update section. It is handled only after a direct
            // static match has failed.
            if ((psExecHandler = checkIfWCOStmtOnAStaticSelect(sqlWithoutLiteralSubstitution, resultSetType, resultSetConcurrency, resultSetHoldability,
                                                        methodName, method, args)) != null) {
                return psExecHandler;
            }

        	// If Capture is not ON, then set the litInfo to null so that literal substitution will not be applied.
        	if(getCaptureModeCEH() != 5)
        		litInfo = null;
        }
        //use sqlWithoutLiteralSubstitution to prepare a dynamic node
        return validatePreparedStatement((DB2PreparedStatementExecutionHandler)super.prepareStatement(sqlWithoutLiteralSubstitution, resultSetType, resultSetConcurrency, resultSetHoldability, litInfo, methodName, method, args));
    }
    /**
     * If 'this' is a 'prepare' for a positioned update/delete on a static cursor, prepare it against
     * the for-update section of the cursor's static section.
     * 
     * @param sqlStr is the sql string passed to prepare_()
     * @param resultSetType is the result set type passed to prepare_()
     * @param resultSetConcurrency is the result set concurrency passed to prepare_()
     * @param resultSetHoldability is the result set holdability passed to prepare_()
     * @param methodName is used for reporting
     * @param method is passed along to callbacks
     * @param args are passed along to callbacks
     * @return the wrapped prepared statement, or null if it's not a wco on a static cursor
     * @throws SQLException
     */
    private DB2PreparedStatementExecutionHandler checkIfWCOStmtOnAStaticSelect(String sqlStr, int resultSetType, int resultSetConcurrency, 
            int resultSetHoldability, String methodName, Method method, Object... args) throws SQLException {

        DB2PreparedStatementExecutionHandler psExecHandler = null;
        // The positioned-update pattern is tried only for UPDATE and DELETE text. The cursor name
        // is taken from capture group 2 of WCOPat_.
        if (StaticProfileConstants.isStatementOfType(sqlStr, SqlStatementType.UPDATE, SqlStatementType.DELETE)) {
            Matcher m = StaticProfileConstants.WCOPat_.matcher(sqlStr);
            if (m.find()) {
                String posUpdateCursorName = m.group(2);
                // A null result means the cursor has no open static result set positioned for
                // update. The method then returns null and the caller continues with a dynamic
                // prepare.
                DB2ResultSetExecutionHandler db2RSHandler = getRSHandlerForStaticCursor(posUpdateCursorName);
                if (db2RSHandler != null) {
                    StaticProfileSection staticQuerySection = 
                            db2RSHandler.getUnderlyingPstmtExecHandler().getStaticSectionForThisStmt();
        
                    PreparedStatement pstmt = getDynamicPosUpdateStmtForStaticCursor(sqlStr, staticQuerySection);
                    psExecHandler = new DB2PreparedStatementExecutionHandler(this, pstmt, sqlStr, resultSetType, resultSetConcurrency,
                    		resultSetHoldability, null, null, 0, null, methodName, method, args);
                    // This ties the positioned statement to the current row of the matched result
                    // set.
                    psExecHandler.setQueryIdOnCurrentRS(db2RSHandler);
                }
            }
        }
        return psExecHandler;
    }

    /*
     * get the database name, schema name, and user name, and save the names in this ConnectionExecutionHandler.
     */
    public void getDbNameUserAndSchema() {
        // Clear the threadLocalContext while querying the names and restore it afterwards.
        DB2JdbcData currJdbcData = PDQConnectionCallbackImpl.threadLocalContext_.get();
        
        if (currJdbcData != null) {
            PDQConnectionCallbackImpl.threadLocalContext_.set(null);
        }
        
        try { 
            ResultSet rs = null;
            Statement stmt = null;
    
            try {
                DatabaseMetaData dbmd = physicalConnection_.getMetaData();
                // Each lookup fails independently and silently, so any of the saved names may
                // remain unset after this call.
                saveUserName(dbmd.getUserName()); // get user name
            } catch(SQLException e) {
                // if there is SQLException thrown from DatabaseMetaData.getUserName(), do nothing -- Just move on.
            }
            try {
                stmt = physicalConnection_.createStatement();
                // "current server" and "current schema" are read in one round trip from the
                // one-row sysdummy1 table.
                rs = stmt.executeQuery("select current server, current schema from sysibm.sysdummy1");
                if (rs.next()) {
                    saveDatabaseName(rs.getString(1)); // get db name
                    saveSchemaName(rs.getString(2)); // get schema name
                }
            } catch(SQLException e) {
                // if there is SQLException thrown from getting database name and schema name, do nothing -- Just move on.
            } finally {
                // cleanup 
                try {
                    // Only the statement is closed, and closing it also closes the result set it
                    // produced.
                    if(stmt != null)
                        stmt.close();
                } catch(SQLException e) {
                }
               rs = null;
               stmt = null;
            } // end inner try-catch-finally
        // Restore the threadLocalContext
        } finally {
            if(currJdbcData != null) {
                PDQConnectionCallbackImpl.threadLocalContext_.set(currJdbcData);
            }
        }
    } // end getDbNameUserAndSchema
    
    /**
     * This method overrides the method in ConnectionExecutionHandler, and will determine if this call should invoke
     * a dynamic or static operation, returning the appropriate operations object.
     * 
     * Determination of whether this is a static or dynamic operation is based on the current execution mode, captured
     * state, and whether there is a static section for this statement.
     * 
     * @param sqlWithoutLiteralSubstitution the SQL to prepare without any potential literal substitution
     * @param resultSetType the result set type passed to the prepare
     * @param resultSetConcurrency  the result set concurrency passed to the prepare
     * @param resultSetHoldability the result set holdability passed to the prepare
     * @param methodName used for reporting
     * @param method for passing along to callbacks
     * @param args for passing along to callbacks
     * @return the CallableStatementExecutionHandler that wraps the underlying JDBC CallableStatement
     * for the static or dynamic operation as approprtiate.
     */
    @Override
    protected StatementExecutionHandler prepareCall(String sqlWithoutLiteralSubstitution, int resultSetType, int resultSetConcurrency, int resultSetHoldability, String methodName, Method method, Object... args)
			throws SQLException {
        checkAndSetReqInfo(getCurrentStates());

		// Calls have no literal-substitution attempt; only the SQL text as given is looked up for
		// a static section.
		if ((getExecutionModeCEH() == 7 || getExecutionModeCEH() == 20)
				&& getInputCaptureKeyCEH() != null) {
			SqlStatementKey statementKeyWithoutLiteralSubstitution = 
					SqlStatementKey.generateStmtKey(sqlWithoutLiteralSubstitution, resultSetType, resultSetConcurrency, resultSetHoldability, null, null,
							0, false /*isBatchingStatement*/);

			DB2CallableStatementExecutionHandler callableStatementExecutionHandler = getStaticCallableStmt(statementKeyWithoutLiteralSubstitution,
					methodName, method, args);
			
			// Check if the SPStatement is static statement
            currentStates_.getProfilerHelperInstance().checkForStaticPreparedStatementNotFound(null /* no literal replaced sql */, statementKeyWithoutLiteralSubstitution, callableStatementExecutionHandler);
            
			if (callableStatementExecutionHandler != null) {
				return callableStatementExecutionHandler;
			}
		}

		// use sqlWithoutLiteralSubstitution to prepare a dynamic node
		return super.prepareCall(sqlWithoutLiteralSubstitution, resultSetType, resultSetConcurrency, resultSetHoldability, methodName, method, args);
	}

    /**
     * Checks the connection and data source and sets up the driver log writer.
     * @param physicalConnection to check for the driver trace mechanism.
     * @param baseDS 
     * @throws SQLException 
     */
    protected void checkForNull(Connection physicalConnection, Object baseDS) throws SQLException{
    	//if hasPhysicalConnection == false, no need to check physicalConnection != null
    	if(hasPhysicalConnection_){
	    	// The default writer is System.out with auto-flush on. It is replaced by the driver's
	    	// own log writer when driver tracing is active.
	    	driverLogWriter_ = new PrintWriter(System.out, true); // Turn auto flush on
	        if (physicalConnection == null) {
	            // A missing connection or data source fails immediately, with a distinct message
	            // and error code for each case.
	            throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_OPERATION_CONNECTION_NULL"),
	                    null, null, 10752);
	        }
	        if (baseDS == null) {
	            throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_OPERATION_DATASOURCE_NULL"),
	                    null, null, 10748);
	        }
	        if(((DB2Connection)physicalConnection).getJccLogWriter() != null) {
	            driverTraceOn_ = true;
	            driverLogWriter_ = ((DB2Connection)physicalConnection).getJccLogWriter();
	
	            // Set up the date utilities
	            TimeZone defaultTimeZone = TimeZone.getDefault();
	
	            // Construct a formatter to format elapsed times
	            String DATE_FORMAT = "yyyy-MM-dd-HH:mm:ss.SSS";
	
	            simpleDateFormat_ = new SimpleDateFormat(DATE_FORMAT);
	            simpleDateFormat_.setTimeZone(defaultTimeZone);
	
	            // Make a calendar object for time-stamps
	            calendar_ = Calendar.getInstance(defaultTimeZone);
	
	            driverLogWriter_.println(buildDriverTraceHeader(this, "initializeConstructor") +
	                    " [Thread:" + Thread.currentThread().getName() + "] " + DataLogger.getPmrStamp());
	        }
    	}
    }
    
	/**
	 * Returns the pureQuery properties set on the data source.
	 */
    protected String getPdqPropertiesForDataSource() {
        DB2BaseDataSource ds= ((DB2BaseDataSource)baseDS_);
        return ds.getPdqProperties();
    }
    
	/**
	 * Overriding the method such that url property can be used while building the dataSourceName.
	 */
    public String getDataSourceName() {
        // The computed name is cached in dsName_, so the URL lookup and hashing happen only on the
        // first call.
        if(dsName_ != null){
        	return dsName_;
        }
        
        DB2BaseDataSource ds= ((DB2BaseDataSource)baseDS_);
        dsName_ = ds.getDataSourceName();
        if (dsName_ !=null)
            return dsName_;

        if(hasPhysicalConnection_){
        	try {
	            String url = physicalConnection_.getMetaData().getURL();
	            if (url != null){
	                // The derived name combines hex hashes of the URL and of the pdq properties.
	                // For example, URL hash 0x1a2b and no properties give "dataSource@1a2b_0".
	                Integer urlHashCode = new Integer(url.hashCode());
	                String propertiesString = ds.getPdqProperties();
	                //if propertiesString is null, we'd rather have an integer 0 than null as hashcode
	                Integer pdqPropertiesHashCode = new Integer(null == propertiesString ? 0 : propertiesString.hashCode());
	                dsName_ = "dataSource@" + Integer.toHexString(urlHashCode.intValue()) + "_" +
	                         Integer.toHexString(pdqPropertiesHashCode.intValue());
	            }
	        } catch (SQLException sqle) {};
        }  
        // The final fallback uses the identity hash of the data source object. That name is stable
        // only for the lifetime of that object.
        if(dsName_ == null){
            dsName_ = "dataSource@" + Integer.toHexString(System.identityHashCode(baseDS_));
        }

        return dsName_;        		
    }
    
    /**
     * @param appClassLoader ClassLoader used to distinguish applications from one another. 
     * @param dsName Used to distinguish data source within an application. 
     * Check to see if the access resolution was already logged before.
     * 
     * The following method overrides ConnectionExecutionHandler.logAccessResolution().
     * This method logs the concurrent access resolution of the data source.
     */
    public void logAccessResolution(ClassLoader appClassLoader, String dsName) {
        if(logger__.isLoggable(Level.FINE)) {
            // The access resolution is logged once per application and data source. The flag is
            // cleared both on this handler and in the cached resolved states, so that later
            // connections skip the message.
            if(getCaptureModeCEH() == 5 && isAccessResolutionNotLoggedCEH()) { 
                String msg = Messages.getText("MSG_PROFILER_JCC_INITIAL_ACCESS_RESOLUTION", 
                            getAccessResolutionStringVal(((DB2BaseDataSource)baseDS_).getConcurrentAccessResolution()));
                logger__.logp(Level.FINE, DataLogger.getShortName(this), "ConnectionProxyHandler", msg);
                setIsAccessResolutionNotLoggedCEH(false);
                // Mark the access resolution as logged in the cached resolved states too
                ConnectionExecutionHandler.CachedResolvedStates crs = appClsLoaderToResolvedStatesMap_.getValueForClsLoaderAndDS(appClassLoader, dsName);
                if(crs != null) {
                    crs.setAccessResolutionNotLoggedCRS(false);
                }
            }
        }
    }
    
    private PreparedStatement getStaticPreparedStmtForSection (String sqlStr, StaticProfileSection spSection) throws SQLException {
        boolean dupQueriesEnabled = ((SQLJConnection) physicalConnection_).enableDuplicateStaticQueries();
        int role = 2;
        // Role 6 is used when the section has a positioned-update cursor name. A section without a
        // cursor name uses role 8 when it returns a single row, and role 2 otherwise.
        if (spSection.getPosUpdateCursorName() == null || spSection.getPosUpdateCursorName().length() <= 0) {
            if (spSection.isSingleRowResult())
                role = 8;
        } else {
            role = 6;
        }
        PreparedStatement pstmt = ((SQLJConnection) physicalConnection_).prepareSQLJStatement(sqlStr, role,
                spSection, (SQLJColumnMetaData)spSection.getParamMetaData(), (SQLJColumnMetaData)spSection.getResultSetMetaData(),
                false, false, spSection.getResutSetType(), spSection
                .getResultSetConcurrency(), spSection.getResultSetHoldability(),
                dupQueriesEnabled ? 1 : 0);
        // Singleton queries are flagged on the driver statement as well as by the role.
        if (role == 8) {
            ((SQLJPreparedStatement)pstmt).setSQLJSingletonQuery(spSection.isSingleRowResult());
    }
    return pstmt;
    }
    
    protected PreparedStatement getStaticPreparedStmtForSectionDB2ResultSet (String sqlStr, StaticProfileSection spSection) throws SQLException {
        return getStaticPreparedStmtForSection(sqlStr, spSection);
    }

    private DB2PreparedStatementExecutionHandler getStaticPreparedStmt(SqlStatementKey stmtKey, String methodName, Method method, Object... args) throws SQLException {
        DB2PreparedStatementExecutionHandler preparedStatementExecutionHandler = null;
        StaticProfileSection staticSection = (StaticProfileSection) getProfileSectionFromMap(stmtKey, currentStates_);
        PreparedStatement pstmt = null;
        if (staticSection != null) {
            pstmt = getStaticPreparedStmtForSection (stmtKey.sqlStr_, staticSection);
            if (null != pstmt) {
                preparedStatementExecutionHandler = new DB2PreparedStatementExecutionHandler(this, pstmt, stmtKey.sqlStr_,
                		pstmt.getResultSetType(), pstmt.getResultSetConcurrency(), pstmt.getResultSetHoldability(),
                        null, null, 0, staticSection, methodName, method, args);
                // The statement key is attached only for QUERY sections.
                if(staticSection.getStatementType().equals(SqlStatementType.QUERY))
                	preparedStatementExecutionHandler.setStmtKey(stmtKey);
                preparedStatementExecutionHandler.setDefStackTrcCaptured(true);
                preparedStatementExecutionHandler.setIsPStmtAPI(true);
            }
        }
        return preparedStatementExecutionHandler;
    }

    /**
     * Prepares the given sql (update/delete where current) using a copy of the static
     * profile section of the select for update, set to its for update section number.
     * @param sqlStr passed to prepare_()
     * @param spSection is the StaticProfileSection to be used for the SQL Statement.
     * @return PreparedStatement object for the execution of Posision Update statement.
     * @throws SQLException if something goes wrong
     */
    private PreparedStatement getDynamicPosUpdateStmtForStaticCursor(String sqlStr, StaticProfileSection spSection) throws SQLException {
        boolean dupQueriesEnabled = ((SQLJConnection)physicalConnection_).enableDuplicateStaticQueries();

        StaticProfileSection posUpdtSection = null;
        try {
            // The shared section is cloned before its section number is changed, so that the
            // cached select section keeps its own number.
            posUpdtSection = (StaticProfileSection)spSection.clone();
        } catch (CloneNotSupportedException cns) {
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_GENERAL_ERROR"), null, cns, 10502);
        }

        posUpdtSection.setSectionNumber(spSection.getForUpdateSection()); //use the for update section number
        // Parameter metadata is sized by counting every '?' in the SQL text, including any '?'
        // inside string literals or comments. For example, "UPDATE T SET A=?, B=? WHERE CURRENT OF
        // C1" yields 2 parameters.
        int numQmarks = 0;
        for (int i = 0; i < sqlStr.length(); i++)
            if (sqlStr.charAt(i) == '?')
                numQmarks++;

        SQLJColumnMetaData paramMetaData = (numQmarks > 0) ? new SQLJColumnMetaData(numQmarks) : null;

        // Positioned updates on a static cursor always use role 6 with forward-only, read-only and
        // hold-over-commit settings, regardless of the select's own attributes.
        return ((SQLJConnection)physicalConnection_).prepareSQLJStatement(
                sqlStr, 6, posUpdtSection,
                paramMetaData, null, true, false, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT,
                dupQueriesEnabled ? 1 : 0);
    }
    
    protected PreparedStatement getDynamicPosUpdateStmtForStaticCursorDB2ResultSet(String sqlStr, StaticProfileSection spSection) throws SQLException {
        return getDynamicPosUpdateStmtForStaticCursor(sqlStr, spSection);
    } 
    
    private DB2CallableStatementExecutionHandler getStaticCallableStmt(SqlStatementKey stmtKey, String methodName, Method method,Object... args) throws SQLException{
    	StaticProfileSection staticSection = (StaticProfileSection) getProfileSectionFromMap(stmtKey, currentStates_); 
    	DB2CallableStatementExecutionHandler csExecutionHandler = null;
    	CallableStatement cstmt = null;
    	if(staticSection != null){
    		cstmt = getStaticCallableStmtForSection(stmtKey.sqlStr_, staticSection);
    		if(null != cstmt){
    			csExecutionHandler = new DB2CallableStatementExecutionHandler(this, cstmt, stmtKey.sqlStr_, cstmt.getResultSetType(),
    				cstmt.getResultSetConcurrency(), cstmt.getResultSetHoldability(), 
    				staticSection, methodName, method, args);
    			csExecutionHandler.setDefStackTrcCaptured(true);
    			csExecutionHandler.setIsPStmtAPI(true);
    		}
    	}
        return csExecutionHandler;
    }
	
	/*
	 * Prepares the call against the given static section.
	 */
	private CallableStatement getStaticCallableStmtForSection(String sqlStr, StaticProfileSection spSection) throws SQLException{
		boolean dupQueriesEnabled = ((SQLJConnection) physicalConnection_).enableDuplicateStaticQueries();
        StaticProfileSection staticSection = spSection;
        // A leading space is prepended to the call text before it is passed to prepareSQLJCall.
        sqlStr = " " + sqlStr;
        CallableStatement cstmt = null;
        cstmt = ((SQLJConnection) physicalConnection_).prepareSQLJCall(sqlStr, 4,
                                        staticSection, (SQLJColumnMetaData)staticSection.getParamMetaData(),
                                        (SQLJColumnMetaData)staticSection.getResultSetMetaData(), false, false,
                                        spSection.getResutSetType(), spSection.getResultSetConcurrency(),
                                        spSection.getResultSetHoldability(), 
                                        dupQueriesEnabled ? 1 : 0);	
		
		return cstmt;
	}
    
    /**
     * This method overrides the method in ConnectionExecutionHandler, and will determine if this operation should 
     * return a dynamic or a static prepared statement execution handler.
     * 
     * Since DB2 needs to return a DB2PreparedStatementExecutionHandler set it accordingly.
     * 
     * @param sqlWithoutLiteralSubstitution is the sql statement that was given.
     * @param resultSetType - the result set type from the call to prepareStatement() or createStatement()
     * @param resultSetConcurrency - the result set concurrency  from the call to prepareStatement() or createStatement()
     * @param resultSetHoldability - the result set concurrency  from the call to the prepare call
     * @param cursorName - the cursor name from the call to the prepare call
     * @param isBatchingStatement - true if this prepare statement is actually for batching
     * @param currentStates - captured current System and Server states
     * @param methodName is used for reporting
     * @param method for passing along to callbacks
     * @param args for passing along to callbacks
     * @return A dynamic or static statement executor as determined by the system execution mode and current
     * state of the captured component information.
     * @throws SQLException
     */
    protected PreparedStatementExecutionHandler getPrepStmtForThisStmt(String sqlWithoutLiteralSubstitution, int resultSetType, int resultSetConcurrency, int resultSetHoldability, String cursorName, boolean isBatchingStatement,
            ConnectionExecutionHandler.CachedResolvedStates currentStates, String methodName, Method method, Object... args) throws SQLException {
        checkAndSetReqInfo(currentStates);

        DB2PreparedStatementExecutionHandler executionHandler = null;
        LiteralsInfo litInfo = null;
        
        // Literal substitution is never attempted for batched statements.
        if (currentStates.getSqlLiteralSubstition() == 22 && !isBatchingStatement) {
            // Get the SQL which has literals substituted
            litInfo = LiteralsInfo.getLiteralsInfoForClientOptimizerRuntime(sqlWithoutLiteralSubstitution, this);
        }

        String sqlWithLiteralSubstitution = litInfo != null && litInfo.isLiteralSubstitutionAllowed() ? litInfo.getLiteralReplacedSql() : null;

        // Using sqlstr with literal replacement
        SqlStatementKey stmtKeyWithLiteralSubstitution = 
        		null ==  sqlWithLiteralSubstitution ? null :
        		SqlStatementKey.generateStmtKey(sqlWithLiteralSubstitution, resultSetType, resultSetConcurrency, resultSetHoldability,
        				null, null, 0, false /*isBatchingStatement*/);
        
        // Using sqlstr without literal replacement
        SqlStatementKey stmtKeyWithoutLiteralSubstitution = 
        		SqlStatementKey.generateStmtKey(sqlWithoutLiteralSubstitution, resultSetType, resultSetConcurrency, resultSetHoldability,
        				null, null, 0, false /*isBatchingStatement*/);

        if (currentStates.getExecutionMode() == 7
                                            || currentStates.getExecutionMode() == 20) {
            if (currentStates.getInputCaptureKey() != null) {

                if (litInfo != null && litInfo.isLiteralSubstitutionAllowed()) {
                    // attempt to run using the sqlstr with literal replacement first
                    executionHandler = getStaticPreparedStmt(stmtKeyWithLiteralSubstitution, methodName, method);

                    // This path omits the callback arguments, unlike the fallback prepare below.
                    // Verification failure closes and discards the static statement.
                    if (executionHandler != null) {
                        PreparedStatement underlyingPrepStmt = executionHandler.getUnderlyingPreparedStatement();
                        if(litInfo.verifyAndSetActualLiteralsDataType(underlyingPrepStmt, executionHandler))
                            executionHandler.setLiteralsInfo(litInfo);
                        else {
                            // Verifying the literals data types failed, so drop the static statement.
                            executionHandler.close();
                            executionHandler = null;
                        }
                    }
                }

                if (null == executionHandler) {  // Static substitution Not applied
                    // there is no section for the literal replaced sql or Static substitution failed.
                    //So use the normal stmt
                    executionHandler = getStaticPreparedStmt(stmtKeyWithoutLiteralSubstitution, methodName, method, args);
                }
                
                // Check if the SPStatement is static statement
                currentStates_.getProfilerHelperInstance().checkForStaticPreparedStatementNotFound(stmtKeyWithLiteralSubstitution, stmtKeyWithoutLiteralSubstitution, executionHandler);
                
                if (executionHandler != null)
                    //It's possible we found the static prepared statement, but the underlying physical prepared statement may be bad.
                    return validatePreparedStatement(executionHandler);
                
                // If Capture is not ON, then set the litInfo to null so that literal substitution will not be applied.
                if(currentStates.getCaptureMode() != 5)
                    litInfo = null;
            }
        }
        //use sqlWithoutLiteralSubstitution to prepare a dynamic node
        DB2PreparedStatementExecutionHandler psExecutionHandler = 
                (DB2PreparedStatementExecutionHandler) super.getPrepStmtForThisStmt(sqlWithoutLiteralSubstitution, resultSetType, resultSetConcurrency, resultSetHoldability, cursorName, litInfo, currentStates, methodName, method, args);
        
        return validatePreparedStatement(psExecutionHandler);
    }

    
    /**
     * This method overrides the method in ConnectionExecutionHandler, and will check if a static section exists
     * for the specified SqlStatementKey and return a ProfileSection.  Note that the returned profile section is a clone
     * as its package name gets the isolation number of the connection, unless the section forces a single bind isolation.
     * 
     * @return the static profile section that matches the statement key, or null if nothing was found
     * @param stmtKey the statement key used to obtain the static profile section for the statement
     * @param currentStates the current state for this statement
     * @throws SQLException
     */
    protected ProfileSection getProfileSectionFromMap(SqlStatementKey stmtKey, ConnectionExecutionHandler.CachedResolvedStates currentStates)
            throws SQLException {
        StaticProfileSection staticSection = null;
        HashMap stmtMap = (HashMap) currentStates.getProfilerHelperInstance().getStmtDescriptorMap();
        if (stmtMap != null) {
            Object obj = stmtMap.get(stmtKey);
            if (obj != null) {
                try {
                    // The cached section is cloned so that setting a package name for this
                    // connection's isolation level does not alter the shared entry in the map.
                    staticSection = (StaticProfileSection)((StaticProfileSection) obj).clone();
                } catch (CloneNotSupportedException cns) {
                    throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_GENERAL_ERROR"), null, cns, 10478);
                }
                String pkgName = null;
                if (staticSection.isForceSingleBindIsolation()) {
                    pkgName = staticSection.getStaticProfilePackage().getRootPkgName();
                } else {
                    // Unless the section forces single-bind isolation, the package name is the
                    // root name with the isolation number of this connection's current transaction
                    // isolation appended.
                    pkgName = staticSection.getStaticProfilePackage().getRootPkgName()
                            + SQLJPackage.getPackageIsolationNumber(physicalConnection_.getTransactionIsolation());
                }
                staticSection.getStaticProfilePackage().setPackageName(pkgName);
            }
        }
        return staticSection;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.pdq.runtime.wrappers.ConnectionExecutionHandler#getDatabaseName()
     */
    public String getDatabaseName() {
        if(hasPhysicalConnection_){
            try {
                // A driver error while reading the database name is reported as null rather than
                // thrown.
                return ((SQLJConnection) physicalConnection_).getDatabaseName();
            } catch (SQLException ex) {
                return null;
            }            
        }
        if (connInfo_ != null){
        	return connInfo_.databaseName_;
        }
        return null;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.pdq.runtime.wrappers.ConnectionExecutionHandler#getIPName()
     */
    public String getIpName() {
        return ((DB2BaseDataSource)baseDS_).getServerName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.pdq.runtime.wrappers.ConnectionExecutionHandler#getPort()
     */
    public int getPort() {
        return ((DB2BaseDataSource)baseDS_).getPortNumber();
    }

    
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.pdq.runtime.wrappers.ConnectionExecutionHandler#getConnectionSchema()
     */
    public String getConnectionSchema() throws SQLException{
        // A current schema set on the data source takes precedence; the superclass lookup is used
        // only when none is set.
        String currentSchema = ((DB2BaseDataSource)baseDS_).getCurrentSchema();
        if(currentSchema != null)
            return currentSchema;
        return super.getConnectionSchema();
    }

    /**
     * This is a Map to hold cursor name to List of ResultSetProxy Map for
     * matching update-where-current statements
     */
    class CursorNameToResultSetMap {

        private Map<String, ArrayList<ResultSetExecutionHandler>> cursorNameTable = null;

        public CursorNameToResultSetMap () {
            cursorNameTable = new HashMap<String, ArrayList<ResultSetExecutionHandler>>();
        }

        /**
         * clear method for clearing the contents of the map
         */
        public void clear() {
            cursorNameTable.clear();
        }

        /**
         * getAllRSProxiesForCursor method will get all the ResultSetProxy
         * objects for a given cursor name if any else it will return null
         * 
         * @param cursorName
         *                Cursor name for which associated ResultSetProxy
         *                object needs to be retrieved
         * @return List of ResultSetProxy otherwise null
         */
        public List getAllRSProxiesForCursor(String cursorName) {
        	ArrayList listOfRSProxies = (ArrayList)cursorNameTable.get(cursorName);
            // This returns the live list, not a copy, so callers iterating it see later puts and
            // removals.
            return (listOfRSProxies != null) ? listOfRSProxies : null;
        }

        /**
         * putRSProxyForCursor method will add the ResultSetProxy to the
         * List of ResultSetProxy object associated with the cursor name
         * 
         * @param cursorName
         *                cursor name for which the same needs to be added/appended.
         * @param rsExecHandler
         *                ResultSetProxy object to be appended to the List.
         */
        public void putRSProxyForCursor(String cursorName, ResultSetExecutionHandler rsExecHandler) {
        	ArrayList<ResultSetExecutionHandler> listOfRSProxies = (ArrayList<ResultSetExecutionHandler>) cursorNameTable.get(cursorName);
            listOfRSProxies = (listOfRSProxies == null) ? new ArrayList<ResultSetExecutionHandler>() : listOfRSProxies;
            listOfRSProxies.add(rsExecHandler);
            // Every result set handler is appended under its cursor name; several open result sets
            // may share one name.
            cursorNameTable.put(cursorName, listOfRSProxies);
        }

        /**
         * removeRSProxyForCursor method will check for the cursor name and
         * then removes the ResultSetProxy from the List of ResultSetProxy
         * objects associated with the cursor name. If the list is empty then
         * it removes the ArrayList from the Map.
         * 
         * @param cursorName
         *                cursor name for which the ArrayList is to be obtained.
         * @param rsExecHandler
         *                ResultSetProxy object to be removed from the List.
         */
        public void removeRSProxyForCursor(String cursorName, Object rsExecHandler) {
            List listOfRSProxies = (List) cursorNameTable.get(cursorName);
            if (listOfRSProxies != null) {
                listOfRSProxies.remove(rsExecHandler);
                // Empty lists are dropped, so that a cursor name with no open result sets no
                // longer appears as a key.
                if(listOfRSProxies.isEmpty()){
                	cursorNameTable.remove(cursorName);
                }
            }
        }
    }

    /**
     * Return an DB2StatementExecutionHandler as this is a DynamicExecution.
     */
    protected ExecutionHandler createStatement(String methodName, Method method, Object... args) throws SQLException {
        return new DB2StatementExecutionHandler(this, physicalConnection_.createStatement(), ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY, physicalConnection_.getHoldability(), null, null, 0, methodName, method, args);
    }
    
    /**
     * Return an DB2StatementExecutionHandler as this is a DynamicExecution.
     */
    protected ExecutionHandler createStatement(int resultSetType, int resultSetConcurrency, String methodName, Method method, Object... args) throws SQLException {

        return new DB2StatementExecutionHandler(this, physicalConnection_.createStatement(resultSetType, resultSetConcurrency), resultSetType, resultSetConcurrency,
                physicalConnection_.getHoldability(), null, null, 0, methodName, method, args);
    }

    /**
     * Return an DB2StatementExecutionHandler as this is a DynamicExecution.
     */
    protected ExecutionHandler createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability, String methodName, Method method,
            Object... args) throws SQLException {

        return new DB2StatementExecutionHandler(this, physicalConnection_.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability),
                resultSetType, resultSetConcurrency, resultSetHoldability, null, null, 0, methodName, method, args);
    }

    /**
     * Return a DB2PreparedStatementExecutionHandler without a static section.
     */
    protected PreparedStatementExecutionHandler wrapPreparedStatementAndInitialize(PreparedStatement ps, String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability, String[] agColNames, int[] agColIndexes, int agIndicator, String methodName, Method method, Object... args) throws SQLException {
        DB2PreparedStatementExecutionHandler psExecutionHandler = 
                new DB2PreparedStatementExecutionHandler(this, ps, sql, resultSetType, resultSetConcurrency, resultSetHoldability, agColNames, agColIndexes, agIndicator, null, methodName, method, args);
        return psExecutionHandler;
    }

    /**
     * Return an CallableStatementExecutionHandler as this is a DynamicExecution.
     */
    protected StatementExecutionHandler wrapCallableStatementAndInitialize(CallableStatement cs, String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability, String methodName, Method method, Object... args) throws SQLException {
        StatementExecutionHandler proxy = new DB2CallableStatementExecutionHandler(this, cs, sql, resultSetType, resultSetConcurrency, resultSetHoldability,
                null, methodName, method, args);
        return proxy;
    }
    
    // overriding close method to clear cursorName to Select ResultSet map
    protected void close() throws SQLException{
        // Clear the map of ResultSet objects used to handle the update where current statements
        if (staticCursorPositionUpdateMap_ != null) {
            staticCursorPositionUpdateMap_.clear();
        }
        getCursorNameToSelectStmtMap().clear();
        super.close();
    }

	public StaticProfileCaptureHelper createCaptureHelper() throws SQLException {
		return new DB2StaticProfileCaptureHelper(this);
	}

    /**
     * In DB2 we want an extra check to make sure the jdbc data of the current thread
     * belongs to a static execution.
     */    
    protected boolean checkIfPQStaticAndCallbackRegistered() {
        boolean isPQCallbackRoute = false;
        // The callback route is taken only when the current thread carries JDBC data flagged as a
        // static execution.
        if(PDQConnectionCallbackImpl.threadLocalContext_ != null) {
            DB2JdbcData currJdbcData = PDQConnectionCallbackImpl.threadLocalContext_.get();
            if(currJdbcData != null && currJdbcData.isStaticExecution_) {
                isPQCallbackRoute = true;
            }
        }
        return isPQCallbackRoute;
    }
    
    protected PreparedStatement prepareStatement_(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {        
        PreparedStatement pstmt = physicalConnection_.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        return pstmt;
    } 

    protected CallableStatement prepareCall_(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return physicalConnection_.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }
    
    public boolean isAtomicMRIPropertySetToYES(){
    	// The property counts as YES only when it equals exactly 1.
    	return 1 == ((DB2BaseDataSource) baseDS_).getAtomicMultiRowInsert();
    }

    public boolean getDeferPreparesProperty() {
        return ((DB2BaseDataSource) baseDS_).getDeferPrepares();
    }

    // Makes sure the database name, schema name and user name are set, and initializes the runtime map for static execution.
    public void checkAndSetReqInfo(ConnectionExecutionHandler.CachedResolvedStates currentStates) throws SQLException {
        // The fast path is taken when all three names are already known, or when names are not
        // needed because the handler is not capturing (capture mode is not 5) or the execution
        // mode is not 8. The name check is read without locking, so the common path avoids
        // synchronization.
        if(currentStates.getProfilerHelperInstance() != null){
            // Check the names without synchronizing first, to keep the common path cheap.
            if ((currentStates.getProfilerHelperInstance().isDbNameSet() && currentStates.getProfilerHelperInstance().isSchemaNameSet() 
                    && currentStates.getProfilerHelperInstance().isUserNameSet()) 
                || (currentStates.getCaptureMode() != 5)
                || (currentStates.getExecutionMode() != 8)) {
                // Initialize the runtime map for static or feedback execution.
                if ((currentStates.getExecutionMode() == 7 || currentStates.getExecutionMode() == 20) && deferInitRuntimeMap_) {
                    synchronized(currentStates.getProfilerHelperInstance()) {
                        if(deferInitRuntimeMap_) {
                            getDbNameUserAndSchema();
                            currentStates.getProfilerHelperInstance().initRuntimeMapForStaticExecution(this);
                            deferInitRuntimeMap_ = false;
                        }
                    }
                }
            } else  {       
                // The slow path re-checks the names under the profiler-helper lock, so that only
                // one thread queries the database and records the names.
                synchronized(currentStates.getProfilerHelperInstance()) {
                    if(!currentStates.getProfilerHelperInstance().isDbNameSet() || !currentStates.getProfilerHelperInstance().isSchemaNameSet() 
                            || !currentStates.getProfilerHelperInstance().isUserNameSet() ) { 
                        getDbNameUserAndSchema();
                        // Doing this inside sync block to ensure the names are written out only once.
                        currentStates.getProfilerHelperInstance().setDbAndSchemaNameAndUserName(getSavedDatabaseName(), getSavedSchemaName(), getSavedUserName());
                    }
                }   
            }
        }
    }

    /**
     * byteArrayEquals This method makes a simple check as to weather two byte[]
     * have the same contents. Contents are considered the same as long as each
     * like array position contains the same value. Two null byte[] are
     * considered the same and two byte[]s that have different lengths are never
     * considered to be the same. Two byte[]s that have matching lengths and all
     * like array positions that have the same value are the same.
     * 
     * @param ba1 a byte array that is being compared.
     * @param ba2 the other byte array this is being compared to.
     * @return true if these byte[]s have the same contents, otherwise false is
     *         returned
     */
    public boolean byteArrayEquals(byte[] ba1, byte[] ba2) {
        // The same reference, including two nulls, is equal. One null, or a different length, is
        // never equal.
        if (ba1 == ba2)
            return true;
        if (ba1 == null)
            return false;
        if (ba2 == null)
            return false;
        if (ba1.length != ba2.length)
            return false;
        for (int i = 0; i < ba1.length; i++)
            if (ba1[i] != ba2[i])
                return false;
        return true;
    }

    /**
     * Get the ResultSet proxy object corresponding to the cursor name
     * 
     * @param cursorName
     *            String
     * @return DB2ResultSetExecutionHandler
     */

    private DB2ResultSetExecutionHandler getRSHandlerForStaticCursor(String cursorName) {
        DB2ResultSetExecutionHandler rsProxy = null;
        List listOfRSProxies = staticCursorPositionUpdateMap_.getAllRSProxiesForCursor(cursorName);
        if (listOfRSProxies != null) {
            Iterator iter = listOfRSProxies.iterator();
            DB2ResultSetExecutionHandler rxp = null;
            if (iter != null) {
                while (iter.hasNext()) {
                    rxp = (DB2ResultSetExecutionHandler)iter.next();
                    // The first handler flagged as current for positioned update wins. The others
                    // under the same cursor name are ignored.
                    if (rxp.isCurrentForPositionUpdate()) {
                        rsProxy = rxp;
                        break;
                    }
                }
            }
        }
        return rsProxy;
    }
    
    /**
     * Looks to see if 'this' statement is a wco that was marked to be checked for wco refresh, and if so
     * re-prepares its underlying statement to match the select for update where needed.
     * 
     * @param db2StmtExecHndlr input - a DB2PreparedStatementExecutionHandler whose underlying prepared statement may be updated (if needed).
     * @return the given DB2PreparedStatementExecutionHandler, or null if it was null.
     * @throws SQLException passed through from JCC functional area.
     */
    public DB2PreparedStatementExecutionHandler validatePreparedStatement(DB2PreparedStatementExecutionHandler db2StmtExecHndlr)
            throws SQLException {
        if(db2StmtExecHndlr == null)
            return null;

        PreparedStatement newPstmt = null;
        // Only statements flagged for refresh are re-checked; all others are returned unchanged.
        if (db2StmtExecHndlr.isWcoWithPropertiesRefresh_) {
            StatementExecutionHandler selectPreparedExecutionHandler = null;
            DB2PreparedStatementExecutionHandler db2SelectPstmtExecutionHandler = null;
            DB2PreparedStatementExecutionHandler db2WcoPstmtExecHndlr = db2StmtExecHndlr;
            DB2ResultSetExecutionHandler rsProxy = getRSHandlerForStaticCursor(db2StmtExecHndlr.posUpdateCursorName_);
            boolean selectIsStatic = rsProxy != null;

            if (selectIsStatic) {
                
                // At this point we have a static select for update.
                
                StatementExecutionHandler selectExecutionHandler = rsProxy.parent_;
                selectPreparedExecutionHandler = null;
                // The select's own prepared handle is preferred when it has one, and otherwise the
                // statement handler itself is used. Either way it is cast to the DB2
                // prepared-statement type.
                if (selectExecutionHandler.prepStmtHandle_ != null) {
                    selectPreparedExecutionHandler = (StatementExecutionHandler) selectExecutionHandler.prepStmtHandle_;
                } else {
                    selectPreparedExecutionHandler = selectExecutionHandler;
                }
                db2SelectPstmtExecutionHandler = (DB2PreparedStatementExecutionHandler) selectPreparedExecutionHandler;
                
                // A dynamic positioned update on a static cursor is re-prepared against the
                // cursor's for-update section and bound to its current row.
                if (!db2WcoPstmtExecHndlr.isStaticStmt()) {
                    if (logger__.isLoggable(Level.FINER)) {
                        DataLogger.logAtLevelFiner(logger__, db2WcoPstmtExecHndlr, "validatePreparedStatement", "select for update is static(" + DataLogger.getShortName(selectPreparedExecutionHandler) + ") and (this) WCO is dynamic");
                    }
                    // dynamic wco and static select.
                    newPstmt = getDynamicPosUpdateStmtForStaticCursor(db2WcoPstmtExecHndlr.getSqlString(), db2SelectPstmtExecutionHandler
                            .getStaticSectionForThisStmt());
                    db2WcoPstmtExecHndlr.setPhysicalPreparedStatement(newPstmt);
                    db2WcoPstmtExecHndlr.setQueryIdOnCurrentRS(rsProxy);
                    return db2StmtExecHndlr;
                }

                SQLJPackage selectStaticPackage = ((DB2PreparedStatementExecutionHandler) db2SelectPstmtExecutionHandler)
                        .getStaticSectionForThisStmt().getPackage();
                SQLJPackage wcoStaticPackage = db2WcoPstmtExecHndlr.getStaticSectionForThisStmt().getPackage();

                // static wco and static select.
                // check that package name, collection name and consistency token match between wco and select for update

                if (selectStaticPackage.getPackageName().equals(wcoStaticPackage.getPackageName()) && 
                        selectStaticPackage.getCollectionName().equals(wcoStaticPackage.getCollectionName())
                        && byteArrayEquals(selectStaticPackage.getConsistencyToken(),wcoStaticPackage.getConsistencyToken())) {
                    if (logger__.isLoggable(Level.FINER)) {
                        DataLogger.logAtLevelFiner(logger__, db2WcoPstmtExecHndlr, "validatePreparedStatement", 
                                                   "Both select for update (" + 
                                                   DataLogger.getShortName(selectPreparedExecutionHandler) + 
                                                   ") and WCO are static and valid");
                    }
                    return db2StmtExecHndlr;
                } else {
                    if (logger__.isLoggable(Level.FINER)) {
                        DataLogger.logAtLevelFiner(logger__, db2WcoPstmtExecHndlr, "validatePreparedStatement",
                                "Both select for update ("+DataLogger.getShortName(selectPreparedExecutionHandler)+") and WCO are static but WCO has wrong package / collection name / con token");
                    }
                }

                // This is the static wco and static select with wrong package name situation.
 
                newPstmt = getDynamicPosUpdateStmtForStaticCursor(db2WcoPstmtExecHndlr.getSqlString(), db2SelectPstmtExecutionHandler
                        .getStaticSectionForThisStmt());
                db2WcoPstmtExecHndlr.setPhysicalPreparedStatement(newPstmt);
                return db2StmtExecHndlr;
            }

            // wco with recently updated properties.
            if (db2WcoPstmtExecHndlr.isStaticStmt()) {
                // static wco and dynamic select.
                if (logger__.isLoggable(Level.FINER)) { DataLogger.logAtLevelFiner(logger__, db2WcoPstmtExecHndlr, "validatePreparedStatement", "Select for update is dynamic and WCO is static"); }

                // This prepare uses the driver defaults for type, concurrency and holdability, not
                // the statement's original attributes.
                newPstmt = getPhysicalConnection().prepareStatement(db2WcoPstmtExecHndlr.getSqlString());
                db2WcoPstmtExecHndlr.setPhysicalPreparedStatement(newPstmt);
                return db2StmtExecHndlr;
            }

            // dynamic wco and dynamic select.
            if (logger__.isLoggable(Level.FINER)) { DataLogger.logAtLevelFiner(logger__, db2WcoPstmtExecHndlr, "validatePreparedStatement", "Both select for update and WCO are dynamic and valid"); }
            return db2StmtExecHndlr;
        }
        return db2StmtExecHndlr;
    }

	/**
	 * If 'this' has a monitor, then start it.
	 */
	protected void systemMonitorStart() {
		// Set system monitor if a new executed stmt is added and monitor is not set yet
		setSystemMonitor();

		// The monitor is started only when isNewStmts() is false; the shown code bears out nothing
		// more about that condition. isMonitorEnabled_ is set before start(), so a failure in
		// start() still lets systemMonitorStop call stop().
		if (monitor_ != null && !isNewStmts()) {
			try {
				monitor_.enable(true);
				isMonitorEnabled_ = true;
				monitor_.start(1);
			} catch (SQLException e) {
				// log a debug message.
				if (logger__.isLoggable(Level.FINER)) {
					DataLogger.logThrowable(logger__, e);
				}
			}
		}
	}

	/**
	 * If 'this' has a monitor, then stop it.
	 */
	protected void systemMonitorStop() {
		if (monitor_ == null) return;

			try {
				if(isMonitorEnabled_)
					monitor_.stop();
			} catch (SQLException e) {
				// log a debug message.
				if (logger__.isLoggable(Level.FINER)) {
					DataLogger.logThrowable(logger__, e);
				}
			} finally {
				// The flag is reset in finally so that a failing stop() does not leave the handler
				// believing the monitor is still running.
				isMonitorEnabled_ = false;
			}
	}

	protected long getElapsedTime() {
		// A result of 0 means either no monitor or a failed read. Callers cannot tell these apart
		// from a genuine zero server time.
		if (monitor_ == null) return 0;
		try {
			return monitor_.getServerTimeMicros();
		} catch (SQLException e) {
			// log a debug message.
			if (logger__.isLoggable(Level.FINER)) {
				DataLogger.logThrowable(logger__, e);
			}
		}
		return 0;
	}
	
    /**
     * Wrapper for securityManager that executes the specified method.
     * 
     * @param theClass
     *            - the class whose methods to access
     * @param methodName
     *            - the name of the method to invoke
     * @param parameterTypes
     *            - the declared parameter types for the method to invoke
     * @return the java.lang.reflect object for the specified method
     * @throws PrivilegedActionException
     * @throws SecurityException
     * @throws NoSuchMethodException
     */
    private static Method getDeclaredMethodForClass(final Class<?> theClass, final String methodName, final Class<?> ... parameterTypes)
            throws PrivilegedActionException, SecurityException, NoSuchMethodException {
    	// Under a security manager the reflective lookup has to run inside doPrivileged, so that
    	// only this code's own permissions are checked and not those of every caller on the stack.
    	// Checked exceptions from the action come back wrapped in PrivilegedActionException.
    	if (DataProperties.runningUnderSecurityManager_) {
    		return AccessController.doPrivileged(DB2ConnectionExecutionHandler.getDeclaredMethodForClassPrivilegedAction(theClass, methodName, parameterTypes));
    	}
    	return getDeclaredMethodForClassNoSM(theClass, methodName, parameterTypes);
    }
  
  	/**
	* Privileged action to get a reference to the desired method on the given class.
	*/
	private static final java.security.PrivilegedExceptionAction<Method> getDeclaredMethodForClassPrivilegedAction(final Class<?> theClass, final String methodName, final Class<?> ... parameterTypes) {
		try {
			return new PrivilegedExceptionAction<Method>() {                                                             
				public Method run() throws NoSuchMethodException {
					return getDeclaredMethodForClassNoSM(theClass, methodName, parameterTypes);
				}
			};
		} catch (Throwable t) {
			// Creating the anonymous action cannot realistically fail, but anything thrown here is
			// passed on unchanged rather than wrapped.
			throw DB2ConnectionExecutionHandler.rethrowUnchecked(t);
		}
	}

	/**
	 * Actual method to get the method on the class.
	 * @param theClass
	 * @param methodName
	 * @param parameterTypes
	 * @return the declared method
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 */
	static Method getDeclaredMethodForClassNoSM(Class<?> theClass, String methodName,Class<?> ... parameterTypes) throws SecurityException, NoSuchMethodException {
		return theClass.getDeclaredMethod(methodName, parameterTypes);
	} 
	
	/**
	 * Sneaky-throw helper: the unchecked cast to T is erased at runtime, so any Throwable, checked
	 * ones included, propagates without being declared or wrapped. The RuntimeException return
	 * type only lets callers write "throw rethrowUnchecked(t)" so the compiler sees the branch
	 * end; it never actually returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
