/*
 * Binds Java values to JDBC statement parameters. A non-null value goes through the JDBC setter
 * for its type, and a null value goes through a shared helper that tries a typed SQL NULL first
 * and falls back to an untyped null. The two out-parameter methods cast the statement to
 * CallableStatement, so they need a callable statement even though they are declared on
 * PreparedStatement.
 */
package com.ibm.pdq.runtime.generator;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Common implementations for ParameterHandler methods.
 */


public abstract class BaseParameterHandler implements ParameterHandler
{

	/**
	 * Every setter in this class follows this shape: jdbcType is read only on the null path, so a
	 * non-null value is bound by its Java type whatever type code was passed.
	 */
	public void setString(PreparedStatement stmt, int column, int jdbcType, String paramerer) throws SQLException {
		if(paramerer != null) {
			stmt.setString(column, paramerer);
		}
		else {
			setNull(stmt, column, jdbcType);
		}
	}

	/**
	 * The null check also guards the automatic unboxing in the next call, since passing a null
	 * Long to setLong would throw NullPointerException before reaching the driver.
	 */
	public void setLong(PreparedStatement stmt, int column, int jdbcType, Long paramerer) throws SQLException {
		if(paramerer != null) {
			stmt.setLong(column, paramerer);
		}
		else {
			setNull(stmt, column, jdbcType);
		}
	}

	public void setBytes(PreparedStatement stmt, int column, int jdbcType, byte[] paramerer) throws SQLException {
		if(paramerer != null) {
			stmt.setBytes(column, paramerer);
		}
		else {
			setNull(stmt, column, jdbcType);
		}
	}

	public void setBoolean(PreparedStatement stmt, int column, int jdbcType, Boolean paramerer) throws SQLException {
		if(paramerer != null) {
			stmt.setBoolean(column, paramerer);
		}
		else {
			setNull(stmt, column, jdbcType);
		}
	}

	public void setBlob(PreparedStatement stmt, int column, int jdbcType, java.sql.Blob paramerer) throws SQLException {
		if(paramerer != null) {
			stmt.setBlob(column, paramerer);
		}
		else {
			setNull(stmt, column, jdbcType);
		}
	}

	public void setClob(PreparedStatement stmt, int column, int jdbcType, java.sql.Clob paramerer) throws SQLException {
		if(paramerer != null) {
			stmt.setClob(column, paramerer);
		}
		else {
			setNull(stmt, column, jdbcType);
		}
	}

	/**
	 * Without a Calendar argument, the driver interprets the date in the JVM default time zone,
	 * and the same holds for setTime and setTimestamp below.
	 */
	public void setDate(PreparedStatement stmt, int column, int jdbcType, java.sql.Date paramerer) throws SQLException {
		if(paramerer != null) {
			stmt.setDate(column, paramerer);
		}
		else {
			setNull(stmt, column, jdbcType);
		}
	}

	public void setBigDecimal(PreparedStatement stmt, int column, int jdbcType, BigDecimal paramerer) throws SQLException {
		if(paramerer != null) {
			stmt.setBigDecimal(column, paramerer);
		}
		else {
			setNull(stmt, column, jdbcType);
		}
	}


	public void setDouble(PreparedStatement stmt, int column, int jdbcType, Double paramerer) throws SQLException {
		if(paramerer != null) {
			stmt.setDouble(column, paramerer);
		}
		else {
			setNull(stmt, column, jdbcType);
		}
	}

	/**
	 * The Integer is bound with the int setter, so the method name differs from the JDBC call it
	 * makes.
	 */
	public void setInteger(PreparedStatement stmt, int column, int jdbcType, Integer paramerer) throws SQLException {
		if(paramerer != null) {
			stmt.setInt(column, paramerer);
		}
		else {
			setNull(stmt, column, jdbcType);
		}
	}

	public void setFloat(PreparedStatement stmt, int column, int jdbcType, Float paramerer) throws SQLException {
		if(paramerer != null) {
			stmt.setFloat(column, paramerer);
		}
		else {
			setNull(stmt, column, jdbcType);
		}
	}

	public void setShort(PreparedStatement stmt, int column, int jdbcType, Short paramerer) throws SQLException {
		if(paramerer != null) {
			stmt.setShort(column, paramerer);
		}
		else {
			setNull(stmt, column, jdbcType);
		}
	}

	public void setTime(PreparedStatement stmt, int column, int jdbcType, Time paramerer) throws SQLException {
		if(paramerer != null) {
			stmt.setTime(column, paramerer);
		}
		else {
			setNull(stmt, column, jdbcType);
		}
	}

	public void setTimestamp(PreparedStatement stmt, int column, int jdbcType, Timestamp paramerer) throws SQLException {
		if(paramerer != null) {
			stmt.setTimestamp(column, paramerer);
		}
		else {
			setNull(stmt, column, jdbcType);
		}
	}


	public void setByte(PreparedStatement stmt, int column, int jdbcType, Byte paramerer) throws SQLException {
		if(paramerer != null) {
			stmt.setByte(column, paramerer);
		}
		else {
			setNull(stmt, column, jdbcType);
		}
	}

	/**
	 * Scale only reaches the driver in the typed branch; for Types.OTHER it is ignored and the
	 * driver infers the SQL type from the object's class.
	 */
	public void setObject(PreparedStatement stmt, int column, int jdbcType, Object parameter, int scale) throws SQLException {
		if(parameter != null) {
			if(jdbcType != Types.OTHER) {

				stmt.setObject(column, parameter, jdbcType, scale);
			}
			else {
				stmt.setObject(column, parameter);
			}
		}
		else {
			setNull(stmt, column, jdbcType);
		}
	}

	/**
	 * Throws ClassCastException if the statement is not a CallableStatement, so callers must pass
	 * one prepared for a stored procedure call.
	 */
	public void registerOutParameter(PreparedStatement stmt, int column, int jdbcType) throws SQLException{
		((CallableStatement) stmt).registerOutParameter(column, jdbcType);
	}

	/**
	 * Scale here is the number of digits after the decimal point for DECIMAL or NUMERIC out
	 * parameters, as in the JDBC contract.
	 */
	public void registerOutParameter(PreparedStatement stmt, int column, int jdbcType, int scale) throws SQLException{
		((CallableStatement) stmt).registerOutParameter(column, jdbcType, scale);
	}

	/**
	 * Sets parameter to be null. First, try to do this with the type information.
	 * If that throws a SQLException just set the object to null.
	 */
	private void setNull(PreparedStatement stmt, int column, int jdbcType) throws SQLException{
		// Any SQLException thrown by the fallback setObject call is not caught here and propagates
		// to the public setter's caller.
		try {
			stmt.setNull(column, jdbcType);
		}
		catch(SQLException sqle) {
			stmt.setObject(column, null);
		}
	}
	
}
