/*
 * Carries one intercepted method call: its class and method names, the session and entity IDs as
 * ints, and the Hibernate SessionFactory. All of these are fixed by the constructor and exposed
 * only through getters.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger;

import org.hibernate.SessionFactory;

public class InterceptedMethod {
    private String className;
    private String methodName;
    private int sessionId;
    private int entityId;
    /**
     * Held by reference to the factory passed in.
     */
    private SessionFactory sessionFactory;

    public InterceptedMethod(String className, String methodName, int sessionId, int entityId, SessionFactory sessionFactory) {
        this.className = className;
        this.methodName = methodName;
        this.sessionId = sessionId;
        this.entityId = entityId;
        this.sessionFactory = sessionFactory;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public int getEntityId() {
        return entityId;
    }
    
    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    public int getSessionId() {
        return sessionId;
    }
}
