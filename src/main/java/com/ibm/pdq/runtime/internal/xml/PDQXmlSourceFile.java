package com.ibm.pdq.runtime.internal.xml;

/**
 * Stores information about a source file. For example:
 
   <sourceFile>
        <name>sample.jar</name>
        <container>C:\work\lib</container>
        <completePath>C:\work\lib\sample.jar</completePath>
   </sourceFile>

 */

public class PDQXmlSourceFile implements XmlExporter
{

	private String name_;	//name of the file
	private String container_;	//path where the file is located
	private String completePath_;	//file path+file name
	
	public String getCompletePath()
	{
		return completePath_;
	}

	public void setCompletePath(String completePath)
	{
		this.completePath_ = completePath;
	}

	public String getContainer()
	{
		return container_;
	}

	public void setContainer(String container)
	{
		this.container_ = container;
	}

	public String getName()
	{
		return name_;
	}

	public void setName(String name)
	{
		this.name_ = name;
	}

	public String getXml(int indentSpace)
	{
		XmlBuf buf = new XmlBuf(indentSpace);

		buf.startElement("sourceFile");
		
		// Null values are passed to XmlBuf as is; how they are written depends on XmlBuf.
		buf.addElement("name", name_);
		buf.addElement("container", container_);
		buf.addElement("completePath", completePath_);
		
		buf.endElement();
		
		return buf.toString();
	}
	
}
