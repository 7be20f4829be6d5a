package com.ibm.pdq.cmx.internal.monitor;

import com.ibm.pdq.cmx.internal.core.JSONHelper;
import com.ibm.pdq.cmx.internal.core.Message;
import com.ibm.pdq.cmx.internal.json4j.JSONArray;
import com.ibm.pdq.cmx.internal.metadata.DataBeanStatementExecution;
import com.ibm.pdq.cmx.internal.metadata.DataBeanTransactionExecution;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcConnectionInvocationHandler;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Target for monitoring interval timer.
 * <p>
 * One of these instances is created for each MonitorAgent created.
 */
public class PeriodicTask extends TimerTask
{
    private static Logger logger__ = Log.getCMXClientLogger();

    private Map<String, DataBeanTransactionExecution> transactionDataPool_ = new HashMap<String, DataBeanTransactionExecution>();
    private Map<String, DataBeanStatementExecution> statementDataPool_ = new HashMap<String, DataBeanStatementExecution>();
    private ClientInfoCache clientInfoCache_ = new ClientInfoCache();

    // Used in Version 3 of the monitor protocol.
    private ClientInfoCache endUOWClientInfoCache_ = new ClientInfoCache();
    private ClientInfoCache endUOWSettingsCache_ = new ClientInfoCache();

    // These variables hold WebSphere data taken from time of an Open/Close transaction
    private List<DataBeanTransactionExecution> inflightList_ = null;
    private int wasNumFreeCons_ = -1;
    private int wasPoolSize_ = -1;

    private WeakReference<MonitorAgentImpl> monitorAgentWeakReference_ = null;
    private int intervalSeconds_;
    private long intervalEndMillis_;
    private Thread shutdownHook_ = null;
    private boolean isShutdownProcessing_ = false;

    public void setIntervalSeconds(int interval) {
        intervalSeconds_ = interval;
        intervalEndMillis_ = System.currentTimeMillis() + intervalSeconds_*1000;
    }

    public PeriodicTask(MonitorAgentImpl monitorAgent) {
        monitorAgentWeakReference_ = new WeakReference<MonitorAgentImpl>(monitorAgent);
    }
    
    /**
     * Cancel this task and remove shutdown hook.
     * @see TimerTask#cancel()
     */
    @Override
    public boolean cancel() {
        // While the hook itself is running, removing it is not allowed, so removal is only
        // attempted outside shutdown processing; the reference is cleared either way.
        if (shutdownHook_ != null && isShutdownProcessing_ == false) {
            Runtime.getRuntime().removeShutdownHook(shutdownHook_);
        }
        shutdownHook_ = null;
        
        return super.cancel();
    }

    /**
     * Perform the task.
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {

        // Only a weak reference to the agent is held, so the timer does not keep the agent alive;
        // once the agent is collected this task cancels itself.
        MonitorAgentImpl ma = monitorAgentWeakReference_.get();
        if (ma == null) {
            cancel();
            return;
        } else {
            run(ma);
        }
        
    }

    /**
     * Perform the task.
     * @param ma MonitorAgent to use
     */
    public void run(MonitorAgentImpl ma) {
        // The first time run is called add  a shutdown hook to the JVM
        if (!isShutdownProcessing_ && shutdownHook_ == null) {
            // add a shutdown hook to send queued data to the process on the agent
            shutdownHook_ = AccessController.doPrivileged(new ShutdownHookAction(this,"shutdownhook"));
        }

        // grab the next batch of transactions, and if it is the interval timeout, send the data
        // to the monitor agent/process
        if (intervalIsUp() || isShutdownProcessing_) {
            // send interval data to monitor agent
            sendIntervalData(ma);
        } else {
            List<DataBeanTransactionExecution> transactionBeansToSend = ma.getPostTransactionsToSend();

            if (transactionBeansToSend.size() > 0) {
                // these transactions occurred after the last interval and before the next one
                // so keep them in cache to be sent with the next scheduled interval data
                aggregate(transactionBeansToSend, ma.getServerVersion());
            } else {
                // no data - this is ok
            }
        }
    }

    /**
     * Action to add shutdown hook to JVM.
     */
    public static class ShutdownHookAction implements PrivilegedAction<Thread>
    {
        private PeriodicTask periodicTask_ = null;
        private String name_ = null;

        /**
         * Construct the action.
         * @param periodicTask PeriodicTask to run
         * @param name name of the shutdownhook
         */
        public ShutdownHookAction(PeriodicTask periodicTask, String name) {
            periodicTask_ = periodicTask;
            name_ = name;
        }
        
        /**
         * Run the task.
         * @return the created shutdownhook
         */
        public Thread run() {
            // ShutdownHookRunnable is an inner class, so it is created through the task instance;
            // it sets that task's shutdown flag.
            Thread thread = new Thread( periodicTask_.new ShutdownHookRunnable(periodicTask_), name_);
            try {
                // Adding a hook throws IllegalStateException if the JVM is already shutting down;
                // the error is logged and the unregistered thread is still returned, so cancel()
                // may later try to remove a hook that was never added.
                Runtime.getRuntime().addShutdownHook( thread );
            } catch (IllegalStateException e) {
                DataLogger.logThrowable(null, e);
            }
            return thread;
        }
    }

    /**
     * Aggregate the specified transaction beans that are considered "in flight" into a bean in my pool for subsequent processing by the agent.
     * @param transactionBeansToSend Transactions specified in the form they will be sent
     */
    public synchronized void aggregateInflight(List<DataBeanTransactionExecution> transactionBeansToSend) {

        // aggregate the list of transaction execution objects into the pool of aggregated transaction executions

        for (int i = 0; i < transactionBeansToSend.size(); i++) {
            DataBeanTransactionExecution transBean = transactionBeansToSend.get(i).cloneForInflight();

            // The key is taken from the copy: getKey caches its parts, and the open bean gets its
            // end-of-UOW client info only when it ends.
            String transactionkey = transBean.getKey();
            DataBeanTransactionExecution transBeanFromPool = transactionDataPool_.get(transactionkey);

            if (transBeanFromPool != null) {
                // this is an existing transaction
                transBeanFromPool.aggregateInflight(transBean);

            } else {
                transBean.prepareForAggregation();
                // In-flight beans get no end-of-UOW settings index, unlike beans added by
                // aggregate(). Their end-of-UOW client info is not known yet ("" = as at the
                // beginning), so the beginning values are cached for it.
                transBean.aggregatedClientInfoCacheIndex_ = clientInfoCache_.getIndex(transBean.getClientInfoString(), transBean.clientInfoFields);
                transBean.aggregatedEUOWClientInfoCacheIndex_ = endUOWClientInfoCache_.getIndex(transBean.getEUOWClientInfoString(), transBean.clientInfoFields);
                transactionDataPool_.put(transactionkey, transBean);
            }
        }
        // Clearing the list lets processInflightTransactions reuse it on the next interval without
        // carrying over old beans.
        transactionBeansToSend.clear();
    }

    /**
     * Aggregate the specified transaction beans into a bean in my pool for subsequent processing by the agent.
     * @param transactionBeansToSend Transactions specified in the form they will be sent
     * @param monitorVersion The version of the monitor protocol that is being used
     */
    public synchronized void aggregate(List<DataBeanTransactionExecution> transactionBeansToSend, int monitorVersion) {
        // aggregate the list of transaction execution objects into the pool of aggregated transaction executions

        int endUOWclientInfoCacheIndex = -1;
        // These values carry over between loop passes but are always overwritten in both branches
        // before the statements of a transaction use them.
        int endUOWSettingsCacheIndex = 0;
        for (int i = 0; i < transactionBeansToSend.size(); i++) {
            DataBeanTransactionExecution transBean = transactionBeansToSend.get(i);

            String transactionkey = transBean.getKey();
            DataBeanTransactionExecution transBeanFromPool = transactionDataPool_.get(transactionkey);

            int clientInfoCacheIndex;
            if (transBeanFromPool != null) {
                // this is an existing transaction
                clientInfoCacheIndex = transBeanFromPool.aggregatedClientInfoCacheIndex_;
                // An existing pooled transaction keeps the cache indexes of its first occurrence,
                // so its statements are tagged with those indexes, not with the client info of the
                // incoming bean.
                endUOWclientInfoCacheIndex = transBeanFromPool.aggregatedEUOWClientInfoCacheIndex_;
                endUOWSettingsCacheIndex = transBeanFromPool.aggregatedEUOWSettingsCacheIndex_;
                transBeanFromPool.aggregate(transBean);

            } else {
                // new transaction: add the data to the transactionDataPool
                clientInfoCacheIndex = clientInfoCache_.getIndex(transBean.getClientInfoString(), transBean.clientInfoFields);
                endUOWclientInfoCacheIndex = endUOWClientInfoCache_.getIndex(transBean.getEUOWClientInfoString(), transBean.endUOWclientInfoFields_);
                endUOWSettingsCacheIndex = endUOWSettingsCache_.getIndex(transBean.getEUOWSettingsString(), transBean.endUOWSettings_);

                // add this one to the data set, but first flush the temporary/transient data
                transBean.prepareForAggregation();

                // then track this object in memory for later communication
                transBean.aggregatedClientInfoCacheIndex_ = clientInfoCacheIndex;
                transBean.aggregatedEUOWClientInfoCacheIndex_ = endUOWclientInfoCacheIndex;
                transBean.aggregatedEUOWSettingsCacheIndex_ = endUOWSettingsCacheIndex;
                transactionDataPool_.put(transactionkey, transBean);
            }

            // now add the statement executions to the list in transactionDataPool
            if (transBean.statementExecutions_ != null && transBean.statementExecutions_.size() > 0) { // Bypass null POJO objects
                for (int j = 0; j < transBean.statementExecutions_.size(); j++) {
                    DataBeanStatementExecution stmtBean = transBean.statementExecutions_.get(j);

                    // Copy the authid from the parent transaction into the statement execution.
                    stmtBean.authid_ = transBean.authid_;

                    // The statement key is suffixed with the transaction key, so the same
                    // statement run in two different transactions is aggregated separately.
                    String stmtKey = stmtBean.getKey(monitorVersion) + transactionkey;
                    DataBeanStatementExecution stmtBeanFromPool = statementDataPool_.get(stmtKey);
                    if (stmtBeanFromPool != null) {
                        // this is an existing statement so just aggregate the new statement onto the existing one
                        stmtBeanFromPool.aggregate(stmtBean);

                    } else {
                        // this is a new statement: add the data to statementDataPool_
                        // add this one to the data set, but first flush the temporary/transient data
                        stmtBean.prepareForAggregation();

                        // then track this object in memory for later communication
                        stmtBean.aggregatedClientInfoCacheIndex_ = clientInfoCacheIndex;
                        stmtBean.aggregatedEUOWClientInfoCacheIndex_ = endUOWclientInfoCacheIndex;
                        stmtBean.aggregatedEUOWSettingsCacheIndex_ = endUOWSettingsCacheIndex;
                        statementDataPool_.put(stmtKey, stmtBean);
                    }
                }
            }

            // set up WAS data for this transaction
            if (transBean.wasGetConnectionData_ != null && transBean.wasGetConnectionData_.length >= 5) {
                // Positions 3 and 4 must hold Integer values; any other type throws
                // ClassCastException here.
                wasNumFreeCons_ = ((Integer)transBean.wasGetConnectionData_[3]).intValue();
                wasPoolSize_ = ((Integer)transBean.wasGetConnectionData_[4]).intValue();
            }
        }
        transactionBeansToSend.clear();
    }

    /**
     * Append any inflight transactions to the transactionDataPool
     * @param ma MonitorAgent to use
     */
    private void processInflightTransactions(MonitorAgentImpl ma) {
        if (inflightList_ == null)
            inflightList_ = new ArrayList<DataBeanTransactionExecution>();

        // Run through all connection invocation handlers
        WeakHashMap<Object, Object> activeConnectionInvocationHandlers = ma.proxiedDataSource_.getActiveConnectionInvocationHandlers();
        // The handler map is locked while it is walked, so other threads can't change it during
        // iteration.
        synchronized(activeConnectionInvocationHandlers) {
            Iterator<Object> it = activeConnectionInvocationHandlers.keySet().iterator();
            while(it.hasNext()) {
                ProxiedJdbcConnectionInvocationHandler connectionInvocationHandler = (ProxiedJdbcConnectionInvocationHandler)it.next();
                if (connectionInvocationHandler != null) {
                    DataBeanTransactionExecution bean = connectionInvocationHandler.transactionBean_;
                    if (bean != null && bean.transactionStarted()) {
                        if (logger__.isLoggable(Level.FINER)) {
                            logger__.finer("Processing inflight connection: " + DataLogger.getShortName(connectionInvocationHandler));
                        }
                        inflightList_.add(bean);
                    }
                }
            }
        }
        if (logger__.isLoggable(Level.FINER)) {
            logger__.finer("Processing " + inflightList_.size() + " active transactions");
        }
        // Append the current state of the active transaction open/close objects to the transactionDataPool_
        aggregateInflight(inflightList_);
    }

    /**
     * @param ma MonitorAgent to use
     * @return the data as a Message
     */
    public Message createMessage(MonitorAgentImpl ma) {

        // Get any locally queued transaction beans to be sent into the local pool
        List<DataBeanTransactionExecution> transactionBeansToSend = ma.getPostTransactionsToSend();
        int monitorProtocolVersion = ma.getNegotiatedVersion();

        if (transactionBeansToSend.size() > 0) {
            // Aggregate all of the transaction data
            aggregate(transactionBeansToSend, monitorProtocolVersion);
        }

        // In-flight transactions are only reported from protocol version 2 on.
        if (monitorProtocolVersion >= 2) {
            processInflightTransactions(ma);
        }

        // here are the transactions
        JSONArray transactionJSONArray = new JSONArray();
        Iterator<String> it = transactionDataPool_.keySet().iterator();

        // Track the max pool wait time over all transactions; only the maximum is sent.
        long wasMaxPoolWaitTime = -1;
        int wasMaxPoolWaitTimeType = -1;

        while(it.hasNext()) {
            DataBeanTransactionExecution currentTrans = transactionDataPool_.get(it.next());

            if (currentTrans.aggregatedWasMaxPoolWaitTime_ > wasMaxPoolWaitTime) {
                wasMaxPoolWaitTime = currentTrans.aggregatedWasMaxPoolWaitTime_;
                wasMaxPoolWaitTimeType = currentTrans.aggregatedWasMaxPoolWaitTimeType_;
            }

            transactionJSONArray.add(currentTrans.toJSON(monitorProtocolVersion));
        }
        // Both pools are cleared once serialised, so each message carries only the data gathered
        // since the last message.
        transactionDataPool_.clear();

        // here are the polled WebSphere data values
        // active, free, maxwaittype, maxwaittime
        JSONArray wasPeriodic = new JSONArray();
        if (wasMaxPoolWaitTime > -1) {

            // The active connection count is derived as pool size minus free connections; for
            // example, a pool of 10 with 3 free gives 7.
            wasPeriodic.add(Integer.valueOf(wasPoolSize_ - wasNumFreeCons_));
            wasPeriodic.add(Integer.valueOf(wasNumFreeCons_));
            wasPeriodic.add(Integer.valueOf(wasMaxPoolWaitTimeType));
            wasPeriodic.add(Long.valueOf(wasMaxPoolWaitTime));
        }

        // here are the statements
        JSONArray statementJSONArray = new JSONArray();
        it = statementDataPool_.keySet().iterator();

        while(it.hasNext()) {
            statementJSONArray.add(statementDataPool_.get(it.next()).toJSON(monitorProtocolVersion));
        }
        statementDataPool_.clear();

        // here is the interval data
        JSONArray monitorData = new JSONArray();
        monitorData.add(Integer.valueOf(ma.proxiedDataSource_.getDatasourceId()));
        monitorData.add(Long.valueOf(System.currentTimeMillis()));
        monitorData.add(Integer.valueOf(ma.intervalSeconds_));
        monitorData.add(Integer.valueOf(1));

        // clientInfoCache is an array of arrays. The key is the index and the value is an array representing which positions were non-default
        JSONArray cacheJSONArray = clientInfoCache_.toJSONArray();
        monitorData.add(cacheJSONArray);
        // The two end-of-UOW caches are sent only from protocol version 3 on, so earlier readers
        // see the older layout.
        if(monitorProtocolVersion >= 3) {
            monitorData.add(endUOWClientInfoCache_.toJSONArray());
            monitorData.add(endUOWSettingsCache_.toJSONArray());
        }

        // only send connection data if this is first monitoring interval for datasource
        if (ma.sendConnectionData_ && (ma.postConnectionBean_ != null) ) {
            monitorData.add(ma.postConnectionBean_.toJSON(monitorProtocolVersion));
        } else {
            // An empty array keeps the connection-data slot in place, so later positions do not
            // shift.
            monitorData.add(new JSONArray());
        }

        monitorData.add(statementJSONArray);
        monitorData.add(transactionJSONArray);
        monitorData.add(wasPeriodic);

        JSONArray jsonmsg = new JSONArray();
        jsonmsg.add("peri");
        // The dispatch token is placed between the tag and the data only from protocol version 4
        // on.
        if (monitorProtocolVersion >= 4) {
            jsonmsg.add(Integer.valueOf(ma.dispatchToken_));
        }
        jsonmsg.add(monitorData);

        Message message = new Message("Monitor", ByteBuffer.wrap(JSONHelper.serializeToBytes(jsonmsg)));
        return message;
    }

    /**
     * Aggregates and sends the monitoring data to the Monitor Agent/process
     * @param ma MonitorAgent to use
     */
    public synchronized void sendIntervalData(MonitorAgentImpl ma)
    {

        if (logger__.isLoggable(Level.FINER)) {
            DataLogger.logAtLevelFiner(logger__, this, "sendIntervalData", "ENTRY " + Arrays.deepToString(new Object[] {ma}));
        }

        try {

            // here we get the interval properties once the datasource is found in the DD
            if (ma.bGotInitialIntervalPropertes_ == false) {
                if (ma.proxiedDataSource_.hasInitialLookupOccurred() ) {
                    ma.proxiedDataSource_.getIntervalProperties();
                    ma.bGotInitialIntervalPropertes_ = true;
                }
            }

            // The end time moves forward by exactly one interval rather than being set from the
            // current time, so the schedule does not drift; if several intervals were missed, the
            // following runs send again at once until it catches up.
            resetInterval();

            // Connect to the monitor agent/process if there is no active connection
            if (!ma.isConnectionActive()) {
                try {
                    if (logger__.isLoggable(Level.FINE))
                        DataLogger.logConnectedComponents(logger__, this, "sendIntervalData", "connecting to monitor agent: ");
                    ma.getConnection();
                    ma.isConnectionActive_ = true;
                } catch (IOException e) {
                    // Note this message may happen any time before the monitor agent/process is started
                    if (logger__.isLoggable(Level.FINEST))
                        DataLogger.logTrappedMonitoringException(logger__, this, "sendIntervalData", e, "monitor agent connect failed: " + ma.connection_);
                }
            }

            // This check also runs right after a fresh connection; if connecting failed,
            // connection_ must still be non-null or this line throws, and the outer catch only
            // logs it.
            if ( !ma.connection_.isConnected() ) {
                // catch the case where we have a cached connection but it is disconected
                ma.isConnectionActive_ = false;
                try {
                    if (logger__.isLoggable(Level.FINE))
                        DataLogger.logConnectedComponents(logger__, this, "sendIntervalData", "monitor agent is disconnected, attempting reconnect: " + ma.connection_);
                    ma.connection_.reconnect();
                    ma.isConnectionActive_ = true;
                } catch (IOException e) {
                    // Note this message may happen any time before the monitor agent/process is started
                    if (logger__.isLoggable(Level.FINEST))
                        DataLogger.logTrappedMonitoringException(logger__, this, "sendIntervalData", e, "monitor agent is disconnected, reconnect failed: " + ma.connection_);
                }

            }

            // if we have an active connection then do the aggregation and send the data
            if ( ma.connection_.isConnected() ) {
                Message message = createMessage(ma);

                // During shutdown the send has to finish before the JVM exits, so it is
                // synchronous and the connection is then closed.
                if (isShutdownProcessing_) {
                    // if the JVM is being shutdown we will bypass the asyncronous sendMesage() and use
                    // the synchronized version to ensure the message is sent before the JVM is
                    // shutdown
                    ma.connection_.sendMessage(message);
                    ma.connection_.close();
                } else {
                    // otherwise go ahead and queue the message to be sent asyncronously off the Message Queue
                    ma.connection_.queueMessage(message);
                }

                if (logger__.isLoggable(Level.FINE))
                    DataLogger.logConnectedComponents(logger__, this, "sendIntervalData", "Monitor data was sent");

                // Connection data goes out only with the first message that is actually sent;
                // after that the flag is cleared.
                if (ma.sendConnectionData_ && (ma.postConnectionBean_ != null) ) {
                    ma.sendConnectionData_ = false;
                }

                // reset the client info
                clientInfoCache_.clear();
                endUOWClientInfoCache_.clear();
                endUOWSettingsCache_.clear();
            } else {
                // We don't have a connection or me never will have a connection.  Therefore
                // Clear out the local queue as it will only hold up the VM.
                List<?> listToClear = ma.getPostTransactionsToSend();
                listToClear.clear();
            }

            // get the set of fields used in the client info in this interval
            ma.proxiedDataSource_.getIntervalProperties();

        } catch (Exception e) {
            DataLogger.logTrappedMonitoringException(logger__, this, "sendIntervalData", e, null);
        }

    }

    /**
     * True once the current time reaches the end time; it stays true until resetInterval moves the
     * end forward.
     */
    private boolean intervalIsUp() {
        boolean retVal = System.currentTimeMillis() >= intervalEndMillis_;
        return retVal;
    }

    private void resetInterval() {
        intervalEndMillis_ += (intervalSeconds_ * 1000);
    }

    class ShutdownHookRunnable implements Runnable
    {
        TimerTask tt_;
        /**
         * Create the runnable.
         * @param tt TimerTask to run
         */
        public ShutdownHookRunnable(TimerTask tt)
        {
            tt_ = tt;
        }
        
        /**
         * Run the task.
         */
        public void run()
        {
            try {
                // The logging framework may already be shut down at this point, which can throw
                // NullPointerException.
                DataLogger.logMonitorMessage(logger__, this, "run", "Running shutdown hook");
            } catch (NullPointerException npe) {
                // Unfortunatly the logging framework may already be shutdown.  Ignore this error
            }

            // The flag is set before cancel() so that cancel() skips removeShutdownHook, which
            // would throw IllegalStateException once the JVM is already shutting down.
            isShutdownProcessing_ = true;

            tt_.cancel();
            // Because the flag is now set, run() goes straight to sendIntervalData even if the
            // interval has not ended, and that call sends synchronously and closes the connection.
            tt_.run();
        }
    }

}
