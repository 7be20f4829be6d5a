package com.ibm.pdq.runtime.internal.xml;

/**
 * Names a Java interface and its container for export as a javaInterface element.
 */
public class PDQXmlJavaInterface implements XmlExporter
{
    private String name_;
    private String container_;

    /**
     * Writes name then container inside a javaInterface element.
     */
    public String getXml(int indentSpace)
    {
        XmlBuf buf = new XmlBuf(indentSpace);
        buf.startElement("javaInterface");
        buf.addElement("name", name_);
        buf.addElement("container", container_);
        buf.endElement();
        return buf.toString();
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
     * @return the container_
     */
    public String getContainer()
    {
        return container_;
    }

    /**
     * @param container the container_ to set
     */
    public void setContainer(String container)
    {
        this.container_ = container;
    }
    
}
