package com.ibm.pdq.runtime.internal.db;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.PreparedStatementExecutionHandler;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * This class is used by the static profiler to help it capture static profile and special register information
 * to XML files.
 */
public class StaticProfileCaptureHelper {
  
  private CentralStoreKey xmlInputCaptureKey_ = null;
  private boolean isInitialized_ = false;     //check to ensure driver has done initialization
  
  private Boolean captureSessionStatementSetInitialized_ = false;

  private boolean isWarningLoggedForInternalError_srCheckDoneWithUnknownTypeAndNullSqlString_ = false;  

  private static Map<CentralStoreKey, HashMap> runtimeStmtDescMap_= Collections.synchronizedMap(new WeakHashMap<CentralStoreKey, HashMap>());
  
  // Contains SQL statements captured, mapped to the information for those statements
  private Map<SqlStatementKey, SqlStatementInfo> SqlStatementInfoMap_ = new HashMap<SqlStatementKey, SqlStatementInfo>();
  
  // Statement keys ordered by their statement position
  private SortedMap<Integer, SqlStatementKey> statementOrdinalPositionMap_ = new TreeMap<Integer, SqlStatementKey>();
  
  // Map from the serialized special register values to their [value,ID] 
  private Map<String,Integer> srValueMap_ = Collections.synchronizedMap(new HashMap<String,Integer>());

  public ConnectionExecutionHandler.CachedResolvedStates currentStates_;

  // Returns true if the connection's current special register set has not yet been recorded for the given sql statement
  private boolean checkIfNewSpecialRegSetId(SqlStatementInfo stmtInfo,
                                            ConnectionExecutionHandler connExecutionHandler) throws SQLException  
  {
     String incrSpecRegId = null;
     String specRegId = null;
     incrSpecRegId = stmtInfo.getIncrementalSRIds();
     specRegId = stmtInfo.getSRIds();
     
     String currentSrValue = connExecutionHandler.getCurrentSrValue();
     // With no current special register value there is nothing to compare against, so the
     // statement is treated as having no new set.
     if (null == currentSrValue) {
       return false;
     }
          
     Integer currSrValId = 0;
     currSrValId = srValueMap_.get(currentSrValue);
     if (null == currSrValId) {
       // The new id is the map size before insertion, so ids run 0, 1, 2... in order of first
       // sight; e.g. with two values already mapped, the third gets id 2. Check-then-put is not
       // atomic across threads, so two threads seeing the same new value could both assign it an
       // id.
       currSrValId = srValueMap_.size();
       srValueMap_.put(currentSrValue, currSrValId);
       // A newly seen special register value set is recorded once, when its id is first assigned;
       // later statements reuse the id without re-adding the set.
       addSpecialRegValueVectorSet(connExecutionHandler);
     }
       
     // Ids are stored as a comma-separated list of decimal ids, so the current id is compared as
     // text; e.g. "0,2" matches id 2 but not id 20, because each token is compared whole.
     if (specRegId != null && specRegId.length() > 0) {
         StringTokenizer st = new StringTokenizer (specRegId, ",");
         String specialRegIdToken = null;
         
         while(st.hasMoreTokens()){
            specialRegIdToken = st.nextToken();   
            if(specialRegIdToken.equals(""+currSrValId)){
                return false;  
            }
         }
     }
     // Incremental ids are checked the same way; a match in either list means this set is already
     // recorded for the statement.
     if (incrSpecRegId != null && incrSpecRegId.length() > 0) {
         StringTokenizer st = new StringTokenizer (incrSpecRegId, ",");
         String specialRegIdToken = null;
         
         while(st.hasMoreTokens()){
            specialRegIdToken = st.nextToken();   
            if(specialRegIdToken.equals(""+currSrValId)){
                return false;  
            }
         }
     }
     // Reached only when the current id appears in neither list.
     return true;      
  }
  
  /**
   * This capture method is used to handle methods off the JDBC API that were called in order
   * to set special registers to certain desired values.
   * @param connExecutionHandler the connection execution handler on which the method was called
   * @param methodName the name of the JDBC method called
   * @throws SQLException 
   */
  public void captureSetSpecialRegisterMethods(ConnectionExecutionHandler connExecutionHandler,
                                               String methodName) throws SQLException
  {
    // Only done in static capture mode
    if (currentStates_.getCaptureMode() == 5)
    {
      // Increment MRI counts and set MRI values in the profiling output stream.
      boolean isStmtAlreadyCaptured = false;
      SqlStatementKey stmtKey = null;
      SqlStatementInfo stmtInfo = null;
      String[][] executionTraceInfo = (String[][]) null;
      
      // lock around the statement map to ensure uniqueness in ordinals assigned to statements captured
      synchronized (getSqlStatementInfoMap())
      {
        // SET methods are keyed by method name with default result set attributes, so repeated
        // calls to the same method map to one captured entry.
        stmtKey = SqlStatementKey.generateStmtKey(methodName, ResultSet.TYPE_FORWARD_ONLY,
          ResultSet.CONCUR_READ_ONLY, java.sql.Statement.NO_GENERATED_KEYS, null, null, 0, false);
        // The lookup and the recording of a new statement happen under the same lock, so two
        // threads cannot both record the same key with different ordinals.
        isStmtAlreadyCaptured = determineIfStmtAlreadyCaptured(stmtKey);
        if (isStmtAlreadyCaptured)
        {
           //get the stmtId
            stmtInfo = (SqlStatementInfo) getSqlStatementInfoMap().get(stmtKey);
            // record the statement key under its statement id
            statementOrdinalPositionMap_.put(stmtInfo.getStmtId(), stmtKey);
        }  
        else
        {
          // Capture stack traces for statement not captured yet.
          // getMaxStackTracesCaptured() == 0 - don't collect any stack traces, getMaxStackTracesCaptured() == -1 - collect an unlimited number of stack traces.  
          if (currentStates_.getMaxStackTracesCaptured() != 0 && currentStates_.getStackTraceDepth() != 0)
            executionTraceInfo = createMultiLevelTraceInfo(currentStates_.getStackTraceDepth(), currentStates_.getPackagePrefixArray());
          // A first capture stores the same trace as both definition and execution trace.
          stmtInfo = recordNonQueryStmt(connExecutionHandler, methodName, null, null, stmtKey, null,
            null, SqlStatementType.SET_METHOD, new Boolean("false"), executionTraceInfo, executionTraceInfo, null, null, 0L, 0L, 0);
        }      
      }  
    
      
    
      // The statement has been captured previously.  
      if (isStmtAlreadyCaptured)
      {
        // Trace counts and execution counts for one statement are updated under that statement's
        // own lock, outside the map lock, so other statements are not blocked meanwhile.
        synchronized(stmtInfo)
        {
          if (currentStates_.getMaxStackTracesCaptured() != 0 && currentStates_.getStackTraceDepth() != 0)
          {
            // A max of -1 means unlimited traces; otherwise a trace is taken while either the
            // definition or execution trace count is still below the max.
            if (currentStates_.getMaxStackTracesCaptured() == -1
              || stmtInfo.countDefinitionTraces() < currentStates_.getMaxStackTracesCaptured() ||
              stmtInfo.countExecutionTraces() < currentStates_.getMaxStackTracesCaptured())
            {
              executionTraceInfo = createMultiLevelTraceInfo(currentStates_.getStackTraceDepth(), currentStates_.getPackagePrefixArray());  
              captureTrace((String[][]) null, executionTraceInfo, currentStates_.getMaxStackTracesCaptured(), stmtInfo);
            }
          }
          incrementExecutionCountMRIAndSRSet(connExecutionHandler, stmtInfo, false,
            SqlStatementType.SET_METHOD, 0L, 0L, 0, 0);
        }
      }  
      
      // Capture Statement, if needed
      sqlStatementCaptureOrUpdate(!isStmtAlreadyCaptured);
    }
    
  }
  
  /**
   * Check static SQL statement not found.
   * @param statementKeyWithLiteralSubstitution The SQL with literal substitution
   * @param statementKeyWithoutLiteralSubstitution The SQL with no literal substitution
   * @param executionHandler The execution handler for the underlying prepared statement
   * @throws SQLException when the statement is not found in the static profile/plan
   */
  public void checkForStaticPreparedStatementNotFound(SqlStatementKey statementKeyWithLiteralSubstitution,
                                                      SqlStatementKey statementKeyWithoutLiteralSubstitution,
                                                      PreparedStatementExecutionHandler executionHandler)
    throws SQLException
  {
    // Verify that the underlying prepared statement could be created.  If it could not, throw
    // a SQLException
    if (this.currentStates_.getExecutionMode() == 7 && (null == executionHandler || null == executionHandler.getUnderlyingPreparedStatement()))
    {
    	// If this statement is a set statement, do not throw the
    	// "statement not bound" exception.
    	if(StaticProfileConstants.isStatementOfType(statementKeyWithoutLiteralSubstitution.sqlStr_, SqlStatementType.SET))
    		return;
    	
      // Lookups and key scans below read the shared statement map, so they hold the same lock used
      // when statements are recorded.
      synchronized (SqlStatementInfoMap_)
      {
        SqlStatementInfo sqlStatementInfo = null;
        SqlStatementKey statementKeyUsed = statementKeyWithoutLiteralSubstitution;

        // The literal-substituted key is tried first; the non-substituted key is used only when no
        // entry exists for it.
        if (null != statementKeyWithLiteralSubstitution) {
          sqlStatementInfo = SqlStatementInfoMap_.get(statementKeyWithLiteralSubstitution);
          if (null != sqlStatementInfo) {
            statementKeyUsed = statementKeyWithLiteralSubstitution;
          }
        }

        if (null == sqlStatementInfo) {
          sqlStatementInfo = SqlStatementInfoMap_.get(statementKeyWithoutLiteralSubstitution);
        }

        if (null == sqlStatementInfo) {
          boolean isSqlWithLiteralSubstitutionInFile = null != statementKeyWithLiteralSubstitution
            && statementKeyWithLiteralSubstitution.isMatchingSqlStr(SqlStatementInfoMap_.keySet());
          boolean isSqlWithoutLiteralSubstitutionInFile = statementKeyWithoutLiteralSubstitution.isMatchingSqlStr(SqlStatementInfoMap_.keySet());
          // This SQL is not in the profile.  The literal substitution version of the SQL is reported
          // only if only that version was matched; otherwise the non-literal substitution version is
          // reported.  A different message and error code are used for the case where a matching SQL was
          // found, but some of the attributes on it didn't match the expected values.
          if (!(isSqlWithLiteralSubstitutionInFile && !isSqlWithoutLiteralSubstitutionInFile)) {
            statementKeyUsed = statementKeyWithoutLiteralSubstitution;
          }
          else {
            statementKeyUsed = statementKeyWithLiteralSubstitution;
          }
          
          // Neither SQL string appears in the profile at all, which is reported with a different
          // error code than a SQL match whose other attributes differ.
          if (!(isSqlWithLiteralSubstitutionInFile || isSqlWithoutLiteralSubstitutionInFile)) {
            // Neither version of the SQL matched the SQL in the profile
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(
              this,
              Messages.getText("ERR_PROFILER_STATIC_STMT_NOT_BOUND",
                statementKeyUsed.sqlStr_), null, null, 10651);
          }
          else {
            // A matching SQL was found, but some other attributes did not match the expected values.
            // Report that using a new message & error code.  The parameter to the message indicates
            // what was missing
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(
              this,
              Messages.getText("ERR_PROFILER_STATIC_STMT_ATTRIBUTES_NOT_FOUND",
                statementKeyUsed.reportWhyStatementNotFound(), statementKeyUsed.sqlStr_), null, null, 10650);
          }
        }
        // If there was a reason given for why the statement cannot be executed statically,
        // include that information in the report of this error
        String reasonNoStatic = sqlStatementInfo.getReasonCannotExecuteStatically();
        // A blank or whitespace-only reason counts as no reason, and the generic not-bound message
        // is used instead.
        if (null != reasonNoStatic && 0 < reasonNoStatic.trim().length()) {
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(
            this,
            reasonNoStatic, null, null, 11043);
        }
        else {
          // There was no specific reason given.
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(
            this,
            Messages.getText("ERR_PROFILER_STATIC_STMT_NOT_BOUND", statementKeyUsed.sqlStr_),
            null, null, 10444);
        }
      }
    }
  }
  
  /**
   * Returns the xmlInputCaptureKey_.
   * 
   * @return the xmlInputCaptureKey_ field
   */
  public CentralStoreKey getXmlInputCaptureKey() {
	    return xmlInputCaptureKey_;
  }
  
  /**
   * Returns the runtime statement description map.
   * 
   * @return the runtime statement description map, keyed by capture key
   */
  public static  Map<CentralStoreKey, HashMap> getRuntimeStmtDescMap_() {
	    return runtimeStmtDescMap_;
  }
  
  /**
   * Reset the 'captureSessionStatementSetInitialized_' value to false
   * 
   */
  public void resetcaptureSessionStatementSetInitialized(){
  	  this.captureSessionStatementSetInitialized_ = false;
  }
  
  /**
   * Check if it is necessary to run the special register query, either before a given
   * statement for static capture, or at application runtime.  For SET statements and
   * SET methods, it sets variables on the connExecutionHandler that control which special
   * register information will be fetched.
   * 
   * @param currentStates
   *          The resolved states (config object)
   * @param connExecutionHandler
   *          The connection execution handler from which the statement is being run.
   * @param isSqlSetOrSetMethod
   *          True if the statement being run is an SQL SET statement or JDBC SET method.
   * @param sql
   *          The SQL string (used for making a decision as to what special registers are set)    
   * @throws SQLException 
   */
  public static void checkAndGenerateSpecialRegisterSets(ConnectionExecutionHandler.CachedResolvedStates currentStates,
                                                        ConnectionExecutionHandler connExecutionHandler,
                                                        Boolean isSqlSetOrSetMethod, String sql) throws SQLException
  {
    // Special register tracking runs only for DB2, and stops for the connection once the special
    // register query has failed.
    if (connExecutionHandler.getDBInfo().databaseType_.isDB2() &&
        !connExecutionHandler.getSpecialRegQueryFailedEarlier())
    {
      StaticProfileCaptureHelper captureHelper = currentStates.getProfilerHelperInstance();
      
      // If SQL type is unknown and SQL string is null, write warning if it hasn't already been written
      if (null == sql && (null == isSqlSetOrSetMethod || isSqlSetOrSetMethod)
        && null != captureHelper && !captureHelper.isWarningLoggedForInternalError_srCheckDoneWithUnknownTypeAndNullSqlString_)
      {
        Class<?> thisClass = StaticProfileCaptureHelper.class;
        String methodName = "checkAndGenerateSpecialRegisterSets";
        StringBuilder sb = new StringBuilder();
        
        // Store a stack trace of the elements in the current call stack.
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        for (StackTraceElement e : st) {
          // Frames of Thread itself, such as getStackTrace, are left out so the trace starts at
          // the caller.
          if (!Thread.class.getCanonicalName().equals(e.getClassName())) // filter out java.lang.Thread.getStackTrace from the stack trace.
            sb.append(XmlTags.CRLF + "    ").append(e.toString());
        }
        String message = new StringBuilder()
          .append("An internal error occured.  The method ")
          .append(thisClass.getCanonicalName()).append(".")
          .append(methodName)
          .append(" was called without any information about the type of SQL being executed.  ")
          .append("The method is assuming that the SQL is not an SQL SET statement, ")
          .append("although it is possible that it is one.  Method parameters: currentStates=\"")
          .append(currentStates.toString())
          .append("\", connExecutionHandler=\"")
          .append(connExecutionHandler.toString())
          .append("\", isSqlSetOrSetMethod=\"")
          .append(isSqlSetOrSetMethod)
          .append("\", sql=\"")
          .append(sql)
          .append("\".  The current stack trace is: ")
          .append(sb.toString()).toString();
        WarningFactory.createPureQueryWarningForRuntimeLogOnly(message, 11085,
          thisClass, methodName);
        captureHelper.isWarningLoggedForInternalError_srCheckDoneWithUnknownTypeAndNullSqlString_ = true;
        
        // Substitute false as a default (no SR values can be captured if the statement is not a SQL SET)
        // so that MRI analysis mode will not be prevented from continuing to run.
        isSqlSetOrSetMethod = false;
      }
      
      // The type is derived from the SQL text only when the caller did not supply it.
      if (null == isSqlSetOrSetMethod) {
        // Determine if the current statement is a SQL SET statement
        isSqlSetOrSetMethod = StaticProfileConstants.isStatementOfType(sql, SqlStatementType.SET);
      }            
    
      if (isSqlSetOrSetMethod) {
    
        // Determine the type of SET statement as used for the MRI analysis
        int sRegCategory = getSpecialRegisterCategory(sql); 
              
        // Category 5 only flags that the value set must be re-queried before the next non-SET
        // statement.
        if(sRegCategory == 5) {               
          connExecutionHandler.setSrValueSetChangeRequired(true);
        }
        else if(sRegCategory == 6) {                  
          // Category 6 also asks for the new value set to be tracked immediately.
          connExecutionHandler.setSrValueSetChangeRequired(true);
          connExecutionHandler.setSrValueSetImmediateTrackRequired(true);                
        }
        else {
          // Categories 0, 3 and 4 are neither tracked nor flagged as untracked; every other
          // category outside 5 and 6 marks the connection as having an untracked special register
          // set.
          boolean isUnsafeUntrackedSpecialReg =
               sRegCategory != 0
            && sRegCategory != 3 
            && sRegCategory != 4; 
          if (isUnsafeUntrackedSpecialReg)
          {
            // There is an untracked special register set.  The effects of the untracked SET statement
            // on the current time zone are not tracked, so set a flag so that the time zone analysis
            // can write out warnings and avoid producing results that are not accurate.
            connExecutionHandler.setUntrackedSpecialRegisterSetFound();
          }
        }
      }
      else {
        // Check if the special register values need to be obtained.  If there are no current special register
          // values set yet then we will need to query the current values for the special registers.  Otherwise,
          // check if a change to the special register values was flagged; if so, re-query them.
        if (null == connExecutionHandler.getCurrentSrValue() ||
              connExecutionHandler.getSrValueSetChangeRequired())
        {
          // Without a capture helper the query still runs so the time zone stays current, but
          // nothing is captured.
          if (null == captureHelper) {
            // Simply run the special register query outside of the captured SQL statements.
            connExecutionHandler.performSRegQueryAndSetTimeZone();
          }
          else {
            // Generate and capture the special register set
            captureHelper.generateAndCaptureSpecialRegSet(connExecutionHandler);
          }
        }
      }
     
    }    
  }
  
  /**
   * Get the isInitialized_ value.
   * 
   * @return isInitialized_ bool to check if the helper class has been initialized
   */
  public boolean getIsInitialized(){
	  return isInitialized_;
  }
  /**
   * Sets the isInitialized_ value to true.
   */
  public void setIsInitialized(){
    isInitialized_ = true;
  }
  /**
   * Set the SQL statement literal substitution option.
   * @param sqlLiteralSubstitution the sql literal substitution value
   * @throws SQLException The method threw a SQLException
   */
  public void setSQLStmtLiteralReplacement(short sqlLiteralSubstitution) throws SQLException {
      currentStates_.setSqlLiteralSubstitionCRS(sqlLiteralSubstitution); // Change the setting from the default setting
  }
  
  
  
}
