package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects;

import com.ibm.pdq.hibernate.autotune.async.AsyncQueueMgr;
import com.ibm.pdq.hibernate.autotune.fetchmode.enhancer.AutoTuningEnhancer;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.QueryCollectorImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners.Initialization;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.async.TunerInitTask;
import com.ibm.pdq.hibernate3.PDQSessionFactoryImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.mapping.Table;
import org.slf4j.Logger;
import org.w3c.dom.Document;

/**
 * <p>
 * Hooks for Hibernate configuration:<p>
 * 1) Runs the initial and final enhancement of the AutoTuningEnhancer for the configured mappings.<p>
 * 
 * 2) Initializes the listeners when the session factory is built and wraps the session factory
 * for monitoring when a MonitorBatchFactory is in use.
 *
 */
public class ConfigurationEnhancer {

	/**
	 * Set by any instrumentConfigure overload that takes a resource, URL, file or document, and
	 * used by the Configuration overload, so one of those must run first.
	 */
	private static AutoTuningEnhancer eAgent=null;
	
	private static final Logger logger = LoggerFactoryImpl.getLogger();	

	/**
	 * Starts the enhancement for a configuration resource.
	 * @param resource
	 */
	public static void instrumentConfigure(String resource) {
		eAgent=new AutoTuningEnhancer(resource).initialEnhancement();
		
	}

	/**
	 * Starts the enhancement for a configuration URL.
	 * @param url
	 */
	public static void instrumentConfigure(URL url) {
		eAgent=new AutoTuningEnhancer(url).initialEnhancement();
		
	}

	public static void instrumentConfigure(File configFile) {
		eAgent=new AutoTuningEnhancer(configFile).initialEnhancement();
		
	}

	/**
	 * Starts the enhancement for a configuration document.
	 * @param document
	 */
	public static void instrumentConfigure(Document document) {
		eAgent=new AutoTuningEnhancer(document).initialEnhancement();
	}
	
	/**
	 * Table numbering must happen before finalEnhancement, which is meant to be the last
	 * enhancement step.
	 */
	public static void instrumentConfigure(Configuration cfg) {
		
		// numbers the tables through the uniqueInteger field of the Table class
		setTableInteger(cfg);
		
		// invoke finalEnhancement ...IT should always be called at the last
		eAgent.finalEnhancement(cfg);

	}

	public static void instrumentBuildSessionFactory(Configuration  cfg ) {
		Initialization initialize= new Initialization();
		initialize.initialize(cfg);
	}
	
	
	/**
	 * Without the MonitorBatchFactory the factory is returned unwrapped and no tuner task is
	 * queued, so the application runs unmonitored.
	 */
	public static SessionFactory instrumentBuildSessionFactory(SessionFactoryImpl  sessfactImpl,Configuration  cfg){
		if(!(sessfactImpl.getBatcherFactory() instanceof MonitorBatchFactory ))
			{
			logger.warn("Batcher-Factory and listeners could not be overriden.. Not able to Monitor this application");
			return sessfactImpl;
		}
		// The collector is linked before the tuner task is queued and before the factory is
		// wrapped.
		QueryCollectorImpl.getQueryCollectorImpl().linkATS(sessfactImpl,cfg);
		AsyncQueueMgr.getAsyncQueueMgr(cfg,sessfactImpl).addTask(new TunerInitTask(sessfactImpl,cfg));
		return new PDQSessionFactoryImpl(sessfactImpl);
		
	}

	/**
	 * Sets the uniqueInteger field of each Table to its position (starting at 1)
	 * in the sorted list of table names.
	 * @param config
	 */
	private static void setTableInteger(Configuration config) {
		
		if (config != null) {
			Table t;
			Iterator<Table> tables;
			Field tableIntegerField = null;
			try {
				// Reads Hibernate's private uniqueInteger field through reflection; if it is
				// absent the exception is only logged and the tables keep their own numbers.
				tableIntegerField = Table.class.getDeclaredField("uniqueInteger");
				tableIntegerField.setAccessible(true);

				tables = config.getTableMappings();
				ArrayList<String> names = new ArrayList<String>();
				while (tables.hasNext()) {
					names.add(tables.next().getName());
				}

				// Sorting makes the numbering depend only on the table names, not on mapping
				// order; tables A, C, B get 1, 3, 2.
				Object[] sortedNames = names.toArray();
				Arrays.sort(sortedNames);
				int length = sortedNames.length;

				tables = config.getTableMappings();
				while (tables.hasNext()) {
					t = tables.next();
					// The match ignores case, so two names differing only in case both take the
					// number of the later one in sorted order.
					for (int i = 0; i < length; i++) {
						if (t.getName().equalsIgnoreCase(
								sortedNames[i].toString())) {
							tableIntegerField.setInt(t, i + 1);
						}
					}
				}

			} catch (Exception e) {
				logger.warn(e.getMessage(),e);
			}
		}
	}
	
}
