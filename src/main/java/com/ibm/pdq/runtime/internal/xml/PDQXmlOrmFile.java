package com.ibm.pdq.runtime.internal.xml;

/**
 * Names an ORM file and carries its date string for export as an ormFile element.
 */
public class PDQXmlOrmFile implements XmlExporter
{
    /** ormFileName */
    private String ormFileName_;
    /** ormFileDate_ */
    private String ormFileDate_;

    
    /**
     * @return the ormFileDate_
     */
    public String getOrmFileDate()
    {
        return ormFileDate_;
    }

    /**
     * @param ormFileDate the ormFileDate_ to set
     */
    public void setOrmFileDate(String ormFileDate)
    {
        this.ormFileDate_ = ormFileDate;
    }

    /**
     * @return the ormFileName_
     */
    public String getOrmFileName()
    {
        return ormFileName_;
    }

    /**
     * @param ormFileName the ormFileName_ to set
     */
    public void setOrmFileName(String ormFileName)
    {
        this.ormFileName_ = ormFileName;
    }

    public String getXml(int indentSpace)
    {
        XmlBuf buf = new XmlBuf(indentSpace);
        buf.startElement("ormFile");
        buf.addElement("ormFileName", ormFileName_);
        // The output holds an ormFileName child and then an ormFileDate child.
        buf.addElement("ormFileDate", ormFileDate_);  
        buf.endElement();
        return buf.toString();
    }
}
