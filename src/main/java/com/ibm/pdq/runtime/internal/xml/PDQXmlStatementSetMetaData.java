package com.ibm.pdq.runtime.internal.xml;

/** 
 * This is the class for the statement set meta data for PDQ.
 * Statement set meta data can hold a source file, a java interface and an ORM file.
 * 
 *
 */
public class PDQXmlStatementSetMetaData implements XmlExporter {

    private PDQXmlSourceFile sourceFile_;
    private PDQXmlJavaInterface javaInterface_;
    private PDQXmlOrmFile ormFile_;
    
    /**
     * This method returns an XML string which represents the contents of the PDQXmlStatementSetMetaData object.
     * Source File information is placed first, java interface information second, and ORM information
     * last, organized from the specific to the general
     */
    public String getXml(int indentSpace)
    {
        XmlBuf buf = new XmlBuf(indentSpace);

        // Each branch is added in this order: source file, java interface, ORM file; addBranch is
        // also given null members.
        buf.startElement("statementSetMetaData");
        buf.addBranch( this.sourceFile_ );
        buf.addBranch( this.javaInterface_ );
        buf.addBranch( this.ormFile_ );
        buf.endElement();
        
        return (buf.toString());
    }

    public PDQXmlSourceFile getSourceFile()
    {
        return this.sourceFile_;
    }

    public void setSourceFile(PDQXmlSourceFile sourceFile)
    {
        this.sourceFile_ = sourceFile;
    }

    public PDQXmlJavaInterface getJavaInterface()
    {
        return this.javaInterface_;
    }

    public void setJavaInterface(PDQXmlJavaInterface javaInterface)
    {
        this.javaInterface_ = javaInterface;
    }

    /**
     * @return the ormFile_
     */
    public PDQXmlOrmFile getOrmFile()
    {
        return ormFile_;
    }

    /**
     * @param ormFile the ormFile to set
     */
    public void setOrmFile( PDQXmlOrmFile ormFile )
    {
        this.ormFile_ = ormFile;
    }

}
