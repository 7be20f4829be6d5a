package com.ibm.pdq.tools;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.binder.MergeImpl;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Front-end process for the pureQuery Merge utility, which merges pureQuery
 * XML files into a single output file.
 */
public class Merge
{
  
    static {
        // Checked once at class load; an unlicensed install cannot use either main or merge.
        if (!com.ibm.pdq.runtime.internal.Configuration.isLicensed__) {
           throw new Error(ExceptionFactory.createDataRuntimeExceptionForToolsOnlyNoLogging(Messages.getText("ERR_MERGE_LICENSE"), null, 10738));
        }
    }

    /**
     * Runs the merge utility with the given command line arguments and exits
     * with its result code.
     */
    public static void main(String args[]) throws Exception 
    {

		   // Autoflush is on so messages appear as they are printed.
		   MergeImpl mergeUtility = new MergeImpl(new PrintWriter(System.out, true));
           int result = mergeUtility.mainImpl(args);
           // Exits the JVM with the utility's result code, so main must not be called from
           // tooling.
           System.exit(result);
    }
    /**
     * Merges the given files for tooling callers.
     * 
     * @param absolutePathToListOfFileToMerge : Absolute path of each file that needs to be Merged
     * @param hasBase : true if "-base" option is present
     * @param absolutePathToOutputFile : Output location of the merged XML file
     * @param writer : Standard out for the output
     * @return <code>true</code> when the merge had no failures
     */
	public boolean merge(ArrayList<String> absolutePathToListOfFileToMerge,
			boolean hasBase, String absolutePathToOutputFile, PrintWriter writer) {
		
		
    	// Output goes to the caller's writer, and the result is reduced to pass or fail rather
    	// than a code.
    	MergeImpl mergeUtility = new MergeImpl(writer);
    	com.ibm.pdq.tools.internal.PureQueryUtility.UtilityResults results = mergeUtility
    			.processArtifactForTooling(absolutePathToOutputFile,
    					absolutePathToListOfFileToMerge, hasBase);
    	// Returns false if any file failed, even when the others merged.
    	return  results.noFailures();
	}
}
