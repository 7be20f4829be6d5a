/*
 * Read-only views a client supplies about itself: Driver describes one installed driver, and each
 * DataSource points back to its Driver and adds connection details and property settings.
 */
package com.ibm.pdq.cmx;

import java.util.HashMap;

public interface ClientDescriptor 
{

	public interface Driver
	{			
		String getDriverId();
		String getClientInstallationUUID();
		String[] getClientIPAddresses();
		ProductInformation.Client getClientProductInformation();
		HashMap<String, Object> getDriverPropertySettings();		
	}
	
	public interface DataSource
	{
		String getDataSourceId();
		Driver getDriverDescriptor();
		
		String getProfileName();
	    String getJdbcDataSourceName();
	    String getWASJndiDataSourceName();
	    int getWASMaxPoolSize();
	    String getServerName();
	    int getPort();
	    String getDatabaseName();

		HashMap<String, Object> getDataSourcePropertySettings();
	}
}
