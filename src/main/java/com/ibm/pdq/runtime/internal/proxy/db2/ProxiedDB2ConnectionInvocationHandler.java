package com.ibm.pdq.runtime.internal.proxy.db2;

import com.ibm.db2.jcc.DB2Connection;
import com.ibm.db2.jcc.PDQConnection;
import com.ibm.pdq.cmx.ClientInfo;
import com.ibm.pdq.cmx.PushDownError;
import com.ibm.pdq.cmx.internal.metadata.ClientProfileUtil;
import com.ibm.pdq.cmx.internal.metadata.DataBeanTransactionExecution;
import com.ibm.pdq.cmx.internal.monitor.MonitorAgent;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcConnectionInvocationHandler;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcDataSource;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcStatementInvocationHandler;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.wrappers.ExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.db2.DB2ConnectionExecutionHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * 
 * Dynamic proxy for connections.
 *
 */
public class ProxiedDB2ConnectionInvocationHandler extends
		ProxiedJdbcConnectionInvocationHandler 
{
	
	/**
	 * The DB2Connection object backing this proxy.
	 */
	DB2Connection target_;
	/**
	 * The PDQConnection object backing this proxy.
	 */
	PDQConnection pdqConnection_;
	
	/**
	 * Constructor
	 * @param target connection
	 * @param connectionExecutionHandler
	 * @param monitorAgent
	 * @param userName
	 * @param proxiedDataSource
	 * @param dbproductName
	 * @param dbproductVersion
	 */
	public ProxiedDB2ConnectionInvocationHandler(Connection target,
			DB2ConnectionExecutionHandler connectionExecutionHandler,
			MonitorAgent monitorAgent, String userName,
			ProxiedJdbcDataSource proxiedDataSource, String dbproductName,
			String dbproductVersion)
	{
		super(target, connectionExecutionHandler, monitorAgent, userName,
			 proxiedDataSource, dbproductName, dbproductVersion);
		
		// The target must implement both DB2Connection and PDQConnection, otherwise construction
		// fails with ClassCastException.
		target_ = (DB2Connection) target;
		pdqConnection_ = (PDQConnection) target;
		((PDQConnection) target_).setIsMonitoring(isMonitoringEnabled_);
		if (logger__.isLoggable(Level.FINER))
		{
			DataLogger.logMonitorMessage(logger__, this,
		         "<init>", "connection proxy created for: " + target);
		}
	}
	
	/**
	 * This method updates the monitor settings on the DB2 specific driver interface
	 * This method is called under the covers by the base class - updateMonitorSettings()
	 */
	protected void updateMonitorSettingsOnDriver_()
	{
		try
		{
			// Monitoring flags are only pushed to an open connection; an isClosed failure is
			// logged at FINER and otherwise ignored.
			if (!target_.isClosed())
			{
				pdqConnection_.setIsMonitoring(isMonitoringEnabled_);	
			}
		}
		catch (SQLException e) 
		{			
			if (logger__.isLoggable(Level.FINER))
			{
				DataLogger.logTrappedMonitoringException(logger__, target_,
					"isClosed", e, e.getMessage());
			}
		}				
	}
		
	
	/**
	 * reports the completed transaction and starts a new one
	 */
	protected void reportTransaction_()
	{
		// Order matters: the finished bean is completed and enriched with correlator and
		// end-of-UOW data before it is reported, then replaced by a fresh bean.
		transactionBean_.completeTransaction(true);
		extractDB2SpecificConnectionPropertiesAndEUOW();
		if (monitorAgent_ != null)
		{
			monitorAgent_.reportPostTransaction(transactionBean_);			
		}
		
		transactionBean_ = new DataBeanTransactionExecution();
		// second part of the transactionBean is reset here
		initializeTransactionBeanIdentifierFields_();
		
	}

	/**
	 * resets a transaction
	 */
	protected void resetTransaction_()
	{
		//  just reset the timestamp so that the transaction bean can be reused
		if (transactionBean_ != null)
			transactionBean_.transactionStart_=0L;
	}
	
	
	private void extractDB2SpecificConnectionPropertiesAndEUOW()
	{	
		try
		{
			transactionBean_.connectionCorrelator_ = target_.getDB2Correlator();						
			transactionBean_.setDb2PackagePath(target_.getDB2CurrentPackagePath());
			
			if (Configuration.isJCCAtEI3ProtocolLevel__) {
				getVersion3EUOWAttibutesFromDriver();
			}
		}
		catch (SQLException e)
		{
			DataLogger.logTrappedMonitoringException(logger__, this,
				"setCorrelatorOnTransactionBean", e,
				"unable to get the DB2 Correlator");
		}
	}
	
	/**
	 * Gets the end of UOW attributes from the driver by calling a private operation
	 */
	private void getVersion3EUOWAttibutesFromDriver()
	{
		// Reads indices 0 to 6 of the driver reply, so a non-null reply must have at least seven
		// elements holding Strings.
		Object[] data = pdqConnection_.pullData(3002);
		if (data != null)
			{
				transactionBean_.endUOWclientInfoFields_ = new String[]{(String)data[3],(String)data[4],
					(String)data[5],(String)data[6]};
				if (monitorAgent_ != null)
				{
					monitorAgent_.maskClientInfo(transactionBean_.endUOWclientInfoFields_);	
				}
				
				// The end-of-UOW settings array is taken from indices 0 to 2 of the driver reply.
				transactionBean_.endUOWSettings_ = new String[] {(String)data[0],(String)data[1],(String)data[2]};
		}
		
	}
	
	
	/**
	 * creates a ProxiedDB2StatementInvocationHandler
	 */
	protected ProxiedJdbcStatementInvocationHandler 
		createProxiedJdbcStatementInvocationHandler_(ExecutionHandler executionHandler, boolean isStatement)
	{
		return new ProxiedDB2StatementInvocationHandler(this, executionHandler,
				isMonitoringEnabled_,isStatement);
	}
		
	/**
	 * Initialize the transaction bean with jcc specific identification fields
	 */
	protected void initializeTransactionBeanIdentifierFields_()
	{
		transactionBean_.authid_ = userName_;
		try {
			transactionBean_.clientInfoFields[0] = target_.getDB2ClientUser();
			transactionBean_.clientInfoFields[1] = target_.getDB2ClientWorkstation();
			transactionBean_.clientInfoFields[2] = target_.getDB2ClientApplicationInformation();
			transactionBean_.clientInfoFields[3] = target_.getDB2ClientAccountingInformation();
				
			if (monitorAgent_ != null)
			{
				monitorAgent_.maskClientInfo(transactionBean_.clientInfoFields);
			}
		} catch (SQLException sqle) {
			DataLogger.logTrappedMonitoringException(logger__, this, "reportTransaction", sqle,
				"error retrieving client info fields from connection");
		}

	}
	
	
	protected void applyDynamicPushDownProperties()
	{
		int port=0;
		ArrayList<Object> errorList = new ArrayList<Object>();
		ArrayList<PushDownError> pushDownErrors = new ArrayList<PushDownError>();
		
	    // Nothing is done, not even markBeginTransaction, when OCM is disabled.
	    if(!isOCMEnabled_)
	    {	    	
	    	//return early when OCM is disabled.
	    	return;
	    }
	    
	    // Synchronized so that transaction-start checks and pushdown on one connection do not
	    // interleave.
	    synchronized(this)
	    {
	    	if(!isInsideTransaction())
	    		{
	    		try
	    			{
					ClientInfo clientInfo = this.getClientInfo();
		    		if(logger__.isLoggable(Level.FINEST))
		    		{
		    			logger__.log(Level.FINEST,"Client info at transaction start : "+clientInfo);
		    		}
		    		Object[] transactionInfo = ClientProfileUtil.getTransactionProperties(
		    				this.proxiedDataSource_.getControlDataSource().getDataSourceProfile(),clientInfo,
		    			this.lastDatabaseVersion_,this.lastPhysicalLocationChangeVersion_,
		    			this.lastDataSrcProfileVersion_);
		    		// Only non-null versions from the profile replace the remembered ones, so a
		    		// missing value keeps the last known version.
		    		if(transactionInfo[4]!=null)
		    		    this.lastDatabaseVersion_=(Long)(transactionInfo[4]);
		    		if(transactionInfo[5]!=null)
		    		    this.lastPhysicalLocationChangeVersion_=(Long)(transactionInfo[5]);
		    		if(transactionInfo[6]!=null)
		    		    this.lastDataSrcProfileVersion_=(Long)(transactionInfo[6]);
		    		this.proxiedDataSource_.addClientInfo(clientInfo);

		    		String serverName = (String)(transactionInfo[0]);
		    		if(transactionInfo[1]!=null)
		    		    port=(Integer)(transactionInfo[1]);
		    		String databaseName = (String) transactionInfo[2];
		    		
		    		if(Configuration.isJCCAtCMX5ProtocolLevel__)
		    		{				    			
		    			if(logger__.isLoggable(Level.FINEST))
		    				{			    		
			    				logger__.log(Level.FINEST,"Penalty box detail: "+serverName+", "+port+", "+databaseName);			    					
		    				logger__.log(Level.FINEST,"Remapped client Info: "+transactionInfo[3]);
		    				}
			    		
			    		 try 
			    		{
							// A pushdown SQLException is logged only at FINEST; errors the driver
							// reports in errorList are still converted below.
							this.pdqConnection_.pushDown(serverName,port,databaseName,(HashMap)(transactionInfo[3]), errorList);
						} catch (SQLException se) {
							if(logger__.isLoggable(Level.FINEST))
							{
								DataLogger.logTrappedException(logger__, this, "applyDynamicPushDownProperties", se, null);
							}
						}
			    		 if(errorList.size() > 0){
							 for(int i=0;i<errorList.size();i++)
							 {
								Object[] jccErrors = (Object[])errorList.get(i); 
								pushDownErrors.add(ClientProfileUtil.getPushDownError(jccErrors, PushDownError.PushDownLevel.datasource));
							 }	 
			    			this.proxiedDataSource_.addDynamicPushDownErrors(pushDownErrors);
			    		 }

			    		 // After pushdown the stored profile version is taken from the data
			    		 // source, replacing any value set above.
			    		 this.lastDataSrcProfileVersion_ = proxiedDataSource_.getDataSourceProfileVersion();
				    	 
		    		}
	    		}
	    		finally
	    			{
	    			// Runs even if the pushdown work throws, so the transaction start is always
	    			// recorded once a transaction was not already active.
	    			markBeginTransaction();
	    			}
		    	}
	    }
	}
	
	protected ClientInfo getClientInfo(){
		ClientInfo clientInfo = null;
		try {
			// Returns null if any client info getter throws; callers must allow for a null
			// ClientInfo.
			clientInfo = new ClientInfo(target_.getDB2ClientUser(),target_.getDB2ClientWorkstation(),target_.getDB2ClientApplicationInformation(),target_.getDB2ClientAccountingInformation());
		} catch (SQLException sqle) {
			DataLogger.logTrappedMonitoringException(logger__, this, "getClientInfo", sqle,
				"Error retrieving client info fields from connection.");
		}
		return clientInfo;
	}
	
	
    /**
	 * 
	 * pulls the data from the driver using the pullDataQuery API
     *  
	 * @param opCode the operation for which the server is being requested
	 * @return the result of the pull operation requested
	 */
	public Object[] pullData(int opCode)
	{
		return null;  //  client cannot currently process requests
	}	

	/**
	 * checks if we are currently inside a transaction
	 */
	protected boolean isInsideTransaction()
	{
		Object[] val = null;
	    val = pdqConnection_.pullData(3004);   //  asks the driver whether a unit of work is active
	       
	    if(val!=null)
	    {
	    		// A non-null driver reply must carry a Boolean at index 0; otherwise the locally
	    		// tracked isInUOW_ flag is used.
	    		return (Boolean) val[0];
	    }
	    else
	    {
	    	 return isInUOW_;
	    }
	}
}
