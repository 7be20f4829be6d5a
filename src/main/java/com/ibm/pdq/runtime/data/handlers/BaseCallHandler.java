package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.StoredProcedureResult;
import com.ibm.pdq.runtime.handlers.CallHandlerWithParameters;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * Wraps the results of a stored procedure call in a BaseStoredProcedureResult.
 */
public class BaseCallHandler<T> implements CallHandlerWithParameters<StoredProcedureResult>
{
  public StoredProcedureResult handleCall(CallableStatement cstmt, Object... params) throws SQLException
  {
    return getStoredProcedureResult(cstmt, params);
  }
  
  public StoredProcedureResult getStoredProcedureResult(CallableStatement cstmt, Object... params) throws SQLException
  {
    // Create an array of parameters so that we do not pass in the 
    // statement descriptor as a parameter
    Object[] methodParameters;
    // The params array must hold at least one element, the statement descriptor; an empty array
    // fails at the cast below.
    int numParams = params.length;
    if ( numParams == 1)  {
        // With only the descriptor present there are no method parameters, so null is passed
        // instead of an empty array.
        methodParameters = null;
    } else {
        methodParameters = new Object[numParams-1];
        for(int i = 0; i < numParams-1; ++i) {
           methodParameters[i] = params[i];
        }
    }
    
    // The last parameter is the statement descriptor of the
    // callable statement
    BaseStoredProcedureResult bspr = new BaseStoredProcedureResult((StatementDescriptorImpl)params[params.length-1], cstmt, methodParameters);
    // Result sets are set up before the OUT and INOUT parameters are read from the same statement.
    bspr.setupForResults(cstmt);
    bspr.getOutAndInOutParameters(cstmt, true);

    return bspr;
  }
}
