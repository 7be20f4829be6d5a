/*
 * Provides static lookups of the repository's database-package information. One method maps the
 * stored bindable flag to a boolean. The other two return Dbinfo_t iterators filtered by up to ten
 * project arguments or by five group name/value pairs. Both iterator methods get an AccessMetaData
 * object for the connection from RepositoryDataFactory and rethrow a DataRuntimeException as a
 * MetadataException carrying ERR_CANNOT_READ_REPOSITORY.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Dbinfo_t;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;
import java.util.Iterator;

public class DBInfoReader 
{
	/**
	 * For example, "y" and "Y" return true, while "YES", "N" and null return false.
	 */
	static public boolean convertIsBindableFromResultSetObject(String isBindable) {
		
		// Only a single 'Y' (either case) means bindable; null or any other value does not.
		return((isBindable!=null)
		&&(isBindable.length()==1)
		&&("Y".equalsIgnoreCase(isBindable.substring(0,1))));
		
	}
	
	/**
	 * The ten project arguments are forwarded unchanged and in order to getDBInfoDataByProject.
	 */
	public static Iterator<Dbinfo_t> getDataByProject(Connection c, String projectArg1, String projectArg2, String projectArg3, String projectArg4, 
                                                      String projectArg5, String projectArg6, String projectArg7, String projectArg8, String projectArg9, String projectArg10) throws MetadataException 
    { 
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);
        Iterator<Dbinfo_t> iter = null; 
        try {
            iter = data.getDBInfoDataByProject(projectArg1, projectArg2, projectArg3, projectArg4, projectArg5,
												projectArg6, projectArg7, projectArg8, projectArg9, projectArg10);
        } catch (DataRuntimeException e) { 
            throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
        }
        
        return iter; 
    }

	/**
	 * Unlike the group lookups in some sibling readers, this one uses the full AccessMetaData
	 * object rather than the Lite one.
	 */
	public static Iterator<Dbinfo_t> getDataByGroup(Connection c, String groupName1, String groupValue1, String groupName2, String groupValue2, 
                                                    String groupName3, String groupValue3, String groupName4, String groupValue4, String groupName5, String groupValue5) throws MetadataException 
    { 
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);   
        Iterator<Dbinfo_t> iter = null; 
        try {
            iter = data.getDBInfoDataByGroup(groupName1, groupValue1, groupName2, groupValue2, groupName3, groupValue3,
											  groupName4, groupValue4, groupName5, groupValue5);
        } catch (DataRuntimeException e) { 
            throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
        }
        
        return iter; 
    }
}
