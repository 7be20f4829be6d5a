package com.ibm.pdq.runtime.internal.wrappers;

import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * Result set handler that forwards every call to the physical result set and logs, and possibly
 * dumps, driver exceptions.
 */
public class JDBCDynamicResultSetExecutionHandler extends
		ResultSetExecutionHandler {

	protected static Logger logger__ = Log.getClientOptimizerLogger();

	protected JDBCDynamicResultSetExecutionHandler(StatementExecutionHandler parentStatementHandler, ResultSet rs)
			throws SQLException {
		super(parentStatementHandler,rs);
	}

	@Override
	public Object invoke(String methodName, Method method, Object[] args)
			throws Throwable {
		 try
	        {
	            return method.invoke(physicalResultSet_, args);
	        }
	        catch (InvocationTargetException ite)
	        {  // log the underlying exception, dump logs if needed, and rethrow it


                // Unwraps the reflection wrapper so the caller sees the driver's own exception.
                Throwable targetException = ite.getTargetException();

	            DataLogger.logThrowable(Log.getClientOptimizerLogger(), targetException);
	            
	            dumpLogs(targetException);
	            // Rethrows the original driver exception after logging, rather than the
	            // InvocationTargetException.
	            throw ite.getTargetException();
	        }
	}
	
	 // Ability to dump logs on certain exceptions
	  protected boolean shouldDumpLogs(Throwable t)
	  {
	  	// If this is a repository connection, we don't really want to do a dump for any reason.
	  	if (isRepositoryConnection())
	  	{
	  		// Repository connections never dump, whatever the configured code list.
	  		return false;
	  	}
	  	
	      String dumpList = DataProperties.getProperty( "pdq.dumpLogsOnSqlCodes" );
	      // The property only acts as an on/off switch here. Its value is not read, and matching
	      // codes is left to Log.isLoggable.
	      if (dumpList != null)
	      {
	            return Log.isLoggable (t);
	      }
	           
	      return false;    
	  }

	  // Ability to dump logs on certain exceptions
	  protected void dumpLogs(Throwable t)
	  {
	  	
	      if(shouldDumpLogs( t))
	      {
	          Log.dumpRingBuffer(t);
	      }
	  }


}
