package com.ibm.pdq.runtime.internal.proxy;

import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.PrivilegedActionHelper;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps track of constructors for dynamic proxy classes.  These are cached so we do not have to recreate them
 * repeatedly.  This class is thread-safe.
 * 
 */
public class ProxyCache 
{
	//  Cache of read-only constructors.
	private static volatile Map<Class<?>, Constructor<?>> readCache_ = new HashMap<Class<?>, Constructor<?>>();
	//  Copy of readCache_ for writing.
	private static final Map<Class<?>, Constructor<?>> writeCache_ = new HashMap<Class<?>, Constructor<?>>();

	/**
	 * Logger used for debugging and tracing code execution.
	 */ 
	private static Logger logger__ = Log.getCMXClientLogger();
	
	// Constants to define which driver specific interface to use.
	public static final int JCC = 1;
	public static final int GENERIC = 2;
	public static final int ORACLE = 3;
	
	/**
	 * Set to <code>true</code> if the IMonitorEnabled is present.
	 */
	public static boolean isMonitorEnabledJccPresent_ = false;
	
	

	// This is the <code>ClassLoader</code> used when creating dynamic proxy
	// objects for classes that report no <code>ClassLoader</code> of their own.
	private static ClassLoader systemClassLoader__;
	/**
	 * Shared parameter list for the proxy class constructor, which always takes a single
	 * InvocationHandler.
	 */
	static final Class[] paramInvocationHandler__;
	
	static {
		//  The monitor enabled interface of jcc is always treated as present.
		isMonitorEnabledJccPresent_ = true;
		 
//		 Use PrivilegedActions to perform these operations                  
		 try 
		 {
			 // The system class loader is resolved once, under privilege; any failure here aborts
			 // class initialization with an InternalError.
			 systemClassLoader__ = AccessController
			 .doPrivileged(getSystemClassLoaderAction());
		 } catch (Exception e) 
		 {
			 throw new InternalError(e.toString()); 
		 }
		 
		 paramInvocationHandler__ = new Class[] {InvocationHandler.class};
	}
	
	
	
	/**
	 * Get a complete list of the interfaces implemented by this object.
	 * @param clazz the class of the object being proxied
	 * @param additionalInterfaceClasses additional interfaces to add to the list (may be null)
	 * @return a list of interfaces
	 */
	public static Class<?>[] getAllImplementedInterfaces(Class<?> clazz,
			Class<?>[] additionalInterfaceClasses)
	{
			// A set removes interfaces declared by more than one class in the hierarchy; the
			// resulting array order is not defined.
			HashSet<Class<?>> interfaceList = new HashSet<Class<?>>();
			Class<?> interfaceClasses = clazz;
			// Navigate the class hierarchy and obtain the built-in interfaces
			// implemented by
			// the classes in the hierarchy and collect them in the interfaceList.

			while (interfaceClasses != null) {
				Class[] interfaces = interfaceClasses.getInterfaces();
				int n = interfaces.length;
				for (int i = 0; i < n; i++) {
					Class<?> interfaceClass = interfaces[i];
					interfaceList.add(interfaceClass);
				}

				// Walks up to Object, whose superclass is null, so interfaces of every superclass
				// are collected; interfaces inherited only through other interfaces are not
				// expanded here.
				interfaceClasses = interfaceClasses.getSuperclass();
			}

			// A null additional array adds nothing.
			if (additionalInterfaceClasses != null) {
				for (int i = 0; i < additionalInterfaceClasses.length; i++) {
					interfaceList.add(additionalInterfaceClasses[i]);
				}
			}

			// finally, convert the interfaceList into an array of interface
			// classes.
			 Class<?>[] list = (Class[]) 
			 	interfaceList.toArray(new Class[interfaceList.size()]);
			return list;
	}

	
	/**
	 * Retrieves a <code>Constructor</code> for the appropriate dynamic proxy implementation.  This
	 * is used when repeatedly creating dynamic proxy instances, since it assumes that we already know
	 * the class that we need to instantiate.
	 * @param targetObject
	 * @return a Constructor for the proxy class
	 * @throws InternalError if a reflection error occurs while getting the constructor
	 */ 
	private static Constructor<?> getDynamicProxyConstructor (Object targetObject)
	{
		Constructor<?> retVal = null;
		// The cache is keyed by the target's runtime class, so all targets of one class share a
		// single proxy constructor.
		final Class<?> key = targetObject.getClass();
				
		//  check the read-only cache first
		retVal = (Constructor<?>) readCache_.get(key);
		
		//  the desired constructor is not in the read-only copy
		if (retVal == null)
		{
			//  enter a synchronized section in order to safely modify writeCache_
			synchronized (writeCache_)
			{
				//  another thread may have inserted the constructor for the dynamic proxy while we were getting in
				//  this synchronized section, so check again
				retVal = (Constructor<?>) writeCache_.get(key);
				
				//  the desired constructor really isn't in the write-cache -- create a dynamic proxy class
				if (retVal == null)
				{					
					if (logger__.isLoggable(Level.FINER))
					{
						DataLogger.logMonitorMessage(logger__, null,
								"getDynamicProxyConstructor", "creating dynamic proxy class for: "
								+ targetObject);
					}
					
					// Bootstrap-loaded classes report a null loader; that case falls back to the
					// system loader below.
					ClassLoader classLoader = getClassloaderForClass(targetObject.getClass());	

					  try 
					  {
						  
						  ClassLoader loader = classLoader;

						  if (loader == null)
						  {
							  loader = systemClassLoader__;  //  use the default loader, since we don't know which one loaded our driver
						  }
						  
						  Class manageableProxyClass = null;

						  // if the loader cannot find ManageableProxy, retry with the application classloader.
						  try {
							    manageableProxyClass = loader.loadClass(
							    		"com.ibm.pdq.cmx.client.ManageableProxy");
						   } catch (ClassNotFoundException cnfe) {
							   // Only reached when the first loader cannot see ManageableProxy; if
							   // neither loader finds it, the proxy is built without it.
							   loader = 
								  PrivilegedActionHelper.
								  getApplicationClassloader();
							   
							    try {
							    	manageableProxyClass = loader.loadClass(
								    		"com.ibm.pdq.cmx.client.ManageableProxy");
							    }
							    catch(ClassNotFoundException e) {
							    	if (logger__.isLoggable(Level.CONFIG))
									{								
										logger__.log(Level.CONFIG, "Failed to load " +
												"com.ibm.pdq.cmx.client.ManageableProxy.", e);
							    	}
							    }
						   }
						   Class[] additionalClasses = null;
						   if (manageableProxyClass != null)
						   {
							   additionalClasses = 
								   new Class[] { manageableProxyClass};
						   }
						   else
						   {
							   additionalClasses = new Class[] {};
						   }
			        	   
						   
						   Class<?> clas;
						   
						   try
						   {
							   // Proxy.getProxyClass throws IllegalArgumentException when the
							   // interfaces are not all visible from the loader or conflict; the
							   // retry below drops ManageableProxy but can still throw.
							   clas = Proxy.getProxyClass(loader, 
							    		getAllImplementedInterfaces(key, 
							    				additionalClasses));							   
						   }
						   catch (IllegalArgumentException iae)
						   {
							   //  The proxy class could not be built with ManageableProxy; retry without it
								clas = 
						            Proxy.getProxyClass(classLoader != null ? classLoader : systemClassLoader__,  
						            		getAllImplementedInterfaces(key, 
						            				new Class[]{}));
						   }
						   
						   
					        // The constructor lookup runs privileged; a NoSuchMethodException
					        // surfaces as a PrivilegedActionException and becomes an
					        // InternalError.
					        retVal = 
			                    AccessController.doPrivileged
				                (getConstructorAction(clas,
				                		paramInvocationHandler__));

						   
						   //  now that we have the new constructor, publish a copy of the writeCache_ as the readCache_.
							//  The readCache_ is still accessible to all threads without synchronization.
							//  add the constructor we just created
							writeCache_.put(key, retVal);
							
							// A fresh copy holding the new entry becomes the published read
							// cache; a published read map is never modified afterwards.
							readCache_ = new HashMap<Class<?>, Constructor<?>>(writeCache_);
						   
					  } 
					  catch (SecurityException e) 
					  {
					     // Reflection and privilege failures are turned into InternalError, so
					     // callers never see checked exceptions.
					     throw new InternalError(e.toString());
					  } 
					  catch (PrivilegedActionException e) 
					  {
					     throw new InternalError(e.toString());
					  }
				}
			}
		}
				
		return retVal;
	}
	
	/**
	 * Return the <code>ClassLoader</code> for the given <code>class</code>
	 * while running under security manager.
	 */
	private static ClassLoader getClassloaderForClass(
			final Class clazz) {

		// If we are running under a SecurityManager then we
		// need to use a PrivilegedAction call otherwise
		// we get a SecurityException.
		if (DataProperties.runningUnderSecurityManager_) {
			// Under a security manager getClassLoader can need a permission the caller lacks, so
			// it runs privileged.
			return (ClassLoader) AccessController
					.doPrivileged(new PrivilegedAction<ClassLoader>() {
						public ClassLoader run() {
							return clazz.getClassLoader();
						}
					});

		} else {
			return clazz.getClassLoader();
		}

	}

	
	/**
	 * Instantiates and returns a dynamic proxy instance for the target object.
	 * @param targetObject the target object to be proxied
	 * @param handler
	 * @return a dynamic proxy
	 */
	public static Object createInstance (Object targetObject, InvocationHandler handler)
	{
		//  this stores the dynamic proxy instance that is returned from this method
		Object returnObject = null;
		Constructor<?> cons; 
		
		//  get a dynamic proxy implementation for this target object; if a proxy does not yet exist, this will
		//  create one.
		try
		{
			// Fails with InternalError rather than returning null when no constructor can be
			// built.
			cons = getDynamicProxyConstructor(targetObject);
			// The handler is passed as the only constructor argument, matching
			// paramInvocationHandler__.
			returnObject = (cons).newInstance(handler);				
		}
		catch (IllegalAccessException e)
		{
			throw new InternalError(e.toString());
		}
		catch (InstantiationException e)
		{
			throw new InternalError(e.toString());
		}
		catch (InvocationTargetException e)
		{
			throw new InternalError(e.toString());
		}			
			
		//  return the dynamic proxy, now wrapped with our dynamic proxy handler
		return returnObject;
	}
	
	 
    public static final PrivilegedExceptionAction<Constructor<?>> 
    getConstructorAction(final Class<?> clazz,final Class<?>[] arguments){
        try {
            return new PrivilegedExceptionAction<Constructor<?>>() {
                        public Constructor<?> run()
                            throws NoSuchMethodException {        	    
                        		// Looks up the InvocationHandler constructor using the shared
                        		// parameter array, not the arguments parameter.
                        		return clazz.getConstructor(paramInvocationHandler__);
                        	}
            };
        } catch(Throwable e) { throw rethrow(e); }
    }
    
    public static final PrivilegedExceptionAction<ClassLoader> 
    getSystemClassLoaderAction(){
            return new PrivilegedExceptionAction<ClassLoader>() {
                        public ClassLoader run()
                            throws NoSuchMethodException {        	    
                        		return ClassLoader.getSystemClassLoader();
                        	}
            };
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable>RuntimeException rethrow(Throwable thrown) throws T { 
        // Unchecked cast lets a checked Throwable escape without being declared; the
        // RuntimeException return type only lets callers write "throw rethrow(e)".
        throw (T)thrown;
    }
}
