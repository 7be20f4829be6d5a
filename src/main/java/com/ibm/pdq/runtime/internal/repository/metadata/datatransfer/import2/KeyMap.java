/*
 * HashMap from Integer keys to Integer values, with nothing added.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.import2;

import java.util.HashMap;

public class KeyMap extends HashMap<Integer,  Integer>{

	private static final long serialVersionUID = -5808260977714454976L;
	
}
