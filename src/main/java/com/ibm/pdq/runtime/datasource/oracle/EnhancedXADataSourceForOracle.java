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
import javax.sql.XAConnection;

import oracle.jdbc.xa.client.OracleXADataSource;

/**
 * Oracle XA data source that proxies physical, logical, pooled and XA connections through target_.
 * Anything that is already a ManageableProxy is returned unwrapped.
 */
public class EnhancedXADataSourceForOracle extends OracleXADataSource implements
        EnhancedDataSource, DataSource, DataSourceProxy, PQDataSource {

    public static final long serialVersionUID = 1L;

    private ProxiedOracleDataSource target_;

    private String monitoredDataSourceName_;

    /**
     * Constructor for the class.
     * 
     * @exception SQLException
     *                Thrown if the super constructor cannot be called.
     */
    public EnhancedXADataSourceForOracle() throws SQLException {
        // Passing this lets the proxy helper read this data source's settings.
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
            // Resolve runs before the handler is built, so the proxy uses the current PDQ
            // properties.
            target_.resolve();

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
                logger.logp(Level.SEVERE, "EnhancedXADataSourceForOracle",
                        "wrapPooled", "Error wrapping connection.", t);
            }
            try {
                con.close();
            } catch (Throwable closeFailure) {
                // the wrapping error below is the one reported
            }
            // The cause is logged at SEVERE; the SQLException thrown here keeps only its message.
            throw new SQLException(t.getMessage());
        }
    }

    /**
     * Wrap the XA connection in the case that we have a non-proxied
     * connection here.
     * 
     * @param con
     *            The connection to wrap
     * @throws SQLException
     *             If there is an error.
     */
    private XAConnection wrapXA(XAConnection con) throws SQLException {
        try {
            // XA connections share the pooled invocation handler, so they are proxied the same way
            // as pooled connections.
            target_.resolve();

            InvocationHandler handler = new ProxiedOraclePooledConnectionInvocationHandler(
                    con, this, target_, this.getUser());
            // The cast to XAConnection holds only if ProxyCache keeps every interface of con on
            // the proxy.
            XAConnection conn = (XAConnection) ProxyCache.createInstance(con,
                    handler);

            // Unlike wrapPooled, a failure here is not logged; only the message survives in the
            // SQLException.
            return conn;
        } catch (Throwable t) { // make sure nothing can escape from the
                                // throwable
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
     * @see oracle.jdbc.xa.client.OracleXADataSource#getPooledConnection(java.util.Properties)
     */
    @Override
    public PooledConnection getPooledConnection(Properties props)
            throws SQLException {
        PooledConnection con = super.getPooledConnection(props);
        if (con instanceof ManageableProxy) {
            return con;
        }
        return this.wrapPooled(con);
    }

    /**
     * {@inheritDoc}
     * 
     * @see oracle.jdbc.xa.client.OracleXADataSource#getPooledConnection()
     */
    @Override
    public PooledConnection getPooledConnection() throws SQLException {
        PooledConnection con = super.getPooledConnection();
        if (con instanceof ManageableProxy) {
            return con;
        }
        return this.wrapPooled(con);
    }

    /**
     * {@inheritDoc}
     * 
     * @see oracle.jdbc.xa.client.OracleXADataSource#getPooledConnection(java.lang.String,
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
     * @see oracle.jdbc.xa.client.OracleXADataSource#getXAConnection()
     */
    @Override
    public XAConnection getXAConnection() throws SQLException {
        XAConnection con = super.getXAConnection();
        if (con instanceof ManageableProxy) {
            return con;
        }
        return this.wrapXA(con);
    }

    /**
     * {@inheritDoc}
     * 
     * @see oracle.jdbc.xa.client.OracleXADataSource#getPhysicalConnection()
     */
    @Override
    protected Connection getPhysicalConnection() throws SQLException {
        // The superclass builds pooled and XA connections from physical connections, so these may
        // already be proxied. The ManageableProxy check stops them from being wrapped twice.
        Connection con = super.getPhysicalConnection();
        if (con instanceof ManageableProxy) {
            return con;
        }
        // The physical connection is wrapped here, and the XA or pooled connection made from it
        // may be wrapped again by wrapXA or wrapPooled.
        return this.wrap(con);
    }

    /**
     * {@inheritDoc}
     * 
     * @see oracle.jdbc.xa.client.OracleXADataSource#getPhysicalConnection(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    @Override
    protected Connection getPhysicalConnection(String user, String password,
            String url) throws SQLException {
        // The url argument goes only to the superclass; the proxy still uses the configured user
        // from this.getUser().
        Connection con = super.getPhysicalConnection(user, password, url);
        if (con instanceof ManageableProxy) {
            return con;
        }
        return this.wrap(con);
    }

    /**
     * {@inheritDoc}
     * 
     * @see oracle.jdbc.xa.client.OracleXADataSource#getPhysicalConnection(java.lang.String,
     *      java.lang.String)
     */
    @Override
    protected Connection getPhysicalConnection(String user, String password)
            throws SQLException {
        Connection con = super.getPhysicalConnection(user, password);
        if (con instanceof ManageableProxy) {
            return con;
        }
        return this.wrap(con);
    }

    /**
     * {@inheritDoc}
     * 
     * @see oracle.jdbc.pool.OracleDataSource#getPhysicalConnection(Properties, GSSCredential, SSLContext, Supplier)
     */
    @Override
    protected Connection getPhysicalConnection(Properties props, org.ietf.jgss.GSSCredential credential, javax.net.ssl.SSLContext sslContext, java.util.function.Supplier<? extends oracle.jdbc.AccessToken> token)
            throws SQLException {
        Connection con = super.getPhysicalConnection(props, credential, sslContext, token);
        if (con instanceof ManageableProxy) {
            return con;
        }
        return this.wrap(con);
    }

    /**
     * {@inheritDoc}
     * 
     * @see oracle.jdbc.xa.client.OracleXADataSource#getXAConnection(java.util.Properties)
     */
    @Override
    public XAConnection getXAConnection(Properties props) throws SQLException {
        XAConnection con = super.getXAConnection(props);
        if (con instanceof ManageableProxy) {
            return con;
        }
        return this.wrapXA(con);
    }

    /**
     * {@inheritDoc}
     * 
     * @see oracle.jdbc.xa.client.OracleXADataSource#getXAConnection(java.lang.String,
     *      java.lang.String)
     */
    @Override
    public XAConnection getXAConnection(String user, String password)
            throws SQLException {
        XAConnection con = super.getXAConnection(user, password);
        if (con instanceof ManageableProxy) {
            return con;
        }
        return this.wrapXA(con);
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
            target_.resolve();

            // The proxy is created with the configured user, not the user passed to the calling
            // method.
            return (Connection) target_.createConnectionProxy(con,
                    this.getUser(), null);
        } catch (Throwable t) { // make sure nothing can escape from the
                                // Throwable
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
     * @see oracle.jdbc.xa.client.OracleXADataSource#getConnection()
     */
    @Override
    public Connection getConnection() throws SQLException {
        Connection con = super.getConnection();
        // Already-proxied connections pass through unchanged, so they are not wrapped twice.
        if (con instanceof ManageableProxy) {
            return con;
        }
        return this.wrap(con);
    }

    /**
     * {@inheritDoc}
     * 
     * @see oracle.jdbc.xa.client.OracleXADataSource#getConnection(java.util.Properties)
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
     * @see oracle.jdbc.xa.client.OracleXADataSource#getConnection(java.lang.String,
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
     * @see oracle.jdbc.xa.client.OracleXADataSource#getConnection(java.lang.String,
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
            // A null or failing property lookup gives null, so monitoring callers never get an
            // exception.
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
     * Returns the server name as the host name.
     */
    public String getHostName() {
        return super.getServerName();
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
        monitoredDataSourceName_ = monitoredDataSourceName;
    }

    /**
     * Always returns null as we do not monitor this type of data source.
     */
    public Object[] pullData(int opCode) {
        return null;
    }
}
