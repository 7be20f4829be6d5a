/*
 * Groups the driver, database, connection and special-register descriptions of the capture
 * environment and writes them as children of one originEnvironment element. Each part is held by
 * reference exactly as passed to its setter. getXml reads the four fields when it is called, so
 * the setters must run before it to be included.
 */
package com.ibm.pdq.runtime.internal.xml;

public class PDQXmlOriginEnvironment implements XmlExporter {
	
	private PDQXmlDriver pDQXmlDriver_;
	private PDQXmlDatabase pDQXmlDatabase_;
	private PDQXmlConnection pDQXmlConnection_;
	private PDQXmlSpecialRegValuesSet pDQXmlSpecialRegisterValuesSets_;

	public PDQXmlSpecialRegValuesSet getPDQXmlSpecialRegisterValuesSets() {
		return pDQXmlSpecialRegisterValuesSets_;
	}

	public void setPDQXmlSpecialRegisterValuesSets(PDQXmlSpecialRegValuesSet specialRegisterValuesSets) {
		pDQXmlSpecialRegisterValuesSets_ = specialRegisterValuesSets;
	}
	
	public PDQXmlConnection getPDQXmlConnection() {
		return pDQXmlConnection_;
	}

	public void setPDQXmlConnection(PDQXmlConnection xmlConnection) {
		pDQXmlConnection_ = xmlConnection;
	}

	public PDQXmlDatabase getPDQXmlDatabase() {
		return pDQXmlDatabase_;
	}

	public void setPDQXmlDatabase(PDQXmlDatabase xmlDatabase) {
		pDQXmlDatabase_ = xmlDatabase;
	}

	public PDQXmlDriver getPDQXmlDriver() {
		return pDQXmlDriver_;
	}

	public void setPDQXmlDriver(PDQXmlDriver xmlDriver) {
		pDQXmlDriver_ = xmlDriver;
	}

	
	public String getXml(int indentSpace) 
	{
        // The buffer takes its indentation from indentSpace; each child goes into it through
        // addBranch between the start and end of originEnvironment, and endElement closes that
        // element.
        XmlBuf buf= new XmlBuf(indentSpace); 
        buf.startElement("originEnvironment");
        // Children are written in the fixed order driver, database, connection, special register values.
        buf.addBranch(pDQXmlDriver_);
        buf.addBranch(pDQXmlDatabase_);
        buf.addBranch(pDQXmlConnection_);
        buf.addBranch(pDQXmlSpecialRegisterValuesSets_);
        buf.endElement();
        return buf.toString();
	}

}
