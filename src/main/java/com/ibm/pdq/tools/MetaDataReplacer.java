package com.ibm.pdq.tools;

import com.ibm.pdq.tools.internal.binder.MetaDataReplacerImpl;

import java.io.PrintWriter;

/**
 * Front-end process for the metadata replacer utility, which replaces metadata
 * stored in a pureQuery artifact.
 */

public class MetaDataReplacer
{

    /**
     * Unlike the other front ends, this class has no license check at load time.
     */
    public static void main(String[] args) throws Exception 
    {
				
		   MetaDataReplacerImpl MetaDataReplaceProcessor = new MetaDataReplacerImpl(new PrintWriter(System.out, true));
           int result = MetaDataReplaceProcessor.mainImpl(args);
           // Ends the JVM with the utility's result code.
           System.exit(result);
    }
    /**
     * Runs the metadata replacer for tooling callers.
     * 
     * @param writer : Standard out for the output
     * @return <code>true</code> when processing had no failures
     */
	public boolean MetaDataReplace( PrintWriter writer) {
		    	// Takes no arguments, so whatever it processes must come from elsewhere than this
		    	// call.
		    	MetaDataReplacerImpl MetaDataReplacerProcessor = new MetaDataReplacerImpl(writer);
		    	com.ibm.pdq.tools.internal.PureQueryUtility.UtilityResults results = MetaDataReplacerProcessor.processArtifactForTooling();
		    	return  results.noFailures();
	
	}

}
