/*
 * Redirects a Hibernate criteria join walker, as it is constructed, to a tuned session factory and
 * tuned entity persister, so the criteria query uses tuned fetch modes. instrumentConstructor
 * leaves the walker untouched unless several conditions hold. The session must be non-null and not
 * stateless, and its batcher factory must be a MonitorBatchFactory in optimize mode. Tuner must
 * also hold an SFImplHandler for the session's batcher key. When they hold, it rewrites the
 * criteria's fetch-mode map from the tuned persister's properties and then sets the walker's
 * factory and persister fields. The three reflective Fields are resolved once in the static block.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.Tuner;

import java.lang.reflect.Field;
import java.util.Map;

import org.hibernate.MappingException;
import org.hibernate.Session;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.impl.CriteriaImpl;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.impl.SessionImpl;
import org.hibernate.impl.StatelessSessionImpl;
import org.hibernate.jdbc.BatcherFactory;
import org.hibernate.loader.AbstractEntityJoinWalker;
import org.hibernate.loader.JoinWalker;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.persister.entity.OuterJoinLoadable;
import org.hibernate.tuple.StandardProperty;

public class CriteriaJoinWalker {
    private static Field factoryField=null;
    private static Field persisterField=null;
    /**
     * Reads the criteria's map of path names to fetch modes; only keys already present in it are
     * rewritten.
     */
    private static Field fetchModeListfield=null;

    static {

        try {
            factoryField = JoinWalker.class.getDeclaredField("factory");
            factoryField.setAccessible(true);
            persisterField = AbstractEntityJoinWalker.class.getDeclaredField("persister");
            persisterField.setAccessible(true);
            fetchModeListfield=CriteriaImpl.class.getDeclaredField("fetchModes");
            fetchModeListfield.setAccessible(true);
          } catch (Exception e) {
              e.printStackTrace();
          }
        }

    public static void instrumentConstructor(org.hibernate.loader.criteria.CriteriaJoinWalker criteriaJoinWalker, CriteriaImpl criteriaImpl, OuterJoinLoadable persister) {
       if (criteriaImpl.getSession() instanceof StatelessSessionImpl) {
           return;
       }
       Session session = (Session)criteriaImpl.getSession();
       // The instanceof test above is false for null, so a null session reaches this check and
       // returns here.
       if (session == null) {
           return;
       }
       BatcherFactory batcherFactory = ((SessionFactoryImpl)session.getSessionFactory()).getBatcherFactory();
       if (batcherFactory==null) {
           return ;     
       }
           
       if (! (batcherFactory instanceof MonitorBatchFactory)) {
           return;
       }

       AutoTuneSettings autoTuneSettings=((MonitorBatchFactory)((SessionFactoryImpl)session.getSessionFactory()).getBatcherFactory()).getAutoTuneSettings(); 
       if (!autoTuneSettings.isOptimizeModeOn()) {
           return;
       }
       // The key is the session's MonitorBatcher stack-trace string, the same key
       // CollectionTypeEnhancer uses.
       SessionFactoryImplementor tunedSFI=Tuner.getTuner().getSFImplHandler(((MonitorBatcher)((SessionImpl)session).getBatcher()).getSessStackTrace());
       if (tunedSFI == null) {
           return;
       }
     //overwrite the criteria's fetch modes with those of the tuned persister's properties
       try {   
           Map fetchModeList = (Map)fetchModeListfield.get(criteriaImpl);
           String entityName=persister.getEntityName();
          // Looked up by the persister's entity name; when Tuner has no tuned persister, the
          // fetch-mode map is left as the criteria set it.
          EntityPersister tunedEp= Tuner.getTuner().getSessionTunedEntityPersister(session, entityName);
           if (tunedEp != null) {
               StandardProperty[] props=tunedEp.getEntityMetamodel().getProperties();
               for (int i=0;i<props.length;i++) {
                   // Only properties the criteria already names are changed, matched by top-level
                   // property name. If the criteria set "items" and the tuned persister has
                   // "items" and "customer", only "items" takes the tuned mode. A nested path such
                   // as "items.product" is never matched.
                   if (fetchModeList.containsKey(props[i].getName())) {
                       fetchModeList.put(props[i].getName(), props[i].getFetchMode());
                   } 
               }
           }
       } catch (Exception e) {
          e.printStackTrace();
       }
      
       try {
         
           // The walker's factory becomes the tuned handler. Its persister then comes from that
           // handler, which returns the tuned persister if registered and otherwise the original
           // factory's.
           factoryField.set(criteriaJoinWalker, tunedSFI);
           persisterField.set(criteriaJoinWalker, tunedSFI.getEntityPersister(persister.getEntityName()));
       } catch (MappingException e) {
           e.printStackTrace();
       } catch (IllegalArgumentException e) {
          e.printStackTrace();
       } catch (IllegalAccessException e) {
          e.printStackTrace();
       }
    }
}
