package com.ibm.pdq.runtime.internal.db;

import com.ibm.pdq.runtime.Data;
import com.ibm.pdq.runtime.statement.Hook;
import com.ibm.pdq.runtime.statement.SqlStatementType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * The internal implementation of the Hook interface.  A "fanout" will be performed
 * if more than one pre or post method is called with the same currentRow
 * parameter.
 */
public class FanoutHookChain implements Hook
{
    /**
     * Hooks keyed by the exact class they were registered on, in registration order; a class is
     * removed once its list is empty.
     */
    Map<Class, List<Hook>> registeredHooks_ = new HashMap<Class, List<Hook>>();
    /**
     * Cache of class to expanded hook list (superclass hooks first); cleared on every register or
     * deregister so it never outlives a change to registeredHooks_.
     */
    Map<Class, List<Hook>> expandedHooks_ = new HashMap<Class, List<Hook>>();

    /**
     * Shared scratch stack filled by generateSortedListOfSuperClasses and fully drained by
     * getRegisteredHookFromList, so it is empty between lookups; concurrent lookups on one
     * instance would interleave on it.
     */
    Stack<Class> stackOfSuperClasses_ = new Stack<Class>();
    /**
     * Sentinel cached for classes with no hooks; compared by identity, so it must never be
     * returned to callers or filled.
     */
    public static List<Hook> nullArray = new ArrayList<Hook>(0);

    /**
     * Deregister a previously registered hook for the specified entity class.
     * The class is removed from the registry once it has no hooks left.
     *  
     * @param classOnWhichHookIsRegistered the entity class on which the hook was previously
     * registered.
     * @param hook the hook to remove.
     */
    public void deregisterHook(Class classOnWhichHookIsRegistered, Hook hook)
    {
        List<Hook> hookList = registeredHooks_.get(classOnWhichHookIsRegistered);
        if (hookList != null)
        {
            hookList.remove(hook);
            if (hookList.size() == 0)
                registeredHooks_.remove(classOnWhichHookIsRegistered);
            
            // Empty the cache of expanded hooks
            expandedHooks_.clear();
        }
    }
    
    /**
     * Deregister all hooks registered for the specified entity class without having to pass in
     * the reference to a hook.
     *  
     * @param classOnWhichHookIsRegistered the entity class on which a hook would have been previously
     * registered.
     */
    public void deregisterHook(Class classOnWhichHookIsRegistered)
    {
        registeredHooks_.remove(classOnWhichHookIsRegistered);
        
        // Empty the cache of expanded hooks
        expandedHooks_.clear();
    }
    
    /**
     * Register a hook for an entity class.
     * Each class has a list of hooks registered for it, and the ordering within the list is the order in which they will be
     * called in the FanoutHookChain processing.
     *  
     * @param classOnWhichHookIsRegistered the entity class to register the hook on
     * @param hook the hook to register
     */
    public void registerHook(Class classOnWhichHookIsRegistered, Hook hook)
    {
        List<Hook> hookList = registeredHooks_.get(classOnWhichHookIsRegistered);
        if (hookList != null)
        {
           hookList.add(hook);
        }
        else
        {
            hookList = new ArrayList<Hook>();
            hookList.add(hook);
            registeredHooks_.put(classOnWhichHookIsRegistered, hookList);
        }
        
        // Empty the cache of expanded hooks
        expandedHooks_.clear();
    }

    /**
     * Runs the hooks of each parameter's class in turn, each receiving the full parameter array;
     * two parameters of hooked classes mean the hooks run twice, which is the fanout.
     */
    public void post(String methodName, Data dataInstance, Object returnValue, SqlStatementType sqlStatementType, Object... parameters)
    {
        List<Hook> hookList = null;
        // A null varargs array or null parameters simply run no hooks.
        if(parameters != null)
        {
            for(Object parameter : parameters)
            {
                hookList = (parameter != null) ? getRegisteredHookFromList(parameter.getClass()) : null;
                if(hookList != null)
                {
                    for(Hook hook : hookList)
                        hook.post(methodName, dataInstance, returnValue, sqlStatementType, parameters);
                }
            }
        }        
    }

    /* (non-Javadoc)
     * @see com.ibm.pdq.runtime.statement.Hook#pre(java.lang.String, com.ibm.pdq.runtime.Data, com.ibm.pdq.runtime.statement.SqlStatementType, java.lang.Object[])
     */
    public void pre(String methodName, Data dataInstance, SqlStatementType sqlStatementType, Object... parameters)
    {
        List<Hook> hookList = null;

        if(parameters != null)
        {
            for (Object parameter : parameters)
            {
                hookList = (parameter != null) ? getRegisteredHookFromList(parameter.getClass()) : null;
                if (hookList != null)
                {
                    for (Hook hook : hookList)
                        hook.pre(methodName, dataInstance, sqlStatementType, parameters);
                }
            }
        }
    }
    
    /**
     * Returns the hooks for the class and its superclasses, superclass hooks first, or null if there are none.
     * The result is cached per class.
     */
    private List<Hook> getRegisteredHookFromList(Class classOnWhichHookIsRequested)
    {
        List<Hook> hookList = expandedHooks_.get(classOnWhichHookIsRequested);
        if(hookList != null)
        {
            // Use nullArray as an indicator that a particular class does NOT have a list, to avoid 
            // repeated lookups for classes that have no assigned Hook.
            if (hookList == nullArray)
                return null;            
            else
                return hookList;
        }
        
        List<Hook> tempHookList = null;        
        
        // Pushes the class last-popped, so the loop sees Object first and the requested class
        // last.
        generateSortedListOfSuperClasses(classOnWhichHookIsRequested);
        
        // Walk the list of super classes, and append any registered hooks
        while(!stackOfSuperClasses_.empty())
        {            
            // hookList here holds the hooks of the class popped on the previous pass; only they
            // are appended, so the requested class's own hooks are still pending after the loop.
            Class entityClass = stackOfSuperClasses_.pop();             
            if(hookList != null)
            {
                if(tempHookList == null)
                {
                    tempHookList = new ArrayList<Hook>();
                    tempHookList.addAll(hookList);
                }
                else 
                    tempHookList.addAll(hookList);
            }
            // Null for classes with no registration, which the next pass then skips.
            hookList = registeredHooks_.get(entityClass);
        }        
        
        // Add any hooks that were assigned to the actual object itself
        if ((tempHookList != null) && (hookList != null))            
            tempHookList.addAll(hookList);
		
        if(tempHookList != null)
        {
            // We have a temp list of hooks of the super classes and the actual object
            // Put it into the cache
            expandedHooks_.put(classOnWhichHookIsRequested, tempHookList);
            return tempHookList;
        }
        else
        {                    
        	// Only one class in the chain had hooks, so its registered list itself is cached and
        	// returned, not a copy; later registrations on that class alter it in place until the
        	// cache is cleared.
        	if (hookList != null)
        	{
        		expandedHooks_.put(classOnWhichHookIsRequested, hookList);
        		return hookList;
        	}
        	else
            {
        		// Use nullArray as an indicator that a particular class does NOT have a list, to avoid 
        		// repeated lookups for classes that have no assigned Hook.
            	expandedHooks_.put(classOnWhichHookIsRequested, nullArray);
            	return null;
            }
        }
    }


    /**
     * Method builds stack with class and all superclasses, so that the topmost superclass
     * is popped first and the class itself last.
     * @param subclass - the child class type.
     */
    private void generateSortedListOfSuperClasses(Class<?> subclass)
    {
    	Class<?> superclass;
    	
    	// Add the subclass to the stack.
    	stackOfSuperClasses_.push(subclass);
    	
        // Walk the super class chain. Interfaces are not walked.
        superclass = subclass.getSuperclass();
        
        // getSuperclass is null only above Object (or for interfaces and primitives), which ends
        // the walk.
        while (superclass != null)
        {         
            stackOfSuperClasses_.push(superclass);
            subclass = superclass;
            superclass = subclass.getSuperclass();
        }
        
        return;
    }
}
