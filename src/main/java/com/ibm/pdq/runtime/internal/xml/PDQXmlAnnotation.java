/*
 * Holds one annotation's type, SQL text and pattern and writes them through XmlBuf as an
 * annotation element, with type as an attribute and sql and pattern as child elements; the
 * accessors only store and return the fields.
 */
package com.ibm.pdq.runtime.internal.xml;

/**
 * This class is part of the export capture schema V4.
 */
public class PDQXmlAnnotation implements XmlExporter
{
    protected String type_;
    protected String sql_;
    protected String pattern_;

    public PDQXmlAnnotation()
    {
    }

    public String getXml(int indentSpace)
    {
        XmlBuf buf = new XmlBuf(indentSpace);
        buf.startElement("annotation");
        buf.addAttrib("type", type_);
        buf.addElement("sql", sql_);
        buf.addElement("pattern", pattern_);
        buf.endElement();
        return buf.toString();
    }

    public String getPattern()
    {
        return pattern_;
    }

    public void setPattern(String pattern)
    {
        pattern_ = pattern;
    }

    public String getSql()
    {
        return sql_;
    }

    public void setSql(String sql)
    {
        sql_ = sql;
    }

    public String getType()
    {
        return type_;
    }

    public void setType(String type)
    {
        type_ = type;
    }
}
