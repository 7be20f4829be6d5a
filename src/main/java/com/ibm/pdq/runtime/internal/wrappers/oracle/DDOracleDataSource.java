/*
 * Declares the property accessors for an Oracle data source used by the wrappers in this package,
 * on top of the standard DataSource contract it extends. Most properties come as a getter and
 * setter pair typed int, boolean or String, covering the connection target, pooling, failover,
 * client identification, encryption and key store settings. It also declares factories for plain,
 * pooled and XA connections plus a JNDI Reference, so one implementing object must answer all of
 * them. The declarations themselves impose no call order.
 */
package com.ibm.pdq.runtime.internal.wrappers.oracle;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;

/**
 * Accessors for the vendor-specific properties of an Oracle data source.
 */
public interface DDOracleDataSource extends DataSource {

    /**
     * A bare int with no constants declared here, so this interface does not fix the range of
     * accepted values.
     */
    int getCatalogOptions();

    void setCatalogOptions(int catalogOptions);

    boolean getCatalogIncludesSynonyms();

    void setCatalogIncludesSynonyms(boolean catalogIncludesSynonyms);

    String getDatabaseName();

    void setDatabaseName(String databaseName);

    String getDataSourceName();

    void setDataSourceName(String dataSourceName);

    String getDescription();

    void setDescription(String description);

    /**
     * The password is exchanged as a plain String, as are the key, key store, trust store and
     * new-password values further down.
     */
    String getPassword();

    void setPassword(String password);

    int getPortNumber();

    void setPortNumber(int portNumber);

    String getRoleName();

    void setRoleName(String roleName);

    String getServerName();

    void setServerName(String serverName);

    String getImportStatementPool();

    void setImportStatementPool(String importStatementPool);

    String getExtendedOptions();

    void setExtendedOptions(String options);

    String getUser();

    void setUser(String user);

    boolean getBatchPerformanceWorkaround();

    void setBatchPerformanceWorkaround(boolean newbatchPerformanceWorkaround);

    void setQueryTimeout(int queryTimeout);

    int getQueryTimeout();

    /**
     * The login timeout and log writer accessors repeat methods that DataSource already declares,
     * so one implementing method satisfies both.
     */
    int getLoginTimeout();

    void setLoginTimeout(int loginTimeout);

    String getSpyAttributes();

    void setSpyAttributes(String spyAttributes);

    boolean getEmbedded();

    void setEmbedded(boolean embedded);

    void setMaxStatements(int maxStatements);

    void setMaxPooledStatements(int maxPooledStatements);

    int getMaxStatements();

    int getMaxPooledStatements();

    /**
     * Pool sizing, idle time and property cycle are ints taken under short parameter names;
     * nothing here relates them, so no ordering between initial, minimum and maximum pool size is
     * enforced by this interface.
     */
    void setInitialPoolSize(int IPS);

    int getInitialPoolSize();

    void setMinPoolSize(int MPS);

    int getMinPoolSize();

    void setMaxPoolSize(int MPS);

    int getMaxPoolSize();

    void setMaxIdleTime(int MIT);

    int getMaxIdleTime();

    void setPropertyCycle(int PC);

    int getPropertyCycle();

    void setInsensitiveResultSetBufferSize(int maxSize);

    int getInsensitiveResultSetBufferSize();

    String getAlternateServers();

    void setAlternateServers(String alternateServers);

    void setConnectionRetryCount(int newCount);

    int getConnectionRetryCount();

    void setConnectionRetryDelay(int newDelay);

    int getConnectionRetryDelay();

    void setLoadBalancing(boolean newbool);

    boolean getLoadBalancing();

    void setJavaDoubleToString(boolean newbool);

    boolean getJavaDoubleToString();

    void setJDBCBehavior(int behavior);

    int getJDBCBehavior();

    void setResultsetMetaDataOptions(int options);

    int getResultsetMetaDataOptions();

    String getInitializationString();

    void setInitializationString(String initString);

    String getLoadLibraryPath();

    void setLoadLibraryPath(String path);

    /**
     * Several client properties are declared under two names, such as setClientAppName and
     * setApplicationName; the interface does not say whether each pair reads and writes the same
     * value, so check the implementation before using one in place of the other.
     */
    void setClientAppName(String clientAppName);

    public void setApplicationName(String clientAppName);

    String getClientAppName();

    String getApplicationName();

    void setClientHostName(String clientHostName);

    String getClientHostName();

    void setClientUser(String clientUser);

    String getClientUser();

    void setClientAcctInfo(String clientAcctInfo);

    public void setAccountingInfo(String accountingInfo);

    String getClientAcctInfo();

    String getAccountingInfo();

    void setClientProgramID(String clientProgramID);

    public void setProgramID(String programID);

    String getClientProgramID();

    String getProgramID();

    int getWorkarounds();

    void setWorkarounds(int workarounds);

    int getConvertNull();

    void setConvertNull(int convertNull);

    String getFailoverMode();

    void setFailoverMode(String failoverMode);

    String getFailoverGranularity();

    void setFailoverGranularity(String failoverGranularity);

    boolean getFailoverPreconnect();

    void setFailoverPreconnect(boolean failoverPreconnect);

    Connection getConnection() throws SQLException;

    Connection getConnection(String user, String password) throws SQLException;

    /**
     * Only the no-argument form declares SQLException; the host-name overload throws no checked
     * exception.
     */
    String getAuthenticatedUser() throws SQLException;

    String getAuthenticatedUser(String host_name);

    /**
     * These pooled and XA factories share their signatures with ConnectionPoolDataSource and
     * XADataSource, and getReference with Referenceable, although this interface extends none of
     * them.
     */
    PooledConnection getPooledConnection() throws SQLException;

    PooledConnection getPooledConnection(String user, String password) throws SQLException;

    PrintWriter getLogWriter() throws SQLException;

    void setLogWriter(PrintWriter out) throws SQLException;

    Reference getReference() throws NamingException;

    XAConnection getXAConnection() throws SQLException;

    XAConnection getXAConnection(String user, String password) throws SQLException;

    boolean getEnableCancelTimeout();

    String getSID();

    String getServiceName();

    String getServerType();

    String getTNSServerName();

    String getTNSNamesFile();

    /**
     * This flag and the ref-cursor, float-as-string and link settings are String-typed, unlike the
     * boolean flags above, and their setters are declared separately further down.
     */
    String getFetchTSWTZasTimestamp();

    String getrefCursorSupport();

    int getWireProtocolMode();

    String getSendFloatParametersAsString();

    String getSupportLinks();

    void setSendFloatParametersAsString(String flag);

    boolean getEnableServerResultCache();

    void setEnableServerResultCache(boolean enableServerResultCache);

    boolean getStringParamsMustMatchCharColumns();

    void setStringParamsMustMatchCharColumns(boolean match);

    int getInitialColumnBufferSize();

    void setInitialColumnBufferSize(int initialColBufSize);

    int getSDUSize();

    void setSDUSize(int SDUSize);

    void setSupportLinks(String flag);

    void setFetchTSWTZasTimestamp(String flag);

    void setrefCursorSupport(String flag);

    void setWireProtocolMode(int accessMode);

    String getCodePageOverride();

    void setCodePageOverride(String codepage);

    void setEnableCancelTimeout(boolean enable);

    void setSID(String sid);

    void setServiceName(String serviceName);

    void setServerType(String serverType);

    void setTNSServerName(String sName);

    void setTNSNamesFile(String fName);

    String getAuthenticationMethod();

    void setAuthenticationMethod(String authenticationMethod);

    String getSysLoginRole();

    void setSysLoginRole(String sysLoginRole);

    String getCommitBehavior();

    void setCommitBehavior(String commitBehavior);

    String getEncryptionMethod();

    void setEncryptionMethod(String encryptionMethod);

    boolean getValidateServerCertificate();

    void setValidateServerCertificate(boolean validateServerCertificate);

    String getHostNameInCertificate();

    void setHostNameInCertificate(String hostNameInCertificate);

    String getKeyPassword();

    void setKeyPassword(String keyPassword);

    String getKeyStore();

    void setKeyStore(String keyStore);

    String getKeyStorePassword();

    void setKeyStorePassword(String keyStorePassword);

    String getTrustStore();

    void setTrustStore(String trustStore);

    String getTrustStorePassword();

    void setTrustStorePassword(String trustStorePassword);

    String getNewPassword();

    void setNewPassword(String newPassword);
}
