/*
 * Collects process-wide runtime facts once, during static initialization, and exposes them as
 * public static fields and helper methods. The first static block fills the JCC feature table. The
 * second reads the license flags and probes the JCC driver by reflection for its version numbers,
 * then derives capability flags and feature support from those numbers. It also records where the
 * runtime and driver classes were loaded from, sets the monitor protocol level and gathers this
 * machine's IP addresses. Later calls read that shared state: the version checks, feature queries
 * and loopback resolution all depend on values set at load time, while other helpers validate a
 * captured-SQL XML root element and parse server product identifiers.
 */
package com.ibm.pdq.runtime.internal;

import com.ibm.db2.jcc.DB2Connection;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.license.ExtendedInsightLicense;
import com.ibm.pdq.runtime.license.ExtendedInsightZosLicense;
import com.ibm.pdq.runtime.license.License;
import com.ibm.pdq.tools.DataVersion;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Configuration {
	public static final String pdqProductNameFull__ = "IBM InfoSphere Optim pureQuery Runtime";
	public static final String pdqProductNamePartial__ = "pureQuery Runtime";

	public static final String jccProductName__ = "IBM Data Server Driver for JDBC and SQLJ";
	public static final String dsProductName__ = "IBM Data Studio";
	
	public static final String db2ForZOSProductName__ = "IBM DB2 for z/OS";
	public static final String db2ForLUWProductName__ = "IBM DB2 Database for Linux, UNIX, and Windows";
    public static final String db2ForIBMiProductName__ = "IBM DB2 for IBM i";

	public static final String oqwtProductName__ = "IBM InfoSphere Optim Query Workload Tuner";
	public static final String oqwtXMLSchema__ = "InfoSphere Optim Query Workload Tuner";
	
	private static final String copyrightNotice__ = 
		"Licensed Materials - Property of IBM\n"
		+ "5724-X84\n"
		+ "(c) Copyright IBM Corp. 2006, 2013 All Rights Reserved.\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with\n"
		+ "IBM Corp.";
	/**
	 * The short notice printed on command-line output after the product name and version.
	 */
	private static final String copyrightNoticeForCommandLineOutput__ = 
		"Licensed Materials - Property of IBM\n"
		+ "5724-X84\n"
		+ "(c) Copyright IBM Corp. 2006, 2013 All Rights Reserved.";
	/**
	 * Version reported in the unsupported-JCC message and in the XML incompatibility message.
	 */
	public static final String dataStudioVersion__ = "3.3.0.0";
	/**
	 * License flags set by loadLicense; any failure while checking a license leaves the matching
	 * flag false rather than stopping class loading.
	 */
	public static boolean isLicensed__;
	public static boolean isExtendedInsightLicensed__;
	public static boolean isExtendedInsightLUWLicensed__;
	public static boolean isExtendedInsightZosLicensed__;
	/**
	 * Driver facts filled by loadJCCAndCheckPrerequisite; when DB2Version cannot be loaded the
	 * numbers stay 0 and the strings stay null, so every version threshold check then returns
	 * false.
	 */
	public static boolean isJCCPresent__;
	public static boolean isJCCAtPrerequisiteLevel__;
	public static boolean isJCCAtEI3ProtocolLevel__;
	public static boolean isJCCAtCMX5ProtocolLevel__;
	public static boolean isJCCAtCMX9ProtocolLevel__;
	public static boolean isMonitorSPSupported__;
	public static String JCCVersionAsString__;
	public static int JCCMajorVersion__;
	public static int JCCMinorVersion__;
	public static int JCCBuildNumber__;
	public static String JCCDriverName__;
	public static int JCCReleaseCertification__;
		
	/**
	 * Minimum driver levels: 3.57 on the version-3 line or 4.7 on the version-4 line, as passed to
	 * checkIfFunctionalityIsAvailableInJCCVersion.
	 */
	public static final int JCC3PrereqMajorVersion__ = 3;
	public static final int JCC3PrereqMinorVersion__ = 57;
	public static final int JCC4PrereqMajorVersion__ = 4;
	public static final int JCC4PrereqMinorVersion__ = 7;
	public static final String JCC3PrereqAsString__ = JCC3PrereqMajorVersion__+"."+JCC3PrereqMinorVersion__;
	public static final String JCC4PrereqAsString__ = JCC4PrereqMajorVersion__+"."+JCC4PrereqMinorVersion__;
		
	/**
	 * Location strings produced by getPath: the jar part of the resource URL, or the class file's
	 * own path when not loaded from a jar; null when it cannot be found.
	 */
	public static String jccDriverPath__;
	public static String pureQueryDriverPath__;
	
	/**
	 * Highest programSet file version accepted by checkCompatibilityOfXmlForClientOptmizer, which
	 * parses it as an integer.
	 */
	public static final String xmlSchemaVersion__ = "4";
	
	/**
	 * Stays "localhost" until loadLocalHostAddresses finds at least one address;
	 * resolveToIPAddress returns it for loopback names.
	 */
	public static String localHostAddress__ = "localhost";

	/**
	 * Filled once at class load; global addresses come first, then other non-loopback ones,
	 * without duplicates.
	 */
	public static String myHostAddresses__[] = null;
	
	/**
	 * Only the monitor level is recomputed from the driver version, by
	 * setExtendedInsightMaxClientProtocolLevels; the controller level is not reassigned in this
	 * class.
	 */
	public static int extendedInsightMonitorProtocolClientMaxLevel__ = 3;
	public static int extendedInsightControllerProtocolClientMaxLevel__ = 3;
	
	/**
	 * Indexes into jccFeatures__; each must be below JCC_FEATURE_COUNT__, which sizes that array.
	 */
	public static final int JCC_FEATURE_STATIC_CO_AGK_FOR_UDM_USING_COLUMN_NAMES__ = 0;
	public static final int JCC_FEATURE_DBTimestamp_CLASS__ = 1;

	// don't forget to increment when adding new features
	public static final int JCC_FEATURE_COUNT__ = 2;
	
	/**
	 * One entry per feature index, holding the minor versions where the feature appeared on each
	 * major line; entries are filled by the next static block, which runs before the main static
	 * block because static initializers execute in source order.
	 */
	private static final JccFeature jccFeatures__[] = new JccFeature[JCC_FEATURE_COUNT__];
	static {
		// These JCC features were added after JCC version 3.57 and 4.7
		jccFeatures__[JCC_FEATURE_STATIC_CO_AGK_FOR_UDM_USING_COLUMN_NAMES__] = new JccFeature(61,11);
		// Same thresholds as isJCCAtEI3ProtocolLevel__: 3.59 or 4.9.
		jccFeatures__[JCC_FEATURE_DBTimestamp_CLASS__] = new JccFeature(59,9);
	}

	/**
	 * Order matters: setExtendedInsightMaxClientProtocolLevels reads the version fields that
	 * loadJCCAndCheckPrerequisite sets, and determineWhatTheJccVersionSupports, called from it,
	 * reads jccFeatures__, which the previous block must already have filled.
	 */
	static 
	{
		// Load the license information
  	   loadLicense();
  	   
  	   // Determine if JCC is present on this machine, and get the version information		
       loadJCCAndCheckPrerequisite();
       		
       // Determine path to jar where the pureQuery runtime class files were loaded from
       pureQueryDriverPath__ = getPath(BuildVersion.class);
              
       // Based on the JCC version, determine the highest client level of the EI monitor protocol
       setExtendedInsightMaxClientProtocolLevels();
       
       // Log the configuration information
	   if (Log.getGlobalLogger().isLoggable(Level.CONFIG))
 	      Log.getGlobalLogger().log(Level.CONFIG, DataVersion.getConfiguration());  
 	       
       // Runs last; until it finishes, localHostAddress__ holds its "localhost" default.
       loadLocalHostAddresses();
 	   
	}
	
	/**
	 * Each license is checked in its own try block so that one failure, including an Error such as
	 * a missing class, cannot prevent the other checks or abort class loading.
	 */
	private static void loadLicense()
	{
		
		try {
			isLicensed__ = isLicensedX();
		}
		catch (Throwable thr) {
			isLicensed__ = false;
		}		
		
		try {
			isExtendedInsightLUWLicensed__ = isExtendedInsightLUWLicensedX();
		}
		catch (Throwable thr) {
			isExtendedInsightLUWLicensed__ = false;
		}		

		try {
			isExtendedInsightZosLicensed__ = isExtendedInsightZosLicensedX();
		}
		catch (Throwable thr) {
			isExtendedInsightZosLicensed__ = false;
		}		

		// Either platform license enables the combined flag; e.g. the first false and the second
		// true gives true.
		isExtendedInsightLicensed__ = isExtendedInsightLUWLicensed__ || isExtendedInsightZosLicensed__;

	}
	
	private static boolean isLicensedX()
	{
		return License.isLicensed(); 
	}
	
	//Retrieve the host addresses of this machine
	private static void loadLocalHostAddresses() {
         // Runs in a privileged block so the local-host lookup and interface enumeration use this
         // class's own permissions when a security manager is present.
         myHostAddresses__ = AccessController.doPrivileged(new PrivilegedAction<String[]>() {
            public String[] run() {
               // Two lists keep preference order: globally routable addresses first, then
               // non-loopback local ones appended after them.
               ArrayList<String> monitorHostArray = new ArrayList<String>();
               ArrayList<String> auxMonitorHostArray = new ArrayList<String>();
               String retval[] = null;
               LinkedHashSet<String> hostSet = null;
               try
               { 
                  Logger logger = Log.getGlobalLogger();
                  InetAddress localHost = InetAddress.getLocalHost();
                  if(logger.isLoggable(Level.FINEST))
                     logger.log(Level.FINEST, "Discovered local host :" + localHost.getHostAddress());
                  // The local host address is considered before the interfaces so that, if it is
                  // global, it becomes element 0 and thus localHostAddress__.
                  if (meetsGlobalAddressRequirements(localHost))
                  {
                     if(logger.isLoggable(Level.FINEST))
                        logger.log(Level.FINEST, "Added local host :" + localHost.getHostAddress());
                     monitorHostArray.add(localHost.getHostAddress());
                  }               

                  Enumeration <NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                  while (networkInterfaces.hasMoreElements()) 
                  {
                     NetworkInterface networkInterface = networkInterfaces.nextElement();
                     Enumeration <InetAddress> inetAddresses = networkInterface.getInetAddresses();
                     while (inetAddresses.hasMoreElements()) 
                     {
                        InetAddress address = inetAddresses.nextElement();
                        if(logger.isLoggable(Level.FINEST))
                           logger.log(Level.FINEST,"Discovered network interface:" + address.getHostAddress());
                        if (meetsGlobalAddressRequirements(address))
                        {
                           if(logger.isLoggable(Level.FINEST))
                              logger.log(Level.FINEST,"Added network interface:" + address.getHostAddress());
                           monitorHostArray.add(address.getHostAddress());
                        }
                        else if(meetsLocalAddressRequirements(address)) 
                        {
                           if(logger.isLoggable(Level.FINEST))
                              logger.log(Level.FINEST,"Added local network interface:" + address.getHostAddress());
                           auxMonitorHostArray.add(address.getHostAddress());
                        }
                     }
                  }
               }
               catch (Exception e)
               {
            	  Logger logger = Log.getGlobalLogger();
            	  DataLogger.lowImpactLogger(logger, Configuration.class, "loadLocalHostAddresses","Unable to obtain localhost ipaddress ", e);
                  ExceptionFactory.logException(logger, e);
               }
               // Appending the local list after the global one and then passing both through a
               // LinkedHashSet drops duplicates while keeping first-seen order; e.g. global [A, B,
               // A] plus local [C] gives [A, B, C].
               monitorHostArray.addAll(auxMonitorHostArray);
               hostSet = new LinkedHashSet<String>(monitorHostArray);
               monitorHostArray.clear(); 
               monitorHostArray.addAll(hostSet);
               retval = monitorHostArray.toArray(new String[monitorHostArray.size()]);
               return retval;
            }
         });
      // With an empty array, localHostAddress__ keeps its "localhost" default.
      if (myHostAddresses__ != null && myHostAddresses__.length > 0)
         localHostAddress__ = myHostAddresses__[0];
      
      Logger logger = Log.getGlobalLogger();
      traceMonitorIPs(logger,"loadLocalHostAddresses",myHostAddresses__);
   }
   /**
    * Writes the array and the current localHostAddress__ only at FINEST; a null array prints as
    * "null" through Arrays.toString.
    */
   public static void traceMonitorIPs(Logger logger,String callerFuncName,String[] monitorIPs)
   {
      if(logger.isLoggable(Level.FINEST))
         logger.log(Level.FINEST,callerFuncName +":Monitor host array :" + Arrays.toString(monitorIPs) + " Local host address :" + localHostAddress__);
   }   

   public static String resolveToIPAddress(final String serverName) {
      String ipAddress = AccessController.doPrivileged(new PrivilegedAction<String>() {
         public String run() {
            String retVal = serverName;
            try
            { 
               InetAddress address = InetAddress.getByName(serverName);
               if (address.isLoopbackAddress())
                  retVal = localHostAddress__;
               else
                  retVal = address.getHostAddress();
            }
            catch (Exception e)
            {
               Logger logger = Log.getGlobalLogger();
               DataLogger.lowImpactLogger(logger, Configuration.class, "resolveToIPAddress", "Unable to obtain ipaddress for host string " +  serverName, e);
               ExceptionFactory.logException(logger, e);
            }
            return retVal;
         }
      });
      return ipAddress;
   }   

   /**
    * Like resolveToIPAddress, but yields the fully qualified name; for loopback it asks for the
    * local host's canonical name instead of returning a loopback name, and on failure it returns
    * serverName as given.
    */
   public static String resolveHostname(final String serverName) {
      String hostname = AccessController.doPrivileged(new PrivilegedAction<String>() {
         public String run() {
            String retVal = serverName;
            try
            { 
               InetAddress address = InetAddress.getByName(serverName);
               if (address.isLoopbackAddress())
                  retVal = InetAddress.getLocalHost().getCanonicalHostName();
               else
                  retVal = address.getCanonicalHostName();
            }
            catch (Exception e)
            {
               Logger logger = Log.getGlobalLogger();
               DataLogger.lowImpactLogger(logger, Configuration.class, "resolveHostName", "Unable to obtain hostname for host string " + serverName, e);
               ExceptionFactory.logException(logger, e);
            }
            return retVal;
         }
      });
      return hostname;
   }   

   
   private static boolean meetsLocalAddressRequirements(final InetAddress hostAddress) {
      return !hostAddress.isLoopbackAddress();
   }

   private static boolean meetsGlobalAddressRequirements(final InetAddress hostAddress) {
      // These checks filters out local, multicast and any local address types
      return !hostAddress.isLoopbackAddress() && !hostAddress.isLinkLocalAddress() && !hostAddress.isSiteLocalAddress() && !hostAddress.isAnyLocalAddress() && !hostAddress.isMulticastAddress();
   } 
	
	
	private static boolean isExtendedInsightLUWLicensedX()
	{
		return ExtendedInsightLicense.isLicensed(); 
	}
	
	private static boolean isExtendedInsightZosLicensedX()
	{
		return ExtendedInsightZosLicense.isLicensed(); 
	}

	
	/**
	 * Reads driver facts by reflection, so this class can still load, and report the driver as
	 * absent, when the driver jar is missing.
	 */
	private static void loadJCCAndCheckPrerequisite()
	{
		//Does jcc driver class exist	
		try {
			// Presence of the driver class alone sets isJCCPresent__; the version probe below is
			// independent of it.
			Class.forName("com.ibm.db2.jcc.DB2Driver"); // this will throw an exception if the class is not in the classpath
			isJCCPresent__ = true;
		}
		catch (Throwable thr) {
			isJCCPresent__ = false;
		}
		
		//Does jcc driver meet prerequisite
		try {
			Class<?> driverClass = Class.forName("com.ibm.db2.jcc.DB2Version");  // this will throw an exception if the class is not in the classpath
			jccDriverPath__ = getPath(driverClass);
			Method m = getMethodForClass(driverClass,"getVersion");
			JCCVersionAsString__ = (String) m.invoke(null, (Object[])null);
			m = getMethodForClass(driverClass,"getMajorVersion");
			// The reflected getters return Integer objects, which are unboxed here; a null return
			// would throw and land in the catch below.
			JCCMajorVersion__ = (Integer) ((Integer) m.invoke(null, (Object[])null)).intValue();
			m = getMethodForClass(driverClass,"getMinorVersion");
			JCCMinorVersion__ = (Integer) ((Integer) m.invoke(null, (Object[])null)).intValue();
			m = getMethodForClass(driverClass,"getBuildNumber");
			JCCBuildNumber__ = (Integer) ((Integer) m.invoke(null, (Object[])null)).intValue();
			m = getMethodForClass(driverClass,"getDriverName");
			JCCDriverName__ = (String) ((String) m.invoke(null, (Object[])null));
			m = getMethodForClass(driverClass,"getReleaseCertification");
			JCCReleaseCertification__ = (Integer) ((Integer) m.invoke(null, (Object[])null)).intValue();
			
			// E.g. driver 4.11 gives true because 11 >= 7, while 3.50 gives false because 50 < 57.
			isJCCAtPrerequisiteLevel__ = checkIfFunctionalityIsAvailableInJCCVersion(JCC3PrereqMinorVersion__,JCC4PrereqMinorVersion__);
			isJCCAtEI3ProtocolLevel__ = checkIfFunctionalityIsAvailableInJCCVersion(59,9);

			// CMX5 needs 3.63 or 4.13 and CMX9 needs 3.65 or 4.15; monitor-procedure support
			// reuses the CMX5 result.
			isJCCAtCMX5ProtocolLevel__ = checkIfFunctionalityIsAvailableInJCCVersion(63,13);
			isJCCAtCMX9ProtocolLevel__ = checkIfFunctionalityIsAvailableInJCCVersion(65,15);
			isMonitorSPSupported__ = isJCCAtCMX5ProtocolLevel__;
			
			// Must run after the version fields are set, since each feature check reads them.
			determineWhatTheJccVersionSupports();
		}
		catch (Throwable thr) {
			// Values assigned before the failing call keep them; flags not yet computed stay
			// false.
			isJCCAtPrerequisiteLevel__ = false;
		}
	}

   /**
    * Builds the resource name from the class name, so a.b.C becomes a/b/C.class, and asks the
    * class loader for it. For a class inside a jar the URL path looks like
    * file:/dir/x.jar!/a/b/C.class, and the part before "!" is returned. Any failure, including a
    * class with no class loader, gives null.
    */
   private static String getPath(Class<?> cls) {
      try {
         String cn = cls.getName();
         String rn = cn.replace('.', '/') + ".class";
         String path = cls.getClassLoader().getResource(rn).getPath();
         int ix = path.indexOf("!");
         if (ix < 0) return path;
         else return path.substring(0,ix);
      } catch (Throwable exception) {
         return null;
      }
   }
   
   /**
    * True when the loaded driver's minor version reaches the given threshold on its major line;
    * e.g. major 4 minor 9 with (59,9) gives true, and major 4 minor 8 gives false. A major version
    * other than 3 or 4 never passes.
    */
   public static boolean checkIfFunctionalityIsAvailableInJCCVersion(int functionalityJCC3MinorVersion, int functionalityJCC4MinorVersion)
   {		
   		return (isJCCPresent__ && (3 == JCCMajorVersion__ && JCCMinorVersion__ >= functionalityJCC3MinorVersion)  
   				|| (4 == JCCMajorVersion__ && JCCMinorVersion__ >= functionalityJCC4MinorVersion));
   			
   }
	
	/**
	 * A null writer is replaced by an auto-flushing writer on System.out; the writer is not
	 * closed, so the caller's stream stays open.
	 */
	public static void printProductNameAndCopyrightInformation(PrintWriter printWriter)
	{
	    if(null == printWriter) {
	        printWriter = new PrintWriter(System.out, true);
        }
	    
	    printWriter.println();
        printWriter.println();
        printWriter.println(DataVersion.getProductNameAndVersion());
        printWriter.println(copyrightNoticeForCommandLineOutput__);
        printWriter.println();

	    
	}

	
    /**
     * Fills the message with the driver version found, the runtime version and both minimum
     * levels; the version string is null when the driver could not be probed.
     */
    public static String getJCCVersionNotSupportedMessage()
    {
    	return Messages.getText("ERR_JCC_PREREQUISITE_NOT_MET_NEW",Configuration.JCCVersionAsString__, Configuration.dataStudioVersion__, Configuration.JCC3PrereqAsString__, Configuration.JCC4PrereqAsString__);
    }

    /**
     * Checks in two stages: checkOriginType validates the root tag and, for older files, the
     * origin type; then the file's version must not exceed xmlSchemaVersion__. E.g. version 5
     * throws a runtime exception with code 10520, while 4 or 3 passes this step.
     */
    public static void checkCompatibilityOfXmlForClientOptmizer(Element originalRootElement)
    throws XmlFormatNotSupported
    {
    	if (originalRootElement == null)
    		throw new XmlFormatNotSupported(Messages.getText("ERR_XML_FILE"));
    	
    	Configuration.checkOriginType(originalRootElement);
    	
		// A root element with no version attribute is treated as an older format, which the origin
		// check has already accepted. A value that is not numeric throws NumberFormatException.
		int supportedXmlSchemaVersion = Integer.valueOf(xmlSchemaVersion__);
		// 0 stands for "no version attribute", which always passes the comparison below.
		int xmlVersionNo = 0;		
		
		if (originalRootElement.hasAttribute("version"))
			xmlVersionNo = Integer.valueOf(originalRootElement.getAttribute("version"));

		if (supportedXmlSchemaVersion < xmlVersionNo) {
			throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_PROFILER_INCOMPAT_TOOLS",xmlVersionNo,pdqProductNameFull__ + " " + dataStudioVersion__),null, 10520);
		}		     	
    }
    
    /**
     * Rejects a null root or a root whose tag is not programSet. getAttribute returns an empty
     * string for a missing attribute, which matches the blank pattern and so falls through to the
     * origin check like an old file.
     */
    private static void checkOriginType(Element originalRootElement)
    throws XmlFormatNotSupported{
    	if (originalRootElement == null) {
    		throw new XmlFormatNotSupported(Messages.getText("ERR_XML_FILE"));
    	}
    	if (!"programSet".equals(originalRootElement.getTagName())) {
    		throw new XmlFormatNotSupported(Messages.getText("ERR_XML_FILE"));
    	}
    	
    	/*
    	 * Parse the version information in the XML. If the version is 4 or greater then we do not need
    	 * to parse this part of the XML. Otherwise, parse the origin element to check if the origin type can
    	 * be supported by this tool. If it cannot be supported then an XmlFormatNotSupported exception is thrown.
    	 */
    	String version = originalRootElement.getAttribute("version");
    	if (version != null && !version.matches("\\s*") && Configuration.parseVersion(version) >= 4) {
    		// This XML is version 4 or above so don't need to check for the origin elements
    		return;
    	}
    	// getElementsByTagName searches all descendants, so the first origin element anywhere
    	// under the root is used.
    	NodeList list = originalRootElement.getElementsByTagName("origin");
		  if (list == null || list.getLength() <= 0) {
			  throw new XmlFormatNotSupported(Messages.getText("ERR_XML_FILE"));
      }
		  Element elem = (Element) list.item(0);
		  list = elem.getElementsByTagName("originType");
		  // An origin element without an originType child is accepted; only a present type that is
		  // not one of the four names below is rejected.
		  if (list != null && list.getLength() > 0) {
			  elem = (Element) list.item(0);
			  String originType = elem.getTextContent();
			  if (! ("ClientOptimizer".equals(originType) ||
					  "pureQueryCapture".equals(originType) ||
					  "pureQueryCaptureCLI".equals(originType) ||
					  "pureQueryCaptureDotNET".equals(originType))) {
				  throw new XmlFormatNotSupported(Messages.getText("ERR_XML_ORIGIN_NOT_SUP",originType));
			  }
		  }
    }
    
    /**
     * True when the identifier starts with DSN in any letter case, e.g. "dsn12015"; null, or fewer
     * than three characters, gives false.
     */
    public static boolean isProductDB2Z(String productId) {
      if(productId != null && productId.length() >= 3)
      {
        String serverType = productId.substring(0, 3);
        if (serverType.equalsIgnoreCase("DSN"))
            return true;
      }
      
      return false;
   }

    /**
     * Throws NumberFormatException for non-numeric text, which checkOriginType lets propagate to
     * its caller.
     */
    private static int parseVersion(String version) {
    	return Integer.parseInt(version);    	    	
    }
        
   /**
    * Reads fixed positions of the identifier: characters 3-4 as version, 5-6 as release and
    * character 7 as modification level, then compares them in that order. E.g. "XYZ11015" gives
    * 11, 01 and '5'; against (11, 1, '3') it returns true, because version and release match and
    * '5' >= '3'. Identifiers shorter than eight characters throw StringIndexOutOfBoundsException,
    * and non-digit version text throws NumberFormatException.
    */
   public static boolean isGatewayGreaterThanOrEqualTo(String gatewayProductID, int versionLevel, int releaseLevel, char modificationLevel)
   {
      if (gatewayProductID == null)
      {
         return false;
      }
      
      int gwVersion = Integer.parseInt(gatewayProductID.substring(3, 5));
      int gwRelease = Integer.parseInt(gatewayProductID.substring(5, 7));
      char gwModification = gatewayProductID.substring(7, 8).charAt(0);
      
      if (gwVersion > versionLevel)
      {
         return true;
      } else if (gwVersion == versionLevel)
      {
         if (gwRelease > releaseLevel)
         {
            return true;
         } else if (gwRelease == releaseLevel && gwModification >= modificationLevel)
         {
            return true;
         }
      }
      
      return false;
   }
   
   /**
    * Picks the highest level the driver supports: 3 from 3.59 or 4.9, 2 from 3.58 or 4.8, and
    * otherwise 1, including when no driver version was read.
    */
   private static void setExtendedInsightMaxClientProtocolLevels()
   {
	   if (checkIfFunctionalityIsAvailableInJCCVersion(59,9))
	   {
		   extendedInsightMonitorProtocolClientMaxLevel__ = 3;
	   }
       else if (checkIfFunctionalityIsAvailableInJCCVersion(58,8))
       {
    	   extendedInsightMonitorProtocolClientMaxLevel__ = 2;
       }
       else
       {
    	   extendedInsightMonitorProtocolClientMaxLevel__ = 1;
       }
	   
   }

    /**
     * Sets isSupportedByJCCVersionInUse_ for every table entry; an entry whose check throws keeps
     * false.
     */
    private static void determineWhatTheJccVersionSupports() {
        // Determine what the Jcc Version supports, based on the minor versions where each feature was added
        for (int ii = 0; ii < jccFeatures__.length; ++ii) {
            try {
                jccFeatures__[ii].isSupportedByJCCVersionInUse_ = checkIfFunctionalityIsAvailableInJCCVersion(
                        jccFeatures__[ii].jcc3MinorVersionWhereAdded_, jccFeatures__[ii].jcc4MinorVersionWhereAdded_);
            } catch (Throwable t) {
                // ignore this entry
            }
        }
        
        // An older driver may still support static UDM auto-generated keys; check for the
        // constants it would define for that.
        {
            int feature = JCC_FEATURE_STATIC_CO_AGK_FOR_UDM_USING_COLUMN_NAMES__;
            if (!jccFeatures__[feature].isSupportedByJCCVersionInUse_) {
                try {
                    final Class<?> entryInfoClass = Class.forName("sqlj.runtime.profile.EntryInfo");
                    // it exists and is accessible; now check for the specific values of the
                    // AUTO_GENERATED_KEY statement type constants:
                    if (576 == (Integer) getValueOfStaticField(entryInfoClass, "AUTO_GENERATED_KEY_STMT_INSERT")
                            && 577 == (Integer) getValueOfStaticField(entryInfoClass, "AUTO_GENERATED_KEY_STMT_UPDATE")
                            && 578 == (Integer) getValueOfStaticField(entryInfoClass, "AUTO_GENERATED_KEY_STMT_DELETE")
                            && 579 == (Integer) getValueOfStaticField(entryInfoClass,
                                    "AUTO_GENERATED_KEY_STMT_MERGE")) {
                        jccFeatures__[feature].isSupportedByJCCVersionInUse_ = true;
                    }
                } catch (Throwable t) {
                    // the class may not be there, or it may not be accessible, or it may not
                    // have these constants, or ...
                }
            }
        }
          
    }

    /**
     * Out-of-range or unfilled feature indexes give false rather than an exception.
     */
    public static boolean doesJccVersionSupportFeature(int feature) {
        boolean supports = false;
        if (0 <= feature && jccFeatures__.length > feature) {
            JccFeature jccFeature = jccFeatures__[feature];
            if (null != jccFeature) supports = jccFeature.isSupportedByJCCVersionInUse_;
        }
        return supports;
    }
    
    /**
     * Returns "major.minor" for the given line; e.g. JCC_FEATURE_DBTimestamp_CLASS__ with 4 gives
     * "4.9" and with 3 gives "3.59". Any other major version, or an invalid index, gives null.
     */
    public static String getJccVersionWhereFeatureIntroduced(int feature, int jccMajorVersion) {
        String version = null;
        if (0 <= feature && jccFeatures__.length > feature) {
            JccFeature jccFeature = jccFeatures__[feature];
            if (null != jccFeature) {
                switch (jccMajorVersion) {
                case 3:
                    version = "3." + jccFeature.jcc3MinorVersionWhereAdded_;
                    break;
                case 4:
                    version = "4." + jccFeature.jcc4MinorVersionWhereAdded_;
                    break;
                default:
                    break;
                }
            }
        }
       return version;        
    }

    /**
     * Uses a privileged action only when DataProperties reports a security manager; any failure,
     * such as a missing or non-public field, returns null.
     */
    private static Object getValueOfStaticField(final Class<?> theClass, final String fieldName) {
        try {
            if (DataProperties.runningUnderSecurityManager_) return (Object) AccessController
                    .doPrivileged(getValueOfStaticFieldPrivilegedExceptionAction(theClass, fieldName));
            else return getValueOfStaticFieldNoSM(theClass, fieldName);
        } catch (Throwable t) {
            return null;
        }
    }

    private static Object getValueOfStaticFieldNoSM(final Class<?> theClass, final String fieldName)
            throws SecurityException, NoSuchFieldException, IllegalAccessException {
        // getField finds only public fields, including inherited ones; the null instance argument
        // reads a static field.
        return theClass.getField(fieldName).get(null);
    }

    private static final PrivilegedExceptionAction<Object> getValueOfStaticFieldPrivilegedExceptionAction(
            final Class<?> theClass, final String fieldName) {
        return new PrivilegedExceptionAction<Object>() {
            public Object run() throws IllegalAccessException, NoSuchFieldException {
                return getValueOfStaticFieldNoSM(theClass, fieldName);
            }
        };
    }   
    
    /**
     * Checks isJCCPresent__ first, so the instanceof test against the driver's connection type is
     * reached only when the driver class was found; a null connection gives false.
     */
    public static boolean isUnwrappedConnectionAJccDB2Connection(Connection unwrappedConnection) {
        return isJCCPresent__ && isUnwrappedConnectionAJccDB2Connection_jccIsPresent(unwrappedConnection);
    }
    
    private static boolean isUnwrappedConnectionAJccDB2Connection_jccIsPresent(Connection unwrappedConnection) {
        return null != unwrappedConnection && unwrappedConnection instanceof DB2Connection;
    }

    /**
     * Under a security manager, checked exceptions from the lookup arrive wrapped in
     * PrivilegedActionException, which is declared here; loadJCCAndCheckPrerequisite catches all
     * of them.
     */
    private static Method getMethodForClass(final Class theClass,final String name,final Class ... parameterTypes) throws PrivilegedActionException, SecurityException, NoSuchMethodException {
        if (DataProperties.runningUnderSecurityManager_) return (Method) AccessController.doPrivileged(getMethodForClassPrivilegedAction(theClass, name, parameterTypes));
        else return getMethodForClassNoSM(theClass, name, parameterTypes);
    }
    
    private static final PrivilegedExceptionAction<Method> getMethodForClassPrivilegedAction(final Class theClass,final String name,final Class ... parameterTypes) {
        return new PrivilegedExceptionAction<Method>() { public Method run() throws NoSuchMethodException { return getMethodForClassNoSM(theClass, name, parameterTypes); }
        };
    }

    private static Method getMethodForClassNoSM(final Class theClass, final String name, final Class ... parameterTypes)  throws SecurityException, NoSuchMethodException
    {
        // getMethod finds only public methods, including inherited ones; the DB2Version getters
        // are looked up with no parameter types.
        return theClass.getMethod(name, parameterTypes);
    }
    
    /**
     * Mutable table entry: the two threshold minor versions are fixed at construction, and the
     * support flag starts false until determineWhatTheJccVersionSupports sets it.
     */
    private static class JccFeature {
        int jcc3MinorVersionWhereAdded_;
        int jcc4MinorVersionWhereAdded_;
        boolean isSupportedByJCCVersionInUse_;
        
        JccFeature(int jcc3MinorVersionWhereAdded, int jcc4MinorVersionWhereAdded) {
            jcc3MinorVersionWhereAdded_ = jcc3MinorVersionWhereAdded;
            jcc4MinorVersionWhereAdded_ = jcc4MinorVersionWhereAdded;
            isSupportedByJCCVersionInUse_ = false;
        }
    }
}
