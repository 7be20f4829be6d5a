/*
 * Empty class with no fields or methods of its own.
 */
package com.ibm.pdq.runtime.internal;

public class RuntimeConfiguration {
}
