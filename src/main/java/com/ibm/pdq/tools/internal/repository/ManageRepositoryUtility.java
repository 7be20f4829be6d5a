package com.ibm.pdq.tools.internal.repository;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroup;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroupManager;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class contains utility methods that are used by pureQuery utility for managing repositories.
 * 
 */
public class ManageRepositoryUtility {
	
	/**
	 * Checks if the specified runtime group exists in the repository.
	 * 
	 * @param runtimeGroupId	Runtime group identifier
	 * 
	 * @param rgm RuntimeGroupManager instance
	 * 
	 * @return	true if runtime group exists and false otherwise
	 * @throws MetadataException if database error occurs
	 */
	public static boolean runtimeGroupExists(String runtimeGroupId, RuntimeGroupManager rgm) throws MetadataException
	{
		// Names are compared exactly and case-sensitively. An empty list from the manager gives
		// false.
		List<RuntimeGroup> rgList = rgm.list();
		for ( RuntimeGroup rg : rgList )
		{
			if (rg.getName().equals(runtimeGroupId) )
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks if the specified version of runtime group exists in the repository.
	 * 
	 * @param runtimeGroupId	Runtime group identifier
	 * @param version	Runtime group version
	 * @param rgm RuntimeGroupManager instance
	 * 
	 * @return	true if runtime group has the specified version and false otherwise 
	 * @throws MetadataException if database error occurs
	 */
	public static boolean runtimeGroupVersionExists(String runtimeGroupId, String version, RuntimeGroupManager rgm) throws MetadataException
	{
		List<RuntimeGroup> rgList = rgm.list();
		for ( RuntimeGroup rg : rgList )
		{
			// The name match is case-sensitive but the version match ignores case, so "V1" finds a
			// group stored as "v1".
			if (rg.getName().equals(runtimeGroupId) && rg.getVersion().equalsIgnoreCase(version))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Gets the versions of the specified runtime group in the repository.
	 * 
	 * @param runtimeGroupId	Runtime group identifier
	 * @param rgm RuntimeGroupManager instance
	 * @param outputConsole Writer to log messages
	 * 
	 * @return	List of versions of the specified runtime group
	 */
	public static List<String> getRuntimeGroupVersions(String runtimeGroupId, RuntimeGroupManager rgm, PrintWriter outputConsole) 
	{
		// On a MetadataException the message is printed and whatever was collected so far is
		// returned. The caller gets a partial or empty list, never the exception.
		List<String> rgVersions = new ArrayList<String>();
		try {
			List<RuntimeGroup> rgList = rgm.list();
			for ( RuntimeGroup rg : rgList )
			{
				if (rg.getName().equals(runtimeGroupId) )
				{
					if (rg.isActive() )
					{
						// The active version gets a localized marker appended after a space, so
						// entries are display strings rather than bare version values.
						rgVersions.add( rg.getVersion() + " " + Messages.getText("MSG_RUNTIME_GROUP_ACTIVE") );
					}
					else
					{
						rgVersions.add( rg.getVersion() );
					}
					
				}
			}
		}
		catch (MetadataException e)
		{
			String msg = e.getMessage();
			outputConsole.println(msg);
		}
		
		return rgVersions;
	}
	
	/**
	 * Adds pureQuery data to the repository for the specified runtime group and version.
	 * 
	 * @param runtimeGroupId	Runtime group identifier
	 * @param runtimeGroupVersion	Runtime group version
	 * @param pdqPropFile File containing runtime properties
	 * @param pdqCaptureXmlFile File containing pureQuery XML
	 * @param bindPropFile File containing bind properties
	 * @param genPropFile File containing generate properties
	 * @param inputDir directory containing input files
	 * @param rgm RuntimeGroupManager instance
	 * @param repositoryVersion RepositoryVersion of the repository
	 * @throws MetadataException if database error occurs
	 * @throws IOException If input file cannot be opened
	 */
	public static void addPureQueryData(String runtimeGroupId, String runtimeGroupVersion, String pdqPropFile, String pdqCaptureXmlFile, String bindPropFile, String genPropFile, String inputDir, RuntimeGroupManager rgm, RepositoryVersion repositoryVersion) throws MetadataException, IOException 
	{
		setData(rgm, runtimeGroupId, runtimeGroupVersion, inputDir, pdqCaptureXmlFile, RuntimeGroupManager.MemberType.PDQXML);

		// OPM repository does not support properties files
		if ( ! isOPMRepository(repositoryVersion) ) {
	        setData(rgm, runtimeGroupId, runtimeGroupVersion, inputDir, pdqPropFile, RuntimeGroupManager.MemberType.PdqProps);
	        setData(rgm, runtimeGroupId, runtimeGroupVersion, inputDir, bindPropFile, RuntimeGroupManager.MemberType.BindProps);
	        setData(rgm, runtimeGroupId, runtimeGroupVersion, inputDir, genPropFile, RuntimeGroupManager.MemberType.GenProps);
		}
		
	}
	
	/**
	 * Stores one file as the given member type of the runtime group. A null filename means the
	 * option was not given, and that member is left untouched.
	 */
	private static void setData(RuntimeGroupManager rgm, String runtimeGroupName, String runtimeGroupVersion,
            String inputDir, String filename, RuntimeGroupManager.MemberType memberType) throws IOException, MetadataException {

        // Check null
		if (filename == null) return;

        // Construct the input filename containing the data
        String path = getInputFilename(inputDir, filename);
        
        InputStream inputStream = null;
        
        // The stream is closed even when setData throws. It stays null, and is not closed, if
        // opening the file itself fails.
        try {
            inputStream = new FileInputStream(path);
            rgm.setData(runtimeGroupName, runtimeGroupVersion, inputStream, memberType, path);
        } finally {
        	if( inputStream != null) {
        		inputStream.close();
        	}
        }
        
    }

    /**
     * Adds a separator only when the directory lacks one; for example "in" and "a.xml" give
     * "in/a.xml" on Unix. With no directory the filename is used as given.
     */
    private static String getInputFilename(String inputDir, String filename) {

        if (inputDir == null) return filename;

        if (!inputDir.endsWith(File.separator)) return inputDir + File.separator
                + filename;

        return inputDir + filename;

    }

    private static final String newLine__ = System.getProperty("line.separator");
	private static final int lineLength__ = 80;
	
	/**
	 * Wraps text at whitespace so lines stay within maxLineLength where words allow; a single word
	 * longer than the limit still overflows. Runs of whitespace collapse to one space. If the
	 * first word starts with "--", each new line is prefixed with "-- " so a wrapped SQL comment
	 * stays a comment.
	 */
	private static String addLinebreaks(String input, int maxLineLength) {
        StringTokenizer tok = new StringTokenizer(input);
        StringBuilder output = new StringBuilder(input.length());
        int lineLen = 0;
        boolean isComment = false;
        if (tok.hasMoreTokens()) {
        	String word = tok.nextToken();
        	if (word.startsWith("--")) {
        		isComment=true;
        	}
        	output.append(word + " ");
        	lineLen += word.length() + 1;
        }

        while (tok.hasMoreTokens()) {
            String word = tok.nextToken();
            if ((lineLen + word.length()) > maxLineLength) {
                output.append(newLine__);
                lineLen = 0;
            	if (isComment) {
            		output.append("-- ");
            		lineLen=3;
            	}
            }
            output.append(word);
            lineLen += word.length();
            // A word that brings the line exactly to the limit gets no trailing space, and the
            // next word then always starts a new line.
            if (lineLen < maxLineLength) {
            	output.append(" ");
                lineLen++;
            }
        }

        return output.toString();
    }
	
	/**
	 * Writes out the given statements, preceded by the database URL and product name, to 'fileWriter'.
	 * 
	 * @param ddlStatements - statements that are being written out.
	 * @param fileWriter -command script where the statements are being written out 
	 * @param dbMD - database meta data
	 * @throws SQLException - if the database meta data cannot be read.
	 */
	public static void writeCommandScript(List<String> ddlStatements, Writer fileWriter, DatabaseMetaData dbMD) throws SQLException {
		Iterator<String> scriptStmtIterator = ddlStatements.iterator();
		PrintWriter pw = new PrintWriter(new BufferedWriter (fileWriter) );
        String url = dbMD.getURL();
		String databaseProductName = dbMD.getDatabaseProductName();
		String urlAfterReplace = "", databaseProductNameAfterReplace = "";
		url = "-- URL: " + url;
		// The trailing newline plus println leaves a blank line after the header when it is short.
		// When it is wrapped, the tokenizer drops that newline.
		databaseProductName = "-- DatabaseProductName: " + databaseProductName + "\n";
		if (url.length()>lineLength__) {
			urlAfterReplace = addLinebreaks(url,lineLength__);
		}
		else {
			urlAfterReplace = urlAfterReplace + url;
		}
		pw.println(urlAfterReplace);
		if (databaseProductName.length()>lineLength__) {
			databaseProductNameAfterReplace = addLinebreaks(databaseProductName,lineLength__);
		}
		else {
			databaseProductNameAfterReplace = databaseProductNameAfterReplace + databaseProductName;
		}
		pw.println(databaseProductNameAfterReplace);
		String stmt = "";
        String line = "";
        // Collapsing every whitespace run, newlines included, turns a multi-line statement into
        // one line before it is wrapped.
        Pattern p = Pattern.compile( "\\s+" );
		while(scriptStmtIterator.hasNext()){
			String afterReplace = "";
			stmt = scriptStmtIterator.next();
	        Matcher m = p.matcher( stmt ); // get a matcher object
	        line = m.replaceAll(" ");
	        if (line.length()>lineLength__) {
	        	afterReplace = addLinebreaks(line,lineLength__);
	        }
	        else {
	        	afterReplace = afterReplace + line;
	        }
	        pw.println(afterReplace);
	        // A blank line separates consecutive statements in the script.
	        pw.println();
		}
		// Closing this PrintWriter also closes the caller's fileWriter.
		pw.close();
	}
	
	/**
	 * Displays a list of messages for exception. More than one
	 * error message might be displayed, one for each cause
	 * in the exception chain.
	 * 
	 * @param outputConsole Writer to log messages
	 * @param e	The Exception for which the messages are displayed
	 */
	public static void displayExceptionMessages(PrintWriter outputConsole, Exception e) {

		Throwable throwable = e;
		while (throwable != null) {
			if (throwable != e) {
				outputConsole.println("caused by, ");
			}
			outputConsole.println(throwable.getClass().getSimpleName() + ": " + throwable.getMessage());
			// A throwable that is its own cause ends the walk instead of repeating forever.
			if (throwable.getCause() != throwable) {
				throwable = throwable.getCause();
			} else {
				// stop so we don't get caught in an infinite loop
				throwable = null;
			}
		}
	}

	/**
	 * Determines if the repository is an OPM repository
	 * 
	 * @param repositoryVersion - repository version
	 * @return true if it's an OPM repository, false if it's Data repository.
	 * @throws MetadataException if there is a problem determining the repository version
	 */
	public static boolean isOPMRepository( RepositoryVersion repositoryVersion ) throws MetadataException {
		
		// A repository at or below the OPM version is an OPM repository
		boolean isOPM = ( repositoryVersion.compareTo(RepositoryVersion.OPMVersion) <= 0 );
		return isOPM;
		
	}

	/**
	 * Prints a warning only when the option was given, since a null value means it was not
	 * specified. The value itself is not changed.
	 */
	public static void validateOptionForOPM( String optionValue, PossibleArgs arg, PrintWriter outputWriter ) {
		if ( optionValue != null ) {
			String msg = Messages.getText("WARN_OPTIONS_IGNORED", arg) + ". " + Messages.getText("MSG_OPTION_NOT_SUPPORTED_FOR_OPM_REPOSITORY");
			outputWriter.println(msg);
		}
	}
	
	/**
	 * Return the active version for a given runtime group id.
	 * 
	 * @param runtimeId Runtime group identifier
	 * @param rgm RuntimeGroupManager instance
	 * @return version that is active, null if there is no active version
	 */
	public static String getActiveVersion(String runtimeId, RuntimeGroupManager rgm) {
	
		// Returns the first active version found. A MetadataException yields null, which is the
		// same result as no active version.
		String activeVersion = null;
	
		List<RuntimeGroup> rgList;
		try {
			rgList = rgm.list();
			Iterator<RuntimeGroup> iterator = rgList.iterator();
			while (iterator.hasNext()) {
				RuntimeGroup rg = iterator.next();
				if (rg.getName().equals(runtimeId)) {
					if (rg.isActive()) {
						activeVersion = rg.getVersion();
						break;
					}
				}
			}
		} catch (MetadataException e) {
			activeVersion = null;
		}		
	
		return activeVersion;
	} 
	
	/**
	 * Checks if the specified runtime group is active
	 * 
	 * @param runtimeGroupId	Runtime group identifier
	 * 
	 * @param rgm RuntimeGroupManager instance
	 * 
	 * @return	true if runtime group is active and false otherwise
	 * @throws MetadataException if database error occurs
	 */
	public static boolean isRuntimeGroupActive(String runtimeGroupId, RuntimeGroupManager rgm) throws MetadataException
	{
		List<RuntimeGroup> rgList = rgm.list();
		for ( RuntimeGroup rg : rgList )
		{
			if (rg.getName().equals(runtimeGroupId) && rg.isActive())
			{
				return true;
			}
		}
		return false;
	}

}
