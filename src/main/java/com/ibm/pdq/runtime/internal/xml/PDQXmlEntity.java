package com.ibm.pdq.runtime.internal.xml;

/**
 * Describes an entity and its operation, and where in a class it was defined.
 */
public class PDQXmlEntity implements XmlExporter
{
    /** 
     * Entity Name
     */    
    protected String name_;       

    /**
     * The fields to retrieve eagerly.
     */
    protected String eagerFields_;

    /**
     * The operation.
     */
    protected String operation_;

    /**
     * A string containing the fetch group name (if any).  
     */
    protected String fetchGroup_;

    protected String definedInClass_;
    protected Integer line_;
    protected Integer column_;

    /**
     * Writes name, eagerFields, operation and fetchGroup in that order, then a definedInClass
     * element only when a defining class is set.
     */
    public String getXml(int indentSpace)
    {
        XmlBuf buf = new XmlBuf(indentSpace);
        buf.startElement("entity");
        buf.addElement("name", name_);       
        buf.addElement("eagerFields", eagerFields_);       
        buf.addElement("operation", operation_);       
        buf.addElement("fetchGroup", fetchGroup_);       
        
        // line_ and column_ are written only as attributes of definedInClass, so they appear
        // nowhere when no class is set.
        if (definedInClass_ != null) {
            buf.startElement("definedInClass");
            // Attributes are added after startElement and before addText, so they belong to the
            // definedInClass element itself.
            buf.addAttrib("line", line_);
            buf.addAttrib("column", column_);
            buf.addText(definedInClass_);
            // Closes on the same line so the class name is the element's only text content.
            buf.endElementSameLine();
        }
            
        buf.endElement();
        return buf.toString();
    }

    /**
     * @return the column_
     */
    public Integer getColumn()
    {
        return column_;
    }

    /**
     * @param column the column_ to set
     */
    public void setColumn(Integer column)
    {
        this.column_ = column;
    }

    /**
     * @return the definedInClass_
     */
    public String getDefinedInClass()
    {
        return definedInClass_;
    }

    /**
     * @param definedIn the definedInClass_ to set
     */
    public void setDefinedInClass(String definedIn)
    {
        this.definedInClass_ = definedIn;
    }

    /**
     * @return the fetchGroup_
     */
    public String getFetchGroup()
    {
        return fetchGroup_;
    }

    /**
     * @param fetchGroup the fetchGroup_ to set
     */
    public void setFetchGroup(String fetchGroup)
    {
        this.fetchGroup_ = fetchGroup;
    }

    /**
     * @return the eagerFields_
     */
    public String getEagerFields()
    {
        return eagerFields_;
    }

    /**
     * @param eagerFields the eagerFields_ to set
     */
    public void setEagerFields(String eagerFields)
    {
        this.eagerFields_ = eagerFields;
    }

    /**
     * @return the line_
     */
    public Integer getLine()
    {
        return line_;
    }

    /**
     * @param line the line_ to set
     */
    public void setLine(Integer line)
    {
        this.line_ = line;
    }

    /**
     * @return the name_
     */
    public String getName()
    {
        return name_;
    }

    /**
     * @param name the name_ to set
     */
    public void setName(String name)
    {
        this.name_ = name;
    }

    /**
     * @return the operation_
     */
    public String getOperation()
    {
        return operation_;
    }

    /**
     * @param operation the operation_ to set
     */
    public void setOperation(String operation)
    {
        this.operation_ = operation;
    }
}
