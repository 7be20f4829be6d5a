package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.StoredProcedureResult;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.handlers.CallHandler;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * Implementation of CallHandler.
 */
@Deprecated
public class StoredProcedureResultImpl
extends BaseStoredProcedureResult
implements CallHandler {
  @Deprecated
  public StoredProcedureResultImpl() {}

  /**
   * Process the specified CallableStatement results and extract output information
   * 
   * @param cstmt the callable statement to process, assumed to have already been executed
   * @return the result
   */
  @Deprecated
  public StoredProcedureResult handleCall(CallableStatement cstmt)
  throws SQLException {
    // Only the statement this result was set up with is accepted; any other instance raises error
    // 10037.
    if (cstmt_ != cstmt) {
      throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
          Messages.getText("ERR_WRONG_CALL"),
          null,
          10037);
    }
    setupForResults(cstmt);
    // Output parameters are read after result setup, preserving the order that setupForResults
    // expects.
    getOutAndInOutParameters(cstmt, true);
    return this;
  }
}
