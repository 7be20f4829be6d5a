package com.ibm.pdq.cmx.internal.metadata;

/**
 * Reads one element of the data arrays that the driver and the application server hand to the data beans, which
 * may be missing or shorter than the fields the beans report: such a field is reported as null.
 */
public class DataBean
{
  public static Long get(long[] data, int index)
  {
    // The index must not be negative; only a null or too short array gives null.
    return (data == null || index >= data.length) ? null : Long.valueOf(data[index]);
  }

  public static Object get(Object[] data, int index)
  {
    return (data == null || index >= data.length) ? null : data[index];
  }
}
