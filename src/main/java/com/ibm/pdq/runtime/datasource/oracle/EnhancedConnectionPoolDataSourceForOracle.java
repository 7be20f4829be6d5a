package com.ibm.pdq.runtime.datasource.oracle;

import com.ibm.pdq.cmx.client.CMXListener;
import com.ibm.pdq.cmx.client.DataSourceProxy;
import com.ibm.pdq.cmx.client.ManageableProxy;
import com.ibm.pdq.runtime.datasource.EnhancedDataSource;
import com.ibm.pdq.runtime.internal.proxy.ProxyCache;
import com.ibm.pdq.runtime.internal.proxy.oracle.ProxiedOracleDataSource;
import com.ibm.pdq.runtime.internal.proxy.oracle.ProxiedOraclePooledConnectionInvocationHandler;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.wrappers.PQDataSource;

import java.lang.reflect.InvocationHandler;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;
import javax.sql.PooledConnection;

import oracle.jdbc.pool.OracleConnectionPoolDataSource;

/**
 * Oracle connection pool data source whose connections and pooled connections come back wrapped in
 * proxies built from target_, unless the driver already returned a ManageableProxy. The monitoring
 * methods are no-ops or fixed values.
 */
public class EnhancedConnectionPoolDataSourceForOracle extends OracleConnectionPoolDataSource implements
        EnhancedDataSource, DataSource, DataSourceProxy, PQDataSource {

    public static final long serialVersionUID = 1L;

    /**
     * Built once in the constructor with this instance, so every wrap call shares the same proxy
     * settings.
     */
    ProxiedOracleDataSource target_;

    private String monitoredDataSourceName_;

    /**
     * Constructor for the class.
     * 
     * @exception SQLException
     *                Thrown if the super constructor cannot be called.
     */
    public EnhancedConnectionPoolDataSourceForOracle() throws SQLException {
        // Handing over this lets the proxy helper read the data source's own settings, such as the
        // user.
        target_ = new ProxiedOracleDataSource(this);
    }

    /**
     * Returns the PDQ properties of the target.
     * 
     * @return The PDQ properties
     */
    public String getPdqProperties() {
        return target_.getPdqProperties();
    }

    /**
     * Will push the PDQ properties to the target.
     * 
     * @param pdqProperties
     *            The pdqProperties to set
     */
    public void setPdqProperties(String pdqProperties) {
        target_.setPdqProperties(pdqProperties);
    }

    /**
     * Wrap the connection in the case that we have a non-proxied connection
     * here.
     * 
     * @param con
     *            The connection to wrap
     * @throws SQLException
     *             If there is an error.
     */
    private Connection wrap(Connection con) throws SQLException {
        try {
            // Resolve must run before the proxy is created, so the PDQ properties set on target_
            // are applied to this connection.
            target_.resolve();

            // The user comes from this data source's own settings, even when the caller passed a
            // different user to getConnection.
            return (Connection) target_.createConnectionProxy(con,
                    this.getUser(), null);
        } catch (Throwable t) { // make sure nothing can escape from the
                                // Throwable
            Logger logger = Log.getCMXClientLogger();
            if (logger.isLoggable(Level.SEVERE)) {
                logger.logp(Level.SEVERE,
                        "EnhancedConnectionPoolDataSourceForOracle", "wrap",
                        "Error wrapping connection.", t);
            }
            try {
                con.close();
            } catch (Throwable closeFailure) {
                // the wrapping error below is the one reported
            }
            // Only the message is kept; the cause is seen only in the SEVERE log entry above, and
            // only when that level is enabled.
            throw new SQLException(t.getMessage());
        }
    }

    /**
     * Wrap the pooled connection in the case that we have a non-proxied
     * connection here.
     * 
     * @param con
     *            The connection to wrap
     * @throws SQLException
     *             If there is an error.
     */
    private PooledConnection wrapPooled(PooledConnection con)
            throws SQLException {
        try {
            target_.resolve();

            // Pooled connections get their own invocation handler, so connections handed out from
            // them can also be proxied.
            InvocationHandler handler = new ProxiedOraclePooledConnectionInvocationHandler(
                    con, this, target_, this.getUser());
            // The cast holds only if ProxyCache builds a proxy that implements the interfaces of
            // con.
            PooledConnection conn = (PooledConnection) ProxyCache
                    .createInstance(con, handler);

            return conn;
        } catch (Throwable t) { // make sure nothing can escape from the
                                // Throwable
            Logger logger = Log.getCMXClientLogger();
            if (logger.isLoggable(Level.SEVERE)) {
                logger.logp(Level.SEVERE,
                        "EnhancedConnectionPoolDataSourceForOracle",
                        "wrapPooled", "Error wrapping connection.", t);
            }
            try {
                con.close();
            } catch (Throwable closeFailure) {
                // the wrapping error below is the one reported
            }
            throw new SQLException(t.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see oracle.jdbc.pool.OracleConnectionPoolDataSource#getPooledConnection()
     */
    @Override
    public PooledConnection getPooledConnection() throws SQLException {
        PooledConnection con = super.getPooledConnection();
        // A connection that is already a ManageableProxy is returned as is, so it is never wrapped
        // twice.
        if (con instanceof ManageableProxy) {
            return con;
        }
        return this.wrapPooled(con);
    }

    /**
     * {@inheritDoc}
     * 
     * @see oracle.jdbc.pool.OracleConnectionPoolDataSource#getPooledConnection(java.lang.String,
     *      java.lang.String)
     */
    @Override
    public PooledConnection getPooledConnection(String user, String password)
            throws SQLException {
        PooledConnection con = super.getPooledConnection(user, password);
        if (con instanceof ManageableProxy) {
            return con;
        }
        return this.wrapPooled(con);
    }

    /**
     * {@inheritDoc}
     * 
     * @see oracle.jdbc.pool.OracleConnectionPoolDataSource#getConnection()
     */
    @Override
    public Connection getConnection() throws SQLException {
        Connection con = super.getConnection();
        if (con instanceof ManageableProxy) {
            return con;
        }
        return this.wrap(con);
    }

    /**
     * {@inheritDoc}
     * 
     * @see oracle.jdbc.pool.OracleConnectionPoolDataSource#getConnection(java.util.Properties)
     */
    @Override
    public Connection getConnection(Properties props) throws SQLException {
        Connection con = super.getConnection(props);
        if (con instanceof ManageableProxy) {
            return con;
        }
        return this.wrap(con);
    }

    /**
     * {@inheritDoc}
     * 
     * @see oracle.jdbc.pool.OracleConnectionPoolDataSource#getConnection(java.lang.String,
     *      java.lang.String, java.util.Properties)
     */
    @Override
    public Connection getConnection(String user, String pass, Properties props)
            throws SQLException {
        Connection con = super.getConnection(user, pass, props);
        if (con instanceof ManageableProxy) {
            return con;
        }
        return this.wrap(con);
    }

    /**
     * {@inheritDoc}
     * 
     * @see oracle.jdbc.pool.OracleConnectionPoolDataSource#getConnection(java.lang.String,
     *      java.lang.String)
     */
    @Override
    public Connection getConnection(String user, String pass)
            throws SQLException {
        Connection con = super.getConnection(user, pass);
        if (con instanceof ManageableProxy) {
            return con;
        }
        return this.wrap(con);
    }

    /**
     * Will do nothing as we do not monitor this type of data source.
     */
    public void pushData(int dataType, Object[] data, boolean isManaged) {
    }

    /**
     * Always returns false as we do not monitor this type of data source.
     */
    public boolean isMonitoring() {
        return false;
    }

    /**
     * Always returns false as we do not monitor this type of data source.
     */
    public boolean isOCMManagedClient() {
        return false;
    }

    /**
     * Will do nothing as we do not monitor this type of data source.
     */
    public void registerDataSource(Object[] basicDataSourceSettings,
            Object[] basicPoolSettings, CMXListener listener) {
    }

    /**
     * Returns the connection properties as a string, or null if they are not
     * available.
     */
    public String getConnectionPropertiesForMonitoring() {
        try {
            // getConnectionProperties may throw or return null; both cases give null, so
            // monitoring never sees an exception here.
            Properties p = this.getConnectionProperties();
            if (p == null) {
                return null;
            }

            return p.toString();
        } catch (SQLException ex) {
            return null;
        }
    }

    /**
     * Returns the host name.
     */
    public String getHostName() {
        // The server name is reported as the host name.
        return super.getServerName();
    }

    /**
     * Always returns null as we do not monitor this type of data source.
     */
    public Object[] pullData(int opCode) {
        return null;
    }

    /**
     * Returns the monitored data source name.
     */
    public String getMonitoredDataSourceName() {
        return monitoredDataSourceName_;
    }

    /**
     * Will set the monitored data source name.
     */
    public void setMonitoredDataSourceName(String monitoredDataSourceName) {
        // Stored only; nothing in this class reads it except the getter.
        monitoredDataSourceName_ = monitoredDataSourceName;
    }
}
