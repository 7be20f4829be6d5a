/*
 * Wraps a JPA Query together with the Hibernate session it was created under, so fetching results
 * goes through QueryCollectorImpl.processOrmQuery with a label naming the call. Each setter
 * applies the change to the inner query and stores the returned query in this wrapper. It then
 * returns a new wrapper sharing that query and session, so the old and new wrappers hold the same
 * settings. executeUpdate goes straight to the inner query without the collector.
 */
package com.ibm.pdq.hibernate3.ejb;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.QueryCollectorImpl;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.FlushModeType;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.hibernate.Session;

public class PDQQueryImpl implements Query {

	private Query query = null;

	private Session session = null;

	public PDQQueryImpl(Query query, Session session) {
		this.query = query;
		this.session = session;
	}

	public Query getQuery() {
		return this.query;
	}

	@Override
	public int executeUpdate() {
		// Bulk updates and deletes are not routed through the collector.
		return query.executeUpdate();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getResultList() {
		String queryType = "ResultList Query -";
		// The collector's result is cast to List, so it must return a List for this call or a
		// ClassCastException follows.
		List list = (List)QueryCollectorImpl.getQueryCollectorImpl().processOrmQuery(query, session, queryType);
		return list;
	}

	@Override
	public Object getSingleResult() {
		String queryType = "SingleResult Query - ";
		// Same collector path as getResultList with a different label; the result is returned
		// uncast.
		Object obj = QueryCollectorImpl.getQueryCollectorImpl().processOrmQuery(query, session, queryType);
		return obj;
	}

	@Override
	public Query setFirstResult(int firstResult) {
		// The field is reassigned and a new wrapper is returned, so chaining on this object or on
		// the returned one affects the same inner query. Every setter below follows this pattern.
		query = query.setFirstResult(firstResult);
		return new PDQQueryImpl(query, session);

	}

	@Override
	public Query setFlushMode(FlushModeType flushMode) {
		query = query.setFlushMode(flushMode);
		return new PDQQueryImpl(query, session);

	}

	@Override
	public Query setHint(String hintName, Object value) {
		query = query.setHint(hintName, value);
		return new PDQQueryImpl(query, session);

	}

	@Override
	public Query setMaxResults(int maxResults) {
		query = query.setMaxResults(maxResults);
		return new PDQQueryImpl(query, session);

	}

	@Override
	public Query setParameter(String name, Object value) {
		query = query.setParameter(name, value);
		return new PDQQueryImpl(query, session);

	}

	@Override
	public Query setParameter(int position, Object value) {
		query = query.setParameter(position, value);
		return new PDQQueryImpl(query, session);

	}

	@Override
	public Query setParameter(String name, Date value, TemporalType temporalType) {
		query = query.setParameter(name, value, temporalType);
		return new PDQQueryImpl(query, session);

	}

	@Override
	public Query setParameter(String name, Calendar value, TemporalType temporalType) {
		query = query.setParameter(name, value, temporalType);
		return new PDQQueryImpl(query, session);

	}

	@Override
	public Query setParameter(int position, Date value, TemporalType temporalType) {
		query = query.setParameter(position, value, temporalType);
		return new PDQQueryImpl(query, session);

	}

	@Override
	public Query setParameter(int position, Calendar value, TemporalType temporalType) {
		query = query.setParameter(position, value, temporalType);
		return new PDQQueryImpl(query, session);

	}

}
