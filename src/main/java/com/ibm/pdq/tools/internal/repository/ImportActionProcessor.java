/*
 * Imports a file into the repository as a new runtime group version. processAction checks through
 * ManageRepositoryUtility that the id and version pair is not already stored, then streams the
 * named file to RuntimeGroupManager.importData. A pair that already exists yields FAILURE with a
 * reason instead of being overwritten.
 */
package com.ibm.pdq.tools.internal.repository;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.ManagerFactory;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroupManager;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.PureQueryUtility.UtilityResult;
import com.ibm.pdq.tools.internal.PureQueryUtility.UtilityResultType;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;

public class ImportActionProcessor extends DefaultActionProcessor
{
    @Override
    public UtilityResult processAction(PossibleArgs action, ArtifactOptionsSet options, Connection connection, String schemaName, RepositoryVersion repositoryVersion,  PrintWriter printWriter) 
	    throws MetadataException, IOException, FileNotFoundException
    {
	UtilityResult utilityResult = null;

	String runtimeGroupId = options.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_ID);
	String runtimeGroupVersion = options.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_VERSION);
	String file = options.getOptionOrArtifactSingleValue(PossibleArgs.FILE);

	RuntimeGroupManager rgm = ManagerFactory.getRuntimeGroupManager(connection, schemaName);
	InputStream inputStream = null;			
	// Import is allowed only for an absent pair, the reverse of the extract check, so existing
	// versions are never replaced through this path.
	if (ManageRepositoryUtility.runtimeGroupVersionExists(runtimeGroupId, runtimeGroupVersion, rgm) == false)
	{
	    File importFile = new File(file);
	    try
	    {
		inputStream = new FileInputStream(importFile);
		rgm.importData(runtimeGroupId, runtimeGroupVersion, inputStream);
		return new UtilityResult(UtilityResultType.SUCCESS);
	    }
	    finally
	    {
		// Closes the stream whether importData returns or throws; if the file could not be opened,
		// the stream is still null and the FileNotFoundException propagates.
		if (inputStream != null)
		{
		    inputStream.close();
		}
	    }
	}
	// Reached only when the pair already exists.
	utilityResult = new UtilityResult(UtilityResultType.FAILURE);
	utilityResult.reason = Messages.getText("MSG_ERROR_RUNTIMEGROUP_VERSION_FOUND", runtimeGroupId, runtimeGroupVersion);
	return utilityResult;
    }
}
