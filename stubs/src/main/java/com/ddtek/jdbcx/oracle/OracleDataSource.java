// Stand-in for the commercial DataDirect JDBC driver's Oracle data source (not available here, and no Oracle server
// can run): it keeps the bean properties the project forwards to it and hands connections on to DriverManager for the
// data source's URL, so a DataDirect driver on the class path would serve them; pooled and XA connections need that
// driver's own classes and are refused.
package com.ddtek.jdbcx.oracle;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;

/**
 * Only Serializable is declared here, so this class cannot be passed where a javax.sql.DataSource,
 * ConnectionPoolDataSource or XADataSource is expected; DataDirect's OracleDataSource implements
 * those interfaces.
 */
public class OracleDataSource implements java.io.Serializable
{
  private static final long serialVersionUID = 1L;

  private final Map<String, Object> properties_ = new TreeMap<String, Object>();

  private transient PrintWriter logWriter_;

  private Object get(String name, Object dflt)
  {
    Object v = properties_.get(name);
    return v == null ? dflt : v;
  }

  /** jdbc:datadirect:oracle://server:port;DatabaseName=name */
  private String getURL()
  {
    return "jdbc:datadirect:oracle://" + getServerName() + ":" + getPortNumber()
        + (getDatabaseName() == null ? "" : ";DatabaseName=" + getDatabaseName());
  }

  public Connection getConnection() throws SQLException
  {
    return getConnection(getUser(), getPassword());
  }

  public Connection getConnection(String user, String password) throws SQLException
  {
    // DriverManager gets a URL built only from server name, port and database name, so every other
    // stored property (encryption, failover, client info and the rest) never reaches the
    // connection, whereas DataDirect's data source connects through its own driver and applies
    // them; with no driver for jdbc:datadirect:oracle registered, DriverManager throws
    // SQLException.
    return DriverManager.getConnection(getURL(), user, password);
  }

  public PooledConnection getPooledConnection() throws SQLException
  {
    // Always throws SQLFeatureNotSupportedException, where DataDirect's data source returns a
    // pooled connection.
    throw new SQLFeatureNotSupportedException("Pooled connections need the DataDirect Oracle driver");
  }

  public PooledConnection getPooledConnection(String user, String password) throws SQLException
  {
    return getPooledConnection();
  }

  public XAConnection getXAConnection() throws SQLException
  {
    // Always throws SQLFeatureNotSupportedException, where DataDirect's data source returns an XA
    // connection.
    throw new SQLFeatureNotSupportedException("XA connections need the DataDirect Oracle driver");
  }

  public XAConnection getXAConnection(String user, String password) throws SQLException
  {
    return getXAConnection();
  }

  public String getAuthenticatedUser() throws SQLException
  {
    return getUser();
  }

  public String getAuthenticatedUser(String password)
  {
    return getUser();
  }

  public PrintWriter getLogWriter() throws SQLException
  {
    return logWriter_;
  }

  public void setLogWriter(PrintWriter logWriter) throws SQLException
  {
    logWriter_ = logWriter;
  }

  /** A reference holding every property set, the password left out. */
  public Reference getReference()
  {
    Reference ref = new Reference(OracleDataSource.class.getName());
    for (Map.Entry<String, Object> e : properties_.entrySet())
      if (!e.getKey().equals("password"))
        ref.add(new StringRefAddr(e.getKey(), String.valueOf(e.getValue())));
    return ref;
  }

  public int getCatalogOptions() { return (Integer) get("catalogOptions", 0); }
  public void setCatalogOptions(int catalogOptions) { properties_.put("catalogOptions", catalogOptions); }
  public boolean getCatalogIncludesSynonyms() { return (Boolean) get("catalogIncludesSynonyms", false); }
  public void setCatalogIncludesSynonyms(boolean catalogIncludesSynonyms) { properties_.put("catalogIncludesSynonyms", catalogIncludesSynonyms); }
  public String getDatabaseName() { return (String) get("databaseName", null); }
  public void setDatabaseName(String databaseName) { properties_.put("databaseName", databaseName); }
  public String getDataSourceName() { return (String) get("dataSourceName", null); }
  public void setDataSourceName(String dataSourceName) { properties_.put("dataSourceName", dataSourceName); }
  public String getDescription() { return (String) get("description", null); }
  public void setDescription(String description) { properties_.put("description", description); }
  public String getPassword() { return (String) get("password", null); }
  public void setPassword(String password) { properties_.put("password", password); }
  public int getPortNumber() { return (Integer) get("portNumber", 0); }
  public void setPortNumber(int portNumber) { properties_.put("portNumber", portNumber); }
  public String getRoleName() { return (String) get("roleName", null); }
  public void setRoleName(String roleName) { properties_.put("roleName", roleName); }
  public String getServerName() { return (String) get("serverName", null); }
  public void setServerName(String serverName) { properties_.put("serverName", serverName); }
  public String getImportStatementPool() { return (String) get("importStatementPool", null); }
  public void setImportStatementPool(String importStatementPool) { properties_.put("importStatementPool", importStatementPool); }
  public String getExtendedOptions() { return (String) get("extendedOptions", null); }
  public void setExtendedOptions(String extendedOptions) { properties_.put("extendedOptions", extendedOptions); }
  public String getUser() { return (String) get("user", null); }
  public void setUser(String user) { properties_.put("user", user); }
  public boolean getBatchPerformanceWorkaround() { return (Boolean) get("batchPerformanceWorkaround", false); }
  public void setBatchPerformanceWorkaround(boolean batchPerformanceWorkaround) { properties_.put("batchPerformanceWorkaround", batchPerformanceWorkaround); }
  public void setQueryTimeout(int queryTimeout) { properties_.put("queryTimeout", queryTimeout); }
  public int getQueryTimeout() { return (Integer) get("queryTimeout", 0); }
  public int getLoginTimeout() { return (Integer) get("loginTimeout", 0); }
  /**
   * The login timeout is only stored and read back; neither DriverManager nor the connection ever
   * sees it, unlike DataDirect's data source, which uses it when connecting.
   */
  public void setLoginTimeout(int loginTimeout) { properties_.put("loginTimeout", loginTimeout); }
  public String getSpyAttributes() { return (String) get("spyAttributes", null); }
  public void setSpyAttributes(String spyAttributes) { properties_.put("spyAttributes", spyAttributes); }
  public boolean getEmbedded() { return (Boolean) get("embedded", false); }
  public void setEmbedded(boolean embedded) { properties_.put("embedded", embedded); }
  public void setMaxStatements(int maxStatements) { properties_.put("maxStatements", maxStatements); }
  public void setMaxPooledStatements(int maxPooledStatements) { properties_.put("maxPooledStatements", maxPooledStatements); }
  public int getMaxStatements() { return (Integer) get("maxStatements", 0); }
  public int getMaxPooledStatements() { return (Integer) get("maxPooledStatements", 0); }
  public void setInitialPoolSize(int initialPoolSize) { properties_.put("initialPoolSize", initialPoolSize); }
  public int getInitialPoolSize() { return (Integer) get("initialPoolSize", 0); }
  public void setMinPoolSize(int minPoolSize) { properties_.put("minPoolSize", minPoolSize); }
  public int getMinPoolSize() { return (Integer) get("minPoolSize", 0); }
  public void setMaxPoolSize(int maxPoolSize) { properties_.put("maxPoolSize", maxPoolSize); }
  public int getMaxPoolSize() { return (Integer) get("maxPoolSize", 0); }
  public void setMaxIdleTime(int maxIdleTime) { properties_.put("maxIdleTime", maxIdleTime); }
  public int getMaxIdleTime() { return (Integer) get("maxIdleTime", 0); }
  public void setPropertyCycle(int propertyCycle) { properties_.put("propertyCycle", propertyCycle); }
  public int getPropertyCycle() { return (Integer) get("propertyCycle", 0); }
  public int getInsensitiveResultSetBufferSize() { return (Integer) get("insensitiveResultSetBufferSize", 0); }
  public String getAlternateServers() { return (String) get("alternateServers", null); }
  public void setAlternateServers(String alternateServers) { properties_.put("alternateServers", alternateServers); }
  public void setConnectionRetryCount(int connectionRetryCount) { properties_.put("connectionRetryCount", connectionRetryCount); }
  public int getConnectionRetryCount() { return (Integer) get("connectionRetryCount", 0); }
  public void setConnectionRetryDelay(int connectionRetryDelay) { properties_.put("connectionRetryDelay", connectionRetryDelay); }
  public int getConnectionRetryDelay() { return (Integer) get("connectionRetryDelay", 0); }
  public void setLoadBalancing(boolean loadBalancing) { properties_.put("loadBalancing", loadBalancing); }
  public boolean getLoadBalancing() { return (Boolean) get("loadBalancing", false); }
  public void setJavaDoubleToString(boolean javaDoubleToString) { properties_.put("javaDoubleToString", javaDoubleToString); }
  public boolean getJavaDoubleToString() { return (Boolean) get("javaDoubleToString", false); }
  public void setJDBCBehavior(int jdbcBehavior) { properties_.put("jDBCBehavior", jdbcBehavior); }
  public int getJDBCBehavior() { return (Integer) get("jDBCBehavior", 0); }
  public void setResultsetMetaDataOptions(int resultsetMetaDataOptions) { properties_.put("resultsetMetaDataOptions", resultsetMetaDataOptions); }
  public int getResultsetMetaDataOptions() { return (Integer) get("resultsetMetaDataOptions", 0); }
  public String getInitializationString() { return (String) get("initializationString", null); }
  public void setInitializationString(String initializationString) { properties_.put("initializationString", initializationString); }
  public String getLoadLibraryPath() { return (String) get("loadLibraryPath", null); }
  public void setLoadLibraryPath(String loadLibraryPath) { properties_.put("loadLibraryPath", loadLibraryPath); }
  public void setClientAppName(String clientAppName) { properties_.put("clientAppName", clientAppName); }
  public void setApplicationName(String applicationName) { properties_.put("applicationName", applicationName); }
  public String getClientAppName() { return (String) get("clientAppName", null); }
  public String getApplicationName() { return (String) get("applicationName", null); }
  public void setClientHostName(String clientHostName) { properties_.put("clientHostName", clientHostName); }
  public String getClientHostName() { return (String) get("clientHostName", null); }
  public void setClientUser(String clientUser) { properties_.put("clientUser", clientUser); }
  public String getClientUser() { return (String) get("clientUser", null); }
  public void setClientAcctInfo(String clientAcctInfo) { properties_.put("clientAcctInfo", clientAcctInfo); }
  public void setAccountingInfo(String accountingInfo) { properties_.put("accountingInfo", accountingInfo); }
  public String getClientAcctInfo() { return (String) get("clientAcctInfo", null); }
  public String getAccountingInfo() { return (String) get("accountingInfo", null); }
  public void setClientProgramID(String clientProgramID) { properties_.put("clientProgramID", clientProgramID); }
  public void setProgramID(String programID) { properties_.put("programID", programID); }
  public String getClientProgramID() { return (String) get("clientProgramID", null); }
  public String getProgramID() { return (String) get("programID", null); }
  public int getWorkarounds() { return (Integer) get("workarounds", 0); }
  public void setWorkarounds(int workarounds) { properties_.put("workarounds", workarounds); }
  public int getConvertNull() { return (Integer) get("convertNull", 0); }
  public void setConvertNull(int convertNull) { properties_.put("convertNull", convertNull); }
  public String getFailoverMode() { return (String) get("failoverMode", null); }
  public void setFailoverMode(String failoverMode) { properties_.put("failoverMode", failoverMode); }
  public String getFailoverGranularity() { return (String) get("failoverGranularity", null); }
  public void setFailoverGranularity(String failoverGranularity) { properties_.put("failoverGranularity", failoverGranularity); }
  public boolean getFailoverPreconnect() { return (Boolean) get("failoverPreconnect", false); }
  public void setFailoverPreconnect(boolean failoverPreconnect) { properties_.put("failoverPreconnect", failoverPreconnect); }
  public boolean getEnableCancelTimeout() { return (Boolean) get("enableCancelTimeout", false); }
  public String getSID() { return (String) get("sID", null); }
  public String getServiceName() { return (String) get("serviceName", null); }
  public String getServerType() { return (String) get("serverType", null); }
  public String getTNSServerName() { return (String) get("tNSServerName", null); }
  public String getTNSNamesFile() { return (String) get("tNSNamesFile", null); }
  public String getFetchTSWTZasTimestamp() { return (String) get("fetchTSWTZasTimestamp", null); }
  public String getrefCursorSupport() { return (String) get("refCursorSupport", null); }
  public int getWireProtocolMode() { return (Integer) get("wireProtocolMode", 0); }
  public String getSendFloatParametersAsString() { return (String) get("sendFloatParametersAsString", null); }
  public String getSupportLinks() { return (String) get("supportLinks", null); }
  public void setSendFloatParametersAsString(String sendFloatParametersAsString) { properties_.put("sendFloatParametersAsString", sendFloatParametersAsString); }
  public boolean getEnableServerResultCache() { return (Boolean) get("enableServerResultCache", false); }
  public void setEnableServerResultCache(boolean enableServerResultCache) { properties_.put("enableServerResultCache", enableServerResultCache); }
  public boolean getStringParamsMustMatchCharColumns() { return (Boolean) get("stringParamsMustMatchCharColumns", false); }
  public int getInitialColumnBufferSize() { return (Integer) get("initialColumnBufferSize", 0); }
  public void setInitialColumnBufferSize(int initialColumnBufferSize) { properties_.put("initialColumnBufferSize", initialColumnBufferSize); }
  public int getSDUSize() { return (Integer) get("sDUSize", 0); }
  public void setSDUSize(int sduSize) { properties_.put("sDUSize", sduSize); }
  public void setSupportLinks(String supportLinks) { properties_.put("supportLinks", supportLinks); }
  public void setFetchTSWTZasTimestamp(String fetchTSWTZasTimestamp) { properties_.put("fetchTSWTZasTimestamp", fetchTSWTZasTimestamp); }
  public void setrefCursorSupport(String refCursorSupport) { properties_.put("refCursorSupport", refCursorSupport); }
  public void setWireProtocolMode(int wpmode) { properties_.put("wireProtocolMode", wpmode); }
  public String getCodePageOverride() { return (String) get("codePageOverride", null); }
  public void setCodePageOverride(String codePageOverride) { properties_.put("codePageOverride", codePageOverride); }
  public void setEnableCancelTimeout(boolean enableCancelTimeout) { properties_.put("enableCancelTimeout", enableCancelTimeout); }
  public void setSID(String sid) { properties_.put("sID", sid); }
  public void setServiceName(String serviceName) { properties_.put("serviceName", serviceName); }
  public void setServerType(String serverType) { properties_.put("serverType", serverType); }
  public void setTNSServerName(String name) { properties_.put("tNSServerName", name); }
  public void setTNSNamesFile(String filename) { properties_.put("tNSNamesFile", filename); }
  public String getAuthenticationMethod() { return (String) get("authenticationMethod", null); }
  public void setAuthenticationMethod(String authenticationMethod) { properties_.put("authenticationMethod", authenticationMethod); }
  public String getSysLoginRole() { return (String) get("sysLoginRole", null); }
  public void setSysLoginRole(String sysLoginRole) { properties_.put("sysLoginRole", sysLoginRole); }
  public String getCommitBehavior() { return (String) get("commitBehavior", null); }
  public void setCommitBehavior(String val) { properties_.put("commitBehavior", val); }
  public String getEncryptionMethod() { return (String) get("encryptionMethod", null); }
  public void setEncryptionMethod(String encryptionMethod) { properties_.put("encryptionMethod", encryptionMethod); }
  public boolean getValidateServerCertificate() { return (Boolean) get("validateServerCertificate", false); }
  public void setValidateServerCertificate(boolean validateServerCertificate) { properties_.put("validateServerCertificate", validateServerCertificate); }
  public String getHostNameInCertificate() { return (String) get("hostNameInCertificate", null); }
  public void setHostNameInCertificate(String hostNameInCertificate) { properties_.put("hostNameInCertificate", hostNameInCertificate); }
  public String getKeyPassword() { return (String) get("keyPassword", null); }
  public void setKeyPassword(String keyPassword) { properties_.put("keyPassword", keyPassword); }
  public String getKeyStore() { return (String) get("keyStore", null); }
  public void setKeyStore(String keyStore) { properties_.put("keyStore", keyStore); }
  public String getKeyStorePassword() { return (String) get("keyStorePassword", null); }
  public void setKeyStorePassword(String keyStorePassword) { properties_.put("keyStorePassword", keyStorePassword); }
  public String getTrustStore() { return (String) get("trustStore", null); }
  public void setTrustStore(String trustStore) { properties_.put("trustStore", trustStore); }
  public String getTrustStorePassword() { return (String) get("trustStorePassword", null); }
  public void setTrustStorePassword(String trustStorePassword) { properties_.put("trustStorePassword", trustStorePassword); }
  public String getNewPassword() { return (String) get("newPassword", null); }
  public void setNewPassword(String newPassword) { properties_.put("newPassword", newPassword); }
  public void setInsensitiveResultSetBufferSize(int insensitiveResultSetBufferSize) { properties_.put("insensitiveResultSetBufferSize", insensitiveResultSetBufferSize); }
  public void setStringParamsMustMatchCharColumns(boolean stringParamsMustMatchCharColumns) { properties_.put("stringParamsMustMatchCharColumns", stringParamsMustMatchCharColumns); }
}
