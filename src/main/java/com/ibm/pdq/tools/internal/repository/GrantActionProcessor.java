/*
 * Grants repository access to a list of users, either directly against the database or by writing
 * the equivalent statements to a script file. processAction delegates to grant, which reads the
 * grantee list, privilege, access level and optional script path from the options. It passes them
 * to a RepositorySetupManager built on the connection.
 */
package com.ibm.pdq.tools.internal.repository;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.ManagerFactory;
import com.ibm.pdq.runtime.internal.repository.api.RepositorySetupManager;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.RepositorySetupException;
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
import java.util.List;

public class GrantActionProcessor extends DefaultActionProcessor {

    @Override
    public UtilityResult processAction(PossibleArgs action, ArtifactOptionsSet options, Connection connection, String schemaName, RepositoryVersion repositoryVersion, PrintWriter printWriter) throws
    MetadataException, IOException, RepositorySetupException, SQLException {
	UtilityResult utilityResult = null;
	utilityResult = grant(options, connection, schemaName, repositoryVersion, printWriter);
	return utilityResult;
    }

    private UtilityResult grant(ArtifactOptionsSet options,
	    Connection connection, String schemaName, RepositoryVersion repositoryVersion, PrintWriter outputConsole)
	    throws MetadataException, IOException, RepositorySetupException,
	    SQLException {
	
	String grantees = options
		.getOptionValueGrantAndRevokeUsernames(PossibleArgs.GRANT_OPTIONS);
	String privilege = options
		.getOptionOrArtifactSingleValue(PossibleArgs.PRIVILEGE);
	String accessLevel = options
		.getOptionOrArtifactSingleValue(PossibleArgs.ACCESS_LEVEL);
	String scriptFile = options
		.getOptionOrArtifactSingleValue(PossibleArgs.GENERATE_SCRIPT_ONLY);

	// Removing every space before splitting turns input such as "u1, u2 ,u3" into u1, u2 and u3; a
	// doubled comma in the middle still yields an empty name.
	grantees = grantees.replace(" ", "");
	grantees = grantees.trim();
	String[] granteesList = grantees.split(",");

	boolean isExecutePackage;
	// Only the value EXECUTEPACKAGE, in any letter case, sets the flag; every other privilege
	// value is passed on as false.
	if (privilege.equalsIgnoreCase("EXECUTEPACKAGE"))
	{
	    isExecutePackage = true;
	} else
	{
	    isExecutePackage = false;
	}
	RepositorySetupManager rsMgr = ManagerFactory.getRepositorySetupManager(connection);

	// With a script path nothing is granted: the statements are only built and written out
	// together with the connection's database metadata. Both paths return SUCCESS, and failures
	// surface as exceptions.
	if (scriptFile != null)	{
	    Writer fileWriter = new FileWriter(scriptFile);
	    List<String> grantScript = rsMgr.getGrantRevokeAccessScript(
		    repositoryVersion, schemaName, true, accessLevel, isExecutePackage, granteesList);
	    DatabaseMetaData dbMD = connection.getMetaData();

	    ManageRepositoryUtility.writeCommandScript(grantScript, fileWriter, dbMD);
	    return new UtilityResult(UtilityResultType.SUCCESS);
	} else {
	    rsMgr.grantRevokeAccess(repositoryVersion, schemaName, true, accessLevel, isExecutePackage, granteesList, outputConsole);
	    return new UtilityResult(UtilityResultType.SUCCESS);
	}
    }
}
