package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import java.sql.Timestamp;

/**
 * One row of LOG_T, as LogWriter batches it; insertLogBatch binds the fields by name.
 */
public class LogEntry
{
    public String groupName;
    public String groupVersion;
    public String hostIp;
    public Timestamp logTime;
    public String message;
    public String logLevel;
    /**
     * A primitive, so an entry whose id is never set carries 0, never null.
     */
    public int loggerId;
    public String details;
}
