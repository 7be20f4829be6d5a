/*
 * Adapts either a PossibleArgs tool option or a Configure profiler property into the
 * PureQueryOption view. That view is an option name, a description, and an optional array of
 * allowed values. Both public constructors delegate to the private one, which stores all three.
 * The PossibleArgs constructor then overwrites the values array.
 */
package com.ibm.pdq.tools.internal.optionsProcessing;

import com.ibm.pdq.tools.Configure;
import com.ibm.pdq.tools.PureQueryOption;
import com.ibm.pdq.tools.Tool;

import java.util.EnumSet;

/**
 * Implements PureQueryOption.
 * 
 */
public class PureQueryOptionImpl implements PureQueryOption
{
  public PureQueryOptionImpl(PossibleArgs arg, Tool tool)
  {
    // The values argument is passed as null and filled in below, so an option whose enum set is
    // null or empty keeps a null array rather than an empty one.
    this(arg.externalOptionName(), arg.usageDescription(tool), arg.helpMessage(tool), null);

    EnumSet<PossibleArgs.PredefinedOptionValues> valuesSet = arg.predefinedOptionValues();
    
    if (null != valuesSet && 0 < valuesSet.size())
    {
      // EnumSet iterates in the enum's declaration order, so the array follows that order; a set
      // of two constants gives a two-element array indexed 0 and 1.
      String[] valuesArray = new String[valuesSet.size()];

      int ii = 0;
      for (PossibleArgs.PredefinedOptionValues value : valuesSet) {
        valuesArray[ii++] = value.getOptionValue();
      }
      
      predefinedOptionValues_ = valuesArray;
    }
  }
  
  public PureQueryOptionImpl(Configure.PossibleProfilerPdqProperies arg)
  {
    this(arg.propertyName(), arg.usageDescription(), arg.helpMessage(), arg.predefinedOptionValues());
  }
  
  private PureQueryOptionImpl(String externalOptionName, String usageDescription, String helpMessage, String[] predefinedOptionValues)
  {
    externalOptionName_ = externalOptionName;
    // The description is the usage text, a newline, then the help text.
    description_ = usageDescription + "\n" + helpMessage;  
    predefinedOptionValues_ = predefinedOptionValues;
  }
  
  /** Set only by the constructors; exposed through the get methods. */
  private String externalOptionName_;
  private String description_;
  private String[] predefinedOptionValues_ = null;
  
  public String getOptionName()
  {
    return externalOptionName_;
  }

  public String getDescription()
  {
    return description_;
  }
  
  public String[] getPredefinedOptionValues()
  {
    // Returns the stored array itself, so a caller changing its elements changes this option's
    // values.
    return predefinedOptionValues_;
  }
}
