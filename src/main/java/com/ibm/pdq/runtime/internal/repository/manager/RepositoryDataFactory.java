/*
 * Picks a pureQuery execution mode for a connection and obtains a data-access implementation
 * through DataFactoryIgnoreRepositoryRequired with default properties plus that mode. The
 * two-argument form looks up the connection's ConnectionInfo and delegates to the three-argument
 * form.
 */
package com.ibm.pdq.runtime.internal.repository.manager;

import com.ibm.pdq.runtime.factory.DataFactoryIgnoreRepositoryRequired;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.sql.Connection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wrapper class to make sure that no session configuration values are passed into getData while using the RepositoryDataFactory
 */
public class RepositoryDataFactory
{
	/**
	 * One Properties object shared by every call; each call overwrites its pdq.executionMode value
	 * before use.
	 */
	static Properties properties = DataProperties.createDefaultProperties();	
	public static final String DYNAMIC = "DYNAMIC";
	public static final String STATIC = "STATIC";

    /**
     * Synchronized so that the mode one caller writes into the shared properties is not
     * overwritten by another caller before the getData call made with it.
     */
    public static synchronized <T> T getData(Class<T> interfaceClass,Connection connection,ConnectionManager.ConnectionInfo ci)
	{
		String mode=null;		
		if (ci!=null) {
			// A DB2PM current schema forces DYNAMIC even when the connection has its own access
			// mode; for example, a STATIC access mode with schema DB2PM still yields DYNAMIC.
			if ("DB2PM".equals(ci.currentSchemaName)) {
				mode = DYNAMIC;
			} else {				
				if (ci.pureQueryAccessMode!=null) {
					// Use the access mode of the connection
					mode=ci.pureQueryAccessMode;
				} else {
					mode=DYNAMIC;	
				}		
			}			
		} else {
			// Without connection information the mode defaults to DYNAMIC.
			mode=DYNAMIC;
		}
		properties.put("pdq.executionMode",mode);		
		
		Logger l = Log.getLogger();
		boolean isLogging = (l != null && l.isLoggable(Level.FINE));
		if (isLogging)
		{
			String msg = "Calling getData["+interfaceClass.getSimpleName()+"::"+mode+"] with " + properties.toString();				
			l.logp(Level.FINE, "ConnectionManager", "prepareConnection", msg);
		}		
		return DataFactoryIgnoreRepositoryRequired.getData(interfaceClass,connection,properties);
	}
	
	public static <T> T getData(Class<T> interfaceClass,Connection connection) {
		// The info may be null for an unregistered connection, in which case DYNAMIC mode is used.
		ConnectionManager.ConnectionInfo ci = ConnectionManager.getConnectionInfo(connection);
		return getData(interfaceClass,connection,ci);
	}
	
}
