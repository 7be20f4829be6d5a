package com.ibm.pdq.runtime.internal.xml;

/** 
* A java method is a representation of the java method that is associated with the sql query on the given line. 
*/
public class PDQXmlJavaMethod implements XmlExporter
{
    /** Method name */
    protected String methodName_;

    /** Line number in source code where this query is defined */
    protected Integer sourceCodeLineNumber_; 

    /** Annotation information (for annotated java code) */
    protected PDQXmlAnnotation annotation_;
    
    /** Java Method signature. */
    protected String javaMethodSignature_;
    /**
     * The signature element is written only when a signature is set, and always sits between
     * methodName and sourceCodeLineNumber.
     */
    public String getXml(int indentSpace)
    {
        XmlBuf buf = new XmlBuf(indentSpace);
        
        buf.startElement("javaMethod");        
        buf.addElement("methodName", methodName_);
        if(null != javaMethodSignature_)
        {
            buf.addElement("signature", javaMethodSignature_);
        }
        buf.addElement("sourceCodeLineNumber", sourceCodeLineNumber_);
        // The annotation is nested as a child branch after the line number; what a null annotation
        // produces is up to XmlBuf.addBranch.
        buf.addBranch(annotation_);
        buf.endElement();
        return buf.toString();
    }
    /**
     * @return the javaMethodSignature_
     */
    public String getJavaMethodSignature()
    {
        return javaMethodSignature_;
    }
    /**
     * @param javaMethodSignature the javaMethodSignature_ to set
     */
    public void setJavaMethodSignature(String javaMethodSignature)
    {
        this.javaMethodSignature_ = javaMethodSignature;
    }

    /**
     * @return the annotation_
     */
    public PDQXmlAnnotation getAnnotation()
    {
        return annotation_;
    }
    /**
     * @param annotation the annotation_ to set
     */
    public void setAnnotation(PDQXmlAnnotation annotation)
    {
        this.annotation_ = annotation;
    }
    /**
     * @return the methodName_
     */
    public String getMethodName()
    {
        return methodName_;
    }
    /**
     * @param methodName the methodName_ to set
     */
    public void setMethodName(String methodName)
    {
        this.methodName_ = methodName;
    }
    /**
     * @return the sourceCodeLineNumber_
     */
    public Integer getSourceCodeLineNumber()
    {
        return sourceCodeLineNumber_;
    }
    /**
     * @param sourceCodeLineNumber the sourceCodeLineNumber_ to set
     */
    public void setSourceCodeLineNumber(Integer sourceCodeLineNumber)
    {
        this.sourceCodeLineNumber_ = sourceCodeLineNumber;
    }
    
}
