// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Data source of the driver stand-in: its properties are the connection properties handed to DB2Driver, which opens
 * the Derby database that the database name picks (server and port are kept, never contacted).
 */
public class DB2BaseDataSource implements DataSource, java.io.Serializable
{
  private static final long serialVersionUID = 1L;

  private final Properties properties_ = new Properties();
  private transient PrintWriter logWriter_;
  private Object clientRerouteServerList_;

  public Properties getProperties() throws SQLException
  {
    return properties_;
  }

  private String get(String name)
  {
    return properties_.getProperty(name);
  }

  private int getInt(String name)
  {
    String v = get(name);
    return v == null ? 0 : Integer.parseInt(v.trim());
  }

  private void set(String name, Object value)
  {
    if (value == null)
      properties_.remove(name);
    else
      properties_.setProperty(name, String.valueOf(value));
  }

  public String getServerName() { return get("serverName"); }
  public void setServerName(String v) { set("serverName", v); }
  public int getPortNumber() { return getInt("portNumber"); }
  public void setPortNumber(int v) { set("portNumber", v); }
  public String getDatabaseName() { return get("databaseName"); }
  public void setDatabaseName(String v) { set("databaseName", v); }
  public String getDataSourceName() { return get("dataSourceName"); }
  public void setDataSourceName(String v) { set("dataSourceName", v); }
  public String getUser() { return get("user"); }
  public void setUser(String v) { set("user", v); }
  public void setPassword(String v) { set("password", v); }
  public String getCurrentSchema() { return get("currentSchema"); }
  public void setCurrentSchema(String v) { set("currentSchema", v); }
  public String getCurrentSQLID() { return get("currentSQLID"); }
  public String getCurrentFunctionPath() { return get("currentFunctionPath"); }
  public String getCurrentPackagePath() { return get("currentPackagePath"); }
  public void setCurrentPackagePath(String v) { set("currentPackagePath", v); }
  public String getCurrentPackageSet() { return get("currentPackageSet"); }
  public void setCurrentPackageSet(String v) { set("currentPackageSet", v); }
  public String getPkList() { return get("pkList"); }
  public String getJdbcCollection() { return get("jdbcCollection"); }
  public void setJdbcCollection(String v) { set("jdbcCollection", v); }
  public String getPdqProperties() { return get("pdqProperties"); }
  public void setPdqProperties(String v) { set("pdqProperties", v); }
  public String getProfileName() { return get("profileName"); }
  public int getAtomicMultiRowInsert() { return getInt("atomicMultiRowInsert"); }
  public int getConcurrentAccessResolution() { return getInt("concurrentAccessResolution"); }
  public int getDefaultIsolationLevel() { return getInt("defaultIsolationLevel"); }
  public boolean getDeferPrepares() { return !"false".equalsIgnoreCase(get("deferPrepares")); }
  public int getMonitorEnabled() { return getInt("monitorEnabled"); }
  public int getMonitorPort() { return getInt("monitorPort"); }
  public String getMonitorServerName() { return get("monitorServerName"); }
  public String getMonitoredDataSourceName() { return get("monitoredDataSourceName"); }
  public int getMonitorCollectionInterval() { return getInt("monitorCollectionInterval"); }

  public void setClientRerouteServerList(Object serverList)
  {
    clientRerouteServerList_ = serverList;
  }

  /** Special registers (e.g. currentSchema) that each new connection sets. */
  public void setSpecialRegisters(Properties specialRegisters)
  {
    for (String name : specialRegisters.stringPropertyNames())
      set(name, specialRegisters.getProperty(name));
  }

  /** opCode is not used: the data kept is the property map. */
  public HashMap[] pullData(int opCode)
  {
    return new HashMap[] { new HashMap<Object, Object>(properties_) };
  }

  /** Applies the property overrides (null value: removes one); keys that are not strings are reported in errors. */
  public void pushDown(boolean replace, HashMap overrides, ArrayList errors) throws SQLException
  {
    if (overrides == null)
      return;
    for (Object o : overrides.entrySet())
    {
      Map.Entry e = (Map.Entry) o;
      if (e.getKey() instanceof String)
        set((String) e.getKey(), e.getValue());
      else if (errors != null)
        errors.add(e.getKey());
    }
  }

  public Connection getConnection() throws SQLException
  {
    return getConnection(getUser(), get("password"));
  }

  public Connection getConnection(String user, String password) throws SQLException
  {
    Properties info = new Properties();
    info.putAll(properties_);
    if (user != null)
      info.setProperty("user", user);
    if (password != null)
      info.setProperty("password", password);
    String url = "jdbc:db2://" + (getServerName() == null ? "localhost" : getServerName()) + ":" + getPortNumber() + "/"
        + getDatabaseName();
    return new DB2Driver().connect(url, info, false);
  }

  public PrintWriter getLogWriter() { return logWriter_; }
  public void setLogWriter(PrintWriter out) { logWriter_ = out; }
  public void setLoginTimeout(int seconds) { set("loginTimeout", seconds); }
  public int getLoginTimeout() { return getInt("loginTimeout"); }
  public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new SQLException("not a wrapper for " + iface.getName());
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    return iface.isInstance(this);
  }
}
