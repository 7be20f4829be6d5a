package com.ibm.pdq.runtime.internal;

import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

/**
 * This class handles a map of classloaders to an arraylist of Properties or CachedResolvedStates
 * objects, each identified by its data source name.
 *
 * @param <T>
 */
public class ClassLoaderToAppPropertiesMap <T>
{
	
	private Map<ClassLoader ,ArrayList<T>> classLoadertToListOfProps;
	
	public ClassLoaderToAppPropertiesMap()
	{
		// Weak keys let a class loader be collected once nothing else refers to it, and its list
		// is dropped with it.
		classLoadertToListOfProps = new WeakHashMap<ClassLoader, ArrayList<T>>(32);
	}
	
	/**
	 * Get an object based on the classloader and name
	 * 
	 * @param clsLoader
	 * @param name
	 * @return An object of type T, if a specific classloader and name combination is found, or null otherwise
	 */	
	public T getValueForClsLoaderAndDS(ClassLoader clsLoader, String name)
	{
		T t = null;
		Class<? extends Object> cls = null;
		// This read of the map happens under the lock, so a concurrent put cannot run while it
		// executes.
		ArrayList<T> list;
		synchronized(classLoadertToListOfProps)
		{
			list = classLoadertToListOfProps.get(clsLoader);
		}
		String dsStr = null;

     	if( list != null)
     	{
      		 synchronized(classLoadertToListOfProps)
      		 {
	      		 Iterator<T> iter = list.iterator();
	      		  
	      		 while (iter.hasNext())
	      		 {
	      			 t = iter.next();
	      			 cls = t.getClass();
	      			 // The value's runtime class is checked against the two known holder types; a
	      			 // value of any other class keeps dsStr null.
	      			 if(cls.isAssignableFrom(Properties.class))
	      			 {
	      				dsStr = ((Properties)t).getProperty("dataSourceName");
	      			 }
	      			 else if (cls.isAssignableFrom(ConnectionExecutionHandler.CachedResolvedStates.class))
	      			 {
	      				dsStr = ((ConnectionExecutionHandler.CachedResolvedStates)t).getDataSourceName();
	      			 }
	      			 // A null name matches the first entry whose data source name is null,
	      			 // including entries of unknown type.
	      			 if( dsStr != null && dsStr.equals(name) || name == dsStr) { return t; }  
					 // Both are reset so a value from an earlier entry cannot match and a miss
					 // returns null.
					 t = null;
					 dsStr = null;
	      		 }
      		 }// end sync
      			 
     	} // end list != null
     	
     	return t;
	}
	
	private void putValueForClassLoader(ClassLoader clsLoader, T t)
	{
		ArrayList<T> listOfTypes;	
		//get the list of existing types for the specific classloader
		synchronized(classLoadertToListOfProps)
		{
			// The list is put back into the map even when it already existed, so the first add and
			// later adds follow the same path.
			listOfTypes = classLoadertToListOfProps.get(clsLoader);
			
			//if there is no list for this classloader yet, create a new entry
			if (listOfTypes == null)
			{
				listOfTypes = new ArrayList<T>();
			}
			listOfTypes.add(t);
			classLoadertToListOfProps.put(clsLoader, listOfTypes);
		} 
	}
	
	public void replaceValueForClsLoaderAndDS(ClassLoader clsLoader, String name, T t)
	{
		String dsStr = null;
		Class<? extends Object> cls = null;
		T possibleValueToBeReplaced = null; 
		synchronized(classLoadertToListOfProps)
		{
			ArrayList<T> list = classLoadertToListOfProps.get(clsLoader);
			
			if (list != null)
			{
				int arrayListSize = list.size();
				// Only the first entry with a matching name is replaced, so at most one entry per
				// name per loader is changed.
				for (int i = 0; i < arrayListSize; i++)
				{
					possibleValueToBeReplaced = list.get(i); 
					cls = possibleValueToBeReplaced.getClass();
					if(cls.isAssignableFrom(Properties.class))
		      		{
		      			dsStr = ((Properties)possibleValueToBeReplaced).getProperty("dataSourceName");
		      		}
					else if (cls.isAssignableFrom(ConnectionExecutionHandler.CachedResolvedStates.class))
		      		{
		      			dsStr = ((ConnectionExecutionHandler.CachedResolvedStates)possibleValueToBeReplaced).getDataSourceName();
		      		}
					if (dsStr != null && dsStr.equals(name) || name == dsStr) 
					{
		      			list.set(i, t);
		      			return;
		      		}	   
					dsStr = null;
				}
			}
			// When nothing matches, the value is appended; this nested call takes the same lock
			// again, which Java allows because the lock is reentrant.
			putValueForClassLoader(clsLoader, t); 
		}
	}

	
}
