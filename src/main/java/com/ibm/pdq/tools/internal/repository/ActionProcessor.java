/*
 * Contract for carrying out one repository action against a database connection and schema,
 * reporting the outcome as a UtilityResult. Implementations may throw any exception.
 */
package com.ibm.pdq.tools.internal.repository;

import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.PrintWriter;
import java.sql.Connection;

public interface ActionProcessor 
{
  public PureQueryUtility.UtilityResult processAction(PossibleArgs action, ArtifactOptionsSet args, Connection conn, String schema, RepositoryVersion repositoryVersion, 
      PrintWriter outputConsole) throws Exception;
  
  /**
   * Variant that also receives a second connection for the incremental repository alongside the
   * primary one.
   */
  public PureQueryUtility.UtilityResult processAction(PossibleArgs action, ArtifactOptionsSet args, Connection conn, Connection incrementalConn, String schema, RepositoryVersion repositoryVersion, 
      PrintWriter outputConsole) throws Exception;
}
