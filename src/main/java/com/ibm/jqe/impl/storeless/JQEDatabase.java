package com.ibm.jqe.impl.storeless;

import com.ibm.jqe.sql.iapi.error.StandardException;
import com.ibm.jqe.sql.iapi.services.context.ContextManager;
import com.ibm.jqe.sql.iapi.services.locks.LockFactory;
import com.ibm.jqe.sql.iapi.services.monitor.Monitor;
import com.ibm.jqe.sql.iapi.store.access.TransactionController;
import com.ibm.jqe.sql.impl.storeless.StorelessDatabase;

import java.util.Properties;

/**
 * This class is the database object corresponding to 
 * the database which is shared between nested connections.
 * This is part of the singleNestedConnectionModule
 * It is common implementation of the DataBase interface
 *
 */
public class JQEDatabase extends StorelessDatabase
{

    private LockFactory       lockFactory;
	/**
	 * The lock factory is looked up before the superclass boot runs. getLockFactory returns null
	 * until this method has been called.
	 */
	public void boot(boolean create, Properties startParams) 
		 throws StandardException
	{
        // Find the lock factory
        this.lockFactory = (LockFactory) Monitor.bootServiceModule( 
                    false, this, "com.ibm.jqe.sql.iapi.services.locks.LockFactory", startParams);

		// Runs after lockFactory is assigned, so anything reached from the superclass boot already
		// sees it set.
		super.boot(create, startParams);

	}

    /**
     * Return the engine type.
     */
    public int getEngineType()
    {
        // Same value as StorelessConstants.VTI_MAPPER_ENGINE, the storeless engine type.
        return 4224;
    }

	/**
     * Return the Transaction to be used for this connection.
     * In the restricted engine, simply return a No-op transaction.
     * 
	 * 
	 * @param connCtxMgr context to locate the proper transaction
	 * 
	 * @exception StandardException Standard Cloudscape error handling
	 */
	protected TransactionController getConnectionTransaction(ContextManager connCtxMgr) throws StandardException
	{
        // The No-op transaction provides the expected
        // transaction functions, but does nothing.
        return new NoOpTransaction();
    }

    /**
     * Null before boot; otherwise the factory found during boot.
     */
    public LockFactory getLockFactory()
    {
        return lockFactory;
    }


}
