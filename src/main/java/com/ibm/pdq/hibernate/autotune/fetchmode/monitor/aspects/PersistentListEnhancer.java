/*
 * Brackets work on a Hibernate PersistentList: the initial hook records the owner's class name as
 * the main parent for the list's session in QueryCollectorImpl, and the final hook sets it back to
 * null.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.QueryCollectorImpl;

import org.hibernate.Session;
import org.hibernate.collection.PersistentList;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.impl.StatelessSessionImpl;

public class PersistentListEnhancer {

	public static void getInitialEnhancer(PersistentList persistentList){
		


		// Stateless sessions are skipped, so no main parent is recorded for them.
		if(persistentList.getSession() instanceof StatelessSessionImpl){
			return;
		}
		SessionImplementor sessionImplementor = persistentList.getSession();
		Session session = (Session) sessionImplementor;
		if(persistentList==null){
			return;
		}
		// A list without an owner records nothing.
		if(persistentList.getOwner()==null){
			return;
		}
		QueryCollectorImpl.getQueryCollectorImpl().setMainParent(session, persistentList.getOwner().getClass().getName());
	}

	public static void getFinalEnhancer(PersistentList persistentList){
		// Clears the main parent, skipping stateless sessions, with no null check.
		if(persistentList.getSession() instanceof StatelessSessionImpl){
			return;
		}
		Session session = (Session) persistentList.getSession();
		QueryCollectorImpl.getQueryCollectorImpl().setMainParent(session,null);

	}

}
