package com.ibm.pdq.runtime.internal.wrappers;

import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Base for execution handlers that track one connection. It keeps the database, schema and user
 * names it saved and mirrors them into connInfo_ when that is set.
 */
public abstract class ConnectionExecutionHandler implements ExecutionHandler
  {
  /**
   * May stay null. The save methods then update only the local fields.
   */
  protected CentralStoreKey.CachedConnectionInfo connInfo_ = null;

  // Saved database/schema/user names - use these methods and fields
  // to read them.
  private String databaseName_ = null;
  private String schemaName_ = null;
  private String userName_ = null;

  //
  // Cached attributes for a connection
  // that will be restored to another
  // connection if the profiler has to
  // re-create the connection.  Mostly
  // set methods that were called on the
  // connection.  This is a POJO.
  //
  public static class CachedConnectionAttributes
    {
    private String cachedCatalog_;
    private int cachedHoldability_;
    private int cachedTransactionIsolation_;
    /**
     * A value of 0 means the hash has not been computed yet. Every mutator resets it to 0 so
     * hashCode recomputes from the current fields.
     */
    private int cachedHashCode_ = 0;

    @SuppressWarnings("unused")
    private CachedConnectionAttributes()
      {
      // Ensure the class cannot be instantiated this way. All
      // instances need to be instantiated with initial
      // values.
      }

    /**
     * Instantiate this class using settings from the supplied connection.
     * 
     * @param physicalConn Connection to trace
     */
    public CachedConnectionAttributes(java.sql.Connection physicalConn)
      {
      // Attempt to initialize attributes, if not possible then use default values
      if (physicalConn != null)
        { 
        try
          {
          cachedHoldability_ = physicalConn.getHoldability();
          }
        catch (SQLException e)
          {
          // ignore, keep hold at default value 
          }
        try
          {
          cachedTransactionIsolation_ = physicalConn.getTransactionIsolation();
          }
        catch (SQLException e)
          {
          // ignore, keep transaction isolation at default value
          }
        try
          {
          cachedCatalog_ = physicalConn.getCatalog();
          }
        catch (SQLException e)
          {
          // ignore, keep catalog at default value
          }
        }
      else
        {
        // Use default values for the attributes
        cachedHoldability_ = ResultSet.HOLD_CURSORS_OVER_COMMIT;
        cachedTransactionIsolation_ = Connection.TRANSACTION_READ_COMMITTED;
        cachedCatalog_ = "";
        }
      }
    
    /**
     * Create a copy of the attributes.
     * 
     * @param cachedCatalog
     * @param cachedHoldability
     * @param cachedTransactionIsolation
     */
    public CachedConnectionAttributes(String cachedCatalog, int cachedHoldability, int cachedTransactionIsolation)
      {
      // Copies the values as given, and a null catalog is kept. The hash is left uncomputed.
      cachedCatalog_ = cachedCatalog;
      cachedHoldability_ = cachedHoldability;
      cachedTransactionIsolation_ = cachedTransactionIsolation;
      cachedHashCode_ = 0;
      }
    
    /**
     * The copy can be changed without affecting this instance, since the fields are a String and
     * two ints.
     */
    public CachedConnectionAttributes cloneCachedConnectionAttributes()
      {
      return new CachedConnectionAttributes(cachedCatalog_, cachedHoldability_, cachedTransactionIsolation_);
      }

    /**
     * Records the value passed to a connection setter so it can be replayed on a new connection.
     * Other method names and calls with the wrong argument count are ignored. An argument of the
     * wrong type throws ClassCastException. A null Integer throws NullPointerException on
     * unboxing.
     */
    public void cacheAttributeIfNeeded(String methodName, Object[] args) 
      {
      if (methodName.equals("setHoldability"))
        {
        if (args != null && args.length == 1)
          {
              // Resetting the hash is required because this object's hash changes with its fields.
              // If the instance sits in a hash-based collection, changing it here makes it
              // unreachable there.
              cachedHoldability_ = ((Integer)args[0]).intValue();
              cachedHashCode_ = 0;
          }
        }
      else if (methodName.equals("setTransactionIsolation"))
        {
        if (args != null && args.length == 1)
          {
          cachedTransactionIsolation_ = ((Integer)args[0]).intValue();
          cachedHashCode_ = 0;
          }
        }
      else if (methodName.equals("setCatalog"))
        {
        if (args != null && args.length == 1)
          {
          cachedCatalog_ = (String)args[0];
          cachedHashCode_ = 0;
          }
        }
      }
    
    /**
     * Restores the cached attributes to the passed in connection.
     * Typically this is done when a connection is created and the
     * object contains the connection attributes requested by the application.
     * This method is used to restore the connection to the state
     * requested by the application.
     * 
     * @param physicalConn The connection to restore the attributes to.
     * @throws SQLException
     */
    public void transferCachedConnectionAttributes(Connection physicalConn) throws SQLException
      {
      // The attributes are applied in this order: catalog, then holdability, then isolation. If
      // one setter throws, the later ones are not applied.
      physicalConn.setCatalog(cachedCatalog_);
      physicalConn.setHoldability(cachedHoldability_);
      physicalConn.setTransactionIsolation(cachedTransactionIsolation_);
      }

    @Override
    /**
     * @return Returns the hash code for this object
     */
    public int hashCode() 
      {
      // A hash that really computes to 0 cannot be cached, so it is recomputed on every call. The
      // result is still correct.
      if (cachedHashCode_ != 0) 
        {
        return cachedHashCode_;
        }
      
      final int prime = 31;
      int result = 1;
      // Example: with catalog null, holdability 1 and isolation 2, the result is ((31*1 + 0)*31 +
      // 1)*31 + 2 = 29824.
      result = prime * result
        + ((cachedCatalog_ == null) ? 0 : cachedCatalog_.hashCode());
      result = prime * result + cachedHoldability_;
      result = prime * result + cachedTransactionIsolation_;
      cachedHashCode_ = result;

      return result;
      }

    @Override
    public boolean equals(Object obj)
      {
      if (this == obj)
        {
        return true;
        }
      if (obj == null)
        {
        return false;
        }
      // The instanceof check lets subclasses compare equal to this class. It must stay consistent
      // with hashCode, which uses the same three fields.
      if (!(obj instanceof CachedConnectionAttributes))
        {
        return false;
        }
      CachedConnectionAttributes other = (CachedConnectionAttributes) obj;
      if (cachedCatalog_ == null)
        {
        if (other.cachedCatalog_ != null)
          {
          return false;
          }
        }
      else if (!cachedCatalog_.equals(other.cachedCatalog_))
        {
        return false;
        }
      if (cachedHoldability_ != other.cachedHoldability_)
        {
        return false;
        }
      if (cachedTransactionIsolation_ != other.cachedTransactionIsolation_)
        {
        return false;
        }
      return true;
      }

    }

  /**
   * Three states, so "never set" can be told apart from an explicit false.
   */
  public enum AttributeState
    {
    NOT_SET,
    SET_FALSE,
    SET_TRUE;
    }
  
  /**
   * Records setters the application called on a statement so they can be replayed on a replacement
   * statement. Only attributes whose Set flag is true are replayed.
   */
  public static class ModifiedStatementAttributes
    {
    private String cursorName_;
    private boolean cursorNameSet_;
    private boolean escapeProcessing_;
    private boolean escapeProcessingSet_;
    private int fetchDirection_;
    private boolean fetchDirectionSet_;
    private int fetchSize_;
    private boolean fetchSizeSet_;
    private int maxFieldSize_;
    private boolean maxFieldSizeSet_;
    private int maxRows_;
    private boolean maxRowsSet_;
    /**
     * Keeps the original argument array so setPoolable can be invoked again with the same
     * arguments.
     */
    private Object[] poolable_;
    private boolean poolableSet_;
    private AttributeState poolableState_ = AttributeState.NOT_SET;
    private int queryTimeout_;
    private boolean queryTimeoutSet_;
    private Method setPoolableMethod_;
    private AttributeState closeOnCompletionState_;
    private Method closeOnCompletionMethod_;

    /**
     * These values are what the getters return for attributes that were never set. The transfer
     * method does not push them to the statement.
     */
    public ModifiedStatementAttributes ()
      {
      // Take interface defaults on construction
      maxRows_ = 0;
      fetchSize_ = 0;
      fetchDirection_ = ResultSet.FETCH_FORWARD;
      escapeProcessing_ = true;
      queryTimeout_ = 0;
      maxFieldSize_ = 0;
      closeOnCompletionState_ = AttributeState.NOT_SET;
      }

    /**
     * Captures the attribute on the passed in method name
     * if the attributes is one that has been set.
     * 
     * @param name The method name that is being called on the SQL statement object.
     * @param method The method that is being called.
     * @param args The arguments to the method that is being called.
     * @return True if the attribute was saved, otherwise false.
     */
    public boolean saveModifiedAttributeIfNeeded (String name, Method method, Object[] args)
      {
      //ignore any calls that might affect jcc profiling.  All setJcc("...") type methods are jcc profiling setting calls.
      if (name.startsWith ("setJcc"))
        {
        return false;
        }
            
      boolean modifiedAttribute = false;
      if (name.equals ("setQueryTimeout"))
        {
        // Calls without exactly one argument are not recorded and return false. A mismatched
        // argument type throws ClassCastException.
        if (args != null && args.length == 1)
            {
            queryTimeout_ = ((Integer)args[0]).intValue ();
            queryTimeoutSet_ = true;
            modifiedAttribute = true;
            }
        }
      else if (name.equals ("setCursorName"))
        {
        if (args != null && args.length == 1)
            {
            cursorName_ = (String)args[0];
            cursorNameSet_ = true;
            modifiedAttribute = true;
            }
        }
      else if (name.equals ("setFetchDirection"))
        {
        if (args != null && args.length == 1)
            {
            fetchDirection_ = ((Integer)args[0]).intValue ();
            fetchDirectionSet_ = true;
            modifiedAttribute = true;
            }
        }
      else if (name.equals ("setFetchSize"))
        {
        if (args != null && args.length == 1)
            {
            fetchSize_ = ((Integer)args[0]).intValue ();
            fetchSizeSet_ = true;
            modifiedAttribute = true;
            }
        }
      else if (name.equals ("setMaxFieldSize"))
        {
        if (args != null && args.length == 1)
            {
            maxFieldSize_ = ((Integer)args[0]).intValue ();
            maxFieldSizeSet_ = true;
            modifiedAttribute = true;
            }
        }
      else if (name.equals ("setMaxRows"))
        {
        if (args != null && args.length == 1)
            {
            maxRows_ = ((Integer)args[0]).intValue ();
            maxRowsSet_ = true;
            modifiedAttribute = true;
            }
        }        
      else if (name.equals ("setPoolable"))
        {
        if (args != null && args.length == 1)
            {
            // The saved Method is invoked later on the replacement statement. It must be
            // applicable to that object's class. Otherwise the IllegalArgumentException is
            // swallowed and poolable is left unset.
            setPoolableMethod_ = method;
            poolable_ = args;
            // A null argument throws NullPointerException on unboxing.
            if((Boolean)args[0])
              poolableState_ = AttributeState.SET_TRUE;
            else
              poolableState_ = AttributeState.SET_FALSE;
            poolableSet_ = true;
            modifiedAttribute = true;
            }
        }
      else if (name.equals ("setEscapeProcessing"))
        {
        if (args != null && args.length == 1)
            {
            escapeProcessing_ = ((Boolean)args[0]).booleanValue ();
            escapeProcessingSet_ = true;
            modifiedAttribute = true;
            }
        }
      else if (name.equals ("closeOnCompletion"))
        {
        // closeOnCompletion takes no arguments, so args is not checked. Once recorded, the state
        // only ever becomes SET_TRUE here. SET_FALSE is never assigned.
        closeOnCompletionState_ = AttributeState.SET_TRUE;
        closeOnCompletionMethod_ = method;
        modifiedAttribute = true;
        }
      return modifiedAttribute;
      }

    public void transferModifiedStatementAttributes (Statement physicalStmt) throws SQLException
      {
      // Attributes are replayed in a fixed order. A SQLException from any setter stops the
      // remaining ones from being applied.
      if (cursorNameSet_)
        {
        physicalStmt.setCursorName (cursorName_);
        }
      if (escapeProcessingSet_)
        {
        physicalStmt.setEscapeProcessing (escapeProcessing_);
        }
      if (fetchDirectionSet_)
        {
        physicalStmt.setFetchDirection (fetchDirection_);
        }
      if (fetchSizeSet_)
        {
        physicalStmt.setFetchSize (fetchSize_);
        }
      if (maxFieldSizeSet_)
        {
        physicalStmt.setMaxFieldSize (maxFieldSize_);
        }
      if (maxRowsSet_)
        {
        physicalStmt.setMaxRows (maxRows_);
        }
      if (queryTimeoutSet_)
        {
        physicalStmt.setQueryTimeout (queryTimeout_);
        }
      if (poolableSet_)
        {
        // setPoolable is called through the saved method using reflection
        try
          {
          setPoolableMethod_.invoke(physicalStmt, poolable_);
          }
        catch (IllegalArgumentException e)
          {
          // Do nothing - make no further attempts to set this value
          }
        catch (IllegalAccessException e)
          {
          // Do nothing - make no further attempts to set this value
          }
        catch (InvocationTargetException e)
          {
          Throwable cause = e.getCause();
          if (cause != null && cause instanceof SQLException)
            {
            throw (SQLException)cause;
            }
          }
        }
      if (closeOnCompletionState_ == AttributeState.SET_TRUE)
        {
        // closeOnCompletion is called through the saved method using reflection
        try
          {
          // A null argument array invokes the method with no arguments.
          closeOnCompletionMethod_.invoke(physicalStmt, (Object[])null);
          }
        catch (IllegalArgumentException e)
          {
          // Do nothing - make no further attempts to set this value
          }
        catch (IllegalAccessException e)
          {
          // Do nothing - make no further attempts to set this value
          }
        catch (InvocationTargetException e)
          {
          Throwable cause = e.getCause();
          if (cause != null && cause instanceof SQLException)
            {
            throw (SQLException)cause;
            }
          }
        }
      }

    /**
     * The getters return the interface defaults when an attribute was never set. Use the Set
     * flags, or the AttributeState for poolable and closeOnCompletion, to tell the two apart.
     */
    public boolean isEscapeProcessing ()
      {
      return escapeProcessing_;
      }

    public int getFetchDirection ()
      {
      return fetchDirection_;
      }

    public int getFetchSize ()
      {
      return fetchSize_;
      }

    public int getMaxFieldSize ()
      {
      return maxFieldSize_;
      }

    public int getMaxRows ()
      {
      return maxRows_;
      }

    public AttributeState getPoolable ()
      {
      return poolableState_;
      }

    public int getQueryTimeout ()
      {
      return queryTimeout_;
      }

    public AttributeState getCloseOnCompletion()
      {
      return closeOnCompletionState_;
      }

    }

  /** 
   * Save the current database name
   * @param dbName database name
   */
  public void saveDatabaseName (String dbName)
    {
    // If null change to ""
    databaseName_ = (dbName == null) ? "" : dbName;
    // This keeps the shared connection info in step with the local copy.
    if (connInfo_ != null) 
        connInfo_.databaseName_ = databaseName_;
    }
  
  /** 
   * Save the current schema name
   * @param schemaName schema name
   */
  public void saveSchemaName(String schemaName)
    {
    // If null change to ""
    schemaName_ = (schemaName == null) ? "" : schemaName;
    if (connInfo_ != null) 
        connInfo_.currentSchema_ = schemaName_;
    }
  
  /** 
   * Save the current User Name
   * @param userName user name
   */
  public void saveUserName(String userName)
    {
    // If null change to ""
    userName_ = (userName == null) ? "" : userName; 
    if (connInfo_ != null) 
        connInfo_.userId_ = userName_;
    }
  

  /** 
   * Return the current database name or the empty string if it cannot be
   * determined.
   * 
   * @return current database name or the empty string if it has not been saved
   */
  public String getSavedDatabaseName ()
    {
    // Returns null if saveDatabaseName was never called.
    return databaseName_;
    }
  
  /** 
   * Return the current schema name or the empty string if it cannot be
   * determined.
   * 
   * @return current schema name or the empty string if it has not been saved
   */
  public String getSavedSchemaName ()
    {
    return schemaName_;
    }
  
  /** 
   * Return the current user name or empty string if the user name cannot be
   * determined.
   * 
   * @return current user name or empty string if the user name has not been saved
   */
  public String getSavedUserName ()
    {
    return userName_;
    }
  
  
  /**
   * Holds the resolved runtime settings for a connection. The setters carry a CRS suffix, and the
   * plain getters return values exactly as they were stored.
   */
  public static class CachedResolvedStates
    {
    private short captureMode;   // capture input to collector (ON, OFF).
    
    private short executionMode; // executionmode (dynamic, static, mixed)
    private boolean allowDynamicSQL;
    /**
     * Starts at 0. The other numeric fields also start at 0 until a setter is called.
     */
    private int stackTraceDepth = 0;
    private int maxNonParmSqlCount;
    private String stmtBatch;
    private boolean capturedOnly;
    private int maxStackTracesCaptured;
    private boolean enableDynamicSQLReplacement;
    private CentralStoreKey inputCaptureKey;
    private CentralStoreKey outputCaptureKey;
    private String packagePrefixExclusions;
    private String[] packagePrefixArray;
    private short sqlLiteralSubstitution;
    private boolean dynamicExecutionWithNoProfiler;
    private boolean staticExecutionWithNoProfiler;
    private boolean isAccessResolutionNotLogged;
    
    
    private String dataSourceName;
    
    // Reused buffer for toString.
    private StringBuffer strBuf;
    
    /** finalRepositoryProperties holds the property groupId that is used at runtime.
     */
    private String finalRepositoryProperties;

    private String repositorySchema;
    /**
     * propertyRedirectKey indicates the central store key that is results of any application properties redirection via central store
     * For example, if stored property APP1.FUNC2 redirects to APP3.FUNC4, propertyRedirectKey holds the central key referencing
     * APP3.FUNC4).
     */
    private CentralStoreKey propertyRedirectedKey;
    /**
     * Properties refresh interval.
     */
    private long propertiesRefreshInterval;
    
    private boolean propertyRefreshEnabled;
    
    /**
     * Properties group id.
     */
    private String propertiesGroupId;

    private DataProperties.RepositoryRequiredValue repositoryRequired;
  
    private String outputXmlRepository;
    
    private StaticProfileCaptureHelper profilerHelperInstance;
   
    //Signifies if a currently executing stmt is a new one.
    private boolean isNewStmts;
    
    //Flag to signify lightweight capture.
	private boolean isLiteCapture;
    
    
    public boolean getCapturedOnly() { return capturedOnly;  }

	public void setCapturedOnlyCRS(boolean capturedOnly) {
		this.capturedOnly = capturedOnly;
	}
    
    public short getCaptureMode() { return captureMode;  }

	public void setCaptureModeCRS(short captureMode) {
		this.captureMode = captureMode;
	}
	
	public void setNewStmtsCRS(boolean flag) {
		isNewStmts = flag;
	} 
	
	public boolean isNewStmts() {
		return isNewStmts;
	}
	
	public boolean isLiteCapture() {
		return isLiteCapture;
	}
    
    public void setLiteCaptureCRS(boolean isLiteCapture) {
		  this.isLiteCapture = isLiteCapture;
    }
    
    
    public boolean getEnableDynamicSQLReplacement() { return enableDynamicSQLReplacement;  }
	public void setEnableDynamicSQLReplacementCRS(boolean enableDynamicSQLReplacement) {
		this.enableDynamicSQLReplacement = enableDynamicSQLReplacement;
	}
   
    public short getSqlLiteralSubstition() { return sqlLiteralSubstitution;  }
	public void setSqlLiteralSubstitionCRS(short sqlLiteralSubstitution) {
		this.sqlLiteralSubstitution = sqlLiteralSubstitution;
	}
    
    public short getExecutionMode() { return executionMode;  }
	public void setExecutionModeCRS(short executionMode) {
		this.executionMode = executionMode;
	}

    public int getMaxNonParmSqlCount() { return maxNonParmSqlCount;  }
	public void setMaxNonParmSqlCountCRS(int maxNonParmSqlCount) {
		this.maxNonParmSqlCount = maxNonParmSqlCount;
	}

    public int getMaxStackTracesCaptured() { return maxStackTracesCaptured;  }
	public void setMaxStackTracesCapturedCRS(int maxStackTracesCaptured) {
		this.maxStackTracesCaptured = maxStackTracesCaptured;
	}

    public int getStackTraceDepth() { return stackTraceDepth;  }
	public void setStackTraceDepthCRS(int stackTraceDepth) {
		this.stackTraceDepth = stackTraceDepth;
	}

    public String getStmtBatch() { return stmtBatch;  }
	public void setStmtBatchCRS(String stmtBatch) {
		this.stmtBatch = stmtBatch;
	}
    
    public boolean getAllowDynamicSQL() { return allowDynamicSQL;  }
	public void setAllowDynamicSQLCRS(boolean allowDynamicSQL) {
		this.allowDynamicSQL = allowDynamicSQL;
	}
    
    public String getPackagePrefixExclusions() { return packagePrefixExclusions;  }
	public void setPackagePrefixExclusionsCRS(String packagePrefixExclusions) {
		this.packagePrefixExclusions = packagePrefixExclusions;
	}
    
    public String[] getPackagePrefixArray() { return packagePrefixArray;  }
	public void setPackagePrefixArrayCRS(String[] packagePrefixArray) {
		this.packagePrefixArray = packagePrefixArray;
	}

    public boolean getDynamicExecutionWithNoProfiler() { return dynamicExecutionWithNoProfiler;  }
	public void setDynamicExecutionWithNoProfilerCRS(boolean dynamicExecutionWithNoProfiler) {
		this.dynamicExecutionWithNoProfiler = dynamicExecutionWithNoProfiler;
	}
    
    public boolean getStaticExecutionWithNoProfiler() { return staticExecutionWithNoProfiler;  }
	public void setStaticExecutionWithNoProfilerCRS(boolean staticExecutionWithNoProfiler) {
		this.staticExecutionWithNoProfiler = staticExecutionWithNoProfiler;
	}
    
    public boolean getAccessResolutionNotLogged() { return isAccessResolutionNotLogged;  }
	public void setAccessResolutionNotLoggedCRS(boolean isAccessResolutionNotLogged) {
		this.isAccessResolutionNotLogged = isAccessResolutionNotLogged;
	}
  
    public String getDataSourceName() { return dataSourceName;  }
	public void setDataSourceNameCRS(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

    public String getFinalRepositoryProperties() { return finalRepositoryProperties;  }
	public void setFinalRepositoryPropertiesCRS(String finalRepositoryProperties) {
		this.finalRepositoryProperties = finalRepositoryProperties;
	}
    
    
    public CentralStoreKey getPropertyRedirectedKey() { return propertyRedirectedKey;  }
	public void setPropertyRedirectedKeyCRS(CentralStoreKey propertyRedirectedKey) {
		this.propertyRedirectedKey = propertyRedirectedKey;
	}
    
    
    public long getPropertiesRefreshInterval() { return propertiesRefreshInterval; }
    

	public void setPropertiesRefreshIntervalCRS(long ropertiesRefreshInterval) {
		this.propertiesRefreshInterval = ropertiesRefreshInterval;
	}

	public String getPropertiesGroupId() { return propertiesGroupId;  }
    public String getRepositorySchema() { return repositorySchema;  }
    
    public void setPropertiesGroupIdCRS(String propertiesGroupId) {
		this.propertiesGroupId = propertiesGroupId;
	}
    
	public void setRepositorySchemaCRS(String repositorySchema) {
		this.repositorySchema = repositorySchema;
	}
    
    
    public DataProperties.RepositoryRequiredValue getRepositoryRequired() { return repositoryRequired;  }

	public void setRepositoryRequiredCRS(DataProperties.RepositoryRequiredValue repositoryRequired) {
		this.repositoryRequired = repositoryRequired;
	}

	public String getOutputXmlRepository() { return outputXmlRepository;  }
	
	public void setOutputXmlRepositoryCRS(String outputXmlRepository) {
		this.outputXmlRepository = outputXmlRepository;
	}
	
    public CentralStoreKey getOutputCaptureKey() { return outputCaptureKey;  }
	
	public void setOutputCaptureKeyCRS(CentralStoreKey outputCaptureKey) {
		this.outputCaptureKey = outputCaptureKey;
	}
	
    public CentralStoreKey getInputCaptureKey() { return inputCaptureKey;  }
	
	public void setInputCaptureKeyCRS(CentralStoreKey inputCaptureKey) {
		this.inputCaptureKey = inputCaptureKey;
	}


	public boolean isPropertyRefreshEnabled() {
		return propertyRefreshEnabled;
	}
	
	public void setPropertyRefreshEnabledCRS (boolean propertyRefreshEnabled) {
		this.propertyRefreshEnabled = propertyRefreshEnabled;
	}
	
	
	
	public StaticProfileCaptureHelper getProfilerHelperInstance() {
		return profilerHelperInstance;
	}

	public void setProfilerHelperInstance(
			StaticProfileCaptureHelper profilerHelperInstance) {
		this.profilerHelperInstance = profilerHelperInstance;
	}

	public String toString() {
      if (strBuf == null)
        strBuf = new StringBuffer();
      
      String execMode = null, litSub = null;
      // Codes that match none of these branches print as null, and the same applies to litSub.
      if (executionMode == 8)
    	  execMode = "DYNAMIC";
      else if (executionMode == 20)
    	  execMode = "MIXED";
      else if (executionMode == 7)
    	  execMode = "STATIC";
      
      if (sqlLiteralSubstitution == 23)
    	  litSub = "DISABLE";
      else if (sqlLiteralSubstitution == 22)
    	  litSub = "ENABLE";
      else if (sqlLiteralSubstitution == 21)
    	  litSub = "NOT_SET";
      
      
      strBuf.append("dataSourceName: ");
      strBuf.append(dataSourceName);
      strBuf.append(" capture: ");
      // Any capture mode other than 5 prints as OFF.
      strBuf.append(captureMode == 5 ? "ON" : "OFF");
      strBuf.append( " isLiteCapture: " + isLiteCapture + " isNewStmts: " + isNewStmts);
      strBuf.append(" execution: ");
      strBuf.append(execMode);
      strBuf.append(" allowDynSQL: ");
      strBuf.append(allowDynamicSQL);
      strBuf.append(" stackTraceDepth: ");
      strBuf.append(stackTraceDepth);
      strBuf.append(" maxNonParmSqlCount: ");
      strBuf.append(maxNonParmSqlCount);
      strBuf.append(" stmtBatch: ");
      strBuf.append(stmtBatch);
      strBuf.append(" capturedOnly: ");
      strBuf.append(capturedOnly);
      strBuf.append(" maxStackTracesCaptured: ");
      strBuf.append(maxStackTracesCaptured);
      strBuf.append(" enableDynamicSQLReplacement: ");
      strBuf.append(enableDynamicSQLReplacement);
      
      strBuf.append(" inputXML: ");
      strBuf.append(inputCaptureKey);
      strBuf.append(" outputXML: ");
      strBuf.append(outputCaptureKey);
      strBuf.append(" packagePrefixExclusions: ");
      strBuf.append(packagePrefixExclusions);
      strBuf.append(" literalSubst: ");
      strBuf.append(litSub);
      strBuf.append(" dynamicExecNoProfiler: ");
      strBuf.append(dynamicExecutionWithNoProfiler);
      strBuf.append(" staticExecNoProfiler: ");
      strBuf.append(staticExecutionWithNoProfiler);
      strBuf.append(" finalRepositoryProperties: ");
      strBuf.append(propertyRedirectedKey);
      strBuf.append(" propertiesRefreshInterval: ");
      strBuf.append(String.valueOf(propertiesRefreshInterval));
      strBuf.append(" repositoryRequired: ");
      // repositoryRequired must be set before toString is called, or this line throws
      // NullPointerException.
      strBuf.append(repositoryRequired.getPropertyValue());
      strBuf.append(" profilerHelperInstance: ");
      strBuf.append(DataLogger.getShortName(profilerHelperInstance));
      String str = strBuf.toString();
      // Clears the buffer so the next call starts empty.
      strBuf.delete(0,str.length());
      // JDBC URL passwords are masked before the text leaves this method, so the result can go to
      // trace output.
      return StaticProfileConstants.maskJdbcURLPasswords(str);
  }
	
	
    }
  
  // Returns the thread context class loader, read in a privileged block
  // when running under a Java security manager.
  private static ClassLoader getApplicationClassloader()
    {
    
    // Under a security manager, reading the context class loader can require a permission. The
    // privileged block lets it be read using this code's own permissions.
    if (DataProperties.runningUnderSecurityManager_)
      {
      ClassLoader applicationClassLoader = AccessController.doPrivileged(
          new PrivilegedAction<ClassLoader>() {
          public ClassLoader run() {
              return Thread.currentThread().getContextClassLoader();
          }
      });
      return applicationClassLoader;
      }
    else
      return Thread.currentThread().getContextClassLoader();
    }
  
  
  }
