/*
 * Maps the first column of the current row to one value. The constructor fixes a JDBC type, either
 * given or derived from the class by getSqlType. Each handle call uses that type to pick one typed
 * ResultSet getter, then checks wasNull to choose between the getter's result and null. The class
 * and the type are set at construction, so one instance serves every row of a query.
 */
package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.handlers.RowHandler;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Row handler for a single-value row: returns the first column of the current row as an object of
 * the given class. The JDBC type names the getter used to read it. An SQL NULL gives null, except
 * for a primitive class, which gets the getter's value (0 or false).
 */
public class ConstantRowHandler<T> implements RowHandler<T> {

    /**
     * May be null: handle then treats an SQL NULL as null, and getSqlType maps null to
     * JAVA_OBJECT.
     */
    private final Class<T> returnClass_;
    /**
     * A java.sql.Types constant; a value outside the switch cases in handle is read with
     * getObject.
     */
    private final int sqlType_;

    public ConstantRowHandler(Class<T> returnClass, int sqlType) {
        returnClass_ = returnClass;
        sqlType_ = sqlType;
    }

    /**
     * The JDBC type is found from the class; a class with no simple mapping is read with getObject.
     */
    public ConstantRowHandler(Class<T> returnClass) {
        // Example: Integer.class and int.class both give INTEGER, so both are read with getInt.
        this(returnClass, getSqlType(returnClass));
    }

    @SuppressWarnings("unchecked")
    public T handle(ResultSet resultSet, T result) throws SQLException {
        Object value;
        switch (sqlType_) {
        case Types.VARCHAR:
            value = resultSet.getString(1);
            break;
        case Types.BOOLEAN:
            value = resultSet.getBoolean(1);
            break;
        // BIT is read as a byte because getSqlType maps Byte and byte to BIT.
        case Types.BIT:
            value = resultSet.getByte(1);
            break;
        case Types.SMALLINT:
            value = resultSet.getShort(1);
            break;
        case Types.INTEGER:
            value = resultSet.getInt(1);
            break;
        case Types.BIGINT:
            value = resultSet.getLong(1);
            break;
        case Types.FLOAT:
            value = resultSet.getFloat(1);
            break;
        case Types.DOUBLE:
            value = resultSet.getDouble(1);
            break;
        case Types.VARBINARY:
            value = resultSet.getBytes(1);
            break;
        case Types.DATE:
            value = resultSet.getDate(1);
            break;
        case Types.TIME:
            value = resultSet.getTime(1);
            break;
        case Types.TIMESTAMP:
            value = resultSet.getTimestamp(1);
            break;
        case Types.DECIMAL:
            value = resultSet.getBigDecimal(1);
            break;
        case Types.BLOB:
            value = resultSet.getBlob(1);
            break;
        case Types.CLOB:
            value = resultSet.getClob(1);
            break;
        default:
            value = resultSet.getObject(1);
        }
        // wasNull must follow the getter because it reports on the last column read. Example: an
        // int.class handler on NULL gets 0 from getInt and returns it, while an Integer.class
        // handler returns null.
        if (resultSet.wasNull() && (null == returnClass_ || !returnClass_.isPrimitive())) {
            return null;
        }
        // The cast is unchecked, so a getter whose value does not fit T fails only where the
        // caller uses the result.
        return (T) value;
    }

    private static int getSqlType(Class<?> c) {
        if (String.class.equals(c)) return Types.VARCHAR;
        if (Boolean.class.equals(c) || boolean.class.equals(c)) return Types.BOOLEAN;
        if (Byte.class.equals(c) || byte.class.equals(c)) return Types.BIT;
        if (Short.class.equals(c) || short.class.equals(c)) return Types.SMALLINT;
        if (Integer.class.equals(c) || int.class.equals(c)) return Types.INTEGER;
        if (Long.class.equals(c) || long.class.equals(c)) return Types.BIGINT;
        if (Float.class.equals(c) || float.class.equals(c)) return Types.FLOAT;
        if (Double.class.equals(c) || double.class.equals(c)) return Types.DOUBLE;
        if (byte[].class.equals(c)) return Types.VARBINARY;
        if (Date.class.equals(c)) return Types.DATE;
        if (Time.class.equals(c)) return Types.TIME;
        if (Timestamp.class.equals(c)) return Types.TIMESTAMP;
        if (BigDecimal.class.equals(c)) return Types.DECIMAL;
        if (Blob.class.equals(c)) return Types.BLOB;
        if (Clob.class.equals(c)) return Types.CLOB;
        // Classes are matched with equals only, so any other class, including a subclass of one
        // above, ends here.
        return Types.JAVA_OBJECT;
    }
}
