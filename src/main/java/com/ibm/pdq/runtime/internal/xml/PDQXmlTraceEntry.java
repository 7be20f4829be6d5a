package com.ibm.pdq.runtime.internal.xml;

/**
 * One stack frame in a statement trace, written as a single traceEntry element with no children.
 */
public class PDQXmlTraceEntry implements XmlExporter {

    private String                    classFile_;
    private String                    containingPkg_;
    private String                    fileName_;
    /**
     * Line number is held as a String and written out as it is, with no check that it is numeric.
     */
    private String                    lineNo_;
    private String                    method_;
    
    /**
     * This method returns an XML string that represents the contents of the
     * PDQXmlTraceEntry object.
     * 
     * @param indentSpace
     *            represents the number of blank characters that are appended to
     *            the start of each line. The Zero based indentation is used.
     * 
     */
    public String getXml(int indentSpace)
    {
        XmlBuf buf = new XmlBuf(indentSpace);
        
        buf.startElement( "traceEntry" );
        buf.addAttrib( "classFile", classFile_);
        buf.addAttrib( "containingPkg", containingPkg_);
        buf.addAttrib( "fileName", fileName_);
        buf.addAttrib( "lineNo", lineNo_);
        buf.addAttrib( "method", method_);
        // Closes the element on the same line, so the attributes are all the entry carries.
        buf.endElementSameLine();
        
        return (buf.toString());
    }

    /**
     * @return the classFile
     */
    public String getClassFile()
    {
        return classFile_;
    }

    /**
     * @param classFile
     *            the classFile to set
     */
    public void setClassFile( String classFile )
    {
        this.classFile_ = classFile;
    }

    /**
     * @return the containingPkg
     */
    public String getContainingPkg()
    {
        return containingPkg_;
    }

    /**
     * @param containingPkg
     *            the containingPkg to set
     */
    public void setContainingPkg( String containingPkg )
    {
        this.containingPkg_ = containingPkg;
    }

    /**
     * @return the fileName
     */
    public String getFileName()
    {
        return fileName_;
    }

    /**
     * @param fileName
     *            the fileName to set
     */
    public void setFileName( String fileName )
    {
        this.fileName_ = fileName;
    }

    /**
     * @return the lineNo
     */
    public String getLineNo()
    {
        return lineNo_;
    }

    /**
     * @param lineNo
     *            the lineNo to set
     */
    public void setLineNo( String lineNo )
    {
        this.lineNo_ = lineNo;
    }

    /**
     * @return the method
     */
    public String getMethod()
    {
        return method_;
    }

    /**
     * @param method
     *            the method to set
     */
    public void setMethod( String method )
    {
        this.method_ = method;
    }

}
