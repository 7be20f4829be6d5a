package com.ibm.pdq.runtime.internal.repository.standalone.metadata.repository;

import com.ibm.pdq.runtime.internal.resources.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 *         JDBC connection properties file
 */
public class ConnectionProperties extends Properties {

    /**
     * Key for the jdbc url. <br>
     */
    public static String URL_KEY = "url"; // $NON-NLS-1$

    /**
     * Key for the userid. <br>
     */
    public static String USERID_KEY = "userid"; // $NON-NLS-1$

    /**
     * Key for the password. <br>
     */
    public static String PASSWORD_KEY = "password"; // $NON-NLS-1$

    /**
     * Key for the schema. <br>
     */
    public static String SCHEMA_KEY = "schema"; // $NON-NLS-1$

    /**
     * Key for the JDBC driver class name. <br>
     */
    public static String DRIVER_CLASS_KEY = "driverClass"; // $NON-NLS-1$

    public ConnectionProperties() {
    }

    /**
     * All properties are loaded first and then checked, so a missing required key fails after the
     * whole stream has been read into this table.
     */
    public void load(InputStream is) throws java.io.IOException {
        super.load(is);
        /*
         * Check the values for the required properties
         */
        String url = getProperty(URL_KEY);
        if (url == null) {
            throw new IOException(Messages.getText("ERR_URL_PROPERTY_REQUIRED").toString()); //$NON-NLS-1$
        }
        // Only presence is checked; an empty value such as "userid=" passes.
        String userid = getProperty(USERID_KEY);
        if (userid == null) {
            throw new IOException(Messages.getText("ERR_USERID_PROPERTY_REQUIRED").toString()); //$NON-NLS-1$
        }
        String password = getProperty(PASSWORD_KEY);
        if (password == null) {
            throw new IOException(Messages.getText("ERR_PASSWORD_PROPERTY_REQUIRED").toString()); //$NON-NLS-1$
        }
        // SCHEMA_KEY is never required here, so a file without a schema loads without error.
        String driverClass = getProperty(DRIVER_CLASS_KEY);

        if (driverClass == null) {
            throw new IOException(Messages.getText("ERR_DRIVE_CLASS_PROPERTY_REQUIRED").toString()); //$NON-NLS-1$
        }

    }

}
