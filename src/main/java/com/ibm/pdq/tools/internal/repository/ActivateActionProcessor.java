/*
 * Sets a named version of a runtime group as the active one in the repository, once it has checked
 * that this version exists. The group id and version come from the options, and a runtime group
 * manager is built on the given connection and schema. A version that is not found ends the action
 * as SKIP with a reason message rather than as an error, and the repository is left unchanged.
 */
package com.ibm.pdq.tools.internal.repository;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.ManagerFactory;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroupManager;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.PrintWriter;
import java.sql.Connection;

/**
 * Makes a version of a runtime group the active one (the others of the group become inactive),
 * but only when that version exists.
 */
public class ActivateActionProcessor extends DefaultActionProcessor
{
  @Override
  public PureQueryUtility.UtilityResult processAction(PossibleArgs action, ArtifactOptionsSet options, Connection conn, String schema, RepositoryVersion repositoryVersion,
      PrintWriter outputConsole) throws MetadataException
  {
    // Either value may come from an option or from an artifact, and the same pair goes to both the
    // existence check and setActiveVersion.
    String runtimeGroupId = options.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_ID);
    String runtimeGroupVersion = options.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_VERSION);
    RuntimeGroupManager rgm = ManagerFactory.getRuntimeGroupManager(conn, schema);

    // The check comes before setActiveVersion, so an unknown id or version yields SKIP with
    // MSG_ERROR_RUNTIMEGROUP_VERSION_NOT_FOUND instead of an attempt to activate it.
    if (!ManageRepositoryUtility.runtimeGroupVersionExists(runtimeGroupId, runtimeGroupVersion, rgm))
    {
      PureQueryUtility.UtilityResult utilityResult = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SKIP);
      utilityResult.reason = Messages.getText("MSG_ERROR_RUNTIMEGROUP_VERSION_NOT_FOUND", runtimeGroupId, runtimeGroupVersion);
      return utilityResult;
    }
    rgm.setActiveVersion(runtimeGroupId, runtimeGroupVersion);
    return new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SUCCESS);
  }
}
