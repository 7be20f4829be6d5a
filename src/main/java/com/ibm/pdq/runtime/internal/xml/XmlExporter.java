/*
 * Renders an object as XML text indented by the given amount.
 */
package com.ibm.pdq.runtime.internal.xml;

public interface XmlExporter
{
    public String getXml(int indent);   
}
