package com.ibm.pdq.tools.internal.repository;

import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * This class does the work necessary to map from one or more command line
 * parameters to an instance of ConnectionDescriptor.
 * 
 * 
 */
public class ConnectionDescriptorFactory
{
  // The first element here must be the prefix used for the primary connection properties
  // given to a utility and used as the default connection.  The second prefix represents
  // the incremental repository connection.
  public static final String repositoryConnectionName = "repository";
  /**
   * The order in connectionPropertyPrefixes matters: the first prefix must stay the primary
   * connection.
   */
  public static final String incrementalRepositoryConnectionName = "incrementalRepository";
  
  private static String[] connectionPropertyPrefixes = { repositoryConnectionName, incrementalRepositoryConnectionName };
  /**
   * Each suffix must match a setter on ConnectionDescriptor after its first letter is capitalized,
   * for example "driverClass" maps to setDriverClass; otherwise getMethod throws
   * NoSuchMethodException.
   */
  private static String[] connectionPropertySuffixes = { "url", "username", "password", "driverClass" };

  /** Given an ArtifactOptionsSet, return one or more ConnectionDescriptors that represent all the 
   * connections needed by a given tool. If no arguments are found to describe connections to be used
   * by tool's program logic, then null is returned.
   * @param args The input arguments as provided by an ArtifactOptionsSet when a tool executes.
   * @return A Hashtable object that contains one or more keys where each corresponds to
   *         a prefix found in the list of connectionPropertyPrefixes and a value of ConnectionDescriptor.
   * @throws Exception
   */
  public static Hashtable<String, ConnectionDescriptor> getConnectionDescriptors(ArtifactOptionsSet args) throws Exception
  {
    // Stays null unless at least one connection property is given, so callers must check for null.
    Hashtable<String, ConnectionDescriptor> connectionDescriptors = null;
    Method meth;
    
    Hashtable<String,PossibleArgs> optionNames = getSpecifiedOptions(args);

    // For each connection prefix that we know about...
    for (int i = 0; i < connectionPropertyPrefixes.length; i++)
    {
      // Create a ConnectionDescriptor, then look for any properties specified on 
      // the command line that relate to that connection.  
      ConnectionDescriptor descriptor = new ConnectionDescriptor();
      boolean addedDescriptorToResult = false;
      
      for (int j = 0; j < connectionPropertySuffixes.length; j++)
      {
        // Lower-cased to match the keys built by getSpecifiedOptions, for example "repository" +
        // "url" becomes "repositoryurl".
        String connectionProperty = (connectionPropertyPrefixes[i] + connectionPropertySuffixes[j]).toLowerCase();
        PossibleArgs connectionArg = optionNames.get(connectionProperty);
        
        if (connectionArg != null)  // See if this argument name was specified on the command line. 
        {
          // If a connection property for this particular connection was found, add it to our
          // Hashtable, but only once per connection.  This way, we ensure a connection is returned only if needed.
          if (!addedDescriptorToResult)
          {
            if (connectionDescriptors == null)   // Makes sure an instance is only created if  needed.
            {
              connectionDescriptors = new Hashtable<String,ConnectionDescriptor>();
            }
              
            // The descriptor goes into the map before its fields are set; the later setter calls
            // change that same object.
            connectionDescriptors.put(connectionPropertyPrefixes[i], descriptor);     
            addedDescriptorToResult = true;
          }

          // Use reflection on the ConnectionDescriptor class to set values using the property suffixes.
          // These are needed to apply whatever was found on the command line for a particular connection.
          // Note that the suffixes correspond to the set method names in the ConnectionDescriptor class.
          Class[] parameterTypes = new Class[1];
          parameterTypes[0] = String.class;
          meth = ConnectionDescriptor.class.getMethod("set" + capitalizeString(connectionPropertySuffixes[j]), parameterTypes);
          meth.invoke(descriptor, args.getOptionOrArtifactSingleValue(connectionArg));          
        }  
      }       
    }
    return connectionDescriptors;
  }

  /** Record the name (without dash, lower-cased) of each specified option in a simple
   * map that's useful to determine which argument names were given.  
   * @param args
   * @return Hashtable keyed by argument names mapping to PossibleArgs instances.
   */
  private static Hashtable<String,PossibleArgs> getSpecifiedOptions(ArtifactOptionsSet args)
  {
    Set<PossibleArgs> options = args.getAllOptionsAndArtifactsSpecified();
    Hashtable<String, PossibleArgs> optionNamesMap = new Hashtable<String,PossibleArgs>();
    Iterator<PossibleArgs> argsIterator = options.iterator();
    
    while (argsIterator.hasNext())
    {
      PossibleArgs arg = argsIterator.next();

      // If two specified options lower-case to the same name, the last one iterated replaces the
      // earlier one.
      optionNamesMap.put(arg.externalOptionNameWithoutDash().toLowerCase(), arg);
    }
    
    return optionNamesMap;
  }

  /** Capitalizes the first letter of a string. */
  private static String capitalizeString(String s)
  {    
    // An empty string is returned unchanged so substring(0, 1) cannot throw.
    if (s.length() == 0) return s;
    return s.substring(0, 1).toUpperCase() + s.substring(1);    
  }
}
