package com.ibm.pdq.tools.internal.generator.jdt;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.GenerationException;
import com.ibm.pdq.runtime.handlers.ParameterHandler;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.generator.metadata.ClassInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo;

import java.util.List;

import org.eclipse.jdt.core.BindingKey;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;

/**
 * Builds per-interface metadata by parsing the interface and every super interface with JDT and
 * running a ClassVisitor over each AST into one shared ClassInfo.
 */
public class ASTProcessor {

	/**
	 * Type binding keys for the annotation and runtime types; they are passed to createASTs so the
	 * requestor also receives bindings for them.
	 */
	public static final String COM_IBM_PDQ_ANNOTATION_CALL_KEY = BindingKey.createTypeBindingKey("com.ibm.pdq.annotation.Call");
	public static final String COM_IBM_PDQ_ANNOTATION_SELECT_KEY = BindingKey.createTypeBindingKey("com.ibm.pdq.annotation.Select");
	public static final String COM_IBM_PDQ_ANNOTATION_UPDATE_KEY = BindingKey.createTypeBindingKey("com.ibm.pdq.annotation.Update");
	public static final String COM_IBM_PDQ_ANNOTATION_HANDLER_KEY = BindingKey.createTypeBindingKey("com.ibm.pdq.annotation.Handler");
	public static final String COM_IBM_PDQ_ANNOTATION_CURSOR_KEY = BindingKey.createTypeBindingKey("com.ibm.pdq.annotation.Cursor");
	public static final String COM_IBM_PDQ_RUNTIME_STOREDPROCEDURERESULT_KEY = BindingKey.createTypeBindingKey("com.ibm.pdq.runtime.StoredProcedureResult");
	/**
	 * Generic library and handler types use parameterized binding keys with type variables and no
	 * argument keys, so the key names the generic form rather than a particular instantiation.
	 */
	public static final String JAVA_LANG_ITERABLE_KEY = BindingKey.createParameterizedTypeBindingKey("Ljava/lang/Iterable<TK;TV;>;", new String[] {});
	public static final String JAVA_UTIL_ITERATOR_KEY = BindingKey.createParameterizedTypeBindingKey("Ljava/util/Iterator<TK;>;", new String[] {});
	public static final String JAVA_UTIL_LIST_KEY = BindingKey.createParameterizedTypeBindingKey("Ljava/util/List<TK;TV;>;", new String[] {});
	public static final String JAVA_UTIL_MAP_KEY = BindingKey.createParameterizedTypeBindingKey("Ljava/util/Map<TK;TV;>;", new String[] {});
	public static final String JAVA_UTIL_COLLECTION_KEY = BindingKey.createParameterizedTypeBindingKey("Ljava/util/Collection<TK;TV;>;", new String[] {});

	public static final String COM_IBM_PDQ_RUNTIME_HANDLERS_RESULTHANDLER_KEY =
		BindingKey.createParameterizedTypeBindingKey("Lcom/ibm/pdq/runtime/handlers/ResultHandler<TK;TV;>;",
			new String[] {});
	public static final String COM_IBM_PDQ_RUNTIME_HANDLERS_ROWHANDLER_KEY =
		BindingKey.createParameterizedTypeBindingKey("Lcom/ibm/pdq/runtime/handlers/RowHandler<TK;TV;>;", new String[] {});
	public static final String COM_IBM_PDQ_RUNTIME_HANDLERS_ROWHANDLERWITHPARAMETERS_KEY =
		BindingKey.createParameterizedTypeBindingKey("Lcom/ibm/pdq/runtime/handlers/RowHandlerWithParameters<TK;TV;>;",
			new String[] {});
	public static final String COM_IBM_PDQ_RUNTIME_HANDLERS_CALLHANDLERWITHPARAMETERS_KEY =
		BindingKey.createParameterizedTypeBindingKey("Lcom/ibm/pdq/runtime/handlers/CallHandlerWithParameters<TK;TV;>;",
			new String[] {});
	public static final String COM_IBM_PDQ_RUNTIME_HANDLERS_CALLHANDLER_KEY =
		BindingKey.createParameterizedTypeBindingKey("Lcom/ibm/pdq/runtime/handlers/CallHandler<TK;TV;>;", new String[] {});
	public static final String COM_IBM_PDQ_RUNTIME_HANDLERS_PARAMETERHANDLER_KEY =
		BindingKey.createTypeBindingKey(ParameterHandler.class.getCanonicalName());

	/**
	 * Every key in this array is requested on each createASTs call; a key for a new annotation or
	 * handler type must be added here as well, or its binding is not requested.
	 */
	public static final String KEYS[] = { COM_IBM_PDQ_ANNOTATION_CALL_KEY, COM_IBM_PDQ_ANNOTATION_SELECT_KEY,
			COM_IBM_PDQ_ANNOTATION_UPDATE_KEY, COM_IBM_PDQ_ANNOTATION_CURSOR_KEY, COM_IBM_PDQ_ANNOTATION_HANDLER_KEY,
			COM_IBM_PDQ_RUNTIME_STOREDPROCEDURERESULT_KEY, JAVA_LANG_ITERABLE_KEY, JAVA_UTIL_ITERATOR_KEY,
			JAVA_UTIL_LIST_KEY, JAVA_UTIL_MAP_KEY, JAVA_UTIL_COLLECTION_KEY, COM_IBM_PDQ_RUNTIME_HANDLERS_RESULTHANDLER_KEY,
			COM_IBM_PDQ_RUNTIME_HANDLERS_ROWHANDLER_KEY, COM_IBM_PDQ_RUNTIME_HANDLERS_ROWHANDLERWITHPARAMETERS_KEY,
			COM_IBM_PDQ_RUNTIME_HANDLERS_CALLHANDLERWITHPARAMETERS_KEY, COM_IBM_PDQ_RUNTIME_HANDLERS_CALLHANDLER_KEY,
			COM_IBM_PDQ_RUNTIME_HANDLERS_PARAMETERHANDLER_KEY };


	/**
	 * Acquire the AST for the specified interface source code and process this information.
	 * There are three steps involved:
	 * <ul>
	 * <li> Acquire the parser via the project and obtain the compilation unit for the interface of interest.
	 * <li> Create the AST for the interface and request specific info for the annotations of interest.
	 * <li> Process the info for the compilation unit.
	 * </ul>
	 *
	 * @param className
	 * @param javaProject
	 * @param classInfo
	 * @throws GenerationException
	 */
	public void processInfo(String className, IJavaProject javaProject, ClassInfo classInfo) throws GenerationException {
		try {

			// findType returns null rather than throwing when the name does not resolve in the
			// project, hence the explicit check below.
			IType type = javaProject.findType(className);

			if (type == null) {
				throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_LD_INTERFACE", className),
					null, 10212, null, null);
			}

			// Create an AST for the interface and obtain the AST and bindings requestor.
			// Use Java5 level of decoding; parser still can decode both.
			ASTParser parser = ASTParser.newParser(AST.JLS3);
			/** Retrieve the root node for the interface
			  * This process should start when 'true' is specified on the parser.createASTs call; however,
			  * that only brings us info for this IType and not it's super interfaces.
			  * Hence we need to create an AST for the interface, and then any super interfaces.
			 */
			parser.setKind(ASTParser.K_COMPILATION_UNIT);
			parser.setProject(javaProject);
			// Create the AST for the interface
			parser.setKind(ASTParser.K_COMPILATION_UNIT);

			// The hierarchy is built against this project only, so super interfaces are found
			// through the project's own classpath.
			ITypeHierarchy superHierarchy = type.newTypeHierarchy(javaProject,  null);
			IType[] superTypes = superHierarchy.getAllSuperInterfaces(type);
			// Super interfaces are visited before the interface itself, so their methods reach
			// classInfo first and the final pass over the interface's own AST sets package, type
			// name and modifiers last.
			if (superTypes != null && superTypes.length > 0) {
				ICompilationUnit unit;
				// There are super interfaces. Loop through each of the super interfaces and get the node
				for (IType superType : superTypes) {

					// A type read from a class file has no compilation unit and is skipped; a
					// source type without one cannot be parsed, so it fails with code 10230.
					unit = superType.getCompilationUnit();
					if (unit != null) {
						unit.open(null); // open the compilation unit
						parser.setSource(unit);
						// The project is reset per unit because a super interface may live in a
						// different Java project than the one being generated.
						parser.setProject(unit.getJavaProject());
						parser.setResolveBindings(true);

						// A new requestor per unit keeps the AST and bindings map of one parse
						// from leaking into the next.
						PDQRequestor myASTRequestor = new PDQRequestor(unit);
						parser.createASTs(new ICompilationUnit[] { unit }, KEYS, myASTRequestor, null);
						ASTNode ast = myASTRequestor.getASTNode();

						ClassVisitor classVisitor = new ClassVisitor(classInfo, myASTRequestor.getBindingsMap());
						ast.accept(classVisitor);
					}
					else if (! superType.isBinary()) {
						// must not be binary to make further assumptions
						throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_RESOLVE", type.toString()), //$NON-NLS-1$
							null, 10230, null, null);
					}
				}
			}

			// Cleanup the unneeded classinfo from super interfaces, if any.
			cleanupSuperclassSourceMetadata(classInfo);


			// get the CompilationUnit for our source object and create an AST for it
			ICompilationUnit unit = type.getCompilationUnit();
			if (unit == null) {
				throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_GENERATOR_ERROR_WITH_COMPILATION_UNIT", classInfo, type.toString()),
					null, 10485, null, null);
			}

			// The unit is opened and the parser reconfigured again because createASTs consumed the
			// previous settings for the last super interface.
			unit.open(null); // open the compilation unit
			PDQRequestor  myASTRequestor = new PDQRequestor(unit);
			parser.setSource(unit);
			parser.setProject(unit.getJavaProject());
			parser.setResolveBindings(true);
			parser.createASTs(new ICompilationUnit[] { unit }, KEYS, myASTRequestor, null);
			ASTNode ast = myASTRequestor.getASTNode();

			ClassVisitor classVisitor = new ClassVisitor(classInfo, myASTRequestor.getBindingsMap());
			ast.accept(classVisitor);

		}
		catch (JavaModelException je) {
			// Every JavaModelException from lookup, hierarchy or parsing is reported as one
			// processing failure for the class, keeping the cause.
			throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_PROCESS_CL", className),
				je, 10213, null, null);
		}
	}


	/**
	 * Null-tolerant: a null ClassInfo or method list is a no-op.
	 */
	private void cleanupSuperclassSourceMetadata(ClassInfo classInfo) {
		if (classInfo != null) {
			List<MethodInfo> methodList = classInfo.getListOfMethods();
			if (methodList != null) {
				for (MethodInfo methodInfo : methodList) {
					// Clear the file since it is not applicable to report its info on methods from other files (e.g. super interfaces)
					methodInfo.clearSourceFileInfo();
				}
			}
		}
	}
}
