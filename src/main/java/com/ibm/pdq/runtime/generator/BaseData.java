/*
 * Serves as the base for generated data-access classes. At construction it checks that the runtime
 * version is not older than the generator version. After that it forwards its query, update, call,
 * transaction and batch methods to a GeneratorData delegate installed by setData. Generated
 * subclasses hold their statements in public StatementDescriptor fields. getStatementDescriptor
 * finds those fields by reflection on first use and caches them by each descriptor's
 * method-name-and-parameter-types string. The static createStatementDescriptor overloads and
 * row-handler factories build the objects those fields hold. The order must be construct, then
 * setData, then any forwarding method, since the delegate is null until set.
 */
package com.ibm.pdq.runtime.generator;

import com.ibm.pdq.runtime.Data;
import com.ibm.pdq.runtime.HeterogeneousBatchKind;
import com.ibm.pdq.runtime.StoredProcedureResult;
import com.ibm.pdq.runtime.data.handlers.BeanRowHandler;
import com.ibm.pdq.runtime.data.handlers.ConstantRowHandler;
import com.ibm.pdq.runtime.data.handlers.MapRowHandler;
import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.handlers.CallHandler;
import com.ibm.pdq.runtime.handlers.CallHandlerWithParameters;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.runtime.statement.StatementDescriptor;
import com.ibm.pdq.tools.DataVersion;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * This class is the base class for generated data access beans.
 */
public class BaseData implements GeneratorData {
    /**
     * Set only through setLogger and returned by getLogger; it stays null until setLogger is
     * called.
     */
    protected Logger logger_;
    
    /**
     * Receives the forwarded data calls. It is null until setData runs, so any forwarding method
     * called earlier throws NullPointerException. getData returns this object itself rather than
     * the wrapper.
     */
    private GeneratorData generatorData_;
    
    /**
     * Maps each descriptor's method-name-and-parameter-types string to the descriptor. Null means
     * the map has not been built yet; getStatementDescriptor builds it once, on the first lookup.
     */
    private HashMap<String, StatementDescriptor> methodToStatementDescriptorMap = null;
    
    // *** GENERATOR ***
    
    public static final int SINGLE_ROW_PARAMETERS = 1;
    public static final int MULTI_ROW_PARAMETERS = 2;
    public static final int NO_PARAMETERS = 3;
    public static final int SINGLE_ROW_RESULT = 4;
    public static final int MULTI_ROW_RESULT = 5;
    
    public static final int ALLOW_STATIC_ROWSET_CURSORS = 6;
    public static final int DISALLOW_STATIC_ROWSET_CURSORS = 7;
    
    /**
     * Returns the version of the generator that produced this class.  The constructor checks that the
     * runtime version is the same as or later than this version.
     */
    public String getGeneratorVersion() {
    	// This is called from the BaseData constructor, before any subclass field initializer has
    	// run. An override must therefore return a value that does not depend on subclass fields.
    	return "1.0.0";
    }  
    /**
     * Read once when the class initializes and shared by every instance.
     */
    private static final String runtimeVersion__ = DataVersion.getProductVersion();
    /**
     * Parsed once when the class initializes. A non-numeric part in the runtime version would
     * throw NumberFormatException here, surfacing as a class initialization error rather than the
     * wrapped exception built in checkCompatibleRuntimeVersion.
     */
    private static final int[] runtimeVersionParts__ = getVersionParts(BaseData.runtimeVersion__);
 
    /**
     * Compares the major, then the minor, then the service part, and throws only when the
     * generator part is greater at the first position where the two differ. Runtime 2.2.0 with
     * generator 1.9.9 passes at the major part. Runtime 2.1.5 with generator 2.2.0 fails at the
     * minor part. Equal versions pass.
     */
    public void checkCompatibleRuntimeVersion(String generatorVersion) throws DataRuntimeException {
		String runtimeVersion = runtimeVersion__;
		int[] runtimeVersionParts = runtimeVersionParts__;
		
		int[] generatorVersionParts;
		try {
			// Only the generator string is parsed on each call. A non-numeric part, as in 1.x, is
			// rethrown as a DataRuntimeException whose message carries both version strings and
			// whose cause is the parse error.
			generatorVersionParts = getVersionParts(generatorVersion);
		} catch (NumberFormatException ex) {
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, 
				Messages.getText("ERR_UNABLE_GEN_VCHECK", "pureQuery Runtime",
						"IBM InfoSphere Optim pureQuery Runtime", generatorVersion, 
					runtimeVersion), ex, 
					 		10077); //$NON-NLS-1$
		}
		
		// A lower runtime major fails whatever the minor and service parts are: runtime 1.9.9 with
		// generator 2.0.0 throws here.
		if (runtimeVersionParts[0] < generatorVersionParts[0]) {
			// the generator is for a later version than the runtime :: throw
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, 
				Messages.getText("ERR_GEN_INCOMPAT_RUNTIME", runtimeVersion, 
					generatorVersion), null, 
					 		10078); //$NON-NLS-1$
		} else if (runtimeVersionParts[0] == generatorVersionParts[0]) {
			// Reached only when the majors match. A greater runtime minor ends the check
			// successfully, so runtime 2.3.0 with generator 2.2.9 passes without looking at the
			// service part.
			if (runtimeVersionParts[1] < generatorVersionParts[1]) {
				// the generator is too new in the middle digit
				throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, 
					Messages.getText("ERR_GEN_INCOMPAT_RUNTIME", runtimeVersion, 
						generatorVersion), null, 
					 		10079); //$NON-NLS-1$
			} else if (runtimeVersionParts[1] == generatorVersionParts[1]) {
				// the generator is too new in the last digit
				if (runtimeVersionParts[2] < generatorVersionParts[2]) {
					// Majors and minors match, so the service part decides: runtime 2.2.0 with
					// generator 2.2.1 throws, while runtime 2.2.1 with generator 2.2.0 passes.
					throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, 
						Messages.getText("ERR_GEN_INCOMPAT_RUNTIME", runtimeVersion, 
							generatorVersion), null, 
					 		10080); //$NON-NLS-1$
				}
			} 
		}
    }
    
    /**
     * Helper method to parse version parts out of the version string that has this format:
     * major.minor.service
     * 
     * Example:
     *   2.2.0.20090303_1234
     *   
     * would be parsed into an array with the following parts:
     *   {2,2,0}
     * 
     * @param versionString the version string to parse
     * @return the major, minor and service parts; missing parts are 0
     */
    private static int[] getVersionParts(String versionString) throws NumberFormatException { 
    	// The defaults fill any part the string lacks: "3" yields {3,0,0} and an empty string
    	// yields {0,0,0}.
    	int[] versionParts = { 0, 0, 0 };
    	
    	// Both dot and space split tokens, so "2.2.0 beta" gives 2, 2, 0 and beta. Only the first
    	// three tokens are read, so a trailing build stamp or label never reaches parseInt.
    	StringTokenizer tokenizer = new StringTokenizer(versionString, ". ");
    	
    	
    	if (tokenizer.hasMoreTokens()) {
    		// parseInt throws NumberFormatException on a non-numeric token, and also on a number
    		// beyond the int range. The exception propagates to the caller.
    		versionParts[0] = Integer.parseInt(tokenizer.nextToken());
    	}
    	if (tokenizer.hasMoreTokens()) {
    		versionParts[1] = Integer.parseInt(tokenizer.nextToken());
    	}
    	if (tokenizer.hasMoreTokens()) {
    		versionParts[2] = Integer.parseInt(tokenizer.nextToken());
    	}
    	
    	return versionParts;
    }
    
	public BaseData() {
		// Runs before any subclass constructor body and before setData. An incompatible generated
		// class therefore fails when it is instantiated, not at its first query.
		checkCompatibleRuntimeVersion(getGeneratorVersion());
	}
	
    // *** DATA QUERYING ***
    
    public <ROW> ROW[] queryArray(StatementDescriptor statementDescriptor, HandlerContainer<?, ? extends ROW, ?> handlerContainer, 
    		Class<ROW> returnClass, Object ...parameters) {
    	// The descriptor and handler container are passed through untouched. The parameters array
    	// is forwarded as the varargs array itself, not wrapped in another array.
    	return generatorData_.queryArray(statementDescriptor, handlerContainer, returnClass, parameters);
    }

    public <ROW> ROW queryFirst(StatementDescriptor statementDescriptor, HandlerContainer<?, ? extends ROW, ?> handlerContainer, 
    		Object ...parameters) {
    	return generatorData_.queryFirst(statementDescriptor, handlerContainer, parameters);
    }

    public <ROW> Iterator<ROW> queryIterator(StatementDescriptor statementDescriptor, HandlerContainer<?, ? extends ROW, ?> handlerContainer, 
    		Object ...parameters) {
    	return generatorData_.queryIterator(statementDescriptor, handlerContainer, parameters);
    }

    public <ROW> List<ROW> queryList(StatementDescriptor statementDescriptor, HandlerContainer<?, ? extends ROW, ?> handlerContainer, 
    		Object ...parameters) {
    	return generatorData_.queryList(statementDescriptor, handlerContainer, parameters);
    }

    public ResultSet queryResults(StatementDescriptor statementDescriptor, HandlerContainer<?, ?, ?> handlerContainer, Object ...parameters) {
    	return generatorData_.queryResults(statementDescriptor, handlerContainer, parameters);
    }
    
    public int update(StatementDescriptor statementDescriptor, HandlerContainer<?, ?, ?> handlerContainer, Object ...parameters) {
    	return generatorData_.update(statementDescriptor, handlerContainer, parameters);
	}
    
	public <ROW> int update(ROW returnClass, StatementDescriptor statementDescriptor, 
			HandlerContainer<?, ? extends ROW, ?> handlerContainer, Object ...parameters) {
		return generatorData_.update(returnClass, statementDescriptor, handlerContainer, parameters);
	}
	
	public <T> int[] updateMany(StatementDescriptor statementDescriptor, 
			HandlerContainer<?, ?, ?> handlerContainer, Iterator<T> parameters) {
		return generatorData_.updateMany(statementDescriptor, handlerContainer, parameters);
	}
	
	public <T> int[] updateMany(StatementDescriptor statementDescriptor, 
			HandlerContainer<?, ?, ?> handlerContainer, Iterable<T> parameters) {
		return generatorData_.updateMany(statementDescriptor, handlerContainer, parameters);
	}
	
	public <T> int[] updateMany(StatementDescriptor statementDescriptor, 
			HandlerContainer<?, ?, ?> handlerContainer, T[] parameters) {
		return generatorData_.updateMany(statementDescriptor, handlerContainer, parameters);
	}
	
    /* (non-Javadoc)
     * @see com.ibm.pdq.runtime.Data#close()
     */
    public void close() {
    	// Closing is delegated. The delegate reference stays set afterwards, so later calls still
    	// reach the closed delegate.
    	generatorData_.close();    	
    }
    

    /* (non-Javadoc)
     * @see com.ibm.pdq.runtime.Data#commit()
     */
    public void commit() {
    	// Commit, rollback and the auto-commit setting are forwarded unchanged; this class keeps
    	// no transaction state of its own.
    	generatorData_.commit();    	    	
    }

    public boolean getAutoCommit() {
    	return generatorData_.getAutoCommit();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.pdq.runtime.Data#getConnection()
     */
    public Connection getConnection() {
    	return generatorData_.getConnection();    	
    }

    public <RES> RES query(String sql, ResultHandler<RES> handler,
    		Object... parameters) {
    	// The SQL-string overloads never use the descriptor map; the text and parameters go
    	// straight to the delegate.
    	return generatorData_.query(sql, handler, parameters);
    	
    }
    
    public <RES> RES query(StatementDescriptor statementDescriptor,
            HandlerContainer<? extends RES, ?, ?> handlerContainer, Object... parameters) {
    	return generatorData_.query(statementDescriptor, handlerContainer, parameters);
    }

    @SuppressWarnings("unchecked")
    public <RES> RES query(StatementDescriptor statementDescriptor,
            Object... parameters) {
    	// Casting null to HandlerContainer binds it to the container parameter rather than letting
    	// it slip into the varargs parameters and shift them. The unchecked cast then adapts the
    	// delegate's result to RES.
    	return (RES)generatorData_.query(statementDescriptor,	(HandlerContainer<?, ?, ?>) null, parameters);
    }

    public Map<String, Object>[] queryArray(String sql, Object... parameters) {
    	return generatorData_.queryArray(sql, parameters);    	
    }
    
    public <ROW> ROW[] queryArray(String sql, Class<ROW> returnClass,
    		Object... parameters) {
    	return generatorData_.queryArray(sql, returnClass, parameters);    	    	
    }
    
    public <ROW> ROW[] queryArray(String sql, Class<ROW> returnClass,
            RowHandler<ROW> rowHandler, Object... parameters) {
    	return generatorData_.queryArray(sql, returnClass, rowHandler, parameters);        
    }
    
    public <ROW> ROW[] queryArray(StatementDescriptor statementDescriptor, Class<ROW> returnClass, Object... parameters) {
    	// Passes null for the handler container while keeping returnClass, so the delegate's
    	// four-argument descriptor overload is chosen.
    	return generatorData_.queryArray(statementDescriptor, null, returnClass, parameters);
    }

    @Deprecated
    public <ROW> ROW[] queryArray(String sql, RowHandler<ROW> rowHandler,
    		Object... parameters) {
    	// Still forwards to the delegate's matching overload; the deprecation mark only adds
    	// compile-time warnings for callers.
    	return generatorData_.queryArray(sql, rowHandler, parameters);    	
    }
    
    public Map<String, Object> queryFirst(String sql, Object... parameters) {
    	return generatorData_.queryFirst(sql, parameters);    	    	
    }

    public <ROW> ROW queryFirst(String sql, Class<ROW> returnClass,
    		Object... parameters) {
    	return generatorData_.queryFirst(sql, returnClass, parameters);    	    	
    }

    public <ROW> ROW queryFirst(String sql, RowHandler<ROW> rowHandler,
    		Object... parameters) {
    	return generatorData_.queryFirst(sql, rowHandler, parameters);    	
    }
    
    @SuppressWarnings("unchecked")
    public <ROW> ROW queryFirst(StatementDescriptor statementDescriptor, Object... parameters) {
    	// Uses the same typed-null pattern as query, and the unchecked cast adapts the delegate's
    	// result to ROW.
    	return (ROW)generatorData_.queryFirst(statementDescriptor,	(HandlerContainer<?, ?, ?>) null, parameters);
    }
    
    public Iterator<Map<String, Object>> queryIterator(String sql,
    		Object... parameters) {
    	return generatorData_.queryIterator(sql, parameters);    	        	
    }
    
    public <ROW> Iterator<ROW> queryIterator(String sql,
    		Class<ROW> returnClass, Object... parameters) {
    	return generatorData_.queryIterator(sql, returnClass, parameters);    	        	    	
    }
    
    public <ROW> Iterator<ROW> queryIterator(String sql,
    		RowHandler<ROW> rowHandler, Object... parameters) {
    	return generatorData_.queryIterator(sql, rowHandler, parameters);        	    	
    }
        
    public <ROW> Iterator<ROW> queryIterator(StatementDescriptor statementDescriptor, Object... parameters) {
    	// The untyped null binds to the HandlerContainer parameter because the parameters array
    	// fills the varargs slot after it.
    	return generatorData_.queryIterator(statementDescriptor, null, parameters);
    }

    public List<Map<String, Object>> queryList(String sql, Object... parameters) {
    	return generatorData_.queryList(sql, parameters);    	        	    	    	
    }
    
    public <ROW> List<ROW> queryList(String sql, Class<ROW> returnClass,
    		Object... parameters) {
    	return generatorData_.queryList(sql, returnClass, parameters);    	        	    	        	    	
    }
    
    public <ROW> List<ROW> queryList(String sql, RowHandler<ROW> rowHandler,
    		Object... parameters) {
    	return generatorData_.queryList(sql, rowHandler, parameters);        	    	    	        	    	
    }
        
    public <ROW> List<ROW> queryList(StatementDescriptor statementDescriptor, Object... parameters) {
    	return generatorData_.queryList(statementDescriptor, null, parameters);
    }
    
    public ResultSet queryResults(String sql, Object... parameters) {
    	return generatorData_.queryResults(sql, parameters);        	    	
    }
    
    /* (non-Javadoc)
     * @see com.ibm.pdq.runtime.Data#rollback()
     */
    public void rollback() {
    	generatorData_.rollback(); 
    }

    /* (non-Javadoc)
     * @see com.ibm.pdq.runtime.Data#setAutoCommit(boolean)
     */
    public void setAutoCommit(boolean autoCommit) {
    	generatorData_.setAutoCommit(autoCommit);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.pdq.runtime.Data#update(java.lang.String, java.lang.Object[])
     */
    public int update(String sql, Object... parameters) {
    	return generatorData_.update(sql, parameters);
    }
    
	public <T> T update(String sql, Class<T> returnClass, String[] columnNamedToRetrieve, Object... parameters) {
		// Forwards the result class and the names of the columns to read back; how those columns
		// are read is left entirely to the delegate.
		return  generatorData_.update(sql, returnClass, columnNamedToRetrieve, parameters);
	}
	
	public <T> int[] updateMany(String sql, Iterable<T> parameters) {
		// Batch forms take one parameter set per element of an Iterable, Iterator or array. The
		// returned int array comes straight from the delegate.
		return generatorData_.updateMany(sql, parameters);
	}
	
	public <T> int[] updateMany(String sql, Iterator<T> parameters) {
		return generatorData_.updateMany(sql, parameters);
	}
	
	public <T> int[] updateMany(String sql, T[] parameters) {
		return generatorData_.updateMany(sql, parameters);
	}
    
    public Data getData() {
    	// Returns the delegate rather than this, so code that uses the result bypasses this
    	// class's methods and any subclass overrides of them.
    	return generatorData_;
    }

    /**
     * Finds the StatementDescriptor, held in a public StatementDescriptor field of this class, whose
     * <tt>getMethodNameAndParameterTypesString</tt> equals the given string.  The lookup map is built
     * by reflection on the first call.
     * 
     * @param methodNameAndParameterTypesString - the method name and parameter types of the generated method
     * @return the matching statement descriptor, never null
     * @throws DataRuntimeException if no matching StatementDescriptor is found, or if a StatementDescriptor field
     * is null, returns null from <tt>getMethodNameAndParameterTypesString</tt>, or duplicates another field's value.
     */
	public StatementDescriptor getStatementDescriptor(String methodNameAndParameterTypesString) {
		StatementDescriptor returnStatementDescriptor = null;
		
		// Built on the first lookup, not in the constructor. By then the subclass field
		// initializers have run, so the descriptor fields hold their values; the constructor would
		// see them still null.
		if (null == methodToStatementDescriptorMap) {
			fillMethodToStatementDescriptorMap();
		}
		
		returnStatementDescriptor = 
			(StatementDescriptor) methodToStatementDescriptorMap.get(methodNameAndParameterTypesString);
		
		// An unknown key is an error rather than a null return, so a successful call always yields
		// a descriptor.
		if (null == returnStatementDescriptor) {
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, 
				Messages.getText("ERR_STMT_DESC", methodNameAndParameterTypesString, 
						methodNameAndParameterTypesString), null, 
				 		10081); //$NON-NLS-1$
		}
		
		return returnStatementDescriptor;
	}
    
    /**
     * Populates {@link BaseData#methodToStatementDescriptorMap} by using Reflection to find all
     * public {@link StatementDescriptor} fields.
     * @throws DataRuntimeException if any of the reflected StatementDescriptor instances are null, two 
     * StatementDescriptor instances return the same value from method <tt>getMethodNameAndParameterTypesString</tt>,
     * <tt>StatementDescriptor.getMethodNameAndParameterTypesString()</tt> returned null,
     * or a field could not be accessed.
     */
	private void fillMethodToStatementDescriptorMap() {
		methodToStatementDescriptorMap = new HashMap<String, StatementDescriptor>();
		
		// Class.getFields returns only public fields, declared or inherited. A descriptor held in
		// a non-public field is never found, and lookups for it fail.
		Field[] fieldsInSelf = getFieldsForClass(getClass());
		
		for (int fieldInSelfIndex = 0; fieldInSelfIndex < fieldsInSelf.length; ++fieldInSelfIndex) {
			Field fieldInSelf = fieldsInSelf[fieldInSelfIndex];

			// Tests the declared field type. A field declared as Object holding a descriptor is
			// skipped, while fields of any StatementDescriptor subtype are included.
			if (StatementDescriptor.class.isAssignableFrom(fieldInSelf.getType())) {
				try {
					// Field.get ignores its argument for static fields, so static and instance
					// descriptor fields are read the same way.
					StatementDescriptor statementDescriptor = (StatementDescriptor) fieldInSelf.get(this);
					
					// One null field stops the whole map build, even when the caller asked for
					// some other method's descriptor.
					if (null == statementDescriptor) {
						throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, 
							"The value of a StatementDescriptor field is null. "
							 + " This value should have been set during generation.  ", null, 
							 		10084); //$NON-NLS-1$
					}
					
					String methodNameAndParameterTypesString = 
						statementDescriptor.getMethodNameAndParameterTypesString();
					
					if (null == methodNameAndParameterTypesString) {
						throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, 
							   "StatementDescriptor.getMethodNameAndParameterTypesString()"
							+   " returned null. "
							+  " The value should have been set through the constructor"
							+  " when the StatementDescriptor instance was generated.  "
							, null, 
							 		10082); //$NON-NLS-1$
					}
					// Keys must be unique across all descriptor fields. A second field yielding an
					// existing key stops the build here rather than replacing the earlier entry.
					if (methodToStatementDescriptorMap.containsKey(methodNameAndParameterTypesString)) {
						throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, 
							   "Unexpected value returned from StatementDescriptor.getMethodNameAndParameterTypesString()."
							+  "  The value: '" + methodNameAndParameterTypesString
							+  "' was returned. "
							+  " Two StatementDescriptor instances may be returning the same value from"
							+  " StatementDescriptor.getMethodNameAndParameterTypesString().  ", null,  
							 		10083); //$NON-NLS-1$
					}
					
					methodToStatementDescriptorMap.put(methodNameAndParameterTypesString, 
					    statementDescriptor);
				} catch (IllegalAccessException e) {
					// Converts the checked reflection exception into the runtime's unchecked
					// DataRuntimeException, keeping the original as the cause.
					throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, 
						  "Tried to access a field (probably of type StatementDescriptor) to "
						+ "which access is forbidden. "
						+ " The field was probably declared as private or protected, "
						+ "and it should have been declared as public.  ", 
						e, 
						 		10085); //$NON-NLS-1$
				}
			}
		}
    }

    public void setData(Data data) {
    	// Because of the cast, the argument must also implement GeneratorData. Any other Data
    	// implementation throws ClassCastException here, before anything is stored.
    	generatorData_ = (GeneratorData) data;    	
    }

    public <CAL> CAL call(String sql, CallHandler<CAL> callHandler,
    		Object... parameters) {
    	// Stored-procedure calls are forwarded unchanged. The overload with a separate parameter
    	// handler passes it ahead of the call handler, in the same order it received them.
    	return generatorData_.call(sql, callHandler, parameters);
    }
    
	public <CAL> CAL call(String sql, CallHandlerWithParameters<CAL> callHandler, Object... parameters) {
		return generatorData_.call(sql, callHandler, parameters);		
	}

	public <CAL> CAL call(String sql,
			com.ibm.pdq.runtime.handlers.ParameterHandler parameterHandler,
			CallHandlerWithParameters<CAL> callHandler,
			Object... parameters) {
		return generatorData_.call(sql, parameterHandler, callHandler, parameters);
	}

	public StoredProcedureResult call(String sql, Object... parameters) {
		// Without any handler, the delegate's StoredProcedureResult is returned as it comes.
		return generatorData_.call(sql, parameters);
	}
    
	public <CAL> CAL call(StatementDescriptor statementDescriptor,
			HandlerContainer<?, ?, ? extends CAL> handlerContainer, Object... parameters) {
		return  generatorData_.call(statementDescriptor, handlerContainer, parameters);
	}

	@SuppressWarnings("unchecked")
	public <CAL> CAL call(StatementDescriptor statementDescriptor, Object... parameters) {
		// Uses the same typed-null pattern as the query forms to reach the delegate's container
		// overload, then casts the result to CAL.
		return (CAL) generatorData_.call(statementDescriptor, (HandlerContainer<?, ?, ?>) null, parameters);
	}

	public int[] updateMany(String... heterogeneousBatchSQL) {
		// Each string is one statement of a single heterogeneous batch; this form takes no bind
		// parameters.
		return generatorData_.updateMany(heterogeneousBatchSQL);
	}
	
    public ResultSet queryResults(int resultSetType, int resultSetConcurrency,
            int resultSetHoldability, String sql, Object... parameters) {
    	// The three int arguments are JDBC ResultSet type, concurrency and holdability values,
    	// passed through in that order.
    	return generatorData_.queryResults(resultSetType, resultSetConcurrency, 
    			resultSetHoldability, sql, parameters);
    }
    
    public ResultSet queryResults(StatementDescriptor statementDescriptor, Object... parameters) {
    	return generatorData_.queryResults(statementDescriptor, null, parameters);
    }
    
    public <ROW> Iterator<ROW> queryIterator(int resultSetType,
            int resultSetConcurrency, int resultSetHoldability, String sql,
            RowHandler<ROW> rowHandler, Object... parameters) {
    	return  generatorData_.queryIterator(resultSetType, resultSetConcurrency, 
    			resultSetHoldability, sql, rowHandler, parameters);
    }
    
    public <ROW> Iterator<ROW> queryIterator(int resultSetType,
            int resultSetConcurrency, int resultSetHoldability, String sql,
            Class<ROW> returnClass, Object... parameters) {
    	return generatorData_.queryIterator(resultSetType, resultSetConcurrency, 
    			resultSetHoldability, sql, returnClass, parameters);
    }
    
    public Iterator<Map<String, Object>> queryIterator(int resultSetType,
            int resultSetConcurrency, int resultSetHoldability, String sql,
            Object... parameters) {
    	return generatorData_.queryIterator(resultSetType, resultSetConcurrency, 
    			resultSetHoldability, sql, parameters);
    }

    @SuppressWarnings("deprecation")
	public <RES> RES query(int resultSetType, int resultSetConcurrency,
            int resultSetHoldability, String sql, ResultHandler<RES> handler,
            Object... parameters) {
    		return generatorData_.query(resultSetType, resultSetConcurrency, 
    				resultSetHoldability, sql, handler, parameters);

    }
    
    public <RES> RES query(int resultSetType, int resultSetConcurrency,
            int resultSetHoldability, String sql, com.ibm.pdq.runtime.handlers.ParameterHandler parameterHandler,
            ResultHandler<RES> resultHandler, Object... parameters) {
    	return generatorData_.query(resultSetType, resultSetConcurrency, 
    			resultSetHoldability, sql, parameterHandler, resultHandler, parameters);
    }

    public int update(StatementDescriptor statementDescriptor, Object... parameters) {
    	// The typed null keeps the call on the HandlerContainer overload instead of turning into
    	// the first element of the varargs parameters.
    	return generatorData_.update(statementDescriptor, (HandlerContainer<?,?,?>) null, parameters);
    }
    
	public <ROW> int update(ROW returnClass, StatementDescriptor statementDescriptor, Object... parameters) {
		// The first argument is an instance of the row type, not a Class. It is forwarded in the
		// same leading position.
		return generatorData_.update(returnClass, statementDescriptor, (HandlerContainer<?,? extends ROW,?>)null, parameters);
	}

	public <T> int[] updateMany(StatementDescriptor statementDescriptor, Iterator<T> parameters) {
		// Iterator, Iterable and array forms each pass null for the handler container and forward
		// the parameter sets untouched.
		return generatorData_.updateMany(statementDescriptor, null, parameters);
	}

	public <T> int[] updateMany(StatementDescriptor statementDescriptor, Iterable<T> parameters) {
		return generatorData_.updateMany(statementDescriptor, null, parameters);
	}

	public <T> int[] updateMany(StatementDescriptor statementDescriptor, T[] parameters) {
		return generatorData_.updateMany(statementDescriptor, null, parameters);
	}

    /**
     * Returns <tt>null</tt> if <tt>isNull</tt> is true, otherwise returns <tt>obj</tt>.
     * @param <T> - the type of the value
     * @param obj - the value to return when <tt>isNull</tt> is false
     * @param isNull - whether to return <tt>null</tt> instead of <tt>obj</tt>
     * @return <tt>obj</tt> or <tt>null</tt>
     */
    public static final <T> T testNull(T obj, boolean isNull) {
        // Combines a value with a separate null flag into one reference: testNull(0, true) gives
        // null, and testNull(5, false) gives 5.
        return isNull ? (T) null : obj;
    }

    public StatementDescriptor getStatementDescriptor(
            String methodNameAndParameterTypesString, String dynamicSql,
            SqlStatementType sqlStatementType, int section, Object[] generatorMetaData) {
    	// Always throws, whatever the arguments. Only the one-argument getStatementDescriptor
    	// resolves descriptors in this class.
    	throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, "Unsupported Method", null, 
				 		10086); //$NON-NLS-1$
    }
    
    public static StatementDescriptor createStatementDescriptor(String methodNameAndParameterTypesString,
			String dynamicSql, int[] statementAttributes,
			SqlStatementType sqlStatementType,
			String[] autoGeneratedColumnNames,
			com.ibm.pdq.runtime.handlers.ParameterHandler parameterHandler, int[][] parameterMetaData,
			 ResultHandler resultHandler, RowHandler rowHandler,
			int[][] resultSetMetaData, CallHandlerWithParameters callHandler,
			String interfaceName, long generationTime, String collection,
			boolean forceSingleBindIsolation, String cursorname,
			int methodIndex) {
    	// The constructor takes the statement type before the attributes, the reverse of this
    	// method's parameter order. The last argument is methodIndex as text, so methodIndex 7 is
    	// also passed as "7".
    	return new StatementDescriptorImpl(methodNameAndParameterTypesString,
    			dynamicSql, sqlStatementType,
    			statementAttributes,
    			autoGeneratedColumnNames,
    			parameterHandler, 
    			parameterMetaData, 
    			resultHandler,
    			rowHandler, resultSetMetaData, 
    			null,
    			callHandler, interfaceName, 
    			generationTime,
    			collection,
    			forceSingleBindIsolation,
    			cursorname,
    			methodIndex,
    			String.valueOf(methodIndex));
    }

    public static StatementDescriptor createStatementDescriptor(String methodNameAndParameterTypesString,
			String dynamicSql, int[] statementAttributes,
			SqlStatementType sqlStatementType,
			String[] autoGeneratedColumnNames,
			com.ibm.pdq.runtime.handlers.ParameterHandler parameterHandler, int[][] parameterMetaData,
			 ResultHandler resultHandler, RowHandler rowHandler,
			int[][] resultSetMetaData, CallHandlerWithParameters callHandler,
			String interfaceName, long generationTime, String collection, int methodIndex) {
    	// Builds the same descriptor as the overload above, with forceSingleBindIsolation fixed at
    	// false and no cursor name.
    	return new StatementDescriptorImpl(methodNameAndParameterTypesString,
    			dynamicSql, sqlStatementType,
    			statementAttributes,
    			autoGeneratedColumnNames,
    			parameterHandler, 
    			parameterMetaData, 
    			resultHandler,
    			rowHandler, resultSetMetaData, 
    			null,
    			callHandler, interfaceName, 
    			generationTime,
    			collection,
    			false,
    			null,
    			methodIndex,
    			String.valueOf(methodIndex));    	
    }

    public static StatementDescriptor createStatementDescriptor(String methodNameAndParameterTypesString,
    		String dynamicSql, int[] statementAttributes,
    		SqlStatementType sqlStatementType,
    		String[] autoGeneratedColumnNames,
    		com.ibm.pdq.runtime.handlers.ParameterHandler parameterHandler, int[][] parameterMetaData,
    		 RowHandler rowHandler,
    		int[][] resultSetMetaData, CallHandlerWithParameters callHandler,
    		String interfaceName, long generationTime, String collection, int methodIndex) {
    	// Like the overload above, but with no result handler. The ResultHandler cast on null
    	// selects the constructor overload that has a result-handler slot.
    	return new StatementDescriptorImpl(methodNameAndParameterTypesString,
    			dynamicSql, sqlStatementType,
    			statementAttributes,
    			autoGeneratedColumnNames,
    			parameterHandler, 
    			parameterMetaData, 
    			(ResultHandler<?>)null,
    			rowHandler, resultSetMetaData, 
    			null,
    			callHandler, interfaceName, 
    			generationTime,
    			collection,
    			false,
    			null,
    			methodIndex,
    			String.valueOf(methodIndex));    	
    }

    public static StatementDescriptor createStatementDescriptor(String methodNameAndParameterTypesString,
    		String dynamicSql, int[] statementAttributes,
    		SqlStatementType sqlStatementType,
    		String[] autoGeneratedColumnNames,
    		com.ibm.pdq.runtime.handlers.ParameterHandler parameterHandler, int[][] parameterMetaData,
    		RowHandler rowHandler,
    		int[][] resultSetMetaData, CallHandlerWithParameters callHandler,
    		String interfaceName, String collectionID, long generationTime, int methodIndex) {
    	// Uses a shorter constructor with no result handler, isolation flag or cursor name. Here
    	// collectionID comes before generationTime, in both this method's parameters and the
    	// constructor call, unlike the earlier overloads.
    	return new StatementDescriptorImpl(methodNameAndParameterTypesString,
    			dynamicSql, sqlStatementType,
    			statementAttributes,
    			autoGeneratedColumnNames,
    			parameterHandler, 
    			parameterMetaData, 
    			rowHandler, resultSetMetaData, 
    			null,
    			callHandler, interfaceName, 
    			collectionID,  
    			generationTime,
    			methodIndex,
    			String.valueOf(methodIndex));
    }
    
    public static StatementDescriptor createStatementDescriptor(String methodNameAndParameterTypesString,
			String dynamicSql, SqlStatementType sqlStatementType,
			String[] autoGeneratedColumnNames, ParameterHandler parameterHandler, int[][] parameterMetaData,
			RowHandler rowHandler,
			int[][] resultSetMetaData, String interfaceName, String collection, long generationTime,
			int methodIndex) {
    	// Passes null statement attributes and null in both handler slots that follow
    	// resultSetMetaData, for statements built without any call handler.
    	return new StatementDescriptorImpl(methodNameAndParameterTypesString,
    			dynamicSql, sqlStatementType,
    			null,
    			autoGeneratedColumnNames,
    			parameterHandler,
    			parameterMetaData, 
    			rowHandler, resultSetMetaData, 
    			null,
    			null,
    			interfaceName, 
    			collection,
    			generationTime,
    			methodIndex,
    			String.valueOf(methodIndex));
    }
    
    public static StatementDescriptor createStatementDescriptor(String methodNameAndParameterTypesString,
			String dynamicSql, SqlStatementType sqlStatementType,
			String[] autoGeneratedColumnNames,
			ParameterHandler parameterHandler, 
			int[][] parameterMetaData,
			RowHandler rowHandler,
			int[][] resultSetMetaData, 
			CallHandler callHandler,
			String interfaceName, 
			String collection, 
			long generationTime, 
			int methodIndex) {
    	// Puts the plain CallHandler in the first of the two handler slots and leaves the second
    	// null. That is the reverse of the collectionID overload, which fills only the second
    	// slot.
    	return new StatementDescriptorImpl(methodNameAndParameterTypesString,
    			dynamicSql, sqlStatementType,
    			null,
    			autoGeneratedColumnNames,
    			parameterHandler, 
    			parameterMetaData, 
    			rowHandler, resultSetMetaData, 
    			callHandler,
    			null,
    			interfaceName, 
    			collection,
    			generationTime,
    			methodIndex,
    			String.valueOf(methodIndex));
    }
    
    public Logger getLogger() {
    	return logger_;
    }
    
    public void setLogger(Logger logger) {
    	logger_ = logger;    	
    }

	@Override
	public int[][] endBatch() {
		// The batch calls are forwarded unchanged; the batch state is held by the delegate, and
		// this class keeps none of it.
		return generatorData_.endBatch();
	}

	@Override
	public void cancelBatch() {
		generatorData_.cancelBatch();
	}


	@Override
	public HeterogeneousBatchKind getBatchKind() {
		return generatorData_.getBatchKind();
	}

	@Override
	public void startBatch(HeterogeneousBatchKind batchKind) {
		generatorData_.startBatch(batchKind);
	}
	

    private Field[] getFieldsForClass(Class cls) {
        // Under a security manager, the reflection runs inside doPrivileged, so the permission
        // check stops at this class's protection domain instead of requiring permission from every
        // caller on the stack.
        if (DataProperties.runningUnderSecurityManager_) return (Field[])AccessController.doPrivileged(getFields(cls));
        return getFieldsNoSM(cls);
    }

    private static Field[] getFieldsNoSM(Class cls) {
        // Class.getFields returns public fields only, including inherited ones, in no particular
        // order.
        return cls.getFields();
    }

    private static final PrivilegedAction getFields(Class cls) {
        // Wraps the lookup in an action object, so the same static method serves both the
        // privileged path and the plain path.
        return (new PrivilegedAction() {
            public Object run() {
                return BaseData.getFieldsNoSM(cls);
            }
        });
    }

	/**
	 * Retrieve a new {@link MapRowHandler} instance.
	 * 
	 * @return the map row handler, never null.
	 */
    protected static RowHandler<Map<String, Object>> getMapRowHandler() {
    	// Each call creates a new handler, so instances are not shared between callers of this
    	// method.
    	return new MapRowHandler();
    }

    /**
     * Retrieve a new {@link BeanRowHandler} instance.
     * 
     * @return the bean row handler, never null.
     */
    protected static <T> RowHandler<T> getBeanRowHandler(Class<T> beanClass) {
    	// Returns a new bean handler bound to the given class on every call; no instance is
    	// cached.
    	return new BeanRowHandler<T>(beanClass);
    }

    /**
     * Retrieve a new {@link ConstantRowHandler} instance.
     * 
     * @return the constant row handler, never null.
     */
    protected static <T> RowHandler<T> getConstantRowHandler(Class<T> primitiveClass) {
    	// Returns a new handler bound to the given class on every call, just like the other two
    	// factories.
    	return new ConstantRowHandler<T>(primitiveClass);
    }
}
