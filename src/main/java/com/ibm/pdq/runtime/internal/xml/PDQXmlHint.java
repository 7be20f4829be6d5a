/*
 * Mutable name/value pair for one hint; both fields start null and are set and read through plain
 * accessors with no checks.
 */
package com.ibm.pdq.runtime.internal.xml;

/**
 * A name/value hint of a named native query.
 */
public class PDQXmlHint
{
    private String name_;
    private String value_;

    public String getName()
    {
        return name_;
    }

    public void setName(String name)
    {
        name_ = name;
    }

    public String getValue()
    {
        return value_;
    }

    public void setValue(String value)
    {
        value_ = value;
    }
}
