package com.ibm.pdq.runtime.internal.repository.metadata.loader;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.ProjectReader;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Fills a MetadataCache with what the repository already holds for a project: its key, its stacks
 * and the explain values of its statements.
 */
public class MetadataCacheLoader
{
    public static void loadProjectValues(MetadataCache cache, String projectName, Connection connection, String schema) throws MetadataException
    {
        // The explain data and the stacks are read before the project key. If the key lookup
        // throws, the stack cache is already filled but the project values are not set.
        try {
            SavedExplainData explainData = new SavedExplainData();
            explainData.retrieveData(projectName, connection, schema);
            cache.getStackCache().load(connection, schema, projectName);
            cache.setProjectValues(ProjectReader.getProjectKeyFor(connection, projectName), explainData);
        } catch (SQLException e) {
            // Any SQLException from the three reads is wrapped the same way.
            throw new MetadataException(Messages.getText("ERR_CANNOT_SETUP_REPOSITORY"), e);
        }
    }
}
