package com.ibm.pdq.runtime.internal.trace;

import com.ibm.pdq.runtime.internal.CentralStore;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.PdqServiceThreadProvider;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryVersionImpl;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class DatabaseLogHandler extends Handler
{
	static final int MAX_QUE_CAPACITY = 99;
	static Thread logInserter_ = null;
	static BlockingQueue<LogRecord> logRecordQueue_ = null;
	static Boolean loggingSupported_ = null;
	/**
	 * Queued records not yet handled by the inserter thread. The ++ and -= are not atomic, so the
	 * value is approximate; shutdown waits on it.
	 */
	static volatile int numWaitingLogs__ = 0;
	private volatile boolean shutdown__;
	
	private static CentralStoreKey centralStoreKey_ = null;
	
    @Override
    public void close() throws SecurityException {
        
    }

    @Override
    public void flush() {
    }

    @Override
    public void publish(LogRecord record)
    {
    	// Checked again inside the lock so the key is cloned only once.
    	if (centralStoreKey_ == null)
    	{
    		if (DataProperties.getGlobalCentralStoreKey() != null)
    		{
	        	synchronized (DataProperties.getGlobalCentralStoreKey())
	        	{
	        		if (centralStoreKey_ == null)
	            	{
	        			centralStoreKey_ = DataProperties.getGlobalCentralStoreKey().cloneKey();
	            	}
	        	}
    		}
    	}
    	
    	if (centralStoreKey_ != null)
    	{
    		if (centralStoreKey_.getKeyType() == CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM)
        	{
    			// Reported once; the database logger is then switched off so later records are not
    			// published here.
    			if (loggingSupported_ != Boolean.FALSE)
        		{
    			   Log.getGlobalLogger().log(Level.CONFIG, Messages.getText("ERR_CANT_LOG_FILESYSTEM", record.getMessage()));
    			   loggingSupported_ = Boolean.FALSE;
    			   AccessController.doPrivileged(new Log.SetLogLevelAction(Log.getDatabaseLogger(), Level.OFF));
        		}
        	}
    	}
    	else {
        	if (loggingSupported_ != Boolean.FALSE)
    		{
        		// no global key has been set yet, so turn off the database logger
    			Log.getGlobalLogger().log(Level.CONFIG, Messages.getText("ERR_CANT_LOG_NOTDB", record.getMessage())); 
    			loggingSupported_ = Boolean.FALSE;
    			AccessController.doPrivileged(new Log.SetLogLevelAction(Log.getDatabaseLogger(), Level.OFF));
    		}
    	}
    	
    	// Set to FALSE by the checks above; null means the repository version has not been checked
    	// yet, so records still go on the queue.
    	if (loggingSupported_ != null && loggingSupported_ == Boolean.FALSE) return;  // if we can't log to the repository, don't even try to log logs

    	// One inserter thread and queue are shared by every handler instance.
    	synchronized (this) {
			if (logInserter_ == null) {
				// first check that services are enabled, and if not simply never enable logging to the repo
		    	if (!PdqServiceThreadProvider.isThreadingEnabled()) {
		    		loggingSupported_ = Boolean.FALSE;
		    		Log.getGlobalLogger().logp(Level.CONFIG, "DatabaseLogHandler", "publish", Messages.getText("ERR_NO_THREAD_NO_LOGGING"));
        			return;
        		}

	    		// The queue is created before the thread that reads it.
	    		logRecordQueue_ = new ArrayBlockingQueue<LogRecord>(MAX_QUE_CAPACITY);
	    		logInserter_ = AccessController.doPrivileged(new PrivilegedAction<Thread>() {
	          	    public Thread run() {
	          	    	Thread thread = new Thread(new LogInserter(logRecordQueue_, 100), "pdqlogger");
	    		        thread.setDaemon(true);
	    		        return thread;
	          	    }
	          	}
	        	);
	    		logInserter_.start();
	    		// The shutdown hook gives queued records time to be written before the JVM exits.
	    		AccessController.doPrivileged(addShutdownHookPriv(new LogWaiterForShutdown(logInserter_))); 
    		}
    	}
    	
    	if (logInserter_.isAlive())
    	{
	    	// only queue records while the logInserter thread is running,
	    	// otherwise nothing would ever take them off the queue
    		
	    	try {
	        	// Time out only if the queue is full
	        	logRecordQueue_.offer(record, 3, TimeUnit.SECONDS);
	        	numWaitingLogs__++;
	    	}
	    	catch(InterruptedException ex) { return; }
    	}
    }
    
    class LogInserter implements Runnable {
    	
    	private final BlockingQueue<LogRecord> queue_;
    	private int maxBatchSize_;
    	private ArrayList<LogRecord> logRecordsBatch_;
    	
    	LogInserter(BlockingQueue<LogRecord> q, int maxBatchSize) {
    		queue_ = q;
    		maxBatchSize_ = maxBatchSize;
    		logRecordsBatch_ = new ArrayList<LogRecord>(maxBatchSize);
    	}
    	
		public void run() {
			try {
				shutdown__ = false;
				// Keeps running after shutdown is requested until the waiting count reaches zero.
				while (!shutdown__ || numWaitingLogs__ > 0) {
					consumeLogQueue();
				}
			} catch (InterruptedException ex) { }
			
		}
		
		void consumeLogQueue() throws InterruptedException {
			if (centralStoreKey_ == null)
        	{
				if (DataProperties.getGlobalCentralStoreKey() != null)
				{
		        	synchronized (DataProperties.getGlobalCentralStoreKey())
		        	{
		        		if (centralStoreKey_ == null)
		            	{
		        			centralStoreKey_ = DataProperties.getGlobalCentralStoreKey().cloneKey();
		            	}
		        	}
				}
        	}
			
			// take() blocks until at least one log record is available.
			// Take advantage of CentralStore log batch functionality to write all records
			// available on the queue to the database
			
			if (loggingSupported_ == null) {
				// Checked once; if it fails, loggingSupported_ stays null, records are taken but
				// never written, and the check runs again next time.
				try {
					// do a one time check to see if we are using a new enough
					// data source to support writing trace to the repository
					RepositoryVersion rv = CentralStore.getRepositoryVersion(centralStoreKey_);
					
					RepositoryVersion firstSupported = new RepositoryVersionImpl(rv.getComponent(), 
							RepositoryVersion.dbmsLoggingVersion.getVersion(), 
							RepositoryVersion.dbmsLoggingVersion.getRelease(),
							RepositoryVersion.dbmsLoggingVersion.getMod());
					
					loggingSupported_ = (rv.compareTo(firstSupported) >= 0);
				
					if (!loggingSupported_)
						Log.getGlobalLogger().logp(Level.CONFIG, "LogInserter", "consumeLogQueue", 
							Messages.getText("ERR_REPOSITORY_VERSION_NO_LOGGING", rv.toString()));
				}
				catch (Exception ex) { }
			}
			
			logRecordsBatch_.clear();
			// Waits for one record, then takes up to maxBatchSize_-1 more without waiting, so a
			// batch holds 1 to 100 records.
			LogRecord logRec = queue_.take(); // if queue is empty, it will block
			logRecordsBatch_.add(logRec);
			queue_.drainTo(logRecordsBatch_, maxBatchSize_-1);
			// only log to the repository if we explicitly saw that its version supported it
			try {
				 if (loggingSupported_ == Boolean.TRUE)
					 CentralStore.logToRepository(centralStoreKey_, logRecordsBatch_);					
			}
			catch (Exception ex) { }
			// Lowered even when the write failed or was skipped, so shutdown does not wait on lost
			// records.
			numWaitingLogs__ -= logRecordsBatch_.size();
		}
    }
    
    class LogWaiterForShutdown implements Runnable {
    	Thread logInserter_;
    	
    	LogWaiterForShutdown(Thread logInserter) {
    		logInserter_ = logInserter;
    	}

		@Override
		public void run() {
			 try {
	            	// Waits at most 3 seconds, and only when records are still queued.
	            	if (numWaitingLogs__ > 0) {
	            		shutdown__ = true;
	            		logInserter_.join(3000);
	            	}
			 }
			 catch (Exception ex) {}
		}
    	
    }
    
    private static final PrivilegedAction<Thread> addShutdownHookPriv(final Runnable runnable) {
  		return new PrivilegedAction<Thread>() {
               public Thread run() {
            	   // add a shutdown hook to avoid race condition where last logs may not make it
    	    	   // into the trace table
            	   Thread t = new Thread(runnable, PdqServiceThreadProvider.getNextThreadName("pdqloggersh"));
                   Runtime.getRuntime().addShutdownHook(t);
                   return t;
               }
		};
    }
}
