/*
 * Deactivates every version of a runtime group. The group id comes from the options, and a
 * RuntimeGroupManager is obtained for the connection and schema. SKIP with a localized reason is
 * returned when the group does not exist or is not active. Otherwise deactivateAllVersions is
 * called and SUCCESS is returned.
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

public class DeactivateActionProcessor extends DefaultActionProcessor
{
  @Override
  public PureQueryUtility.UtilityResult processAction(PossibleArgs action, ArtifactOptionsSet options, Connection conn, String schema, RepositoryVersion repositoryVersion, 
      PrintWriter outputConsole) throws MetadataException
  {
    PureQueryUtility.UtilityResult utilityResult = null;
    String runtimeGroupId = options.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_ID);
    RuntimeGroupManager rgm = ManagerFactory.getRuntimeGroupManager(conn, schema);

    // Existence is checked first, so for a missing group the not-found reason is reported instead
    // of the not-active one.
    if (ManageRepositoryUtility.runtimeGroupExists(runtimeGroupId, rgm))
    {
      if (ManageRepositoryUtility.isRuntimeGroupActive(runtimeGroupId, rgm))
      {
        // This method issues no commit or rollback after deactivating.
        rgm.deactivateAllVersions(runtimeGroupId);
        utilityResult = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SUCCESS);
        return utilityResult;
      }
      else
      {
        utilityResult = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SKIP);
        utilityResult.reason = Messages.getText("RUNTIME_GROUP_NOT_ACTIVATED", runtimeGroupId);
        return utilityResult;
      }
    }
    else
    {
      utilityResult = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SKIP);
      utilityResult.reason = Messages.getText("MSG_ERROR_RUNTIMEGROUP_NOT_FOUND", runtimeGroupId);
      return utilityResult;
    }
  }
}
