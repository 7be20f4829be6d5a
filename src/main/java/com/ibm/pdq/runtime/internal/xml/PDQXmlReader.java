package com.ibm.pdq.runtime.internal.xml;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.StatementDescriptor;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class launches the parsing of a XML description file of a set of statements. It can be
 * called directly or though the command interface specifying the file name from the command line. 
 * The results of the parsing (which is in fact the loading of the file content into memory) are then made availabe through
 * the class {@link PDQXml}
 */

public class PDQXmlReader
{
	/* pdqXML_ is set from the PDQXmlHandler after the SAX parse */
	private PDQXml pdqXML_;

	private ClassLoader classLoader_;

	/**
	 * This method allows to get an handler to the newly created object (a descendant ot PDQXml)
	 * @return
	 */
	public PDQXml getPDQXml()
	{
		// Null until parse has completed; parse replaces it on each call.
		return pdqXML_;
	}
	
	/**
	 * This method parses a stream to initialize an object of type PDQXml or descendant
	 * @param is
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public void parse(InputStream is) throws ParserConfigurationException, SAXException, IOException 
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// External entity resolution is turned off so parsing a file never loads other documents
		// or URLs it names.
		factory.setNamespaceAware(false);
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();

		/* create an instance of inputSource from the stream */
		InputSource inputSource = new InputSource(is);

		/* create an instance of dh */
		PDQXmlHandler dh = new PDQXmlHandler();
		
		// The same handler receives both content and errors, so parse problems surface through it
		// and end the parse.
		parser.getXMLReader().setContentHandler(dh);
		parser.getXMLReader().setErrorHandler(dh);
		
		// Handlers are already set on the XMLReader, so null is passed here; passing a handler
		// would replace them.
		parser.parse(inputSource, (DefaultHandler)null);

		// Get the newly created object
		pdqXML_ = dh.getPdqXml();
	}
	
	/**
	 * This is one way to call parse
	 * @param xmlFileName
	 * @throws Exception
	 */
	public void parseFile(String xmlFileName) throws Exception
	{
		// The name is first looked up as a context class loader resource, and only then as a file
		// path.
		BufferedInputStream bis = getResourceOrFileAsBufferedInputStream(xmlFileName);
		
		try
		{
			parseStream(bis);
		}
		finally
		{
			// bis can be null only if opening failed, in which case the exception has already left
			// this method.
			if (bis != null)
				bis.close();
		}
	}

	public void parseStream(InputStream fis)
	{
		try
		{
			parse(fis);
		}
		catch (Exception ex)
		{
			// Any parse or I/O failure is wrapped in an unchecked data exception with code 10299,
			// with the original as the cause.
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_PARSE_XML"), ex, 10299);
		}
	}

	/**
	 * Get statement descriptors for statements in memory.
	 * @return
	 */
	public List<StatementDescriptor> getStatementDescriptorsForRuntime()
	{
		// Requires a successful parse first; pdqXML_ is null before that and this line would
		// throw.
		List<PDQXmlStatementSet> stmtSets = pdqXML_.getStatementSets();

		ArrayList<StatementDescriptor> list = new ArrayList<StatementDescriptor>();

		for (PDQXmlStatementSet stmtSet : stmtSets) {
			for (PDQXmlStatement pdqXmlStatement : stmtSet.getStatements()) {
				// The class loader may be null if setClassLoader was never called; it is passed
				// through as is.
				list.add(pdqXmlStatement.getPDQXmlStatementDescriptor().createStatementDescriptorForRuntime(classLoader_));
			}
		}

		return list;
	}

	/**
	 * Returns the statements
	 * @return
	 */
	public List<PDQXmlStatement> getStatements()
	{
		List<PDQXmlStatementSet> stmtSets = pdqXML_.getStatementSets();

		ArrayList<PDQXmlStatement> list = new ArrayList<PDQXmlStatement>();
		
		// Statements are returned flattened in set order, then in order within each set.
		for (int i = 0; i < stmtSets.size(); i++) {
			List<PDQXmlStatement> statements = stmtSets.get(i).getStatements();
			
    		list.addAll(statements);
		}

		return list;
	}

	/**
	 * Construct statement descriptors
	 * @param stmtDesc
	 * @return
	 */
	public StatementDescriptor createStatementDescriptorForRuntime(PDQXmlStatementDescriptor stmtDesc)
	{
        // Unlike getStatementDescriptorsForRuntime, this path does not pass the class loader.
        return stmtDesc.createStatementDescriptorForRuntime();
	}

	/**
	 * This is the method that is called from the command line to read a profile
	 * Note that the content of the profile is specified by a file whose name is passed as the first argument
	 * @param args
	 */
	public static void main(String args[])
	{
		if (args.length < 1)
		{
			System.out.println("XML File name is required.");
			System.exit(1);
		}
		
		String xmlFileName = args[0];
		
		System.out.println("Processing file " + xmlFileName);

		try
		{

			PDQXmlReader xmlReader = new PDQXmlReader();

			xmlReader.parseFile(xmlFileName);

			System.out.println("Number of statements found: " + xmlReader.getStatements().size());

			PDQXml pdqXml = xmlReader.getPDQXml();
			List<PDQXmlStatementSet> stmtSets = pdqXml.getStatementSets();
							
			// Command line output always goes to this fixed path and overwrites an existing file
			// there.
			FileOutputStream fos = new FileOutputStream("C:\\test.xml");
			try 
			{
				PDQXmlWriter xmlWriter = new PDQXmlWriter(fos);
	
				// The writer calls must stay paired and ordered: start document, then start,
				// statements and end for each set, then end document.
				xmlWriter.startDocument(pdqXml);
						
				for (int i = 0; i < stmtSets.size(); i++)
				{
					PDQXmlStatementSet stmtSet = stmtSets.get(i);
	
					xmlWriter.startStatementSet(stmtSet);
	
					List<PDQXmlStatement> statements = stmtSet.getStatements();
					for (int j = 0; j < statements.size(); j++)
						xmlWriter.addStatement(statements.get(j));
	
					xmlWriter.endStatementSet(stmtSet);
	
				}
	
				xmlWriter.endDocument(pdqXml);
			}
			finally
			{
				fos.close();
			}			
        }
		catch (Exception excp)
		{
        	excp.printStackTrace();
		}
	}


	/**
	 * Gets the class loader used to create the runtime statement descriptors
	 * @return
	 */
	public ClassLoader getClassLoader()
	{
		return classLoader_;
	}

	
	/**
	 * Sets the class loader used to create the runtime statement descriptors
	 * @param classLoader
	 */
	public void setClassLoader(ClassLoader classLoader)
	{
		classLoader_ = classLoader;
	}
	
	private static BufferedInputStream getResourceOrFileAsBufferedInputStream(final String name) throws Exception {
	    // Under a security manager the lookup runs with this code's own privileges so callers need
	    // no file permission.
	    if (DataProperties.runningUnderSecurityManager_)
            return AccessController.doPrivileged(getResourceOrFileAsBufferedInputStreamPriv(name));
    	return getResourceOrFileAsBufferedInputStreamNonPriv(name); 
	}
	
	private static BufferedInputStream getResourceOrFileAsBufferedInputStreamNonPriv(String name) throws FileNotFoundException {
	    // A class path resource with the same name takes precedence over a file on disk.
	    InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(name); 
        if (null == is)
            is =  new FileInputStream(name);
        return new BufferedInputStream(is);
	}

    private static final PrivilegedExceptionAction<BufferedInputStream> getResourceOrFileAsBufferedInputStreamPriv(final String name) {
        return new PrivilegedExceptionAction<BufferedInputStream>() {
            public BufferedInputStream run() throws FileNotFoundException {
                return getResourceOrFileAsBufferedInputStreamNonPriv(name);
            }
        };
    }

}
