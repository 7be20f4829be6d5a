package com.ibm.pdq.runtime.internal.db.db2;

import com.ibm.db2.jcc.DB2PreparedStatement;
import com.ibm.db2.jcc.DB2Statement;
import com.ibm.pdq.runtime.HeterogeneousBatchKind;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Holds the state of one heterogeneous batch; the lists start as null, so code reading them must
 * expect that until a batch begins.
 */
public class HeterogeneousBatchControl
{
  /**
   * List of JCC PreparedStatements that are saved as part of a heterogeneous batch execution list.
   */
  protected ArrayList<DB2PreparedStatement> jccPstmtList_   = null;

  /**
   * List of wrapped PreparedStatements that are saved as part of a heterogeneous batch execution list.
   */
  protected ArrayList<PreparedStatement> wrappedPstmtList_   = null;

  /**
   * Holds the current batching state of the statement
   */
  protected HeterogeneousBatchKind currHeteroBatchKind_;

  /**
   * When a heterogeneous batch is started, this field holds the statement object.
   */
  protected java.sql.Statement heteroBatchStmt_ = null;

  /**
   * When a heterogeneous batch is started, this field holds the JCC statement object.
   */
  protected DB2Statement heteroBatchJccStmt_ = null;
}
