/*
 * Checks one XML artifact file against a bundled XML Schema, picking the schema from the integer
 * version attribute on the file's root programSet element. Both schemas and one shared identity
 * Transformer are built once when the class loads. Any of them stays null if loading fails, and
 * validation then returns a failure instead of throwing. processSingleArtifact and
 * processArtifactForTooling both lead to the static validatePureQueryXml. It parses the file,
 * checks the root and version, adds a default namespace when none is declared by writing the DOM
 * out and parsing it again, then runs a schema Validator and reports the outcome as a
 * UtilityResult.
 */
package com.ibm.pdq.tools.internal.binder;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.repository.util.DataBufferOutputStream;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.SchemaValidator;
import com.ibm.pdq.tools.Tool;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.OptionsProcessor;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;
import java.util.logging.Level;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Utility to validate the specified pureQueryXml file against the appropriate pureQueryXml schema definition
 */

public class SchemaValidatorImpl extends PureQueryUtility
{
  /** Schema definition files. */
  private final static String SCHEMA_DEFINITION_FILENAME_V3 = "/com/ibm/pdq/runtime/internal/xml/PDQSchema3.xsd";
  private final static String SCHEMA_DEFINITION_FILENAME_V4 = "/com/ibm/pdq/runtime/internal/xml/PDQSchema4.xsd";
  /**
   * Identity transformer shared by every validation call and assigned once by the static block
   * below. When it is null, the namespace-insertion step is skipped entirely.
   */
  private static Transformer transformer_ = null;

  /** Constructor
   * @param printWriter The print writer that any output shall be sent to.
   */
  public SchemaValidatorImpl(PrintWriter printWriter)
  {
    // Passes Tool.VALIDATOR and false to the base class along with the writer that later output
    // and the final flush in processArtifactForTooling use.
    super(Tool.VALIDATOR, false, printWriter);
  }

  /**
   * Create the schema object representing the correct schema definition for pureQuery XML files.
   */
  private static Schema schemaV3 = getSchemaFromFileName(SCHEMA_DEFINITION_FILENAME_V3);
  /**
   * Static initializers run in textual order, so both schemas are loaded before the static block
   * builds the transformer. A failed load leaves its field null, and validatePureQueryXml then
   * reports MSG_NO_SCHEMA for files of that version.
   */
  private static Schema schemaV4 = getSchemaFromFileName(SCHEMA_DEFINITION_FILENAME_V4);
  static
  {
    transformer_ = getTransformer();
  }
  
  /**
   * Reads an XSD from the classpath and compiles it into a reusable Schema. Any exception,
   * including a missing resource, is caught and logged only at FINER, and the caller receives
   * null.
   */
  private static Schema getSchemaFromFileName(String fileName)
  {
    Schema schema = null;
    try
    {
      StreamSource schemaDefinitionStreamSource = null;
      if (DataProperties.runningUnderSecurityManager_)
      {
        // doPrivileged makes the resource read run with this class's permissions instead of those
        // of every caller on the stack.
        schemaDefinitionStreamSource = new StreamSource(AccessController.doPrivileged(getResourceAsInputStreamPriv(fileName)));
      }
      else
      {
        schemaDefinitionStreamSource = new StreamSource(getResourceAsInputStream(fileName));
      }
      // Its place lets the schema include PDQSchemaContent.xsd beside it.
      schemaDefinitionStreamSource.setSystemId(SchemaValidatorImpl.class.getResource(fileName).toExternalForm());
      // The factory is created for the W3C XML Schema language, so the resource is compiled as an
      // XSD rather than any other schema type.
      SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      schema = factory.newSchema(schemaDefinitionStreamSource);
    }
    catch (Exception ex)
    {
      ToolsLogger.getLogger().log(Level.FINER, "Unable to load the pureQueryXml schema definition for pureQueryXml schema validation");
    }
    return schema;
  }
  
  // Returns the result of getClass().getResourceAsStream(resource) for the specified resource
  // Logs a message if the resource is found
  private static InputStream getResourceAsInputStream(String resourceName)
  {
    // Returns null when the resource is absent. In that case getResource in the caller also yields
    // null, the catch there is reached, and the schema stays null.
    InputStream is = SchemaValidatorImpl.class.getResourceAsStream(resourceName);
    if (is != null)
    {
      // The resource URL is passed through maskJdbcURLPasswords before it is written to the log.
      ToolsLogger.getLogger().log(Level.FINER, Messages.getText("MSG_LOADED_RESOURCE", StaticProfileConstants.maskJdbcURLPasswords(SchemaValidatorImpl.class.getResource(resourceName).toExternalForm())));
    }

    return is;
  }
  
  //Returns a privileged action that, when run, does getResourceAsInputStream
  private static final PrivilegedAction<InputStream> getResourceAsInputStreamPriv(final String resourceName) 
  {
    // The anonymous action captures the final parameter so that run() can load that same resource
    // later inside doPrivileged.
    return new PrivilegedAction<InputStream>()
    {
      public InputStream run()
      {
        return getResourceAsInputStream(resourceName);
      }
    };
  }
  
  /**
   * A TransformerFactory with no stylesheet gives an identity transform, which copies a DOM to a
   * stream unchanged. It returns null if the factory fails.
   */
  private static Transformer getTransformer()
  {
	    Transformer transformer = null;
	    try
	    {
	      TransformerFactory tFactory = TransformerFactory.newInstance();
	        transformer = tFactory.newTransformer();
	    }
	    catch (Exception ex)
	    {
	      ToolsLogger.getLogger().log(Level.FINER, "Unable to create a transformer for pureQueryXml file validation: " + ex.getMessage());
	    }
	
	    return transformer;
  }
  
  @Override
  protected UtilityResult processSingleArtifact(ArtifactOptionsSet artifactOptionsSet, boolean onlyOneArtifactBeingProcessed)
      throws Exception
  {
    // Starts as FAILURE, but it is always replaced by the result of validatePureQueryXml unless
    // the type check below throws first.
    UtilityResult utilityResult = new UtilityResult(UtilityResultType.FAILURE);
    String inputPureQueryXml = artifactOptionsSet.getArtifactName();
    
    
    //Make sure the artifact type is PureQueryXml
    if (PossibleArgs.PUREQUERY_XML_FILE != artifactOptionsSet.getArtifactType())
    {
      // An artifact of any other type throws instead of producing a result, so it stops processing
      // of this artifact.
      throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_ARTIFACT_ILLEGAL_TYPE", artifactOptionsSet.getArtifactType(), inputPureQueryXml), null, 10957);
    }
    
    utilityResult = validatePureQueryXml(inputPureQueryXml);

    return utilityResult;
  }

  /**
   * Validate the specified pureQueryXml file against the pureQueryXml schema definition file.
   * @param inputXml The file to validate.
   * @return The result of the validation.
   */
  public static UtilityResult validatePureQueryXml(String inputXml)
  {
    // The result stays FAILURE on every early return and in both catch blocks. Only the end of the
    // try sets SUCCESS, and only the unsupported-version branch sets SKIP.
    UtilityResult result = new UtilityResult(UtilityResultType.FAILURE);
    
    try
    {
      Document pureQueryXmlToValidate = null;
      DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
      // Namespace awareness is needed so that element namespaces can match the schema's target
      // namespace during validation.
      docBuilderFactory.setNamespaceAware(true);
      docBuilderFactory.setIgnoringComments(true);
      docBuilderFactory.setIgnoringElementContentWhitespace(true);
      //Do not resolve external entities or load external DTDs
      docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      // Entity references are kept as reference nodes rather than being replaced by their expanded
      // text.
      docBuilderFactory.setExpandEntityReferences(false);

      //Load it into a Document object
      DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
      // Malformed XML throws SAXParseException here, and the first catch below turns it into a
      // reason that carries its location.
      pureQueryXmlToValidate = docBuilder.parse(new File(inputXml));
      if (pureQueryXmlToValidate == null)
      {
        result.reason = Messages.getText("MSG_FAILED_TO_LOAD", inputXml);
        result.utilityResultType = UtilityResultType.FAILURE;
        return result;
      }

      Element programSet = (Element) pureQueryXmlToValidate.getDocumentElement();
      final String name = programSet.getNodeName();
      // The comparison ignores case, and with a namespace-aware parser getNodeName includes any
      // prefix, so a root named "ps:programSet" is rejected.
      if (!name.equalsIgnoreCase("programSet"))
      {
        result.reason = Messages.getText("MSG_NO_PROGRAM_SET", inputXml, "programSet");
        result.utilityResultType = UtilityResultType.FAILURE;
        return result;
      }
      
      final String versionString = programSet.getAttribute("version");
      if (versionString == null)
      {
        result.reason = Messages.getText("MSG_NO_VERSION", "programSet", inputXml, "version");
        result.utilityResultType = UtilityResultType.FAILURE;
        return result;
      }
      
      int version = -1;
      try
      {
        // For example, "4" parses to 4, while "4.0" or an empty attribute throws and produces the
        // failure below.
        version = Integer.parseInt(versionString);
      }
      catch (Exception ex){
        result.reason = "programSet versionis invalid.  Validation failed.";
        result.utilityResultType = UtilityResultType.FAILURE;
        return result;
      }
      
      Schema schema = null;
      if (version == 3)
      {
        schema = schemaV3;
      }
      else if (version == 4)
      {
        schema = schemaV4;
      }
      else
      {
        result.reason = Messages.getText("MSG_UNSUPPORTED_VERSION", "programSet", version, inputXml);
        // A well-formed file with another version, such as 5, is marked SKIP rather than FAILURE.
        result.utilityResultType = UtilityResultType.SKIP;
        return result;
      }
      
      // The schema is null here only when its static load failed.
      if (null == schema)
      {
        result.reason = Messages.getText("MSG_NO_SCHEMA", inputXml);
        result.utilityResultType = UtilityResultType.FAILURE;
        return result;
      }
      
      //If there is no namespace then try to add the namespace to the document.
      if ("".equals(programSet.getAttribute("xmlns")) && transformer_ != null)
      {
    	  // Setting xmlns as an attribute does not change the namespace of nodes that are already
    	  // parsed. That is why the document is serialized and parsed again below, so that every
    	  // unprefixed element picks up the matching namespace.
    	  if (version == 3)
    	  {
              programSet.setAttribute("xmlns", "http://www.ibm.com/xmlns/prod/optim/pureQuery/programSetV3");
    	  }
    	  else if (version == 4)
    	  {
    		  programSet.setAttribute("xmlns", "http://www.ibm.com/xmlns/prod/optim/pureQuery/programSetV4");
    	  }
          try{
            //Write the modified xml
            DataBufferOutputStream byteStream = new DataBufferOutputStream();
            // UTF-8 is used both when writing and when reading back, so the bytes decode to the
            // same characters.
            BufferedWriter bufferedWriter = new BufferedWriter(new java.io.OutputStreamWriter(byteStream,"UTF-8"));
            StreamResult streamResult = new StreamResult(bufferedWriter);
            transformer_.transform(new DOMSource(pureQueryXmlToValidate), streamResult);
            // The flush must come before the stream is read back, or characters still held in the
            // BufferedWriter would be missing from the reparsed document.
            bufferedWriter.flush();
            byteStream.close();
            //Re-read the modified xml
            pureQueryXmlToValidate = docBuilder.parse(new InputSource(new InputStreamReader(byteStream.getInputStream(),"UTF-8")));
            // This exception is caught just below, so the case ends as a FAILURE result with
            // MSG_FAILED_TO_ASSOCIATE_SCHEMA rather than propagating.
            if (pureQueryXmlToValidate.getDocumentElement().getAttribute("xmlns") == "")
            {
              throw ExceptionFactory.createDataRuntimeExceptionForToolsOnlyNoLogging("The schema validator was unable to modify the namespace of the xml file.", null, 11028);
            }
          }
          catch (Throwable t)
          {
            // Logging is done only when a logger exists, while the failure result is recorded
            // either way.
            if (ToolsLogger.getLogger() != null)
            {
              ToolsLogger.getLogger().log(Level.FINE, "Unable to add pureQuery namespace to file "+inputXml+" for pureQueryXml schema validation: "+t.getMessage());
              ExceptionFactory.logException(ToolsLogger.getLogger(), t);
            }
            //Record the failure and fail the validation
            result.utilityResultType = UtilityResultType.FAILURE;
            result.reason = Messages.getText("MSG_FAILED_TO_ASSOCIATE_SCHEMA", inputXml, t.getMessage());
            return result;
          }
      }
      
      // A new Validator is made for each call because a Validator is not meant for concurrent use,
      // while the shared Schema can be used by many threads.
      Validator validator = schema.newValidator();
      // Schema violations surface as SAXParseException and are handled by the first catch below.
      validator.validate(new DOMSource(pureQueryXmlToValidate));
      result.utilityResultType = UtilityResultType.SUCCESS;
    }
    catch (SAXParseException e)
    {
      String publicId = e.getPublicId();
      String systemId = e.getSystemId();
      int lineNo = e.getLineNumber();
      int columnNo = e.getColumnNumber();
      StringBuilder sb = new StringBuilder(Messages.getText("MSG_VALIDATE_FAIL_REASON_PREFIX", inputXml)+"\n"+e.getMessage());
      if (publicId != null || systemId != null || lineNo != -1 || columnNo != -1)
      { 
        sb.append("\n  " + Messages.getText("MSG_PARSE_FAILURE"));
      
        if (publicId != null)
        {
          sb.append(" " + Messages.getText("MSG_PUBLIC_ID", publicId));
        }
        
        if (systemId != null)
        {
          sb.append(" " + Messages.getText("MSG_SYSTEM_ID", systemId));
        }
        
        if (lineNo != -1)
        {
          sb.append(" " + Messages.getText("MSG_LINE_NO", lineNo));
        }
        
        if (columnNo != -1)
        {
          sb.append(" " + Messages.getText("MSG_COL_NO", columnNo));
        }
        
        sb.append(".");
      }
      result.reason = sb.toString();
    }
    catch (Throwable t)
    {
      // Any other failure joins the prefix text directly to the exception message, with no
      // separator added here.
      result.reason = Messages.getText("MSG_VALIDATE_FAIL_REASON_PREFIX", inputXml)+t.getMessage();
    }
    
    return result;
  }

  /**
   * Processes one named artifact for tooling callers and returns collected results. A null or
   * defaultOptions name throws before the try. Any later failure is recorded as generalFailure and
   * printed instead of being thrown.
   */
  public UtilityResults processArtifactForTooling(List<String[]> optionsFileContents, String artifactName)
  {
    UtilityResults utilityResults = new UtilityResults();
    ArtifactOptionsSet[] artifactOptionsSets = null;
    
    /*-
     * Validate the artifactName is not null and is not defaultOptions
     */
    if (null == artifactName)
    {
      throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_METHOD_NULL_ARG", "getArtifactOptionsSetAndConfigureLoggerForTooling", "artifactToProcessFromTools"), null, 10895);
    }
    if ("defaultOptions".equalsIgnoreCase(artifactName))
    {
      throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_TOOL_METHOD_INVOKED_FOR_DEFAULTOPTIONS", "defaultOptions"), null, 10896);
    }
    
    try
    {      
      try
      {
        /* Check the inputs */
        if (null == (optionsFileContents))
        {
          throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_METHOD_NULL_ARG", "getArtifactOptionsSetAndConfigureLoggerForTooling", "optionsFileAsProperties"), null, 10886);
        }

        // A single options set is built for the named artifact as a pureQuery XML file. It is
        // expanded below together with the supplied options-file contents.
        ArtifactOptionsSet toolingArtifactOptionsSet = OptionsProcessor.getToolingArtifactOptionsSet(tool_, PossibleArgs.PUREQUERY_XML_FILE, artifactName, null, null, null, null, null, false);
        artifactOptionsSets = OptionsProcessor.getAllArtifactOptionsSetsAndConfigureLogger(toolingArtifactOptionsSet, utilityWillCreateADatabaseConnection_, optionsFileContents, null);
                    
        // The flag is true only when the expansion yields exactly one options set.
        boolean onlyOneArtifactBeingProcessed = (1 == artifactOptionsSets.length) ? true : false;
        
        /* For each artifact, process it */
        for (ArtifactOptionsSet artifactOptionsSet : artifactOptionsSets)
        {
          UtilityResult utilityResult = processSingleArtifactAndPrintResult(artifactOptionsSet, false, onlyOneArtifactBeingProcessed);
          
          /* Add the result of the single artifact processing to the overall result */
          utilityResults.addResult(utilityResult);
        }
      }
      catch (DataRuntimeException dre)
      {
        //This means that a tool failed somehow.
        utilityResults.generalFailure = true;
        
        // artifactOptionsSets is still null here if the failure happened before the assignment
        // above, so printFailure receives null in that case.
        printFailure(dre, null, artifactOptionsSets);
      }
      catch (Throwable t)
      {
        //This means that a tool failed somehow that we didn't expect it to.
        utilityResults.generalFailure = true;
        
        // An unexpected Throwable is wrapped in a DataRuntimeException, so printFailure receives
        // the same kind of exception in both catch blocks.
        DataRuntimeException dre = ExceptionFactory.createDataRuntimeExceptionForToolsOnly(getMessageForFailure(artifactOptionsSets), t, 10887);
        printFailure(dre, null, artifactOptionsSets);
      }
    }
    finally
    {
      // Each cleanup step has its own try, so a failing flush cannot skip the logger cleanup or
      // replace the returned results.
      try {printWriter_.flush();} catch (Throwable t) {}
      try {ToolsLogger.cleanupLoggerAndDetachDriverManagerLogAndConnectionLog(null);} catch (Throwable t) {}
    }
    
    return utilityResults;
  }
  
  @Override
  public String getUtilityName()
  {
    // The name reported is the simple name of the public SchemaValidator class, not the name of
    // this implementation class.
    return SchemaValidator.class.getSimpleName();
  }
  
}
