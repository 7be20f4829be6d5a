/*
 * Turns every row of a JDBC result set into one element of a list, using a row handler that is
 * either passed in or chosen on first use from the target class. For known scalar types it builds
 * a ConstantRowHandler tagged with a matching java.sql.Types code, and for any other class it
 * builds a BeanRowHandler. handle reads rows until next() returns false and wraps any SQLException
 * in DataRuntimeException. It then closes the result set and its statement in a finally block.
 */
package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;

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
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the ResultHandler interface. This class handles converting a resultset into a list.
 */
public class ListResultHandler<T> implements ResultHandler<List<T>> {

    /**
     * Supplied by the row-handler constructor, or built inside handle and kept, so the type choice
     * is made once per instance and reused on later calls.
     */
    RowHandler<T> singleRowFactory_;
    /**
     * Set only by the class constructor; when a row handler is given instead, this stays null and
     * is never read because the selection block is skipped.
     */
    Class<T> beanClass_;
    
    /**
     * Private so that callers must supply either a row handler or a target class.
     */
    @SuppressWarnings("unused")
    private ListResultHandler() {
    }
    
    /**
     * Constructor for an custom list which allows the developer to specify the
     * singleRowFactory to use.
     * 
     * @param singleRowFactory
     *            factory to use for inflating the rows
     */
    public ListResultHandler(RowHandler<T> singleRowFactory) {
        this.singleRowFactory_ = singleRowFactory;
    }
    
    /**
     * Constructor for an custom list which allows the developer to specify the return class type
     * to use.
     * 
     * @param beanClass return type of object
     */
    public ListResultHandler(Class<T> beanClass) {
        this.beanClass_ = beanClass;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<T> handle(ResultSet resultSet) {        
        // If the user does not specify a custom singleRowFactory_ then use a ConstantRowHandler for simple types
        // and a BeanRowHandler for anything else
        if (this.singleRowFactory_ == null) {
            // Checked only when no handler was supplied. For example, String.class gets a
            // ConstantRowHandler with Types.VARCHAR, and both int.class and Integer.class get
            // Types.INTEGER.
            if (String.class.equals(this.beanClass_)) {
                this.singleRowFactory_ = new ConstantRowHandler<T>(beanClass_, Types.VARCHAR);
            }
            else if (Boolean.class.equals(this.beanClass_) || boolean.class.equals(this.beanClass_)) {
                this.singleRowFactory_ = new ConstantRowHandler<T>(beanClass_, Types.BOOLEAN);
            }
            else if (Byte.class.equals(this.beanClass_) || byte.class.equals(this.beanClass_)) {
                // Both byte and Byte are paired with Types.BIT.
                this.singleRowFactory_ = new ConstantRowHandler<T>(beanClass_, Types.BIT);
            }
            else if (Short.class.equals(this.beanClass_) || short.class.equals(this.beanClass_)) {
                this.singleRowFactory_ = new ConstantRowHandler<T>(beanClass_, Types.SMALLINT);
            }
            else if (Integer.class.equals(this.beanClass_) || int.class.equals(this.beanClass_)) {
                this.singleRowFactory_ = new ConstantRowHandler<T>(beanClass_, Types.INTEGER);
            }
            else if (Long.class.equals(this.beanClass_) || long.class.equals(this.beanClass_)) {
                this.singleRowFactory_ = new ConstantRowHandler<T>(beanClass_, Types.BIGINT);
            }
            else if (Float.class.equals(this.beanClass_) || float.class.equals(this.beanClass_)) {
                this.singleRowFactory_ = new ConstantRowHandler<T>(beanClass_, Types.FLOAT);
            }
            else if (Double.class.equals(this.beanClass_) || double.class.equals(this.beanClass_)) {
                this.singleRowFactory_ = new ConstantRowHandler<T>(beanClass_, Types.DOUBLE);
            }
            else if (byte[].class.equals(this.beanClass_)) {
                this.singleRowFactory_ = new ConstantRowHandler<T>(beanClass_, Types.VARBINARY);
            }
            else if (Date.class.equals(this.beanClass_)) {
                this.singleRowFactory_ = new ConstantRowHandler<T>(beanClass_, Types.DATE);
            }
            else if (Time.class.equals(this.beanClass_)) {
                this.singleRowFactory_ = new ConstantRowHandler<T>(beanClass_, Types.TIME);
            }
            else if (Timestamp.class.equals(this.beanClass_)) {
                this.singleRowFactory_ = new ConstantRowHandler<T>(beanClass_, Types.TIMESTAMP);
            }
            else if (BigDecimal.class.equals(this.beanClass_)) {
                this.singleRowFactory_ = new ConstantRowHandler<T>(beanClass_, Types.DECIMAL);
            } 
            else if (Blob.class.equals(this.beanClass_)) {
                this.singleRowFactory_ = new ConstantRowHandler<T>(beanClass_, Types.BLOB);
            }
            else if (Clob.class.equals(this.beanClass_)) {
                this.singleRowFactory_ = new ConstantRowHandler<T>(beanClass_, Types.CLOB);
            }
            else {
                // Any class not matched above falls through to bean mapping.
                this.singleRowFactory_ = new BeanRowHandler<T>(beanClass_);
            }
        }
        
        // Elements keep the result set's row order, and an empty result set yields an empty list
        // rather than null.
        final List<T> results = new ArrayList<T>();
        T item = null;
        try {
            while (resultSet.next()) {
                // The row handler receives the cursor already positioned on the current row, with
                // null as its second argument.
                item = this.singleRowFactory_.handle(resultSet, null);
                results.add(item);
            }
        }catch(SQLException e) {
            // Turns the checked SQLException into the unchecked DataRuntimeException while keeping
            // its message and cause.
            throw new DataRuntimeException(e.getMessage(), e);
        }
        finally {
            // Runs on both success and failure, so the caller cannot use the result set or its
            // statement after handle returns.
            close(resultSet);
        }

        return results;
    }
    /**
     * Closes the resultSet and its corresponding Statement
     * @param resultSet
     */
    public void close(ResultSet resultSet) {
        Statement stmt = null;
        try {            
            if (resultSet != null) {
                try {
                    // The statement is fetched before the result set is closed, because JDBC
                    // methods on a closed result set throw SQLException.
                    stmt = resultSet.getStatement();
                } catch (DataRuntimeException e) {
                    //Ignore and still close the result set
                }
                resultSet.close();
                // JDBC allows getStatement to return null, for example for result sets that no
                // statement produced.
                if (stmt != null) {                	
                	stmt.close();
                }
            }
        } catch (SQLException e) {
            // Close failures are swallowed, so they never replace the list or the exception coming
            // out of handle.
            return;
        }
    }
}
