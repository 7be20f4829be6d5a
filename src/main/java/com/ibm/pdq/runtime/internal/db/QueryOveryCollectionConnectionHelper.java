/*
 * Hands out JDBC connections from one lazily built ConnectionFactory, always with auto-commit
 * turned off. The no-argument getConnection reuses one connection per thread, while the protocol
 * variant makes a new one on every call.
 */
package com.ibm.pdq.runtime.internal.db;

import com.ibm.jqe.sapi.ConnectionFactory;

import java.sql.Connection;
import java.sql.SQLException;

public class QueryOveryCollectionConnectionHelper {

	public static final String protocol_ = "com.ibm.pdq.runtime.internal.qoc.QocTableMapping"; 
	private static ThreadLocal<Connection> threadLocalConnection = new ThreadLocal<Connection>();
	private static ConnectionFactory connectionFactory_;


	// Returns the connection cached for the current thread, creating it on first use
	static public Connection getConnection() throws SQLException{
		Connection cconn = threadLocalConnection.get();
		// The first call on a thread creates and caches the connection; later calls on that thread
		// return the same one.
		if (cconn==null){
		  cconn = getConnectionFactory(protocol_).getConnection();
		  cconn.setAutoCommit(false);
		  threadLocalConnection.set(cconn);
    	}
    	return cconn;
   	}
	
	static public Connection getConnection(String protocol) throws SQLException{
		Connection cconn = getConnectionFactory(protocol).getConnection();
		cconn.setAutoCommit(false);
		return cconn;
	   	}
	
	private static synchronized ConnectionFactory getConnectionFactory(String protocol) {
        // Built only once, so the protocol of the first call wins and later protocol arguments are
        // ignored.
        if (connectionFactory_ == null) {
            connectionFactory_ = new ConnectionFactory(protocol);
        }
        return connectionFactory_;
    }
}
