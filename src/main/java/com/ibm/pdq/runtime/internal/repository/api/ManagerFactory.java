package com.ibm.pdq.runtime.internal.repository.api;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.ConnectionManager;
import com.ibm.pdq.runtime.internal.repository.manager.DataManagerImpl;
import com.ibm.pdq.runtime.internal.repository.manager.IncrementalDataManagerImpl;
import com.ibm.pdq.runtime.internal.repository.manager.RepositorySetupManagerImpl;
import com.ibm.pdq.runtime.internal.repository.manager.RuntimeGroupManagerImpl;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Entry point for preparing repository connections and creating the manager objects that work on
 * them.
 */
public class ManagerFactory
{
    /**
     * Prepare the connection for use to access the repository, retrieving the repository version.
     * 
     * @param c
     * @param schema
     *            Repository schema
     * @return version of the repository in use
     * @throws SQLException
     * @throws MetadataException
     */
    public static RepositoryVersion prepareConnection(Connection c, String schema) throws SQLException,
            MetadataException
    {
        // Always asks for the repository version to be read.
        return prepareConnection(c, true, schema);
    }

    /**
     * Prepare the connection for use to access the repository.
     * 
     * @param c
     * @param getRepositoryVersion
     *            flag to indicate if the repository version should be retrieved
     * @param schema
     *            Repository schema
     * @return version of the repository in use
     * @throws SQLException
     * @throws MetadataException
     */
    public static RepositoryVersion prepareConnection(Connection c, boolean getRepositoryVersion, String schema)
            throws SQLException, MetadataException
    {
        // Pair each call with restoreConnection so the connection returns to its earlier state.
        return ConnectionManager.prepareConnection(c, getRepositoryVersion, schema);
    }

    /**
     * Restore the connection back to what it was before prepareConnection was called.
     * 
     * @param c
     *            - connection
     * @throws SQLException
     * @throws MetadataException
     */
    public static void restoreConnection(Connection c) throws SQLException, MetadataException
    {
        ConnectionManager.restoreConnection(c);
    }

    /**
     * Get a manager object for performing installation actions.
     * 
     * @param c
     * @return manager object
     */
    public static RepositorySetupManager getRepositorySetupManager(Connection c)
    {
        // A new manager is created on every call; nothing is cached.
        return new RepositorySetupManagerImpl(c);
    }

    /**
     * Get a manager object for performing runtime group actions.
     * 
     * @param c
     * @return manager object
     */
    public static RuntimeGroupManager getRuntimeGroupManager(Connection c)
    {
        // The schema is looked up through a setup manager on this connection, so a lookup runs on
        // each call.
        return new RuntimeGroupManagerImpl(c, new RepositorySetupManagerImpl(c).getDefaultOrGivenSchema());
    }

    /**
     * Get a manager object for performing incremental data actions.
     * 
     * @param c
     * @return manager object
     */
    public static IncrementalDataManager getIncrementalDataManager(Connection c)
    {
        // The schema is looked up through a setup manager on this connection, so a lookup runs on
        // each call.
        return new IncrementalDataManagerImpl(c, new RepositorySetupManagerImpl(c).getDefaultOrGivenSchema());
    }

    /**
     * Uses the given schema as it is, with no lookup.
     */
    public static RuntimeGroupManager getRuntimeGroupManager(Connection c, String mdSchema)
    {
        return new RuntimeGroupManagerImpl(c, mdSchema);
    }

    public static IncrementalDataManager getIncrementalDataManager(Connection c, String mdSchema)
    {
        return new IncrementalDataManagerImpl(c, mdSchema);
    }

    public static DataManager getDataManager(Connection c, String mdSchema)
    {
        return new DataManagerImpl(c, mdSchema);
    }
}
