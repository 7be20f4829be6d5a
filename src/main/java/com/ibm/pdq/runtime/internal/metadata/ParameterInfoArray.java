package com.ibm.pdq.runtime.internal.metadata;

import com.ibm.pdq.runtime.exception.DataSQLException;
import com.ibm.pdq.runtime.statement.SqlStatementType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains all of the data that Persistent Data Query requires for an SQL or stored procedure statement.
 * It contains the array of SqlParameterInfo objects, the SQL string that Persistent Data Query worked with,
 * and a flag for whether or not the SQL string has host variables. Persistent Data Query will use this object
 * to determine which values from the method signature should be used to match up with the ? in the SQL String.
 * If we are dealing with host variables, Persistent Data Query also has to option to fill in values, if the
 * host variable can be uniquely identified, for example, in the IN.HR.EMPLOYEE statement HR is defined as a host
 * variable and is also defined as a column in the table EMPLOYEE, and the host variable value has no user values
 * passed in.
 * @see BeanPropertyInformation
 * 
 */
public final class ParameterInfoArray 
{

  private List<SqlParameterInfo>  sqlParameterInfoArray_                    = new ArrayList<SqlParameterInfo>();

  private boolean hasHostVariable_ = false;
  private String processedSql_;
  private SqlStatementType sqlStatementType_;

  
  // 	Validation code
  public static int METHOD_HAS_OBJECT_ARRAY_AS_ONLY_PARAMETER                                           = -3953;
  
  
  /**
   * Whether this sql statement contains a host variable or not.
   *
   * @return the boolean value controlling whether this sql statement contains a host variable or not.
   */
  public boolean hasHostVariable()
  {
    return hasHostVariable_;
  }

  public void setHasHostVariable(boolean hasHostVariable)
  {
    hasHostVariable_ = hasHostVariable;
  }

  
  /**
   * Get the list of sqlParameterInfo objects for this sql statement
   *
   * @return List of sqlParameterInfo objects
   */
  public List<SqlParameterInfo> getSqlParameterInfo()
  {
    // Returns the live list, not a copy, so changes made through it affect this object.
    return sqlParameterInfoArray_;
  }

  public void setSqlStatementType(SqlStatementType sqlStatementType)
  {
    sqlStatementType_ = sqlStatementType;
  }

  public SqlStatementType getSqlStatementType()
  {
    return sqlStatementType_;
  }
  
  /**
   * Only appends. The list keeps call order, and getParamPositionListZeroBased follows that order.
   */
  public void setSqlParameterInfo(SqlParameterInfo sqlParameterInfo, String sql, final int numberOfParametersProvidedInMethod) throws DataSQLException
  {
    // append the parameter entry to the list
    sqlParameterInfoArray_.add(sqlParameterInfo);
  }
  
  public List<Integer> getParamPositionListZeroBased()
  {
    List<Integer> positionList = new ArrayList<Integer>();
    for (SqlParameterInfo parameterEntry : sqlParameterInfoArray_)
    {
      // Only positional parameter markers are listed, in list order; entries of other kinds are
      // skipped.
      if (parameterEntry.getParameterEntryTypeInSQLString() == SqlParameterInfo.ParameterEntryInfoInSQL.isPositionalParameterMarker__)
      {
        positionList.add(parameterEntry.getParameterPositionZeroBased());
      }
    }
    return positionList;
  }
  
  // Removes the last entry from the list of parameter entries.
  public void removeLastEntry()
  {
    // On an empty list this throws IndexOutOfBoundsException.
    sqlParameterInfoArray_.remove(sqlParameterInfoArray_.size() - 1);
  }

  public String getProcessedSql()
  {
    return processedSql_;
  }
  
  public void setProcessedSql(final String processedSql)
  {
    processedSql_ = processedSql;
  }
  
  
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("sqlParameterInfo: " + (sqlParameterInfoArray_ == null ? null : sqlParameterInfoArray_.toString( )));
    // The position list is recomputed on every call.
    sb.append(", parameterPositionListZeroBased: " + getParamPositionListZeroBased().toString( ));
    sb.append(", hasHostVariable: " + hasHostVariable_);
    return sb.toString();  
  }
}
