/*
 * Wraps a DataDirect Oracle data source, datasource_, so that the plain, pooled and XA connections
 * obtained through it come back as proxies built with the help of target_. Each connection getter
 * asks datasource_ for a raw connection. It returns that connection unchanged when it already
 * implements ManageableProxy, and otherwise passes it to a wrap method, which calls
 * target_.resolve() and then builds the proxy. Driver settings are forwarded to datasource_, while
 * the pdq properties string is held by target_; both objects belong to this one instance and are
 * shared by every connection it creates. The monitoring hooks accept their calls and do nothing,
 * or return false or null.
 */
package com.ibm.pdq.runtime.datasource.datadirect;

import com.ibm.pdq.cmx.client.CMXListener;
import com.ibm.pdq.cmx.client.DataSourceProxy;
import com.ibm.pdq.cmx.client.ManageableProxy;
import com.ibm.pdq.runtime.internal.proxy.oracle.ProxiedOracleDataSource;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.wrappers.PQDataSource;
import com.ibm.pdq.runtime.internal.wrappers.oracle.DDOracleDataSource;

import java.lang.reflect.InvocationHandler;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;

public class EnhancedDataSourceForOracle implements
		com.ibm.pdq.runtime.datasource.EnhancedDataSource, DataSource, DataSourceProxy, PQDataSource, DDOracleDataSource {

	public static final long serialVersionUID = 1L;

	/**
	 * Created once, in the constructor, and given this wrapper, so every wrap method resolves and
	 * builds proxies through the same instance; the pdq properties are stored here and nowhere
	 * else in this class.
	 */
	ProxiedOracleDataSource target_;
	/**
	 * The real driver data source: every configuration accessor reads or writes it, and every raw
	 * connection comes from it. It is assigned at field initialization, so it already exists when
	 * the constructor body runs.
	 */
	com.ddtek.jdbcx.oracle.OracleDataSource datasource_ = new com.ddtek.jdbcx.oracle.OracleDataSource();

	/**
	 * Only stored and returned by its own accessors; it stays null until
	 * setMonitoredDataSourceName is called.
	 */
	private String monitoredDataSourceName_;
	
	public EnhancedDataSourceForOracle() throws SQLException {
		// Field initializers have already run, so datasource_ is set when this object is passed
		// on, but target_ is still null until this assignment completes. Any call back into
		// getPdqProperties or setPdqProperties before then would therefore find target_ null.
		target_ = new ProxiedOracleDataSource(this);
	}
	
	public String getPdqProperties() {
		// Read from target_; nothing in this class copies the string into datasource_.
		return target_.getPdqProperties();
	}

	public void setPdqProperties(String pdqProperties) {
		// Stored on target_, the same object each wrap method resolves before it builds a proxy.
		target_.setPdqProperties(pdqProperties);
	}

	/**
	 * Turns a raw driver connection into a proxy and tags it with getUser(), the user configured
	 * on datasource_, even when the connection was opened with an explicit user. Any Throwable,
	 * including a failed cast of the proxy to Connection, is logged at SEVERE; the raw connection
	 * is then closed and the failure rethrown as SQLException, so the caller never receives an
	 * unwrapped connection.
	 */
	private Connection wrap(Connection con) throws SQLException {
		try {
			// Must run before the proxy is created so that the pdq properties have been applied.
			// If it fails, the raw connection is closed and not returned to the caller.
			target_.resolve();

			return (Connection) target_.createConnectionProxy(con, this
					.getUser(), null);
		} catch (Throwable t) {
			// The log gets the full Throwable because the SQLException built below keeps only its
			// message, not its cause or stack trace.
			Logger logger = Log.getCMXClientLogger();
			if (logger.isLoggable(Level.SEVERE)) {
				logger.logp(Level.SEVERE,
						"datadirect.EnhancedDataSourceForOracle", "wrap",
						"Error wrapping connection.", t);
			} 
			try {
				con.close();
			} catch (Throwable closeFailure) {
				// the wrapping error below is the one reported
			}

			// If t has no message, the SQLException message is null. Because the catch takes
			// Throwable, Errors are converted into SQLException here as well.
			throw new SQLException(t.getMessage());
		}
	}

	/**
	 * Follows the same steps as wrap, but the proxy comes from ProxyCache.createInstance around a
	 * handler that holds the raw pooled connection, this wrapper, target_ and the configured user.
	 */
	private PooledConnection wrapPooled(PooledConnection con)
			throws SQLException {
		try {
			target_.resolve();
			InvocationHandler handler = new com.ibm.pdq.runtime.internal.proxy.oracle.ProxiedOraclePooledConnectionInvocationHandler(
					con, this, target_, this.getUser());
			// If the created object does not implement PooledConnection, the cast throws
			// ClassCastException; the catch below then closes con and reports the failure as
			// SQLException.
			PooledConnection proxy = (PooledConnection) com.ibm.pdq.runtime.internal.proxy.ProxyCache
					.createInstance(con, handler);
			return proxy;
		} catch (Throwable t) {
			Logger logger = Log.getCMXClientLogger();
			if (logger.isLoggable(Level.SEVERE)) {
				logger.logp(Level.SEVERE,
						"datadirect.EnhancedDataSourceForOracle", "wrapPooled",
						"Error wrapping connection.", t);
			} 
			try {
				// Under the JDBC contract, closing a PooledConnection closes its physical
				// connection, so nothing stays open for a pooled connection that was never handed
				// out.
				con.close();
			} catch (Throwable closeFailure) {
				// the wrapping error below is the one reported
			}

			throw new SQLException(t.getMessage());
		}
	}

	/**
	 * Uses the same handler class as wrapPooled; only the cast differs, so the result is usable
	 * only if createInstance yields an object that also implements XAConnection. Otherwise the
	 * cast failure takes the same close-and-throw path.
	 */
	private XAConnection wrapXA(XAConnection con) throws SQLException {
		try {
			target_.resolve();
			InvocationHandler handler = new com.ibm.pdq.runtime.internal.proxy.oracle.ProxiedOraclePooledConnectionInvocationHandler(
					con, this, target_, this.getUser());
			XAConnection proxy = (XAConnection) com.ibm.pdq.runtime.internal.proxy.ProxyCache
					.createInstance(con, handler);
			return proxy;
		} catch (Throwable t) {
			Logger logger = Log.getCMXClientLogger();
			if (logger.isLoggable(Level.SEVERE)) {
				logger.logp(Level.SEVERE,
						"datadirect.EnhancedDataSourceForOracle", "wrapXA",
						"Error wrapping connection.", t);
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
	 * Pushed data is accepted and ignored; nothing is stored.
	 */
	public void pushData(int dataType, Object[] data, boolean isManaged) {
	}



	/**
	 * Returns false on every call, whatever has been pushed or registered.
	 */
	public boolean isMonitoring() {
		return false;
	}

	public boolean isOCMManagedClient() {
		return false;
	}

	/**
	 * The settings and listener are discarded, so registering changes nothing for later
	 * connections.
	 */
	public void registerDataSource(Object[] basicDataSourceSettings,
			Object[] basicPoolSettings, CMXListener listener) {
	}

	public String toString() { 
	    // Reports datasource_'s text only; nothing about target_ or the pdq properties is added.
	    return datasource_.toString();  	  
	}

	// ======================================================
	// Interface methods
	// ======================================================

	public int getCatalogOptions() {
		// The property accessors in this section pass straight through to datasource_. This
		// wrapper keeps no copy, so a value read back is whatever datasource_ holds.
		return datasource_.getCatalogOptions();
	}

	public void setCatalogOptions(int catalogOptions) {
		datasource_.setCatalogOptions(catalogOptions);
	}

	public boolean getCatalogIncludesSynonyms() {
		return datasource_.getCatalogIncludesSynonyms();
	}

	public void setCatalogIncludesSynonyms(boolean catalogIncludesSynonyms) {
		datasource_.setCatalogIncludesSynonyms(catalogIncludesSynonyms);
	}

	public String getDatabaseName() {
		return datasource_.getDatabaseName();
	}

	public void setDatabaseName(String databaseName) {
		datasource_.setDatabaseName(databaseName);
	}

	public String getDataSourceName() {
		return datasource_.getDataSourceName();
	}

	public void setDataSourceName(String dataSourceName) {
		datasource_.setDataSourceName(dataSourceName);
	}

	public String getDescription() {
		return datasource_.getDescription();
	}

	public void setDescription(String description) {
		datasource_.setDescription(description);
	}

	public String getPassword() {
		return datasource_.getPassword();
	}

	public void setPassword(String password) {
		datasource_.setPassword(password);
	}

	public int getPortNumber() {
		return datasource_.getPortNumber();
	}

	public void setPortNumber(int portNumber) {
		datasource_.setPortNumber(portNumber);
	}

	public String getRoleName() {
		return datasource_.getRoleName();
	}

	public void setRoleName(String roleName) {
		datasource_.setRoleName(roleName);
	}

	public String getServerName() {
		return datasource_.getServerName();
	}

	public void setServerName(String serverName) {
		datasource_.setServerName(serverName);
	}

	public String getImportStatementPool() {
		return datasource_.getImportStatementPool();
	}

	public void setImportStatementPool(String importStatementPool) {
		datasource_.setImportStatementPool(importStatementPool);
	}

	public String getExtendedOptions() {
		return datasource_.getExtendedOptions();
	}

	public void setExtendedOptions(String extendedOptions) {
		datasource_.setExtendedOptions(extendedOptions);
	}

	/**
	 * Also read by each wrap method at wrap time; the value it returns then is the user handed to
	 * the proxy or handler.
	 */
	public String getUser() {
		return datasource_.getUser();
	}

	/**
	 * Changes the user that later wraps pass to target_; connections already wrapped are not
	 * touched here.
	 */
	public void setUser(String user) {
		datasource_.setUser(user);
	}

	public boolean getBatchPerformanceWorkaround() {
		return datasource_.getBatchPerformanceWorkaround();
	}

	public void setBatchPerformanceWorkaround(
			boolean batchPerformanceWorkaround) {
		datasource_.setBatchPerformanceWorkaround(batchPerformanceWorkaround);
	}

	public void setQueryTimeout(int queryTimeout) {
		datasource_.setQueryTimeout(queryTimeout);
	}

	public int getQueryTimeout() {
		return datasource_.getQueryTimeout();
	}

	public int getLoginTimeout() {
		return datasource_.getLoginTimeout();
	}

	public void setLoginTimeout(int loginTimeout) {
		datasource_.setLoginTimeout(loginTimeout);
	}

	public String getSpyAttributes() {
		return datasource_.getSpyAttributes();
	}

	public void setSpyAttributes(String spyAttributes) {
		datasource_.setSpyAttributes(spyAttributes);
	}

	public boolean getEmbedded() {
		return datasource_.getEmbedded();
	}

	public void setEmbedded(boolean embedded) {
		datasource_.setEmbedded(embedded);
	}

	/**
	 * Statement and pool sizes are stored on datasource_. This class keeps no pool of its own, and
	 * each getPooledConnection call wraps its result separately.
	 */
	public void setMaxStatements(int maxStatements) {
		datasource_.setMaxStatements(maxStatements);
	}

	public void setMaxPooledStatements(int maxPooledStatements) {
		datasource_.setMaxPooledStatements(maxPooledStatements);
	}

	public int getMaxStatements() {
		return datasource_.getMaxStatements();
	}

	public int getMaxPooledStatements() {
		return datasource_.getMaxPooledStatements();
	}

	public void setInitialPoolSize(int initialPoolSize) {
		datasource_.setInitialPoolSize(initialPoolSize);
	}

	public int getInitialPoolSize() {
		return datasource_.getInitialPoolSize();
	}

	public void setMinPoolSize(int minPoolSize) {
		datasource_.setMinPoolSize(minPoolSize);
	}

	public int getMinPoolSize() {
		return datasource_.getMinPoolSize();
	}

	public void setMaxPoolSize(int maxPoolSize) {
		datasource_.setMaxPoolSize(maxPoolSize);
	}

	public int getMaxPoolSize() {
		return datasource_.getMaxPoolSize();
	}

	public void setMaxIdleTime(int maxIdleTime) {
		datasource_.setMaxIdleTime(maxIdleTime);
	}

	public int getMaxIdleTime() {
		return datasource_.getMaxIdleTime();
	}

	public void setPropertyCycle(int propertyCycle) {
		datasource_.setPropertyCycle(propertyCycle);
	}

	public int getPropertyCycle() {
		return datasource_.getPropertyCycle();
	}

	public void setInsensitiveResultSetBufferSize(
			int insensitiveResultSetBufferSize) {
		datasource_
				.setInsensitiveResultSetBufferSize(insensitiveResultSetBufferSize);
	}

	public int getInsensitiveResultSetBufferSize() {
		return datasource_.getInsensitiveResultSetBufferSize();
	}

	/**
	 * getHostName reports only the server name, so the servers set here never show up through it.
	 */
	public String getAlternateServers() {
		return datasource_.getAlternateServers();
	}

	public void setAlternateServers(String alternateServers) {
		datasource_.setAlternateServers(alternateServers);
	}

	public void setConnectionRetryCount(int connectionRetryCount) {
		datasource_.setConnectionRetryCount(connectionRetryCount);
	}

	public int getConnectionRetryCount() {
		return datasource_.getConnectionRetryCount();
	}

	public void setConnectionRetryDelay(int connectionRetryDelay) {
		datasource_.setConnectionRetryDelay(connectionRetryDelay);
	}

	public int getConnectionRetryDelay() {
		return datasource_.getConnectionRetryDelay();
	}

	public void setLoadBalancing(boolean loadBalancing) {
		datasource_.setLoadBalancing(loadBalancing);
	}

	public boolean getLoadBalancing() {
		return datasource_.getLoadBalancing();
	}

	public void setJavaDoubleToString(boolean javaDoubleToString) {
		datasource_.setJavaDoubleToString(javaDoubleToString);
	}

	public boolean getJavaDoubleToString() {
		return datasource_.getJavaDoubleToString();
	}

	public void setJDBCBehavior(int jdbcBehavior) {
		datasource_.setJDBCBehavior(jdbcBehavior);
	}

	public int getJDBCBehavior() {
		return datasource_.getJDBCBehavior();
	}

	public void setResultsetMetaDataOptions(int resultsetMetaDataOptions) {
		datasource_.setResultsetMetaDataOptions(resultsetMetaDataOptions);
	}

	public int getResultsetMetaDataOptions() {
		return datasource_.getResultsetMetaDataOptions();
	}

	public String getInitializationString() {
		return datasource_.getInitializationString();
	}

	public void setInitializationString(String initializationString) {
		datasource_.setInitializationString(initializationString);
	}

	public String getLoadLibraryPath() {
		return datasource_.getLoadLibraryPath();
	}

	public void setLoadLibraryPath(String loadLibraryPath) {
		datasource_.setLoadLibraryPath(loadLibraryPath);
	}

	public void setClientAppName(String clientAppName) {
		datasource_.setClientAppName(clientAppName);
	}

	public void setApplicationName(String applicationName) {
		datasource_.setApplicationName(applicationName);
	}

	public String getClientAppName() {
		return datasource_.getClientAppName();
	}

	public String getApplicationName() {
		return datasource_.getApplicationName();
	}

	public void setClientHostName(String clientHostName) {
		datasource_.setClientHostName(clientHostName);
	}

	public String getClientHostName() {
		return datasource_.getClientHostName();
	}

	public void setClientUser(String clientUser) {
		datasource_.setClientUser(clientUser);
	}

	public String getClientUser() {
		return datasource_.getClientUser();
	}

	public void setClientAcctInfo(String clientAcctInfo) {
		datasource_.setClientAcctInfo(clientAcctInfo);
	}

	public void setAccountingInfo(String accountingInfo) {
		datasource_.setAccountingInfo(accountingInfo);
	}

	public String getClientAcctInfo() {
		return datasource_.getClientAcctInfo();
	}

	public String getAccountingInfo() {
		return datasource_.getAccountingInfo();
	}

	public void setClientProgramID(String clientProgramID) {
		datasource_.setClientProgramID(clientProgramID);
	}

	public void setProgramID(String programID) {
		datasource_.setProgramID(programID);
	}

	public String getClientProgramID() {
		return datasource_.getClientProgramID();
	}

	public String getProgramID() {
		return datasource_.getProgramID();
	}

	public int getWorkarounds() {
		return datasource_.getWorkarounds();
	}

	public void setWorkarounds(int workarounds) {
		datasource_.setWorkarounds(workarounds);
	}

	public int getConvertNull() {
		return datasource_.getConvertNull();
	}

	public void setConvertNull(int convertNull) {
		datasource_.setConvertNull(convertNull);
	}

	public String getFailoverMode() {
		return datasource_.getFailoverMode();
	}

	public void setFailoverMode(String failoverMode) {
		datasource_.setFailoverMode(failoverMode);
	}

	public String getFailoverGranularity() {
		return datasource_.getFailoverGranularity();
	}

	public void setFailoverGranularity(String failoverGranularity) {
		datasource_.setFailoverGranularity(failoverGranularity);
	}

	public boolean getFailoverPreconnect() {
		return datasource_.getFailoverPreconnect();
	}

	public void setFailoverPreconnect(boolean failoverPreconnect) {
		datasource_.setFailoverPreconnect(failoverPreconnect);
	}

	public Connection getConnection() throws SQLException {
		// The no-argument form relies on the user and password already set on datasource_.
		Connection con = datasource_.getConnection();

		// A connection that already implements ManageableProxy goes back as it is, so it is never
		// wrapped a second time.
		if (con instanceof ManageableProxy)
			return con;

		return wrap(con);
	}

	public Connection getConnection(String user, String password)
			throws SQLException {
		// These credentials go only to datasource_; wrap still tags the proxy with getUser(), not
		// with this user argument.
		Connection con = datasource_.getConnection(user, password);

		if (con instanceof ManageableProxy)
			return con;

		return wrap(con);
	}

	public String getAuthenticatedUser() throws SQLException {
		return datasource_.getAuthenticatedUser();
	}

	public String getAuthenticatedUser(String password) {
		return datasource_.getAuthenticatedUser(password);
	}

	public PooledConnection getPooledConnection() throws SQLException {
		// Same flow as getConnection: a raw pooled connection from datasource_ is either returned
		// as it is or wrapped.
		PooledConnection con = datasource_.getPooledConnection();

		if (con instanceof ManageableProxy)
			return con;

		return wrapPooled(con);
	}

	public PooledConnection getPooledConnection(String user, String password)
			throws SQLException {
		// As in getConnection(user, password), the explicit user reaches datasource_ only;
		// wrapPooled passes the configured user to its handler.
		PooledConnection con = datasource_.getPooledConnection(user, password);

		if (con instanceof ManageableProxy)
			return con;

		return wrapPooled(con);
	}

	public java.io.PrintWriter getLogWriter() throws SQLException {
		return datasource_.getLogWriter();
	}

	public void setLogWriter(java.io.PrintWriter logWriter)
			throws SQLException {
		datasource_.setLogWriter(logWriter);
	}

	public Reference getReference() throws NamingException {
		// The JNDI Reference is produced by datasource_ alone; target_ and the pdq properties are
		// not added to it here.
		return datasource_.getReference();
	}

	// JDBC 4.1: this data source does not log through java.util.logging.
	public Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	// JDBC 4.0: only this wrapper itself can be unwrapped.
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// For example, unwrap(DataSource.class) returns this object, while
		// unwrap(com.ddtek.jdbcx.oracle.OracleDataSource.class) throws, because this class does
		// not extend that class; datasource_ is never exposed through unwrap.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException(iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) {
		// Applies the same isInstance test as unwrap, so it is true exactly when unwrap would
		// return rather than throw. A null iface throws NullPointerException.
		return iface.isInstance(this);
	}

	/*
	 * XADataSource Interface
	 */

	public XAConnection getXAConnection() throws SQLException {
		// XA connections follow the same pattern, wrapped by wrapXA unless they already implement
		// ManageableProxy.
		XAConnection con = datasource_.getXAConnection();

		if (con instanceof ManageableProxy)
			return con;

		return wrapXA(con);
	}

	public XAConnection getXAConnection(String user, String password)
			throws SQLException {
		// The explicit credentials reach datasource_ only; wrapXA uses getUser() when it builds
		// the handler.
		XAConnection con = datasource_.getXAConnection(user, password);

		if (con instanceof ManageableProxy)
			return con;

		return wrapXA(con);
	}

	/*
	 * Oracle-specific properties.
	 */
	public boolean getEnableCancelTimeout() {
		// The Oracle-specific accessors below forward to datasource_ in the same way, and none of
		// them touches target_.
		return datasource_.getEnableCancelTimeout();
	}

	public String getSID() {
		return datasource_.getSID();
	}

	public String getServiceName() {
		return datasource_.getServiceName();
	}

	public String getServerType() {
		return datasource_.getServerType();
	}

	public String getTNSServerName() {
		return datasource_.getTNSServerName();
	}

	public String getTNSNamesFile() {
		return datasource_.getTNSNamesFile();
	}

	public String getFetchTSWTZasTimestamp() {
		return datasource_.getFetchTSWTZasTimestamp();
	}

	public String getrefCursorSupport() {
		return datasource_.getrefCursorSupport();
	}

	public int getWireProtocolMode() {
		return datasource_.getWireProtocolMode();
	}

	public String getSendFloatParametersAsString() {
		return datasource_.getSendFloatParametersAsString();
	}

	public String getSupportLinks() {
		return datasource_.getSupportLinks();
	}

	public void setSendFloatParametersAsString(
			String sendFloatParametersAsString) {
		datasource_.setSendFloatParametersAsString(sendFloatParametersAsString);
	}

	public boolean getEnableServerResultCache() {
		return datasource_.getEnableServerResultCache();
	}

	public void setEnableServerResultCache(boolean enableServerResultCache) {
		datasource_.setEnableServerResultCache(enableServerResultCache);
	}

	public boolean getStringParamsMustMatchCharColumns() {
		return datasource_.getStringParamsMustMatchCharColumns();
	}

	public void setStringParamsMustMatchCharColumns(
			boolean stringParamsMustMatchCharColumns) {
		datasource_
				.setStringParamsMustMatchCharColumns(stringParamsMustMatchCharColumns);
	}

	public int getInitialColumnBufferSize() {
		return datasource_.getInitialColumnBufferSize();
	}

	public void setInitialColumnBufferSize(int initialColumnBufferSize) {
		datasource_.setInitialColumnBufferSize(initialColumnBufferSize);
	}

	public int getSDUSize() {
		return datasource_.getSDUSize();
	}

	public void setSDUSize(int sduSize) {
		datasource_.setSDUSize(sduSize);
	}

	public void setSupportLinks(String supportLinks) {
		datasource_.setSupportLinks(supportLinks);
	}

	public void setFetchTSWTZasTimestamp(String fetchTSWTZasTimestamp) {
		datasource_.setFetchTSWTZasTimestamp(fetchTSWTZasTimestamp);
	}

	public void setrefCursorSupport(String refCursorSupport) {
		datasource_.setrefCursorSupport(refCursorSupport);
	}

	public void setWireProtocolMode(int wpmode) {
		datasource_.setWireProtocolMode(wpmode);
	}

	public String getCodePageOverride() {
		return datasource_.getCodePageOverride();
	}

	public void setCodePageOverride(String codePageOverride) {
		datasource_.setCodePageOverride(codePageOverride);
	}

	public void setEnableCancelTimeout(boolean enableCancelTimeout) {
		datasource_.setEnableCancelTimeout(enableCancelTimeout);
	}

	public void setSID(String sid) {
		datasource_.setSID(sid);
	}

	public void setServiceName(String serviceName) {
		datasource_.setServiceName(serviceName);
	}

	public void setServerType(String serverType) {
		datasource_.setServerType(serverType);
	}

	public void setTNSServerName(String name) {
		datasource_.setTNSServerName(name);
	}

	public void setTNSNamesFile(String filename) {
		datasource_.setTNSNamesFile(filename);
	}

	public String getAuthenticationMethod() {
		return datasource_.getAuthenticationMethod();
	}

	public void setAuthenticationMethod(String authenticationMethod) {
		datasource_.setAuthenticationMethod(authenticationMethod);
	}

	public String getSysLoginRole() {
		return datasource_.getSysLoginRole();
	}

	public void setSysLoginRole(String sysLoginRole) {
		datasource_.setSysLoginRole(sysLoginRole);
	}

	public String getCommitBehavior() {
		return datasource_.getCommitBehavior();
	}

	public void setCommitBehavior(String val) {
		datasource_.setCommitBehavior(val);
	}

	/** ************* encryption methods **************************** */
	public String getEncryptionMethod() {
		// Encryption and key store settings, including the passwords, are stored only on
		// datasource_; no wrap method reads them.
		return datasource_.getEncryptionMethod();
	}

	public void setEncryptionMethod(String encryptionMethod) {
		datasource_.setEncryptionMethod(encryptionMethod);
	}

	public boolean getValidateServerCertificate() {
		return datasource_.getValidateServerCertificate();
	}

	public void setValidateServerCertificate(boolean validateServerCertificate) {
		datasource_.setValidateServerCertificate(validateServerCertificate);
	}

	public String getHostNameInCertificate() {
		return datasource_.getHostNameInCertificate();
	}

	public void setHostNameInCertificate(String hostNameInCertificate) {
		datasource_.setHostNameInCertificate(hostNameInCertificate);
	}

	public String getKeyPassword() {
		return datasource_.getKeyPassword();
	}

	public void setKeyPassword(String keyPassword) {
		datasource_.setKeyPassword(keyPassword);
	}

	public String getKeyStore() {
		return datasource_.getKeyStore();
	}

	public void setKeyStore(String keyStore) {
		datasource_.setKeyStore(keyStore);
	}

	public String getKeyStorePassword() {
		return datasource_.getKeyStorePassword();
	}

	public void setKeyStorePassword(String keyStorePassword) {
		datasource_.setKeyStorePassword(keyStorePassword);
	}

	public String getTrustStore() {
		return datasource_.getTrustStore();
	}

	public void setTrustStore(String trustStore) {
		datasource_.setTrustStore(trustStore);
	}

	public String getTrustStorePassword() {
		return datasource_.getTrustStorePassword();
	}

	public void setTrustStorePassword(String trustStorePassword) {
		datasource_.setTrustStorePassword(trustStorePassword);
	}

	/** ************* end of encryption methods ***************************** */
	public String getNewPassword() {
		return datasource_.getNewPassword();
	}

	public void setNewPassword(String newPassword) {
		datasource_.setNewPassword(newPassword);
	}
	
	public String getHostName() {
		// Follows setServerName through getServerName, so it changes whenever the server name
		// does.
		return this.getServerName();
	}

	public String getConnectionPropertiesForMonitoring() {
		// Returns null on every call: no connection properties are supplied for monitoring.
		return null;
	}

	public String getMonitoredDataSourceName() {
		// Returns null until a name has been set.
		return monitoredDataSourceName_;
	}

	public void setMonitoredDataSourceName(String name) {
		// A plain field write with no checks; passing null clears the name.
		monitoredDataSourceName_ = name;
	}

	/**
	 * Unimplemented.
	 */
	public Object[] pullData(int dataType) {
		// Callers get null for every dataType and must test for it before reading the array.
		return null;
	}
}
