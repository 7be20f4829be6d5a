/*
 * Intercepts calls on a DB2 callable statement through a reflection proxy and routes the
 * no-argument execute methods and executeBatch to handler methods. Every call is serialized on the
 * shared physical connection and traced on entry and, when it succeeds, on exit. The constructor
 * decides once whether the SQL is a CALL, either from the static profile section or from a pattern
 * match on the SQL. When it is not a CALL, the execute methods defer to the prepared-statement
 * superclass. When it is, they run directly on the physical callable statement and then call
 * checkAndCaptureCallStmt. That method records the statement the first time it is seen in capture
 * mode 5 and adds stack traces on later runs.
 */
package com.ibm.pdq.runtime.internal.wrappers.db2;

import com.ibm.db2.jcc.DB2PreparedStatement;
import com.ibm.db2.jcc.DBPreparedStatementInfoInterface;
import com.ibm.pdq.runtime.internal.proxy.ProxyCache;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.db.db2.StaticProfileSection;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.statement.SqlStatementType;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Matcher;

public class CallableStatementProxyHandler extends PreparedStatementProxyHandler implements InvocationHandler {
	/**
	 * Holds the same driver object passed to the superclass, kept here with its CallableStatement
	 * type so callable-specific calls need no cast.
	 */
	private CallableStatement physicalCallableStatement_ = null;
	private boolean isCallStmt_ = false; // true when the statement is a CALL
	
    public CallableStatementProxyHandler( ConnectionProxyHandler connProxyHandler, CallableStatement physicalCallableStatement, String sql,
 			int resultSetType, int resultSetConcurrency, int resultSetHoldability, StaticProfileSection staticProfileSection) throws SQLException {
		super(connProxyHandler, physicalCallableStatement,sql, resultSetType, resultSetConcurrency,resultSetHoldability, null,null,0,staticProfileSection);	
		physicalCallableStatement_ = physicalCallableStatement;
		// A profile section already records whether the SQL is a CALL. Without one, comments are
		// stripped and the CALL pattern is searched with find(), which succeeds if any part of the
		// filtered text matches.
		if(null != staticProfileSection) { 
			isCallStmt_=staticProfileSection.isCall();
        } else {
        	Matcher callPattern = StaticProfileConstants.CALLPat.matcher(filterComments(getSqlString(), false));
	        if (callPattern.find()) {
	        	isCallStmt_ = true;
	        }
        }
		// Marking the type as CALL here lets the capture path pass the right statement type later.
		if(isCallStmt_) {
			setCurrentSqlType(SqlStatementType.CALL);
		}
	}
	
    
 	/**
     * Intercepts all methods.
     */
    public Object invoke(Object proxyObj, Method method, Object [] args) throws Throwable {
    	// synchronize on the physicalConnection_ object, so that SQL statements sent through the Connection
       	// object are serialized.
       	synchronized(connectionProxyHandler_.physicalConnection_) {
		    // The lock is held for the whole call, tracing included, so a second thread sharing
		    // the connection waits until this call returns or throws.
		    Object retVal = null; 
		    String methodName = method.getName();

	       	try {
	       		if (connectionProxyHandler_.driverTraceOn_) {
	                connectionProxyHandler_.driverLogWriter_.println(ConnectionProxyHandler.tracePrefix_ + '[' + this + "][invoke] " + methodName + " enter...");
	            }
	            if (connectionProxyHandler_.logger_ != null) {
				    DataLogger.enter(connectionProxyHandler_.logger_, this, "invoke: " + methodName);
	            }

	         	if(methodName.startsWith("set")) {
	         		// Setters taking two or three arguments, such as setInt(index, value) or
	         		// setObject(index, value, type), mark the statement as parameterized. Other
	         		// setters, such as setMaxRows(n), are forwarded without the mark.
	         		if ((args != null) && (args.length == 2 || args.length == 3)) {
	             		setIsParameterize();
	             		retVal = method.invoke(physicalCallableStatement_, args);
	             	}
	         		else {
	         			retVal = method.invoke(physicalCallableStatement_, args);               	
	         		}
	         	}
	         	else if (methodName.equals("execute") && args == null)
	         		retVal = new Boolean(execute()); 
	         	else if (methodName.equals("executeQuery") && args == null)
	         		retVal = executeQuery();
	         	else if (methodName.equals("executeUpdate") && args == null)
	         		retVal = new Integer(executeUpdate());
	         	else if (methodName.equals("executeBatch"))
	         		retVal = executeBatch();         	
	           	else if((methodName.equals("getMoreResults") ) ) {
	           		if (args==null) {
	           			retVal = getMoreResults();
	           		} else {
	           			// getMoreResults(int) receives its flag boxed as an Integer, which is
	           			// unboxed before the call.
	           			retVal = getMoreResults(((Integer)args[0]).intValue()); 
	           		}           		
	           	} else {
	               	retVal = method.invoke(physicalCallableStatement_, args);
	            }
	        } catch (InvocationTargetException ite) {
	            // The driver's own exception is logged and rethrown so callers do not see the
	            // reflective wrapper.
	            Throwable targetException = ite.getTargetException();
	            DataLogger.logThrowable(connectionProxyHandler_.logger_, targetException);
	            throw targetException;
	        } catch (IllegalAccessException iae) {
	            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
	            	Messages.getText("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", method.getName(), iae.getMessage()), iae, 10447);
	        }

	        // Exit tracing is reached only on success; a thrown exception skips it.
	        if (connectionProxyHandler_.driverTraceOn_) {
			    connectionProxyHandler_.driverLogWriter_.println(ConnectionProxyHandler.tracePrefix_ + '[' + this + "][invoke] " + methodName + " exit...");
	        }
	        if (connectionProxyHandler_.logger_ != null) {
			    DataLogger.exit(connectionProxyHandler_.logger_, this, "invoke: " + methodName, retVal);
	        }

	        return retVal;
    	}
    }
    
    /**
     * Get the delegate proxy object so that it can be cached.
     *
     * @return the delegate proxy object.
     */
	public Object getDelegateProxy() {
		// Hands the physical statement and this handler to ProxyCache so the resulting proxy can
		// be cached.
		return ProxyCache.createInstance(physicalCallableStatement_, this);
	}
	
	/**
	 * 
	 * Captures the CALL statement and its stack traces when running in capture mode 5.
	 *
	 * @throws SQLException
	 */
	private void checkAndCaptureCallStmt() throws SQLException{
		// Nothing is captured outside capture mode 5. The lock on the shared helper keeps
		// concurrent statements from interleaving their capture updates.
		if (connectionProxyHandler_.getCaptureMode() == 5) {
			synchronized (connectionProxyHandler_.getStaticProfileHelperInstance()) {
				// Strip off comments so that multiple comments are supported
				findAndSetStatementType(filterComments(getSqlString(),false));
				
				SqlStatementKey stmtKey = SqlStatementKey.generateStmtKey(getSqlString(), resultSetType_, resultSetConcurrency_,
						resultSetHoldability_, autoGenKeyColNames_, autoGenKeyColIndexes_, autoGenKeyIndicator_);

				if (!connectionProxyHandler_.getStaticProfileHelperInstance().determineIfStmtAlreadyCaptured(stmtKey, false)) {
					String[][] executionTraceInfo = null;
					// Stack traces are built only when both the maximum trace count and the trace
					// depth are non-zero; otherwise both trace arguments stay null.
					if ((connectionProxyHandler_.getMaxStackTracesCaptured().intValue() != 0) && (connectionProxyHandler_.getStackTraceDepth().intValue() != 0)) 
					{
						executionTraceInfo = connectionProxyHandler_.getStaticProfileHelperInstance().createMultiLevelTraceInfo(
								connectionProxyHandler_.getStackTraceDepth(),connectionProxyHandler_.getPackagePrefixArray());
						// The first execution trace also serves as the definition trace when none
						// was recorded. The clone copies only the outer array, so the inner rows
						// are shared.
						if (definitionTraceInfo_ == null && executionTraceInfo != null) {
							definitionTraceInfo_ = (String[][]) executionTraceInfo.clone();
						}
					}

					// Parameter metadata comes from the DB2 driver's statement info, so the
					// physical statement must be a DB2PreparedStatement, or the cast throws.
					DBPreparedStatementInfoInterface db2StmtInfo =((DB2PreparedStatement)physicalCallableStatement_).getDBPreparedStatementInfo();
					connectionProxyHandler_.getStaticProfileHelperInstance().captureNonQueryStmt(
							connectionProxyHandler_,
							getSqlString(), db2StmtInfo.getDBParameterMetaData(),
							null,stmtKey,
							null, null,null,getCurrentSqlType(), false, definitionTraceInfo_, executionTraceInfo);
				} else if ((connectionProxyHandler_.getStackTraceDepth().intValue() != 0) && (connectionProxyHandler_.getMaxStackTracesCaptured().intValue() != 0)) {
					
					String[][] multipleTraceInfo = connectionProxyHandler_.getStaticProfileHelperInstance().createMultiLevelTraceInfo(
                            connectionProxyHandler_.getStackTraceDepth(),connectionProxyHandler_.getPackagePrefixArray());
					
					// Already-captured statement: when it was not prepared through the
					// prepared-statement API, the current trace is passed as both the definition
					// and the execution trace. Otherwise the stored definition trace is sent once,
					// guarded by defStackTrcCaptured_, and later runs pass null for it.
					if (!isPStmtAPI_) {
                        connectionProxyHandler_.getStaticProfileHelperInstance().captureTrace(multipleTraceInfo, multipleTraceInfo,
                                connectionProxyHandler_.getStaticProfileHelperInstance().getSqlStmtKeyList().indexOf(stmtKey),
                                connectionProxyHandler_.getStackTraceDepth(), connectionProxyHandler_.getMaxStackTracesCaptured(), connectionProxyHandler_.getPackagePrefixArray());
                    } else	if (!defStackTrcCaptured_) {
                        connectionProxyHandler_.getStaticProfileHelperInstance().captureTrace(definitionTraceInfo_, multipleTraceInfo,
                                connectionProxyHandler_.getStaticProfileHelperInstance().getSqlStmtKeyList().indexOf(stmtKey),
                                connectionProxyHandler_.getStackTraceDepth(), connectionProxyHandler_.getMaxStackTracesCaptured(), connectionProxyHandler_.getPackagePrefixArray());
                        defStackTrcCaptured_ = true;
                    } else {
                        connectionProxyHandler_.getStaticProfileHelperInstance().captureTrace((String[][]) null, multipleTraceInfo,
                                connectionProxyHandler_.getStaticProfileHelperInstance().getSqlStmtKeyList().indexOf(stmtKey),
                                connectionProxyHandler_.getStackTraceDepth(), connectionProxyHandler_.getMaxStackTracesCaptured(), connectionProxyHandler_.getPackagePrefixArray());
                    }
				}
			}
		}
	}
	
    /**
     * Executes a CALL directly on the physical statement; other statements go to the superclass.
     * 
     * @return true if the first result is a ResultSet
     */
    protected boolean execute() throws SQLException {
    	if(!isCallStmt_) {
    		return super.execute();
    	}
    	// The result set is stored in resultSet_ so later handler calls see the CALL's first
    	// result. Capture runs only after the driver call succeeds, so a failing execution records
    	// nothing.
    	boolean ret_val = physicalCallableStatement_.execute();
    	this.resultSet_=physicalCallableStatement_.getResultSet();
    	checkAndCaptureCallStmt();
    	return ret_val;
    }

    protected ResultSet executeQuery() throws SQLException {
    	if(!isCallStmt_) {
    		return super.executeQuery();
    	}
    	// Unlike execute(), this does not consult the boolean result; the result set returned by
    	// the driver is stored and returned directly.
    	this.resultSet_ = physicalCallableStatement_.executeQuery();
    	checkAndCaptureCallStmt();
    	return this.resultSet_;
    }

    protected int executeUpdate() throws SQLException {
    	if(!isCallStmt_) {
    		return super.executeUpdate();
    	}
    	// The update count is taken before capture so a capture failure surfaces as an exception
    	// instead of a count.
    	int updateCount = physicalCallableStatement_.executeUpdate();
    	checkAndCaptureCallStmt();
    	return updateCount;
    }

    protected int[] executeBatch() throws SQLException {
    	if(!isCallStmt_) {
    		return super.executeBatch();
    	}
    	// The whole batch runs first and is captured once, not once per batched set of parameters.
    	int [] ret_val = physicalCallableStatement_.executeBatch();
    	checkAndCaptureCallStmt();
    	return ret_val;
    }

  
    public String toString() {    
        // Appears in the invoke trace lines; the physical statement's text is included only when
        // one is present.
        return new String("CallableStatementProxyHandler@" + Integer.toHexString(hashCode()) 
        	+ (physicalCallableStatement_ == null ? "" : "[" + physicalCallableStatement_.toString() + "]"));
    }
}
