/*
 * A SessionFactoryImplementor that wraps a SessionFactoryImpl and answers almost every call by
 * delegating to it. The exception is entity and collection persister lookups, which first consult
 * this handler's maps of tuned persisters. Callers fill those maps with addEnhancedEntity and
 * addEnhancedCollection and then call doPostInstantiate so each tuned persister is initialised. A
 * lookup for a name with no tuned entry falls back to the wrapped factory. Other classes in this
 * package detect this type with instanceof, or install it as a join walker's factory in place of
 * the real one. Sessions, caches, statistics and closing all go to the wrapped factory, so work
 * done through the handler acts on that factory's shared state.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.transaction.TransactionManager;

import org.hibernate.ConnectionReleaseMode;
import org.hibernate.HibernateException;
import org.hibernate.Interceptor;
import org.hibernate.MappingException;
import org.hibernate.StatelessSession;
import org.hibernate.cache.QueryCache;
import org.hibernate.cache.Region;
import org.hibernate.cache.UpdateTimestampsCache;
import org.hibernate.cfg.Settings;
import org.hibernate.classic.Session;
import org.hibernate.connection.ConnectionProvider;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.function.SQLFunctionRegistry;
import org.hibernate.engine.FilterDefinition;
import org.hibernate.engine.NamedQueryDefinition;
import org.hibernate.engine.NamedSQLQueryDefinition;
import org.hibernate.engine.ResultSetMappingDefinition;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.engine.query.QueryPlanCache;
import org.hibernate.event.EventListeners;
import org.hibernate.exception.SQLExceptionConverter;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.jdbc.BatcherFactory;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.metadata.CollectionMetadata;
import org.hibernate.persister.collection.CollectionPersister;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.proxy.EntityNotFoundDelegate;
import org.hibernate.stat.Statistics;
import org.hibernate.stat.StatisticsImplementor;
import org.hibernate.transaction.TransactionFactory;
import org.hibernate.type.Type;

public class SFImplHandler implements SessionFactoryImplementor {

    /**
     * Hibernate's SessionFactory is Serializable, so the wrapper declares a fixed version id.
     */
    private static final long serialVersionUID = 3275204019187770642L;

    /**
     * The wrapped factory that every non-tuning method forwards to. It is set only by the
     * constructor and never replaced, so each delegating method depends on it being non-null.
     */
    private SessionFactoryImpl sf = null;

    /**
     * Keyed by entity name exactly as passed to addEnhancedEntity. getEntityPersister uses the
     * given string unchanged, so names must match exactly, including case.
     */
    private Map<String, EntityPersister> tunedEntityMap = new HashMap<String, EntityPersister>();

    /**
     * Keyed by collection role, the same string CollectionTypeEnhancer passes in from
     * CollectionType.getRole.
     */
    private Map<String, CollectionPersister> tunedCollectionMap = new HashMap<String, CollectionPersister>();

    public SFImplHandler(SessionFactoryImpl sf) {
        this.sf = sf;
    }

    /**
     * HashMap.put means a second call with the same name replaces the earlier tuned persister.
     */
    public void addEnhancedEntity(String entityName, EntityPersister tunedEntityPersister) {
        tunedEntityMap.put(entityName, tunedEntityPersister);
    }

    /**
     * As with entities, a repeated role replaces the earlier collection persister.
     */
    public void addEnhancedCollection(String role, CollectionPersister tunedCollectionPersister) {
        tunedCollectionMap.put(role, tunedCollectionPersister);
    }

    /**
     * Calls postInstantiate on every registered persister, entities first and then collections.
     * Persisters added after this call are not initialised by it. Calling it again calls
     * postInstantiate again on each persister already present.
     */
    public void doPostInstantiate() {
        Iterator<String> it = tunedEntityMap.keySet().iterator();
        while (it.hasNext()) {
            // Each key comes from the map's own key set, so get returns the stored persister; a
            // null value added for a name would fail here.
            tunedEntityMap.get(it.next()).postInstantiate();
        }
        it = tunedCollectionMap.keySet().iterator();
        while (it.hasNext()) {
            tunedCollectionMap.get(it.next()).postInstantiate();
        }
    }

    /**
     * From here through getReference, every method forwards unchanged to the wrapped factory.
     * Queries, caches, filters, metadata and identifiers therefore behave exactly as they would
     * without tuning.
     */
    @Override
    public Map getAllSecondLevelCacheRegions() {
        return sf.getAllSecondLevelCacheRegions();
    }

    @Override
    public Set getCollectionRolesByEntityParticipant(String entityName) {
        return sf.getCollectionRolesByEntityParticipant(entityName);
    }

    @Override
    public ConnectionProvider getConnectionProvider() {
        return sf.getConnectionProvider();
    }

    @Override
    public Dialect getDialect() {
        return sf.getDialect();
    }

    @Override
    public EntityNotFoundDelegate getEntityNotFoundDelegate() {
        return sf.getEntityNotFoundDelegate();
    }

    @Override
    public IdentifierGenerator getIdentifierGenerator(String entityName) {
        return sf.getIdentifierGenerator(entityName);
    }

    @Override
    public String[] getImplementors(String className) throws MappingException {
        return sf.getImplementors(className);
    }

    @Override
    public String getImportedClassName(String className) {
        return sf.getImportedClassName(className);
    }

    @Override
    public Interceptor getInterceptor() {
        return sf.getInterceptor();
    }

    @Override
    public NamedQueryDefinition getNamedQuery(String queryName) {
        return sf.getNamedQuery(queryName);
    }

    @Override
    public NamedSQLQueryDefinition getNamedSQLQuery(String queryName) {
        return sf.getNamedSQLQuery(queryName);
    }

    @Override
    public QueryCache getQueryCache() {
        return sf.getQueryCache();
    }

    @Override
    public QueryCache getQueryCache(String regionName) throws HibernateException {
        return sf.getQueryCache(regionName);
    }

    @Override
    public QueryPlanCache getQueryPlanCache() {
        return sf.getQueryPlanCache();
    }

    @Override
    public ResultSetMappingDefinition getResultSetMapping(String name) {
        return sf.getResultSetMapping(name);
    }

    @Override
    public String[] getReturnAliases(String queryString) throws HibernateException {
        return sf.getReturnAliases(queryString);
    }

    @Override
    public Type[] getReturnTypes(String queryString) throws HibernateException {
        return sf.getReturnTypes(queryString);
    }

    @Override
    public SQLExceptionConverter getSQLExceptionConverter() {
        return sf.getSQLExceptionConverter();
    }

    @Override
    public Region getSecondLevelCacheRegion(String regionName) {
        return sf.getSecondLevelCacheRegion(regionName);
    }

    @Override
    public Settings getSettings() {
        return sf.getSettings();
    }

    @Override
    public SQLFunctionRegistry getSqlFunctionRegistry() {
        return sf.getSqlFunctionRegistry();
    }

    @Override
    public StatisticsImplementor getStatisticsImplementor() {
        return sf.getStatisticsImplementor();
    }

    @Override
    public TransactionManager getTransactionManager() {
        return sf.getTransactionManager();
    }

    @Override
    public UpdateTimestampsCache getUpdateTimestampsCache() {
        return sf.getUpdateTimestampsCache();
    }

    /**
     * The session is created by the wrapped factory, so it belongs to that factory rather than to
     * this handler; each openSession variant below does the same.
     */
    @Override
    public Session openSession(Connection connection,
            boolean autoClose, boolean flushBeforeCompletion,
            ConnectionReleaseMode connectionReleaseMode)
            throws HibernateException {
        return sf.openSession(connection,autoClose,flushBeforeCompletion,connectionReleaseMode);
    }

    @Override
    public Session openTemporarySession() throws HibernateException {
        return sf.openTemporarySession();
    }

    @Override
    public String getIdentifierPropertyName(String entityName)
            throws MappingException {
        return sf.getIdentifierPropertyName(entityName);
    }

    @Override
    public Type getIdentifierType(String entityName) throws MappingException {
        return sf.getIdentifierType(entityName);
    }

    @Override
    public Type getReferencedPropertyType(String entityName, String propertyName)
            throws MappingException {
        return sf.getReferencedPropertyType(entityName, propertyName);
    }

    /**
     * Closes the wrapped factory itself, which affects every other user of it, not just this
     * handler.
     */
    @Override
    public void close() throws HibernateException {
        sf.close();
    }

    @Override
    public void evict(Class persistentClass) throws HibernateException {
        sf.evict(persistentClass);
    }

    @Override
    public void evict(Class persistentClass, Serializable id)
            throws HibernateException {
        sf.evict(persistentClass,id);
    }

    @Override
    public void evictCollection(String roleName) throws HibernateException {
        sf.evictCollection(roleName);
    }

    @Override
    public void evictCollection(String roleName, Serializable id)
            throws HibernateException {
        sf.evictCollection(roleName,id);
    }

    @Override
    public void evictEntity(String entityName) throws HibernateException {
        sf.evictEntity(entityName);
    }

    @Override
    public void evictEntity(String entityName, Serializable id)
            throws HibernateException {
        sf.evictEntity(entityName,id);
    }

    @Override
    public void evictQueries() throws HibernateException {
        sf.evictQueries();
    }

    @Override
    public void evictQueries(String cacheRegion) throws HibernateException {
        sf.evictQueries(cacheRegion);
    }

    @Override
    public Map getAllClassMetadata() throws HibernateException {
        return sf.getAllClassMetadata();
    }

    @Override
    public Map getAllCollectionMetadata() throws HibernateException {
        return sf.getAllCollectionMetadata();
    }

    /**
     * Returns the wrapped factory's metadata, not entries from tunedEntityMap, even for an entity
     * that has a tuned persister.
     */
    @Override
    public ClassMetadata getClassMetadata(Class persistentClass)
            throws HibernateException {
        return sf.getClassMetadata(persistentClass);
    }

    @Override
    public ClassMetadata getClassMetadata(String entityName)
            throws HibernateException {
        return sf.getClassMetadata(entityName);
    }

    @Override
    public CollectionMetadata getCollectionMetadata(String roleName)
            throws HibernateException {
        return sf.getCollectionMetadata(roleName);
    }

    @Override
    public Session getCurrentSession() throws HibernateException {
        return sf.getCurrentSession();
    }

    @Override
    public Set getDefinedFilterNames() {
        return sf.getDefinedFilterNames();
    }

    @Override
    public FilterDefinition getFilterDefinition(String filterName)
            throws HibernateException {
        return sf.getFilterDefinition(filterName);
    }

    @Override
    public Statistics getStatistics() {
        return sf.getStatistics();
    }

    @Override
    public boolean isClosed() {
        return sf.isClosed();
    }

    @Override
    public Session openSession() throws HibernateException {
        return sf.openSession();
    }

    @Override
    public Session openSession(Connection connection) {
        return sf.openSession(connection);
    }

    @Override
    public Session openSession(Interceptor interceptor)
            throws HibernateException {
        return sf.openSession(interceptor);
    }

    @Override
    public Session openSession(Connection connection, Interceptor interceptor) {
        return sf.openSession(connection,interceptor);
    }

    @Override
    public StatelessSession openStatelessSession() {
        return sf.openStatelessSession();
    }

    @Override
    public StatelessSession openStatelessSession(Connection connection) {
        return sf.openStatelessSession(connection);
    }

    @Override
    public Reference getReference() throws NamingException {
        return sf.getReference();
    }

    /**
     * Tuned persister first, wrapped factory second. After addEnhancedEntity("Order", p), a lookup
     * of "Order" returns p, while "Customer" goes to the wrapped factory and gets its usual
     * answer, including its MappingException for an unknown name.
     */
    @Override
    public EntityPersister getEntityPersister(String entityName)
            throws MappingException {
        EntityPersister enhancedEP = (EntityPersister) tunedEntityMap.get(entityName);
        if (enhancedEP == null) {
            return sf.getEntityPersister(entityName);    
        } else {
            return enhancedEP;
        }
        
    }

    @Override
    public CollectionPersister getCollectionPersister(String role)
            throws MappingException {
        // The same lookup rule as getEntityPersister, applied to collection roles and
        // tunedCollectionMap.
        CollectionPersister enhancedColPer = (CollectionPersister) tunedCollectionMap.get(role);
        if (enhancedColPer == null) {
            return sf.getCollectionPersister(role);
        } else {
            return enhancedColPer;
        }
      
    }

    /**
     * These also forward. Because getBatcherFactory returns the wrapped factory's batcher factory,
     * a MonitorBatchFactory check gives the same answer through the handler as on the factory
     * itself.
     */
    public EventListeners getEventListeners() {
        return sf.getEventListeners();
    }

    public BatcherFactory getBatcherFactory() {
       return sf.getBatcherFactory();
    }

    public TransactionFactory getTransactionFactory() {
        return sf.getTransactionFactory();
    }

    /**
     * Exposes the wrapped factory to callers that need the concrete SessionFactoryImpl rather than
     * the interface.
     */
    public SessionFactoryImpl getSf() {
        return sf;
    }

}
