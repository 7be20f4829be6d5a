/*
 * Plain holder grouping a batch's parameter handler type, parameter iterator and row count, with
 * no logic of its own.
 */
package com.ibm.pdq.runtime.internal.db;

import com.ibm.pdq.runtime.generator.ParameterHandlerType;

import java.util.Iterator;

class BatchParameterDescribe {
  ParameterHandlerType parameterHandlerType;
  Iterator parmIterator;    //iterator over the batch parameters
  int numberOfRowsInArray;
}
