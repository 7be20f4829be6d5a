/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * a workload filter term.
 */
package com.ibm.datatools.perf.repository.api.end2end;

public class E2EFilter
{
  private final AttributeType attribute;
  private final E2EFilterOperator operator;
  private final String value;

  public E2EFilter (AttributeType attribute, E2EFilterOperator operator, String value)
  {
    this.attribute = attribute;
    this.operator = operator;
    this.value = value;
  }

  public String toString ()
  {
    return attribute + " " + operator + " " + value;
  }
}
