/*
 * Scans a Hibernate configuration's entity mappings and works out, for each entity class, which
 * getter and setter methods read and write each mapped property, so that usage of that data can be
 * tracked. Entity metadata comes from the annotated classes held by an AnnotationConfiguration
 * when there are any, and otherwise from the configuration's class mappings. The bytecode of each
 * entity is a BCEL ClassGen, taken from the enhancedOnes map or from the classGen field. Where a
 * property or accessor name does not match the class file, the code reads method bytecode instead:
 * the field a getter returns (a GETFIELD just before a return) or the field a setter writes (a
 * PUTFIELD). Results build up in instance maps keyed by dotted class name;
 * getPropertyGetterSetterMap, called after getMethodsTobeInstrumented, also publishes them into
 * static maps keyed by the Configuration object.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.enhancer;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.bcel.Repository;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ARETURN;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.DRETURN;
import org.apache.bcel.generic.FRETURN;
import org.apache.bcel.generic.GETFIELD;
import org.apache.bcel.generic.IRETURN;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.LRETURN;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.PUTFIELD;
import org.apache.bcel.generic.RETURN;
import org.apache.bcel.generic.Type;
import org.hibernate.annotations.common.reflection.XClass;
import org.hibernate.annotations.common.reflection.XMethod;
import org.hibernate.annotations.common.reflection.XProperty;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;
import org.hibernate.ejb.Ejb3Configuration;
import org.hibernate.mapping.Array;
import org.hibernate.mapping.Bag;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.IdentifierBag;
import org.hibernate.mapping.IdentifierCollection;
import org.hibernate.mapping.IndexedCollection;
import org.hibernate.mapping.ManyToOne;
import org.hibernate.mapping.OneToOne;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.PrimitiveArray;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.Set;
import org.hibernate.mapping.SimpleValue;
import org.hibernate.property.Getter;
import org.hibernate.property.Setter;
import org.slf4j.Logger;

/**
 * One reader caches one configuration, and its maps only ever gain entries across calls; nothing
 * here clears them.
 */
public class ClassMappingReader {
	private File configFile;

	private Ejb3Configuration ejb3Config = null;
	/**
	 * The configuration last used or built by getMethodsTobeInstrumented. It is also the key under
	 * which getPropertyGetterSetterMap publishes this reader's maps to the static maps.
	 */
	private Configuration cfg = null;
	private String configFileLocation = null;
	/**
	 * When set, the configuration is built from this persistence unit rather than from configFile.
	 */
	private String puName;
	private static final Logger logger = LoggerFactoryImpl.getLogger();
	private Map<String, ArrayList<String>> methodsForSimpleProp = new HashMap<String, ArrayList<String>>();
	/**
	 * Filled only by the annotated-entity path; the class-mapping path returns a map of its own
	 * instead.
	 */
	private Map<String, ArrayList<String>> methodsToBeInstrumented = new HashMap<String, ArrayList<String>>();
	//map of <class name, classgen handle for the class name>
	private Map<String, EntityEnhancer.ClassGenClassLoader> enhancedOnes = new HashMap<String, EntityEnhancer.ClassGenClassLoader>();
	
	private List<XClass> annotatedEntities = new ArrayList<XClass>();
	/**
	 * Class name to the getter and setter names of to-many properties: OneToMany or ManyToMany
	 * annotations, or collection mappings.
	 */
	private Map<String, List<String>> methodsForToManyProperty = new HashMap<String, List<String>>();
	/**
	 * Class name to accessor names of simple properties: Column-annotated ones, or mapped values
	 * that are SimpleValues but not to-one associations.
	 */
	private Map<String, ArrayList<String>> methodsForSimpleProperty = new HashMap<String, ArrayList<String>>();
	/**
	 * Class name to its property names. A name that could not be resolved to a declared field is
	 * recorded as null.
	 */
	private Map<String, List<String>> properties = new HashMap<String, List<String>>();
    /**
     * Class name to a map from property name to its accessor list, with the getter first when one
     * was found, then the setter.
     */
    private Map<String, Map<String, List<String>>> propertyGetterSetterMap = new HashMap<String, Map<String, List<String>>>();
    /**
     * Shared by every instance. Each Configuration passed through getPropertyGetterSetterMap maps
     * to that reader's own propertyGetterSetterMap object.
     */
    private static Map<Object, Map<String, Map<String, List<String>>>> globalPropertyGetterSetterMap = new HashMap<Object, Map<String, Map<String, List<String>>>>();
    /**
     * Shared by every instance and filled alongside the static map above, holding each reader's
     * validEntityPropName under its Configuration.
     */
    private static Map<Object, Map<String, Map<String, String>>> globalValidPropertyMap = new HashMap<Object, Map<String, Map<String, String>>>();
   
    /**
     * Class name to a map from each mapped property name that matches no declared field to the
     * field its getter returns, or null when none was found.
     */
    private Map<String, Map<String, String>> validEntityPropName = new HashMap<String, Map<String,String>>();
    
    /**
     * Used for every entity when enhancedOnes is null. In the class-mapping path it is also used
     * when an entity has no entry in enhancedOnes.
     */
    private ClassGen classGen;
	/**
	 * Static, so each constructor call sets it again. It holds reflective access to the private
	 * annotatedClasses list of AnnotationConfiguration.
	 */
	private static Field field = null;
	   
	 public void setClassGen(ClassGen classGen) {
	      this.classGen = classGen;
	  }
	
	public ClassMappingReader(){
	     try{
			 // If this lookup throws, field keeps whatever value it had before. When that value is
			 // null, findAnnotatedEntities swallows the resulting exception and the class mappings
			 // are used.
			 field = AnnotationConfiguration.class.getDeclaredField("annotatedClasses");
			 field.setAccessible(true);
	     }catch(Exception eee){
	    	 eee.printStackTrace();
	     }
	}
	
	public ClassMappingReader(String configFileLocation){
		 try{
	    	 field = AnnotationConfiguration.class.getDeclaredField("annotatedClasses");
	    	 field.setAccessible(true);
		    }catch(Exception eee){
		    	 eee.printStackTrace();
		    }
		// configFile is read only when the configuration is first built with no persistence unit
		// name.
		configFile = new File(configFileLocation);
		this.configFileLocation = configFileLocation;
	}
	             
	public ClassMappingReader(String configFileLocation, String puName){
		 try{
	    	 field = AnnotationConfiguration.class.getDeclaredField("annotatedClasses");
	    	 field.setAccessible(true);
		    }catch(Exception eee){
		    	 eee.printStackTrace();
		    }
		 
		configFile = new File(configFileLocation);
		// With puName set, the persistence unit is configured when building, and configFile is not
		// read.
		this.puName = puName;
	}
	
	 public Map<String, List<String>> getMethodsForToManyProperty() {
		return methodsForToManyProperty;
	}

	public Map<String, ArrayList<String>> getMethodsForSimpleProperty() {
		return methodsForSimpleProperty;
	}

	/**
	 * Passing null makes every entity use the classGen field.
	 */
	public void setEnhancedOnes(Map<String, EntityEnhancer.ClassGenClassLoader> enhancedOnes) {
		this.enhancedOnes = enhancedOnes;
	}
	
	
	
	public Map<String, Map<String, List<String>>> getPropertyGetterSetterMap() {
		// cfg is set only once getMethodsTobeInstrumented has run, so calling this earlier
		// publishes nothing. The member maps themselves are stored, so entries added to them later
		// show through the static maps too.
		if(cfg != null){
			globalPropertyGetterSetterMap.put(cfg, propertyGetterSetterMap);
			globalValidPropertyMap.put(cfg, validEntityPropName);
		}
		return propertyGetterSetterMap;
	}
    
	public static Map<Object, Map<String, Map<String,String>>> getGlobalValidPropertyMap(){
		return globalValidPropertyMap;
	}
	public static Map<Object, Map<String, Map<String, List<String>>>> getGlobalPropertyGetterSetterMap(){
		return globalPropertyGetterSetterMap;
		
	}

	/**
	 * The accessor map of a configuration whose entities were not enhanced in this process, as
	 * in the command-line analyzer: each mapped class file is read from the class path.
	 */
	public static Map<String, Map<String, List<String>>> readPropertyGetterSetterMap(Configuration config) {
		EntityEnhancer enhancer = new EntityEnhancer();
		Map<String, EntityEnhancer.ClassGenClassLoader> classGens = new HashMap<String, EntityEnhancer.ClassGenClassLoader>();
		Iterator<PersistentClass> it = config.getClassMappings();
		while (it.hasNext()) {
			String className = it.next().getClassName();
			try {
				// Repository.lookupClass loads the class file through BCEL's class-path
				// repository. The key is the slash-separated name, which matches the lookups made
				// in both scanning methods.
				classGens.put(className.replace(".", "/"), enhancer.new ClassGenClassLoader(new ClassGen(Repository.lookupClass(className)), null));
			} catch (ClassNotFoundException e) {
				// The skipped class has no entry in classGens. Because the fresh reader's classGen
				// is unset, scanning stops when it reaches that entity, and no entity after it is
				// read.
				logger.warn(new StringBuilder("class file of the entity ").append(className).append(" not found").toString());
			}
		}
		// The no-argument reader has cfg unset, so getMethodsTobeInstrumented stores config as
		// cfg, and getPropertyGetterSetterMap then publishes the result under config.
		ClassMappingReader reader = new ClassMappingReader();
		reader.setEnhancedOnes(classGens);
		reader.getMethodsTobeInstrumented(config);
		return reader.getPropertyGetterSetterMap();
	}

	@SuppressWarnings("unchecked")
	private void findAnnotatedEntities(AnnotationConfiguration cfg) {
		try {
			// field.get returns the configuration's own list object. Any exception leaves
			// annotatedEntities unchanged.
			annotatedEntities = (List<XClass>) field.get(cfg);
		} catch (Exception e) {
			// annotated classes unavailable; the class mappings are used instead
		}
	
	}
	
	private String getValidSetter(XProperty xProperty, ClassGen classGen) {
		String setterName = null;
		// The candidate is set followed by the capitalised property name; for example, orderDate
		// gives setOrderDate. The match ignores case and returns the name as declared, so a method
		// named setOrderdate would also be chosen.
		setterName = new StringBuilder("set")
						    .append(xProperty.getName().substring(0,1).toUpperCase())
				            .append(xProperty.getName().substring(1))
				            .toString();
		
		Method[] methods = classGen.getMethods();
		for(int i=0;i<methods.length;i++) {
			if(methods[i].getName().equalsIgnoreCase(setterName))
				return methods[i].getName(); 
		}
		// When no such method exists, the fallback picks the first one-argument void method whose
		// body writes a field with the property's name.
		setterName = getValidSetterName(xProperty.getName(), classGen, xProperty.getElementClass().getName());
		return setterName;
	}
	
	private String getValidGetter(XProperty xProperty, ClassGen classGen) {
		String propClassName = xProperty.getElementClass().getName();
		String getterName = null;
		// The is prefix applies to both the primitive boolean and java.lang.Boolean element
		// classes; every other type gets the get prefix.
		if(propClassName.equalsIgnoreCase("boolean") || propClassName.equalsIgnoreCase("java.lang.Boolean"))
			getterName = new StringBuilder("is")
				            .append(xProperty.getName().substring(0,1).toUpperCase())
				            .append(xProperty.getName().substring(1))
				            .toString();
		else getterName = new StringBuilder("get")
				        	.append(xProperty.getName().substring(0,1).toUpperCase())
				            .append(xProperty.getName().substring(1))
				            .toString();
			
		Method[] methods = classGen.getMethods();
		for(int i=0;i<methods.length;i++) {
			if(methods[i].getName().equalsIgnoreCase(getterName))
				return methods[i].getName(); 
		}
		// The fallback picks a non-static method with no arguments that returns this type and ends
		// by reading a field with the property's name.
		getterName = getValidGetterName(xProperty.getName(), classGen, xProperty.getElementClass().getName());
		return getterName;
	}
	
	
	private String getValidPropName(ClassGen classGen, XProperty xProperty){
        String propName = xProperty.getName();
        XClass type = xProperty.getType();
        String methodName = null;
        // Unlike getValidGetter, only the primitive boolean type gets the is prefix here, so a
        // java.lang.Boolean property looks for getX.
        if(type.getName().equalsIgnoreCase("boolean")){
        	methodName = new StringBuilder("is")
		            .append(propName.substring(0,1).toUpperCase())
		            .append(propName.substring(1))
		            .toString();
        }
        else
            methodName = new StringBuilder("get")
        .append(propName.substring(0,1).toUpperCase())
        .append(propName.substring(1))
        .toString();
        if(methodName != null){
        	// checkValidMethod matches ignoring case, and only among methods declared in this
        	// class file. The field name is then taken from that getter's bytecode and may itself
        	// be null.
        	boolean isValidMethod  = checkValidMethod(methodName, classGen); 
  	        if(isValidMethod){
  	        	return getValidPropName(methodName, classGen);
  	        }else {
  	        	logger.warn(new StringBuilder("could not find java field associated with property ").append(propName)
  	        							.append(".DataUsage for this property will not be monitored")
  	        							.toString());
  	        	return null;
  	        }
        }
        else {
  	  logger.warn(new StringBuilder("could not find java field associated with property ").append(propName)
						.append(".DataUsage for this property will not be monitored.")
						.toString());
  	  return null;
        }
	}
	
	
	private void getMethodsToBeInstrumentedOnProperty(List<XMethod> xMethodList, List<XProperty> xPropertyList, List<String> properties,
			List<String> toManyPropetyMethods, ArrayList<String> simplePropertyMethods, ArrayList<String> methodsToBeInstrumented, ClassGen classGen,
			Map<String, List<String>> getterSetterMap) {
		
		// Collects, for this call only, each property name that matches no declared field together
		// with the field name its getter returns.
		Map<String, String> validPropertyMap = new HashMap<String, String>();
		for (int j = 0; j < xPropertyList.size(); j++) {
			XProperty xProperty = xPropertyList.get(j);
			String propName = xProperty.getName();
			// The caller passes the same properties list to both passes, so a property already
			// handled under property access is skipped under field access. The check uses the
			// mapped name, while the list receives the resolved name.
			if(properties.contains(propName)) continue; 
			List<String> propertyGetterSetterList = new ArrayList<String>();
			String getterName = null;
			String setterName = null;
			// A mapped name that matches no declared field, such as a field inherited from a
			// superclass or named differently from the property, is replaced by the field the
			// getter returns, which may be null.
			boolean validProp = checkValidProperty(propName, classGen);
			if(!validProp){
				String validPropertyName = getValidPropName(classGen, xProperty);
				validPropertyMap.put(propName, validPropertyName);
				propName = validPropertyName;
			}
			
			
			// Annotation class names are compared ignoring case. Column routes accessors to the
			// simple and instrumented lists; OneToOne and ManyToOne go only to the instrumented
			// list; OneToMany and ManyToMany go to the instrumented and to-many lists. A property
			// carrying none of these five is not tracked.
			Annotation[] annotations = xProperty.getAnnotations();
			if (annotations != null) {
				for (int i = 0; i < annotations.length; i++) {
					Annotation annotation = annotations[i];
					Class annotationClazz = annotation.annotationType();
					if (annotationClazz.getName().equalsIgnoreCase("javax.persistence.Column")) {

						// propName may be null here when no field could be resolved, and it is
						// still recorded.
						properties.add(propName);
						getterName = getValidGetter(xProperty, classGen);
						setterName = getValidSetter(xProperty, classGen);
						if(getterName != null){
						    simplePropertyMethods.add(getterName);
						    methodsToBeInstrumented.add(getterName);
						    propertyGetterSetterList.add(getterName);
						}
						else{
							logger.warn(new StringBuilder("Unable to find the valid getter name for the property ")
							.append(propName).append(" in entity ")
							.append(classGen.getClassName())
							.append(". DataUsage for this property will not be tracked").toString());
						}
					
						if(setterName != null){
							 simplePropertyMethods.add(setterName);
							 methodsToBeInstrumented.add(setterName);
							 propertyGetterSetterList.add(setterName);
						}
						else{
							logger.warn(new StringBuilder("Unable to find the valid setter name for the property ")
							.append(propName).append(" in entity ")
							.append(classGen.getClassName())
							.append(". DataUsage for this property will not be tracked").toString());
						}
	 
					} else if (annotationClazz.getName().equalsIgnoreCase("javax.persistence.OneToOne")) {
						properties.add(propName);
						getterName = getValidGetter(xProperty, classGen);
						setterName = getValidSetter(xProperty, classGen);
						if(getterName != null){
						    methodsToBeInstrumented.add(getterName);
						    propertyGetterSetterList.add(getterName);
						}
						else{
							logger.warn(new StringBuilder("Unable to find the valid getter name for the property ")
							.append(propName).append(" in entity ")
							.append(classGen.getClassName())
							.append(". DataUsage for this property will not be tracked").toString());
						}
						
						if(setterName != null){
							methodsToBeInstrumented.add(setterName);
							propertyGetterSetterList.add(setterName);
						}
						else{
							logger.warn(new StringBuilder("Unable to find the valid setter name for the property ")
							.append(propName).append(" in entity ")
							.append(classGen.getClassName())
							.append(". DataUsage for this property will not be tracked").toString());
						}
						
					} else if (annotationClazz.getName().equalsIgnoreCase("javax.persistence.OneToMany")) {

						properties.add(propName);
						getterName = getValidGetter(xProperty, classGen);
						setterName = getValidSetter(xProperty, classGen);
						if(getterName != null){
							methodsToBeInstrumented.add(getterName);
							toManyPropetyMethods.add(getterName);
							propertyGetterSetterList.add(getterName);
						}
						else{
							logger.warn(new StringBuilder("Unable to find the valid getter name for the property ")
							.append(propName).append(" in entity ")
							.append(classGen.getClassName())
							.append(". DataUsage for this property will not be tracked").toString());
						}
						
						if(setterName != null){
							methodsToBeInstrumented.add(setterName);
							toManyPropetyMethods.add(setterName);
							propertyGetterSetterList.add(setterName);
						}
						else{
							logger.warn(new StringBuilder("Unable to find the valid setter name for the property ")
							.append(propName).append(" in entity ")
							.append(classGen.getClassName())
							.append(". DataUsage for this property will not be tracked").toString());
						}
					} else if (annotationClazz.getName().equalsIgnoreCase("javax.persistence.ManyToOne")) {

						properties.add(propName);
						getterName = getValidGetter(xProperty, classGen);
						setterName = getValidSetter(xProperty, classGen);
						if(getterName !=  null){
						 methodsToBeInstrumented.add(getterName);
						 propertyGetterSetterList.add(getterName);
						}
						else{
							logger.warn(new StringBuilder("Unable to find the valid getter name for the property ")
							.append(propName).append(" in entity ")
							.append(classGen.getClassName())
							.append(". DataUsage for this property will not be tracked").toString());
						}
						
						if(setterName != null){
							methodsToBeInstrumented.add(setterName);
							propertyGetterSetterList.add(setterName);
						}
						else{
							logger.warn(new StringBuilder("Unable to find the valid setter name for the property ")
							.append(propName).append(" in entity ")
							.append(classGen.getClassName())
							.append(". DataUsage for this property will not be tracked").toString());
						}
					} else if (annotationClazz.getName().equalsIgnoreCase("javax.persistence.ManyToMany")) {
						properties.add(propName);
						getterName = getValidGetter(xProperty, classGen);
						setterName = getValidSetter(xProperty, classGen);
						if(getterName != null){
						   methodsToBeInstrumented.add(getterName);
						   toManyPropetyMethods.add(getterName);
						   propertyGetterSetterList.add(getterName);
						}
						else{
							logger.warn(new StringBuilder("Unable to find the valid getter name for the property ")
							.append(propName).append(" in entity ")
							.append(classGen.getClassName())
							.append(". DataUsage for this property will not be tracked").toString());
						}
						
						if(setterName != null){
							methodsToBeInstrumented.add(setterName);
							toManyPropetyMethods.add(setterName);
							propertyGetterSetterList.add(setterName);
						}
						else{
							logger.warn(new StringBuilder("Unable to find the valid setter name for the property ")
							.append(propName).append(" in entity ")
							.append(classGen.getClassName())
							.append(". DataUsage for this property will not be tracked").toString());
						}
					}
				}
			}
			
			 // Only properties with at least one accessor are stored, keyed by the resolved name.
			 // A property that carries more than one of the five annotations has its accessors
			 // listed once for each.
			 if(propertyGetterSetterList.size() >0){
				 getterSetterMap.put(propName, propertyGetterSetterList);
			 }
			 // Stored under the class's dotted name. A later call for the same class that resolves
			 // names puts its own map there in place of this one.
			 if(validPropertyMap.size() > 0)
				 validEntityPropName.put(classGen.getClassName(), validPropertyMap);
		}
		
	}


	private void getMethodsTobeInstrumented(List annotatedEntities){
		for(int i =0;i<annotatedEntities.size();i++){
			XClass xclass = (XClass)annotatedEntities.get(i);
			ClassGen classGen = null;
			// With enhancedOnes null, every entity shares this.classGen.
			if(enhancedOnes != null){
				// Keys in enhancedOnes use slash-separated internal names, for example
				// com/x/Order. An entity missing from the map makes the lookup return null, and
				// classGen then stays null.
				EntityEnhancer.ClassGenClassLoader classGenClassLoader = enhancedOnes.get(xclass.getName().replace(".","/"));
				if(classGenClassLoader != null)
					classGen = classGenClassLoader.getCgen();
			}
			else classGen = this.classGen;
			
			// A missing ClassGen ends the whole scan, so entities after this one are not
			// processed, while results already stored for earlier ones stay.
			if(classGen == null){
				logger.warn(new StringBuilder("classGen for entity ").append(xclass.getName()).append(" is null").toString());
				return;
			}
			// These lists are shared by the property-access and field-access passes below, so each
			// entity's results combine both.
			List<String> properties = new ArrayList<String>();
			List<String> toManyPropetyMethods = new ArrayList<String>();
			ArrayList<String> simplePropertyMethods = new ArrayList<String>();
			ArrayList<String> methodsToBeInstrumented = new ArrayList<String>();
		    Map<String, List<String>> getterSetterMap = new HashMap<String, List<String>>();
			try{
				// If the entity cannot be loaded, neither pass runs; its lists stay empty, so
				// nothing is stored for it below.
				Class.forName(xclass.getName());
				// The property access type yields getter-annotated properties, and field yields
				// field-annotated ones.
				List<XProperty> xPropertyList = xclass.getDeclaredProperties("property");
				List<XMethod> xMethodList = xclass.getDeclaredMethods();
				getMethodsToBeInstrumentedOnProperty(xMethodList, xPropertyList, properties, toManyPropetyMethods, simplePropertyMethods, methodsToBeInstrumented, classGen, getterSetterMap);
				xPropertyList = xclass.getDeclaredProperties("field");
				getMethodsToBeInstrumentedOnProperty(xMethodList, xPropertyList, properties, toManyPropetyMethods, simplePropertyMethods, methodsToBeInstrumented, classGen, getterSetterMap);
					
			} catch(ClassNotFoundException e1){
				e1.printStackTrace();
			}
			
			//map of <entity name, list of property names>
			if(properties.size() > 0)
			this.properties.put(xclass.getName(), properties);
			
			//map of <entity name, list of getter and setter names>
			if(methodsToBeInstrumented.size() > 0)
			   this.methodsToBeInstrumented.put(xclass.getName(), methodsToBeInstrumented);
			
			if(toManyPropetyMethods.size() > 0)
			   methodsForToManyProperty.put(xclass.getName(), toManyPropetyMethods);
			
			if(simplePropertyMethods.size() > 0)
			   methodsForSimpleProperty.put(xclass.getName(), simplePropertyMethods);
			
			if(getterSetterMap.size() > 0)
				propertyGetterSetterMap.put(xclass.getName(),getterSetterMap);
		}
	}


	public Map<String, ArrayList<String>> getMethodsToBeInstrumented() {
		return methodsToBeInstrumented;
	}
	
	public Map<String, ArrayList<String>> getMethodsForSimpleProps(){
		return methodsForSimpleProp;
	}

	/**
	 * A null config reuses the cached cfg, or builds one on the first call from configFile, or from
	 * the persistence unit puName found in META-INF/persistence.xml on the class path; a
	 * non-null config replaces the cache. Annotated entities take priority, and mapping metadata
	 * is used only when none are found.
	 */
	public Map<String, ArrayList<String>> getMethodsTobeInstrumented(Configuration config) {
		Map<String, ArrayList<String>> hash = new HashMap<String, ArrayList<String>>();
		if (config == null) {
			if (cfg == null) {
				cfg = puName == null ? new Configuration().configure(configFile) : new Ejb3Configuration().configure(puName, new HashMap<String, String>()).getHibernateConfiguration();
			}
			config = cfg;
		} else {
			cfg = config;
		}
		
		// The annotated path returns the member map methodsToBeInstrumented, which grows across
		// calls. The class-mapping path returns a new map from class name to the accessor names it
		// found.
		if (config instanceof AnnotationConfiguration) {
			AnnotationConfiguration annotationConfig = (AnnotationConfiguration) config;
			// Annotated classes are read only once per reader. After that the cached list is
			// reused, even if a different config is passed.
			if(this.annotatedEntities.size() == 0)
		         findAnnotatedEntities(annotationConfig);
			if(this.annotatedEntities.size() != 0){
				getMethodsTobeInstrumented(annotatedEntities);
				return methodsToBeInstrumented;
			}
		} 
		
		Iterator<PersistentClass> perIt = config.getClassMappings();
		hash = findMethodsToBeInstrumented(perIt);
		return hash;
	}
	
    
	public Map<String, List<String>> getProperties(){
		return properties;
	}

	
	private Map<String, ArrayList<String>> findMethodsToBeInstrumented(Iterator<PersistentClass> perIt) {
		Map<String, ArrayList<String>> hash = new HashMap<String, ArrayList<String>>();
		while (perIt.hasNext()) {
			PersistentClass persistentClass = perIt.next();
			ClassGen classGen = null;
			// Unlike the annotated path, an entity missing from enhancedOnes falls back to
			// this.classGen. A mapping with a null class name leaves classGen null and so ends the
			// scan.
			if(enhancedOnes != null) {
				String persistentClassName = persistentClass.getClassName();
				if(persistentClassName != null) {
					String className = persistentClassName.replace(".","/");
					EntityEnhancer.ClassGenClassLoader classGenClassLoader = enhancedOnes.get(className);
					if(classGenClassLoader != null){
						classGen = classGenClassLoader.getCgen();
					}
					else classGen = this.classGen;
				}
			}
			else classGen = this.classGen;
			
			if(classGen == null){
				logger.warn(new StringBuilder("classGen for the entity ").append(persistentClass.getClassName()).append(" is null").toString());
				// Returns the entries already collected in hash for earlier entities. Member maps
				// filled earlier keep their entries.
				return hash;
			}
			
			Class clazz = null;
			try{
			// Hibernate resolves the getter and setter from the loaded Class, so an entity that
			// cannot be loaded is skipped with a warning, and the remaining entities are still
			// scanned.
			clazz = Class.forName(persistentClass.getClassName());
			}catch(Exception e){
				logger.warn(new StringBuilder("error in loading entity ").append(persistentClass.getClassName()).toString());
				continue;
			}
			//get each property through getXXX and setXXX methods
			Iterator<Property> it = persistentClass.getPropertyIterator();
			// properties collects the accessor names returned in hash for this entity; propList
			// collects the property names for the properties member map.
			ArrayList<String> properties = new ArrayList<String>();
			List<String> propList = new ArrayList<String>();
			List<String> toManyMethodList = new ArrayList<String>();
			ArrayList<String> simplePropMethodList = new ArrayList<String>();
			 Map<String, List<String>> getterSetterMap = new HashMap<String, List<String>>();
			 Map<String, String> validPropertyMap = new HashMap<String, String>();
			while (it.hasNext()) {
				Property property = it.next();
				String propertyName = property.getName();
				// toManyProp and simpleProp never both hold, because collection mappings are not
				// SimpleValues. To-one associations are neither.
				boolean toManyProp = this.isToManyProperty(property);
				boolean simpleProp = this.isSimpleProperty(property);
				List<String> propertyGetterSetterList = new ArrayList<String>();
				
				Getter getter = property.getGetter(clazz);
				// For example, a mapped property amount backed by a field named amt fails this
				// field check. The getter getAmount, compiled from return this.amt, then gives
				// amt, and amount to amt is recorded in validPropertyMap.
				boolean validProp = checkValidProperty(propertyName, classGen);
				if(!validProp){
					//the mapped property name matches no field; use the field returned by its getter
					String validPropertyName = getValidPropName(getter.getMethodName(), classGen);
					validPropertyMap.put(propertyName, validPropertyName);
					propertyName = validPropertyName;
					if(propertyName == null){
						  
						logger.warn(new StringBuilder("Unable to find the valid property name for the getter ")
									.append(getter.getMethodName()).append("in entity ")
									.append(persistentClass.getClassName()).append(". DataUsage for this property will not be tracked").toString());
					

					}
				}
				
				// The field's BCEL type string, such as java.lang.String or int, is the type a
				// fallback getter must return. It is null when propertyName matches no declared
				// field, and then no fallback getter can match.
				String propertyClazz = this.getPropertyType(propertyName, classGen);
				
				// The name is recorded even if the property is later skipped for lacking an
				// accessor.
				propList.add(propertyName);
				String getterName = getter.getMethodName();
				if(getterName != null){
					// Accessor names are checked against the class file only when the property
					// name matched a field; otherwise Hibernate's names are used as given.
					if(validProp){
					 boolean validGetter  = checkValidMethod(getterName, classGen);  
					 if(!validGetter){
						 getterName = getValidGetterName(propertyName, classGen, propertyClazz);
						 if(getterName == null){
							  logger.warn(new StringBuilder("Unable to find the valid getter name for the property ")
							  .append(propertyName).append("in entity ")
							  .append(persistentClass.getClassName()).append(". DataUsage for this property will not be tracked").toString());
							  // continue drops the property from the to-many, simple and
							  // getter-setter maps, and nothing has yet been added to properties
							  // for it.
							  continue;
							    	
						 }
					 }
					}
					properties.add(getterName);
					propertyGetterSetterList.add(getterName);
				}
				else{
				  // Hibernate reported no method name for the getter, so the getter is found from
				  // the bytecode alone.
				  getterName = getValidGetterName(propertyName, classGen, propertyClazz);
				  if(getterName == null){
					  logger.warn(new StringBuilder("Unable to find the valid getter name for the property ")
					  .append(propertyName).append("in entity ")
					  .append(persistentClass.getClassName()).append(". DataUsage for this property will not be tracked").toString());
					  continue;
					  
				  }
				   properties.add(getterName);
				   propertyGetterSetterList.add(getterName);
				}
				
				Setter setter = property.getSetter(clazz);
				String setterName = setter.getMethodName();
				if(setterName != null){
					if(validProp){
					 boolean validSetter  = checkValidMethod(setterName, classGen);  
					 if(!validSetter){
						 setterName = getValidSetterName(propertyName, classGen, propertyClazz);
						 if(setterName == null){
							  logger.warn(new StringBuilder("Unable to find the valid setter name for the property ")
							  .append(propertyName).append("in entity ")
							  .append(persistentClass.getClassName()).append(". DataUsage for this property will not be tracked").toString());
							  // The getter is already in properties by this point, so the returned
							  // hash keeps a getter with no setter for this property.
							  continue;   	
						 }
					 }
					}
					properties.add(setter.getMethodName());
					propertyGetterSetterList.add(setterName);
				}
				else{ 
				setterName = getValidSetterName(propertyName, classGen, propertyClazz);
				if(setterName == null){
					logger.warn(new StringBuilder("Unable to find the valid setter name for the property ")
					.append(propertyName).append("in entity ")
					.append(persistentClass.getClassName()).append(". DataUsage for this property will not be tracked").toString());
					continue;
					    
				} else{ 
					properties.add(setterName);
					propertyGetterSetterList.add(setterName);
				}
				}
				
				// Both names are non-null whenever this point is reached, so these lists hold
				// getter and setter pairs and always have an even length.
				if(toManyProp){
					toManyMethodList.add(getterName);
					toManyMethodList.add(setterName);
				}
				else if(simpleProp){
					simplePropMethodList.add(getterName);
					simplePropMethodList.add(setterName);
				}
				
				if(propertyGetterSetterList.size() >0){
					 getterSetterMap.put(propertyName, propertyGetterSetterList);
				 }
				
			}
			
			if(toManyMethodList.size() > 0){
				this.methodsForToManyProperty.put(persistentClass.getClassName(), toManyMethodList);
			}
			if(simplePropMethodList.size() > 0){
				this.methodsForSimpleProperty.put(persistentClass.getClassName(), simplePropMethodList);
			}
			if(getterSetterMap.size() > 0){
				this.propertyGetterSetterMap.put(persistentClass.getClassName(), getterSetterMap);
			}
			 if(validPropertyMap.size()>0)
			  	this.validEntityPropName.put(persistentClass.getClassName(), validPropertyMap);
			
			// Every loaded entity gets an entry here, possibly an empty list, whereas the member
			// maps above skip empty results.
			hash.put(persistentClass.getClassName(), properties);
			this.properties.put(persistentClass.getClassName(), propList);
		}
		return hash;
	}

	private boolean isToManyProperty(Property property) {
		// The mapped value kinds tested are Hibernate's collection mappings: sets, bags, lists,
		// maps, arrays, and their identifier and indexed forms.
		if(property.getValue() instanceof Collection || property.getValue() instanceof Set || 
				property.getValue() instanceof Bag || property.getValue() instanceof IdentifierCollection ||
				property.getValue() instanceof IndexedCollection || property.getValue() instanceof IdentifierBag ||
				property.getValue() instanceof IndexedCollection || property.getValue() instanceof org.hibernate.mapping.List || 
				property.getValue() instanceof org.hibernate.mapping.Map || property.getValue() instanceof Array ||
				property.getValue() instanceof PrimitiveArray)
		return true;
		else return false;
	}
	
	private boolean isSimpleProperty(Property property) {
		// One-to-one and many-to-one values are SimpleValues in Hibernate's mapping model, so they
		// are excluded by name.
		if(property.getValue() instanceof SimpleValue &&  !(property.getValue() instanceof OneToOne) && !(property.getValue() instanceof ManyToOne))
		   return true;
		else return false;
	}
	
	private boolean isReturnInstruction(Instruction instruction){
		boolean returnInstruction = false;
		// Covers the void return and the typed returns for references, doubles, floats, ints and
		// longs.
		if(instruction instanceof RETURN || instruction instanceof ARETURN || 
				instruction instanceof DRETURN || instruction instanceof FRETURN || 
				instruction instanceof IRETURN || instruction instanceof LRETURN)
			returnInstruction = true;
		return returnInstruction;
	}
	
	private String getPropertyType(String propertyName, ClassGen classGen){
		// Takes the first declared field whose name matches, ignoring case. Inherited fields are
		// not in the ClassGen, so a field declared in a superclass gives null.
		org.apache.bcel.classfile.Field fields[] = classGen.getFields();
		for(int i=0;i<fields.length;i++){
			if(fields[i].getName().equalsIgnoreCase(propertyName)) {
				return fields[i].getType().toString();
			}
		}
		return null;
	}
	
	private boolean checkValidProperty(String propertyName, ClassGen classGen){
		// Same case-insensitive match over the fields declared in this class file only.
		org.apache.bcel.classfile.Field fields[] = classGen.getFields();
		for(int i=0;i<fields.length;i++){
			if(fields[i].getName().equalsIgnoreCase(propertyName)) {
				return true;
			}
		}
		return false;
	}
	
	
	private boolean checkValidMethod(String methodName, ClassGen classGen){
		boolean isValid = false;
		// Case-insensitive match among the methods declared in this class file, so getamount
		// matches getAmount.
		Method[] methods = classGen.getMethods();
		for(int i=0;i<methods.length;i++){
			if(methods[i].getName().equalsIgnoreCase(methodName)){
				isValid = true;
				break;
			}
		}
		return isValid;
	}
	
	private String getValidPropName(String getterName, ClassGen classGen){
		Method[] methods = classGen.getMethods();
		for(int i=0;i<methods.length;i++){
			if(methods[i].getName().equalsIgnoreCase(getterName)){
				// A MethodGen is built only to reach the instruction list of the method whose name
				// matches.
				MethodGen methodGen = new MethodGen(methods[i], classGen.getClassName(), classGen.getConstantPool());
				InstructionList instructionlist = methodGen.getInstructionList();
				InstructionHandle[] instructionHandles = instructionlist.getInstructionHandles();
			
				
				// Scans backwards for a return preceded directly by a GETFIELD; return this.amt
				// compiles to aload_0, getfield amt, areturn and yields amt. A return preceded by
				// anything else, as with a computed value, is passed over. If no return qualifies,
				// the next method of the same name is tried, and null is returned when none does.
				for(int j = instructionHandles.length-1;j>=0;j--){
					Instruction instruction = instructionHandles[j].getInstruction();
					if(isReturnInstruction(instruction)){
						InstructionHandle previousInstruction = instructionHandles[j].getPrev();
						if(previousInstruction.getInstruction() instanceof GETFIELD){
							GETFIELD getField = (GETFIELD)previousInstruction.getInstruction();
							
							String fieldName = getField.getFieldName(classGen.getConstantPool());
							return fieldName;
						}
					}
				}
			}
		}
		return null;
	}
	
	
	private String getValidGetterName(String propertyName, ClassGen classGen, String propertyClazzName){
		Method[] methods = classGen.getMethods();
		for(int i=0;i<methods.length;i++){
			Method method = methods[i];
			boolean isStaticMethod = method.isStatic();
			if(isStaticMethod) continue;
			
			Type[] types = method.getArgumentTypes();
			//num of arguments is zero
			if(types.length == 0){
				Type returnType = method.getReturnType();
				//return type is same as that of the property
				if(returnType.toString().equalsIgnoreCase(propertyClazzName)){
					MethodGen methodGen = new MethodGen(method, classGen.getClassName(), classGen.getConstantPool());
					InstructionList iList = methodGen.getInstructionList();
					InstructionHandle[] instructionHandles = iList.getInstructionHandles();
					InstructionHandle instructionHandle = instructionHandles[instructionHandles.length-1];
					for(int j = instructionHandles.length-1;j>=0;j--){
						Instruction instruction = instructionHandles[j].getInstruction();
						if(isReturnInstruction(instruction)){
							// Whenever a return is found, the instruction tested is the one before
							// the method's last instruction, not the one before that return. A
							// match needs that instruction to be a GETFIELD of a field named like
							// the property.
							InstructionHandle previousInstructionHandle = instructionHandle.getPrev();
							if(previousInstructionHandle.getInstruction() instanceof GETFIELD){
								GETFIELD getField = (GETFIELD)previousInstructionHandle.getInstruction();
								
								String fieldName = getField.getFieldName(classGen.getConstantPool());
								if(fieldName.equalsIgnoreCase(propertyName))
									return method.getName();
							}
						}
					}
					
				}
				
			}
		}
		return null;
	}
	
	private String getValidSetterName(String propertyName, ClassGen classGen, String propertyClazzName){
		Method[] methods = classGen.getMethods();
		for(int i=0;i<methods.length;i++){
			Method method = methods[i];
			boolean isStatic = method.isStatic();
			if(isStatic) continue;
			
			Type types[] = method.getArgumentTypes();
			// Candidate setters are non-static void methods with exactly one argument. The
			// argument's type is not compared with propertyClazzName.
			if(types.length == 1){
				Type returnType = method.getReturnType();
				if(returnType.toString().equalsIgnoreCase("void")){
					MethodGen methodGen = new MethodGen(method, classGen.getClassName(), classGen.getConstantPool());
					InstructionList instructionlist = methodGen.getInstructionList();
					InstructionHandle[] instructionHandles = instructionlist.getInstructionHandles();
			
					// Any PUTFIELD in the body that names the property's field qualifies; for
					// example, this.amt = amt inside setAmount returns setAmount for property amt.
					// Methods are tried in class-file order, and the first match wins.
					for(int j = 0; j<instructionHandles.length; j++) {
						Instruction instruction = instructionHandles[j].getInstruction();
						if(instruction instanceof PUTFIELD){
							PUTFIELD putField = (PUTFIELD)instruction;
							String fieldName = putField.getFieldName(classGen.getConstantPool());
							if(fieldName.equalsIgnoreCase(propertyName))
								return method.getName();
						}
					}
				}
			}
		} 
		return null;
	}
	
	
}
