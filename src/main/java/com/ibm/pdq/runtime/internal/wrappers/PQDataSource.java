package com.ibm.pdq.runtime.internal.wrappers;

import javax.sql.DataSource;

/**
PQDataSource is the interface to inspect and set properties defined by an implementor of a DataSource.
*/
public interface PQDataSource extends DataSource {	
	
	/**
	  Return the host name of the target machine running the database
	  @return 	The host name for this database connection.
	*/
	public String getHostName();

	/**
	  Return the port number on this database connection
	  @return 	The port number for this database connection.
	*/
	public int getPortNumber();

	/**
	  Return the database name of this database connection.
	  @return 	The database name for this database connection.
	*/
	public String getDatabaseName();
	
	/**
	  Return the datasource name of this database connection.
	  @return 	The datasource name for the database connection.
	*/
	public String getDataSourceName();
	
	/**
	  Return the pdq properties for this database connection.
	  @return 	The pdq properties for the database connection.
	*/
	public String getPdqProperties();
	
	/**
	  Return the connection properties of this database connection.
	  @return 	The connection properties for this database connection.
	*/
	public String getConnectionPropertiesForMonitoring();
	
	/**
	  Return the monitored datasource name of this database connection.
	  @return 	The monitored datasource name for the database connection.
	*/
	public String getMonitoredDataSourceName();

	/**
	  Set the monitored datasource name for this database connection.
	*/
	public void setMonitoredDataSourceName(String monitoredDataSourceName);
}
