/*
 * Wraps a JDBC result set so callers can read and move through rows but cannot change them or
 * reach the statement behind them. Reading, positioning, metadata and warning calls are forwarded
 * unchanged to the wrapped object, which holds all cursor state. Every update call, the row-change
 * checks, refreshRow and the array and URL getters throw SQLException through one helper. close()
 * shuts both the wrapped result set and its statement, which is why getStatement() refuses to hand
 * the statement out.
 */
package com.ibm.pdq.runtime.internal.db;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

public class DataResultSet implements ResultSet {
    
    /**
     * Not checked for null: a null here makes the first forwarded call throw NullPointerException.
     * It is package-private, so other classes in this package can reach the unwrapped result set
     * directly.
     */
    ResultSet realResultSet_;  // Here is the actual result set being wrapped

    public DataResultSet(ResultSet realResultSet) {
        super();
        realResultSet_ = realResultSet;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#absolute(int)
     */
    public boolean absolute(int row) throws SQLException {
        // Forwarded as is, so JDBC rules apply. A negative row counts from the end, so
        // absolute(-1) moves to the last row, and on a forward-only result set the driver throws.
        return realResultSet_.absolute(row);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#afterLast()
     */
    public void afterLast() throws SQLException {
        // Moves the shared cursor past the last row. A following next() returns false, and
        // previous() then lands on the last row where the driver allows scrolling.
        realResultSet_.afterLast();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#beforeFirst()
     */
    public void beforeFirst() throws SQLException {
        // Puts the cursor back before the first row, so the next call to next() lands on row 1.
        realResultSet_.beforeFirst();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#cancelRowUpdates()
     */
    public void cancelRowUpdates() throws SQLException {
        // Rejected like every other update operation, so through this wrapper there are never
        // pending changes to cancel.
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#clearWarnings()
     */
    public void clearWarnings() throws SQLException {
            // Clears the driver's own warning chain, which is the same chain getWarnings()
            // returns.
            realResultSet_.clearWarnings();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#close()
     */
    // Closes the wrapped result set and then the statement that produced it.
    public void close() throws SQLException {
        // Starts as null so the finally block can tell whether the statement was ever obtained.
        Statement realStatement = null;
        try {
            // Fetched before closing, because JDBC methods on a closed result set throw. If this
            // call itself fails, nothing is closed here.
            realStatement = realResultSet_.getStatement();
            realResultSet_.close();
        } finally {
            // Runs even when closing the result set throws. If both closes throw, the statement's
            // exception replaces the first one, as Java does for an exception thrown from finally.
            if (realStatement != null) {
                realStatement.close();
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#deleteRow()
     */
    public void deleteRow() throws SQLException {
        // Rejected without reaching the driver, so no row is ever deleted through this wrapper.
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#findColumn(java.lang.String)
     */
    public int findColumn(String columnName) throws SQLException {
            // Returns the 1-based index the driver assigns. The name-based getters below resolve
            // names the same way inside the driver.
            return realResultSet_.findColumn(columnName);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#first()
     */
    public boolean first() throws SQLException {
            // Forwarded. On an empty result set it returns false and leaves no current row.
            return realResultSet_.first();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getArray(int)
     */
    public Array getArray(int columnIndex) throws SQLException {
        // The helper always throws, so the null below is never returned. It is there only because
        // the compiler cannot see that the helper never returns.
        throwUnsupportedFunction();
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getArray(java.lang.String)
     */
    public Array getArray(String columnName) throws SQLException {
        // Rejected by name just as by index, and again the null is never returned.
        throwUnsupportedFunction();
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getAsciiStream(int)
     */
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
            // The stream comes straight from the driver and is not tracked here, so its lifetime
            // follows the driver's rules for the wrapped result set.
            return realResultSet_.getAsciiStream(columnIndex);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getAsciiStream(java.lang.String)
     */
    public InputStream getAsciiStream(String columnName) throws SQLException {
            return realResultSet_.getAsciiStream(columnName);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getBigDecimal(int)
     */
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
            // No scale or rounding is applied here; the driver's value is returned as is.
            return realResultSet_.getBigDecimal(columnIndex);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getBigDecimal(java.lang.String)
     */
    public BigDecimal getBigDecimal(String columnName) throws SQLException {
            return realResultSet_.getBigDecimal(columnName);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getBigDecimal(int, int)
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale)
            throws SQLException {
            // Forwards the deprecated scale overload unchanged. For example, scale 2 asks the
            // driver for a value with two digits after the decimal point.
            return realResultSet_.getBigDecimal(columnIndex, scale);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getBigDecimal(java.lang.String, int)
     */
    public BigDecimal getBigDecimal(String columnName, int scale)
            throws SQLException {
            return realResultSet_.getBigDecimal(columnName, scale);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getBinaryStream(int)
     */
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
            // Like the other stream getters, hands back the driver's stream without wrapping it.
            return realResultSet_.getBinaryStream(columnIndex);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getBinaryStream(java.lang.String)
     */
    public InputStream getBinaryStream(String columnName) throws SQLException {
            return realResultSet_.getBinaryStream(columnName);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getBlob(int)
     */
    public Blob getBlob(int columnIndex) throws SQLException {
            // Blob values are forwarded while array values are rejected by getArray, so a LOB
            // column can be read but an ARRAY column cannot.
            return realResultSet_.getBlob(columnIndex);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getBlob(java.lang.String)
     */
    public Blob getBlob(String columnName) throws SQLException {
            return realResultSet_.getBlob(columnName);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getBoolean(int)
     */
    public boolean getBoolean(int columnIndex) throws SQLException {
            // For SQL NULL the driver returns false under JDBC, so call wasNull() to tell a false
            // value from a null one.
            return realResultSet_.getBoolean(columnIndex);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getBoolean(java.lang.String)
     */
    public boolean getBoolean(String columnName) throws SQLException {
            return realResultSet_.getBoolean(columnName);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getByte(int)
     */
    public byte getByte(int columnIndex) throws SQLException {
            // Primitive getters return 0 for SQL NULL under JDBC. wasNull() is the only way to
            // tell the two apart.
            return realResultSet_.getByte(columnIndex);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getByte(java.lang.String)
     */
    public byte getByte(String columnName) throws SQLException {
            return realResultSet_.getByte(columnName);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getBytes(int)
     */
    public byte[] getBytes(int columnIndex) throws SQLException {
            return realResultSet_.getBytes(columnIndex);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getBytes(java.lang.String)
     */
    public byte[] getBytes(String columnName) throws SQLException {
            return realResultSet_.getBytes(columnName);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getCharacterStream(int)
     */
    public Reader getCharacterStream(int columnIndex) throws SQLException {
            // The reader comes from the driver, and reading it moves through the column value held
            // by the wrapped result set.
            return realResultSet_.getCharacterStream(columnIndex);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getCharacterStream(java.lang.String)
     */
    public Reader getCharacterStream(String columnName) throws SQLException {
            return realResultSet_.getCharacterStream(columnName);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getClob(int)
     */
    public Clob getClob(int columnIndex) throws SQLException {
            // Clob locators are forwarded just like Blob ones.
            return realResultSet_.getClob(columnIndex);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getClob(java.lang.String)
     */
    public Clob getClob(String columnName) throws SQLException {
            return realResultSet_.getClob(columnName);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getConcurrency()
     */
    public int getConcurrency() throws SQLException {
            // Reports the driver's value as is; it does not reflect that update calls through this
            // wrapper are rejected.
            return realResultSet_.getConcurrency();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getCursorName()
     */
    public String getCursorName() throws SQLException {
            return realResultSet_.getCursorName();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getDate(int)
     */
    public Date getDate(int columnIndex) throws SQLException {
            // Uses the driver's default time zone handling. The Calendar overloads below pass a
            // calendar so the driver can build the value in that calendar's zone.
            return realResultSet_.getDate(columnIndex);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getDate(java.lang.String)
     */
    public Date getDate(String columnName) throws SQLException {
            return realResultSet_.getDate(columnName);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getDate(int, java.util.Calendar)
     */
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
            // The calendar is passed through unchanged, so zone handling is entirely up to the
            // driver.
            return realResultSet_.getDate(columnIndex, cal);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getDate(java.lang.String, java.util.Calendar)
     */
    public Date getDate(String columnName, Calendar cal) throws SQLException {
            return realResultSet_.getDate(columnName, cal);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getDouble(int)
     */
    public double getDouble(int columnIndex) throws SQLException {
            return realResultSet_.getDouble(columnIndex);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getDouble(java.lang.String)
     */
    public double getDouble(String columnName) throws SQLException {
            return realResultSet_.getDouble(columnName);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getFetchDirection()
     */
    public int getFetchDirection() throws SQLException {
            // Returns the direction hint held by the driver, including any value set through
            // setFetchDirection here.
            return realResultSet_.getFetchDirection();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getFetchSize()
     */
    public int getFetchSize() throws SQLException {
            // Reports the driver's current fetch size hint, which setFetchSize here changes
            // directly.
            return realResultSet_.getFetchSize();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getFloat(int)
     */
    public float getFloat(int columnIndex) throws SQLException {
            return realResultSet_.getFloat(columnIndex);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getFloat(java.lang.String)
     */
    public float getFloat(String columnName) throws SQLException {
            return realResultSet_.getFloat(columnName);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getInt(int)
     */
    public int getInt(int columnIndex) throws SQLException {
            // Under JDBC a SQL NULL comes back as 0. Check wasNull() right after this call.
            return realResultSet_.getInt(columnIndex);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getInt(java.lang.String)
     */
    public int getInt(String columnName) throws SQLException {
            return realResultSet_.getInt(columnName);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getLong(int)
     */
    public long getLong(int columnIndex) throws SQLException {
            return realResultSet_.getLong(columnIndex);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getLong(java.lang.String)
     */
    public long getLong(String columnName) throws SQLException {
            return realResultSet_.getLong(columnName);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getMetaData()
     */
    public ResultSetMetaData getMetaData() throws SQLException {
            // Metadata comes from the same driver object, so column counts and names match what
            // the getters here read.
            return realResultSet_.getMetaData();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getObject(int)
     */
    public Object getObject(int columnIndex) throws SQLException {
            // Returns the driver's default Java type for the column's SQL type.
            return realResultSet_.getObject(columnIndex);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getObject(java.lang.String)
     */
    public Object getObject(String columnName) throws SQLException {
            return realResultSet_.getObject(columnName);
    }

    /* (non-javadoc)
     * @see java.sql.ResultSet#getObject(int, java.util.Map)
     */
    public Object getObject(int columnIndex, Map<String, Class<?>> map)
            throws SQLException {
            // The type map goes straight to the driver, which uses it for user-defined types.
            return realResultSet_.getObject(columnIndex, map);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getObject(java.lang.String, java.util.Map)
     */
    public Object getObject(String columnName, Map<String, Class<?>> map)
            throws SQLException {
            return realResultSet_.getObject(columnName, map);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getRef(int)
     */
    public Ref getRef(int columnIndex) throws SQLException {
            // Ref values are forwarded, unlike array and URL values.
            return realResultSet_.getRef(columnIndex);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getRef(java.lang.String)
     */
    public Ref getRef(String columnName) throws SQLException {
            return realResultSet_.getRef(columnName);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getRow()
     */
    public int getRow() throws SQLException {
            // Under JDBC this returns 0 when there is no current row, such as before the first row
            // or after the last.
            return realResultSet_.getRow();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getShort(int)
     */
    public short getShort(int columnIndex) throws SQLException {
            return realResultSet_.getShort(columnIndex);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getShort(java.lang.String)
     */
    public short getShort(String columnName) throws SQLException {
            return realResultSet_.getShort(columnName);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getStatement()
     */
    public Statement getStatement() throws SQLException {
           // Throws on every call. Code that needs the statement cannot get it here; closing this
           // wrapper is how the statement gets closed.
           throw new SQLException("Blocked Function, sorry, you can't have the statement, close this result set and we will close the statement for you unless this ResultSet is from a Callable Statement");
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getString(int)
     */
    public String getString(int columnIndex) throws SQLException {
            // The most general getter. Most drivers convert any column type to text here, so this
            // is the usual fallback.
            return realResultSet_.getString(columnIndex);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getString(java.lang.String)
     */
    public String getString(String columnName) throws SQLException {
            return realResultSet_.getString(columnName);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getTime(int)
     */
    public Time getTime(int columnIndex) throws SQLException {
            // Forwarded with the driver's default zone. Use the Calendar overload for another
            // zone.
            return realResultSet_.getTime(columnIndex);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getTime(java.lang.String)
     */
    public Time getTime(String columnName) throws SQLException {
            return realResultSet_.getTime(columnName);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getTime(int, java.util.Calendar)
     */
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
            return realResultSet_.getTime(columnIndex, cal);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getTime(java.lang.String, java.util.Calendar)
     */
    public Time getTime(String columnName, Calendar cal) throws SQLException {
            return realResultSet_.getTime(columnName, cal);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getTimestamp(int)
     */
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
            // Forwarded. The result keeps whatever fractional-second precision the driver
            // supplies.
            return realResultSet_.getTimestamp(columnIndex);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getTimestamp(java.lang.String)
     */
    public Timestamp getTimestamp(String columnName) throws SQLException {
            return realResultSet_.getTimestamp(columnName);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getTimestamp(int, java.util.Calendar)
     */
    public Timestamp getTimestamp(int columnIndex, Calendar cal)
            throws SQLException {
            // The calendar is passed through unchanged to the driver.
            return realResultSet_.getTimestamp(columnIndex, cal);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getTimestamp(java.lang.String, java.util.Calendar)
     */
    public Timestamp getTimestamp(String columnName, Calendar cal)
            throws SQLException {
            return realResultSet_.getTimestamp(columnName, cal);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getType()
     */
    public int getType() throws SQLException {
            // The driver's type decides whether absolute, previous, relative, first and last
            // succeed or throw.
            return realResultSet_.getType();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getURL(int)
     */
    public URL getURL(int columnIndex) throws SQLException {
        // URL columns are rejected. The null below is never returned because the helper always
        // throws.
        throwUnsupportedFunction();
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getURL(java.lang.String)
     */
    public URL getURL(String columnName) throws SQLException {
        throwUnsupportedFunction();
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getUnicodeStream(int)
     */
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
            // Forwards the deprecated Unicode stream getter unchanged.
            return realResultSet_.getUnicodeStream(columnIndex);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getUnicodeStream(java.lang.String)
     */
    public InputStream getUnicodeStream(String columnName) throws SQLException {
            return realResultSet_.getUnicodeStream(columnName);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getWarnings()
     */
    public SQLWarning getWarnings() throws SQLException {
            // Returns the driver's chain. The wrapper adds no warnings of its own, and its own
            // rejections raise exceptions rather than warnings.
            return realResultSet_.getWarnings();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#insertRow()
     */
    public void insertRow() throws SQLException {
        // Rejected even though moveToInsertRow is forwarded, so moving to the insert row can never
        // lead to a stored row.
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#isAfterLast()
     */
    public boolean isAfterLast() throws SQLException {
            // Status checks read the shared cursor, so they reflect every move made through this
            // wrapper.
            return realResultSet_.isAfterLast();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#isBeforeFirst()
     */
    public boolean isBeforeFirst() throws SQLException {
            return realResultSet_.isBeforeFirst();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#isFirst()
     */
    public boolean isFirst() throws SQLException {
            return realResultSet_.isFirst();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#isLast()
     */
    public boolean isLast() throws SQLException {
            return realResultSet_.isLast();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#last()
     */
    public boolean last() throws SQLException {
            // Forwarded. It returns false on an empty result set and throws on a forward-only one.
            return realResultSet_.last();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#moveToCurrentRow()
     */
    public void moveToCurrentRow() throws SQLException {
            // Returns from the insert row to the row that was current before moveToInsertRow.
            realResultSet_.moveToCurrentRow();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#moveToInsertRow()
     */
    public void moveToInsertRow() throws SQLException {
            // Forwarded to the driver even though no column can then be set, because every update
            // method here throws.
            realResultSet_.moveToInsertRow();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#next()
     */
    public boolean next() throws SQLException {
            // Advances the one cursor shared with every getter. It returns false once past the
            // last row, and on the first call for an empty result set.
            return realResultSet_.next();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#previous()
     */
    public boolean previous() throws SQLException {
            // Moves back one row. A forward-only result set makes the driver throw.
            return realResultSet_.previous();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#refreshRow()
     */
    public void refreshRow() throws SQLException {
        // Rejected, so values already read stay as the driver first delivered them.
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#relative(int)
     */
    public boolean relative(int rows) throws SQLException {
            // Moves relative to the current row. relative(0) stays put, and relative(-2) from row
            // 5 lands on row 3.
            return realResultSet_.relative(rows);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#rowDeleted()
     */
    public boolean rowDeleted() throws SQLException {
        // Rejected even though it only inspects state. The false below is never returned.
        throwUnsupportedFunction();
        return false;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#rowInserted()
     */
    public boolean rowInserted() throws SQLException {
        throwUnsupportedFunction();
        return false;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#rowUpdated()
     */
    public boolean rowUpdated() throws SQLException {
        throwUnsupportedFunction();
        return false;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#setFetchDirection(int)
     */
    public void setFetchDirection(int direction) throws SQLException {
            // Only a hint to the driver. Scroll behaviour still follows getType().
            realResultSet_.setFetchDirection(direction);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#setFetchSize(int)
     */
    public void setFetchSize(int rows) throws SQLException {
            // A hint for how many rows the driver fetches per round trip; it does not limit the
            // result.
            realResultSet_.setFetchSize(rows);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateArray(int, java.sql.Array)
     */
    public void updateArray(int columnIndex, Array x) throws SQLException {
        // This and every updateXxx method below throw the same SQLException, by index or by name,
        // without calling the driver, so the wrapped result set is never changed through this
        // class.
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateArray(java.lang.String, java.sql.Array)
     */
    public void updateArray(String columnName, Array x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream, int)
     */
    public void updateAsciiStream(int columnIndex, InputStream x, int length)
            throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateAsciiStream(java.lang.String, java.io.InputStream, int)
     */
    public void updateAsciiStream(String columnName, InputStream x, int length)
            throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateBigDecimal(int, java.math.BigDecimal)
     */
    public void updateBigDecimal(int columnIndex, BigDecimal x)
            throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateBigDecimal(java.lang.String, java.math.BigDecimal)
     */
    public void updateBigDecimal(String columnName, BigDecimal x)
            throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateBinaryStream(int, java.io.InputStream, int)
     */
    public void updateBinaryStream(int columnIndex, InputStream x, int length)
            throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateBinaryStream(java.lang.String, java.io.InputStream, int)
     */
    public void updateBinaryStream(String columnName, InputStream x, int length)
            throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateBlob(int, java.sql.Blob)
     */
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateBlob(java.lang.String, java.sql.Blob)
     */
    public void updateBlob(String columnName, Blob x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateBoolean(int, boolean)
     */
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateBoolean(java.lang.String, boolean)
     */
    public void updateBoolean(String columnName, boolean x)
            throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateByte(int, byte)
     */
    public void updateByte(int columnIndex, byte x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateByte(java.lang.String, byte)
     */
    public void updateByte(String columnName, byte x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateBytes(int, byte[])
     */
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateBytes(java.lang.String, byte[])
     */
    public void updateBytes(String columnName, byte[] x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateCharacterStream(int, java.io.Reader, int)
     */
    public void updateCharacterStream(int columnIndex, Reader x, int length)
            throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateCharacterStream(java.lang.String, java.io.Reader, int)
     */
    public void updateCharacterStream(String columnName, Reader reader,
            int length) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateClob(int, java.sql.Clob)
     */
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateClob(java.lang.String, java.sql.Clob)
     */
    public void updateClob(String columnName, Clob x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateDate(int, java.sql.Date)
     */
    public void updateDate(int columnIndex, Date x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateDate(java.lang.String, java.sql.Date)
     */
    public void updateDate(String columnName, Date x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateDouble(int, double)
     */
    public void updateDouble(int columnIndex, double x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateDouble(java.lang.String, double)
     */
    public void updateDouble(String columnName, double x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateFloat(int, float)
     */
    public void updateFloat(int columnIndex, float x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateFloat(java.lang.String, float)
     */
    public void updateFloat(String columnName, float x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateInt(int, int)
     */
    public void updateInt(int columnIndex, int x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateInt(java.lang.String, int)
     */
    public void updateInt(String columnName, int x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateLong(int, long)
     */
    public void updateLong(int columnIndex, long x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateLong(java.lang.String, long)
     */
    public void updateLong(String columnName, long x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateNull(int)
     */
    public void updateNull(int columnIndex) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateNull(java.lang.String)
     */
    public void updateNull(String columnName) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateObject(int, java.lang.Object)
     */
    public void updateObject(int columnIndex, Object x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateObject(java.lang.String, java.lang.Object)
     */
    public void updateObject(String columnName, Object x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateObject(int, java.lang.Object, int)
     */
    public void updateObject(int columnIndex, Object x, int scale)
            throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateObject(java.lang.String, java.lang.Object, int)
     */
    public void updateObject(String columnName, Object x, int scale)
            throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateRef(int, java.sql.Ref)
     */
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateRef(java.lang.String, java.sql.Ref)
     */
    public void updateRef(String columnName, Ref x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateRow()
     */
    public void updateRow() throws SQLException {
        // Rejected, so no change ever reaches the database through this wrapper.
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateShort(int, short)
     */
    public void updateShort(int columnIndex, short x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateShort(java.lang.String, short)
     */
    public void updateShort(String columnName, short x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateString(int, java.lang.String)
     */
    public void updateString(int columnIndex, String x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateString(java.lang.String, java.lang.String)
     */
    public void updateString(String columnName, String x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateTime(int, java.sql.Time)
     */
    public void updateTime(int columnIndex, Time x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateTime(java.lang.String, java.sql.Time)
     */
    public void updateTime(String columnName, Time x) throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateTimestamp(int, java.sql.Timestamp)
     */
    public void updateTimestamp(int columnIndex, Timestamp x)
            throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#updateTimestamp(java.lang.String, java.sql.Timestamp)
     */
    public void updateTimestamp(String columnName, Timestamp x)
            throws SQLException {
        throwUnsupportedFunction();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#wasNull()
     */
    public boolean wasNull() throws SQLException {
            // Refers to the last column read. Each forwarded getter reads the same driver object,
            // so this stays accurate. A rejected getter throws before reading anything, so this
            // still reports the read before it.
            return realResultSet_.wasNull();
    }

    private void throwUnsupportedFunction() throws SQLException {
        // Shared by every rejected operation. The message is the same for all of them, so the
        // stack trace shows which method was called.
        throw new SQLException("Unsupported Function");
    }

}
