/*
 * Runs after a DB2 statement executes: getDriverData_ asks the underlying DB2Statement for driver
 * data with code 2000, stores it in the statement bean and copies the key type, server key and
 * server time into fields. pullData then hands those fields back, so getDriverData_ must run first
 * or only defaults come out. resetDriverTimer_ sends code 2001 to the driver, and
 * resetStatementData_ clears the fields. Result sets are wrapped by the DB2 result-set handler.
 */
package com.ibm.pdq.runtime.internal.proxy.db2;

import com.ibm.db2.jcc.DB2Statement;
import com.ibm.pdq.cmx.internal.metadata.DataBean;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcConnectionInvocationHandler;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcResultSetInvocationHandler;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcStatementInvocationHandler;
import com.ibm.pdq.runtime.internal.wrappers.ExecutionHandler;

/*
 * Proxy for statements.
 *
 */
public class ProxiedDB2StatementInvocationHandler extends ProxiedJdbcStatementInvocationHandler {

	/**
	 * Set only by getDriverData_ and returned at index 1 of pullData.
	 */
	private String statementKey_ = null;
	private long serverTime_ = 0;
	private int keyType_ = 0;

	public ProxiedDB2StatementInvocationHandler(ProxiedJdbcConnectionInvocationHandler connectionProxy,
			ExecutionHandler statement, boolean isMonitoringEnabled, boolean isStatement) {
		super(connectionProxy, statement, isMonitoringEnabled, isStatement);
	}
	
	protected ProxiedJdbcResultSetInvocationHandler createResultSetHandler_(
            ExecutionHandler target, ProxiedJdbcStatementInvocationHandler proxiedStatement, boolean isMonitoringEnabled) {
		return new ProxiedDB2ResultSetInvocationHandler(target, proxiedStatement, isMonitoringEnabled);
	}
	
	/**
	 * Resets the server time..
	 */
	protected void resetDriverTimer_() {
		((DB2Statement) statementExecutionHandler_.getUnderlyingObject()).pullData(2001);	
	}
	
	/**
	 * gets data from the driver
	 */
	protected void getDriverData_() {
		
		// cast to Db2Statement and get the object
        // [] because a handful of different things are returned.
        Object[] driverData = ((DB2Statement) statementExecutionHandler_.getUnderlyingObject()).pullData(2000);
        
        // A null reply leaves the fields from the previous call untouched.
        if (driverData!=null)
        {
        	statementBean_.setDriverData(driverData);
        	this.keyType_ = statementBean_.getServerKeyType();
        	this.statementKey_ = statementBean_.getServerKey();
        	// Element 5 of the bean's driver timings, read through DataBean.get.
        	this.serverTime_ = DataBean.get(statementBean_.driverTimings_, 5);
        }
	}
	
	
	/**
	 * Returns the key type, statement key and server time collected by getDriverData_.
	 */
	public Object[] pullData(int opCode)
	{	
		// Only opcode 2000 with monitoring on returns the collected values; for example, opCode
		// 2001 yields {0, null, 0L} even when the fields are set.
		if((isMonitoringEnabled_)&&(opCode == 2000))
		{
			return new Object[] {this.keyType_, this.statementKey_, this.serverTime_};
		}
		else
		{
			return new Object[] {0,null,0L};
		}					
	}

	/**
	 * Clears the collected statement data.
	 */
	protected void resetStatementData_() {
		// Same defaults that pullData returns when it does not report the fields.
		this.keyType_ = 0;
		this.statementKey_ = null;
		this.serverTime_ = 0L;
	}

}
