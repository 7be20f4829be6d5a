/*
 * Prints runtime groups and their versions from the repository to the output writer. Without a
 * group id, every listed group is printed as name and version, with a marker for active ones. With
 * an id, the versions of that group are printed, or FAILURE is returned if the group is unknown.
 */
package com.ibm.pdq.tools.internal.repository;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.ManagerFactory;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroup;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroupManager;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.PureQueryUtility.UtilityResult;
import com.ibm.pdq.tools.internal.PureQueryUtility.UtilityResultType;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.PrintWriter;
import java.sql.Connection;
import java.util.List;

public class ListActionProcessor extends DefaultActionProcessor {

    @Override
    public UtilityResult processAction(PossibleArgs action, ArtifactOptionsSet options, Connection connection, String schemaName, RepositoryVersion repositoryVersion,  PrintWriter printWriter) throws MetadataException {
	UtilityResult utilityResult = null;
	utilityResult = listRuntimeGroupVersions(options, connection, schemaName, printWriter);
	return utilityResult;
    }

    private UtilityResult listRuntimeGroupVersions(ArtifactOptionsSet options, Connection connection, String schemaName, PrintWriter printWriter) throws MetadataException {
	
	String runtimeGroupId = options.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_ID);
	RuntimeGroupManager rgm = ManagerFactory.getRuntimeGroupManager(connection, schemaName);
	List<RuntimeGroup> rgList = rgm.list();

	// Each line is name, two spaces, then version, for example "grp1  2", with the active marker
	// appended after one more space.
	if (runtimeGroupId == null) {
	    for (RuntimeGroup rg : rgList) {
		if (rg.isActive()) {
		    printWriter.println(rg.getName() + "  " + rg.getVersion() + " " + Messages.getText("MSG_RUNTIME_GROUP_ACTIVE"));
		} else {
		    printWriter.println(rg.getName() + "  " + rg.getVersion() );
		}
	    }
	} else {
	    // The existence check comes first so an unknown id gives a failure result with a reason
	    // instead of an empty listing; the versions come from ManageRepositoryUtility, which also
	    // receives the writer.
	    if (ManageRepositoryUtility.runtimeGroupExists(runtimeGroupId, rgm)) {
		List<String> versions = ManageRepositoryUtility.getRuntimeGroupVersions(runtimeGroupId, rgm, printWriter);
		for (String version : versions)
		    printWriter.println(runtimeGroupId + "  " + version);
		} else {
		    UtilityResult utilityResult = new UtilityResult(UtilityResultType.FAILURE);
		    utilityResult.reason = Messages.getText("MSG_ERROR_RUNTIMEGROUP_NOT_FOUND", runtimeGroupId);
		    return utilityResult;
		}
	}
	// SUCCESS is returned even when the repository holds no groups and nothing is printed.
	return new UtilityResult(UtilityResultType.SUCCESS);
    }
}
