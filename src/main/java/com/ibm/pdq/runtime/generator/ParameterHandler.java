/*
 * Re-exposes the handlers package's ParameterHandler in this package, adding no members.
 */
package com.ibm.pdq.runtime.generator;

public interface ParameterHandler extends com.ibm.pdq.runtime.handlers.ParameterHandler {
}
