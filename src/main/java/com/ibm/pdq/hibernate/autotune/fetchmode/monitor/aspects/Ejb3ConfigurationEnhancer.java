package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects;

import com.ibm.pdq.hibernate.autotune.fetchmode.enhancer.AutoTuningEnhancer;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners.Initialization;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;
import com.ibm.pdq.hibernate3.ejb.PDQEntityManagerFactoryImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.spi.PersistenceUnitInfo;

import org.hibernate.ejb.Ejb3Configuration;
import org.slf4j.Logger;

/**
 * <p>
 * Hooks for the EJB3 configuration:<p>
 * 1) Runs the initial and final enhancement of the AutoTuningEnhancer for the persistence unit.<p>
 * 2) Initializes the listeners for the EJB3 configuration and its Hibernate configuration.<p>
 * 3) Wraps the built EntityManagerFactory.<p>
 *
 */
public class Ejb3ConfigurationEnhancer {

	/**
	 * Set by the instrumentConfigure overloads with a resource, unit name or PersistenceUnitInfo;
	 * the Ejb3Configuration overload needs one of them to have run first.
	 */
	private static AutoTuningEnhancer eAgent = null;

	private final static Logger logger = LoggerFactoryImpl.getLogger();

	public static void instrumentConfigure(final String resource) {
		eAgent = new AutoTuningEnhancer(resource).initialEnhancement();
	}

	@SuppressWarnings("unchecked")
	public static void instrumentConfigure(String persistenceUnitName,
			Map integration) {
		// The integration map is not used; only the unit name selects the unit from
		// META-INF/persistence.xml.
		eAgent = new AutoTuningEnhancer("META-INF/persistence.xml",
				persistenceUnitName).initialEnhancement();
	}

	@SuppressWarnings("unchecked")
	public static void instrumentConfigure(PersistenceUnitInfo info,
			Map integration) {
		List<String> managedClassNames = new ArrayList<String>();
		// Class names are turned into slash-separated paths, so com.a.B becomes com/a/B.
		for (int i = 0; i < info.getManagedClassNames().size(); i++) {
			managedClassNames.add(info.getManagedClassNames()
					.get(i).replaceAll("\\.", "\\/"));
		}

		eAgent = new AutoTuningEnhancer(info.getMappingFileNames(),
				managedClassNames).initialEnhancement();

	}

	@SuppressWarnings("unchecked")
	public static void instrumentConfigure(Ejb3Configuration ejb3Config) {
		
		// Initialization returns the configuration to use from then on, and finalEnhancement must
		// see that returned instance.
		ejb3Config=new Initialization().initialize(ejb3Config);
		
		eAgent.finalEnhancement(ejb3Config.getHibernateConfiguration());
		
		// The Hibernate configuration is initialized again only after finalEnhancement.
		new Initialization().initialize(ejb3Config.getHibernateConfiguration());
		
		ejb3Config.getHibernateConfiguration().getProperty("hibernate.jdbc.factory_class");
		
	}

	public static EntityManagerFactory buildEntityManagerFactory(EntityManagerFactory emf){
		 PDQEntityManagerFactoryImpl pdqEntityManagerFactImpl = new PDQEntityManagerFactoryImpl(emf);
		 return pdqEntityManagerFactImpl;
	}

}
