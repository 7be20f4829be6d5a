/*
 * Sets up and maintains the repository's tables in a schema. Most steps come twice: once to run
 * against the database and once to return the SQL as a list of statements. Examples are
 * createRepository and getCreateScript, removeRepository and getDropScript, grantRevokeAccess and
 * its script, and bindStaticPackages and getBindStaticPackages. The schema and repository version
 * are passed in, or read with getRepositoryVersion.
 */
package com.ibm.pdq.runtime.internal.repository.api;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.ConnectionManager;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.RepositorySetupException;
import com.ibm.pdq.tools.internal.PureQueryUtility;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * Creates, upgrades, validates and removes the tables of a repository.
 */
public interface RepositorySetupManager
{
    /**
     * When createRepository creates the tables: always, only where they don't exist, or only where
     * the existing repository is of an older version.
     */
    public enum CreateType
    {
        Always, OnlyIfDoesNotExist, OnlyIfDownlevel
    }

    public void setGivenSchema(String givenSchema);

    public String getGivenSchema();

    public String getDefaultOrGivenSchema();

    public boolean createRepository(String schema, CreateType createType, boolean allTables, PrintWriter outputConsole) throws RepositorySetupException, SQLException;

    /**
     * The flag forExecute chooses between running the upgrade and getting its script within one
     * method, unlike the create, drop and grant steps, which have separate methods.
     */
    public PureQueryUtility.UtilityResult getScriptOrExecuteRepositoryUpgrade(String schemaName, RepositoryVersion rv, DatabaseMetaData dbMD, boolean isIDS, boolean forExecute, List<String> ddlStatements,
            PrintWriter outputConsole) throws RepositorySetupException, IOException, MetadataException, SQLException;

    public List<String> getCreateScript(boolean allTables, String schema) throws RepositorySetupException, IOException, SQLException;

    public List<String> getUpgradeScript(boolean allTables, RepositoryVersion rv) throws RepositorySetupException, IOException;

    /**
     * Hands back failures as a list of exceptions, in addition to the declared setup and SQL
     * exceptions.
     */
    public List<Exception> removeRepository(String schema, PrintWriter printWriter, RepositoryVersion rv) throws RepositorySetupException, SQLException;

    public List<String> getDropScript(boolean allTables, String schema, RepositoryVersion rv) throws RepositorySetupException, IOException, SQLException;

    public void grantRevokeAccess(RepositoryVersion rv, String schema, boolean isGrant, String role, boolean isExecutePackage, String[] userIds, PrintWriter printWriter)
            throws RepositorySetupException, IOException, SQLException;

    public List<String> getGrantRevokeAccessScript(RepositoryVersion rv, String schema, boolean isGrant, String role, boolean isExecutePackage, String[] userIds)
            throws RepositorySetupException, IOException, SQLException;

    /**
     * Takes and returns statement lists, the form the script methods produce.
     */
    public List<String> addStmtTerminator(List<String> stmts);

    public List<String> getBindStaticPackages(String schema, RepositoryVersion repositoryVersion, boolean forUpgradeOperation) throws SQLException;

    public int bindStaticPackages(String schema, RepositoryVersion repositoryVersion, boolean forUpgradeOperation, PrintWriter out) throws MetadataException;

    /**
     * Validation comes in two forms: this one fills the three lists the caller supplies with view,
     * table and column errors and returns a boolean, while the next returns its errors as one
     * list.
     */
    public boolean validate(String schema, List<String> viewErrorList, List<String> tableErrorList, List<String> columnErrorList) throws SQLException, MetadataException;

    public List<String> validate(String schema) throws MetadataException;

    public RepositoryVersion getRepositoryVersion(String schema) throws MetadataException;

    /**
     * Takes an open connection and its ConnectionInfo instead of a schema name.
     */
    public RepositoryVersion getRepositoryVersion(Connection c, ConnectionManager.ConnectionInfo connectionInfo) throws MetadataException;

    public List<String> getRepositorySchemas(Connection conn) throws SQLException;
}
