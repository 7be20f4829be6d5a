package com.ibm.pdq.runtime.factory;

import com.ibm.pdq.runtime.internal.repository.sql.db2.DB2AsyncRefreshMaintenance;
import com.ibm.pdq.runtime.internal.repository.sql.generic.GenericAsyncRefreshMaintenance;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2.AccessMetaDataAppl;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk3.AccessMetaDataLite;

import java.sql.Connection;
import java.util.Properties;

/**
 * This class is used to create Data objects for the repository access interfaces.  
 * For those interfaces, the Data object is created without the DataFactory initialization 
 * from the repository, so the setting "pdq.repositoryRequired" has no effect.  
 * All other interfaces are handled by DataFactory.
 */
public class DataFactoryIgnoreRepositoryRequired {
    
    /**
     * Uses identity comparison on Class objects, so only these exact interfaces skip repository
     * initialization. Subtypes and every other interface go through DataFactory.getData, which
     * runs init().
     */
    public static <T> T getData(Class<T> interfaceClass, Connection connection, Properties properties) {
        
        if (AccessMetaData.class == interfaceClass || 
            AccessMetaDataAppl.class == interfaceClass ||
            AccessMetaDataLite.class == interfaceClass  ||
            DB2AsyncRefreshMaintenance.class == interfaceClass ||
            GenericAsyncRefreshMaintenance.class == interfaceClass) {
            return DataFactory.getDataIgnoreRepositoryRequired(interfaceClass, connection, properties);   
        }
        else {            
            return DataFactory.getData(interfaceClass, connection, properties);
        }
    }

}
