package com.ibm.pdq.tools.internal.repository;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.ManagerFactory;
import com.ibm.pdq.runtime.internal.repository.api.RepositorySetupManager;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.manager.ConnectionManager;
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
 * The specialized action processor for verify action on schema
 */
public class VerifyActionProcessor extends DefaultActionProcessor 
{
	/* 
	 * (non-Javadoc)
	 * @see com.ibm.pdq.tools.internal.repository.DefaultActionProcessor#processAction(com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs, com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet, java.sql.Connection, java.lang.String, com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion, java.io.PrintWriter)
	 */
	@Override
	public UtilityResult processAction(PossibleArgs action, ArtifactOptionsSet options, Connection connection,
		String schemaName, RepositoryVersion repositoryVersion, PrintWriter printWriter) throws MetadataException, IOException, SQLException
	{
		// Write a verify script if an output file is specified
		UtilityResult utilityResult = null;
		// With a script file the verify statements are only written out, and the result is always
		// SUCCESS without checking the repository.
		String scriptFile = options.getOptionOrArtifactSingleValue(PossibleArgs.GENERATE_SCRIPT_ONLY);
		RepositorySetupManager rsMgr = ManagerFactory.getRepositorySetupManager(connection);
		if (scriptFile != null)
		{
			// Creating a repository verify script
			Writer fileWriter = new FileWriter(scriptFile);

			// This overload returns the verify statements as text instead of running them.
			List<String> verifyScript = rsMgr.validate(schemaName);

			DatabaseMetaData dbMD = connection.getMetaData();

			ManageRepositoryUtility.writeCommandScript(verifyScript,
				fileWriter,
				dbMD);
			return new UtilityResult(UtilityResultType.SUCCESS);
		} 

			// Verify the repository directly
			// Track any failures that are discovered
			List<String> viewErrorList = new ArrayList<String>();
			// The validate call below fills these three lists, one for each kind of missing
			// object.
			List<String> tableErrorList = new ArrayList<String>();
			List<String> columnErrorList = new ArrayList<String>();
			
			rsMgr.validate(schemaName,
				viewErrorList,
				tableErrorList,
				columnErrorList);

			// Verify the different tables to see if any errors came out.Also display the list of missing  objects for each category.
			UtilityResult viewResult = printVerifyResult(printWriter,
				viewErrorList,
				"views");

			UtilityResult tableResult = printVerifyResult(printWriter,
				tableErrorList,
				"tables");

			// All three categories are printed even after an earlier one fails, so the user sees
			// every missing object at once.
			UtilityResult columnResult = printVerifyResult(printWriter,
				columnErrorList,
				"tables columns");

			// Print a message indicating if we are doing dynamic or static processing
			ConnectionManager.ConnectionInfo ci = ConnectionManager.getConnectionInfo(connection);
			// The access-mode message is printed only for DYNAMIC or STATIC, ignoring case; any
			// other value or a null mode prints nothing.
			if (ci != null && ci.pureQueryAccessMode != null)
			{
				if (ci.pureQueryAccessMode.equalsIgnoreCase("DYNAMIC"))
				{
					printWriter.print(Messages.getText("MSG_MANAGEREPOSITORY_DYNAMIC_USED", (Object[])null));
				} else if (ci.pureQueryAccessMode.equalsIgnoreCase("STATIC")) {
					printWriter.print(Messages.getText("MSG_MANAGEREPOSITORY_STATIC_USED", (Object[])null));
				}
			}

		// The verify passes only when none of the three categories reported a missing object.
		if (viewResult.utilityResultType == UtilityResultType.SUCCESS
			&& tableResult.utilityResultType == UtilityResultType.SUCCESS
			&& columnResult.utilityResultType == UtilityResultType.SUCCESS)
		{
			utilityResult = new UtilityResult(UtilityResultType.SUCCESS);
		} else {
			utilityResult = new UtilityResult(UtilityResultType.FAILURE);
		}
		return utilityResult;
	}

	/**
	 * Print the verify of the specific object category
	 * 
	 * @param printWriter The output writer for which the result should be printed
	 * @param errorList The list of failures
	 * @param objectName The name associated with the object just processed
	 * @return The result of the verification
	 */
	private UtilityResult printVerifyResult(PrintWriter printWriter, List<String> errorList, String objectName)
	{
		UtilityResult utilityResult = null;
		// Each missing object is listed on its own line under a heading that names the category.
		if (errorList.size() > 0)
		{
			printWriter.println(Messages.getText("MSG_ERROR_VERIFY_OBJECTS_MISSING", objectName));
			for (String string : errorList)
			{
				printWriter.println(string);
			}
			utilityResult = new UtilityResult(UtilityResultType.FAILURE);
		} else {
			printWriter.println(Messages.getText("MSG_VERIFY_NO_OBJECT_MISSING", objectName));
			utilityResult = new UtilityResult(UtilityResultType.SUCCESS);
		}
		// The blank line keeps the output of each category apart.
		printWriter.println();
		return utilityResult;
	}
}
