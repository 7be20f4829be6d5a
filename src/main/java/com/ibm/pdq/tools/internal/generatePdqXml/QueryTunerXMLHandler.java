package com.ibm.pdq.tools.internal.generatePdqXml;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.PDQXmlCaptureStatistics;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatementDescriptor;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//$codepro.audit.disable tooManyMethods
public class QueryTunerXMLHandler extends DefaultHandler {
   private static final String ROOT_ELEMENT_WORKLOAD = "workload";
   private static final String ATTRIBUTE_DBTYPE_IN_WORKLOAD = "dbtype";
   
   private static final String ATTRIBUTE_DBTYPE_VALUE_DB2LUW = "DB2LUW";
   
   private static final String ELEMENT_STATEMENT = "statement";
   private static final String ELEMENT_STATEMENT_TEXT = "statement_text";
   private static final String ELEMENT_STATEMENT_RUNTIME = "statement_runtime";
   
   //DB2Z STMT_ID IN EXPLAIN_STATEMENT
   private static final String ATTRIBUTE_INSTID_IN_STATEMENT = "instid";
   //DB2Z CURRENT SCHEMA IN EXPLAIN_OBJECT
   private static final String[] ATTRIBUTE_SCHEMA = new String[] {"default_schema", "qualifier"};
   //SQLID
   private static final String ATTRIBUTE_SQLID_IN_STATEMENT = "cursqlid";
   //DB2LUW FUNCPATH
   private static final String ATTRIBUTE_FUNCPATH_IN_STATEMENT = "func_path";
   
   //Section type; 'S' indicates static execution
   private static final String ATTRIBUTE_SECTION_TYPE_IN_STATEMENT = "section_type";
   //bind_chold: 'Y' means with hold, 'N' means without hold
   private static final String ATTRIBUTE_CURSOR_WITH_HOLD_IN_STATEMENT = "bind_chold";
   
   private static final String ATTRIBUTE_NOT_SET_NULL = "null";
   
   //DB2Z collid - indicate DSNDYNAMICSQLCACHE
   private static final String COLLID = "collid";
   private static final String STAT_EXEC = "stat_exec";
   private static final String STAT_EXECB = "stat_execb";
   private static final String CACHED_TS = "cached_ts";
   
   private static final String STAT_ELAP = "stat_elap";
   
   //DB2LUW
   private static final String NUM_EXECUTIONS = "num_executions";
   private static final String NUM_COORD_EXEC_WITH_METRICS = "num_coord_exec_with_metrics";
   private static final String INSERT_TIMESTAMP = "insert_timestamp";
   private static final String TOTAL_CPU_TIME = "total_cpu_time";

   private static final String[] ATTRIBUTE_EXECUTION_STATISTICS = {COLLID,
         STAT_EXEC, STAT_EXECB, CACHED_TS, 
         STAT_ELAP, 
         NUM_EXECUTIONS, NUM_COORD_EXEC_WITH_METRICS, INSERT_TIMESTAMP, TOTAL_CPU_TIME};

   private static enum COLLID_VALUES {
      //Statement came from the dynamic statement cache
      DSNDYNAMICSQLCACHE,
      //Dynamic EXPLAIN execution
      DSNEXPLAINMODEYES,
      //Collection ID is DSNEXPLAINMODEEXPLAIN
      DSNEXPLAINMODEEXPLAIN
   };
   
   private class AttributeLocationAndValue {
       protected final String elementName_;
       final String attributeName_;
       final String attributeValue_;
       protected final int lineNumber_;
       protected final int columnNumber_;
       
       AttributeLocationAndValue(String elementName, String attributeName, String attributeValue, int lineNumber, int columnNumber) {
           this.elementName_ = elementName;
           this.attributeName_ = attributeName;
           this.attributeValue_ = attributeValue;
           this.lineNumber_ = lineNumber;
           this.columnNumber_ = columnNumber;
       }
       
       /**
        * Creates a message describing an unexpected attribute value.
        * 
        * @param isXMLInvalid set to false if the XML file is still valid and the value of the attribute can be ignored
        * @param additionalMessage additional information about the unexpected attribute value (optional)
        * @return appropriate message
        */
       public String getMessageIndicatingUnexpectedAttributeValue(boolean isXMLInvalid, String additionalMessage) {
           StringBuilder sb = new StringBuilder();
           // The invalid-file prefix is only added when the value makes the file unusable; for
           // warnings the message starts with the attribute details.
           if (isXMLInvalid) {
               sb.append(Messages.getText("ERR_XML_FILE_NOT_VALID", sqlFile_.inputSQLFilePath_, "IBM InfoSphere Optim Query Workload Tuner"));
               sb.append("  ");
           }
           sb.append(Messages.getText("ERR_XML_ATTRIBUTE_VALUE_UNEXPECTED", this.elementName_, this.lineNumber_, this.columnNumber_, 
                                      this.attributeName_, this.attributeValue_));
           if(StaticProfileConstants.isValueSet(additionalMessage)) {
               sb.append("  ").append(additionalMessage);
           }
           return sb.toString();
       }
   }
   
   private Map<String, QueryTunerXMLHandler.AttributeLocationAndValue> executionStatisticsCurrentStatement_ = null;
   
   private Map<String, String> specialRegistersCurrentStatement_ = null;
   
   private Locator locator_ = null;

   private final Stack<String> currentElement_ = new Stack<String>();
   
   //$codepro.audit.disable assignmentToCollectionOrArray
   private final List<PDQXmlStatementForGeneratePureQueryXml> statements_ = new ArrayList<PDQXmlStatementForGeneratePureQueryXml>();
   
   private PDQXmlStatementForGeneratePureQueryXml currentStatement_ = null;
   
   private final StringBuilder currentStatementSQL_ = new StringBuilder();

   private String workloadDBType_ = null;
   private String rootElement_ = null;
   
   private boolean isXmlParsingComplete_ = false;
   
   final SQLFile sqlFile_;

   QueryTunerXMLHandler(SQLFile sqlFile){
      this.sqlFile_ = sqlFile;
   }

   /**
    * Returns the statements read from the XML file. Parsing must have completed.
    * 
    * @return statements read from the XML file
    */
   public List<PDQXmlStatementForGeneratePureQueryXml> getStatements() {
      // Fails unless endDocument has run successfully, so partial results from a failed parse are
      // never returned.
      this.throwExceptionIfParseMethodHasNotCompleted("getStatements");
      return this.statements_;
   }
   
   @Override
   public void setDocumentLocator(Locator locator) {
     this.locator_ = locator;
   }
   
   @Override
   public void startElement(String uri, String localName, String qName, Attributes attributes) {
      
      // The first element seen is recorded as the root, whatever its name.
      if (null == this.rootElement_) {
         this.rootElement_ = qName;
      }
      
      //Elements may not be nested within elements of the same name.
      if (this.currentElement_.contains(qName)) {
         throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_XML_PARSE_ERROR_DOUBLE_NESTED", 
                                                         sqlFile_.inputSQLFilePath_,
                                                         this.locator_.getColumnNumber(), this.locator_.getLineNumber(),
                                                         qName), null, 11164); 
      }
      this.currentElement_.push(qName);
      
      if (ROOT_ELEMENT_WORKLOAD.equals(qName)) {
         // The database type must be read before any statement, because setSchema depends on it
         // for padding.
         this.workloadDBType_ = attributes.getValue(ATTRIBUTE_DBTYPE_IN_WORKLOAD);
       
      } else if (ELEMENT_STATEMENT.equals(qName)) {
         
         // currentStatement_ is cleared at the statement end tag; a non-null value here means the
         // state is inconsistent.
         if (null != this.currentStatement_) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", this.currentStatement_), null, 11165);
         }
         
         this.currentStatement_ = new PDQXmlStatementForGeneratePureQueryXml();
         // The statement is added to the list as soon as it opens, so statements keep document
         // order even though their SQL and statistics are filled in later.
         this.statements_.add(currentStatement_);
         PDQXmlStatementDescriptor currentStatementDescriptor = this.sqlFile_.getStatementDescriptor(this.currentStatement_);
         
         currentStatementDescriptor.setLineNumber(this.locator_.getLineNumber());
         currentStatementDescriptor.setColumnNumber(this.locator_.getColumnNumber());
         
         // The SQL buffer must be empty here. endElement for statement_text clears it, so leftover
         // text means statement_text was never closed in this statement.
         if (0 < this.currentStatementSQL_.length()) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", this.currentStatementSQL_), null, 11166);  
         }
         
         String instid = attributes.getValue(ATTRIBUTE_INSTID_IN_STATEMENT);
         
         // Attribute values that are empty, unset or the literal "null" are treated as absent
         // throughout.
         if (this.isAttributeSetAndNotNull(instid)) {
            this.currentStatement_.setID(ATTRIBUTE_INSTID_IN_STATEMENT, '\'', instid);
         }
         
         String cursorIsWithHold = attributes.getValue(ATTRIBUTE_CURSOR_WITH_HOLD_IN_STATEMENT);
         Integer cursorHoldability = null;
         
         // Any bind_chold value other than Y or N (either case) leaves the holdability unset.
         if ("Y".equalsIgnoreCase(cursorIsWithHold)) {
            cursorHoldability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
         }
         else if ("N".equalsIgnoreCase(cursorIsWithHold)) {
            cursorHoldability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
         }
         
         if (null != cursorHoldability) {
            this.sqlFile_.getStatementAttributes(this.currentStatement_).setHoldability(cursorHoldability);
         }
         
         for (String attributeName : ATTRIBUTE_SCHEMA) {
            String schema = attributes.getValue(attributeName);
            
            //Attributes set with the value "null" are ignored.
            if (this.isAttributeSetAndNotNull(schema)) {
               this.setSchema(new AttributeLocationAndValue(qName, attributeName, schema, this.locator_.getLineNumber(), this.locator_.getColumnNumber()));
            }
         }
         
         String currentSQLID = attributes.getValue(ATTRIBUTE_SQLID_IN_STATEMENT);
         if (this.isAttributeSetAndNotNull(currentSQLID)) {
            this.setSpecialRegister("SQLID", currentSQLID);
         }
         
         String currentPath = attributes.getValue(ATTRIBUTE_FUNCPATH_IN_STATEMENT);
         if (this.isAttributeSetAndNotNull(currentPath)) {
            this.setSpecialRegister("PATH", currentPath);
         }
         
         String sectionType = attributes.getValue(ATTRIBUTE_SECTION_TYPE_IN_STATEMENT);
         // Only "S" (either case) marks static execution; any other value leaves the default.
         if ("S".equalsIgnoreCase(sectionType)) {
            this.currentStatement_.setWasExecutionStatic(true);
         }
         
         this.checkForExecutionStatistics(ELEMENT_STATEMENT, attributes);
      } else if (ELEMENT_STATEMENT_TEXT.equals(qName)) {
        // Schema attributes on statement_text feed the same per-statement register map, so they
        // are checked against any schema already given on the enclosing statement.
        for (String attributeName : ATTRIBUTE_SCHEMA) {
           String schema = attributes.getValue(attributeName);
           if (this.isAttributeSetAndNotNull(schema)) {
              this.setSchema(new AttributeLocationAndValue(qName, attributeName, schema, this.locator_.getLineNumber(), this.locator_.getColumnNumber()));
           }
        }
      } else if (ELEMENT_STATEMENT_RUNTIME.equals(qName)) {
        this.checkForExecutionStatistics(ELEMENT_STATEMENT_RUNTIME, attributes);
      }
   }
   
   /**
    * Statistics from statement and statement_runtime share one map, so a later element's value for
    * the same attribute replaces the earlier one. The line and column are kept so that later
    * errors can point to where the value came from.
    */
   private void checkForExecutionStatistics(String containingElementName, Attributes attributes) {
      for (String attributeName : ATTRIBUTE_EXECUTION_STATISTICS) {
         String attributeValue = attributes.getValue(attributeName);
         if (this.isAttributeSetAndNotNull(attributeValue)) {
            if (null == this.executionStatisticsCurrentStatement_) {
                this.executionStatisticsCurrentStatement_ = new HashMap<String, 
                                                                        QueryTunerXMLHandler.AttributeLocationAndValue>();
            }
            this.executionStatisticsCurrentStatement_.put(attributeName,
                    new AttributeLocationAndValue (containingElementName, 
                                                   attributeName, attributeValue, 
                                                   this.locator_.getLineNumber(), this.locator_.getColumnNumber()));
         }
      }
   }
   
   private void setSpecialRegister(String specialRegister, String value) {
      if (null == this.specialRegistersCurrentStatement_) {
         this.specialRegistersCurrentStatement_ = new HashMap<String, String>();
      }
      this.specialRegistersCurrentStatement_.put(specialRegister, value);
   }
   
   private void setSchema(AttributeLocationAndValue attribute) {
      if (null != attribute) {
         if (this.isAttributeSetAndNotNull(attribute.attributeValue_)) {
            boolean isForDB2ForLUW = ATTRIBUTE_DBTYPE_VALUE_DB2LUW.equalsIgnoreCase(this.workloadDBType_);
            String schemaToSet = attribute.attributeValue_;
            
            //If the database type is DB2 for LUW, then adjust the schema value to have at least 8 characters 
            //(adding trailing spaces if needed).
            //SQLID has that requirement, and while schema does not, its value should match SQLID.
            if (isForDB2ForLUW) {
               // Pads DB2 for LUW schemas to at least 8 characters with trailing spaces, e.g.
               // "ABC" becomes "ABC" plus five spaces; values of 8 or more characters are left as
               // they are. The padded value is the one stored for both SCHEMA and SQLID.
               while (8 > schemaToSet.length()) {
                  schemaToSet += " ";
               }
            }
            
            if (null == this.specialRegistersCurrentStatement_) {
               this.specialRegistersCurrentStatement_ = new HashMap<String, String>();
            }
            else {
               // A schema may be given by several attributes (default_schema, qualifier) on both
               // statement and statement_text; repeats of the same value are accepted, but two
               // different values for one statement are a fatal conflict. The comparison uses the
               // value after any padding, as it is stored.
               String previousCurrentSchema = this.specialRegistersCurrentStatement_.get("SCHEMA");
               if (null != previousCurrentSchema && !previousCurrentSchema.equals(schemaToSet)) {
                  String message = Messages.getText("ERR_XML_FILE_NOT_VALID", sqlFile_.inputSQLFilePath_,
                                                    "InfoSphere Optim Query Workload Tuner");
                  message += "  " + Messages.getText("ERR_XML_PARSE_ERROR_CONFLICTING_SPECIAL_REGISTER2",
                                                     attribute.elementName_, attribute.lineNumber_, attribute.columnNumber_,
                                                     attribute.attributeName_, attribute.attributeValue_, 
                                                     "CURRENT SCHEMA", previousCurrentSchema); 
                  throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(message, null, 11170); 
               }
            }
            
            this.setSpecialRegister("SCHEMA", schemaToSet);
            
            //If the database type is DB2 for LUW, then always set SQLID=schema
            if (isForDB2ForLUW) {
               // On DB2 for LUW this overwrites any SQLID taken from cursqlid, because setSchema
               // runs after the schema attributes are read. It also runs again for statement_text,
               // after cursqlid was handled on the statement element.
               this.setSpecialRegister("SQLID", schemaToSet);
            }
         }
      } 
   }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
     // Text outside any element cannot occur with a well-formed document, so it is treated as an
     // internal error.
     if (this.currentElement_.isEmpty()) {
        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", this.currentElement_), null, 11171);
     }
     
     String currentElement = this.currentElement_.peek();
     
     if (ELEMENT_STATEMENT_TEXT.equals(currentElement)) {
        // A single text node may arrive over several characters calls, so the pieces are appended
        // and joined at the end tag.
        this.currentStatementSQL_.append(ch, start, length);
     }
     else {
        //In case the element's text content is whitespace, ignore it to avoid false warnings. 
        String charactersTrimmed = String.copyValueOf(ch, start, length).trim();
        if (0 < charactersTrimmed.length()) {
           WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("WARN_ELEMENT_TEXT_CONTENT_IGNORED", currentElement,
                                                                            this.locator_.getLineNumber(), this.locator_.getColumnNumber(),
                                                                            String.copyValueOf(ch, start, length)),
                                                                            11172,
                                                                            this.getClass(), "characters");
        } 
     }
  }
  
  @Override
  public void endElement(String uri, String localName, String qName) {
     
     String expectedCurrentElement = this.currentElement_.isEmpty() ? null : this.currentElement_.peek();
     // If no element is open, expected is null and the equals check fails, so an unmatched end tag
     // is always reported.
     if (!qName.equals(expectedCurrentElement)) {
        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_XML_PARSE_ERROR_MISMATCHED_TAGS",
                                                        sqlFile_.inputSQLFilePath_,
                                                        this.locator_.getColumnNumber(), this.locator_.getLineNumber(), qName, expectedCurrentElement), null, 11173);  
     }
     this.currentElement_.pop();
  
     if (ROOT_ELEMENT_WORKLOAD.equals(qName)) {
        //No action is performed at the closing of the root element.
     } else if (ELEMENT_STATEMENT.equals(qName)) {
        //Always add a specialRegistersValueSet, even if no special register was set for this statement.
        this.sqlFile_.getStatementDescriptor(this.currentStatement_).
          addSpecialRegisterValuesSet(this.sqlFile_.specialRegisterValuesSetsOriginElement_, this.specialRegistersCurrentStatement_);
        // Per-statement state is reset in this order only after it has been consumed;
        // setExecutionStatistics still needs currentStatement_, so that is cleared last.
        this.specialRegistersCurrentStatement_ = null;
        
        this.setExecutionStatistics();
        this.executionStatisticsCurrentStatement_ = null;
        
        this.currentStatement_ = null;
     } else if (ELEMENT_STATEMENT_TEXT.equals(qName)) {
        PDQXmlStatementDescriptor currentStatementDescriptor = this.sqlFile_.getStatementDescriptor(this.currentStatement_);
        currentStatementDescriptor.setSql(this.currentStatementSQL_.toString());
        // Clearing the buffer lets the next statement pass the empty-buffer check in startElement.
        this.currentStatementSQL_.delete(0, this.currentStatementSQL_.length());
     } else if (ELEMENT_STATEMENT_RUNTIME.equals(qName)) {
        //Currently, no action is performed at the closing of this element.  
        //The information was entered (if present) at its opening.
     }
  }
  
  private void setExecutionStatistics() {
     
     // Statistics are only applied at a statement's end tag, so a missing statement here is an
     // internal error.
     if (null == this.currentStatement_) {
        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", this.currentStatement_), null, 11197); 
     }
     
     if (null != this.executionStatisticsCurrentStatement_) {
        
        PDQXmlCaptureStatistics statistics = SQLFile.getCaptureStatistics(this.currentStatement_);
        
        QueryTunerXMLHandler.AttributeLocationAndValue collidAttribute = 
              this.executionStatisticsCurrentStatement_.get(COLLID);
        QueryTunerXMLHandler.COLLID_VALUES collid = null;
        if (null != collidAttribute && this.isAttributeSetAndNotNull(collidAttribute.attributeValue_)) {
           try {
              // valueOf is case sensitive and only accepts the exact enum names. Any other value
              // is logged as a warning and treated as if collid were absent, so the
              // collid-dependent fallbacks below are skipped.
              collid = QueryTunerXMLHandler.COLLID_VALUES.valueOf(collidAttribute.attributeValue_);
           }
           catch (Throwable t) {
              //Workload capture and statement collection are still possible with unexpected values;
              //a warning is logged and the value behaves as though it is not present.
              String warningMessage = collidAttribute.getMessageIndicatingUnexpectedAttributeValue(false, 
                      Messages.getText("MSG_EXPECTED_VALUES", Arrays.toString(QueryTunerXMLHandler.COLLID_VALUES.values())) 
                      + "  " +
                      Messages.getText("ERR_COLLID_VALUE_NOT_RECOGNIZED", collidAttribute.attributeName_, 
                                       "IBM InfoSphere Optim Query Workload Tuner",
                                       "pureQuery Runtime")); 
              WarningFactory.createPureQueryWarningForToolsLogOnly(warningMessage,
                                                                              11256, 
                                                                              this.getClass(), "setExecutionStatistics", null);
           }
        } //else collid remains null
        
        QueryTunerXMLHandler.AttributeLocationAndValue executionCountAttribute = 
              this.executionStatisticsCurrentStatement_.get(NUM_EXECUTIONS);
        
        //In case the num_executions attribute is not set, fall back to the coordinator execution equivalent
        if (null == executionCountAttribute) {
           executionCountAttribute = this.executionStatisticsCurrentStatement_.get(NUM_COORD_EXEC_WITH_METRICS);
        }
        
        if (null == executionCountAttribute) {
           //DB2zOS-specific behavior - use stat_execb in preference to stat_exec when collid 
           //indicates that the value is from the cache or dynamic explain execution.
           if ( ( QueryTunerXMLHandler.COLLID_VALUES.DSNDYNAMICSQLCACHE == collid ||
                       QueryTunerXMLHandler.COLLID_VALUES.DSNEXPLAINMODEYES == collid) ) {
              executionCountAttribute = this.executionStatisticsCurrentStatement_.get(STAT_EXECB);
              if (null == executionCountAttribute) {
                 executionCountAttribute = this.executionStatisticsCurrentStatement_.get(STAT_EXEC);
              }
           }
        }
        
        // A malformed or negative count is fatal (through getAttributeValueNumber), unlike an
        // unrecognized collid, which only produces a warning.
        Integer executionCount = this.getAttributeValueNumber(executionCountAttribute, Integer.class, false);
        if (null != executionCount) {
           statistics.setExecutionCount(executionCount);
        }
        
        QueryTunerXMLHandler.AttributeLocationAndValue executionTimestampAttribute = 
              this.executionStatisticsCurrentStatement_.get(INSERT_TIMESTAMP);
        
        //DB2zOS-specific behavior - get the value in cached_ts when collid 
        //indicates that the value is from the cache
        if (null == executionTimestampAttribute && 
              QueryTunerXMLHandler.COLLID_VALUES.DSNDYNAMICSQLCACHE == collid) {
           executionTimestampAttribute = this.executionStatisticsCurrentStatement_.get(CACHED_TS);
        }
        
        GregorianCalendar executionTimestamp = this.getAttributeValueTimestamp(executionTimestampAttribute);
        if (null != executionTimestamp) {
           // Only one timestamp is available, so it is used for both the first and the last
           // execution time.
           statistics.setFirstExecutionTime(executionTimestamp);
           statistics.setLastExecutionTime(executionTimestamp);
        }
        
        QueryTunerXMLHandler.AttributeLocationAndValue executionTimeAttribute = 
              this.executionStatisticsCurrentStatement_.get(TOTAL_CPU_TIME);
        Long executionTimeInMicroseconds = null; 
        // When total_cpu_time is present it always wins, even if it is not valid, and stat_elap is
        // not consulted.
        if (null != executionTimeAttribute) {
           //total CPU time is a number of microseconds, cannot be negative
           executionTimeInMicroseconds = this.getAttributeValueNumber(executionTimeAttribute, Long.class, false);
        }
        else {
           //DB2zOS-specific behavior - only determine an execution time from stat_elap if 
           //collid indicates dynamic explain execution,
           //or if the execution count is 1 or less and collid indicates that the statement was cached.
           if ( QueryTunerXMLHandler.COLLID_VALUES.DSNEXPLAINMODEYES == collid ||
                ( (null != executionCount && 1 >= executionCount.intValue()) &&
                   QueryTunerXMLHandler.COLLID_VALUES.DSNDYNAMICSQLCACHE == collid
                )
              ) {
              executionTimeAttribute = this.executionStatisticsCurrentStatement_.get(STAT_ELAP);
              //stat_elap is a number of seconds, cannot be negative
              BigDecimal executionTimeInSeconds = this.getAttributeValueNumber(executionTimeAttribute, 
                                                                               BigDecimal.class, false);
              if (null != executionTimeInSeconds) {
                 // Converts seconds to whole microseconds, truncating any fraction, e.g. 1.2345678
                 // seconds becomes 1234567 microseconds.
                 executionTimeInMicroseconds = StaticProfileConstants.toLong(executionTimeInSeconds.movePointRight(6).toBigInteger());
              }
           }
        }
        
        if (null != executionTimeInMicroseconds) {
           statistics.setStmtMaxExecutionTimeInMicroseconds(executionTimeInMicroseconds);
        }
     }
  } 
  
  /**
   * Validates and parses the attribute value as a number in the given class, if it is set, and canBeNegative is false, 
   * checks to ensure it is not negative.
   * 
   * @param attribute attribute location/name/value information
   * @param numberClass Java class for the allowed values - {@link Integer}, {@link Long}, or {@link BigDecimal})
   * @param canBeNegative indicates whether negative values are allowed for the attribute
   * @return number value, or null if no value was set
   */
  private <T extends Number> T  getAttributeValueNumber(AttributeLocationAndValue attribute, 
                                                        Class<? extends Number> numberClass,
                                                        boolean canBeNegative)  {
     if (null != attribute) {
        if (null != attribute.attributeValue_) {
           try {
              // Values are trimmed before parsing; a value that does not parse, or a negative
              // value when canBeNegative is false, makes the whole XML file invalid.
              return StaticProfileConstants.readStringAsNumber(attribute.attributeValue_.trim(), numberClass, canBeNegative);
           }
           catch (Exception e) {
              throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(attribute.getMessageIndicatingUnexpectedAttributeValue(true,
                                                                             Messages.getText("ERR_VALUE_NOT_VALID_NUMBER")), e, 11168); 
           }
        }
     }
     return null;
  }
  
  /**
   * Validates and parses the attribute value as a timestamp, if it is set.
   * 
   * @param attribute attribute location/name/value information
   * @return timestamp value, or null if no value was set
   */
  private GregorianCalendar getAttributeValueTimestamp(AttributeLocationAndValue attribute)  {
     if (null != attribute) {
        if (null != attribute.attributeValue_) {
           try {
              // Expects the JDBC timestamp escape format yyyy-mm-dd hh:mm:ss[.f...]. The value is
              // not trimmed, so surrounding whitespace is fatal. The calendar uses the default
              // time zone.
              Timestamp timestamp = Timestamp.valueOf(attribute.attributeValue_);
              GregorianCalendar gc = new GregorianCalendar();
              gc.setTime(timestamp);
              return gc;
           }
           catch (Exception e) {
              throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(attribute.getMessageIndicatingUnexpectedAttributeValue(true, 
                                                                             Messages.getText("ERR_VALUE_NOT_VALID_TIMESTAMP")), e, 11198);  
           }
        }
     }
     return null;
  }
  
  @Override
  public void endDocument() {
     // A document that ends with elements still open is fatal, and parsing is then never marked
     // complete.
     if (!this.currentElement_.isEmpty()){
        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_XML_PARSE_ERROR_ELEMENTS_NOT_CLOSED",
                                                        sqlFile_.inputSQLFilePath_,
                                                        this.currentElement_), null, 11174); 
     }
     
     this.isXmlParsingComplete_ = true;
  }
  
  /**
   * Throws a DataRuntimeException if the parse method has not completed.
   * @param nameOfMethodRequiringParseToHaveCompleted name of the method which requires 
   *                                                  the parse method to have completed 
   */
  protected void throwExceptionIfParseMethodHasNotCompleted(String nameOfMethodRequiringParseToHaveCompleted) {
     if (!this.isXmlParsingComplete_) {
        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_METHOD_CALLED_OUT_OF_ORDER", nameOfMethodRequiringParseToHaveCompleted,
                                                        this.getClass().getCanonicalName())  
                          + "  " + Messages.getText("ERR_METHOD_CALLED_OUT_OF_ORDER_XML_PARSING_INCOMPLETE"), null, 11162);
     }
  }
  
  private boolean isAttributeSetAndNotNull(String attributeValue) {
     // The literal string "null" counts as unset, in the same way as an empty or missing value.
     return StaticProfileConstants.isValueSet(attributeValue) && !ATTRIBUTE_NOT_SET_NULL.equals(attributeValue);
  }
}
