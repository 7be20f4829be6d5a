/*
 * Builds an in-memory PDQXml object tree from the SAX events of a programSet document; callers
 * fetch it with getPdqXml once parsing has finished. startElement creates the object for each
 * recognised tag and keeps it in a current* field, and characters gathers the element text.
 * endElement fills scalar values from that text, attaches each finished object to its parent and
 * clears the field. Which of these fields are non-null decides how a tag name is read, so the same
 * name, such as sql or name, lands on different objects depending on what is open. Bad numbers, a
 * statement without a statementDescriptor, or a parser error or fatal error end the parse with a
 * SAXException.
 */
package com.ibm.pdq.runtime.internal.xml;

import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.internal.ToolsLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps all parse state in its fields, so it is fed the events of one document at a time.
 */
public class PDQXmlHandler extends DefaultHandler {

   /**
    * Root of the result. It is null until a programSet tag opens or setPdqXml supplies one, and
    * while it is null every element is ignored.
    */
   PDQXml pdqXml_;

   /**
    * Text of the element being read. It is cleared when any element starts and after each end tag
    * that reaches the final reset, so at an end tag it holds the text since the last tag, e.g.
    * "abc" for <name>abc</name>.
    */
   StringBuilder currentText_ = new StringBuilder();

   /**
    * Non-null from a package start tag to its end tag; while it is set, statementDescriptor,
    * statementMetadata and origin tags are not opened.
    */
   PDQXmlPackage currentPackage_;

   /**
    * Statement set being filled. It receives the package and the finished statements, and is added
    * to pdqXml_ at its own end tag.
    */
   PDQXmlStatementSet currentStatementSet_;

   /**
    * While non-null, endElement sends end tags to the statement branch instead of the package or
    * origin branches.
    */
   PDQXmlStatement currentStatement_;

   /**
    * The sectionNumber of the last statement tag, copied into each statement descriptor opened
    * after it.
    */
   int sectionNumber_;

   /**
    * An open descriptor takes priority over open metadata when start and end tags are routed.
    */
   PDQXmlStatementDescriptor currentStatementDesc_;

   PDQXmlStatementMetadata currentStatementMetadata_;

   /**
    * Handed to pdqXml_ when the origin end tag arrives.
    */
   PDQXmlOrigin currentOrigin_;

   /**
    * Belongs to whichever of the native or named query is open.
    */
   PDQXmlHint currentHint_;

   PDQXmlAnnotation currentAnnotation_;

   /**
    * Only one of the java method, native query and named query is read at a time; the java method
    * is checked first at both start and end tags.
    */
   PDQXmlJavaMethod currentJavaMethod_;

   PDQXmlNamedNativeQuery currentNativeQuery_;

   PDQXmlNamedQuery currentNamedQuery_;

   ArrayList<String> autoGenColNames_ = null;

   /**
    * Supplied by setDocumentLocator and read for the position of each statementDescriptor tag.
    */
   Locator locator_;

   /**
    * DefaultHandler does nothing with warnings, so they are neither logged nor stop parsing,
    * unlike error and fatalError.
    */
   @Override
   public void warning(SAXParseException e) throws SAXException {
      super.warning(e);
   }

   @Override
   public void startPrefixMapping(String prefix, String uri) throws SAXException {
      super.startPrefixMapping(prefix, uri);
   }

   @Override
   public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
      return super.resolveEntity(publicId, systemId);
   }

   @Override
   public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName) throws SAXException {
      super.unparsedEntityDecl(name, publicId, systemId, notationName);
   }

   @Override
   public void startDocument() throws SAXException {
      super.startDocument();
   }

   @Override
   public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

      // Clearing here drops text found between tags, such as indentation, so only the new
      // element's content is collected.
      currentText_.setLength(0);

      // Each programSet tag starts a fresh PDQXml, replacing any earlier or preset one; the
      // version is null when the attribute is absent.
      if (qName.equals("programSet")) {

         /*
          * Create a new instance of the PDQXml class and retrieve the version.
          */
         pdqXml_ = new PDQXml();
         pdqXml_.setVersion(getAttrib(attributes, "version"));
      } else if (pdqXml_ != null) {
         // Tags that come before a programSet are skipped unless a PDQXml was preset.
         startElementInsideProgramSet(qName, attributes);
      }
   }

   /**
    * Dispatches a start tag by priority. statementSet, statement and package are recognised first;
    * descriptor, metadata and origin content only when no package is open. An open
    * statementDescriptor captures nested tags before statementMetadata is tried, and open metadata
    * captures tags before origin is tried.
    */
   private void startElementInsideProgramSet(String qName, Attributes attributes) throws SAXException {
      if (qName.equals("statementSet")) {

         /*
          * Create a new instance of the PDQXmlStatementSet class. This class
          * contains the PDQXmlStatement and PDQXmlPackage classes. It directly
          * reflects the statement set tag.
          */
         currentStatementSet_ = new PDQXmlStatementSet();

      } else if (qName.equals("statement")) {

         startStatementTag(attributes);

      } else if (qName.equals("package")) {

         startPackageTag(attributes);

      } else if (currentPackage_ == null) { // don't accept statement
                                            // descriptor or statement metadata
                                            // for a package

         if (qName.equals("statementDescriptor")) {
            startStatementDescriptorTag();
         } else if (currentStatementDesc_ != null) {
            // Nested tags such as parameter or column reach the descriptor handler only while the
            // descriptor is open.
            startElementInsideStatementDescriptor(qName, attributes);
         } else if (qName.equals("statementMetadata")) {
            currentStatementMetadata_ = new PDQXmlStatementMetadata();
         } else if (currentStatementMetadata_ != null) {
            startElementInsideStatementMetadata(qName, attributes);
         } else if (qName.equals("origin")) {
            currentOrigin_ = new PDQXmlOrigin();
         } else if (currentOrigin_ != null) {
            startElementInsideOrigin(qName);
         }
      }
   }

   /**
    * Needs an open statementSet and a locator from setDocumentLocator, since both are dereferenced
    * here. The recorded line and column are where the parser reports the statementDescriptor start
    * tag.
    */
   private void startStatementDescriptorTag() {

      currentStatementDesc_ = new PDQXmlStatementDescriptor();

      // This is the package stored on the set when an earlier package tag in the same set closed.
      currentStatementDesc_.setPackageInfo(currentStatementSet_.getPackage());

      // For <statement sectionNumber="3">, this descriptor gets 3.
      currentStatementDesc_.setSectionNumber(sectionNumber_);

      /*
       * Set the line numbers to the current position in the PDQXML document.
       */
      currentStatementDesc_.setLineNumber(locator_.getLineNumber());
      currentStatementDesc_.setColumnNumber(locator_.getColumnNumber());
   }

   /**
    * Only the id and section number are read here; the descriptor and metadata are attached later
    * by endElementInsideStatement.
    */
   private void startStatementTag(Attributes attributes) throws SAXException {

      currentStatement_ = new PDQXmlStatement();

      /*
       * Retrieve the statement ID from the id attribute of the statement tag.
       */
      currentStatement_.setId(getAttrib(attributes, "id"));

      // The sectionNumber attribute is kept until the next statement tag replaces it; absent (not
      // yet configured, as GeneratePureQueryXml writes it) it is 0.
      Integer sectionNumber = getIntAttrib(attributes, "sectionNumber");
      // Only the unboxing happens here; a non-numeric attribute has already thrown a SAXException
      // in getIntAttrib.
      sectionNumber_ = sectionNumber == null ? 0 : sectionNumber;
   }

   /**
    * Reads every package attribute at the start tag; the package is attached to the statement set
    * only when its end tag arrives.
    */
   private void startPackageTag(Attributes attributes) throws SAXException {

      currentPackage_ = new PDQXmlPackage();

      currentPackage_.setPackageName(getAttrib(attributes, "name"));

      // version, bindOptions and collection may be absent.
      currentPackage_.setPackageVersion(getAttrib(attributes, "version"));
      currentPackage_.setBindOptions(getAttrib(attributes, "bindOptions"));
      currentPackage_.setCollectionName(getAttrib(attributes, "collection"));

      String bindable = getAttrib(attributes, "isBindable");
      // Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1" sets false;
      // an absent attribute leaves the PDQXmlPackage value untouched.
      if (bindable != null) {
         currentPackage_.setBindable(Boolean.valueOf(bindable));
      }

      String hex = getAttrib(attributes, "consistencyToken");
      // The token is parsed as unsigned-free signed hex, so it must fit in a positive long. For
      // example, "0x1A" or "1A" both give 26. A value of 16 hex digits with the top bit set
      // overflows and is rejected. An absent token is 0, which the writer leaves out.
      long token = hex == null ? 0L : getConsistencyToken(hex);
      currentPackage_.setConsistencyToken(token);
      String forceSingleBindIsolation = getAttrib(attributes, "forceSingleBindIsolation");

      // Same rule as isBindable: absent leaves the value untouched, and any text other than "true"
      // (ignoring case) sets false.
      if (forceSingleBindIsolation != null) {
         currentPackage_.setForceSingleBindIsolation(Boolean.valueOf(forceSingleBindIsolation));
      }
   }

   /**
    * Only a lowercase "0x" prefix is removed, so "0X1A" reaches parseLong unchanged and fails.
    * parseLong accepts a leading minus sign, so "-1A" gives -26. Each NumberFormatException
    * becomes a SAXException that keeps it as the cause.
    */
   private long getConsistencyToken(String hex) throws SAXException {
      /*
       * Get the consistency token value from its hex string, with or without
       * a leading "0x".
       */

      try {
         if (hex.startsWith("0x")) {
            hex = hex.substring(2);
            return Long.parseLong(hex, 16);
         } else {
            return Long.parseLong(hex, 16);
         }
      } catch (final NumberFormatException e) {
         throw new SAXException("Invalid consistency token format.", e);
      }

   }

   /**
    * Creates the environment container first. Driver, database and connection tags create their
    * parts only after an originEnvironment tag has been seen, and are ignored otherwise; value
    * tags are left for endElementInsideOrigin.
    */
   private void startElementInsideOrigin(String qName) {
      if (qName.equals("originEnvironment")) {
         currentOrigin_.setPDQXmlOriginEnvironment(new PDQXmlOriginEnvironment());
      } else {
         // Handle originEnvironment
         if (currentOrigin_.getPDQXmlOriginEnvironment() != null) {
            if (qName.equals("driver")) {
               currentOrigin_.getPDQXmlOriginEnvironment().setPDQXmlDriver(new PDQXmlDriver());
            } else if (qName.equals("database")) {
               currentOrigin_.getPDQXmlOriginEnvironment().setPDQXmlDatabase(new PDQXmlDatabase());
            } else if (qName.equals("connection")) {
               currentOrigin_.getPDQXmlOriginEnvironment().setPDQXmlConnection(new PDQXmlConnection());
            }

         }
      }

   }

   /**
    * originType is always read. The driver, database and connection checks are independent rather
    * than chained, so each present part is offered the tag name in turn.
    */
   private void endElementInsideOrigin(String qName) throws SAXException {

      if (qName.equals("originType")) {
         currentOrigin_.setOriginType(currentText_.toString());
      } else if (currentOrigin_.getPDQXmlOriginEnvironment() != null) {
         PDQXmlDriver driver;
         PDQXmlDatabase db;
         PDQXmlConnection con;
         if (currentOrigin_.getPDQXmlOriginEnvironment().getPDQXmlDriver() != null) {
            driver = currentOrigin_.getPDQXmlOriginEnvironment().getPDQXmlDriver();
            if (qName.equals("driverName")) {
               driver.setDriverName(currentText_.toString());
            } else if (qName.equals("driverVersion")) {
               driver.setDriverVersion(currentText_.toString());
            } else if (qName.equals("driverMajorVersion")) {
               // getInt accepts only a plain decimal int: "4" gives 4, while "4.0" ends the parse
               // with a SAXException.
               driver.setDriverMajorVersion(getInt(currentText_.toString()));
            } else if (qName.equals("driverMinorVersion")) {
               driver.setDriverMinorVersion(getInt(currentText_.toString()));
            }
         }

         if (currentOrigin_.getPDQXmlOriginEnvironment().getPDQXmlDatabase() != null) {
            db = currentOrigin_.getPDQXmlOriginEnvironment().getPDQXmlDatabase();
            if (qName.equals("dbProductName")) {
               db.setDbProductName(currentText_.toString());
            } else if (qName.equals("dbProductVersion")) {
               db.setDbProductVersion(currentText_.toString());
            } else if (qName.equals("dbProductMajorVersion")) {
               db.setDbProductMajorVersion(getInt(currentText_.toString()));
            } else if (qName.equals("dbProductMinorVersion")) {
               db.setDbProductMinorVersion(getInt(currentText_.toString()));
            }
         }

         if (currentOrigin_.getPDQXmlOriginEnvironment().getPDQXmlConnection() != null) {
            con = currentOrigin_.getPDQXmlOriginEnvironment().getPDQXmlConnection();
            if (qName.equals("url")) {
               con.setConnectionURL(currentText_.toString());
            } else if (qName.equals("connectionUserName")) {
               con.setConnectionUserName(currentText_.toString());
            }
         }

      }
   }

   /**
    * Ending a statementDescriptor or statementMetadata hands the object to the statement and
    * clears the field, so later tags are not routed into it; other end tags go to whichever of the
    * two is still open.
    */
   private void endElementInsideStatement(String qName) {

      if (qName.equals("statementDescriptor")) {
         currentStatement_.setPDQXmlStatementDescriptor(currentStatementDesc_);
         currentStatementDesc_ = null;
      } else if (qName.equals("statementMetadata")) {
         currentStatement_.setPDQXmlStatementMetadata(currentStatementMetadata_);
         currentStatementMetadata_ = null;
      } else if (currentStatementDesc_ != null) {
         endElementInsideStatementDescriptor(qName);
      } else if (currentStatementMetadata_ != null) {
         endElementInsideStatementMetadata(qName);
      }

   }

   /**
    * An open javaMethod takes precedence, so only annotation tags are recognised inside it; hint
    * tags open only inside an open native or named query.
    */
   private void startElementInsideStatementMetadata(String qName, Attributes attributes) throws SAXException {
      // There are two possibilities, javaMethod or native query with hints
      if (qName.equals("javaMethod")) {
         currentJavaMethod_ = new PDQXmlJavaMethod();
      } else if (currentJavaMethod_ != null) {
         if (qName.equals("annotation")) {
            currentAnnotation_ = new PDQXmlAnnotation();
            // The type is null when the attribute is absent.
            currentAnnotation_.setType(getAttrib(attributes, "type"));
         }
      }
      // Native Query
      else if (qName.equals("namedNativeQuery")) {
         currentNativeQuery_ = new PDQXmlNamedNativeQuery();
      } else if (currentNativeQuery_ != null) {
         if (qName.equals("hint")) {
            currentHint_ = new PDQXmlHint();
         }
      } else if (qName.equals("namedQuery")) {
         currentNamedQuery_ = new PDQXmlNamedQuery();
      } else if (currentNamedQuery_ != null) {
         if (qName.equals("hint")) {
            currentHint_ = new PDQXmlHint();
         }
      }

   }

   /**
    * Mirrors the start-side priority: each container's own end tag moves it onto the metadata and
    * clears it, and other tags fill its fields. Native and named queries go through add calls, so
    * several can appear in one metadata element.
    */
   private void endElementInsideStatementMetadata(String qName) {
      if (currentJavaMethod_ != null) {
         if (qName.equals("javaMethod")) {
            currentStatementMetadata_.setJavaMethod(currentJavaMethod_);
            currentJavaMethod_ = null;
         } else
            endElementInsideJavaMethod(qName);
      } else if (currentNativeQuery_ != null) {
         if (qName.equals("namedNativeQuery")) {
            currentStatementMetadata_.addNamedNativeQuery(currentNativeQuery_);
            currentNativeQuery_ = null;
         } else
            endElementInsideNativeQuery(qName);
      } else if (currentNamedQuery_ != null) {
         if (qName.equals("namedQuery")) {
            currentStatementMetadata_.addNamedQuery(currentNamedQuery_);
            currentNamedQuery_ = null;
         } else
            endElementInsideNamedQuery(qName);
      }
   }

   /**
    * The open hint is checked first, so a name tag inside a hint names the hint, and only outside
    * a hint does it name the query.
    */
   private void endElementInsideNativeQuery(String qName) {
      if (currentHint_ != null) {
         if (qName.equals("hint")) {
            currentNativeQuery_.getHints().add(currentHint_);
            currentHint_ = null;
         } else
            endElementInsideHint(qName);
      } else {
         if (qName.equals("name")) {
            currentNativeQuery_.setName(currentText_.toString());
         } else if (qName.equals("sql")) {
            currentNativeQuery_.setSql(currentText_.toString());
         }
      }

   }

   /**
    * Same priority as for native queries: name inside a hint goes to the hint, otherwise to the
    * named query.
    */
   private void endElementInsideNamedQuery(String qName) {
      if (currentHint_ != null) {
         if (qName.equals("hint")) {
            // PDQXmlNamedQuery keeps no hints
            currentHint_ = null;
         } else
            endElementInsideHint(qName);
      } else {
         if (qName.equals("name")) {
            currentNamedQuery_.setName(currentText_.toString());
         }
      }

   }

   private void endElementInsideHint(String qName) {
      if (qName.equals("name")) {
         currentHint_.setName(currentText_.toString());
      } else if (qName.equals("value")) {
         currentHint_.setValue(currentText_.toString());
      }

   }

   /**
    * sourceCodeLineNumber is parsed with Integer.valueOf, so non-decimal text throws
    * NumberFormatException itself rather than a SAXException.
    */
   private void endElementInsideJavaMethod(String qName) {
      if (qName.equals("methodName")) {
         currentJavaMethod_.setMethodName(currentText_.toString());
      } else if (qName.equals("sourceCodeLineNumber")) {
         currentJavaMethod_.setSourceCodeLineNumber(Integer.valueOf(currentText_.toString()));
      } else if (qName.equals("annotation")) {
         // The annotation is attached at its end tag; pattern and sql tags are only captured while
         // it is open.
         currentJavaMethod_.setAnnotation(currentAnnotation_);
         currentAnnotation_ = null;
      } else if (currentAnnotation_ != null) {
         // Process our two possible fields
         if (qName.equals("pattern")) {
            currentAnnotation_.setPattern(currentText_.toString());
         } else if (qName.equals("sql")) {
            currentAnnotation_.setSql(currentText_.toString());
         }
      }

   }

   /**
    * Runs independent checks rather than one chain, testing a tag against parameter metadata,
    * result-set metadata, statement attributes and generated column names in turn. Once
    * parameterMetadata or resultSetMetadata has opened, its container stays on the descriptor, so
    * parameter and column tags are collected anywhere later in the same descriptor.
    */
   private void startElementInsideStatementDescriptor(String qName, Attributes attributes) throws SAXException {

      if (qName.equals("parameterMetadata")) {

         currentStatementDesc_.setParameterMetadata(new PDQXmlParameterMetaData());

      } else if (currentStatementDesc_.getParameterMetadata() != null) {

         if (qName.equals("parameter")) {

            PDQXmlParameter p = new PDQXmlParameter();

            // Type, precision and scale are set only when present, leaving the PDQXmlParameter
            // values otherwise; precision and scale must be decimal integers or getIntAttrib
            // throws.
            String jdbcType = getAttrib(attributes, "jdbcType");

            if (jdbcType != null) {
               p.setJdbcType(XmlTags.getDB2TypeNumber(jdbcType));
            }

            Integer precision = getIntAttrib(attributes, "precision");

            if (precision != null) {
               p.setPrecision(precision);
            }

            Integer scale = getIntAttrib(attributes, "scale");

            if (scale != null) {
               p.setScale(scale);
            }

            // parameterMode is passed even when absent, so XmlTags decides the number for a null
            // mode.
            p.setParameterMode(XmlTags.getParameterDirectionNumber(getAttrib(attributes, "parameterMode")));

            currentStatementDesc_.getParameterMetadata().add(p);
         }
      }

      if (qName.equals("resultSetMetadata")) {

         currentStatementDesc_.setResultSetMetaData(new PDQXmlResultSetMetaData());

      } else if (currentStatementDesc_.getResultSetMetaData() != null) {

         if (qName.equals("column")) {

            PDQXmlRSColumn col = new PDQXmlRSColumn();

            // The column name is null when the attribute is absent.
            col.setColumnName(getAttrib(attributes, "columnName"));

            String jdbcType = getAttrib(attributes, "jdbcType");

            if (jdbcType != null) {
               col.setJdbcType(XmlTags.getDB2TypeNumber(jdbcType));
            }

            Integer precision = getIntAttrib(attributes, "precision");

            if (precision != null) {
               col.setPrecision(precision);
            }

            Integer scale = getIntAttrib(attributes, "scale");

            if (scale != null) {
               col.setScale(scale);
            }

            // Set only when present; like precision and scale it must be a decimal integer.
            Integer ccsid = getIntAttrib(attributes, "ccsid");

            if (ccsid != null) {
               col.setCcsid(ccsid);
            }

            currentStatementDesc_.getResultSetMetaData().add(col);
         }
      }

      if (qName.equals("statementAttributes")) {
         // Everything is read from the start tag's attributes; this element's text is not used.
         PDQXmlStatementAttributes stmtAttrib = new PDQXmlStatementAttributes();
         currentStatementDesc_.setStatementAttributes(stmtAttrib);
         String attrib = getAttrib(attributes, "resultSetConcurrency");

         if (attrib != null) {
            stmtAttrib.setConcurrency(XmlTags.getConcurrencyNumber(attrib));
         }

         attrib = getAttrib(attributes, "resultSetHoldability");

         if (attrib != null) {
            // The new object's current holdability is passed along with the text to
            // getHoldabilityNumber.
            stmtAttrib.setHoldability(XmlTags.getHoldabilityNumber(attrib, stmtAttrib.getHoldability()));
         }

         attrib = getAttrib(attributes, "resultSetType");

         if (attrib != null) {
            stmtAttrib.setType(XmlTags.getCursorTypeNumber(attrib));
         }

         attrib = getAttrib(attributes, "parameterType");

         if (attrib != null) {
            stmtAttrib.setParameterType(XmlTags.getStatementAttributesParameterTypeNumber(attrib));
         }

         attrib = getAttrib(attributes, "rowType");
         if (attrib != null) {
            stmtAttrib.setRowType(XmlTags.getStatementAttributesRowTypeNumber(attrib));
         }

         attrib = getAttrib(attributes, "isBindable");
         if (attrib != null) {
            // Same Boolean.valueOf rule as the package's isBindable.
            stmtAttrib.setBindable(Boolean.valueOf(attrib));
         }
         attrib = getAttrib(attributes, "allowStaticRowsetCursors");
         if (null != attrib) {
            stmtAttrib.setAllowStaticRowsetCursors(Boolean.valueOf(attrib));
         }

      } else if (currentStatementDesc_.getStatementAttributes() != null) {

      }

      if (qName.equals("autoGeneratedColumnNames")) {
         // Starts collecting: each columnName end tag adds its text until the matching end tag
         // turns the list into an array.
         autoGenColNames_ = new ArrayList<String>();
      } else if (autoGenColNames_ != null) {
      }

   }

   /**
    * Scalar children are taken from the buffered text at their end tag. columnName text is
    * collected only while autoGenColNames_ exists, so two columnName tags holding ID and TS give
    * {"ID","TS"}.
    */
   private void endElementInsideStatementDescriptor(String qName) {

      if (qName.equals("processedSql")) {
         currentStatementDesc_.setProcessedSql(currentText_.toString());

      } else if (qName.equals("methodName")) {

         currentStatementDesc_.setMethodName(currentText_.toString());

      } else if (qName.equals("prepareSql")) {

         currentStatementDesc_.setSql(currentText_.toString());

      } else if (qName.equals("autoGeneratedColumnNames")) {

         // Relies on the list made at the start tag; clearing it afterwards stops further
         // columnName tags from being collected.
         currentStatementDesc_.setAutogenColumnNames(autoGenColNames_.toArray(new String[autoGenColNames_.size()]));

         autoGenColNames_ = null;

      } else if (qName.equals("statementType")) {

         currentStatementDesc_.setStatementType(currentText_.toString());

      } else if (qName.equals("parameterHandlerName")) {

         currentStatementDesc_.setParameterHandlerName(currentText_.toString());

      } else if (qName.equals("resultHandlerName")) {

         currentStatementDesc_.setResultHandlerName(currentText_.toString());

      } else if (qName.equals("rowHandlerName")) {

         currentStatementDesc_.setRowHandlerName(currentText_.toString());

      } else if (qName.equals("callHandlerName")) {

         currentStatementDesc_.setCallHandlerName(currentText_.toString());

      } else if (autoGenColNames_ != null) {

         if (qName.equals("columnName")) {

            autoGenColNames_.add(currentText_.toString());
         }
      }

   }

   /**
    * Finds the enum constant whose name matches exactly, case included, by a linear scan. A null
    * type gives null, and an unknown name throws a SAXException with the ERR_INV_SQL_TYPE message.
    */
   private SqlStatementType getSqlStatementType(String type) throws SAXException {

      if (type == null)
         return null;

      SqlStatementType[] stmtTypes = SqlStatementType.values();

      for (SqlStatementType sqlStmtType : stmtTypes) {
         if (sqlStmtType.name().equals(type)) {
            return sqlStmtType;
         }
      }

      throw new SAXException(Messages.getText("ERR_INV_SQL_TYPE", type));
   }

   @Override
   public void characters(char[] ch, int start, int length) throws SAXException {

      // A parser may deliver one element's text in several calls, so chunks are appended rather
      // than assigned.
      currentText_.append(ch, start, length);

   }

   @Override
   public void endDocument() throws SAXException {

      currentText_ = null;
   }

   /**
    * Routes an end tag by which object is open: a closing statementSet first, then package tags
    * while no statement is open, then statement content, then origin content.
    */
   @Override
   public void endElement(String uri, String localName, String qName) throws SAXException {

      if (pdqXml_ == null) {
         return;
      }

      if (currentStatementSet_ != null && qName.equals("statementSet")) {

         pdqXml_.getStatementSets().add(currentStatementSet_);

         currentStatementSet_ = null;

      } else if (currentPackage_ != null && currentStatement_ == null) {

         if (qName.equals("package")) {

            // Needs the enclosing statement set to be open, since it is dereferenced here.
            currentStatementSet_.setPackage(currentPackage_);

            currentPackage_ = null;
         }

      } else if (currentStatement_ != null) {

         // checkStatement runs before the method name is read, so a missing descriptor raises
         // ERR_STMT_DESC_TAG instead of a null dereference.
         if (qName.equals("statement")) {

            // Need to check that the statement descriptor is present
            checkStatement(currentStatement_);

            /*
             * Check that the method name is set on the statement descriptor.
             * If it is not then set it to the statement id.
             */
            if (currentStatement_.getPDQXmlStatementDescriptor().getMethodName() == null) {
               // For example, <statement id="s1"> with no methodName element gets the method name
               // "s1".
               currentStatement_.getPDQXmlStatementDescriptor().setMethodName(currentStatement_.getId());
            }

            // The statement is added only after its check passes; a failure ends the parse before
            // this point.
            currentStatementSet_.getStatements().add(currentStatement_);

            currentStatement_ = null;

         } else if (currentStatement_ != null) {

            endElementInsideStatement(qName);

         }

      } else if (currentOrigin_ != null) {

         if (qName.equals("origin")) {
            pdqXml_.setOrigin(currentOrigin_);
            currentOrigin_ = null;
         } else
            endElementInsideOrigin(qName);

      }

      // Resetting here keeps text read before this end tag out of the enclosing element's value.
      currentText_.setLength(0);
   }

   private void checkStatement(PDQXmlStatement stmt) throws SAXException {

      /*
       * throw an exception if the statement descriptor is not present
       */
      if (stmt.getPDQXmlStatementDescriptor() == null) {
         throw new SAXException(Messages.getText("ERR_STMT_DESC_TAG"));
      }

   }

   @Override
   public void endPrefixMapping(String prefix) throws SAXException {
      super.endPrefixMapping(prefix);
   }

   @Override
   public void error(SAXParseException e) throws SAXException {
      // Logs at SEVERE and rethrows, so even a recoverable parser error ends the parse.
      ToolsLogger.getLogger().log(Level.SEVERE, "Parser error.", e);
      throw e;
   }

   @Override
   public void fatalError(SAXParseException e) throws SAXException {
      ToolsLogger.getLogger().log(Level.SEVERE, "Parser fatal error.", e);
      throw e;
   }

   @Override
   public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
      super.ignorableWhitespace(ch, start, length);
   }

   @Override
   public void notationDecl(String name, String publicId, String systemId) throws SAXException {
      super.notationDecl(name, publicId, systemId);
   }

   @Override
   public void processingInstruction(String target, String data) throws SAXException {
      super.processingInstruction(target, data);
   }

   @Override
   public void setDocumentLocator(Locator locator) {
      locator_ = locator;
   }

   @Override
   public void skippedEntity(String name) throws SAXException {
      super.skippedEntity(name);
   }

   /**
    * Returns null for a missing attribute; callers rely on that to leave unset values untouched.
    */
   private String getAttrib(Attributes attributes, String name) throws SAXException {
      String val = attributes.getValue(name);
      return val;
   }

   /**
    * Example: "12" gives 12, an absent attribute gives null, and "1.5" throws a SAXException
    * wrapping the NumberFormatException.
    */
   private Integer getIntAttrib(Attributes attributes, String name) throws SAXException {
      String val = attributes.getValue(name);

      if (val == null)
         return null;

      try {
         return new Integer(val);
      } catch (NumberFormatException ex) {
         throw new SAXException(ex);
      }
   }

   /**
    * Unlike getIntAttrib, reports a bad value with the ERR_INV_NUM message that includes the
    * offending text.
    */
   private int getInt(String s) throws SAXException {
      try {
         return Integer.parseInt(s);
      } catch (final NumberFormatException e) {
         throw new SAXException(Messages.getText("ERR_INV_NUM", s), e);
      }
   }

   /**
    * Parses decimal only, so hex text such as "1A" throws; the failure carries the ERR_INV_NUM
    * message.
    */
   private long getLong(String s) throws SAXException {
      try {
         return Long.parseLong(s);
      } catch (final NumberFormatException e) {
         throw new SAXException(Messages.getText("ERR_INV_NUM", s), e);
      }
   }

   /**
    * Null if no programSet was seen and none was preset; the tree is complete only once parsing
    * has finished.
    */
   public PDQXml getPdqXml() {
      return pdqXml_;
   }

   /**
    * A preset object lets elements be handled even when the document has no programSet root, but a
    * programSet tag still replaces it.
    */
   public void setPdqXml(PDQXml pdqXml) {
      pdqXml_ = pdqXml;
   }

}
