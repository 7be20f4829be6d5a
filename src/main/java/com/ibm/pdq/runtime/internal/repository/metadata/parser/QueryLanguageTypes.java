package com.ibm.pdq.runtime.internal.repository.metadata.parser;

/**
 * Query languages other than SQL that a statement descriptor of capture data may hold, each with
 * the element name it is exported under and the QUERYTEXTTYPE code the repository keeps.
 */
public enum QueryLanguageTypes
{
    JPQL('J', "jpql");

    private char sqlValue;
    private String exportElementName;

    private QueryLanguageTypes(char sqlValue, String exportElementName)
    {
        this.sqlValue = sqlValue;
        this.exportElementName = exportElementName;
    }

    public char getSqlValue()
    {
        return sqlValue;
    }

    /**
     * @return the code of the query language exported under the element name, ' ' where none is
     */
    public static char fromExportElementName(String elementName)
    {
        // The match ignores case, so "JPQL" and "jpql" both give 'J'. A null name matches nothing,
        // because equalsIgnoreCase(null) is false, so it gives ' '.
        for (QueryLanguageTypes t : values()) {
            if (t.exportElementName.equalsIgnoreCase(elementName))
                return t.sqlValue;
        }
        return ' ';
    }
}
