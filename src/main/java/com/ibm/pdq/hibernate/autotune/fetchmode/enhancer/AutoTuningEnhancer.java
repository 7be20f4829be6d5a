/*
 * Collects the names of entity classes from a configuration source, then lets a class file
 * transformer add variables to those classes as the JVM loads them. The calls must come in order:
 * a constructor fills classesToEnhance, initialEnhancement registers the transformer, and
 * finalEnhancement(cfg) force-loads the entities, checks that they were enhanced, asks
 * EntityEnhancer for tracker bytes and retransforms the loaded classes with them. The same
 * transformer serves both stages, and retransformEntitiesMode picks which one runs. Without an
 * agent Instrumentation the constructors collect nothing and no transformer is registered.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.enhancer;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.enhancer.xmlparsers.CfgXmlParser;
import com.ibm.pdq.hibernate.autotune.fetchmode.enhancer.xmlparsers.HbmXmlParser;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;
import com.ibm.pdq.hibernate.autotune.javaagent.EnhancerAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.instrument.UnmodifiableClassException;
import java.lang.reflect.Field;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.bcel.classfile.ClassFormatException;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.PersistentClass;
import org.slf4j.Logger;
import org.w3c.dom.Document;

public class AutoTuningEnhancer {

	private static Logger logger = LoggerFactoryImpl.getLogger();

	private List<Class> annotatedClasses = new ArrayList<Class>();

	/**
	 * Reflective handle to the declared annotatedClasses field of AnnotationConfiguration, made
	 * accessible once for all instances; it stays null if the lookup fails, and
	 * findAnnotatedEntities then keeps its current list.
	 */
	private static Field field;
	/**
	 * Raw objects read from that field; getAnnotatedClassList pulls a declared "clazz" field out
	 * of each one.
	 */
	private List annotatedEntities = new ArrayList();

	/**
	 * Maps a dotted class name to the loader of its annotated class; only the annotation branch of
	 * forceLoadUnLoadedEntities fills it, and verifyEntitiesEnhanced skips any name without an
	 * entry.
	 */
	private Map<String, ClassLoader> clsLoaderMap = new HashMap<String, ClassLoader>();

	static {
		try {

			field = AnnotationConfiguration.class.getDeclaredField("annotatedClasses");
			field.setAccessible(true);

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {

			e.printStackTrace();
		}

	}

	private static boolean shouldEnhance() {

		// Enhancement depends entirely on the agent having handed over an Instrumentation.
		if (EnhancerAgent.getInstrumentation() == null) {

			return false;
		}
		return true;

	}

	/**
	 * classes list
	 */
	private Set<String> classesToEnhance = new HashSet<String>();

	/**
	 * transformer registered with the instrumentation
	 */
	private EnhancementTransformer transformer = null;

	/* enhancement */
	private static EntityEnhancer enhancer = new EntityEnhancer();

	/**
	 * first stage
	 */
	public AutoTuningEnhancer(String cfg) {
		// Merges what the parser returns for mapping files and for listed classes into the set;
		// the other configuration-source constructors follow the same pattern.
		if (shouldEnhance()) {
			CfgXmlParser cfgXmlParser = new CfgXmlParser(cfg, false);
			addClassesToEnhance(cfgXmlParser.getHBMFileList());
			addClassesToEnhance(cfgXmlParser.getClassesList());
		}
	}

	public AutoTuningEnhancer(String cfg, String puName) {
		if (shouldEnhance()) {
			// The persistence-unit form passes true plus the unit name; the add order differs from
			// the other constructors but has no effect, because the target is a set.
			CfgXmlParser cfgXmlParser = new CfgXmlParser(cfg, true, puName);
			addClassesToEnhance(cfgXmlParser.getClassesList());
			addClassesToEnhance(cfgXmlParser.getHBMFileList());
		}
	}

	public AutoTuningEnhancer(URL url) {
		if (shouldEnhance()) {
			CfgXmlParser cfgXmlParser = new CfgXmlParser(url, false);
			addClassesToEnhance(cfgXmlParser.getHBMFileList());
			addClassesToEnhance(cfgXmlParser.getClassesList());
		}
	}

	public AutoTuningEnhancer(File configFile) {
		if (shouldEnhance()) {
			CfgXmlParser cfgXmlParser = new CfgXmlParser(configFile, false);
			addClassesToEnhance(cfgXmlParser.getHBMFileList());
			addClassesToEnhance(cfgXmlParser.getClassesList());
		}
	}

	public AutoTuningEnhancer(Document document) {
		if (shouldEnhance()) {
			CfgXmlParser cfgXmlParser = new CfgXmlParser(document, false);
			addClassesToEnhance(cfgXmlParser.getHBMFileList());
			addClassesToEnhance(cfgXmlParser.getClassesList());
		}
	}

	public AutoTuningEnhancer(List<String> hbmFileList, List<String> managedClassNameList) {
		if (shouldEnhance()) {
			// first we add hbms
			Iterator<String> hbms = hbmFileList.iterator();
			// Each hbm path goes through the Iterator overload, so the file is parsed for its
			// class names, while managed class names are added as given.
			addClassesToEnhance(hbms);

			addClassesToEnhance(managedClassNameList);
		}
	}

	/* setup agent */
	public AutoTuningEnhancer initialEnhancement() {
		// The null check makes repeated calls register only one transformer; the true flag lets it
		// take part in retransformation, which loadRetransformedEntities needs.
		if (shouldEnhance() && transformer == null) {
			transformer = new EnhancementTransformer(this);
			EnhancerAgent.getInstrumentation().addTransformer(transformer, true);
		}

		return this;
	}

	/* verify */
	public void finalEnhancement(Configuration cfg) {

		// Throws only when the agent is absent and at least one of monitor, tune or repository
		// mode is on.
		if (!shouldEnhance() && (AutoTuneSettings.isMonitorModeOn(cfg) || AutoTuneSettings.isTuneModeOn(cfg) || AutoTuneSettings.isRepositoryOn(cfg))) {
			logger.error("Requiring pureQuery Hibernate AutoTuning, but JVMAgent not set");
			throw new RuntimeException("Requiring pureQuery Hibernate AutoTuning, but JVMAgent not set");
		}

		// Order matters: entities must be loaded and checked first, the tracker bytes are built
		// next, and only then are the classes retransformed with those bytes.
		verifyEntitiesEnhanced(cfg);
		entities2Retransform = enhancer.addTrackers(cfg);
		loadRetransformedEntities();

	}

	/**
	 * Class name to loader carrying the tracker bytes; getRetransformedEntity takes entries out as
	 * they are served.
	 */
	private Map<String, EntityEnhancer.ClassBytesClassLoader> entities2Retransform = null;

	/**
	 * True only while retransformClasses runs, so transform callbacks in that window return the
	 * stored tracker bytes instead of adding variables.
	 */
	private boolean retransformEntitiesMode = false;

	/**
	 * transform method
	 */
	public byte[] transformAddVars(String className, byte[] classfileBuffer, ClassLoader loader) {

		if (retransformEntitiesMode) {
			return getRetransformedEntity(className);
		}

		/* check in classes to enhance */
		if (!classesToEnhance.contains(className) && !classesToEnhance.contains(className.replace('/', '.'))) {
			// Null tells the instrumentation to leave the class bytes unchanged.
			return null;
		}

		/* enhance entity */
		try {
			logger.info("enhancing entity" + className);
			return enhancer.addVars(className, classfileBuffer, loader);
		} catch (ClassFormatException e) {
			logger.warn("Error enhancing entity with vars", e);
		} catch (IOException e) {
			logger.warn("Error enhancing entity with vars", e);
		}

		// If parsing or I/O fails, the class still loads, unmodified.
		return null;
	}

	/**
	 * check entities were enhanced
	 */
	private void verifyEntitiesEnhanced(Configuration cfg) {
		// load the entities first so that they pass through the transformer
		forceLoadUnLoadedEntities(cfg);

		// Iterates over a copy so that the set itself is not walked directly during the check.
		List<String> copy = new ArrayList(classesToEnhance.size());
		copy.addAll(classesToEnhance);
		Iterator<String> entities = copy.iterator();

		if (cfg instanceof AnnotationConfiguration) {
			while (entities.hasNext()) {
				String clazz = entities.next();

				ClassLoader loader = clsLoaderMap.get(clazz);

				if (loader != null) {

					// Converts the dotted name to a resource path, e.g. "a.b.C" becomes
					// "a/b/C.class".
					InputStream is = loader.getResourceAsStream(clazz.replace('.', '/') + ".class");

					try {
						// An unenhanced class only produces a warning; the RuntimeException exists
						// just to give the log a stack trace.
						if (!EntityEnhancer.isEnhanced(clazz, is)){
							RuntimeException r = new RuntimeException();
							logger.warn("Entity class " + clazz + " was not enhanced. Run ant task and enhance manually", r);
							
						}

					} catch (ClassFormatException e) {
						logger.warn(e.getMessage(), e);

						// A ClassFormatException stops the check for the remaining entities, while
						// an IOException moves on to the next one.
						break;
					} catch (IOException e) {
						logger.warn(e.getMessage(), e);

					}
				}
			}
		} else {

			while (entities.hasNext()) {
				String clazz = entities.next();

				try {

					ClassLoader loader = clsLoaderMap.get(clazz);

					if (loader != null) {

						InputStream is = loader.getResourceAsStream(clazz + ".class");

						if (!EntityEnhancer.isEnhanced(clazz, is)){
							RuntimeException r = new RuntimeException();
							logger.warn("Entity class " + clazz + " was not enhanced. Run ant task and enhance manually", r);
							
						}
					}

				} catch (ClassFormatException e) {
					logger.warn("Error verifying entity was enhanced", e);
				} catch (IOException e) {
					logger.warn("Error verifying entity was enhanced", e);

				}
			}
		}
	}

	// Below method iterates over the annotatedentities
	// list and collects the annotated classes
	private void getAnnotatedClassList() {
		for (int i = 0; i < (annotatedEntities.size()); i++) {
			// Uses the runtime class of each entry to find its declared "clazz" field; any entry
			// whose field is missing or unreadable is printed and skipped.
			Class clazz = annotatedEntities.get(i).getClass();
			clazz.getDeclaredMethods();
			Class clazz1;
			Field field1;

			try {
				field1 = clazz.getDeclaredField("clazz");

				field1.setAccessible(true);

				clazz1 = (Class) field1.get(annotatedEntities.get(i));

				annotatedClasses.add(clazz1);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void findAnnotatedEntities(AnnotationConfiguration cfg) {

		try {
			// Replaces the list with the configuration's own annotated entries; any failure,
			// including a null field handle, leaves the previous list in place.
			annotatedEntities = (List) field.get(cfg);

		} catch (Exception e) {
			// keep the current list
		}
	}

	private void forceLoadUnLoadedEntities(Configuration cfg) {
		List<String> copy = new ArrayList<String>(classesToEnhance.size());
		copy.addAll(classesToEnhance);
		Iterator<String> it = copy.iterator();

		if (cfg instanceof AnnotationConfiguration) {

			AnnotationConfiguration annCfg = (AnnotationConfiguration) cfg;

			// Must run before the loop so that annotatedClasses holds the classes to compare
			// against.
			findAnnotatedEntities(annCfg);
			getAnnotatedClassList();

			while (it.hasNext()) {
				// Names are compared in dotted form, the same form Class.getName returns.
				String clazz = Utils.getClassNameInClassFmt(it.next());

				for (int i = 0; i < (annotatedClasses.size()); i++) {

					// Matches ignoring case, records the loader for verification, and loads with
					// initialization so that a class not yet loaded passes through the registered
					// transformer.
					if (annotatedClasses.get(i).getName().equalsIgnoreCase(clazz)) {

						ClassLoader cl = annotatedClasses.get(i).getClassLoader();
						clsLoaderMap.put(clazz, cl);

						try {
							Class.forName(clazz, true, cl);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}

		} else {
			// xml, cfg.xml, or hbm files
			while (it.hasNext()) {
				String clazz = Utils.getClassNameInClassFmt(it.next());

				try {
					String s = Utils.getClassNameInClassFmt(clazz);

					PersistentClass persistentClass = cfg.getClassMapping(s);
					// Classes without a Hibernate mapping are skipped rather than loaded.
					if (persistentClass == null) // if hibernate mapping file not present
						continue;

					Class clz = persistentClass.getMappedClass();

					ClassLoader classLoader = clz.getClassLoader();
					// Loads through the mapped class's own loader so the transformer sees the
					// class in the loader that owns it.
					Class.forName(clazz, true, classLoader);
				} catch (ClassNotFoundException e) {
					logger.warn("Failed to load class for enhancing: " + clazz);
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void addClassesToEnhance(List<String> classes) {
		classesToEnhance.addAll(classes);
	}

	/**
	 * Each element is an hbm file path, and every class that HbmXmlParser finds in it is added.
	 */
	private void addClassesToEnhance(Iterator<String> hbms) {
		while (hbms.hasNext()) {
			classesToEnhance.addAll(new HbmXmlParser(hbms.next()).getClassesList());
		}
	}

	private void loadRetransformedEntities() {
		try {
			// With nothing to retransform, the transformer is removed straight away.
			if (entities2Retransform == null || entities2Retransform.size() == 0) {
				EnhancerAgent.getInstrumentation().removeTransformer(transformer);
				return;
			}
			Iterator<String> it = entities2Retransform.keySet().iterator();
			Class[] clss = new Class[entities2Retransform.size()];
			int i = 0;
			while (it.hasNext()) {
				String name = it.next();
				try {
					// If any class fails to load, the method returns before retransforming, so
					// none of the classes is retransformed.
					clss[i++] = Class.forName(Utils.getClassNameInClassFmt(name), true, entities2Retransform.get(name).getLoader());

				} catch (ClassNotFoundException e) {
					logger.warn("Error retransforming", e);
					return;
				}
			}

			// The flag must be set before retransformClasses so that the transform callbacks serve
			// the stored bytes; it is reset once the transformer has been removed.
			retransformEntitiesMode = true;
			EnhancerAgent.getInstrumentation().retransformClasses(clss);
			EnhancerAgent.getInstrumentation().removeTransformer(transformer);
			retransformEntitiesMode = false;

		} catch (UnmodifiableClassException e) {
			logger.warn("Error enhancing entity with Trackers", e);
		}
	}

	private byte[] getRetransformedEntity(String className) {
		if (entities2Retransform == null)
			return null;

		// Removing the entry serves each stored class once; a second request for the same name
		// returns null and leaves the class unchanged.
		EntityEnhancer.ClassBytesClassLoader retransformedClass = entities2Retransform.remove(className);
		if (retransformedClass == null)
			return null;
		return retransformedClass.getBytes();
	}

	/**
	 * Implementation of ClassFileTransformer.
	 */
	class EnhancementTransformer implements ClassFileTransformer {

		/**
		 * agent
		 */
		private AutoTuningEnhancer agent = null;

		/**
		 * constructs enhancement transformer.
		 * 
		 * @param agent
		 *            agent.
		 */
		public EnhancementTransformer(AutoTuningEnhancer agent) {
			super();
			this.agent = agent;
		}

		public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classfileBuffer)
				throws IllegalClassFormatException {

			if (agent == null) {
				return null;
			}

			// Delegates every load or retransform event to the enhancer, which decides whether to
			// return new bytes or null.
			return agent.transformAddVars(className, classfileBuffer, loader);
		}

	}

}
