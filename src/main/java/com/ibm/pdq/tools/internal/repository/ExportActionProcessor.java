/*
 * Exports one version of a runtime group from the repository to the file named by the FILE option.
 * The group and version are checked first. The output file is created only when they exist, and it
 * is closed in finally even if the export throws. A missing version yields FAILURE with a
 * not-found message, and no file is created.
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;

public class ExportActionProcessor extends DefaultActionProcessor
{
	@Override
	public PureQueryUtility.UtilityResult processAction(PossibleArgs action, ArtifactOptionsSet options,
			Connection dbcon, String schema, RepositoryVersion currentVersion, PrintWriter outputWriter) throws MetadataException, IOException, FileNotFoundException
	{
		PureQueryUtility.UtilityResult result = null;
		String runtimeGroupId = options.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_ID);
		String runtimeGroupVersion = options.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_VERSION);
		String file = options.getOptionOrArtifactSingleValue(PossibleArgs.FILE);

		RuntimeGroupManager rgm = ManagerFactory.getRuntimeGroupManager(dbcon, schema);

		OutputStream outputStream = null;

		// The existence check comes before opening the stream, so an unknown group or version
		// never creates or truncates the target file.
		if( ManageRepositoryUtility.runtimeGroupVersionExists(runtimeGroupId, runtimeGroupVersion,rgm) ){
			File exportFile = new File(file);
			try
			{
				outputStream = new FileOutputStream(exportFile);
				rgm.export(runtimeGroupId, runtimeGroupVersion, outputStream);
				result = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SUCCESS);
			}
			finally
			{
				// The null check covers a FileOutputStream constructor that threw before the
				// stream was assigned.
				if (outputStream != null)
				{
					outputStream.close();
				}
			}			
		}else{
			result = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.FAILURE);
			result.reason = Messages.getText("MSG_ERROR_RUNTIMEGROUP_VERSION_NOT_FOUND",runtimeGroupId,runtimeGroupVersion);
		}

		return result;
	}	

}
