/*
 * Describes a failure to push a property down at the driver, data source, connection or database
 * level. Each of the three concrete subclasses reports one fixed ErrorType and fills the shared
 * property name and level in its constructor. Only the SQL variant also carries the underlying
 * java.sql.SQLException.
 */
package com.ibm.pdq.cmx;

/**
 * Represents a push down error, which can be either an unrecognized property, an unsupported property, or java.sql.SQLException
 */
public abstract class PushDownError 
{
    
    public enum ErrorType 
    {
        unrecognizedProperty, 
        unsupportedPropertyForDynamicPushDown, 
        sqlException
    }
    
    public enum PushDownLevel 
    {
        driver,
        datasource,
        connection,
        database
    }

    /**
     * These fields are package-private and set only by the subclass constructors; neither value is
     * checked, so either may be null.
     */
    String propertyName_;
    PushDownLevel pushDownLevel_;
    
    public String getPropertyName() 
    {
        return propertyName_;
    }
    
    /**
     * Lets callers branch on the kind of error and then cast to the matching subclass. For
     * example, sqlException leads to SQLException, which gives access to getSQLException.
     */
    public abstract ErrorType getErrorType();
    
    public PushDownLevel getPushDownLevel() 
    {
        return pushDownLevel_;
    }

    public static class UnrecognizedProperty extends PushDownError
    {
        
        public UnrecognizedProperty(String propertyName, PushDownLevel pushDownLevel) 
        {
            this.propertyName_ = propertyName;
            this.pushDownLevel_ = pushDownLevel;
        }

        @Override
        public ErrorType getErrorType()
        {
            return ErrorType.unrecognizedProperty;
        }
    }
    
    public static class UnsupportedPropertyForDynamicPushDown extends PushDownError 
    {
        
        public UnsupportedPropertyForDynamicPushDown(String propertyName, PushDownLevel pushDownLevel) 
        {
            this.propertyName_ = propertyName;
            this.pushDownLevel_ = pushDownLevel;
        }

        @Override
        public ErrorType getErrorType()
        {
            return ErrorType.unsupportedPropertyForDynamicPushDown;
        }
    }
    
    /**
     * This nested name hides java.sql.SQLException inside this file, which is why the field and
     * parameter spell out the full package name.
     */
    public static class SQLException extends PushDownError
    {
        private java.sql.SQLException sqlException_;
        
        public SQLException(String propertyName, PushDownLevel pushDownLevel, java.sql.SQLException sqlException) 
        {
            this.propertyName_ = propertyName;
            this.pushDownLevel_ = pushDownLevel;
            this.sqlException_ = sqlException;
        }

        @Override
        public ErrorType getErrorType()
        {
            return ErrorType.sqlException;
        }
        
        public java.sql.SQLException getSQLException()
        {
            return sqlException_;
        }
    }
}
