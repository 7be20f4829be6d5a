package com.ibm.pdq.runtime.internal.repository.manager;

import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.AppWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataSourceWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.ProjectWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.StackWriter;

import java.sql.Connection;

/**
 * What the repository managers share.
 */
public class BaseRepositoryManager
{
	/**
	 * Removes the saved data, stacks, projects and apps that nothing refers to any more.
	 */
	public static void removeOrphanedEntries(Connection connection, String schema)
	{
		// Runs from saved data up to apps, each writer taken for the given schema and all on the
		// one connection. Nothing here catches, so a throw partway skips the later removals.
		MetadataSourceWriter.getInstance(schema).removeOrphanedEntries(connection);
		StackWriter.getInstance(schema).removeOrphanedEntries(connection);
		ProjectWriter.getInstance(schema).removeOrphanedEntries(connection);
		AppWriter.getInstance(schema).removeOrphanedEntries(connection);
	}
}
