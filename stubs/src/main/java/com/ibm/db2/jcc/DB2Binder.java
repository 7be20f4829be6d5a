// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Binds a package: each statement (in the server's bound form, see Catalog.dynamicForm) is prepared on the database (one that doesn't prepare fails the bind, as on a
 * server; a positioned UPDATE or DELETE against the query of the package that declares its cursor) and the package
 * (collection, name, version, consistency token, isolation, sections and their SQL) is
 * recorded in the catalog (see Catalog). Bind properties read: isolationLevel (1 UR, 2 CS, 3 RS, 4 RR; default 2),
 * bindPackageCreationControl (0 no package on error, the default; 1 check only; 2 package of the statements that
 * prepared), bindObjectExistenceRequired (false: a statement whose table or other object does not exist yet is
 * bound with a warning), defaultQualifierName (schema of unqualified names), packageOwnerIdentifier and
 * packageReplacementAllowed (false: an existing package is not replaced). Errors come as one SQLException chain, each with the number of its statement.
 */
public class DB2Binder
{
  private static final String[] ISOLATIONS = { "UR", "CS", "RS", "RR" };
  private static final Pattern CURRENT_OF = Pattern.compile("(?is).*\\bWHERE\\s+CURRENT\\s+OF\\s+(\"[^\"]+\"|[\\w@#$]+)\\s*");

  public DB2Binder()
  {
  }

  public void bindPackage(String collection, String packageName, byte[] consistencyToken, String version, Properties bindOptions,
      int[] sectionNumbers, String[] statements, SQLJColumnMetaData[] hostVariables, DB2Connection connection) throws SQLException
  {
    Properties options = bindOptions == null ? new Properties() : bindOptions;
    int isolation = Integer.parseInt(options.getProperty("isolationLevel", "2").trim());
    if (isolation < 1 || isolation > 4)
      throw new DB2SqlException("Isolation level " + isolation + " is not valid.", "42615", -104, null, new DBBindDiagnostics(0, null));
    String control = options.getProperty("bindPackageCreationControl", "0").trim();
    boolean existenceRequired = !"false".equalsIgnoreCase(options.getProperty("bindObjectExistenceRequired"));
    Connection derby = DerbyBridge.derby(connection);
    String qualifier = options.getProperty("defaultQualifierName") == null ? null : Catalog.name(options.getProperty("defaultQualifierName"));
    String owner = options.getProperty("packageOwnerIdentifier", derby.getMetaData().getUserName());
    if ("false".equalsIgnoreCase(options.getProperty("packageReplacementAllowed")) && Catalog.exists(derby, collection, packageName))
      throw new DB2SqlException("The package \"" + collection + "." + packageName + "\" already exists.", "42710", -719, null,
          new DBBindDiagnostics(0, null));
    String schemaBefore;
    try
    {
      schemaBefore = Catalog.setSchema(derby, qualifier);
    }
    catch (SQLException e)
    {
      throw new DB2SqlException(e.getMessage(), e.getSQLState(), -Math.abs(e.getErrorCode()), e, new DBBindDiagnostics(0, null));
    }
    try
    {
      prepareAndRecord(collection, packageName, consistencyToken, version, isolation, control, existenceRequired, owner, qualifier,
          sectionNumbers, statements, connection, derby);
    }
    finally
    {
      Catalog.setSchema(derby, schemaBefore);
    }
  }

  private void prepareAndRecord(String collection, String packageName, byte[] consistencyToken, String version, int isolation,
      String control, boolean existenceRequired, String owner, String qualifier, int[] sectionNumbers, String[] statements,
      DB2Connection connection, Connection derby) throws SQLException
  {

    String[] bound = new String[statements.length];
    int[] sections = new int[statements.length];
    SQLException errors = null;
    for (int i = 0; i < statements.length; i++)
    {
      sections[i] = sectionNumbers != null && i < sectionNumbers.length ? sectionNumbers[i] : i + 1;
      if (statements[i] == null || statements[i].trim().length() == 0)
        continue; // a reserved section
      DBBindDiagnostics where = new DBBindDiagnostics(i + 1, statements[i]);
      try
      {
        // Statements are checked by Derby's parser and catalog, so SQL that DB2 accepts but Derby
        // does not fails the bind here.
        String sql = Catalog.toDerby(derby, Catalog.dynamicForm(statements[i])[0]);
        PreparedStatement cursor = openCursor(derby, sql, statements);
        try
        {
          derby.prepareStatement(sql).close();
        }
        finally
        {
          if (cursor != null)
            cursor.close();
        }
        bound[i] = statements[i];
      }
      catch (SQLException e)
      {
        if (!existenceRequired && isMissingObject(e))
        {
          bound[i] = statements[i];
          // The warning carries SQLCODE +204 as on a server, but its SQLSTATE and message are
          // Derby's.
          DerbyBridge.addWarning(connection, new DB2SqlWarning(e.getMessage(), e.getSQLState(), 204, e, where));
          continue;
        }
        SQLException error = new DB2SqlException(e.getMessage(), e.getSQLState(), -Math.abs(e.getErrorCode()), e, where);
        if (errors == null)
          errors = error;
        else
          errors.setNextException(error);
      }
    }
    if ("1".equals(control) || (errors != null && !"2".equals(control)))
    {
      if (errors != null)
        throw errors;
      return;
    }
    Catalog.bind(derby, collection, packageName, version, consistencyToken, ISOLATIONS[isolation - 1], owner, qualifier, sections,
        bound);
    if (errors != null)
      throw errors;
  }

  /**
   * For a positioned UPDATE or DELETE, the query of the package that declares its cursor, open on Derby under that
   * cursor name (its parameters null), so that the statement is checked against that query as the server binds it;
   * null if the statement is not positioned or no statement of the package declares its cursor.
   */
  private static PreparedStatement openCursor(Connection derby, String sql, String[] statements) throws SQLException
  {
    Matcher m = CURRENT_OF.matcher(sql);
    if (!m.matches())
      return null;
    for (String statement : statements)
    {
      String[] query = statement == null ? null : Catalog.dynamicForm(statement);
      if (query == null || query[1] == null || !Catalog.name(query[1]).equals(Catalog.name(m.group(1))))
        continue;
      PreparedStatement ps = derby.prepareStatement(Catalog.toDerby(derby, query[0]));
      try
      {
        ps.setCursorName(Catalog.name(query[1]));
        for (int p = 1; p <= ps.getParameterMetaData().getParameterCount(); p++)
          ps.setNull(p, ps.getParameterMetaData().getParameterType(p));
        ps.executeQuery();
        return ps;
      }
      catch (SQLException e)
      {
        ps.close();
        throw e;
      }
    }
    return null;
  }

  /** Derby's states for a table, view, schema, column or routine that doesn't exist. */
  private static boolean isMissingObject(SQLException e)
  {
    String state = e.getSQLState();
    return "42X05".equals(state) || "42Y07".equals(state) || "42X04".equals(state) || "42Y03".equals(state)
        || "42X14".equals(state);
  }
}
