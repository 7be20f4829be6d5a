package com.ibm.pdq.runtime.internal.repository.api;

public enum SavedDataContentType
{
    /**
     * PDQXML matches two SQL strings and returns the first one from getSqlValue(); Other holds a
     * single null entry.
     */
    PDQXML(new String[] { "pureQueryCapture", "ClientOptimizer" }), BindProps("BindProps"), GenProps("GenProps"), PdqProps(
            "PdqProps"), DDLCapture("DDLCapture"), Analysis("Analysis"), CLI_PDQXML("pureQueryCaptureCLI"), JPA(
            "OpenJPA"), Other((String) null);

    private String[] sqlValues = null;

    /**
     * A single value is wrapped in a one-element array so every constant keeps at least one entry.
     */
    private SavedDataContentType(String sqlValue)
    {
        sqlValues = new String[1];
        sqlValues[0] = sqlValue;
    }

    private SavedDataContentType(String[] sqlValues)
    {
        this.sqlValues = sqlValues;
    }

    /**
     * @return the primary SQL value of this content type
     */
    public String getSqlValue()
    {
        return sqlValues[0];
    }

    /**
     * Get the content type for the given SQL string.
     * 
     * @param s
     *            sql string
     * @return the content type; Other in case where the string is null or no matching enum was found
     */
    public static SavedDataContentType fromSQLString(String s)
    {
        // Null or unmatched input yields Other.
        SavedDataContentType contentType = Other;

        if (s != null)
        {
            for (SavedDataContentType t : values())
            {
                // Breaking only leaves the inner loop, so a string matched by several constants
                // resolves to the last one.
                for (String strValue : t.sqlValues)
                {
                    if (s.equals(strValue))
                    {
                        contentType = t;
                        break;
                    }
                }
            }
        }

        return contentType;
    }

    /**
     * Returns null for a null member type or for one without a matching content type.
     */
    public static SavedDataContentType fromMemberType(RuntimeGroupManager.MemberType mt)
    {
        SavedDataContentType contentType = null;

        if (mt != null)
        {
            if (RuntimeGroupManager.MemberType.BindProps.equals(mt))
                contentType = BindProps;
            else if (RuntimeGroupManager.MemberType.GenProps.equals(mt))
                contentType = GenProps;
            else if (RuntimeGroupManager.MemberType.PdqProps.equals(mt))
                contentType = PdqProps;
            else if (RuntimeGroupManager.MemberType.PDQXML.equals(mt))
                contentType = PDQXML;
        }

        return contentType;
    }

}
