package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Stack_t;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;
import java.util.List;

public class StackWriter {
	private String schema;

	/**
	 * Constructor:
	 * @param schema
	 */
	public StackWriter(String schema) {
		this.schema = schema;
	}

	/**
	 * Get an instance of this class
	 * @param schema
	 * @return StackWriter
	 */
	public static StackWriter getInstance(String schema) {
    	return new StackWriter(schema);
    }


	/**
	 * Returns the generated stack_id, which insertSW writes back into stack_t. If the insert
	 * throws, the method throws instead of returning the initial -1.
	 */
	public int createStackId(Connection connection, int metadataSrc_key) throws MetadataException {
		int key = -1;
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
        try {
        	Stack_t stack_t = new Stack_t(); // stack id
        	stack_t.setMetadatasrc_key(metadataSrc_key); // metadata source
        	data.insertSW(stack_t);
        	// The key is read after the insert because the insert call is what fills in the id.
        	key = stack_t.getStack_id();
        }
        catch(DataRuntimeException e) {
        	throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
        }

        return key;
	}

	/**
	 * Cleans up the orphaned stack entries
	 * @param connection
	 */
    public void removeOrphanedEntries(Connection connection) {
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
    	// Exceptions from the delete are not wrapped.
    	data.deleteStackW();
    }

    /**
     * Removes the stack entries with the given ids.
     * @param c
     * @param stackIdsToDelete
     */
    public void removeStacks(Connection c, List<Integer> stackIdsToDelete) {
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);
        // Deletes one id per call. An empty list does nothing, and a null element fails on
        // intValue().
        for (Integer stackId : stackIdsToDelete) {
            data.deleteStackW(stackId.intValue());
        }
    }

    /**
     * Removes the stack entries for the given metadata source.
     * @param c
     * @param metadataSrc_key
     */
    public void removeStacksForMetadataSource(Connection c, int metadataSrc_key) {
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);
        // Deletes every stack row for that metadata source key in one call.
        data.deleteStackW_byMetadataSource(metadataSrc_key);
    }

}
