package com.ibm.pdq.tools;

/**
 * Describes a pureQuery option: its name, description and predefined values.
 */
public interface PureQueryOption {
	 /**
     * Gets the option name
     */
	public String getOptionName();
	
	 /**
     * Gets the detailed description of options
     */
	public String getDescription();
	
	/**
	* Method to get the valid values for a particular options
    */
	public String[] getPredefinedOptionValues();
}
