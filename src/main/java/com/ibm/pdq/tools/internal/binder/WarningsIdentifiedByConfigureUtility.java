package com.ibm.pdq.tools.internal.binder;

/**
 *  Holds the warning conditions found while processing the input xml files.
 */
class WarningsIdentifiedByConfigureUtility
{

  /**
   *  Set to true if the configure warning option was found.
   */
  boolean foundConfigureWarningOption_ = false;

  /**
   *  Set to true if WARNING text was found.
   */
  boolean foundWARNINGText_ = false;

  /**
   *  Set to true if a statement element without a specialRegValueId attribute was found.
   */
  boolean foundMissingSpecialRegValueId_ = false;

  /**
   *  Set to true if a special register with an unrecognized name was found.
   */
  boolean foundUnrecognizedSpecialRegisters_ = false;

}
