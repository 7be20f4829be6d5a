/*
 * Describes the single column of a short result set: named THIS, typed SMALLINT, not nullable,
 * with the primitive class name "short" from Short.TYPE. The column argument is ignored, so every
 * index gets the same answers; QocShortResultSet returns the shared instance from
 * QocPrimitiveMetaDataContainer.
 */
package com.ibm.pdq.runtime.internal.qoc.primitives;

import com.ibm.jqe.sql.vti.VTIMetaDataTemplate;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class QocShortMetaData extends VTIMetaDataTemplate
{
    public int getColumnCount() throws SQLException
    {
        return 1;
    }
    public String getColumnName(int column) throws SQLException
    {
        return "THIS";
    }
    public int getColumnType(int column) throws  SQLException
    {
        return Types.SMALLINT;
    }
    public String getColumnTypeName(int column) throws SQLException
    {
        return "SMALLINT";
    }
    public String getColumnClassName(int column) throws SQLException
    {
        return  Short.TYPE.getName();
    }
    public int isNullable(int col) throws SQLException
    {
        return  ResultSetMetaData.columnNoNulls;
    }
    public int getColumnDisplaySize(int col) throws SQLException
    {
        return 10;
    }
}
