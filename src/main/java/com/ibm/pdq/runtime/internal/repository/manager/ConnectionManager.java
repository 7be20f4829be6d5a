/*
 * Prepares JDBC connections for repository work and later undoes those changes. prepareConnection
 * saves the connection's auto-commit flag and current schema in a ConnectionInfo, switches the
 * schema when needed, and works out the repository version and whether access is STATIC or
 * DYNAMIC. It then turns auto-commit off. That ConnectionInfo is stored in stateMap under the
 * connection's identity hash, where getConnectionInfo can read it. restoreConnection takes the
 * entry back out and restores the schema and auto-commit. Callers are expected to pair each
 * prepareConnection with one restoreConnection on the same Connection object.
 */
package com.ibm.pdq.runtime.internal.repository.manager;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.CentralStore;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.CurrentSchemaReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.CurrentSchemaWriter;
import com.ibm.pdq.runtime.internal.repository.sql.AsyncRefreshMaintenance;
import com.ibm.pdq.runtime.internal.repository.sql.db2.DB2AsyncRefreshMaintenance;
import com.ibm.pdq.runtime.internal.repository.sql.generic.GenericAsyncRefreshMaintenance;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2.AccessMetaDataAppl;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Records each connection's original auto-commit and current schema so restoreConnection can undo
 * the changes made by prepareConnection. Entries are keyed by identity hash in a static
 * synchronized map, so concurrent prepares or restores on different threads share one guarded map.
 */
public class ConnectionManager {

    /**
     * Entries are added by either prepareConnection overload and removed only by
     * restoreConnection. A connection that is prepared twice without a restore in between keeps
     * only its latest ConnectionInfo.
     */
    private  static Map<Integer, ConnectionInfo> stateMap = Collections.synchronizedMap(new HashMap<Integer, ConnectionInfo>());

    /**
     * Kinds of database that getConnectionType can report. Other covers unrecognised products and
     * metadata failures.
     */
    public static enum ConnectionType {
        DB2, Derby, Informix, Oracle, Other
    }

    /**
     * Classifies by the upper-cased product name, testing DB2 first, then Derby, Oracle and
     * Informix. For example "Apache Derby" becomes "APACHE DERBY", which contains DERBY, so the
     * result is Derby. A name that matches none of the tests, or a SQLException while reading
     * metadata, leaves the result as Other.
     */
    public static ConnectionType getConnectionType(Connection c) {
        ConnectionType ct = ConnectionType.Other;

        try {
            String productName = c.getMetaData().getDatabaseProductName().toUpperCase();

            // An exact product name of "AS" also counts as DB2. Because DB2 is tested first, a
            // name containing both DB2 and ORACLE is reported as DB2.
            if( productName.contains("DB2") || productName.equals("AS")) {
                ct = ConnectionType.DB2;
            } else if (productName.contains("DERBY")) {
                ct = ConnectionType.Derby;
            } else if (productName.contains("ORACLE")) {
                ct = ConnectionType.Oracle;
            } else if (productName.startsWith("INFORMIX") || productName.startsWith("IDS")) {
                ct = ConnectionType.Informix;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ct;
    }

    // only get the repository version and execution mode if requested to do so
    public static RepositoryVersion prepareConnection(Connection c, boolean getRepositoryVersion, String schemaInUse ) throws SQLException, MetadataException { 

        Logger l = Log.getLogger();
        boolean isLogging = l!=null && l.isLoggable(Level.FINE);
        if(isLogging) {
            String msg = "Preparing connection " + c + " getRepositoryVersion " + getRepositoryVersion ;
            l.logp(Level.FINE, "ConnectionManager", "prepareConnection", msg);
        }

        ConnectionInfo ci = new ConnectionInfo();
        ci.origAutoCommit = c.getAutoCommit();
        ci.origSchemaName = CurrentSchemaReader.getCurrentSchema(c);
        // The schema is left alone when it already equals schemaInUse or is DB2PM. Otherwise it is
        // switched, and setSchemaName is set so that restoreConnection switches it back.
        if( !isSchemaValid(ci.origSchemaName, c, schemaInUse ) ) {
            try {
                CurrentSchemaWriter.setCurrentSchema( c, schemaInUse );
                ci.setSchemaName = true;
                ci.currentSchemaName = schemaInUse;
            } catch(Exception e) {
                    try {
                        CurrentSchemaWriter.setCurrentSchema( c, "DB2PM" );
                    } catch(MetadataException me) {
                }
                ci.setSchemaName = true;
                ci.currentSchemaName = "DB2PM";
            }
        } else {
            ci.setSchemaName = false;
            ci.currentSchemaName = ci.origSchemaName;
        }

        RepositoryVersion rv = null;
        if( getRepositoryVersion ) {
            rv = determineVersionAndExecutionMode( ci, c );
        } else {
            // Without version detection, the access mode defaults to DYNAMIC.
            ci.pureQueryAccessMode = "DYNAMIC";
        }

        Integer key = System.identityHashCode( c );
        // The entry is stored before auto-commit is changed. If setAutoCommit(false) then throws,
        // the saved state is already in the map, so restoreConnection can still put the schema
        // back.
        stateMap.put( key, ci );

        try {
            c.setAutoCommit(false);
        } catch(SQLException e) {
            if(isLogging) {
                String msg = "Error in prepareConnection";
                l.logp(Level.FINE, "ConnectionManager", "prepareConnection", msg, e);
            }
            throw e;
        }

        if(isLogging) {
            String msg = "Modified connection.  " +
                    "Stored under hashcode " +  key  +
                    " origAutoCommit=" + ci.origAutoCommit +
                    "  origSchemaName " +  ci.origSchemaName + " setSchemaName " + ci.setSchemaName;
            l.logp(Level.FINE, "ConnectionManager", "prepareConnection", msg);

        }

        return rv;
    }
    
    /**
     * Same flow as the other overload, but the repository schema, version and access mode come
     * from the CentralStoreKey, which acts as a per-key cache. Only the first call for a key with
     * no cached version queries the repository; later calls copy the cached access mode.
     */
    public static RepositoryVersion prepareConnection(Connection c, CentralStoreKey cStoreKey ) throws SQLException, MetadataException { 

        Logger l = Log.getLogger();
        boolean isLogging = l!=null && l.isLoggable(Level.FINE);
        if(isLogging) {
            String msg = "Preparing connection " + c + " CentralStoreKey " + (cStoreKey) ;
            l.logp(Level.FINE, "ConnectionManager", "prepareConnection", msg);
        }

        ConnectionInfo ci = new ConnectionInfo();
        ci.origAutoCommit = c.getAutoCommit();
        ci.origSchemaName = CurrentSchemaReader.getCurrentSchema(c);
        String repositorySchemaStr = cStoreKey.getRepositorySchema();
        // Schema lookup order is the key's repository schema, then the pdq.repositorySchema
        // property, then IBMPDQ, so repositorySchemaStr is never null from here on.
        if ( repositorySchemaStr ==  null ) {
        	repositorySchemaStr = DataProperties.getProperty("pdq.repositorySchema");
        	if ( repositorySchemaStr ==  null ) {
        		repositorySchemaStr = "IBMPDQ";
        	}
        }
        String productName = c.getMetaData().getDatabaseProductName().toUpperCase();

        // Only products whose name contains DB2 set the package name, unlike getConnectionType,
        // which also accepts "AS". A non-default schema is used as the package name, and IBMPDQ
        // clears it to null.
        if( productName.contains("DB2") ){
            if ( repositorySchemaStr != null && ! repositorySchemaStr.equals("IBMPDQ") ) {
                CentralStore.repositoryPackageName_.set(repositorySchemaStr);
            } else {
            	CentralStore.repositoryPackageName_.set(null);
            }
        } 

        if( !isSchemaValid(ci.origSchemaName, c, repositorySchemaStr) ) {
            try {
                CurrentSchemaWriter.setCurrentSchema( c, repositorySchemaStr );
                ci.setSchemaName = true;
                ci.currentSchemaName = repositorySchemaStr;
            } catch(Exception e) {
                try {
                    CurrentSchemaWriter.setCurrentSchema( c, "DB2PM" );
                } catch(MetadataException me) {
                }
                ci.setSchemaName = true;
                ci.currentSchemaName = "DB2PM";
            }
        } else {
            ci.setSchemaName = false;
            ci.currentSchemaName = ci.origSchemaName;
        }
        RepositoryVersion rv = cStoreKey.getRepositoryVersion();
        // A null cached version triggers detection. If detection also yields null, the key stores
        // null again, so the next call for this key repeats detection.
        if ( rv == null ) {
	         rv = determineVersionAndExecutionMode( ci, c );
	
	         cStoreKey.setRepositoryVersion(rv);
	         cStoreKey.setRepositoryConnecticnInfo(ci);
	         
	      // Async-refresh tracking and the repository UUID are set up only when
	      // getCompareToRV_2_2_7 returns zero or more. The DB2-or-AS test picks which helper is
	      // used.
	      if (cStoreKey.getCompareToRV_2_2_7() >= 0)     {    
          String databaseProductName = c.getMetaData().getDatabaseProductName().toUpperCase();
          AsyncRefreshMaintenance asyncRefreshHelper = null;
        	if( databaseProductName.contains("DB2") || databaseProductName.equals("AS")) {
        		asyncRefreshHelper = RepositoryDataFactory.getData(DB2AsyncRefreshMaintenance.class, c, ci);
        	}else {
        		asyncRefreshHelper = RepositoryDataFactory.getData(GenericAsyncRefreshMaintenance.class, c, ci);
        	}
 
        	Integer limitValue = asyncRefreshHelper.getMetadataGroupMaxRefresh();
          // A missing limit is stored as 0.
          if ( limitValue == null ) {
        	   limitValue = 0;
          }
          cStoreKey.setRepositoryAsyncRefreshTrack(limitValue);

    		  List<Map<String, Object>> uuidMapList = asyncRefreshHelper.getRepositoryUUID();
    		  // getRepositoryUUID must return at least one row, since only row 0 is read.
    		  Map<String, Object> uuidColumnMap = uuidMapList.get(0);

    		  Long UUID_mostSigntBits = (Long) uuidColumnMap.get("uuid_most_significant_bits");
    		  Long UUID_leastSigntBits = (Long) uuidColumnMap.get("uuid_least_significant_bits");
    		  // A new random UUID is generated only when both halves are null or both are zero. A
    		  // stored non-zero pair is left as is, and the key's UUID is not set on that path.
    		  if ( (UUID_mostSigntBits==null && UUID_leastSigntBits==null)
    			   || ((UUID_mostSigntBits!=null &&  UUID_mostSigntBits == 0) && (UUID_leastSigntBits!=null && UUID_leastSigntBits == 0)) 
    			   ) {
    			  UUID repositoryUUID = UUID.randomUUID();
    			  UUID_mostSigntBits = repositoryUUID.getMostSignificantBits();
    			  UUID_leastSigntBits = repositoryUUID.getLeastSignificantBits();
    			  int upCount = asyncRefreshHelper.setRepositoryUUID(UUID_mostSigntBits, UUID_leastSigntBits);
    			  // An update count of zero means someone else wrote the UUID first. The stored
    			  // pair is re-read so every client ends up using the same value.
    			  if ( upCount == 0 ) {//have another thread in this or another client instance update it, get the update values
    				  uuidMapList = asyncRefreshHelper.getRepositoryUUID();
        		  uuidColumnMap = uuidMapList.get(0);
        		  UUID_mostSigntBits = (Long) uuidColumnMap.get("uuid_most_significant_bits");
        		  UUID_leastSigntBits = (Long) uuidColumnMap.get("uuid_least_significant_bits");
    			  }
    			  cStoreKey.setRepositoryUUID(UUID_mostSigntBits, UUID_leastSigntBits);   			  
    		  } 
    	  }
        } else {
        	 // On cache hits the access mode comes from the first prepared connection's info. The
        	 // key then holds this connection's new ConnectionInfo in its place.
        	 ci.pureQueryAccessMode = cStoreKey.getRepositoryConnecticnInfo().pureQueryAccessMode;
        	 cStoreKey.setRepositoryConnecticnInfo(ci);
        }
        Integer key = System.identityHashCode( c );
        stateMap.put( key, ci );

        try {
            c.setAutoCommit(false);
        } catch(SQLException e) {
            if(isLogging) {
                String msg = "Error in prepareConnection";
                l.logp(Level.FINE, "ConnectionManager", "prepareConnection", msg, e);
            }
            throw e;
        }

        if(isLogging) {
            String msg = "Modified connection.  " +
                    "Stored under hashcode " +  key  +
                    " origAutoCommit=" + ci.origAutoCommit +
                    "  origSchemaName " +  ci.origSchemaName + " setSchemaName " + ci.setSchemaName;
            l.logp(Level.FINE, "ConnectionManager", "prepareConnection", msg);

        }

        return rv;
    }

    /**
     * Chooses an access mode, reads repository rows through AccessMetaDataAppl, and builds a
     * version from them. The mode is left in ci as a side effect for the caller. Returns null if
     * the rows could not be read.
     */
    private static RepositoryVersion determineVersionAndExecutionMode( ConnectionManager.ConnectionInfo ci, Connection c ) { 

        Logger l = Log.getLogger();
        boolean isLogging = l!=null && l.isLoggable(Level.FINE);
        String productName = null;
        List<Map<String,Object>> rs1 = null;
        try {
            productName = c.getMetaData().getDatabaseProductName().toUpperCase();
        } catch(SQLException e1) {
            // A metadata failure leaves productName null, which sends the code down the STATIC
            // branch below.
            if(isLogging) {
                StringWriter sWriter = new StringWriter();
                PrintWriter pWriter = new PrintWriter( sWriter, true);
                e1.printStackTrace(pWriter);
                pWriter.flush();
                String msg = "Cannot determine product name from metadata\n" + sWriter.toString();
                l.logp(Level.FINE, "ConnectionManager", "determineVersionAndExecutionMode", msg);
            }
        }
        try {

            // Non-DB2 products read in DYNAMIC mode. DB2, "AS" or an unknown product read in
            // STATIC mode, because the mode stored in ci is what the data factory is given.
            if( productName != null && !productName.contains("DB2") && !productName.equals("AS") ) {
                ci.pureQueryAccessMode = "DYNAMIC";
                AccessMetaDataAppl data = RepositoryDataFactory.getData(AccessMetaDataAppl.class, c, ci);
                rs1 = data.getRU();
            } else {
                ci.pureQueryAccessMode = "STATIC";
                AccessMetaDataAppl data = RepositoryDataFactory.getData(AccessMetaDataAppl.class, c, ci);
                rs1 = data.getRU();
                ci.pureQueryAccessMode = "STATIC";
            }

        } catch(DataRuntimeException e) {

            // Only these four SQLSTATE cases trigger a retry in DYNAMIC mode. If the retry also
            // fails, rs1 stays null and the method returns null.
            if( isPackageNotFound(e) || isNotAuthorized(e) || isPackageUnavailable(e) || isTimestampConflict(e) ) {

                // switch to dynamic processing and retry the access meta data API
                try {
                    ci.pureQueryAccessMode = "DYNAMIC";
                    AccessMetaDataAppl data = RepositoryDataFactory.getData(AccessMetaDataAppl.class, c, ci);
                    rs1 = data.getRU();
                } catch(DataRuntimeException e1) {
                    if(isLogging) {
                        StringWriter sWriter = new StringWriter();
                        PrintWriter pWriter = new PrintWriter( sWriter, true);
                        Throwable caughtException = e1;
                        if( e1.getCause() != null && e1.getCause() instanceof SQLException ) {
                            caughtException = e1.getCause();
                        }
                        caughtException.printStackTrace(pWriter);
                        pWriter.flush();
                        String msg = "Caught Data Runtime Exception while using dynamic API\n" + sWriter.toString();
                        l.logp(Level.FINE, "ConnectionManager", "determineVersionAndExecutionMode", msg);
                    }
                }
            } else {
                if(isLogging) {
                    StringWriter sWriter = new StringWriter();
                    PrintWriter pWriter = new PrintWriter( sWriter, true);
                    Throwable caughtException = e;
                    // The wrapped SQLException's trace is logged in place of the wrapper's, when
                    // there is one.
                    if( e.getCause() != null && e.getCause() instanceof SQLException) {
                        caughtException = e.getCause();
                    }
                    caughtException.printStackTrace(pWriter);
                    pWriter.flush();
                    String msg = "Caught Data Runtime Exception while using static API\n" + 
                            sWriter.toString();
                    l.logp(Level.FINE, "ConnectionManager", "determineVersionAndExecutionMode", msg);
                }
            }
            // Every path through the catch ends in DYNAMIC mode, whether or not a retry happened
            // or succeeded.
            ci.pureQueryAccessMode = "DYNAMIC";
        }

        if( rs1 == null ) {
            return null;
        }

        RepositoryVersionImpl repositoryVersion = null;
        try {
            int siz = rs1.size();
            // Each row overwrites the previous result, so the last row decides the version.
            // Missing numbers become -1. For example, component "X" with version 2, release 2 and
            // no mod gives ("X", 2, 2, -1).
            for (int index=0; index<siz; index++) {
                Map<String,Object> row = rs1.get(index);                  
                Number version = (Number) row.get("version");
                Number release = (Number)row.get("release");
                Number mod = (Number) row.get("mod");
                repositoryVersion = new RepositoryVersionImpl((String)row.get("component"), version != null ? version.intValue() : -1, release != null ? release.intValue() : -1,
                        mod != null ? mod.intValue() : -1 );
            }
        } catch (Throwable t) {
            // keep the last version read before the failure
        }

        return repositoryVersion;
    }

    /**
     * True only when the wrapped cause is a SQLException with SQLSTATE 57011, which the log
     * message calls package not available. A null cause fails the instanceof test and gives false.
     */
    private static boolean isPackageUnavailable( DataRuntimeException e ) {
        if( e.getCause() instanceof SQLException ) {
            SQLException sqlE = (SQLException) e.getCause();
            boolean unavail = "57011".equalsIgnoreCase(sqlE.getSQLState() );
            if( unavail )  {
                Logger l = Log.getLogger();
                boolean isLogging = l!=null && l.isLoggable(Level.FINE);
                if(isLogging) {
                    String msg = "Package not available";
                    l.logp(Level.FINE, "RepositoryVersionImpl", "isPackageUnavailable", msg);
                }
            }
            return unavail;
        } else {
            return false;
        }
    }

    /**
     * True only for a wrapped SQLException with SQLSTATE 42501, which the log message calls not
     * authorized.
     */
    private static boolean isNotAuthorized( DataRuntimeException e ) {
        if( e.getCause() != null && e.getCause() instanceof SQLException ) {
            SQLException sqlE = (SQLException) e.getCause();
            boolean notAuthorized = "42501".equalsIgnoreCase(sqlE.getSQLState() );
            if( notAuthorized )  {
                Logger l = Log.getLogger();
                boolean isLogging = l!=null && l.isLoggable(Level.FINE);
                if(isLogging) {
                    String msg = "Not authorized";
                    l.logp(Level.FINE, "RepositoryVersionImpl", "isNotAuthorized", msg);
                }
            }
            return notAuthorized;
        } else {
            return false;
        }
    }

    /**
     * True only for a wrapped SQLException with SQLSTATE 51003, which the log message calls a
     * timestamp conflict.
     */
    private static boolean isTimestampConflict( DataRuntimeException e ) {
        if( e.getCause() != null && e.getCause() instanceof SQLException ) {
            SQLException sqlE = (SQLException) e.getCause();
            boolean notAuthorized = "51003".equalsIgnoreCase(sqlE.getSQLState() );
            if( notAuthorized )  {
                Logger l = Log.getLogger();
                boolean isLogging = l!=null && l.isLoggable(Level.FINE);
                if(isLogging) {
                    String msg = "Timestamp conflict";
                    l.logp(Level.FINE, "RepositoryVersionImpl", "isTimestampConflict", msg);
                }
            }
            return notAuthorized;
        } else {
            return false;
        }
    }

    /**
     * True only for a wrapped SQLException with SQLSTATE 51002, which the log message calls
     * package not found.
     */
    private static boolean isPackageNotFound( DataRuntimeException e ) {
        if( e.getCause() != null && e.getCause() instanceof SQLException ) {
            SQLException sqlE = (SQLException) e.getCause();
            boolean notFound = "51002".equalsIgnoreCase(sqlE.getSQLState() );
            if( notFound )  {
                Logger l = Log.getLogger();
                boolean isLogging = l!=null && l.isLoggable(Level.FINE);
                if(isLogging) {
                    String msg = "Package not found";
                    l.logp(Level.FINE, "RepositoryVersionImpl", "isPackageNotFound", msg);
                }
            }
            return notFound;
        } else {
            return false;
        }
    }

    /**
     * Removing the entry first makes a second restore, or a restore without a prepare, do nothing
     * except log. The entry is gone even if the restore steps below throw.
     */
    public static void restoreConnection( Connection c ) throws SQLException, MetadataException { 
        Integer key = System.identityHashCode( c );
        ConnectionInfo ci = stateMap.remove( key );

        Logger l = Log.getLogger();
        boolean isLogging = l!=null && l.isLoggable(Level.FINE);
        if(isLogging) {
            String msg = "Restoring connection " + c + " for hashcode key " + key;
            if( ci != null ) {
                msg += "  origAutoCommit=" + ci.origAutoCommit +
                        "  origSchemaName " +  ci.origSchemaName + " setSchemaName " + ci.setSchemaName;
            } else {
                msg += ".  No ConnectionInfo object stored.";
            }
            l.logp(Level.FINE, "ConnectionManager", "restoreConnection", msg);
        }

        if( ci != null ) {
            try {
                if( ci.setSchemaName && ci.origSchemaName != null ) {
                    CurrentSchemaWriter.setCurrentSchema( c, ci.origSchemaName );
                    // The commit is needed because prepareConnection turned auto-commit off, so
                    // the schema change would otherwise stay uncommitted. It runs before
                    // auto-commit is restored.
                    c.commit();
                }
                c.setAutoCommit( ci.origAutoCommit );
            } catch(MetadataException e) {
                if(isLogging) {
                    String msg = "Error in restoreConnection";
                    l.logp(Level.FINE, "ConnectionManager", "restoreConnection", msg, e);
                }
                throw e;
            } catch(SQLException e) {
                if(isLogging) {
                    String msg = "Error in restoreConnection";
                    l.logp(Level.FINE, "ConnectionManager", "restoreConnection", msg, e);
                }
                throw e;
            }
        }

        if(isLogging) {
            String msg = "Restore connection finished successfully";
            l.logp(Level.FINE, "ConnectionManager", "restoreConnection", msg);
        }
    }

    /**
     * The connection argument is not consulted. For example, current schema "DB2PM" with given
     * schema "IBMPDQ" counts as valid, so no switch happens.
     */
    private static boolean isSchemaValid(String schemaName, Connection c, String givenSchema ) {
        return givenSchema.equals(schemaName) || "DB2PM".equals(schemaName);
    }

    /**
     * Returns null when the connection was never prepared or has already been restored.
     */
    public static ConnectionInfo getConnectionInfo( Connection c ){
        return stateMap.get( System.identityHashCode(c) );
    }

    /**
     * A class which stores some information on a connection
     */
    public static class ConnectionInfo { 
        /**
         * The old schema name
         */
        public String origSchemaName = null;
        /**
         * Restored by restoreConnection. The default of true is replaced by the connection's real
         * flag during prepareConnection.
         */
        public boolean origAutoCommit = true;
        /**
         * True when prepareConnection changed the schema. Only then does restoreConnection set
         * origSchemaName back.
         */
        public boolean setSchemaName = false;
        /**
         * Schema in effect after preparation: the original, the requested schema, or DB2PM after a
         * failed switch.
         */
        public String currentSchemaName = null;
        /**
         * The pureQueryAccessMode value to use.
         */
        public String pureQueryAccessMode = null;
    }

}
