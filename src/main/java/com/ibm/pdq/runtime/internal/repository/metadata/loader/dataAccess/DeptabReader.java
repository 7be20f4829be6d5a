/*
 * Provides two static lookups of deptab records from the repository. Both get an AccessMetaData
 * object for the connection from RepositoryDataFactory and return its Deptab_t iterator unchanged.
 * A DataRuntimeException becomes a MetadataException carrying ERR_CANNOT_READ_REPOSITORY, and the
 * iterator variable starts as null but is only returned after the call succeeds.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Deptab_t;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;
import java.util.Iterator;

public class DeptabReader{
    /**
     * The ten project arguments are forwarded unchanged and in order to getDeptabDataByProject.
     * Interpreting them is left to that query.
     */
    public static Iterator<Deptab_t> getDataByProject(Connection c, String projectArg1, String projectArg2, String projectArg3, String projectArg4, 
                                                       String projectArg5, String projectArg6, String projectArg7, String projectArg8, String projectArg9, String projectArg10) throws MetadataException 
     { 
         AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);
         Iterator<Deptab_t> iter = null; 
         try {
             iter = data.getDeptabDataByProject(projectArg1, projectArg2, projectArg3, projectArg4, projectArg5,
 												projectArg6, projectArg7, projectArg8, projectArg9, projectArg10);
         } catch (DataRuntimeException e) { 
             throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
         }        
         return iter; 
     }
    
 	/**
 	 * The five group name/value pairs are forwarded as pairs to getDeptabDataByGroup, keeping each
 	 * name next to its value in the order given.
 	 */
 	public static Iterator<Deptab_t> getDataByGroup(Connection c, String groupName1, String groupValue1, String groupName2, String groupValue2, 
                                                     String groupName3, String groupValue3, String groupName4, String groupValue4, String groupName5, String groupValue5) throws MetadataException 
     { 
         AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);   
         Iterator<Deptab_t> iter = null; 
         try {
             iter = data.getDeptabDataByGroup(groupName1, groupValue1, groupName2, groupValue2, groupName3, groupValue3,
											   groupName4, groupValue4, groupName5, groupValue5);
         } catch (DataRuntimeException e) { 
             throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
         }
         
         return iter; 
     }
}
