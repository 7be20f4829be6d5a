package com.ibm.pdq.runtime.internal.xml;

/**
 * This class holds information about a statement.
 */

public class PDQXmlStatement implements XmlExporter
{
	/** required attributes */
	private String id_;	//the statement number in the file

	private PDQXmlStatementDescriptor pDQXmlStatementDescriptor_;
	
	private PDQXmlStatementMetadata pDQXmlStatementMetadata_;

	/** 
	 * The number of reserved sections for this statement
	 * */
	private int numReservedSections_;
	
	public String getId()
	{
		return id_;
	}

	public void setId(String id)
	{
		this.id_ = id;
	}

	public PDQXmlStatementDescriptor getPDQXmlStatementDescriptor()
	{
		return pDQXmlStatementDescriptor_;
	}

	/**
	 * Sets the descriptor and makes this statement its parent
	 * @param xmlStatementDescriptor
	 */
	public void setPDQXmlStatementDescriptor(PDQXmlStatementDescriptor xmlStatementDescriptor)
	{
		this.pDQXmlStatementDescriptor_ = xmlStatementDescriptor;
		// The back link lets the descriptor reach its owning statement.
		if (pDQXmlStatementDescriptor_ != null)
			pDQXmlStatementDescriptor_.parentStatement_ = this;
	}


	public PDQXmlStatementMetadata getPDQXmlStatementMetadata()
	{
		return pDQXmlStatementMetadata_;
	}

	public void setPDQXmlStatementMetadata(PDQXmlStatementMetadata xmlStatementMetadata)
	{
		this.pDQXmlStatementMetadata_ = xmlStatementMetadata;
	}
	
	
	/**
	 * Static and shared by all instances, so numbering carries across documents within the same
	 * JVM.
	 */
	private static int autoIncId = 0;

	public String getXml(int indentSpace)
	{
		
		XmlBuf buf = new XmlBuf(indentSpace);

		buf.startElement("statement");

		if (id_ == null) {
   		    // Statements without an id are numbered from a counter that also advances
   		    // PDQXml.lastSqlIndex__.
   		    buf.addAttrib("id", ++autoIncId);
   		    //static var that keeps the last statement id handed out
			PDQXml.lastSqlIndex__ =  autoIncId;
		}
		else {
   		    buf.addAttrib("id", id_);
        	try {
        		// A non-numeric id is still written, but leaves lastSqlIndex__ unchanged.
        		PDQXml.lastSqlIndex__ = Integer.parseInt(id_);
        	} catch (Exception ex) {}
		}
		
		// Section number and reserved sections are only written when non-zero.
		if (pDQXmlStatementDescriptor_ != null && pDQXmlStatementDescriptor_.getSectionNumber() != 0)
			buf.addAttrib("sectionNumber", pDQXmlStatementDescriptor_.getSectionNumber());

		if (numReservedSections_ != 0)
			buf.addAttrib("numReservedSections", numReservedSections_);
		
		buf.addBranch(pDQXmlStatementDescriptor_);

		//If the statement metadata is null, create an empty one
		if (pDQXmlStatementMetadata_ == null)
        	pDQXmlStatementMetadata_ = new PDQXmlStatementMetadata();
		
		//If capture stats was not set by caller, create default one with empty stats
		if (pDQXmlStatementMetadata_.getPDQXmlCaptureStatistics() == null)
		{
            PDQXmlCaptureStatistics captureStats = new PDQXmlCaptureStatistics();
        	pDQXmlStatementMetadata_.setPDQXmlCaptureStatistics(captureStats);
		}
		
		buf.addBranch(pDQXmlStatementMetadata_);
		buf.endElement();
		
		return buf.toString();
	}

	public int getNumReservedSections()
	{
		return numReservedSections_;
	}

	public void setNumReservedSections(int numReservedSections)
	{
		this.numReservedSections_ = numReservedSections;
	}

}
