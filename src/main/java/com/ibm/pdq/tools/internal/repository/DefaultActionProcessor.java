/*
 * Base action processor that the concrete processors extend. The six-argument form forwards to the
 * seven-argument form with a null incremental connection. The seven-argument form returns FAILURE,
 * so an action whose processor overrides neither form reports failure.
 */
package com.ibm.pdq.tools.internal.repository;

import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.PrintWriter;
import java.sql.Connection;

public class DefaultActionProcessor implements ActionProcessor 
{
  public PureQueryUtility.UtilityResult processAction(PossibleArgs action, ArtifactOptionsSet args, Connection conn, String schema, RepositoryVersion repositoryVersion, 
      PrintWriter outputConsole) throws Exception
  {
    // Subclasses that override only this six-argument form never reach the seven-argument form
    // through it.
    PureQueryUtility.UtilityResult utilityResult = processAction(action, args, conn, null, schema, repositoryVersion, outputConsole);
        
    return utilityResult;
  }
  
  public PureQueryUtility.UtilityResult processAction(PossibleArgs action, ArtifactOptionsSet args, Connection conn, Connection incrementalConn, String schema, RepositoryVersion repositoryVersion, 
      PrintWriter outputConsole) throws Exception
  {
    // FAILURE is returned with no reason set, and both connections go unused.
    return new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.FAILURE);   
  }
}
