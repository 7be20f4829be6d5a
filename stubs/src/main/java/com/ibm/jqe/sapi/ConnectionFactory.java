package com.ibm.jqe.sapi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the query engine's connection factory; the engine itself is not rebuilt. Each
 * factory opens its own in-memory Apache Derby database. Its connections hand each statement to
 * Derby after turning every table function call TABLE(name(args)) in it into a call of a Derby
 * table function (see VirtualTableFunction) that reads the rows of the result-set class the
 * mapping (the protocol) names for it. The Derby function is declared once per result-set class
 * and literal arguments, with the columns of that class's own metadata; a value passed as a
 * parameter goes to Derby as a user-defined type of class java.lang.Object.
 */
public class ConnectionFactory {

	private static final AtomicInteger databases_ = new AtomicInteger();

	/** TABLE( [schema.] name ( args ) ) */
	private static final Pattern TABLE_FUNCTION = Pattern.compile(
			"\\bTABLE\\s*\\(\\s*(?:(\\w+)\\s*\\.\\s*)?(\\w+)\\s*\\(((?:[^()']|'(?:[^']|'')*')*)\\)\\s*\\)",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern NEXT_WORD = Pattern.compile("\\s*(\\w+)");

	/** Words that may follow a table reference that has no correlation name. */
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("WHERE", "GROUP", "HAVING", "ORDER",
			"UNION", "EXCEPT", "INTERSECT", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "NATURAL", "ON", "FETCH",
			"OFFSET", "FOR", "WITH"));

	private final VirtualTableMapping mapping_;
	private final String url_;
	private Connection ddlConnection_;
	private final Map<String, String> functions_ = new HashMap<String, String>();
	private final Map<String, String> types_ = new HashMap<String, String>();

	public ConnectionFactory(String protocol) {
		try {
			mapping_ = (VirtualTableMapping) Class.forName(protocol).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(protocol, e);
		}
		url_ = "jdbc:derby:memory:jqe" + databases_.incrementAndGet() + ";create=true";
	}

	public Connection getConnection() throws SQLException {
		final Connection connection = DriverManager.getConnection(url_);
		return (Connection) Proxy.newProxyInstance(ConnectionFactory.class.getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, method, args) -> {
					if ((method.getName().equals("prepareStatement") || method.getName().equals("prepareCall"))) {
						args[0] = rewrite((String) args[0]);
					}
					try {
						return method.invoke(connection, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	/**
	 * @return the SQL with each table function call replaced by the call of its Derby function,
	 *         which takes the result-set class name as first argument
	 */
	synchronized String rewrite(String sql) throws SQLException {
		Matcher matcher = TABLE_FUNCTION.matcher(sql);
		StringBuffer result = new StringBuffer();
		int tables = 0;
		while (matcher.find()) {
			String schema = matcher.group(1) == null ? "APP" : matcher.group(1).toUpperCase();
			String className = mapping_.getVirtualTableClassName(schema, matcher.group(2).toUpperCase(), true);
			String call = "TABLE(" + declareFunction(className, matcher.group(3)) + "('" + className + "',"
					+ matcher.group(3) + "))";
			Matcher word = NEXT_WORD.matcher(sql).region(matcher.end(), sql.length());
			if (!word.lookingAt() || KEYWORDS.contains(word.group(1).toUpperCase())) {
				call += " AS JQE_C" + (++tables); // Derby needs a correlation name
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(call));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/**
	 * Declares the Derby function for a result-set class and the arguments given to it, once.
	 * The columns come from the metadata of an instance made with these literals and no
	 * collection.
	 */
	private String declareFunction(String className, String argumentList) throws SQLException {
		List<String> arguments = splitArguments(argumentList);
		String key = className + arguments;
		String function = functions_.get(key);
		if (function != null) {
			return function;
		}
		StringBuilder parameters = new StringBuilder("V VARCHAR(32672)");
		Object[] values = new Object[arguments.size()];
		for (int i = 0; i < values.length; i++) {
			String argument = arguments.get(i);
			if (argument.equals("?")) {
				parameters.append(", P" + i + " " + declareType("java.lang.Object"));
			} else if (argument.startsWith("'")) {
				values[i] = argument.substring(1, argument.length() - 1).replace("''", "'");
				parameters.append(", P" + i + " VARCHAR(32672)");
			} else {
				throw new SQLException("Table function arguments must be ? or string literals: " + argumentList);
			}
		}
		ResultSet rows = VirtualTableFunction.instantiate(className, values);
		ResultSetMetaData metaData = rows.getMetaData();
		StringBuilder columns = new StringBuilder();
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			columns.append(i > 1 ? ", \"" : "\"").append(metaData.getColumnName(i).toUpperCase()).append("\" ")
					.append(columnType(metaData, i));
		}
		function = "JQE_F" + (functions_.size() + 1);
		execute("CREATE FUNCTION " + function + "(" + parameters + ") RETURNS TABLE (" + columns
				+ ") LANGUAGE JAVA PARAMETER STYLE DERBY_JDBC_RESULT_SET NO SQL EXTERNAL NAME '"
				+ VirtualTableFunction.class.getName() + ".open'");
		functions_.put(key, function);
		return function;
	}

	private String columnType(ResultSetMetaData metaData, int column) throws SQLException {
		switch (metaData.getColumnType(column)) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			return "VARCHAR(32672)";
		case Types.BIT:
		case Types.BOOLEAN:
			return "BOOLEAN";
		case Types.TINYINT:
		case Types.SMALLINT:
			return "SMALLINT";
		case Types.INTEGER:
			return "INTEGER";
		case Types.BIGINT:
			return "BIGINT";
		case Types.REAL:
			return "REAL";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "DOUBLE";
		case Types.DECIMAL:
		case Types.NUMERIC:
			return "DECIMAL(31," + Math.max(0, Math.min(31, metaData.getScale(column))) + ")";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return "VARCHAR(32672) FOR BIT DATA";
		case Types.DATE:
			return "DATE";
		case Types.TIME:
			return "TIME";
		case Types.TIMESTAMP:
			return "TIMESTAMP";
		case Types.BLOB:
			return "BLOB";
		case Types.CLOB:
			return "CLOB";
		default:
			return declareType(metaData.getColumnClassName(column));
		}
	}

	/** Declares the Derby user-defined type for a Java class, once. */
	private String declareType(String javaClassName) throws SQLException {
		String type = types_.get(javaClassName);
		if (type == null) {
			type = "JQE_T" + (types_.size() + 1);
			execute("CREATE TYPE " + type + " EXTERNAL NAME '" + javaClassName + "' LANGUAGE JAVA");
			types_.put(javaClassName, type);
		}
		return type;
	}

	/** Runs DDL on a connection of its own that commits each statement. */
	private void execute(String ddl) throws SQLException {
		if (ddlConnection_ == null) {
			ddlConnection_ = DriverManager.getConnection(url_);
		}
		Statement statement = ddlConnection_.createStatement();
		try {
			statement.execute(ddl);
		} finally {
			statement.close();
		}
	}

	/** Splits at the commas outside string literals. */
	private static List<String> splitArguments(String argumentList) {
		List<String> arguments = new ArrayList<String>();
		boolean inLiteral = false;
		int start = 0;
		for (int i = 0; i <= argumentList.length(); i++) {
			if (i == argumentList.length() || (argumentList.charAt(i) == ',' && !inLiteral)) {
				arguments.add(argumentList.substring(start, i).trim());
				start = i + 1;
			} else if (argumentList.charAt(i) == '\'') {
				inLiteral = !inLiteral;
			}
		}
		return arguments;
	}
}
