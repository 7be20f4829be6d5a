package com.ibm.pdq.runtime.internal.repository.metadata;

/**
 * Define the RunId string, and SourceOpType enumeration to represent the various SQL query types.
 */
public class Constants
{
    /** The default run ID to use for generic statements  */
    public static final String  DefaultRunId = "Default"; 

    /**
     * Single-letter codes stored in the Repository for each SourceOpType; fromSQLString maps them
     * back, so a changed code no longer matches rows already written.
     */
    public final static String OPTYPE_SQLPREPARE    = "P";
    public final static String OPTYPE_SQLEXECUTION  = "E";
    public final static String OPTYPE_UNKNOWN       = "U";
    public final static String OPTYPE_PROJECTONLY   = "X";
    public final static String OPTYPE_DEFINITION    = "D";

    /**
     * Tag names written to and read from an export; fromExportTag maps them back, so renaming one
     * breaks reading older exports.
     */
    public final static String ExportTag_SQLPREPARE   = "sqlDefinitionStackTraces";
    public final static String ExportTag_SQLEXECUTION = "sqlExecutionStackTraces";
    public final static String ExportTag_UNKNOWN      = "unknownStackTraces";
    public final static String ExportTag_PROJECTONLY  = "projectOnlyStackTraces";
    public final static String ExportTag_DEFINITION   = "definitionStackTraces";

    /**
     * Enum to represent query types
     *
     */
    public static enum SourceOpType
    {
    	/**
    	 * Each constant pairs its Repository code with its export tag; a new constant also needs a
    	 * branch in both lookup methods below.
    	 */
    	SQLExecution(OPTYPE_SQLEXECUTION, ExportTag_SQLEXECUTION ), 
    	SQLPrepare(OPTYPE_SQLPREPARE, ExportTag_SQLPREPARE ), 
    	Unknown(OPTYPE_UNKNOWN, ExportTag_UNKNOWN), 
    	ProjectOnly(OPTYPE_PROJECTONLY, ExportTag_PROJECTONLY), 
    	Definition(OPTYPE_DEFINITION, ExportTag_DEFINITION);

        private String sqlValue     = null;
        private String exportTag    = null;

        private SourceOpType(String sqlValue, String exportTag){ this.sqlValue = sqlValue; this.exportTag = exportTag; }

        /** Returns the string used to represent the SourceOpType in the Repository. */
        public String getSqlValue(){ return sqlValue; }

        /** Returns the tag used to represent the SourceOpType in an export. */
        public String getExportTag(){ return exportTag; }

        /** Returns the SourceOpType for the specified SQL string value. */
        public static SourceOpType fromSQLString(String s)
        {
            // An unmatched or null string yields null rather than Unknown, so callers must handle
            // null themselves.
            if ( OPTYPE_SQLEXECUTION.equals( s ) )       return SQLExecution;
            else if ( OPTYPE_SQLPREPARE.equals( s ) )    return SQLPrepare;
            else if ( OPTYPE_UNKNOWN.equals( s ) )       return Unknown;
            else if ( OPTYPE_PROJECTONLY.equals( s ) )   return ProjectOnly;
            else if ( OPTYPE_DEFINITION.equals( s ) )    return Definition;
            else return null;
        }

        /** Returns the SourceOpType for the specified export tag string value. */
        public static SourceOpType fromExportTag(String s)
        {
            // As with fromSQLString, an unrecognised or null tag yields null.
            if ( ExportTag_SQLEXECUTION.equals( s ) )       return SQLExecution;
            else if ( ExportTag_SQLPREPARE.equals( s ) )    return SQLPrepare;
            else if ( ExportTag_UNKNOWN.equals( s ) )       return Unknown;
            else if ( ExportTag_PROJECTONLY.equals( s ) )   return ProjectOnly;
            else if ( ExportTag_DEFINITION.equals( s ) )    return Definition;
            else return null;
        }
    }

    /** String value to use when a boolean true is represented in the Repository. */
    public static final String Boolean_True = "Y";

    /** String value to use when a boolean false is represented in the Repository. */
    public static final String Boolean_False = "N";

    /** Char value to use when a boolean true is represented in the Repository. */
    public static final char Char_Yes = 'Y';

    /** Char value to use when a boolean false is represented in the Repository. */
    public static final char Char_No = 'N';
}
