package com.ibm.pdq.runtime.internal.wrappers;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 
 * This class contains methods for handling JDBC Statements and JDBC PreparedStatements with respect
 * to the Profiler code base. 
 */

public abstract  class JdbcStatementExecutionHandler extends StatementExecutionHandler 
{
    /**
     * Constructor for this class
     * @param connProxyHandler
     * @param physicalStatement
     * @param resultSetType
     * @param resultSetConcurrency
     * @param resultSetHoldability
     * @param autoGenKeyColNames
     * @param autoGenKeyColIndexes
     * @param autoGenKeyIndicator
     * @throws SQLException
     */
    public JdbcStatementExecutionHandler(ConnectionExecutionHandler connProxyHandler,
            Statement physicalStatement, 
            int resultSetType, 
            int resultSetConcurrency,
            int resultSetHoldability,
            String[] autoGenKeyColNames,
            int[] autoGenKeyColIndexes,
            int autoGenKeyIndicator) throws SQLException 
    {
        super(connProxyHandler, physicalStatement, resultSetType, resultSetConcurrency,
                resultSetHoldability, autoGenKeyColNames,
                autoGenKeyColIndexes, autoGenKeyIndicator);
    }
    
    
    /**
     * This method exists to make use of the parent's abstract invoked method. This method
     * inspects the method being invoked and calls the appropriate fall back handling methods.
     * @param methodName
     * @param methodObj
     * @param args
     * @return 
     * @throws Throwable
     */
    public Object invoke(String methodName, Method methodObj, Object[] args) throws Throwable 
    {
        // All work is serialised on the physical connection, so statements sharing one connection
        // never run through this handler at the same time.
        synchronized (this.parentHandler_.physicalConnection_)
        {      
            Object retVal = null;
    
            try
            {
                if ( this.parentHandler_.logger_ != null )
                    this.parentHandler_.logger_.enter( this, "invoke: " + methodName, args);
         	
                // The order of the tests matters: one-argument forms come first, then two-argument
                // forms, then the no-argument forms for prepared statements. A call whose first
                // argument is null falls through to the generic forwarding at the end.
                if (methodName.equals("executeQuery") &&
                        ((args!=null) && (args.length==1) && (args[0]!=null)))
                {
                    retVal = executeQuery((String)args[0]);
                }
                else if (methodName.equals("execute") &&
                        ((args!=null) && (args.length==1) && (args[0]!=null)))
                {
                    retVal = execute((String)args[0]);
                }		
                else if (methodName.equals("executeUpdate") &&
                        ((args!=null) && (args.length==1)) && (args[0]!=null))
                {
                    retVal = executeUpdate((String)args[0]);
                }
                else if (methodName.equals("getUpdateCount"))
                {
                    retVal = getUpdateCount();
                }
                else if (methodName.equals("addBatch")) 
                {
                    // addBatch(String) is captured here. The no-argument prepared form is
                    // forwarded only when checkIfaddBatchAllowed() agrees; otherwise it is dropped
                    // and null is returned.
                    if ((args!=null && args.length==1) && (args[0] != null))
                    {
                        addBatch((String)args[0]);
                    } 
                    else if (checkIfaddBatchAllowed()) 
                    {
                        if (prepStmtHandle_ != null)
                            retVal = methodObj.invoke(prepStmtHandle_, args);
                        else 
                            retVal = methodObj.invoke(physicalStatement_, args);
                    }
                } 
                else if (methodName.equals("executeBatch")) 
                {
                    retVal = executeBatch();
                }
                else if (methodName.equals("clearBatch")) 
                {
                    clearBatch();
                }
                else if (methodName.equals("close")) 
                {
                    close();
                }
                else if (methodName.equals("getGeneratedKeys")) 
                {
                    // Prepared handlers wrap the generated keys in a result set handler. Plain
                    // statements use a separate path.
                    if (this instanceof PreparedStatementExecutionHandler)
                        retVal = getGeneratedKeys();
                    else
                        retVal = getGeneratedKeysAsResultSet();
                }
                else if (methodName.equals("execute") &&
                        ((args!=null) && (args.length==2) && (args[0]!=null)))  
                {
                    retVal = execute((String)args[0], args[1]);
                }
                // code for executeUpdate(sql, autoGeneratedKeys and/or columnIndexes or columnNames)
                else if (methodName.equals("executeUpdate") &&
                        ((args!=null) && (args.length==2) && (args[0]!=null)))  
                {
                    retVal = executeUpdate((String)args[0], args[1]);
                }
                // code for executeQuery()
                else if (methodName.equals("executeQuery") && (args==null))
                {
                    retVal = executeQuery();
                }
                // code for executeUpdate()
                else if (methodName.equals("executeUpdate") && (args==null))
                {
                    retVal = executeUpdate();
                }  
                // code for execute()
                else if (methodName.equals("execute") && (args==null))
                {
                    retVal = execute();
                } 
                else if (methodName.equals("getResultSet")) 
                {
                    retVal = getResultSet();       
                }
                else if (methodName.equals("close"))
                {
                    close();
                }	
                else if (methodName.equals("getMoreResults"))
                {
                    // getMoreResults with an argument expects an Integer; any other type fails the
                    // cast with a ClassCastException.
                    if (args==null)
                        retVal = getMoreResults();  
                    else 
                        retVal = getMoreResults(((Integer)(args[0])).intValue());	
                }
                else if (methodName.equals("equals") ||
                        methodName.equals("hashCode")  ||
                        methodName.equals("toString") ) //these methods should not be forwarded to the handle
                {
                    retVal = methodObj.invoke(physicalStatement_, args); 	        
                }    
                else
                {
                    // Everything else goes to prepStmtHandle_ when it is set, and otherwise to the
                    // physical statement.
                    if (prepStmtHandle_ != null)
                        retVal = methodObj.invoke(prepStmtHandle_, args);
                    else 
                        retVal = methodObj.invoke(physicalStatement_, args);
                }
            }
            catch (InvocationTargetException ite) 
            {
                // The reflective wrapper is removed so callers see the driver's own exception, for
                // example an SQLException.
                Throwable targetException = ite.getTargetException();
                DataLogger.logThrowable(this.parentHandler_.logger_, targetException);
                throw targetException;
            } 
            catch (IllegalAccessException iae) 
            {
                throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", methodObj.getName(), iae.getMessage()), iae, 10455 );
            }
            // Exit is logged only on normal return; exceptions skip it.
            if ( this.parentHandler_.logger_ != null )
                this.parentHandler_.logger_.exit( this, "invoke: " + methodName, retVal);
           
	      
            return retVal;
        }
        
    }
    
    /** 
     * Returns the ResultSet within a ResultSetExecutionHandler
     * for this connection
     * @param rs
     * @return ResultSetExecutionHandler
     */
    protected abstract ResultSetExecutionHandler wrapResultSet_(ResultSet rs) throws SQLException;
    
    /**
     * @param con
     * @return
     */
    protected ConnectionExecutionHandler wrapConnection(Connection con) 
    {          
        return this.parentHandler_;
        
    }
    
    /**
     * Captures a non-query statement in the static profile.
     * @param stmtKey
     * @param executionTraceInfo
     * @throws SQLException
     */
    protected void captureNonQueryStmt_( SqlStatementKey stmtKey, String[][] executionTraceInfo) throws SQLException   
    {
        
        this.parentHandler_.getStaticProfileHelperInstance().captureNonQueryStmt(parentHandler_,
                sqlStr_, null, null, stmtKey, 
                null, null, null, getCurrentSqlType(),
                false, definitionTraceInfo_, executionTraceInfo,
                null, null);                 
        
    }
    
    /**
     * 
     * This method captures executed query strings and adds them along with the mapped
     * PQ bean's default resultsets to the captured resource list
     * @param stmtKey
     * @param executionTraceInfo
     * @param ps
     * @param rs
     * @throws SQLException
     */
    protected void captureQueryStmt_(SqlStatementKey stmtKey, String[][] executionTraceInfo, PreparedStatement ps, ResultSet rs) throws SQLException 
    {            
        this.parentHandler_.getStaticProfileHelperInstance().captureQueryStmt(
                parentHandler_, sqlStr_, 
                null, null, stmtKey, 
                null,
                null,
                null,
                getCurrentSqlType(),
                definitionTraceInfo_, executionTraceInfo, null);
        
    }

    /**
     * Captures a batched query statement in the static profile.
     * 
     * @param stmtKey
     * @param executionTraceInfo
     * @param ps
     * @throws SQLException
     */
    protected void captureBatchedQueryStmt_(SqlStatementKey stmtKey,      
            String[][] executionTraceInfo, 
            PreparedStatement ps) throws SQLException {

        this.parentHandler_.getStaticProfileHelperInstance().captureQueryStmt(
                parentHandler_, sqlStr_, 
                null, null, stmtKey, 
                null,
                null,
                null,
                getCurrentSqlType(),
                definitionTraceInfo_, executionTraceInfo, null); 

    }
    
    /**
     * This method results the following steps:
     * - executes the query and returns the associated resultset.
     * - captures query statement and output information in the capture mode.
     * @return
     * @throws SQLException
     */
    public ResultSetExecutionHandler executeQuery() throws SQLException
    {
        // This path assumes the physical statement is a PreparedStatement; a plain Statement would
        // fail the cast.
        PreparedStatement ps =  (PreparedStatement)this.physicalStatement_;    	  
        
        ResultSet rs = null;
        
        ResultSetExecutionHandler rsProxyHandler = null;
        
        // If not in static profile capture mode, delegate to statement.
        if(parentHandler_.getCaptureMode() != 5)
        {
            rs = ps.executeQuery();
    
            if (rs != null) 
            {
                rsProxyHandler = wrapResultSet_(rs);
            }
        } 
        else
        {
            // Capturing is serialised on the shared profile helper, so the already-captured check,
            // the cursor naming and the capture for a key happen as one step.
            synchronized(parentHandler_.getStaticProfileHelperInstance())
            {   
                findAndSetStatementType(sqlStr_);
                
                SqlStatementKey stmtKey = SqlStatementKey.generateStmtKey(
                        sqlStr_, resultSetType_, resultSetConcurrency_,
                        resultSetHoldability_, autoGenKeyColNames_, autoGenKeyColIndexes_,
                        autoGenKeyIndicator_); 
                
                String staticProfileCursorName = null;
                
                // On first sight of this key, the cursor name must be set before executeQuery so
                // the open cursor takes the captured name.
                if (!this.parentHandler_.getStaticProfileHelperInstance().determineIfStmtAlreadyCaptured(stmtKey, false))
                {   
                                        
                    staticProfileCursorName = this.parentHandler_.getStaticProfileHelperInstance().getCurrentCursorName();  
                    setCursorName(staticProfileCursorName);    
                      
                    rs = ps.executeQuery();
                    
                    // We may have a non-parameterized statement that should be captured;
                    // if so, we capture the stack trace as well.
                    if ( isCapturableNonParameter() )
                    {
                        String[][] executionTraceInfo = (String[][])null;
                        //if user requested captureTracing, then we create a mlt
                        
                        if ( parentHandler_.getMaxStackTracesCaptured().intValue() != 0 &&
                             parentHandler_.getStackTraceDepth().intValue() != 0  )
                        {
                            executionTraceInfo = this.parentHandler_.getStaticProfileHelperInstance().createMultiLevelTraceInfo(
                                    parentHandler_.getStackTraceDepth(),
                                    parentHandler_.getPackagePrefixArray() );    
                            
                            // The first execution trace is kept as the definition trace when none
                            // was recorded at prepare time.
                            if ( definitionTraceInfo_ == null )
                            {
                                definitionTraceInfo_ = executionTraceInfo;
                            }
                        }
                        
                        captureQueryStmt_(stmtKey, executionTraceInfo, ps, rs);
                        
                        //file defn captured and hence should not be stored in definitionTraceInfo for further reference.
                        defStackTrcCaptured_ = true;
                    }
                } 
                else 
                {      
                    // The cursor name can change only while no result set is open.
                    if ( resultSet_ == null )   // only set the cursor name when no result set is open
                    {
                        staticProfileCursorName = this.parentHandler_.getStaticProfileHelperInstance().getQueryCursorName(stmtKey);
                        try
                        {
                            setCursorName(staticProfileCursorName);
                        }
                        catch(SQLException s)
                        {
                            // Only error -4461 with SQLSTATE 42734 is swallowed, because the
                            // statement simply keeps its old cursor name. Any other SQLException
                            // propagates.
                            if (s.getErrorCode() == -4461 && s.getSQLState().equals("42734")) {
                                //IGNORE: the cursor name could not be overwritten; just log it.
                                
                                if ( this.parentHandler_.logger_ != null )
                                    this.parentHandler_.logger_.logWhereCurrentOf( this, "executeQuery", sqlStr_ );
                            }
                            else
                            {
                                // not a cursor error -- rethrow exception                                	
                                throw s;
                            }
                        }
                    }
                    
                    rs = ps.executeQuery();   
                    // A negative index means the statement is not in the output file, so no trace
                    // is recorded.
                    int sqlIndex = this.parentHandler_.getStaticProfileHelperInstance().computeSqlIndexInOutputFile(stmtKey);
                    
                    if ((sqlIndex >= 0) &&     // only do these if we captured the stmt
                            (this.parentHandler_.getStackTraceDepth().intValue() != 0) &&    // if 0, dont capture 
                            (this.parentHandler_.getMaxStackTracesCaptured().intValue() != 0))
                    {
                        
                        String[][] multipleTraceInfo = null;
                        
                        multipleTraceInfo = this.parentHandler_.getStaticProfileHelperInstance().createMultiLevelTraceInfo(
                                parentHandler_.getStackTraceDepth(),
                                parentHandler_.getPackagePrefixArray() );
                        
                        // For plain statements, the same trace serves as both definition and
                        // execution trace. For prepared statements, the definition trace is sent
                        // only once, and null is passed after that.
                        if (!isPStmtAPI_ ) 
                        {
                            this.parentHandler_.getStaticProfileHelperInstance().captureTrace(multipleTraceInfo, multipleTraceInfo, sqlIndex, 
                                    parentHandler_.getStackTraceDepth(), parentHandler_.getMaxStackTracesCaptured(), parentHandler_.getPackagePrefixArray());
                        } 
                        else
                        {
                    	    if (!defStackTrcCaptured_) // Def StackTrace (if exists) was not yet captured
                    	    {
                                this.parentHandler_.getStaticProfileHelperInstance().captureTrace(definitionTraceInfo_, multipleTraceInfo, sqlIndex, 
                                	parentHandler_.getStackTraceDepth(), parentHandler_.getMaxStackTracesCaptured(), parentHandler_.getPackagePrefixArray()); 
                                defStackTrcCaptured_ = true;
                            }
                            else // Def StackTrace (if exists) was already captured 
                            {
                        	    this.parentHandler_.getStaticProfileHelperInstance().captureTrace((String[][])null, multipleTraceInfo, sqlIndex, 
                                    parentHandler_.getStackTraceDepth(), parentHandler_.getMaxStackTracesCaptured(), parentHandler_.getPackagePrefixArray()); 
                            }
                        }
                    }
                } // end check if stmt captured  
                
                // In capture mode the result set is wrapped without a null check; wrapResultSet_
                // implementations built on ResultSetExecutionHandler reject null.
                rsProxyHandler = wrapResultSet_(rs);
            }       
        }
        
        // Returns null when not capturing and the driver returned no result set.
        return rsProxyHandler;
    }
    
    /**
     * executes query and extracts updateCount
     * @return
     * @throws SQLException
     */
    public int executeUpdate() throws SQLException
    {
        PreparedStatement ps =  (PreparedStatement)this.physicalStatement_;
        
        int updateCount = 0;
        // The statement executes before any capture, so a failed execute is never recorded in the
        // profile.
        updateCount = ps.executeUpdate();
        
        
        //If in CAP_STATIC_PROFILE mode, then capture this non-query statement 
        this.checkAndCaptureNonQueryStmt(null);                        
        return updateCount;
    }
    
    /**
     * execute statement and return status indicating presence/absence of result set
     * @return
     * @throws SQLException
     */
    public boolean execute() throws SQLException {
        // Queries are routed through executeQuery so that capture happens, and their result is
        // stored for getResultSet.
        if(isQuery_){
            resultSet_ = executeQuery();
            return true;
        }
        else {
            PreparedStatement ps =  (PreparedStatement)this.physicalStatement_;
            boolean ret_val = ps.execute();
            ResultSet rs = ps.getResultSet();
            // A null result set leaves resultSet_ unchanged.
            if (rs != null) {
                resultSet_ = wrapResultSet_(rs);
            }
            //If in CAP_STATIC_PROFILE mode, then capture this non-query statement
            this.checkAndCaptureNonQueryStmt(null);
            return ret_val;
        }
    }
    
    /** 
     * Returns the generated keys ResultSet within a ResultSetExecutionHandler
     * for this statement
     * @return <code>Object</code> containing the ResultSetExecutionHandler.
     */
    protected Object getGeneratedKeys() throws SQLException
    {          
        ResultSet rs = this.physicalStatement_.getGeneratedKeys();
        
        if (rs != null)
            return wrapResultSet_(rs);
        
        return null;
    }

    
    /**
     * @return
     * @throws SQLException
     */
    protected int [] executeBatch() throws SQLException {
        
        // Prepared batches run one SQL string, so the usual non-query capture applies to them.
        if ( this instanceof  PreparedStatementExecutionHandler ) {
            int[] ret_val = this.physicalStatement_.executeBatch();
            checkAndCaptureNonQueryStmt(null);
            return ret_val;
        }
        else { 
            
            int batchCounts[] = null;
            try{        
                batchCounts = this.physicalStatement_.executeBatch();    
                // Allow for call stack capture, if in static profile mode                    
                if (this.parentHandler_.getCaptureMode()== 5 
                        && this.parentHandler_.getStackTraceDepth().intValue()!=0){
                    
                    // For plain statements, traces are recorded only in mode 5 with a nonzero
                    // stack depth, once for each batched statement.
                    this.parentHandler_.getStaticProfileHelperInstance().captureBatchingExecutionTrace(batchStatements_, 
                            this.parentHandler_.getStackTraceDepth(), this.parentHandler_.getMaxStackTracesCaptured(),this.parentHandler_.getPackagePrefixArray());
                }
            }
            finally {   	    
                // The batch list is cleared even when executeBatch throws, so a failed batch is
                // never replayed or captured later.
                batchStatements_.clear(); 
            }
            return batchCounts;
        }
    }
}
