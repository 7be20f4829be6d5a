package com.ibm.jqe.impl.storeless;

/**
 * This module implements the features that are required by the 
 * JQE Engine when using JJF classes but without 
 * any access to the Cloudscape "Data Store".  I.e. the storeless engine
 * does *NOT* support permanent tables.
 *
 */



public interface StorelessConstants
    {
    /**
     * system property name for specifying a non-StndardVTIMapper VTIMapper.
     * If so present, that class MUST extend from StandardVTIMapper 
     */
    public static final String  VTI_MAPPER_CLASS_PROPERTY = "com.ibm.jqe.vti.mapper";
    
    /** Engine type for DBs using the new storeless Engine */
    public static final int VTI_MAPPER_ENGINE = 4224;

    /** Engine type for DBs using the  Grid-enabled Engine */
    public static final int GRID_ENGINE = 8320;
    
    }
