package com.ibm.pdq.runtime.internal.metadata;

/**
 * Accessor prefixes for bean methods.
 */
public enum Accessor {
	get, set,
	is; //Only used for Get Methods
}
