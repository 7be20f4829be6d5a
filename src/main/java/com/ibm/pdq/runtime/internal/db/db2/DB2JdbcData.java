/*
 * Runs heterogeneous JDBC batches on the DB2 JCC driver. It collects driver-level prepared
 * statements from the application's possibly wrapped statements and submits them together through
 * one plain statement. The connection is classed as PDQConnection, DB2Wrapper or unknown when the
 * object is built or the connection is replaced. That kind decides how driver statements are
 * found: by a direct cast, or through a callback registered on the connection, which finds this
 * object in a thread-local. Calls go startBatch, then getPreparedStatement and addToHeteroBatch
 * per statement, then endBatch, which executes the batch, returns update counts and resets the
 * batch flag, the callback flag and the HeterogeneousBatchControl lists.
 */
package com.ibm.pdq.runtime.internal.db.db2;

import com.ibm.db2.jcc.DB2CallableStatement;
import com.ibm.db2.jcc.DB2PreparedStatement;
import com.ibm.db2.jcc.DB2Statement;
import com.ibm.db2.jcc.DB2Wrapper;
import com.ibm.db2.jcc.PDQCallbackRegistry;
import com.ibm.db2.jcc.PDQConnection;
import com.ibm.pdq.runtime.HeterogeneousBatchKind;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.db.JdbcData;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.statement.Hook;
import com.ibm.pdq.runtime.statement.StatementDescriptor;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * DB2-specific JDBC data object
 */
public class DB2JdbcData extends JdbcData
{
    /**
     * The pdqConnection_ is used to register/deregister the callback to handle batch SQL
     * This is obtained based on the connection object at begin batch. 
     * A copy of connection_. We need it only for the callback
     */
	
    protected PDQConnection pdqConnection_;
    /** 
     * The underlying statement of the current batch, obtained via the callback or directly from the created statement.
     */
    protected DB2Statement jccStmt_;
    /**
     * Driver prepared statement for the statement most recently prepared during a batch;
     * chkCallbackTriggered sets it directly for a PDQConnection, and addToHeteroBatch appends it
     * next to the wrapped statement.
     */
    protected DB2PreparedStatement jccPstmt_;
    protected DB2CallableStatement jccCallStmt_;
    
    public boolean isStaticExecution_ = false;
    
    /**
     * getJccStmtViaCallback_ is true when we are in the middle of a callback (as part of registerConnectionCallback())
     * Used to obtain the underlying prepared statement from our StatementWrappers
     */
    protected boolean getJccStmtViaCallback_;

    /**
     * callbackTriggered_ is true once the callback (or a PDQConnection directly) has supplied jccPstmt_ for the
     * current statement, so it need not be validated again
     */
    protected boolean callbackTriggered_;
	    
    /**
     * connectionType_ is used to indicate how the connection has to be handled: PDQConnection or DB2Wrapper is known or unknown
     * The correct handling is important because 
     *  -- PDQConnection has a built-in method to get the relevant prepared statement
     *  -- DB2Wrapper has to be unwrapped and used differently for batch SQL
     */
    enum ConnectionType { PDQCONNECTION, DB2WRAPPER, UNKNOWNCONNECTION }
    /**
     * Recomputed by checkAndSetConnectionType in the constructor and in setConnection, and read by
     * every switch that chooses between direct casting and callback handling.
     */
    protected ConnectionType connectionType_;
	    
    /**
     * heteroBatchControl_ is used to collect the prepared statements for the current batch in "MODIFY" mode
     */
    
    protected HeterogeneousBatchControl heteroBatchControl_;
    protected StatementDescriptorImpl currStatementDescriptor_;
    
    public DB2JdbcData(Connection conn, Hook hook, Map<Object,Object> sqlOverrides,
            Integer queryTimeout, Integer maxRows, DatabaseMetaData md)
    {
        super(conn, hook, sqlOverrides, queryTimeout, maxRows, md);        
 
        // The kind must be known before the test below. A connection that is neither a
        // PDQConnection nor a DB2Wrapper gets the shared callback registered through the driver's
        // global registry, and this happens only here in the constructor, not in setConnection.
        checkAndSetConnectionType(conn);
        
        if (connectionType_ == ConnectionType.UNKNOWNCONNECTION)
        {
            PDQCallbackRegistry.registerConnectionCallback(PDQConnectionCallbackImpl.pdqConnectionCallbackInstance_);
        }
 	   
    }
    
    /**
     * registerCallback() binds the underlying connection to the most recent PrepareStatement to which the callback will be invoked
     *  
     */
    private boolean registerCallback()
    {
    	boolean callbackRegistered = false;
    	
    	// Only the DB2WRAPPER branch registers a callback and can return true. The PDQCONNECTION
    	// branch needs none because the connection can be cast, and the default branch only
    	// publishes this object to the thread-local and clears pdqConnection_.
    	switch (connectionType_)
    	{
    		case  DB2WRAPPER :
    		{
	    		// Locking connection_ keeps this unwrap and registration from interleaving with
	    		// another thread doing the same on the shared connection.
	    		synchronized (connection_) 
	    		{ 
	    			pdqConnection_ = unwrapDB2WrapperForPDQConnection((DB2Wrapper)connection_);
	    			// Null arises when unwrapping ends at a null inner object.
	    			if (pdqConnection_ == null)
	    			{
	    				throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(
	                            this, Messages.getText("ERR_UNWRAP_CONN"), null, 10360);
	    			}
	    			try 
	    			{	    			
    					pdqConnection_.registerConnectionCallback(PDQConnectionCallbackImpl.pdqConnectionCallbackInstance_);
	    				// The thread-local is how the shared callback instance finds which data
	    				// object is asking. It is set only after registration succeeds, so a
	    				// failed registration leaves it unset and returns false.
	    				PDQConnectionCallbackImpl.threadLocalContext_.set(this); 
	    				callbackRegistered = true;
	    				if (logger_ != null) DataLogger.logInfo(logger_, this, "registerCallback", "DB2Wrapper");
	 	    		} 
	    			catch (SQLException exception) 
	    			{
	            		callbackRegistered = false;
					}
	            }
	            break;
    		}
    		case PDQCONNECTION :
    			// Casting a null connection_ yields null, which is the only way the check below
    			// can fire.
    			pdqConnection_ = (PDQConnection)connection_;
                if (pdqConnection_ == null)
                {
                    throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(
                            this, Messages.getText("ERR_UNWRAP_CONN"), null, 10361);                	
                }
                break;
    		
    		default:	
    			PDQConnectionCallbackImpl.threadLocalContext_.set(this); 
    			pdqConnection_ = null;
    	}
    	
    	return callbackRegistered;
    }
    
    /**
     * @return the driver statements collected for the heterogeneous batch in progress, or null outside a batch
     */
    public ArrayList<DB2PreparedStatement> getListOfHeteroBatchStmts()
    {
        // Returns the live list held by the batch control, not a copy, so it grows with
        // addToHeteroBatch and is emptied by endBatch; outside a started batch it is null.
        return (isHeteroBatch_ && heteroBatchControl_ != null) ? heteroBatchControl_.jccPstmtList_ : null;
    }

    protected PDQConnection unwrapDB2WrapperForPDQConnection(DB2Wrapper db2wrap)
    {
    	try
        {
            // Example: wrapper A around wrapper B around a PDQConnection. The first call yields B,
            // the loop calls once more and stops at the PDQConnection. The loop also stops on null
            // or on an object of neither type; null casts to null and is returned, while anything
            // else fails the cast and becomes a runtime exception.
            Object o = db2wrap.getDB2Object();
            // unwrap nested wrappers until the PDQConnection is reached
            while (!(o instanceof PDQConnection) && (o instanceof DB2Wrapper))
            {
                o = ((DB2Wrapper)o).getDB2Object();
            }
            PDQConnection pdqConn = (PDQConnection)o;
            return pdqConn;
        }
        catch (ClassCastException cce)
        {
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, 
                    Messages.getText("ERR_DB2_PDQ_CONN"), cce, 10231);
        } 
   	
    }
    
    private void checkAndSetConnectionType(Connection conn)
    {
    	// PDQConnection is tested first, so an object implementing both interfaces is treated as a
    	// PDQConnection.
    	if (conn instanceof PDQConnection)
        	connectionType_ = ConnectionType.PDQCONNECTION;
        else if (conn instanceof DB2Wrapper)
        	connectionType_ = ConnectionType.DB2WRAPPER;
        else
        	connectionType_ = ConnectionType.UNKNOWNCONNECTION;

        if (logger_ != null) DataLogger.logInfo(logger_, this, "checkAndSetConnectionType", "connectionType_", connectionType_);
 
    }

    @Override
	protected void addToHeteroBatch(PreparedStatement pstmt)
    {
    	// Both lists grow together, so index i of each refers to the same statement; cleanup
    	// closes through the wrapped list and execution uses the driver list. startBatch must
    	// already have created heteroBatchControl_.
    	heteroBatchControl_.wrappedPstmtList_.add(pstmt);
    	heteroBatchControl_.jccPstmtList_.add(jccPstmt_);
        if (logger_ != null) DataLogger.logInfo(logger_, this, "addToHeteroBatch", "add pstmt, jccPstmt_ to List", 
        		pstmt, jccPstmt_);
    }
    
    @Override
    protected boolean registerCallbackIfHeteroBatch()
    {
    	boolean callbackRegistered = false;
    	// Outside a batch the flag is cleared and nothing is registered, so preparing proceeds
    	// normally. In a batch the flag is set even when registration returned false, so
    	// chkCallbackTriggered still runs its fallback.
    	if (isHeteroBatch_)
    	{
    		callbackRegistered = registerCallback();
    		getJccStmtViaCallback_ = true;
    	}
    	else
    	{
    		getJccStmtViaCallback_ = false;
    	}
    	return callbackRegistered;
    }
    
    @Override
    protected void deregisterCallbackIfHeteroBatch()
    {
		try 
		{
			// Called only when registration returned true, which happens only on the DB2WRAPPER
			// path where pdqConnection_ is non-null. Deregistration errors are swallowed so that,
			// when called from a finally block, they cannot replace the exception already in
			// flight.
			getJccStmtViaCallback_ = false;
			PDQConnectionCallbackImpl.threadLocalContext_.remove();
			pdqConnection_.deregisterConnectionCallback();
		} 
		catch (SQLException exception) { }
    }    

    @Override
    protected void chkCallbackTriggered(PreparedStatement pstmt) throws SQLException
    {
		// The flag set before preparing is still true here, which the code treats as the callback
		// not having supplied the driver statement. For a PDQConnection the prepared statement is
		// itself the driver statement, so it is cast and used. For the other kinds the statement's
		// batch is cleared, and jccPstmt_ keeps its previous value.
		if (getJccStmtViaCallback_)		// failed to trigger callback
		{
			switch (connectionType_) 
			{
				case UNKNOWNCONNECTION:
				case DB2WRAPPER:
				{	
					pstmt.clearBatch();	
					break;
				}
				case PDQCONNECTION:		// callback not triggered so set the prepared statement now
				{
					jccPstmt_= (DB2PreparedStatement)pstmt;
					break;
				}
		    }
			if (logger_ != null) DataLogger.logInfo(logger_, this, "chkCallbackTriggered", "no callback, jccPstmt_ now", jccPstmt_);
		}        	
    }

    @Override
    public void setConnection(Connection conn) {	
    	// The kind is recomputed because later batch handling switches on it for the new
    	// connection.
    	super.setConnection(conn);
        checkAndSetConnectionType(conn);   	
    }
    
    @Override
    public int[][] endBatch()
    {
    	int[][] heteroUpdateCnts = null;

    	if (logger_ != null) DataLogger.enter(logger_, this, "endBatch");
    	
    	try
    	{
	        // endBatch without a successful startBatch is rejected. The finally block still runs,
	        // but it skips batch cleanup because isHeteroBatch_ is false.
	        if (!isHeteroBatch_ || heteroBatchControl_ == null)
	        {
	        	throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(
	                    this, Messages.getText("ERR_BATCH_NO_STARTBATCH"), null, 10362);
	        	
	        }
	        
	        // An empty batch returns a 0-by-0 array without executing anything, yet the finally
	        // block still closes the batch statement and ends the batch.
	        if (heteroBatchControl_.jccPstmtList_.size() == 0)
	        {
	        	return (new int[0][0]);                	// return empty results
	        	
	        }
	    	try
	        {
	    		// The collected driver statements are attached to the batch statement first;
	    		// executeBatch on the plain statement then runs them together.
	    		heteroBatchControl_.heteroBatchJccStmt_.addDBBatch(heteroBatchControl_.jccPstmtList_);	
	    	}
	    	catch (SQLException e)
	        {
	    		throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(
	                            this, Messages.getText("ERR_BATCH_INVALID_STMTS"), e, 10369);    			
	    		
	        }
	    	try
	        {
        		heteroBatchControl_.heteroBatchStmt_.executeBatch();
			}
    	    catch (BatchUpdateException be) 
    	    {
    	    	try
	            {
    	    		// Update counts are read best effort before rethrowing, so the exception
    	    		// carries whatever counts the driver reports, or null if reading them fails
    	    		// too.
    	    		heteroUpdateCnts = heteroBatchControl_.heteroBatchJccStmt_.getHeterogeneousBatchUpdateCounts();
    	    	}
    	    	catch (SQLException exception) { }
    	    	throw ExceptionFactory.createUpdateManyExceptionForRuntimeOnly(
                        this, Messages.getText("ERR_BATCH_ERROR_EXECUTING"), be, 10363, null, heteroUpdateCnts);
    	    	
    	    }    	    
    	    catch (SQLException e)   	    
	        {
	       		try
	            {
	        		// Same best-effort count retrieval for other SQL failures, reported under its
	        		// own error code.
	        		heteroUpdateCnts = heteroBatchControl_.heteroBatchJccStmt_.getHeterogeneousBatchUpdateCounts();
				}
	    		catch (SQLException exception) { }
	    		throw ExceptionFactory.createUpdateManyExceptionForRuntimeOnly(
	                        this, Messages.getText("ERR_BATCH_ERROR_EXECUTING"), e, 10364, null, heteroUpdateCnts);	    		    		   		            		            		       
	        }
	    	
    		try
            {
        		// On success the counts come from the driver statement; a failure to read them
        		// returns null instead of throwing.
        		heteroUpdateCnts = heteroBatchControl_.heteroBatchJccStmt_.getHeterogeneousBatchUpdateCounts();
    		} 
	    	catch (SQLException exception) 	{}
		        
	    	return heteroUpdateCnts;        	
    	}
    	finally		// cleanup batch execution
    	{
    		// clean all settings for end of batch
    		PDQConnectionCallbackImpl.threadLocalContext_.remove();
			// Runs on every exit, including the empty and error returns. cleanHeteroBatch closes
			// the batch statement and every wrapped prepared statement and empties both lists. The
			// references are then dropped and the kind reset, so the next startBatch begins clean
			// while reusing the same control object.
			if (isHeteroBatch_&& heteroBatchControl_ != null) 
	        {
	        	cleanHeteroBatch();
	        	
				if (heteroBatchControl_.heteroBatchStmt_ != null)
				{
				    try 
				    {
						heteroBatchControl_.heteroBatchStmt_.close();
					} 
				    catch (SQLException exception) {}
				}
	        	
	    		heteroBatchControl_.heteroBatchStmt_ = null;
				heteroBatchControl_.heteroBatchJccStmt_ = null;
			    heteroBatchControl_.currHeteroBatchKind_ = HeterogeneousBatchKind.heterogeneousNone__;
	  		}
	    	
	    	// Resetting these lets getPreparedStatement calls outside a batch skip callback
	    	// handling.
	    	pdqConnection_ = null;
	    	getJccStmtViaCallback_ = false;
	    	isHeteroBatch_ = false;

	    	if (logger_ != null) DataLogger.exit(logger_, this, "endBatch", heteroUpdateCnts);
    	}

    }
    
    @Override
    public HeterogeneousBatchKind getBatchKind()
    {
    	// Reports heterogeneousNone__ unless a batch is started and its control exists.
    	HeterogeneousBatchKind batchKind = HeterogeneousBatchKind.heterogeneousNone__;
    	if (isHeteroBatch_ && heteroBatchControl_ != null)
    	{
    		batchKind = heteroBatchControl_.currHeteroBatchKind_;
    	}
        
    	if (logger_ != null) DataLogger.exit(logger_, this, "getBatchKind", batchKind);	
    	
    	return batchKind;
    }

    @Override
    public void startBatch(HeterogeneousBatchKind batchKind)
    {
    		// Batching is only allowed when Configuration.isLicensed__ is set; otherwise nothing is
    		// registered or created.
    		if (Configuration.isLicensed__) 
	        	{
		        } 
		        else
		        {
		        	// The license check comes before logging and registration, so an unlicensed
		        	// call changes no state.
		        	throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, 
		                    Messages.getText("ERR_BATCH_LICENSE"), null, 10359);
		        }        	        
            boolean startBatchSuccess = false;
	    	
	        if (logger_ != null) DataLogger.enter(logger_, this, "startBatch");
            
	        // Registration happens before the try, so an exception thrown from it, such as an
	        // unwrap error, skips the finally block's cleanup.
	        boolean callbackRegistered = registerCallback();

	        try
	        {
	            // The control object and its two lists are created once and reused by later
	            // batches; endBatch only clears them.
	            if (heteroBatchControl_ == null)	    
	            {
	            	heteroBatchControl_ = new HeterogeneousBatchControl();
	                heteroBatchControl_.jccPstmtList_ = new ArrayList<DB2PreparedStatement>();
	                heteroBatchControl_.wrappedPstmtList_ = new ArrayList<PreparedStatement>();
	                if (logger_ != null) DataLogger.logInfo(logger_, this, "startBatch", "heteroBatchControl_ created");
	            }
	
	            // A second startBatch abandons the open batch: its statements are closed, its
	            // lists emptied, and the finally block leaves isHeteroBatch_ false. Only
	            // heterogeneousModify__ is accepted as a kind.
	            if (isHeteroBatch_)                		// internal error if we already started batch
	            {
		        	cleanHeteroBatch();
	                throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(
	                        this, Messages.getText("ERR_BATCH_ALREADY_IN_BATCH"), null, 10365);
	            }
	            else if (batchKind != HeterogeneousBatchKind.heterogeneousModify__)
	            {
	                throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(
	                        this, Messages.getText("ERR_BATCH_UNSUPPORTED_MODE", batchKind), null, 10366);
	            }           
	            
	        	heteroBatchControl_.currHeteroBatchKind_ = batchKind;
               	try
                {
               		// Setting the flag before createStatement lets the callback, if reached while
               		// the statement is created, supply jccStmt_. Nulling jccStmt_ first keeps a
               		// statement from an earlier batch from being taken as this one's.
               		getJccStmtViaCallback_ = true;			// attempts to get each jccStmt_ will trigger callback	
                	
               		jccStmt_ = null;
               		// need to create a statement so the callback can bind it to PDQConnection
                    heteroBatchControl_.heteroBatchStmt_ = null;                    	
                    heteroBatchControl_.heteroBatchStmt_ = connection_.createStatement();
                        
                    if (logger_ != null) DataLogger.logInfo(logger_, this, "startBatch", "create heteroBatchStmt_, jccStmt_, getJccStmtViaCallback_",                         		
                    		heteroBatchControl_.heteroBatchStmt_, jccStmt_, getJccStmtViaCallback_);
	                
                    // Nothing in this method changes the flag between being set and this test, so
                    // a false value can only come from code reached during createStatement. If the
                    // flag is still true, a PDQConnection's own statement is cast and used. Other
                    // kinds get the batch cleared and jccStmt_ left as it is, and a null there
                    // makes the next check throw.
                    if (getJccStmtViaCallback_)				// failed to trigger callback
	                {
		            	switch (connectionType_) 
		                {
				            case UNKNOWNCONNECTION:
				            case DB2WRAPPER:
				            {	
				            	heteroBatchControl_.heteroBatchStmt_.clearBatch();	
					            break;
				            }
				            case PDQCONNECTION:		// callback not triggered so set the statement now
				    		{
		    					jccStmt_= (DB2Statement)heteroBatchControl_.heteroBatchStmt_;
						        break;
				            }
                        }
	                }
                    if (jccStmt_ == null)
                    {
                        // Thrown inside the try so the catch below wraps it with the same message
                        // and code 10367.
                        throw new SQLException(Messages.getText("ERR_BATCH_NO_STMT"));
                    }
                }
	           	catch (SQLException e)
                {
	                throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_BATCH_NO_STMT"), 
	                		e, 10367);	
                }
                // Saved so endBatch can attach the collected statements to it and read update
                // counts from it.
                heteroBatchControl_.heteroBatchJccStmt_ = jccStmt_;	    

                if (logger_ != null) DataLogger.logInfo(logger_, this, "startBatch", "heteroBatchJccStmt_ is", heteroBatchControl_.heteroBatchJccStmt_);

	            // A PDQConnection is required by now. It comes from the cast or unwrap in
	            // registerCallback, and for an unknown connection registerCallback leaves it null.
	            if (pdqConnection_ == null)
	            {
	            	throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, 
	                        Messages.getText("ERR_UNWRAP_CONN"), null, 10368);		
	            }
	            
	            startBatchSuccess = true;
	        }
	        finally		// cleanup batch execution for failure. If successful, endbatch does cleanup
	        {	      
		        // The callback is only needed while the batch statement is created, so it is
		        // deregistered on success too; getPreparedStatement registers it again for each
		        // statement in the batch.
		        if (callbackRegistered && pdqConnection_ != null)
		        {
					try 
					{
					    if (logger_ != null) DataLogger.logInfo(logger_, this, "startBatch", "deregisterConnectionCallback");
						pdqConnection_.deregisterConnectionCallback();
					} 
					catch (SQLException exception) 
					{ }
		        }
		        
		        // On failure the half-built batch statement is closed and dropped so it is not
		        // left open; on success endBatch takes over cleanup.
		        if (!startBatchSuccess)
		        {	
			        if (logger_ != null) DataLogger.logInfo(logger_, this, "startBatch", "startBatch failed, cleaning up");	
			        pdqConnection_ = null;

					// Close heteroBatchStmt_ so it does not hang around as this attempt failed.
					if (heteroBatchControl_.heteroBatchStmt_ != null)
					{
					    try 
					    {
							heteroBatchControl_.heteroBatchStmt_.close();
						} 
					    catch (SQLException exception) {}
					}
			        heteroBatchControl_.heteroBatchStmt_ = null;			        
		        }
		        
		        // clean all settings for end of batch
		        isHeteroBatch_ = startBatchSuccess;
				// The thread-local and callback flag are reset on both outcomes, while
				// isHeteroBatch_ has just been set to whether this call succeeded.
				PDQConnectionCallbackImpl.threadLocalContext_.remove();
		    	getJccStmtViaCallback_ = false;

		    	if (logger_ != null) 
		    	{	
		    		if (startBatchSuccess) DataLogger.logInfo(logger_, this, "startBatch", " Success, connectionType_", connectionType_); 
		    		DataLogger.exit(logger_, this, "startBatch", null);
		    	}	
	        }
    }

    private void cleanHeteroBatch()
    {
    	// Clearing the flag first leaves the instance out of batch mode even if a later step here
    	// fails. Close failures are ignored so every statement still gets a close attempt.
    	isHeteroBatch_ = false;

    	try 
		{
		    heteroBatchControl_.heteroBatchStmt_.close();
		} 
    	catch (SQLException exception) { }

    	Iterator<PreparedStatement> iPstmt = heteroBatchControl_.wrappedPstmtList_.iterator();
        while(iPstmt.hasNext())
    	{
        	PreparedStatement pstmt = iPstmt.next();
            if (logger_ != null) DataLogger.logInfo(logger_, this, "cleanHeteroBatch", "closing pstmt", pstmt);
            try
            {
                pstmt.close();
            }
            catch (SQLException exception) { }
    	}
        // Both lists are cleared together to keep their indexes aligned for the next batch.
        heteroBatchControl_.wrappedPstmtList_.clear();
        heteroBatchControl_.jccPstmtList_.clear();
        if (logger_ != null) DataLogger.logInfo(logger_, this, "cleanHeteroBatch", "Pstmt Lists cleared");
    }
    
    /**
     * Prepare SQL DML statements specific to DB2, with additional parameters
     * @throws SQLException
     */
    @Override
    protected PreparedStatement getPreparedStatement(String sql, String[] columnNames, 
            StatementDescriptor statementDescriptor, boolean isQuery) throws SQLException
    {
    	boolean callbackRegistered = false;
    	PreparedStatement pstmt = null;

		try
		{
	        StatementDescriptorImpl statementDescriptorImpl = (StatementDescriptorImpl)statementDescriptor;
	        
	        String cursorName = statementDescriptorImpl.getCursorName();
	
	        // In a batch this registers the callback before preparing, so the driver statement can
	        // be handed over while the statement is being created.
	        callbackRegistered = registerCallbackIfHeteroBatch();
	            
	        // Queries, and statements without generated-key column names, are prepared with the
	        // descriptor's type, concurrency and holdability, and only queries get the cursor
	        // name. Statements with column names use the column-name form, which takes no cursor
	        // settings.
	        if (columnNames == null || isQuery)
	        {
	            pstmt = connection_.prepareStatement(sql, statementDescriptorImpl.getType(), 
	                    statementDescriptorImpl.getConcurrency(), statementDescriptorImpl.getHoldability());
	            if (cursorName != null && isQuery)
	            {                        
	                pstmt.setCursorName(cursorName);
	            }
	        }
	        else
	        {
	            pstmt = connection_.prepareStatement(sql, columnNames);
	        }
	        
	        if (isHeteroBatch_)
	        {
	        	chkCallbackTriggered(pstmt);
	      	}
		}
	    finally
		{
		    // Deregistration sits in finally so a failed prepare does not leave the callback
		    // registered; it runs only when registration actually succeeded.
		    if (callbackRegistered) deregisterCallbackIfHeteroBatch();
		}	    
        // Settings are applied after the finally block, so they are skipped when preparing threw.
        applySQLSettingsToStatement(pstmt);
        if (logger_ != null) DataLogger.logInfo(logger_, this, "DB2JdbcData getPreparedStatement(String, String[], StatementDescriptor, boolean)", 
            "input(4), pstmt", sql, columnNames, statementDescriptor, isQuery, pstmt);
        
        return pstmt;
    }

}
