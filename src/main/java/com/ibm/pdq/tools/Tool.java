/*
 * Names the pureQuery utilities that option lookups and options-file parsing select by.
 */
package com.ibm.pdq.tools;

public enum Tool {

	GENERATOR, CONFIGURE, BINDER, MERGE, MANAGE_REPOSITORY, GENERATE_PUREQUERYXML, DATA_VERSION, GENERATOR_OR_CONFIGURE, VALIDATOR, METADATAREPLACER, 
}
