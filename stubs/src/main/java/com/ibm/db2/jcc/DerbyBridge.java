// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import com.ibm.db2.jcc.sqlj.StaticPackage;
import com.ibm.db2.jcc.sqlj.StaticSection;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The objects of the driver stand-in: each is a proxy over the Derby object that does the work. The handler answers
 * the driver's own members and hands every JDBC call on to Derby, wrapping the statements, result sets and metadata
 * it returns.
 */
abstract class DerbyBridge implements InvocationHandler
{
  private static final Object PASS = new Object();
  private static final AtomicLong connectionCount_ = new AtomicLong();

  final Object target;
  Object self;

  DerbyBridge(Object target)
  {
    this.target = target;
  }

  static DB2Connection connection(Connection derby, String databaseName, Properties info)
  {
    Conn c = new Conn(derby, databaseName, info);
    return (DB2Connection) c.bind(DB2Connection.class, PDQConnection.class, SQLJConnection.class);
  }

  /** The Derby connection behind a connection of this driver (or the connection itself). */
  static Connection derby(Connection c)
  {
    c = unwrapped(c);
    if (c != null && Proxy.isProxyClass(c.getClass()) && Proxy.getInvocationHandler(c) instanceof Conn)
      return (Connection) ((Conn) Proxy.getInvocationHandler(c)).target;
    return c;
  }

  /** Adds a warning to those that getWarnings of a connection of this driver reports. */
  static void addWarning(Connection c, SQLWarning w)
  {
    c = unwrapped(c);
    if (Proxy.isProxyClass(c.getClass()) && Proxy.getInvocationHandler(c) instanceof Conn)
    {
      Conn conn = (Conn) Proxy.getInvocationHandler(c);
      if (conn.warnings_ == null)
        conn.warnings_ = w;
      else
        conn.warnings_.setNextWarning(w);
    }
  }

  /** The connection of this driver behind one that the client optimization runtime wraps (or the connection itself). */
  private static Connection unwrapped(Connection c)
  {
    try
    {
      return c != null && !(Proxy.isProxyClass(c.getClass()) && Proxy.getInvocationHandler(c) instanceof Conn)
          && c.isWrapperFor(DB2Connection.class) ? c.unwrap(DB2Connection.class) : c;
    }
    catch (SQLException e)
    {
      return c;
    }
  }

  Object bind(Class<?>... interfaces)
  {
    self = Proxy.newProxyInstance(DerbyBridge.class.getClassLoader(), interfaces, this);
    return self;
  }

  public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
  {
    String n = m.getName();
    Object[] a = args == null ? new Object[0] : args;
    if (m.getDeclaringClass() == Object.class)
    {
      if (n.equals("equals"))
        return proxy == a[0];
      if (n.equals("hashCode"))
        return System.identityHashCode(proxy);
      if (n.equals("toString"))
        return getClass().getSimpleName() + "[" + target + "]";
    }
    if ((n.equals("unwrap") || n.equals("isWrapperFor")) && ((Class<?>) a[0]).isInstance(proxy))
      return n.equals("unwrap") ? proxy : Boolean.TRUE;
    Object r = own(n, m, a);
    if (r != PASS)
      return r;
    if (!m.getDeclaringClass().isInstance(target))
      throw new SQLFeatureNotSupportedException(n);
    return wrap(call(target, m, args));
  }

  static Object call(Object target, Method m, Object[] args) throws Throwable
  {
    try
    {
      return m.invoke(target, args);
    }
    catch (InvocationTargetException e)
    {
      throw e.getCause();
    }
  }

  /** The driver's own members; PASS hands the call on to Derby. */
  abstract Object own(String n, Method m, Object[] a) throws Throwable;

  abstract Conn conn();

  Object wrap(Object r)
  {
    if (r instanceof Statement)
      return new Stmt((Statement) r, conn(), null).proxy();
    if (r instanceof ResultSet)
      return new Rs((ResultSet) r, this instanceof Stmt ? (Stmt) this : null, conn()).bind(DB2ResultSet.class,
          SQLJResultSet.class, DBProfilerResultSet.class);
    if (r instanceof DatabaseMetaData)
      return new Md((DatabaseMetaData) r, conn()).bind(DB2DatabaseMetaData.class);
    if (r instanceof Connection)
      return conn().self;
    return r;
  }

  static final class Conn extends DerbyBridge
  {
    final String databaseName_;
    final Properties info_;
    final Properties clientInfo_ = new Properties();
    boolean monitoring_;
    final String correlator_;
    final DB2SystemMonitor monitor_ = new DB2SystemMonitor();
    PDQConnectionCallback callback_;
    boolean inCallback_;
    PrintWriter logWriter_;
    SQLWarning warnings_;

    Conn(Connection derby, String databaseName, Properties info)
    {
      super(derby);
      databaseName_ = databaseName;
      info_ = info;
      info_.remove("password");
      correlator_ = databaseName + "." + connectionCount_.incrementAndGet();
      String[][] clientNames = { { "clientUser", "ClientUser" }, { "clientWorkstation", "ClientHostname" },
          { "clientApplicationInformation", "ApplicationName" }, { "clientAccountingInformation", "ClientAccountingInformation" } };
      for (String[] names : clientNames)
        if (info.getProperty(names[0]) != null)
          clientInfo_.setProperty(names[1], info.getProperty(names[0]));
    }

    Conn conn()
    {
      return this;
    }

    Connection derby()
    {
      return (Connection) target;
    }

    DB2DatabaseMetaData md() throws SQLException
    {
      return (DB2DatabaseMetaData) wrap(derby().getMetaData());
    }

    /** The client user: the one set, else the user of the connection. */
    String clientUser() throws SQLException
    {
      return clientInfo_.getProperty("ClientUser", derby().getMetaData().getUserName());
    }

    void log(String line)
    {
      if (logWriter_ != null)
      {
        logWriter_.println("[jcc] " + line);
        logWriter_.flush();
      }
    }

    Object own(String n, Method m, Object[] a) throws Throwable
    {
      switch (n)
      {
        case "getDB2ClientUser":
          return clientUser();
        case "getDB2ClientWorkstation":
          return clientInfo_.getProperty("ClientHostname");
        case "getDB2ClientApplicationInformation":
          return clientInfo_.getProperty("ApplicationName");
        case "getDB2ClientAccountingInformation":
          return clientInfo_.getProperty("ClientAccountingInformation");
        case "getClientInfo":
          return a.length == 0 ? clientInfo_.clone() : clientInfo_.getProperty((String) a[0]);
        case "setClientInfo":
          if (a[0] instanceof Properties)
            clientInfo_.putAll((Properties) a[0]);
          else if (a[1] == null)
            clientInfo_.remove(a[0]);
          else
            clientInfo_.setProperty((String) a[0], (String) a[1]);
          return null;
        case "getDB2Correlator":
          return correlator_;
        case "getDB2CurrentPackagePath":
          return info_.getProperty("currentPackagePath");
        case "getDB2SystemMonitor":
          return monitor_;
        case "getJccLogWriter":
          return logWriter_;
        case "setJccLogWriter":
          logWriter_ = (PrintWriter) a[0];
          return null;
        case "getSQLJLogWriter":
          return logWriter_ == null ? null : new SQLJLogWriter(logWriter_);
        case "registerConnectionCallback":
          callback_ = (PDQConnectionCallback) a[0];
          return null;
        case "deregisterConnectionCallback":
          callback_ = null;
          return null;
        case "setIsMonitoring":
          monitoring_ = (Boolean) a[0];
          return null;
        case "isMonitoring":
          return monitoring_;
        case "pullData":
          // 3000: where the connection went (database, server product id, no gateway); 3002: at the end of a unit of
          // work, the settings (0-2, which this stand-in does not keep) and the client information (3-6); the other
          // codes are not kept by this stand-in
          if ((Integer) a[0] == 3002)
            return new Object[] { null, null, null, clientUser(), clientInfo_.getProperty("ClientHostname"),
                clientInfo_.getProperty("ApplicationName"), clientInfo_.getProperty("ClientAccountingInformation") };
          return (Integer) a[0] == 3000 ? new Object[] { databaseName_, md().getDatabaseProductVersion(), null } : null;
        case "pushDown":
          // the remapped client information; server, port and database stay (the stand-in has one database here)
          if (a[3] != null)
            clientInfo_.putAll((HashMap<?, ?>) a[3]);
          return null;
        case "enableDuplicateStaticQueries":
          return Boolean.parseBoolean(info_.getProperty("enableDuplicateStaticQueries"));
        case "getDatabaseName":
          return databaseName_;
        case "getWarnings":
        {
          SQLWarning derbyWarnings = derby().getWarnings();
          if (warnings_ == null)
            return derbyWarnings;
          if (derbyWarnings != null && warnings_.getNextWarning() == null)
            warnings_.setNextWarning(derbyWarnings);
          return warnings_;
        }
        case "clearWarnings":
          warnings_ = null;
          derby().clearWarnings();
          return null;
        case "nativeSQL":
          return derby().nativeSQL(Catalog.toDerby(derby(), (String) a[0]));
        case "preparePDQStaticStatement":
        case "preparePDQStaticCallStatement":
        {
          // the input array holds the collection at 1 and, last, whether the isolation digit ends the package name
          Object[] input = (Object[]) a[8];
          boolean call = n.equals("preparePDQStaticCallStatement");
          Object append = input == null ? null : input[call ? 6 : 16];
          String packageName = (String) a[2] + (Boolean.FALSE.equals(append) ? "" : String.valueOf(a[7]));
          String collection = input == null ? null : (String) input[1];
          StaticSection section = new StaticSection(new StaticPackage(packageName, databaseName_, collection, (byte[]) a[3], null),
              (Integer) a[1], 0, null);
          return prepareSection(section, call, (Integer) a[4], (Integer) a[5], (Integer) a[6], Statement.NO_GENERATED_KEYS).self;
        }
        case "prepareSQLJStatement":
        case "prepareSQLJCall":
        {
          boolean call = n.equals("prepareSQLJCall");
          SQLJSection section = (SQLJSection) a[2];
          Stmt s;
          if (section instanceof StaticSection && section.isStatic() && ((StaticSection) section).getPackage() != null)
            s = prepareSection((StaticSection) section, call, (Integer) a[7], (Integer) a[8], (Integer) a[9], (Integer) a[10]);
          else
            s = prepare((String) a[0], call, (Integer) a[7], (Integer) a[8], (Integer) a[9], (Integer) a[10]);
          s.section_ = section;
          s.singleton_ = (Boolean) a[5];
          return s.self;
        }
        case "getMetaData":
          return md();
        case "prepareStatement":
        case "prepareCall":
        case "createStatement":
        {
          Object fromCallback = askCallback(n, m, a);
          if (fromCallback != null)
            return fromCallback;
          if (n.equals("createStatement"))
            return PASS;
          a[0] = Catalog.toDerby(derby(), (String) a[0]);
          log(n + ": " + a[0]);
          Stmt s = new Stmt((Statement) call(target, m, a), this, (String) a[0]);
          // prepareStatement(sql, keys) with keys asked for: Derby runs the SQL and hands back the keys it generates
          s.keys_ = a.length == 2 && !Integer.valueOf(Statement.NO_GENERATED_KEYS).equals(a[1]);
          return s.proxy();
        }
        default:
          return PASS;
      }
    }

    /** A registered callback is asked first; null (or no callback) lets the connection prepare the statement. */
    private Object askCallback(String n, Method m, Object[] a) throws Throwable
    {
      PDQConnectionCallback callback = callback_ != null ? callback_ : PDQCallbackRegistry.getConnectionCallback();
      if (callback == null || inCallback_)
        return null;
      Class<?>[] types = new Class<?>[m.getParameterTypes().length + 1];
      types[0] = PDQConnection.class;
      System.arraycopy(m.getParameterTypes(), 0, types, 1, types.length - 1);
      Method cm;
      try
      {
        cm = callback.getClass().getMethod(n, types);
      }
      catch (NoSuchMethodException e)
      {
        return null;
      }
      Object[] ca = new Object[types.length];
      ca[0] = self;
      System.arraycopy(a, 0, ca, 1, a.length);
      inCallback_ = true;
      try
      {
        return call(callback, cm, ca);
      }
      finally
      {
        inCallback_ = false;
      }
    }

    Stmt prepare(String sql, boolean call, int type, int concurrency, int holdability, int autoGeneratedKeys) throws SQLException
    {
      String text = Catalog.toDerby(derby(), sql);
      log((call ? "prepareCall: " : "prepareStatement: ") + text);
      Statement s;
      if (call)
        s = derby().prepareCall(text, type, concurrency, holdability);
      else if (autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS)
        s = derby().prepareStatement(text, autoGeneratedKeys);
      else
        s = derby().prepareStatement(text, type, concurrency, holdability);
      Stmt stmt = new Stmt(s, this, text);
      stmt.proxy();
      return stmt;
    }

    /** Prepares the SQL that the bind recorded for the section of the package. */
    Stmt prepareSection(StaticSection section, boolean call, int type, int concurrency, int holdability, int autoGeneratedKeys)
        throws SQLException
    {
      String[] text = Catalog.sectionText(derby(), section.getPackage().getCollectionName(), section.getPackage().getPackageName(),
          section.getPackage().getConsistencyToken(), section.getSectionNumber());
      log("static section " + section.getSectionNumber() + " of " + section.getPackage().getCollectionName() + "."
          + section.getPackage().getPackageName());
      String[] dynamic = Catalog.dynamicForm(text[0]);
      // unqualified names resolve against the default schema the package was bound with
      String schema = Catalog.setSchema(derby(), text[1]);
      // a cursor declared for a statement that changes data: its rows are the keys that Derby generates for it
      boolean keys = dynamic[1] != null && Catalog.changesData(dynamic[0]);
      Stmt s;
      try
      {
        s = prepare(dynamic[0], call, type, concurrency, holdability, keys ? Statement.RETURN_GENERATED_KEYS : autoGeneratedKeys);
      }
      finally
      {
        Catalog.setSchema(derby(), schema);
      }
      s.keys_ = keys;
      if (dynamic[1] != null)
        ((Statement) s.target).setCursorName(dynamic[1]);
      s.section_ = section;
      return s;
    }
  }

  static final class Stmt extends DerbyBridge
  {
    final Conn conn_;
    String sql_;
    SQLJSection section_;
    boolean singleton_;
    long queryInstanceId_;
    String programId_;
    List<Object> dbBatch_;
    int batchedSets_;
    int[][] heteroCounts_;
    /** Time spent in Derby since the driver timer was last reset: executing and fetching. */
    long executeNanos_, fetchNanos_;
    /** Derby hands back the keys that the statement generates. */
    boolean keys_;
    /** Rows that the statement of a section's key cursor changed when it last ran (Derby forgets it once it gives the keys). */
    int changed_ = -1;

    Stmt(Statement derby, Conn conn, String sql)
    {
      super(derby);
      conn_ = conn;
      sql_ = sql;
    }

    Object proxy()
    {
      if (target instanceof CallableStatement)
        return bind(DB2CallableStatement.class, SQLJPreparedStatement.class);
      if (target instanceof PreparedStatement)
        return bind(DB2PreparedStatement.class, SQLJPreparedStatement.class);
      return bind(DB2Statement.class);
    }

    Conn conn()
    {
      return conn_;
    }

    PreparedStatement ps()
    {
      return (PreparedStatement) target;
    }

    Object own(String n, Method m, Object[] a) throws Throwable
    {
      switch (n)
      {
        case "getConnection":
          return conn_.self;
        case "getDB2ClientProgramId":
          return programId_;
        case "setDB2ClientProgramId":
          programId_ = (String) a[0];
          return null;
        case "getSection":
          return section_;
        case "setSection":
          section_ = (SQLJSection) a[0];
          return null;
        case "getSQLJSingletonQuery":
          return singleton_;
        case "setSQLJSingletonQuery":
          singleton_ = (Boolean) a[0];
          return null;
        case "getSingletonResultSet":
          return singleton_ ? wrap(ps().executeQuery()) : null;
        case "setQueryInstanceIdentifier":
          queryInstanceId_ = (Long) a[0];
          return null;
        case "enableJccDateTimeMutation":
          // date/time values go to Derby unchanged
          return null;
        case "isEligibleForMultiRowInsert":
          // Derby runs a batch row by row: no statement qualifies for a multi-row insert
          return false;
        case "setSupportsMultiRowInsert":
          // never eligible (above), so there is nothing to switch on
          return null;
        case "getDBPreparedStatementInfo":
          // the SQL that runs for the generated keys is the statement itself
          return new StatementInfo(keys_ ? new String[] { sql_, sql_ } : new String[] { sql_ }, ps().getParameterMetaData(),
              ps().getMetaData());
        case "getResultSetColumnMetaData":
          return new StatementInfo(new String[] { sql_ }, null, ps().getMetaData()).getDBResultSetMetaData();
        case "setDBTimestamp":
          ps().setTimestamp((Integer) a[0], (DBTimestamp) a[1]);
          return null;
        case "setDB2BlobFileReference":
        case "setDB2XmlAsBlobFileReference":
          ps().setBinaryStream((Integer) a[0], ((DB2FileReference) a[1]).openStream(), ((DB2FileReference) a[1]).length());
          return null;
        case "setDB2ClobFileReference":
        case "setDB2XmlAsClobFileReference":
          ps().setCharacterStream((Integer) a[0], ((DB2FileReference) a[1]).openReader());
          return null;
        case "pullData":
          return pullData((Integer) a[0]);
        case "addDBBatch":
          dbBatch_ = new ArrayList<Object>((List<?>) a[0]);
          return null;
        case "getUpdateCount":
          return keys_ && section_ != null ? (Object) changed_ : PASS;
        case "getHeterogeneousBatchUpdateCounts":
          return heteroCounts_;
        case "executeDB2QueryBatch":
          // Derby has no batches of queries
          throw new SQLFeatureNotSupportedException("query batches are not supported by the Derby stand-in", "0A504");
        case "executeBatch":
          // executeBatch(boolean) runs the statements added with addBatch(SQLJPreparedStatement)
          if (dbBatch_ != null)
            return executeHeterogeneousBatch();
          batchedSets_ = 0;
          return a.length == 0 ? timed(m, a) : ((Statement) target).executeBatch();
        case "clearBatch":
          batchedSets_ = 0;
          return PASS;
        case "addBatch":
          if (a.length == 0)
          {
            batchedSets_++;
            return PASS;
          }
          if (a[0] instanceof SQLJPreparedStatement)
          {
            if (dbBatch_ == null)
              dbBatch_ = new ArrayList<Object>();
            dbBatch_.add(a[0]);
            return null;
          }
          batchedSets_++;
          a[0] = Catalog.toDerby(conn_.derby(), (String) a[0]);
          return PASS;
        case "execute":
        case "executeUpdate":
        case "executeQuery":
        case "executeLargeUpdate":
          if (a.length > 0 && a[0] instanceof String)
          {
            a[0] = sql_ = Catalog.toDerby(conn_.derby(), (String) a[0]);
            Integer count = Catalog.packageStatement(conn_.derby(), (String) a[0]);
            if (count != null)
              return n.equals("execute") ? (Object) Boolean.FALSE : n.equals("executeQuery") ? null : count;
          }
          if (keys_ && section_ != null && n.equals("executeQuery"))
          {
            // the cursor of a section for a statement that changes data: the statement runs, its keys are the rows
            timed(PreparedStatement.class.getMethod("execute"), a);
            changed_ = ps().getUpdateCount();
            return wrap(ps().getGeneratedKeys());
          }
          return wrap(timed(m, a));
        default:
          return PASS;
      }
    }

    private Object timed(Method m, Object[] a) throws Throwable
    {
      long start = System.nanoTime();
      try
      {
        return call(target, m, a);
      }
      finally
      {
        long spent = System.nanoTime() - start;
        executeNanos_ += spent;
        conn_.monitor_.addServerTime(spent);
      }
    }

    /**
     * The monitoring data of the statement. 2000: its SQL and driver timings, in microseconds since the timer was last
     * reset (3 executing, 8 fetching, 5 all the time in the database); 2001 resets the timer; 231: SQL and timings,
     * then resets the timer.
     */
    private Object[] pullData(int opCode)
    {
      long[] timings = new long[10];
      timings[3] = executeNanos_ / 1000;
      timings[8] = fetchNanos_ / 1000;
      timings[5] = timings[3] + timings[8];
      if (opCode == 2001 || opCode == 231)
        executeNanos_ = fetchNanos_ = 0;
      return opCode == 2000 || opCode == 231 ? new Object[] { sql_, timings } : null;
    }

    /**
     * Runs each statement given to addDBBatch, in order: its batch, or, if nothing was added to its batch, the
     * statement once with the parameters set; counts per statement.
     */
    private int[] executeHeterogeneousBatch() throws SQLException
    {
      List<int[]> counts = new ArrayList<int[]>();
      try
      {
        for (Object s : dbBatch_)
        {
          if (!Proxy.isProxyClass(s.getClass()) || !(Proxy.getInvocationHandler(s) instanceof Stmt))
          {
            counts.add(((Statement) s).executeBatch());
            continue;
          }
          Stmt b = (Stmt) Proxy.getInvocationHandler(s);
          counts.add(b.batchedSets_ > 0 || !(b.target instanceof PreparedStatement) ? ((Statement) b.target).executeBatch()
              : new int[] { ((PreparedStatement) b.target).executeUpdate() });
          b.batchedSets_ = 0;
        }
      }
      catch (BatchUpdateException e)
      {
        counts.add(e.getUpdateCounts());
        throw e;
      }
      finally
      {
        heteroCounts_ = counts.toArray(new int[counts.size()][]);
        dbBatch_ = null;
      }
      int[] all = new int[0];
      for (int[] c : counts)
      {
        int at = all.length;
        all = Arrays.copyOf(all, at + c.length);
        System.arraycopy(c, 0, all, at, c.length);
      }
      return all;
    }
  }

  static final class Rs extends DerbyBridge
  {
    final Stmt stmt_;
    final Conn conn_;

    Rs(ResultSet derby, Stmt stmt, Conn conn)
    {
      super(derby);
      stmt_ = stmt;
      conn_ = conn;
    }

    Conn conn()
    {
      return conn_;
    }

    Object own(String n, Method m, Object[] a) throws Throwable
    {
      ResultSet rs = (ResultSet) target;
      switch (n)
      {
        case "getStatement":
          return stmt_ == null ? null : stmt_.self;
        case "getQueryInstanceIdentifier":
          return stmt_ == null ? 0L : stmt_.queryInstanceId_;
        case "next":
        {
          long start = System.nanoTime();
          try
          {
            return rs.next();
          }
          finally
          {
            if (stmt_ != null)
              stmt_.fetchNanos_ += System.nanoTime() - start;
          }
        }
        case "positionServerToCurrentRow":
          // the Derby cursor is the server cursor: it already stands on the current row
          return null;
        case "insertRow":
        case "updateRow":
        case "deleteRow":
          // the statement given is the one bound for the positioned SQL of this cursor, which Derby's
          // updatable cursor runs itself
          if (a.length == 1)
          {
            call(rs, ResultSet.class.getMethod(n), null);
            return null;
          }
          return PASS;
        case "getPositionedCursorSQLString":
          return positioned(rs, (Integer) a[0]);
        case "getPositionedInsertPrepStmt":
        case "getPositionedUpdatePrepStmt":
        case "getPositionedDeletePrepStmt":
        {
          int kind = n.equals("getPositionedInsertPrepStmt") ? 1 : n.equals("getPositionedUpdatePrepStmt") ? 2 : 3;
          return new StatementInfo(new String[] { positioned(rs, kind) }, null, null);
        }
        default:
          return PASS;
      }
    }

    /** The positioned INSERT (1), UPDATE (2) or DELETE (3) on the table and cursor of this result set. */
    private static String positioned(ResultSet rs, int kind) throws SQLException
    {
      ResultSetMetaData md = rs.getMetaData();
      String table = md.getTableName(1);
      if (md.getSchemaName(1) != null && md.getSchemaName(1).length() > 0)
        table = md.getSchemaName(1) + "." + table;
      StringBuilder cols = new StringBuilder();
      StringBuilder marks = new StringBuilder();
      for (int i = 1; i <= md.getColumnCount(); i++)
      {
        String sep = i > 1 ? ", " : "";
        cols.append(sep).append(md.getColumnName(i)).append(kind == 2 ? " = ?" : "");
        marks.append(sep).append('?');
      }
      switch (kind)
      {
        case 1:
          return "INSERT INTO " + table + " (" + cols + ") VALUES (" + marks + ")";
        case 2:
          return "UPDATE " + table + " SET " + cols + " WHERE CURRENT OF " + rs.getCursorName();
        default:
          return "DELETE FROM " + table + " WHERE CURRENT OF " + rs.getCursorName();
      }
    }
  }

  static final class Md extends DerbyBridge
  {
    final Conn conn_;

    Md(DatabaseMetaData derby, Conn conn)
    {
      super(derby);
      conn_ = conn;
    }

    Conn conn()
    {
      return conn_;
    }

    Object own(String n, Method m, Object[] a) throws Throwable
    {
      DatabaseMetaData md = (DatabaseMetaData) target;
      switch (n)
      {
        case "getDatabaseProductName":
          // the DB2 server names itself DB2/<platform>; here the platform is the database that does the work
          return "DB2/" + md.getDatabaseProductName().toUpperCase().replace(" ", "");
        case "getDatabaseProductVersion":
          // SQLvvrrm, from the version of the database that does the work
          return String.format("SQL%02d%02d%d", md.getDatabaseMajorVersion(), md.getDatabaseMinorVersion(),
              Integer.parseInt(md.getDatabaseProductVersion().split("[.]")[2].replaceAll("\\D.*", "")) % 10);
        case "getDriverName":
          return "DB2 driver stand-in over " + md.getDriverName();
        case "getURL":
          // Only the database name goes into this URL, so any host and port used to connect are
          // not part of it.
          return "jdbc:db2:" + conn_.databaseName_;
        case "supportsSQLRowsetCursors":
          return false;
        case "getConnection":
          return conn_.self;
        default:
          return PASS;
      }
    }
  }

  /** What a prepare of the statement learned, from Derby's parameter and result metadata. */
  static final class StatementInfo implements DBPreparedStatementInfoInterface
  {
    private final String[] sql_;
    private final SQLJColumnMetaData parameters_;
    private final SQLJColumnMetaData columns_;

    StatementInfo(String[] sql, java.sql.ParameterMetaData pmd, ResultSetMetaData rsmd) throws SQLException
    {
      sql_ = sql;
      parameters_ = pmd == null ? null : describe(pmd.getParameterCount(), pmd, null);
      columns_ = rsmd == null ? null : describe(rsmd.getColumnCount(), null, rsmd);
    }

    private static SQLJColumnMetaData describe(int count, java.sql.ParameterMetaData pmd, ResultSetMetaData rsmd) throws SQLException
    {
      SQLJColumnMetaData md = new SQLJColumnMetaData(count);
      md.isDescribed = true;
      md.isArray = new boolean[count];
      for (int i = 0; i < count; i++)
      {
        int jdbcType = pmd != null ? pmd.getParameterType(i + 1) : rsmd.getColumnType(i + 1);
        md.sqlPrecisions[i] = pmd != null ? pmd.getPrecision(i + 1) : rsmd.getPrecision(i + 1);
        md.sqlScales[i] = pmd != null ? pmd.getScale(i + 1) : rsmd.getScale(i + 1);
        md.nullables[i] = (pmd != null ? pmd.isNullable(i + 1) : rsmd.isNullable(i + 1)) != ResultSetMetaData.columnNoNulls;
        md.sqlTypes[i] = Catalog.db2Type(jdbcType) + (md.nullables[i] ? 1 : 0);
        md.sqlLengths[i] = md.sqlPrecisions[i];
        md.sqlCcsids[i] = Catalog.isCharacter(jdbcType) ? 1208 : 0;
        md.sqlNames[i] = rsmd != null ? rsmd.getColumnName(i + 1) : null;
        md.sqlLabels[i] = rsmd != null ? rsmd.getColumnLabel(i + 1) : null;
        md.sqlxParmmodes[i] = (short) (pmd != null ? pmd.getParameterMode(i + 1) : 0);
      }
      return md;
    }

    public String[] getSQLString()
    {
      return sql_;
    }

    public String getPrepareAttributes()
    {
      return null;
    }

    public SQLJColumnMetaData getDBParameterMetaData()
    {
      return parameters_;
    }

    public SQLJColumnMetaData getDBResultSetMetaData()
    {
      return columns_;
    }

    public HashMap<String, int[]> getNamedParameterMarkerMap()
    {
      return null;
    }
  }
}
