package com.ibm.pdq.runtime.internal.db;

import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.internal.xml.DOMUtil;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatementAttributes;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatementDescriptor;
import com.ibm.pdq.runtime.internal.xml.XmlTags;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SqlStatementKey {

	public final String                sqlStr_                    ;
	public final int                   resultSetType_             ;
	public final int                   resultSetConcurrency_      ;
	public final int                   resultSetHoldability_      ;
	
	public final String[]              autoGenKeyColNames_        ;
	public final int[]                 autoGenKeyColIndexes_      ;
	public final int                   autoGenKeyIndicator_       ;
	public final boolean               setMaxRowsFound_           ;
	
	public final  String               referencedQuery_               ;  
	
	private int                        keyHashCode_               ;
	private static final int           PRIME                      = 31;

	/**
	 * The SQL-match flag starts false, and the attribute flags start true so that only real
	 * mismatches are reported.
	 */
	private boolean                    matchingSqlStr_            = false;               //value to indicate if SqlStr matches for check to print message around SQL not found.
	private boolean                    matchingResultSetType_     = true ;      		 //value to indicate if ResultSetType Matched for SqlStr
	private boolean                    matchingResultSetConcurrency_ = true;			 //value to indicate if ResultSetType_Concurrency Matched for SqlStr
	private boolean                    matchingResultSetHoldability_  = true;			 //value to indicate if ResultSetType_Holdability Matched for SqlStr
	private boolean                    matchingAutoGenKeyColNames_ = true;				 //value to indicate if AutoGenKeyColNames Matched for SQLStr
	private boolean                    matchingAutoGenKeyColIndexes_ = true;			 //value to indicate if AutoGenKeyColIndexes Matched for SQLStr
	private boolean                    matchingAutoGenKeyIndicator_ = true;				 //value to indicate if AutoGenKeyIndicator Matched for SQLStr
	private boolean                    matchingSetMaxRowsIndicator_ = true;			     //value to indicate if SetMaxRows Indicator Matched for SQLStr
	
	/**
	 * This stays -1 until setOrdinalPosition is called. It is not part of equals or hashCode.
	 */
	private int						   ordinalPosition_				= -1;			     //Order position, -1 until set


    private SqlStatementKey(String sqlStr, int resultSetType,
                            int resultSetConcurrency, int resultSetHoldability,
                            String[] autoGenKeyColNames, int[] autoGenKeyColIndexes, int autoGenKeyIndicator, String referencedQueryValueReadFromXML,
                            boolean maxRowsInvoked)
    {
        // The SQL is trimmed and interned so that equals and isMatchingSqlStr can compare it by
        // reference. Text that differs only in leading or trailing whitespace yields equal keys. A
        // null sqlStr throws NullPointerException here, so every key holds a non-null SQL string.
        sqlStr_               	  = sqlStr.trim().intern();
        resultSetType_        	  = resultSetType;
        resultSetConcurrency_ 	  = resultSetConcurrency;
        resultSetHoldability_  	  = resultSetHoldability;
        autoGenKeyColNames_   	  = autoGenKeyColNames;
        autoGenKeyColIndexes_     = autoGenKeyColIndexes;
        autoGenKeyIndicator_      = autoGenKeyIndicator;
        referencedQuery_          = referencedQueryValueReadFromXML;
        setMaxRowsFound_          = maxRowsInvoked;
    }
    
    /**
     * Method to generate a statement key from its individual attributes.
     *
     * @param sqlStr
     * @param resultSetType
     * @param resultSetConcurrency
     * @param resultSetHoldability
     * @param autoGenKeyColNames
     * @param autoGenKeyColIndexes
     * @param autoGenKeyIndicator
     * @param maxRowsFound
     * @return SqlStatementKey
     */
    public static SqlStatementKey generateStmtKey(String sqlStr, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability,
            String[] autoGenKeyColNames, int[] autoGenKeyColIndexes, int autoGenKeyIndicator, boolean maxRowsFound)
    {
		// Keys built from individual attributes never carry a referenced query.
		return new SqlStatementKey(sqlStr, resultSetType, resultSetConcurrency, resultSetHoldability, autoGenKeyColNames, autoGenKeyColIndexes, autoGenKeyIndicator, null, maxRowsFound);
    }

    /**
     * A key for a statement on which setMaxRows was not called.
     */
    public static SqlStatementKey generateStmtKey(String sqlStr, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability,
            String[] autoGenKeyColNames, int[] autoGenKeyColIndexes, int autoGenKeyIndicator)
    {
		return generateStmtKey(sqlStr, resultSetType, resultSetConcurrency, resultSetHoldability, autoGenKeyColNames, autoGenKeyColIndexes, autoGenKeyIndicator, false);
    }

    public String getSqlString() { return sqlStr_; }

    public int getResultSetType() { return resultSetType_; }

    public int getResultSetConcurrency() { return resultSetConcurrency_; }

    public int getResultSetHoldability() { return resultSetHoldability_; }

    public String[] getAutoGenKeyColNames() { return autoGenKeyColNames_; }

    public int[] getAutoGenKeyColIndexes() { return autoGenKeyColIndexes_; }

    public int getAutoGenKeyIndicator() { return autoGenKeyIndicator_; }
    
    /**
     * Method to create a key for a Statement
     * @param statement Element representing the statement
     * @return
     */
    public static SqlStatementKey generateStmtKey(Element statement)
    {
    	String sqlStr = null;
    	String referencedQueryValueReadFromXML = null;
    	
   		// These are the JDBC defaults, used when the XML omits the corresponding attribute.
   		int                resultSetType             = ResultSet.TYPE_FORWARD_ONLY;        //default to TYPE_FORWARD_ONLY
   		int                resultSetCon              = ResultSet.CONCUR_READ_ONLY;         //default to CONCUR_READ_ONLY
   		int                resultSetHold             = ResultSet.HOLD_CURSORS_OVER_COMMIT; //default to HOLD_CURSORS_OVER_COMMIT
   		String[]		   autoGenKeyColNames 	     = null;	
   		int[]			   autoGenColIndexes         = null;
   		int				   autoGenKeyIndicator       = 0;
   		boolean			   setMaxRowsFound			 = false;

        String             tempStr                   = null;

		Element statementDescriptorElement = DOMUtil.getFirstChildByName(statement, "statementDescriptor");
		Element statementAttributesElement = DOMUtil.getFirstChildByName(statementDescriptorElement,  "statementAttributes");
		
		Element autoGeneratedColumns = DOMUtil.getFirstChildByName(statementDescriptorElement,  "autoGeneratedColumnNames");
		Element autoGeneratedIndexes = DOMUtil.getFirstChildByName(statementDescriptorElement, "autoGeneratedColumnIndexes");
		Element autoGeneratedIndicator = DOMUtil.getFirstChildByName(statementDescriptorElement, "autoGeneratedcolumnIndicator");
		sqlStr = DOMUtil.getFirstValueByName(statementDescriptorElement, "prepareSql");
		
		// referencedQuery is read before the null check below, so it depends on isAttributeSet
		// tolerating a missing attributes element.
		if (XmlFileHelper.isAttributeSet(statementAttributesElement, "referencedQuery"))  { // if a value for referencedQuery was specified 
			referencedQueryValueReadFromXML = statementAttributesElement.getAttribute("referencedQuery");
    	}

   	 	if (null != statementAttributesElement) {
	   	 	if (statementAttributesElement.hasAttribute("resultSetType")) {
	   	 		resultSetType = XmlTags.getCursorTypeNumber(statementAttributesElement.getAttribute("resultSetType"));
	   	 	}
	   	 	if (statementAttributesElement.hasAttribute("resultSetConcurrency")) {
	   	 		resultSetCon = XmlTags.getConcurrencyNumber(statementAttributesElement.getAttribute("resultSetConcurrency"));
	   	 	}
	   	 	if (statementAttributesElement.hasAttribute("resultSetHoldability")) {
	   	 		resultSetHold = XmlTags.getHoldabilityNumber(
	   	 				statementAttributesElement.getAttribute("resultSetHoldability"), ResultSet.HOLD_CURSORS_OVER_COMMIT);
	   	 	}
	   	 	// Either maxRows or incrementalMaxRows marks the key. The numeric value itself is not
	   	 	// part of the key.
	   	 	if (statementAttributesElement.hasAttribute("maxRows") || 
	   	 			statementAttributesElement.hasAttribute("incrementalMaxRows")) {
	   	 		setMaxRowsFound = true;
	   	 	}
   	 	}
   	 	
		// An element that is present but empty leaves the array null rather than zero-length, so
		// it compares equal to a key that has no such element.
		if (autoGeneratedColumns != null && autoGeneratedColumns.hasChildNodes())
		{	   	 		
            NodeList          columnList            = autoGeneratedColumns.getElementsByTagName("columnName");
            int               columnListLength;
	   	 	
	   	 	//For Auto Generated Column names extract individual columns
	   	 	if (   null  != columnList
	   	 			&& 0   < (columnListLength = columnList.getLength())) {
	   			autoGenKeyColNames = new String[columnListLength];
	   			int k = 0;
	   	 		for (k=0; k<columnListLength; k++) {
	   	 			autoGenKeyColNames[k] = columnList.item(k).getTextContent(); 
	   	 		}
	   	 	}
		}
	   	if (autoGeneratedIndexes != null && autoGeneratedIndexes.hasChildNodes())
		{	   	 		
            NodeList          indexList            = autoGeneratedIndexes.getElementsByTagName("columnIndex");
            int               indexListLength;
	   	 	
	   	 	//For Auto Generated Index numbers extract individual indexes
	   	 	if (   null  != indexList
	   	 			&& 0   < (indexListLength = indexList.getLength())) {
	   			autoGenColIndexes = new int[indexListLength];
	   			int k = 0;
	   	 		for (k=0; k<indexListLength; k++) {
	   	 			// A non-numeric columnIndex text throws NumberFormatException from parseInt,
	   	 			// and no key is created.
	   	 			autoGenColIndexes[k] = Integer.parseInt( indexList.item(k).getTextContent()); 
	   	 		}
	   	 	}

		}   	 	
	   	if (null != autoGeneratedIndicator)
	   	{
	   		tempStr = autoGeneratedIndicator.getTextContent();
	   		// The indicator stays 0 unless the element's text is set.
	   		if (XmlFileHelper.isAttributeSet(tempStr)) {
				autoGenKeyIndicator = StaticProfileCaptureHelper.getAutoGenColIndicator(tempStr);
	   	 	}
	   	}		
    	
	    return new  SqlStatementKey(sqlStr, resultSetType,
	                            resultSetCon, resultSetHold,
	                            autoGenKeyColNames, autoGenColIndexes, autoGenKeyIndicator, referencedQueryValueReadFromXML,
	                            setMaxRowsFound);
    }
    
    public SqlStatementKey getSqlStatementKeyWithSQLCursorNameReplacedByReferencedQueryValueReadFromXML() {
    	return getSqlStatementKeyWithSQLCursorNameReplacedByReferencedQueryValue(referencedQuery_);
    }

    public SqlStatementKey getSqlStatementKeyWithSQLCursorNameReplacedByReferencedQueryValue(String referencedQueryValue) {
    	
    	// A null or unset referenced query leaves the key unchanged.
    	if (null != referencedQueryValue && StaticProfileConstants.isValueSet(referencedQueryValue) ) {// if a value for referencedQuery was specified 
        	// Convert the SQLStr in the SqlStatementKey by replacing the ccurrent cursor Name with the specified Cursor Name in the form  where current of <referencedQuery>
    		String[] retVal = ConnectionExecutionHandler.replacePosUpdateCursorName(sqlStr_, referencedQueryValue);
    		
    		// A new key is built only when the cursor-name replacement actually changed the SQL.
    		// Otherwise this same instance is returned, so callers can use identity to see that
    		// nothing was replaced.
    		if (   retVal != null
    				&& null   != retVal[0]
    						&& !retVal[0].equals(sqlStr_)	) {
    			// The new key keeps this key's referencedQuery_, not the value passed in, along
    			// with all other attributes. Only the SQL text differs.
    			return new SqlStatementKey(retVal[0], resultSetType_, resultSetConcurrency_, resultSetHoldability_, autoGenKeyColNames_, autoGenKeyColIndexes_, autoGenKeyIndicator_, referencedQuery_, setMaxRowsFound_);
    		} else {
    			return this;
    		}
    	} else { // no referenced query
    		return this;    		
    	} 
    }

    /**
     * Method to generate a statement key
     * @param statementDescriptor PDQXmlStatementDescriptor
     * @return SqlStatementKey
     */
    public static SqlStatementKey generateStmtKey(PDQXmlStatementDescriptor statementDescriptor)
    {
       	 	   	 	
	   	PDQXmlStatementAttributes stmtAttributes = statementDescriptor.getStatementAttributes();   		
    	
	    // Keys built from a descriptor never carry a referenced query, and their max-rows flag is
	    // always false.
	    return new SqlStatementKey(statementDescriptor.getSql(), stmtAttributes.getType(),
	    		   stmtAttributes.getConcurrency(), stmtAttributes.getHoldability(),
	    		   statementDescriptor.getAutogenColumnNames(),statementDescriptor.getAutogenColumnIndexes(), statementDescriptor.getAutogenColumnIndicator(), null, false);
    	
    }
    
    private static int hashCode(int[] array)
    {
		if (array == null) return 0;
		int result = 1;

		for (int index = 0; index < array.length; index++) {
			// This is the same 31-based fold as Arrays.hashCode, so it agrees with the
			// Arrays.equals check in equals(). For example, {2, 5} gives (31*1 + 2) * 31 + 5 =
			// 1028, and a null array gives 0.
			result = (PRIME * result) + array[index];
		}
        
        return result;
    }
    
    private static int hashCode(Object[] array)
    {
		if (array == null) return 0;
		int result = 1;

		for (int index = 0; index < array.length; index++) {
			// Null elements count as 0, matching Arrays.equals, which treats two null elements as
			// equal.
			result = (PRIME * result) + ((array[index] == null) ? 0 : array[index].hashCode());
		}
        
        return result;
    }

    /**
     * @return the hash-code for the original object.
     */
    @Override
	public int hashCode()
    {
        // The hash is cached lazily, and 0 means "not yet computed". All inputs are final fields,
        // so the cached value never goes stale. A key whose real hash is 0 simply recomputes on
        // every call.
        if (keyHashCode_ != 0)
            return keyHashCode_;
       
		int result = 1;
		result = (PRIME * result) + hashCode(autoGenKeyColIndexes_);
		result = (PRIME * result) + hashCode(autoGenKeyColNames_);
		result = (PRIME * result) + autoGenKeyIndicator_;
		result = (PRIME * result) + resultSetConcurrency_;
		result = (PRIME * result) + resultSetHoldability_;
		result = (PRIME * result) + resultSetType_;
		result = (PRIME * result) + ((sqlStr_ == null) ? 0 : sqlStr_.hashCode());
		// The max-rows flag contributes only when it is true. A false flag leaves the hash
		// unchanged, which keeps hashes of keys without max rows the same as if the flag did not
		// exist. equals still compares the flag both ways.
		if (setMaxRowsFound_) result = (PRIME * result) + 1231;
        keyHashCode_ = result;
        return result;
    }


    /**
     *  The auto generated key settings, result set attributes, max rows flag and the (interned) sql are compared to match a statement key.
     */
    @Override
	public boolean equals(Object obj)
    {
        if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final SqlStatementKey other = (SqlStatementKey) obj;
		if (!Arrays.equals(autoGenKeyColIndexes_, other.autoGenKeyColIndexes_))
			return false;
		if (!Arrays.equals(autoGenKeyColNames_, other.autoGenKeyColNames_))
			return false;
		if (autoGenKeyIndicator_ != other.autoGenKeyIndicator_)
			return false;
		if (resultSetConcurrency_ != other.resultSetConcurrency_)
			return false;
		if (resultSetHoldability_ != other.resultSetHoldability_)
			return false;
		if (resultSetType_ != other.resultSetType_)
			return false;
		if (setMaxRowsFound_ != other.setMaxRowsFound_)
			return false;
		// The SQL is compared with != rather than equals(). This is correct only because the
		// constructor interns every sqlStr_, so equal text is always the same String instance.
		if (sqlStr_ == null) {
			if (other.sqlStr_ != null)
				return false;
		} else if (sqlStr_ != other.sqlStr_)
			return false;
		return true;
    }

	/**
	 * For debug ToString
	 */
    @Override
	public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(this.hashCode());
        sb.append("@"); //$NON-NLS-1$
        sb.append(resultSetType_);
        sb.append(resultSetConcurrency_);
        sb.append(resultSetHoldability_);
        
        sb.append(autoGenKeyIndicator_);

        if (null != autoGenKeyColIndexes_) {
            sb.append(Arrays.toString(autoGenKeyColIndexes_));
        }
		if (null != autoGenKeyColNames_) {
			sb.append(Arrays.toString(autoGenKeyColNames_));
		}
		if (setMaxRowsFound_) {
			sb.append("#"); //$NON-NLS-1$
			sb.append(setMaxRowsFound_);
		}

        // The returned debug string is interned, so repeated calls for equal keys share one
        // instance.
        return sb.toString().intern();
    }
    
    public boolean areAutoGenKeysRequested()
    {
    	return StaticProfileConstants.areAutoGeneratedKeysRequested
    			(this.autoGenKeyColNames_
    			, this.autoGenKeyColIndexes_
    			, this.autoGenKeyIndicator_);
    }
    
    public boolean isAutoGeneratedKeysJDBCMethodUsed()
    {
    	return StaticProfileConstants.isAutoGeneratedKeysJDBCMethodUsed
    			(this.autoGenKeyColNames_
    			, this.autoGenKeyColIndexes_
    			, this.autoGenKeyIndicator_);
    }        
    
    //--------------------------------------
	//Method to look for SqlStr matches which will be used for reporting unused SqlStatements
    //Methods related to determining if the specified sql statement was found in the user's application
	//Once match for SqlStr is found checks are made for ResultSetType, ResultSetConcurrency, ColumnNames, or Columns
	//Each check done to check unused SqlStatements (for debug purposes)
	public boolean isMatchingSqlStr(Set<SqlStatementKey> matchKeys)  {
		SqlStatementKey matchKey;
        Iterator<SqlStatementKey> keysIter = matchKeys.iterator();
        while (keysIter.hasNext()) { //Look for the SqlStr match
        	matchKey = keysIter.next();
			// This is a reference comparison, valid because both keys' SQL strings were interned
			// by the constructor.
			if (sqlStr_ == matchKey.sqlStr_) { 
				matchingSqlStr_ = true;
				if (resultSetType_ != matchKey.resultSetType_)  {
					matchingResultSetType_ = false;
				}
				if (resultSetConcurrency_ != matchKey.resultSetConcurrency_) {
					matchingResultSetConcurrency_ = false;
				}
				
				if (resultSetHoldability_ != matchKey.resultSetHoldability_) {
					matchingResultSetHoldability_ = false;
				}

				// The current flag value is checked first, so Arrays.equals is skipped once the
				// names are already known to differ.
				if (matchingAutoGenKeyColNames_ && !Arrays.equals(autoGenKeyColNames_,matchKey.autoGenKeyColNames_)) {
					matchingAutoGenKeyColNames_ = false;
				}
				if (matchingAutoGenKeyColIndexes_ && !Arrays.equals(autoGenKeyColIndexes_, matchKey.autoGenKeyColIndexes_)) {
					matchingAutoGenKeyColIndexes_ = false;
				}
				if (autoGenKeyIndicator_ != matchKey.autoGenKeyIndicator_) {
					matchingAutoGenKeyIndicator_ = false;
				}
				if (setMaxRowsFound_ != matchKey.setMaxRowsFound_) {
					matchingSetMaxRowsIndicator_ = false;
				}
			} 
		}
        return matchingSqlStr_;
	}

	public String reportWhyStatementNotFound() {
		StringBuilder tmpString = new StringBuilder();

		if (!matchingResultSetType_) {
			tmpString.append(", ResultSet Type"); //$NON-NLS-1$
		}
		if (!matchingResultSetConcurrency_) {
			tmpString.append(", ResultSet Concurrency"); //$NON-NLS-1$
		}
		if (!matchingResultSetHoldability_) {
			tmpString.append(", ResutlSet Holdability"); //$NON-NLS-1$
		}
		if (!matchingAutoGenKeyColNames_) {
			tmpString.append(", AutoGenerated Column Names"); //$NON-NLS-1$
		}
		if (!matchingAutoGenKeyColIndexes_) {
			tmpString.append(", AutoGenerated Column Indexes"); //$NON-NLS-1$
		}
		if (!matchingAutoGenKeyIndicator_) {
			tmpString.append(", AutoGenerated Key Indicator"); //$NON-NLS-1$
		}		
		if (!matchingSetMaxRowsIndicator_) {
			tmpString.append(", SetMaxRowsIndicator"); //$NON-NLS-1$
		}

		//Remove extra comma at begining
		tmpString.delete(0,2);
		return tmpString.toString();

	}
	//--------------------------------------
	// Method to get Order position
	public int getOrdinalPosition() {
		return this.ordinalPosition_;
	}
	
	public void setOrdinalPosition(int position) {
		this.ordinalPosition_ = position;
	}

	/**
	 * Creates a "<Attribute>=<Value>; <Attribute>=<Value>" string describing
	 * the attributes of this statement key, leaving out the attributes that
	 * equal those of the given default key.
	 *
	 * @param multiLine - True to put each attribute on its own indented line, false to
	 *            separate attributes with "; " and enclose them in brackets
	 * @param lineIndent = line indent
	 * @param defaultSettingsToLeaveOut The statement key that is the "parent" / default to look at and see what you can leave out.
	 * @return statementAttributesFormatted
	 */
	public String getStatementAttributesFormatted(final boolean multiLine, final String lineIndent, SqlStatementKey defaultSettingsToLeaveOut) {
		final StringBuilder sb = new StringBuilder();
		
		// Put attributes on separate lines when multiLine is requested
		String attributeSeparator = multiLine ? XmlTags.CRLF + lineIndent : "; "; //$NON-NLS-1$
		  
		String key;
		String value;
		
		// Add resultSetType
		if (null != defaultSettingsToLeaveOut && defaultSettingsToLeaveOut.resultSetType_ == resultSetType_) {
			//Do nothing - skip
		} else {
			if (0 < sb.length()) {
				sb.append(attributeSeparator);
			}
			key = "resultSetType"; //$NON-NLS-1$
			value = XmlTags.getCursorTypeName(resultSetType_);
			appendStatementAttribute(sb, key, value);
		}		

		// Add resultSetConcurrency
		if (null != defaultSettingsToLeaveOut && defaultSettingsToLeaveOut.resultSetConcurrency_ == resultSetConcurrency_) {
			//Do nothing - skip
		} else {		
			  if (0 < sb.length()) {
				sb.append(attributeSeparator);
			  }
			  key = "resultSetConcurrency"; //$NON-NLS-1$
			  value = XmlTags.getConcurrencyName(resultSetConcurrency_);
			  appendStatementAttribute(sb, key, value);
		}

		// Add resultSetHoldability 
		if (null != defaultSettingsToLeaveOut && defaultSettingsToLeaveOut.resultSetHoldability_ == resultSetHoldability_) {
			//Do nothing - skip
		} else {		
			  if (0 < sb.length()) {
				  sb.append(attributeSeparator);
			  }
			  key = "resultSetHoldability"; //$NON-NLS-1$
			  value = XmlTags.getHoldabilityName(resultSetHoldability_);
			  appendStatementAttribute(sb, key, value);
		}

		boolean agkInformationValid = false;
		
		if (0 == autoGenKeyIndicator_
				|| Statement.RETURN_GENERATED_KEYS == autoGenKeyIndicator_
				|| Statement.NO_GENERATED_KEYS == autoGenKeyIndicator_) {
			
			agkInformationValid = null == autoGenKeyColIndexes_
			                   && null == autoGenKeyColNames_;

		} else if (-1 == autoGenKeyIndicator_) {
			// exactly one of column names and column indexes must be given
			agkInformationValid = (null != autoGenKeyColNames_   && null == autoGenKeyColIndexes_)
			                   || (null == autoGenKeyColNames_   && null != autoGenKeyColIndexes_);
						
		} else { // unknown indicator, invalid
			agkInformationValid = false;			
		}

		//COLUMN NAMES
		if (!agkInformationValid  
			|| ( null != autoGenKeyColNames_  
			      && (
			        null == defaultSettingsToLeaveOut 
			      ||  !  Arrays.equals(defaultSettingsToLeaveOut.autoGenKeyColNames_, autoGenKeyColNames_) ) )) {
		
			if (0 < sb.length()) {
				sb.append(attributeSeparator);
			}
			key = "columnNames"; //$NON-NLS-1$
			appendStatementAttribute(sb, key, Arrays.toString(autoGenKeyColNames_));
		}

		//COLUMN INDEXES
		if (!agkInformationValid 
			|| (null != autoGenKeyColIndexes_  
		      && (
		    	   null == defaultSettingsToLeaveOut || !Arrays.equals(defaultSettingsToLeaveOut.autoGenKeyColIndexes_, autoGenKeyColIndexes_))
		        )) {
		
			
			if (0 < sb.length()) {
				sb.append(attributeSeparator);
			}
			key = "columnIndexes"; //$NON-NLS-1$
			appendStatementAttribute(sb, key, Arrays.toString(autoGenKeyColIndexes_));
		}

		//AUTO GENERATED KEYS - INDICATOR
		if (!agkInformationValid
				|| (   -1 != autoGenKeyIndicator_ 
					&& (null == defaultSettingsToLeaveOut 
						||  defaultSettingsToLeaveOut.autoGenKeyIndicator_ != autoGenKeyIndicator_ ) )) {
			if (0 < sb.length()) {
				sb.append(attributeSeparator);
			}
			// An indicator of 0 is shown as a message text with no "=value" part, because
			// appendStatementAttribute omits the '=' when the value is null.
			if (0 == autoGenKeyIndicator_) {
				key = Messages.getText("MSG_STATEMENT_ATTRIBUTE_NO_AGKS"); //$NON-NLS-1$
				value = null;
		    } else {
				key = "autoGeneratedKeys"; //$NON-NLS-1$
		    	if (Statement.RETURN_GENERATED_KEYS == autoGenKeyIndicator_) {
		    		value = Statement.class.getCanonicalName() +"." + "RETURN_GENERATED_KEYS"; //$NON-NLS-1$ //$NON-NLS-2$
		    	}  else if (Statement.NO_GENERATED_KEYS == autoGenKeyIndicator_) {
		    		value = Statement.class.getCanonicalName() +"." + "NO_GENERATED_KEYS"; //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					//unknown value
					value = Integer.toString(autoGenKeyIndicator_);
				}
			}			
		    appendStatementAttribute(sb, key, value);
		}

		// The indent or brackets are added only when something was written, so a key matching the
		// default in every attribute yields an empty string rather than "[]".
		if (0 < sb.length()) {
			if (multiLine) {
				sb.insert(0, lineIndent);
			} else {
				sb.insert(0, '[');
				sb.append(']');
			}
		}

		return sb.toString();
	}
	
	private void appendStatementAttribute(final StringBuilder sb, final String attribute, final String value) {
		sb.append(attribute);
		if (null != value) {
			sb.append('=').append(value);
		}
	}
}
