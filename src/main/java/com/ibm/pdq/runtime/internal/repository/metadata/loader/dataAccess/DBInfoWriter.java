/*
 * Writes database-package records to the repository, with the orphan cleanup left to a subclass
 * chosen by database type. getInstance reads the process-wide type from DataAccessFactory: DB2
 * selects the DB2 writer and every other type selects the Derby writer. createDBInfo inserts a
 * Dbinfo_t through AccessMetaData and returns the key read back from it, wrapping repository
 * failures in MetadataException.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.db2.DBInfoWriter_DB2;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.derby.DBInfoWriter_Derby;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Dbinfo_t;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;

public abstract class DBInfoWriter
{
	/**
	 * These are the allowed values for dbPkgIsBindable. The not-specified space is stored as null,
	 * not as a character.
	 */
	static public final char IsBindableYes = 'Y';
	static public final char IsBindableNo = 'N';
	static public final char IsBindableNotSpecified = ' ';

	protected String schema;
	
	protected DBInfoWriter(String schema) 
	{
		this.schema = schema;
	}
	
	public static DBInfoWriter getInstance(String schema)
	{
		// Both Derby and Other fall to the Derby writer, so only an explicit DB2 setting changes
		// the subclass.
		if(DataAccessFactory.DBType.DB2.equals(DataAccessFactory.getDbType()))
			return new DBInfoWriter_DB2(schema);
		else
			return new DBInfoWriter_Derby(schema);
	}
	
	public int createDBInfo(Connection connection, String databasePackage, String collectionId, String conToken, String version, char dbPkgIsBindable) 
			throws MetadataException
	{
		// The -1 key goes into the new Dbinfo_t. The value returned is whatever getDbpkg_key
		// reports after insertDbInfo.
		int key = -1;
		
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
		
		try {
			Dbinfo_t dbinfo = new Dbinfo_t(key, databasePackage, collectionId, conToken, 
					version, (dbPkgIsBindable != IsBindableNotSpecified ? Character.toString(dbPkgIsBindable) : null));
			data.insertDbInfo(dbinfo);
			key = dbinfo.getDbpkg_key();
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
		
		return key;
		
	}
	
	/**
	 * Delegates directly to the subclass's removeOrphanedEntries.
	 */
	public void removeDBInfoNotInAnyProjects(Connection connection)
	{
		removeOrphanedEntries(connection);
	}
	
	public abstract void removeOrphanedEntries(Connection connection);
}
