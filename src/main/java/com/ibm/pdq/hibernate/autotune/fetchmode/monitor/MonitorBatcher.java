/*
 * Hooks Hibernate's batching batcher so that, once setSession has attached a session and
 * monitoring is on, each prepared query statement is recorded as a DbQueryData in the shared
 * QueryCollectorImpl. Its result set is then wrapped in a ResultSetInvocation that tallies rows.
 * At close, the tallies are copied back into the DbQueryData before the real result set is closed.
 * The queryData map links these calls by statement, so they depend on running in prepare,
 * getResultSet, close order. The batcher also keeps maps for swapping HQL with its tuned form and
 * for looking up named query names.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.monitor;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.TunedEntity;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects.SFImplHandler;

import java.lang.ref.WeakReference;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Interceptor;
import org.hibernate.ScrollMode;
import org.hibernate.Session;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.jdbc.BatchingBatcher;
import org.hibernate.jdbc.ConnectionManager;
import org.hibernate.jdbc.Expectation;
import org.slf4j.Logger;

public class MonitorBatcher extends BatchingBatcher {

	// Monitor mode from the auto-tune settings; 1 enables monitoring
	private int MONITOR_MODE = 0;

	// Session associated with this instance of Monitor batcher
	private Session sess = null;

	// Session stack trace to track session creation flow
	private String sessStackTrace = null;

	// db query data collected during evaluation of this session
	private SessionQueryStats sessionQueryStats;

	private boolean logState = true;

	private boolean firstOrmQuery = true;

	private WeakReference<Session> weakRefSess = null;

	// logger used to log warnings error etc
	private final static Logger logger = LoggerFactoryImpl.getLogger();

	private HashMap<String, TunedEntity> tunedEntities = null;

	/**
	 * Maps an original HQL string to its tuned replacement; while null, both lookups below return
	 * their input unchanged.
	 */
	private Map<String, String> tunedHQLs = null;

	private SFImplHandler tunerSFImpl = null;

	// Named query name keyed by the lower-cased HQL query string
	private Map<String, String> namedQueries = new HashMap<String, String>();

	public MonitorBatcher(ConnectionManager connectionManager, Interceptor interceptor) {
		super(connectionManager, interceptor);
	}

	public WeakReference<Session> getWeakRefSess() {
		return weakRefSess;
	}

	public void setWeakRefSess(WeakReference<Session> weakRefSess) {
		this.weakRefSess = weakRefSess;
	}

	public SessionQueryStats getSessionQueryStats() {
		return sessionQueryStats;
	}

	public void setSessionQueryStats(SessionQueryStats sessionQueryStats) {
		this.sessionQueryStats = sessionQueryStats;
	}

	/**
	 * Clearing sess makes the three statement overrides pass straight through to the superclass
	 * until setSession is called again.
	 */
	public void resetMonitorVars() {
		sessionQueryStats = null;
		sess = null;
	}

	public boolean isFirstOrmQuery() {
		return firstOrmQuery;
	}

	public void setFirstOrmQuery(boolean isFirstOrmQuery) {
		this.firstOrmQuery = isFirstOrmQuery;
	}

	public boolean isLogState() {
		return logState;
	}

	public void setLogState(boolean logState) {
		this.logState = logState;
	}

	public HashMap<String, TunedEntity> getTunedEntities() {
		return tunedEntities;
	}

	public void setTunedEntities(HashMap<String, TunedEntity> tunedEntities) {
		this.tunedEntities = tunedEntities;
	}

	public SFImplHandler getTunerSFImpl() {
		return tunerSFImpl;
	}

	public void setTunerSFImpl(SFImplHandler tunerSFImpl) {
		this.tunerSFImpl = tunerSFImpl;
	}

	// Stores the session and reads the monitor mode from the batcher factory settings
	public void setSession(Session sess, String stackTrace) {
		this.sess = sess;
		sessStackTrace = stackTrace;
		// The casts require a SessionFactoryImpl whose batcher factory is a MonitorBatchFactory;
		// any other setup fails here with a ClassCastException.
		MONITOR_MODE = ((MonitorBatchFactory) ((SessionFactoryImpl) this.sess
				.getSessionFactory()).getBatcherFactory()).getAutoTuneSettings()
				.getMonitorMode();
	}

	@Override
	public void addToBatch(Expectation expectation) throws SQLException,
			HibernateException {
		super.addToBatch(expectation);

	}

	public void resetTunerVars() {
		this.tunedEntities = null;
		this.tunerSFImpl = null;
	}

	// Query data of prepared statements, keyed by statement
	private HashMap<PreparedStatement, DbQueryData> queryData = new HashMap<PreparedStatement, DbQueryData>();

	@Override
	public PreparedStatement prepareQueryStatement(String sql, boolean scrollable,
			ScrollMode scrollMode) throws SQLException, HibernateException {
		PreparedStatement ps = super.prepareQueryStatement(sql, scrollable,
				scrollMode);

		// With no session attached there is nothing to attribute the query to, so the statement is
		// returned untouched.
		if (sess == null) {
			return ps;
		}

		if (AutoTuneSettings.isMonitorModeOn(sess) || MONITOR_MODE == 1) {

			QueryCollectorImpl.getQueryCollectorImpl().setMainParent(sess,
					null);

			// The relationship and subselect flag the collector currently holds for this session
			// are attached to the new record before it is registered.
			DbQueryData dbqd = new DbQueryData(sql);

			QueryRelationship qRelationship = QueryCollectorImpl
					.getQueryCollectorImpl().getPrepQueryEntityRelation(sess);
			boolean subSelectLoadableQuery = QueryCollectorImpl
					.getQueryCollectorImpl().isSubselectLoadableQuery(sess);

			dbqd.setQRelationship(qRelationship);
			dbqd.setSubselectLoadableQuery(subSelectLoadableQuery);

			// add query as an associated query to parent object
			QueryCollectorImpl.getQueryCollectorImpl().addDbQuery(sess, dbqd,
					sessStackTrace);
			// Keyed by statement so getResultSet and closeQueryStatement can find this record;
			// closeQueryStatement removes it again.
			queryData.put(ps, dbqd);
			return ps;

		}
		return ps;
	}

	@Override
	public ResultSet getResultSet(PreparedStatement ps) throws SQLException {
		ResultSet rs = super.getResultSet(ps);

		if (sess == null) {
			return rs;
		}

		AutoTuneSettings autoTuneSettings = null;
		try {
			// Settings are read again through getSettings; any failure is logged and the plain
			// result set returned, so the query itself still runs.
			autoTuneSettings = ((MonitorBatchFactory) ((SessionFactoryImpl) sess
					.getSessionFactory()).getSettings().getBatcherFactory())
					.getAutoTuneSettings();
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
			return rs;
		}

		if (autoTuneSettings == null) {
			return rs;
		}
		// Only statements recorded in prepareQueryStatement have an entry; the caller then reads
		// rows through the wrapper, which lets closeQueryStatement ask it for the row count and
		// frequency maps.
		if (MONITOR_MODE == 1 || autoTuneSettings.getMonitorMode() == 1) {
			DbQueryData qd = queryData.get(ps);
			if (qd != null) {
				ResultSetInvocation resultSetInvocation = new ResultSetInvocation(
						rs, qd.getQRelationship());
				qd.setRsHandler(resultSetInvocation);
				return resultSetInvocation;
			}
			return rs;
		} else {
			return rs;
		}
	}

	@Override
	public void closeQueryStatement(PreparedStatement ps, ResultSet rs)
			throws SQLException {

		if (sess == null) {
			super.closeQueryStatement(ps, rs);
			return;

		}
		else if (MONITOR_MODE == 1 || AutoTuneSettings.isMonitorModeOn(sess)) {
			DbQueryData qd = queryData.remove(ps);
			if (qd != null && qd.getRsHandler() != null) {
				// A failure while copying the counts is only printed, so the statement is still
				// closed.
				try {
					qd.setRowsFetched(qd.getRsHandler().getRowCount());
					qd.setSubclassFreqmap(qd.getRsHandler()
							.getSubclassFreqMap());
					qd.setJoinedAttrFetchFreqMap(qd.getRsHandler()
							.getJoinedPropFetchFreqMap());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Swaps the wrapper for the underlying result set so the superclass closes the
				// real JDBC object.
				rs = qd.getRsHandler().getRs();
				qd.releaseLoaderRefs();
				// Dropping the handler keeps the retained record from holding the closed result
				// set.
				qd.setRsHandler(null);
			}
			super.closeQueryStatement(ps, rs);
			return;

		}
		super.closeQueryStatement(ps, rs);
	}

	public String getSessStackTrace() {
		return sessStackTrace;
	}

	public void setTunedHQLs(Map<String, String> tqMap) {
		tunedHQLs = tqMap;
	}

	/**
	 * Exact, case-sensitive key lookup; with no map or no entry the HQL is returned as given.
	 */
	public String getTunedHQL(String hql) {
		if (tunedHQLs == null) {
			return hql;
		}

		// check whether hql exists
		if (tunedHQLs.containsKey(hql)) {
			return tunedHQLs.get(hql);
		} else {
			return hql;
		}

	}

	/**
	 * Reverse lookup that scans the keys for the first one whose tuned value equals tnHql ignoring
	 * case; because the containsValue check is exact, an input that matches only ignoring case is
	 * returned unchanged.
	 */
	public String getOriginalHQL(String tnHql) {
		if (tunedHQLs == null) {
			return tnHql;
		}

		// check whether hql exists
		if (tunedHQLs.containsValue(tnHql)) {
			String origHql = null;
			// iterate through tunedHQL map to get HQL query
			for (Iterator<String> it = tunedHQLs.keySet().iterator(); it
					.hasNext();) {
				String key = it.next();
				if (tunedHQLs.get(key).equalsIgnoreCase(tnHql)) {
					origHql = key;
					break;
				}
			}
			return origHql;

		} else {
			return tnHql;
		}

	}

	/**
	 * The key is the HQL trimmed and lower-cased, so "  FROM Item " and "from item" share one
	 * entry; saving the same HQL again replaces the stored name.
	 */
	public void saveNamedQuery(String namedQueryName, String hqlQueryString) {
		this.namedQueries.put(hqlQueryString.trim().toLowerCase(),
				namedQueryName.trim());
	}

	public String getNamedQueryString(String querystring) {
		return this.namedQueries.get(querystring.trim().toLowerCase());
	}

}
