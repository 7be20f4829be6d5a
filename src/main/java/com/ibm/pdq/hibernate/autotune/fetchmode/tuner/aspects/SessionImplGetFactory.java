/*
 * Returns the tuned session factory held by a session's MonitorBatcher, or null when tuning does
 * not apply. The original factory's batcher factory must be a MonitorBatchFactory with optimize
 * mode on. The session's jdbcContext field must also be readable and non-null. The reflective
 * Field for jdbcContext is looked up once in the static block and shared by every call.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher;

import java.lang.reflect.Field;

import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.impl.AbstractSessionImpl;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.impl.SessionImpl;
import org.hibernate.jdbc.BatcherFactory;
import org.hibernate.jdbc.JDBCContext;

public class SessionImplGetFactory {
    
    private static Field jdbcContextField = null;

    
    static {
        try {
            // The field is looked up on SessionImpl, so getTunedSFImpl can read it only from
            // SessionImpl instances.
            jdbcContextField = SessionImpl.class.getDeclaredField("jdbcContext");
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        
        jdbcContextField.setAccessible(true);
    }
        
    public static SessionFactoryImplementor getTunedSFImpl(SessionFactoryImpl orig, AbstractSessionImpl sessionImpl){
        
        
        
        BatcherFactory batcherFactory = orig.getBatcherFactory();
    
        
        if (! (batcherFactory instanceof MonitorBatchFactory)) {
            return null;
        }

        if (!((MonitorBatchFactory)batcherFactory).getAutoTuneSettings().isOptimizeModeOn()) {
            return null;
        }

        JDBCContext jdbcContext = null;
        try {
            // Access failures are swallowed and leave jdbcContext null. That includes an
            // AbstractSessionImpl that is not a SessionImpl, whose get throws
            // IllegalArgumentException. The method then returns null below.
            jdbcContext = (JDBCContext)jdbcContextField.get(sessionImpl);
        } catch (IllegalArgumentException  e) {
            //Ignore
        } catch (IllegalAccessException e) {
            //Ignore
        }
        if (jdbcContext == null) {

            return null;
        }
        
       // Assumes the connection manager's batcher is a MonitorBatcher; the tuned factory comes
       // from that batcher.
       MonitorBatcher mBatcher = (MonitorBatcher)jdbcContext.getConnectionManager().getBatcher();
       return mBatcher.getTunerSFImpl(); 
    }
    
    public void noOp() {
        
    }
}
