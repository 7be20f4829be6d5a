package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.generator.ParameterHandler;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * A relatively simple parameter handler, which takes Java objects and calls the command
 * PreparedStatement.set methods that most appropriately match the supplied object type.
 * 
 */
public class SimpleParamMarkerParameterHandler
implements ParameterHandler {
  /**
   * Per-position JDBC type codes, indexed from zero, used only when a null parameter cannot be
   * bound with setObject(index, null).
   */
  int[] parameterTypes_;
  /**
   * Fetched lazily from the statement the first time a null needs its type and then reused, so it
   * belongs to the first statement that needed it.
   */
  ParameterMetaData metadata_;
  StatementDescriptorImpl statementDescriptor_;

  public SimpleParamMarkerParameterHandler() {}

  public SimpleParamMarkerParameterHandler(int[] parameterType) {
    parameterTypes_ = parameterType;
  }

  public SimpleParamMarkerParameterHandler(StatementDescriptorImpl statementDescriptor) {
    this.statementDescriptor_ = statementDescriptor;
  }

  /**
   * Set the input parameters for the supplied PreparedStatement
   * 
   * @param pstmt a PreparedStatement for which the parameters have to be set
   * @param parameters the actual parameters
   * @exception a SQLException if the parameters for the statement could not be set correctly
   */
  public void handleParameters(PreparedStatement pstmt, Object... parameters)
  throws SQLException {
    if (parameters == null) {
      return;
    }
    int loopParameter = 0;
    if (statementDescriptor_ != null) {
      // With a descriptor the loop count comes from the SQL parameter info, not the argument
      // array, so fewer arguments than SQL parameters throws ArrayIndexOutOfBoundsException, and
      // extra arguments are ignored.
      loopParameter = statementDescriptor_.getMethodInfoArray().getSqlParameterInfo().size();
    } else {
      loopParameter = parameters.length;
    }
    for (int i = 0; i < loopParameter; i++) {
      // JDBC parameter positions start at 1, so array slot i goes to marker i + 1.
      setParameterX(pstmt, i + 1, parameters[i]);
    }
  }

  /**
   * Set the PreparedStatement parameter for the supplied index location to accommodate the 
   * supplied parameters 
   * 
   * @param pstmt a PreparedStatement for which the parameters have to be set
   * @param parameterIndex position of parameter on the statement (1, 2, ...)
   * @param parameters the actual parameter
   * @exception a SQLException if the parameters for the statement could not be set correctly
   */
  void setParameterX(PreparedStatement pstmt, int parameterIndex, Object parameters)
  throws SQLException {
    if (parameters != null) {
      setParameterValueUsingCorrectSetterMethod(pstmt, parameterIndex, parameters);
    } else {
      setParameterWhenValueIsNull(pstmt, parameterIndex);
    }
  }

  /**
   * Sets the input parameters value for PreparedStatement base on java type.
   * @param pstmt a PreparedStatement for which the parameter has to be set
   * @param parameterIndex position of parameter on the statement (1, 2, ...)
   * @param parameter the non-null value to set
   * @throws SQLException
   */
  private void setParameterValueUsingCorrectSetterMethod(PreparedStatement pstmt,
      int parameterIndex,
      Object parameter)
  throws SQLException {
    // Order matters only for overlapping types: Date, Time and Timestamp are separate JDBC
    // subclasses of java.util.Date, and anything unmatched falls through to setObject.
    if (parameter instanceof String) {
      pstmt.setString(parameterIndex, (String) parameter);
    } else if (parameter instanceof Integer) {
      pstmt.setInt(parameterIndex, (Integer) parameter);
    } else if (parameter instanceof Long) {
      pstmt.setLong(parameterIndex, (Long) parameter);
    } else if (parameter instanceof Double) {
      pstmt.setDouble(parameterIndex, (Double) parameter);
    } else if (parameter instanceof Float) {
      pstmt.setFloat(parameterIndex, (Float) parameter);
    } else if (parameter instanceof byte[]) {
      pstmt.setBytes(parameterIndex, (byte[]) parameter);
    } else if (parameter instanceof Date) {
      pstmt.setDate(parameterIndex, (Date) parameter);
    } else if (parameter instanceof Time) {
      pstmt.setTime(parameterIndex, (Time) parameter);
    } else if (parameter instanceof Timestamp) {
      pstmt.setTimestamp(parameterIndex, (Timestamp) parameter);
    } else if (parameter instanceof BigDecimal) {
      pstmt.setBigDecimal(parameterIndex, (BigDecimal) parameter);
    } else if (parameter instanceof Clob) {
      pstmt.setClob(parameterIndex, (Clob) parameter);
    } else if (parameter instanceof Blob) {
      pstmt.setBlob(parameterIndex, (Blob) parameter);
    } else if (parameter instanceof Boolean) {
      pstmt.setBoolean(parameterIndex, (Boolean) parameter);
    } else if (parameter instanceof Short) {
      pstmt.setShort(parameterIndex, (Short) parameter);
    } else if (parameter instanceof Character) {
      // Character has no dedicated setter, so it is sent as a one-character string.
      pstmt.setString(parameterIndex, ((Character) parameter).toString());
    } else if (parameter instanceof Byte) {
      pstmt.setByte(parameterIndex, (Byte) parameter);
    } else {
      pstmt.setObject(parameterIndex, parameter);
    }
  }

  /**
   * Sets the correct NULL for the input parameter
   * @param pstmt a PreparedStatement for which the parameter has to be set
   * @param parameterIndex position of parameter on the statement (1, 2, ...)
   * @throws SQLException
   */
  private void setParameterWhenValueIsNull(PreparedStatement pstmt, int parameterIndex)
  throws SQLException {
    try {
      // The untyped null is tried first because some drivers accept it; only if the driver rejects
      // it is a SQL type looked up for setNull.
      pstmt.setObject(parameterIndex, null);
    } catch (SQLException ex) {
      if (parameterTypes_ != null) {
        // Slot parameterIndex - 1 must exist, so the type array needs at least as many entries as
        // there are parameter markers.
        pstmt.setNull(parameterIndex, parameterTypes_[parameterIndex - 1]);
      } else {
        if (metadata_ == null) {
          metadata_ = pstmt.getParameterMetaData();
        }
        pstmt.setNull(parameterIndex, metadata_.getParameterType(parameterIndex));
      }
    }
  }
}
