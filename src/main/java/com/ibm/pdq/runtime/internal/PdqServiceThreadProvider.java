/*
 * Runs repository, data-factory, redirected-property, capture-helper and XML-parser requests
 * either inline or on a separate service thread, depending on whether the
 * pdq.cmx.controllerDiscoveryInterval property enables threading. executeOnServiceThreadIfNeeded
 * is the entry point: it reuses the provider saved on the ConnectionExecutionHandler, or creates a
 * provider and a thread for it, then blocks until the provider's request field is back at
 * NO_REQUEST. Caller and provider share the request, its parameters and a two-slot result array,
 * with the value in [0] and any Throwable in [1]. They hand off through the service thread's
 * monitor: run sets NO_REQUEST and notifies when a request is done, and request stores a new one
 * and wakes the waiting thread. executeServiceRequest does the actual work on whichever thread is
 * chosen.
 */
package com.ibm.pdq.runtime.internal;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.factory.DataFactory;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class PdqServiceThreadProvider implements Runnable
{
    /**
     * Kinds of work a provider can perform. CLOSE_SERVICE_THREAD only ends the service loop.
     * NO_REQUEST marks an idle provider, and is the value callers wait for.
     */
    public enum ServiceThreadRequest
    {
        LOG_TO_REPOSITORY, DATA_FACTORY_INIT, RESET_CAPTURE_HELPER_STATUS, PROCESS_REDIRECTED_PROPERTIES, GET_DOCUMENT_PARSER_WITH_KEY, SERIALIZE_DOM_IF_ANY, CLOSE_SERVICE_THREAD, NO_REQUEST
    };
    
    /**
     * Shared counter behind getNextThreadName, pre-incremented under the class lock, so the first
     * generated name ends in 1.
     */
    private static int nextThreadNumber_ = 0;
    
    // Service threads are used only when a controller discovery interval other than -2 is configured.
    private static boolean threadsEnabled_;
    static
    {
        // Threading is enabled for any interval other than -2. A missing property counts as -2, so
        // threading stays off. A value such as 5 turns it on. A non-numeric value makes parseInt
        // throw NumberFormatException while the class initializes.
        int discoveryDisabled = Integer.parseInt("-2");
        String interval = DataProperties.getProperty("pdq.cmx.controllerDiscoveryInterval");
        int discoveryInterval = interval != null ? Integer.parseInt(interval) : discoveryDisabled;
        
        if (discoveryInterval == discoveryDisabled)
        {
            threadsEnabled_ = false;
        } 
        else 
        {
            threadsEnabled_ = true;
        }
    }
    
    /**
     * Created lazily by executeOnServiceThreadIfNeeded on the first threaded request, then shared
     * by all providers.
     */
    private static ServiceThreadFactory serviceThreadFactory_ = null;
    
    static ThreadGroup loadOfNewPropertiesAndXmlThreadPoolThreadGroup = null;
    
    private static Logger logger__ = Log.getClientOptimizerLogger();
    
    /**
     * Taken when the provider is constructed. Used only to report, in milliseconds, how long the
     * service thread lived once run ends.
     */
    private long serviceThreadStartTime_ = System.currentTimeMillis();
    
    /**
     * Set by run to the thread executing it, so it is null until run starts. Its monitor is the
     * lock for the whole request/response handshake, and executeOnServiceThreadIfNeeded also waits
     * on it.
     */
    private Thread serviceThread_;
    
    /**
     * Current request. The caller sets it to a real request, and only run resets it to NO_REQUEST.
     * Callers poll it under the thread's monitor to tell when a request has finished.
     */
    private ServiceThreadRequest stRequest_;
    
    private ConnectionExecutionHandler connHandler_;
    
    /**
     * Caller-owned two-slot array. run writes the request's result to [0] and any Throwable to
     * [1].
     */
    private Object[] returnObjects_;
    
    /**
     * When true, run keeps the thread alive after a request and waits for the next one. When
     * false, run returns once the request is done.
     */
    private boolean saveServiceThread_;
    
    private Object[] parms_;
    
    /**
     * Stores the first request. The thread started on this provider executes it as soon as run
     * begins, without needing a notify.
     */
    public PdqServiceThreadProvider(ServiceThreadRequest stRequest, ConnectionExecutionHandler connHandler,
            Object[] returnObjects, boolean saveServiceThread, Object... parms)
    {
        this.connHandler_ = connHandler;
        this.returnObjects_ = returnObjects;
        this.saveServiceThread_ = saveServiceThread;
        this.parms_ = parms;
        this.stRequest_ = stRequest;
    }
    
    /**
     * Hands a new request to a service thread that is idle in run's inner wait loop. It must be
     * called only after run has started, because it synchronizes on serviceThread_. The notify
     * wakes run, which sees the request is no longer NO_REQUEST and loops back to execute it.
     */
    public void request(ServiceThreadRequest stRequest, Object[] returnObjects, boolean saveServiceThread, Object... parms)
    {
        this.returnObjects_ = returnObjects;
        this.saveServiceThread_ = saveServiceThread;
        this.parms_ = parms;
        this.stRequest_ = stRequest;
        
        synchronized (this.serviceThread_)
        {
            this.serviceThread_.notify();
        }
        
    }
    
    /**
     * Service loop: execute the current request, record its value or Throwable, reset to
     * NO_REQUEST and notify the waiting caller. Then either block for the next request or exit,
     * depending on saveServiceThread_.
     */
    public void run()
    {
        this.serviceThread_ = Thread.currentThread();
        
        // Set values to null so if we receive a CLOSE_SERVICE THREAD request
        // we will not leave the wrong returnObjects.
        if (this.returnObjects_ != null)
            this.returnObjects_[0] = this.returnObjects_[1] = null;
        
        do
        {
            try
            {
                
                // Closing executes nothing. Clearing the save flag makes the outer loop end once
                // NO_REQUEST is set below.
                if (this.stRequest_ == ServiceThreadRequest.CLOSE_SERVICE_THREAD)
                {
                    this.saveServiceThread_ = false;
                } else
                {
                    if (connHandler_ != null && connHandler_.driverTraceOn_)
                    {
                        connHandler_.driverLogWriter_.println(connHandler_.buildDriverTraceHeader(connHandler_, "Repository: run")
                                + " [Thread:" + Thread.currentThread().getName() + "]" + " execute of "
                                + this.stRequest_.toString());
                    }
                    // The result goes to slot 0. Any Throwable, including a ClassCastException
                    // from parameters of the wrong type, is caught below and stored in slot 1
                    // instead.
                    this.returnObjects_[0] = executeServiceRequest(this.stRequest_, connHandler_, this.parms_);
                }
            } catch (Throwable t)
            {
                if (connHandler_ != null && connHandler_.driverTraceOn_)
                {
                    connHandler_.driverLogWriter_.println(connHandler_.buildDriverTraceHeader(connHandler_, "Repository: run")
                            + " [Thread:" + Thread.currentThread().getName() + "]" + " Throwable during execute of "
                            + this.stRequest_.toString() + "\n" + t.toString());
                }
                // With no result array the Throwable is only traced, and is not passed back.
                if (this.returnObjects_ != null)
                    this.returnObjects_[1] = t;
            } finally
            {
                // Reset the stRequest, because we are now waiting for the next request.
                synchronized (this.serviceThread_)
                {
                    if (connHandler_ != null && connHandler_.driverTraceOn_)
                    {
                        connHandler_.driverLogWriter_.println(connHandler_.buildDriverTraceHeader(connHandler_, "Repository: run")
                                + " [Thread:" + Thread.currentThread().getName() + "]"
                                + " Finished execute of request, now setting to NO_REQUEST");
                    }
                    // Setting NO_REQUEST and calling notifyAll under the same monitor as the
                    // caller's wait loop means the caller either sees NO_REQUEST before it waits
                    // or is woken by this notify, so completion cannot be missed.
                    this.stRequest_ = ServiceThreadRequest.NO_REQUEST;
                    
                    // Notify everyone we are done with the service request
                    this.serviceThread_.notifyAll();
                }
                
                // A saved thread parks here holding the monitor, releasing it only while in
                // wait(), until request stores a new request.
                if (this.saveServiceThread_)
                {

                    // Surround the wait by a synchronize on the service thread
                    synchronized (this.serviceThread_)
                    {
                        do
                        {
                            // Wait again for a new request if we were not asked to stop.
                            try
                            {
                                if (connHandler_ != null && connHandler_.driverTraceOn_)
                                {
                                    connHandler_.driverLogWriter_.println(connHandler_.buildDriverTraceHeader(connHandler_,
                                            "Repository: run")
                                            + " [Thread:"
                                            + Thread.currentThread().getName() + "]" + " Waiting for new Request");
                                }
                                // Tests before each wait, under the lock, for a request made
                                // since NO_REQUEST was set (its notify came before the wait);
                                // loops while NO_REQUEST to ignore spurious wakeups.
                                if (this.stRequest_ == ServiceThreadRequest.NO_REQUEST)
                                    this.serviceThread_.wait();
                            } catch (InterruptedException e)
                            {
                                // Keep waiting until a new request arrives.
                            }
                        } while (this.stRequest_ == ServiceThreadRequest.NO_REQUEST);
                    }
                }
            }
        } while (this.saveServiceThread_ || stRequest_ != ServiceThreadRequest.NO_REQUEST);
        
        // Reached after a close request or any unsaved request. The thread then ends, and
        // executeOnServiceThreadIfNeeded has already dropped or will drop this provider from the
        // connection handler.
        if (connHandler_ != null && connHandler_.driverTraceOn_)
        {
            connHandler_.driverLogWriter_
                    .println(connHandler_.buildDriverTraceHeader(connHandler_, "Repository: run") + " [Thread:"
                            + Thread.currentThread().getName() + "]" + " Closing this service thread, active for "
                            + (System.currentTimeMillis() - this.serviceThreadStartTime_) + " milliseconds");
        }
        
        if (logger__.isLoggable(Level.CONFIG))
        {
            DataLogger.logConfigHighVis(logger__, null, "", "[Thread:" + Thread.currentThread().getName() + "]"
                    + "[PdqServiceThreadProvider.run] Repository: Closing this service thread, active for "
                    + (System.currentTimeMillis() - this.serviceThreadStartTime_) + " milliseconds", false);
        }
        
    }
    
    /**
     * Runs stRequest and returns the two-slot result array, with the value in [0] and a Throwable
     * in [1]. Nothing is thrown to the caller except the runtime exception for a failing
     * createConnInfo. The request runs inline when threading is disabled or the current thread's
     * name already starts with pdqServiceThread; otherwise it runs on the connection's service
     * thread, created if needed, while this thread blocks.
     */
    public static Object[] executeOnServiceThreadIfNeeded(ServiceThreadRequest stRequest, ConnectionExecutionHandler connHandler,
            boolean saveServiceThread, Object... parms)
    {
        Thread serviceThread = null;
        PdqServiceThreadProvider serviceThreadProvider = null;
        // Slot 1 starts null, so a non-null slot 1 on return means the request failed.
        Object[] returnObjects = new Object[2];
        returnObjects[1] = null;
        
        // If threading has been turned on and we are not already a pdqServiceThread
        // then we switch to a pdqServiceThread. If we are already on a pdqServiceThread
        // then we do not do another.
        if (isThreadingEnabled() && !Thread.currentThread().getName().startsWith("pdqServiceThread"))
        {
            // The handler's physical-connection state is saved and cleared before the request is
            // handed over. The finally block restores both values whatever the outcome. A failure
            // in createConnInfo throws before anything is cleared, so nothing needs restoring.
            boolean saveHasPhysicalConnection = false;
            Connection savePhysicalConnection = null;
            if (connHandler != null)
            {
                try
                {
                    connHandler.createConnInfo();
                } catch (SQLException e)
                {
                    throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, e.getLocalizedMessage(), e,
                            11071);
                }
                saveHasPhysicalConnection = connHandler.isHasPhysicalConnection();
                savePhysicalConnection = connHandler.getPhysicalConnection();
                connHandler.setHasPhysicalConnection(false);
                connHandler.setPhysicalConnection(null);
            }
            
            try
            {
                
                // Lazily create the shared service thread factory.
                if (serviceThreadFactory_ == null)
                    serviceThreadFactory_ = new ServiceThreadFactory();
                
                // Now check to see if this connection has already created a pdqServiceThread thread.
                // If so we will just make a new request and then wait for it to complete.
                if (connHandler != null)
                    serviceThreadProvider = connHandler.getServiceThreadProvider();
                
                // No saved provider, or no handler: a new provider carries the request in its
                // constructor, and the new thread executes it when started.
                if (serviceThreadProvider == null)
                {
                    serviceThreadProvider = new PdqServiceThreadProvider(stRequest, connHandler, returnObjects, saveServiceThread,
                            parms);
                    
                    serviceThread = serviceThreadFactory_.newThread(serviceThreadProvider);
                    if (logger__.isLoggable(Level.CONFIG))
                    {
                        DataLogger.logConfigHighVis(logger__, null, "", DataLogger.getShortName(connHandler) + " [Thread:"
                                + Thread.currentThread().getName() + "]" + "[executeOnServiceThreadIfNeeded]"
                                + " Created new service thread - " + serviceThread.getName() + ", execute of "
                                + stRequest.toString(), false);
                    }
                    if (connHandler != null && connHandler.driverTraceOn_)
                    {
                        connHandler.driverLogWriter_.println(connHandler.buildDriverTraceHeader(connHandler,
                                "Repository: executeOnServiceThreadIfNeeded") + " [Thread:"
                                + Thread.currentThread().getName() + "]" + " Created new service thread - "
                                + serviceThread.getName() + ", execute of " + stRequest.toString());
                    }
                    serviceThread.start();
                } else
                {
                    // Reusing a saved provider: its thread is idle in run's wait loop, and request
                    // wakes it with the new work.
                    serviceThread = serviceThreadProvider.serviceThread_;
                    if (logger__.isLoggable(Level.CONFIG))
                    {
                        DataLogger.logConfigHighVis(logger__, null, "", DataLogger.getShortName(connHandler) + " [Thread:"
                                + Thread.currentThread().getName() + "]" + "[executeOnServiceThreadIfNeeded]"
                                + " Use existing service thread - " + serviceThread.getName() + ", execute of "
                                + stRequest.toString(), false);
                    }
                    if (connHandler != null && connHandler.driverTraceOn_)
                    {
                        connHandler.driverLogWriter_.println(connHandler.buildDriverTraceHeader(connHandler,
                                "Repository: executeOnServiceThreadIfNeeded") + " [Thread:"
                                + Thread.currentThread().getName() + "]" + " Use existing service thread - "
                                + serviceThread.getName() + ", execute of " + stRequest.toString());
                    }
                    serviceThreadProvider.request(stRequest, returnObjects, saveServiceThread, parms);
                }
                
                // Check if the request has been completed, notice we set request to NO_REQUEST (only) in the
                // service thread. We do not want to interrupt an active thread until it has set NO_REQUEST.
                synchronized (serviceThread)
                {
                    // Wait until run has reset the request to NO_REQUEST. For a new thread the
                    // field already holds stRequest from the constructor, so even if the thread
                    // has not started yet, this loop waits rather than returning early. waitCount
                    // only feeds the trace line, e.g. 1 when a single notify ended the wait.
                    int waitCount = 0;
                    while (serviceThreadProvider.getStRequest_() != ServiceThreadRequest.NO_REQUEST)
                    {
                        try
                        {
                            waitCount++;
                            serviceThread.wait();
                        } catch (InterruptedException e)
                        {
                            // Keep waiting until the request has been completed.
                        }
                    }
                    if (connHandler != null && connHandler.driverTraceOn_)
                    {
                        connHandler.driverLogWriter_.println(connHandler.buildDriverTraceHeader(connHandler,
                                "Repository: executeOnServiceThreadIfNeeded") + " [Thread:"
                                + Thread.currentThread().getName() + "]" + " Returned from Service Thread - "
                                + serviceThread.getName() + ", waited " + waitCount + " times, execute of "
                                + stRequest.toString());
                    }
                }
                // The provider is kept only for a saved, non-close request. Otherwise the handler
                // forgets it, matching run, which exits in exactly those cases, and the next
                // threaded request starts a fresh thread.
                if (connHandler != null)
                {
                    // Decide if we need to save the newThread provider or not.
                    // If the request is to close the thread then, well, we need to close it.
                    if (stRequest == PdqServiceThreadProvider.ServiceThreadRequest.CLOSE_SERVICE_THREAD || !saveServiceThread)
                    {

                        // This will create a new service thread next time someone wants to do processing on a service thread.
                        connHandler.setServiceThreadProvider(null);
                    } else
                    {
                        if (logger__.isLoggable(Level.CONFIG))
                        {
                            DataLogger.logConfigHighVis(logger__, null, "", DataLogger.getShortName(connHandler) + " [Thread:"
                                    + Thread.currentThread().getName() + "]" + "[executeOnServiceThreadIfNeeded]"
                                    + " Save service thread - " + serviceThread.getName(), false);
                        }
                        connHandler.setServiceThreadProvider(serviceThreadProvider);
                    }
                }
                // The service thread's trace shows only frames on that thread. Its frames come
                // first, followed by this thread's frames, so a 3-frame service trace and a
                // 5-frame caller trace become 8 frames.
                if (returnObjects[1] != null)
                {
                    // Append the caller's stack to the stack trace of the Throwable from the service thread.
                    StackTraceElement[] serviceThreadStackTrace = ((Throwable) returnObjects[1]).getStackTrace();
                    StackTraceElement[] callerStackTrace = Thread.currentThread().getStackTrace();
                    StackTraceElement[] completeStackTrace = new StackTraceElement[serviceThreadStackTrace.length
                            + callerStackTrace.length];
                    System.arraycopy(serviceThreadStackTrace, 0, completeStackTrace, 0, serviceThreadStackTrace.length);
                    System.arraycopy(callerStackTrace, 0, completeStackTrace, serviceThreadStackTrace.length,
                            callerStackTrace.length);
                    ((Throwable) returnObjects[1]).setStackTrace(completeStackTrace);
                    // Also log this Throwable on the current thread.
                    if (logger__.isLoggable(Level.CONFIG))
                    {
                        DataLogger.logConfigHighVis(logger__, null, "", DataLogger.getShortName(connHandler) + " [Thread:"
                                + Thread.currentThread().getName() + "]" + "[executeOnServiceThreadIfNeeded]"
                                + " Exception on service thread - " + (Throwable) returnObjects[1], false);
                    }
                    
                }
                // The finally block still runs after this return and restores the handler's
                // connection fields.
                return returnObjects;
            } finally
            {
                if (connHandler != null)
                {
                    connHandler.setHasPhysicalConnection(saveHasPhysicalConnection);
                    connHandler.setPhysicalConnection(savePhysicalConnection);
                }
            }
            
        } else
        {
            // Inline path, used when threading is off or when already on a pdqServiceThread
            // thread, which avoids handing work to yet another thread. Failures are captured in
            // slot 1, just as on the service thread.
            try
            {
                if (logger__.isLoggable(Level.CONFIG))
                {
                    DataLogger.logConfigHighVis(logger__, null, "", DataLogger.getShortName(connHandler) + " [Thread:"
                            + Thread.currentThread().getName() + "]" + "[executeOnServiceThreadIfNeeded]"
                            + " Direct execute of " + stRequest.toString(), false);
                }
                returnObjects[0] = executeServiceRequest(stRequest, connHandler, parms);
            } catch (Throwable t)
            {
                returnObjects[1] = t;
            }
            return returnObjects;
            
        }
    }
    
    /**
     * Performs the request on the current thread. Only GET_DOCUMENT_PARSER_WITH_KEY and
     * PROCESS_REDIRECTED_PROPERTIES produce a value; every other case, including
     * CLOSE_SERVICE_THREAD and NO_REQUEST, returns null. Each case casts parms by position, so
     * callers must pass them in the order used below.
     */
    protected static Object executeServiceRequest(ServiceThreadRequest stRequest, ConnectionExecutionHandler connHandler,
            Object... parms) throws Throwable
    {
        Object retVal = null;
        switch (stRequest)
        {
            // The new list is passed to logToRepository, and nothing from it is returned.
            case LOG_TO_REPOSITORY:
                ArrayList<LogRecord> list = new ArrayList<LogRecord>();
                CentralStore.logToRepository((CentralStoreKey) parms[0], list);
                break;
            case DATA_FACTORY_INIT:
                DataFactory.processRepositoryDataFactoryX((CentralStoreKey) parms[0]);
                break;
            case GET_DOCUMENT_PARSER_WITH_KEY:
                retVal = ((XmlFileHelper) parms[0]).getDocumentParserX((CentralStoreKey) parms[1]);
                break;
            case PROCESS_REDIRECTED_PROPERTIES:
                // The only case that needs connHandler. It expects a ClassLoader, Properties,
                // String and CentralStoreKey in parms 0 to 3.
                retVal = connHandler.processRedirectedPropertiesX((ClassLoader) parms[0], (Properties) parms[1],
                        (String) parms[2], (CentralStoreKey) parms[3]);
                break;
            case RESET_CAPTURE_HELPER_STATUS:
                ((StaticProfileCaptureHelper) parms[0]).resetCaptureHelperStatesX(connHandler);
                break;
            case SERIALIZE_DOM_IF_ANY:
                ((StaticProfileCaptureHelper) parms[0]).serializeDOMIfAnyX();
                break;
            default:
                break;
        }
        return retVal;
    }
    
    /**
     * Synchronized so concurrent callers never get the same number. For example,
     * getNextThreadName("X") returns pdqServiceThreadX1 on the first call. The shared prefix is
     * what executeOnServiceThreadIfNeeded checks to run inline on such threads.
     */
    public static synchronized String getNextThreadName(String appendName)
    {
        return "pdqServiceThread" + appendName + ++nextThreadNumber_;
    }
    
    /**
     * Fixed when the class initializes, from the controller discovery interval property.
     */
    public static boolean isThreadingEnabled()
    {
        return threadsEnabled_;
    }
    
    /**
     * @return the stRequest_
     */
    public ServiceThreadRequest getStRequest_()
    {
        // Read by waiting callers under the service thread's monitor to detect completion.
        return stRequest_;
    }
}
