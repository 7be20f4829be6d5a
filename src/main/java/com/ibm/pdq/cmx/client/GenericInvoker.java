package com.ibm.pdq.cmx.client;

import java.lang.reflect.Method;
import java.sql.Connection;

import javax.transaction.xa.XAResource;

/**
 * This interface is used by proxied classes to invoke real objects according to rules in the Profile.
 *
 */
public interface GenericInvoker {
    /**
     * Invokes a getConnection request against the real underlying datasource Must return a Connection implementation that is
     * also a ConnectionProxy
     */
    Object invokeGetConnection(Method methodCalled, Object[] args, String overrideString) throws Throwable;

    /**
     * Create a proxy for the supplied connection with the given URL.
     * 
     * Must return a Connection implementation that is also a ConnectionProxy.
     */
    Object createConnectionProxy(Connection rawConnection, String overrideString, XAResource rawXAResource) throws Throwable;

    /**
     * Wrap the supplied XAResource so that all data and control can be intercepted and potentially remotely controlled or
     * profiled.
     * 
     * Must return an XAResource that will not do actual work when one of its methods is invoked.
     */
    Object createXAResourceProxy(XAResource rawXAResource) throws Throwable;

}
