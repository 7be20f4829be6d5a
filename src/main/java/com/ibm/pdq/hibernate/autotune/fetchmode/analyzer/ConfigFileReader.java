/*
 * Reads Hibernate mapping metadata and turns each mapped entity's properties into lookup tables
 * keyed by entity class name. The metadata comes from a Hibernate config file, a JPA persistence
 * unit, or a Configuration passed in. getCompositeRelations or getCompositeRelationsForJPA walks
 * every mapped class and records each collection, one-to-one and many-to-one association as a
 * CompositeProperty. The same walk fills the shared maps of referenced entities, fetch settings,
 * to-one and to-many properties and subclasses, which the public getters then hand out.
 * getSimpleProps, getSimplePropsForJPA and getSessionFactory reuse the configuration stored by
 * those calls. A separate path reads an entity's class bytes with BCEL to match mapped properties
 * to the fields and accessor methods the bytecode actually uses.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.analyzer;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.init.CompositeProperty;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Field;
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
import org.hibernate.FetchMode;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.ejb.Ejb3Configuration;
import org.hibernate.mapping.Any;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.Component;
import org.hibernate.mapping.DependantValue;
import org.hibernate.mapping.ManyToOne;
import org.hibernate.mapping.OneToMany;
import org.hibernate.mapping.OneToOne;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.SimpleValue;
import org.hibernate.mapping.ToOne;
import org.hibernate.mapping.Value;
import org.hibernate.property.Getter;
import org.hibernate.property.Setter;
import org.slf4j.Logger;

public class ConfigFileReader {

	/**
	 * Only read by getCompositeRelations, and only when no Configuration was supplied.
	 */
	private File configFile;
	private String persistenceUnitName;
	private Configuration cfg;
	private Ejb3Configuration ejb3Config;
	private SessionFactory sessionFactory;
	/**
	 * Entity class name to the referenced entity names of its associations, in property order; a
	 * collection of plain values contributes a null entry.
	 */
	private Map<String, List<String>> compositeAttributeMap = new HashMap<String, List<String>>();
	/**
	 * Entity class name to the node names of its collection properties.
	 */
	private Map<String, List<String>> toManyPropertyMap = new HashMap<String, List<String>>();
	/**
	 * Entity class name to the names of its one-to-one and many-to-one properties; every walked
	 * entity gets an entry, possibly an empty list.
	 */
	private Map<String, List<String>> toOnePropertyMap = new HashMap<String, List<String>>();
	/**
	 * Entity class name to property name to FetchSettings, covering both plain properties and
	 * associations; a later entry for the same property replaces the earlier one.
	 */
	private Map<String, Map<String, FetchSettings>> compositeAttributeFetchSettingsMap = new HashMap<String, Map<String, FetchSettings>>();
	/**
	 * Entity class name to association property name to referenced entity name, which is null for
	 * collections of plain values.
	 */
	private Map<String, Map<String, String>> referencedEntityMap = new HashMap<String, Map<String, String>>();
	private static final Logger logger = LoggerFactoryImpl.getLogger();
	/**
	 * Entity class name to its direct subclass names, kept only for entities that have at least
	 * one.
	 */
	private Map<String, List<String>> subclassMap = new HashMap<String, List<String>>();
	/**
	 * Entity class name to property name to accessor names tagged with "-getter" or "-setter",
	 * filled by getValidGetterSetter.
	 */
	private Map<String, Map<String, List<String>>> propertyGetterSetterMap = new HashMap<String, Map<String, List<String>>>();

	/**
	 * Leaves cfg null so that the first getCompositeRelations call parses this file.
	 */
	public ConfigFileReader(File hibernateCfgFile) {
		configFile = hibernateCfgFile;
	}

	/**
	 * The name is resolved only when getCompositeRelationsForJPA builds the Ejb3Configuration.
	 */
	public ConfigFileReader(String persistenceUnitName) {
		this.persistenceUnitName = persistenceUnitName;
	}

	/**
	 * Takes a ready configuration and session factory, so neither is rebuilt later.
	 */
	public ConfigFileReader(Configuration cfg, SessionFactory sf) {
		this.cfg = cfg;
		this.sessionFactory = sf;
	}

	/**
	 * Parses configFile only when cfg is still null, so a supplied or previously parsed
	 * configuration is reused; each call returns a new list while refilling the instance maps
	 * entity by entity.
	 */
	@SuppressWarnings("unchecked")
	public List<CompositeProperty> getCompositeRelations() {
		List<CompositeProperty> compositePropertyList = new ArrayList<CompositeProperty>();
		if (cfg == null) {
			cfg = new Configuration().configure(configFile);
		}
		Iterator<PersistentClass> it = cfg.getClassMappings();
		compositePropertyList = getCompositePropertyList(it);
		return compositePropertyList;
	}

	/**
	 * Relies on cfg already being set, either by the Configuration constructor or by an earlier
	 * getCompositeRelations call.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, List<String>> getSimpleProps() {
		Iterator<PersistentClass> it = cfg.getClassMappings();
		return getSimplePropsMap(it);
	}

	/**
	 * Builds a fresh Ejb3Configuration on every call, with the system properties passed as
	 * overrides for the named unit. It is stored so that getSimplePropsForJPA and
	 * getSessionFactory can use it afterwards.
	 */
	@SuppressWarnings("unchecked")
	public List<CompositeProperty> getCompositeRelationsForJPA() {
		List<CompositeProperty> compositePropertyList = new ArrayList<CompositeProperty>();
		ejb3Config = new Ejb3Configuration().configure(persistenceUnitName, System.getProperties());
		Iterator<PersistentClass> perIt = ejb3Config.getClassMappings();
		compositePropertyList = getCompositePropertyList(perIt);
		return compositePropertyList;
	}

	/**
	 * Only works after getCompositeRelationsForJPA, because that is the only place ejb3Config is
	 * assigned.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, List<String>> getSimplePropsForJPA() {
		Iterator<PersistentClass> it = ejb3Config.getClassMappings();
		return getSimplePropsMap(it);
	}

	/**
	 * Records one association twice: as a CompositeProperty in the caller's result list and as an
	 * entry in the fetch-settings map. fetchMode carries the enum value, while fetchModeStr may
	 * differ from it, for example "SUBSELECT" for a collection.
	 */
	@SuppressWarnings("unchecked")
	private void processCompositeProp(List<CompositeProperty> compositePropertyList, String propertyName,
			String persistentClassName, FetchMode fetchMode, String fetchModeStr, String fetchSetting,
			String relationType, String referencedEntityName) {
		CompositeProperty compProperty = new CompositeProperty(propertyName, persistentClassName, referencedEntityName,
				relationType, fetchSetting, fetchMode);
		compositePropertyList.add(compProperty);
		addTocompositeAttributeFetchSettingsMap(propertyName, persistentClassName, fetchModeStr, fetchSetting);
	}

	/**
	 * Keeps only plain-value properties: a SimpleValue that is not an Any, embedded Component,
	 * DependantValue or to-one reference. Collections never qualify, since they are not
	 * SimpleValue. Entities without any such property are left out of the result rather than
	 * mapped to an empty list.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, List<String>> getSimplePropsMap(Iterator<PersistentClass> it) {
		Map<String, List<String>> simplePropsMap = new HashMap<String, List<String>>();
		while (it.hasNext()) {
			PersistentClass persistentClass = (PersistentClass) it.next();
			String entityName = persistentClass.getClassName();
			Iterator<Property> it1 = (Iterator<Property>) persistentClass.getPropertyIterator();
			List<String> simplePropsList = new ArrayList<String>();
			while (it1.hasNext()) {
				Property property = (Property) it1.next();
				Value value = property.getValue();
				if (value instanceof SimpleValue) {
					SimpleValue simpleValue = (SimpleValue) value;
					if (!(simpleValue instanceof Any) && !(simpleValue instanceof Component)
							&& !(simpleValue instanceof DependantValue) && !(simpleValue instanceof ToOne)) {
						simplePropsList.add(property.getName());
					}
				}
			}
			if (simplePropsList.size() != 0) {
				simplePropsMap.put(entityName, simplePropsList);
			}
		}
		return simplePropsMap;
	}

	/**
	 * Loads through Class.forName; when the class is not found it logs a warning and returns null.
	 */
	private Class getClassObject(String persistentClassName) {
		try {
			Class clazz = Class.forName(persistentClassName);
			return clazz;
		} catch (ClassNotFoundException e) {
			logger.warn("error in loading entity " + persistentClassName, e);
		}
		return null;
	}

	/**
	 * Locates the archive the entity class was loaded from and parses that class's bytes into a
	 * BCEL ClassGen for bytecode inspection. It returns null and logs a warning when the class
	 * cannot be loaded, the archive cannot be read, or parsing fails.
	 */
	private ClassGen getClassGen(String persistentClassName) {
		String classPath = null;
		InputStream inputStream = null;
		try {
			Class clazz = Class.forName(persistentClassName);
			URL url = clazz.getProtectionDomain().getCodeSource().getLocation();
			try {
				// Look up the entity's class file inside the archive it was loaded from
				ZipFile zipFile = new ZipFile(url.getFile().substring(1));
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry zipEntry = entries.nextElement();
					// A dotted name maps to an archive entry path, for example a.b.Order becomes
					// a/b/Order.class, compared without regard to case.
					classPath = persistentClassName.replace(".", "/") + ".class";
					if ((zipEntry.getName()).equalsIgnoreCase(classPath)) {
						inputStream = zipFile.getInputStream(zipEntry);
						break;
					}
				}
			} catch (Exception e) {
				logger.warn("error occurred in getting classGen Object for " + persistentClassName
						+ ".Unable to analyze dataUsage pattern for this entity");
				return null;
			}
		} catch (ClassNotFoundException classNotFound) {
			logger.warn("error occurred in getting Class Object for " + persistentClassName
					+ ".Unable to analyze dataUsage pattern for this entity");
			return null;
		}
		try {
			// The parsed class is wrapped in ClassGen so that its fields, methods and constant
			// pool can be queried by the helpers below.
			ClassParser classParser = new ClassParser(inputStream, persistentClassName);
			ClassGen classGen = new ClassGen(classParser.parse());
			return classGen;
		} catch (IOException e) {
			logger.warn("error in creating classGen Object for " + persistentClassName
					+ ".Unable to analyze dataUsage pattern for this entity");
			return null;
		}

	}

	/**
	 * Matches case-insensitively against the fields declared in this class file only, so fields
	 * inherited from a superclass are not seen.
	 */
	private boolean checkValidProperty(String propertyName, ClassGen classGen) {
		Field[] fields = classGen.getFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equalsIgnoreCase(propertyName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Covers all six return opcodes: void, reference, double, float, int and long.
	 */
	private boolean isReturnInstruction(Instruction instruction) {
		boolean returnInstruction = false;
		if (instruction instanceof RETURN || instruction instanceof ARETURN || instruction instanceof DRETURN
				|| instruction instanceof FRETURN || instruction instanceof IRETURN || instruction instanceof LRETURN) {
			returnInstruction = true;
		}
		return returnInstruction;
	}

	/**
	 * Returns BCEL's text for the field type, such as "int" or "java.lang.String", or null when no
	 * field matches. getValidGetterName compares this text against method return types.
	 */
	private String getPropertyType(String propertyName, ClassGen classGen) {
		Field[] fields = classGen.getFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equalsIgnoreCase(propertyName)) {
				return fields[i].getType().toString();
			}
		}
		return null;
	}

	/**
	 * Finds the field a named getter actually reads. It walks that method's instructions from the
	 * end, and at a return whose preceding instruction is GETFIELD it returns that field's name.
	 * For example, return this.total compiles to aload_0, getfield total, ireturn, which yields
	 * "total". It returns null when no matching method reads a field directly before returning.
	 */
	private String getValidPropName(String getterName, ClassGen classGen) {
		Method[] methods = classGen.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equalsIgnoreCase(getterName)) {
				MethodGen methodGen = new MethodGen(methods[i], classGen.getClassName(), classGen.getConstantPool());
				InstructionList instructionlist = methodGen.getInstructionList();
				InstructionHandle[] instructionHandles = instructionlist.getInstructionHandles();
				for (int j = (instructionHandles.length - 1); j >= 0; j--) {
					Instruction instruction = instructionHandles[j].getInstruction();
					if (isReturnInstruction(instruction)) {
						InstructionHandle previousInstruction = instructionHandles[j].getPrev();
						if (previousInstruction.getInstruction() instanceof GETFIELD) {
							GETFIELD getField = (GETFIELD) previousInstruction.getInstruction();
							String fieldName = getField.getFieldName(classGen.getConstantPool());
							return fieldName;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Matches on name alone, ignoring case and signature.
	 */
	private boolean checkValidMethod(String methodName, ClassGen classGen) {
		Method[] methods = classGen.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equalsIgnoreCase(methodName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches non-static, no-argument methods whose return type text equals propertyClazzName. It
	 * inspects each candidate's bytecode for a return preceded by a GETFIELD of the property's
	 * field, and returns the name of the first method that passes. This is how a getter is found
	 * when its name does not follow the mapped name.
	 */
	private String getValidGetterName(String propertyName, ClassGen classGen, String propertyClazzName) {
		Method[] methods = classGen.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			boolean isStaticMethod = method.isStatic();
			if (isStaticMethod == false) {
				Type[] types = method.getArgumentTypes();
				if (types.length == 0) {
					Type returnType = method.getReturnType();
					if (returnType.toString().equalsIgnoreCase(propertyClazzName)) {
						MethodGen methodGen = new MethodGen(method, classGen.getClassName(), classGen.getConstantPool());
						InstructionList instructionList = methodGen.getInstructionList();
						InstructionHandle[] instructionHandles = instructionList.getInstructionHandles();
						InstructionHandle instructionHandle = instructionHandles[(instructionHandles.length - 1)];
						for (int j = (instructionHandles.length - 1); j >= 0; j--) {
							Instruction instruction = instructionHandles[j].getInstruction();
							if (isReturnInstruction(instruction)) {
								InstructionHandle previousInstructionHandle = instructionHandle.getPrev();
								if (previousInstructionHandle.getInstruction() instanceof GETFIELD) {
									GETFIELD getField = (GETFIELD) previousInstructionHandle.getInstruction();
									String fieldName = getField.getFieldName(classGen.getConstantPool());
									if (fieldName.equalsIgnoreCase(propertyName)) {
										return method.getName();
									}
								}
							}
						}
					}

				}
			}
		}
		return null;
	}

	/**
	 * Accepts the first non-static, one-argument void method, in declaration order, whose body
	 * contains a PUTFIELD to the property's field anywhere, and returns its name.
	 */
	private String getValidSetterName(String propertyName, ClassGen classGen, String propertyClazzName) {
		Method[] methods = classGen.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			boolean isStatic = method.isStatic();
			if (isStatic == false) {
				Type[] types = method.getArgumentTypes();
				if (types.length == 1) {
					Type returnType = method.getReturnType();
					if (returnType.toString().equalsIgnoreCase("void")) {
						MethodGen methodGen = new MethodGen(method, classGen.getClassName(), classGen.getConstantPool());
						InstructionList instructionlist = methodGen.getInstructionList();
						InstructionHandle[] instructionHandles = instructionlist.getInstructionHandles();
						for (int j = 0; j < instructionHandles.length; j++) {
							Instruction instruction = instructionHandles[j].getInstruction();
							if (instruction instanceof PUTFIELD) {
								PUTFIELD putField = (PUTFIELD) instruction;
								String fieldName = putField.getFieldName(classGen.getConstantPool());
								if (fieldName.equalsIgnoreCase(propertyName)) {
									return method.getName();
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * For each mapped property, resolves the backing field and the getter and setter names,
	 * falling back to bytecode matching when the names Hibernate reports are not found in the
	 * class. A property whose getter or setter cannot be resolved is skipped with continue, so it
	 * gets no entry at all. The entity is stored only when at least one property resolved.
	 */
	private void getValidGetterSetter(PersistentClass persistentClass) {
		Class clazz = getClassObject(persistentClass.getClassName());
		ClassGen classGen = getClassGen(persistentClass.getClassName());
		// Both the reflective Class and the BCEL view are needed: the first for Hibernate's Getter
		// and Setter, the second for matching fields and methods.
		if (clazz == null) {
			return;
		}
		if (classGen == null) {
			return;
		}
		Iterator<Property> it = persistentClass.getPropertyIterator();
		Map<String, List<String>> mutatersMap = new HashMap<String, List<String>>();
		while (it.hasNext()) {
			Property property = (Property) it.next();
			Getter getter = property.getGetter(clazz);
			List<String> propertyGetterSetterList = new ArrayList<String>();
			String propertyName = property.getName();
			// When the mapped name is not a declared field, the field is taken from what the
			// getter reads. propertyName can stay null here; the warning is logged with a new
			// RuntimeException only to record a stack trace.
			boolean validProp = checkValidProperty(propertyName, classGen);
			if (validProp == false) {
				propertyName = getValidPropName(getter.getMethodName(), classGen);
				if (propertyName == null) {
					RuntimeException trace = new RuntimeException();
					logger.warn("Unable to find the valid property name for the getter " + getter.getMethodName()
							+ "in entity " + persistentClass.getClassName()
							+ ". DataUsage for this property will not be tracked", trace);
				}
			}
			String propertyClazz = getPropertyType(propertyName, classGen);
			String getterName = getter.getMethodName();
			if (getterName != null) {
				// The reported getter is checked against the class's methods only when the mapped
				// name is a real field; otherwise the reported name is used as is.
				if (validProp) {
					boolean validGetter = checkValidMethod(getterName, classGen);
					if (validGetter == false) {
						getterName = getValidGetterName(propertyName, classGen, propertyClazz);
						if (getterName == null) {
							logger.warn("Unable to find the valid getter name for the property " + propertyName
									+ "in entity " + persistentClass.getClassName()
									+ ". DataUsage for this property will not be tracked");
							continue;
						}
					}
				}
				// Entries take the form "getTotal-getter", and the setter below adds
				// "setTotal-setter".
				propertyGetterSetterList.add(getterName + "-getter");
			} else {
				getterName = getValidGetterName(propertyName, classGen, propertyClazz);
				if (getterName == null) {
					logger.warn("Unable to find the valid getter name for the property " + propertyName + "in entity "
							+ persistentClass.getClassName() + ". DataUsage for this property will not be tracked");
					continue;
				}
				propertyGetterSetterList.add(getterName + "-getter");
			}

			Setter setter = property.getSetter(clazz);
			String setterName = setter.getMethodName();
			// Follows the same rules as the getter: verify the name only for real fields,
			// otherwise search the bytecode for a field write.
			if (setterName != null) {
				if (validProp == true) {
					boolean validSetter = checkValidMethod(setterName, classGen);
					if (validSetter == false) {
						setterName = getValidSetterName(propertyName, classGen, propertyClazz);
						if (setterName == null) {
							logger.warn("Unable to find the valid setter name for the property " + propertyName
									+ "in entity " + persistentClass.getClassName()
									+ ". DataUsage for this property will not be tracked");
							continue;
						}
					}
				}
				propertyGetterSetterList.add(setterName + "-setter");
			} else {
				setterName = getValidSetterName(propertyName, classGen, propertyClazz);
				if (setterName == null) {
					logger.warn("Unable to find the valid setter name for the property " + propertyName + "in entity "
							+ persistentClass.getClassName() + ". DataUsage for this property will not be tracked");
					continue;
				}
				propertyGetterSetterList.add(setterName + "-setter");
			}

			if (propertyGetterSetterList.size() > 0) {
				// Keyed by the mapped property name, even when propertyName was replaced by the
				// field name found in bytecode.
				mutatersMap.put(property.getName(), propertyGetterSetterList);
			}
		}

		if (mutatersMap.size() > 0) {
			propertyGetterSetterMap.put(persistentClass.getClassName(), mutatersMap);
		}
	}

	/**
	 * Walks every mapped class once and fills all the shared maps for it. Plain properties
	 * contribute only their laziness to the fetch settings. Collections, one-to-one and
	 * many-to-one properties are classified by relation type, fetch mode and fetch setting, and
	 * each is emitted as a CompositeProperty.
	 */
	@SuppressWarnings("unchecked")
	private List<CompositeProperty> getCompositePropertyList(Iterator<PersistentClass> it) {
		List<CompositeProperty> compositePropertyList = new ArrayList<CompositeProperty>();
		while (it.hasNext()) {
			List<String> subClassList = new ArrayList<String>();
			List<String> compositeAttributeList = new ArrayList<String>();
			List<String> toManyPropertyList = new ArrayList<String>();
			PersistentClass persistentClass = (PersistentClass) it.next();
			Iterator<PersistentClass> subClassIt = persistentClass.getDirectSubclasses();
			while (subClassIt.hasNext()) {
				PersistentClass subClass = subClassIt.next();
				subClassList.add(subClass.getClassName());
			}
			List<String> toOnePropList = new ArrayList<String>();
			Iterator<Property> propertyIt = (Iterator<Property>) persistentClass.getPropertyIterator();
			while (propertyIt.hasNext()) {
				Property property = (Property) propertyIt.next();
				if (property.getValue() instanceof SimpleValue) {
					SimpleValue simpleValue = (SimpleValue) property.getValue();
					if (!(simpleValue instanceof Any) && !(simpleValue instanceof Component)
							&& !(simpleValue instanceof DependantValue) && !(simpleValue instanceof ToOne)) {
						// A plain property's setting is the text "true" or "false" from isLazy(),
						// stored with no fetch mode.
						String fetchSetting = new Boolean(property.isLazy()).toString();
						addTocompositeAttributeFetchSettingsMap(property.getName(), persistentClass.getClassName(),
								null, fetchSetting);
					}
				}
				if (property.getValue() instanceof Collection) {
					Collection collection = (Collection) property.getValue();
					FetchMode fetchmode = collection.getFetchMode();
					boolean subSelectLoadable = collection.isSubselectLoadable();

					// The text becomes "SUBSELECT" for subselect-loadable collections, while the
					// enum passed on remains JOIN, or SELECT after normalising.
					String fetchModeStr = fetchmode.toString();
					if (subSelectLoadable == true) {
						fetchModeStr = "SUBSELECT";
					}
					String relationType = null;
					String referencedEntityName = null;
					// The element type decides the relation: a OneToMany element gives
					// "one-to-many"; a ManyToOne element, meaning an association through a join
					// table, gives "many-to-many"; a collection of plain values gives
					// "one-to-many" with no referenced entity.
					if (collection.getElement() instanceof OneToMany) {
						relationType = "one-to-many";
						OneToMany oneToMany = (OneToMany) collection.getElement();
						referencedEntityName = oneToMany.getReferencedEntityName();
					} else if (collection.getElement() instanceof ManyToOne) {
						relationType = "many-to-many";
						ManyToOne manyToOne = (ManyToOne) collection.getElement();
						referencedEntityName = manyToOne.getReferencedEntityName();
					} else if (collection.getElement() instanceof SimpleValue) {
						relationType = "one-to-many";
						referencedEntityName = null;
					}
					addToReferencedEntityMap(persistentClass.getClassName(), property.getName(), referencedEntityName);
					// JOIN always means "eager". SELECT and DEFAULT are normalised to SELECT, and
					// the setting then comes from the collection's laziness flags. For example, a
					// lazy, non-extra-lazy collection with DEFAULT mode and subselect loading
					// yields the enum SELECT, the text "SUBSELECT" and the setting "lazy".
					if (fetchmode.equals(FetchMode.JOIN)) {
						processCompositeProp(compositePropertyList, property.getName(), persistentClass.getClassName(),
								fetchmode, fetchModeStr, "eager", relationType, referencedEntityName);
					} else if (fetchmode.equals(FetchMode.SELECT) || fetchmode.equals(FetchMode.DEFAULT)) {
						fetchmode = FetchMode.SELECT;
						if (collection.isLazy()) {
							if (collection.isExtraLazy()) {
								processCompositeProp(compositePropertyList, property.getName(),
										persistentClass.getClassName(), fetchmode, fetchModeStr, "extra-lazy",
										relationType, referencedEntityName);
							} else {
								processCompositeProp(compositePropertyList, property.getName(),
										persistentClass.getClassName(), fetchmode, fetchModeStr, "lazy", relationType,
										referencedEntityName);
							}
						} else {
							processCompositeProp(compositePropertyList, property.getName(),
									persistentClass.getClassName(), fetchmode, fetchModeStr, "eager", relationType,
									referencedEntityName);
						}
					}
					compositeAttributeList.add(referencedEntityName);
					// Uses the collection's node name, not the property name.
					toManyPropertyList.add(collection.getNodeName());
				} else if (property.getValue() instanceof OneToOne) {
					toOnePropList.add(property.getName());
					String relationType = null;
					OneToOne oneToOne = (OneToOne) property.getValue();
					FetchMode fetchMode = oneToOne.getFetchMode();
					relationType = "one-to-one";

					addToReferencedEntityMap(persistentClass.getClassName(), property.getName(),
							oneToOne.getReferencedEntityName());
					if (fetchMode.equals(FetchMode.JOIN)) {
						processCompositeProp(compositePropertyList, property.getName(), persistentClass.getClassName(),
								fetchMode, fetchMode.toString(), "eager", relationType,
								oneToOne.getReferencedEntityName());

					} else if (fetchMode.equals(FetchMode.SELECT) || fetchMode.equals(FetchMode.DEFAULT)) {
						fetchMode = FetchMode.SELECT;
						if (oneToOne.isLazy()) {
							processCompositeProp(compositePropertyList, property.getName(),
									persistentClass.getClassName(), fetchMode, fetchMode.toString(), "lazy", relationType,
									oneToOne.getReferencedEntityName());
						} else {
							processCompositeProp(compositePropertyList, property.getName(),
									persistentClass.getClassName(), fetchMode, fetchMode.toString(), "eager",
									relationType, oneToOne.getReferencedEntityName());
						}
					}
					compositeAttributeList.add(oneToOne.getReferencedEntityName());
				} else if (property.getValue() instanceof ManyToOne) {
					toOnePropList.add(property.getName());
					String relationType = null;
					ManyToOne manyToOne = (ManyToOne) property.getValue();
					FetchMode fetchMode = manyToOne.getFetchMode();
					relationType = "many-to-one";
					addToReferencedEntityMap(persistentClass.getClassName(), property.getName(),
							manyToOne.getReferencedEntityName());
					if (fetchMode.equals(FetchMode.JOIN)) {
						processCompositeProp(compositePropertyList, property.getName(), persistentClass.getClassName(),
								fetchMode, fetchMode.toString(), "eager", relationType,
								manyToOne.getReferencedEntityName());
					} else if (fetchMode.equals(FetchMode.SELECT) || fetchMode.equals(FetchMode.DEFAULT)) {
						fetchMode = FetchMode.SELECT;
						if (manyToOne.isLazy()) {
							processCompositeProp(compositePropertyList, property.getName(),
									persistentClass.getClassName(), fetchMode, fetchMode.toString(), "lazy", relationType,
									manyToOne.getReferencedEntityName());
						} else {
							processCompositeProp(compositePropertyList, property.getName(),
									persistentClass.getClassName(), fetchMode, fetchMode.toString(), "eager",
									relationType, manyToOne.getReferencedEntityName());
						}
					}

					compositeAttributeList.add(manyToOne.getReferencedEntityName());
				}

			}
			// Put for every entity, so an entity without to-one properties maps to an empty list,
			// and a repeated class name replaces the earlier list.
			toOnePropertyMap.put(persistentClass.getClassName(), toOnePropList);
			if (compositeAttributeList != null || compositeAttributeList.size() != 0) {
				compositeAttributeMap.put(persistentClass.getClassName(), compositeAttributeList);
			}
			if (toManyPropertyList != null || toManyPropertyList.size() != 0) {
				toManyPropertyMap.put(persistentClass.getClassName(), toManyPropertyList);
			}
			// Subclasses are stored only when the entity has any, unlike the to-one map above.
			if (subClassList.size() > 0) {
				subclassMap.put(persistentClass.getClassName(), subClassList);
			}
		}
		return compositePropertyList;
	}

	/**
	 * Returns the instance's own map, so the caller sees later updates and any change the caller
	 * makes affects this reader.
	 */
	public Map<String, Map<String, String>> getReferencedEntityMap() {
		return referencedEntityMap;
	}

	/**
	 * Creates the inner map on an entity's first association; a repeated property name overwrites
	 * the earlier referenced entity.
	 */
	private void addToReferencedEntityMap(String persistentClassName, String propertyName, String referencedEntityName) {
		Map<String, String> propMap = referencedEntityMap.get(persistentClassName);
		if (propMap == null) {
			propMap = new HashMap<String, String>();
			propMap.put(propertyName, referencedEntityName);
			referencedEntityMap.put(persistentClassName, propMap);
		} else {
			propMap.put(propertyName, referencedEntityName);
		}

	}

	/**
	 * When the entity already has a map, a null fetchMode selects the one-argument FetchSettings
	 * constructor. The first property stored for an entity always uses the two-argument form, even
	 * when fetchMode is null.
	 */
	private void addTocompositeAttributeFetchSettingsMap(String propertyName, String persistentClassName,
			String fetchMode, String fetchSetting) {
		Map<String, FetchSettings> fetchSettingsMap = compositeAttributeFetchSettingsMap.get(persistentClassName);
		if (fetchSettingsMap != null) {
			if (fetchMode != null) {
				fetchSettingsMap.put(propertyName, new FetchSettings(fetchSetting, fetchMode));
			} else {
				fetchSettingsMap.put(propertyName, new FetchSettings(fetchSetting));
			}

		} else {
			fetchSettingsMap = new HashMap<String, FetchSettings>();
			fetchSettingsMap.put(propertyName, new FetchSettings(fetchSetting, fetchMode));
			compositeAttributeFetchSettingsMap.put(persistentClassName, fetchSettingsMap);
		}

	}

	public Map<String, Map<String, FetchSettings>> getCompositeAttributeFetchSettingsMap() {
		return compositeAttributeFetchSettingsMap;
	}

	public Map<String, List<String>> getCompositeAttributeMap() {
		return compositeAttributeMap;
	}

	public Map<String, List<String>> getToManyPropertyMap() {
		return toManyPropertyMap;
	}

	public Map<String, Map<String, List<String>>> getPropertyGetterSetterMap() {
		return propertyGetterSetterMap;
	}

	public Map<String, List<String>> getToOnePropertyMap() {
		return toOnePropertyMap;
	}

	public Configuration getConfiguration() {
		return cfg;
	}

	public Ejb3Configuration getEJB3Configuration() {
		return ejb3Config;
	}

	/**
	 * Builds the factory lazily on first call and caches it, preferring cfg over the JPA
	 * configuration's underlying Hibernate configuration. It returns null when neither exists yet,
	 * for example with the File or persistence-unit constructor before any read call.
	 */
	public SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			if (cfg != null) {
				sessionFactory = cfg.buildSessionFactory();
			} else if (ejb3Config != null) {
				sessionFactory = ejb3Config.getHibernateConfiguration().buildSessionFactory();
			}
		}
		return sessionFactory;
	}

	public Map<String, List<String>> getSubclassMap() {
		return subclassMap;
	}

}
