/*
 * Opens a JDBC connection to a repository from either a ConnectionDescriptor or a properties
 * stream. Both public entry points pull out url, user, password and driver class and pass them to
 * one private method. That method loads the driver class when one is given, connects through
 * DriverManager and switches auto-commit off. Class-loading, I/O and SQL failures come back as a
 * RepositoryConnectionException wrapping the cause.
 */
package com.ibm.pdq.runtime.internal.repository.standalone.metadata.repository;

import com.ibm.pdq.tools.internal.repository.ConnectionDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens JDBC connections to a repository, from connection options or from a connection properties
 * file (url, userid, password, driverClass). The connection is opened with auto-commit off: the
 * tools commit their work themselves.
 */
public class RepositoryConnectionFactory
{
    public static Connection getConnection(ConnectionDescriptor descriptor) throws RepositoryConnectionException
    {
        // A missing descriptor or URL is rejected before any driver is loaded; wrapping the text
        // in an SQLException makes it the message of the thrown exception.
        if (descriptor == null || descriptor.getUrl() == null)
            throw new RepositoryConnectionException(new SQLException("No repository URL was given."));
        return getConnection(descriptor.getUrl(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getDriverClass());
    }

    public static Connection getConnection(InputStream connectionProperties) throws RepositoryConnectionException
    {
        ConnectionProperties props = new ConnectionProperties();
        try {
            props.load(connectionProperties);
            // The stream is closed here after a successful load, so the caller should not reuse
            // it.
            connectionProperties.close();
        } catch (IOException e) {
            throw new RepositoryConnectionException(e);
        }
        // Keys absent from the file come back null: a null userid picks the URL-only connect
        // below, and a null driverClass skips class loading.
        return getConnection(props.getProperty(ConnectionProperties.URL_KEY), props.getProperty(ConnectionProperties.USERID_KEY),
                props.getProperty(ConnectionProperties.PASSWORD_KEY), props.getProperty(ConnectionProperties.DRIVER_CLASS_KEY));
    }

    private static Connection getConnection(String url, String user, String password, String driverClass) throws RepositoryConnectionException
    {
        try {
            // Loading the class runs its static initializer, which lets a driver that registers
            // itself there become known to DriverManager.
            if (driverClass != null)
                Class.forName(driverClass);
            // With no user, the URL-only overload is used and the password is ignored.
            Connection c = (user != null) ? DriverManager.getConnection(url, user, password) : DriverManager.getConnection(url);
            // With auto-commit off, nothing done on the connection is permanent until the caller
            // commits.
            c.setAutoCommit(false);
            return c;
        } catch (ClassNotFoundException e) {
            throw new RepositoryConnectionException(e);
        } catch (SQLException e) {
            throw new RepositoryConnectionException(e);
        }
    }
}
