package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.handlers.RowHandler;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.metadata.BeanInformation;
import com.ibm.pdq.runtime.internal.metadata.BeanInformationCache;
import com.ibm.pdq.runtime.internal.metadata.BeanIntrospection;
import com.ibm.pdq.runtime.internal.metadata.BeanPropertyInformation;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.statement.JavaType;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Java object result mapper.
 */
public class BeanRowHandler<T> implements RowHandler<T>
{
	private Logger logger_ = Log.getAPILogger();
	/**
	 * True if the result set contains only one column whose values are already instances
	 * of the output bean class. In this case the column value is returned directly.
	 */
	private boolean isRowHandlerForQoc_;
	/**
	 * Java class of the output bean.
	 */
	protected Class<T> beanClass_;
	/**
	 * The current result set hashcode - it is used so that a new ResultSet causes recalculation of the column to bean property mappings.
	 */	
	protected int currentResultSetHashCode_ = -1;
	/**
	 * Information about the bean class of this handler.
	 */
	protected BeanInformation beanInformation_;
	/**
	 * Generic set method of the bean, used to update columns which are not mapped to a bean property.
	 */
	protected Method genericSetMethod_;
	/**
	 * Generic set method of the bean which additionally to the previous genericSetMethod receives the table name
	 * and the column index. It allows resolution of columns where the same column name occurs for multiple tables
	 * in the select list.
	 */
	protected Method genericSetMethodWithParameters_;
	/**
	 * Mapping between result set columns and Java bean properties, indexed by the 0-based column position.
	 */
	protected BeanPropertyInformation[] beanPropertyInformation_;	
	/**
	 * Buffered array of labels for each column in the result set.
	 */
	protected String[] columnLabels_;
	/**
	 * Names of tables associated with the columns of the select output.
	 */
	protected String[] tableNames_;
	/**
	 * The lowest index of columns in the select output that are mapped to Java Bean properties.
	 */
	protected int minCol_;
	/**
	 * The highest index of columns in the select output that are mapped to Java Bean properties.
	 */
	protected int maxCol_;
	/**
	 * The 1-based indexes of the columns mapped to ID properties. Needed for identifying the beans.
	 */
	protected int[] idColumns_;
	protected boolean usedRow_;
	
	/**
	 * Construct a new BeanRowHandler for a given output bean class.<br>
	 * The information about properties etc. of the bean class is obtained from the default cache.
	 *
	 * @param beanClass Java bean class which holds the object representation of the tuples in the select result.
	 */
	public BeanRowHandler(Class<T> beanClass)
	{
		beanClass_ = beanClass;
		beanInformation_ = BeanInformationCache.getBeanInformation(beanClass);
	}
	
	/**
	 * Construct a new BeanRowHandler for a given output bean class.<br>
	 *
	 * @param beanClass Java bean class which holds the object representation of the tuples in the select result.
	 * @param beanInfo Information about the bean.
	 */
	public BeanRowHandler(Class<T> beanClass, BeanInformation beanInfo)
	{
		beanClass_ = beanClass;
		beanInformation_ = beanInfo;
	}
	
	/** 
	 * Handles a row on the specified result set and returns it.
	 * 
	 * @param rs result set
	 * @param returnedObject object to update, or null to create a new instance of the bean class
	 * @return the row
	 * @throws SQLException if any problem occurs
	 */	
	public T handle(ResultSet rs, T returnedObject) throws SQLException
	{
		//Map the result set columns to property information
		mapResultSetToBean(rs);
		
		if(isRowHandlerForQoc_)
		{
			// The single column already holds instances of the bean class (checked in
			// mapResultSetToBean), so it is returned as-is and returnedObject is ignored.
			return (T) rs.getObject(1);
		}
		else
		{
			// update the object given with values in the resultSet
			try
			{
				T rowContent = returnedObject;
	   			if(rowContent == null)
	   			{
	   				// Requires an accessible no-argument constructor. Otherwise
	   				// IllegalAccessException or InstantiationException is thrown, and each is
	   				// mapped to its own SQLException below.
	   				rowContent = (T)beanClass_.newInstance();
	   			}
		   		//Update the bean via introspection
				updateX(rs, rowContent);
				return rowContent;
			}
			catch(IllegalAccessException ex)
			{
				throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_ACC_DEFCONST"), ex, 10010);
			}
			catch (InstantiationException ex)
			{
				throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_DEFCONST_MISS"), ex, 10011);
			}
		}
	}
	
  /**
   * Map the column indexes to bean properties.<br>
   * If not already done, do the mapping of columns in the result set to bean properties.<br>
   * This is only done once per result set, just before the first tuple instance is returned.
   *
   * @param rs ResultSet to be mapped to the bean.
   * @throws SQLException Some unexpected value was encountered.
   */
	protected void mapResultSetToBean(ResultSet rs) throws SQLException
	{		
  	// The cache is keyed on the result set hash code only, so a different ResultSet that happens
  	// to share a hash code would reuse the previous column mapping. The initial value -1 forces a
  	// mapping on the first call.
  	if(rs.hashCode() == currentResultSetHashCode_) 
  	{
  		return; // no need to setup again - cached for performance reasons
  	}
  	// set identity value of result set for next time
  	currentResultSetHashCode_ = rs.hashCode();
  	
		ResultSetMetaData metadata = rs.getMetaData();
		int numcols = metadata.getColumnCount();
		
		// Test for the special case, where the select result contains only one column
		// which already maps to the output bean type.
		if(numcols == 1)
		{
			// Only map the column class name to the output class
			String columnClassName = metadata.getColumnClassName(1);
			try
			{
				//Check whether the single column already holds instances of the bean class
				if((beanClass_.isAssignableFrom(getClassForNameUseThreadContextClassLoader(columnClassName))))
				{
					// This flag is never reset. Once set, every later call on this handler returns
					// column 1 directly, even for a different result set.
					isRowHandlerForQoc_ = true;
					return;
				}
			}
			catch (Exception ex)
			{
				// Any failure, including a null or unloadable column class name, is reported as a
				// class-not-found SQLException.
				throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_CLASS_NOT_FOUND_NAME"), ex, 10012);
			}
		}
		
		//Get bean property info from BeanInformation object
		beanPropertyInformation_ = new BeanPropertyInformation[numcols];

		//First result set: buffer the column labels and table names
		if(columnLabels_ == null)
		{
			// On the first result set every column is visited, from 0 to numcols-1, so unmapped
			// columns also reach the generic set methods. Later result sets narrow this range to
			// the mapped columns.
			minCol_ = 0;
			maxCol_ = numcols-1;
			//Arrays to hold buffered labels and table names of the result set
			columnLabels_ = new String[numcols];
			tableNames_ = new String[numcols];					
			//Buffer the column labels and table names and discover the bean property of each column
			Map<String, BeanPropertyInformation> beanPropertyMap = beanInformation_.getBeanPropertyMap();
			for(int i=1; i<=numcols; i++)
			{
				int col = i-1;
				// Labels and table names are lower-cased, so property lookup is case-insensitive
				// on the database side. The tables are buffered once and reused for every later
				// result set, which assumes each later result set has the same column layout.
				columnLabels_[col] = metadata.getColumnLabel(i).toLowerCase();
				// Table name may be null, in which case the property lookup falls back to the
				// column label alone. A null name stays null in tableNames_.
				if (metadata.getTableName(i) != null)
				{
					tableNames_[col] = metadata.getTableName(i).toLowerCase();
				}
				BeanPropertyInformation bp = BeanIntrospection.getPropertyUsingTableColumnName(columnLabels_[col], tableNames_[col], beanPropertyMap);
				// Properties with a join point are not filled from a column here; such columns are
				// treated like unmapped ones.
				if (bp != null && !bp.hasJoinPoint_)
				{
					beanPropertyInformation_[col] = bp;
				}

				//Property not found 
				if(beanPropertyInformation_[col] == null)
				{
					// The generic setters are looked up only once some column has no property. The
					// variant with table name and column index takes precedence, and only one of
					// the two is ever invoked per column.
					genericSetMethodWithParameters_ = beanInformation_.getGenericSetWithParamsMethod();

					if(null == genericSetMethodWithParameters_)
					{
						genericSetMethod_ = beanInformation_.getGenericSetMethod();

						// An unmapped column with no generic setter is not an error. Its value is
						// dropped and only a logged warning is raised.
						if(null == genericSetMethod_)
						{
							// Flag a warning
							WarningFactory.createPureQueryWarningForRuntimeLogOnly(Messages.getText("WARN_BEAN_UPD", "" + tableNames_[col] + "." + columnLabels_[col], beanClass_.getCanonicalName()), 10291, getClass(), "mapResultSetToBean (ResultSet resultSet)");
						}
					}
				}
			}  
		}
		else
		{//Later result sets: reuse the buffered column labels and table names
			// The sentinels are minCol_ = numcols and maxCol_ = 0. If no column maps, minCol_
			// stays numcols and maxCol_ 0, so updateX does nothing. For example, mapped columns 2
			// and 5 of 6 give minCol_ 2 and maxCol_ 5.
			minCol_ = numcols;
			maxCol_ = 0;
			ArrayList<Integer> idColumns = new ArrayList<Integer>();
			Map<String, BeanPropertyInformation> beanPropertyMap = beanInformation_.getBeanPropertyMap();
 			for(int i=1; i<=numcols; i++)
			{
 				int col = i-1;
 				// The bean's own table/column lookup is tried first; introspection on the property
 				// map is the fallback.
 				BeanPropertyInformation bp = beanInformation_.getPropertyByTablecolumn(columnLabels_[col],tableNames_[col]);
 				if (bp == null)
 				{
		 			bp = BeanIntrospection.getPropertyUsingTableColumnName(columnLabels_[col], tableNames_[col], beanPropertyMap);
 				}
 				if (bp != null && !bp.hasJoinPoint_)
 				{
					beanPropertyInformation_[col] = bp;
					if(bp.isIdProperty())
					{
						// The 1-based index is stored so that getIdValuesOnly can pass it straight
						// to ResultSet.getObject.
						idColumns.add(Integer.valueOf(i));
					}
					// Columns are visited in ascending order, so the first mapped column seen is
					// the minimum.
					if (minCol_ == numcols)
					{
						minCol_ = col;
					}
					if (col > maxCol_)
					{
						maxCol_ = col;
					}
 				}
			}
 			//Copy the array of ID columns to the local field as an array
 			idColumns_ = new int[idColumns.size()];
 			for (int i=0, n=idColumns_.length; i<n; i++ )
 			{
 				idColumns_[i] = idColumns.get(i).intValue();
 			}
		
			// Level.ALL is the lowest level, so the map is only built when the logger is set to
			// log everything.
			if(logger_.isLoggable(Level.ALL))
			{
				StringBuilder sb = new StringBuilder();
				sb.append(beanInformation_.getBeanClass().getName() + " column to bean property map:\n");
				for (int i = minCol_; i <= maxCol_; i++)
				{
					if (beanPropertyInformation_[i] != null)
					{
						sb.append("Column ");
						if (tableNames_[i] != null)
							sb.append(tableNames_[i]).append('.');
						sb.append(columnLabels_[i]).append(" => ").append(beanPropertyInformation_[i].getCaseSensitivePropertyName()).append('\n');
					}
					else
					{
						sb.append("Column ");
						if (tableNames_[i] != null)
							sb.append(tableNames_[i]).append('.');
						sb.append(columnLabels_[i]).append(" => ").append("none\n");
					}
				}
  			logger_.logp(Level.ALL,"BeanRowHandler","mapResultSetToBean",sb.toString());
			}
		}
	}
	
	
  /**
   * Get the value of the entry in the result set at index position col.
   *
   * @param rs ResultSet which contains the value to be extracted.
   * @param col Index of the column to be accessed in the result set.
   * @param type Java type enum of the column which is used to switch between resultSet type access methods.
   * @return The retrieved value as a Java object.
   * @throws SQLException Some unexpected types were encountered.
   */
	private Object getColumnValue(ResultSet rs, int col, JavaType type) throws SQLException
	{
		// A JavaType with no matching case leaves the value null, and null is passed to the
		// setter.
		Object returnVal = null;
		//Invoke methods on current result set, properties must have compatible types
		switch(type)
		{		
			//String
			case STRING:
				returnVal = rs.getString(col);
				break;
			//Boolean wrapper and primitive simple boolean
			//for wrapper check if null is set in data base or not 
			case BOOLEAN:
				// The wrapper types check wasNull, so a SQL NULL becomes null rather than false or
				// 0. The SIMPLE_ primitive cases keep the driver's default, because a primitive
				// property cannot hold null.
				returnVal =  rs.getBoolean(col);
				if (rs.wasNull())
				{
					returnVal = null;
				}
				break;
			case SIMPLE_BOOLEAN:
				returnVal = rs.getBoolean(col);
				//for simple boolean default is false for null, so it will be false 
				break;
			//Byte wrapper and primitive simple byte
			//Get value from database and check if it is null or not 
			case BYTE:
				returnVal =  rs.getByte(col);
				if (rs.wasNull())
				{
					returnVal = null;
				}
				break;
			case SIMPLE_BYTE:
				//for primitive byte default is 0 for null, so it will be 0 
				returnVal = rs.getByte(col);
				break;
			//Short wrapper and primitive simple short
			//Get value from database and check if it is null or not
			case SHORT:
				returnVal =  rs.getShort(col);
				if (rs.wasNull())
				{
					returnVal = null;
				}
				break;
			case SIMPLE_SHORT:
				//for primitive short default is 0 for null, so it will be 0 
				returnVal = rs.getShort(col);
				break;
			//Integer and primitive simple integer
			//Get value from database and check if it is null or not
			case INTEGER:
				returnVal =  rs.getInt(col);
				if (rs.wasNull())
				{
					returnVal = null;
				}
				break;
			case SIMPLE_INTEGER:
				//for primitive int default is 0 for null, so it will be 0 
				returnVal = rs.getInt(col);
				break;
			//Long and primitive simple long
			//Get value from database and check if it is null or not
			case LONG:
				returnVal =  rs.getLong(col);
				if (rs.wasNull())
				{
					returnVal = null;
				}
				break;
			case SIMPLE_LONG:
				//for primitive long default is 0 for null, so it will be 0  
				returnVal = rs.getLong(col);
				break;
			//Float and primitive simple float
			//Get value from database and check if it is null or not
			case FLOAT:
				returnVal = rs.getFloat(col);
				if (rs.wasNull())
				{
					returnVal = null;
				}
				break;
			case SIMPLE_FLOAT:
				//for primitive float default is 0 for null, so it will be 0 
				returnVal = rs.getFloat(col);
				break;
			//Double and primitive simple double
			//Get value from database and check if it is null or not
			case DOUBLE:
				returnVal = rs.getDouble(col);
				if (rs.wasNull())
				{
					returnVal = null;
				}
				break;
			case SIMPLE_DOUBLE:
				//for primitive double default is 0 for null, so it will be 0 
				returnVal = rs.getDouble(col);
				break;
			//Byte array
			case BYTE_ARRAY:
				returnVal = rs.getBytes(col);
				break;
			//Date
			case DATE:
				returnVal = rs.getDate(col);
				break;
			//Time
			case TIME:
				returnVal = rs.getTime(col);
				break;
			//Timestamp
			case TIMESTAMP:
				returnVal = rs.getTimestamp(col);
				break;
			//Big decimal
			case BIGDECIMAL:
				returnVal = rs.getBigDecimal(col);
				break;
			//Blob
			case BLOB:
				returnVal = rs.getBlob(col);
				break;
			//Clob
			case CLOB:
				returnVal = rs.getClob(col);
				break;
			//Binary input stream
			case INPUTSTREAM:
				returnVal = rs.getBinaryStream(col);
				break;
			//Character stream reader
			case READER:
				returnVal = rs.getCharacterStream(col);
				break;
			//Any other object
			case OBJECT:
				returnVal = rs.getObject(col);
				break;			
		}
		
		return returnVal;
	}
	
	/**
	 * Get object value of the result set entry in result set column index col and update
	 * the bean property accordingly.
	 *
	 * @param columnName Name of the property column.
	 * @param rs ResultSet which contains the value to be extracted.
	 * @param beanObject Bean object to be updated with the value supplied.
	 * @param col Index of the column to be accessed in the result set.
	 * @throws SQLException Invalid data type or other data type related error.
	 * @throws IllegalAccessException Property or "set" method inaccessible.
	 * @throws InvocationTargetException Invocation of "set" method not possible.
	 */
	private void updateObject(String columnName, ResultSet rs, Object beanObject, int col) throws SQLException, IllegalAccessException, InvocationTargetException
	{
		//Column index should be never zero
		BeanPropertyInformation beanPropertyInformation = beanPropertyInformation_[col-1];
		if (null != beanPropertyInformation)
		{
			// col is 1-based here, so col-1 indexes the 0-based mapping array.
			Method writeMethod = beanPropertyInformation.writeMethod_;
			//Get property type
			JavaType propertyType = beanPropertyInformation.propertyType_;
			String formatterClassQualifiedName = beanPropertyInformation.getFormatterClassQualifiedName();
			
			// If no formatter specified just set the field value
			if(formatterClassQualifiedName == null)
			{				
				//Property has a set method
				if(null != writeMethod)
				{
					writeMethod.invoke(beanObject,getColumnValue(rs,col, propertyType)); 
				}
			  //Property is set directly through its field
				else if(null != beanPropertyInformation.fieldFromIntrospector_)
				{
					beanPropertyInformation.fieldFromIntrospector_.set(beanObject, getColumnValue(rs, col, propertyType));
				}
			}
			else
			{
				//Apply the formatting using the formatter class of the property
				try
				{
					// Get format object constructed and the format method loaded
					String formattingOptions = beanPropertyInformation.getFormattingOptions();
					
					// The formatter class is loaded, constructed and its format method looked up
					// again on every row and for every formatted column.
					Class<?> formatterClass = Class.forName(formatterClassQualifiedName, true, getContextClassloader());
					// A formatter must have a public constructor taking the options String, and
					// must declare format(Object) itself; an inherited format method is not found
					// by getDeclaredMethod.
					Constructor<?> formatterClassConstructor = formatterClass.getConstructor(String.class); // constructor taking the formatting options
					Object formatter = formatterClassConstructor.newInstance(formattingOptions);
					Method formatMethod = getDeclaredMethodForClass(formatterClass, "format", Object.class);
					
					//Property has a set method
					if(null != writeMethod)
					{
						// Invoke the format method of the formatter object
						writeMethod.invoke(beanObject,formatMethod.invoke(formatter, getColumnValue(rs,col, JavaType.OBJECT))); 
					}
					//Property is set directly through its field
					else if(null != beanPropertyInformation.fieldFromIntrospector_)
					{
						beanPropertyInformation.fieldFromIntrospector_.set(beanObject,formatMethod.invoke(formatter, getColumnValue(rs,col, JavaType.OBJECT)));
					}
		
				}
				catch(ClassNotFoundException cnfe)
				{
					throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_CLASS_NOT_FOUND_NAME", formatterClassQualifiedName), cnfe, 11214);
				}
				catch(NoSuchMethodException nme)
				{
					throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_BAD_PARSE_OR_FORMAT_METHOD", "format", formatterClassQualifiedName), nme, 11215);	
				}			
				catch(InstantiationException ie)
				{				
					throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_BAD_PARSE_OR_FORMAT_METHOD", "format", formatterClassQualifiedName), ie, 11216);	
				}
				catch (PrivilegedActionException e) 
				{
					throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_BAD_PARSE_OR_FORMAT_METHOD", "format", formatterClassQualifiedName), e, 11726);	
				} 
			}
		}
		//No bean property mapped to this column: try generic set methods
		else
			if(null != genericSetMethodWithParameters_)
			{
				// The 1-based column index is passed, together with the buffered table name, which
				// may be null.
				genericSetMethodWithParameters_.invoke(beanObject, columnName, tableNames_[col-1], col, rs.getObject(col));		
			}
			else
				if(null != genericSetMethod_)
				{
					genericSetMethod_.invoke(beanObject, columnName, rs.getObject(col));							
				}
	}
	
	/**
	 * Update the bean object in the map with entries in the result set. The columnLabels_ array needs to be buffered for
	 * this method to work.
	 *
	 * @param rs ResultSet the bean is updated with.
	 * @param beanObject Object of type beanClass_ or derived type which is updated with the result set content.
	 * @throws SQLException Invalid data type (e.g. type conversion error) or other unexpected data type related error.
	 */
	protected void updateX(ResultSet rs, T beanObject) throws SQLException
	{
		// Only columns in the range minCol_ to maxCol_ are written. Unmapped columns inside that
		// range still go to the generic setters through updateObject.
		for(int i=minCol_; i<=maxCol_; i++)
		{
			try
			{
				updateObject(columnLabels_[i],rs, beanObject,i+1); // note i is 0-based and result set columns are 1-based
			}
			catch(IllegalAccessException ex)
			{
				// Reflection failures are wrapped with the column label; the two causes use
				// different codes.
				throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_UPD_BEAN_FIELD",columnLabels_[i]), ex, 10267);
			}
			catch(InvocationTargetException ex)
			{
				throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_UPD_BEAN_FIELD",columnLabels_[i]), ex, 10009);
			}
		}
	}
	
  /**
   * Get the Object of ID columns in the object.<br>
   * Needed for identification of different entity instances.
   * 
   * @param rs ResultSet for retrieving the ID column entries.
   * @return Object[] with the entries in the ID columns of the result set.
   * @throws SQLException Some ResultSet related error occurred.   
   */
	protected Object[] getIdValuesOnly(ResultSet rs) throws SQLException
	{
		// idColumns_ is only filled on the second and later result sets, so calling this method
		// before then fails on the null array.
		int size = idColumns_.length;
		Object[] idColumnValues = new Object[size];
		for (int i=0; i < size; i++)
		{
			idColumnValues[i] = rs.getObject(idColumns_[i]);
			if(rs.wasNull()) idColumnValues[i] = null;
				
		}
		return idColumnValues;
	}
	
	/**
	 * Gets the class for given name using context class loader<br>
	 * 
	 * @param className name of the class
	 * @return the class
	 * @throws Exception if an error occurs while loading the class
	 */
	private static Class<?> getClassForNameUseThreadContextClassLoader(String className) throws Exception 
	{
		// Under a security manager, class loading through the context class loader runs inside
		// doPrivileged.
		if (DataProperties.runningUnderSecurityManager_) {
			return AccessController.doPrivileged(getClassForNameUseThreadContextClassLoaderPriv(className));
		} else {
			return getClassForNameUseThreadContextClassLoaderNonPriv(className);
		}
	}

	/**
	 * Gets the class for given name using context class loader  - no security restrictions<br>
	 * 
	 * @param className name of the class
	 * @return the class
	 * @throws Exception if an error occurs while loading the class
	 */
	private static Class<?> getClassForNameUseThreadContextClassLoaderNonPriv(String className) throws Exception 
	{
		return Class.forName(className, true,
			Thread.currentThread().getContextClassLoader());
	}

	/**
	 * Creates the privileged action which runs getClassForNameUseThreadContextClassLoaderNonPriv
	 */
	private static final PrivilegedExceptionAction<Class<?>> getClassForNameUseThreadContextClassLoaderPriv(final String className) {
		try {
			return new PrivilegedExceptionAction<Class<?>>() {
				public Class<?> run() throws Exception {
					return getClassForNameUseThreadContextClassLoaderNonPriv(className);
				}
			};		
		} catch(Throwable t) {
			// rethrows any throwable unchecked
			throw sneakyThrow(t);
		}
	}	
	
	/**
	 * Gets the thread context class loader<br>
   * @return the class loader
	 */

	private static ClassLoader getContextClassloader() {
		if (DataProperties.runningUnderSecurityManager_) {
			return AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
				public ClassLoader run() {
					return Thread.currentThread().getContextClassLoader();
				}
			});
		} else {
			return Thread.currentThread().getContextClassLoader();			
		}
	}
	
	/**
	 * Creates the privileged action which runs getDeclaredMethodForClassNoSM.<br>
	 * Expects only SecurityException and NoSuchMethodException.
	 * 
	 * @return privileged action to return the method
	 */
	private static final PrivilegedExceptionAction<Method> getDeclaredMethodForClassPrivilegedAction(final Class<?> theClass, final String methodName, final Class<?>... parameterTypes) {
		try {
			return new PrivilegedExceptionAction<Method>() {
				public Method run() throws NoSuchMethodException {
					return getDeclaredMethodForClassNoSM(theClass, methodName, parameterTypes);
				}
			};
		} catch(Throwable t) {
			// rethrows any throwable unchecked
			throw sneakyThrow(t);
		}
	}

	/**
	 * Runs the getDeclaredMethodForClass under privileged access if runningUnderSecurityManager<br>
   * throws SecurityException and NoSuchMethodException
	 * @param theClass class to be searched for method
	 * @param methodName the method name
	 * @param parameterTypes parameter types
	 * @return the method
	 * @throws PrivilegedActionException if an error occurs while running doPrivileged
	 * @throws SecurityException if an error occurs while running doPrivileged
	 * @throws NoSuchMethodException if an error occurs while running doPrivileged
	 */
	private static Method getDeclaredMethodForClass(Class<?> theClass, String methodName, Class<?>... parameterTypes) throws PrivilegedActionException, SecurityException, NoSuchMethodException {
		if (DataProperties.runningUnderSecurityManager_) {
			return AccessController.doPrivileged(getDeclaredMethodForClassPrivilegedAction(theClass, methodName, parameterTypes));
		} else {
			return getDeclaredMethodForClassNoSM(theClass, methodName, parameterTypes);
		}
	}

	/**
	 * Gets the declared method of the class without privileged access<br>
   * throws SecurityException and NoSuchMethodException
	 * 
	 * @param theClass class to be searched for method
	 * @param methodName the method name
	 * @param parameterTypes parameter types
	 * @return the method
	 */
	static Method getDeclaredMethodForClassNoSM(Class<?> theClass, String methodName, Class<?>... parameterTypes) throws SecurityException, NoSuchMethodException {
			return theClass.getDeclaredMethod(methodName, parameterTypes);
	}
	
  /**
   * Rethrows the given throwable without declaring it.
   * 
   * @param t the throwable
   * @return never returns normally
   */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    // The unchecked cast lets a checked exception pass out without being declared, so callers see
    // the original Throwable. The return type only allows the "throw sneakyThrow(t)" syntax.
    throw (T)t;	
 }
	
}
