package com.ibm.pdq.tools.internal.generatePdqXml;

import com.ibm.pdq.runtime.internal.xml.PDQXmlStatement;

/**
 * A statement read from the input of the GeneratePureQueryXml utility: besides what a capture file statement
 * holds, the identifier the input gave it (if any) and whether it ran as static SQL.
 */
public class PDQXmlStatementForGeneratePureQueryXml extends PDQXmlStatement
{
    private String id_ = null;
    private boolean wasExecutionStatic_ = false;

    /**
     * @return the identifier of the statement in the input, as name=value, or null if the input gave none.
     */
    public String getID()
    {
        return id_;
    }

    /**
     * Sets the identifier of the statement in the input: the name of the identifier and its value, shown in
     * the given quotes.
     */
    public void setID(String name, char quote, String value)
    {
        // The quote surrounds only the value, e.g. setID("instid", '\'', "42") stores instid='42'.
        // The value is not escaped, so a quote inside it is kept as it is.
        id_ = name + "=" + quote + value + quote;
    }

    /**
     * False unless setWasExecutionStatic(true) was called.
     */
    public boolean getWasExecutionStatic()
    {
        return wasExecutionStatic_;
    }

    public void setWasExecutionStatic(boolean wasExecutionStatic)
    {
        wasExecutionStatic_ = wasExecutionStatic;
    }
}
