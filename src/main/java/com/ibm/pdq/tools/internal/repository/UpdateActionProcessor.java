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
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * This class is used by pureQuery utility for processing update action command. 
 * It updates a runtime group with a contact information or properties files or pureQuery XML data.
 *
 */
public class UpdateActionProcessor extends DefaultActionProcessor {
	
	/**
	 * Updates a runtime group in the repository by appending data from the specified files 
	 * as specified by the appropriate command line options.
	 * @param action The PossibleArgs enum corresponding to the command line action
	 * @param options Command line options for the pureQuery utility
	 * @param connection Connection used for looking up repository data
	 * @param schemaName Schema where repository is located
	 * @param repositoryVersion The RepositoryVersion of the repository
	 * @param printWriter PrintWriter where messages are written to
	 * @return The UtilityResult value of SUCCESS for successful execution and SKIP if the runtime group version does not exist
	 * @throws MetadataException if there is a problem reading repository
	 * @throws IOException if input file cannot be opened
	 * @throws FileNotFoundException if input file cannot be found
	 * @throws SQLException if there is an error reading from the database
	 */
	@Override
	public PureQueryUtility.UtilityResult processAction(PossibleArgs action, ArtifactOptionsSet options,
			Connection connection, String schemaName, RepositoryVersion repositoryVersion,
			PrintWriter printWriter)
			throws MetadataException, IOException, FileNotFoundException,
			SQLException {

	    PureQueryUtility.UtilityResult utilityResult = null;

		utilityResult = updateRuntimeGroup(options, connection, schemaName, repositoryVersion, printWriter );

		return utilityResult;
	}
	
	private PureQueryUtility.UtilityResult updateRuntimeGroup(ArtifactOptionsSet options, Connection connection, String schemaName, RepositoryVersion repositoryVersion,  PrintWriter outputWriter) throws MetadataException, IOException, FileNotFoundException, SQLException
	{
		PureQueryUtility.UtilityResult utilityResult = null;
		// Get all the command line options, some of them may be overridden if a config file is specified, there
		// is logic in the ArtifactOptionsSet that is used to get the option value and any overrides applied  
        String runtimeGroupId = options.getOptionOrArtifactSingleValue( PossibleArgs.RUNTIME_GROUP_ID );
		String runtimeGroupVersion = options.getOptionOrArtifactSingleValue( PossibleArgs.RUNTIME_GROUP_VERSION );
		String contactInformation = options.getOptionOrArtifactSingleValue( PossibleArgs.CONTACT_INFORMATION );
		String pdqPropFile = options.getOptionOrArtifactSingleValue( PossibleArgs.PUREQUERY_PROPERTIES );
		String pdqCaptureXmlFile = options.getOptionOrArtifactSingleValue( PossibleArgs.PUREQUERY_XML_FILE );
		String bindPropFile = options.getOptionOrArtifactSingleValue( PossibleArgs.OPTIONS_FILE_FORBIND );
		String genPropFile = options.getOptionOrArtifactSingleValue( PossibleArgs.OPTIONS_FILE_FORCONFIGURE );
		String inputDir = options.getOptionOrArtifactSingleValue( PossibleArgs.INPUT_DIRECTORY );
		// A trailing separator is added here, so getInputFilename never adds a second one.
		if(inputDir != null && !inputDir.endsWith(File.separator)){
			inputDir = inputDir + File.separator;
		}
		RuntimeGroupManager rgm = ManagerFactory.getRuntimeGroupManager(connection, schemaName);
        // Nothing is written unless this exact group name and version exist. Otherwise the result
        // is SKIP with a reason, not an error.
        if( ManageRepositoryUtility.runtimeGroupVersionExists(runtimeGroupId, runtimeGroupVersion, rgm) ) {
			
        	// warn the user about any options not supported for OPM repository
			if( ManageRepositoryUtility.isOPMRepository(repositoryVersion) ) {
		        ManageRepositoryUtility.validateOptionForOPM(contactInformation, PossibleArgs.CONTACT_INFORMATION, outputWriter);
		        ManageRepositoryUtility.validateOptionForOPM(pdqPropFile, PossibleArgs.PUREQUERY_PROPERTIES, outputWriter);
		        ManageRepositoryUtility.validateOptionForOPM(bindPropFile, PossibleArgs.OPTIONS_FILE_FORBIND, outputWriter);
		        ManageRepositoryUtility.validateOptionForOPM(genPropFile, PossibleArgs.OPTIONS_FILE_FORCONFIGURE, outputWriter);
			}

			// OPM repository does not support the contact information option, 
			// so it is only set for other repositories.
	        if( ! ManageRepositoryUtility.isOPMRepository(repositoryVersion) ) {
				rgm.setContact( runtimeGroupId, runtimeGroupVersion, contactInformation );
			}
			//Add pureQuery runtime properties, bind properties, configure properties and pureQuery XMLs to runtime group
	        ManageRepositoryUtility.addPureQueryData(runtimeGroupId, runtimeGroupVersion, 
					pdqPropFile, pdqCaptureXmlFile, bindPropFile, genPropFile, inputDir, rgm, repositoryVersion);
			// The commit comes only after the contact and all member files have been stored. If an
			// earlier step throws, this method does not commit.
			connection.commit();
			connection.rollback();
		}
        //If runtime group id and version does not exist then skip.
        else {
            utilityResult = new PureQueryUtility.UtilityResult( PureQueryUtility.UtilityResultType.SKIP );
            utilityResult.reason = Messages.getText( "MSG_ERROR_RUNTIMEGROUP_VERSION_NOT_FOUND", runtimeGroupId, runtimeGroupVersion );
            return utilityResult;
        }

		return new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SUCCESS);

	}

}
