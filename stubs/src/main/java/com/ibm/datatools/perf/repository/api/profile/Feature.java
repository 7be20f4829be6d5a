/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * names a feature configuration by its type.
 */
package com.ibm.datatools.perf.repository.api.profile;

public class Feature
{
  private final Class<?> configurationType;
  private final String name;

  public Feature (Class<?> configurationType, String name)
  {
    this.configurationType = configurationType;
    this.name = name;
  }

  public Class<?> getConfigurationType ()
  {
    return configurationType;
  }

  public String toString ()
  {
    return configurationType.getName() + (name == null ? "" : " " + name);
  }
}
