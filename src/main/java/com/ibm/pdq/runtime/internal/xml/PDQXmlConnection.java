package com.ibm.pdq.runtime.internal.xml;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDQXmlConnection implements XmlExporter {
	
	private String connectionURL_;
	private String connectionUserName_;   
	private String connectionSchema_;
	private PDQXmlCaptureTimeProperties captureTimeProperties_;
	public PDQXmlConnection() 
	{
		super();
	}

	
	public String getXml(int indentSpace) 
	{
		XmlBuf buf= new XmlBuf(indentSpace);
		buf.startElement("connection");
		buf.addElement("urlString", connectionURL_); 
			buf.startElement("url");
			buf.addElement("ipName", getIpName()); 
			buf.addElement("port", getPort()); 
			buf.addElement("databaseName", getDbName()); 
			buf.addElement("properties", getProperties()); 
			buf.endElement();
		buf.addElement("connectionUserName", connectionUserName_); 
		buf.addElement("connectionSchema", connectionSchema_); 
		buf.addBranch(captureTimeProperties_);
		buf.endElement();
		return buf.toString();
	}
	
	private String getIpName() 
	{
		if(connectionURL_ == null)
			return null;
		Pattern p = Pattern.compile("jdbc:db2://(.*?):.*?/.*");
		Matcher m = p.matcher(connectionURL_);
		if(m.matches())
			return m.group(1);
		
		p = Pattern.compile("jdbc:db2://(.*?)/.*");
		m = p.matcher(connectionURL_);
		if(m.matches())
			return m.group(1);
		
		return null;
	}

	private String getPort() 
	{
		if(connectionURL_ == null)
			return null;
		// Takes the text between the first colon and the next slash, 50000 in the example above; a
		// URL without a port yields null.
		Pattern p = Pattern.compile("jdbc:db2://.*?:(.*?)/.*");
		Matcher m = p.matcher(connectionURL_);
		if(m.matches())
			return m.group(1);
		return null;
	}

	private String getDbName() 
	{
		if(connectionURL_ == null)
			return null;
		// When properties follow, the name stops at their colon (SAMPLE from .../SAMPLE:k=v;);
		// otherwise the second pattern takes everything after the first slash.
		Pattern p = Pattern.compile("jdbc:db2://.*?/(.*?):.*");
		Matcher m = p.matcher(connectionURL_);
		if(m.matches())
			return m.group(1);
		
		p = Pattern.compile("jdbc:db2://.*?/(.*?)");
		m = p.matcher(connectionURL_);
		if(m.matches())
			return m.group(1);
		
		return null;
	}

	private String getProperties() 
	{
		if(connectionURL_ == null)
			return null;
		// Takes everything after the first colon that follows the first slash, k=v; in the
		// example, or null when there is no such colon.
		Pattern p = Pattern.compile("jdbc:db2://.*?/.*?:(.*?)");
		Matcher m = p.matcher(connectionURL_);
		if(m.matches())
			return m.group(1);
		return null;
	}
	
	public void init(DatabaseMetaData md) throws SQLException 
	{
		connectionUserName_ = md.getUserName();
		connectionURL_ = md.getURL();
	}

	/**
	 * As init(md), and records the SQL literal substitution setting (21 NOT_SET, 22 ENABLE, 23 DISABLE).
	 */
	public void init(DatabaseMetaData md, short sqlLiteralSubstitution) throws SQLException 
	{
		init(md);
		captureTimeProperties_ = new PDQXmlCaptureTimeProperties(sqlLiteralSubstitution);
	}
	
	
	public String getConnectionURL() {
		return connectionURL_;
	}
	public void setConnectionURL(String connectionURL) {
		this.connectionURL_ = connectionURL;
	}
	public String getConnectionUserName() {
		return connectionUserName_;
	}
	public void setConnectionUserName(String connectionUserName) {
		this.connectionUserName_ = connectionUserName;
	}
	public String getConnectionSchema() {
		return connectionSchema_;
	}
	public void setConnectionSchema(String connectionSchema) {
		this.connectionSchema_ = connectionSchema;
	}

}
