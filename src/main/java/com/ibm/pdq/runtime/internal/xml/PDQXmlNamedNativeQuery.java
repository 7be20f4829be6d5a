/*
 * Serializes a named native query to XML: its name, its SQL text, at most one source location and
 * an optional list of name/value hints, all written through an XmlBuf at the caller's indent.
 */
package com.ibm.pdq.runtime.internal.xml;

import java.util.ArrayList;
import java.util.Iterator;

public class PDQXmlNamedNativeQuery extends PDQXmlNamedQuery
{
    /** hints as array */
    protected ArrayList<PDQXmlHint> hints_;
    
    /** Query sql */
    protected String sql_;
    
    public PDQXmlNamedNativeQuery()
    {
        // The list starts empty, so getXml writes no hints element until hints are added; setHints
        // may also store null, which getXml checks for.
        hints_ = new ArrayList<PDQXmlHint>();
    }

    @Override
    public String getXml(int indentSpace)
    {
        XmlBuf buf = new XmlBuf(indentSpace);
        buf.startElement("namedNativeQuery");
        buf.addElement("name", name_);
        buf.addElement("sql", sql_);
        
        // Only one location is written: a class location takes precedence over a file location,
        // and both use the same line and column attributes.
        if (definedInClass_ != null) {
            buf.startElement("definedInClass");
            buf.addAttrib("line", line_);
            buf.addAttrib("column", column_);
            buf.addText(definedInClass_);
            buf.endElementSameLine();
        }
        else if (definedInFile_ != null) {
            buf.startElement("definedInFile");
            buf.addAttrib("line", line_);
            buf.addAttrib("column", column_);
            buf.addText(definedInFile_);
            buf.endElementSameLine();
        }

        // A null or empty list produces no hints wrapper at all rather than an empty element.
        if (null != hints_ && hints_.size() > 0) {
            buf.startElement("hints");
            Iterator<PDQXmlHint> iter = hints_.iterator();
            while (iter.hasNext()) {
                PDQXmlHint hint = iter.next();
                buf.startElement("hint");
                buf.addElement("name", hint.getName());
                buf.addElement("value", hint.getValue());
                buf.endElement();
            }
            buf.endElement();
        }
        buf.endElement();
        return buf.toString();
    }
    
    /**
     * @return the hints_
     */
    
    public ArrayList<PDQXmlHint> getHints()
    {
        return hints_;
    }
    
    /**
     * @param hints the hints to set
     */
    
    public void setHints(ArrayList<PDQXmlHint> hints)
    {
        // Keeps the caller's list itself, so later changes to that list show up in the output.
        this.hints_ = hints;
    }
    /**
     * @return the sql_
     */
    
    public String getSql()
    {
        return sql_;
    }
    /**
     * @param sql the sql_ to set
     */
    
    public void setSql(String sql)
    {
        this.sql_ = sql;
    }

   
}
