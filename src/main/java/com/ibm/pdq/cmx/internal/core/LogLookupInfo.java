package com.ibm.pdq.cmx.internal.core;

import java.util.ArrayList;

/*
 * Represents the values in server specific platform returned from monitor server 
 */
public class LogLookupInfo {
    public String clientUUID_ = null;          // Client UUID
    public String driverId_ = null;              // Driver ID
    
    public String originalDriverProfileName_ = null;  // Original DriverProfileName
    /**
     * The string "-1" marks a profile version that has not been set.
     */
    public String originalDriverProfileVersion_ = "-1";  // Original Driver Profile version
    public String newDriverProfileName_ = null;       // New Driver ProfileName
    public String newDriverProfileVersion_ = "-1";      // New Driver Profile Version    
        
    public ArrayList<String> datasourceIds_ = new ArrayList<String>();  // List of datasources
    
    public ArrayList<String> originalDataSourceProfileNames_ = new ArrayList<String>();  // List of original datasource Profile names
    public ArrayList<String>originalDataSourceProfileVersions_ = new ArrayList<String>();  // List of original datasource profile versions
    
    public ArrayList<String>newDataSourceProfileNames_ = new ArrayList<String>();  // List of new datasource Profile names
    public ArrayList<String>newDataSourceProfileVersions_ = new ArrayList<String>();  // List of new datasource profile versions
    
    public boolean bResendDescriptor_ = false; // Resend Descriptor.
    
}
