package com.ibm.pdq.runtime.internal.db;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.CentralStore;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.PdqServiceThreadProvider;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;
import com.ibm.pdq.runtime.internal.parser.EscapeLexer;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.internal.xml.DOMUtil;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.internal.binder.StatementBinderHelper;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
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
 * <h3>Rules about writing and reading pureQuery XML files.</h3>
 * This class holds a {@link Document} (a DOM representation of an XML file).
 * <p>
 * If you are writing to a pureQuery XML file, you can use the approach of
 * {@link #printToFile(Document, CentralStoreKey, BufferedWriter)} 
 * to print the {@link Document} you have to a file.
 * <p>
 * If you are reading from a pureQuery XML file, call {@link #initRootElementForXmlDocument(CentralStoreKey)} 
 * to read values from a pureQuery XML file.
 * <p>
 * If you are creating a new pureQuery XML file, call {@link #createNewXmlDocument()}, then call
 * {@link #printToFile(Document, CentralStoreKey, BufferedWriter)} to print the new 
 * pureQuery XML to a file.
 */
public class XmlFileHelper {

    private ConnectionExecutionHandler connHandler_;

    private Transformer xmlTransformer_;
    private DocumentBuilder docBuilder_;

    private Document dom_;
    private Element rootElement_;
    private Map<String,Element> statementSetsForPackages_ = new HashMap<String,Element>();

    /**
     * Change the current thread's Context Classloader if the thread has one. If it has none, log at level Finer
     * when logIfContextLoaderNull is true.
     * 
     * @param clsLoaderToSet
     * @param logIfContextLoaderNull
     * @return previous Classloader
     */
    public static ClassLoader changeContextClassLoader(ClassLoader clsLoaderToSet,
                                                       boolean logIfContextLoaderNull) {
        ClassLoader savedClassLoader = getContextClassloader();
        // When the thread has no context classloader, none is set, and null is returned so the
        // caller's finally block does not restore anything.
        if (null != savedClassLoader) {
            // Only try to reset the context classloader if possible.
            setContextClassloader(clsLoaderToSet);
        } else {
            Logger logger = Log.getClientOptimizerLogger();
            if (logIfContextLoaderNull && logger.isLoggable(Level.FINER)) {
                DataLogger.logAtLevelFiner(logger,
                                                 XmlFileHelper.class,
                                                 "changeContextClassLoader()",
                                                 "currentThread ().getContextClassLoader () returned null - classLoader for XmlFileHelper: "
                                                         + clsLoaderToSet);
            }
        }
        return savedClassLoader;
    }

    /**
     * method to initialize the DOM document builder and other classes needed for XML support
     */
    public XmlFileHelper(ConnectionExecutionHandler connHandler) throws SQLException {
        connHandler_ = connHandler;
        ClassLoader savedClassLoader = null;
        try {
            // Use this class's loader as the context classloader while creating the Transformer and DocumentBuilder.
            savedClassLoader = changeContextClassLoader(getClass().getClassLoader(), true);
            docBuilder_ = newDocumentBuilderFactory().newDocumentBuilder();
            xmlTransformer_ = TransformerFactory.newInstance().newTransformer();
            xmlTransformer_.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
            xmlTransformer_.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
            xmlTransformer_.setOutputProperty(OutputKeys.ENCODING, "utf-8"); //$NON-NLS-1$
            xmlTransformer_.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (TransformerException te) {
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
                                                                          Messages.getText("ERR_PROFILER_INTIALIZING_CAPTURE_STATEMENT_CLASS"),
                                                                          null,
                                                                          te,
                                                                          10461);
        } catch (ParserConfigurationException pce) {
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
                                                                          Messages.getText("ERR_PROFILER_INTIALIZING_CAPTURE_STATEMENT_CLASS"),
                                                                          null,
                                                                          pce,
                                                                          11095);
        } finally {
            if (null != savedClassLoader) setContextClassloader(savedClassLoader);
        }
    }

    /**
     * Parse the XmlCaptureKey and return resulting Document
     */
    public Document getDocumentParserX(CentralStoreKey xmlKey) throws SAXException, IOException, SQLException {
        ClassLoader savedClassLoader = null;
        try {
            // Use this class's loader as the context classloader while using the DocumentBuilder.
            savedClassLoader = changeContextClassLoader(getClass().getClassLoader(), false);
            InputStream xmlInStream = null;
            // An input stream already held on the key takes precedence over fetching the XML file
            // from the central store.
            xmlInStream = xmlKey.getTempInputStreamHold();
            if(xmlInStream == null) xmlInStream = CentralStore.fetchFromCentralStore(CentralStore.CentralStoreFlags.FETCH_XML_FILE,
                                                                                                                  xmlKey,
                                                                                                                  null);
            if (xmlInStream == null) {
                if (xmlKey.getExceptionChain() == null) {
                    throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
                                                                                   Messages.getText("ERR_NOENT"),
                                                                                   null,
                                                                                   null,
                                                                                   10901);
                }
                // The exception recorded on the key by the failed fetch is rethrown, so callers
                // see the real cause instead of the generic not-found error.
                throw xmlKey.getExceptionChain();
            }
            Document document = docBuilder_.parse(xmlInStream);
            return document;
        }
        finally {
            if (null != savedClassLoader) setContextClassloader(savedClassLoader);
        }
    }

    /**
     * Parse the XmlCaptureKey and return resulting Document
     */
    public Document getDocumentParser(CentralStoreKey xmlKey) throws SAXException, IOException, SQLException {
        if (connHandler_ != null && xmlKey.getKeyType() != CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM) {
            if (CentralStore.willLogRepositoryConnection())
                CentralStore.logRepositoryConnection(xmlKey,
                                                         "Repository, getDocumentParser",
                                                         DataLogger.getShortName(this),
                                                         5);

            // Have the processing take place on a Data service thread.
            Object[] retVal = PdqServiceThreadProvider.executeOnServiceThreadIfNeeded(PdqServiceThreadProvider.ServiceThreadRequest.GET_DOCUMENT_PARSER_WITH_KEY,
                                                                                          connHandler_,
                                                                                          connHandler_.isSaveServiceThread(),
                                                                                          this,
                                                                                          xmlKey);

            if (retVal[1] != null) {
                if (retVal[1] instanceof SQLException) throw (SQLException)retVal[1];
                if (retVal[1] instanceof SAXException) throw (SAXException)retVal[1];
                if (retVal[1] instanceof IOException) throw (IOException)retVal[1];
                if (retVal[1] instanceof RuntimeException) throw (RuntimeException)retVal[1];
                // An exception that is none of the declared types, such as an Error, is wrapped in
                // a runtime exception.
                throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
                                                                                    Messages.getText("ERR_ST_ERR_PROCESSING_REPOSITORY"),
                                                                                    (Throwable)retVal[1],
                                                                                    11057);
            }
            return ((Document)retVal[0]);
        } else {
            return getDocumentParserX(xmlKey);
        }
    }

    /**
     * Writes the DOM to disk
     */
    public void printToFile(Document dom, CentralStoreKey key, BufferedWriter bufWriter) throws SQLException {
        ClassLoader savedClassLoader = null;
        CentralStoreKey clonedKey = null;
        try {
            // Use this class's loader as the context classloader while using the Transformer.
            savedClassLoader = changeContextClassLoader(getClass().getClassLoader(), false);
            // With no writer supplied, a writer is obtained from the central store for a cloned
            // key that carries the original repository file information. That information is
            // copied back to key in the finally block.
            if (bufWriter == null) {
                clonedKey = key.cloneKey();
                clonedKey.setRepositoryFileInfoKey(key.getRepositoryFileInfoKey());

                bufWriter = CentralStore.writeToCentralStore(CentralStore.CentralStoreFlags.WRITE_XML_FILE,
                                                                                                clonedKey,
                                                                                                null);
                // If no writer is returned and no exception chain is set, execution continues and
                // transform receives a null writer.
                if (bufWriter == null) {
                    SQLException exception = clonedKey.getExceptionChain();
                    if (exception != null) {
                        throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
                                                                                      Messages.getText("ERR_PROFILER_WRITING_TO_CAPTURE_FILE"),
                                                                                      null,
                                                                                      exception,
                                                                                      10471);
                    }
                }
            }
            xmlTransformer_.transform(new DOMSource(dom), new StreamResult(bufWriter));
        } catch (TransformerException te) {
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
                                                                          Messages.getText("ERR_PROFILER_WRITING_TO_CAPTURE_FILE"),
                                                                          null,
                                                                          te,
                                                                          10469);
        } finally {
            // The context classloader is restored before the writer is closed, so it is restored
            // even when flush or close fails.
            if (null != savedClassLoader) setContextClassloader(savedClassLoader);
            try {
                if (bufWriter != null) {
                    // Flush/close to ensure written away.
                    bufWriter.flush();
                    bufWriter.close();
                    bufWriter = null;
                }
            } catch (IOException ie) {
                // The caller's writer is always flushed and closed here, whether it was passed in
                // or created above, so it cannot be reused after this call.
                if (key != null) {
                    try {
                        key.closeCon();
                    } catch (Exception ignore) {}
                }
                if (clonedKey != null) {
                    try {
                        clonedKey.closeCon();
                    } catch (Exception ignore) {}
                }
                if (key != null && clonedKey != null) {
                    key.setRepositoryFileInfoKey(clonedKey.getRepositoryFileInfoKey());
                }
                throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
                                                                              Messages.getText("ERR_PROFILER_WRITING_TO_CAPTURE_FILE"),
                                                                              null,
                                                                              ie,
                                                                              10892);
            }
            if (key != null) {
                try {
                    key.closeCon();
                } catch (Exception ignore) {}
            }
            if (clonedKey != null) {
                try {
                    clonedKey.closeCon();
                } catch (Exception ignore) {}
            }
            if (key != null && clonedKey != null) {
                key.setRepositoryFileInfoKey(clonedKey.getRepositoryFileInfoKey());
            }
        }
    }

    /**
     * Writes the DOM to disk if it differs from the stored XML
     * 
     * @return true if the content changed and was written
     */
    public boolean printToFileIfChanged(Document dom, CentralStoreKey key, BufferedWriter bufWriter) throws SQLException, IOException {
        boolean conChanged = false;
        // Assignment inside the condition is intended: conChanged records the comparison result,
        // which is returned even when nothing is written.
        if (conChanged = contentChanged(dom, key))
            printToFile(dom, key, bufWriter);
        return conChanged;
    }

    /**
     * Determines if the given DOM is different from the XML on disk
     */
    private boolean contentChanged(Document doc, CentralStoreKey key) throws SQLException, IOException {
        CentralStoreKey tempKey = new CentralStoreKey(key.toString(),
                                                          null,
                                                          false,
                                                          null);
        BufferedWriter tempBuffWriter = null;
        boolean tempFileCreateSuccessful = false;

        // The lock is held on the class for the whole create, write, compare and delete sequence,
        // so concurrent helpers never share the temporary XML file.
        synchronized (XmlFileHelper.class)
        {
            try {
                tempBuffWriter = CentralStore.writeToCentralStore(CentralStore.CentralStoreFlags.CREATE_TEMP_XML_FILE_AND_WRITE_XML,
                                                                                                  tempKey,
                                                                                                  null);
                // When no writer is returned, the failure is reported through the key's exception
                // chain; this throws null, and so a NullPointerException, if no chain was
                // recorded.
                if (tempBuffWriter == null) throw tempKey.getExceptionChain();
                tempFileCreateSuccessful = true;
                // printToFile flushes and closes tempBuffWriter and calls closeCon on tempKey, so
                // the temporary file is complete before compareFiles reads it.
                printToFile(doc, tempKey, tempBuffWriter);

                if (compareFiles(key, tempKey)) return false;
                return true;
            }

            finally {
                // Cleanup runs only when the temporary file was created. If the main key's
                // closeCon fails, the temporary key is still closed before the exception is
                // rethrown.
                if (tempFileCreateSuccessful) {
                    try {
                        // Ignore failures deleting the temp file.
                        CentralStore.writeToCentralStore(CentralStore.CentralStoreFlags.DELETE_TEMP_XML_FILE,
                                                                            tempKey,
                                                                            null);
                    } catch (SQLException ignore) {}
                    try {
                        key.closeCon();
                    } catch (RuntimeException e) {
                        tempKey.closeCon();
                        throw e;
                    }
                    tempKey.closeCon();
                }
            }
        }
    }

    /**
     * Compares captureFiles by opening and reading them
     */
    private static boolean compareFiles(CentralStoreKey file1, CentralStoreKey file2) throws SQLException, IOException {
        Reader reader1 = null;
        Reader reader2 = null;
        InputStream file1InStream = null;
        InputStream file2InStream = null;
        IOException reThrowException = null;
        try {
            file1InStream = CentralStore.fetchFromCentralStore(CentralStore.CentralStoreFlags.FETCH_XML_FILE,
                                                                                                file1,
                                                                                                null);
            file2InStream = CentralStore.fetchFromCentralStore(CentralStore.CentralStoreFlags.FETCH_XML_FILE,
                                                                                                  file2,
                                                                                                  null);

            if (file1InStream == null) {
                throw file1.getExceptionChain();
            }
            if (file2InStream == null) {
                throw file2.getExceptionChain();
            }
            reader1 = new InputStreamReader(file1InStream, "UTF-8"); //$NON-NLS-1$
            reader2 = new InputStreamReader(file2InStream, "UTF-8"); //$NON-NLS-1$
            return compareReaders(reader1, reader2);
        } finally {
            if (null != reader1) {
                try {
                    reader1.close();
                    file1InStream = null;
                } catch (IOException ie) {
                    reThrowException = ie;
                }
            }
            if (null != reader2) {
                try {
                    reader2.close();
                    file2InStream = null;
                } catch (IOException ie) {
                    reThrowException = ie;
                }
            }
            if (null != file1InStream) {
                try {
                    file1InStream.close();
                } catch (IOException ie) {
                    reThrowException = ie;
                }
            }
            if (null != file2InStream) {
                try {
                    file2InStream.close();
                } catch (IOException ie) {
                    reThrowException = ie;
                }
            }
            if (null != reThrowException) throw reThrowException;
        }
    }

    /**
     * Compares two Readers by reading from each at the same time and comparing values as they are read
     */
    public static boolean compareReaders(Reader reader1, Reader reader2) throws IOException {

        char[] c1 = new char[1024];
        char[] c2 = new char[1024];
        int count1;

        // When reader1 is exhausted the method returns true without checking whether reader2 still
        // has data, so a second file that is a longer extension of the first compares equal.
        while ((count1 = reader1.read(c1, 0, 1024)) != -1) {
            int count2;
            if ((count2 = reader2.read(c2, 0, 1024)) == -1) return false;

            String line1 = new String(c1, 0, count1);
            String line2 = new String(c2, 0, count2);

            // Each pair of chunks is compared after converting CRLF to LF, so files that differ
            // only in line endings compare equal, unless a CRLF pair is split across a chunk
            // boundary. The check also depends on both readers returning equally sized chunks,
            // because read may return fewer than 1024 characters.
            if (!line1.replace("\r\n", "\n").equals(line2.replace("\r\n", "\n"))) return false; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
        }

        return true;
    }

    /**
     * return DocumentBuidler
     */
    public DocumentBuilder getDocumentBuilder() {
        return docBuilder_;
    }

    /**
     * Return the text value of subelement tagName
     */
    public String getTextValue(Element element, String tagName) {
        String textVal = null;
        NodeList nodeList = element.getElementsByTagName(tagName);
        if (nodeList != null) {
            if (nodeList.getLength() > 0) {
                Element elem = (Element)nodeList.item(0);
                if (elem.getFirstChild() != null) {
                    textVal = elem.getFirstChild().getNodeValue();
                }
            }
        }
        return textVal;
    }

    /**
     * Sets text value of a subelement
     */
    public void setTextValue(String elementName, String elementValue, String nodeName) {
        // Only the first nodeName element in the document is updated. Nothing happens when either
        // element is missing. An existing first child's value is replaced, and a text node is
        // appended when the element is empty.
        NodeList nodelist = rootElement_.getElementsByTagName(nodeName);
        if (nodelist != null) {
            if (nodelist.getLength() > 0) {
            	// Update the elem to the Package. 
            	Element elem = (Element)nodelist.item(0);
            	// getting the NodeList with the tag specified by the elementName
            	NodeList innerNodeList = elem.getElementsByTagName(elementName);
            	if (innerNodeList !=null){
            		if (innerNodeList.getLength() > 0){
            			// Only the first matching child is updated.
            			elem = (Element)innerNodeList.item(0);
    					if(elem.getFirstChild() !=null){
    						// update the node value to @elementValue.
    						elem.getFirstChild().setNodeValue(elementValue);
    					} else {
    						// create a new texNode and append to Node elem.
    						Text updateText=dom_.createTextNode(elementValue);
    						elem.appendChild(updateText);
    					}	
            		}
            	}
            }
        }
    }

    /*
     * sets the attribute to a given value
     */
    public void setAttributeValueForNode(Element nodeName, String attrName, String attrValue) {
        // if the nodeName is not a null value
        if (nodeName != null) {
            // if the attribute value is not null, set the attribute
            if (attrValue != null) {
                nodeName.setAttribute(attrName, attrValue);
            } else {
                // if attribute value is null, remove the attribute completely from the XML document
                nodeName.removeAttribute(attrName);
            }
        }
    }

    /*
     * sets the attribute Value for a node to a given value
     */
    public void setAttributeValueForNode(String nodeName, String attrName, String attrValue) {
        // get the nodelist with the specified tag
        NodeList nodelist = rootElement_.getElementsByTagName(nodeName);
        if (nodelist != null) {
            if (nodelist.getLength() > 0) {
                Element elem = (Element)nodelist.item(0);
                if (attrValue != null) {
                {
                    // if value is not null set the attribute
                    elem.setAttribute(attrName, attrValue);
                }
                } else {
                    // if the value is set to null, remove the attribute from the XML.
                    elem.removeAttribute(attrName);
                }
            }
        }
    }

    /**
     * Is the specified attribute set (has it been specified)?
     * 
     * Returns false if element is null, otherwise whether the value of attributeName in element is set.
     */
    public static boolean isAttributeSet(Element element, String attributeName) {
        if (null == element) return false;
        return isAttributeSet(element.getAttribute(attributeName));
    }

    /**
     * Is the specified attributeValue a value?
     * 
     * Returns the result of StaticProfileConstants.isValueSet for attributeValue.
     */
    public static boolean isAttributeSet(String attributeValue) {
        return StaticProfileConstants.isValueSet(attributeValue);
    }

    /**
     * Returns the value from an element in this file as an Integer if the attribute is set, otherwise it either throws a RuntimeException or
     * returns the defaultValue parameter, based on the value of the throwExceptionIfNotSet parameter
     * 
     * @param element
     * @param attributeName
     * @param throwExceptionIfNotSet
     * @param defaultValue
     * @return The attribute value (if it exists) or the defaultValue (if it does not exist or is blank)
     * @throws RuntimeException
     *             if element is null, if the attribute value is not a valid Integer, or if the attribute value is not set and
     *             throwExceptionIfNotSet is true
     */
    public static Integer getAttributeValueInteger(Element element, String attributeName, boolean throwExceptionIfNotSet, Integer defaultValue) {
        if (null == element) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsNoLog(Messages.getText("ERR_PUREQUERYXML_INVALID_NONAME"),
                                                                             null,
                                                                             10902);
        }
        Integer attributeValueInt;
        String attributeValueString = element.getAttribute(attributeName);
        if (!isAttributeSet(attributeValueString)) {
            if (throwExceptionIfNotSet) {
                String errorMessage = Messages.getText("ERR_PUREQUERYXML_INVALID_NONAME")
                                      + "  "
                                      + Messages.getText("ERR_INVALID_ISBINDABLE",
                                                         new Object[] {attributeValueString,
                                                                       attributeName});
                throw ExceptionFactory.createDataRuntimeExceptionForToolsNoLog(errorMessage,
                                                                                 null,
                                                                                 10903);
            }
            return defaultValue;
        }
        try {
            // The value is parsed without trimming, so surrounding spaces make it invalid. This
            // differs from the set and element-text parsers, which trim.
            attributeValueInt = Integer.parseInt(attributeValueString);
        } catch (Exception e) {
            String errorMessage = Messages.getText("ERR_PUREQUERYXML_INVALID_NONAME")
                                  + "  "
                                  + Messages.getText("ERR_INVALID_ISBINDABLE",
                                                     new Object[] {attributeValueString,
                                                                   attributeName});
            throw ExceptionFactory.createDataRuntimeExceptionForToolsNoLog(errorMessage,
                                                                             e,
                                                                             10904);
        }
        return attributeValueInt;
    }

    /**
     * Returns the value from an element in this file as a TreeSet of Integer, if the attribute is set, in the format
     * 
     * (Integer1, Integer2, ...)
     * 
     * for example
     * <ul>
     * <li>"" for the empty TreeSet<Integer></li>
     * <li>Integer1" for a TreeSet<Integer> containing the number Integer1</li>
     * <li>"Integer1, Integer3 , Integer7" for a TreeSet<Integer> containing the numbers Integer1, Integer3, and Integer7</li>
     * </ul>
     * 
     * otherwise it either throws a RuntimeException or returns the defaultValue parameter, based on the value of the throwExceptionIfNotSet
     * parameter
     * 
     * @param statementElement
     * @param elementThatContainsAttribute
     * @param attributeName
     * @param throwExceptionIfNotSet
     * @param defaultValue
     * @return The attribute value (if it exists) or the defaultValue (if it does not exist or is blank)
     * @throws RuntimeException
     *             if elementThatContainsAttribute is null, if a list entry is not a valid Integer, or if the attribute value is not set
     *             and throwExceptionIfNotSet is true
     */
    public static TreeSet<Integer> getAttributeValueIntegerSet(Element statementElement,
                                                                 Element elementThatContainsAttribute,
                                                                 String attributeName,
                                                                 boolean throwExceptionIfNotSet,
                                                                 TreeSet<Integer> defaultValue) {
        if (null == elementThatContainsAttribute) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_PUREQUERYXML_INVALID_NONAME"),
                                                                              null,
                                                                              11061);
        }
        String attributeValueString = null;
        // The value is read only when the attribute exists, so a missing attribute reaches
        // isAttributeSet as null rather than "".
        if (elementThatContainsAttribute.hasAttribute(attributeName)) {
            attributeValueString = elementThatContainsAttribute.getAttribute(attributeName);
        }
        if (!isAttributeSet(attributeValueString)) {
            if (throwExceptionIfNotSet) {
                String errorMessage = Messages.getText("ERR_PUREQUERYXML_INVALID_NONAME")
                                      + "  "
                                      + Messages.getText("ERR_INVALID_ISBINDABLE",
                                                         new Object[] {attributeValueString,
                                                                       attributeName});
                throw ExceptionFactory.createDataRuntimeExceptionForToolsNoLog(errorMessage,
                                                                                 null,
                                                                                 11066);
            }
            return defaultValue;
        }
        return getAttributeValueIntegerSet(statementElement,
                                           elementThatContainsAttribute.getNodeName(),
                                           attributeName,
                                           attributeValueString);
    }

    /**
     * Parses attributeValueString, a comma separated list of integers, into a TreeSet of Integer. Returns an empty set if
     * attributeValueString is not set.
     * 
     * @param statementElement
     *            (optional, for error reporting)
     * @param nameOfElementThatContainsAttribute
     *            (optional, for error reporting)
     * @param attributeName
     *            (optional, for error reporting)
     * @param attributeValueString
     * @return the integers in attributeValueString
     * @throws RuntimeException
     *             describing the problem, if a list entry is not a valid Integer
     */
    public static TreeSet<Integer> getAttributeValueIntegerSet(Element statementElement,
                                                                 String nameOfElementThatContainsAttribute,
                                                                 String attributeName,
                                                                 String attributeValueString) {

        TreeSet<Integer> attributeValueIntegers = new TreeSet<Integer>();
        if (null != attributeValueString && StaticProfileConstants.isValueSet(attributeValueString)) {
            StringTokenizer st = new StringTokenizer(attributeValueString, ","); //$NON-NLS-1$
            while (st.hasMoreTokens()) {
                String nextIntegerString = st.nextToken();
                int nextInteger;
                try {
                    // Tokens are trimmed, so "1, 3 ,7" parses to {1, 3, 7}. Empty tokens are
                    // skipped by StringTokenizer, so "1,,3" gives {1, 3}. Duplicates collapse in
                    // the TreeSet.
                    nextInteger = Integer.parseInt(nextIntegerString.trim());
                } catch (Throwable t) {
                    String errorMessage = Messages.getText("ERR_PUREQUERYXML_INVALID_NONAME");
                    Integer idOfItsStatementElement = null;
                    if (null != statementElement) {
                        // The statement id is looked up only to improve the error message; when
                        // the id itself is unset, null is returned instead of an exception.
                        idOfItsStatementElement = getAttributeValueInteger(statementElement,
                                                                             "id",
                                                                             false,
                                                                             null);
                    }
                    if (null != idOfItsStatementElement) {
                        errorMessage = errorMessage
                                       + "  "
                                       + Messages.getText("ERR_XML_ATTRIBUTE_OF_SQL_VALUE_WRONG",
                                                          new Object[] {idOfItsStatementElement});
                    }
                    if (null != nameOfElementThatContainsAttribute && null != attributeName) {
                        errorMessage = errorMessage
                                       + "  "
                                       + Messages.getText("ERR_XML_ATTRIBUTE_OF_ELEMENT_VALUE_WRONG_COMMA_SEPARATED_LIST_OF_INTEGERS",
                                                          new Object[] {nameOfElementThatContainsAttribute,
                                                                        attributeValueString,
                                                                        attributeName,
                                                                        nextIntegerString});
                    } else if (null != attributeName) {
                        errorMessage = errorMessage
                                       + "  "
                                       + Messages.getText("ERR_XML_ATTRIBUTE_OF_ELEMENT_VALUE_WRONG_COMMA_SEPARATED_LIST_OF_INTEGERS_ELEMENT_NAME_UNKNOWN",
                                                          new Object[] {attributeName,
                                                                        attributeValueString,
                                                                        nextIntegerString});
                    } else {
                        errorMessage = errorMessage
                                       + "  "
                                       + Messages.getText("ERR_XML_ATTRIBUTE_OF_ELEMENT_VALUE_WRONG_COMMA_SEPARATED_LIST_OF_INTEGERS_ELEMENT_AND_ATTRIBUTE_NAMES_UNKNOWN",
                                                          new Object[] {nextIntegerString});
                    }
                    throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(errorMessage,
                                                                                      t,
                                                                                      11062);
                }
                attributeValueIntegers.add(nextInteger);
            }
        }
        return attributeValueIntegers;
    }

    /**
     * Returns the integers of integerSet as a comma separated list, or "" if integerSet is null or empty.
     */
    public static String getIntegerSetAsString(TreeSet<Integer> integerSet) {
        StringBuilder sb = new StringBuilder();
        if (null != integerSet) {
            for (Integer integer : integerSet) {
                // For example, the set {3, 1, 7} gives "1,3,7"; the TreeSet supplies ascending
                // order and the output has no spaces.
                if (0 < sb.length()) {
                    sb.append(',');
                }
                sb.append(integer);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the text value of an element as an Integer, if it is set, otherwise it returns the defaultValue parameter
     * 
     * @param element
     * @param idOfItsStatementElement
     *            (optional, for error reporting)
     * @param defaultValue
     * @return The text value (if it is set) or the defaultValue
     * @throws RuntimeException
     *             if element is null, or if the text value is not a valid Integer
     */
    public static Integer getElementTextValueInteger(Element element, Integer idOfItsStatementElement, Integer defaultValue) {
        if (null == element) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsNoLog(Messages.getText("ERR_PUREQUERYXML_INVALID_NONAME"),
                                                                             null,
                                                                             11042);
        }
        Integer valueToReturn = defaultValue;
        String elementValueString = element.getTextContent();
        if (StaticProfileConstants.isValueSet(elementValueString)) {
            try {
                valueToReturn = Integer.parseInt(elementValueString.trim());
            } catch (Throwable e) {
                String errorMessage = Messages.getText("ERR_PUREQUERYXML_INVALID_NONAME") + "  ";
                if (null != idOfItsStatementElement) {
                    errorMessage = errorMessage
                                   + Messages.getText("ERR_ELEMENT_VALUE_MUST_BE_INTEGER_ID",
                                                      new Object[] {idOfItsStatementElement,
                                                                    element.getNodeName(),
                                                                    elementValueString});
                } else {
                    errorMessage = errorMessage
                                   + Messages.getText("ERR_ELEMENT_VALUE_MUST_BE_INTEGER_NO_ID",
                                                      new Object[] {element.getNodeName(), elementValueString});
                }
                throw ExceptionFactory.createDataRuntimeExceptionForToolsNoLog(errorMessage,
                                                                                 e,
                                                                                 11041);
            }
        }
        return valueToReturn;
    }

    /**
     * Returns the first subelement in a containingElement that has a specified tagNameOfElementToReturn.
     * <p>
     * Returns null if containingElement is null, or containingElement does not contain a subelement with the tagNameOfElementToReturn.
     * 
     * @param containingElement
     * @param tagNameOfElementToReturn
     * @return the first matching subelement, or null
     */
    public static Element getFirstElementByTagName(Element containingElement, String tagNameOfElementToReturn) {
        if (null == containingElement) {
            return null;
        }
        NodeList nodeList = containingElement.getElementsByTagName(tagNameOfElementToReturn);
        if (null == nodeList) {
            return null;
        }
        // item(0) returns null for an empty list, so a missing subelement yields null rather than
        // an exception.
        return (Element)nodeList.item(0);
    }

    /**
     * Returns the text content of the first subelement with a specified tagNameOfElementWithTextContent within a
     * containingElement.
     * <p>
     * Returns defaultValue if containingElement does not contain a subelement with the tagNameOfElementWithTextContent.
     * 
     * @param containingElement
     * @param tagNameOfElementWithTextContent
     * @param defaultValue
     *            Return this value if the element does not exist
     * @return The text content (if the element exists) or the defaultValue
     * @throws RuntimeException
     *             if containingElement is null
     */
    public static String getElementTextValue(Element containingElement, String tagNameOfElementWithTextContent, String defaultValue) {
        if (null == containingElement) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsNoLog(Messages.getText("ERR_PUREQUERYXML_INVALID_NONAME"),
                                                                             null,
                                                                             11040);
        }
        String elementTextValue = defaultValue;
        NodeList nodeList = containingElement.getElementsByTagName(tagNameOfElementWithTextContent);
        if (null != nodeList && 0 < nodeList.getLength()) {
            Element element = (Element)nodeList.item(0);
            if (null != element) {
                elementTextValue = element.getTextContent();
            }
        }
        return elementTextValue;
    }

    /**
     * Create new XML document.
     */
    synchronized public void createNewXmlDocument() {
        dom_ = getDocumentBuilder().newDocument();
    }

    /**
     * Uses the given Document and initializes the rootElement_ from it.
     * 
     * @param dom
     */
    synchronized public void initRootElementForXmlDocument(Document dom) {
        dom_ = dom;
        rootElement_ = dom_.getDocumentElement();
    }

    /**
     * Reads from a pureQuery XML file and initializes the rootElement_ from that file.
     * 
     * @param xmlCaptureKey the key for the file that is being read
     * @throws SQLException
     */
    synchronized public void initRootElementForXmlDocument(CentralStoreKey xmlCaptureKey) throws SQLException {
        try {
            // if the xmlKey is not null and either the input Stream -or- input Xml is set then create a new DOM
            if (xmlCaptureKey != null && (xmlCaptureKey.getTempInputStreamHold() != null || xmlCaptureKey.isInputXmlExists())) {
                dom_ = getDocumentParser(xmlCaptureKey);
            }
            // if the DOM is still not set because input was not set, throw an exception
            if (dom_ == null) {
                throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
                                                                              Messages.getText("ERR_UNABLE_TO_INIT_DOM",
                                                                                               new Object[] {xmlCaptureKey}),
                                                                              null,
                                                                              null,
                                                                              10817);
            }
        } catch (SAXException se) {
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
                                                                          Messages.getText("ERR_PROFILER_CAPTURE_FILE_NOT_PARSEABLE",
                                                                                           new Object[] {xmlCaptureKey}),
                                                                          null,
                                                                          se,
                                                                          10463);
        } catch (IOException ie) {
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
                                                                          Messages.getText("ERR_PROFILER_CAPTURE_FILE_NOT_FOUND",
                                                                                           new Object[] {xmlCaptureKey}),
                                                                          null,
                                                                          ie,
                                                                          10464);
        } catch (Exception e) {
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
                                                                          Messages.getText("ERR_PROFILER_CAPTURE_FILE_NOT_PARSEABLE",
                                                                                           new Object[] {xmlCaptureKey}),
                                                                          null,
                                                                          e,
                                                                          10585);
        } finally {
            if (xmlCaptureKey != null) xmlCaptureKey.closeCon();
        }
        // setting the root element from the dom
        setRootElement();
    }

    /**
     * Returns the root element obtained from XML file
     * 
     * @return Root element
     */
    public Element getRootElement() {
        return rootElement_;
    }

    /**
     * Sets the root element obtained from XML file
     * 
     */
    public void setRootElement() {
        rootElement_ = dom_.getDocumentElement();
    }

    /**
     * Returns the entire XML Document
     * 
     * @return Document
     */
    public Document getXmlDocument() {
        return dom_;
    }

    /**
     * Set all XML references to null.
     */
    synchronized public void freeXmlResources() {
        // After this call the helper cannot parse, print or look up statement sets without being
        // rebuilt, because those members are not recreated.
        rootElement_ = null;
        dom_ = null;
        xmlTransformer_ = null;
        docBuilder_ = null;
        statementSetsForPackages_ = null;
    }

    public String byteToHex(byte b) {
        char[] hexDigit = {'0','1','2','3','4','5','6','7',
                                        '8','9','a','b','c','d','e','f'};
        // The high nibble becomes the first character and the low nibble the second; masking with
        // 0x0f keeps a negative byte's sign extension out of the result. For example, (byte)0xA5
        // gives "a5".
        char[] array = { hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f]};
        return new String(array);
    }

    /*
     * This function converts the given hex string to a byte array
     */
    public static byte[] getConsistencyTokenAsByteArray(String hexString) {
        // The token is parsed as hexadecimal into a long. More than 16 hex digits, or a value
        // above the signed long maximum, makes parseLong throw NumberFormatException.
        long consistancyToken = Long.parseLong(hexString.trim(), 16);
        return StatementDescriptorImpl.timestampToBytes(consistancyToken);
    }

    /**
     * Returns the root element or element for a statementSet with a specific package name
     */
    private Element getRootElementOrStatementSetElement(String statementSetName) {

        if (rootElement_ == null) rootElement_ = dom_.getDocumentElement();

        if (null == statementSetName) return rootElement_;

        // See if we remember from last time
        Element statementSetForPackage = statementSetsForPackages_.get(statementSetName);
        // The containsKey call is passed the looked-up element (null at this point) rather than
        // the name, so a remembered null result is not recognised and the search below is repeated
        // for names that were not found earlier.
        if (null != statementSetForPackage || statementSetsForPackages_.containsKey(statementSetForPackage))
            return statementSetForPackage;

        // We don't remember, so go looking.
        NodeList allStatementSets = rootElement_.getElementsByTagName("statementSet"); //$NON-NLS-1$

        if (null != allStatementSets) {
            for (int ii = 0, statementSetsLength = allStatementSets.getLength(); ii < statementSetsLength; ++ii) {
                Element statementSetElement = (Element)allStatementSets.item(ii);
                NodeList packageList = statementSetElement.getElementsByTagName("package");
                if (null != packageList && 0 < packageList.getLength()) {
                    String nameOfThisPackage = ((Element)packageList.item(0)).getAttribute("name");
                    // Only the first statementSet whose first package carries the requested name
                    // is kept; later duplicates are ignored.
                    if (statementSetName.equals(nameOfThisPackage) && null == statementSetForPackage) {
                        statementSetForPackage = statementSetElement;
                    }
                }
            }
        }
        // Remember what we found for next time, if anything, or null
        statementSetsForPackages_.put(statementSetName, statementSetForPackage);

        // the StatementSet that contains a package with the requested packageName, or null if there is none
        return statementSetForPackage;
    }

    public PureQueryXmlFileStatistics getPureQueryXmlFileStatistics(String statementSetName) {
        Element element = getRootElementOrStatementSetElement(statementSetName);
        int statementSetsTotalCount = 0;
        int statementSetsIsBindableFalseCount = 0;

        NodeList pkgNodes = element.getElementsByTagName("package");
        if (pkgNodes != null) {
            statementSetsTotalCount = pkgNodes.getLength();

            // Statement sets are counted by their package elements, so a statementSet without a
            // package is not counted.
            for (int i = 0; i < statementSetsTotalCount; i++) {
                if (!isBindable((Element)pkgNodes.item(i))) statementSetsIsBindableFalseCount++;
            }
        }

        int statementsTotalCount = 0;
        int statementsIsBindableFalseCount = 0;
        int statementsDDLCount = 0;
        NodeList stmtNodes = element.getElementsByTagName("statement");
        if (stmtNodes != null) {
            statementsTotalCount = stmtNodes.getLength();

            // Check for isBindable=FALSE in 'statementAttributes'
            NodeList stmtAttNodes = element.getElementsByTagName("statementAttributes");
            if (stmtAttNodes != null) {
                int stmtAttNodesLength = stmtAttNodes.getLength();
                if (stmtAttNodesLength > 0) {
                    for (int i = 0; i < stmtAttNodesLength; i++) {
                        if (!isBindable((Element)stmtAttNodes.item(i))) statementsIsBindableFalseCount++;
                    }
                }
            }

            // Check for DDL statements in the statementType elements
            NodeList statementTypeElements = element.getElementsByTagName("statementType");
            String sqlType = null;
            // statementTypeElements is not null-checked here. getElementsByTagName returns an
            // empty list rather than null when nothing matches.
            for (int i = 0, statementTypeElementsLength = statementTypeElements.getLength(); i < statementTypeElementsLength; i++) {
                sqlType = statementTypeElements.item(i).getTextContent();
                if (StaticProfileCaptureHelper.isDDLStatementTag(sqlType)) statementsDDLCount++;
            }
        }
        return new PureQueryXmlFileStatistics(statementSetsTotalCount,
                                              statementSetsIsBindableFalseCount,
                                              statementsTotalCount,
                                              statementsIsBindableFalseCount,
                                              statementsDDLCount);
    }

    static public class PureQueryXmlFileStatistics {
        private final int statementSetsTotalCount_;
        private final int statementSetsIsBindableFalseCount_;
        private final int statementsTotalCount_;
        private final int statementsIsBindableFalseCount_;
        private final int statementsDDLCount_;

        protected PureQueryXmlFileStatistics(int statementSetsTotalCount,
                                               int statementSetsIsBindableFalseCount,
                                               int statementsTotalCount,
                                               int statementsIsBindableFalseCount,
                                               int statementsDDLCount) {
            statementSetsTotalCount_ = statementSetsTotalCount;
            statementSetsIsBindableFalseCount_ = statementSetsIsBindableFalseCount;
            statementsTotalCount_ = statementsTotalCount;
            statementsIsBindableFalseCount_ = statementsIsBindableFalseCount;
            statementsDDLCount_ = statementsDDLCount;
        }

        public String getStatisticsString(String indent) {
            StringBuilder output = new StringBuilder();
            addLineToBuffer(output,
                            indent,
                            Messages.getText("MSG_SHOW_DETAILS_STATICBINDERCONFIGURE_STATEMENT_SET_COUNT",
                                             new Object[] {statementSetsTotalCount_}));
            addLineToBuffer(output,
                            indent,
                            Messages.getText("MSG_SHOW_DETAILS_STATICBINDERCONFIGURE_STATEMENT_SET_COUNT_ISBINDABLE_FALSE",
                                             new Object[] {"isBindable",
                                                           "false",
                                                           statementSetsIsBindableFalseCount_}));
            addLineToBuffer(output,
                            indent,
                            Messages.getText("MSG_SHOW_DETAILS_CONFIGURE_STATEMENT_COUNT",
                                             new Object[] {statementsTotalCount_}));
            addLineToBuffer(output,
                            indent,
                            Messages.getText("MSG_SHOW_DETAILS_CONFIGURE_STATEMENT_COUNT_ISBINDABLE_FALSE",
                                             new Object[] {"isBindable",
                                                           "false",
                                                           statementsIsBindableFalseCount_}));
            addLineToBuffer(output,
                            indent,
                            Messages.getText("MSG_SHOW_DETAILS_STATICBINDERCONFIGURE_DDL_STATEMENT_COUNT",
                                             new Object[] {statementsDDLCount_}));
            return output.toString();
        }

        private void addLineToBuffer(StringBuilder buffer, String indent, String lineToAdd) {
            if (0 < buffer.length()) {
                buffer.append(XmlTags.CRLF);
            }
            buffer.append(indent);
            buffer.append(lineToAdd);
        }
    }

    /**
     * Returns the package count in XML file
     * 
     * @return packageCount
     */
    public int getPackageCount(String packageName) {
        int packageInput = 0;
        Element element = getRootElementOrStatementSetElement(packageName);
        if (null == element) return packageInput;
        NodeList pkgNodes = element.getElementsByTagName("package");
        if (pkgNodes != null) {
            if (pkgNodes.getLength() > 0) {
                packageInput = pkgNodes.getLength();
            }
        }
        return packageInput;
    }

    /**
     * Determine if the user cares about special register values in this file: either the option value passed in is true, or a package
     * element in this file has the SQLGroupedBySpecialRegisters attribute set.
     * 
     * @return true if valueOfGroupSQLBySpecialRegistersOption is true or any package element in this file sets the
     *         SQLGroupedBySpecialRegisters attribute
     */
    public boolean userCaresAboutSpecialRegistersInThisFile(boolean valueOfGroupSQLBySpecialRegistersOption) {
        if (valueOfGroupSQLBySpecialRegistersOption) return true;
        Element rootElement = getRootElement();
        NodeList packageElements = rootElement.getElementsByTagName("package");
        int numberOfPackages = packageElements.getLength();
        for (int ii = 0; ii < numberOfPackages; ++ii) {
            Element packageElement = (Element)packageElements.item(ii);
            if (isAttributeSet(packageElement, "SQLGroupedBySpecialRegisters")) return true;
        }
        return false;
    }

    /**
     * Return true if there is a statementSet with a package node containing the specified packageName, false otherwise.
     * 
     * @param packageName
     * @return true if the package is in the XML file, false otherwise.
     */
    public boolean isPackageInPureQueryXml(String packageName) {
        // A null package name is treated as present.
        if (null == packageName) return true;
        Element element = getRootElementOrStatementSetElement(packageName);
        if (null == element) return false;
        NodeList statementNodeList = element.getElementsByTagName("package");
        if (statementNodeList != null) {
            for (int ii = 0, statementNodeListLength = statementNodeList.getLength(); ii < statementNodeListLength; ++ii) {
                String name = ((Element)statementNodeList.item(ii)).getAttribute("name");
                if (packageName.equals(name)) return true;
            }
        }
        return false;
    }

    public String getBasePackageNameForStatementSetIndex(int index) {
        String pkgName = null;

        NodeList pkgNodes = rootElement_.getElementsByTagName("package"); //$NON-NLS-1$

        // A negative index is not rejected. NodeList.item returns null for it, and the cast then
        // leads to a NullPointerException.
        if (index < pkgNodes.getLength()) {
            pkgName = ((Element)pkgNodes.item(index)).getAttribute("name"); //$NON-NLS-1$
        }
        return pkgName;
    }

    /*
     * returns processedSql.
     */
    public static String getProcessedSql(Element statementElement) {
        return getElementTextValue(statementElement,
                                   "processedSql",
                                   null);
    }

    /**
     * Returns the statement count within a package input XML file
     * 
     * @return statementCount
     */
    public int getStatementCount(String packageName) {
        int stmtcount = 0;
        Element element = getRootElementOrStatementSetElement(packageName);
        if (null == element) return stmtcount;
        NodeList statementNodeList = element.getElementsByTagName("statement");
        if (statementNodeList != null) {
            if (statementNodeList.getLength() > 0) {
                stmtcount = statementNodeList.getLength();
            }
        }
        return stmtcount;
    }

    public int getStatementCountForStatementSetIndex(int index) {
        int stmtcount = 0;

        NodeList pkgNodes = rootElement_.getElementsByTagName("statementSet");

        if (index < pkgNodes.getLength()) {
            NodeList statementNodeList = null;
            statementNodeList = ((Element)pkgNodes.item(index)).getElementsByTagName("statement");

            if (statementNodeList != null) {
                if (statementNodeList.getLength() > 0) stmtcount = statementNodeList.getLength();
            }
        }
        return stmtcount;
    }

    public void migrateAndWriteToFile(CentralStoreKey xmlCaptureKey,
            BufferedWriter[] xmlOutputCaptureWriter, boolean writeToFile,
            String whatTool) throws SQLException {
        
        // initializing version with the existing XML version
        int version = getPureQueryXmlVersion();

        // latest version so return without any migration.
        if (version == 4)
            return;

        // conversion from version 1 to version 2
        if (version == 1) {
            NodeList sqlRecords = getRootElement().getElementsByTagName(
                    "statement");
            
            // loop through to get each sqlRecord to migrate to v2
            for (int i = 0, sqlRecordsLength = sqlRecords.getLength(); i < sqlRecordsLength; i++) {
                Element sqlRecord = (Element) sqlRecords.item(i);
                Element traceInfo = (Element) sqlRecord.getElementsByTagName(
                        "traceInfo").item(0);
                if (traceInfo != null) {
                    // create the new subelements with the trace type attribute defined
                    Element newEle = checkAndCreateTraceType(traceInfo);
                    // adding the new elements and migrating existing traceInfo to trace
                    // subelement
                    traceInfo.appendChild(newEle);
                }
                // processedSql tag has been introduced in version2 under
                // statementMetadata tag.
                // Create it here during migration if it is not present
                Element stmtMetaData = ((Element) sqlRecord
                        .getElementsByTagName("statementMetadata").item(0));
                // Every statement must have a statementMetadata element; a missing one causes a
                // NullPointerException here.
                Element processedSqlElem = ((Element) stmtMetaData
                        .getElementsByTagName("processedSql").item(0));
                if (processedSqlElem == null)
                    stmtMetaData.appendChild(getXmlDocument().createElement(
                            "processedSql"));
            }
            getRootElement().setAttribute("version", "2");
            version = 2;
        }

        // conversion from version 2 to version 3
        if (version == 2) {
            migrateToVersion3(whatTool);
            version = 3;
        }

        // conversion from version 3 to version 4
        if (version == 3) {
            migrateToVersion4(whatTool);
        }

        // XML was converted so write back to file if the flag was not
        // disabled.
        if (writeToFile) {
            try {
                // The file is rewritten only when the migrated content differs from what is
                // stored. xmlOutputCaptureWriter must have at least one slot, but that slot may
                // hold null.
                printToFileIfChanged(getXmlDocument(), xmlCaptureKey,
                        xmlOutputCaptureWriter[0]);
            } catch (IOException ie) {
                throw ExceptionFactory
                        .createDataSQLExceptionForOptimizer(
                                this,
                                Messages.getText("ERR_PROFILER_WRITING_TO_CAPTURE_FILE"),
                                null,
                                ie,
                                11030);
            }
        }
    
    }

    private void migrateToVersion4(String whatTool) {

        // Only incremental capture moves a file to version 4. Every statement must have a
        // captureStatistics element, and each one receives a lastUsedTimestamp with the same
        // current time.
        if ("IncrementalCapture".equals(whatTool)) {

            // lastUsedTimestamp is only added for incremental capture
            NodeList statementList = getRootElement().getElementsByTagName("statement");
            String timestamp = getXMLTimeStampString();

            for (int i = 0, statementListLength = statementList.getLength(); i < statementListLength; i++) {
                Element captureStat = ((Element) ((Element) statementList.item(i)).getElementsByTagName("captureStatistics").item(0));
                Element lastTimestamp = getXmlDocument().createElement("lastUsedTimestamp");
                lastTimestamp.setTextContent(timestamp);
                captureStat.appendChild(lastTimestamp);
            }
            
            getRootElement().setAttribute("xmlns", "http://www.ibm.com/xmlns/prod/optim/pureQuery/programSetV4");
            getRootElement().setAttribute("version", "4");
        }

    }
    
    /**
     * This formatter is shared by all callers and must only be used inside the synchronized
     * getXMLTimeStampString method.
     */
    static DateFormat simpleDFormat_ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"); //$NON-NLS-1$
    
    public static String getXMLTimeStampString() {
        return getXMLTimeStampString(new GregorianCalendar());
    }

    /**
     * The method is synchronized on the class because the shared SimpleDateFormat is mutable and
     * not thread safe; its calendar is replaced on every call, so concurrent callers would
     * otherwise corrupt each other's output.
     */
    synchronized public static String getXMLTimeStampString(GregorianCalendar gCalendar) {
        simpleDFormat_.setCalendar(gCalendar);
        String gTSString = simpleDFormat_.format(Long.valueOf(gCalendar.getTimeInMillis()));

        // the timezone offset from SimpleDateFormat has no colon, but XML requires a colon between hours and minutes, ie +nn:nn
        gTSString = gTSString.substring(0, 26) + ":" + gTSString.substring(26); //$NON-NLS-1$

        return gTSString;
    }

    // Removes metadata attributes that hold their default values,
    // as part of the migration of older XML files.
    private void removeMetaDataAttrIfNotNeeded(Element ele) {
        if (ele.hasAttribute("ccsid")) {
            String ccsID = ele.getAttribute("ccsid");
            if (ccsID.equals("0")) {
                ele.removeAttribute("ccsid");
            }
        }
        if (ele.hasAttribute("columnLabel")) {
            String colLabel = ele.getAttribute("columnLabel");
            if (colLabel.equals("")) {
                ele.removeAttribute("columnLabel");
            }
        }
        if (ele.hasAttribute("columnName")) {
            String colName = ele.getAttribute("columnName");
            if (colName.equals("")) {
                ele.removeAttribute("columnName");
            }
        }
        if (ele.hasAttribute("columnNameX")) {
            String colNameX = ele.getAttribute("columnNameX");
            if (colNameX.equals("")) {
                ele.removeAttribute("columnNameX");
            }
        }

        if (ele.hasAttribute("databaseName")) {
            String dbName = ele.getAttribute("databaseName");
            if (dbName.equals("")) {
                ele.removeAttribute("databaseName");
            }
        }
        if (ele.hasAttribute("databaseSchema")) {
            String dbSchema = ele.getAttribute("databaseSchema");

            if (dbSchema.equals("")) {
                ele.removeAttribute("databaseSchema");
            }
        }
        if (ele.hasAttribute("db2type")) {
            String dbType = ele.getAttribute("db2type");

            if (dbType.equals("")) {
                ele.removeAttribute("db2type");
            }
        }
        if (ele.hasAttribute("length")) {
            String len = ele.getAttribute("length");

            if (len.equals("0")) {
                ele.removeAttribute("length");
            }
        }
       
        if ((ele).hasAttribute("optimisticLock")) {
            String opLock = ele.getAttribute("optimisticLock");

            if (opLock.equals("0")) {
                ele.removeAttribute("optimisticLock");
            }
        }
        if (ele.hasAttribute("parameterMode")) {
            String paramMode = ele.getAttribute("parameterMode");

            if (paramMode.equals("0")) {
                ele.removeAttribute("parameterMode");
            }
        }
        if (ele.hasAttribute("precision")) {
            String precision = ele.getAttribute("precision");

            if (precision.equals("0")) {
                ele.removeAttribute("precision");
            }
        }
        if (ele.hasAttribute("scale")) {
            String scale = ele.getAttribute("scale");

            if (scale.equals("0")) {
                ele.removeAttribute("scale");
            }
        }
        if (ele.hasAttribute("unnamedColumn")) {
            String unnamedCol = ele.getAttribute("unnamedColumn");

            if (unnamedCol.equals("0")) {
                ele.removeAttribute("unnamedColumn");
            }
        }
        if (ele.hasAttribute("updatable")) {
            String updatable = ele.getAttribute("updatable");

            if (updatable.equals("0")) {
                ele.removeAttribute("updatable");
            }
        }
        if (ele.hasAttribute("nullable")) {
            String nullable = ele.getAttribute("nullable");

            if (nullable.equals("true")) {
                ele.removeAttribute("nullable");
            }
        }
        if (ele.hasAttribute("isArray")) {
            String isArr = ele.getAttribute("isArray");

            if (isArr.equals("false")) {
                ele.removeAttribute("isArray");
            }
        }
    }

    private void migrateToVersion3(String whatTool) {
        NodeList statementList = getRootElement().getElementsByTagName("statement");
        int statementListLength = statementList.getLength();
        for (int i = 0; i < statementListLength; i++) {
            Element stmtElem = (Element)statementList.item(i);
            // processedSql moves from statementMetadata into statementDescriptor
            Element stmtMetaData = ((Element)stmtElem.getElementsByTagName("statementMetadata").item(0));
            // processedSql is moved rather than copied, since appendChild detaches it from
            // statementMetadata. An empty processedSql element is created when none exists.
            Element processedSqlElem = ((Element)stmtMetaData.getElementsByTagName("processedSql").item(0));
            Element stmtDesc = ((Element)stmtElem.getElementsByTagName("statementDescriptor").item(0));

            if (processedSqlElem != null) {
                stmtDesc.appendChild(processedSqlElem);
            } else {
                stmtDesc.appendChild(getXmlDocument().createElement("processedSql"));
            }
            // obtaining the resultSetMetadata Element is DOM tree, if there is one.
            Element resultMeta = (Element)stmtDesc.getElementsByTagName("resultSetMetadata").item(0);
            if(resultMeta != null ) {
                NodeList column = resultMeta.getElementsByTagName("column");
                int numCols = column.getLength();
                for (int j = 0; j < numCols; j++) {
                    Element col = (Element)column.item(j);
                    removeMetaDataAttrIfNotNeeded(col);
                }
            }
            Element paramMeta = (Element)stmtDesc.getElementsByTagName("parameterMetadata").item(0);
            if (paramMeta !=null) {
            	NodeList param = paramMeta.getElementsByTagName("parameter");
            	int numParams = param.getLength();
            	for (int j = 0; j < numParams; j++) {
            		Element par = (Element)param.item(j);
            		removeMetaDataAttrIfNotNeeded(par);
            	}
            }
            
            // MERGE statements get parameterType="MULTI_ROW_PARAMETERS", except for incremental capture.
            String stmtType = stmtElem.getElementsByTagName("statementType").item(0).getTextContent();
            if (SqlStatementType.getSqlStatementType(stmtType).equals(SqlStatementType.MERGE)){
                if(!"IncrementalCapture".equals(whatTool)) {
                    Element StmtAttrElem = ((Element)stmtElem.getElementsByTagName("statementAttributes").item(0));
                    StmtAttrElem.setAttribute("parameterType", "MULTI_ROW_PARAMETERS");
                }
            }
            createReservedSectionsInDOM(stmtElem, whatTool);
        }

        NodeList stmtSetList = getRootElement().getElementsByTagName("statementSet");
        int stmtSetLen = stmtSetList.getLength();
        for (int i = 0; i < stmtSetLen; i++) {

            Node pkgNodeList = stmtSetList.item(i);
            if (!((Element)pkgNodeList).hasAttribute("configureStatus")) {
                ((Element)pkgNodeList).setAttribute("configureStatus", "AUTO"); //$NON-NLS-1$
            }
        }

        // For each statement with an updatable cursor, later statements whose
        // positionedUpdateCursor names that cursor get a referencedQuery attribute holding the
        // first statement's cursor key. Only later statements are scanned, so a positioned update
        // is expected to follow its cursor query.
        if(!"IncrementalCapture".equals(whatTool)) {
           // Statements that use an updatable cursor of an earlier statement get a reference to that
           // statement's cursor key.
            for(int i = 0; i < statementListLength; i++) {
                String stmtCursor;
                Element stmtNode = (Element)statementList.item(i);
                stmtCursor = getUpdatableCursorName(stmtNode);
                if(stmtCursor  == null || stmtCursor.length() == 0) continue;               
                String refQueryValue = getCursorKeyAsUsedByReferencedQueries(stmtNode, null);
                for(int p = i + 1; p < statementListLength; p++) {
                    Element stmt = (Element)statementList.item(p);
                    Element posStmtAttrElem = ((Element)stmt.getElementsByTagName("statementAttributes").item(0));
                    String updatableCursorName = null;
                    if(posStmtAttrElem.hasAttribute("positionedUpdateCursor")) {
                        updatableCursorName = posStmtAttrElem.getAttribute("positionedUpdateCursor");
                    }
                    if(updatableCursorName != null && updatableCursorName.equals(stmtCursor)) {
                        posStmtAttrElem.setAttribute("referencedQuery", refQueryValue);
                    }       
                }
            }
        }
      
        getRootElement().setAttribute("xmlns", "http://www.ibm.com/xmlns/prod/optim/pureQuery/programSetV3");
        getRootElement().setAttribute("version", "3");
    }

    public void createReservedSectionsInDOM(Element sqlRecord, String whatTool) {
        
        if (checkIfReservedSectionReqdForInsertMRI(sqlRecord)) {
            if(whatTool.equals("IncrementalCapture"))
                sqlRecord.setAttribute("numReservedSections", "1");
            else
                sqlRecord.setAttribute("numReservedSections", "2"); 
        } else if(checkIfReservedSectionReqdForMergeMRI(sqlRecord)) {
            if(!whatTool.equals("IncrementalCapture"))
                sqlRecord.setAttribute("numReservedSections", "1");
        }
		else if(checkIfReservedSectionReqdForPosUpdt(sqlRecord)) {
		    sqlRecord.setAttribute("numReservedSections", "1");	
		}		
    }

    /**
     * Counts the reserved sections required.
     * 
     * One section is required for a statement with an updatable cursor, one for a MERGE statement that is a candidate for static
     * multi row input, and two for an INSERT statement that is a candidate for static multi row input and is not an INSERT ... SELECT.
     * 
     * @param stmtElement the statement element to check
     * @return the number of reserved sections required
     */
    public static int countReservedSectionsReqd(Element stmtElement) {
        if (checkIfReservedSectionReqdForPosUpdt(stmtElement)) {
            return 1;
        }

        if (checkIfReservedSectionReqdForMergeMRI(stmtElement)) {
            return 1;
        }

        if (checkIfReservedSectionReqdForInsertMRI(stmtElement)) {
            return 2;
        }

        return 0;
    }

    public static boolean checkIfReservedSectionReqdForMergeMRI(Element stmtElement) {
        if (stmtElement.getElementsByTagName("statementType").item(0).getTextContent().equals("MERGE")) {
            Element statementAttribute = (Element)(Element)stmtElement.getElementsByTagName("statementAttributes").item(0);
            return (StaticProfileConstants.isCandidateForStaticMRI_configureTimeCheck(statementAttribute.getAttribute("parameterType"),
                                                                                                  StaticProfileConstants.areAutoGeneratedKeysRequested(stmtElement)));
        }
        return false;
    }

    public static boolean checkIfReservedSectionReqdForInsertMRI(Element stmtElement) {
        if (stmtElement.getElementsByTagName("statementType").item(0).getTextContent().equals("INSERT")) {
            Element statementAttribute = (Element)(Element)stmtElement.getElementsByTagName("statementAttributes").item(0);
            if (StaticProfileConstants.isCandidateForStaticMRI_configureTimeCheck(statementAttribute.getAttribute("parameterType"),
                                                                                                  StaticProfileConstants.areAutoGeneratedKeysRequested(stmtElement))) {
                if (checkIfInsertWithSelect(stmtElement)) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }
    
    
    public static boolean checkIfReservedSectionReqdForPosUpdt(Element stmtElement) {
        if(getUpdatableCursorName(stmtElement) != null)
        	return true;
        else
        	return false;
    }
    
    /**
     * Comments are removed from prepareSql before matching, so text inside comments cannot trigger
     * either pattern.
     */
    private static boolean checkIfInsertWithSelect(Node sqlRecord) {
        // we only take the main query statement
        String sqlStr = ((Element)sqlRecord).getElementsByTagName("prepareSql").item(0).getTextContent(); //$NON-NLS-1$
        sqlStr = EscapeLexer.filterComments(sqlStr, true);

        Matcher m = StaticProfileConstants.InsertValuesPat.matcher(sqlStr);
        // A VALUES insert is matched first, so SQL that matches both patterns counts as a plain
        // insert.
        if (m.find()) return false;

        m = StaticProfileConstants.InsertSelectPat.matcher(sqlStr);
        if (m.find()) return true;

        return false;
    }

    /**
     * Returns a referenceQuery value
     * 
     * @param statementElement
     * @param statementAttributesElement (optional, looked up in statementElement if null)
     * @return "statement identification key" if statement has a cursorName, null otherwise
     */
    public static String getCursorKeyAsUsedByReferencedQueries(Element statementElement, Element statementAttributesElement) {
        if(null == statementAttributesElement) {
            NodeList statementAttributesElements = statementElement.getElementsByTagName("statementAttributes");
            if (0 < statementAttributesElements.getLength()) {
                statementAttributesElement = (Element)statementAttributesElements.item(0);
            }
        }
        boolean isCursorPresent = (null != statementAttributesElement) &&
                                   isAttributeSet(statementAttributesElement, "cursorName");
        String cursorKey = null;
        if (isCursorPresent) {
            SqlStatementKey statementKey = SqlStatementKey.generateStmtKey(statementElement);
            cursorKey = statementKey.toString();
        }
        return cursorKey;
    }

    
    public static String getUpdatableCursorName(Node sqlRecord) {
        String cursorName = null;   
        String retVal = null;
        String sqlStr = null;
	    Element stmtDesc = DOMUtil.getFirstChildByName(sqlRecord, "statementDescriptor");
        // statementDescriptor must contain a statementAttributes element; no null check is made
        // before hasAttribute.
        Element statementAttribute = DOMUtil.getFirstChildByName(stmtDesc, "statementAttributes"); 
        if (statementAttribute.hasAttribute("cursorName") && statementAttribute.getAttribute("cursorName").length() > 0) {
            cursorName = statementAttribute.getAttribute("cursorName");
        }
        if (cursorName == null) { // if cursor name is not found then return null.
            return null;
        }
        String statementType =  DOMUtil.getFirstValueByName(stmtDesc, "statementType");
        if (statementType.equals("QUERY")) {
            int concurrencyValue = XmlTags.getConcurrencyNumber(statementAttribute.getAttribute("resultSetConcurrency"));
            if(ResultSet.CONCUR_UPDATABLE == concurrencyValue) {
                retVal = cursorName;
            }
            else {
                Node processedSQL = DOMUtil.getFirstChildByName(stmtDesc, "processedSql");
                if(processedSQL != null) {
                    sqlStr = processedSQL.getTextContent();
                    if (sqlStr == null || sqlStr.length() == 0) {
                        sqlStr = DOMUtil.getFirstValueByName(stmtDesc, "prepareSql");  
                    }
                }   
                if (sqlStr != null) {
                    sqlStr = EscapeLexer.filterComments(sqlStr, true);
                    Matcher m = StaticProfileConstants.forUpdateOfPat.matcher(sqlStr);
                    if (m.find()) return retVal = cursorName;
                }   
            }
        }
        return retVal; // null if the cursor is not updatable.
    }
        
    
    public String checkIfStmtHasPosUpdateCursor(Element statement) {
        Element stmtDesc = DOMUtil.getFirstChildByName(statement, "statementDescriptor");
        Element stmtAtt = DOMUtil.getFirstChildByName(stmtDesc, "statementAttributes");
        if(stmtAtt.hasAttribute("positionedUpdateCursor")) {
            return stmtAtt.getAttribute("positionedUpdateCursor");  
        }
        return null;
    }
    
//  this method verifies that there is an originType within the XML
    public boolean verifyFileContents() {
//verify there is a <origin>
        Element origin = DOMUtil.getFirstChildByName(getRootElement(), "origin");
        if (origin == null) {
            return false;
        }
//verify that there is a <originType>        
        Element originType = DOMUtil.getFirstChildByName(origin, "originType");
        if (originType == null) {
            return false;
        }     
        return true;
    }
    /****************************************************
     * The migration from Version 1 to Version 2 moves the
     * traceEntry elements of <traceInfo> into a new
     * <sqlExecutionStackTraces> or <sqlDefinitionStackTraces>
     * element with a <trace> subelement; this method performs
     * that operation
     ***************************************************/
    
    private Element checkAndCreateTraceType(Element traceInfo) {
        Element traces = null;
        // getting the tag with "traceEntry"
        NodeList traceEntries = traceInfo.getElementsByTagName("traceEntry");
        // getting the traceType. It's the method name of the first traceEntry node.
        String method = ((Element)traceEntries.item(0)).getAttribute("method"); 
        
        // if traceType equals addDBBatch or addBatch creating sqlDefinitionStackTraces
        if (method.equals("addBatch") || method.equals("addDBBatch")){
            // traceInfo must contain at least one traceEntry. The first entry's method decides
            // whether all entries go under definition traces (batch methods) or execution traces.
            traces = getXmlDocument().createElement("sqlDefinitionStackTraces");
        } 
        // else creating sqlExecutionStackTraces 
        else{
            traces = getXmlDocument().createElement("sqlExecutionStackTraces");
        }
        // creating the new trace subelement
        Element trace = getXmlDocument().createElement("trace");
        // looping through the traceEntries and migrating them to trace subelement
        Node entry;
        int traceEntriesLength = traceEntries.getLength();
        // The entries are copied into a list before they are moved, because getElementsByTagName
        // returns a live list that shrinks as nodes are removed.
        List<Node> tempTraceList = new ArrayList<Node>();
        for (int i=0; i<traceEntriesLength; i++) {
            entry = traceEntries.item(i);
            tempTraceList.add(entry);
        }
        for (int i=0; i<tempTraceList.size(); i++) {
            // removeChild requires each traceEntry to be a direct child of traceInfo. A nested
            // entry makes it throw a DOMException.
            entry = traceInfo.removeChild(tempTraceList.get(i));
            trace.appendChild(entry);
        }
        // adding the new trace subelement to the new traceType subelements
        traces.appendChild(trace);
        return traces;
    }
    
    /* 
     * Detects whether there are statement sets in the XML file that need to be configured by Static Binder Configure:
     * a statement set whose configureStatus is REQUIRED (for file version 3 and later), or whose package has no name
     * or no consistency token.
     * 
     * @return true if there are any statement sets in the XML file that may need to be configured by Static Binder Configure
     */
    public boolean checkIfAnyStatementSetNeedsToBeConfigured() {
        int version = getPureQueryXmlVersion();
        boolean configureStatusSupported = 3 <= version;
        boolean foundAStatementSetThatNeedsToBeConfigured = false;
        ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(this.getRootElement(),
                                                                "statementSet");
        // The loop stops at the first statementSet that needs configuring. A REQUIRED
        // configureStatus is honoured only for version 3 and later; a missing package name or
        // consistency token counts at any version.
        for (int i = 0; i < stmtSetList.size() && !foundAStatementSetThatNeedsToBeConfigured; ++i) {
            Element statementSetElement = stmtSetList.get(i);
            if (configureStatusSupported &&
                StatementBinderHelper.ConfigureStatusValues.REQUIRED == StatementBinderHelper.ConfigureStatusValues.getValueOf(statementSetElement.getAttribute("configureStatus"))) {
                foundAStatementSetThatNeedsToBeConfigured = true;
            } else {
                Element packageElement = DOMUtil.getFirstChildByName(statementSetElement, "package");
                if (!packageIsNamed(packageElement)) {
                    // the package name is not set
                    foundAStatementSetThatNeedsToBeConfigured = true;
                } else {
                    if (!isAttributeSet(packageElement, "consistencyToken")) {
                        // the package has no consistency token
                        foundAStatementSetThatNeedsToBeConfigured = true;
                    }
                }
            }
        }
        return foundAStatementSetThatNeedsToBeConfigured;
    }

    /**
     * @return the pureQuery XMLfile version number.
     */
    public int getPureQueryXmlVersion() {
        return getAttributeValueInteger(getRootElement(),
                                        "version",
                                        true,
                                        null);
    }

    public static boolean packageIsNamed(Element packageElement) {
        return isAttributeSet(packageElement, "name");
    } 
    
    /**
     * The package must exist under the statementSet. A null section number is stored as 0. The
     * consistency token is formed from the current time in milliseconds, and that time is returned
     * so callers can reuse the same value.
     */
    public static long assignNewConsistencyTokenAndSetGreatestSectionNumberUsed(Element statementSetElement, Integer greatestSectionNumberUsedPassedIn) {
        int greatestSectionNumberUsed;
        if(null != greatestSectionNumberUsedPassedIn) {
            greatestSectionNumberUsed = greatestSectionNumberUsedPassedIn;
        } else {
            greatestSectionNumberUsed = 0;
        }
        // The consistency token is built from the current time.
        Element pkgNode = DOMUtil.getFirstChildByName(statementSetElement, "package");
        pkgNode.setAttribute("greatestSectionNumberUsed", Integer.toString(greatestSectionNumberUsed));
        long currentTime = System.currentTimeMillis();
        String conToken = StatementDescriptorImpl.getTimestampAsString(currentTime);
        pkgNode.setAttribute("consistencyToken", conToken);
        return currentTime;
    }

    public static BufferedInputStream getFileAsBufferedInputStream(File file) throws FileNotFoundException {
        return new BufferedInputStream(new FileInputStream(file));
    }
    
    public static final PrivilegedExceptionAction<BufferedInputStream> getFileAsBufferedInputStreamPriv(final File file) {
        return new PrivilegedExceptionAction<BufferedInputStream>() {
            public BufferedInputStream run() throws FileNotFoundException {
                return getFileAsBufferedInputStream(file);
            }
        };
    }

    public static BufferedWriter getFileAsBufferedWriter(File file,
                                                         boolean append,
                                                         String charsetName) throws UnsupportedEncodingException, FileNotFoundException {
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append),
                                                         charsetName));
    }
    
    public static final PrivilegedExceptionAction<BufferedWriter> getFileAsBufferedWriterPriv(final File file,
                                                                                              final boolean append,
                                                                                              final String charsetName) {
        return new PrivilegedExceptionAction<BufferedWriter>() {
            public BufferedWriter run() throws FileNotFoundException, UnsupportedEncodingException {
                return getFileAsBufferedWriter(file,
                                               append,
                                               charsetName);
            }
        };
    }

    public static boolean getIsBindableDefaultForStatement(SqlStatementType sqlStatementType) {
        if (null == sqlStatementType) {
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
                                                                                Messages.getText("ERR_INVALID_SWITCH_CASE",
                                                                                                 new Object[] {sqlStatementType}),
                                                                                null,
                                                                                11257);
        }
        // DDL and the listed non-SQL statement kinds default to not bindable; every other type
        // defaults to bindable.
        if (SqlStatementType.isDDL(sqlStatementType)) return false;
        switch (sqlStatementType) {
            case VALUES:
            case COMPOUND:
            case SET:
            case SET_METHOD:
            case XQUERY:
                return false;
            default:
                return true;
        }
    }

    /**
     * The comparison ignores case, and a missing attribute counts as not bindable, whatever the
     * statement type.
     */
    public static boolean isBindable(Element elementWithIsBindableAttribute) {
        if (null == elementWithIsBindableAttribute) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsNoLog(Messages.getText("ERR_PUREQUERYXML_INVALID_NONAME"),
                                                                             null,
                                                                             11073);
        }
        if (elementWithIsBindableAttribute.hasAttribute("isBindable")) {
            return "true".equalsIgnoreCase(elementWithIsBindableAttribute.getAttribute("isBindable"));
        }
        return false;
    }

    public static DocumentBuilder getNewDocumentBuilder() throws SQLException {
        try {
            return newDocumentBuilderFactory().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(null,
                                                                          Messages.getText("ERR_PROFILER_INTIALIZING_CAPTURE_STATEMENT_CLASS"),
                                                                          null,
                                                                          e,
                                                                          10462);
        }
    }

    /**
     * Returns a DocumentBuilderFactory that does not resolve external entities.
     */
    private static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException {
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return docBuilderFactory;
    }

    public static ClassLoader getContextClassloader() {
        if (DataProperties.runningUnderSecurityManager_) {
            return AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
                public ClassLoader run() {
                    return Thread.currentThread().getContextClassLoader();
                }
            });
        }
        return Thread.currentThread().getContextClassLoader();
    }

    /**
     * The security manager path runs the change in a privileged block. Both paths return null,
     * never the previous loader.
     */
    public static ClassLoader setContextClassloader(final ClassLoader appClassLoader) {
        if (DataProperties.runningUnderSecurityManager_) {
            return AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
                public ClassLoader run() {
                    Thread.currentThread().setContextClassLoader(appClassLoader);
                    return null;
                }
            });
        }
        Thread.currentThread().setContextClassLoader(appClassLoader);
        return null;
    }
}
