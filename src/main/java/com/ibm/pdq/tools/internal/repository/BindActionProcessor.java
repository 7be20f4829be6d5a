/*
 * Binds the static packages for the given schema and repository version, or, when a script file is
 * named, writes the same bind commands to that file instead of running them. Both branches use a
 * RepositorySetupManager built on the connection and report SUCCESS, and a failure reaches the
 * caller as an exception.
 */
package com.ibm.pdq.tools.internal.repository;

import com.ibm.pdq.runtime.internal.repository.api.ManagerFactory;
import com.ibm.pdq.runtime.internal.repository.api.RepositorySetupManager;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.Connection;

/**
 * Binds the static packages of the repository's own data access, or writes the bind commands to
 * the script file given by -generateScriptOnly.
 */
public class BindActionProcessor extends DefaultActionProcessor
{
  @Override
  public PureQueryUtility.UtilityResult processAction(PossibleArgs action, ArtifactOptionsSet options, Connection conn, String schema, RepositoryVersion repositoryVersion,
      PrintWriter outputConsole) throws Exception
  {
    // A null value means the option was not given, so the packages are bound directly. With a file
    // name, nothing is bound on the connection and only the script is written.
    String scriptFile = options.getOptionOrArtifactSingleValue(PossibleArgs.GENERATE_SCRIPT_ONLY);
    RepositorySetupManager rsMgr = ManagerFactory.getRepositorySetupManager(conn);
    if (scriptFile != null)
    {
      Writer fileWriter = new FileWriter(scriptFile);
      ManageRepositoryUtility.writeCommandScript(rsMgr.getBindStaticPackages(schema, repositoryVersion, false), fileWriter, conn.getMetaData());
      return new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SUCCESS);
    }
    // Progress goes to outputConsole, and this call passes the same false flag as the script
    // branch.
    rsMgr.bindStaticPackages(schema, repositoryVersion, false, outputConsole);
    return new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SUCCESS);
  }
}
