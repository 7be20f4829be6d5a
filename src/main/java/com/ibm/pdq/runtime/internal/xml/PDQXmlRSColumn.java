/*
 * Writes a result-set column element whose content comes entirely from the base class's appendXml.
 */
package com.ibm.pdq.runtime.internal.xml;

public class PDQXmlRSColumn extends PDQXmlDataTypeInfo
{
    @Override
    public String getXml(int indentSpace)
    {
        XmlBuf buf = new XmlBuf(indentSpace);
        buf.startElement("column");
        
        super.appendXml(buf);
        
        buf.endElement();
        return buf.toString();
    }
}
