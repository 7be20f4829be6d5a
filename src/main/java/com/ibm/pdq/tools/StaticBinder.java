package com.ibm.pdq.tools;

import com.ibm.db2.jcc.DB2Connection;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.binder.StaticBinderImpl;
import com.ibm.pdq.tools.internal.optionsProcessing.OptionsProcessor;

import java.io.PrintWriter;
import java.util.List;

/**
 * The pureQuery Static Binder utility binds the SQL statements of pureQuery
 * artifacts into packages in the database.
 */
public class StaticBinder {
	/**
	 * Exit codes grow with severity: 0, 63, 127, 255, so a caller can compare them by size.
	 */
	public static final int RESULT_SUCCESS = 0;
	/** Binder completed, but with warnings */
	public static final int RESULT_COMPLETED_WITH_WARNINGS = 63;
	/** Binder completed, but with errors */
	public static final int RESULT_COMPLETED_WITH_ERRORS = 127;
	/** Binder failed to run */
	public static final int RESULT_FAILURE = 255;
	
	/**
	 * These two short flags are distinct bits, 1 and 2, so they can be combined.
	 */
	public static final short PROFILER_PRE_BIND = 1;
	public static final short PROFILER_JCC_PROPERTIES = 2;

	static {
		if (!com.ibm.pdq.runtime.internal.Configuration.isLicensed__) {
			// An unlicensed install fails when the class is first loaded, before any bind method
			// runs.
			throw new Error(ExceptionFactory.createDataRuntimeExceptionForToolsOnlyNoLogging(Messages.getText("ERR_BINDER_LICENSE"), null, 10308));
		}
	}

	/**
	 * Runs the binder with the given command line arguments and exits with
	 * its result code.
	 */
	public static void main(String args[])  {
		// Hide password from all command lines to the system properties.
        PureQueryUtility.hidePasswordInSystemProps();
        // Output goes to standard out with autoflush.
        StaticBinderImpl staticBinderImpl = new StaticBinderImpl(new PrintWriter(System.out, true));
        int result = staticBinderImpl.mainImpl(args);
        System.exit(result);
	}
	
	

	/**
	 * Runs the binder with command line style arguments for tooling callers.
	 * 
	 * @param args
	 * @param writer
	 * @return <code>true</code> when binding had no failures
	 */
	public boolean bind(String[] args, PrintWriter writer) {
		StaticBinderImpl staticBinderImpl = new StaticBinderImpl(writer);
		// processAll takes the full command line, unlike the artifact calls below.
		PureQueryUtility.UtilityResults results = staticBinderImpl.processAll(args);
		return results.noFailures();
	}
	
	/**
	 * Binds an artifact using an existing database connection.
	 * 
	 * @param connection
	 *            with an open database connection.
	 * @param statementSetNameOrFileName
	 *            the name of the artifact to process.
	 * @param isFileType
	 *            whether the artifact is a pureQuery XML file.
	 * @param connectionProperties
	 *            the contents of the options file.
	 * @param packageName
	 *            the statement set name to process.
	 * @param commitOrRollback
	 *            whether the binder should commit or roll back.
	 * @param writer
	 *            output for messages.
	 * @return the binder result code.
	 */

	public int bind(DB2Connection connection, String statementSetNameOrFileName,
			boolean isFileType, List<String[]> connectionProperties,
			String packageName, boolean commitOrRollback, PrintWriter writer){
		
		// The caller owns the connection; commitOrRollback tells the binder whether to commit or
		// roll back.
		StaticBinderImpl staticBinderImpl = new StaticBinderImpl(writer, connection, commitOrRollback);
		// User, password and URL are null because the connection is already open.
		PureQueryUtility.UtilityResults results = staticBinderImpl.processArtifactForTooling(connectionProperties, statementSetNameOrFileName, isFileType, packageName, (String)null, (String)null, (String)null);
		// Returns the full result code, unlike the other bind methods, which return only pass or
		// fail.
		return results.getReturnValue(true);

	}
	
	/**
	 * Binds an artifact using the given user, password and URL.
	 * 
	 * @param username
	 * @param password
	 * @param url
	 * @param statementSetNameOrFileName
	 * @param isFileType
	 * @param connectionProperties
	 * @param packageName
	 * @param writer
	 * @return <code>true</code> when binding had no failures
	 */
	public boolean bind(String username, String password, String url, String statementSetNameOrFileName,
		boolean isFileType, List<String[]> connectionProperties,
		String packageName, PrintWriter writer){
		
		StaticBinderImpl staticBinderImpl = new StaticBinderImpl(writer);
		// The binder opens its own connection from the user, password and URL.
		PureQueryUtility.UtilityResults results = staticBinderImpl.processArtifactForTooling(connectionProperties, statementSetNameOrFileName, isFileType, packageName, username, password, url);
		return results.noFailures();
		
	}
	/**
	 * Parses a binder options file.
	 * 
	 * @param fileThatContainsOptions
	 * @return the parsed option entries
	 */
	public List<String[]> parseOptionsFile(String fileThatContainsOptions) {
		// Uses the binder's rules when reading the options file.
		return OptionsProcessor.parseOptionsFile(Tool.BINDER, fileThatContainsOptions);
	}
}
