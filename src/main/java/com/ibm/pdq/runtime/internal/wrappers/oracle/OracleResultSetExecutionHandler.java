/*
 * Oracle result set handler that only forwards its parent statement handler and driver result set
 * to the generic handler; OracleStatementExecutionHandler creates it when wrapping results.
 */
package com.ibm.pdq.runtime.internal.wrappers.oracle;

import com.ibm.pdq.runtime.internal.wrappers.StatementExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.generic.GenericResultSetExecutionHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

public class OracleResultSetExecutionHandler extends GenericResultSetExecutionHandler {

    public OracleResultSetExecutionHandler(StatementExecutionHandler parentStatementHandler, ResultSet rs) throws SQLException {

        super(parentStatementHandler, rs);

    }

}
