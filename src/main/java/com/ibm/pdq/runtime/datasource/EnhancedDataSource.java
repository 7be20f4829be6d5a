/*
 * Declares get and set accessors for a data source's pdq properties string.
 */
package com.ibm.pdq.runtime.datasource;

public interface EnhancedDataSource {
    public String getPdqProperties() ;
    public void setPdqProperties(String aString) ;
}
