/*
 * Parses an XML file of statements with a SAX parser and collects the statements found by a
 * QueryTunerXMLHandler bound to this object. parseFileAndReturnStatementList builds the parser,
 * parses the reader's content and stores the handler's list in statements_.
 * statementAttributesVary may only run after parsing has completed. It reports whether any parsed
 * statement's attributes differ from the defaults.
 */
package com.ibm.pdq.tools.internal.generatePdqXml;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.PDQXmlSpecialRegValuesSet;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatement;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.Connection;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * File-based input source whose statement list comes from the XML handler.
 */
public class QueryTunerXMLFile extends SQLFile {
	
    /**
     * Stays null until a parse finishes. statementAttributesVary treats null as having no
     * statements and returns false.
     */
    private List<PDQXmlStatementForGeneratePureQueryXml> statements_ = null;	

	public QueryTunerXMLFile(ArtifactOptionsSet artifactOptionsSet
                        ,String filePath
                        ,PDQXmlSpecialRegValuesSet specialRegisterValuesSetsOriginElement) {
        super(artifactOptionsSet,filePath,specialRegisterValuesSetsOriginElement);
  }

   @Override
   List<PDQXmlStatementForGeneratePureQueryXml> parseFileAndReturnStatementList(Connection connection, BufferedReader reader) throws IOException {
	   
	   final SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
	   // Element names are matched without namespace processing.
	   saxParserFactory.setNamespaceAware(false);
	   // Do not resolve external entities or external DTDs of the input file.
	   try {
		   saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		   saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		   saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
	   } catch (Exception e) {
		   // feature not supported by this parser
	   }
	   SAXParser saxParser;
	   // A failure to create the parser raises error 11157, loading the input raises 11158, and
	   // parsing raises 11159.
	   try {
		   saxParser = saxParserFactory.newSAXParser();
	   } catch (Throwable t) {
		   throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_FILE_PARSE_ERROR",inputSQLFilePath_),t,11157);
	   }
	   final QueryTunerXMLHandler handler = new QueryTunerXMLHandler(this);


	   InputSource inputSource;
	   try {
		   // The parser reads character data from the caller's reader, so the reader must be
		   // non-null and open.
		   inputSource = new InputSource(reader);
	   } catch (Throwable t) {
		   throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_FILE_LOAD_ERROR",inputSQLFilePath_),t,11158);
	   }

	   try {         
		   saxParser.parse(inputSource, handler); 
		   
	   } catch (Throwable t) {
		   throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_FILE_PARSE_XML_ERROR",inputSQLFilePath_,"InfoSphere Optim Query Workload Tuner"),t,11159); //$NON-NLS-1$
	   }
	   // The list is whatever the handler gathered during the parse.
	   statements_ = handler.getStatements();
        
		return statements_;

	}


   @Override
   public boolean statementAttributesVary() {
	   // Calling this before parsing completes throws an out-of-order error.
	   throwExceptionIfParseMethodHasNotCompleted("statementAttributesVary",Messages.getText("ERR_METHOD_CALLED_OUT_OF_ORDER_XML_PARSING_INCOMPLETE"));
	   
	   if (null != statements_) {
		   
		   for (PDQXmlStatement statement : statements_) {
			   
			   // Stops at the first statement whose attributes differ from the defaults.
			   if (doStatementAttributesDifferFromDefaults(statement.getPDQXmlStatementDescriptor())) {
				   return true;
			   }
		   }
	   }
	   
	   return false;
   }

}
