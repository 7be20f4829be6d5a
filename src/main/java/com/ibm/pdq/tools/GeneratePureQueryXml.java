package com.ibm.pdq.tools;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.generatePdqXml.GeneratePureQueryXmlImpl;

import java.io.PrintWriter;

/**
 * Tool which generates a pureQueryXml file based on a set of captured SQL and/or a set of capture files.
 * 
 */
public class GeneratePureQueryXml {

  /**
   * Entry for the main driver which generates a pureQueryXml file based on the captured resources.
   * 
   * @param args Options used for configuration.
   */
  public static void main(String[] args) {
    // Passwords in system properties are masked before the implementation is created and before
    // any output is written.
    PureQueryUtility.hidePasswordInSystemProps();
    GeneratePureQueryXmlImpl generatePureQueryXmlImpl = new GeneratePureQueryXmlImpl(new PrintWriter(System.out, true));
    int result = generatePureQueryXmlImpl.mainImpl(args);
    System.exit(result);
  }

  /**
   * Method used to perform generation of a pureQueryXml file.
   * 
   * @param args Options used for generating a pureQueryXml file.
   */
  public boolean generatePureQueryXml(String[] args, PrintWriter standardOut) {
    GeneratePureQueryXmlImpl generatePureQueryXmlImpl = new GeneratePureQueryXmlImpl(standardOut);
    PureQueryUtility.UtilityResults result = generatePureQueryXmlImpl.processAll(args);
    // The method returns false if processing recorded any failure; the caller, not this method,
    // decides how to respond.
    boolean success = result.noFailures();
    return success;
  }

  static {
    // Loading this class fails with an Error when pureQuery is not licensed, so both main and
    // generatePureQueryXml are unreachable in that case.
    if (!Configuration.isLicensed__) {
      throw new java.lang.Error(ExceptionFactory.createDataRuntimeExceptionForToolsOnlyNoLogging(Messages.getText("ERR_GENERATEPUREQUERYXML_LICENSE"), null, //$NON-NLS-1$
          11021));
    }
  }
}
