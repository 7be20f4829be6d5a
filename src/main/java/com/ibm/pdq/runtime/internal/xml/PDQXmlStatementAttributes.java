package com.ibm.pdq.runtime.internal.xml;

import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.metadata.StatementAttributes;
import com.ibm.pdq.runtime.statement.SqlStatementType;

import java.util.TreeSet;

/** 
 * Contains settings for parameters which affect the way SQL statements are run
 * and prepared in the database.
 *<p>
 * <pre>
 * Attributes:
 * 
 *   Concurrency        - The Concurrency of the results on the cursors created
 *                        for the statement. 
 *   Holdability        - The Holdability for the results on the cursors 
 *                        created for the statement. 
 *   Type               - The Cursor Type for the result set of the statement.
 *   AllowStaticRowsetCursors  - Setting for the result shaping 
 *                        parameter specifying whether a static cursor 
 *                        result set can be generated. Can be Boolean.TRUE, 
 *                        Boolean.FALSE, or null (the default).
 *   ParameterType      - One of the following: 
 *                        NO_PARAMETERS
 *                        SINGLE_ROW_PARAMETERS
 *                        MULTI_ROW_PARAMETERS
 *   RowType            - One of the following:
 *                        SINGLE_ROW_RESULT 
 *                        MULTI_ROW_RESULT
 *                        
 *   CursorName         - The cursor Name attribute of the statement.
 *                        
 *   IncrementalSpecialRegValuesUsed - The incremental special register values
 *                                     used by the statement.
 *
 *   IsBindable        - A boolean indicating whether this SQL statement should be sent to the 
 *                       DBMS to be bound during the PDQ bind step. This is true by default.
 *   PositionedCursorName - For Positioned Update Statements, the name of the cursor
 *                          that this statement acts on.
 * 
 * </pre>
 *
 */
public class PDQXmlStatementAttributes implements XmlExporter {

    /**
     * 1007 and 1003 match the JDBC ResultSet values for read-only concurrency and forward-only
     * type; XmlTags maps them to names when the XML is written.
     */
    private int            concurrency_             = 1007;     // read only
    private int            holdability_;
    private int            type_                    = 1003;     // forward only

    /**
     * Defaults assume a statement with one set of parameters that may return many rows;
     * createStatementAttributesArray copies these unless a setter overrides them.
     */
    private int            parameterType_ = SINGLE_ROW_PARAMETERS;
    private int            rowType_ = MULTI_ROW_RESULT;

    private String         cursorName_;
    private TreeSet<Integer> incrementalSpecialRegValuesUsed_;
    private String positionedCursorName_;
    private boolean        isBindable_ = true;      // default to true
    /**
     * Null means the option was never set: getXml then leaves the attribute out, while
     * isAllowStaticRowsetCursors reports false.
     */
    private Boolean        allowStaticRowsetCursors_ = null;    // default to null
    private String         prepareOptions_ = null;

    PDQXmlStatementDescriptor statementDesc_;

    // static constants for representing parameter type
    public static final int SINGLE_ROW_PARAMETERS = 1;
    public static final int MULTI_ROW_PARAMETERS = 2;
    public static final int NO_PARAMETERS = 3;

    // static constants for representing the row type
    public static final int SINGLE_ROW_RESULT = 4;
    public static final int MULTI_ROW_RESULT = 5;

    /**
     * Uses a holdability of 2 by default.
     */
    @Deprecated
    public PDQXmlStatementAttributes()
    {
        // Public no-argument constructor fixed to holdability 2; the two factory methods below
        // pick the holdability by caller kind instead.
        super();
        this.holdability_ = 2;
    }
    
    
    /**
     * PDQXml Constructor
     * @param defaultHoldability the default holdability.
     * 
     * The constructor is private so that it can't be called directly.
     * Instead, there are methods provided that can be used. 
     */
    private PDQXmlStatementAttributes(int defaultHoldability)
    {
        super();
        holdability_ = defaultHoldability;
    }
    

    /**
     * Client-optimizer statements start with holdability 1, the PDQ API ones with holdability 2;
     * nothing else differs between the two factories.
     */
    public static PDQXmlStatementAttributes getPDQXmlStatementAttributesForClientOptimizer()
    {
        return new PDQXmlStatementAttributes(1);
    }
    
    public static PDQXmlStatementAttributes getPDQXmlStatementAttributesForPdqAPI()
    {
        return new PDQXmlStatementAttributes(2);
    }
    

    /**
     * @return the result set concurrency
     */
    public Integer getConcurrency()
    {
        return concurrency_;
    }

    /**
     * @param concurrency the result set concurrency to set
     */
    public void setConcurrency( Integer concurrency )
    {
        // Auto-unboxing into the int field: passing null throws NullPointerException, the same
        // holds for every Integer setter here.
        this.concurrency_ = concurrency;
    }

    /**
     * @return the result set holdability
     */
    public Integer getHoldability()
    {
        return holdability_;
    }

    /**
     * @param holdability the result set holdability to set
     */
    public void setHoldability( Integer holdability )
    {
        this.holdability_ = holdability;
    }

    /**
     * @return the type
     */
    public Integer getType()
    {
        return type_;
    }

    /**
     * @param type the type to set
     */
    public void setType( Integer type )
    {
        this.type_ = type;
    }

    /**
     * @param indentSpace number of chars to indent each output line of the xml
     * @return The xml representation of this object, and its child object/attributes
     */
    public String getXml( int indentSpace )
    {
        // Attribute order in the output follows the order of the addAttrib calls below.
        XmlBuf buf = new XmlBuf( indentSpace );
        buf.startElement( "statementAttributes" );
        buf.addAttrib( "cursorName", cursorName_ );
        // The attribute is written only when the set holds at least one value; a null or empty set
        // gives no attribute at all.
        if ( null != incrementalSpecialRegValuesUsed_ && 0 < incrementalSpecialRegValuesUsed_.size() )
        {
            buf.addAttrib( "incrementalSpecialRegValuesUsed", XmlFileHelper.getIntegerSetAsString( incrementalSpecialRegValuesUsed_ ));
        }
        buf.addAttrib( "resultSetConcurrency", XmlTags.getConcurrencyName( concurrency_ ) );
        buf.addAttrib( "resultSetHoldability", XmlTags.getHoldabilityName( holdability_ ) );
        buf.addAttrib( "resultSetType", XmlTags.getCursorTypeName( type_ ) );
        
        //even if statement type not set, if query is SELECT or XQUERY, we need row type
        SqlStatementType sqlStatementType = statementDesc_.getStatementTypeEnum();
        // rowType is written for SELECT, XQUERY or single-row queries whatever way rowType_ was
        // set; other statements never carry it.
        if( (SqlStatementType.isSELECTorXQUERY( sqlStatementType )) ||
             (SqlStatementType.SINGLE_ROW_QUERY == sqlStatementType ))
        {
            buf.addAttrib( "rowType", XmlTags.getStatementAttributesRowTypeName(rowType_) );
        }
        buf.addAttrib( "positionedUpdateCursor", positionedCursorName_ );
        buf.addAttrib( "parameterType", XmlTags.getStatementAttributesParameterTypeName(parameterType_) );
        // isBindable is always written, as "true" or "false", unlike the optional attributes
        // around it.
        buf.addAttrib( "isBindable", String.valueOf(isBindable_) );
        if ( null != allowStaticRowsetCursors_ )
        {
            buf.addAttrib( "allowStaticRowsetCursors", allowStaticRowsetCursors_.toString() );
        }
        buf.addAttrib( "prepareOptions", prepareOptions_ );
        buf.endElement();
        return buf.toString();
    }

    /**
     * @param stmtAttrib PDQXmlStatementAttributes object
     * @return array encoding PDQXmlStatementAttributes information
     */
    static int[] createStatementAttributesArray( PDQXmlStatementAttributes stmtAttrib )
    {
        // get result set attributes default array
        int[] attributes = StatementAttributes.getStatementAttributesDefaultArray();

        if ( stmtAttrib != null )
        {
            // place the stmtAttrib data in the correct index
            attributes[2] = stmtAttrib.concurrency_;
            attributes[3] = stmtAttrib.holdability_;
            attributes[4] = stmtAttrib.type_;
            // Index layout: 0 parameter type, 1 row type, 2 concurrency, 3 holdability, 4 cursor
            // type, 5 static rowset flag.
            attributes[0] = stmtAttrib.parameterType_;
            attributes[1] = stmtAttrib.rowType_; 
            // A null allowStaticRowsetCursors_ goes in as false, because the getter folds null
            // into false.
            attributes[5] = 
                StatementAttributes.getIntValueOfBooleanAllowStaticRowsetCursor(stmtAttrib.isAllowStaticRowsetCursors());
        }
        return attributes;
    }

    /**
     * @return the run-time parameter type
     */
    public Integer getParameterType()
    {
        return parameterType_;
    }

    /**
     * @param parameterType the run-time parameter type
     */
    public void setParameterType( Integer parameterType )
    {
        parameterType_ = parameterType;
    }

    /**
     * @return the run-time row type
     */
    public Integer getRowType()
    {
        return rowType_;
    }

    /**
     * @param rowType the run-time row type
     */
    public void setRowType( Integer rowType )
    {
        rowType_ = rowType;
    }

    public String getCursorName()
    {
        return cursorName_;
    }

    public void setCursorName( String cursorName )
    {
        this.cursorName_ = cursorName;
    }

    /**
     * Returns the stored set itself, so changes made through it show up in the XML.
     */
    TreeSet<Integer> getIncrementalSpecialRegValuesUsed()
    {
        return incrementalSpecialRegValuesUsed_;
    }

    void setIncrementalSpecialRegValuesUsed( TreeSet<Integer> incrementalSpecialRegValuesUsed )
    {
        this.incrementalSpecialRegValuesUsed_ = incrementalSpecialRegValuesUsed;
    }

    public boolean isBindable()
    {
        return isBindable_;
    }

    public void setBindable( boolean isBindable )
    {
        isBindable_ = isBindable;
    }

    public String getPositionedCursorName()
    {
        return positionedCursorName_;
    }

    public void setPositionedCursorName( String positionedUpdateCursor )
    {
        this.positionedCursorName_ = positionedUpdateCursor;
    }


    /**
     * @return the allowStaticRowsetCursors
     */
    public boolean isAllowStaticRowsetCursors()
    {
        // Null, the never-set state, reads as false.
        if ( null == allowStaticRowsetCursors_ )
        {
            return false;
        }
        else
        {
            return allowStaticRowsetCursors_;
        }
    }

    /**
     * @param allowStaticRowsetCursors the allowStaticRowsetCursors to set
     */
    public void setAllowStaticRowsetCursors( boolean allowStaticRowsetCursors )
    {
        // Once set, the field can only be true or false again; there is no way to return to null.
        this.allowStaticRowsetCursors_ = allowStaticRowsetCursors;
    }

    public String getPrepareOptions()
    {
        return prepareOptions_;
    }

    public void setPrepareOptions( String prepareOptions )
    {
        this.prepareOptions_ = prepareOptions;
    }
    
}
