/*
 * Runs before a Loader prepares its query and may change the loader's persisters or record how the
 * loaded entities relate. Work happens only for stateful sessions whose factory's batcher factory
 * is a MonitorBatchFactory, which also supplies the AutoTuneSettings. In optimize mode, an HQL
 * QueryLoader gets the session's tuned entity persisters, written into the caller's loadable
 * array, and tuned collection persisters, written into the loader's private array. In monitor
 * mode, a QueryRelationship is built and added to QueryCollectorImpl for the session: outer-join
 * loaders take their relationship list from MergeOuterJoin, and HQL loaders build theirs by
 * walking the from clause. Reflective Field handles are resolved once in the static initializer
 * and shared by every call.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.QueryCollectorImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.QueryRelationship;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.Relationship;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.Tuner;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects.SFImplHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.hql.ast.QueryTranslatorImpl;
import org.hibernate.hql.ast.tree.AbstractRestrictableStatement;
import org.hibernate.hql.ast.tree.FromClause;
import org.hibernate.hql.ast.tree.FromElement;
import org.hibernate.hql.ast.tree.QueryNode;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.impl.SessionImpl;
import org.hibernate.impl.StatelessSessionImpl;
import org.hibernate.jdbc.BatcherFactory;
import org.hibernate.loader.Loader;
import org.hibernate.loader.OuterJoinLoader;
import org.hibernate.loader.collection.BasicCollectionLoader;
import org.hibernate.loader.collection.OneToManyLoader;
import org.hibernate.loader.collection.SubselectCollectionLoader;
import org.hibernate.loader.collection.SubselectOneToManyLoader;
import org.hibernate.loader.criteria.CriteriaLoader;
import org.hibernate.loader.custom.CustomLoader;
import org.hibernate.loader.entity.CascadeEntityLoader;
import org.hibernate.loader.entity.CollectionElementLoader;
import org.hibernate.loader.entity.EntityLoader;
import org.hibernate.loader.hql.QueryLoader;
import org.hibernate.persister.collection.BasicCollectionPersister;
import org.hibernate.persister.collection.CollectionPersister;
import org.hibernate.persister.collection.OneToManyPersister;
import org.hibernate.persister.collection.QueryableCollection;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.persister.entity.Loadable;
import org.slf4j.Logger;

/**
 * Hook called when a Loader prepares its query.
 * 
 * <code>
 * arg0: SessionImplementor (the session the query is prepared in) <p>
 * arg1: Loader <p>
 * arg2: Loadable[] (the entity persisters of the loader) <p>
 * </code>
 * <br/>
 * In optimize mode, the persisters of an HQL QueryLoader are replaced with the tuned ones.
 * In monitor mode, the relationships between the loaded entities and their parents are
 * recorded in the QueryCollectorImpl for the session.
 *
 */

public class LoaderPrepareQuery {
	
	
	//fetch flag field of FromElement
	private static Field fetch=null;
	
	//stores the query translator from QueryLoader
	private static Field queryTranslator=null;
	
	//retrieves the queryNode object from  QueryTranslator
	private static Field sqlAst=null;
	
	//retrieve fromClause from AbstractRestrictableStatement
	private static Field fromClause=null;
	
	//retrieve the from elements of FromClause
	private static Field fromElements=null;
	
	//collection persisters field of QueryLoader
	private static Field collectionPersisters=null;
	
	static {
		// The lookups run in order, so if one fails the exception is printed and that handle and
		// every later one stay null.
		try {
			 fetch=FromElement.class.getDeclaredField("fetch");
			 fetch.setAccessible(true);
			 queryTranslator=QueryLoader.class.getDeclaredField("queryTranslator");
			 queryTranslator.setAccessible(true);
			 sqlAst=QueryTranslatorImpl.class.getDeclaredField("sqlAst");
			 sqlAst.setAccessible(true);
			 fromClause=AbstractRestrictableStatement.class.getDeclaredField("fromClause");
			 fromClause.setAccessible(true);
			 fromElements=FromClause.class.getDeclaredField("fromElements");
			 fromElements.setAccessible(true);
			 collectionPersisters=QueryLoader.class.getDeclaredField("collectionPersisters");
			 collectionPersisters.setAccessible(true);
			 
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private final static Logger logger=LoggerFactoryImpl.getLogger();
	public static void instrumentLoaderPrepareQuery(SessionImplementor sessionImplementor,Loader loader,Loadable[] loadable){
		
		// Stateless sessions are skipped before the cast to Session and SessionImplementor below.
		if (sessionImplementor instanceof StatelessSessionImpl) {
			return;
		}
		
		Session session = (Session) sessionImplementor;
		BatcherFactory batFact = ((SessionFactoryImpl) session.getSessionFactory()).getBatcherFactory();
		if(!( batFact instanceof MonitorBatchFactory )){
			return ;
		}
		
		AutoTuneSettings autoTuneSettings= ((MonitorBatchFactory)batFact).getAutoTuneSettings();
		
		// This step runs before the monitor-mode check, so both modes can act on one call.
		// Elements are replaced in the caller's loadable array, so the monitor step below and the
		// caller see the tuned persisters.
		if(autoTuneSettings.isOptimizeModeOn() && loader instanceof QueryLoader){
			QueryLoader ql=(QueryLoader)loader;
			for (int i = 0; i < loadable.length; i++) {
				// A null result keeps the original persister for that entity.
				EntityPersister tunedEp = Tuner.getTuner().getSessionTunedEntityPersister(session,
						loadable[i].getEntityName());
				if (tunedEp != null) {
					// use the session's tuned entity persister instead
					loadable[i] = (Loadable) tunedEp;
				}
			}
			
			try{
			SessionFactory sessionFactory = ((SessionImpl) session).getFactory();
			// Tuned collection persisters come only from an SFImplHandler factory, looked up by
			// collection role.
			if (sessionFactory instanceof SFImplHandler) {
				
				SFImplHandler sfImpl = (SFImplHandler) sessionFactory;
			
				// The loader's own private array is read and then written in place, so the loader
				// itself uses the replacements.
				QueryableCollection[] collPersisterList = 
						(QueryableCollection[]) collectionPersisters.get(ql);
				if (collPersisterList != null) {

					for (int i = 0; i < collPersisterList.length; i++) {
						if (collPersisterList[i] instanceof CollectionPersister) {
							CollectionPersister cp = (CollectionPersister) collPersisterList[i];
							String role = cp.getRole();
							CollectionPersister tunedcp = sfImpl.getCollectionPersister(role);
							if (tunedcp != null) {
								// Only OneToManyPersister and BasicCollectionPersister
								// replacements are stored. A tuned persister of any other type
								// leaves the original in place.
								if (tunedcp instanceof OneToManyPersister) {
									OneToManyPersister oToMPersister = ((OneToManyPersister) tunedcp);
									((Object[]) collPersisterList)[i] = oToMPersister;
								} else if (tunedcp instanceof BasicCollectionPersister) {
									BasicCollectionPersister bcp = ((BasicCollectionPersister) tunedcp);
									((Object[]) collPersisterList)[i] = bcp;
								} 
							}
						}
					}
				}
			}
			}catch(Exception e){
				// Any failure in the collection swap is printed, and the method still goes on to
				// the monitor step.
				e.printStackTrace();
			}
		}
		if(!autoTuneSettings.isMonitorModeOn())
		{
			return ;
		}
		else if(loader instanceof EntityLoader || loader instanceof CriteriaLoader 
						|| loader instanceof OneToManyLoader ||
						loader instanceof CascadeEntityLoader || loader instanceof BasicCollectionLoader
						|| loader instanceof CollectionElementLoader){
			//Entity, criteria and collection loaders: the relationships come from MergeOuterJoin.
			//The subselect flag is only set for subselect collection loaders.
			QueryCollectorImpl.getQueryCollectorImpl().setSubselectLoadableQuery(session,false);
			List<Relationship> relationshipList= new ArrayList<Relationship>() ;
			OuterJoinLoader el=(OuterJoinLoader) loader;
			// The key is the loadable array itself. Java arrays use identity equality, so only the
			// same array instance that MergeOuterJoin stored will match.
			relationshipList=MergeOuterJoin.objectNavigationRelationShip.get(loadable);
			String mainParent=QueryCollectorImpl.getQueryCollectorImpl()
					  					.getMainParent(session);
			// A missing list is only logged. The QueryRelationship is still built and recorded
			// with a null list.
			if(relationshipList == null){
				logger.warn(loader+" is not handled in MergeOuterJoin class");
			}
			QueryRelationship QRelationship=new QueryRelationship(relationshipList,mainParent);
			// The flag was reset to false above, so a value left by an earlier query in the same
			// session does not carry over.
			if(loader instanceof SubselectCollectionLoader || loader instanceof SubselectOneToManyLoader){
				QueryCollectorImpl.getQueryCollectorImpl().setSubselectLoadableQuery(session,true);
			}
			QRelationship.setOjl(el);                                                             
			QRelationship.setLoaders(loadable);
			QueryCollectorImpl.getQueryCollectorImpl().
				               addPrepQueryEntityRelation(session, QRelationship);
			
		}
		else if(loader instanceof QueryLoader){
	
			try{
				List<Relationship> relationshipList=new ArrayList<Relationship>();
				
				QueryLoader ql=(QueryLoader)loader;
				// The relationships are read from the HQL AST through the private fields:
				// translator, then sqlAst, then fromClause, then its set of from elements.
				Loadable[] loading=((QueryLoader)loader).getEntityPersisters();
			
				QueryTranslatorImpl MonitorQueryTranImpl=(QueryTranslatorImpl)queryTranslator.get(ql);
				
				QueryNode queryNode=(QueryNode)sqlAst.get(MonitorQueryTranImpl);
				FromClause fromclause=(FromClause)fromClause.get(queryNode);
				HashSet<FromElement> fromElementsHashSet=(HashSet<FromElement>)fromElements.get(fromclause);
				Iterator<FromElement> it=fromElementsHashSet.iterator();
	
				while(it.hasNext()){
					
					FromElement fromElement =(FromElement)it.next();
					String className=fromElement.getClassName();
					fetch.getBoolean(fromElement);
					String classname=null;
						
					if(fromElement != null){
						// The origin is the from element this one is joined from. For example,
						// with "from Order o join fetch o.items", the items element pairs Item
						// with Order. The Order element has no origin, so it is paired with the
						// session's main parent.
						FromElement fromelement=(FromElement)fromElement.getOrigin();
						
						if(fromelement != null){
							classname=fromelement.getClassName();
						}
					}
					// The main parent is the class name that InitializeEntity stored for the
					// session. That value may itself be null.
					if(classname == null){
						classname=QueryCollectorImpl.getQueryCollectorImpl().getMainParent(session);
					}
					Relationship relationship=new Relationship(className,classname);
						
					relationshipList.add(relationship);
				}
				
				// Parents are already resolved for each element, so no main parent is passed. The
				// loader's own getEntityPersisters result is attached, not the loadable argument.
				QueryRelationship qRelationship=new QueryRelationship(relationshipList,null);
				qRelationship.setQl(ql);
				qRelationship.setLoaders(loading);
				QueryCollectorImpl.getQueryCollectorImpl()
				                 .addPrepQueryEntityRelation(session, qRelationship);
				
			}catch(IllegalArgumentException e){
				// Only these two reflection exceptions are caught here. Other runtime exceptions,
				// such as a ClassCastException from the casts above, reach the caller.
				e.printStackTrace();
			} catch (IllegalAccessException e) {
			e.printStackTrace();
			}	
		}
		else if(loader instanceof CustomLoader){
    			// Custom loaders are only logged, and no relationship is recorded for them.
    			CustomLoader customLoader=(CustomLoader)loader;
    			logger.warn("CustomLoader needs to be handled. "+customLoader);
		}
		else{
			// The RuntimeException only carries a stack trace into the log. It is not thrown, so
			// the query goes ahead with nothing recorded.
			String errorMessage="LoaderProxy unhandled Loader type";
			RuntimeException r= new RuntimeException(errorMessage);
			logger.warn(errorMessage,r);
		}
	
}
}
