package com.ibm.pdq.cmx.internal.wrappers;

import com.ibm.db2.jcc.DB2CallableStatement;
import com.ibm.db2.jcc.DB2Connection;
import com.ibm.db2.jcc.DB2PreparedStatement;
import com.ibm.db2.jcc.DB2Statement;
import com.ibm.db2.jcc.PDQConnection;
import com.ibm.pdq.cmx.client.ManageableProxy;
import com.ibm.pdq.cmx.internal.metadata.DataBeanStatementExecution;
import com.ibm.pdq.cmx.internal.metadata.DataBeanTransactionExecution;
import com.ibm.pdq.cmx.internal.monitor.MonitorAgent;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.proxy.ProxyCache;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;

public class ProxiedConnection implements ManageableProxy, InvocationHandler {

    DB2Connection target_ = null; // target is the actual underlying connection
    PDQConnection pdqConnection_ = null; // the same underlying connection, seen through the PDQ interface
    /**
     * Refreshed at every transaction boundary from the data source and pushed to the driver each
     * time.
     */
    boolean isMonitoringEnabled_;
    MonitorAgent monitorAgent_;
    int commitRollbackCount_ = 0;
    String userName_;

    private DataBeanTransactionExecution transactionBean_;
    ProxiedDataSource proxiedDataSource_;
    
    
    // The connection proxy for a transaction starts in auto commit mode.
    boolean autoCommit_ = true;

    // logger
    private java.util.logging.Logger logger_ = Log.getGlobalLogger();

    public ProxiedConnection(Connection target, MonitorAgent monitorAgent, String userName, ProxiedDataSource proxiedDataSource) {
        // The target has to be both a DB2Connection and a PDQConnection; any other connection
        // fails with ClassCastException here.
        target_ = (DB2Connection)target;
        pdqConnection_ = (PDQConnection)target; 

        monitorAgent_ = monitorAgent;
        userName_ = userName;
        proxiedDataSource_ = proxiedDataSource;
        isMonitoringEnabled_ = proxiedDataSource.isMonitoring();

        // One bean per transaction; it is swapped for a new one each time a transaction is
        // reported.
        transactionBean_ = new DataBeanTransactionExecution();

        // find out if the connection is auto commit or not.
        extractAutoCommitValue(target);

        // push the state of the monitoring setting to the driver
        try { ((PDQConnection)target_).setIsMonitoring(isMonitoringEnabled_); } catch (Exception e) { DataLogger.logTrappedMonitoringException(logger_, this, "<init>", e, null); }

        if(logger_ != null) {
            DataLogger.logMonitorMessage(logger_, this, "<init>", "connection proxy created for: " + target);
        }
    }

    private void extractAutoCommitValue(Connection target) {
        // If reading auto commit fails, the previous value stays; in the constructor that means
        // true.
        try {
            autoCommit_ = target.getAutoCommit();
        }
        catch (SQLException e) { }
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object returnObject = null;

        // get the name of the method to be invoked
        String methodName = method.getName();

        if (logger_ != null) {
            // trace
            DataLogger.logAtLevelFiner(logger_, this, "invoke: " + methodName, "ENTRY " + java.util.Arrays.deepToString(new Object[] { args }));
        }

        try {
            if (methodName.equals("pushData")) {
                // pushData is handled here and never forwarded to the driver connection.
                pushData(((Integer) args[0]).intValue(), (Object[]) (Object[]) args[1], true);
            } 
            else if (methodName.equals("commit") || methodName.equals("rollback")) {
                // this is the local transaction (not XA) case.

                try {
                    invokeMethod(method, args);
                } finally {
                    // these are used to make sure that we always try to perform transaction ending actions, even if this method invocation
                    // throws an exception.
                    doTransactionBoundaryLogic();
                }

            } 
            else if (methodName.equals("setAutoCommit")) {
                invokeMethod(method, args);

                // The mode is read back from the driver rather than from the argument, so the
                // cached value matches what the driver actually accepted.
                extractAutoCommitValue(target_);
            } 
            else {

                // before we invoke anything else, we need to ensure that a transaction has begun.
                if(isMonitoringEnabled_) {
                    // The transaction begins at the first call made through the connection, not at
                    // the previous commit.
                    startTransactionIfNotStarted();
                }

                if (autoCommit_) {
                    // in auto commit mode every operation is a transaction boundary, so the monitoring settings are refreshed here
                    updateMonitorSettings();
                }

                if (methodName.equals("createStatement")) {
                    Object object = invokeMethod(method, args);
                    DB2StatementProxy handler = new DB2StatementProxy(this, (DB2Statement) object, isMonitoringEnabled_);
                    // Statements are wrapped so their executions are reported back to this
                    // connection.
                    returnObject = ProxyCache.createInstance(object, handler);
                } 
                else if (methodName.equals("prepareStatement")) {
                    Object object = invokeMethod(method, args);
                    DB2PreparedStatementProxy handler = new DB2PreparedStatementProxy(this, (DB2PreparedStatement)object, (String)args[0],
                            isMonitoringEnabled_);
                    returnObject = ProxyCache.createInstance(object, handler);
                } 
                else if (methodName.equals("prepareCall")) {
                    Object object = invokeMethod(method, args);
                    // Callable statements reuse the prepared statement proxy.
                    DB2PreparedStatementProxy handler = new DB2PreparedStatementProxy(this, (DB2CallableStatement)object, (String)args[0],
                            isMonitoringEnabled_);
                    returnObject = ProxyCache.createInstance(object, handler);
                } 
                else {
                    returnObject = method.invoke(target_, args);
                }
            }
        } 
        catch (InvocationTargetException ite) {
            Throwable targetException = ite.getTargetException();

            // store the sql errorcode
            if (targetException instanceof SQLException) {
                // Only the first SQL error code per transaction is kept, going by the setter's
                // name.
                transactionBean_.setFirstErrorCode(((SQLException) targetException).getErrorCode());
            }
            
            // trace
            DataLogger.logThrowable(logger_, targetException);

            // The driver's own exception is rethrown so callers see it directly rather than
            // wrapped by reflection.
            throw targetException;
        }
        catch (IllegalAccessException iae) {
            // A reflection access failure is turned into a runtime exception with message number
            // 10609.
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION",
                    new Object[] { method.getName(), iae.getMessage() }), iae, 10609);
        }

        if (logger_ != null) {
            // trace exit
            DataLogger.exit(logger_, this, "invoke: " + methodName, returnObject);
        }

        return returnObject;
    }

    public void startTransactionIfNotStarted() {
        if (!transactionBean_.transactionStarted()) { 
            transactionBean_.beginTransaction();
        }
    }

    void doTransactionBoundaryLogic() {
        if (isMonitoringEnabled_) {
            // Runs even if commit or rollback threw; the transaction is reported and a new bean is
            // started in both cases.
            reportTransaction();
        }

        updateMonitorSettings();
    }

    void updateMonitorSettings() {
        // The agent and monitoring flag may change between transactions; they are only picked up
        // here.
        monitorAgent_ = proxiedDataSource_.getUpdatedMonitorAgent();
        isMonitoringEnabled_ = proxiedDataSource_.isMonitoring();
        try { pdqConnection_.setIsMonitoring(isMonitoringEnabled_); } catch (Exception e) { DataLogger.logTrappedMonitoringException(logger_, this, "updateMonitorSettings", e, null); }
    }


    // pushbacks custom to this driver 
    public void pushData(int dataType, Object[] object, boolean isManaged) {
        if (dataType == MessageTypes.WAS_GET_CONNECTION) {
            // Only WAS_GET_CONNECTION data is kept; every other type is ignored. PeriodicTask
            // reads slots 3 and 4 of this array.
            transactionBean_.wasGetConnectionData_ = object;
        }
    }

    private void reportTransaction() {
        if (logger_ != null) {
            DataLogger.logMonitorMessage(logger_, this, "reportTransaction", "reporting");
        }

        // close the transaction
        transactionBean_.completeTransaction(true);

        // the auth id is the user name of this connection
        transactionBean_.authid_ = userName_; 

        try {
            // only a small set of client information is collected (see list below) 
            transactionBean_.clientInfoFields[0] = target_.getDB2ClientUser();
            transactionBean_.clientInfoFields[1] = target_.getDB2ClientWorkstation();
            transactionBean_.clientInfoFields[2] = target_.getDB2ClientApplicationInformation();
            transactionBean_.clientInfoFields[3] = target_.getDB2ClientAccountingInformation();
        } catch (SQLException sqle) {
            if (logger_ != null) {
                DataLogger.logTrappedMonitoringException(logger_, this, "reportTransaction", sqle, null);
            }
        }
        
        // With no agent the transaction data is dropped, but the bean is still replaced.
        if (monitorAgent_ != null) {
            // Pass off the data to the monitor agent for batching
            monitorAgent_.reportPostTransaction(transactionBean_);
        }

        // reset the transaction bean
        transactionBean_ = new DataBeanTransactionExecution();
    }

    private Object invokeMethod(Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        return method.invoke(target_, args);
    }

    public void reportStatementExecution(DataBeanStatementExecution statementBean) {
        transactionBean_.addStatementExecution(statementBean);

        // transaction boundary logic performed for every statement execution when in autocommit mode.
        if (autoCommit_) {
            // Under auto commit each statement closes its own transaction, so it is reported and
            // the settings refreshed right away.
            doTransactionBoundaryLogic();
        }
    }

    public Connection getWrappedConnection() {
        return this.target_;
    }

    /** This proxy offers no data of any type to pull (see ManageableProxy.pullData). */
    public Object[] pullData(int dataType) {
        return null;
    }
}
