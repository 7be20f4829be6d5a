package com.ibm.pdq.runtime.internal.xml;

/**
 * The origin element of a capture file: how the file was made (its origin type) and the environment
 * (driver, database, connection) it was made in.
 */
public class PDQXmlOrigin implements XmlExporter
{
    private String originType_;
    private PDQXmlOriginEnvironment originEnvironment_;

    public String getOriginType()
    {
        return originType_;
    }

    public void setOriginType(String originType)
    {
        originType_ = originType;
    }

    public PDQXmlOriginEnvironment getPDQXmlOriginEnvironment()
    {
        return originEnvironment_;
    }

    public void setPDQXmlOriginEnvironment(PDQXmlOriginEnvironment originEnvironment)
    {
        originEnvironment_ = originEnvironment;
    }

    /**
     * The origin type element always comes before the environment element inside origin.
     */
    public String getXml(int indentSpace)
    {
        XmlBuf buf = new XmlBuf(indentSpace);
        buf.startElement("origin");
        buf.addElement("originType", originType_);
        buf.addBranch(originEnvironment_);
        buf.endElement();
        return buf.toString();
    }
}
