package com.ibm.pdq.tools.internal.repository;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.ManagerFactory;
import com.ibm.pdq.runtime.internal.repository.api.RepositorySetupManager;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.RepositorySetupException;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * This class is used by pureQuery utility for processing revoke action command. 
 * It revokes the specified privilege from the usernames. 
 *
 */
public class RevokeActionProcessor extends DefaultActionProcessor{
	
	/**
	 * Revokes privileges from the repository and generates revoke script as specified by the appropriate command line options.
	 * @param action The PossibleArgs enum corresponding to the command line action
	 * @param options Command line options for the pureQuery utility
	 * @param connection Connection used for looking up repository data
	 * @param schemaName Schema where repository is located
	 * @param repositoryVersion The RepositoryVersion of the repository
	 * @param printWriter PrintWriter where messages are written to
	 * @return The UtilityResult value of SUCCESS for successful execution
	 * @throws MetadataException if there is a problem reading repository
	 * @throws IOException if the script file cannot be written
	 * @throws RepositorySetupException if the privileges cannot be revoked
	 * @throws SQLException if there is an error reading from the database
	 */
	@Override
	public PureQueryUtility.UtilityResult processAction(PossibleArgs action, ArtifactOptionsSet options, Connection connection,
			String schemaName, RepositoryVersion repositoryVersion, PrintWriter printWriter)
			throws MetadataException, IOException,
			RepositorySetupException, SQLException {
		
		String grantees = options.getOptionValueGrantAndRevokeUsernames(PossibleArgs.REVOKE);
		String privilege = options.getOptionOrArtifactSingleValue(PossibleArgs.PRIVILEGE);		
		String accessLevel = options.getOptionOrArtifactSingleValue(PossibleArgs.ACCESS_LEVEL);
		String scriptFile = options.getOptionOrArtifactSingleValue(PossibleArgs.GENERATE_SCRIPT_ONLY);
		// Spaces are removed so that "a, b" splits into "a" and "b".
		grantees = grantees.replace(" ", "");
		grantees = grantees.trim();
		String[] granteesList = grantees.split(",");
		
		boolean isExecutePackage;
			// The privilege is compared ignoring case, and any value other than EXECUTEPACKAGE
			// takes the non-package path.
			if ( privilege.equalsIgnoreCase("EXECUTEPACKAGE") ) {
				isExecutePackage = true;
			} else {
				isExecutePackage = false;
			}

		RepositorySetupManager rsMgr = ManagerFactory.getRepositorySetupManager( connection );	

		// With a script file given, only the script is written, and no privilege is revoked on the
		// database.
		if( scriptFile != null ) {
			Writer fileWriter = new FileWriter( scriptFile );
			List<String> revokeScript = rsMgr.getGrantRevokeAccessScript(repositoryVersion, schemaName, false, accessLevel, isExecutePackage, granteesList );
            DatabaseMetaData dbMD = connection.getMetaData();		
			// writeCommandScript closes fileWriter when it finishes.
			ManageRepositoryUtility.writeCommandScript(revokeScript, fileWriter, dbMD);
			return new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SUCCESS);	
		}	
		
		rsMgr.grantRevokeAccess(repositoryVersion, schemaName, false, accessLevel, isExecutePackage, granteesList, printWriter );
		return new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SUCCESS);	
	}
}
