package com.ibm.pdq.runtime.internal.repository.sql.db2;

import com.ibm.pdq.runtime.internal.repository.sql.AsyncRefreshMaintenance;

/**
 * The refresh-tracking statements of a repository on DB2.
 */
public interface DB2AsyncRefreshMaintenance extends AsyncRefreshMaintenance
{
}
