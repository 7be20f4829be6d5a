/*
 * Handles the create action, which either sets up a repository in a schema or adds a new runtime
 * group version. processAction reads the CREATE option's predefined value and dispatches on it.
 * createRuntimeGroup creates the group version, commits, then loads the pureQuery properties,
 * capture and options files, and commits again. createRepository either writes the creation DDL to
 * a script file or creates the repository when no existing repository version is found. Otherwise
 * it returns MR_SKIP with a localized reason.
 */
package com.ibm.pdq.tools.internal.repository;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.ManagerFactory;
import com.ibm.pdq.runtime.internal.repository.api.RepositorySetupManager;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroupManager;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.RepositorySetupException;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;

public class CreateActionProcessor extends DefaultActionProcessor
{
  @Override
  public PureQueryUtility.UtilityResult processAction(PossibleArgs action, ArtifactOptionsSet options, Connection conn, String schema, RepositoryVersion repositoryVersion, PrintWriter outputConsole) 
      throws MetadataException, IOException, RepositorySetupException, SQLException
  {
	PureQueryUtility.UtilityResult utilityResult = null;
    // Null when the CREATE option was not given.
    PossibleArgs.PredefinedOptionValues createAction = options.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.CREATE);

    if (createAction != null)
    {
      // For enum constants, compareTo returning 0 means the same constant, so this test matches
      // the identity test in the next branch.
      if (PossibleArgs.PredefinedOptionValues.REPOSITORY.compareTo(createAction) == 0)
      {
        utilityResult = createRepository(options, conn, schema, outputConsole);
      }
      else if (PossibleArgs.PredefinedOptionValues.RUNTIME_GROUP == createAction)
      {
        utilityResult = createRuntimeGroup(options, conn, schema, repositoryVersion, outputConsole);
      }
    }

    // Stays null when CREATE was absent or held a value other than REPOSITORY or RUNTIME_GROUP.
    return utilityResult;
  }

  private PureQueryUtility.UtilityResult createRuntimeGroup(ArtifactOptionsSet options, Connection conn, String schema, RepositoryVersion repositoryVersion, PrintWriter outputConsole) 
      throws MetadataException, IOException, SQLException, FileNotFoundException
  {
    PureQueryUtility.UtilityResult utilityResult = null;
    // Each value read here is null when its option was not specified.
    String runtimeGroupId = options.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_ID);
    String runtimeGroupVersion = options.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_VERSION); 
    String contactInformation = options.getOptionOrArtifactSingleValue(PossibleArgs.CONTACT_INFORMATION);
    String pdqPropFile = options.getOptionOrArtifactSingleValue(PossibleArgs.PUREQUERY_PROPERTIES); 
    String pdqCaptureXmlFile = options.getOptionOrArtifactSingleValue(PossibleArgs.PUREQUERY_XML_FILE);
    String bindPropFile = options.getOptionOrArtifactSingleValue(PossibleArgs.OPTIONS_FILE_FORBIND);
    String genPropFile = options.getOptionOrArtifactSingleValue(PossibleArgs.OPTIONS_FILE_FORCONFIGURE);
    String inputDir = options.getOptionOrArtifactSingleValue(PossibleArgs.INPUT_DIRECTORY);
    
    // If an input directory was specified and doesn't end with a file separator then one needs to be added.
    if (inputDir != null)
    {
      // With '/' as the separator, "data/in" becomes "data/in/", while "data/in/" is left
      // unchanged.
      if (!inputDir.endsWith(File.separator))
      {
        inputDir = inputDir + File.separator;
      }
    }
    
    RuntimeGroupManager rgm = ManagerFactory.getRuntimeGroupManager(conn, schema);

    // Creation happens only for a group version that does not yet exist; an existing one leads to
    // MR_SKIP without any writes.
    if ( !ManageRepositoryUtility.runtimeGroupVersionExists(runtimeGroupId, runtimeGroupVersion, rgm))
    {
      // These option checks run only for OPM-type repositories, and always before the group is
      // created.
      if (ManageRepositoryUtility.isOPMRepository(repositoryVersion))
      {       
        ManageRepositoryUtility.validateOptionForOPM(contactInformation, PossibleArgs.CONTACT_INFORMATION, outputConsole);        
        ManageRepositoryUtility.validateOptionForOPM(pdqPropFile, PossibleArgs.PUREQUERY_PROPERTIES, outputConsole);         
        ManageRepositoryUtility.validateOptionForOPM(bindPropFile, PossibleArgs.OPTIONS_FILE_FORBIND, outputConsole); 
        ManageRepositoryUtility.validateOptionForOPM(genPropFile, PossibleArgs.OPTIONS_FILE_FORCONFIGURE, outputConsole);     
      }

      // The group is created and committed on its own, so the group record persists even if
      // loading the pureQuery data below throws.
      rgm.create(runtimeGroupId, runtimeGroupVersion, contactInformation);
      conn.commit();
     
      ManageRepositoryUtility.addPureQueryData(runtimeGroupId, runtimeGroupVersion, pdqPropFile, pdqCaptureXmlFile, bindPropFile, genPropFile, 
          inputDir, rgm, repositoryVersion);
      // The second commit persists the data added by addPureQueryData.
      conn.commit();
      conn.rollback();
      utilityResult = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SUCCESS);
      return utilityResult;
    }
    else
    {
      utilityResult = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.MR_SKIP);
      utilityResult.reason = Messages.getText("MSG_ERROR_RUNTIMEGROUP_VERSION_FOUND", runtimeGroupId, runtimeGroupVersion);
      return utilityResult;
    }
  }
  
  private PureQueryUtility.UtilityResult createRepository(ArtifactOptionsSet options, Connection conn, String schema, PrintWriter outputConsole)
  throws MetadataException, IOException, RepositorySetupException, SQLException
{
	  PureQueryUtility.UtilityResult utilityResult = null;
	//We only want to hit the DB to know if the repository exists, one time.
	//If the schema does not exist prepareConnection fails, so we record that
	//by catching the error from there.	
	boolean repositorySchemaDoesNotExist = false;
	try{
		ManagerFactory.prepareConnection(conn, false, schema);
	}
	catch(MetadataException e){
		// Any MetadataException here is taken to mean the schema is absent, and the exception
		// itself is discarded.
		repositorySchemaDoesNotExist = true;
	}
    PossibleArgs.PredefinedOptionValues repositoryType =
        options.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.REPOSITORY_TYPE);
    RepositorySetupManager setupManager = ManagerFactory.getRepositorySetupManager(conn);
    // fullRepository is true exactly when the repository type is PUREQUERY_ONLY; it is passed
    // unchanged to both script generation and creation.
    boolean fullRepository = repositoryType.compareTo(PossibleArgs.PredefinedOptionValues.PUREQUERY_ONLY) == 0;
    String scriptFile = options.getOptionOrArtifactSingleValue(PossibleArgs.GENERATE_SCRIPT_ONLY);

    // In script mode no existence check is made and nothing is created in the database; the DDL is
    // written out and SUCCESS is returned.
    if (scriptFile != null)
    {
      // FileWriter with a file name creates the file or truncates an existing one.
      Writer fileWriter = new FileWriter(scriptFile);
      List<String> ddlStatements = setupManager.getCreateScript(fullRepository, schema);
      DatabaseMetaData dbMD = conn.getMetaData();

      ManageRepositoryUtility.writeCommandScript(ddlStatements, fileWriter, dbMD);
      utilityResult = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SUCCESS);
      return utilityResult;
    }
    else
    {	
      RepositoryVersion rv = null;
      //Only look up the Repository Version when the schema exists.
      if(!repositorySchemaDoesNotExist){
      	// When the schema was found missing, rv stays null, which sends control to repository
      	// creation below.
      	rv = setupManager.getRepositoryVersion(schema);
      }
      if (rv == null)
      {
        // Reached only when no repository version was found for the schema.
        setupManager.createRepository(schema, RepositorySetupManager.CreateType.OnlyIfDoesNotExist, fullRepository, outputConsole);
        utilityResult = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SUCCESS);
        return utilityResult;
      }
      else
      {
        String url = conn.getMetaData().getURL();
        
        utilityResult = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.MR_SKIP);
        // The database name is the text after the last '/' in the JDBC URL; for example, a URL
        // ending in "/SAMPLE" gives "SAMPLE", and a URL with no '/' gives the whole URL because
        // lastIndexOf returns -1.
        utilityResult.reason = Messages.getText("ERR_REPOSITORY_EXIST", 
            url.substring(url.lastIndexOf("/") + 1, url.length()), url, schema);
        return utilityResult; 
      }
    }
  }
}
