/*
 * Writes log records to the repository's log table through the AccessMetaDataLite object obtained
 * for the given connection. createLog inserts one record after truncating host and level text and
 * filling a missing group version from a cached copy of the global central store key, then retries
 * once with the message moved into the details column when the database rejects a value as too
 * long. insertAll trims a list of entries in place and sends them as one batch.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.repository.manager.ConnectionManager;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk3.AccessMetaDataLite;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

public class LogWriter
{
    /**
     * Filled on the first createLog call that has a null group version while a global key exists,
     * then reused by this instance; getInstance returns a new instance each time, so the copy is
     * not shared between instances.
     */
    private CentralStoreKey centralStoreKey_ = null;
    public static LogWriter getInstance()
    {
        return new LogWriter();
    }

    public void createLog( Connection con, String groupName, String groupVersion,
            String hostIp,
            Timestamp logTime,
            String message,
            String logLevel,
            int loggerId,
            String details
            )
    {
        ConnectionManager.ConnectionInfo ci = ConnectionManager.getConnectionInfo( con );
        AccessMetaDataLite data = RepositoryDataFactory.getData( AccessMetaDataLite.class, con, ci );


        // An explicit groupVersion wins; the cached key is consulted only when the caller passes
        // null, and the version stays null if no global key is set.
        if(groupVersion==null)
        {
            if(centralStoreKey_ == null && DataProperties.getGlobalCentralStoreKey() != null)
            {
              // keep a private copy of the global key
              centralStoreKey_ = DataProperties.getGlobalCentralStoreKey().cloneKey();
            }

            if(centralStoreKey_ != null)
                groupVersion = centralStoreKey_.getGroupVersion();
        }


        // Host IP and log level are cut to 255 and 8 characters before any insert is attempted.
        if ( hostIp != null && hostIp.length() > 255 )
            hostIp = hostIp.substring( 0, 255 );


        if ( logLevel != null && logLevel.length() > 8 )
            logLevel =  logLevel.substring( 0, 8 );

        try
        {
            data.insertLog( groupName,
                    groupVersion,
                    hostIp,
                    logTime,
                    message,
                    logLevel,
                    loggerId,
                    details );
        }
        catch ( DataRuntimeException dre )
        {
            //check if this is due to because string is too long, i.e. dre.getSQLState() == 22001.
            //If not, rethrow.
            String sqlState = dre.getSQLState();
            // 22001 is the standard SQLState for string data right truncation; state 72000 with
            // vendor code 12899 is handled the same way.
            if ( "22001".equals( sqlState ) ||

                    ("72000".equals(sqlState) && dre.getErrorCode().intValue() == 12899))
            {

                //Log message was too long, place the entire message into the Dump column.

                if(details == null)
                {
                    details = message;
                }
                else
                {
                    // The original message is prepended to existing details, so message M with
                    // details D becomes M | \nD in the retried row.
                    details = message + " | \n" + details;
                }

                Throwable t = dre.getCause();
                // The message is replaced only when the exception has a cause; otherwise the retry
                // sends the same message, and a failure of the second insert propagates to the
                // caller.
                if(t!=null)
                {
                    message = "Log message was not inserted because it was too long. Original message is placed in DUMP column. "
                        + "Error message was: " + t.getMessage();

                    // The fixed text plus the cause's message is capped: anything over 2048
                    // characters is cut to its first 2000.
                    if ( message != null && message.length() > 2048 )
                        message = message.substring(0, 2000);
                }

                data.insertLog( groupName,
                        groupVersion,
                        hostIp,
                        logTime,
                        message,
                        logLevel,
                        loggerId,
                        details );
            }
            else //if not too long message, just rethrow.
            {
                throw dre;
            }
        }
    }

    /**
     * Mutates the caller's LogEntry objects before the batch insert; entries must not be null, and
     * an empty list is still passed to insertLogBatch.
     */
    public void insertAll(Connection con, List<LogEntry> entries)
    {
        ConnectionManager.ConnectionInfo ci = ConnectionManager.getConnectionInfo( con );
        AccessMetaDataLite data = RepositoryDataFactory.getData( AccessMetaDataLite.class, con, ci );

        for(LogEntry entry : entries)
        {
            if ( entry.hostIp != null && entry.hostIp.length() > 255 )
                entry.hostIp = entry.hostIp.substring(0, 255);


            // Unlike createLog, a long message is handled before inserting: a 3000-character
            // message is copied whole into details and the stored message keeps its first 1024
            // characters.
            if ( entry.message != null && entry.message.length() > 2048 )
            {
                if(entry.details == null)
                {
                    entry.details = entry.message;
                }
                else
                {
                   entry.details = entry.message + " | \n" + entry.details;
                }

                entry.message = entry.message.substring(0, 1024);
            }

            if ( entry.logLevel != null && entry.logLevel.length() > 8 )
                entry.logLevel =  entry.logLevel.substring(0, 8);


        }

        data.insertLogBatch(entries);
    }

}
