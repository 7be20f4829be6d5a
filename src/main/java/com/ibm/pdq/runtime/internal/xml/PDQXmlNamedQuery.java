/*
 * Holds a named query's name and where it is defined, and renders them through XmlBuf as a
 * namedQuery element. A nested location element carries line and column as attributes.
 */
package com.ibm.pdq.runtime.internal.xml;

/**
 * A named query of the statement metadata: its name and where it is defined (a class or a file, with line and
 * column).
 */
public class PDQXmlNamedQuery implements XmlExporter
{
    protected String name_;
    protected String definedInClass_;
    protected String definedInFile_;
    protected int line_;
    protected int column_;

    public String getXml(int indentSpace)
    {
        XmlBuf buf = new XmlBuf(indentSpace);
        buf.startElement("namedQuery");
        buf.addElement("name", name_);
        // With neither location set, only the name element is written, and line and column are
        // dropped.
        if (definedInClass_ != null || definedInFile_ != null) {
            // When both class and file are set, the class wins and the file is not written.
            buf.startElement(definedInClass_ != null ? "definedInClass" : "definedInFile");
            buf.addAttrib("line", line_);
            buf.addAttrib("column", column_);
            buf.addText(definedInClass_ != null ? definedInClass_ : definedInFile_);
            buf.endElementSameLine();
        }
        buf.endElement();
        return buf.toString();
    }

    public String getName()
    {
        return name_;
    }

    public void setName(String name)
    {
        name_ = name;
    }

    /**
     * Both location setters share line_ and column_, so calling the second overwrites the position
     * given to the first.
     */
    public void setDefinedInClass(String definedInClass, int line, int column)
    {
        definedInClass_ = definedInClass;
        line_ = line;
        column_ = column;
    }

    public void setDefinedInFile(String definedInFile, int line, int column)
    {
        definedInFile_ = definedInFile;
        line_ = line;
        column_ = column;
    }
}
