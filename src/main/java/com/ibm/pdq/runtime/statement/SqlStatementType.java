package com.ibm.pdq.runtime.statement;

/**
 * The kind of an SQL statement, as found from its first keyword. The constant names are also the
 * text of the statementType element of a captured SQL file.
 */
public enum SqlStatementType {
    QUERY,
    SINGLE_ROW_QUERY,
    INSERT,
    UPDATE,
    DELETE,
    MERGE,
    CALL,
    VALUES,
    XQUERY,
    SET,
    SET_METHOD,
    COMPOUND,
    DECLAREGLOBALTEMPTABLE,
    CREATE,
    DROP,
    ALTER,
    GRANT,
    REVOKE,
    COMMENT,
    LABEL,
    RENAME,
    OTHERSQL;

    /**
     * True for the statements that return rows: queries, VALUES and XQUERY.
     */
    public boolean isQuery() {
        // SINGLE_ROW_QUERY counts as a query here, but none of the static helpers below include
        // it.
        return isSELECTorVALUESorXQUERY(this) || SINGLE_ROW_QUERY == this;
    }

    public static boolean isSELECTorVALUES(SqlStatementType type) {
        return QUERY == type || VALUES == type;
    }

    public static boolean isSELECTorXQUERY(SqlStatementType type) {
        return QUERY == type || XQUERY == type;
    }

    public static boolean isSELECTorVALUESorXQUERY(SqlStatementType type) {
        return QUERY == type || VALUES == type || XQUERY == type;
    }

    /**
     * Data definition and authorization statements.
     */
    public static boolean isDDL(SqlStatementType type) {
        // A null type is not DDL. The other helpers also give false for null, since they compare
        // by identity.
        if (null == type) return false;
        switch (type) {
        case CREATE:
        case DROP:
        case ALTER:
        case GRANT:
        case REVOKE:
        case COMMENT:
        case LABEL:
        case RENAME:
            return true;
        default:
            return false;
        }
    }

    /**
     * The type named by the text of a statementType element; null for null, OTHERSQL for a name
     * that is no type.
     */
    public static SqlStatementType getSqlStatementType(String name) {
        if (null == name) return null;
        for (SqlStatementType type : values()) {
            // Matching is case-sensitive, and only surrounding whitespace is trimmed. For example,
            // " INSERT " gives INSERT, but "insert" gives OTHERSQL.
            if (type.name().equals(name.trim())) return type;
        }
        return OTHERSQL;
    }
}
