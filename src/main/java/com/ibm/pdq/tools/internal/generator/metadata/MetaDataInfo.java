package com.ibm.pdq.tools.internal.generator.metadata;

import com.ibm.pdq.runtime.statement.PDQTypes;

/**
 * Represents the meta data for an SQL select query
 * 
 */
public class MetaDataInfo {

    private int columnCount_;

    private String[] fieldNames_;

    private int[] sqlType_;

    private int[] sqlScale_;

    private int[] sqlPrecision_;

    private int[] sqlParmMode_;

    private long[] sqlLength_;

    private int[] sqlCcsid_;

    private String[] tableNames_;

    private String[] parameterTypeName_;

    /**
     * Every per-column array is sized to columnCount, and index i in each array describes the same
     * column. The setters below replace arrays without checking their lengths, so callers must
     * keep them in step.
     */
    public MetaDataInfo(int columnCount) {
        fieldNames_ = new String[columnCount];
        sqlType_ = new int[columnCount];
        sqlScale_ = new int[columnCount];
        sqlPrecision_ = new int[columnCount];
        sqlParmMode_ = new int[columnCount];
        sqlLength_ = new long[columnCount];
        tableNames_ = new String[columnCount];
        sqlCcsid_ = new int[columnCount];
        parameterTypeName_ = new String[columnCount];
        columnCount_ = columnCount;
    }

    /**
     * Only the names, type, scale, precision and parameter mode arrays are printed. Each loop uses
     * its own array's length, not columnCount_, so the output shows any length mismatch as it is.
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append("\tFieldNames= [");
        for (int i = 0; i < fieldNames_.length; i++) {
            if (i != 0) {
                stringBuffer.append(", ");
            }
            stringBuffer.append(fieldNames_[i]);
        }
        stringBuffer.append("\t]");

        stringBuffer.append("\tsqlType= [");
        for (int i = 0; i < sqlType_.length; i++) {
            if (i != 0) {
                stringBuffer.append(", ");
            }
            stringBuffer.append(sqlType_[i]);
        }
        stringBuffer.append("\t]");

        stringBuffer.append("\tsqlScale= [");
        for (int i = 0; i < sqlScale_.length; i++) {
            if (i != 0) {
                stringBuffer.append(", ");
            }
            stringBuffer.append(sqlScale_[i]);
        }
        stringBuffer.append("\t]");

        stringBuffer.append("\tsqlPrecision= [");
        for (int i = 0; i < sqlPrecision_.length; i++) {
            if (i != 0) {
                stringBuffer.append(", ");
            }
            stringBuffer.append(sqlPrecision_[i]);
        }
        stringBuffer.append("]");

        stringBuffer.append("\tsqlParmMode= [");
        for (int i = 0; i < sqlParmMode_.length; i++) {
            if (i != 0) {
                stringBuffer.append(", ");
            }
            stringBuffer.append(sqlParmMode_[i]);
        }
        stringBuffer.append("]");
        return stringBuffer.toString();
    }

    /**
     * @return Returns the columnCount.
     */
    public int getColumnCount() {
        return columnCount_;
    }

    /**
     * This changes only the count and does not resize the arrays allocated in the constructor.
     */
    public void setColumnCount(int columnCount) {
        columnCount_ = columnCount;
    }

    /**
     * @return Returns the fieldNames.
     */
    public String[] getFieldNames() {
        return fieldNames_;
    }

    /**
     * @param fieldNames
     *            The fieldNames to set.
     */
    public void setFieldNames(String[] fieldNames) {
        this.fieldNames_ = fieldNames;
    }

    /**
     * @return Returns the sqlCcsid.
     */
    public int[] getSqlCcsid() {
        return sqlCcsid_;
    }

    /**
     * @param sqlCcsid
     *            The sqlCcsid to set.
     */
    public void setSqlCcsid(int[] sqlCcsid) {
        sqlCcsid_ = sqlCcsid;
    }

    /**
     * @return Returns the sqlLength.
     */
    public long[] getSqlLength() {
        return sqlLength_;
    }

    /**
     * @param sqlLength
     *            The sqlLength to set.
     */
    public void setSqlLength(long[] sqlLength) {
        this.sqlLength_ = sqlLength;
    }

    /**
     * @return Returns the sqlParmMode.
     */
    public int[] getSqlParmMode() {
        return sqlParmMode_;
    }

    /**
     * @param sqlParmMode
     *            The sqlParmMode to set.
     */
    public void setSqlParmMode(int[] sqlParmMode) {
        this.sqlParmMode_ = sqlParmMode;
    }

    /**
     * @return Returns the sqlPrecision.
     */
    public int[] getSqlPrecision() {
        return sqlPrecision_;
    }

    /**
     * @param sqlPrecision
     *            The sqlPrecision to set.
     */
    public void setSqlPrecision(int[] sqlPrecision) {
        this.sqlPrecision_ = sqlPrecision;
    }

    /**
     * @return Returns the sqlScale.
     */
    public int[] getSqlScale() {
        return sqlScale_;
    }

    /**
     * @param sqlScale
     *            The sqlScale to set.
     */
    public void setSqlScale(int[] sqlScale) {
        this.sqlScale_ = sqlScale;
    }
    
    /**
     * @return Returns the sqlType.
     */
    public int[] getSqlTypeForStorageInImplOrXml() {
    	return getSqlType(false);
    }
    
    /**
     * @return Returns the sqlType encoded properly for use by PDQMetaData and all other consumers
     *          of PDQMetaData.
     */
    public int[] getSqlTypeForUseInExecution() {
    	return getSqlType(true);
    }
    
    /**
     * When the result is for storage, the raw array is returned. When it is for execution, the
     * array is passed through PDQTypes.getJdbcTypesForExecution. Callers that write the values to
     * the impl or to XML should use the storage form, so the encoding is not applied twice.
     */
    private int[] getSqlType(boolean isForUseInExecution)
    {
    	if (isForUseInExecution)
    	{
    		return PDQTypes.getJdbcTypesForExecution(sqlType_);
    	}
    	else
    	{
	        return sqlType_;
    	}
    }

    /**
     * @param sqlType
     *            The sqlType to set.
     */
    public void setSqlType(int[] sqlType) {
        this.sqlType_ = sqlType;
    }

    /**
     * @return the tableNames
     */
    public String[] getTableNames() {
        return tableNames_;
    }

    /**
     * @param tableNames
     *            the tableNames to set
     */
    public void setTableNames(String[] tableNames) {
        this.tableNames_ = tableNames;
    }

    /**
     * @return the parameter type names
     */
    public String[] getParameterTypeName() {
        return parameterTypeName_;
    }

    /**
     * @param parameterTypeName
     *            the parameter type names to set
     */
    public void setParameterTypeName(String[] parameterTypeName) {
        this.parameterTypeName_ = parameterTypeName;
    }

}
