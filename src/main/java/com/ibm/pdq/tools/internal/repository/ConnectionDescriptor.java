/*
 * Holds the settings for connecting to a repository: URL, user name, password, driver class name
 * and the useDB2DriverDirectly flag. They are plain mutable properties with no validation, so each
 * getter returns exactly what was last set, and an unset field stays null or false.
 */
package com.ibm.pdq.tools.internal.repository;

/**
 * How to connect to a repository, as given by the -repositoryURL, -repositoryUsername,
 * -repositoryPassword and -repositoryDriverClass options (or their incrementalRepository forms).
 */
public class ConnectionDescriptor
{
  private String url;
  private String username;
  private String password;
  private String driverClass;
  /**
   * Stays false until setUseDB2DriverDirectly is called.
   */
  private boolean useDB2DriverDirectly;

  public String getUrl()
  {
    return url;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String getUsername()
  {
    return username;
  }

  public void setUsername(String username)
  {
    this.username = username;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public String getDriverClass()
  {
    return driverClass;
  }

  public void setDriverClass(String driverClass)
  {
    this.driverClass = driverClass;
  }

  public boolean isUseDB2DriverDirectly()
  {
    return useDB2DriverDirectly;
  }

  public void setUseDB2DriverDirectly(boolean useDB2DriverDirectly)
  {
    this.useDB2DriverDirectly = useDB2DriverDirectly;
  }
}
