/*
 * Wraps a Hibernate Query so that its read executions (list, uniqueResult, iterate and both scroll
 * forms) get their results from the shared QueryCollectorImpl instead of from the query itself.
 * Every setter and metadata getter passes straight through to the wrapped query. Setters change
 * the wrapped query in place and hand back the wrapper, so parameters, paging and cache settings
 * applied before an execution are already on the query object the collector receives.
 */
package com.ibm.pdq.hibernate3;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.QueryCollectorImpl;

import java.util.Iterator;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;

/**
 * The HQL query handed out by PDQSessionImpl: running it goes through the query collector, which
 * records it while monitoring; setting parameters goes to the wrapped query and returns this
 * wrapper.
 */
@SuppressWarnings("rawtypes")
public class PDQQueryImpl implements Query {

	/**
	 * The query every setter and getter acts on, and the object run hands to the collector, so at
	 * execution time its bound parameters and limits are whatever the setters left on it.
	 */
	private Query query;

	/**
	 * Passed unchanged to the collector with each execution; PDQSessionImpl.createQuery supplies
	 * its wrapped SessionImpl here, not the PDQSessionImpl.
	 */
	private Session session;

	/**
	 * Both references are kept as given and never reassigned, so one wrapper always targets the
	 * same query and session.
	 */
	public PDQQueryImpl(Query query, Session session) {
		this.query = query;
		this.session = session;
	}

	/**
	 * The collector receives the wrapped query, the session, a label naming the calling method and
	 * an optional extra argument, and whatever it returns becomes the caller's result.
	 */
	private Object run(String queryType, Object arg) {
		return QueryCollectorImpl.getQueryCollectorImpl().processQuery(query, session, queryType, arg);
	}

	public List list() throws HibernateException {
		// Label "list()" with no argument; the Object from the collector is cast to List, so the
		// collector has to return a List for this label or the cast throws ClassCastException.
		return (List) run("list()", null);
	}

	public Object uniqueResult() throws HibernateException {
		return run("uniqueResult()", null);
	}

	public Iterator iterate() throws HibernateException {
		// Same pattern with the label "iterate()"; the result has to be an Iterator for the cast
		// to succeed.
		return (Iterator) run("iterate()", null);
	}

	public ScrollableResults scroll() throws HibernateException {
		// The no-argument form passes null as the argument, which is the only thing that sets it
		// apart from the ScrollMode form below.
		return (ScrollableResults) run("scroll()", null);
	}

	public ScrollableResults scroll(ScrollMode scrollMode) throws HibernateException {
		// Shares the label "scroll()" with the form above, so scroll(ScrollMode.FORWARD_ONLY)
		// becomes run("scroll()", ScrollMode.FORWARD_ONLY) while scroll() becomes run("scroll()",
		// null).
		return (ScrollableResults) run("scroll()", scrollMode);
	}

	/**
	 * Not routed through run: bulk updates and deletes execute directly on the wrapped query and
	 * never reach the collector.
	 */
	public int executeUpdate() throws HibernateException { return query.executeUpdate(); }
	public String[] getNamedParameters() throws HibernateException { return query.getNamedParameters(); }
	/**
	 * Reports the wrapped query's HQL, which under PDQSessionImpl is the string returned by the
	 * collector's createQuery, not necessarily the text the caller passed.
	 */
	public String getQueryString() { return query.getQueryString(); }
	public String[] getReturnAliases() throws HibernateException { return query.getReturnAliases(); }
	public org.hibernate.type.Type[] getReturnTypes() throws HibernateException { return query.getReturnTypes(); }
	/**
	 * Each setter applies the value to the wrapped query and returns this wrapper instead of the
	 * wrapped query's own return value, so a chain such as setBigDecimal("p", v).list() stays on
	 * the wrapper and its list still goes through the collector.
	 */
	public Query setBigDecimal(String a0, java.math.BigDecimal a1) { query.setBigDecimal(a0, a1); return this; }
	public Query setBigDecimal(int a0, java.math.BigDecimal a1) { query.setBigDecimal(a0, a1); return this; }
	public Query setBigInteger(String a0, java.math.BigInteger a1) { query.setBigInteger(a0, a1); return this; }
	public Query setBigInteger(int a0, java.math.BigInteger a1) { query.setBigInteger(a0, a1); return this; }
	public Query setBinary(String a0, byte[] a1) { query.setBinary(a0, a1); return this; }
	public Query setBinary(int a0, byte[] a1) { query.setBinary(a0, a1); return this; }
	public Query setBoolean(String a0, boolean a1) { query.setBoolean(a0, a1); return this; }
	public Query setBoolean(int a0, boolean a1) { query.setBoolean(a0, a1); return this; }
	public Query setByte(String a0, byte a1) { query.setByte(a0, a1); return this; }
	public Query setByte(int a0, byte a1) { query.setByte(a0, a1); return this; }
	/**
	 * Cache mode, region and cacheability are stored on the wrapped query, so they have to be set
	 * before list or another execution call for the collector to see them.
	 */
	public Query setCacheMode(org.hibernate.CacheMode a0) { query.setCacheMode(a0); return this; }
	public Query setCacheRegion(String a0) { query.setCacheRegion(a0); return this; }
	public Query setCacheable(boolean a0) { query.setCacheable(a0); return this; }
	public Query setCalendar(String a0, java.util.Calendar a1) { query.setCalendar(a0, a1); return this; }
	public Query setCalendar(int a0, java.util.Calendar a1) { query.setCalendar(a0, a1); return this; }
	public Query setCalendarDate(String a0, java.util.Calendar a1) { query.setCalendarDate(a0, a1); return this; }
	public Query setCalendarDate(int a0, java.util.Calendar a1) { query.setCalendarDate(a0, a1); return this; }
	public Query setCharacter(String a0, char a1) { query.setCharacter(a0, a1); return this; }
	public Query setCharacter(int a0, char a1) { query.setCharacter(a0, a1); return this; }
	public Query setComment(String a0) { query.setComment(a0); return this; }
	public Query setDate(String a0, java.util.Date a1) { query.setDate(a0, a1); return this; }
	public Query setDate(int a0, java.util.Date a1) { query.setDate(a0, a1); return this; }
	public Query setDouble(String a0, double a1) { query.setDouble(a0, a1); return this; }
	public Query setDouble(int a0, double a1) { query.setDouble(a0, a1); return this; }
	public Query setEntity(String a0, Object a1) { query.setEntity(a0, a1); return this; }
	public Query setEntity(int a0, Object a1) { query.setEntity(a0, a1); return this; }
	/**
	 * Fetch size, first result and max results likewise live on the wrapped query;
	 * setFirstResult(20).setMaxResults(10).list() hands the collector a query already carrying
	 * offset 20 and limit 10.
	 */
	public Query setFetchSize(int a0) { query.setFetchSize(a0); return this; }
	public Query setFirstResult(int a0) { query.setFirstResult(a0); return this; }
	public Query setFloat(String a0, float a1) { query.setFloat(a0, a1); return this; }
	public Query setFloat(int a0, float a1) { query.setFloat(a0, a1); return this; }
	public Query setFlushMode(org.hibernate.FlushMode a0) { query.setFlushMode(a0); return this; }
	public Query setInteger(String a0, int a1) { query.setInteger(a0, a1); return this; }
	public Query setInteger(int a0, int a1) { query.setInteger(a0, a1); return this; }
	public Query setLocale(String a0, java.util.Locale a1) { query.setLocale(a0, a1); return this; }
	public Query setLocale(int a0, java.util.Locale a1) { query.setLocale(a0, a1); return this; }
	public Query setLockMode(String a0, org.hibernate.LockMode a1) { query.setLockMode(a0, a1); return this; }
	public Query setLong(String a0, long a1) { query.setLong(a0, a1); return this; }
	public Query setLong(int a0, long a1) { query.setLong(a0, a1); return this; }
	public Query setMaxResults(int a0) { query.setMaxResults(a0); return this; }
	public Query setParameter(String a0, Object a1) throws HibernateException { query.setParameter(a0, a1); return this; }
	public Query setParameter(String a0, Object a1, org.hibernate.type.Type a2) { query.setParameter(a0, a1, a2); return this; }
	public Query setParameter(int a0, Object a1) throws HibernateException { query.setParameter(a0, a1); return this; }
	public Query setParameter(int a0, Object a1, org.hibernate.type.Type a2) { query.setParameter(a0, a1, a2); return this; }
	/**
	 * List binding for IN-style parameters goes to the wrapped query the same way, from either an
	 * array or a Collection.
	 */
	public Query setParameterList(String a0, Object[] a1) throws HibernateException { query.setParameterList(a0, a1); return this; }
	public Query setParameterList(String a0, Object[] a1, org.hibernate.type.Type a2) throws HibernateException { query.setParameterList(a0, a1, a2); return this; }
	public Query setParameterList(String a0, java.util.Collection a1) throws HibernateException { query.setParameterList(a0, a1); return this; }
	public Query setParameterList(String a0, java.util.Collection a1, org.hibernate.type.Type a2) throws HibernateException { query.setParameterList(a0, a1, a2); return this; }
	/**
	 * Values and types are paired by position in the two arrays; any mismatch is reported by the
	 * wrapped query, not here.
	 */
	public Query setParameters(Object[] a0, org.hibernate.type.Type[] a1) throws HibernateException { query.setParameters(a0, a1); return this; }
	public Query setProperties(Object a0) throws HibernateException { query.setProperties(a0); return this; }
	public Query setProperties(java.util.Map a0) throws HibernateException { query.setProperties(a0); return this; }
	public Query setReadOnly(boolean a0) { query.setReadOnly(a0); return this; }
	public Query setResultTransformer(org.hibernate.transform.ResultTransformer a0) { query.setResultTransformer(a0); return this; }
	public Query setSerializable(String a0, java.io.Serializable a1) { query.setSerializable(a0, a1); return this; }
	public Query setSerializable(int a0, java.io.Serializable a1) { query.setSerializable(a0, a1); return this; }
	public Query setShort(String a0, short a1) { query.setShort(a0, a1); return this; }
	public Query setShort(int a0, short a1) { query.setShort(a0, a1); return this; }
	public Query setString(String a0, String a1) { query.setString(a0, a1); return this; }
	public Query setString(int a0, String a1) { query.setString(a0, a1); return this; }
	public Query setText(String a0, String a1) { query.setText(a0, a1); return this; }
	public Query setText(int a0, String a1) { query.setText(a0, a1); return this; }
	public Query setTime(String a0, java.util.Date a1) { query.setTime(a0, a1); return this; }
	public Query setTime(int a0, java.util.Date a1) { query.setTime(a0, a1); return this; }
	public Query setTimeout(int a0) { query.setTimeout(a0); return this; }
	public Query setTimestamp(String a0, java.util.Date a1) { query.setTimestamp(a0, a1); return this; }
	public Query setTimestamp(int a0, java.util.Date a1) { query.setTimestamp(a0, a1); return this; }
}
