/*
 * Copies stored files for one runtime group version out of the repository into local files, then
 * prints the list of paths written. processAction checks the options and confirms the version
 * exists through ManageRepositoryUtility. It then runs two extract steps:
 * extractPureQueryDataFiles fetches the requested member types through RuntimeGroupManager, and
 * extractPureQueryIncrementalCaptureFiles writes every incremental capture entry for the group.
 * Both steps stream content through createOutputFile and record each path, built by getOutputFile,
 * in the shared extractedFiles list, which decides whether the run counts as a success.
 */
package com.ibm.pdq.tools.internal.repository;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.IncrementalDataManager;
import com.ibm.pdq.runtime.internal.repository.api.IncrementalSavedDataInfo;
import com.ibm.pdq.runtime.internal.repository.api.ManagerFactory;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroupManager;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroupManager.MemberType;
import com.ibm.pdq.runtime.internal.repository.api.SavedData;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.PureQueryUtility.UtilityResult;
import com.ibm.pdq.tools.internal.PureQueryUtility.UtilityResultType;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExtractActionProcessor extends DefaultActionProcessor {

    /**
     * Filled by both extract steps in the order files are written; cleared at the start of each
     * call, since the tool reuses one instance.
     */
    protected ArrayList<String> extractedFiles = new ArrayList<String>();

    /**
     * Returns SKIP when no file option is given, FAILURE with a reason when the group version is
     * missing, FAILURE when nothing was written, and SUCCESS otherwise; repository and IO errors
     * propagate as exceptions.
     */
    @Override
    public UtilityResult processAction(PossibleArgs action, ArtifactOptionsSet options, Connection connection, Connection incrementalConnection, String schemaName, RepositoryVersion repositoryVersion,  PrintWriter printWriter) throws Exception {
	UtilityResult utilityResult = null;
	extractedFiles.clear();

	// Each value is null when its option was not supplied; a null file option means that member is
	// not extracted, and a null output directory means names are used exactly as given.
	String runtimeGroupId = options.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_ID);
	String runtimeGroupVersion = options.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_VERSION);
	String pdqPropFile = options.getOptionOrArtifactSingleValue(PossibleArgs.PUREQUERY_PROPERTIES);
	String pdqCaptureXmlFile = options.getOptionOrArtifactSingleValue(PossibleArgs.PUREQUERY_XML_FILE);
	String bindPropFile = options.getOptionOrArtifactSingleValue(PossibleArgs.OPTIONS_FILE_FORBIND);
	String genPropFile = options.getOptionOrArtifactSingleValue(PossibleArgs.OPTIONS_FILE_FORCONFIGURE);
	String fileNameRoot = options.getOptionOrArtifactSingleValue(PossibleArgs.INCREMENTAL_CAPTURE);
	String outputDir = options.getOptionOrArtifactSingleValue(PossibleArgs.OUTPUT_DIRECTORY);

	//Make sure that at least one file is specified.
	if (pdqPropFile == null && pdqCaptureXmlFile == null && bindPropFile == null
		&& genPropFile == null && fileNameRoot == null) {
	    printWriter.println(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_EXTRACT_NO_FILE_EXTRACTED"));
	    printWriter.println(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_EXTRACT_NO_OPTIONS_FILE_SPECIFIED") + "\n" +
		    PossibleArgs.PUREQUERY_PROPERTIES + "\n" +
		    PossibleArgs.PUREQUERY_XML_FILE + "\n" + 
		    PossibleArgs.OPTIONS_FILE_FORBIND + "\n" +
		    PossibleArgs.OPTIONS_FILE_FORCONFIGURE + "\n" +
		    PossibleArgs.INCREMENTAL_CAPTURE + "\n");
	    // Returned before any repository manager is created, so no repository work is done when
	    // nothing was requested.
	    return new UtilityResult(UtilityResultType.SKIP);
	}

	RuntimeGroupManager rgm = ManagerFactory.getRuntimeGroupManager(connection, schemaName);
	// Adds a trailing separator once, so "out" becomes "out/" on Unix-like systems and later joins
	// can simply concatenate.
	if (outputDir != null)
	{
	    if (!outputDir.endsWith(File.separator))
	    {
		outputDir = outputDir + File.separator;
	    }
	}
	
	// Nothing is written unless this exact id and version pair exists; otherwise control falls
	// through to the not-found failure at the end.
	if (ManageRepositoryUtility.runtimeGroupVersionExists(runtimeGroupId, runtimeGroupVersion, rgm)) {
	    extractPureQueryDataFiles(
		    runtimeGroupId, runtimeGroupVersion,
		    pdqPropFile, pdqCaptureXmlFile, bindPropFile, 
		    genPropFile, 
		    outputDir,
		    rgm, printWriter);
	    
	    // Incremental data is read through the separate incremental connection when one was
	    // supplied, otherwise through the main connection, with the same schema name either way.
	    if (incrementalConnection != null) {
		extractPureQueryIncrementalCaptureFiles(
			incrementalConnection, schemaName,
			runtimeGroupId, fileNameRoot,  
			outputDir,
			printWriter);
		
	    } else {
		extractPureQueryIncrementalCaptureFiles(
			connection, schemaName,
			runtimeGroupId, fileNameRoot,  
			outputDir,
			printWriter);
		
	    }

	    // Success depends only on whether either step recorded at least one path, so asking only
	    // for incremental files when the group has none ends in FAILURE.
	    if (extractedFiles.size() > 0) {
		printWriter.println(Messages.getText("MSG_EXTRACTED_FILE_LIST") + "\n");
		for (String fileName : extractedFiles) {
		    printWriter.println(fileName);
		}
		
		return new UtilityResult(UtilityResultType.SUCCESS);
	    } else {
		printWriter.println(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_EXTRACT_NO_FILE_EXTRACTED"));
		return new UtilityResult(UtilityResultType.FAILURE);
	    }
	}

	utilityResult = new UtilityResult(UtilityResultType.FAILURE);
	utilityResult.reason = Messages.getText("MSG_ERROR_RUNTIMEGROUP_VERSION_NOT_FOUND", runtimeGroupId, runtimeGroupVersion);
	return utilityResult;
    }    

    /**
     * Extract incremental capture files
     * @param connection
     * @param schemaName
     * @param runtimeGroupId
     * @param fileNameRoot
     * @param outputDir
     * @param printWriter
     * @throws MetadataException
     * @throws IOException
     */
    private void extractPureQueryIncrementalCaptureFiles(Connection connection,
	    String schemaName, String runtimeGroupId, String fileNameRoot,
	    String outputDir,
	    PrintWriter printWriter) throws MetadataException, 
	    IOException {

	// A null root means incremental files were not requested, so no manager is created and nothing
	// is added.
	if (fileNameRoot != null) {
	    IncrementalDataManager incrementalMgr = ManagerFactory.getIncrementalDataManager(connection, schemaName);
	    String incrementalFileName = "";
	    int suffixNum = 0;
	    
	    List<IncrementalSavedDataInfo> IncrementalFileList = incrementalMgr.list(runtimeGroupId);
	    for (IncrementalSavedDataInfo incrementalDataFile : IncrementalFileList) {
		// create output file name by appending suffixNum to fileNameRoot
		suffixNum++;
		// Suffixes count from 1 in the order the list returns entries, so root "cap" with two
		// entries gives cap_1.pdqxml and cap_2.pdqxml; existing files with those names are
		// overwritten.
		incrementalFileName = fileNameRoot + "_" + suffixNum + ".pdqxml";
		createOutputFile(incrementalMgr.getContent(incrementalDataFile.getKey()), outputDir, incrementalFileName);
		extractedFiles.add(getOutputFile(outputDir, incrementalFileName));
	    }
	}

    }

    /**
     * Fetches only the member types whose target file name was given, in one getData call, and
     * writes them in a fixed order: pureQuery properties, capture XML, bind options, configure
     * options.
     */
    private void extractPureQueryDataFiles(
	    String runtimeGroupId, String runtimeGroupVersion,
	    String pdqPropFile, String pdqCaptureXmlFile, String bindPropFile, 
	    String genPropFile, String outputDir,
	    RuntimeGroupManager rgm,
	    PrintWriter printWriter) throws MetadataException, IOException {

	// construct the set of member types to be retrieved
	Set<MemberType> retrieveSet = new HashSet<MemberType>();
	if (pdqPropFile != null) {
	    retrieveSet.add(MemberType.PdqProps);
	}

	if (pdqCaptureXmlFile != null) {
	    retrieveSet.add(MemberType.PDQXML);
	}

	if (bindPropFile != null) {
	    retrieveSet.add(MemberType.BindProps);
	}

	if (genPropFile != null) {
	    retrieveSet.add(MemberType.GenProps);
	}


	// Each lookup below is guarded by the same null check that put its type into retrieveSet, so
	// only requested members are read from the map.
	Map<MemberType, SavedData> sdsMap = 
		rgm.getData(runtimeGroupId, runtimeGroupVersion, retrieveSet);

	// Create output files
	if (pdqPropFile != null) {
	    createOutputFile(sdsMap.get(MemberType.PdqProps).getContentStream(), outputDir, pdqPropFile);
	    extractedFiles.add(getOutputFile(outputDir, pdqPropFile));
	}

	if (pdqCaptureXmlFile != null) {
	    createOutputFile(sdsMap.get(MemberType.PDQXML).getContentStream(), outputDir, pdqCaptureXmlFile);
	    extractedFiles.add(getOutputFile(outputDir, pdqCaptureXmlFile));
	}

	if (bindPropFile != null) {
	    createOutputFile(sdsMap.get(MemberType.BindProps).getContentStream(), outputDir, bindPropFile);
	    extractedFiles.add(getOutputFile(outputDir, bindPropFile));
	}

	if (genPropFile != null) {
	    createOutputFile(sdsMap.get(MemberType.GenProps).getContentStream(), outputDir, genPropFile);
	    extractedFiles.add(getOutputFile(outputDir, genPropFile));
	}
    }


    /**
     * Create an output file
     * 
     * @param is
     * @param outputDir
     * @param filename
     * @throws IOException
     */
    private void createOutputFile(InputStream is, String outputDir, String filename) throws IOException {

	// Takes ownership of the input stream: the finally block closes it along with the output file
	// whether or not the copy succeeds.
	FileOutputStream fos = null;
	
	try {
	    fos = new FileOutputStream(getOutputFile(outputDir, filename));
	    byte[] buf = new byte[1024];
	    int len;
	    // Copies in 1024-byte chunks until read returns -1 at end of stream; a read returning 0
	    // would also end the loop.
	    while ((len = is.read(buf)) > 0) {
		fos.write(buf, 0, len);
	    }
	} finally {
	    if (fos != null) {
		fos.close();
	    }
	    if (is != null) {
		is.close();
	    }
	}
    }

    /**
     * Joins a directory and a name with exactly one separator: a null directory gives "a.xml",
     * while "out/" and "out" both give "out/a.xml" on Unix-like systems. The same string opens the
     * file and appears in the printed list.
     */
    private String getOutputFile(String outputDir, String filename)
    {
	if (outputDir == null)
	{
	    return filename;
	}
	
	if (outputDir.endsWith(File.separator))
	{
	    return outputDir + filename;
	}
	
	return outputDir + File.separator + filename;
    }    
}
