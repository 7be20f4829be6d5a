package com.ibm.pdq.runtime.factory;

import com.ibm.pdq.runtime.Data;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.generator.BaseData;
import com.ibm.pdq.runtime.internal.CentralStore;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.PdqServiceThreadProvider;
import com.ibm.pdq.runtime.internal.PdqTimerServices;
import com.ibm.pdq.runtime.internal.db.JdbcData;
import com.ibm.pdq.runtime.internal.db.QueryOverCollectionData;
import com.ibm.pdq.runtime.internal.db.QueryOveryCollectionConnectionHelper;
import com.ibm.pdq.runtime.internal.db.db2.DB2JdbcData;
import com.ibm.pdq.runtime.internal.db.db2.DB2StaticData;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.statement.Hook;

import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * This class is used to create Data Implementation objects
 */
public class DataFactory {

    /**
     * Read without synchronization by every getData method; init() is synchronized and rechecks
     * it, so a racing caller may enter init() but the repository work runs at most once. The flag
     * is never reset, so later changes to the global central store key are not picked up here.
     */
    private static boolean isInitialized = false;
    
    /**
     * Loads repository properties once per class loader. With no global central store key, nothing
     * is fetched and the factory is simply marked initialized.
     */
    private static synchronized void init() {
        if(!isInitialized) {
            CentralStoreKey centralStoreKey = DataProperties.getGlobalCentralStoreKey();
            if (centralStoreKey != null) {
                // A file-system store is read on the calling thread; any other kind goes through
                // the service thread provider, which decides whether a separate thread is needed.
                if(centralStoreKey.getKeyType() == CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM ) {                    
                    processRepositoryDataFactoryX(centralStoreKey);
                } else {
                    PdqServiceThreadProvider.executeOnServiceThreadIfNeeded(PdqServiceThreadProvider.ServiceThreadRequest.DATA_FACTORY_INIT, null, false, centralStoreKey);
                }
            }
            // Set even when nothing was loaded. If processRepositoryDataFactoryX throws, the flag
            // stays false and the next getData call tries again.
            isInitialized = true;
        }
    }
    
    /**
     * Fetches properties from the central store, decides whether a failure is fatal, merges the
     * fetched properties into the global ones and registers the key for modification detection. It
     * runs even when the fetch failed, so the merge then uses an empty Properties object.
     */
    public static void processRepositoryDataFactoryX(CentralStoreKey centralStoreKey) {
        Properties repositoryProperties_ = new Properties();
        Throwable exceptionTryingToGetRepositoryProperties = null;
        try {
            // The inner catch keeps a fetch failure from skipping closeCon(); the outer catch only
            // swallows failures from closeCon itself.
            try {                                   
                CentralStore.fetchFromCentralStore(CentralStore.CentralStoreFlags.FETCH_PROPERTIES, 
                                                   centralStoreKey, 
                                                   repositoryProperties_);  
            } catch (Throwable t) {
                exceptionTryingToGetRepositoryProperties = t;
                // The exception is recorded here so that the connection is still closed below.
            }  
            centralStoreKey.closeCon();                
        } catch (Exception e) {
            // Ignore.
        } 
                               
        // Parsed after the connection is closed. An invalid value is fatal regardless of whether
        // the repository was reachable.
        DataProperties.RepositoryRequiredValue repositoryRequired = null; 
        try 
        {
            repositoryRequired = 
                DataProperties.parseRepositoryRequiredValue(DataProperties.getProperty("pdq.repositoryRequired"),
                                                            centralStoreKey, 
                                                            null);  // runtime properties                                                            
        }        
        catch (SQLException e) {                    
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,  // data
                                                                e.getMessage(), 
                                                                e, 
                                                                11039);                      
        }
        // A fetch that threw nothing may still have recorded failures on the key, so its exception
        // chain counts as a failure too.
        if (null == exceptionTryingToGetRepositoryProperties) {
            exceptionTryingToGetRepositoryProperties = centralStoreKey.getExceptionChain();
        }
        
        // If a failure was encountered trying to get repository properties, we either:
        //   * throw exception because user wants repository failures to be fatal; or
        //   * record warning message   
        // The behavior depends on the value of repositoryRequired.
        if (exceptionTryingToGetRepositoryProperties != null) {  
            // Only the two REQUIRED_AT_STARTUP values make a failure fatal; any other value,
            // including null, only logs it.
            if (DataProperties.RepositoryRequiredValue.REQUIRED_AT_STARTUP == repositoryRequired ||
                DataProperties.RepositoryRequiredValue.REQUIRED_AT_STARTUP_AND_FOR_OUTPUT == repositoryRequired) {
                throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, 
                                                                    Messages.getText("ERR_REPOSITORY_REQUIRED_BUT_UNAVAILABLE", 
                                                                                     "pureQuery Runtime", 
                                                                                     "pdq.repositoryRequired",
                                                                                     repositoryRequired.getPropertyValue()) + 
                                                                        DataProperties.getMessageDescribingPropertyLocations(centralStoreKey,
                                                                                                                                        null,
                                                                                                                                        false,
                                                                                                                                        "  "),       // prefixOfPropertyDisplay                                                                                                                                                        
                                                                    exceptionTryingToGetRepositoryProperties, 
                                                                    10899);  
            }
            else { // recording a warning in the message log
                Logger logger = Log.getAPILogger();
                // No separator is inserted, so the exception message follows the fixed text
                // directly.
                String message = "Cannot connect to repository" + exceptionTryingToGetRepositoryProperties.getMessage();
                DataLogger.logConfigHighVis(logger,
                                            DataProperties.class,
                                            "init",
                                            message,
                                            true); // logToConsole                                                                         
            }                   
        }                
       
        // Read before the reset and merge so that a merged value of 0 can fall back to it. For
        // example, an original 60 with a repository value of 0 leaves 60 in effect. This throws
        // NumberFormatException if the property is missing or not numeric.
        long originalModificationInterval = Long.parseLong(DataProperties.getProperty("pdq.propertiesRefreshInterval"));          
        // Resets before merging, so values from an earlier merge do not survive into this one.
        DataProperties.resetPropertiesBeforeMergingWithCentralStoreProperties();
        DataProperties.mergeProperties(repositoryProperties_);         
        long newModificationInterval = Long.parseLong(DataProperties.getProperty("pdq.propertiesRefreshInterval"));
        if (newModificationInterval == 0) {
            DataProperties.setProperty("pdq.propertiesRefreshInterval", originalModificationInterval+"");
            newModificationInterval = originalModificationInterval;
        }       
        // Uses the current global key, not the parameter, which may differ if the global key was
        // changed meanwhile.
        PdqTimerServices.addToModificationDetectionQueue(DataProperties.getGlobalCentralStoreKey(), newModificationInterval);        
    }

    /**
     * Create a Data object for queries over collections, without a database connection.
     * This method duplicates the functionality of getData(null, null).
     * @return Data object for queries over collections.
     *
     */
    public static Data getData() {
        // Every public getData repeats this check so that the first call from any overload
        // triggers repository initialization.
        if(!isInitialized) {
            init();
        }
        return getData_(null, null);
    }

    /**
     * Create a Data object for queries over collections, without a database connection.
     * This method duplicates the functionality of getData(hookInterface, null).
     * @param hookInterface Hook specified by the caller; may be null.
     * @return Data object for queries over collections.
     */
    public static Data getData(Hook hookInterface) {
        if(!isInitialized) {
            init();
        }
        return getData_(hookInterface, null);
    }

    /**
     * Create a Data object for queries over collections, without a database connection.
     * @param hookInterface Hook specified by the caller; may be null.
     * @param sqlOverrides A mapping used to replace SQL strings; may be null.
     * @return Data object for queries over collections.
     * 
     */
    public static Data getData(Hook hookInterface, Map<Object, Object> sqlOverrides) {
        if(!isInitialized) {
            init();
        }
        return getData_(hookInterface, sqlOverrides);
    }

    /**
     * Create a Data object initialized with the default pureQuery Runtime implementation for the database. 
     * @param connection JDBC Connection to be used by the pureQuery Runtime calls
     * @return Data object with a default pureQuery Runtime implementation.
     * 
     */
    public static Data getData(Connection connection) {
        if(!isInitialized) {
            init();
        }
        return getData_(null, connection, null, null, (Properties) null);
    }

    /**
     * Create a Data object initialized with the default pureQuery Runtime implementation for the database. 
     * @param connection JDBC Connection to be used by the pureQuery Runtime calls
     * @param hookInterface Hook specified by the caller; may be null.
	 * @return Data object with a default pureQuery Runtime implementation
	 */
    public static Data getData(Connection connection, Hook hookInterface) {
        if(!isInitialized) {
            init();
        }
        return getData_(null, connection, hookInterface, null, (Properties) null);
    }

    /**
     * Create a Data object initialized with the default pureQuery Runtime implementation for the database. 
     * @param connection JDBC Connection to be used by the pureQuery Runtime calls
     * @param hookInterface Hook specified by the caller; may be null.
     * @param sqlOverrides A mapping used to replace SQL strings; may be null.
     * @return Data object with a default pureQuery Runtime implementation.
     * 
     */
    public static Data getData(Connection connection, Hook hookInterface, Map<Object, Object> sqlOverrides) {
        if(!isInitialized) {
            init();
        }
        return getData_(null, connection, hookInterface, sqlOverrides, (Properties) null);
    }

    /**
     * Create a Data object initialized with the default pureQuery Runtime implementation for the database. 
     * @param connection JDBC Connection to be used by the pureQuery Runtime calls
     * @param hookInterface Hook specified by the caller; may be null.
     * @param properties User-specified pureQuery properties
     * @return Data object with a default pureQuery Runtime implementation.
     */
    public static Data getData(Connection connection, Hook hookInterface, Properties properties) {
        if(!isInitialized) {
            init();
        }
        return getData_(null, connection, hookInterface, null, properties);
    }

    /**
     * Create a Data object initialized with the default pureQuery Runtime implementation for the database. 
     * @param connection JDBC Connection to be used by the pureQuery Runtime calls
     * @param sqlOverrides A mapping used to replace SQL strings; may be null.
     * @return Data object with a default pureQuery Runtime implementation.
     */
    public static Data getData(Connection connection, Map<Object, Object> sqlOverrides) {
        if(!isInitialized) {
            init();
        }
        return getData_(null, connection, null, sqlOverrides, (Properties) null);
    }

    /**
     * Create a Data object initialized with the default pureQuery Runtime implementation for the database. 
     * @param connection JDBC Connection to be used by the pureQuery Runtime calls
     * @param properties User-specified pureQuery properties
     * @return Data object with a default pureQuery Runtime implementation.
     */
    public static Data getData(Connection connection, Properties properties) {
        if(!isInitialized) {
            init();
        }
        return getData_(null, connection, null, null, properties);
    }

    /**
     * Create a Data object initialized with the default pureQuery Runtime implementation for the database. 
     * @param dataSource JDBC DataSource from which the connection used by the pureQuery Runtime calls is obtained.
     * @return Data object with a default pureQuery Runtime implementation. 
     * 
     */
    public static Data getData(DataSource dataSource) {
        if(!isInitialized) {
            init();
        }
        // The connection is obtained here, before getData_, so a DataSource failure surfaces as
        // error 10003 before any database type detection.
        return getData_(dataSource, getDatabaseConnection((DataSource) dataSource), null, null, (Properties) null);
    }

    /**
     * Create a Data object initialized with the default pureQuery Runtime implementation for the database.
     * @param dataSource JDBC DataSource from which the connection used by the pureQuery Runtime calls is obtained.
     * @param hookInterface Hook specified by the caller; may be null.
     * @return Data object with a default pureQuery Runtime implementation. 
     */
    public static Data getData(DataSource dataSource, Hook hookInterface) {
        if(!isInitialized) {
            init();
        }
        return getData_(dataSource, getDatabaseConnection((DataSource) dataSource), hookInterface, null, (Properties) null);
    }

    /**
     * Create a Data object initialized with the default pureQuery Runtime implementation for the database.
     * @param dataSource JDBC DataSource from which the connection used by the pureQuery Runtime calls is obtained.
     * @param hookInterface Hook specified by the caller; may be null.
     * @param sqlOverrides A mapping used to replace SQL strings; may be null.
     * @return Data object with a default pureQuery Runtime implementation.
     * 
     */
    public static Data getData(DataSource dataSource, Hook hookInterface, Map<Object, Object> sqlOverrides) {
        if(!isInitialized) {
            init();
        }
        return getData_(dataSource, getDatabaseConnection((DataSource) dataSource), hookInterface, sqlOverrides, (Properties) null);
    }

    /**
     * Create a Data object initialized with the default pureQuery Runtime implementation for the database.
     * @param dataSource JDBC DataSource from which the connection used by the pureQuery Runtime calls is obtained.
     * @param hookInterface Hook specified by the caller; may be null.
     * @param properties User-specified pureQuery properties
     * @return Data object with a default pureQuery Runtime implementation. 
     */
    public static Data getData(DataSource dataSource, Hook hookInterface, Properties properties) {
        if(!isInitialized) {
            init();
        }
        return getData_(dataSource, getDatabaseConnection((DataSource) dataSource), hookInterface, null, properties);
    }

    /**
     * Create a Data object initialized with the default pureQuery Runtime implementation for the database.
     * @param dataSource JDBC DataSource from which the connection used by the pureQuery Runtime calls is obtained.
     * @param sqlOverrides A mapping used to replace SQL strings; may be null.
     * @return Data object with a default pureQuery Runtime implementation.
     */
    public static Data getData(DataSource dataSource, Map<Object, Object> sqlOverrides) {
        if(!isInitialized) {
            init();
        }
        return getData_(dataSource, getDatabaseConnection((DataSource) dataSource), null, sqlOverrides, (Properties) null);
    }

    /**
     * Create a Data object initialized with the default pureQuery Runtime implementation for the database.
     * @param dataSource JDBC DataSource from which the connection used by the pureQuery Runtime calls is obtained.
     * @param properties User-specified pureQuery properties
     * @return Data object with a default pureQuery Runtime implementation.
     */
    public static Data getData(DataSource dataSource, Properties properties) {
        if(!isInitialized) {
            init();
        }
        return getData_(dataSource, getDatabaseConnection((DataSource) dataSource), null, null, properties);
    }

    /**
     * Create a Data Implementation object that implements the specified interface, backed by 
     * a Data object for queries over collections.
     * This method duplicates the function of getData(interfaceClass, null, null).
     * @param interfaceClass Generated interface to be instantiated. 
     * @return Implementation of the interface.
     */
    public static <T> T getData(Class<T> interfaceClass) {
        if(!isInitialized) {
            init();
        }
        return getInstance(interfaceClass, getData_(null, null));
    }

    /**
     * Create a Data Implementation object that implements the specified interface, backed by 
     * a Data object for queries over collections.
     * This method duplicates the function of getData(interfaceClass, hookInterface, null).
     * @param interfaceClass Generated interface to be instantiated
     * @param hookInterface Hook specified by the caller; may be null.
     * @return Implementation of the interface.
     * 
     */
    public static <T> T getData(Class<T> interfaceClass, Hook hookInterface) {
        if(!isInitialized) {
            init();
        }
        return getInstance(interfaceClass, getData_(hookInterface, null));
    }

    /**
     * Create a Data Implementation object that implements the specified interface, backed by 
     * a Data object for queries over collections.
     * @param interfaceClass Generated interface to be instantiated.
     * @param hookInterface Hook specified by the caller; may be null.
     * @param sqlOverrides A mapping used to replace SQL strings; may be null.
     * @return Implementation of the interface.
     */
    public static <T> T getData(Class<T> interfaceClass, Hook hookInterface, Map<Object, Object> sqlOverrides) {
        if(!isInitialized) {
            init();
        }
        return getInstance(interfaceClass, getData_(hookInterface, sqlOverrides));
    }

    /**
     * Create a Data Implementation object that implements the specified interface with a default 
     * pureQuery Runtime implementation for the database.  
     * @param interfaceClass Generated interface to be instantiated.
     * @param connection JDBC Connection to be used by the pureQuery Runtime calls
     * @return Implementation of the interface.
     */
    public static <T> T getData(Class<T> interfaceClass, Connection connection) {
        if(!isInitialized) {
            init();
        }
        return getInstance(interfaceClass, getData_(null, connection, null, null, (Properties) null));
    }

    /**
     * Create a Data Implementation object that implements the specified interface with a default 
     * pureQuery Runtime implementation for the database.
     * @param interfaceClass Generated interface to be instantiated.
     * @param connection JDBC Connection to be used by the pureQuery Runtime calls
     * @param hookInterface Hook specified by the caller; may be null.
     * @return Implementation of the interface.
     */
    public static <T> T getData(Class<T> interfaceClass, Connection connection, Hook hookInterface) {
        if(!isInitialized) {
            init();
        }
        return getInstance(interfaceClass, getData_(null, connection, hookInterface, null, (Properties) null));
    }

    /**
     * Create a Data Implementation object that implements the specified interface with a default 
     * pureQuery Runtime implementation for the database.
     * @param interfaceClass Generated interface to be instantiated.
     * @param connection JDBC Connection to be used by the pureQuery Runtime calls
     * @param hookInterface Hook specified by the caller; may be null.
     * @param sqlOverrides A mapping used to replace SQL strings; may be null.
     * @return Implementation of the interface.
     */
    public static <T> T getData(Class<T> interfaceClass, Connection connection, Hook hookInterface, Map<Object, Object> sqlOverrides) {
        if(!isInitialized) {
            init();
        }
        return getInstance(interfaceClass, getData_(null, connection, hookInterface, sqlOverrides, (Properties) null));
    }

    /**
     * Create a Data Implementation object that implements the specified interface with a default 
     * pureQuery Runtime implementation for the database.
     * @param interfaceClass Generated interface to be instantiated.
     * @param connection JDBC Connection to be used by the pureQuery Runtime calls
     * @param hookInterface Hook specified by the caller; may be null.
     * @param properties User-specified pureQuery properties
     * @return Implementation of the interface.
     */
    public static <T> T getData(Class<T> interfaceClass, Connection connection, Hook hookInterface, Properties properties) {
        if(!isInitialized) {
            init();
        }
        return getInstance(interfaceClass, getData_(null, connection, hookInterface, null, properties));
    }

    /**
     * Create a Data Implementation object that implements the specified interface with a default 
     * pureQuery Runtime implementation for the database.
     * @param interfaceClass Generated interface to be instantiated.
     * @param connection JDBC Connection to be used by the pureQuery Runtime calls
     * @param sqlOverrides A mapping used to replace SQL strings; may be null.
     * @return Implementation of the interface.
     */
    public static <T> T getData(Class<T> interfaceClass, Connection connection, Map<Object, Object> sqlOverrides) {
        if(!isInitialized) {
            init();
        }
        return getInstance(interfaceClass, getData_(null, connection, null, sqlOverrides, (Properties) null));
    }

    /**
     * Create a Data Implementation object that implements the specified interface with a default 
     * pureQuery Runtime implementation for the database.
     * @param interfaceClass Generated interface to be instantiated.
     * @param connection JDBC Connection to be used by the pureQuery Runtime calls
     * @param properties User-specified pureQuery properties
     * @return Implementation of the interface.
     */
    public static <T> T getData(Class<T> interfaceClass, Connection connection, Properties properties) {
        if(!isInitialized) {
            init();
        }
        return getInstance(interfaceClass, getData_(null, connection, null, null, properties));
    }

    /**
     * Create a Data Implementation object that implements the specified interface with a default 
     * pureQuery Runtime implementation for the database.
     * @param interfaceClass Generated interface to be instantiated.
     * @param dataSource JDBC DataSource from which the connection used by the pureQuery Runtime calls is obtained.
     * @return Implementation of the interface.
     */
    public static <T> T getData(Class<T> interfaceClass, DataSource dataSource) {
        if(!isInitialized) {
            init();
        }
        return getInstance(interfaceClass, getData_(dataSource, getDatabaseConnection((DataSource) dataSource), null, null, (Properties) null));
    }

    /**
     * Create a Data Implementation object that implements the specified interface with a default 
     * pureQuery Runtime implementation for the database.
     * @param interfaceClass Generated interface to be instantiated.
     * @param dataSource JDBC DataSource from which the connection used by the pureQuery Runtime calls is obtained.
     * @param hookInterface Hook specified by the caller; may be null.
     * @return Implementation of the interface.
     */
    public static <T> T getData(Class<T> interfaceClass, DataSource dataSource, Hook hookInterface) {
        if(!isInitialized) {
            init();
        }
        return getInstance(interfaceClass, getData_(dataSource, getDatabaseConnection((DataSource) dataSource), hookInterface, null, (Properties) null));
    }

    /**
     * Create a Data Implementation object that implements the specified interface with a default 
     * pureQuery Runtime implementation for the database.
     * @param interfaceClass Generated interface to be instantiated.
     * @param dataSource JDBC DataSource from which the connection used by the pureQuery Runtime calls is obtained.
     * @param hookInterface Hook specified by the caller; may be null.
     * @param sqlOverrides A mapping used to replace SQL strings; may be null.
     * @return Implementation of the interface.
     */
    public static <T> T getData(Class<T> interfaceClass, DataSource dataSource, Hook hookInterface, Map<Object, Object> sqlOverrides) {
        if(!isInitialized) {
            init();
        }
        return getInstance(interfaceClass, getData_(dataSource, getDatabaseConnection((DataSource) dataSource), hookInterface, sqlOverrides, (Properties) null));
    }

    /**
     * Create a Data Implementation object that implements the specified interface with a default 
     * pureQuery Runtime implementation for the database.
     * @param interfaceClass Generated interface to be instantiated.
     * @param dataSource JDBC DataSource from which the connection used by the pureQuery Runtime calls is obtained.
     * @param hookInterface Hook specified by the caller; may be null.
     * @param properties User-specified pureQuery properties
     * @return Implementation of the interface.
     */
    public static <T> T getData(Class<T> interfaceClass, DataSource dataSource, Hook hookInterface, Properties properties) {
        if(!isInitialized) {
            init();
        }
        return getInstance(interfaceClass, getData_(dataSource, getDatabaseConnection((DataSource) dataSource), hookInterface, null, properties));
    }

    /**
     * Create a Data Implementation object that implements the specified interface with a default 
     * pureQuery Runtime implementation for the database.
     * @param interfaceClass Generated interface to be instantiated.
     * @param dataSource JDBC DataSource from which the connection used by the pureQuery Runtime calls is obtained.
     * @param sqlOverrides A mapping used to replace SQL strings; may be null.
     * @return Implementation of the interface.
     */
    public static <T> T getData(Class<T> interfaceClass, DataSource dataSource, Map<Object, Object> sqlOverrides) {
        if(!isInitialized) {
            init();
        }
        return getInstance(interfaceClass, getData_(dataSource, getDatabaseConnection((DataSource) dataSource), null, sqlOverrides, (Properties) null));
    }

    /**
     * Create a Data Implementation object that implements the specified interface with a default 
     * pureQuery Runtime implementation for the database.
     * @param interfaceClass Generated interface to be instantiated.
     * @param dataSource JDBC DataSource from which the connection used by the pureQuery Runtime calls is obtained.
     * @param properties User-specified pureQuery properties
     * @return Implementation of the interface.
     */
    public static <T> T getData(Class<T> interfaceClass, DataSource dataSource, Properties properties) {
        if(!isInitialized) {
            init();
        }
        return getInstance(interfaceClass, getData_(dataSource, getDatabaseConnection((DataSource) dataSource), null, null, properties));
    }

    /**
     * Create a Data Implementation object that implements the specified interface with a custom pureQuery Runtime implementation.
     * @param interfaceClass Generated interface to be instantiated
     * @param data Data object that implements the Data interface
     * @return Implementation of the specified interface class
     */
    public static <T> T getData(Class<T> interfaceClass, Data data) {
        if(!isInitialized) {
            init();
        }
        // Rejected early because getInstance would otherwise pass null to the generated
        // implementation.
        if (null == data)
        {  
            String signatureOfThisMethod = new StringBuilder().append(DataFactory.class).append("#getData (Class<T> interfaceClass, Data data)").toString();           
            String nameOfNullField = "Data data";
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,  // data
                    Messages.getText("ERR_METHOD_NULL_ARG",                                                                                                                                         
                                    signatureOfThisMethod,
                                    nameOfNullField), 
                    null, // e
                    10289);
        }
        // Unwraps a generated implementation, so the new instance shares the underlying Data
        // object instead of wrapping another wrapper.
        if(data instanceof BaseData) {
            data = ((BaseData)data).getData();
        }
        return getInstance(interfaceClass, data);
    }

    // Skips the initialization from the repository; used by DataFactoryIgnoreRepositoryRequired.
    static <T> T getDataIgnoreRepositoryRequired(Class<T> interfaceClass, Connection connection, Properties properties) {
        // Does not call init(), so repository properties are neither loaded nor required.
        return getInstance(interfaceClass, getData_(null, connection, null, null, properties));
    }    

    enum DB_TYPE {
        DB2,
        IDS,
        OTHER
    }

    /**
     * Matches on the product-name prefix: "DB2" or "AS" count as DB2 and "IDS" counts as IDS. If
     * the metadata call throws SQLException, OTHER is returned. A null md is not handled here and
     * throws NullPointerException.
     */
    private static DB_TYPE getDbType(DatabaseMetaData md) {
        try {
            String databaseProductName = md.getDatabaseProductName();

            if (databaseProductName.startsWith("DB2") ||
                databaseProductName.startsWith("AS")) {
                return DB_TYPE.DB2;
            } else if (databaseProductName.startsWith("IDS")) {
                return DB_TYPE.IDS;
            }
        } catch (SQLException e) {
        }

        return DB_TYPE.OTHER;
    }
    
    /**
     * Case-insensitive: "STATIC" returns true, while "DYNAMIC" or null returns false. Any other
     * value throws error 10002, and the message names where properties were set.
     */
    private static boolean determineIfExecutionModeIsStatic(String executionMode,                
                                                            boolean propertiesSetInDataFactoryGetData) {
        try {
            if (executionMode != null && executionMode.equalsIgnoreCase("STATIC")) {
                return true;
            } 
            else if (executionMode != null && !executionMode.equalsIgnoreCase("DYNAMIC")) {
                throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, //data
                                                                    Messages.getText("ERR_INV_EXEC_MODE", executionMode) + 
                                                                       DataProperties.getMessageDescribingPropertyLocations(null, // centralStoreKey
                                                                                                                                       null,
                                                                                                                                       propertiesSetInDataFactoryGetData,
                                                                                                                                       "  "),  // prefixOfPropertyDisplay
                                                                    null, // e
                                                                    10002);
            }

        } catch (AccessControlException e) {
            // Ignored; the execution mode is treated as dynamic.
        }

        return false;
    }
    
    /**
     * The cache holds the global timeout and row limit only. It is filled on the first call
     * without user properties and is never refreshed, so later changes to the global values are
     * ignored here.
     */
    public static boolean isPropertiesCacheInitialized__ = false; 
    private static Integer queryTimeout__;
    private static Integer maxRows__; 
    
    /**
     * Create a Data object for the database of the given connection: static or dynamic DB2 processing 
     * for DB2, dynamic DB2 processing for IDS, and generic JDBC processing otherwise.
     * @param ds JDBC DataSource the connection was obtained from, or null.
     * @param conn JDBC Connection to be used by the pureQuery Runtime calls.
     * @param hook Hook to be used; null allowed if no Hook is required.   
     * @param sqlOverrides A mapping used to replace SQL strings; may be null.
     * @param properties User-specified pureQuery properties; when null or empty, the global values are used and cached.
     * @return Data object for the connection.
     * 
     */
    private static Data getData_(DataSource ds, Connection conn, Hook hook, Map<Object, Object> sqlOverrides, Properties properties) {        
        // A non-null but empty Properties is treated the same as null, so the global values apply.
        boolean propertiesSetInDataFactoryGetData = null != properties && !properties.isEmpty();        
           
    	Integer queryTimeout;
    	Integer maxRows;
        
    	// User properties bypass the cache and are not stored in it.
    	if (propertiesSetInDataFactoryGetData) {
    		queryTimeout = DataProperties.getPropertyInteger(properties, "pdq.queryTimeoutInSeconds", propertiesSetInDataFactoryGetData);
    		maxRows = DataProperties.getPropertyInteger(properties, "pdq.maxResultRows", propertiesSetInDataFactoryGetData);
    	} else if (isPropertiesCacheInitialized__){
    		queryTimeout = queryTimeout__;
    		maxRows = maxRows__; 
    	} else {
    		queryTimeout = DataProperties.getPropertyInteger(properties, "pdq.queryTimeoutInSeconds", propertiesSetInDataFactoryGetData);
            maxRows = DataProperties.getPropertyInteger(properties, "pdq.maxResultRows", propertiesSetInDataFactoryGetData);

    		queryTimeout__ = queryTimeout;
    		maxRows__ = maxRows;
    		isPropertiesCacheInitialized__ = true; 		        
    	}
        DatabaseMetaData dbMetaData = null; 
        try {
            // If this throws SQLException, dbMetaData stays null and getDbType fails on it.
            dbMetaData = conn.getMetaData(); 
        } catch (SQLException ex) {
            //Ignore exception
        }
        DB_TYPE dbType = getDbType(dbMetaData);

        if (dbType == DB_TYPE.DB2)
        {
        	// Execution mode is checked only for DB2. IDS always gets DB2 dynamic processing,
        	// whatever its mode setting.
        	if (determineIfExecutionModeIsStatic(DataProperties.getProperty(properties, "pdq.executionMode"),
                                                  propertiesSetInDataFactoryGetData)) {
                return getStaticData(ds, conn, hook, sqlOverrides, queryTimeout, maxRows, dbMetaData);
            } else {
                return getDB2DynamicData(ds, conn, hook, sqlOverrides, queryTimeout, maxRows, dbMetaData);
            }
        }
        else if (dbType == DB_TYPE.IDS)
        {
            return getDB2DynamicData(ds, conn, hook, sqlOverrides, queryTimeout, maxRows, dbMetaData);
        }
        else
        {
            return getDynamicData(ds, conn, hook, sqlOverrides, queryTimeout, maxRows, dbMetaData);
        }
    }

    /**
     * Collection queries read the global values directly on each call and skip the cache used for
     * database connections.
     */
    private static Data getData_(Hook hook, Map<Object, Object> sqlOverrides) {
        Integer queryTimeout = DataProperties.getPropertyInteger(null, "pdq.queryTimeoutInSeconds", false);
        Integer maxRows = DataProperties.getPropertyInteger(null, "pdq.maxResultRows", false);

        return new QueryOverCollectionData(getQocConnection(), hook, sqlOverrides, queryTimeout, maxRows);
    }
    
    private static Connection getDatabaseConnection(DataSource ds) {
        try {
            return ds.getConnection();
        } catch (SQLException e) {
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
                    Messages.getText("ERR_CONN"), // message
                    e, // e
                    10003);  
        }
    }
    
    private static Data getDB2DynamicData(DataSource ds, Connection connection, Hook hook,
                                          Map<Object, Object> sqlOverrides, Integer queryTimeout,
                                          Integer maxRows, DatabaseMetaData md) {
        DB2JdbcData data = new DB2JdbcData(connection, hook, sqlOverrides, queryTimeout, maxRows, md);
        return data;
    }
    
    private static Data getDynamicData(DataSource ds, Connection connection, Hook hook,
                                       Map<Object, Object> sqlOverrides, Integer queryTimeout,
                                       Integer maxRows, DatabaseMetaData md) {
        JdbcData data = new JdbcData(connection, hook, sqlOverrides, queryTimeout, maxRows, md);
        return data;
    }
    
    /**
     * Loads the class named interfaceClass.getName() + "Impl" through the interface's own class
     * loader. For example, com.x.Foo loads com.x.FooImpl. It must extend BaseData; otherwise the
     * cast fails with error 10007.
     */
    private static <T> T getInstance(Class<T> interfaceClass, Data data) {
        T implementation = null;
        try {
            implementation = (T)getClassForNameUseClassLoaderOfClass(interfaceClass.getName() + "Impl", interfaceClass).newInstance();
            ((BaseData) implementation).setData(data);
        } catch (InstantiationException instantiationException) {
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(data, // data
                    Messages.getText("ERR_INSTANTIATE", interfaceClass.getName() + "Impl."), // message
                    instantiationException, // e
                    10004);  
        } catch (IllegalAccessException illegalAccessException) {
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(data, // data
                    Messages.getText("ERR_INSTANTIATE", interfaceClass.getName() + "Impl."), // message
                    illegalAccessException, // e
                    10005);  
        } catch (ClassNotFoundException e) {
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(data, // data
                    Messages.getText("ERR_INSTANTIATE", interfaceClass.getName() + "Impl."), // message
                    e, // e
                    10006);  
        } catch (ClassCastException classCastException) {
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(data, // data
                    Messages.getText("ERR_INSTANTIATE", interfaceClass.getName()), // message
                    classCastException, // e
                    10007);  
        } catch (PrivilegedActionException e) {
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(data, // data
                    Messages.getText("ERR_INSTANTIATE", interfaceClass.getName() + "Impl."), // message
                    e, // e
                    10646);
        } 
        return implementation;
    }
    
    private static Connection getQocConnection() {
        try {
            return QueryOveryCollectionConnectionHelper.getConnection();
        } catch (SQLException e) {
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
                    Messages.getText("ERR_CONN"), // message
                    e, // e
                    10008);  
        }
    }
    
    private static Data getStaticData(DataSource ds, Connection connection, Hook hook,
                                      Map<Object, Object> sqlOverrides, Integer queryTimeout,
                                      Integer maxRows, DatabaseMetaData md) {
        DB2StaticData data = new DB2StaticData(connection, hook, sqlOverrides, queryTimeout, maxRows, md);
        return data;
    }
    
    private static Class<?> getClassForNameUseClassLoaderOfClass(final String className, final Class cls)
    throws java.security.PrivilegedActionException, ClassNotFoundException
    {
        // Under a security manager, the class is loaded inside doPrivileged; a checked exception
        // from the action arrives wrapped in PrivilegedActionException.
        if (DataProperties.runningUnderSecurityManager_)
        {      
            return AccessController.doPrivileged(getClassForNameUseClassLoaderOfClassPriv(className, cls));
        } else {
            return getClassForNameUseClassLoaderOfClassNonPriv(className, cls);
        }
    }
    
    private static Class<?> getClassForNameUseClassLoaderOfClassNonPriv(String className, Class cls)
    throws ClassNotFoundException
    {
        return Class.forName(className, true, cls.getClassLoader());
    }
    
    private static final PrivilegedExceptionAction<Class<?>> 
    getClassForNameUseClassLoaderOfClassPriv(final String className, final Class cls)
    {    
        try { 
            return new PrivilegedExceptionAction<Class<?>>()
            {  
                @Override
                public Class<?> run() throws java.lang.Exception
                {             
                    return getClassForNameUseClassLoaderOfClassNonPriv(className, cls);
                }
            };
        }
        catch( Throwable t )
        { 
            throw sneakyThrow(t);
        }
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T { throw (T)thrown; }
        
}
