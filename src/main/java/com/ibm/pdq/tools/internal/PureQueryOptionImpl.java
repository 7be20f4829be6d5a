package com.ibm.pdq.tools.internal;

import com.ibm.pdq.tools.Configure;
import com.ibm.pdq.tools.PureQueryOption;
import com.ibm.pdq.tools.Tool;

import java.util.EnumSet;

/**
 *A class that implements the PureQueryOption interface, representing properties, both property
 *values and their descriptions, of pureQuery tools like Configure.
 */
public class PureQueryOptionImpl implements PureQueryOption {
	
	private String externalOptionName_;
	private String description_;
	private String[] predefinedOptionValues_ = null;
	
	/**
	 * Construct a PureQueryOption object using an enum value from PossibleArgs.
	 * @param arg the enum value that represents the option.
	 * @param tool the tool (used for the help message of the option)
	 */
	public PureQueryOptionImpl(PossibleArgs arg, Tool tool) {
		// The predefined values passed here start as null; they are filled in below only when the
		// enum declares a non-empty set.
		this(arg.externalOptionName(), arg.usageDescription(), arg.helpMessage(tool), null);
		
		EnumSet<PossibleArgs.PredefinedOptionValues> valuesSet = arg.predefinedOptionValues(); 
		// An empty set is treated like null, so callers see null, never an empty array, meaning
		// any value is accepted.
		if (null != valuesSet && 0 < valuesSet.size()) {
			String[] valuesArray = new String[valuesSet.size()];
			int ii = 0;
			// Array order follows EnumSet iteration, which is the declaration order of the enum
			// constants.
			for(PossibleArgs.PredefinedOptionValues value : valuesSet) {
				valuesArray[ii++] = value.getOptionValue();
			}
			predefinedOptionValues_ = valuesArray;
		}		
	}
	
	/**
	 * Construct a PureQueryOption object using an enum value from PossibleProfilerPdqProperies.
	 * @param arg the enum value that represents the option.
	 */
	public PureQueryOptionImpl(Configure.PossibleProfilerPdqProperies arg) {
		this(arg.propertyName(), arg.usageDescription(),arg.helpMessage(), arg.predefinedOptionValues());		

	}
	
	private PureQueryOptionImpl(String externalOptionName, String usageDescription, String helpMessage, String[] predefinedOptionValues) {
		externalOptionName_ = externalOptionName;
		// The description is the usage text and help text joined by one newline; a null part
		// becomes the text "null".
		description_ = usageDescription + "\n" + helpMessage;
		predefinedOptionValues_ = predefinedOptionValues;
}	

	/**
	 *Get the name of the option.
	 * @return the name of the option.
	 */
	public String getOptionName() {
		return externalOptionName_;
	}

	/**
	 * Get the usage and help descriptions for the property, which is the two concatenated together
	 * with a new line in between.
	 * @return the usage and help description for the option.  
	 */
	public String getDescription() {
		return description_;
	}
	

	/**
	 * Get all possible values for an option.
	 * @return the array of all possible values, or null if the user may supply any value for the option.  
	 */
	public String[] getPredefinedOptionValues() {
		// The internal array is returned as is, so a caller that changes it changes this option's
		// values.
		return predefinedOptionValues_;
	}
	

}
