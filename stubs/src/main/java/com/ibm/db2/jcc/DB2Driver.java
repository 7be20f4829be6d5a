// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import com.ibm.db2.jcc.am.GlobalProperties;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * JDBC driver for {@code jdbc:db2://host:port/NAME[:prop=value;...]} and {@code jdbc:db2:NAME} URLs. Host and port
 * are never contacted: NAME picks an embedded Derby database (created on first use) in the folder that the system
 * property {@value #DIRECTORY_PROPERTY} names (default: db2standin in the temp folder).
 */
public class DB2Driver implements Driver
{
  /** System property naming the folder of the Derby databases. */
  public static final String DIRECTORY_PROPERTY = "db2.standin.dir";

  private static final String PREFIX = "jdbc:db2:";

  /** The class of the client optimization runtime that each new connection is handed to. */
  private static final String PDQ_CONNECTION_HANDLER = "com.ibm.pdq.runtime.internal.wrappers.db2.ConnectionProxyHandler";

  static
  {
    try
    {
      DriverManager.registerDriver(new DB2Driver());
    }
    catch (SQLException e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith(PREFIX);
  }

  public DB2Connection connect(String url, Properties info) throws SQLException
  {
    return connect(url, info, true);
  }

  /**
   * As connect(url, info); with handOn false the connection is not handed to the client optimization runtime (a data
   * source's connections: the runtime's data source proxy wraps those itself).
   */
  DB2Connection connect(String url, Properties info, boolean handOn) throws SQLException
  {
    if (!acceptsURL(url))
      return null;
    Properties props = new Properties();
    if (info != null)
      props.putAll(info);
    String rest = url.substring(PREFIX.length());
    if (rest.startsWith("//"))
    {
      int slash = rest.indexOf('/', 2);
      if (slash < 0)
        throw new SQLException("No database name in URL " + url, "08001", -4499);
      rest = rest.substring(slash + 1);
    }
    int colon = rest.indexOf(':');
    String name = colon < 0 ? rest : rest.substring(0, colon);
    if (colon >= 0)
      for (String p : rest.substring(colon + 1).split(";"))
      {
        int eq = p.indexOf('=');
        if (eq > 0)
          props.setProperty(p.substring(0, eq).trim(), p.substring(eq + 1).trim());
      }
    name = name.trim().toUpperCase();
    if (name.isEmpty() || !name.matches("[A-Z0-9_@#$]+"))
      throw new SQLException("Invalid database name \"" + name + "\" in URL " + url, "08001", -4499);
    String dir = System.getProperty(DIRECTORY_PROPERTY, new File(System.getProperty("java.io.tmpdir"), "db2standin").getPath());
    Properties derbyProps = new Properties();
    if (props.getProperty("user") != null)
      derbyProps.setProperty("user", props.getProperty("user"));
    if (props.getProperty("password") != null)
      derbyProps.setProperty("password", props.getProperty("password"));
    // create=true creates a database name that does not exist yet, where the real driver fails to
    // connect.
    Connection derby = DriverManager.getConnection("jdbc:derby:" + new File(dir, name).getPath() + ";create=true", derbyProps);
    String schema = props.getProperty("currentSchema");
    if (schema != null)
    {
      PreparedStatement ps = derby.prepareStatement("SET SCHEMA ?");
      try
      {
        ps.setString(1, schema.toUpperCase());
        ps.execute();
      }
      finally
      {
        ps.close();
      }
    }
    DB2Connection connection = DerbyBridge.connection(derby, name, props);
    return handOn ? handOn(connection, url, props) : connection;
  }

  /**
   * Hands a new connection to the client optimization runtime when that is on the class path: it takes the
   * connection, the data source that the connection properties make and the connection properties (with the
   * driver-wide pdqProperties in place of the connection's), and gives back the connection the application uses.
   */
  private static DB2Connection handOn(DB2Connection connection, String url, Properties props) throws SQLException
  {
    Class<?> handlerClass;
    try
    {
      handlerClass = Class.forName(PDQ_CONNECTION_HANDLER);
    }
    catch (ClassNotFoundException e)
    {
      return connection;
    }
    DB2BaseDataSource ds = new DB2BaseDataSource();
    ds.getProperties().putAll(props);
    if (url.startsWith(PREFIX + "//"))
    {
      String[] hostPort = url.substring(PREFIX.length() + 2).split("/")[0].split(":");
      ds.setServerName(hostPort[0]);
      if (hostPort.length > 1)
        ds.setPortNumber(Integer.parseInt(hostPort[1]));
    }
    Properties connectionProps = new Properties();
    connectionProps.putAll(props);
    connectionProps.remove("pdqProperties");
    String global = GlobalProperties.getJccGlobalProperty("pdqProperties", false);
    if (global != null)
      connectionProps.setProperty("pdqProperties", global);
    try
    {
      Object handler = handlerClass.getConstructor(Connection.class, DB2BaseDataSource.class, Properties.class).newInstance(
          connection, ds, connectionProps);
      return (DB2Connection) handlerClass.getMethod("getDelegateProxy").invoke(handler);
    }
    catch (InvocationTargetException e)
    {
      connection.close();
      if (e.getCause() instanceof SQLException)
        throw (SQLException) e.getCause();
      if (e.getCause() instanceof RuntimeException)
        throw (RuntimeException) e.getCause();
      throw new SQLException(e.getCause());
    }
    catch (ReflectiveOperationException e)
    {
      connection.close();
      throw new SQLException(e);
    }
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    // Reports the Derby driver's version, not a DB2 driver version.
    return derbyDriver().getMajorVersion();
  }

  public int getMinorVersion()
  {
    return derbyDriver().getMinorVersion();
  }

  private static Driver derbyDriver()
  {
    try
    {
      return DriverManager.getDriver("jdbc:derby:");
    }
    catch (SQLException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
