/*
 * Gives generated row handlers one protected getter per Java type. Each takes the result set and a
 * 1-based column position and calls the matching JDBC getter on the row under the cursor. The
 * ...Object getters add an SQL NULL check that the primitive getters cannot make, since a
 * primitive has no null.
 */
package com.ibm.pdq.runtime.generator;

import com.ibm.pdq.runtime.handlers.RowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base class of the generated row handlers: column getters by position for the code that the
 * generator writes. The ...Object getters return null for an SQL NULL; the others return what
 * the JDBC getter returns.
 */
public abstract class BaseRowHandler<T> implements RowHandler<T> {

    /**
     * Reference-type getters like this one already return null for SQL NULL under JDBC, so they
     * need no wasNull check.
     */
    protected java.math.BigDecimal getBigDecimal(ResultSet rs, int column) throws SQLException {
        return rs.getBigDecimal(column);
    }

    protected java.sql.Blob getBlob(ResultSet rs, int column) throws SQLException {
        return rs.getBlob(column);
    }

    protected byte[] getBytes(ResultSet rs, int column) throws SQLException {
        return rs.getBytes(column);
    }

    protected java.sql.Clob getClob(ResultSet rs, int column) throws SQLException {
        return rs.getClob(column);
    }

    protected java.sql.Date getDate(ResultSet rs, int column) throws SQLException {
        return rs.getDate(column);
    }

    protected java.sql.Time getTime(ResultSet rs, int column) throws SQLException {
        return rs.getTime(column);
    }

    protected java.sql.Timestamp getTimestamp(ResultSet rs, int column) throws SQLException {
        return rs.getTimestamp(column);
    }

    protected String getString(ResultSet rs, int column) throws SQLException {
        return rs.getString(column);
    }

    /**
     * A later getter on the same row may close this stream, so its data must be read before the
     * next column is fetched.
     */
    protected java.io.InputStream getBinaryStream(ResultSet rs, int column) throws SQLException {
        return rs.getBinaryStream(column);
    }

    /**
     * The same holds for this reader: read it before the next column.
     */
    protected java.io.Reader getCharacterStream(ResultSet rs, int column) throws SQLException {
        return rs.getCharacterStream(column);
    }

    /**
     * The driver picks the Java type of the value from the column's SQL type.
     */
    protected Object getObject(ResultSet rs, int column) throws SQLException {
        return rs.getObject(column);
    }

    /**
     * On SQL NULL this returns false, the same as a stored false; getBooleanObject tells the two
     * apart.
     */
    protected boolean getBoolean(ResultSet rs, int column) throws SQLException {
        return rs.getBoolean(column);
    }

    protected byte getByte(ResultSet rs, int column) throws SQLException {
        return rs.getByte(column);
    }

    protected double getDouble(ResultSet rs, int column) throws SQLException {
        return rs.getDouble(column);
    }

    protected float getFloat(ResultSet rs, int column) throws SQLException {
        return rs.getFloat(column);
    }

    /**
     * Likewise this returns 0 for NULL; getIntObject tells NULL and 0 apart.
     */
    protected int getInt(ResultSet rs, int column) throws SQLException {
        return rs.getInt(column);
    }

    protected long getLong(ResultSet rs, int column) throws SQLException {
        return rs.getLong(column);
    }

    protected short getShort(ResultSet rs, int column) throws SQLException {
        return rs.getShort(column);
    }

    protected Boolean getBooleanObject(ResultSet rs, int column) throws SQLException {
        // The getter's result is boxed before the check, and wasNull reports on this read only
        // because no other getter runs between them.
        Boolean value = rs.getBoolean(column);
        return rs.wasNull() ? null : value;
    }

    protected Byte getByteObject(ResultSet rs, int column) throws SQLException {
        Byte value = rs.getByte(column);
        return rs.wasNull() ? null : value;
    }

    protected Double getDoubleObject(ResultSet rs, int column) throws SQLException {
        Double value = rs.getDouble(column);
        return rs.wasNull() ? null : value;
    }

    protected Float getFloatObject(ResultSet rs, int column) throws SQLException {
        Float value = rs.getFloat(column);
        return rs.wasNull() ? null : value;
    }

    protected Integer getIntObject(ResultSet rs, int column) throws SQLException {
        // Example: a NULL column makes getInt return 0, boxed to 0; wasNull is then true, so null
        // is returned, while a stored 0 returns 0.
        Integer value = rs.getInt(column);
        return rs.wasNull() ? null : value;
    }

    protected Long getLongObject(ResultSet rs, int column) throws SQLException {
        Long value = rs.getLong(column);
        return rs.wasNull() ? null : value;
    }

    protected Short getShortObject(ResultSet rs, int column) throws SQLException {
        Short value = rs.getShort(column);
        return rs.wasNull() ? null : value;
    }
}
