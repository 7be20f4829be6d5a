package com.ibm.pdq.runtime.internal.db.db2;

import java.util.Map;

/** An annotated-method style interface of the tests; EmpDataImpl is written as the generator writes its classes. */
public interface EmpData
{
  /**
   * Implemented in EmpDataImpl. The binder is given this interface by name with -interface.
   */
  Map<String, Object> byId(int id);
}
