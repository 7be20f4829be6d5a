package com.ibm.pdq.tools;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

/**
 * An API which is introduced to support the list of available options 
 * to be returned to the tooling
 * 
 * The possible options which the user can use can be classified into two types:
 * 'Default Options' and 'Artifact Options'.
 */
public class PureQueryOptionInformation {

	/** 
	 * @param tool : It will be of enum type Tool; DATA_VERSION is rejected.
	 * @param typeOfOptionsAsSeenByTooling: It can be one of the following
	 * DEFAULT_OPTIONS OR ARTIFACT_OPTIONS
	 * NOTE : ARTIFACT_OPTIONS is rejected for GENERATOR_OR_CONFIGURE
	 *    
	 * @return An array of options depending on the typeOfOptionsAsSeenByTooling and the tool
	 * parameter specified.
	 */
	public static PureQueryOption[] getAllowedOptions(Tool tool, PureQueryTypeOfOptions typeOfOptionsAsSeenByTooling) {

		// DATA_VERSION is checked before the option type, so it is rejected whatever type is asked
		// for.
		if (Tool.DATA_VERSION ==tool) {
			throw ExceptionFactory.createDataRuntimeExceptionForToolsOnlyNoLogging(Messages.getText("ERR_METHOD_INVALID_PARAMTER", tool), null, 10473);
		}
		
		// A null option type throws NullPointerException here, before the default branch.
		switch (typeOfOptionsAsSeenByTooling) {
		case DEFAULT_OPTIONS :
			// Get the list of options for the Default Options
			return PossibleArgs.getOptionsAllowedForTooling(tool, true);
		case ARTIFACT_OPTIONS :
			// GENERATOR_OR_CONFIGURE has only default options.
			if(Tool.GENERATOR_OR_CONFIGURE == tool){
				throw ExceptionFactory.createDataRuntimeExceptionForToolsOnlyNoLogging(Messages.getText("ERR_ARTIFACT_OPTIONS_WITH_GENERATOR_OR_CONFIGURE", tool,typeOfOptionsAsSeenByTooling), null, 10474);
			}
			// Get the list of options for the Artifact Options
			return PossibleArgs.getOptionsAllowedForTooling(tool, false);
		// Reached only if a new option type is added without a branch here.
		default :
			throw ExceptionFactory.createDataRuntimeExceptionForToolsOnlyNoLogging(Messages.getText("ERR_METHOD_INVALID_PARAMTER", typeOfOptionsAsSeenByTooling), null, 10475);
		}
		
	}
	
	/************ LIST OF PUREQUERY TYPE OF OPTIONS AS SEEN BY THE TOOLING ************/
	public enum PureQueryTypeOfOptions {
		DEFAULT_OPTIONS, 
		ARTIFACT_OPTIONS
	}
	
	
}
