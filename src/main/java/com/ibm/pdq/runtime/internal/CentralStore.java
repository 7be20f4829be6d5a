package com.ibm.pdq.runtime.internal;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.IncrementalDataManager;
import com.ibm.pdq.runtime.internal.repository.api.IncrementalSavedDataInfo;
import com.ibm.pdq.runtime.internal.repository.api.MDOutputStream;
import com.ibm.pdq.runtime.internal.repository.api.ManagerFactory;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroup;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroupManager.MemberType;
import com.ibm.pdq.runtime.internal.repository.api.SavedData;
import com.ibm.pdq.runtime.internal.repository.api.SavedDataInfo;
import com.ibm.pdq.runtime.internal.repository.manager.ConnectionManager;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * The store that a CentralStoreKey names: the properties and captured SQL (XML) files it reads
 * and writes. A file key names one file: its name, the generated part of a variable key ($X) and
 * its extension. Failures are added to the key's exception chain and null is returned; a file to
 * read that does not exist gives null and no exception. A repository key (data source or URL with
 * a properties group id) names a runtime group in a repository: its active version's pdq properties
 * and pureQueryXml are read, and captured SQL is written as incremental capture data.
 */
public class CentralStore {

    /**
     * The FETCH_* flags are for fetchFromCentralStore, and the other three are for
     * writeToCentralStore. A flag passed to the method it does not belong to reaches that method's
     * default case and returns null.
     */
    public static enum CentralStoreFlags {
        FETCH_PROPERTIES, FETCH_PROPERTIES_XML_FILE, FETCH_XML_FILE, WRITE_XML_FILE,
        CREATE_TEMP_XML_FILE_AND_WRITE_XML, DELETE_TEMP_XML_FILE
    }

    /**
     * The schema of the repository tables for the current thread, or null for the default.
     */
    public static final ThreadLocal<String> repositoryPackageName_ = new ThreadLocal<String>();

    /**
     * Only static methods; instances are never created.
     */
    private CentralStore() {}

    /**
     * Reads from the store: FETCH_PROPERTIES loads the properties of the key into properties and
     * returns null; FETCH_XML_FILE returns a stream over the captured SQL file, or null if there
     * is none.
     */
    public static InputStream fetchFromCentralStore(CentralStoreFlags flags, CentralStoreKey key, Properties properties)
        throws SQLException {
        // The flags are recorded first, so a properties fetch sets the key's
        // havePropertiesBeenLoaded even when the fetch then fails.
        key.setCentralStoreFlags(flags);
        if (key.getKeyType() != CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM) {
            return fetchFromRepository(flags, key, properties);
        }
        // While the key holds a temporary file, reads go to that file and not to the named one.
        File file = getFile(key);
        try {
            switch (flags) {
            case FETCH_PROPERTIES:
            case FETCH_PROPERTIES_XML_FILE:
                // A missing properties file is put on the exception chain, while a missing XML
                // file below just returns null.
                if (!file.isFile()) {
                    key.addToExceptionChain(ExceptionFactory.createDataSQLExceptionForOptimizer(null,
                        Messages.getText("ERR_FILE_NOTFND2", file.getPath()), null, null, 11801));
                    return null;
                }
                InputStream in = new FileInputStream(file);
                try {
                    // Properties.load adds to whatever properties already holds; a key loaded from
                    // the file replaces an earlier value for that key.
                    properties.load(in);
                } finally {
                    in.close();
                }
                // The caller's Properties object itself is stored on the key, filled with the
                // loaded entries.
                key.setActualLoadedProps(properties);
                return null;
            case FETCH_XML_FILE:
                if (!file.isFile()) return null;
                // The caller owns the returned stream and must close it.
                return new BufferedInputStream(new FileInputStream(file));
            default:
                return null;
            }
        } catch (IOException e) {
            // An IOException while opening or loading is reported with the same not-found message
            // as a missing file, but with its cause attached.
            key.addToExceptionChain(ExceptionFactory.createDataSQLExceptionForOptimizer(null,
                Messages.getText("ERR_FILE_NOTFND2", file.getPath()), null, e, 11802));
            return null;
        }
    }

    /**
     * Writes to the store: WRITE_XML_FILE returns a writer over the captured SQL file of the key;
     * CREATE_TEMP_XML_FILE_AND_WRITE_XML returns one over a new temporary file that the key then
     * names, until DELETE_TEMP_XML_FILE deletes it.
     */
    public static BufferedWriter writeToCentralStore(CentralStoreFlags flags, CentralStoreKey key, Object unused)
        throws SQLException {
        key.setCentralStoreFlags(flags);
        if (key.getKeyType() != CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM) {
            // Repository keys support only WRITE_XML_FILE. Creating and deleting temporary files
            // report "repository not available" and return null.
            if (flags == CentralStoreFlags.WRITE_XML_FILE) return writeToRepository(key);
            key.addToExceptionChain(repositoryNotAvailable(key, 11803));
            return null;
        }
        File file = getFile(key);
        try {
            switch (flags) {
            case WRITE_XML_FILE:
                // The absolute form is taken so that a bare relative name such as "cap.xml" still
                // has a parent directory. The mkdirs result is not checked; a directory that could
                // not be made surfaces as an IOException from FileOutputStream.
                File parent = file.getAbsoluteFile().getParentFile();
                if (null != parent) parent.mkdirs();
                // The key is marked modified before the file is opened, so it stays marked even if
                // opening throws.
                key.setModified(true);
                // The file is written as UTF-8 whatever the platform default is, and an existing
                // file is truncated.
                return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            case CREATE_TEMP_XML_FILE_AND_WRITE_XML:
                // The temporary file is created in the same directory as the named file, with a
                // name starting "pdq" and ending ".xml".
                File tempFile = File.createTempFile("pdq", ".xml", file.getAbsoluteFile().getParentFile());
                // From here on getFile returns the temporary file for this key, until
                // DELETE_TEMP_XML_FILE clears it.
                key.setTempFile(tempFile);
                return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8"));
            case DELETE_TEMP_XML_FILE:
                if (null != key.getTempFile()) {
                    // The delete result is ignored; the key forgets the temporary file even if it
                    // could not be deleted.
                    key.getTempFile().delete();
                    key.setTempFile(null);
                }
                return null;
            default:
                return null;
            }
        } catch (IOException e) {
            key.addToExceptionChain(ExceptionFactory.createDataSQLExceptionForOptimizer(null,
                Messages.getText("ERR_PROFILER_WRITING_TO_CAPTURE_FILE"), null, e, 11804));
            return null;
        }
    }

    /**
     * Records on the key whether its file exists, can be read or written, its time and length.
     */
    static void checkRecordStatus(CentralStoreKey key, boolean input) throws SQLException {
        if (key.getKeyType() != CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM) {
            checkRepositoryRecordStatus(key, input);
            return;
        }
        File file = getFile(key);
        // isFile is false for a directory, so a directory counts as missing.
        boolean exists = file.isFile();
        boolean canRead = exists && file.canRead();
        // For a missing file, writable means a new file could be created in its directory. With no
        // parent directory it counts as writable.
        boolean canWrite = exists ? file.canWrite() : (null == file.getAbsoluteFile().getParentFile()
            || file.getAbsoluteFile().getParentFile().canWrite());
        // A missing file reports time 0 and length 0.
        long time = exists ? file.lastModified() : 0;
        long length = exists ? file.length() : 0;
        // A file key uses one file for both properties and input XML, so both sets of fields get
        // the same status.
        if (input) {
            key.setPropertiesExistsForRead(canRead);
            key.setPropertiesExistsForWrite(canWrite);
            key.setInputXmlExistsForRead(canRead);
            // Input and output XML count as writable only when the file already exists.
            key.setInputXmlExistsForWrite(exists && canWrite);
            key.setPropertiesLastModifiedTime(time);
            key.setInputXmlLastModifiedTime(time);
            key.setInputXmlLength(length);
        } else {
            key.setOutputXmlExistsForRead(canRead);
            key.setOutputXmlExistsForWrite(exists && canWrite);
            key.setOutputXmlLastModifiedTime(time);
            key.setOutputXmlLength(length);
        }
    }

    /**
     * For a repository key: the input is the active version of the runtime group (its properties
     * and captured SQL, which the runtime reads but does not write); the output is the incremental
     * capture entry that the key wrote last. A copy of the key holds the connection, so that
     * closing it leaves the key's own connection and streams alone.
     */
    private static void checkRepositoryRecordStatus(CentralStoreKey key, boolean input) throws SQLException {
        // The copy starts without a connection, so getConnection opens a new one on it. The
        // results are stored on key, not on the copy.
        CentralStoreKey probe = key.cloneKey();
        try {
            Connection con = getConnection(probe);
            if (input) {
                Map<MemberType, SavedDataInfo> info = ManagerFactory.getRuntimeGroupManager(con, getSchema(probe))
                    .getSavedDataInfo(key.getPropertiesGroupId(), EnumSet.of(MemberType.PdqProps, MemberType.PDQXML));
                SavedDataInfo xml = info.get(MemberType.PDQXML);
                // A zero-length PDQXML member is treated as absent, as in fetchFromRepository.
                if (null != xml && 0 == xml.getLength()) xml = null;
                key.setPropertiesExistsForRead(info.containsKey(MemberType.PdqProps));
                // Repository input is never reported writable.
                key.setPropertiesExistsForWrite(false);
                key.setInputXmlExistsForRead(null != xml);
                key.setInputXmlExistsForWrite(false);
                key.setInputXmlLastModifiedTime(null == xml ? 0 : xml.getImportTime());
                key.setInputXmlLength(null == xml ? 0 : xml.getLength());
            } else {
                IncrementalSavedDataInfo written = null;
                for (IncrementalSavedDataInfo info : ManagerFactory.getIncrementalDataManager(con, getSchema(probe))
                    .list(key.getPropertiesGroupId())) {
                    // Only the entry whose key equals the one this key last wrote counts. If none
                    // matches, the output is reported missing with time and length 0.
                    if (info.getKey() == key.getRepositoryFileInfoKey()) written = info;
                }
                key.setOutputXmlExistsForRead(null != written);
                key.setOutputXmlExistsForWrite(null != written);
                key.setOutputXmlLastModifiedTime(null == written ? 0 : written.getUpdateTime());
                key.setOutputXmlLength(null == written ? 0 : written.getLength());
            }
        } catch (MetadataException e) {
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(null,
                Messages.getText("ERR_CANNOT_READ_REPOSITORY") + " " + key, null, e, 11805);
        } finally {
            // The copy shares the key's exception chain as it was when copied, so a chain present
            // then makes this close roll back, not commit.
            probe.closeCon();
        }
    }

    /**
     * The connection to the repository that a repository key names.
     */
    static Connection getConnection(CentralStoreKey key) throws SQLException {
        // An open connection on the key is reused; no second connection is opened.
        if (null != key.getConnection()) return key.getConnection();
        RepositoryConnection repositoryConnection = new RepositoryConnection();
        Connection con;
        // As the tools do, a connection opened while the thread-local is set is marked as a
        // repository connection by its wrapper (if the driver wraps it), so its SQL is not captured.
        ConnectionExecutionHandler.processingRepository_.set(repositoryConnection);
        try {
            if (key.getKeyType() == CentralStoreKey.CentralStoreKeyType.URL) {
                con = DriverManager.getConnection(key.getUrl());
            } else {
                con = ((DataSource) new InitialContext().lookup(key.getDsName())).getConnection();
            }
            con.getAutoCommit();
        } catch (NamingException e) {
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(null,
                Messages.getText("ERR_CANNOT_READ_REPOSITORY") + " " + key, null, e, 11840);
        } finally {
            ConnectionExecutionHandler.processingRepository_.set(null);
        }
        // When no handler registered itself (the driver did not wrap the connection), connection
        // info is built from the raw metadata; a null dbInfo becomes the placeholder.
        if (null == repositoryConnection.thisConnHandler && null == key.getCachedConnectionInfo()) {
            key.setCachedConnectionInfo(new CentralStoreKey.CachedConnectionInfo(null, null, null, con.getMetaData(), key.getDsName(), null, null));
        }
        // This must follow the block above. setConnection asks the handler for connection info
        // only when none is cached, and the handler is null when the driver did not wrap the
        // connection.
        key.setConnection(repositoryConnection.thisConnHandler, con);
        try {
            ConnectionManager.prepareConnection(con, key);
        } catch (MetadataException e) {
            // On a failed prepare the connection is closed and its handler unmarked before the
            // exception is thrown.
            key.closeCon();
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(null,
                Messages.getText("ERR_CANNOT_READ_REPOSITORY") + " " + key, null, e, 11841);
        }
        return con;
    }

    /**
     * The schema of the repository tables that getConnection made current for the key.
     */
    private static String getSchema(CentralStoreKey key) {
        return key.getRepositoryConnecticnInfo().currentSchemaName;
    }

    /**
     * Reads the active version of the key's runtime group: its pdq properties into properties
     * (unless only the XML is asked for) and, unless only the properties are asked for, returns
     * its captured SQL (pureQueryXml), or null if it has none.
     */
    private static InputStream fetchFromRepository(CentralStoreFlags flags, CentralStoreKey key, Properties properties) {
        try {
            Set<MemberType> types = EnumSet.noneOf(MemberType.class);
            // FETCH_PROPERTIES asks only for the properties member and FETCH_XML_FILE only for the
            // XML member; any other flag asks for both.
            if (flags != CentralStoreFlags.FETCH_XML_FILE) types.add(MemberType.PdqProps);
            if (flags != CentralStoreFlags.FETCH_PROPERTIES) types.add(MemberType.PDQXML);
            Map<MemberType, SavedData> data = ManagerFactory.getRuntimeGroupManager(getConnection(key), getSchema(key))
                .getData(key.getPropertiesGroupId(), types);
            if (data.containsKey(MemberType.PdqProps)) {
                // A group without a properties member leaves properties unchanged.
                properties.load(data.get(MemberType.PdqProps).getContentStream());
            }
            // The Properties object is recorded for a properties fetch even when the group had no
            // properties member.
            if (flags != CentralStoreFlags.FETCH_XML_FILE) key.setActualLoadedProps(properties);
            // A group made without captured SQL holds an empty member for it.
            SavedData xml = data.get(MemberType.PDQXML);
            // A zero-length PDQXML member gives null, the same as a missing one.
            return (null == xml || 0 == xml.getSavedDataInfo().getLength()) ? null : xml.getContentStream();
        } catch (Exception e) {
            // An SQLException goes onto the chain as it is; any other failure is wrapped first.
            key.addToExceptionChain(e instanceof SQLException ? (SQLException) e : ExceptionFactory.createDataSQLExceptionForOptimizer(
                null, Messages.getText("ERR_CANNOT_READ_REPOSITORY") + " " + key, null, e, 11842));
            return null;
        } finally {
            // The connection is closed on success as well as on failure; a failure on the chain
            // makes that close roll back.
            key.closeCon();
        }
    }

    /**
     * Returns a writer over a new incremental capture entry of the key's runtime group (its active
     * version when the key has none). The entry is committed when the writer is closed and then the
     * key's connection (closeCon).
     */
    private static BufferedWriter writeToRepository(CentralStoreKey key) {
        try {
            Connection con = getConnection(key);
            if (null == key.getGroupVersion()) {
                // If several listed versions are active, the last one wins. If none is active, the
                // group version stays null.
                for (RuntimeGroup group : ManagerFactory.getRuntimeGroupManager(con, getSchema(key)).list(key.getPropertiesGroupId())) {
                    if (group.isActive()) key.setGroupVersion(group.getVersion());
                }
            }
            // The first write of a key adds an entry; later writes replace the entry it wrote.
            IncrementalDataManager incremental = ManagerFactory.getIncrementalDataManager(con, getSchema(key));
            // Entry key 0 means this key has not written an entry yet.
            MDOutputStream out = (0 == key.getRepositoryFileInfoKey())
                ? incremental.add(key.getPropertiesGroupId(), key.getGroupVersion())
                : incremental.replace(key.getPropertiesGroupId(), key.getGroupVersion(), key.getRepositoryFileInfoKey());
            // The stream is held on the key so that closeConX can read the written entry's length,
            // time and key before committing.
            key.setTempMDOutputStream(out);
            key.setModified(true);
            return new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
        } catch (Exception e) {
            key.addToExceptionChain(e instanceof SQLException ? (SQLException) e : ExceptionFactory.createDataSQLExceptionForOptimizer(
                null, Messages.getText("ERR_PROFILER_WRITING_TO_CAPTURE_FILE"), null, e, 11843));
            // The chain is non-null at this point, so closing rolls back.
            key.closeCon();
            return null;
        }
    }

    public static RepositoryVersion getRepositoryVersion(CentralStoreKey key) throws SQLException {
        // Only a version already stored on the key is returned; nothing is read from the
        // repository here.
        if (null != key.getRepositoryVersion()) return key.getRepositoryVersion();
        throw repositoryNotAvailable(key, 11807);
    }

    public static void logToRepository(CentralStoreKey key, List<LogRecord> logRecords) throws SQLException {
        // Always throws; no records are written.
        throw repositoryNotAvailable(key, 11808);
    }

    private static SQLException repositoryNotAvailable(CentralStoreKey key, int location) {
        return ExceptionFactory.createDataSQLExceptionForOptimizer(null,
            Messages.getText("ERR_CANNOT_READ_REPOSITORY") + " " + key, null, null, location);
    }

    /**
     * The file a file key names; a temporary file, while the key has one.
     */
    private static File getFile(CentralStoreKey key) {
        // A temporary file takes precedence over the name in the key.
        if (null != key.getTempFile()) return key.getTempFile();
        // Example: file name "cap" with extension "xml" gives "cap.xml". A variable key whose
        // suffix has not been computed gives "cap$X.xml".
        String name = key.getFileName() + (key.isVariableKey() ? key.getKeyPart2() : "")
            + (key.hasExtension() ? "." + key.getKeyExtension() : "");
        return new File(name);
    }

    // Tracing of the store's use of repository connections, at FINE (or the given level).

    public static boolean willLogRepositoryConnection() {
        return willLogRepositoryConnectionAtLevel(Level.FINE);
    }

    public static boolean willLogRepositoryConnectionAtLevel(Level level) {
        return Log.getGlobalLogger().isLoggable(level);
    }

    public static void logRepositoryConnection(Object tracedObject, String message, String detail, int stackDepth) {
        logRepositoryConnectionAtLevel(Level.FINE, tracedObject, message, detail, stackDepth);
    }

    /**
     * Logs the message with the object and the first stackDepth callers.
     */
    public static void logRepositoryConnectionAtLevel(Level level, Object tracedObject, String message, String detail,
        int stackDepth) {
        Logger logger = Log.getGlobalLogger();
        // Returns before building the message or capturing a stack trace when the level is off.
        if (!logger.isLoggable(level)) return;
        StringBuilder sb = new StringBuilder(message).append(' ').append(DataLogger.getShortName(tracedObject))
            .append(' ').append(detail);
        // Frame 0 is this method, so callers start at index 1; a stackDepth of 0 logs no frames.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (int i = 1; i < stack.length && i <= stackDepth; i++) {
            sb.append("\n    at ").append(stack[i]);
        }
        logger.log(level, sb.toString());
    }

    static void logRepositoryConnectionClose(Connection con, CentralStoreKey key, int stackDepth) {
        // Connection closes are traced at FINER, one level below the default FINE.
        if (willLogRepositoryConnectionAtLevel(Level.FINER)) {
            logRepositoryConnectionAtLevel(Level.FINER, key, "Repository, closing connection",
                DataLogger.getShortName(con), stackDepth);
        }
    }

    static void logCentralStoreWriteResults(CentralStoreKey key) {
        if (willLogRepositoryConnectionAtLevel(Level.FINER)) {
            logRepositoryConnectionAtLevel(Level.FINER, key, "Repository, written",
                "length " + key.getOutputXmlLength(), 0);
        }
    }
}
