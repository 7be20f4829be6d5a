package zero.data.groovy;

import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;

import groovy.lang.Closure;
import groovy.lang.GString;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import zero.core.logging.LogHelper;
import zero.data.spi.StatementProvider;

/**
 * This manager extends the standard java manager adding convenience methods that are Groovier via closures and GStrings.
 * Groovy closures make transaction handling cleaner.  GString support in many important locations hides the use of used PreparedStatements.
 * 
 */
public class Manager extends zero.data.Manager {
	/**
	 * Provides a standard way of tracing the location of log messages.
	 */
	private static String CLASS_NAME = Manager.class.getCanonicalName();
	/**
	 * Provides a way of managing our logs through a central location.
	 */
	private static final Logger logger = Logger.getLogger(CLASS_NAME, "zero.data.messages");
	
	/**
	 * Construct using an already instantiated connection object.
	 * 
	 * @param _connection the connection object to retrieve and store data with.
	 */
	public Manager(Connection _connection) {
		super(_connection);
	}

	/**
	 * Construct using a data source object.  This constructor does not involve a statement provider by default.
	 * 
	 * @param _dataSource the datasource from which to get connections from.
	 */
	public Manager(DataSource _dataSource)
	{
		super(_dataSource);
	}
	
	/**
	 * Construct using an already instantiated connection object and its associated statement provider.
	 * 
	 * @param _connection the connection object to retrieve and store data with.
	 * @param statementProvider the statement provider that will fire before the statement get's executed
	 */
	public Manager(Connection _connection, StatementProvider statementProvider)
	{
		super(_connection, statementProvider);
	}
	
	/**
	 * Construct using a data source and a statement provider object.
	 * 
	 * @param _dataSource the datasource from which to get connections from.
	 * @param statementProvider the statement provider that will fire before the statement get's executed
	 */
	public Manager(DataSource _dataSource, StatementProvider statementProvider)
	{
		super(_dataSource, statementProvider);
	}

	
	/**
	 * This returns this instance typed as the base manager, so callers can reach the base
	 * zero.data.Manager API directly.
	 */
	public zero.data.Manager getBackingManager() {
		return this;
	}
	
	/** A key function.  You should construct Manager instances using this method along with preregistered database keys.
	 * 
	 * @param _databaseKey an identifier that references database datasource resources.
	 * @return an instance of this manager oriented around the database requested.
	 */
	public static Manager create(String _databaseKey) {
		final String METHOD_NAME = "create";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME);
		}
		
		DataSourceAndStatementProvider instanceData = getDataSourceAndStatementProvider(_databaseKey);

		Manager manager = new Manager(instanceData.getDataSource(), instanceData.getStatementProvider());
		
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, manager);
		}
		
		return manager;
	}
	
	/**
	 * Retrieves a single connection and executes all database actions involved in this one closure.
	 * If a transaction cannot be completed, all work is rolled back.
	 * TODO: Establish a property to control map key case.
	 * 
	 * @param _work the work to run within the transaction.
	 * @param args closure arguments.
	 * @return the value returned by the executing closure
	 * @throws Exception if anything goes wrong with database or object overhead, it is reported via an exception.
	 */
	public Object inTransaction(Closure _work, Object... args) throws Exception {
		final String METHOD_NAME = "inTransaction";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, _work);
		}
		
		// A null isolation level is passed on to the base class, which applies its default.
		Object result = inTransaction(null, _work, args);
		
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
		
		return result;
	}
	
	/**
	 * Retrieves a single connection and executes all database actions involved in this one closure.
	 * If a transaction cannot be completed, all work is rolled back.
	 * TODO: Establish a property to control map key case.
	 * 
	 * @param _isolationLevel the transaction isolation level to use, or null for the default.
	 * @param _work the work to run within the transaction.
	 * @param args closure arguments.
	 * @return the value returned by the executing closure
	 * @throws Exception if anything goes wrong with database or object overhead, it is reported via an exception.
	 */
	public Object inTransaction(Integer _isolationLevel, Closure _work, Object... args) throws Exception {
		final String METHOD_NAME = "inTransaction";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, _work);
		}
		
		// The closure and its arguments are wrapped so the base transaction logic can run them;
		// the closure's return value becomes the result.
		ClosureValueLocalTransaction tx = new ClosureValueLocalTransaction(_work, args);
		Object result = super.inTransaction(_isolationLevel, tx);
		
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
		
		return result;
	}
	
	/**
	 * Iterates over all the rows in a resultset and calls a provided closure with each returned data row.
	 * 
	 * @param _sqlGString the SQL with parameters; It is used to construct a Map<String, Object> (or JSON) object per row.
	 * @param _parameters	the values that replace the parameter markers in the sql.
	 * @param _closure	the code to run with each row of data retrieved as a map.
	 */
	public void eachRow(final String _sqlGString, final List<Map<String, Object>> _parameters, final Closure _closure) {
		final String METHOD_NAME = "eachRow";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sqlGString, _parameters, _closure});
		}

		// Every row is loaded into a list before the closure is first called, so the whole result
		// is held in memory. The declared List<Map> parameter type is only passed on as a flat
		// Object array.
		List<Map<String, Object>> results = super.queryList(_sqlGString, _parameters.toArray());
		
		for(Map<String, Object> row : results) {
			_closure.call(row);
		}

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}
	
	/**
	 * Iterates over all the rows in a resultset and calls a provided closure with each returned data row.
	 * 
	 * @param _sqlGString the SQL with parameters; It is used to construct a Map<String, Object> (or JSON) object per row.
	 * @param _closure	the code to run with each row of data retrieved as a map.
	 */
	public void eachRow(final String _sqlGString, final Closure _closure) {
		final String METHOD_NAME = "eachRow";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sqlGString, _closure});
		}

		// The closure runs once per row, in result order, after the query has finished; an
		// exception from the closure stops the remaining rows.
		List<Map<String, Object>> results = super.queryList(_sqlGString);
		
		for(Map<String, Object> row : results) {
			_closure.call(row);
		}

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	/**
	 * Iterates over all the rows in a resultset and calls a provided closure with each returned data row.
	 * TODO: Establish a property to control map key case.
	 * 
	 * @param _sqlGString the SQL with parameters; It is used to construct a Map<String, Object> (or JSON) object per row.
	 * @param _closure	the code to run with each row of data retrieved as a map.
	 */
	public void eachRow(final GString _sqlGString, final Closure _closure) {
		final String METHOD_NAME = "eachRow";
		
		if(logger.isLoggable(Level.FINER)){
			// Only the hash code is logged, not the text, so the embedded values do not appear in
			// the trace.
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sqlGString.hashCode(), _closure});
		}
		
		// build our parameter array.
		Object[] parameters = _sqlGString.getValues();
		// extract the values out of the sql string.
		String sql = extractParameters(_sqlGString, parameters);
		// expand any composite type variables into the parameter stream.
		parameters = expandParameters(parameters);

		// The rebuilt SQL contains only "?" markers, and the values are bound separately, never
		// spliced into the text.
		List<Map<String, Object>> results = super.queryList(sql, parameters);
		
		for(Map<String, Object> row : results) {
			_closure.call(row);
		}

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}
	
	/**
	 * Retrieve a collection of objects and perform conditional or aggregate operations on the full set.
	 * @param <T> the type of object that the return value will be.
	 * 
	 * @param _sql the sql to retrieve data with.
	 * @param _closure the handler that processes the full result.
	 * @param _args the values that replace the parameter markers in the sql.
	 * @return the value produced by the handler.
	 */
	public <T> T query(final String _sql, final ResultHandler<T> _closure, 
			final List<Object> _args)
	{
		final String METHOD_NAME = "query";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _closure, _args});
		}
		
	    // toArray may replace the list with its first element when that element is an array; see
	    // toArray.
	    Object[] params = toArray(_args);
		T result = super.query(_sql, _closure, params);

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
		
	}
	
	/**
	 * Retrieve a collection of objects and perform conditional or aggregate operations on the full set.
	 * @param <T> the type of object that the return value will be.
	 * 
	 * @param _sql the sql to retrieve data with.
	 * @param _closure the handler that processes the full result.
	 * @return the value produced by the handler.
	 */
	public <T> T query(final String _sql, final ResultHandler<T> _closure) 
	{
		final String METHOD_NAME = "query";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _closure});
		}
		
		// toArray(null) yields an empty array, so the statement runs with no bound values.
		T result = super.query(_sql, _closure, toArray(null));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
	}
	
	/**
	 * Retrieve a collection of objects and perform conditional or aggregate operations on the full set.
	 * @param <T> the type of object that the return value will be.
	 * 
	 * @param _sql the sql with embedded parameters to retrieve data with.
	 * @param _closure the handler that processes the full result.
	 * @return the value produced by the handler.
	 */
	public <T> T query(final GString _sql, final ResultHandler<T> _closure)
	{
		final String METHOD_NAME = "query";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql.hashCode(), _closure});
		}
		
		// build our parameter array.
		Object[] parameters = _sql.getValues();
		// extract the values out of the sql string.
		String sql = extractParameters(_sql, parameters);
		// expand any composite type variables into the parameter stream.
		parameters = expandParameters(parameters);

		T result = super.query(sql, _closure, parameters);

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
	}
	
	/**
	 * Query the database based on sql with no arguments, and return the result object as an array.
	 * TODO: Establish a tool for managing map key case.
	 * 
	 * @param _sql the query statement to get data with
	 * @return an array of Maps that can be used to construct JSON objects.
	 */
	public Map<String, Object>[] queryArray(final String _sql)
	{
		final String METHOD_NAME = "queryArray";

		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, _sql);
		}

		Map<String, Object>[] result = super.queryArray(_sql, toArray(null));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}

		return result;
	}
	
	/**
	 * Query the database based on sql with embedded parameters, and return the result object as an array.
	 * TODO: Establish a tool for managing map key case.
	 * 
	 * @param _sql the query statement to get data with
	 * @return an array of Maps that can be used to construct JSON objects.
	 */
	public Map<String, Object>[] queryArray(final GString _sql)
	{
		final String METHOD_NAME = "queryArray";

		if(logger.isLoggable(Level.FINER)){
			// Only a placeholder is logged, so the GString's values stay out of the trace.
			logger.entering(CLASS_NAME, METHOD_NAME, "GString");
		}

		// build our parameter array.
		Object[] parameters = _sql.getValues();
		// extract the values out of the sql string.
		String sql = extractParameters(_sql, parameters);
		// expand any composite type variables into the parameter stream.
		parameters = expandParameters(parameters);

		Map<String, Object>[] result = super.queryArray(sql, parameters);

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
		
		return result;
	}

	/**
	 * Query the database based on sql, and return the result object as an array.
	 * TODO: Establish a tool for managing map key case.
	 * 
	 * @param _sql the query statement to get data with
	 * @param _parameters a list of parameters that can replace question marks in the _sql statement 
	 * @return an array of Maps that can be used to construct JSON objects.
	 */
	public Map<String, Object>[] queryArray(final String _sql
			, final List<Object> _parameters)	
	{
		final String METHOD_NAME = "queryArray";

		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _parameters});
		}

		Map<String, Object>[] result = super.queryArray(_sql, toArray(_parameters));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}

		return result;
	}
	
	/**
	 * Query the database based on sql, and return the result as an array.
	 * @param <T>
	 * 
	 * @param _sql the query statement to get data with
	 * @param _beanClass the name of a class representing a java bean.
	 * @return an array of the provided type.
	 */
	public <T> T[] queryArray(final String _sql, final Class<T> _beanClass) 	
	{
		final String METHOD_NAME = "queryArray";

		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _beanClass});
		}

		T[] result = super.queryArray(_sql, _beanClass, toArray(null));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}

		return result;
	}
	
	/**
	 * Query the database based on sql with embedded parameters, and return the result as an array of beans.
	 * @param <T>
	 * 
	 * @param _gsql the query statement to get data with
	 * @param _beanClass the name of a class representing a java bean.
	 * @return an array of the provided type.
	 */
	public <T> T[] queryArray(final GString _gsql, final Class<T> _beanClass) 	
	{
		final String METHOD_NAME = "queryArray";

		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, "GString");
		}

		// build our parameter array.
		Object[] parameters = _gsql.getValues();
		// extract the values out of the sql string.
		String sql = extractParameters(_gsql, parameters);
		// expand any composite type variables into the parameter stream.
		parameters = expandParameters(parameters);

		T[] result = super.queryArray(sql, _beanClass, parameters);

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}

		return result;
	}
	
	/**
	 * Query the database based on sql, and return the result as an array of Objects per row.
	 * @param <T>
	 * 
	 * @param _sql the query statement to get data with
	 * @param _beanClass the name of a class representing a java bean.
	 * @param _parameters a list of parameters that can replace question marks in the _sql statement
	 * @return an array of the provided type.
	 */
	public <T> T[] queryArray(final String _sql, final Class<T> _beanClass, final List<Object> _parameters) 	{
		final String METHOD_NAME = "queryArray";

		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _beanClass, _parameters});
		}

		T[] result = super.queryArray(_sql, _beanClass, toArray(_parameters));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}

		return result;
	}
	
	/**
	 * Query the database based on sql, and return the result as an array.
	 * @param <T>
	 * 
	 * @param _sql the query statement to get data with
	 * @param _closure this handler will run on each row of data returned by a query.
	 * @return an array of the provided type.
	 */
	public <T> T[] queryArray(final String _sql, final RowHandler<T> _closure) {
		final String METHOD_NAME = "queryArray";

		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _closure});
		}

		T[] result = super.queryArray(_sql, _closure, toArray(null));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}

		return result;
	}

	/**
	 * Query the database based on sql with embedded parameters, and return the result as an array.
	 * @param <T> the type of object that the return value will be.
	 * 
	 * @param _gsql the query statement to get data with
	 * @param _closure this handler will run on each row of data returned by a query.
	 * @return an array of the provided type.
	 */
	public <T> T[] queryArray(final GString _gsql, final RowHandler<T> _closure) {
		final String METHOD_NAME = "queryArray";

		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, "GString");
		}

		// build our parameter array.
		Object[] parameters = _gsql.getValues();
		// extract the values out of the sql string.
		String sql = extractParameters(_gsql, parameters);
		// expand any composite type variables into the parameter stream.
		parameters = expandParameters(parameters);

		T[] result = super.queryArray(sql, _closure, parameters);

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}

		return result;
	}
	
	/**
	 * Query the database based on sql, and return the result as an array.
	 * @param <T> the type of object that the return value will be.
	 * 
	 * @param _sql the query statement to get data with
	 * @param _closure this handler will run on each row of data returned by a query.
	 * @param _parameters a list of parameters that can replace question marks in the _sql statement
	 * @return an array of the provided type.
	 */
	public <T> T[] queryArray(final String _sql, final RowHandler<T> _closure, final List<Object> _parameters) {
		final String METHOD_NAME = "queryArray";

		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _closure, _parameters});
		}

		T[] result = super.queryArray(_sql, _closure, toArray(_parameters));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}

		return result;
	}

	/**
	 * Query the database based on sql, and return the result as a Map in which each key is a column name.
	 * The map returned treats columns in a case insensitive manner.
	 * TODO: Establish a tool for managing map key case.
	 * 
	 * @param _sql the query statement to get data with
	 * @param _parameters a list of parameters that can replace question marks in the _sql statement
	 * @return a Map in which each key is a column name.
	 */
	public Map<String, Object> queryFirst(final String _sql, final List<Object> _parameters) {
		final String METHOD_NAME = "queryFirst";

		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _parameters});
		}

		// Unlike the other overloads, this one returns without logging a FINER exit.
		return super.queryFirst(_sql, toArray(_parameters));
	}

	/**
	 * Query the database based on sql, and return the first row as a Map in which each key is a column name.
	 * The map returned treats columns in a case insensitive manner.
	 * TODO: Establish a tool for managing map key case.
	 * 
	 * @param _sql the query statement to get data with
	 * @return a Map in which each key is a column name.
	 */
	public Map<String, Object> queryFirst(final String _sql) {
		final String METHOD_NAME = "queryFirst";

		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, _sql);
		}

		Map<String, Object> result = super.queryFirst(_sql, toArray(null));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}

		return result;
	}

	/**
	 * Query the database based on sql with embedded parameters, and return the first row as a Map in which each key is a column name.
	 * The map returned treats columns in a case insensitive manner.
	 * 
	 * @param _gsql the query statement to get data with
	 * @return a Map in which each key is a column name.
	 */
	public Map<String, Object> queryFirst(final GString _gsql) {
		final String METHOD_NAME = "queryFirst";

		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, "GString");
		}

		// build our parameter array.
		Object[] parameters = _gsql.getValues();
		// extract the values out of the sql string.
		String sql = extractParameters(_gsql, parameters);
		// expand any composite type variables into the parameter stream.
		parameters = expandParameters(parameters);

		Map<String, Object> result = super.queryFirst(sql, parameters);

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}

		return result;
	}

	/**
	 * Query the database based on sql, and return the first row as a bean instance.
	 * @param <T> the type of object that the return value will be.
	 * 
	 * @param _sql the query statement to get data with
	 * @param _parameters a list of parameters that can replace question marks in the _sql statement
	 * @param _beanClass the name of a class representing a java bean.
	 * @return a bean instance of the provided type.
	 */
	public <T> T queryFirst(final String _sql, final Class<T> _beanClass, final List<Object> _parameters) {
		final String METHOD_NAME = "queryFirst";

		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _beanClass, _parameters});
		}

		T result = super.queryFirst(_sql, _beanClass, toArray(_parameters));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}

		return result;
	}

	/**
	 * Query the database based on sql, and return the first row as a bean instance.
	 * @param <T> the type of object that the return value will be.
	 * 
	 * @param _sql the query statement to get data with
	 * @param _beanClass the name of a class representing a java bean.
	 * @return a bean instance of the provided type.
	 */
	public <T> T queryFirst(final String _sql, final Class<T> _beanClass) {
		final String METHOD_NAME = "queryFirst";

		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _beanClass});
		}

		T result = super.queryFirst(_sql, _beanClass, toArray(null));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}

		return result;
	}

	/**
	 * Query the database based on sql with embedded parameters, and return the first row as a bean instance.
	 * @param <T> the type of object that the return value will be.
	 * 
	 * @param _gsql the query statement to get data with
	 * @param _beanClass the name of a class representing a java bean.
	 * @return a bean instance of the provided type.
	 */
	public <T> T queryFirst(final GString _gsql, final Class<T> _beanClass) {
		final String METHOD_NAME = "queryFirst";

		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, "GString");
		}

		// build our parameter array.
		Object[] parameters = _gsql.getValues();
		// extract the values out of the sql string.
		String sql = extractParameters(_gsql, parameters);
		// expand any composite type variables into the parameter stream.
		parameters = expandParameters(parameters);

		T result = super.queryFirst(sql, _beanClass, parameters);


		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}

		return result;
	}

	/**
	 * Query the database based on sql, and return the first row as handled by a provided row handler.
	 * @param <T> the type of object that the return value will be.
	 * 
	 * @param _sql the sql to retrieve data with and cast each row into an object.
	 * @param _closure the handler that will receive the row.
	 * @param _parameters a list of parameters that can replace question marks in the _sql statement
	 * @return the object built by the handler from the first row.
	 */
	public <T> T queryFirst(final String _sql, final RowHandler<T> _closure,
			final List<Object> _parameters) 
	{
		final String METHOD_NAME = "queryFirst";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _closure, _parameters});
		}
		
		T result = super.queryFirst(_sql, _closure, toArray(_parameters));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
		
	}
	
	/**
	 * Query the database based on sql, and return the first row as handled by a provided row handler.
	 * @param <T> the type of object that the return value will be.
	 * 
	 * @param _sql the sql to retrieve data with and cast each row into an object.
	 * @param _closure the handler that will receive the row.
	 * @return the object built by the handler from the first row.
	 */
	public <T> T queryFirst(final String _sql, final RowHandler<T> _closure) 
	{
		final String METHOD_NAME = "queryFirst";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _closure});
		}
		
		T result = super.queryFirst(_sql, _closure, toArray(null));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
	}
	
	/**
	 * Query the database based on sql with embedded parameters, and return the first row as handled by a provided row handler.
	 * @param <T> the type of object that the return value will be.
	 * 
	 * @param _gsql the sql to retrieve data with and cast each row into an object.
	 * @param _closure the handler that will receive the row.
	 * @return the object built by the handler from the first row.
	 */
	public <T> T queryFirst(final GString _gsql, final RowHandler<T> _closure)
	{
		final String METHOD_NAME = "queryFirst";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, "GString");
		}
		
		// build our parameter array.
		Object[] parameters = _gsql.getValues();
		// extract the values out of the sql string.
		String sql = extractParameters(_gsql, parameters);
		// expand any composite type variables into the parameter stream.
		parameters = expandParameters(parameters);
		
		T result = super.queryFirst(sql, _closure, parameters);

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
	}

	/**
	 * Create an iterator that allows one line of data to be processed at a time during iteration.
	 * This should be better with memory when you are relying on the database for paging.
	 * TODO: Establish a tool for managing map key case.
	 * 
	 * @param _sql the query statement to get data with
	 * @param _parameters a list of parameters that can replace question marks in the _sql statement
	 * @return an iterator over the rows as maps
	 */
	public Iterator<Map<String, Object>> queryIterator(final String _sql, final List<Object> _parameters) {
		
		final String METHOD_NAME = "queryIterator";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _parameters});
		}
		
		// The iterator is returned still open; rows are read from the database as it advances.
		Iterator<Map<String, Object>> result = super.queryIterator(_sql, toArray(_parameters));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
		
	}
	
	/**
	 * Create an iterator that allows one line of data to be processed at a time during iteration.
	 * This should be better with memory when you are relying on the database for paging.
	 * TODO: Establish a tool for managing map key case.
	 * 
	 * @param _sql the query statement with embedded parameters
	 * @return an iterator over the rows as maps
	 */
	public Iterator<Map<String, Object>> queryIterator(final GString _sql) {
		final String METHOD_NAME = "queryIterator";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, "GString");
		}
		
		// build our parameter array.
		Object[] parameters = _sql.getValues();
		// extract the values out of the sql string.
		String sql = extractParameters(_sql, parameters);
		// expand any composite type variables into the parameter stream.
		parameters = expandParameters(parameters);
		
		Iterator<Map<String, Object>> result = super.queryIterator(sql, parameters);

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
		
	}

	/**
	 * Create an iterator that allows one line of data to be processed at a time during iteration.
	 * This should be better with memory when you are relying on the database for paging.
	 * @param <T> the type of object that the return value will be.
	 * 
	 * @param _sql the query statement to get data with
	 * @param _beanClass the class that each row of data will turn into
	 * @param _parameters a list of parameters that can replace question marks in the _sql statement
	 * @return an iterator over the rows as beans
	 */
	public <T> Iterator<T> queryIterator(final String _sql, final Class<T> _beanClass, final List<Object> _parameters) {
		final String METHOD_NAME = "queryIterator";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _beanClass, _parameters});
		}
		
		Iterator<T> result = super.queryIterator(_sql, _beanClass, toArray(_parameters));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
		
	}
	
	/**
	 * Create an iterator that allows one line of data to be processed at a time during iteration.
	 * This should be better with memory when you are relying on the database for paging.
	 * @param <T> the type of object that the return value will be.
	 * 
	 * @param _sql the query statement with embedded parameters
	 * @param _beanClass the class that each row of data will turn into
	 * @return an iterator over the rows as beans
	 */
	public <T> Iterator<T> queryIterator(final GString _sql, final Class<T> _beanClass) 	{
		final String METHOD_NAME = "queryIterator";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, "GString");
		}
		
		// build our parameter array.
		Object[] parameters = _sql.getValues();
		// extract the values out of the sql string.
		String sql = extractParameters(_sql, parameters);
		// expand any composite type variables into the parameter stream.
		parameters = expandParameters(parameters);		
		
		Iterator<T> result = super.queryIterator(sql, _beanClass, parameters);

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
		
	}
	
	/**
	 * Create an iterator that allows one line of data to be processed at a time during iteration.
	 * This should be better with memory when you are relying on the database for paging.
	 * @param <T> the type of object that the return value will be.
	 * 
	 * @param _sql the query statement to get data with
	 * @param _closure the handler that turns each row into an object
	 * @param _parameters a list of parameters that can replace question marks in the _sql statement
	 * @return an iterator over the handled rows
	 */
	public <T> Iterator<T> queryIterator(final String _sql, final RowHandler<T> _closure, final List<Object> _parameters) {
		final String METHOD_NAME = "queryIterator";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _closure, _parameters});
		}
		
		Iterator<T> result = super.queryIterator(_sql, _closure, toArray(_parameters));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
		
	}
	
	/**
	 * Create an iterator that allows one line of data to be processed at a time during iteration.
	 * This should be better with memory when you are relying on the database for paging.
	 * @param <T> the type of object that the return value will be.
	 * 
	 * @param _sql the query statement with embedded parameters
	 * @param _closure the handler that turns each row into an object
	 * @return an iterator over the handled rows
	 */
	public <T> Iterator<T> queryIterator(final GString _sql, final RowHandler<T> _closure) 
	{
		final String METHOD_NAME = "queryIterator";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, "GString");
		}
		
		// build our parameter array.
		Object[] parameters = _sql.getValues();
		// extract the values out of the sql string.
		String sql = extractParameters(_sql, parameters);
		// expand any composite type variables into the parameter stream.
		parameters = expandParameters(parameters);
		
		Iterator<T> result = super.queryIterator(sql, _closure, parameters);

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
		
	}
	
	/**
	 * Get a list of result maps where each map can contain multiple key/value pairs for the result set for any given row.
	 * Each map contains columns referenced by name (appears to be case insensitive).
	 * TODO: Establish a tool for managing map key case.
	 * 
	 * @param _sql the sql to run
	 * @param _parameters the argument list to replace the _sql parameters.
	 * @return a list of maps
	 */
	public List<Map<String, Object>> queryList(final String _sql, final List<Object> _parameters)
	{
		final String METHOD_NAME = "queryList";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _parameters});
		}
		
		List<Map<String, Object>> result = super.queryList(_sql, toArray(_parameters));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
		
	}

	/**
	 * Get a list of result maps where each map contains multiple key/value pairs for the result set for any given row.
	 * Each map contains columns referenced by name (appears to be case insensitive).
	 * TODO: Establish a tool for managing map key case.
	 * 
	 * @param _sql the sql to run
	 * @return a list of maps
	 */
	public List<Map<String, Object>> queryList(final String _sql)	
	{
		final String METHOD_NAME = "queryList";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, _sql);
		}
		
		List<Map<String, Object>> result = super.queryList(_sql);

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
		
	}

	/**
	 * Get a list of result maps where each map contains multiple key/value pairs for the result set for any given row.
	 * Each map contains columns referenced by name (appears to be case insensitive).
	 * TODO: Establish a tool for managing map key case.
	 * 
	 * @param _sql the sql to run
	 * @return a list of maps
	 */
	public List<Map<String, Object>> queryList(final GString _sql)
	{
		final String METHOD_NAME = "queryList";

		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, "GString");
		}

		// build our parameter array.
		Object[] parameters = _sql.getValues();
		// extract the values out of the sql string.
		String sql = extractParameters(_sql, parameters);
		// expand any composite type variables into the parameter stream.
		parameters = expandParameters(parameters);

		List<Map<String, Object>> result = super.queryList(sql, parameters);

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}

		return result;
	}

	/**
	 * Retrieve a collection of objects.
	 * @param <T> the type of object that the return value will be.
	 * 
	 * @param _sql the sql to run
	 * @param _beanClass the class that each row of data will turn into
	 * @param _parameters the argument list to replace the _sql parameters.
	 * @return A list of objects (java beans) containing the data returned from the associated query.
	 */
	public <T> List<T> queryList(final String _sql, final Class<T> _beanClass, 
			final List<Object> _parameters) 	
	{
		final String METHOD_NAME = "queryList";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _beanClass, _parameters});
		}

		List<T> result = super.queryList(_sql, _beanClass, toArray(_parameters));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
		
	}
	
	/**
	 * Retrieve a collection of objects.
	 * @param <T> the type of object that the return value will be.
	 * 
	 * @param _sql the sql to run
	 * @param _beanClass the class that each row of data will turn into
	 * @return A list of objects (java beans) containing the data returned from the associated query.
	 */
	public <T> List<T> queryList(final String _sql, final Class<T> _beanClass)
	{
		final String METHOD_NAME = "queryList";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _beanClass});
		}

		List<T> result = super.queryList(_sql, _beanClass, toArray(null));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
		
	}

	
	/**
	 * Retrieve a collection of objects.
	 * @param <T> the type of object that the return value will be.
	 * 
	 * @param _sql the sql with embedded parameters to run
	 * @param _beanClass the class that each row of data will turn into
	 * @return A list of objects (java beans) containing the data returned from the associated query.
	 */
	public <T> List<T> queryList(final GString _sql, final Class<T> _beanClass) 
	{
		final String METHOD_NAME = "queryList";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, "GString");
		}
		
		// build our parameter array.
		Object[] parameters = _sql.getValues();
		// extract the values out of the sql string.
		String sql = extractParameters(_sql, parameters);
		// expand any composite type variables into the parameter stream.
		parameters = expandParameters(parameters);
		
		List<T> result = super.queryList(sql, _beanClass, parameters);

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
		
	}
	
	/**
	 * Retrieve a collection of objects and perform conditional or aggregate operations on the full set.
	 * @param <T> the type of object that the return value will be.
	 * 
	 * @param _sql the sql to retrieve data with and cast each row into an object.
	 * @param _closure the handler that will receive each row.
	 * @param _parameters the argument list to replace the _sql parameters.
	 * @return A list of the objects built by the handler.
	 */
	public <T> List<T> queryList(final String _sql, final RowHandler<T> _closure, 
			final List<Object> _parameters)
	{
		final String METHOD_NAME = "queryList";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _closure, _parameters});
		}
		
		List<T> result = super.queryList(_sql, _closure, toArray(_parameters));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
		
	}
	
	/**
	 * Retrieve a collection of objects and perform conditional or aggregate operations on the full set.
	 * @param <T> the type of object that the return value will be.
	 * 
	 * @param _sql the sql to retrieve data with and cast each row into an object.
	 * @param _closure the handler that will receive each row.
	 * @return A list of the objects built by the handler.
	 */
	public <T> List<T> queryList(final String _sql, final RowHandler<T> _closure) 
	{
		final String METHOD_NAME = "queryList";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _closure});
		}
		
		List<T> result = super.queryList(_sql, _closure, toArray(null));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
	}
	
	/**
	 * Retrieve a collection of objects and perform conditional or aggregate operations on the full set.
	 * @param <T> the type of object that the return value will be.
	 * 
	 * @param _sql the sql with embedded parameters to retrieve data with.
	 * @param _closure the handler that will receive each row.
	 * @return A list of the objects built by the handler.
	 */
	public <T> List<T> queryList(final GString _sql, final RowHandler<T> _closure)
	{
		final String METHOD_NAME = "queryList";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, "GString");
		}
		
		// build our parameter array.
		Object[] parameters = _sql.getValues();
		// extract the values out of the sql string.
		String sql = extractParameters(_sql, parameters);
		// expand any composite type variables into the parameter stream.
		parameters = expandParameters(parameters);
		
		List<T> result = super.queryList(sql, _closure, parameters);

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
	}

	/**
	 * Query data in a non-streaming mode.  Ideally, if you use this you should close the returned resultset.
	 * If you are going to use this in a web application, we suggest you review load balancing considerations.
	 * 
	 * @param _sql the query to search the database with
	 * @param _parameters the arguments that will replace any parameters (question marks) embedded in the query
	 * @return returns a cursor over a resultset
	 */
	public ResultSet queryResults(final String _sql, final List<Object> _parameters) {
		final String METHOD_NAME = "queryResults";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _parameters});
		}
		
		// The ResultSet stays open after this returns; the caller is expected to close it.
		ResultSet result = super.queryResults(_sql, toArray(_parameters));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
	}

	/**
	 * Query data in a non-streaming mode.  Ideally, if you use this you should close the returned resultset.
	 * If you are going to use this in a web application, we suggest you review load balancing considerations.
	 * 
	 * @param _sql the query to search the database with
	 * @return returns a cursor over a resultset
	 */
	public ResultSet queryResults(final String _sql) {
		final String METHOD_NAME = "queryResults";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, _sql);
		}
		
		ResultSet result = super.queryResults(_sql, toArray(null));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
	}

	/**
	 * Query data in a non-streaming mode.  Ideally, if you use this you should close the returned resultset.
	 * If you are going to use this in a web application, we suggest you review load balancing considerations.
	 * 
	 * @param _sql the query to search the database with
	 * @return returns a cursor over a resultset
	 */
	public ResultSet queryResults(final GString _sql) {
		final String METHOD_NAME = "queryResults";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, "GString");
		}
		
		// build our parameter array.
		Object[] parameters = _sql.getValues();
		// extract the values out of the sql string.
		String sql = extractParameters(_sql, parameters);
		// expand any composite type variables into the parameter stream.
		parameters = expandParameters(parameters);
		
		ResultSet result = super.queryResults(sql, parameters);

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
	}

	/**
	 * Update or insert rows
	 * TODO: Establish a tool for managing map key case.
	 * 
	 * @param _sql the sql to run
	 * @param _parameters any objects that sql parameters will be replaced with.
	 * @return the number of rows updated
	 */
	public int update(final String _sql, final List<Object> _parameters)	
	{
		final String METHOD_NAME = "update";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _parameters});
		}
		
		int result = super.update(_sql, toArray(_parameters));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
	}

	/**
	 * Update or insert rows
	 * TODO: Establish a tool for managing map key case.
	 * 
	 * @param _sql the sql to run
	 * @return the number of rows updated
	 */
	public int update(final String _sql)
	{
		final String METHOD_NAME = "update";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, _sql);
		}
		
		int result = super.update(_sql, toArray(null));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
	    
	}

	/**
	 * Update or insert rows
	 * TODO: Establish a tool for managing map key case.
	 * 
	 * @param _sql the sql with embedded parameters to run
	 * @return the number of rows updated
	 */
	public int update(final GString _sql)
	{
		final String METHOD_NAME = "update";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, "GString");
		}
		
		// build our parameter array.
		Object[] _parameters = _sql.getValues();
		// extract the values out of the sql string.
		String sql = extractParameters(_sql, _parameters);
		// expand any composite type variables into the parameter stream.
		_parameters = expandParameters(_parameters);
		
		int result = super.update(sql, _parameters);

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
	    
	}
	
	/**
	 * Update or insert rows
	 * TODO: Establish a tool for managing map key case.
	 * 
	 * @param _sql the sql to run
	 * @param _parameters any objects that sql parameters will be replaced with.
	 * @return the update counts reported for the statement executions
	 */
	public <T> int[] updateMany(final String _sql, final List<Object> _parameters)	
	{
		final String METHOD_NAME = "updateMany";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _parameters});
		}
		
		// All parameters go to one updateMany call; how they are grouped into batch executions is
		// decided by the base class.
		int[] result = super.updateMany(_sql, toArray(_parameters));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
	}
	
	/**
	 * Insert a row in the database and retreive the primary key values for that row.
	 * 
	 * @param _sql the sql to run
	 * @param _columnNames the names of the generated key columns to return.
	 * @param _parameters any objects that sql parameters will be replaced with.
	 * @return the key that is attached to the data that was inserted.
	 */
	public Number insert(final String _sql, final List<String> _columnNames, 
			final List<Object> _parameters) 
	{
		final String METHOD_NAME = "insert";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _columnNames, _parameters});
		}
		
		// The column names are copied into an array that holds the generated key columns asked of
		// the driver; an empty list requests none.
		String[] _keys = new String[_columnNames.size()];
		_columnNames.toArray(_keys);
		Number result = super.insert(_sql, Number.class, _keys, toArray(_parameters));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
	}

	/**
	 * Insert a row in the database and retrieve the primary key values for that row.
	 * 
	 * @param _sql the sql to run
	 * @param _columnNames the names of the generated key columns to return.
	 * @return the key that is attached to the data that was inserted.
	 */
	public Number insert(final String _sql, final List<String> _columnNames)
	{
		final String METHOD_NAME = "insert";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{_sql, _columnNames});
		}
		
		String[] _keys = new String[_columnNames.size()];
		_columnNames.toArray(_keys);
		Number result = super.insert(_sql, Number.class, _keys, toArray(null));

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
	}

	/**
	 * Insert a row in the database and retreive the primary key values for that row.
	 * 
	 * @param _sql the sql with embedded parameters to run
	 * @param _columnNames the names of the generated key columns to return.
	 * @return the key that is attached to the data that was inserted.
	 */
	public Number insert(final GString _sql, final List<String> _columnNames) 
	{
		final String METHOD_NAME = "insert";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, "GString");
		}
		
		// A null column list throws a NullPointerException here, before any SQL is built.
		String[] _keys = new String[_columnNames.size()];
		_columnNames.toArray(_keys);
		
		// build our parameter array.
		Object[] parameters = _sql.getValues();
		// extract the values out of the sql string.
		String sql = extractParameters(_sql, parameters);
		// expand any composite type variables into the parameter stream.
		parameters = expandParameters(parameters);

		// The generated key is returned as a Number, which fits numeric identity columns.
		Number result = super.insert(sql, Number.class, _keys, parameters);

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	    return result;
		
	}

	/**
	 * This method runs through a list of values looking for nested Iterables.
	 * When Iterables are found, they are "flattened" or rather exploded and included in the parameter list.
	 * Only one level is flattened; Iterables nested deeper are added as they are.
	 * 
	 * @param _parameters the values to flatten
	 * @return the flattened values
	 */
	protected Object[] expandParameters(Object[] _parameters) {
		final String METHOD_NAME = "expandParameters";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, _parameters);
		}
		
		
		// The extra room of 10 is only a sizing guess; the list grows as needed when Iterables
		// expand into more elements.
		List<Object> params = new ArrayList<Object>(_parameters.length + 10);
		
		for(Object value : _parameters){
			// This must flatten exactly the values that extractParameters turned into a "(?, ...)"
			// list, one level deep. If the two disagree, the number of markers no longer matches
			// the number of bind values.
			if(value instanceof Iterable){
				// This is an unchecked cast; elements of any type are accepted and passed through
				// as they are.
				Iterable<Object> iterable = (Iterable<Object>)value;
				for(Object val : iterable){
					params.add(val);
				}
			}
			else{
				// Null and non-Iterable values are kept in place, so each still lines up with its
				// single "?".
				params.add(value);
			}
		}
		
		Object[] result = params.toArray();

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
		return result;
	}
	
	/**
	 * Extract the parameters out of the <code>GString</code> and rebuild it as a <code>String</code>.
	 * If any parameters are <code>Iterable</code>s, then the parameter is rebuilt as a parenthesized 
	 * comma delimited list if parameter markers for <code>PreparedStatement</code>.
	 * Iterables nested inside those Iterables are not expanded, so try not to do this:
	 * <code>
	 * [1, [[2, 3], [4, 5]]]
	 * </code>
	 * 
	 * TODO: Add more GString Iterable tests.
	 * 
	 * @param _gstring the starting <code>GString</code>
	 * @param _parameters the values embedded in the <code>GString</code>
	 * @return the resultant <code>String</code>.
	 */
	protected String extractParameters(GString _gstring, Object[] _parameters) {
		final String METHOD_NAME = "extractParameters";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{"GString", _parameters});
		}
		
		// The values are copied into a list only so that they can be walked with an iterator, in
		// step with the string slices.
		List<Object> params = new ArrayList<Object>(_parameters.length);
		
		// The order of the values must match the order of the "?" markers, because
		// expandParameters flattens the same array in the same order.
		Collections.addAll(params, _parameters);
		String[] slicedStrings = _gstring.getStrings();
		String text = null;
		Object value = null;
		StringBuilder sql = new StringBuilder();
		Iterator<Object> itr = params.iterator();
		String Q_MARK = "?";
		String L_PAREN = "(";
		String R_PAREN = ")";
		String COMMA_SPACE = ", ";
		int paramindex;
		
        // Each slice of literal text is followed by at most one embedded value; a GString has one
        // more string than values when it ends in text, so the iterator check keeps the last slice
        // from getting a marker.
        for (paramindex = 0; paramindex < slicedStrings.length; paramindex++) {
        	text = slicedStrings[paramindex];
        	sql.append(text);
        	if(itr.hasNext()){
        		value = itr.next();
        		// An Iterable value becomes a parenthesized list of markers, one per element, for
        		// use in IN clauses. For example, the values [7, [1, 2, 3]] give "? ... (?, ?,
        		// ?)", and expandParameters later turns them into four bind values.
        		if((value instanceof Iterable)){
        			Iterable iterable = ((Iterable)value);
        			sql.append(L_PAREN);
        			// Only the number of elements matters here; each one becomes one "?" and the
        			// element itself is bound later by expandParameters.
        			for(Object obj : iterable){
        				sql.append(Q_MARK).append(COMMA_SPACE);
        			}
        			// drop the trailing ", "
        			sql.deleteCharAt(sql.length() - 1);
        			// These two deletions remove the trailing ", " one character at a time. For an
        			// empty Iterable no ", " was appended, so they remove the "(" and the last
        			// character of the text before it instead, which yields broken SQL.
        			sql.deleteCharAt(sql.length() - 1);
        			// Only the outer Iterable is expanded; an Iterable nested inside it still
        			// counts as a single marker.
        			sql.append(R_PAREN);
        		}
        		else{
        			sql.append(Q_MARK);
        		}
        	}
        }

        String result = sql.toString();
        
        // At FINE the rewritten SQL and the raw values are logged, so bound values can show up in
        // the logs.
        if(logger.isLoggable(Level.FINE)){
        	LogHelper.log(logger, Level.FINE, CLASS_NAME, METHOD_NAME, "NEW_SQL", result);
        	LogHelper.log(logger, Level.FINE, CLASS_NAME, METHOD_NAME, "PASSED_PARAMETERS", new Object[]{_parameters});
        }
        
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}

		return result;
        
	}
	
	/**
	 * This method is used to get around the current limitations of the brute-forted dynamic Groovy method signatures.
	 * When a list is returned, this method will either inspect the list for element zero and if element zero is an array, 
	 * the method will simply return that array as that is assumed to be intended arguments ready for injection.
	 * 
	 * @param _parameters a list that may already be an argument packed list of arguments.
	 * @return an argument list; an array of objects.
	 */
	protected Object[] toArray(List<Object> _parameters){
		final String METHOD_NAME = "toArray";
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, _parameters);
		}
		
		Object[] result = null;
		
		// A null list, as passed by the overloads that take no parameters, becomes an empty array,
		// never null, so the caller always gets an argument array.
		if(null != _parameters){
			Object[] _args = _parameters.toArray();
			// If the first element is itself an array, that array is taken as the whole argument
			// list and any later elements are dropped. For example, [[1, 2] as Object[], 3] gives
			// {1, 2}.
			if(_args.length > 0 && _args[0] != null && _args[0].getClass().isArray()){
				if(logger.isLoggable(Level.FINEST)){
					LogHelper.log(logger, Level.FINEST, CLASS_NAME, METHOD_NAME, "ARG_ARRAY", new Object[]{_args[0]});
				}
				// This logs an exit without a result, before the final FINER exiting log; the call
				// is not guarded by a level check.
				logger.exiting(CLASS_NAME, METHOD_NAME);
				// This cast needs an array of references; a primitive array such as int[] passes
				// isArray() but throws ClassCastException here.
				result = (Object[])_args[0];
			}
			else{
				if(logger.isLoggable(Level.FINEST)){
					LogHelper.log(logger, Level.FINEST, CLASS_NAME, METHOD_NAME, "ARG_ARRAY", new Object[]{_args});
				}
				logger.exiting(CLASS_NAME, METHOD_NAME);
				// The list's own elements are used as the argument array, in their list order.
				result = _args;
			}
		}
		else{
			if(logger.isLoggable(Level.FINEST)){
				LogHelper.log(logger, Level.FINEST, CLASS_NAME, METHOD_NAME, "EMPTY_ARRAY");
			}
			logger.exiting(CLASS_NAME, METHOD_NAME);
			result = new Object[]{};
		}
		
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
		return result;
	}
	
}
