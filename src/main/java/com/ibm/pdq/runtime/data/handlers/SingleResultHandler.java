package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;
import com.ibm.pdq.runtime.handlers.RowHandlerWithParameters;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * A simple implementation of ResultHandler designed to create a single Java object from a JDBC
 * ResultSet, using an internal simple RowHandler implementation. If no null-able object is supplied
 * to the constructor (i.e. a RowHandler), then a 'default' handler is created where appropriate.
 * This default handler is either a ConstantRowHandler (which maps a value straight to a JDBC SQL
 * type, e.g. Integer to INTEGER), or a BeanRowHandler, which isn't as efficient. See the 
 * constructors for more information about the class this handler will create. This ResultHandler is
 * thread-safe.
 */
public class SingleResultHandler<T>
implements ResultHandler<T> {
  RowHandler<T> singleRowHandler_;
  Class<T> beanClass_;
  protected boolean rowHandlerWithParameters_;
  Object[] methodParameters_;

  private SingleResultHandler() {}

  /**
   * Same row handler for every call; handle() is not re-created for it.
   */
  public SingleResultHandler(RowHandler<T> singleRowFactory) {
    singleRowHandler_ = singleRowFactory;
  }

  public SingleResultHandler(RowHandler<T> singleRowFactory, Object[] methodParameters) {
    singleRowHandler_ = singleRowFactory;
    methodParameters_ = methodParameters;
    // The handler passed here must implement RowHandlerWithParameters, or the cast in handle()
    // fails with ClassCastException.
    rowHandlerWithParameters_ = true;
  }

  /**
   * Create a new SingleResultHandler
   * 
   * @param beanClass the class to be created from the first row in the supplied ResultSet. This
   *     class should have a valid constructor unless a simple scalar value (e.g. String.class) is
   *     supplied.
   */
  public SingleResultHandler(Class<T> beanClass) {
    beanClass_ = beanClass;
  }

  /**
   * Return only the first row as an object of the specified type
   * 
   * @param resultSet the result set from which to read the data
   * @return an object of the appropriate type, or null if no results
   */
  public T handle(ResultSet resultSet) {
    // The default handler is picked once on first use and cached in the field, so later calls
    // reuse it; two threads arriving together may each build one, the last assignment winning.
    if (singleRowHandler_ == null) {
      if (String.class.equals(beanClass_)) {
        singleRowHandler_ = new ConstantRowHandler<T>(beanClass_, Types.VARCHAR);
      } else if (Boolean.class.equals(beanClass_) || boolean.class.equals(beanClass_)) {
        singleRowHandler_ = new ConstantRowHandler<T>(beanClass_, Types.BOOLEAN);
      } else if (Byte.class.equals(beanClass_) || byte.class.equals(beanClass_)) {
        // Byte is read through the BIT type code, not TINYINT.
        singleRowHandler_ = new ConstantRowHandler<T>(beanClass_, Types.BIT);
      } else if (Short.class.equals(beanClass_) || short.class.equals(beanClass_)) {
        singleRowHandler_ = new ConstantRowHandler<T>(beanClass_, Types.SMALLINT);
      } else if (Integer.class.equals(beanClass_) || int.class.equals(beanClass_)) {
        singleRowHandler_ = new ConstantRowHandler<T>(beanClass_, Types.INTEGER);
      } else if (Long.class.equals(beanClass_) || long.class.equals(beanClass_)) {
        singleRowHandler_ = new ConstantRowHandler<T>(beanClass_, Types.BIGINT);
      } else if (Float.class.equals(beanClass_) || float.class.equals(beanClass_)) {
        singleRowHandler_ = new ConstantRowHandler<T>(beanClass_, Types.FLOAT);
      } else if (Double.class.equals(beanClass_) || double.class.equals(beanClass_)) {
        singleRowHandler_ = new ConstantRowHandler<T>(beanClass_, Types.DOUBLE);
      } else if (byte[].class.equals(beanClass_)) {
        singleRowHandler_ = new ConstantRowHandler<T>(beanClass_, Types.VARBINARY);
      } else if (Date.class.equals(beanClass_)) {
        singleRowHandler_ = new ConstantRowHandler<T>(beanClass_, Types.DATE);
      } else if (Time.class.equals(beanClass_)) {
        singleRowHandler_ = new ConstantRowHandler<T>(beanClass_, Types.TIME);
      } else if (Timestamp.class.equals(beanClass_)) {
        singleRowHandler_ = new ConstantRowHandler<T>(beanClass_, Types.TIMESTAMP);
      } else if (BigDecimal.class.equals(beanClass_)) {
        singleRowHandler_ = new ConstantRowHandler<T>(beanClass_, Types.DECIMAL);
      } else if (Blob.class.equals(beanClass_)) {
        singleRowHandler_ = new ConstantRowHandler<T>(beanClass_, Types.BLOB);
      } else if (Clob.class.equals(beanClass_)) {
        singleRowHandler_ = new ConstantRowHandler<T>(beanClass_, Types.CLOB);
      } else {
        // Any class not listed above, including a null beanClass_, is mapped as a bean.
        singleRowHandler_ = new BeanRowHandler<T>(beanClass_);
      }
    }

    try {
      // Only the first row is read; any further rows are ignored and the empty case returns null
      // rather than throwing.
      if (resultSet.next()) {
        if (rowHandlerWithParameters_) {
          // The null second argument is passed through unchanged to the row handler in both
          // branches.
          return ((RowHandlerWithParameters<T>) singleRowHandler_).handle(resultSet,
              null,
              methodParameters_);
        } else {
          return singleRowHandler_.handle(resultSet, null);
        }
      } else {
        return null;
      }
    } catch (SQLException e) {
      throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
          Messages.getText("ERR_HAND_ROW"),
          e,
          10154);
    } finally {
      // Runs on every path, including the SQLException path, so the result set and its statement
      // are always closed after one call and cannot be reused by the caller.
      try {
        if (resultSet != null) {
          Statement stmt = null;
          try {
            // Fetched before closing the result set, since the statement cannot be asked for once
            // the result set is closed.
            stmt = resultSet.getStatement();
          } catch (DataRuntimeException e) {
            // Statement not available; only the result set is closed.
          }
          resultSet.close();
          if (stmt != null) {
            // The owning statement is closed too, so callers must not pass a result set whose
            // statement they still need.
            stmt.close();
          }
        }
      } catch (SQLException e) {
        // If the resultset fails to close, then there is nothing we can do about it.
      }
    }
  }
}
