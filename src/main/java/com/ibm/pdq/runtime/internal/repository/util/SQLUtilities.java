package com.ibm.pdq.runtime.internal.repository.util;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.SchemaDoesNotExistException;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides common utilities for SQL queries against the metadata repository.
 */
public class SQLUtilities
{
	private static final String PureQueryParamMarker = ":"; //$NON-NLS-1$

	private static final String newLine = System.getProperty("line.separator"); //$NON-NLS-1$

	public interface BlobContentHandler
	{
		public String getColumnName();

		public String getBlobColumnName();

		public String newBlobContent(String colValue, InputStream blobStream);
	}

	/**
	 * Replaces the named parameter markers (":name") in an SQL string with JDBC "?" parameter markers.
	 * 
	 * @param queryText SQL text containing named parameter markers
	 * @return SQL text with "?" parameter markers
	 */
	public static String generateSqlWithNoPQParamMarkers(String queryText)
	{
		// Every ':' counts as a marker, including one inside a string literal.
		int index = queryText.indexOf(PureQueryParamMarker);
		int fragmentStart = 0;
		StringBuilder sb = new StringBuilder();

		while (index >= 0)
		{
			sb.append(queryText.substring(fragmentStart, index));
			sb.append(" ?"); //$NON-NLS-1$

			// Advance past the param marker and named parameter. Parameter name is found by looking
			// for a token-separating character.
			fragmentStart = index + PureQueryParamMarker.length();
			// A name ends at a space, ')' or ',' only, so a marker followed by a newline or ';'
			// takes those characters into the name. Example: "a=:x,b" becomes "a= ? ,b".
			while (fragmentStart < queryText.length() && queryText.charAt(fragmentStart) != ' ' && queryText.charAt(fragmentStart) != ')'
					&& queryText.charAt(fragmentStart) != ',')
			{
				fragmentStart++;
			}

			// The space is added only when text follows, so a marker at the end yields a trailing
			// " ?" with no space after it.
			if (fragmentStart < queryText.length())
				sb.append(' ');

			// Look for another parameter marker
			index = queryText.indexOf(PureQueryParamMarker, fragmentStart);
		}

		// One last bit
		if (fragmentStart < queryText.length())
			sb.append(queryText.substring(fragmentStart));

		return sb.toString();
	}

	/**
	 * Runs an SQL select statement and returns the data from the statement as a list of String arrays.
	 * 
	 * @param connection - JDBC connection for running the query.
	 * @param sql - SQL to run.
	 * @param addColumnNamesToFirstRow - Whether the column names should be added to the first row of the result.
	 * 
	 * @return - List of String arrays containing the data.
	 */
	public static List<String[]> runQuerySQL(Connection connection, String sql, boolean addColumnNamesToFirstRow) throws MetadataException, SQLException
	{
		return runQuerySQL(connection, sql, addColumnNamesToFirstRow, null);
	}

	/**
	 * Runs an SQL select statement and returns the data from the statement as a list of String arrays.
	 * 
	 * @param connection - JDBC connection for running the query.
	 * @param sql - SQL to run.
	 * @param addColumnNamesToFirstRow - Whether the column names should be added to the first row of the result.
	 * @param blobContentHandler - Object that can provide the content for a particular blob column.
	 * 
	 * @return - List of String arrays containing the data.
	 */
	public static List<String[]> runQuerySQL(Connection connection, String sql, boolean addColumnNamesToFirstRow, BlobContentHandler blobContentHandler)
			throws MetadataException, SQLException
	{
		ArrayList<String[]> data = new ArrayList<String[]>();
		PreparedStatement statement = null;
		ResultSet rs = null;
		try
		{
			statement = connection.prepareStatement(sql);
			rs = statement.executeQuery();

			// Metadata comes from the statement, which must run after executeQuery for drivers
			// that only return it then.
			ResultSetMetaData md = statement.getMetaData();
			int numCols = md.getColumnCount();
			int blobColNumForHandler = -1;
			int otherColNumForHandler = -1;

			// Column names are scanned whenever a handler exists, to find its columns, even if
			// they are not added as a row.
			if (addColumnNamesToFirstRow || blobContentHandler != null)
			{
				// Add a row containing all column names
				String[] row = new String[numCols];
				for (int i = 1; i <= numCols; i++)
				{
					row[i - 1] = md.getColumnName(i);

					// A null getBlobColumnName would throw here; only getColumnName is checked for
					// null.
					if (blobContentHandler != null && blobContentHandler.getBlobColumnName().equalsIgnoreCase(row[i - 1]))
						blobColNumForHandler = i;

					if (blobContentHandler != null && blobContentHandler.getColumnName() != null
							&& blobContentHandler.getColumnName().equalsIgnoreCase(row[i - 1]))
						otherColNumForHandler = i;
				}
				if (addColumnNamesToFirstRow)
					data.add(row);
			}

			while (rs.next())
			{
				String[] row = new String[numCols];
				for (int i = 1; i <= numCols; i++)
				{
					if (blobColNumForHandler == i)
					{
						String colValue = null;
						// otherColNumForHandler stays -1 when the column is absent, so the handler
						// then gets a null colValue.
						if (otherColNumForHandler > 0)
							colValue = rs.getString(otherColNumForHandler);
						// getBinaryStream may return null for a SQL NULL, so the stream is closed
						// only when present.
						InputStream is = rs.getBinaryStream(i);
						row[i - 1] = blobContentHandler.newBlobContent(colValue, is);
						try
						{
							if (is != null)
								is.close();
						}
						catch (IOException e)
						{
							// no-op
					}
					}
					else
						row[i - 1] = rs.getString(i);
				}
				data.add(row);
			}
		}
		finally
		{
			if (rs != null)
				rs.close();
			if (statement != null)
				statement.close();
		}

		return data;
	}

	/**
	 * Run an SQL update statement.
	 * 
	 * @param connection - JDBC connection for running the statement.
	 * @param sql - SQL update statement to run.
	 */
	public static int runUpdateSQL(Connection connection, String sql) throws MetadataException, SQLException
	{
		PreparedStatement statement = null;
		int numRows = 0;
		try
		{
			statement = connection.prepareStatement(sql);
			numRows = statement.executeUpdate();
		}
		finally
		{
			if (statement != null)
				statement.close();
		}
		return numRows;
	}

	/**
	 * Runs a sequence of statements from the script.
	 * 
	 * @param connection - Connection under which executes SQL statements.
	 * @param schema - The schema in which each table of metadata repository sits.
	 * @param script - A list of SQL statements.
	 * @param ignoreErrors specifies whether to trap errors and record them in ignoredErrors. Otherwise, errors are rethrown; only a DB2
	 *            duplicate-object error is reported as a warning.
	 * @param ignoredErrors is a list containing all trapped errors. If ignoreErrors is false, this list is ignored.
	 * @param outputConsole is the end-user console. If ignoreErrors is true, this argument is ignored.
	 */
	public static void runScript(Connection connection, String schema, List<String> script, boolean ignoreErrors, List<Exception> ignoredErrors, PrintWriter outputConsole)
			throws IOException, SQLException, SchemaDoesNotExistException
	{
		Statement statement = null;
		// The product name is read before the null check on connection, so a null connection fails
		// here.
		String productName = connection.getMetaData().getDatabaseProductName().toUpperCase();
		if (schema != null && connection != null)
		{
			// Create the schema; the create fails if it already exists
			if (productName.contains("DB2") || productName.equals("AS") || productName.contains("DERBY"))
			{
				//run with/without schema
				try
				{
					statement = connection.createStatement();
					try
					{
						statement.executeUpdate("create schema " + schema);
					}
					catch (SQLException e)
					{
						String version = connection.getMetaData().getDatabaseProductVersion().toUpperCase();

						// These version patterns choose which DB2 for z/OS levels also set the SQL
						// id to the schema after a failed create; only those levels get it.
						if (version.startsWith("DSN08") || version.startsWith("DSN07") || version.matches("DSN09\\d\\d[0-4]") || version.matches("DSN10\\d\\d[0-1]"))
						{

							statement.execute("set current sqlid ='" + schema + "'");
						}
					}
					// This runs whether or not create schema succeeded.
					statement.executeUpdate("set current schema " + schema);
				}
				finally
				{
					if (statement != null)
						statement.close();
				}
			}
			else
			{
				if (productName.contains("ORACLE"))
				{
					statement = connection.createStatement();
					try
					{
						// On Oracle the schema must already exist; failure is reported as
						// SchemaDoesNotExistException.
						statement.executeUpdate("alter session set current_schema=" + schema);
					}
					catch (SQLException e)
					{
						String msg = Messages.getText("ERR_ORA_SET_SCHEMA_IBMPDQ", PossibleArgs.REPOSITORY_SCHEMA, schema);
						throw new SchemaDoesNotExistException(msg, e);
					}
					finally
					{
						if (statement != null)
							statement.close();
					}
				}
			}
		}

		/*
		 * Run the statements of the script
		 */
		statement = connection.createStatement();
		try
		{
			boolean msgPrinted = false;

			for (int i = 0; i < script.size(); i++)
			{
				try
				{
					// Each statement runs in turn and one failure does not stop the ones after it
					// unless it is rethrown.
					statement.execute(script.get(i));
				}
				catch (SQLException e)
				{
					// When errors are not ignored, DB2 -601 / 42710 is reported and the script goes
					// on; any other error is rethrown.
					if (!ignoreErrors)
					{
						String cause = e.getMessage();
						// DB2 reports that the object already exists; warn about multiple schemas
						if (productName.contains("DB2") && e.getErrorCode() == -601 && e.getSQLState().equals("42710"))
						{
							Logger l = Log.getLogger();
							boolean isLogging = (l != null) && l.isLoggable(Level.WARNING);

							String msg = cause + ". "; //$NON-NLS-1$
							if (isLogging)
							{
								l.logp(Level.WARNING, "SQLUtilities", "runScript", Messages.getText("MSG_CREATE_MULTIPLE_SCHEMAS")); //$NON-NLS-1$
								l.logp(Level.WARNING, "SQLUtilities", "runScript", msg); //$NON-NLS-1$ //$NON-NLS-2$
							}
							if (outputConsole != null)
							{
								if (!msgPrinted)
								{
									outputConsole.append(Messages.getText("MSG_CREATE_MULTIPLE_SCHEMAS")); //$NON-NLS-1$
									// The header is printed once; each later duplicate adds only
									// its own message line.
									msgPrinted = true;
								}
								outputConsole.append(newLine);
								outputConsole.append(msg);
							}
						}
						else
							throw e;
					}
					else if (ignoredErrors != null)
					{
						// Record and continue
						ignoredErrors.add(e);
					}

				}
			}
		}
		finally
		{
			statement.close();
		}
	}

	/**
	 * Prepare identifier and escaping the embedded quotes if necessary.
	 * 
	 * Check if an identifier contains the quote, or double-quote, if so, we double the quotes to escape them.
	 * 
	 * @param id
	 * @param quote single-character quote used by the database
	 * @return	The id enclosed in quotes, with embedded quotes doubled.
	 */
	public static String prepareIdentifierForSQLStatement(String id, String quote)
	{
		// The identifier string that will eventually be returned.
		StringBuilder sb = new StringBuilder();

		// An empty quote would fail at charAt(0) below; only longer quotes are rejected here.
		if (quote.length() > 1)
			throw new RuntimeException("Cannot handle a database quote of length > 1.  Quote=" + quote);

		// Quote the identifier string.
		sb.append(quote);

		// Characters of the identifier
		char[] chars = id.toCharArray();

		// Iterate through the identifier.
		for (char c : chars)
		{
			sb.append(c);
			// If any single quotes or double quotes are embedded, double them.
			if (quote.charAt(0) == c) // single-quote is 0x27, double-quote is 0x22
				sb.append(c);

		}

		// Close the quoted string.
		sb.append(quote);

		return sb.toString();
	}

	/**
	 * Removes comments from the list of SQL statements
	 * 
	 * @param inputStmts
	 * @return statements with comments removed; statements that were only comments are dropped
	 */
	public static List<String> removeSQLComments(List<String> inputStmts)
	{
		List<String> newList = new ArrayList<String>();

		for (String stmt : inputStmts)
		{
			// Get the index of any SQL-style comments
			int commentIndex = stmt.indexOf("--"); //$NON-NLS-1$
			// Everything from the first "--" is dropped, even when it sits inside a string
			// literal.
			if (commentIndex >= 0)
			{
				String newStmt = stmt.substring(0, commentIndex);
				if (newStmt.trim().length() > 0)
					newList.add(newStmt);
			}
			else
				newList.add(stmt);
		}

		return newList;
	}

	/**
	 * Converts a value to an Integer.
	 * 
	 * @param numb Object which is a Number value.
	 * @return Converted value as an Integer.
	 */
	static public Integer getIntegerFromNumber(Object numb)
	{
		Integer res = null;
		if (numb != null)
		{
			if (numb instanceof Integer)
				res = (Integer) numb;
			else if (numb instanceof Number)
				res = new Integer(((Number) numb).intValue());
		}
		return res;
	}

	/**
	 * Returns null for null input or for anything that is not a Date.
	 */
	public static Timestamp getTimestampFromObject(Object dat)
	{
		Timestamp res = null;
		if (dat != null)
		{
			if (dat instanceof Timestamp)
				res = (Timestamp) dat;
			else if (dat instanceof Date)
				res = new Timestamp(((Date) dat).getTime());
		}
		return res;
	}
}
