package com.ibm.pdq.cmx.server;

/** 
 * Exception that is thrown when a data source is not registered
 */
public class DatabaseNotRegisteredException extends Exception
{
}
