/*
 * Builds one set of runtime configuration values in three layers, each overriding the one before:
 * built-in defaults, then a properties file or classpath resource, then JVM system properties for
 * the known keys. init() applies the layers in that order from the constructor. A shared instance
 * is created when the class loads and is returned by getSingleInstance(). All reads and writes go
 * through the single properties_ object.
 */
package com.ibm.pdq.runtime.internal.db;

import com.ibm.pdq.runtime.exception.DataRuntimeException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class DataProperties {

    private static final String copyrightNotice = "© Copyright Example Corp. 2006, 2007";
    
    public static final String LOG_FILE_PROPERTY = "pdq.log.file.name";
    public static final String LOG_FILE_LEVEL_PROPERTY = "pdq.log.file.level";
    public static final String LOG_CONSOLE_LEVEL_PROPERTY= "pdq.log.console.level";
    public static final String LOG_LAZY_LOG_PROPERTY = "pdq.log.lazy.buffer";
    public static final String EXECUTION_MODE_PROPERTY = "pdq.executionMode";
	public static final String INCIDENT_FILE_PROPERTY = "pdq.incident.file.name";
	public static final String MONITOR_QUERY_ELAPSED_TIME_THRESHOLD_PROPERTY = "pdq.monitor.query.elapsed.time";
	public static final String ALLOW_GETTER_SETTER_METHOD_WITH_PUBLIC_FIELD = "pdq.allowGetterSetterMethodWithPublicField";
	public static final String IGNORE_ORPHAN_GETTER_SETTER_METHODS = "pdq.ignoreOrphanGetterSetterMethods";
	public static final String ALLOW_MDM_BEAN_RULES = "pdq.allowMDMBeanRules";

	protected Properties properties_;
	
	/**
	 * Built during class initialization, so an exception from init() here surfaces as
	 * ExceptionInInitializerError when the class is first used.
	 */
	static DataProperties INSTANCE = new DataProperties();
	
	public DataProperties() {
		try {
			// Any failure, such as a missing file named by pdq.config.file, is rewrapped as
			// DataRuntimeException so the constructor declares no checked exception.
			init();
		} catch (Exception ex) {
			throw new DataRuntimeException(ex);
		}
	}
	
	public static DataProperties getSingleInstance() {
		return INSTANCE;
	}
	
	public void init() throws IOException {
		// Must run first: it replaces properties_ with a fresh object, so calling init() again
		// discards everything set since.
		initDefaultProperties();

		String propertiesFileName = getFileNameFromSystemProperty();
		if (propertiesFileName != null) {
			// The file's values overlay the defaults key by key. A key
			// missing from the file keeps its default. A missing or unreadable
			// file throws IOException.
			mergeProperties(properties_, getPropertiesFromFile(propertiesFileName));
			// System properties go last. For example, a default pdq.log.file.level of OFF that the
			// file sets to FINE ends as ALL when the JVM runs with -Dpdq.log.file.level=ALL.
			initFromSystemProperties(properties_);
		} else {
			// Consulted only when no file path is given. A named resource that cannot be found
			// yields an empty set and leaves the defaults untouched.
			String systemProp = getSystemProperty("pdq.config.resource");
			if (systemProp != null) {
				Properties properties = getPropertiesFromResource(systemProp);
				mergeProperties(properties_, properties);				
			} else {
				try {
					String resourceName = getResourceName();
					Properties properties = getPropertiesFromResource(resourceName);
					mergeProperties(properties_, properties);
				} catch (IOException ex) {}
			}
			initFromSystemProperties(properties_);
		}
	}

	protected void initDefaultProperties() {
		properties_ = new Properties();
		properties_.setProperty(LOG_FILE_PROPERTY, "pdq.log");
		properties_.setProperty(LOG_FILE_LEVEL_PROPERTY, "OFF");
		properties_.setProperty(LOG_CONSOLE_LEVEL_PROPERTY, "OFF");
		properties_.setProperty(LOG_LAZY_LOG_PROPERTY, "0");
		properties_.setProperty(EXECUTION_MODE_PROPERTY, "DYNAMIC");
		properties_.setProperty(INCIDENT_FILE_PROPERTY, "pdq.incident.log");
		properties_.setProperty(MONITOR_QUERY_ELAPSED_TIME_THRESHOLD_PROPERTY, "0");
		properties_.setProperty(ALLOW_GETTER_SETTER_METHOD_WITH_PUBLIC_FIELD, "false");
		properties_.setProperty(IGNORE_ORPHAN_GETTER_SETTER_METHODS, "false");
		properties_.setProperty(ALLOW_MDM_BEAN_RULES, "false");
	}
	
	public String getFileNameFromSystemProperty() {
		String systemProp = getSystemProperty("pdq.config.file"); 
		return systemProp;
	}

	public String getResourceName() {
		return "/pdq.properties";
	}
	
	public void initFromSystemProperties(Properties properties) {
		List<String> propNames = getAvailablePropertyNames();
		// Only the names from getAvailablePropertyNames are looked up. A key with no system
		// property keeps its current value.
		for(String key : propNames) {
			String value = getSystemProperty(key);
			if( value != null ) {
				properties.setProperty(key, value);
			}
		}
	}
	
	public void mergeProperties(Properties properties, Properties overrides) {
		Enumeration keys = overrides.keys();
		while(keys.hasMoreElements()) {
			// Expects String keys, which Properties.load always produces. Matching keys are
			// overwritten and all others are kept.
			String key = (String)keys.nextElement();
			String value = overrides.getProperty(key);
			properties.setProperty(key, value);
		}
	}
	
	public Properties getProperties() {
		// Returns the live object, not a copy, so a caller's changes alter this instance's
		// configuration.
		return properties_;
	}
	
	public void setProperties(Properties properties) {
		properties_ = properties;
	}
	
	public String getProperty(String name) {
		return properties_.getProperty(name);
	}
	
	public void setProperty(String name, String value) {
		properties_.setProperty(name, value);
	}
	
	public List<String> getAvailablePropertyNames() {
		// A new list on each call. A new key constant must also be listed here to be overridable
		// by a system property.
		ArrayList<String> list = new ArrayList<String>();
		list.add(LOG_FILE_PROPERTY);
		list.add(LOG_FILE_LEVEL_PROPERTY);
		list.add(LOG_CONSOLE_LEVEL_PROPERTY);
		list.add(LOG_LAZY_LOG_PROPERTY);
		list.add(EXECUTION_MODE_PROPERTY);
		list.add(INCIDENT_FILE_PROPERTY);
		list.add(MONITOR_QUERY_ELAPSED_TIME_THRESHOLD_PROPERTY);
		list.add(ALLOW_GETTER_SETTER_METHOD_WITH_PUBLIC_FIELD);
		list.add(IGNORE_ORPHAN_GETTER_SETTER_METHODS);
		list.add(ALLOW_MDM_BEAN_RULES);
		
		return list;
	}
	
	public String getSystemProperty(String name) {
		return AccessController.doPrivileged(new GetSystemPropertyAction(name));
	}

	public Properties getPropertiesFromResource(String resourceName) throws IOException {
		Properties p = new Properties();
	    // Resolved against the runtime class, so a name starting with "/" is looked up from the
	    // classpath root and any other name relative to that class's package.
	    InputStream fis = this.getClass().getResourceAsStream(resourceName);
		if (fis == null) {
			return p;
		}
		
	    try {
	        p.load(fis);
	    } finally {
	        fis.close();
	    }
	    return p;
	}
	
	public Properties getPropertiesFromFile(String fileName) throws IOException {
		Properties p = new Properties();
	    FileInputStream fis = new FileInputStream(fileName);
	    try {
	        p.load(fis);
	    } finally {
	        fis.close();
	    }
	    return p;	
	}

	public Properties getProperties_() {
		return properties_;
	}

	public void setProperties_(Properties properties_) {
		this.properties_ = properties_;
	}
}
