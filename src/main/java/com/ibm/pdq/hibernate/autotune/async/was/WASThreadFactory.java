/*
 * Lets WASThreadFactoryBase serve as a java.util.concurrent ThreadFactory; all behaviour comes
 * from the base class.
 */
package com.ibm.pdq.hibernate.autotune.async.was;

import com.ibm.websphere.asynchbeans.WorkManager;

import java.util.concurrent.ThreadFactory;

public class WASThreadFactory extends WASThreadFactoryBase implements ThreadFactory {

	public WASThreadFactory(final WorkManager wm) {
		super(wm);
	}

}
