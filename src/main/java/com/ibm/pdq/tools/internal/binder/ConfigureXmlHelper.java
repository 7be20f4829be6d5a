package com.ibm.pdq.tools.internal.binder;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.FileLoader;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigureXmlHelper {

	public static boolean isXmlOriginSupported(InputStream ins)
	throws Exception{
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();
			InputSource inputSource = new InputSource(ins);
			OriginChecker dh = new OriginChecker();
			parser.getXMLReader().setContentHandler(dh);
			parser.getXMLReader().setErrorHandler(dh);
			// The handlers are set on the reader directly, so the null handler argument here
			// leaves them in place.
			parser.parse(inputSource, (DefaultHandler)null);
			// we get here if the input was parseable and the originType was supported
			return true;
		} catch(OriginNotSupported e){
			// we got here because the input was parseable, but the origin was not supported
			return false;
		}
	}
	/**
	 * Determine if the origin of the xmlFile is currently supported by the tools
	 * (pureQueryCapture or ClientOptimizer)
	 * 
	 * @param xmlFileName
	 * @return true if it is supported
	 */
	public static boolean isXmlOriginSupported(String xmlFileName) {
		try {
			InputStream bis = FileLoader.getResourceOrFileAsStream(xmlFileName);
			try{
				// The stream is closed in every case; any failure, including a parse error, is
				// rethrown as a tools runtime exception.
				return isXmlOriginSupported(bis);
			} finally {
				bis.close();
			}
	
		} catch (Exception e) {
			throw ExceptionFactory.
			createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_PREBIND"), e, 10641);
		}

	}

	/**
	 * This exception stops the parse as soon as an unsupported origin is found, so the rest of a
	 * large file is not read.
	 */
	static class OriginNotSupported extends SAXException{

		public OriginNotSupported(String originType) {
			super(Messages.getText("ERR_XML_ORIGIN_NOT_SUP", originType));
		}
	}

	static class OriginChecker extends DefaultHandler {

		// This parser will throw an SAXException in order to unwind and not parse the entire file.
		// That would be wasteful in the case of large files that we already know the origin is not supported.
		StringBuilder sb_ = null;

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if(sb_ != null)
				sb_.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if("originType".equals(qName)){
				// An unmatched originType end tag with no start tag gives a null builder here and
				// a NullPointerException.
				String originType = sb_.toString();
				if("ClientOptimizer".equals(originType) || 
						"pureQueryCapture".equals(originType))
					sb_ = null;
				else{
					throw new OriginNotSupported(originType);
				}
			}

		}

		@Override
		public void error(SAXParseException e) throws SAXException {
			// Recoverable parse errors are rethrown, so a malformed file does not count as having
			// a supported origin.
			throw e;
		}

		@Override
		public void fatalError(SAXParseException e) throws SAXException {
			throw e;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if("originType".equals(qName))
				sb_ = new StringBuilder();

		}

		@Override
		public void warning(SAXParseException e) throws SAXException {
			super.warning(e);
		}

	}

	public static void main(String[] args){
		try{
			String file = args[0];
			System.out.println(isXmlOriginSupported(file));
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
}
