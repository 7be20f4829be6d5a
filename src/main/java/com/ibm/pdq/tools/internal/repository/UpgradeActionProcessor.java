package com.ibm.pdq.tools.internal.repository;

import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.ManagerFactory;
import com.ibm.pdq.runtime.internal.repository.api.RepositorySetupManager;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryVersionImpl;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.RepositorySetupException;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.PureQueryUtility.UtilityResult;
import com.ibm.pdq.tools.internal.PureQueryUtility.UtilityResultType;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The specialized action processor for upgrade action on schema
 */
public class UpgradeActionProcessor extends DefaultActionProcessor 
{
	/* 
	 * (non-Javadoc)
	 * @see com.ibm.pdq.tools.internal.repository.DefaultActionProcessor#processAction(com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs, com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet, java.sql.Connection, java.lang.String, com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion, java.io.PrintWriter)
	 */
	@Override
	public UtilityResult processAction(PossibleArgs action, ArtifactOptionsSet options, Connection connection,
		String schemaName, RepositoryVersion repositoryVersion, PrintWriter outputWriter) throws MetadataException, IOException, RepositorySetupException, SQLException
	{
		// Stays null unless the UPGRADE option names REPOSITORY, so callers receive null for any
		// other upgrade value.
		UtilityResult utilityResult = null;
		
		PossibleArgs.PredefinedOptionValues upgradeAction = options.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.UPGRADE);
		
		if (upgradeAction != null && PossibleArgs.PredefinedOptionValues.REPOSITORY.compareTo(upgradeAction) == 0)
		{
			utilityResult = upgradeRepository(
				options,
				connection,
				schemaName,
				outputWriter);
		}

		return utilityResult;
	}

	/**
	 * Method to process the upgradeRepository action
	 * 
	 * @param options The options from the command-line
	 * @param conn The connection used by the command
	 * @param schemaName The schema name for the command
	 * @param outputConsole The output writer connected to the console
	 * 
	 * @return A structure identifying the result of the action
	 */
	private UtilityResult upgradeRepository(ArtifactOptionsSet options, Connection conn, String schemaName, PrintWriter outputConsole) 
		throws MetadataException, IOException, RepositorySetupException, SQLException
	{
		// This routine upgrades the repository
		RepositoryVersion rv;
		DatabaseMetaData dbMD;
		boolean isIDS = false;
		String databaseProductName = null;

		UtilityResult utilityResult = null;;
		// The connection is prepared for the schema before the setup manager is built from it.
		ManagerFactory.prepareConnection(conn,false,schemaName);
		RepositorySetupManager setupManager = ManagerFactory.getRepositorySetupManager(conn);

		// Get the repository version
		rv = setupManager.getRepositoryVersion(schemaName);

		// Get the database meta data
		dbMD = conn.getMetaData();
		try {
			// Upper-casing lets the prefix checks match the product name whatever its case.
			databaseProductName = dbMD.getDatabaseProductName().toUpperCase(); 
			isIDS = (   databaseProductName.startsWith("INFORMIX") || 
					    databaseProductName.startsWith("IDS")         );
		} catch (SQLException e) {/* eat the SQLException - isIDS remains false*/};

		// A null version means no repository exists in the schema, which is reported as MR_SKIP
		// instead of an error.
		if (rv == null)
		{
			// Skip repository upgrade if the repository does not exist
			String url = dbMD.getURL();
			// Passwords are masked before the URL goes into the message.
			url = StaticProfileConstants
				.maskJdbcURLPasswords(url);
			utilityResult = new UtilityResult(UtilityResultType.MR_SKIP);
			utilityResult.reason = Messages.getText("ERR_REPOSITORY_DOES_NOT_EXIST", url, schemaName, PossibleArgs.REPOSITORY_SCHEMA);			
			return utilityResult;
		}
		// The stored version is rebuilt under the fixed "com.ibm.pureQuery" name so that only
		// version, release and mod take part in the comparison.
		RepositoryVersionImpl tempRV = new RepositoryVersionImpl("com.ibm.pureQuery", rv.getVersion(), rv.getRelease(), rv.getMod());
		// Zero means versions match; negative means the repository is newer than this code (for
		// example current 2.1.0 against stored 2.2.0). Only a positive result reaches the upgrade.
		int compareResult = RepositoryVersion.currentVersion.compareTo(tempRV);
		if( compareResult == 0)
		{
			// Skip upgrade if the versions match
			utilityResult = new UtilityResult(UtilityResultType.SKIP);
			// The version is shown as "version.release.mod", for example "2.1.0".
			utilityResult.reason = Messages.getText("MSG_MANAGEREPOSITORY_CURRENT_VERSION", "" + rv.getVersion() + "." + rv.getRelease() + "." + rv.getMod());
			return utilityResult;
		}
		else if (compareResult < 0)
		{
			// The repository is of a newer version than the binaries - skip the upgrade
			utilityResult = new UtilityResult(UtilityResultType.SKIP);
			utilityResult.reason = Messages.getText("MSG_MANAGEREPOSITORY_NEWER_VERSION", "" + rv.getVersion() + "." + rv.getRelease() + "." + rv.getMod(),
			"" + RepositoryVersion.currentVersion.getVersion() + "." + RepositoryVersion.currentVersion.getRelease() + "." + RepositoryVersion.currentVersion.getMod()
			);
			return utilityResult;
		}

		// Script containing the DDL statement that will be used
		Writer fileWriter = null;
		List<String> ddlStatements = null;
		// false = DDL upgrade generated but NOT executed
		boolean forExecution = true;

		String scriptFile = options.getOptionOrArtifactSingleValue(PossibleArgs.GENERATE_SCRIPT_ONLY);

		// Giving a script file switches to generate-only mode: the DDL is collected into
		// ddlStatements and written out, not executed.
		if (scriptFile != null)
		{
			forExecution = false;
			// The file is created or truncated here, before any DDL is generated.
			fileWriter = new FileWriter(scriptFile);
			ddlStatements = new ArrayList<String>();
		} 
			
		// ddlStatements and fileWriter stay null when forExecution is true; they are only filled
		// in script mode.
		utilityResult = setupManager.getScriptOrExecuteRepositoryUpgrade(schemaName,
			rv,
			dbMD,
			isIDS, 
			forExecution,
			ddlStatements, 
			outputConsole);
		
		// Statement terminators are added before the collected DDL is written to the script.
		if (!forExecution)
		{
			// Write the generated DDL statements to the script file
			ManageRepositoryUtility.writeCommandScript(
			setupManager.addStmtTerminator(ddlStatements),
			fileWriter,
			dbMD);
		}

		return utilityResult;
	}
}
