/*
 * Marker interface with no methods; implementers share only this type.
 */
package com.ibm.pdq.runtime.internal.repository.api;

public interface ExplainData
{
}
