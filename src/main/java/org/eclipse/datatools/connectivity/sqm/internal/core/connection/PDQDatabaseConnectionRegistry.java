/*
 * Serves database connection lookup, registration and removal for a Database model object. Each
 * method fetches DatabaseConnectionRegistry.getInstance() afresh, so this wrapper keeps no mapping
 * of its own.
 */
package org.eclipse.datatools.connectivity.sqm.internal.core.connection;

import org.eclipse.datatools.modelbase.sql.schema.Database;

public class PDQDatabaseConnectionRegistry {

	// Returns a new instance on each call; all work is delegated to DatabaseConnectionRegistry
	public static PDQDatabaseConnectionRegistry getInstance()
	{
		return new PDQDatabaseConnectionRegistry();
	}
	
	public ConnectionInfo getConnectionForDatabase(Database database)
	{
		return DatabaseConnectionRegistry.getInstance().getConnectionForDatabase(database);		
	}
	
	public void registerConnectionForDatabase(ConnectionInfo connection, Database database)
	{
		DatabaseConnectionRegistry.getInstance().registerConnectionForDatabase(connection, database);
	}
	
	/**
	 * Package-private, so only code in this package can drop a database's registered connection.
	 */
	void unregisterConnectionForDatabase(Database database)
	{
		DatabaseConnectionRegistry.getInstance().unregisterConnectionForDatabase(database);
	}
}
