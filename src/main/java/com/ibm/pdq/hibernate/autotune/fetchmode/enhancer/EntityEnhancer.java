/*
 * Rewrites compiled entity classes with BCEL so that entity objects report which of their methods
 * are called. Each class that lacks the _instrumented marker gets the Entity interface, the
 * private transient fields _instrumented, _session, _sessionFactory and _sessionHashCode, and
 * public getters and setters for the last three; isInstrumented looks for that marker before
 * adding anything again. Then, using maps from ClassMappingReader, reads and writes of mapped
 * private fields are routed through their accessors, and each tracked method gets a static call to
 * DataUsageMgr with its own name and the receiver. There are three entry paths. The first is
 * addVars followed by addTrackers, which keeps ClassGens in enhancedOnes between the two calls.
 * The second is doItOnline(Configuration), which loads each mapped class from the system class
 * path, and the third is main, which rewrites class files in place.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.enhancer;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.bcel.Constants;
import org.apache.bcel.classfile.ClassFormatException;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.LocalVariable;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.AALOAD;
import org.apache.bcel.generic.ALOAD;
import org.apache.bcel.generic.BALOAD;
import org.apache.bcel.generic.CALOAD;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.DALOAD;
import org.apache.bcel.generic.DLOAD;
import org.apache.bcel.generic.FALOAD;
import org.apache.bcel.generic.FLOAD;
import org.apache.bcel.generic.FieldGen;
import org.apache.bcel.generic.GETFIELD;
import org.apache.bcel.generic.IALOAD;
import org.apache.bcel.generic.ILOAD;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.LALOAD;
import org.apache.bcel.generic.LLOAD;
import org.apache.bcel.generic.LocalVariableGen;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.PUTFIELD;
import org.apache.bcel.generic.SALOAD;
import org.apache.bcel.generic.TargetLostException;
import org.apache.bcel.generic.Type;
import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.PersistentClass;
import org.slf4j.Logger;

public class EntityEnhancer {

	/**
	 * Path handed to ClassMappingReader by enhanceEntities; set by the constructor or
	 * setConfigFileLocation.
	 */
	private String configFileLocation;
	/**
	 * Text file of class file paths, one per line, read by readClassFileLocation.
	 */
	private String entityClassesInputFile;
	/**
	 * When null, enhanceEntities builds the mapping reader from the config file alone; otherwise
	 * it passes this unit name too.
	 */
	private String puName = null;

	private static final Logger logger = LoggerFactoryImpl.getLogger();
	/**
	 * Replaced by each call to addTrackers, doItOnline(Configuration) and enhanceEntities; doIt
	 * reads it, so enhanceEntities must set it before any file is processed.
	 */
	private ClassMappingReader classMappings = null;
	/**
	 * ClassGens that addVars has already given the added fields and accessors, keyed by the class
	 * name passed to addVars, with the loader that supplied the bytes; addTrackers rewrites every
	 * entry here. Entries are only added in this class, never removed.
	 */
	private Map<String, ClassGenClassLoader> enhancedOnes = new HashMap<String, ClassGenClassLoader>();

	/**
	 * Pairs the in-memory class being rewritten with the loader it came from, so the bytes
	 * produced later can be returned together with that same loader.
	 */
	class ClassGenClassLoader {
		private ClassGen cgen = null;
		private ClassLoader loader = null;

		public ClassGenClassLoader(ClassGen cgen, ClassLoader loader) {
			this.cgen = cgen;
			this.loader = loader;
		}

		public ClassGen getCgen() {
			return cgen;
		}

		public ClassLoader getLoader() {
			return loader;
		}

	}

	/**
	 * Result of addTrackers per class: the final class bytes and the loader taken from the
	 * matching ClassGenClassLoader.
	 */
	class ClassBytesClassLoader {
		private byte[] bytes = null;
		private ClassLoader loader = null;

		public byte[] getBytes() {
			return bytes;
		}

		public ClassLoader getLoader() {
			return loader;
		}

		public ClassBytesClassLoader(byte[] bytes, ClassLoader loader) {
			this.bytes = bytes;
			this.loader = loader;
		}

	}

	public EntityEnhancer(String configFileLocation, String entityClassesInputFile) {
		this.configFileLocation = configFileLocation;
		this.entityClassesInputFile = entityClassesInputFile;
	}

	public EntityEnhancer() {

	}

	/**
	 * First stage of the two-step path. It parses the bytes and returns null, leaving the class
	 * untouched, for an interface or for a class that already has the _instrumented field.
	 * Otherwise it adds the interface, the four fields and the accessors, records the ClassGen
	 * under className and returns the new bytes. Field-access rerouting and tracking calls are not
	 * inserted here; addTrackers does that later.
	 */
	public byte[] addVars(String className, byte[] classfileBuffer, ClassLoader loader) throws ClassFormatException, IOException {
		ClassParser cp = new ClassParser(new ByteArrayInputStream(classfileBuffer), className);
		ClassGen lClassGen = new ClassGen(cp.parse());
		if (lClassGen.isInterface()) {
			return null;
		}
		if (isInstrumented(lClassGen)) {
			return null;
		}
		addInterface(lClassGen);
		addInstrumentedField(lClassGen);
		addSessionField(lClassGen);
		addSessionFactoryField(lClassGen);
		addSessionHashCodeField(lClassGen);
		addMethods(lClassGen);
		// Storing the ClassGen itself lets addTrackers keep editing the same object without
		// parsing the bytes again.
		enhancedOnes.put(className, new ClassGenClassLoader(lClassGen, loader));
		return lClassGen.getJavaClass().getBytes();
	}

	/**
	 * Adds a getter and a setter for each of the three reference fields, matching field names
	 * while ignoring case. _instrumented matches none of the names and gets no accessor, and a
	 * class without these fields gets nothing. This must run after the add…Field methods, since it
	 * reads the fields from classGen. Example: the field _sessionFactory yields _getSFWeakRef()
	 * and _setSFWeakRef(Object).
	 */
	public void addMethods(ClassGen classGen) {
		Field[] fields = classGen.getFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equalsIgnoreCase("_session")) {
				addGetMethod(fields[i], "_getSessionWeakRef", classGen);
				addSetMethod(fields[i], "_setSessionWeakRef", classGen);
			} else if (fields[i].getName().equalsIgnoreCase("_sessionFactory")) {
				addGetMethod(fields[i], "_getSFWeakRef", classGen);
				addSetMethod(fields[i], "_setSFWeakRef", classGen);
			} else if (fields[i].getName().equalsIgnoreCase("_sessionHashCode")) {
				addGetMethod(fields[i], "_getSessionHashCode", classGen);
				addSetMethod(fields[i], "_setSessionHashCode", classGen);
			}

		}
	}

	private void addInterface(ClassGen classGen) {
		// The name is given in dotted form; the interface type itself is not loaded or checked
		// here.
		String interfaceName = "com.ibm.pdq.hibernate.autotune.fetchmode.enhancer.Entity";
		classGen.addInterface(interfaceName);
	}

	private void addInstrumentedField(ClassGen classGen) {
		// Only the presence of this field matters, since isInstrumented checks its name and
		// nothing here sets its value; transient keeps it out of Java serialization.
		classGen.addField(new FieldGen(Constants.ACC_PRIVATE | Constants.ACC_TRANSIENT, Type.BOOLEAN, "_instrumented", classGen.getConstantPool()).getField());
	}

	private void addSessionField(ClassGen classGen) {
		classGen.addField(new FieldGen(Constants.ACC_PRIVATE | Constants.ACC_TRANSIENT, Type.getType(Object.class), "_session", classGen.getConstantPool()).getField());
	}

	private void addSessionFactoryField(ClassGen classGen) {
		classGen.addField(new FieldGen(Constants.ACC_PRIVATE | Constants.ACC_TRANSIENT, Type.getType(Object.class), "_sessionFactory", classGen.getConstantPool()).getField());
	}

	private void addSessionHashCodeField(ClassGen classGen) {
		// Type.OBJECT is java.lang.Object, the same type as the other two reference fields.
		classGen.addField(new FieldGen(Constants.ACC_PRIVATE | Constants.ACC_TRANSIENT, Type.OBJECT, "_sessionHashCode", classGen.getConstantPool()).getField());
	}

	/** Add a public getter for the given added field */
	public void addGetMethod(Field returnField, String methodName, ClassGen cGen) {
		// Builds the body aload_0, getfield, then the return instruction that matches the field
		// type, so an Object field ends in areturn. Max stack and locals are computed from the
		// list (one local slot for this), and the method is added without checking whether a
		// method of that name already exists.
		ConstantPoolGen cPoolGen = cGen.getConstantPool();
		InstructionList methodIList = new InstructionList();
		MethodGen getMethod = new MethodGen(Constants.ACC_PUBLIC, returnField.getType(), Type.NO_ARGS, new String[] {}, methodName,
				cGen.getClassName(), methodIList, cPoolGen);
		InstructionFactory iFactory = new InstructionFactory(cGen, cPoolGen);
		methodIList.append(new ALOAD(0));
		methodIList.append(iFactory.createFieldAccess(cGen.getClassName(), returnField.getName(), returnField.getType(), Constants.GETFIELD));
		methodIList.append(InstructionFactory.createReturn(returnField.getType()));
		getMethod.setMaxStack();
		getMethod.setMaxLocals();
		cGen.addMethod(getMethod.getMethod());
	}

	/** Add a public setter for the given added field */
	public void addSetMethod(Field setField, String methodName, ClassGen cGen) {
		// Builds aload_0, aload_1, putfield, return, which stores the argument in slot 1 into the
		// named field of this. The putfield descriptor is always Object, which matches the three
		// fields that addMethods passes in; the parameter takes the field's name.
		ConstantPoolGen cPoolGen = cGen.getConstantPool();
		InstructionList methodIList = new InstructionList();
		MethodGen getMethod = new MethodGen(Constants.ACC_PUBLIC, Type.VOID, new Type[] { setField.getType() }, new String[] { setField.getName() },
				methodName, cGen.getClassName(), methodIList, cPoolGen);
		InstructionFactory iFactory = new InstructionFactory(cGen, cPoolGen);
		methodIList.append(new ALOAD(0)); // loads "this" on the stack
		// Loads the single argument.
		methodIList.append(new ALOAD(1));
		methodIList.append(iFactory.createPutField(cGen.getClassName(), setField.getName(), Type.OBJECT));
		methodIList.append(InstructionFactory.createReturn(Type.VOID));
		getMethod.setMaxStack();
		getMethod.setMaxLocals();
		cGen.addMethod(getMethod.getMethod());
	}

	/**
	 * Second stage of the two-step path, to be called after addVars has filled enhancedOnes. It
	 * builds a fresh ClassMappingReader over those ClassGens, takes its maps for the given
	 * configuration and rewrites every stored class. The returned map is keyed by the Utils
	 * disk-format class name; if addVars was never called, it is empty.
	 */
	public Map<String, ClassBytesClassLoader> addTrackers(Configuration cfg) {

		Map<String, ClassBytesClassLoader> result = new HashMap<String, ClassBytesClassLoader>();

		classMappings = new ClassMappingReader();

		classMappings.setEnhancedOnes(enhancedOnes);

		// getMethodsTobeInstrumented is the only getter given the configuration; the four getters
		// after it read from the same reader.
		Map<String, ArrayList<String>> hash = classMappings.getMethodsTobeInstrumented(cfg);
		Map<String, List<String>> methodsForToManyMap = classMappings.getMethodsForToManyProperty();
		Map<String, ArrayList<String>> methodsForSimpleProperties = classMappings.getMethodsForSimpleProperty();
		Map<String, List<String>> properties = classMappings.getProperties();
		Map<String, Map<String, List<String>>> propertyGetterSetterMap = classMappings.getPropertyGetterSetterMap();

		result = getClassNameInDiskFmt(hash, methodsForToManyMap, methodsForSimpleProperties, properties, propertyGetterSetterMap);

		return result;
	}

	private Map<String, ClassBytesClassLoader> getClassNameInDiskFmt(Map<String, ArrayList<String>> hash, Map<String, List<String>> methodsForToManyMap,
			Map<String, ArrayList<String>> methodsForSimpleProperties, Map<String, List<String>> properties,
			Map<String, Map<String, List<String>>> propertyGetterSetterMap) {
		Map<String, ClassBytesClassLoader> result = new HashMap<String, ClassBytesClassLoader>();
		// Each stored class is passed with addVars false because addVars already added the fields
		// and accessors; only field-access rerouting and tracking calls are applied now.
		Iterator<String> it = enhancedOnes.keySet().iterator();
		while (it.hasNext()) {
			String sClass = it.next();
			ClassGenClassLoader lClassGenLoader = enhancedOnes.get(sClass);
			result.put(Utils.getClassNameInDiskFmt(lClassGenLoader.getCgen().getClassName()), new ClassBytesClassLoader(doItOnline(false, lClassGenLoader.getCgen(),
					hash, methodsForToManyMap, methodsForSimpleProperties, properties, propertyGetterSetterMap), lClassGenLoader.getLoader()));
		}
		return result;
	}

	/**
	 * Enhances the classes of all mappings in the given hibernate configuration and returns the enhanced class bytes by class name.
	 */
	public Map<String, byte[]> doItOnline(Configuration cfg) throws ClassNotFoundException, ClassFormatException, IOException {

		classMappings = new ClassMappingReader();

		classMappings.setEnhancedOnes(enhancedOnes);

		Map<String, ArrayList<String>> hash = classMappings.getMethodsTobeInstrumented(cfg);
		Map<String, List<String>> methodsForToManyMap = classMappings.getMethodsForToManyProperty();
		Map<String, ArrayList<String>> methodsForSimpleProperties = classMappings.getMethodsForSimpleProperty();
		Map<String, List<String>> propertyMap = classMappings.getProperties();
		Map<String, Map<String, List<String>>> propertyGetterSetterMap = classMappings.getPropertyGetterSetterMap();
		byte[] enhancedClass;
		Map<String, byte[]> enhancedClasses = new HashMap<String, byte[]>();
		// Each mapped class is parsed afresh from the system class path under its disk-format
		// name, so ClassGens held in enhancedOnes are not the ones rewritten here.
		Iterator<PersistentClass> perIt = cfg.getClassMappings();
		while (perIt.hasNext()) {
			PersistentClass pClass = perIt.next();
			String className = Utils.getClassNameInDiskFmt(pClass.getClassName());
			ClassLoader cl = pClass.getClass().getClassLoader().getParent();
			InputStream is = ClassLoader.getSystemResourceAsStream(className);
			ClassParser cp = new ClassParser(is, pClass.getClassName());
			ClassGen lClassGen = new ClassGen(cp.parse());
			// With addVars true, a class that already has _instrumented yields null and is left
			// out, so the map holds only classes changed by this call; its keys are dotted class
			// names, unlike those of addTrackers.
			enhancedClass = doItOnline(true, lClassGen, hash, methodsForToManyMap, methodsForSimpleProperties, propertyMap, propertyGetterSetterMap);
			if (enhancedClass != null)
				enhancedClasses.put(pClass.getClassName(), enhancedClass);
		}
		return enhancedClasses;
	}

	/**
	 * Rewrite shared by both online paths. With addVars true it first checks the marker and adds
	 * the interface, fields and accessors; with false it assumes addVars did this. Field access is
	 * rerouted next, and then each method named in hash for this class, except getId and
	 * constructors, gets one tracking call through setField. Returns the new bytes, or null only
	 * when the marker was already present.
	 */
	private byte[] doItOnline(boolean addVars, ClassGen classGen2, Map<String, ArrayList<String>> hash, Map<String, List<String>> methodsForToManyMap,
			Map<String, ArrayList<String>> methodsForSimpleProperties, Map<String, List<String>> propertyMap,
			Map<String, Map<String, List<String>>> propertyGetterSetterMap) {

		if (addVars) {
			if (isInstrumented(classGen2)) {
				return null;
			}
			addInterface(classGen2);
			addInstrumentedField(classGen2);
			addSessionField(classGen2);
			addSessionFactoryField(classGen2);
			addSessionHashCodeField(classGen2);
			addMethods(classGen2);
		}

		// Field accesses are rerouted before tracking calls are added, so the tracking scan sees
		// methods already rewritten. A class missing from propertyMap gets a null list, and
		// replaceFieldAccess then returns it unchanged.
		classGen2 = replaceFieldAccess(classGen2, propertyMap.get(classGen2.getClassName()), propertyGetterSetterMap);

		// Identify the methods that are to be tracked and insert a call to DataUsageMgr into each of them.
		for (Method m : classGen2.getMethods()) {
			// Names compare ignoring case, so a method named GETID is skipped too; constructors
			// never get a tracking call.
			if (m.getName().equalsIgnoreCase("getId") || m.getName().equalsIgnoreCase("<init>")) {
				continue;
			}
			// Only the key equal to the class name matters, so this walk acts as a lookup; map
			// keys are unique, so each method gets at most one setField call.
			Iterator it = hash.keySet().iterator();
			while (it.hasNext()) {
				String className = (String) it.next();
				if (className.equals(classGen2.getClassName())) {
					if (hash.get(className).contains(m.getName())) {
						boolean toMany = false;
						boolean simpleProperty = false;
						if (methodsForToManyMap.containsKey(className)) {
							List<String> methodsForToManyList = methodsForToManyMap.get(className);
							// A to-many method is tracked with toMany true, and the continue moves
							// to the next key, so neither the simple-property check nor the
							// default call is reached for it.
							if (methodsForToManyList.contains(m.getName())) {
								toMany = true;
								setField(m, classGen2, toMany, simpleProperty);
								continue;
							}
						}
						if (methodsForSimpleProperties.containsKey(className)) {
							List<String> methodsForSimplePropertiesList = methodsForSimpleProperties.get(className);
							if (methodsForSimplePropertiesList.contains(m.getName())) {
								simpleProperty = true;
								setField(m, classGen2, toMany, simpleProperty);
								continue;
							}
						}
						// A method listed in hash but in neither list gets the plain inject call.
						setField(m, classGen2, toMany, simpleProperty);
					}
				}
			}
		}
		return classGen2.getJavaClass().getBytes();
	}

	/**
	 * Returns null when the class has no property list, which tells replaceFieldAccess to skip the
	 * class. Otherwise it keeps the listed fields whose modifier bits equal private alone; a field
	 * that is also static, final or transient has other bits set and is left out. Example: a
	 * listed private String name is kept, while a listed private final String code is not.
	 */
	private List<Field> getPrivateFields(ClassGen classGen, List<String> propertyList) {
		if (propertyList == null) {
			return null;
		}
		List<Field> privateFields = new ArrayList<Field>();
		Field[] fields = classGen.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			int modifier = field.getModifiers();
			if (propertyList == null)
				return new ArrayList<Field>();
			if (modifier == Modifier.PRIVATE && propertyList.contains(fields[i].getName())) {
				privateFields.add(field);
			}
		}
		return privateFields;
	}

	/**
	 * Walks every method except constructors, equals and hashCode. Each putfield or getfield on a
	 * listed private field is replaced with a call to that property's setter or getter in the
	 * class. The accessor name comes from the property's entry in propertyGetterSetterMap: the
	 * first name starting with set for writes, or with get or is for reads. Without such a name,
	 * the JavaBeans form is derived. A method that is itself the accessor keeps its direct access,
	 * so the accessor does not call itself.
	 */
	private ClassGen replaceFieldAccess(ClassGen classGen, List<String> methodsToBeAdded, Map<String, Map<String, List<String>>> propertyGetterSetterMap) {
		List<Field> fieldList = getPrivateFields(classGen, methodsToBeAdded);
		if (fieldList == null)
			return classGen;
		Map<String, List<String>> getterSetterMap = propertyGetterSetterMap.get(classGen.getClassName());
		if (getterSetterMap == null)
			return classGen;
		Method[] methods = classGen.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equalsIgnoreCase("<init>") || methods[i].getName().equalsIgnoreCase("equals") || methods[i].getName().equalsIgnoreCase("hashCode"))
				continue;
			ConstantPoolGen cPoolGen = classGen.getConstantPool();
			// One MethodGen is made per method and edited in place by each insertMethodCall on
			// that method; iHandles is taken from it before any edit.
			MethodGen methodGen = new MethodGen(methods[i], classGen.getClassName(), cPoolGen);
			InstructionList iList = methodGen.getInstructionList();
			InstructionHandle[] iHandles = iList.getInstructionHandles();
			for (int j = 0; j < iHandles.length; j++) {
				Instruction inst = iHandles[j].getInstruction();
				if (iHandles[j].getInstruction() instanceof PUTFIELD) {
					PUTFIELD putField = (PUTFIELD) iHandles[j].getInstruction();
					String fieldName = putField.getFieldName(cPoolGen);
					List<String> getterSetterList = getterSetterMap.get(fieldName);
					// Default setter name built from the field name, so the field name gives
					// setName; it is kept only when the field's entry has no name starting with
					// set.
					String setter = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
					// Fields with no entry in the map keep their direct accesses.
					if (getterSetterList != null) {
						for (int t = 0; t < getterSetterList.size(); t++) {
							if (getterSetterList.get(t).trim().startsWith("set")) {
								setter = (String) getterSetterList.get(t);
								break;
							}
						}
						// The comparison ignores case, so the setter setName is not rewritten to
						// call itself.
						if (methods[i].getName().equalsIgnoreCase(setter))
							continue;
						int fieldIndex = -1;
						fieldIndex = getFieldIndex(fieldList, fieldName);
						if (fieldIndex != -1) {
							// If no method with the setter's name exists in the class,
							// getMethodIndex logs it and the access stays as it is.
							int methodIndex = getMethodIndex(classGen, setter);
							if (methodIndex == -1)
								continue;
							classGen = insertMethodCall(classGen, methods[i], iHandles[j], methodIndex, fieldList.get(fieldIndex), methodGen);
						}
					}
				} else if (inst instanceof GETFIELD) {
					GETFIELD getField = (GETFIELD) iHandles[j].getInstruction();
					String fieldName = getField.getFieldName(cPoolGen);
					List<String> getterSetterList = getterSetterMap.get(fieldName);
					// The default getter is get plus the capitalised field name; an entry starting
					// with get or is wins, so a boolean property active can map to isActive.
					String getter = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
					if (getterSetterList != null) {
						for (int t = 0; t < getterSetterList.size(); t++) {
							if (getterSetterList.get(t).trim().startsWith("get") || getterSetterList.get(t).trim().startsWith("is")) {
								getter = (String) getterSetterList.get(t);
								break;
							}
						}
						if (methods[i].getName().equalsIgnoreCase(getter))
							continue;
						int fieldIndex = -1;
						fieldIndex = getFieldIndex(fieldList, fieldName);
						if (fieldIndex != -1) {
							int methodIndex = getMethodIndex(classGen, getter);
							if (methodIndex == -1)
								continue;
							classGen = insertMethodCall(classGen, methods[i], iHandles[j], methodIndex, fieldList.get(fieldIndex), methodGen);
						}
					}
				}
			}
		}
		return classGen;
	}

	/**
	 * Inserts the accessor call just before the field instruction and then deletes that
	 * instruction, so the call takes the operands the field access would have used. For getfield,
	 * the objectref on the stack becomes the receiver of the no-argument getter, and its return
	 * value is left in place. For putfield, the objectref and the value become the setter's
	 * receiver and single argument. The call uses invokespecial on this class with the accessor's
	 * own return type.
	 */
	private ClassGen insertMethodCall(ClassGen classGen, Method method, InstructionHandle instHandle, int methodIndex, Field field, MethodGen methodGen) {
		ConstantPoolGen cPoolGen = classGen.getConstantPool();
		InstructionList iList = methodGen.getInstructionList();
		InstructionFactory iFactory = new InstructionFactory(classGen, cPoolGen);
		if (instHandle.getInstruction() instanceof GETFIELD) {
			String className = classGen.getClassName();
			String methodName = classGen.getMethods()[methodIndex].getName();
			Type returnType = classGen.getMethods()[methodIndex].getReturnType();
			InvokeInstruction invokeInstr = iFactory.createInvoke(className, methodName, returnType, new Type[] {}, Constants.INVOKESPECIAL);
			iList.insert(instHandle, invokeInstr);
		} else if (instHandle.getInstruction() instanceof PUTFIELD) {
			iList.append(new ALOAD(field.getNameIndex()));
			InvokeInstruction invokeInstr = iFactory.createInvoke(classGen.getClassName(), classGen.getMethods()[methodIndex].getName(), classGen.getMethods()[methodIndex]
					.getReturnType(), new Type[] { field.getType() }, Constants.INVOKESPECIAL);
			iList.insert(instHandle, invokeInstr);
		}

		// delete throws TargetLostException when branches or handlers still point at the removed
		// instruction; the warning is then logged and the remaining steps, including
		// replaceMethod, are skipped for this call.
		try {
			// the field access is replaced by the accessor call
			iList.delete(instHandle);
			methodGen.setInstructionList(iList);
			iList.setPositions();
			methodGen.setMaxLocals();
			// A fixed maximum stack of 100 is written instead of one computed from the code, and
			// line number entries are removed.
			methodGen.setMaxStack(100);
			methodGen.removeLineNumbers();
			classGen.replaceMethod(method, methodGen.getMethod());
		} catch (TargetLostException e) {
			logger.warn(e.getMessage(), e);
		}
		return classGen;
	}

	/**
	 * Index of the first field whose name matches, ignoring case, or -1.
	 */
	private int getFieldIndex(List<Field> fieldList, String fieldName) {
		int fieldIndex = -1;
		for (int i = 0; i < fieldList.size(); i++) {
			if (fieldList.get(i).getName().equalsIgnoreCase(fieldName)) {
				fieldIndex = i;
				break;
			}
		}

		return fieldIndex;
	}

	/**
	 * Returns the index of the last method whose name matches, ignoring case, because the loop
	 * goes on after a match, so with overloads the last one in the array wins. The index points
	 * into classGen.getMethods() at the time of the call, and insertMethodCall reads that same
	 * array, so no method may be added or removed between the two calls.
	 */
	private int getMethodIndex(ClassGen classGen, String methodName) {
		int methodIndex = -1;

		Method[] methods = classGen.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equalsIgnoreCase(methodName)) {
				methodIndex = i;
			}
		}
		if (methodIndex != -1)
			return methodIndex;
		else {
			logger.warn("getter method " + methodName + " is not found in the entity " + classGen.getClassName());
		}
		return -1;
	}

	/**
	 * Command-line step for one class file path: parse the file, skip it if already marked,
	 * rewrite it through doIt, then overwrite the same file with the result. Parse errors are
	 * printed and the file is not touched.
	 */
	private void findMethodToInsert(String classFileName) {

		ClassGen classGen = null;

		try {
			classGen = new ClassGen((new ClassParser(classFileName)).parse());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (isInstrumented(classGen))
			return;
		doIt(classFileName, classGen);

		dumpClassFile(classFileName, classGen);

	}

	/**
	 * File-path counterpart of the private doItOnline; classMappings must already be set by
	 * enhanceEntities. The reader is given this ClassGen and asked for its maps with a null
	 * configuration. The class then gets the interface, fields, accessors, rerouted field access
	 * and tracking calls. Here the to-many and simple-property checks only set flags, and setField
	 * is called once at the end.
	 */
	private void doIt(String classFileName, ClassGen classGen) {
		classMappings.setClassGen(classGen);

		Map<String, ArrayList<String>> hash = classMappings.getMethodsTobeInstrumented(null);
		Map<String, List<String>> methodsForToManyMap = classMappings.getMethodsForToManyProperty();
		Map<String, ArrayList<String>> methodsForSimpleProperties = classMappings.getMethodsForSimpleProperty();
		Map<String, List<String>> propertyMap = classMappings.getProperties();
		Map<String, Map<String, List<String>>> propertyGetterSetterMap = classMappings.getPropertyGetterSetterMap();

		addInterface(classGen);
		addInstrumentedField(classGen);
		addSessionField(classGen);
		addSessionFactoryField(classGen);
		addSessionHashCodeField(classGen);
		addMethods(classGen);

		classGen = replaceFieldAccess(classGen, propertyMap.get(classGen.getClassName()), propertyGetterSetterMap);

		// Identify the methods that are to be tracked and insert a call to DataUsageMgr into each of them.
		for (Method m : classGen.getMethods()) {
			// Constructors, getId and several accessor names never get tracking calls; names
			// compare ignoring case.
			if (m.getName().equalsIgnoreCase("getId") || m.getName().equalsIgnoreCase("<init>") || m.getName().equalsIgnoreCase("_getSessionWeakRef")
					|| m.getName().equalsIgnoreCase("_setSession") || m.getName().equalsIgnoreCase("_setSF") || m.getName().equalsIgnoreCase(" _getSFWeakRef")
					|| m.getName().equalsIgnoreCase("_setSessionHashCode") || m.getName().equalsIgnoreCase("_getSessionHashCode"))
				continue;
			Iterator it = hash.keySet().iterator();
			while (it.hasNext()) {
				String className = (String) it.next();
				if (className.equals(classGen.getClassName())) {
					if (hash.get(className).contains(m.getName())) {
						boolean toMany = false;
						boolean simpleProperty = false;
						if (methodsForToManyMap.containsKey(className)) {
							List<String> methodsForToManyList = methodsForToManyMap.get(className);
							if (methodsForToManyList.contains(m.getName())) {
								toMany = true;
							}
						}
						// A to-many method is not checked against the simple list, though either
						// flag leads setField to call injectForToMany.
						if (!toMany) {
							if (methodsForSimpleProperties.containsKey(className)) {
								List<String> methodsForSimplePropertiesList = methodsForSimpleProperties.get(className);
								if (methodsForSimplePropertiesList.contains(m.getName()))
									simpleProperty = true;
							}
						}

						setField(m, classGen, toMany, simpleProperty);
					}
				}
			}
		}
	}

	/**
	 * Marker test shared by all paths; it is true when any field is named _instrumented, ignoring
	 * case. Each call also logs at info level which way the class went.
	 */
	private static boolean isInstrumented(ClassGen classGen) {
		boolean instrumented = false;
		Field[] fields = classGen.getFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equalsIgnoreCase("_instrumented")) {
				instrumented = true;
				break;
			}
		}
		if (instrumented) {
			logger.info("classFile {}.java is already Instrumented ", classGen.getClassName());
		} else {
			logger.info("classfile {}.java needs to be instrumented ", classGen.getClassName());
		}

		return instrumented;
	}

	/**
	 * Inserts a name push, a receiver load and an invokestatic to DataUsageMgr taking (String,
	 * Object). They go before the first instruction that loads a local variable or an array
	 * element. Example: for getOrders with toMany true and the receiver in slot 0, the body starts
	 * with ldc "getOrders", aload_0, invokestatic injectForToMany. The call consumes both pushed
	 * values, so the stack the original code sees is unchanged. A method with no such load, such
	 * as one returning a constant, is logged and left alone.
	 */
	private void setField(Method method, ClassGen classGen, boolean toMany, boolean simpleValue) {
		ConstantPoolGen cPoolGen = classGen.getConstantPool();
		MethodGen methodGen = new MethodGen(method, classGen.getClassName(), cPoolGen);
		InstructionList iList = methodGen.getInstructionList();
		InstructionHandle[] iHandles = iList.getInstructionHandles();
		// Scan this method to find the first instruction that loads a
		// value on to the stack.
		InstructionHandle instHandle = null;
		for (int i = 0; i < iHandles.length; i++) {
			if (iHandles[i].getInstruction() instanceof ALOAD || iHandles[i].getInstruction() instanceof ILOAD || iHandles[i].getInstruction() instanceof LLOAD
					|| iHandles[i].getInstruction() instanceof AALOAD || iHandles[i].getInstruction() instanceof BALOAD || iHandles[i].getInstruction() instanceof CALOAD
					|| iHandles[i].getInstruction() instanceof DALOAD || iHandles[i].getInstruction() instanceof DLOAD || iHandles[i].getInstruction() instanceof FALOAD
					|| iHandles[i].getInstruction() instanceof FLOAD || iHandles[i].getInstruction() instanceof LALOAD || iHandles[i].getInstruction() instanceof SALOAD
					|| iHandles[i].getInstruction() instanceof IALOAD) {
				instHandle = iHandles[i];
				break;
			}
		}
		LocalVariableGen[] localVariableGen = methodGen.getLocalVariables();
		LocalVariable localVariable = null;
		// The type only chooses the load instruction; with the Object default, the receiver is
		// loaded with aload.
		Type type = Type.OBJECT;
		int index = 0;
		for (int j = 0; j < localVariableGen.length; j++) {
			localVariable = localVariableGen[j].getLocalVariable(cPoolGen);
			// The receiver's slot and type are taken from the local variable table. If no entry
			// named "this" exists, the receiver of an instance method is in slot 0.
			if (localVariable.getName().equalsIgnoreCase("this")) {
				type = localVariableGen[j].getType();
				index = localVariable.getIndex();
				break;
			}
		}

		// The method's own name is the string passed to DataUsageMgr, so the tracker sees, for
		// example, getOrders rather than a property name.
		String argument = method.getName();

		// Each guard below logs a warning and returns, leaving the method unchanged in classGen.
		if (iList == null) {
			logger.warn("InstructionList for the method " + method.getName() + " in entity " + classGen.getClassName()
					+ " is null. This method will not be enhanced");
			return;
		}

		if (instHandle == null) {
			logger.warn("Unable to locate LOAD instruction in the method " + method.getName() + " in the entity " + classGen.getClassName()
					+ " . This method will not be enhanced");
			return;
		}

		if (cPoolGen == null) {
			logger.warn("ConstantPoolGen for the entity " + classGen.getClassName() + " is null. Unable to capture datausage for this entity");
			return;
		}

		/*
		 * Insert the tracking call before the first load instruction.
		 */
		// Push the method name and "this" on to the stack
		iList.insert(instHandle, new PUSH(cPoolGen, argument));
		// Both inserts go before instHandle in call order, so the name is pushed first and the
		// receiver second, matching the (String, Object) parameters.
		iList.insert(instHandle, InstructionFactory.createLoad(type, index));
		// Call DataUsageMgr with the method name and the entity.
		InstructionFactory iFactory = new InstructionFactory(classGen, cPoolGen);
		// Only the case with both flags false uses inject; to-many and simple-property methods
		// both go to injectForToMany.
		if (!toMany && !simpleValue) {
			InvokeInstruction invokeInstr = iFactory.createInvoke("com.ibm.pdq.hibernate.autotune.fetchmode.monitor.DataUsageMgr", "inject", Type.VOID,
					new Type[] { Type.STRING, Type.OBJECT }, Constants.INVOKESTATIC);
			iList.insert(instHandle, invokeInstr);
		} else {
			InvokeInstruction invokeInstr = iFactory.createInvoke("com.ibm.pdq.hibernate.autotune.fetchmode.monitor.DataUsageMgr", "injectForToMany", Type.VOID,
					new Type[] { Type.STRING, Type.OBJECT }, Constants.INVOKESTATIC);
			iList.insert(instHandle, invokeInstr);
		}

		methodGen.setInstructionList(iList);
		iList.setPositions();
		methodGen.setMaxLocals();
		methodGen.setMaxStack(100);
		methodGen.removeLineNumbers();
		// The rebuilt method takes the original's place in classGen.
		classGen.replaceMethod(method, methodGen.getMethod());
	}

	/**
	 * Writes the class over the file it was read from; errors are printed, not thrown.
	 */
	private void dumpClassFile(String classFileName, ClassGen classGen) {
		try {
			classGen.getJavaClass().dump(classFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each line is taken as one class file path and processed in file order. Any exception that
	 * escapes a line is printed and ends the loop, so later lines are not processed.
	 */
	private void readClassFileLocation(String fileLocation) {

		try {
			BufferedReader buffReader = new BufferedReader(new FileReader(fileLocation));
			String line = null;

			while ((line = buffReader.readLine()) != null) {
				findMethodToInsert(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs configFileLocation and entityClassesInputFile set; the reader is built before any file
	 * is read because doIt uses it.
	 */
	public void enhanceEntities() {
		classMappings = puName == null ? new ClassMappingReader(configFileLocation) : new ClassMappingReader(configFileLocation, puName);

		readClassFileLocation(entityClassesInputFile);

	}

	public void setConfigFileLocation(String configFileLocation) {
		this.configFileLocation = configFileLocation;
	}

	public void setEntityClassesInputFile(String entityClassesInputFile) {
		this.entityClassesInputFile = entityClassesInputFile;
	}

	public void setPuName(String puName) {
		this.puName = puName;
	}

	/**
	 * Parses the bytes and reports whether the _instrumented marker is present; parse errors are
	 * thrown to the caller.
	 */
	public static boolean isEnhanced(String className, byte[] classfileBuffer) throws ClassFormatException, IOException {
		ClassParser cp = new ClassParser(new ByteArrayInputStream(classfileBuffer), className);
		ClassGen lClassGen = new ClassGen(cp.parse());
		if (isInstrumented(lClassGen)) {
			return true;
		} else
			return false;
	}
	
	/**
	 * Same test on a stream, which is handed to ClassParser as is.
	 */
	public static boolean isEnhanced(String className, InputStream classfileBuffer) throws ClassFormatException, IOException {
		ClassParser cp = new ClassParser(classfileBuffer, className);
		ClassGen lClassGen = new ClassGen(cp.parse());
		if (isInstrumented(lClassGen)) {
			return true;
		} else
			return false;
	}

	/**
	 * Accepts two arguments (config file, class list file) or three, the third being the
	 * persistence unit name; any other count logs the usage and exits with status 1.
	 */
	public static void main(String[] args) {
		String puName = null;
		if (args.length != 2) {
			if (args.length == 3) {
				puName = args[2];
			} else {
				logger.error("Please provide config file as first input and classlist file as second input");
				logger.error("And provide puName if using EJB3.0 type application.");
				System.exit(1);
			}
		}
		EntityEnhancer injector = new EntityEnhancer();
		injector.setConfigFileLocation(args[0]);
		injector.setEntityClassesInputFile(args[1]);
		injector.setPuName(puName);
		injector.enhanceEntities();
	}
}
