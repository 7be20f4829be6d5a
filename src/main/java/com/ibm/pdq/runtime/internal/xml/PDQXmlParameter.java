/*
 * Writes one parameter element containing whatever the base class appends for its type
 * information, followed by the parameter mode.
 */
package com.ibm.pdq.runtime.internal.xml;

/**
 * A parameter can be an IN, INOUT or OUT parameter.
 */
public class PDQXmlParameter extends PDQXmlDataTypeInfo implements XmlExporter
{
    private int parameterMode_;

    public int getParameterMode()
    {
        return parameterMode_;
    }
    public void setParameterMode(int parameterMode)
    {
        this.parameterMode_ = parameterMode;
    }

    @Override
    public String getXml(int indentSpace)
    {
        XmlBuf buf = new XmlBuf(indentSpace);
        buf.startElement("parameter");
        
        super.appendXml(buf);      
        
        // The mode is added after the base class output, as its raw int value.
        buf.addAttrib("parameterMode", Integer.valueOf(parameterMode_));
        
        buf.endElement();
        return buf.toString();
    }
}
