/*
 * Stand-in for the SQL editor's script job: run() executes the script's statements, one after the
 * other, on the given connection (statements with host variables are the editor's and are not
 * run here).
 */
package com.ibm.datatools.sqlxeditor.execute;

import com.ibm.datatools.sqlxeditor.util.SQLXVariable;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.sqltools.result.OperationCommand;

public class SQLExecuteScriptJob implements Runnable
{
  private final List<String> statements;
  private final Connection connection;
  private final boolean stopOnException;
  private final OperationCommand command;
  private List<SQLXVariable> variables;

  public SQLExecuteScriptJob (String name, IConnectionProfile profile, String destination, String jobName,
      List<String> statements, List<String> statementsWithHostVariables, Connection connection, boolean stopOnException)
  {
    this.statements = statements;
    this.connection = connection;
    this.stopOnException = stopOnException;
    this.command = new OperationCommand(OperationCommand.ACTION_EXECUTE, String.valueOf(statements), jobName,
        profile == null ? null : profile.getName(), null);
  }

  public void setVariableList (List<SQLXVariable> variables)
  {
    this.variables = variables;
  }

  public OperationCommand getOperationCommand ()
  {
    return command;
  }

  public void run ()
  {
    for (String sql : statements) {
      try {
        Statement stmt = connection.createStatement();
        try {
          stmt.execute(sql);
        }
        finally {
          stmt.close();
        }
      }
      catch (SQLException e) {
        if (stopOnException) return;
      }
    }
  }
}
