package com.ibm.pdq.tools;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.binder.SchemaValidatorImpl;
import com.ibm.pdq.tools.internal.optionsProcessing.OptionsProcessor;

import java.io.PrintWriter;
import java.util.List;

/**
 * This front-end process of the pureQuery Schema Validator utility validates that a pureQuery XML file conforms
 * to the pureQuery XML schema.
 */
public class SchemaValidator
{
	
	static {
		// Checked once at class load; after a failure the class cannot be used for the rest of the
		// JVM's life.
		if (!com.ibm.pdq.runtime.internal.Configuration.isLicensed__) {
	        throw new Error(ExceptionFactory.createDataRuntimeExceptionForToolsOnlyNoLogging(Messages.getText("ERR_VALIDATOR_LICENSE"), null, 10843));
	    }
	}

    /**
     * Runs the validator with the given command line arguments and exits
     * with its result code.
     */
    public static void main(String[] args) throws Exception 
    {
		SchemaValidatorImpl validateWrapper = new SchemaValidatorImpl(new PrintWriter(System.out, true));
        int result = validateWrapper.mainImpl(args);
        System.exit(result);
    }

	/**
	 * Passes or fails the XML; detail goes only to the writer.
	 */
	public boolean validatePureQueryXml(String pureQueryXml,
			List<String[]> connectionProperties,
			PrintWriter writer) {
		
		SchemaValidatorImpl schemaValidatorImpl = new SchemaValidatorImpl(writer);
		PureQueryUtility.UtilityResults results = schemaValidatorImpl.processArtifactForTooling(connectionProperties, pureQueryXml);
		return results.noFailures();

	}
	
	/**
	 * Uses the validator's rules when reading the options file.
	 */
	public static List<String[]> parseOptionsFile(String fileName) {
		return OptionsProcessor.parseOptionsFile(Tool.VALIDATOR, fileName);
	}

}
