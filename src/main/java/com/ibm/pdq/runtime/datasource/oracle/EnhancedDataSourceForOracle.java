package com.ibm.pdq.runtime.datasource.oracle;

import com.ibm.pdq.cmx.client.CMXListener;
import com.ibm.pdq.cmx.client.DataSourceProxy;
import com.ibm.pdq.cmx.client.ManageableProxy;
import com.ibm.pdq.runtime.datasource.EnhancedDataSource;
import com.ibm.pdq.runtime.internal.proxy.oracle.ProxiedOracleDataSource;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.wrappers.PQDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleDataSource;

/**
 * Plain Oracle data source whose connections come back wrapped in proxies built from target_,
 * unless the driver already returned a ManageableProxy.
 */
public class EnhancedDataSourceForOracle extends OracleDataSource implements
        EnhancedDataSource, DataSource, DataSourceProxy, PQDataSource {

    public static final long serialVersionUID = 1L;

    ProxiedOracleDataSource target_;

    private String monitoredDataSourceName_;

    /**
     * Constructor for the class.
     * 
     * @exception SQLException
     *                Thrown if the super constructor cannot be called.
     */
    public EnhancedDataSourceForOracle() throws SQLException {
        // Passing this lets the proxy helper read the data source's own settings, such as the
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
            // Resolve must come before createConnectionProxy, so the current PDQ properties are
            // applied to the new proxy.
            target_.resolve();
            // this.getUser() is the configured user, not any user passed to getConnection.
            return (Connection) target_.createConnectionProxy(con,
                    this.getUser(), null);
        } catch (Throwable t) { // make sure nothing can escape from the
                                // Throwable
            Logger logger = Log.getCMXClientLogger();
            if (logger.isLoggable(Level.SEVERE)) {
                logger.logp(Level.SEVERE, "EnhancedDataSourceForOracle",
                        "wrap", "Error wrapping connection.", t);
            }
            try {
                con.close();
            } catch (Throwable ignored) {
                // the original error is reported below
            }
            // Every Throwable, including Errors, is turned into an SQLException that keeps only
            // the message.
            throw new SQLException(t.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see oracle.jdbc.pool.OracleDataSource#getConnection()
     */
    @Override
    public Connection getConnection() throws SQLException {
        Connection con = super.getConnection();
        // Connections that are already proxied pass through unchanged, so they are not wrapped
        // twice.
        if (con instanceof ManageableProxy) {
            return con;
        }
        return this.wrap(con);
    }

    /**
     * {@inheritDoc}
     * 
     * @see oracle.jdbc.pool.OracleDataSource#getConnection(java.util.Properties)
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
     * @see oracle.jdbc.pool.OracleDataSource#getConnection(java.lang.String,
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
     * @see oracle.jdbc.pool.OracleDataSource#getConnection(java.lang.String,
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
     * Returns the host name.
     */
    public String getHostName() {
        return super.getServerName();
    }

    /**
     * Returns the connection properties as a string, or null if they are not
     * available.
     */
    public String getConnectionPropertiesForMonitoring() {
        try {
            // A null or failing property lookup gives null rather than an exception.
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
