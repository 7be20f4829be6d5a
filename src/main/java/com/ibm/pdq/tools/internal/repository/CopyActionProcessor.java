/*
 * Copies one version of a runtime group to a new version of the same group. The group id, source
 * version and target version are read from the options. When no source version is given, the
 * source defaults to the group's active version. A SKIP result with a localized reason is returned
 * when the group, the source version or an active version is missing, or when the target version
 * already exists. Otherwise the RuntimeGroupManager performs the copy and SUCCESS is returned.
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

public class CopyActionProcessor extends DefaultActionProcessor
{
  @Override
  public PureQueryUtility.UtilityResult processAction(PossibleArgs action, ArtifactOptionsSet options, Connection conn, String schema, RepositoryVersion repositoryVersion, 
      PrintWriter outputConsole) throws MetadataException
  {
    PureQueryUtility.UtilityResult utilityResult = null;
    // Any of these three values is null when the option was not specified.
    String runtimeGroupId = options.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_ID);
    String sourceVersion = options.getOptionOrArtifactSingleValue(PossibleArgs.SOURCE_VERSION);
    String targetVersion = options.getOptionOrArtifactSingleValue(PossibleArgs.TARGET_VERSION);
    RuntimeGroupManager rgm = ManagerFactory.getRuntimeGroupManager(conn, schema);

    // With no source version given, the group must exist and have an active version, which then
    // becomes the source.
    if (sourceVersion == null)
    {
      if (!ManageRepositoryUtility.runtimeGroupExists(runtimeGroupId, rgm))    
      {
        utilityResult = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SKIP);
        utilityResult.reason = Messages.getText("MSG_ERROR_RUNTIMEGROUP_NOT_FOUND", runtimeGroupId);
        return utilityResult;
      }
      
      String activeVersion = ManageRepositoryUtility.getActiveVersion(runtimeGroupId, rgm);
        
      if (activeVersion == null)
      {
        utilityResult = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SKIP);
        utilityResult.reason = Messages.getText("MSG_ERROR_ACTIVE_VERSION_NOT_FOUND", runtimeGroupId);
        return utilityResult;
      }
      else
        sourceVersion = activeVersion;
    }
    else     
    {
      // An explicit source version is checked directly, without a separate group-existence check.
      if (!ManageRepositoryUtility.runtimeGroupVersionExists(runtimeGroupId, sourceVersion, rgm))
      {
        utilityResult = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SKIP);
        utilityResult.reason = Messages.getText("MSG_ERROR_RUNTIMEGROUP_VERSION_NOT_FOUND", runtimeGroupId, sourceVersion);
        return utilityResult;
      }
    }
   
    // The target check runs only after the source is resolved, so the copy is reached only when
    // the target version is absent.
    if (ManageRepositoryUtility.runtimeGroupVersionExists(runtimeGroupId, targetVersion, rgm))
    {
      utilityResult = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SKIP);
      utilityResult.reason = Messages.getText("MSG_ERROR_RUNTIMEGROUP_VERSION_FOUND", runtimeGroupId, targetVersion);
      return utilityResult;    
    }
    
    // Source and target use the same group id; only the version differs. This method issues no
    // commit or rollback itself.
    rgm.copy(runtimeGroupId, sourceVersion, runtimeGroupId, targetVersion);
    utilityResult = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SUCCESS);
    return utilityResult;
  }
}
