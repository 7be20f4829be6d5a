/*
 * Rewrites the bytecode of selected Hibernate and JPA classes with Apache BCEL so that chosen
 * methods call static hook methods at entry or before they return. The constructor fills a static
 * table that maps each slash-separated class name to a reflected instrumenting method, and
 * transorm hands the raw class bytes to that method. Each instrumenter parses the bytes, finds its
 * target method by name, adds named locals, and splices in instruction blocks, many of which first
 * test a runtime condition before calling the hook. It then recomputes stack and locals, swaps the
 * method in and reserializes the class. Several instrumenters chain, passing one ClassGen through
 * further methods of the same class.
 */
package com.ibm.pdq.hibernate.autotune.javaagent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.bcel.classfile.ClassFormatException;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.LocalVariable;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ACONST_NULL;
import org.apache.bcel.generic.ALOAD;
import org.apache.bcel.generic.ARETURN;
import org.apache.bcel.generic.ASTORE;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.FieldGen;
import org.apache.bcel.generic.GETFIELD;
import org.apache.bcel.generic.GOTO;
import org.apache.bcel.generic.ICONST;
import org.apache.bcel.generic.IFEQ;
import org.apache.bcel.generic.IFNE;
import org.apache.bcel.generic.IFNULL;
import org.apache.bcel.generic.INVOKESPECIAL;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.LocalVariableGen;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.ObjectType;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.PUTFIELD;
import org.apache.bcel.generic.RETURN;
import org.apache.bcel.generic.Type;

/**
 * Holds no instance fields: the only shared state is the two static members below, so any instance
 * can run any instrumenter, and constructing one refreshes the dispatch table for all instances.
 */
public class HibernateTransformer {
	
	/**
	 * One dispatch entry: the reflected instrumenter plus the target method name, hook class, hook
	 * method and instruction position that describe an already-instrumented target. Being a
	 * non-static inner class, it can only be created with an enclosing HibernateTransformer, as
	 * the constructor does.
	 */
	class VerifyEnhancementDetails{
		/**
		 * Stays null when the instrumenter name does not resolve to a declared method.
		 */
		private java.lang.reflect.Method method;
		private String methodToInstrument;
		private String calledClass;
		private String calledMethod;
		/**
		 * Position in the target method's instruction-handle array, counted from zero, not a
		 * bytecode offset; isAlreadyInstrumented reads it the same way.
		 */
		private int instructionIdx;
		/**
		 * Looks up instrumentingImplementation among HibernateTransformer's declared methods with
		 * the (String, InputStream) shape in params; getDeclaredMethod also finds private ones
		 * such as instrumentPrepareQuery. If the name does not resolve, the stack trace is printed
		 * and method stays null, and a later transorm for that class fails when it dereferences
		 * it.
		 */
		public VerifyEnhancementDetails(String instrumentingImplementation, String methodToInstrument, String calledClass, String calledMethod, int instructionIdx){
			try {
				// params is static, so class initialization has already set it before any
				// constructor body can run here.
				method = HibernateTransformer.class.getDeclaredMethod(instrumentingImplementation, params) ;
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			this.methodToInstrument = methodToInstrument;
			this.calledClass = calledClass;
			this.calledMethod = calledMethod;
			this.instructionIdx = instructionIdx;
		}
		public java.lang.reflect.Method getMethod() {
			return method;
		}
		
		public String getMethodToInstrument() {
			return methodToInstrument;
		}
		public String getCalledClass() {
			return calledClass;
		}
		public String getCalledMethod() {
			return calledMethod;
		}
		public int getInstructionIdx() {
			return instructionIdx;
		}
	}
	
	/**
	 * Nine fixed slots filled by the constructor; slot i is paired with the i-th name of
	 * TestTransformer.hibClassesToEnhance, so the two orders must agree.
	 */
	private static VerifyEnhancementDetails[] enhancementDetails = new VerifyEnhancementDetails[9];
	/**
	 * Keys are class names with dots turned into slashes, for example "a.b.C" becomes "a/b/C",
	 * which is the form transorm must be called with.
	 */
	private static Map<String, VerifyEnhancementDetails> classesMap = new HashMap<String, VerifyEnhancementDetails>();
	
	/**
	 * Rebuilds the static array and map on every construction, so the most recently created
	 * instance decides which entries are live. Each entry also records the hook call and handle
	 * position that mark its target as already rewritten.
	 */
	public HibernateTransformer() {
		enhancementDetails[0] = new VerifyEnhancementDetails("instrumentPrepareQuery","prepareQueryStatement", "com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.LoaderPrepareQuery", "instrumentLoaderPrepareQuery", 4);
		enhancementDetails[1] = new VerifyEnhancementDetails("instrumentMergeOuterJoin","mergeOuterJoins","com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.MergeOuterJoin", "instrumentMergeOuterJoin", 7);
		enhancementDetails[2] = new VerifyEnhancementDetails("instrumentInitializeEntity","initializeEntity","com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.InitializeEntity", "InstrumentInitializeEntity", 2);
		enhancementDetails[3] = new VerifyEnhancementDetails("instrumentGetFactory","getFactory","com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects.SessionImplGetFactory", "getTunedSFImpl", 3);
		enhancementDetails[4] = new VerifyEnhancementDetails("instrumentCriteriaJoinWalker","<init>","com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects.CriteriaJoinWalker", "instrumentConstructor", 9);
		enhancementDetails[5] = new VerifyEnhancementDetails("instrumentHydrate","hydrate","com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects.AbstractEntityPersisterEnhancer", "instrumentHydrate", 1);
		enhancementDetails[6] = new VerifyEnhancementDetails("instrumentConfigureStrMethod","configure","com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.ConfigurationEnhancer", "instrumentConfigure", 1);
		enhancementDetails[7] = new VerifyEnhancementDetails("instrumentPersistentListEnhancer","get","com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.PersistentListEnhancer", "getInitialEnhancer", 1);
		enhancementDetails[8] = new VerifyEnhancementDetails("instrumentCreateEMFInfo", "configure","com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.Ejb3ConfigurationEnhancer", "instrumentConfigure", 1);
		
		// Pairs names and entries by position. A list with more than nine names would index past
		// the array and throw ArrayIndexOutOfBoundsException; with fewer names the later entries
		// are never mapped.
		for(int i=0; i<TestTransformer.hibClassesToEnhance.size(); i++){
			classesMap.put(TestTransformer.hibClassesToEnhance.get(i).replace('.', '/'), enhancementDetails[i]);
		}
	}
	

	/**
	 * Dispatches raw class bytes to the instrumenter registered for className and returns its
	 * result. The result is null when the instrumenter finds its hook already present or when
	 * reflection fails; a RuntimeException thrown inside an instrumenter arrives wrapped in
	 * InvocationTargetException, is printed, and also yields null. A className absent from the map
	 * makes ved null, and the dereference below then throws a NullPointerException that is not
	 * caught here.
	 */
	public byte[] transorm(String className, byte[] classfileBuffer) {
		VerifyEnhancementDetails ved = classesMap.get(className);
		
		byte[] modifiedClassFileBuffer = null;
		try {
			// Instrumenters take an InputStream because ClassParser reads the class from a stream.
			InputStream is = new ByteArrayInputStream(classfileBuffer);
			
			Object[] args = new Object[] { className, is };
			// Reflective call on this instance with (className, stream), matching the params shape
			// that every registered instrumenter declares.
			modifiedClassFileBuffer = (byte[]) ved.method.invoke(this, args);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		}
		return modifiedClassFileBuffer;
	}
	/**
	 * Parameter shape shared by every method reachable through transorm; VerifyEnhancementDetails
	 * resolves instrumenter names against it.
	 */
	public static Class[] params = { String.class, InputStream.class };
	
	/**
	 * Parses the class bytes into an editable ClassGen. Returns null on malformed or unreadable
	 * input; callers use the result directly, so such input ends in a NullPointerException later
	 * in the instrumenter.
	 */
	private ClassGen getClassGen(String className, InputStream classfileBuffer){
		
		try {
			ClassParser cp = new ClassParser(classfileBuffer, className);
			ClassGen classGen = new ClassGen(cp.parse());
			return classGen;
		} catch (ClassFormatException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Returns the first method whose name matches, ignoring case, in the class's declaration
	 * order, or null if there is none. With overloads only the first one is chosen, so callers
	 * that need a particular overload use the variants below.
	 */
	private Method getMethod(ClassGen classGen, String methodName){
		Method method = null;
		Method[] methods = classGen.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equalsIgnoreCase(methodName)) {
				method = methods[i];
				break;
			}
		}
		return method;
	}
	
	/**
	 * Like the name-only lookup, but the parameter at argIndex must also print as argType, e.g.
	 * "java.lang.String" for configure(String). The length test runs first, so methods with too
	 * few parameters are skipped instead of being indexed out of range.
	 */
	private static Method getMethod(ClassGen classGen, String methodName, String argType, int argIndex){
		Method method = null;
		Method[] methods = classGen.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equalsIgnoreCase(methodName) && methods[i].getArgumentTypes().length>(argIndex) && methods[i].getArgumentTypes()[argIndex].toString().equalsIgnoreCase(argType)) {
				method = methods[i];
				break;
			}
		}
		return method;
	}
	/**
	 * Picks the first method with the given name and exactly noOfArgs parameters;
	 * instrumentCriteriaJoinWalker uses it with "<init>" and 7 to choose one constructor.
	 */
	private Method getMethod(ClassGen classGen, String methodName, int noOfArgs){
		Method method = null;
		Method[] methods = classGen.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equalsIgnoreCase(methodName) && methods[i].getArgumentTypes().length==(noOfArgs)) {
				method = methods[i];
				break;
			}
		}
		return method;
	}
	
	/**
	 * Matches on exact parameter count, name and the printed type at argIndex. The count check
	 * comes first in the condition, so argIndex must be below argnum for the indexing to stay in
	 * bounds.
	 */
	private Method getMethod(ClassGen classGen, String methodName, String argType, int argIndex, int argnum){
		Method method = null;
		Method[] methods = classGen.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getArgumentTypes().length==argnum && methods[i].getName().equalsIgnoreCase(methodName) && methods[i].getArgumentTypes()[argIndex].toString().equalsIgnoreCase(argType)) {
				method = methods[i];
				break;
			}
		}
		return method;
	}
	
	/**
	 * Serializes the edited class; any exception becomes null, which then becomes the
	 * instrumenter's return value.
	 */
	private byte[] getClassBytes(ClassGen classGen){
		try{
			return classGen.getJavaClass().getBytes();
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Reports whether the handle at position instructionIdx is an invoke of methodName on
	 * className, both compared ignoring case. A list with no handle at that position, or a
	 * non-invoke instruction there, gives false. Example: with instructionIdx 3, the fourth
	 * instruction must be the hook call.
	 */
	private boolean isAlreadyInstrumented(InstructionList list, ConstantPoolGen poolGen, int instructionIdx, String className, String methodName){
		InstructionHandle[] instHandles = list.getInstructionHandles();
		if(instHandles.length>instructionIdx){
			if (instHandles[instructionIdx].getInstruction() instanceof InvokeInstruction) {
				InvokeInstruction ins = (InvokeInstruction) instHandles[instructionIdx].getInstruction();
				if(ins.getMethodName(poolGen).equalsIgnoreCase(methodName) && ins.getClassName(poolGen).equalsIgnoreCase(className)){
					return true;
				}
			}
		}
		return false;
	}
	 
	/**
	 * First field matching fieldName ignoring case, or null; instrumentMergeOuterJoin dereferences
	 * the result at once, so the fields it asks for must exist.
	 */
	private Field getField(ClassGen classGen, String fieldName){
		Field field = null;
		Field[] fields = classGen.getFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equalsIgnoreCase(fieldName)) {
				field = fields[i];
				break;
			}
		}
		return field;
	}
	
	/**
	 * Rewrites the first return of buildEntityManagerFactory so that the returned factory passes
	 * through Ejb3ConfigurationEnhancer.buildEntityManagerFactory whenever the _enhance field is
	 * true. It relies on instrumentCreateEMF having added _enhance and its field reference to this
	 * class beforehand; without them the signature stays null and lookupFieldref gives -1.
	 */
	public ClassGen instrumentBuildEntityManagerFactory(ClassGen classGen){
		Method method = getMethod(classGen, "buildEntityManagerFactory");
		ConstantPoolGen cPoolGen = classGen.getConstantPool();
		MethodGen methodGen = new MethodGen(method, classGen.getClassName(),
				cPoolGen);

		InstructionList iList = methodGen.getInstructionList();
		InstructionFactory iFact = new InstructionFactory(classGen);

		// Find the first RETURN/ARETURN instruction
		InstructionHandle[] instHandles = iList.getInstructionHandles();
		InstructionHandle iHandles = null; 
		for(int i=0; i<instHandles.length; i++){
			if(instHandles[i].getInstruction() instanceof RETURN || instHandles[i].getInstruction() instanceof ARETURN){
				iHandles = instHandles[i];
				break;
			}
		}
		// Define a class reference to SessionFactoryImpl
		ObjectType sessionFactoryImplType = new ObjectType("org.hibernate.impl.SessionFactoryImpl");
		// add the new SessionFactoryImpl reference to the Constant Pool
		cPoolGen.addClass(sessionFactoryImplType);
		
		Type sessFactImplType = Type.getType("Lorg/hibernate/impl/SessionFactoryImpl;");
		// Each addLocalVariable takes the next free slot; the slot numbers are read back by name
		// below rather than assumed.
		methodGen.addLocalVariable("_sessFactImpl", sessFactImplType, null, null);
		Type sessionFactoryType = Type.getType("Lorg/hibernate/SessionFactory;");
		methodGen.addLocalVariable("_sessionFactory", sessionFactoryType, null, null);
		Type batcherFactoryType = Type.getType("Lorg/hibernate/jdbc/BatcherFactory;");
		Type entityManagerFactoryImplType = Type.getType("Ljavax/persistence/EntityManagerFactory;");
		methodGen.addLocalVariable("_entityManagerFactImpl", entityManagerFactoryImplType, null, null);
		methodGen.addLocalVariable("_batcherFactory", batcherFactoryType, null, null);
		methodGen.addLocalVariable("_batcherFactClassName", Type.STRING, null, null);
		methodGen.addLocalVariable("_class", Type.CLASS, null, null);
		methodGen.addLocalVariable("_Object", Type.OBJECT, null, null);

		LocalVariableGen[] localVars = methodGen.getLocalVariables();

		int _sessFactImplIndex = -1;
		int _sessionFactoryIndex = -1;
		int _batcherFactClassNameIndex = -1;
		int _classIndex = -1;
		int _entityManagerFactImplIndex = -1;
		int _objectIndex = -1;

		// Resolves slots by name ignoring case, so "_object" also matches the "_Object" local
		// added above.
		for (int i = 0; i < localVars.length; i++) {
			if (localVars[i].getName().equalsIgnoreCase("_sessFactImpl")) {
				_sessFactImplIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase("_sessionFactory")) {
				_sessionFactoryIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase(
					"_batcherFactClassName")) {
				_batcherFactClassNameIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase(
			"_class")) {
				_classIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase("_entityManagerFactImpl")) {
	            _entityManagerFactImplIndex = localVars[i].getIndex();
	        } else if(localVars[i].getName().equalsIgnoreCase("_object")){
	        	_objectIndex = localVars[i].getIndex();
	        }
		} 
		// Proceeds only if the three slots used below were found; otherwise the rewrite ends with
		// a RuntimeException, which transorm prints and turns into null.
		if ((_sessFactImplIndex != -1) && (_sessionFactoryIndex != -1) && _entityManagerFactImplIndex != -1) {

			String sessionFactoryClassName = "com.ibm.pdq.hibernate3.PDQSessionFactoryImpl";

			ObjectType objectType = new ObjectType("java.lang.Object");

			// add the java.lang.Object reference to the Constant Pool
			cPoolGen.addClass(objectType);
			Field[] fields = classGen.getFields();
			String signature = null;
			// Keeps the signature of the last field named _enhance, ignoring case; it has to match
			// the descriptor under which instrumentCreateEMF registered the field reference.
			for(int k=0; k<fields.length; k++){
				if(fields[k].getName().equalsIgnoreCase("_enhance")){
					signature = fields[k].getSignature();
				}
			}
			int fldIndex = cPoolGen.lookupFieldref(classGen.getClassName(), "_enhance", signature);

			// Positioned inserts keep program order. Executed before the return: save the returned
			// factory, read this._enhance, skip ahead if it is 0, otherwise pass the factory to
			// the static hook (opcode 184 is invokestatic), store the hook's result back, then
			// reload it for the return.
			iList.insert(iHandles, new ASTORE(_entityManagerFactImplIndex));
			iList.insert(iHandles, new ALOAD(0));
			iList.insert(iHandles, new GETFIELD(fldIndex));
			// Targets the return for now; redirectBranches below moves this jump, and any other
			// jump that aimed at the return, onto the final reload, so the stack holds the saved
			// factory when the return executes.
			iList.insert(iHandles, new IFEQ(iHandles));
			iList.insert(iHandles, new ALOAD(_entityManagerFactImplIndex));
			iList.insert(iHandles, iFact.createInvoke(
					"com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.Ejb3ConfigurationEnhancer",
					"buildEntityManagerFactory",
					entityManagerFactoryImplType,
					new Type[] {entityManagerFactoryImplType},
					(short) 184));
			iList.insert(iHandles, InstructionFactory.createStore(entityManagerFactoryImplType,	_entityManagerFactImplIndex));
			InstructionHandle instHandle = iList.insert(iHandles, InstructionFactory.createLoad(entityManagerFactoryImplType,	_entityManagerFactImplIndex));
			// Example: with _enhance false, GETFIELD pushes 0, IFEQ jumps to the reload and the
			// original factory is returned; with _enhance true, the hook's factory is returned
			// instead.
			iList.redirectBranches(iHandles, instHandle);

			methodGen.setInstructionList(iList);
			// Byte offsets, max stack and max locals must be recomputed after splicing, or the
			// verifier would reject the method; replaceMethod then swaps the rewritten method into
			// classGen.
			iList.setPositions();
			methodGen.setMaxStack();
			methodGen.setMaxLocals();
			methodGen.update();
			classGen.replaceMethod(method, methodGen.getMethod());
			return classGen;
		}
		else{
			throw new RuntimeException("Local Vars could not be added successfully");
		}
	}
	
	/**
	 * Entry point for the EMF configuration class: rewrites configure(PersistenceUnitInfo, x),
	 * then configure(String, x), then buildEntityManagerFactory, all on one ClassGen. The order
	 * matters because the first instrumentCreateEMF call adds the _enhance field that the later
	 * steps look up.
	 */
	public byte[] instrumentCreateEMFInfo(String className, InputStream classFileBuffer){
		ClassGen classGen = getClassGen(className, classFileBuffer);

		String argType="javax.persistence.spi.PersistenceUnitInfo";
		int argIndex=0;
		int argNum=2;
		// Chooses the two-parameter configure whose first parameter is a PersistenceUnitInfo.
		Method method = getMethod(classGen, "configure", argType, argIndex, argNum);
		
		classGen = instrumentCreateEMF(classGen, method);
		classGen = instrumentCreateEMFPuName(classGen);
		return getClassBytes(classGen);
	}
	
	/**
	 * Second step of the chain: the two-parameter configure whose first parameter is a String,
	 * then the factory build method, whose ClassGen is returned.
	 */
	public ClassGen instrumentCreateEMFPuName(ClassGen classGen){
		
		String argType="java.lang.String";
		int argIndex=0;
		int argNum=2;
		Method method = getMethod(classGen, "configure", argType, argIndex, argNum);
		
		classGen = instrumentCreateEMF(classGen, method);
		return instrumentBuildEntityManagerFactory(classGen);
	}
	
	/**
	 * Adds a boolean _enhance field and prepends a prologue to method: fetch the agent's
	 * PersistenceXmlParser, ask shouldEnhance, keep the answer in a local and in _enhance, and if
	 * true call Ejb3ConfigurationEnhancer.instrumentConfigure with the two parameters. The first
	 * and last returns then get a similar check through enhanceBeforeReturn.
	 */
	private ClassGen instrumentCreateEMF(ClassGen classGen, Method method){
		
		ConstantPoolGen cPoolGen = classGen.getConstantPool();
		MethodGen methodGen = new MethodGen(method, classGen.getClassName(), cPoolGen);
		LocalVariableGen[] localVarGens = methodGen.getLocalVariables();
		InstructionList iList = methodGen.getInstructionList();
		// First instruction of the untouched body; the prologue's IFEQ jumps here to skip the
		// hook.
		InstructionHandle instHandle = iList.findHandle(0);
		InstructionFactory iFact = new InstructionFactory(classGen);
		
		int fldIndex=-1;
		// Builds the field only to get its name and descriptor; the constant-pool lookup decides
		// whether it must be added. On the second configure overload the reference already exists,
		// so the field is not added a second time.
		Field fld = new FieldGen(129, Type.BOOLEAN, "_enhance", classGen.getConstantPool()).getField();
		fldIndex = cPoolGen.lookupFieldref(classGen.getClassName(), fld.getName(), fld.getSignature());
		if(fldIndex==-1){
			classGen.addField(fld);
			fldIndex = cPoolGen.addFieldref(classGen.getClassName(), fld.getName(), fld.getSignature());
		}
		
		
		if(fldIndex==-1){
			throw new RuntimeException("field named _shdEnhance could not be added");
		}
		
		
		
		//local vars
		Type _persistenceXmlParserType = Type.getType("Lcom/ibm/pdq/hibernate/autotune/javaagent/PersistenceXmlParser;");
		LocalVariableGen _persistenceXmlParserGen = methodGen.addLocalVariable("_persistenceXmlparser", _persistenceXmlParserType, null, null);
		
		LocalVariableGen _shouldEnhance = methodGen.addLocalVariable("_shouldEnhance", Type.BOOLEAN, null, null);
		
		Type _ejb3CfgType = Type.getType("Lorg/hibernate/ejb/Ejb3Configuration;");
		LocalVariableGen _ejb3Cfg = methodGen.addLocalVariable("_cfg", _ejb3CfgType, null, null);
		
		
		// Entries 1 and 2 of the local table, read before any locals were added, are taken as the
		// two parameters that follow this in entry 0, so the class needs a local variable table
		// that lists them in that order.
		LocalVariableGen firstArg=localVarGens[1];
		LocalVariableGen secondArg=localVarGens[2];
		
		// Instructions are prepended, so they run in the reverse order of insertion
		iList.insert(iFact.createInvoke("com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.Ejb3ConfigurationEnhancer", "instrumentConfigure", Type.VOID, new Type[] {firstArg.getType(), secondArg.getType() }, (short) 184)); 
		
		iList.insert(iFact.createLoad(secondArg.getType(), secondArg.getIndex()));
		iList.insert(iFact.createLoad(firstArg.getType(), firstArg.getIndex()));
		
		// If shouldEnhance returned false this jumps to the original first instruction, so the
		// parameters are loaded and the hook called only when it returned true.
		iList.insert(new IFEQ(instHandle));
		iList.insert(iFact.createLoad(_shouldEnhance.getType(), _shouldEnhance.getIndex()));
		// PUTFIELD on this records the decision in _enhance, which the code inserted by
		// instrumentBuildEntityManagerFactory reads later on the same object.
		iList.insert(new PUTFIELD(fldIndex));
		iList.insert(iFact.createLoad(_shouldEnhance.getType(), _shouldEnhance.getIndex()));
		
		iList.insert(new ALOAD(0));
		iList.insert(InstructionFactory.createStore(_shouldEnhance.getType(), _shouldEnhance.getIndex()));
		iList.insert(iFact.createInvoke("com.ibm.pdq.hibernate.autotune.javaagent.PersistenceXmlParser", "shouldEnhance", Type.BOOLEAN, new Type[] {}, (short) 182));
		
		iList.insert(iFact.createLoad(_persistenceXmlParserType, _persistenceXmlParserGen.getIndex()));
		iList.insert(iFact.createStore(_persistenceXmlParserType, _persistenceXmlParserGen.getIndex()));
		// Runs first at method entry: a static fetch of the parser (opcode 184), whose
		// shouldEnhance is then called as a virtual method (opcode 182).
		iList.insert(iFact.createInvoke("com.ibm.pdq.hibernate.autotune.javaagent.EnhancerAgent", "getPersistenceXmlParser", _persistenceXmlParserType, new Type[] {}, (short) 184));
		
		
		
		// The handle snapshot already includes the prologue; the forward scan takes the first
		// ARETURN in it.
		InstructionHandle[] instructionHandles = iList.getInstructionHandles();
		InstructionHandle iHandle = null;
		for(int i=0; i<instructionHandles.length; i++){
			if(instructionHandles[i].getInstruction() instanceof ARETURN){
				iHandle = instructionHandles[i];
				break;
			}
		}
		enhanceBeforeReturn(iHandle,_ejb3CfgType, _ejb3Cfg.getIndex(), iList,localVarGens,iFact);
		
		// Scans the same snapshot backwards for the last ARETURN. The snapshot was taken before
		// the first enhanceBeforeReturn call, so the block it just inserted is not part of this
		// scan.
		iHandle = null;
		for(int i=instructionHandles.length-1; i>=0; i--){
			if(instructionHandles[i].getInstruction() instanceof ARETURN){
				iHandle = instructionHandles[i];
				break;
			}
		}
		enhanceBeforeReturn(iHandle,_ejb3CfgType, _ejb3Cfg.getIndex(), iList,localVarGens,iFact);
		
		methodGen.setInstructionList(iList);
		iList.setPositions();
		methodGen.setMaxStack();
		methodGen.setMaxLocals();
		methodGen.update();
		classGen.replaceMethod(method, methodGen.getMethod());
		
		return classGen;
	}
	
	/**
	 * Inserts, before the return at iHandle, code that saves the returned value in slot index,
	 * asks the PersistenceXmlParser again whether to enhance, and if so passes the saved value to
	 * Ejb3ConfigurationEnhancer.instrumentConfigure, whose parameter type is taken from local 0.
	 * The saved value is then reloaded for the return. The parser is queried afresh here instead
	 * of reading _enhance.
	 */
	private void enhanceBeforeReturn(InstructionHandle iHandle, Type _ejb3CfgType, int index, InstructionList iList, LocalVariableGen[] localVarGens, InstructionFactory iFact){
		iList.insert(iHandle, InstructionFactory.createStore(_ejb3CfgType, index));
		iList.insert(iHandle, iFact.createInvoke("com.ibm.pdq.hibernate.autotune.javaagent.EnhancerAgent", "getPersistenceXmlParser", Type.getType(PersistenceXmlParser.class), new Type[] {}, (short) 184));
		iList.insert(iHandle, iFact.createInvoke("com.ibm.pdq.hibernate.autotune.javaagent.PersistenceXmlParser", "shouldEnhance", Type.BOOLEAN, new Type[] {}, (short) 182));
		// First targets the return; after redirectBranches it lands, like every jump that aimed at
		// the return, on the reload, so a false answer returns the saved value untouched.
		iList.insert(iHandle, new IFEQ(iHandle));
		iList.insert(iHandle, InstructionFactory.createLoad(_ejb3CfgType, index));
		iList.insert(iHandle, iFact.createInvoke("com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.Ejb3ConfigurationEnhancer", "instrumentConfigure", Type.VOID, new Type[] {localVarGens[0].getType() }, (short) 184)); 
		InstructionHandle iHndle = iList.insert(iHandle, InstructionFactory.createLoad(_ejb3CfgType, index));
		iList.redirectBranches(iHandle, iHndle);
	}
	
	
	
	/**
	 * Wraps PersistentList.get: at entry, if the list has a session whose batcher's class name
	 * equals MonitorBatcher, getInitialEnhancer is called with this; before the first ARETURN,
	 * getFinalEnhancer is called under the same test. The batcher's class name is kept in a local
	 * so the exit check reuses the entry result instead of asking the session again.
	 */
	public byte[] instrumentPersistentListEnhancer(String className, InputStream classFileBuffer){
		ClassGen classGen = getClassGen(className, classFileBuffer);
		Method method = getMethod(classGen, "get");
		
		ConstantPoolGen cPoolGen = classGen.getConstantPool();
		MethodGen methodGen = new MethodGen(method, classGen.getClassName(),cPoolGen);
		InstructionList iList = methodGen.getInstructionList();
		InstructionFactory iFact = new InstructionFactory(classGen);
		
		LocalVariableGen[] localVarGens = methodGen.getLocalVariables();
		
		// Define a class reference to java.lang.Object
		ObjectType objectType = new ObjectType("java.lang.Object");

		// add the java.lang.Object reference to the Constant Pool
		cPoolGen.addClass(objectType);
		
		Type _returnedType = Type.getType("Ljava/lang/Object;");
		methodGen.addLocalVariable("_returnedValue", _returnedType, null, null);
		
		Type _sessionImplementorType = 	Type.getType("Lorg/hibernate/engine/SessionImplementor;");
		LocalVariableGen _sessionImplementor = methodGen.addLocalVariable("_sessionImplementor", _sessionImplementorType, null, null);
		
		
		Type _batcherType = Type.getType("Lorg/hibernate/jdbc/Batcher;");
		LocalVariableGen _batcher = methodGen.addLocalVariable("_batcher", _batcherType, null, null);
		
		Type _batcherNameType = Type.getType("Ljava/lang/Class;");
		methodGen.addLocalVariable("_batcherName", _batcherNameType, null, null);
		
		LocalVariableGen _batcherObj = methodGen.addLocalVariable("_batcherObj", Type.OBJECT, null, null);
		
		LocalVariableGen _batcherClass = methodGen.addLocalVariable("_batcherClass", Type.CLASS, null, null);
		
		LocalVariableGen _batcherClassName = methodGen.addLocalVariable("_batcherClassName", Type.STRING, null, null);
		
		LocalVariableGen _instrumentationNeeded = methodGen.addLocalVariable("_instrumentationNeeded", Type.BOOLEAN, null, null);
		
		String monitorBatcherClassName = "com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher";

		int localvariableIndex = -1;
		// Refetched because the array read earlier lacks the locals added since; only
		// _returnedValue is looked up by name, the others use the generators kept from
		// addLocalVariable.
		localVarGens = methodGen.getLocalVariables();
		for (int i = 0; i < localVarGens.length; i++) {
			if (localVarGens[i].getName().equalsIgnoreCase("_returnedValue")) {
				localvariableIndex = localVarGens[i].getIndex();
				break;
			} 
		}
		if(localvariableIndex != -1){
			
			// Original first instruction, taken before the prologue is prepended; both entry tests
			// jump here to skip the hook.
			InstructionHandle iHandles = iList.getStart() ;
			
			// Prepended last-to-first, so this call runs last in the prologue. Executed order:
			// null into _batcherClassName, getSession on this, null test, getBatcher, class of the
			// batcher, its name into _batcherClassName, comparison with MonitorBatcher, true into
			// _instrumentationNeeded, then this and the static entry hook.
			iList.insert(iFact.createInvoke("com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.PersistentListEnhancer", "getInitialEnhancer", Type.VOID, new Type[] {localVarGens[0].getType()}, (short) 184));
			iList.insert(InstructionFactory.createLoad(localVarGens[0].getType(), localVarGens[0].getIndex()));
			iList.insert(InstructionFactory.createStore(Type.BOOLEAN, _instrumentationNeeded.getIndex()));
			// On the matching path a constant true is stored into _instrumentationNeeded right
			// before the entry hook runs.
			iList.insert(new ICONST(1));
			// A false name comparison jumps to the original body, leaving _instrumentationNeeded
			// unset and getInitialEnhancer uncalled.
			iList.insert(new IFEQ(iHandles));
			
			iList.insert(iFact.createInvoke("java.lang.String", "equalsIgnoreCase", Type.BOOLEAN, new Type[] {Type.STRING}, (short) 182));
			iList.insert(new PUSH(cPoolGen, monitorBatcherClassName));
			iList.insert(InstructionFactory.createLoad(Type.STRING, _batcherClassName.getIndex()));
			iList.insert(InstructionFactory.createStore(Type.STRING, _batcherClassName.getIndex()));
			
			iList.insert(iFact.createInvoke("java.lang.Class", "getName", Type.STRING, new Type[] {}, (short) 182));
			iList.insert(InstructionFactory.createLoad(Type.CLASS, _batcherClass.getIndex()));
			iList.insert(InstructionFactory.createStore(Type.CLASS, _batcherClass.getIndex()));
			iList.insert(iFact.createInvoke("java.lang.Object", "getClass", Type.CLASS, new Type[] {}, (short) 182));
			iList.insert(InstructionFactory.createLoad(Type.OBJECT, _batcherObj.getIndex()));
			iList.insert(InstructionFactory.createStore(Type.OBJECT, _batcherObj.getIndex()));
			iList.insert(iFact.createCheckCast(objectType));
			iList.insert(InstructionFactory.createLoad(_batcherType, _batcher.getIndex()));
			iList.insert(InstructionFactory.createStore(_batcherType, _batcher.getIndex()));
			// getBatcher is called through the SessionImplementor interface, hence invokeinterface
			// (opcode 185).
			iList.insert(iFact.createInvoke("org.hibernate.engine.SessionImplementor", "getBatcher", _batcherType, new Type[] {}, (short) 185));
			iList.insert(InstructionFactory.createLoad(_sessionImplementorType, _sessionImplementor.getIndex()));
			// A list with no session, where getSession returns null, skips straight to the
			// original body with _batcherClassName still null.
			iList.insert(new IFNULL(iHandles));
			iList.insert(InstructionFactory.createLoad(_sessionImplementorType, _sessionImplementor.getIndex()));
			iList.insert(InstructionFactory.createStore(_sessionImplementorType, _sessionImplementor.getIndex()));
			iList.insert(iFact.createInvoke("org.hibernate.collection.PersistentList", "getSession", _sessionImplementorType, new Type[] {}, (short) 182));
			
			iList.insert(InstructionFactory.createLoad(localVarGens[0].getType(), localVarGens[0].getIndex()));
			iList.insert(InstructionFactory.createStore(_batcherClassName.getType(),_batcherClassName.getIndex()));
			// Runs first: _batcherClassName starts as null so it is assigned on every path to the
			// return, and the exit code can read null as no session and anything else as the name
			// to compare.
			iList.insert(new ACONST_NULL());
			InstructionHandle[] instructionHandles = iList.getInstructionHandles();
			InstructionHandle iHandle = null;
			for(int i=0; i<instructionHandles.length; i++){
				if(instructionHandles[i].getInstruction() instanceof ARETURN){
					iHandle = instructionHandles[i];
					break;
				}
			}
			
			// The returned object is saved and reloaded around the exit hook so the caller still
			// receives what get produced.
			iList.insert(iHandle, InstructionFactory.createStore(_returnedType, localvariableIndex));
			InstructionHandle returnedValueLoadInst = iList.insert(iHandle, InstructionFactory.createLoad(_returnedType, localvariableIndex));
			
			// Exit test, run after the save: a null name or a name other than MonitorBatcher jumps
			// to the reload; otherwise getFinalEnhancer(this) runs first. Example: batcher class
			// MonitorBatcher means both entry and exit hooks fire; any other class means neither
			// does.
			iList.insert(returnedValueLoadInst, InstructionFactory.createLoad(_batcherClassName.getType(), _batcherClassName.getIndex()));
			iList.insert(returnedValueLoadInst, new IFNULL(returnedValueLoadInst));
			iList.insert(returnedValueLoadInst, InstructionFactory.createLoad(_batcherClassName.getType(), _batcherClassName.getIndex()));
			iList.insert(returnedValueLoadInst, new PUSH(cPoolGen, monitorBatcherClassName));
			iList.insert(returnedValueLoadInst, iFact.createInvoke("java.lang.String", "equalsIgnoreCase", Type.BOOLEAN, new Type[] {Type.STRING}, (short) 182));
			iList.insert(returnedValueLoadInst, new IFEQ(returnedValueLoadInst));
			iList.insert(returnedValueLoadInst, InstructionFactory.createLoad(localVarGens[0].getType(), localVarGens[0].getIndex()));
			iList.insert(returnedValueLoadInst, iFact.createInvoke("com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.PersistentListEnhancer", "getFinalEnhancer", Type.VOID, new Type[] {localVarGens[0].getType()}, (short) 184));
			
			// Source and target are the same handle, so existing jumps to the return keep pointing
			// at it and do not pass through the exit check.
			iList.redirectBranches(iHandle, iHandle);
			
			// set the new instruction list
			methodGen.setInstructionList(iList);
	
			iList.setPositions();
			// update
			methodGen.setMaxStack();
			methodGen.setMaxLocals();
			methodGen.update();
			classGen.replaceMethod(method, methodGen.getMethod());
			
			return getClassBytes(classGen);
		}
		else{

			throw new RuntimeException("Local Variable could not be added successfully");
		}
	}
	
	/**
	 * Instruments the seven-parameter constructor: after the first INVOKESPECIAL, it casts the
	 * factory parameter to SessionFactoryImpl, reads its batcher factory's class name and, when
	 * that equals MonitorBatchFactory, calls CriteriaJoinWalker.instrumentConstructor. Returns
	 * null when the handle at position 9 already calls that hook.
	 */
	public byte[] instrumentCriteriaJoinWalker(String className, InputStream classFileBuffer){
		
		ClassGen classGen = getClassGen(className, classFileBuffer);
		Method method = getMethod(classGen, "<init>", 7);
		ConstantPoolGen cPoolGen = classGen.getConstantPool();
		MethodGen methodGen = new MethodGen(method, classGen.getClassName(), cPoolGen);
		InstructionList iList = methodGen.getInstructionList();
		// findHandle takes a bytecode offset, so this is the instruction that starts at byte 10 of
		// the untouched constructor; the failed name test jumps there.
		InstructionHandle insHandle = iList.findHandle(10);
		
		if(isAlreadyInstrumented(iList, cPoolGen, 9, "com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects.CriteriaJoinWalker", "instrumentConstructor")){
			return null;
		}

		
		LocalVariableGen[] localVariableGens = methodGen.getLocalVariables();
		InstructionFactory iFact = new InstructionFactory(classGen);
		InstructionHandle[] instructionHandles = iList.getInstructionHandles();
		InstructionHandle instHandle = null;
		boolean found = false;
		// The insertion point is the first ALOAD at or after the first INVOKESPECIAL. If no such
		// pair exists, instHandle stays null.
		for (int i = 0; i < instructionHandles.length; i++) {
			if (instructionHandles[i].getInstruction() instanceof INVOKESPECIAL) {
				for (int j = i; j < instructionHandles.length; j++) {
					if (instructionHandles[j].getInstruction() instanceof ALOAD) {
						instHandle = instructionHandles[j];
						found = true;
						break;
					}
				}
				if (found)
					break;
			}
		}
	
		
		String monitorBatcherFactClassName = "com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory";
		
		// Define a class reference to Session
		ObjectType sessionType = new ObjectType(
				"org.hibernate.Session");
		// add the new Session reference to the Constant Pool
		cPoolGen.addClass(sessionType);
		
		
		
		// Define a class reference to SessionFactoryImpl
		ObjectType sessionFactoryImplType = new ObjectType(
				"org.hibernate.impl.SessionFactoryImpl");

		// add the new SessionFactoryImpl reference to the Constant Pool
		cPoolGen.addClass(sessionFactoryImplType);
		
		ObjectType objectType = new ObjectType(
				"java.lang.Object");

		// add the java.lang.Object reference to the Constant Pool
		cPoolGen.addClass(objectType);
		
		ObjectType sessionFactoryObjType = new ObjectType(
				"org.hibernate.SessionFactory");

		// add the new SessionFactoryObject reference to the Constant Pool
		cPoolGen.addClass(sessionFactoryObjType);

		// Slots are resolved by name below; the constructor parameter named factory is picked up
		// there as well, together with its declared type.
		methodGen.addLocalVariable("_batcherFactClassName", Type.STRING, null, null);
		methodGen.addLocalVariable("_batcherFact", Type.OBJECT,null,null);
		methodGen.addLocalVariable("_class", Type.CLASS, null, null);

		Type sessFactImplemetorType = Type.getType("Lorg/hibernate/engine/SessionFactoryImpl;");
		methodGen.addLocalVariable("_sessFactImpl", sessFactImplemetorType, null, null);
		Type batcherFactoryType = Type.getType("Lorg/hibernate/jdbc/BatcherFactory;");
		methodGen.addLocalVariable("_batcherFactory", batcherFactoryType, null, null);
		Type sfType = Type.getType("Lorg/hibernate/SessionFactory;");
		methodGen.addLocalVariable("_sf", sfType, null, null);
		
		int _sessFactImplIndex = -1;
		int _batcherFactIndex = -1;
		int _batcherFactClassNameIndex = -1;
		int _batcherFactoryIndex=-1;
		int _classIndex=-1;
		int _sfIndex = -1;
		int _factoryIndex = -1;
		Type _factoryType = null;

		localVariableGens = methodGen.getLocalVariables();

		for (int i = 0; i < localVariableGens.length; i++) {
			if (localVariableGens[i].getName().equalsIgnoreCase("_sessFactImpl")) {
				_sessFactImplIndex = localVariableGens[i].getIndex();
			} else if (localVariableGens[i].getName().equalsIgnoreCase("_batcherFact")) {
	            _batcherFactIndex = localVariableGens[i].getIndex();
	        } else if (localVariableGens[i].getName().equalsIgnoreCase("_batcherFactClassName")) {
				_batcherFactClassNameIndex = localVariableGens[i].getIndex();
			}  else if (localVariableGens[i].getName().equalsIgnoreCase("factory")) {
				_factoryIndex = localVariableGens[i].getIndex();
				_factoryType = localVariableGens[i].getType();
			} else if (localVariableGens[i].getName().equalsIgnoreCase("_batcherFactory")) {
				_batcherFactoryIndex = localVariableGens[i].getIndex();
			} else if (localVariableGens[i].getName().equalsIgnoreCase("_class")) {
				_classIndex = localVariableGens[i].getIndex();
			} else if (localVariableGens[i].getName().equalsIgnoreCase("_sf")) {
				_sfIndex = localVariableGens[i].getIndex();
			}
		}

		// Every needed slot, the factory parameter included, must be found; otherwise a
		// RuntimeException lists the slot numbers, with -1 for each missing one.
		if ((_factoryIndex != -1) && (_sfIndex != -1) && (_batcherFactClassNameIndex != -1) && (_sessFactImplIndex != -1) && (_batcherFactIndex != -1) && (_batcherFactClassNameIndex != -1) && (_batcherFactoryIndex != -1) && (_classIndex != -1)) {

			// Inserts before instHandle keep program order: factory, cast to SessionFactory, cast
			// to SessionFactoryImpl, getBatcherFactory, getClass, getName, then comparison with
			// MonitorBatchFactory.
			iList.insert(instHandle, InstructionFactory.createLoad(_factoryType, _factoryIndex));
			iList.insert(instHandle, iFact.createCheckCast(sessionFactoryObjType));
			iList.insert(instHandle, InstructionFactory.createStore(sfType, _sfIndex));
			
			iList.insert(instHandle,
							InstructionFactory.createLoad(sfType, _sfIndex));
			iList.insert(instHandle, iFact.createCheckCast(sessionFactoryImplType));
			iList.insert(instHandle, InstructionFactory.createStore(sessFactImplemetorType, _sessFactImplIndex));
			iList.insert(instHandle, InstructionFactory.createLoad(sessFactImplemetorType, _sessFactImplIndex));
			iList.insert(instHandle, iFact.createInvoke("org.hibernate.impl.SessionFactoryImpl", "getBatcherFactory", batcherFactoryType, new Type[] {}, (short) 182));
			iList.insert(instHandle, InstructionFactory.createStore(batcherFactoryType, _batcherFactoryIndex));
			iList.insert(instHandle, InstructionFactory.createLoad(batcherFactoryType, _batcherFactoryIndex));
			iList.insert(instHandle, iFact.createCheckCast(objectType));            
			iList.insert(instHandle, InstructionFactory.createStore(Type.OBJECT, _batcherFactIndex));
            iList.insert(instHandle, InstructionFactory.createLoad(Type.OBJECT, _batcherFactIndex));
	        iList.insert(instHandle, iFact.createInvoke("java.lang.Object", "getClass", Type.CLASS, new Type[] {}, (short) 182));
	        iList.insert(instHandle, InstructionFactory.createStore(Type.CLASS, _classIndex));
	        iList.insert(instHandle, InstructionFactory.createLoad(Type.CLASS, _classIndex));
	        iList.insert(instHandle, iFact.createInvoke("java.lang.Class", "getName", Type.STRING, new Type[] {}, (short) 182));
	        iList.insert(instHandle, InstructionFactory.createStore(Type.STRING, _batcherFactClassNameIndex));
			iList.insert(instHandle, InstructionFactory.createLoad(Type.STRING, _batcherFactClassNameIndex));
			iList.insert(instHandle, new PUSH(cPoolGen, monitorBatcherFactClassName));
			iList.insert(instHandle, iFact.createInvoke("java.lang.String", "equalsIgnoreCase", Type.BOOLEAN, new Type[] {Type.STRING}, (short) 182));
			
			
			// A false comparison skips to the byte-10 instruction; true falls into loading entries
			// 0, 4 and 1 of the refreshed local table and calling the static hook with them in
			// that order.
			iList.insert(instHandle, new IFEQ(insHandle));
			iList.insert(instHandle, InstructionFactory.createLoad(localVariableGens[0].getType(), localVariableGens[0].getIndex()));
			iList.insert(instHandle, InstructionFactory.createLoad(localVariableGens[4].getType(), localVariableGens[4].getIndex()));
			iList.insert(instHandle, InstructionFactory.createLoad(localVariableGens[1].getType(), localVariableGens[1].getIndex()));
			// The hook's parameter types come from the same three local entries, so the descriptor
			// matches the loads above.
			iList.insert(instHandle, iFact.createInvoke("com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects.CriteriaJoinWalker", "instrumentConstructor", Type.VOID, new Type[] {localVariableGens[0].getType(), localVariableGens[4].getType(), localVariableGens[1].getType()}, (short) 184)); 
			
			methodGen.setInstructionList(iList);
			iList.setPositions();
			methodGen.setMaxStack();
			methodGen.setMaxLocals();
			classGen.replaceMethod(method, methodGen.getMethod());
			return getClassBytes(classGen);

		} else {

			throw new RuntimeException("Local Vars could not be added successfully" + _sfIndex + " " + _batcherFactClassNameIndex + " " + _sessFactImplIndex + " " + _batcherFactIndex + " " + _batcherFactClassNameIndex + " " + " " +  _batcherFactoryIndex + " " + _classIndex);

		}
	}
	
	/**
	 * Rewrites initializeEntity to call InitializeEntity.InstrumentInitializeEntity at entry with
	 * the third and first parameters, and before the first RETURN with the third parameter alone,
	 * each only when the third parameter's batcher class name equals MonitorBatcher. It then
	 * continues with postHydrate on the same ClassGen and returns that step's bytes.
	 */
	public byte[] instrumentInitializeEntity(String className, InputStream classfileBuffer){
		
		ClassGen classGen = getClassGen(className, classfileBuffer);
		Method method = getMethod(classGen, "initializeEntity"); 
		ConstantPoolGen cPoolGen = classGen.getConstantPool();
		MethodGen methodGen = new MethodGen(method, classGen.getClassName(), cPoolGen);
		InstructionList iList = methodGen.getInstructionList();
		InstructionFactory iFact = new InstructionFactory(classGen);
		// The descriptor (third parameter type, first parameter type) matches the push order the
		// loop below produces.
		InvokeInstruction invokeInstr= iFact.createInvoke("com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.InitializeEntity", "InstrumentInitializeEntity", Type.VOID,
				new Type[] { methodGen.getArgumentType(2), methodGen.getArgumentType(0)}, (short) 184);
		// Original first instruction, captured before anything is prepended.
		InstructionHandle originalStart = iList.getStart();
		iList.insert(invokeInstr);
		// Load the first and third parameters onto the stack for the call above
		int offset=0;
		Type[] types = methodGen.getArgumentTypes();
		for(int i=0; i<types.length; i++){
			Type type = types[i];
			if(i==2 || i==0){
				iList.insert(InstructionFactory.createLoad(type, offset));
			}
			offset += type.getSize();
		}
		
		String monitorBatcherFactClassName = "com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory";
		
		String sessionFactoryClassName = "com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects.SFImplHandler";

		String monitorBatcherClassName = "com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher";
		// Define a class reference to Session
		ObjectType sessionType = new ObjectType(
				"org.hibernate.Session");
		// add the new Session reference to the Constant Pool
		cPoolGen.addClass(sessionType);
				
				
				
		// Define a class reference to SessionFactoryImpl
		ObjectType sessionFactoryImplType = new ObjectType(
				"org.hibernate.impl.SessionFactoryImpl");

		// add the new SessionFactoryImpl reference to the Constant Pool
		cPoolGen.addClass(sessionFactoryImplType);
				
		ObjectType objectType = new ObjectType(
				"java.lang.Object");
				
		// add the java.lang.Object reference to the Constant Pool
		cPoolGen.addClass(objectType);
				
		ObjectType sessionFactoryObjType = new ObjectType(
				"org.hibernate.SessionFactory");
				
		// add the new SessionFactoryObject reference to the Constant Pool
		cPoolGen.addClass(sessionFactoryObjType);

		methodGen.addLocalVariable("_batcherFactClassName", Type.STRING, null, null);
		methodGen.addLocalVariable("_batcherFact", Type.OBJECT,null,null);
		methodGen.addLocalVariable("_class", Type.CLASS, null, null);
		methodGen.addLocalVariable("_sessionFactClassName", Type.STRING, null, null);
		methodGen.addLocalVariable("_sessionFactObj", Type.OBJECT, null,null);
		methodGen.addLocalVariable("_batcherObj", Type.OBJECT, null, null);
		methodGen.addLocalVariable("_batcherClassName", Type.STRING, null, null);
		Type sessFactImplemetorType = Type.getType("Lorg/hibernate/engine/SessionFactoryImplementor;");
		methodGen.addLocalVariable("_sessFactImplementor", sessFactImplemetorType, null, null);
		Type sessFactImplType = Type.getType("Lorg/hibernate/engine/SessionFactoryImpl;");
		methodGen.addLocalVariable("_sessFactImpl", sessFactImplType, null, null);
		Type batcherFactoryType = Type.getType("Lorg/hibernate/jdbc/BatcherFactory;");
		methodGen.addLocalVariable("_batcherFactory", batcherFactoryType, null, null);
		Type sfType = Type.getType("Lorg/hibernate/SessionFactory;");
		methodGen.addLocalVariable("_sf", sfType, null, null);
		Type batcherType = Type.getType("Lorg/hibernate/jdbc/Batcher;");
		methodGen.addLocalVariable("_batcher", batcherType, null, null);

		
		LocalVariableGen[] localVars = methodGen.getLocalVariables();

		int _sessFactImplIndex = -1;
		int _batcherFactIndex = -1;
		int _batcherFactClassNameIndex = -1;
		int _sessFactImplementorIndex = -1;
		int _batcherFactoryIndex=-1; 
		int _classIndex=-1;
		int _sfIndex=-1;
		int _sessionFactClassNameIndex = -1;
		int _sessionFactObjIndex = -1;
		int _batcherIndex = -1;
		int _batcherObjIndex = -1;
		int _batcherClassNameIndex = -1;
		
		for (int i = 0; i < localVars.length; i++) {
			if (localVars[i].getName().equalsIgnoreCase("_sessFactImpl")) {
				_sessFactImplIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase("_batcherFact")) {
	            _batcherFactIndex = localVars[i].getIndex();
	        } else if (localVars[i].getName().equalsIgnoreCase("_batcherFactClassName")) {
				_batcherFactClassNameIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase("_sessFactImplementor")) {
				_sessFactImplementorIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase("_batcherFactory")) {
				_batcherFactoryIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase("_class")) {
				_classIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase("_sf")) {
				_sfIndex = localVars[i].getIndex();
			} else if(localVars[i].getName().equalsIgnoreCase("_sessionFactClassName")){
				_sessionFactClassNameIndex = localVars[i].getIndex();
			} else if(localVars[i].getName().equalsIgnoreCase("_sessionFactObj")){
				_sessionFactObjIndex = localVars[i].getIndex();
			} else if(localVars[i].getName().equalsIgnoreCase("_batcher")){
				_batcherIndex = localVars[i].getIndex();
			} else if(localVars[i].getName().equalsIgnoreCase("_batcherObj")){
				_batcherObjIndex = localVars[i].getIndex();
			} else if(localVars[i].getName().equalsIgnoreCase("_batcherClassName")){
				_batcherClassNameIndex = localVars[i].getIndex();
			}
		}
		
		

		if ((_sfIndex != -1) && (_batcherFactClassNameIndex != -1) && (_sessFactImplIndex != -1) && (_batcherFactIndex != -1) && (_batcherFactClassNameIndex != -1) && (_sessFactImplementorIndex != -1) && (_batcherFactoryIndex != -1) && (_classIndex != -1)) {
			
			// The original first instruction is where the entry hook is skipped to when the
			// batcher is not MonitorBatcher.
			InstructionHandle instHandle = originalStart;
			
			// Executed order: third argument -> getBatcher() -> class name. If it is not
			// MonitorBatcher, jump to the original code. Otherwise fall into the earlier prepended
			// InstrumentInitializeEntity call.
			iList.insert(new IFEQ(instHandle));
			iList.insert(iFact.createInvoke("java.lang.String", "equalsIgnoreCase", Type.BOOLEAN, new Type[] {Type.STRING}, (short) 182));
			iList.insert(new PUSH(cPoolGen, monitorBatcherClassName));
			iList.insert(InstructionFactory.createLoad(Type.STRING, _batcherClassNameIndex));
			iList.insert(InstructionFactory.createStore(Type.STRING, _batcherClassNameIndex));
			iList.insert(iFact.createInvoke("java.lang.Class", "getName", Type.STRING, new Type[] {}, (short) 182));
			iList.insert(InstructionFactory.createLoad(Type.CLASS, _classIndex));
	        iList.insert(InstructionFactory.createStore(Type.CLASS, _classIndex));
	        iList.insert(iFact.createInvoke("java.lang.Object", "getClass", Type.CLASS, new Type[] {}, (short) 182));
	        iList.insert(InstructionFactory.createLoad(Type.OBJECT, _batcherObjIndex));
			iList.insert(InstructionFactory.createStore(Type.OBJECT, _batcherObjIndex));
			iList.insert(iFact.createCheckCast(objectType));
			iList.insert(InstructionFactory.createLoad(batcherType, _batcherIndex));
			iList.insert(InstructionFactory.createStore(batcherType, _batcherIndex));
			iList.insert(iFact.createInvoke("org.hibernate.engine.SessionImplementor", "getBatcher", batcherType, new Type[] {}, (short) 185));
			// Executes first at entry: the third parameter from slot size0 + size1, e.g. slot 2
			// with three reference parameters, followed by an interface call to getBatcher.
			iList.insert(InstructionFactory.createLoad(types[2], types[0].getSize() + types[1].getSize()));
			
			// Find the RETURN instruction and instrument just before it
			InstructionHandle[] instHandles = iList.getInstructionHandles();
			// First RETURN in the rewritten list; the exit block goes in front of it.
			InstructionHandle iHandles = null; 
			for(int i=0; i<instHandles.length; i++){
				if(instHandles[i].getInstruction() instanceof RETURN){
					iHandles = instHandles[i];
					break;
				}
			}
			
			// iHndle is the first instruction of the exit block; every jump that aimed at RETURN
			// is moved here, so each return path runs the check.
			InstructionHandle iHndle = iList.insert(iHandles, InstructionFactory.createLoad(types[2], types[0].getSize() + types[1].getSize()));
			iList.insert(iHandles, iFact.createInvoke("org.hibernate.engine.SessionImplementor", "getBatcher", batcherType, new Type[] {}, (short) 185));
			iList.insert(iHandles, InstructionFactory.createStore(batcherType, _batcherIndex));
			iList.insert(iHandles, InstructionFactory.createLoad(batcherType, _batcherIndex));
			iList.insert(iHandles, iFact.createCheckCast(objectType));
			iList.insert(iHandles, InstructionFactory.createStore(Type.OBJECT, _batcherObjIndex));
	        iList.insert(iHandles, InstructionFactory.createLoad(Type.OBJECT, _batcherObjIndex));
	        iList.insert(iHandles, iFact.createInvoke("java.lang.Object", "getClass", Type.CLASS, new Type[] {}, (short) 182));
	        iList.insert(iHandles, InstructionFactory.createStore(Type.CLASS, _classIndex));
	        iList.insert(iHandles, InstructionFactory.createLoad(Type.CLASS, _classIndex));
	        iList.insert(iHandles, iFact.createInvoke("java.lang.Class", "getName", Type.STRING, new Type[] {}, (short) 182));
	        iList.insert(iHandles, InstructionFactory.createStore(Type.STRING, _batcherClassNameIndex));
			iList.insert(iHandles, InstructionFactory.createLoad(Type.STRING, _batcherClassNameIndex));
			iList.insert(iHandles, new PUSH(cPoolGen, monitorBatcherClassName));
			iList.insert(iHandles, iFact.createInvoke("java.lang.String", "equalsIgnoreCase", Type.BOOLEAN, new Type[] {Type.STRING}, (short) 182));
			// A false comparison skips the single-argument hook and goes straight to RETURN.
			IFEQ skipCall = new IFEQ(iHandles);
			iList.insert(iHandles, skipCall);
		
			iList.insert(iHandles, InstructionFactory.createLoad(types[2], types[0].getSize() + types[1].getSize()));
			InvokeInstruction invokeInstr_ = iFact.createInvoke("com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.InitializeEntity", "InstrumentInitializeEntity", Type.VOID, new Type[]{types[2]}, (short) 184);
			iList.insert(iHandles, invokeInstr_);
			iList.redirectBranches(iHandles, iHndle);
			// The block's own skip keeps going to the RETURN; redirected, it would loop forever.
			skipCall.setTarget(iHandles);
			// set the new instruction list
			methodGen.setInstructionList(iList);
			iList.setPositions();
			methodGen.setMaxStack();
			methodGen.setMaxLocals();
			classGen.replaceMethod(method, methodGen.getMethod());
			
			// Continues the chain: postHydrate of the same class is rewritten and its bytes
			// returned, so the result carries both changes.
			return instrumentPostHydrate(classGen);

		} else {

			throw new RuntimeException("Local Vars could not be added successfully");

		}

	}

	/**
	 * Instruments prepareQueryStatement: if the third parameter's batcher class is MonitorBatcher,
	 * calls LoaderPrepareQuery.instrumentLoaderPrepareQuery with that parameter, this and
	 * this.getEntityPersisters(); otherwise the body runs unchanged. getEntityPersisters is looked
	 * up on the class to take its return type for the descriptors.
	 */
	private byte[] instrumentPrepareQuery(String className,
			InputStream classFileBuffer) {

		ClassGen classGen = getClassGen(className, classFileBuffer);
		Method method = getMethod(classGen, "prepareQueryStatement");
		Method methodToCall = getMethod(classGen, "getEntityPersisters");
		ConstantPoolGen cPoolGen = classGen.getConstantPool();
		MethodGen methodGen = new MethodGen(method, classGen.getClassName(),
				cPoolGen);
		InstructionList iList = methodGen.getInstructionList();
		InstructionHandle instHandle = iList.findHandle(0);

		InstructionFactory iFact = new InstructionFactory(classGen);

		LocalVariableGen[] localVariableGen = methodGen.getLocalVariables();
		LocalVariable localVariable = null;
		Type thisType = null;
		int index = -1;
		// Finds the slot and type of this by its name in the local variable table; index stays -1
		// without such an entry.
		for (int j = 0; j < localVariableGen.length; j++) {
			localVariable = localVariableGen[j].getLocalVariable(cPoolGen);
			if (localVariable.getName().equalsIgnoreCase("this")) {
				thisType = localVariableGen[j].getType();
				index = localVariable.getIndex();
				break;
			}

		}

		Type[] types = methodGen.getArgumentTypes();
		Type batcherType = Type.getType("Lorg/hibernate/jdbc/Batcher;");
		methodGen.addLocalVariable("_batcher", batcherType, null, null);
		ObjectType objectType = new ObjectType("java.lang.Object");
		cPoolGen.addClass(objectType);
		
		String monitorBatcherClassName = "com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher";
		// Prepended last-to-first; executed, the hook block loads parameter 2, pushes this twice,
		// calls getEntityPersisters on one copy, and the static hook then takes (parameter 2,
		// this, persisters) from the stack.
		iList.insert(iFact.createInvoke("com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.LoaderPrepareQuery", "instrumentLoaderPrepareQuery",
				Type.VOID, new Type[] { methodGen.getArgumentType(2), thisType,	methodToCall.getReturnType()}, (short) 184));
		
		InvokeInstruction invokeInstr = null;
		invokeInstr = iFact.createInvoke("org.hibernate.loader.Loader", "getEntityPersisters", methodToCall.getReturnType(), new Type[] {}, (short) 182);
		iList.insert(invokeInstr);
		// The starting 1 skips slot 0, which holds this in an instance method. Example: two
		// reference parameters before it put parameter 2 at slot 1 + 1 + 1 = 3.
		int offset = 1;
		
		iList.insert(InstructionFactory.createLoad(thisType,index));
		iList.insert(InstructionFactory.createLoad(thisType,index));
		offset += (types[0].getSize())+(types[1].getSize());
		iList.insert(InstructionFactory.createLoad(types[2], offset));
		// A batcher other than MonitorBatcher jumps to the original first instruction, past the
		// hook block.
		iList.insert(new IFEQ(instHandle));
		iList.insert(iFact.createInvoke("java.lang.String", "equalsIgnoreCase", Type.BOOLEAN, new Type[] {Type.STRING}, (short) 182));
		iList.insert(new PUSH(cPoolGen, monitorBatcherClassName));
		iList.insert(iFact.createInvoke("java.lang.Class", "getName", Type.STRING, new Type[] {}, (short) 182));
		iList.insert(iFact.createInvoke("java.lang.Object", "getClass", Type.CLASS, new Type[] {}, (short) 182));
		iList.insert(iFact.createCheckCast(objectType));
		iList.insert(iFact.createInvoke("org.hibernate.engine.SessionImplementor", "getBatcher", batcherType, new Type[] {}, (short) 185));
		// Runs first. Slot size0 + size1 + size2 equals 1 + size0 + size1 whenever the third
		// parameter takes one slot, as a reference does; with three references both forms address
		// slot 3.
		iList.insert(InstructionFactory.createLoad(types[2], types[0].getSize()+types[1].getSize()+(types[2].getSize())));
		
		// set the new instruction list
		methodGen.setInstructionList(iList);

		iList.update();
		iList.setPositions();
		// update and finish
		methodGen.setMaxStack();
		methodGen.setMaxLocals();
		methodGen.update();
		methodGen.setMaxLocals();
		iList.setPositions();
		classGen.replaceMethod(method, methodGen.getMethod());
		
		return getClassBytes(classGen);
	}
	
	/**
	 * Parses class bytes and reports whether methodToInstrument's handle at instructionIdx calls
	 * calledClass.calledMethod; the parameters mirror the fields of a VerifyEnhancementDetails
	 * entry. Only the first method with that name is checked.
	 */
	public boolean verifyInstrumented(String className, InputStream classFileBuffer, String methodToInstrument, String calledClass, String calledMethod, int instructionIdx){
		ClassGen classGen = getClassGen(className, classFileBuffer);
		Method method = getMethod(classGen, methodToInstrument);
		ConstantPoolGen cPoolGen = classGen.getConstantPool();
		MethodGen methodGen = new MethodGen(method, classGen.getClassName(), cPoolGen);
		InstructionList iList = methodGen.getInstructionList();
		return isAlreadyInstrumented(iList, cPoolGen, instructionIdx, calledClass, calledMethod);
	}
	
	/**
	 * Rewrites mergeOuterJoins so that MergeOuterJoin.instrumentMergeOuterJoin(this, factory,
	 * associations, getPersisters()) runs at entry under one of two tests. Returns null when the
	 * handle at position 7 already calls that hook, which is where the first call block puts it:
	 * this twice, factory read, this, associations read, this, getPersisters, then the hook.
	 */
	public byte[] instrumentMergeOuterJoin(String className, InputStream classFileBuffer) {

		ClassGen classGen = getClassGen(className, classFileBuffer);
		Method method = getMethod(classGen, "mergeOuterJoins");
		// getField matches ignoring case and its result is dereferenced at once, so the class must
		// declare fields named factory and associations.
		Field factory = getField(classGen, "factory");
		Type factoryType = factory.getType();
		// lookupFieldref only finds an existing reference, so these GETFIELD indexes rely on the
		// class's own code already referencing both fields.
		int factoryIndex = classGen.getConstantPool().lookupFieldref(classGen.getClassName(), factory.getName(), factory.getSignature());
		
		Field associations = getField(classGen, "associations");
		Type associationtype = associations.getType();
		int associationTypeIndex = classGen.getConstantPool().lookupFieldref(classGen.getClassName(), associations.getName(), associations.getSignature());
		
		 
		Method methodToCall = getMethod(classGen, "getPersisters");
		Type persistersType = methodToCall.getReturnType(); 
		ConstantPoolGen cPoolGen = classGen.getConstantPool();
		MethodGen methodGen = new MethodGen(method, classGen.getClassName(),
				cPoolGen);
		InstructionList iList = methodGen.getInstructionList();
		// Original first instruction; the last jump of the batcher-factory test and the GOTO below
		// both land here.
		InstructionHandle instHandle = iList.findHandle(0);
		
		if(isAlreadyInstrumented(iList, cPoolGen, 7, "com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.MergeOuterJoin", "instrumentMergeOuterJoin")){
			return null;
		}

		InstructionFactory iFact = new InstructionFactory(classGen);

		LocalVariableGen[] localVariableGen = methodGen.getLocalVariables();
		LocalVariable localVariable = null;
		Type thisType = null;
		int index = -1;
		for (int j = 0; j < localVariableGen.length; j++) {
			localVariable = localVariableGen[j].getLocalVariable(cPoolGen);
			if (localVariable.getName().equalsIgnoreCase("this")) {
				thisType = localVariableGen[j].getType();
				index = localVariable.getIndex();
				break;
			}

		}

		// First block: the hook call that runs when the batcher-factory test passes; it sits
		// directly before the original body.
		iList.insert(iFact.createInvoke("com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.MergeOuterJoin", "instrumentMergeOuterJoin",
				Type.VOID, new Type[] { thisType,factoryType, associationtype, persistersType}, (short) 184));

		InvokeInstruction invokeInstr = null;
		invokeInstr = iFact.createInvoke("org.hibernate.loader.JoinWalker", "getPersisters", persistersType, new Type[] {}, (short) 182);
		iList.insert(invokeInstr);

		iList.insert(InstructionFactory.createLoad(thisType,index));
		iList.insert(new GETFIELD(associationTypeIndex));
		iList.insert(InstructionFactory.createLoad(thisType,index));
		iList.insert(new GETFIELD(factoryIndex));
		iList.insert(InstructionFactory.createLoad(thisType,index));
		iList.insert(InstructionFactory.createLoad(thisType,index));
				
		String monitorBatcherFactClassName = "com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory";
		String sessionFactoryClassName = "com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects.SFImplHandler";
					
		// Define a class reference to SessionFactoryImpl
		ObjectType sessionFactoryImplType = new ObjectType(
				"org.hibernate.impl.SessionFactoryImpl");

		// add the new SessionFactoryImpl reference to the Constant Pool
		cPoolGen.addClass(sessionFactoryImplType);
				
		ObjectType objectType = new ObjectType(
				"java.lang.Object");
				
		// add the java.lang.Object reference to the Constant Pool
		cPoolGen.addClass(objectType);
				
		ObjectType sessionFactoryObjType = new ObjectType(
				"org.hibernate.SessionFactory");
				
		// add the new SessionFactoryObject reference to the Constant Pool
		cPoolGen.addClass(sessionFactoryObjType);

		methodGen.addLocalVariable("_batcherFactClassName", Type.STRING, null, null);
		methodGen.addLocalVariable("_batcherFact", Type.OBJECT,null,null);
		methodGen.addLocalVariable("_class", Type.CLASS, null, null);
		methodGen.addLocalVariable("_sessionFactClassName", Type.STRING, null, null);
		Type sessFactImplemetorType = Type.getType("Lorg/hibernate/engine/SessionFactoryImplementor;");
		methodGen.addLocalVariable("_sessFactImplementor", sessFactImplemetorType, null, null);
		Type sessFactImplType = Type.getType("Lorg/hibernate/engine/SessionFactoryImpl;");
		methodGen.addLocalVariable("_sessFactImpl", sessFactImplType, null, null);
		Type batcherFactoryType = Type.getType("Lorg/hibernate/jdbc/BatcherFactory;");
		methodGen.addLocalVariable("_batcherFactory", batcherFactoryType, null, null);
		Type sfType = Type.getType("Lorg/hibernate/SessionFactory;");
		methodGen.addLocalVariable("_sf", sfType, null, null);
		methodGen.addLocalVariable("_sessionFactObj", Type.OBJECT, null, null);

		
		LocalVariableGen[] localVars = methodGen.getLocalVariables();

		int _sessFactImplIndex = -1;
		int _batcherFactIndex = -1;
		int _batcherFactClassNameIndex = -1;
		int _sessFactImplementorIndex = -1;
		int _batcherFactoryIndex=-1; 
		int _classIndex=-1;
		int _sfIndex=-1;
		int _sessionFactObjIndex=-1;
		int _sessionFactClassNameIndex=-1;
		
		for (int i = 0; i < localVars.length; i++) {
			if (localVars[i].getName().equalsIgnoreCase("_sessFactImpl")) {
				_sessFactImplIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase("_batcherFact")) {
	            _batcherFactIndex = localVars[i].getIndex();
	        } else if (localVars[i].getName().equalsIgnoreCase("_batcherFactClassName")) {
				_batcherFactClassNameIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase("_sessFactImplementor")) {
				_sessFactImplementorIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase("_batcherFactory")) {
				_batcherFactoryIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase("_class")) {
				_classIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase("_sf")) {
				_sfIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase("_sessionFactObj")) {
				_sessionFactObjIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase("_sessionFactClassName")) {
				_sessionFactClassNameIndex = localVars[i].getIndex();
			}
		}
		if ((_sfIndex != -1) && (_batcherFactClassNameIndex != -1) && (_sessFactImplIndex != -1) && (_batcherFactIndex != -1) && (_batcherFactClassNameIndex != -1) && (_sessFactImplementorIndex != -1) && (_batcherFactoryIndex != -1) && (_classIndex != -1)) {
									
			// Prepend the batcher factory and session factory class checks
			iList.insert(new IFEQ(instHandle));
			iList.insert(iFact.createInvoke("java.lang.String", "equalsIgnoreCase", Type.BOOLEAN, new Type[] {Type.STRING}, (short) 182));
			iList.insert(new PUSH(cPoolGen, monitorBatcherFactClassName));
			iList.insert(InstructionFactory.createLoad(Type.STRING, _batcherFactClassNameIndex));
			iList.insert(InstructionFactory.createStore(Type.STRING, _batcherFactClassNameIndex));
			iList.insert(iFact.createInvoke("java.lang.Class", "getName", Type.STRING, new Type[] {}, (short) 182));
			iList.insert(InstructionFactory.createLoad(Type.CLASS, _classIndex));
			iList.insert(InstructionFactory.createStore(Type.CLASS, _classIndex));
			iList.insert(iFact.createInvoke("java.lang.Object", "getClass", Type.CLASS, new Type[] {}, (short) 182));
			iList.insert(InstructionFactory.createLoad(Type.OBJECT, _batcherFactIndex));
	        iList.insert(InstructionFactory.createStore(Type.OBJECT, _batcherFactIndex));
			iList.insert(iFact.createCheckCast(objectType));
			iList.insert(InstructionFactory.createLoad(batcherFactoryType, _batcherFactoryIndex));
			iList.insert(InstructionFactory.createStore(batcherFactoryType, _batcherFactoryIndex));
			iList.insert(iFact.createInvoke("org.hibernate.impl.SessionFactoryImpl", "getBatcherFactory", batcherFactoryType, new Type[] {}, (short) 182));
			iList.insert(InstructionFactory.createLoad(sessFactImplType, _sessFactImplIndex));
											
			iList.insert(InstructionFactory.createStore(sessFactImplType, _sessFactImplIndex));
			iList.insert(iFact.createCheckCast(sessionFactoryImplType));
			iList.insert(new GETFIELD(factoryIndex));
			// ih marks the start of the batcher-factory test; the SFImplHandler test jumps here
			// when it fails.
			InstructionHandle ih = iList.insert(InstructionFactory.createLoad(thisType,index));
							
			// The third block ends with this GOTO, so after its own hook call the original body
			// runs directly, without passing through the batcher-factory test and the first
			// block's hook.
			iList.insert(new GOTO(instHandle));
			iList.insert(iFact.createInvoke("com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.MergeOuterJoin", "instrumentMergeOuterJoin",
					Type.VOID, new Type[] { thisType,factoryType, associationtype, persistersType}, (short) 184));

			
			InvokeInstruction invokeInstr1 = null;
			invokeInstr1 = iFact.createInvoke("org.hibernate.loader.JoinWalker", "getPersisters", persistersType, new Type[] {}, (short) 182);
			iList.insert(invokeInstr1);
								
			iList.insert(InstructionFactory.createLoad(thisType,index));
			iList.insert(new GETFIELD(associationTypeIndex));
			iList.insert(InstructionFactory.createLoad(thisType,index));
			iList.insert(new GETFIELD(factoryIndex));
			iList.insert(InstructionFactory.createLoad(thisType,index));
			iList.insert(InstructionFactory.createLoad(thisType,index));
			// Runs right after this.factory's class name is compared with SFImplHandler. Example:
			// a factory of class SFImplHandler takes the third block's hook and then the GOTO; any
			// other class jumps to ih, where the MonitorBatchFactory test decides.
			iList.insert(new IFEQ(ih));
			iList.insert(iFact.createInvoke("java.lang.String", "equalsIgnoreCase", Type.BOOLEAN, new Type[] {Type.STRING}, (short) 182));
			iList.insert(new PUSH(cPoolGen, sessionFactoryClassName));
			iList.insert(InstructionFactory.createLoad(Type.STRING, _sessionFactClassNameIndex));
			iList.insert(InstructionFactory.createStore(Type.STRING, _sessionFactClassNameIndex));
			iList.insert(iFact.createInvoke("java.lang.Class", "getName", Type.STRING, new Type[] {}, (short) 182));
			iList.insert(InstructionFactory.createLoad(Type.CLASS, _classIndex));
	        iList.insert(InstructionFactory.createStore(Type.CLASS, _classIndex));
	        iList.insert(iFact.createInvoke("java.lang.Object", "getClass", Type.CLASS, new Type[] {}, (short) 182));
	        iList.insert(InstructionFactory.createLoad(Type.OBJECT, _sessionFactObjIndex));
			iList.insert(InstructionFactory.createStore(Type.OBJECT, _sessionFactObjIndex));
			iList.insert(iFact.createCheckCast(objectType));
			iList.insert(new GETFIELD(factoryIndex));	
			
			
			// Here this is taken from entry 0 of the local table, while the other loads use the
			// slot found by name earlier.
			Type _thisType = methodGen.getLocalVariables()[0].getType();
			int _thisIndex = methodGen.getLocalVariables()[0].getIndex();
			iList.insert(InstructionFactory.createLoad(_thisType, _thisIndex));
			
			
			// Redirecting ih onto itself leaves every jump as set above.
			iList.redirectBranches(ih, ih);
			
			// set the new instruction list
			methodGen.setInstructionList(iList);
			iList.setPositions();
			methodGen.setMaxStack();
			methodGen.setMaxLocals();
			classGen.replaceMethod(method, methodGen.getMethod());
			return getClassBytes(classGen);
			
		} else {

			throw new RuntimeException("Local Vars could not be added successfully");

		}

		

	}


	
	
	/**
	 * Rewrites postHydrate so that, when the batcher reached through parameter 7 is a
	 * MonitorBatcher, TwoPhaseLoadEnhancement.instrumentPostHydrate receives parameter 7 and the
	 * first parameter, and its result is stored into the local named persister before the body
	 * runs. Needs at least eight parameters and a local named persister.
	 */
	public byte[] instrumentPostHydrate(ClassGen classGen) {

		
		
		Method method = getMethod(classGen, "postHydrate");
		ConstantPoolGen cPoolGen = classGen.getConstantPool();
		
		MethodGen methodGen = new MethodGen(method, classGen.getClassName(),
				cPoolGen);
		InstructionList iList = methodGen.getInstructionList();
		InstructionHandle instHandle = iList.findHandle(0);

		InstructionFactory iFact = new InstructionFactory(classGen);
		Type[] argTypes = method.getArgumentTypes();
		int offset = 0;
		// Slot 0 holds this in an instance method, so parameters start at 1; in a static method
		// they start at 0.
		if (!method.isStatic()) {
			offset = 1;
		}
		LocalVariableGen[] localVarGens = methodGen.getLocalVariables();
		int persisterIndex=-1;
		Type persisterType=null;
		for(int i=0; i<localVarGens.length; i++){
			String name = localVarGens[i].getName();
			
			if(name.equalsIgnoreCase("persister")){
				persisterIndex = localVarGens[i].getIndex();
				persisterType = localVarGens[i].getType();
				break;
			}
		}
		
		// Prepended in reverse: executed as load parameter 7, load the first parameter, static
		// hook, store into persister, so the hook's return value replaces persister for the rest
		// of the method.
		iList.insert(new ASTORE(persisterIndex));
		iList.insert(iFact.createInvoke("com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects.TwoPhaseLoadEnhancement", "instrumentPostHydrate", persisterType, new Type[] {
				argTypes[7], persisterType }, (short) 184));
		iList.insert(InstructionFactory.createLoad(argTypes[0], offset));
		
		// Adds the slot sizes of parameters 0 to 6. Example: an instance method with eight
		// single-slot parameters puts parameter 7 at slot 1 + 7 = 8.
		for(int i=0; i<7; i++){
			offset+=(argTypes[i].getSize());
		}
		
		iList.insert(InstructionFactory.createLoad(argTypes[7], offset));

		// Define a class reference to Session
		ObjectType sessionType = new ObjectType(
				"org.hibernate.Session");
		// add the new Session reference to the Constant Pool
		cPoolGen.addClass(sessionType);
				
				
				
		// Define a class reference to SessionFactoryImpl
		ObjectType sessionFactoryImplType = new ObjectType(
				"org.hibernate.impl.SessionFactoryImpl");

		// add the new SessionFactoryImpl reference to the Constant Pool
		cPoolGen.addClass(sessionFactoryImplType);
				
				
		ObjectType objectType = new ObjectType(
				"java.lang.Object");
				
		// add the java.lang.Object reference to the Constant Pool
		cPoolGen.addClass(objectType);
				
		ObjectType sessionFactoryObjType = new ObjectType(
				"org.hibernate.SessionFactory");
				
		// add the new SessionFactoryObject reference to the Constant Pool
		cPoolGen.addClass(sessionFactoryObjType);
				
					
				
		methodGen.addLocalVariable("_batcherFactClassName", Type.STRING, null, null);
		methodGen.addLocalVariable("_batcherFact", Type.OBJECT,null,null);

		methodGen.addLocalVariable("_class", Type.CLASS, null, null);
		Type sessFactImplemetorType = Type.getType("Lorg/hibernate/engine/SessionFactoryImplementor;");
		methodGen.addLocalVariable("_sessFactImplementor", sessFactImplemetorType, null, null);
		Type sessFactImplType = Type.getType("Lorg/hibernate/engine/SessionFactoryImpl;");
		methodGen.addLocalVariable("_sessFactImpl", sessFactImplType, null, null);
		Type batcherFactoryType = Type.getType("Lorg/hibernate/jdbc/BatcherFactory;");
		methodGen.addLocalVariable("_batcherFactory", batcherFactoryType, null, null);
		Type sfType = Type.getType("Lorg/hibernate/SessionFactory;");
		methodGen.addLocalVariable("_sf", sfType, null, null);
		methodGen.addLocalVariable("_batcherObj", Type.OBJECT, null, null);
		methodGen.addLocalVariable("_batcherClassName", Type.STRING, null, null);
		Type batcherType = Type.getType("Lorg/hibernate/jdbc/Batcher;");
		methodGen.addLocalVariable("_batcher", batcherType, null, null);
		
		
		LocalVariableGen[] localVars = methodGen.getLocalVariables();

		int _sessFactImplIndex = -1;
		int _batcherFactIndex = -1;
		int _batcherFactClassNameIndex = -1;
		int _sessFactImplementorIndex = -1;
		int _batcherFactoryIndex=-1; 
		int _classIndex=-1;
		int _sfIndex = -1;
		int _batcherIndex = -1;
		int _batcherObjIndex = -1;
		int _batcherClassNameIndex = -1;
		
		for (int i = 0; i < localVars.length; i++) {
			if (localVars[i].getName().equalsIgnoreCase("_sessFactImpl")) {
				_sessFactImplIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase("_batcherFact")) {
	            _batcherFactIndex = localVars[i].getIndex();
	        } else if (localVars[i].getName().equalsIgnoreCase("_batcherFactClassName")) {
				_batcherFactClassNameIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase("_sessFactImplementor")) {
				_sessFactImplementorIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase("_batcherFactory")) {
				_batcherFactoryIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase("_class")) {
				_classIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase("_sf")) {
				_sfIndex = localVars[i].getIndex();
			} else if(localVars[i].getName().equalsIgnoreCase("_batcher")){
				_batcherIndex = localVars[i].getIndex();
			} else if(localVars[i].getName().equalsIgnoreCase("_batcherObj")){
				_batcherObjIndex = localVars[i].getIndex();
			} else if(localVars[i].getName().equalsIgnoreCase("_batcherClassName")){
				_batcherClassNameIndex = localVars[i].getIndex();
			}
		}
		
		

		if ((_sfIndex != -1) && (_batcherFactClassNameIndex != -1) && (_sessFactImplIndex != -1) && (_batcherFactIndex != -1) && (_batcherFactClassNameIndex != -1) && (_sessFactImplementorIndex != -1) && (_batcherFactoryIndex != -1) && (_classIndex != -1)) {
			
			// A batcher other than MonitorBatcher jumps to the original first instruction, past
			// the hook block prepended earlier.
			iList.insert(new IFEQ(instHandle));
			String monitorBatcherClassName = "com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher";
			iList.insert(iFact.createInvoke("java.lang.String", "equalsIgnoreCase", Type.BOOLEAN, new Type[] {Type.STRING}, (short) 182));
			iList.insert(new PUSH(cPoolGen, monitorBatcherClassName));
			iList.insert(InstructionFactory.createLoad(Type.STRING, _batcherClassNameIndex));
			iList.insert(InstructionFactory.createStore(Type.STRING, _batcherClassNameIndex));
			iList.insert(iFact.createInvoke("java.lang.Class", "getName", Type.STRING, new Type[] {}, (short) 182));
			iList.insert(InstructionFactory.createLoad(Type.CLASS, _classIndex));
	        iList.insert(InstructionFactory.createStore(Type.CLASS, _classIndex));
	        iList.insert(iFact.createInvoke("java.lang.Object", "getClass", Type.CLASS, new Type[] {}, (short) 182));
	        iList.insert(InstructionFactory.createLoad(Type.OBJECT, _batcherObjIndex));
			iList.insert(InstructionFactory.createStore(Type.OBJECT, _batcherObjIndex));
			iList.insert(iFact.createCheckCast(objectType));
			iList.insert(InstructionFactory.createLoad(batcherType, _batcherIndex));
			iList.insert(InstructionFactory.createStore(batcherType, _batcherIndex));
			iList.insert(iFact.createInvoke("org.hibernate.engine.SessionImplementor", "getBatcher", batcherType, new Type[] {}, (short) 185));
			// Sums the sizes of parameters 0 to 6 counted from slot 0, as in a static method; with
			// eight single-slot parameters this loads slot 7.
			int index=0;
			for(int i=0; i<7; i++){
				index += argTypes[i].getSize();
			}

			iList.insert(InstructionFactory.createLoad(argTypes[7], index));
			
			// set the new instruction list
			methodGen.setInstructionList(iList);
			iList.setPositions();
			methodGen.setMaxStack();
			methodGen.setMaxLocals();
			classGen.replaceMethod(method, methodGen.getMethod());
			return getClassBytes(classGen);
		} else {

			throw new RuntimeException("Local Vars could not be added successfully");

		}

	}

	/**
	 * Rewrites getFactory so that, when the session factory's batcher factory class is
	 * MonitorBatchFactory, SessionImplGetFactory.getTunedSFImpl(this.factory, this) is consulted
	 * and a non-null result is returned in place of the normal body. Returns null when position 3
	 * already calls getTunedSFImpl.
	 */
	public byte[] instrumentGetFactory(String className, InputStream classFileBuffer){
		
		ClassGen classGen = getClassGen(className, classFileBuffer);
		Method method = getMethod(classGen, "getFactory");
		
		ConstantPoolGen cPoolGen = classGen.getConstantPool();
		
		Field factory = null;
		Field[] fds = classGen.getFields();
		Type factoryType = null;
		// Case-insensitive search for the factory field; its type becomes the type of the
		// tunedFactory local.
		for (int i=0; i<fds.length; i++){
			if(fds[i].getName().equalsIgnoreCase("factory")){
				factory = fds[i];
				factoryType = fds[i].getType();
				break;
			}
			
		}
		MethodGen methodGen = new MethodGen(method, classGen.getClassName(), cPoolGen);
		InstructionList iList = methodGen.getInstructionList();
		
		if(isAlreadyInstrumented(iList, cPoolGen, 3, "com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects.SessionImplGetFactory", "getTunedSFImpl")){
			return null;
		}
		InstructionHandle insHandle = iList.findHandle(0);
		
		InstructionFactory iFact = new InstructionFactory(classGen);

		LocalVariableGen[] localVariableGens = methodGen.getLocalVariables();
		int thisIndex=-1;
		LocalVariableGen absSessionImpl = null;
		for(int i=0; i<localVariableGens.length; i++){

			if(localVariableGens[i].getName().equalsIgnoreCase("this")){
				thisIndex = localVariableGens[i].getIndex();
				absSessionImpl = localVariableGens[i];
			}
		}
		// tunedFactory gets the factory field's type; its slot is read back by name right after.
		methodGen.addLocalVariable("tunedFactory", factoryType, null, null);

		Type sessFactImplemetorType = Type.getType("Lorg/hibernate/engine/SessionFactoryImplementor;");
		int tunedFactoryIndex=-1;
		Type tunedFactoryType = null;

		localVariableGens = methodGen.getLocalVariables();

		for(int i=0; i<localVariableGens.length; i++){

			String name = localVariableGens[i].getName();

			if(name.equalsIgnoreCase("tunedFactory")){
				tunedFactoryIndex = localVariableGens[i].getIndex();
				tunedFactoryType = localVariableGens[i].getType();
				break;
			}

		}
		if(tunedFactoryIndex == -1){
			throw new RuntimeException("variable named tunedFactory could not be added");
		}

		// Block built back to front; executed as: this.factory, this, getTunedSFImpl, store and
		// reload tunedFactory, IFNULL to the original body, reload, ARETURN.
		iList.insert(new ARETURN());

		iList.insert(InstructionFactory.createLoad(tunedFactoryType, tunedFactoryIndex));
		
		int j=0;
		InstructionHandle[] instructionHandles = iList.getInstructionHandles();
		// With ARETURN and one load just prepended, the first ARETURN sits at position 1, so j + 1
		// is the original first instruction, the IFNULL target. Example: a null tuned factory runs
		// the original body; a non-null one is returned at once.
		for(int i=0; i<instructionHandles.length; i++){
			if(instructionHandles[i].getInstruction() instanceof ARETURN){
				j=i;
				break;
			}
		}		
		InstructionHandle instHandle = instructionHandles[j+1];
		
		iList.insert(new IFNULL(instHandle));
		
		j++;
		
		iList.insert(InstructionFactory.createLoad(tunedFactoryType, tunedFactoryIndex));
	    
	    j++;
		iList.insert(new ASTORE(tunedFactoryIndex));
		
		j++;
		iList.insert(iFact.createInvoke("com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects.SessionImplGetFactory", "getTunedSFImpl", sessFactImplemetorType,
				new Type[] {factory.getType(),absSessionImpl.getType()}, (short) 184));
		
		j++;
		iList.insert(InstructionFactory.createLoad(absSessionImpl.getType(), thisIndex));

		j++;
		// addFieldref returns the existing entry when the class already references factory, and
		// adds one otherwise.
		iList.insert(new GETFIELD(cPoolGen.addFieldref(classGen.getClassName(), factory.getName(), factory.getSignature())));
		
		iList.insert(new ALOAD(0));
		
		
		

		
		String monitorBatcherFactClassName = "com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory";
		// Define a class reference to Session
		ObjectType sessionType = new ObjectType(
				"org.hibernate.Session");
		// add the new Session reference to the Constant Pool
		cPoolGen.addClass(sessionType);
				
				
				
		// Define a class reference to SessionFactoryImpl
		ObjectType sessionFactoryImplType = new ObjectType(
				"org.hibernate.impl.SessionFactoryImpl");

		// add the new SessionFactoryImpl reference to the Constant Pool
		cPoolGen.addClass(sessionFactoryImplType);
				
		ObjectType objectType = new ObjectType(
				"java.lang.Object");
				
		// add the java.lang.Object reference to the Constant Pool
		cPoolGen.addClass(objectType);
				
		ObjectType sessionFactoryObjType = new ObjectType(
				"org.hibernate.SessionFactory");
				
		// add the new SessionFactoryObject reference to the Constant Pool
		cPoolGen.addClass(sessionFactoryObjType);

		methodGen.addLocalVariable("_batcherFactClassName", Type.STRING, null, null);
		methodGen.addLocalVariable("_batcherFact", Type.OBJECT,null,null);
		methodGen.addLocalVariable("_class", Type.CLASS, null, null);
		methodGen.addLocalVariable("_sessFactImplementor", sessFactImplemetorType, null, null);
		Type sessFactImplType = Type.getType("Lorg/hibernate/engine/SessionFactoryImpl;");
		methodGen.addLocalVariable("_sessFactImpl", sessFactImplType, null, null);
		Type batcherFactoryType = Type.getType("Lorg/hibernate/jdbc/BatcherFactory;");
		methodGen.addLocalVariable("_batcherFactory", batcherFactoryType, null, null);
		Type sfType = Type.getType("Lorg/hibernate/SessionFactory;");
		methodGen.addLocalVariable("_sf", sfType, null, null);
		

		
		int _sessFactImplIndex = -1;
		int _batcherFactIndex = -1;
		int _batcherFactClassNameIndex = -1;
		int _sessFactImplementorIndex = -1;
		int _batcherFactoryIndex=-1;
		int _classIndex=-1;
		int _sfIndex=-1;
		int _thisIndex=-1;
		Type _thisType = null;
		
		localVariableGens = methodGen.getLocalVariables();
		
		for (int i = 0; i < localVariableGens.length; i++) {
			if (localVariableGens[i].getName().equalsIgnoreCase("_sessFactImpl")) {
				_sessFactImplIndex = localVariableGens[i].getIndex();
			} else if (localVariableGens[i].getName().equalsIgnoreCase("_batcherFact")) {
	            _batcherFactIndex = localVariableGens[i].getIndex();
	        } else if (localVariableGens[i].getName().equalsIgnoreCase("_batcherFactClassName")) {
				_batcherFactClassNameIndex = localVariableGens[i].getIndex();
			} else if (localVariableGens[i].getName().equalsIgnoreCase("_sessFactImplementor")) {
				_sessFactImplementorIndex = localVariableGens[i].getIndex();
			} else if (localVariableGens[i].getName().equalsIgnoreCase("_batcherFactory")) {
				_batcherFactoryIndex = localVariableGens[i].getIndex();
			} else if (localVariableGens[i].getName().equalsIgnoreCase("_class")) {
				_classIndex = localVariableGens[i].getIndex();
			} else if (localVariableGens[i].getName().equalsIgnoreCase("_sf")) {
				_sfIndex = localVariableGens[i].getIndex();
			} else if(localVariableGens[i].getName().equalsIgnoreCase("this")){
				_thisIndex = localVariableGens[i].getIndex();
				_thisType = localVariableGens[i].getType();
			}
		}

		if ((_sfIndex != -1) && (_batcherFactClassNameIndex != -1) && (_sessFactImplIndex != -1) && (_batcherFactIndex != -1) && (_batcherFactClassNameIndex != -1) && (_sessFactImplementorIndex != -1) && (_batcherFactoryIndex != -1) && (_classIndex != -1)) {
			
		    // The same list object the method generator already holds, which already contains the
		    // tuned-factory block.
		    iList = methodGen.getInstructionList();
		    iList.getInstructionPositions();
		    // Test block, prepended ahead of the tuned-factory block. Executed: this.factory cast
		    // to SessionFactory and then SessionFactoryImpl, getBatcherFactory, class name
		    // compared with MonitorBatchFactory; false jumps to insHandle, the original first
		    // instruction, so the tuned-factory block is skipped.
		    iList.insert(new IFEQ(insHandle));
			iList.insert(iFact.createInvoke("java.lang.String", "equalsIgnoreCase", Type.BOOLEAN, new Type[] {Type.STRING}, (short) 182));
			iList.insert(new PUSH(cPoolGen, monitorBatcherFactClassName));
			iList.insert(InstructionFactory.createLoad(Type.STRING, _batcherFactClassNameIndex));
			iList.insert(InstructionFactory.createStore(Type.STRING, _batcherFactClassNameIndex));
			iList.insert(iFact.createInvoke("java.lang.Class", "getName", Type.STRING, new Type[] {}, (short) 182));
			iList.insert(InstructionFactory.createLoad(Type.CLASS, _classIndex));
	        iList.insert(InstructionFactory.createStore(Type.CLASS, _classIndex));
	        iList.insert(iFact.createInvoke("java.lang.Object", "getClass", Type.CLASS, new Type[] {}, (short) 182));
	        iList.insert(InstructionFactory.createLoad(Type.OBJECT, _batcherFactIndex));
			iList.insert(InstructionFactory.createStore(Type.OBJECT, _batcherFactIndex));
			iList.insert(iFact.createCheckCast(objectType));
			iList.insert(InstructionFactory.createLoad(batcherFactoryType, _batcherFactoryIndex));
			iList.insert(InstructionFactory.createStore(batcherFactoryType, _batcherFactoryIndex));
			iList.insert(iFact.createInvoke("org.hibernate.impl.SessionFactoryImpl", "getBatcherFactory", batcherFactoryType, new Type[] {}, (short) 182));
			iList.insert(InstructionFactory.createLoad(sessFactImplType, _sessFactImplIndex));
											
			iList.insert(InstructionFactory.createStore(sessFactImplType, _sessFactImplIndex));
			iList.insert(iFact.createCheckCast(sessionFactoryImplType));
			
			iList.insert(InstructionFactory.createLoad(sfType, _sfIndex));
			iList.insert(InstructionFactory.createStore(sfType, _sfIndex));
			iList.insert(iFact.createCheckCast(sessionFactoryObjType));
			
			Field field=null;
			// Exact-case match here, unlike the case-insensitive searches above, so the field must
			// be spelled factory.
			for (Field f : classGen.getFields()) {
			          if (f.getName().equals("factory")) {
			              field = f;
			              break;
			          }
			}
			
			int _factoryIndex = cPoolGen.lookupFieldref(classGen.getClassName(), field.getName(), field.getSignature());
			iList.insert(new GETFIELD(_factoryIndex));
			
			iList.insert(InstructionFactory.createLoad(_thisType, _thisIndex));
			
			// set the new instruction list
			methodGen.setInstructionList(iList);
			iList.setPositions();
			methodGen.setMaxStack();
			methodGen.setMaxLocals();
			classGen.replaceMethod(method, methodGen.getMethod());
			return getClassBytes(classGen);
			
		} else {

			throw new RuntimeException("Local Vars could not be added successfully" + _sfIndex + " " + _batcherFactClassNameIndex + " " + _sessFactImplIndex + " " + _batcherFactIndex + " " + _batcherFactClassNameIndex + " " + _sessFactImplementorIndex + " " +  _batcherFactoryIndex + " " + _classIndex);

		}
	}

	/**
	 * Rewrites one configure overload: at entry the agent's CfgParser receives the parameter named
	 * argname through setXmlPathAbs, its shouldEnhance answer is kept in a local and in the
	 * _shdEnhance field, and if true ConfigurationEnhancer.instrumentConfigure receives the first
	 * parameter. Before the first ARETURN the returned Configuration is passed to the same hook
	 * under the saved answer. Returns the same ClassGen so calls can be chained.
	 */
	public ClassGen instrumentConfigure(ClassGen classGen,Method method, String argname){
		
		ConstantPoolGen cPoolGen = classGen.getConstantPool();
		MethodGen methodGen = new MethodGen(method, classGen.getClassName(), cPoolGen);
		LocalVariableGen[] localVarGens = methodGen.getLocalVariables();
		InstructionList iList = methodGen.getInstructionList();
		InstructionHandle instHandle = iList.findHandle(0);

		InstructionFactory iFact = new InstructionFactory(classGen);
		
		//reference to the enhancer agent
		ObjectType enhancerAgentType = new ObjectType("com.ibm.pdq.hibernate.autotune.javaagent.EnhancerAgent");
		cPoolGen.addClass(enhancerAgentType);
		
		//local vars
		Type _cfgParserType = Type.getType("Lcom/ibm/pdq/hibernate/autotune/javaagent/CfgParser;");
		LocalVariableGen _cfgParserGen = methodGen.addLocalVariable("_cfgParser", _cfgParserType, null, null);
		LocalVariableGen _shouldEnhance = methodGen.addLocalVariable("_shouldEnhance", Type.BOOLEAN, null, null);
		Type _cfgType = Type.getType("Lorg/hibernate/cfg/Configuration;");
		LocalVariableGen _cfg = methodGen.addLocalVariable("_cfg", _cfgType, null, null);

		LocalVariableGen _resource = null; 

		// argname must match a local's name ignoring case; without one, _resource stays null and
		// reading its type fails below.
		for(int i=0; i<localVarGens.length; i++){
			if(localVarGens[i].getName().equalsIgnoreCase(argname)){
				_resource = localVarGens[i];
				break;
			}
		}

		int fldIndex=-1;
		// Constant-pool lookup first, so when several configure overloads are rewritten in one
		// class the field is added once and then reused.
		Field fld = new FieldGen(129, Type.BOOLEAN, "_shdEnhance", classGen.getConstantPool()).getField();
		fldIndex = cPoolGen.lookupFieldref(classGen.getClassName(), fld.getName(), fld.getSignature());
		if(fldIndex==-1){
			classGen.addField(fld);
			fldIndex = cPoolGen.addFieldref(classGen.getClassName(), fld.getName(), fld.getSignature());
		}


		if(fldIndex==-1){
			throw new RuntimeException("field named _shdEnhance could not be added");
		}
		
		int fieldIndex=-1;
		// _isPersistenceXml is added the same way; the instructions below write only _shdEnhance.
		Field field = new FieldGen(129, Type.BOOLEAN, "_isPersistenceXml", classGen.getConstantPool()).getField();
		fieldIndex = cPoolGen.lookupFieldref(classGen.getClassName(), field.getName(), field.getSignature());
		if(fieldIndex==-1){
			classGen.addField(field);
			fieldIndex = cPoolGen.addFieldref(classGen.getClassName(), field.getName(), field.getSignature());
		}

		if(fieldIndex==-1){
			throw new RuntimeException("field named _isPersistenceXml could not be added successfully");
		}

		// Instructions are prepended, so they run in the reverse order of insertion
		iList.insert(iFact.createInvoke("com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.ConfigurationEnhancer", "instrumentConfigure",
				Type.VOID, new Type[] {method.getArgumentTypes()[0] }, (short) 184));
			
		// The parameter is loaded from the slot of local-table entry 1, with its type taken from
		// the method descriptor.
		iList.insert(InstructionFactory.createLoad(method.getArgumentTypes()[0], methodGen.getLocalVariables()[1].getIndex()));
		// False skips to the original first instruction; the parser calls and the field store
		// before it still run.
		iList.insert(new IFEQ(instHandle));
		iList.insert(iFact.createLoad(_shouldEnhance.getType(), _shouldEnhance.getIndex()));
		iList.insert(new PUTFIELD(fldIndex));
		iList.insert(iFact.createLoad(_shouldEnhance.getType(), _shouldEnhance.getIndex()));
		
		
		iList.insert(new ALOAD(0));
		iList.insert(iFact.createStore(_shouldEnhance.getType(), _shouldEnhance.getIndex()));
		iList.insert(iFact.createInvoke("com.ibm.pdq.hibernate.autotune.javaagent.CfgParser", "shouldEnhance", Type.BOOLEAN, new Type[] {}, (short) 182));
		
		iList.insert(iFact.createLoad(_cfgParserType, _cfgParserGen.getIndex()));
		iList.insert(iFact.createInvoke("com.ibm.pdq.hibernate.autotune.javaagent.CfgParser", "setXmlPathAbs", Type.VOID, new Type[] {_resource.getType()}, (short) 182));
		
		iList.insert(iFact.createLoad(_resource.getType(), _resource.getIndex()));
		iList.insert(iFact.createLoad(_cfgParserType, _cfgParserGen.getIndex()));
		iList.insert(iFact.createStore(_cfgParserType, _cfgParserGen.getIndex()));
		// Executes first: fetch the parser statically, store and reload it, pass the named
		// parameter to setXmlPathAbs, then ask shouldEnhance.
		iList.insert(iFact.createInvoke("com.ibm.pdq.hibernate.autotune.javaagent.EnhancerAgent", "getCfgParser", _cfgParserType, new Type[] {}, (short) 184));
		
		
		InstructionHandle[] instructionHandles = iList.getInstructionHandles();
		InstructionHandle iHandle = null;
		for(int i=0; i<instructionHandles.length; i++){
			if(instructionHandles[i].getInstruction() instanceof ARETURN){
				iHandle = instructionHandles[i];
				break;
			}
		}
		
		// Exit block: save the return value, test the local saved at entry, and if true hand the
		// Configuration to the hook before reloading it. redirectBranches moves the IFEQ and every
		// jump to the return onto the reload. Example: _shouldEnhance false returns the saved
		// object unchanged.
		iList.insert(iHandle, InstructionFactory.createStore(_cfgType, _cfg.getIndex()));
		iList.insert(iHandle, InstructionFactory.createLoad(_shouldEnhance.getType(), _shouldEnhance.getIndex()));
		iList.insert(iHandle, new IFEQ(iHandle));
		iList.insert(iHandle, InstructionFactory.createLoad(_cfgType, _cfg.getIndex()));
		iList.insert(iHandle, iFact.createInvoke("com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.ConfigurationEnhancer", "instrumentConfigure", Type.VOID, new Type[] {_cfgType}, (short) 184)); 
		InstructionHandle iHndle = iList.insert(iHandle, InstructionFactory.createLoad(_cfgType, _cfg.getIndex()));
		iList.redirectBranches(iHandle, iHndle);
		
		methodGen.setInstructionList(iList);
		iList.setPositions();
		methodGen.setMaxStack();
		methodGen.setMaxLocals();
		methodGen.update();
		classGen.replaceMethod(method, methodGen.getMethod());
		return classGen;
	}
	
	/**
	 * Link in the configure chain that moves on to the Document overload and returns the final
	 * bytes.
	 */
	public byte[] instrumentConfigureFileMethod(ClassGen classGen){

		String argType="java.io.File";
		int argIndex=0;
		getMethod(classGen, "configure", argType, argIndex);
		return instrumentConfigureDocMethod(classGen);
	}

	/**
	 * Entry point for the configuration class: rewrites configure(String) using its resource
	 * parameter, then follows the chain through the Document and URL overloads to
	 * buildSessionFactory, all on one ClassGen, and returns the serialized result.
	 */
	public byte[] instrumentConfigureStrMethod(String className, InputStream classFileBuffer){
		ClassGen classGen = getClassGen(className, classFileBuffer);

		String argType="java.lang.String";
		int argIndex=0;
		Method method = getMethod(classGen, "configure", argType, argIndex);
		classGen = instrumentConfigure(classGen, method, "resource");
		return instrumentConfigureFileMethod(classGen);
	}

	/**
	 * Document overload, whose parameter local must be named document.
	 */
	private byte[] instrumentConfigureDocMethod(ClassGen classGen){
		String argType="org.w3c.dom.Document";
		int argIndex=0;
		Method method = getMethod(classGen, "configure", argType, argIndex);
		classGen = instrumentConfigure(classGen, method, "document");
		return instrumentConfigureURLMethod(classGen);
	}

	/**
	 * URL overload, whose parameter local must be named url; then buildSessionFactory.
	 */
	private byte[] instrumentConfigureURLMethod(ClassGen classGen){
		String argType="java.net.URL";
		int argIndex=0;
		Method method = getMethod(classGen, "configure", argType, argIndex);
		classGen = instrumentConfigure(classGen, method, "url");
		return instrumentBuildSF(classGen);
	}

	/**
	 * Rewrites buildSessionFactory: at entry,
	 * ConfigurationEnhancer.instrumentBuildSessionFactory(this) runs when either the CfgParser or
	 * the PersistenceXmlParser says to enhance; at the first return, the same test decides whether
	 * the built factory is replaced by the two-argument hook's result.
	 */
	private byte[] instrumentBuildSF(ClassGen classGen){

		Method method = getMethod(classGen, "buildSessionFactory");
		ConstantPoolGen cPoolGen = classGen.getConstantPool();
		MethodGen methodGen = new MethodGen(method, classGen.getClassName(), cPoolGen);
		InstructionList iList = methodGen.getInstructionList();
		InstructionFactory iFact = new InstructionFactory(classGen);
		// Snapshot taken before any insert, so the return search below sees only original
		// instructions.
		InstructionHandle[] instHandles = iList.getInstructionHandles();
		

		LocalVariableGen[] localVarGens = methodGen.getLocalVariables();

		// Each later insert goes before the previous handle, so the entry block runs:
		// CfgParser.shouldEnhance, IFNE to the hook; otherwise PersistenceXmlParser.shouldEnhance,
		// IFEQ past the hook; load this, static hook, then firstInjectInstruction. Example: Cfg
		// false and XML true fall through both branches and the hook runs; both false take the
		// IFEQ and skip it.
		InstructionHandle firstInjectInstruction= iList.insert(new ALOAD(0));

		InstructionHandle invokeInstrumentSF = iList.insert(firstInjectInstruction, iFact.createInvoke("com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.ConfigurationEnhancer", "instrumentBuildSessionFactory",
				Type.VOID, new Type[]{localVarGens[0].getType()}, (short) 184));
		
		InstructionHandle loadThisForBranch = iList.insert(invokeInstrumentSF, new ALOAD(0));
		InstructionHandle ifNotEnhancing = iList.insert(loadThisForBranch, new IFEQ(firstInjectInstruction));
		
		InstructionHandle invokeParserShouldEnhance = iList.insert(ifNotEnhancing, iFact.createInvoke("com.ibm.pdq.hibernate.autotune.javaagent.PersistenceXmlParser", "shouldEnhance", Type.BOOLEAN, new Type[]{}, (short) 182));
		InstructionHandle invokeGetParser = iList.insert(invokeParserShouldEnhance, iFact.createInvoke("com.ibm.pdq.hibernate.autotune.javaagent.EnhancerAgent", "getPersistenceXmlParser", Type.getType(PersistenceXmlParser.class), new Type[]{}, (short) 184));
		InstructionHandle ifParserEnhances = iList.insert(invokeGetParser, new IFNE(loadThisForBranch));
		
		InstructionHandle invokeCfgShouldEnhance = iList.insert(ifParserEnhances, iFact.createInvoke("com.ibm.pdq.hibernate.autotune.javaagent.CfgParser", "shouldEnhance",
				Type.BOOLEAN, new Type[]{}, (short) 182));
		
		iList.insert(invokeCfgShouldEnhance, iFact.createInvoke("com.ibm.pdq.hibernate.autotune.javaagent.EnhancerAgent", "getCfgParser", Type.getType(CfgParser.class), new Type[]{}, (short) 184));
		
		InstructionHandle iHandles = null; 
		for(int i=0; i<instHandles.length; i++){
			if(instHandles[i].getInstruction() instanceof RETURN || instHandles[i].getInstruction() instanceof ARETURN){
				iHandles = instHandles[i];
				break;
			}
		}

		
		ObjectType queryCollectorType = new ObjectType("com.ibm.pdq.hibernate.autotune.fetchmode.monitor.QueryCollectorImpl");

		// add the QueryCollectorImpl reference to the Constant Pool
		cPoolGen.addClass(queryCollectorType);
		
		ObjectType asyncQueueMgrType = new ObjectType("com.ibm.pdq.hibernate.autotune.async.AsyncQueueMgr");
		
		// add the AsyncQueueMgr reference to the Constant Pool
		cPoolGen.addClass(asyncQueueMgrType);
		
		Type sessFactImplType = Type.getType("Lorg/hibernate/impl/SessionFactoryImpl;");
		methodGen.addLocalVariable("_sessFactImpl", sessFactImplType, null, null);
		Type sessionFactoryType = Type.getType("Lorg.hibernate.SessionFactory;");
		methodGen.addLocalVariable("_sessionFactory", sessionFactoryType, null, null);

		LocalVariableGen[] localVars = methodGen.getLocalVariables();

		int _sessFactImplIndex = -1;
		int _sessionFactoryIndex = -1;
	
		for (int i = 0; i < localVars.length; i++) {
			if (localVars[i].getName().equalsIgnoreCase("_sessFactImpl")) {
				_sessFactImplIndex = localVars[i].getIndex();
			} else if (localVars[i].getName().equalsIgnoreCase("_sessionFactory")) {
				_sessionFactoryIndex = localVars[i].getIndex();
			}
		}
		if ((_sessFactImplIndex != -1) && (_sessionFactoryIndex != -1)) {
			LocalVariableGen localVarGen = null;

			// this is looked up in the local table captured before the new locals were added.
			for(int i=0; i<localVarGens.length; i++){
				if(localVarGens[i].getName().equalsIgnoreCase("this")){
					localVarGen = localVarGens[i];
					break;
				}
			}
			
			// Positioned inserts keep program order before the return: save the built factory in
			// _sessFactImpl; at ih pass it and this to the two-argument hook and return the hook's
			// SessionFactory; insH reloads the saved factory for the original return.
			iList.insert(iHandles, new ASTORE(_sessFactImplIndex));
			InstructionHandle ih = iList.insert(iHandles, new ALOAD(_sessFactImplIndex));
			iList.insert(iHandles, new ALOAD(localVarGen.getIndex()));

			iList.insert(iHandles, iFact.createInvoke("com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.ConfigurationEnhancer", "instrumentBuildSessionFactory", sessionFactoryType,
					new Type[] {sessFactImplType, localVarGen.getType() }, (short) 184));
			iList.insert(iHandles, new ARETURN());
			InstructionHandle insH = iList.insert(iHandles, new ALOAD(_sessFactImplIndex));
			// Placed before ih, so they run right after the save: PersistenceXmlParser true jumps
			// to ih; otherwise CfgParser false jumps to insH. Example: both false return the
			// original factory; either true returns the hook's factory.
			iList.insert(ih, iFact.createInvoke("com.ibm.pdq.hibernate.autotune.javaagent.EnhancerAgent", "getPersistenceXmlParser", Type.getType(PersistenceXmlParser.class), new Type[]{}, (short) 184));
			iList.insert(ih, iFact.createInvoke("com.ibm.pdq.hibernate.autotune.javaagent.PersistenceXmlParser", "shouldEnhance", Type.BOOLEAN, new Type[]{}, (short) 182));
			iList.insert(ih, new IFNE(ih));
			iList.insert(ih, iFact.createInvoke("com.ibm.pdq.hibernate.autotune.javaagent.EnhancerAgent", "getCfgParser", Type.getType(CfgParser.class), new Type[]{}, (short) 184));
			iList.insert(ih, iFact.createInvoke("com.ibm.pdq.hibernate.autotune.javaagent.CfgParser", "shouldEnhance", Type.BOOLEAN, new Type[]{}, (short) 182));
			iList.insert(ih, new IFEQ(insH));
			
			
			methodGen.setInstructionList(iList);
			iList.setPositions();
			// update
			methodGen.setMaxStack();
			methodGen.setMaxLocals();
			methodGen.update();
			classGen.replaceMethod(method, methodGen.getMethod());
			return getClassBytes(classGen);

		} else {
			throw new RuntimeException("Local Vars could not be added successfully");
		}
	}
	
	/**
	 * Prepends a call to AbstractEntityPersisterEnhancer.instrumentHydrate with the local named
	 * rootLoadable and local-table entry 0, executed as two loads and then the static call, with
	 * no condition. Only the first method named hydrate is rewritten.
	 */
	public byte[] instrumentHydrate(String className, InputStream classFileBuffer){
		ClassGen classGen = getClassGen(className, classFileBuffer);
		Method method = getMethod(classGen, "hydrate");
		ConstantPoolGen cPoolGen = classGen.getConstantPool();
		MethodGen methodGen = new MethodGen(method, classGen.getClassName(), cPoolGen);
		InstructionList iList = methodGen.getInstructionList();
		InstructionFactory iFact = new InstructionFactory(classGen);
		LocalVariableGen[] localVariableGens = methodGen.getLocalVariables();
		int index = -1;
		methodGen.getArgumentName(3);
		// index is the position in the local table, not a slot; both loads read the slot from that
		// entry. Without a rootLoadable local the position stays -1 and the array access fails.
		for(int i=0; i<localVariableGens.length; i++){
			if(localVariableGens[i].getName().equalsIgnoreCase("rootLoadable")){
				index = i;
				break;
			}
		}
		iList.insert(iFact.createInvoke("com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects.AbstractEntityPersisterEnhancer", "instrumentHydrate", Type.VOID,
				new Type[] {localVariableGens[index].getType(), localVariableGens[0].getType()}, (short) 184));
		iList.insert(InstructionFactory.createLoad(localVariableGens[0].getType(), localVariableGens[0].getIndex()));
		iList.insert(InstructionFactory.createLoad(localVariableGens[index].getType(), localVariableGens[index].getIndex()));
		methodGen.setInstructionList(iList);
		iList.setPositions();
		methodGen.setMaxStack();
		methodGen.setMaxLocals();
		classGen.replaceMethod(method, methodGen.getMethod());
		return getClassBytes(classGen);
	}
}
