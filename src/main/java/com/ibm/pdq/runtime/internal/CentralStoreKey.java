/*
 * Identifies one central store entry and carries the per-operation state that CentralStore keeps
 * for it. A key string is parsed into one of three kinds: a file path with an optional extension
 * and an optional '$X' variable marker, a data source name, or a JDBC URL, the last two paired
 * with a properties group id. Keys serve as map keys, so equals and hashCode compare the
 * identifying parts, optionally also the loaded timestamps and the class loader, or only the
 * repository UUID. Existence flags, lengths and timestamps are filled lazily through
 * CentralStore.checkRecordStatus, and the repository connection and streams held during an
 * operation are finished and released by closeCon.
 */
package com.ibm.pdq.runtime.internal;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.IncrementalSavedDataInfo;
import com.ibm.pdq.runtime.internal.repository.api.MDOutputStream;
import com.ibm.pdq.runtime.internal.repository.api.ManagerFactory;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.manager.ConnectionManager;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryVersionImpl;
import com.ibm.pdq.runtime.internal.repository.sql.AsyncRefreshMaintenance;
import com.ibm.pdq.runtime.internal.repository.sql.MetadataGroupDataActiveRefresh;
import com.ibm.pdq.runtime.internal.repository.sql.db2.DB2AsyncRefreshMaintenance;
import com.ibm.pdq.runtime.internal.repository.sql.generic.GenericAsyncRefreshMaintenance;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.tools.internal.StatementUtilities;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Key of a central store entry. A key refers either to a file (optionally variable, ending in '$X'),
 * to a data source ("ds:") together with a properties group id, or to a JDBC URL ("jdbc:") together
 * with a properties group id.
 */
@SuppressWarnings("restriction")
public class CentralStoreKey {
    /**
     * Kinds of key produced by parseKeyString; each constant carries a prefix string, of which
     * toString uses only the DATASOURCE one.
     */
    public static enum CentralStoreKeyType {
        FILE_SYSTEM("file://"), DATASOURCE("ds://"), URL("url");

        private String propertyKey;

        private CentralStoreKeyType(String propKey) {
            propertyKey = propKey;
        }

        String getPropertyKey() {
            return propertyKey;
        }
    };

    /*
     * Connection details cached once for the repository connection of a key.
     */
    public static class CachedConnectionInfo {
        /**
         * Public fields are read directly by callers; the driver, URL, user and schema fields stay
         * null or 0 when reading them from the metadata fails in the constructor.
         */
        public Class<? extends ConnectionExecutionHandler> connExecHandlerClass_ = null;
        public Object baseDS_;
        public String globalPropertyString_;

        public String dsName_;
        public String driverName_;
        public String driverVersion_;
        public int driverMajorVersion_;
        public int driverMinorVersion_;
        /**
         * Never null: the constructor substitutes DBInfo.dummyDBInfo_ for a null argument, so
         * callers such as getMetadataGroupDataActiveRefresh read databaseProductName_ without
         * checking.
         */
        public final StaticProfileConstants.DBInfo dbInfo_;
        public String url_;
        public String userId_;
        public String currentSchema_;
        public String databaseName_;
        private boolean doesDatabaseSupportRowsetCursors_;
        /**
         * Holds the failure of the rowset-cursor probe; when set, doesDatabaseSupportRowsetCursors
         * rethrows it instead of returning the flag.
         */
        private DataRuntimeException cachedExceptionCheckingDoesDatabaseSupportRowsetCursors_ = null;

        /**
         * Copies the given values, then probes the metadata in two separate try blocks, so a
         * failed rowset check does not stop the driver and URL fields from being read, and a
         * failed metadata read does not discard the rowset result.
         */
        public CachedConnectionInfo(Object baseDS, Class<? extends ConnectionExecutionHandler> connExecHandlerClass, StaticProfileConstants.DBInfo dbInfo, DatabaseMetaData dbmd, String dsName, String globalPropertyString,
                String databaseName) {
            this.baseDS_ = baseDS;
            this.connExecHandlerClass_ = connExecHandlerClass;
            this.dbInfo_ = (null != dbInfo) ? dbInfo : StaticProfileConstants.DBInfo.dummyDBInfo_;
            dsName_ = dsName;
            globalPropertyString_ = globalPropertyString;
            databaseName_ = databaseName;
            // A DataRuntimeException here is deferred rather than thrown, so building the cached
            // info does not fail because of this check; the flag stays false and the exception
            // surfaces on first use.
            try {
                this.doesDatabaseSupportRowsetCursors_ = StatementUtilities.doesDatabaseSupportRowsetCursors(dbmd);
            } catch (DataRuntimeException e1) {
                // ignore, will be called out when referenced
                this.cachedExceptionCheckingDoesDatabaseSupportRowsetCursors_ = e1;
            }

            // An SQLException stops the reads at the failing call: fields read before it keep
            // their values, later ones keep their defaults; e.g. a failure in getURL leaves url_,
            // userId_ and currentSchema_ null while the driver name, version and numbers are set.
            try {

                driverMajorVersion_ = dbmd.getDriverMajorVersion();
                driverMinorVersion_ = dbmd.getDriverMinorVersion();

                driverName_ = dbmd.getDriverName();
                driverVersion_ = dbmd.getDriverVersion();

                url_ = dbmd.getURL();

                userId_ = dbmd.getUserName();
                currentSchema_ = dbmd.getUserName();
            } catch (SQLException e) {
            }
        }

        /**
         * Returns the probed flag, or rethrows the exception saved by the constructor; the same
         * exception object is thrown on every call.
         */
        public boolean doesDatabaseSupportRowsetCursors() {
            if (this.cachedExceptionCheckingDoesDatabaseSupportRowsetCursors_ != null) {
                // Refreshes the stack trace so the rethrown exception points at the current caller
                // rather than at the constructor.
                this.cachedExceptionCheckingDoesDatabaseSupportRowsetCursors_.fillInStackTrace();
                throw this.cachedExceptionCheckingDoesDatabaseSupportRowsetCursors_;
            } else {
                return this.doesDatabaseSupportRowsetCursors_;
            }
        }

    }

    /**
     * Set by parseKeyString or the copy constructor; it stays null in a key built by the private
     * no-argument constructor.
     */
    private CentralStoreKeyType keyType_ = null;
    private String propertiesGroupId_ = null;
    private String repositorySchema_ = null;
    private String fileName_ = null;
    private String dsName_ = null;
    private String url_ = null;
    private String urlWithPasswordMasked_ = null;

    /**
     * Second key part of a variable key: null until computeVariableKey fills it with a
     * loader-and-time suffix. It takes part in equals and hashCode.
     */
    private String recordKeyPart2_ = null;
    private String keyExtension_ = ""; // if null, we have no extension, so we will not add the trailing dot as well.
    /**
     * True when the file name ended in '$X' or '$x'; parseKeyString strips the marker from
     * fileName_ and sets this instead.
     */
    private boolean isVariableKey_ = false;
    /**
     * Makes computeVariableKey run at most once per key, so a key keeps the same suffix across
     * calls; cloneKey copies it, so a clone keeps its source's suffix.
     */
    private boolean variableKeyProcessed_ = false;
    private boolean hasExtension_ = false; // keys may be set to null, to empty strings or to some String value.

    private CentralStore.CentralStoreFlags centralStoreFlags_ = null;
    /**
     * Head of the SQLException chain for the current operation; closeConX rolls back instead of
     * committing when it is non-null.
     */
    private SQLException exceptionChain_ = null;
    private File tempFile_ = null;
    private long propertiesLastModifiedTime_ = 0;
    private long inputXmlLastModifiedTime_ = 0;
    private long outputXmlLastModifiedTime_ = 0;
    private String xmlExtensionFound_ = null;
    /**
     * Whether the input-side values (properties existence and time, input XML existence, time and
     * length) have been looked up; their getters call CentralStore.checkRecordStatus with true
     * while it is false, and every matching setter sets it to true.
     */
    private boolean inputRecordsExistanceChecked_ = false;
    /**
     * Same for the output-side values, which are looked up with checkRecordStatus(this, false).
     */
    private boolean outputRecordsExistanceChecked_ = false;
    private boolean propertiesExistsForRead_ = false;
    private boolean propertiesExistsForWrite_ = false;
    private boolean inputXmlExistsForRead_ = false;
    private boolean outputXmlExistsForRead_ = false;
    private boolean inputXmlExistsForWrite_ = false;
    private boolean outputXmlExistsForWrite_ = false;
    private long inputXmlLength_ = 0;
    private long outputXmlLength_ = 0;
    /**
     * Set from the saved data info when closeConX finishes an open output stream; cloneKey does
     * not copy it.
     */
    private int repositoryFileInfoKey_ = 0;
    // we hold on to the inputStream retrieved, until the end of the operation
    private InputStream tempInputStreamHold_ = null;
    /**
     * This key's own modified flag; isModified also consults xmlKey_.
     */
    private boolean modified_ = false;
    /**
     * Repository connection for the current operation, installed by setConnection and nulled by
     * closeConX; cloneKey does not copy it.
     */
    private Connection con_ = null;
    private long lastCheckedTime_ = 0;
    /**
     * Kept equal to propertiesRefreshIntervalInMinutes_ times 60000 by
     * setPropertiesRefreshIntervalInMinutes.
     */
    private long propertiesRefreshIntervalInMillis_ = 0;
    private long propertiesRefreshIntervalInMinutes_ = 0;
    /**
     * Companion key whose modified state is folded into isModified.
     */
    private CentralStoreKey xmlKey_ = null;
    /**
     * Open output stream of the current operation; while it is set,
     * closeConUnlesstempMDOutputStreamExists leaves the connection open.
     */
    private MDOutputStream tempMDOutputStream_ = null;
    private ConnectionExecutionHandler.CachedResolvedStates resovedStatesBeforeRedirect_ = null;
    // application class loader
    private WeakReference<ClassLoader> appClassLoader_ = null;
    /**
     * Zero means not computed: each setter of a field used by hashCode resets it. A hash that
     * really comes out as 0 is simply recomputed on each call.
     */
    private int cachedHashCode_ = 0;

    private String groupVersion_ = null;
    // If deepCompare_ is disabled(false) propertiesLastModifiedTime_, inputXmlLastModifiedTime_ and appClassLoader_ are not used by equals() and hashCode()
    // by default this flag is true
    private boolean deepCompare_ = true;
    // When set on both keys, only the repository UUID is compared
    // by default this flag is false
    private boolean compareForSameDBMSRepository_ = false;
    private boolean dataProperties_ = false;

    private ConnectionExecutionHandler repositoryConnectionExecutionHandler_ = null;
    private CachedConnectionInfo cachedConnectionInfo_ = null;
    // whether the properties have been explicitly loaded at any point
    private boolean havePropertiesBeenLoaded_ = false;
    // where the non-global properties came from; used in error messages
    private final DataProperties.SourceInfoForNonGlobalProperties sourceInfoForNonGlobalProperties_;
    // The properties originally loaded.
    private Properties actualLoadedProps_ = null;

    /**
     * The repository version, or null, in which case compareToRV_2_2_7_ is -1.
     */
    private RepositoryVersion repositoryVersion_ = null;

    /**
     * Starts as a fresh ConnectionInfo; cloneKey hands the same instance to the copy.
     */
    private ConnectionManager.ConnectionInfo repositoryConnecticnInfo_ = new ConnectionManager.ConnectionInfo();

    /**
     * Result of comparing repositoryVersion_ with version 2.2.7 of the same component, kept in
     * step by setRepositoryVersion.
     */
    private int compareToRV_2_2_7_ = -1;

    private Integer repositoryAsyncRefreshTrack_ = null;

    /**
     * Repository UUID halves; when compareForSameDBMSRepository_ is set they replace all other
     * fields in equals and hashCode.
     */
    private Long UUID_mostSignificantBits_ = null;
    private Long UUID_leastSignificantBits_ = null;

    /**
     * Leaves every field at its default; the final sourceInfoForNonGlobalProperties_ must still be
     * assigned exactly once, hence the explicit null.
     */
    private CentralStoreKey() {
        this.sourceInfoForNonGlobalProperties_ = null;
    }

    /**
     * Copy constructor used by cloneKey: it takes every copied field positionally, so the argument
     * order in cloneKey must match this list exactly. Object fields are assigned by reference, so
     * a clone shares the flags, xml key, cached connection info, class-loader reference and
     * connection info with its source.
     */
    protected CentralStoreKey(String dsName, String fileName, String url, boolean hasExtension, boolean isVariableKey, String keyExtension, CentralStoreKeyType keyType,

            String propertiesGroupId, String recordKeyPart2, CentralStore.CentralStoreFlags centralStoreFlags, SQLException exceptionChain, boolean variableKeyProcessed, File tempFile,

            long propertiesLastModifiedTime, long inputXmlLastModifiedTime, long outputXmlLastModifiedTime, String xmlExtensionFound, boolean inputRecordsExistanceChecked,

            boolean outputRecordsExistanceChecked, boolean propertiesExistsForRead, boolean propertiesExistsForWrite, boolean inputXmlExistsForRead, boolean outputXmlExistsForRead,
            boolean inputXmlExistsForWrite, boolean outputXmlExistsForWrite, boolean modified, long lastCheckedTime, long propertiesRefreshIntervalInMillis, CentralStoreKey xmlKey,

            ConnectionExecutionHandler.CachedResolvedStates resovedStatesBeforeRedirect, long propertiesRefreshIntervalInMinutes, String groupVersion, boolean deepCompare, boolean dataProperties,

            WeakReference<ClassLoader> appClassLoader, CachedConnectionInfo cachedConnectionInfo, long inputXmlLength, long outputXmlLength,

            DataProperties.SourceInfoForNonGlobalProperties sourceInfoForNonGlobalProperties, boolean havePropertiesBeenLoaded, RepositoryVersion repositoryVersion,
            ConnectionManager.ConnectionInfo repositoryConnecticnInfo, Integer repositoryAsyncRefreshTrack, int compareToRV_2_2_7, Long UUID_mostSigntBits, Long UUID_leastSigntBits, String repositorySchema) {

        this.dsName_ = dsName;
        this.fileName_ = fileName;
        // Goes through setUrl so the masked URL used by toString is derived as well.
        setUrl(url);
        this.hasExtension_ = hasExtension;
        this.isVariableKey_ = isVariableKey;
        this.keyExtension_ = keyExtension;
        this.keyType_ = keyType;
        this.propertiesGroupId_ = propertiesGroupId;
        this.repositorySchema_ = repositorySchema;
        this.recordKeyPart2_ = recordKeyPart2;
        this.centralStoreFlags_ = centralStoreFlags;
        this.exceptionChain_ = exceptionChain;
        this.variableKeyProcessed_ = variableKeyProcessed;
        this.tempFile_ = tempFile;
        this.propertiesLastModifiedTime_ = propertiesLastModifiedTime;
        this.inputXmlLastModifiedTime_ = inputXmlLastModifiedTime;
        this.outputXmlLastModifiedTime_ = outputXmlLastModifiedTime;
        this.xmlExtensionFound_ = xmlExtensionFound;
        this.inputRecordsExistanceChecked_ = inputRecordsExistanceChecked;
        this.outputRecordsExistanceChecked_ = outputRecordsExistanceChecked;
        this.propertiesExistsForRead_ = propertiesExistsForRead;
        this.propertiesExistsForWrite_ = propertiesExistsForWrite;
        this.inputXmlExistsForRead_ = inputXmlExistsForRead;
        this.outputXmlExistsForRead_ = outputXmlExistsForRead;
        this.inputXmlExistsForWrite_ = inputXmlExistsForWrite;
        this.outputXmlExistsForWrite_ = outputXmlExistsForWrite;
        this.modified_ = modified;
        this.lastCheckedTime_ = lastCheckedTime;
        this.propertiesRefreshIntervalInMillis_ = propertiesRefreshIntervalInMillis;
        this.xmlKey_ = xmlKey;
        this.resovedStatesBeforeRedirect_ = resovedStatesBeforeRedirect;
        this.propertiesRefreshIntervalInMinutes_ = propertiesRefreshIntervalInMinutes;
        this.groupVersion_ = groupVersion;
        this.deepCompare_ = deepCompare;
        this.dataProperties_ = dataProperties;
        this.appClassLoader_ = appClassLoader;
        this.cachedConnectionInfo_ = cachedConnectionInfo;
        this.inputXmlLength_ = inputXmlLength;
        this.outputXmlLength_ = outputXmlLength;

        this.sourceInfoForNonGlobalProperties_ = sourceInfoForNonGlobalProperties;
        this.havePropertiesBeenLoaded_ = havePropertiesBeenLoaded;
        this.repositoryVersion_ = repositoryVersion;
        this.repositoryConnecticnInfo_ = repositoryConnecticnInfo;
        this.repositoryAsyncRefreshTrack_ = repositoryAsyncRefreshTrack;
        this.compareToRV_2_2_7_ = compareToRV_2_2_7;

        this.UUID_mostSignificantBits_ = UUID_mostSigntBits;
        this.UUID_leastSignificantBits_ = UUID_leastSigntBits;

        // Logs creation only once DataProperties reports it is initialized; the parsing
        // constructor uses the same guard.
        if (DataProperties.isDataPropertiesInitialized() && CentralStore.willLogRepositoryConnectionAtLevel(Level.FINER)) {
            CentralStore.logRepositoryConnectionAtLevel(Level.FINER, this, "Repository, created key: ", DataLogger.getShortName(this), 5);
        }
    }

    /**
     * Delegates with a null repository schema.
     */
    @SuppressWarnings("unused")
    public CentralStoreKey(String keyString, String propertiesGroupId, boolean keyOrGroupIsFromPdqProperties, DataProperties.SourceInfoForNonGlobalProperties sourceInfoForNonGlobalProperties) throws SQLException {
        this(keyString, propertiesGroupId, null, keyOrGroupIsFromPdqProperties, sourceInfoForNonGlobalProperties);
    }

    /**
     * Parses keyString into the type, name and group fields and throws SQLException when the key
     * form and the group id do not fit together. keyOrGroupIsFromPdqProperties only decides
     * whether the error message also describes where the properties were loaded from.
     */
    public CentralStoreKey(String keyString, String propertiesGroupId, String repositorySchema, boolean keyOrGroupIsFromPdqProperties, DataProperties.SourceInfoForNonGlobalProperties sourceInfoForNonGlobalProperties)
            throws SQLException {

        this.sourceInfoForNonGlobalProperties_ = sourceInfoForNonGlobalProperties;
        this.repositorySchema_ = repositorySchema;
        parseKeyString(keyString, propertiesGroupId, keyOrGroupIsFromPdqProperties);
        if (DataProperties.isDataPropertiesInitialized() && CentralStore.willLogRepositoryConnectionAtLevel(Level.FINER)) {
            CentralStore.logRepositoryConnectionAtLevel(Level.FINER, this, "Repository, created key: ", DataLogger.getShortName(this), 5);
        }
    }

    public CentralStoreKeyType getKeyType() {
        return keyType_;
    }

    public String getKeyPart1() {
        return propertiesGroupId_;
    }

    /**
     * Returns "$X" for a variable key whose suffix has not been computed yet, the suffix once
     * computeVariableKey has run, and the empty string for any other key.
     */
    public String getKeyPart2() {
        if (isVariableKey_) {
            if (recordKeyPart2_ == null) {
                return "$X";
            } else {
                return recordKeyPart2_;
            }
        } else
            return "";
    }

    public String getKeyExtension() {
        return keyExtension_;
    }

    public boolean isVariableKey() {
        return isVariableKey_;
    }

    public boolean hasExtension() {
        return hasExtension_;
    }

    /**
     * Each setter of a field read by hashCode clears cachedHashCode_ so the next hashCode call
     * recomputes it.
     */
    protected void setKeyType(CentralStoreKeyType keyType) {
        this.cachedHashCode_ = 0;
        this.keyType_ = keyType;
    }

    protected void setPropertiesGroupId(String propertiesGroupId) {
        this.cachedHashCode_ = 0;
        this.propertiesGroupId_ = propertiesGroupId;
    }

    public void setRepositorySchema(String repositorySchema) {
        this.cachedHashCode_ = 0;
        this.repositorySchema_ = repositorySchema;
    }

    protected void setRecordKeyPart2(String recordKeyPart2) {
        this.cachedHashCode_ = 0;
        this.recordKeyPart2_ = recordKeyPart2;
    }

    /**
     * Normalizes the extension: null or "" both leave hasExtension_ false and keyExtension_ null,
     * any other value sets both. A key that never passes through here keeps the initial "" with
     * hasExtension_ false, which equals and hashCode treat as different from null.
     */
    protected void setKeyExtension(String keyExtension) {
        this.cachedHashCode_ = 0;
        this.keyExtension_ = keyExtension;
        this.hasExtension_ = true;
        if (keyExtension == null) {
            this.hasExtension_ = false;
            return;
        }
        if (keyExtension.equals("")) {
            this.hasExtension_ = false;
            this.keyExtension_ = null;
        }
    }

    public CentralStore.CentralStoreFlags getCentralStoreFlags() {
        return centralStoreFlags_;
    }

    /**
     * FETCH_PROPERTIES or FETCH_PROPERTIES_XML_FILE also sets havePropertiesBeenLoaded_, which
     * stays true even when later calls pass other flags.
     */
    protected void setCentralStoreFlags(CentralStore.CentralStoreFlags centralStoreFlags) {
        if (CentralStore.CentralStoreFlags.FETCH_PROPERTIES == centralStoreFlags || CentralStore.CentralStoreFlags.FETCH_PROPERTIES_XML_FILE == centralStoreFlags) {
            // need to capture whether, at any point, the properties have been explicitly loaded
            this.havePropertiesBeenLoaded_ = true;
        }
        this.centralStoreFlags_ = centralStoreFlags;
    }

    /**
     * Classifies keyString by its first five characters, lowercased, and fills keyType_, the name
     * fields and propertiesGroupId_. Data source and JDBC keys need a non-empty group id from the
     * caller; explicit and bare file keys reject any group id other than null, "" or "*". File
     * names then lose their extension and their '$X' marker.
     */
    private void parseKeyString(String keyString, String propertiesGroupIdFromUser, boolean keyOrGroupValueIsFromProperties) throws SQLException {

        keyString.trim();

        int doubleSlashIndex = keyString.indexOf("//");
        int keyStringLen = keyString.length();
        // Caps the prefix at five characters so substring does not throw on short keys; e.g. "ab"
        // gives lcKeyString "ab" and falls through to the bare-file branch.
        int endKeyString = keyStringLen >= 5 ? 5 : keyStringLen;

        String lcKeyString = keyString.substring(0, endKeyString).toLowerCase();
        doubleSlashIndex = keyString.indexOf("//");

        if (lcKeyString.startsWith("ds:")) { // the data source name follows the "//"

            if (propertiesGroupIdFromUser == null || propertiesGroupIdFromUser.equals("")) {
                throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_CS_INV_URL", "pdq.propertiesGroupId", propertiesGroupIdFromUser, keyString, "ds:")
                        + (keyOrGroupValueIsFromProperties ? DataProperties.getMessageDescribingPropertyLocations(null, this.sourceInfoForNonGlobalProperties_, false, "  ") : ""), null, null,
                        10879);
            }

            // A data source key without "//" anywhere in it is rejected.
            if (doubleSlashIndex == -1) {
                throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
                        Messages.getText("ERR_CS_INV_URL2", keyString) + (keyOrGroupValueIsFromProperties ? DataProperties.getMessageDescribingPropertyLocations(null,
                                this.sourceInfoForNonGlobalProperties_, false, "  ") : ""), null, null, 10880);

            }

            dsName_ = keyString.substring(doubleSlashIndex + 2, keyStringLen);

            propertiesGroupId_ = propertiesGroupIdFromUser;
            keyType_ = CentralStoreKeyType.DATASOURCE;
        } else if (lcKeyString.equals("file:")) {
            // "" and "*" count as no group id for file keys, because a file key's group id is
            // derived from its own name further down.
            if (propertiesGroupIdFromUser != null && (propertiesGroupIdFromUser.equals("") || propertiesGroupIdFromUser.equals("*"))) {
                propertiesGroupIdFromUser = null;
            }

            if (propertiesGroupIdFromUser != null) {
                throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_CS_INV_URL", "pdq.propertiesGroupId", propertiesGroupIdFromUser, keyString, "file:")
                        + (keyOrGroupValueIsFromProperties ? DataProperties.getMessageDescribingPropertyLocations(null, this.sourceInfoForNonGlobalProperties_, false, "  ") : ""), null, null,
                        10881);
            }

            if (doubleSlashIndex != 5) {
                throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
                        Messages.getText("ERR_CS_INV_URL2", keyString) + (keyOrGroupValueIsFromProperties ? DataProperties.getMessageDescribingPropertyLocations(null,
                                this.sourceInfoForNonGlobalProperties_, false, "  ") : ""), null, null, 10882);

            }

            fileName_ = propertiesGroupId_ = keyString.substring(7, keyStringLen);
            keyType_ = CentralStoreKeyType.FILE_SYSTEM;

        } else if (lcKeyString.equals("jdbc:")) {
            // JDBC keys, like data source keys, need a non-empty group id from the caller.
            if (propertiesGroupIdFromUser == null || propertiesGroupIdFromUser.equals("")) {
                throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_CS_INV_URL", "pdq.propertiesGroupId", propertiesGroupIdFromUser, keyString, "jdbc:")
                        + (keyOrGroupValueIsFromProperties ? DataProperties.getMessageDescribingPropertyLocations(null, this.sourceInfoForNonGlobalProperties_, false, "  ") : ""), null, null,
                        10883);
            }
            // Turns the escaped forms \x3b and \3b, with either case of b, back into semicolons
            // before the URL is stored and masked.
            keyString = keyString.replaceAll("\\\\x3[bB]", ";");
            keyString = keyString.replaceAll("\\\\3[bB]", ";");
            setUrl(keyString);
            propertiesGroupId_ = propertiesGroupIdFromUser;
            keyType_ = CentralStoreKeyType.URL;
        } else {
            if (propertiesGroupIdFromUser != null && (propertiesGroupIdFromUser.equals("") || propertiesGroupIdFromUser.equals("*"))) {
                propertiesGroupIdFromUser = null;
            }

            if (propertiesGroupIdFromUser != null) {
                throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_CS_INV_URL", "pdq.propertiesGroupId", propertiesGroupIdFromUser, keyString, "file:")
                        + (keyOrGroupValueIsFromProperties ? DataProperties.getMessageDescribingPropertyLocations(null, this.sourceInfoForNonGlobalProperties_, false, "  ") : ""), null, null,
                        10885);
            }

            // Bare paths keep their whole text as name and group id until the extension step
            // below.
            propertiesGroupId_ = keyString;
            fileName_ = keyString;
            // treat it as a FILE_SYSTEM type
            keyType_ = CentralStoreKeyType.FILE_SYSTEM;
        }

        // Only file keys have a name here. Example: "conf/app$X.props" gives extension "props" and
        // name "conf/app$X", then a variable key with name "conf/app", and the group id becomes
        // "conf/app".
        if (fileName_ != null) {
            int extensionIndex;
            // Splits at the last dot, so "a.b.c" keeps "a.b" as the name and "c" as the extension;
            // a trailing dot gives an empty extension, which setKeyExtension records as none.
            if ((extensionIndex = fileName_.lastIndexOf('.')) != -1) {
                setKeyExtension(fileName_.substring(extensionIndex + 1));
                fileName_ = fileName_.substring(0, extensionIndex);
            }

            if (fileName_.endsWith("$X") || fileName_.endsWith("$x")) {
                isVariableKey_ = true;
                fileName_ = fileName_.substring(0, fileName_.length() - 2);
            }
            // Overrides the group id set by the file branches, so it includes neither the
            // extension nor the marker.
            propertiesGroupId_ = fileName_;
        }
    }

    /**
     * Gives a variable file key its unique second part once: later calls, and calls on
     * non-variable or non-file keys, change nothing. currAppClassLoader must be non-null because
     * its hashCode is taken.
     */
    public void computeVariableKey(ClassLoader currAppClassLoader) {
        if (keyType_ == CentralStoreKeyType.FILE_SYSTEM && isVariableKey_ && !this.variableKeyProcessed_) {

            this.variableKeyProcessed_ = true;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'-'HH-mm-ss.SSS");

            // Builds "@", the loader's hashCode in hex, "_" and the current time in the pattern
            // above; e.g. a loader hash of 0x1f3a yields a part starting "@1f3a_" followed by the
            // timestamp. The hash cache is cleared because recordKeyPart2_ is hashed.
            String keyPart2 = "@" + Integer.toHexString(currAppClassLoader.hashCode()) + "_" + sdf.format(Calendar.getInstance().getTime());

            recordKeyPart2_ = keyPart2;
            this.cachedHashCode_ = 0;
        }
    }

    @Override
    public String toString() {

        String modString = "";

        switch (keyType_) {
            case DATASOURCE :
                return keyType_.getPropertyKey() + dsName_ + " " + propertiesGroupId_ + modString + variableKeyToString();
            case FILE_SYSTEM :
                return fileName_ + modString + variableKeyToString() + (this.hasExtension_ ? '.' + keyExtension_ : "");
            case URL :
                return urlWithPasswordMasked_ + " " + propertiesGroupId_ + modString + variableKeyToString();
            default :
                return null;
        }
    }

    public String getFileName() {
        return fileName_;
    }

    /**
     * Does not clear cachedHashCode_, as fileName_ takes no part in hashCode or equals.
     */
    protected void setFileName(String fileName) {
        fileName_ = fileName;
    }

    public String getDsName() {
        return dsName_;
    }

    protected void setDsName(String dsName) {
        this.cachedHashCode_ = 0;
        dsName_ = dsName;
    }

    public String getUrl() {
        return url_;
    }

    /**
     * Keeps urlWithPasswordMasked_ in step with url_, so toString prints the masked form.
     */
    protected void setUrl(String url) {
        this.cachedHashCode_ = 0;
        url_ = url;
        this.urlWithPasswordMasked_ = StaticProfileConstants.maskJdbcURLPasswords(url_);
    }

    public String getPropertiesGroupId() {
        return propertiesGroupId_;
    }

    public String getRepositorySchema() {
        return repositorySchema_;
    }

    protected String getRecordKeyPart2() {
        return recordKeyPart2_;
    }

    /**
     * Copies through the positional constructor. The copy starts without a connection, execution
     * handler, held streams, loaded properties or file-info key, with
     * compareForSameDBMSRepository_ false and its hash computed afresh on first use.
     */
    public CentralStoreKey cloneKey() {
        CentralStoreKey newKey = new CentralStoreKey(dsName_, fileName_, url_, this.hasExtension_, this.isVariableKey_, this.keyExtension_, keyType_, propertiesGroupId_, recordKeyPart2_, centralStoreFlags_,
                exceptionChain_, variableKeyProcessed_, tempFile_, propertiesLastModifiedTime_, inputXmlLastModifiedTime_, outputXmlLastModifiedTime_, xmlExtensionFound_,
                inputRecordsExistanceChecked_, outputRecordsExistanceChecked_, propertiesExistsForRead_, propertiesExistsForWrite_, inputXmlExistsForRead_, outputXmlExistsForRead_,
                inputXmlExistsForWrite_, outputXmlExistsForWrite_, modified_, lastCheckedTime_, propertiesRefreshIntervalInMillis_, xmlKey_, resovedStatesBeforeRedirect_,
                propertiesRefreshIntervalInMinutes_, groupVersion_, deepCompare_, dataProperties_, appClassLoader_, cachedConnectionInfo_, inputXmlLength_, outputXmlLength_,
                sourceInfoForNonGlobalProperties_, havePropertiesBeenLoaded_, repositoryVersion_, repositoryConnecticnInfo_, repositoryAsyncRefreshTrack_, compareToRV_2_2_7_,
                UUID_mostSignificantBits_, UUID_leastSignificantBits_, repositorySchema_);

        return newKey;
    }

    /**
     * Mirrors equals: with compareForSameDBMSRepository_ set only the UUID halves are mixed in;
     * otherwise the identifying fields, plus the properties and input XML times and the class
     * loader when deepCompare_ is on. Uses the usual multiply-by-31 fold, and the result is cached
     * until a relevant setter clears it.
     */
    @Override
    public int hashCode() {
        if (this.cachedHashCode_ != 0) {
            return this.cachedHashCode_;
        }

        final int prime = 31;
        int result = 1;

        if (compareForSameDBMSRepository_) {
            result = prime * result + ((UUID_mostSignificantBits_ == null) ? 0 : UUID_mostSignificantBits_.hashCode());
            result = prime * result + ((UUID_leastSignificantBits_ == null) ? 0 : UUID_leastSignificantBits_.hashCode());
        } else {
            result = prime * result + ((dsName_ == null) ? 0 : dsName_.hashCode());
            result = prime * result + ((keyType_ == null) ? 0 : keyType_.hashCode());
            result = prime * result + ((url_ == null) ? 0 : url_.hashCode());

            result = prime * result + ((keyExtension_ == null) ? 0 : keyExtension_.hashCode());
            result = prime * result + ((propertiesGroupId_ == null) ? 0 : propertiesGroupId_.hashCode());
            result = prime * result + ((this.repositorySchema_ == null) ? 0 : this.repositorySchema_.hashCode());
            result = prime * result + (dataProperties_ ? 1 : 0);
            // A null second part adds nothing, not even a multiplication, while the other null
            // fields multiply and add 0.
            if (recordKeyPart2_ != null) {
                result = prime * result + recordKeyPart2_.hashCode();
            }

            // Fields used only in deep mode; leaving them out when deepCompare_ is off lets keys
            // that differ only in load times or loader hash alike.
            if (deepCompare_) {
                result = prime * result + (int) (propertiesLastModifiedTime_ ^ (propertiesLastModifiedTime_ >>> 32));
                result = prime * result + (int) (inputXmlLastModifiedTime_ ^ (inputXmlLastModifiedTime_ >>> 32));
                // appClassLoader_ is a weak reference; if its loader has been collected, get()
                // returns null and the loader counts as 0.
                ClassLoader loader = (appClassLoader_ == null) ? null : appClassLoader_.get();
                result = prime * result + ((loader == null) ? 0 : loader.hashCode());
            }
        }
        this.cachedHashCode_ = result;

        return result;
    }

    /**
     * Compares the same fields hashCode uses. UUID mode applies only when both keys have the flag
     * set, and deep mode only when both have deepCompare_. Null fields equal only null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        CentralStoreKey other = (CentralStoreKey) obj;

        boolean compareForSameDBMSRepository = this.compareForSameDBMSRepository_ && other.compareForSameDBMSRepository_;

        if (compareForSameDBMSRepository) {
            if (UUID_mostSignificantBits_ != null) {
                if (!UUID_mostSignificantBits_.equals(other.UUID_mostSignificantBits_)) {
                    return false;
                }

            } else if (other.UUID_mostSignificantBits_ != null) {
                return false;
            }

            if (UUID_leastSignificantBits_ != null) {
                if (!UUID_leastSignificantBits_.equals(other.UUID_leastSignificantBits_)) {
                    return false;
                }
            } else if (other.UUID_leastSignificantBits_ != null) {
                return false;
            }
        } else {
            if (dsName_ == null) {
                if (other.dsName_ != null)
                    return false;
            } else if (!dsName_.equals(other.dsName_))
                return false;

            if (keyType_ != null) {
                if (keyType_ != other.keyType_)
                    return false;
            } else if (other.keyType_ != null)
                return false;

            if (url_ == null) {
                if (other.url_ != null)
                    return false;
            } else if (!url_.equals(other.url_))
                return false;

            if (dataProperties_ != other.dataProperties_) {
                return false;
            }

            if (propertiesGroupId_ == null) {
                if (other.propertiesGroupId_ != null)
                    return false;
            } else if (!propertiesGroupId_.equals(other.propertiesGroupId_))
                return false;

            if (repositorySchema_ == null) {
                if (other.repositorySchema_ != null)
                    return false;
            } else if (!repositorySchema_.equals(other.repositorySchema_))
                return false;

            if (keyExtension_ == null) {
                if (other.keyExtension_ != null)
                    return false;
            } else if (!keyExtension_.equals(other.keyExtension_))
                return false;

            if (recordKeyPart2_ == null) {
                if (other.recordKeyPart2_ != null)
                    return false;
            } else if (!recordKeyPart2_.equals(other.recordKeyPart2_))
                return false;

            boolean doDeepCompare = this.deepCompare_ && other.deepCompare_;
            if (doDeepCompare) {
                if (propertiesLastModifiedTime_ != other.propertiesLastModifiedTime_)
                    return false;

                if (inputXmlLastModifiedTime_ != other.inputXmlLastModifiedTime_)
                    return false;

                // Compares the referents of the weak references: two collected loaders, both null,
                // count as equal, while a missing reference on only one side does not.
                if (this.appClassLoader_ == null) {
                    if (other.appClassLoader_ != null)
                        return false;
                } else if (other.appClassLoader_ == null || !java.util.Objects.equals(this.appClassLoader_.get(), other.appClassLoader_.get()))
                    return false;
            }
        }
        return true;
    }

    /**
     * This will do a shallow compare of the key. This will bypass inputXmlLastModifiedTime, propertiesLastModifiedTime, and appClassLoader compares
     * 
     * @param otherKey the otherKey to compare to
     * @return true if the keys are equal, false otherwise
     */
    public boolean shallowEquals(CentralStoreKey otherKey) {
        boolean saveDeepCompare = this.deepCompare_;
        try {
            this.deepCompare_ = false;
            return equals(otherKey);
        } finally {
            this.deepCompare_ = saveDeepCompare;
        }
    }

    public SQLException getExceptionChain() {
        return exceptionChain_;
    }

    protected void setExceptionChain(SQLException exceptionChain) {
        this.exceptionChain_ = exceptionChain;
    }

    /**
     * The first exception starts the chain; later ones go to setNextException on the head, which
     * JDBC appends to the end of the chain. A non-null chain makes closeConX roll back.
     */
    protected void addToExceptionChain(SQLException exceptionToAdd) {
        SQLException prevChain = this.exceptionChain_;

        if (prevChain == null) {
            exceptionChain_ = exceptionToAdd;
        } else {
            prevChain.setNextException(exceptionToAdd);
        }
    }

    public boolean isVariableKeyProcessed() {
        return variableKeyProcessed_;
    }

    protected void setVariableKeyProcessed(boolean variableKeyProcessed) {
        this.variableKeyProcessed_ = variableKeyProcessed;
    }

    private String variableKeyToString() {
        if (this.isVariableKey_)
            return getKeyPart2();
        else
            return "";
    }

    protected File getTempFile() {
        return tempFile_;
    }

    protected void setTempFile(File tempFile) {
        this.tempFile_ = tempFile;
    }

    /**
     * Getters of this kind look the record up through CentralStore.checkRecordStatus while the
     * input side is unchecked, and report 0 if that lookup throws, without setting the flag here,
     * so a later call tries again.
     */
    public long getPropertiesLastModifiedTime() {
        if (!this.inputRecordsExistanceChecked_) {
            try {
                CentralStore.checkRecordStatus(this, true);
            } catch (SQLException e) {
                return 0;
            }
        }
        return propertiesLastModifiedTime_;
    }

    /**
     * Marks the input side checked and clears the hash cache, because this time takes part in the
     * deep hashCode.
     */
    protected void setPropertiesLastModifiedTime(long lastModifiedTime) {

        this.inputRecordsExistanceChecked_ = true;
        this.propertiesLastModifiedTime_ = lastModifiedTime;
        this.cachedHashCode_ = 0;
    }

    public boolean isPropertiesExistsForRead() {
        if (!this.inputRecordsExistanceChecked_) {
            try {
                CentralStore.checkRecordStatus(this, true);
            } catch (SQLException e) {
                return false;
            }
        }
        return this.propertiesExistsForRead_;
    }

    protected void setPropertiesExistsForRead(boolean propertiesExistsForRead) {
        this.inputRecordsExistanceChecked_ = true;
        this.propertiesExistsForRead_ = propertiesExistsForRead;
    }

    protected void setPropertiesExistsForWrite(boolean propertiesExistsForWrite) {
        this.inputRecordsExistanceChecked_ = true;
        this.propertiesExistsForWrite_ = propertiesExistsForWrite;
    }

    public long getInputXmlLastModifiedTime() {
        if (!inputRecordsExistanceChecked_) {
            try {
                CentralStore.checkRecordStatus(this, true);
            } catch (SQLException e) {
                return 0;
            }
        }
        return inputXmlLastModifiedTime_;
    }

    /**
     * Output-side getters use checkRecordStatus(this, false) and outputRecordsExistanceChecked_
     * instead.
     */
    public long getOutputXmlLastModifiedTime() {
        if (!outputRecordsExistanceChecked_) {
            try {
                CentralStore.checkRecordStatus(this, false);
            } catch (SQLException e) {
                return 0;
            }
        }
        return outputXmlLastModifiedTime_;
    }

    protected void setInputXmlLastModifiedTime(long inputXmlLastModifiedTime) {
        this.inputRecordsExistanceChecked_ = true;
        this.inputXmlLastModifiedTime_ = inputXmlLastModifiedTime;
        this.cachedHashCode_ = 0;
    }

    /**
     * No hash reset here, because output times are not part of hashCode.
     */
    protected void setOutputXmlLastModifiedTime(long ouputXmlLastModifiedTime) {
        this.outputRecordsExistanceChecked_ = true;
        this.outputXmlLastModifiedTime_ = ouputXmlLastModifiedTime;
    }

    protected String getXmlExtensionFound() {
        return xmlExtensionFound_;
    }

    protected void setXmlExtensionFound(String xmlExtensionFound) {
        this.xmlExtensionFound_ = xmlExtensionFound;
    }

    /**
     * The input XML exists if it was recorded for read or write, or if an input stream is
     * currently held. If the lookup fails, the trace goes to standard output and only a held
     * stream counts.
     */
    public boolean isInputXmlExists() {
        if (!this.inputRecordsExistanceChecked_) {
            try {
                CentralStore.checkRecordStatus(this, true);
            } catch (SQLException e) {
                e.printStackTrace(System.out);
                inputRecordsExistanceChecked_ = false;
                return tempInputStreamHold_ != null;
            }
        }
        return (this.inputXmlExistsForRead_ || inputXmlExistsForWrite_ || tempInputStreamHold_ != null);
    }

    public boolean isOutputXmlExists() {
        if (!this.outputRecordsExistanceChecked_) {
            try {
                CentralStore.checkRecordStatus(this, false);
            } catch (SQLException e) {
                return false;
            }
        }
        return (this.outputXmlExistsForRead_ || outputXmlExistsForWrite_);
    }

    /**
     * Read existence also counts a held input stream; after a failed lookup only the stream
     * decides.
     */
    public boolean isInputXmlExistsForRead() {
        if (!this.inputRecordsExistanceChecked_) {
            try {
                CentralStore.checkRecordStatus(this, true);
            } catch (SQLException e) {
                return tempInputStreamHold_ != null;
            }
        }
        return (this.inputXmlExistsForRead_ || tempInputStreamHold_ != null);
    }

    public boolean isOutputXmlExistsForRead() {
        if (!this.outputRecordsExistanceChecked_) {
            try {
                CentralStore.checkRecordStatus(this, false);
            } catch (SQLException e) {
                return false;
            }
        }
        return this.outputXmlExistsForRead_;

    }

    protected void setInputXmlExistsForRead(boolean inputXmlExistsForRead) {
        this.inputRecordsExistanceChecked_ = true;
        this.inputXmlExistsForRead_ = inputXmlExistsForRead;
    }

    protected void setOutputXmlExistsForRead(boolean outputXmlExistsForRead) {
        this.outputRecordsExistanceChecked_ = true;
        this.outputXmlExistsForRead_ = outputXmlExistsForRead;
    }

    public boolean isInputXmlExistsForWrite() {
        if (!this.inputRecordsExistanceChecked_) {
            try {
                CentralStore.checkRecordStatus(this, true);
            } catch (SQLException e) {
                return false;
            }
        }
        return (this.inputXmlExistsForWrite_);
    }

    public boolean isOutputXmlExistsForWrite() {
        if (!this.outputRecordsExistanceChecked_) {
            try {
                CentralStore.checkRecordStatus(this, false);
            } catch (SQLException e) {
                return false;
            }
        }
        return (this.outputXmlExistsForWrite_);
    }

    protected void setInputXmlExistsForWrite(boolean xmlExistsForWrite) {
        this.inputRecordsExistanceChecked_ = true;
        this.inputXmlExistsForWrite_ = xmlExistsForWrite;
    }

    protected void setOutputXmlExistsForWrite(boolean xmlExistsForWrite) {
        this.outputRecordsExistanceChecked_ = true;
        this.outputXmlExistsForWrite_ = xmlExistsForWrite;
    }

    public long getInputXmlLength() {
        if (!this.inputRecordsExistanceChecked_) {
            try {
                CentralStore.checkRecordStatus(this, true);
            } catch (SQLException e) {
                return 0;
            }
        }
        return inputXmlLength_;
    }

    public long getOutputXmlLength() {
        if (!this.outputRecordsExistanceChecked_) {
            try {
                CentralStore.checkRecordStatus(this, false);
            } catch (SQLException e) {
                return 0;
            }
        }
        return outputXmlLength_;
    }

    protected void setInputXmlLength(long xmlLength) {
        this.inputRecordsExistanceChecked_ = true;
        this.inputXmlLength_ = xmlLength;
    }

    protected void setOutputXmlLength(long xmlLength) {
        this.outputRecordsExistanceChecked_ = true;
        this.outputXmlLength_ = xmlLength;
    }

    public int getRepositoryFileInfoKey() {
        return repositoryFileInfoKey_;
    }

    public void setRepositoryFileInfoKey(int repositoryFileInfoKey) {
        this.repositoryFileInfoKey_ = repositoryFileInfoKey;
    }

    public InputStream getTempInputStreamHold() {
        if (CentralStore.willLogRepositoryConnectionAtLevel(Level.FINER)) {
            CentralStore.logRepositoryConnectionAtLevel(Level.FINER, this, "Repository, get xmlInputStream", DataLogger.getShortName(tempInputStreamHold_), 5);
        }
        return tempInputStreamHold_;
    }

    public void setTempInputStreamHold(InputStream tempInputStreamHold) {
        this.tempInputStreamHold_ = tempInputStreamHold;
        if (CentralStore.willLogRepositoryConnectionAtLevel(Level.FINER)) {
            CentralStore.logRepositoryConnectionAtLevel(Level.FINER, this, "Repository, setting xmlInputStream", DataLogger.getShortName(tempInputStreamHold_), 5);
        }
    }

    /**
     * True if this key, or any key reached through the xmlKey_ links, is marked modified.
     */
    public boolean isModified() {
        if (this.modified_)
            return true;

        if (this.xmlKey_ != null) {
            if (this.xmlKey_.isModified())
                return true;
            else
                return false;
        } else
            return false;
    }

    public void setModified(boolean modified) {
        this.modified_ = modified;
    }

    /**
     * Reads the active-refresh entries for repositoryAsyncRefreshTrack_ through a repository
     * connection. DB2 products (name containing "DB2" or equal to "AS") use the DB2 helper, others
     * the generic one. On SQLException the error joins the exception chain and null is returned;
     * since the catch runs before finally, the close there then rolls back instead of committing.
     */
    protected MetadataGroupDataActiveRefresh[] getMetadataGroupDataActiveRefresh() {
        Connection con = null;
        AsyncRefreshMaintenance asyncRefreshHelper = null;
        MetadataGroupDataActiveRefresh[] activeRefreshTemp = null;
        try {
            con = CentralStore.getConnection(this);
            String databaseProductName = getCachedConnectionInfo().dbInfo_.databaseProductName_;
            if (databaseProductName.contains("DB2") || databaseProductName.equals("AS")) {
                asyncRefreshHelper = RepositoryDataFactory.getData(DB2AsyncRefreshMaintenance.class, con, getRepositoryConnecticnInfo());
            } else {
                asyncRefreshHelper = RepositoryDataFactory.getData(GenericAsyncRefreshMaintenance.class, con, getRepositoryConnecticnInfo());
            }
            activeRefreshTemp = asyncRefreshHelper.getMetadataGroupDataActiveRefresh(this.repositoryAsyncRefreshTrack_);
        } catch (SQLException e) {
            addToExceptionChain(e);
        } finally {
            if (this.getConnection() != null) {
                try {
                    closeCon();
                } catch (Exception e) {
                    // we did not really expect that.
                }
            }
        }
        return activeRefreshTemp;

    }

    /**
     * Installs the connection and its handler. The first non-null connection also fills
     * cachedConnectionInfo_ from the handler; later connections leave the cached info as it is, so
     * it reflects the first connection only.
     */
    public void setConnection(ConnectionExecutionHandler repositoryConnectionExecutionHandler, Connection con) throws SQLException {
        this.repositoryConnectionExecutionHandler_ = repositoryConnectionExecutionHandler;
        this.con_ = con;

        // save off key's single-instance connection properties
        if (con != null && this.getCachedConnectionInfo() == null) {
            // A non-null handler is required here, and createConnInfo must run before getConnInfo
            // returns the info to cache.
            repositoryConnectionExecutionHandler.createConnInfo();
            this.setCachedConnectionInfo(repositoryConnectionExecutionHandler.getConnInfo());
        }

        if (CentralStore.willLogRepositoryConnectionAtLevel(Level.FINER)) {
            CentralStore.logRepositoryConnectionAtLevel(Level.FINER, this, "Repository, setConnection",
                    DataLogger.getShortName(this.con_) + ":" + DataLogger.getShortName(repositoryConnectionExecutionHandler_), 5);
        }
    }

    public Connection getConnection() {
        if (CentralStore.willLogRepositoryConnectionAtLevel(Level.FINER)) {
            CentralStore.logRepositoryConnectionAtLevel(Level.FINER, this, "Repository, getConnection", DataLogger.getShortName(con_), 5);
        }
        return con_;
    }

    /**
     * Used when an output stream may still be writing: while tempMDOutputStream_ is set, only the
     * held input stream is closed.
     */
    public void closeConUnlesstempMDOutputStreamExists() {
        closeConX(false);
    }

    /**
     * Forces the full close, finishing any open output stream first.
     */
    public void closeCon() {
        closeConX(true);
    }

    /*
     * Closes any held xml input stream. The repository connection is committed (or rolled back when there is an
     * exception chain) and closed, unless an output stream is still open and closeEvenIfOutputStreamOpen is false.
     */
    private void closeConX(boolean closeEvenIfOutputStreamOpen) {

        // We close any saved xml input stream
        if (tempInputStreamHold_ != null) {
            InputStream xmlInputStream = tempInputStreamHold_;
            try {
                // Clears the field before closing, so the key does not keep a reference to the
                // stream even if close throws.
                tempInputStreamHold_ = null;
                xmlInputStream.close();
            } catch (Exception e) {}
            if (CentralStore.willLogRepositoryConnectionAtLevel(Level.FINER)) {
                CentralStore.logRepositoryConnectionAtLevel(Level.FINER, this, "Repository, closing xmlInputStream", DataLogger.getShortName(tempInputStreamHold_), 5);
            }
        }

        // Nothing more happens without a connection, or when an output stream is open and the
        // caller did not force the close.
        if (con_ != null && (closeEvenIfOutputStreamOpen || tempMDOutputStream_ == null)) {
            try {
                CentralStore.logRepositoryConnectionClose(con_, this, 6);

                if (tempMDOutputStream_ != null) {
                    try {

                        // need to make sure we set outputXmlLastModifiedTime and length if an outputStream is open
                        IncrementalSavedDataInfo savedDataInfo = tempMDOutputStream_.getDataInfo();
                        // Copies length, update time and file-info key from the stream's saved
                        // data info; the setters also mark the output side checked, so the output
                        // getters report the written record without another lookup.
                        if (savedDataInfo != null) {
                            this.setOutputXmlLength(savedDataInfo.getLength());
                            this.setOutputXmlLastModifiedTime(savedDataInfo.getUpdateTime());
                            this.setRepositoryFileInfoKey(savedDataInfo.getKey());
                        }

                        // The stream reference is dropped before the write results are logged;
                        // failures here are ignored so the commit step still runs.
                        tempMDOutputStream_ = null;
                        CentralStore.logCentralStoreWriteResults(this);
                    } catch (Exception e) {
                    }
                }

                try {
                    // Commits only when no error was chained during the operation, otherwise rolls
                    // back; failures of either are ignored so cleanup continues.
                    if (getExceptionChain() == null) {

                        con_.commit();

                    } else {
                        con_.rollback();
                    }
                } catch (SQLException e) {
                    // ignore - too late, there is nothing we can do here.
                }
            } finally {

                // Cleanup runs in finally so the connection is restored, closed and detached even
                // if logging or the stream handling throws; each step swallows its own errors so
                // the later steps still run.
                try {
                    ManagerFactory.restoreConnection(con_);

                } catch (SQLException e) {} catch (MetadataException e) {}
                try {
                    con_.close();
                } catch (SQLException e) {}

                // Tells the handler it no longer holds a repository connection.
                if (this.repositoryConnectionExecutionHandler_ != null) {
                    this.repositoryConnectionExecutionHandler_.setRepositoryConnection(false);
                }

                // Resets the per-operation state so the key can take a new connection through
                // setConnection.
                con_ = null;
                tempInputStreamHold_ = null;
                tempMDOutputStream_ = null;
            }
        }
    }

    public long getLastCheckedTime() {
        return lastCheckedTime_;
    }

    public void setLastCheckedTime(long lastCheckedTime) {
        this.lastCheckedTime_ = lastCheckedTime;
    }

    public long getPropertiesRefreshIntervalInMillis() {
        return propertiesRefreshIntervalInMillis_;
    }

    public long getPropertiesRefreshIntervalInMinutes() {
        return propertiesRefreshIntervalInMinutes_;
    }

    /**
     * Stores both units; e.g. 5 minutes gives 300000 ms.
     */
    public void setPropertiesRefreshIntervalInMinutes(long propertiesRefreshIntervalInMinutes) {
        propertiesRefreshIntervalInMinutes_ = propertiesRefreshIntervalInMinutes;
        propertiesRefreshIntervalInMillis_ = propertiesRefreshIntervalInMinutes * 60000L;
    }

    /**
     * Makes the next existence, length or timestamp getter look the records up again.
     */
    protected void resetExistanceCheckedFlags() {
        inputRecordsExistanceChecked_ = false;
        outputRecordsExistanceChecked_ = false;
    }

    protected CentralStoreKey getXmlKey() {
        return this.xmlKey_;
    }

    public void setXmlKey(CentralStoreKey xmlKey) {
        this.xmlKey_ = xmlKey;
    }

    public ConnectionExecutionHandler.CachedResolvedStates getResovedStatesBeforeRedirect() {
        return this.resovedStatesBeforeRedirect_;
    }

    public void setResovedStatesBeforeRedirect(ConnectionExecutionHandler.CachedResolvedStates resovedStatesBeforeRedirect) {
        this.resovedStatesBeforeRedirect_ = resovedStatesBeforeRedirect;
    }

    @SuppressWarnings("resource")
    protected void setTempMDOutputStream(MDOutputStream tempMDOutputStream) {

        this.tempMDOutputStream_ = tempMDOutputStream;
        if (CentralStore.willLogRepositoryConnectionAtLevel(Level.FINER)) {
            CentralStore.logRepositoryConnectionAtLevel(Level.FINER, this, "Repository, setTempMDOutputStream", DataLogger.getShortName(tempMDOutputStream_), 5);
        }
    }

    @SuppressWarnings("resource")
    protected MDOutputStream getTempMDOutputStream() {
        if (CentralStore.willLogRepositoryConnectionAtLevel(Level.FINER)) {
            CentralStore.logRepositoryConnectionAtLevel(Level.FINER, this, "Repository, getTempMDOutputStream", DataLogger.getShortName(tempMDOutputStream_), 5);
        }
        return this.tempMDOutputStream_;
    }

    public boolean isTempMDOutputStreamPresent() {
        return this.tempMDOutputStream_ != null;
    }

    /**
     * Returns null when no loader was set or when it has been collected; in the latter case the
     * dead reference is dropped as well.
     */
    public ClassLoader getAppClassLoader() {
        if (appClassLoader_ == null) {
            return null;
        }
        ClassLoader realAppClassLoader = appClassLoader_.get();

        if (realAppClassLoader == null) {
            appClassLoader_ = null;
        }

        return realAppClassLoader;
    }

    /**
     * Holds the loader weakly, so the key alone does not keep it reachable; the hash cache is
     * cleared because the loader is hashed in deep mode.
     */
    public void setAppClassLoader(ClassLoader appClassLoader) {
        if (appClassLoader == null) {
            appClassLoader_ = null;
        } else {
            appClassLoader_ = new WeakReference<>(appClassLoader);
        }
        this.cachedHashCode_ = 0;
    }

    public String getGroupVersion() {
        return groupVersion_;
    }

    public void setGroupVersion(String groupVersion) {
        groupVersion_ = groupVersion;
    }

    public boolean isDeepCompare() {
        return deepCompare_;
    }

    /**
     * Changing either comparison mode changes what hashCode covers, so the cache is cleared.
     */
    public void setDeepCompare(boolean deepCompare) {
        this.deepCompare_ = deepCompare;
        this.cachedHashCode_ = 0;
    }

    public boolean isCompareForSameDBMSRepository() {
        return compareForSameDBMSRepository_;
    }

    /**
     * UUID mode replaces every other field in hashCode, hence the cache reset.
     */
    public void setCompareForSameDBMSRepository(boolean forSameDBMSRepository) {
        this.compareForSameDBMSRepository_ = forSameDBMSRepository;
        this.cachedHashCode_ = 0;
    }

    public ConnectionExecutionHandler getRepositoryConnectionExecutionHandler() {
        return this.repositoryConnectionExecutionHandler_;
    }

    public DataProperties.SourceInfoForNonGlobalProperties getSourceInfoForNonGlobalProperties() {
        return sourceInfoForNonGlobalProperties_;
    }

    public boolean isDataProperties() {
        return this.dataProperties_;
    }

    public void setDataProperties(boolean dataProperties) {
        this.cachedHashCode_ = 0;
        this.dataProperties_ = dataProperties;
    }

    public CachedConnectionInfo getCachedConnectionInfo() {
        return cachedConnectionInfo_;
    }

    public void setCachedConnectionInfo(CachedConnectionInfo cachedConnectionInfo) {
        this.cachedConnectionInfo_ = cachedConnectionInfo;
    }

    public boolean getHavePropertiesBeenLoaded() {
        return this.havePropertiesBeenLoaded_;
    }

    public Properties getActualLoadedProps() {
        return actualLoadedProps_;
    }

    public void setActualLoadedProps(Properties actualLoadedProps) {
        this.actualLoadedProps_ = actualLoadedProps;
    }

    public RepositoryVersion getRepositoryVersion() {
        return repositoryVersion_;
    }

    /**
     * A null version gives -1; otherwise the field holds rv.compareTo of version 2.2.7 of the same
     * component, by the usual convention negative for an older version such as 2.2.6, zero for
     * 2.2.7 and positive for a newer one such as 2.3.0.
     */
    public void setRepositoryVersion(RepositoryVersion rv) {
        this.repositoryVersion_ = rv;
        if (rv == null) {
            compareToRV_2_2_7_ = -1;
        } else {
            RepositoryVersionImpl rv227 = new RepositoryVersionImpl(rv.getComponent(), 2, 2, 7);
            compareToRV_2_2_7_ = rv.compareTo(rv227);
        }
    }

    /**
     * Returns a new two-element array, most significant half first; either element is null when no
     * UUID was set.
     */
    public Long[] getRepositoryUUID() {
        Long[] returnValue = new Long[2];
        returnValue[0] = this.UUID_mostSignificantBits_;
        returnValue[1] = this.UUID_leastSignificantBits_;
        return returnValue;

    }

    /**
     * Clears the hash cache because the UUID halves are hashed in UUID mode.
     */
    public void setRepositoryUUID(Long UUID_mostSigntBits, Long UUID_leastSigntBits) {

        this.UUID_mostSignificantBits_ = UUID_mostSigntBits;
        this.UUID_leastSignificantBits_ = UUID_leastSigntBits;
        this.cachedHashCode_ = 0;
    }

    public ConnectionManager.ConnectionInfo getRepositoryConnecticnInfo() {
        return repositoryConnecticnInfo_;
    }

    public void setRepositoryConnecticnInfo(ConnectionManager.ConnectionInfo connecticnInfo) {
        repositoryConnecticnInfo_ = connecticnInfo;
    }

    public Integer getRepositoryAsyncRefreshTrack() {
        return repositoryAsyncRefreshTrack_;
    }

    public void setRepositoryAsyncRefreshTrack(Integer asyncRefreshTrack) {
        this.repositoryAsyncRefreshTrack_ = asyncRefreshTrack;
    }

    public int getCompareToRV_2_2_7() {
        return compareToRV_2_2_7_;
    }

}
