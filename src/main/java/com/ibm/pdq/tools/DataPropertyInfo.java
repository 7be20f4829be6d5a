package com.ibm.pdq.tools;

/**
 * This interface is for distribution to external clients
 *
 */
public interface DataPropertyInfo {

 /**
  * Get PropertyName
  */
 public String getPropertyName();

 /**
  * Get description      
  */
 public String getDescription();

 /**
  * Get list of choices for property values
  */
 public String[] getChoices();

 /**
  * Get permissible default value for the property
  */
 public String getDefaultValue();

 /**
  * The tool version that the property is supported from.
  */
 public int getVersion();

 /**
  * Indicates whether this property points to a file name
  */
 public boolean isFileName();

 /**
  * Indicates whether this property is required.
  */
 public boolean isRequired();

 /**
  * Indicates whether this property points to a path name
  */
 public boolean isPath();

 /**
  * Indicates if only a single property can be set amongst the group
  */
 public boolean isMultipleChoice();

 /**
  * Indicates if the property is mutually exclusive with the connection.
  */
 public boolean isMutuallyExclusiveWithConnection();

 /**
  * Indicates if the property affects bind-time options for static SQL.
  */
 public boolean isRelatedToStaticBind();

 /**
  * Indicates if specifying the same file more than once is an error.
  */
 public boolean isUniqueByFile();

 /**
  * Get properties that must also be set when this property is specified.
  */
 public String[] getRequiredPropIDsWhenThisPropertyIsSet();

 /**
  * Get properties that must not be set when this property is specified.
  */
 public String[] getDisallowedPropIDsWhenThisPropertyIsSet();

 /**
  * Get class of Value
  */
 public Class getPropertyValueClass();
   
 /**
  * ToString
  */
 public String toString();
}
