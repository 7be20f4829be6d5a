/*
 * Carries out the delete action of the repository tool, removing one of three targets chosen by
 * the DELETE option value: the whole repository, a runtime group (one version or all versions), or
 * incremental capture data. Repository and runtime group deletes first ask for console
 * confirmation unless force or script-only mode applies. Incremental deletion works from files on
 * disk, not from names. It scans an input directory for files whose names start with the capture
 * root and an underscore, and pairs each file with a saved repository entry. Pairing uses length
 * first, then a hash of the content, then the oldest update time. It then deletes each matched
 * entry and reports the outcome of each file on the output writer.
 */
package com.ibm.pdq.tools.internal.repository;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.IncrementalDataManager;
import com.ibm.pdq.runtime.internal.repository.api.IncrementalSavedDataInfo;
import com.ibm.pdq.runtime.internal.repository.api.ManagerFactory;
import com.ibm.pdq.runtime.internal.repository.api.RepositorySetupManager;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroupManager;
import com.ibm.pdq.runtime.internal.repository.api.exception.SizeDoesNotMatchException;
import com.ibm.pdq.runtime.internal.repository.manager.ConnectionManager;
import com.ibm.pdq.runtime.internal.repository.util.StreamUtils;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeleteActionProcessor extends DefaultActionProcessor
{
	/**
	 * Dispatches on the predefined DELETE value; when that option has no value or a value other
	 * than the three handled here, the method returns null rather than a result object.
	 */
	@Override
	public PureQueryUtility.UtilityResult processAction(PossibleArgs action, ArtifactOptionsSet options,
			 Connection dbcon, String schema, RepositoryVersion currentVersion, PrintWriter prtWriter) throws MetadataException, IOException, Exception
	{
		PureQueryUtility.UtilityResult result = null;
		PossibleArgs.PredefinedOptionValues delAction = options.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.DELETE);
		if( delAction != null ){
			if( PossibleArgs.PredefinedOptionValues.REPOSITORY == delAction )
				result = deleteRepository(options,dbcon, schema, currentVersion, prtWriter);
			else if( PossibleArgs.PredefinedOptionValues.RUNTIME_GROUP == delAction )
				result = deleteRuntimeGroup(options,dbcon, schema);
			else if( PossibleArgs.PredefinedOptionValues.INCREMENTAL == delAction )
				result = deleteIncrementalCaptureData(options,dbcon, schema, prtWriter);	
		}
		return result;
	}	
		
	
	/**
	 * Deletes the repository, or only writes its drop script to a file, returning SKIP when the
	 * user declines, FAILURE when no repository version was found, and SUCCESS otherwise.
	 */
	private PureQueryUtility.UtilityResult deleteRepository(ArtifactOptionsSet options,
			 Connection dbcon,String schema, RepositoryVersion currentVersion, PrintWriter prtWriter)
			throws MetadataException,  IOException, Exception
	{
		PureQueryUtility.UtilityResult result = null;

		String generateScriptOnly = options.getOptionOrArtifactSingleValue(PossibleArgs.GENERATE_SCRIPT_ONLY);
		RepositorySetupManager rsm = ManagerFactory.getRepositorySetupManager(dbcon);
		
		// The || short-circuits, so the console prompt is read only when FORCE is false and no
		// script file was named; declining yields SKIP with a cancel message and nothing is
		// touched.
		if( !( options.getOptionValueBoolean(PossibleArgs.FORCE) || generateScriptOnly != null || 
				this.isDeleteConfirmedByUser("repository", options.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.DELETE)) )){
				result = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SKIP);
				result.reason = Messages.getText("MSG_DELETE_CANCELED");
			return result;
		}

		// A null current version is treated as no repository at this schema; the failure message
		// names the database URL, the schema and the repository schema option so the user can
		// correct the target.
		if (currentVersion == null)
		{
			String url = dbcon.getMetaData().getURL();
			result = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.FAILURE);
			result.reason = Messages.getText("ERR_REPOSITORY_DOES_NOT_EXIST", url, schema, PossibleArgs.REPOSITORY_SCHEMA);
			return result;
		}
		else
		{
			ConnectionManager.ConnectionType connType = ConnectionManager.getConnectionType(dbcon);
			// Read before deleting so the extra success notice below can be chosen; the value is
			// upper-cased, so the "SQL" prefix test is case-insensitive.
			String dbPlatformVersion = dbcon.getMetaData().getDatabaseProductVersion().toUpperCase();

			// In script-only mode the drop DDL for the current version is written to the named
			// file and the repository itself is left unchanged; the result is still SUCCESS.
			if (generateScriptOnly != null)
			{
				Writer scriptFile = new FileWriter(generateScriptOnly);
				List<String> ddlStatements = rsm.getDropScript(true, schema, currentVersion);
				DatabaseMetaData dbMD = dbcon.getMetaData();

				ManageRepositoryUtility.writeCommandScript(ddlStatements, scriptFile, dbMD);
			}
			else
			{
				// Otherwise the setup manager removes the repository directly, given the schema,
				// the output writer and the detected version.
				rsm.removeRepository(schema, prtWriter, currentVersion);
			}

			result = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SUCCESS);
			if (connType.equals(ConnectionManager.ConnectionType.DB2) && dbPlatformVersion.startsWith("SQL"))	// DB2 with a product version starting with "SQL" gets an extra notice
			{
				result.reason = Messages.getText("MSG_DELETE_REPOSITORY");
			}			
		}
		return result;
	}
	
	/**
	 * Deletes one runtime group version, or all versions when no version option is given,
	 * returning MR_SKIP when the group or version is not found.
	 */
	private PureQueryUtility.UtilityResult deleteRuntimeGroup(ArtifactOptionsSet options,
			Connection dbcon,String schema) throws MetadataException, IOException, SQLException
	{
		PureQueryUtility.UtilityResult result = null;
		String runtimeGroupId = options.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_ID);
		String runtimeGroupVersion = options.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_VERSION);
		String force = options.getOptionOrArtifactSingleValue(PossibleArgs.FORCE);
		RuntimeGroupManager rgm = ManagerFactory.getRuntimeGroupManager(dbcon, schema);
		
		// FORCE is read as a string here, and the prompt appears only when that string equals
		// "false" ignoring case; any other value skips confirmation.
		if( force.equalsIgnoreCase("false") && ! this.isDeleteConfirmedByUser(runtimeGroupId, options.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.DELETE) ) ){
				result = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SKIP);
				result.reason = Messages.getText("MSG_DELETE_CANCELED",runtimeGroupId);
				return result;
		}


		if (runtimeGroupVersion != null)
		{
			// need validate the runtime group version, if not found, return MR_SKIP
			if( ! ManageRepositoryUtility.runtimeGroupVersionExists(runtimeGroupId,runtimeGroupVersion,rgm) ){
				result = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.MR_SKIP);
				result.reason = Messages.getText("MSG_ERROR_RUNTIMEGROUP_VERSION_NOT_FOUND",runtimeGroupId,runtimeGroupVersion);
				return result;
			}
			// Reached only after the existence check above, so the manager is asked to delete a
			// version known to be present.
			rgm.delete(runtimeGroupId, runtimeGroupVersion);
		}
		else
		{ // if there is no version for runtime group, then delete all versions of the runtime group

			// A group with no versions at all is reported as MR_SKIP with a not-found message
			// instead of running a delete that removes nothing.
			if( ! ManageRepositoryUtility.runtimeGroupExists(runtimeGroupId, rgm) ){
				result = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.MR_SKIP);
				result.reason = Messages.getText("MSG_ERROR_RUNTIMEGROUP_NOT_FOUND", runtimeGroupId);
				return result;
			}

			rgm.deleteAllVersions(runtimeGroupId);
		}
		
		// commit the deletion, then roll back anything still pending
		dbcon.commit();
		dbcon.rollback();
		// SUCCESS carries no reason text; only skip and failure paths set one.
		result = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SUCCESS);	
		
		return result;
	}

	/**
	 * ask user if the delete is ok
	 * @return true, if 'y' or 'yes'. False, if 'n' or 'No or others
	 * @throws IOException
	 */
	private boolean isDeleteConfirmedByUser(String seletecObject, PossibleArgs.PredefinedOptionValues delAction) throws IOException
	{		
        // Autoflush is on so the prompt reaches the console before readLine blocks for the answer.
        PrintWriter prtWriter = new PrintWriter(System.out, true);
        // The replace strips literal backslash-n sequences from the message text; for any delete
        // action other than repository or runtime group no prompt is printed before reading input.
        if( delAction == PossibleArgs.PredefinedOptionValues.REPOSITORY )
        	prtWriter.println(Messages.getText("MSG_CONFIRMING_DELETE_REPOSITORY").replace("\\n", ""));
        else if(delAction == PossibleArgs.PredefinedOptionValues.RUNTIME_GROUP )
        	prtWriter.println(Messages.getText("MSG_CONFIRMING_DELETE_RUNTIMEGROUP",seletecObject).replace("\\n", ""));        	
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        String userInput = br.readLine();
        if(userInput.equalsIgnoreCase("Y") || userInput.equalsIgnoreCase("YES")){
                return true;
        }else if(userInput.equalsIgnoreCase("N") || userInput.equalsIgnoreCase("NO")){
                return false;
        }
        return false;
	}
	

	/**
	 * Deletes saved incremental capture entries of a runtime group that correspond to capture
	 * files already extracted to disk, printing one line per file and returning SUCCESS, FAILURE
	 * or SKIP.
	 */
	private PureQueryUtility.UtilityResult deleteIncrementalCaptureData(ArtifactOptionsSet options,
			Connection dbcon,String schema, PrintWriter outputConsole) throws MetadataException
	{
		PureQueryUtility.UtilityResult result = null;
		String runtimeGroupId = options.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_ID);
		String incrementalCaptureFileNameRoot = options.getOptionOrArtifactSingleValue(PossibleArgs.INCREMENTAL_CAPTURE);		
		String incrementalCaptureDir = options.getOptionOrArtifactSingleValue(PossibleArgs.INPUT_DIRECTORY);
		// Appends a separator if absent, e.g. "caps" becomes "caps/" on a system using "/", so the
		// path always names the directory itself.
		if (incrementalCaptureDir != null && !incrementalCaptureDir.endsWith(File.separator))
		{
			incrementalCaptureDir = incrementalCaptureDir + File.separator;
		}
		
		IncrementalDataManager incrementalMgr = ManagerFactory.getIncrementalDataManager(dbcon, schema);

		String incrementalFileNameStart = "";
		// Only files whose names begin with the root followed by an underscore are considered:
		// with root "cap", "cap_1" qualifies but "capture" does not.
		incrementalFileNameStart = incrementalCaptureFileNameRoot + "_"; // we have to assume the file name starts with the root name
		
		// With no input directory the list stays empty, which leads to the SKIP branch below
		// without any file being read.
		List<File> extractedCaptureFiles = new ArrayList<File>();
		if (incrementalCaptureDir != null)
			extractedCaptureFiles = getExtractedCaptureFiles(incrementalCaptureDir, incrementalFileNameStart);
		
		List<IncrementalSavedDataInfo> sdiList = incrementalMgr.list(runtimeGroupId);

		// Matching runs only when there is at least one candidate file and at least one saved
		// entry for the group.
		if (extractedCaptureFiles.size() > 0 && sdiList.size() > 0)
		{
			Map<File, Exception> errorMap = new HashMap<File, Exception>();
			// errorMap collects, per file, the exception raised while reading that file or
			// repository content, so unmatched files can be reported with the real cause.
			Map<File, IncrementalSavedDataInfo> fileMap = mapFilesToRepository(extractedCaptureFiles, sdiList, incrementalMgr, errorMap);

			int deletedFileNum = 0;
			for (File f : extractedCaptureFiles)
			{
				IncrementalSavedDataInfo sdi = fileMap.get(f);
				if (sdi != null)
				{
					// The file length is passed along with the key; a SizeDoesNotMatchException
					// from the delete is reported as a can't-match message for that file.
					int fileLength = (int) f.length();
					try
					{
						incrementalMgr.delete(sdi.getKey(), fileLength);
						deletedFileNum++;
						String msg = Messages.getText("MSG_DELETE_INCREMENTAL_FILE_SUCCEED", f.getName());
						outputConsole.println(msg);
					}
					catch (SizeDoesNotMatchException e)
					{
						String msg = Messages.getText("ERR_INC_DELETE_CANNOT_MATCH_FILE", f.getName());
						outputConsole.println(msg);
					}
					catch (MetadataException e)
					{
						String msg = Messages.getText("ERR_INC_DELETE_CANNOT_PROCESS_FILE", f.getName(), e.getMessage());
						outputConsole.println(msg);

					}
				}
				else
				{
					// An unmapped file either hit an error during matching (reported with its
					// message) or simply had no saved entry with the same length and content.
					Exception error = errorMap.get(f);
					if (error != null)
					{
						String msg = Messages.getText("ERR_INC_DELETE_CANNOT_PROCESS_FILE", f.getName(), error.getMessage());
						outputConsole.println(msg);
					}
					else
					{
						String msg = Messages.getText("ERR_INC_DELETE_CANNOT_MATCH_FILE", f.getName());
						outputConsole.println(msg);
					}
				}
			}

			// One successful delete is enough for SUCCESS even if other files failed; FAILURE is
			// returned without a reason, the per-file lines having already been printed.
			if (deletedFileNum > 0)
			{
				result = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SUCCESS);
			}
			else
			{
				result = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.FAILURE);
			}
		}
		else
		{
			// Files are tested first, so when both lists are empty the extracted-files-not-found
			// message is the one given.
			if (extractedCaptureFiles.size() == 0)
			{
				result = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SKIP);
				result.reason = Messages.getText("MSG_ERROR_EXTRACTED_INCREMENTAL_CAPTURES_NOT_FOUND");
			}
			else if (sdiList.size() == 0)
			{
				result = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SKIP);
				result.reason = Messages.getText("MSG_ERROR_INCREMENTAL_CAPTURES_NOT_FOUND");
			}
		}
		
		return result;
	}
	

	/**
	 * Returns regular files in inputDir whose names start with the prefix; subdirectories are
	 * ignored. listFiles returns null when the path is not a readable directory, and an empty
	 * list is then returned.
	 */
	private List<File> getExtractedCaptureFiles(final String inputDir, final String incrementalFileNameStart)
	{
		List<File> extractedCaptureFiles = new ArrayList<File>();
		File dir = new File(inputDir);
		File[] files = dir.listFiles();
		if (files == null)
			return extractedCaptureFiles;
		for( File file : files){
				if (file.isFile() && file.getName().startsWith(incrementalFileNameStart)){
					extractedCaptureFiles.add(file);
				}
		}
		return extractedCaptureFiles;
	}

	/**
	 * Reads the whole file into memory and decodes it with the platform default charset; the
	 * stream is closed in finally and any error from close is ignored.
	 */
	private String getFileContents(File file) throws IOException
	{
		FileInputStream inputStream = null;
		String contents = null;
		try
		{
			inputStream = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			StreamUtils.copyStream(inputStream, bos);
			bos.close();
			contents = new String(bos.toByteArray()); // should check charset
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return contents;
	}

	/**
	 * Greedily pairs each file, in list order, with at most one saved entry, and removes each
	 * entry once it is paired so no two files share one. Files that match nothing are left out of
	 * the map, and files that fail with an exception are recorded in errorMap instead.
	 */
	private Map<File, IncrementalSavedDataInfo> mapFilesToRepository(List<File> files, List<IncrementalSavedDataInfo> repositoryData,
			IncrementalDataManager idm, Map<File, Exception> errorMap)
	{
		Map<File, IncrementalSavedDataInfo> fileMap = new HashMap<File, IncrementalSavedDataInfo>();
		// Caches the content hash of each repository entry so an entry compared against several
		// files is fetched from the repository only once.
		Map<IncrementalSavedDataInfo, Integer> repositoryContentMap = new HashMap<IncrementalSavedDataInfo, Integer>();
		List<IncrementalSavedDataInfo> availableDataInfos = new ArrayList<IncrementalSavedDataInfo>();
		availableDataInfos.addAll(repositoryData);

		// can not use content comparison to resolve the issue if matches more than one exists
		// If there are multiple entries with same content, return the matching one with oldest update date.
		
		List<IncrementalSavedDataInfo> possibleDataInfos = new ArrayList<IncrementalSavedDataInfo>();
		for (File f : files)
		{
			possibleDataInfos.clear();
			try
			{
				// Length is compared first, so content is read only for entries of exactly the
				// same size as the file.
				long fileLength = f.length();
				for (IncrementalSavedDataInfo sdi : availableDataInfos)
				{
					if (fileLength == sdi.getLength())
					{
						possibleDataInfos.add(sdi);
					}
				}

				if (possibleDataInfos.size() > 0)
				{
					Integer fileHashValue = calculateHash(f);
					// Walking backwards lets remove(i) drop a candidate without shifting the
					// indexes still to be visited.
					for (int i = possibleDataInfos.size() - 1; i >= 0; i--)
					{
						IncrementalSavedDataInfo sdi = possibleDataInfos.get(i);

						Integer repostoryContentHashValue = repositoryContentMap.get(sdi);
						if (repostoryContentHashValue == null)
						{
							repostoryContentHashValue = calcuateHash(idm, sdi);
							if (repostoryContentHashValue != null)
							{
								repositoryContentMap.put(sdi, repostoryContentHashValue);
							}
						}

						// An entry is kept only when its content hash equals the file's hash; an
						// entry whose hash could not be obtained is dropped.
						if (repostoryContentHashValue == null || !repostoryContentHashValue.equals(fileHashValue))
						{
							possibleDataInfos.remove(i);
						}
					}
				}
				// now find the one with oldest update date
				IncrementalSavedDataInfo matchingSDI = null;
				if( possibleDataInfos.size() > 0 ){
					// Picks the smallest update time, keeping the earlier index on ties: times 50,
					// 20, 20 select index 1.
					int indexOfOldestEntry = 0;
					long oldestUpdateTime = possibleDataInfos.get(0).getUpdateTime();
	
					for( int i=1; i<possibleDataInfos.size(); i++ ){
						IncrementalSavedDataInfo sdi = possibleDataInfos.get(i);
						if( sdi.getUpdateTime() < oldestUpdateTime ){
							oldestUpdateTime = sdi.getUpdateTime();
							indexOfOldestEntry = i;
						}
					}
					matchingSDI = possibleDataInfos.get(indexOfOldestEntry);
				}
						
				if (matchingSDI != null)
				{
					// Removing the paired entry makes a second identical file take the next oldest
					// entry: entries updated at 10 and 30 go to the first and second file
					// respectively.
					availableDataInfos.remove(matchingSDI);
					fileMap.put(f, matchingSDI);
				}
			}
			catch (IOException e)
			{
				errorMap.put(f, e);
			}
			catch (MetadataException e)
			{
				errorMap.put(f, e);
			}
		}
		return fileMap;
	}

	/**
	 * Fetches an entry's stored content by its key and hashes it the same way as
	 * calculateHash(File), decoding with the default charset and taking the String hash, so
	 * identical bytes give equal values.
	 */
	private Integer calcuateHash(IncrementalDataManager idm, IncrementalSavedDataInfo sdi) throws MetadataException, IOException
	{
		InputStream is = null;
		Integer hashValue = null;
		try
		{
			is = idm.getContent(sdi.getKey());
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			StreamUtils.copyStream(is, os);
			os.close();
			String str = new String(os.toByteArray());// should check charset
			hashValue = str.hashCode();
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return hashValue;
	}

	/**
	 * Hash of the disk file's decoded text, compared with the values from calcuateHash during
	 * matching.
	 */
	private Integer calculateHash(File f) throws IOException
	{
		String diskFileContent = getFileContents(f);
		return diskFileContent.hashCode();
	}
}
