package com.ibm.pdq.runtime.internal.db.db2;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.wrappers.db2.StatementProxyHandler;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * The Class XmlFileHelper.
 */
public class XmlFileHelper
{

  /** The xml transformer_. */
  private Transformer xmlTransformer_;

  /** The doc builder_. */
  private DocumentBuilder docBuilder_;

  /** The dom_. */
  private Document dom_;

  /** The root element_. */
  private Element rootElement_;

  /**
   * Instantiates a new xml file helper.
   *
   * @throws SQLException
   *           the sQL exception
   */
  public XmlFileHelper() throws SQLException
  {
    // Each configuration failure gets its own error code, 10461 or 10462, so the cause can be
    // traced even though both use the same message.
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // keep external entities out of parsed capture files
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // Together with the two features above, external entities in a parsed capture file are not
      // resolved or expanded.
      factory.setExpandEntityReferences(false);
      docBuilder_ = factory.newDocumentBuilder();
      xmlTransformer_ = TransformerFactory.newInstance().newTransformer();
      xmlTransformer_.setOutputProperty(OutputKeys.INDENT, "yes");
      xmlTransformer_.setOutputProperty(OutputKeys.METHOD, "xml");
      // Indents nested elements by three spaces. This output property key is read by Apache-based
      // transformers.
      xmlTransformer_.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");
    }
    catch (TransformerException e)
    {
      throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages
        .getText("ERR_PROFILER_INTIALIZING_CAPTURE_STATEMENT_CLASS"), null, e, 10461);
    }
    catch (ParserConfigurationException e)
    {
      throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages
        .getText("ERR_PROFILER_INTIALIZING_CAPTURE_STATEMENT_CLASS"), null, e, 10462);
    }

  }

  /**
   * Gets the document parser.
   *
   * @param xmlFile
   *          the xml file
   * @return the document parser
   * @throws SAXException
   *           the sAX exception
   * @throws IOException
   *           Signals that an I/O exception has occurred.
   * @throws Exception
   *           the exception
   */
  public Document getDocumentParser(File xmlFile) throws SAXException, IOException, Exception
  {

    Document doc;
    // Under a security manager, the file is opened inside doPrivileged so that this library's own
    // permissions decide file access, not those of every caller on the stack.
    if (DataProperties.runningUnderSecurityManager_)
    {
      // Any exception from the privileged open reaches the caller wrapped in
      // PrivilegedActionException, which is why this method also declares Exception.
      doc = docBuilder_.parse(AccessController.doPrivileged(XmlFileHelper.getFileAsBufferedInputStreamPriv(xmlFile)));
    }
    else
    {
      // The stream is not closed here, so closing it is left to the parser.
      doc = docBuilder_.parse(XmlFileHelper.getFileAsBufferedInputStream(xmlFile));
    }
    return doc;

  }

  /**
   * Gets the document parser.
   *
   * @param xmlStream
   *          the xml stream
   * @return the document parser
   * @throws SAXException
   *           the sAX exception
   * @throws IOException
   *           Signals that an I/O exception has occurred.
   */
  public Document getDocumentParser(InputStream xmlStream) throws SAXException, IOException
  {
    return docBuilder_.parse(xmlStream);
  }

  /**
   * Prints the to file.
   *
   * @param dom
   *          the dom
   * @param xmlOutputFile
   *          the xml output file
   * @throws TransformerException
   *           the transformer exception
   * @throws IOException
   *           Signals that an I/O exception has occurred.
   * @throws PrivilegedActionException
   *           the privileged action exception
   */
  public void printToFile(Document dom, File xmlOutputFile) throws TransformerException, IOException,
    PrivilegedActionException
  {
    BufferedWriter bufWriter;
    if (DataProperties.runningUnderSecurityManager_)
    {
      // The file is opened with append set to false, so existing content is replaced, and written
      // as UTF-8.
      bufWriter = AccessController.doPrivileged(XmlFileHelper.getFileAsBufferedWriterPriv(xmlOutputFile, false,
        "UTF-8"));
    }
    else
    {
      bufWriter = XmlFileHelper.getFileAsBufferedWriter(xmlOutputFile, false, "UTF-8");
    }
    xmlTransformer_.transform(new DOMSource(dom), new StreamResult(bufWriter));
    // Flush and close run only when transform succeeds; if transform throws, the writer is left
    // open.
    bufWriter.flush();
    bufWriter.close();
  }

  /**
   * Gets the document builder.
   *
   * @return the document builder
   */
  public DocumentBuilder getDocumentBuilder()
  {
    return docBuilder_;
  }

  /**
   * Gets the text value.
   *
   * @param element
   *          the element
   * @param tagName
   *          the tag name
   * @return the text value
   */
  public String getTextValue(Element element, String tagName)
  {
    String textVal = null;
    NodeList nodeList = element.getElementsByTagName(tagName);
    if (nodeList != null && nodeList.getLength() > 0)
    {
      Element elem = (Element) nodeList.item(0);
      // Only the first child's value is returned. If that child is an element or a comment rather
      // than text, the result is its node value, which is null for an element. Matching
      // descendants are searched at any depth and the first match in document order wins.
      if (elem.getFirstChild() != null)
        textVal = elem.getFirstChild().getNodeValue();
    }
    return textVal;
  }

  /**
   * Sets the text value.
   *
   * @param elementName
   *          the element name
   * @param elementValue
   *          the element value
   * @param nodeName
   *          the node name
   */
  public void setTextValue(String elementName, String elementValue, String nodeName)
  {
    // The lookup is scoped to the first nodeName element, then to the first elementName inside it.
    // If either is missing, nothing changes and no error is raised.
    NodeList nodelist = rootElement_.getElementsByTagName(nodeName);
    if (nodelist != null && nodelist.getLength() > 0)
    {
      Element elem = (Element) nodelist.item(0);
      NodeList innerNodeList = elem.getElementsByTagName(elementName);
      if (innerNodeList != null && innerNodeList.getLength() > 0)
      {
        elem = (Element) innerNodeList.item(0);
        if (elem.getFirstChild() != null)
        {
          // Replaces the value of the existing first child only. Any further text nodes in the
          // element are kept.
          elem.getFirstChild().setNodeValue(elementValue);
        }
        else
        {
          // Requires dom_ to be the document that owns rootElement_; a text node from another
          // document cannot be appended.
          Text updateText = dom_.createTextNode(elementValue);
          elem.appendChild(updateText);
        }
      }
    }
  }

  /**
   * Sets the attribute value for node.
   *
   * @param nodeName
   *          the node name
   * @param attrName
   *          the attr name
   * @param attrValue
   *          the attr value
   */
  public void setAttributeValueForNode(Element nodeName, String attrName, String attrValue)
  {
    // A null value removes the attribute instead of storing it, so callers clear an attribute by
    // passing null.
    if (nodeName != null)
    {
      if (attrValue != null)
      {
        nodeName.setAttribute(attrName, attrValue);
      }
      else
      {
        nodeName.removeAttribute(attrName);
      }
    }
  }

  /**
   * Sets the attribute value for node.
   *
   * @param nodeName
   *          the node name
   * @param attrName
   *          the attr name
   * @param attrValue
   *          the attr value
   */
  public void setAttributeValueForNode(String nodeName, String attrName, String attrValue)
  {
    // Only the first element with this tag name anywhere under the root is changed.
    NodeList nodelist = rootElement_.getElementsByTagName(nodeName);
    if (nodelist != null && nodelist.getLength() > 0)
    {
      Element elem = (Element) nodelist.item(0);
      if (attrValue != null)
      {
        elem.setAttribute(attrName, attrValue);
      }
      else
      {
        elem.removeAttribute(attrName);
      }
    }
  }

  /**
   * Creates the new xml document.
   */
  public void createNewXmlDocument()
  {
    dom_ = this.getDocumentBuilder().newDocument();
  }

  /**
   * Create xml document from a file.
   *
   * @param xmlFile
   *          the file
   * @throws IOException
   *           Signals that an I/O exception has occurred.
   * @throws SAXException
   *           the sAX exception
   * @throws Exception
   */
  public void createXmlDocumentFromFile(File xmlFile) throws IOException, SAXException, Exception
  {
    dom_ = this.getDocumentParser(xmlFile);
  }

  /**
   * Create xml document from a stream.
   *
   * @param xmlStream
   *          the xml stream
   * @throws IOException
   *           Signals that an I/O exception has occurred.
   * @throws SAXException
   *           the sAX exception
   */
  public void createXmlDocumentFromStream(InputStream xmlStream) throws IOException, SAXException
  {
    dom_ = this.getDocumentParser(xmlStream);
  }

  /**
   * Inits the root element for xml document.
   *
   * @param xmlCaptureFile
   *          the xml capture file
   * @param xmlInputStream
   *          the xml input stream
   * @throws SQLException
   *           the sQL exception
   */
  public void initRootElementForXmlDocument(File xmlCaptureFile, InputStream xmlInputStream) throws SQLException
  {
    try
    {
      // The file is used only if it exists. Otherwise the stream is used, and the file reference
      // is cleared so error messages do not name a file that was never read. If the file is
      // missing and the stream is null, dom_ stays as it was.
      if (xmlCaptureFile != null && xmlCaptureFile.exists())
      {
        createXmlDocumentFromFile(xmlCaptureFile);
      }
      else if (xmlInputStream != null)
      {
        xmlCaptureFile = null;
        createXmlDocumentFromStream(xmlInputStream);
      }
    }
    catch (SAXException e)
    {
      throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText(
        "ERR_PROFILER_CAPTURE_FILE_NOT_PARSEABLE", xmlCaptureFile), null, e, 10463);
    }
    catch (IOException e)
    {
      throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText(
        "ERR_PROFILER_CAPTURE_FILE_NOT_FOUND", xmlCaptureFile), null, e, 10464);
    }
    // done because this.getDocumentParser throws SAXException, IOException, Exception
    catch (Exception e)
    {
      throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText(
        "ERR_PROFILER_CAPTURE_FILE_NOT_PARSEABLE", xmlCaptureFile), null, e, 10585);
    }
    // Throws NullPointerException if dom_ was never set by this call or an earlier one.
    rootElement_ = dom_.getDocumentElement();
  }

  /**
   * Gets the root element.
   *
   * @return the root element
   */
  public Element getRootElement()
  {
    return rootElement_;
  }

  public Document getXmlDocument()
  {
    return dom_;
  }

  public void setXmlDocument(Document dom)
  {
    dom_ = dom;
  }

  /**
   * Free xml resources.
   */
  public void freeXmlResources()
  {
    // After this call, every method that parses, writes or reads the root fails until a new
    // instance is made.
    rootElement_ = null;
    dom_ = null;
    xmlTransformer_ = null;
    docBuilder_ = null;
  }

  /**
   * Byte to hex.
   *
   * @param b
   *          the b
   * @return the string
   */
  public String byteToHex(byte b)
  {

    char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    char[] array =
    {
      hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f]
    };
    return new String(array);
  }

  /**
   * Gets the consistency token as byte array.
   *
   * @param hexString
   *          the hex string
   * @return the consistency token as byte array
   */
  public static byte[] getConsistencyTokenAsByteArray(String hexString)
  {
    // The trimmed hex string must fit in a signed long. Sixteen digits with the top digit 8 or
    // above overflows and throws NumberFormatException.
    long consistancyToken = Long.parseLong(hexString.trim(), 16);
    return StatementDescriptorImpl.timestampToBytes(consistancyToken);
  }

  /**
   * Gets the DDL statement count.
   *
   * @return the DDL statement count
   */
  public int getDDLStatementCount()
  {
    int ddlCount = 0;
    NodeList ddlNodes = rootElement_.getElementsByTagName("statementType");
    String sqlType = null;
    for (int i = 0; i < ddlNodes.getLength(); i++)
    {
      // getTextContent collects all descendant text, so whitespace around the type name stays part
      // of the value that is tested.
      sqlType = ddlNodes.item(i).getTextContent();
      if (StaticProfileCaptureHelper.isDDLStatementTag(sqlType))
        ddlCount++;
    }
    return ddlCount;
  }

  /**
   * Gets the package count.
   *
   * @return the package count
   */
  public int getPackageCount()
  {
    int packageInput = 0;
    // The root is always re-read from dom_ here, unlike getStatementInputCount, which fills it
    // only when null. Calling this after setXmlDocument therefore updates rootElement_.
    rootElement_ = dom_.getDocumentElement();
    NodeList pkgNodes = rootElement_.getElementsByTagName("package");
    if (pkgNodes != null && pkgNodes.getLength() > 0)
      packageInput = pkgNodes.getLength();
    return packageInput;
  }

  /**
   * Gets the statement count.
   *
   * @return the statement count
   */
  public int getStatementInputCount()
  {
    int statementInput = 0;
    // Fills rootElement_ lazily when only a document was loaded. A root left over from an earlier
    // document is kept.
    if (rootElement_ == null)
      rootElement_ = dom_.getDocumentElement();
    NodeList stmtNodes = rootElement_.getElementsByTagName("statement");
    if (stmtNodes != null && stmtNodes.getLength() > 0)
      statementInput = stmtNodes.getLength();
    return statementInput;
  }

  /**
   * Gets the count of isbindable statement attributes with value false
   *
   * @return the isbindablefalsestatement attributes count
   */
  public int getIsBindablefalseStatementsCount()
  {
    int isBindableFalsestmt = 0;
    NodeList stmtAttNodes = rootElement_.getElementsByTagName("statementAttributes");
    String isBindableString = null;

    if (stmtAttNodes != null && stmtAttNodes.getLength() > 0)
    {
      for (int i = 0; i < stmtAttNodes.getLength(); i++)
      {
        isBindableString = ((Element) stmtAttNodes.item(i)).getAttribute("isBindable");
        if (isBindableString != null)
          if (isBindableString.equalsIgnoreCase("false"))
            isBindableFalsestmt++;
      }
    }

    return isBindableFalsestmt;
  }

  /**
   * This method returns the count of isbindable false packages present in the input file.
   * 
   * @return count of isbindable false packages.
   */
  public int getIsBindableFalsePackagesCount()
  {
    int isBindableFalsePackagesCount = 0;
    NodeList pkgNodes = rootElement_.getElementsByTagName("package");
    if (pkgNodes != null && pkgNodes.getLength() > 0)
    {
      for (int i = 0; i < pkgNodes.getLength(); i++)
      {
        // getAttribute returns an empty string for a missing attribute, so packages without
        // isBindable are not counted and no null check is needed.
        if (((Element) pkgNodes.item(i)).getAttribute("isBindable").equalsIgnoreCase("false"))
          isBindableFalsePackagesCount++;
      }
    }
    return isBindableFalsePackagesCount;

  }

  /**
   * This method returns the name of the package given its index. 
   * @param index
   * @return package name at the given index.
   */
  public String getPackageNameForPackageIndex(int index)
  {
    String pkgName = null;
    NodeList pkgNodes = rootElement_.getElementsByTagName("package");
    // A negative index is not rejected here, and item(-1) returns null, so the cast-and-call
    // throws NullPointerException.
    if (index < pkgNodes.getLength())
    {
      pkgName = ((Element) pkgNodes.item(index)).getAttribute("name");
    }

    return pkgName;
  }

  /**
   * This returns the count of statements present in a package at the given index.
   * @param index index of the package.
   * @return statement count in the given package.
   */
  public int getStatementCountForPackageIndex(int index)
  {
    int stmtcount = 0;
    // The index here counts statementSet elements, not package elements. It matches
    // getPackageNameForPackageIndex only while the two appear one-for-one in the same order.
    NodeList pkgNodes = rootElement_.getElementsByTagName("statementSet");
    if (index < pkgNodes.getLength())
    {
      NodeList statementNodeList = null;
      statementNodeList = ((Element) pkgNodes.item(index)).getElementsByTagName("statement");
      if (statementNodeList != null && statementNodeList.getLength() > 0)
        stmtcount = statementNodeList.getLength();
    }
    return stmtcount;

  }

  /**
   * Migrate to versioning 2.0 This involves 1. Splitting traceInfo into definition and
   * execution stack traces. checkAndCreateTraceType takes care of it. 2. Add numReservedSection
   * attribute to statement element. createReservedSectionsInDOM takes care of it. 3. Modify the
   * version attribute to 2.
   *
   * @param xmlCaptureFile
   *          the xml capture file
   * @throws SQLException
   *           the sQL exception
   */
  public void migrateAndWriteToFile(File xmlCaptureFile) throws SQLException
  {

    /** Insert definition/execution stack traces into DOM **/
    NodeList sqlRecords = getRootElement().getElementsByTagName("statement");
    // Each statement gets its own traces split first, then its reserved-section attribute. A
    // statement without traceInfo still gets the reserved-section check.
    for (int i = 0; i < sqlRecords.getLength(); i++)
    {
      Element traceInfo = (Element) ((Element) sqlRecords.item(i)).getElementsByTagName("traceInfo").item(0);
      if (traceInfo != null)
      {
        // The new wrapper element is appended under traceInfo after the entries are moved into it,
        // so the entries end up one level deeper than before.
        Element newEle = checkAndCreateTraceType(traceInfo);
        traceInfo.appendChild(newEle);
      }
      createReservedSectionsInDOM((Element) sqlRecords.item(i));
    }
    // The version attribute is set only after every statement has been migrated, and the file is
    // written last. If a statement throws partway through, the file on disk stays as it was.
    getRootElement().setAttribute("version", "2");
    try
    {
      // This overwrites xmlCaptureFile rather than appending to it. Every write failure maps to
      // the same message and code.
      printToFile(getXmlDocument(), xmlCaptureFile);
    }
    catch (PrivilegedActionException e)
    {
      throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages
        .getText("ERR_PROFILER_WRITING_TO_CAPTURE_FILE"), null, e, 99999);
    }
    catch (TransformerException e)
    {
      throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages
        .getText("ERR_PROFILER_WRITING_TO_CAPTURE_FILE"), null, e, 99999);
    }
    catch (IOException e)
    {
      throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages
        .getText("ERR_PROFILER_WRITING_TO_CAPTURE_FILE"), null, e, 99999);
    }

  }

  public void createReservedSectionsInDOM(Element sqlRecord)
  {

    // Either condition sets numReservedSections to "1", never more. When neither holds, any
    // existing attribute is left as it is.
    if (checkIfReservedSectionReqdForMRI(sqlRecord))
    {
      sqlRecord.setAttribute("numReservedSections", "1");
    }
    else
    {
      if (checkIfReservedSectionReqdForPosUpdt(sqlRecord))
        sqlRecord.setAttribute("numReservedSections", "1");
    }
  }

  /**
   * Runs the same two checks as createReservedSectionsInDOM, but only reports the result and
   * leaves the DOM unchanged.
   */
  public boolean checkIfReservedSectionReqd(Element stmtElement)
  {
    return checkIfReservedSectionReqdForMRI(stmtElement) || checkIfReservedSectionReqdForPosUpdt(stmtElement);
  }

  public boolean checkIfReservedSectionReqdForMRI(Element stmtElement)
  {
    // Assumes statementType is present; the match is exact and case-sensitive on "INSERT". Only a
    // multi-row INSERT that is not an INSERT ... SELECT needs a reserved section.
    if (stmtElement.getElementsByTagName("statementType").item(0).getTextContent().equals("INSERT"))
    {
      Element statementAttribute = (Element) stmtElement.getElementsByTagName("statementAttributes").item(0);
      if (statementAttribute.hasAttribute("parameterType"))
      {
        if (statementAttribute.getAttribute("parameterType").equals("MULTI_ROW_PARAMETERS"))
        {
          if (checkIfInsertWithSelect(stmtElement))
            return false;
          return true;
        }
      }
    }
    return false;
  }

  public boolean checkIfReservedSectionReqdForPosUpdt(Element stmtElement)
  {
    if (getUpdatableCursorName(stmtElement) != null)
      return true;
    return false;
  }

  /**
   * This method takes in a sqlRecord element (in the old/new version of capture file) and checks if
   * it's a select INSERT or a values INSERT.
   *
   * @param sqlRecord
   *          : the sql Record element (for old/new version) where the statement is present in
   *          "prepareSql" tags
   * @return true for a select INSERT, false for a values INSERT or any other statement
   */

  private boolean checkIfInsertWithSelect(Node sqlRecord)
  {
    String sqlStr = ((Element) sqlRecord).getElementsByTagName("prepareSql").item(0).getTextContent();
    // remove the comments first
    sqlStr = StatementProxyHandler.filterComments(sqlStr, true);
    // check for INSERT INTO followed by VALUES
    Matcher m = StaticProfileConstants.InsertValuesPat.matcher(sqlStr);
    // The VALUES pattern is checked before SELECT, so a statement matching both is treated as a
    // values INSERT. A statement matching neither is also reported as not a select INSERT.
    if (m.find())
      return false;
    // check for INSERT INTO followed by SELECT
    m = StaticProfileConstants.InsertSelectPat.matcher(sqlStr);
    if (m.find())
      return true;
    return false;
  }

  public String getUpdatableCursorName(Node sqlRecord)
  {
    String cursorName = null;
    // Assumes the record has both statementAttributes and prepareSql children; if either is
    // missing, item(0) is null and this throws NullPointerException.
    Element statementAttribute = (Element) ((Element) sqlRecord).getElementsByTagName("statementAttributes").item(0);
    String sqlStr = ((Element) sqlRecord).getElementsByTagName("prepareSql").item(0).getTextContent();
    if (statementAttribute.hasAttribute("cursorName"))
    {
      if (statementAttribute.getAttribute("cursorName").length() > 0)
        cursorName = statementAttribute.getAttribute("cursorName");
    }
    // Returns early without filtering comments or matching patterns when no cursor name is set. An
    // empty cursorName attribute counts as no name.
    if (cursorName == null)
      return null;

    // Remove the comments first.
    sqlStr = StatementProxyHandler.filterComments(sqlStr, true);

    // check the statement against the for-update pattern
    Matcher m = StaticProfileConstants.forUpdatePat.matcher(sqlStr);
    // an updatable result set concurrency also qualifies
    String concurrencyValue = statementAttribute.getAttribute("resultSetConcurrency");
    // A cursor name alone is not enough. The statement must also be CONCUR_UPDATABLE or, once
    // comments are stripped, match the for-update pattern. getAttribute returns an empty string
    // for a missing attribute, so equals never sees null here.
    if (concurrencyValue.equals("CONCUR_UPDATABLE") || m.find())
      return cursorName;
    return null;

  }

  /**
   * Creates the additional TraceTypes instead of the single traces node
   *
   * @param traceInfo
   *          the trace info
   * @return the element
   */
  private Element checkAndCreateTraceType(Element traceInfo)
  {
    Element traces = null;
    NodeList traceEntries = traceInfo.getElementsByTagName("traceEntry");
    // Assumes traceInfo holds at least one traceEntry; with none, item(0) is null and the
    // cast-and-call throws NullPointerException. Only the first entry's method picks the wrapper,
    // so an addBatch or addDBBatch first entry makes every entry a definition trace.
    String method = ((Element) traceEntries.item(0)).getAttribute("method");
    if (method.equals("addBatch") || method.equals("addDBBatch"))
    {
      traces = getXmlDocument().createElement("sqlDefinitionStackTraces");
    }
    else
    {
      traces = getXmlDocument().createElement("sqlExecutionStackTraces");
    }

    // the node list is live, so each removal shrinks it
    for (int i = 0; i < traceEntries.getLength();)
    {
      Node traceEntry = traceEntries.item(i);
      Node entry = traceInfo.removeChild(traceEntry);
      traces.appendChild(entry);
    }
    return traces;

  }

  /**
   * <p>
   * Creates a {@link BufferedInputStream} for the given a {@link File} object.
   * </p>
   *
   * @param file
   *          The file
   * @return The buffered input stream
   * @throws FileNotFoundException
   *           An error occurred finding the file
   * @hide
   */

  public static BufferedInputStream getFileAsBufferedInputStream(final File file) throws FileNotFoundException
  {
    return new BufferedInputStream(new FileInputStream(file));
  }

  /**
   * <p>
   * Creates a {@link BufferedInputStream} for the given a {@link File} object.
   * </p>
   *
   * @param file
   *          The file
   * @return The buffered input stream
   * @hide
   */

  public static final PrivilegedExceptionAction<BufferedInputStream> getFileAsBufferedInputStreamPriv(final File file)
  {
    return new PrivilegedExceptionAction<BufferedInputStream>()
    {

      // Lets FileNotFoundException escape so that doPrivileged wraps it in
      // PrivilegedActionException.
      public BufferedInputStream run() throws FileNotFoundException
      {
        return new BufferedInputStream(new FileInputStream(file));
      }
    };
  }

  /**
   * <p>
   * Creates a {@link BufferedWriter} for the given a {@link File} object.
   * </p>
   *
   * @param file
   *          The file
   * @param append
   *          If true, the file is appended to, otherwise it is recreated.
   * @param charsetName
   *          The charset name (see {@link OutputStreamWriter} for more.
   * @return The buffered writer
   * @throws UnsupportedEncodingException
   *           The encoding was unknown
   * @throws FileNotFoundException
   *           An error occurred finding the file
   * @hide
   */

  public static BufferedWriter getFileAsBufferedWriter(File file, boolean append, String charsetName)
    throws UnsupportedEncodingException, FileNotFoundException
  {
    return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append), charsetName));
  }

  /**
   * <p>
   * Creates a {@link BufferedWriter} for the given a {@link File} object.
   * </p>
   *
   * @param file
   *          The file
   * @param append
   *          If true, the file is appended to, otherwise it is recreated.
   * @param charsetName
   *          The charset name (see {@link OutputStreamWriter} for more.
   * @return The buffered writer
   * @hide
   */

  public static final PrivilegedExceptionAction<BufferedWriter> getFileAsBufferedWriterPriv(final File file,
    final boolean append, final String charsetName)
  {
    return new PrivilegedExceptionAction<BufferedWriter>()
    {
      public BufferedWriter run() throws FileNotFoundException, UnsupportedEncodingException
      {
        return XmlFileHelper.getFileAsBufferedWriter(file, append, charsetName);
      }
    };
  }
}
