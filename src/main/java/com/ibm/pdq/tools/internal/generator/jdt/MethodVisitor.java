/*
 * Turns each annotated method declaration of an interface into a MethodInfo and adds it to the
 * shared ClassInfo. For each method it records the name and source position, and has the
 * NodeProcessor read the modifiers and annotations. Methods left with no annotation type are
 * skipped. For the rest it collects the parameters, return type and type parameters in that order,
 * then any nested bean information. While parameters are read, it also decides whether the class
 * is generated for QOC, a flag shared by all methods of the ClassInfo.
 */
package com.ibm.pdq.tools.internal.generator.jdt;

import com.ibm.pdq.annotation.Select;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.JavaType;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.generator.metadata.BeanInformation;
import com.ibm.pdq.tools.internal.generator.metadata.ClassInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo;
import com.ibm.pdq.tools.internal.generator.metadata.TypeInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeParameter;

public class MethodVisitor extends ASTVisitor {

	private ClassInfo classInfo_;
	private NodeProcessor nodeProcessor_;

	public MethodVisitor(ClassInfo classInfo, Map<String, IBinding> bindingsMap, NodeProcessor nodeProcessor) {
		classInfo_ = classInfo;
		nodeProcessor_ = nodeProcessor;
	}

	@Override
  public boolean visit(MethodDeclaration methodDeclaration) {

		ToolsLogger.getLogger().log(Level.FINEST, "gathering info for method: " + methodDeclaration.toString());

		MethodInfo methodInfo = new MethodInfo();
		methodInfo.setMethodName(methodDeclaration.getName().getFullyQualifiedName());
		methodInfo.setConstructor(methodDeclaration.isConstructor());

		// set the properties of the document including the starting position and line/column number
		setDocumentProperties(methodInfo, methodDeclaration);
    nodeProcessor_.processModifierAndAnnotations(methodDeclaration.modifiers(), methodInfo);

    IMethodBinding methodBinding = methodDeclaration.resolveBinding();
    // Every method, annotated or not, must resolve a binding; otherwise generation fails with
    // error 10218.
    if (methodBinding == null) {
			throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_RESOLVE_MET", methodDeclaration.toString()),
				null, 10218, null, methodInfo);
    }

    // The annotation type is set by processModifierAndAnnotations above, so this test must follow
    // that call; skipped methods are never added to classInfo_.
    if (methodInfo.getAnnotationType() == null) {
			ToolsLogger.getLogger().log(Level.FINEST, "Skipping method with no annotation: " + methodBinding.getKey());
      return true;
    }

    // The binding key is used as the method signature, so overloads with different parameter types
    // get different signatures.
    methodInfo.setJavaMethodSignature(methodBinding.getKey());

		// Process the parameters
		processParameters(methodDeclaration, methodInfo);

		// Process the return type
		processReturnType(methodDeclaration, methodInfo);

		// process the type parameters
		processTypeParameters(methodDeclaration, methodInfo);

		// process if contains nested bean/generated information
		nodeProcessor_.processNestedBeanForJoinPointInfo(methodInfo);

		if (methodInfo.getAnnotationType() != null) {
			classInfo_.addMethodInfoToList(methodInfo);
		}
		return true;
	}

	private void setDocumentProperties(MethodInfo methodInfo, MethodDeclaration methodDeclaration) {
		int startPos = methodDeclaration.getStartPosition();
		methodInfo.setStartPosition(startPos);
		methodInfo.setLength(methodDeclaration.getLength());

		ASTNode root = methodDeclaration.getRoot();
		// Line and column numbers are set only when the node sits in a full CompilationUnit;
		// otherwise only the offset and length are recorded.
		if (root != null && root.getNodeType() == ASTNode.COMPILATION_UNIT) {
			CompilationUnit cu = (CompilationUnit) root;
			methodInfo.setLineNumber(cu.getLineNumber(startPos));
			methodInfo.setColumnNumber(cu.getColumnNumber(startPos));
		}
	}

	@SuppressWarnings("unchecked")
	private void processParameters(MethodDeclaration methodDeclaration, MethodInfo methodInfo) {
		// gather the parameter list
		List<SingleVariableDeclaration> typeParameters = methodDeclaration.parameters();
		// The zero-based position counts every declared parameter, handlers included, so the third
		// parameter gets 2.
		int parameterPosition = 0;
		if (typeParameters != null) {
			for (SingleVariableDeclaration typeParameter : typeParameters) {

				ToolsLogger.getLogger().log(Level.FINEST, "gathering info for parameter: " + typeParameter.toString());
				TypeInfo parameterInfo = new TypeInfo();

				nodeProcessor_.processParameter(typeParameter, parameterInfo, methodInfo, parameterPosition);

				parameterInfo.setTypeString(typeParameter.toString());
        methodInfo.addParameterToList(parameterInfo);
				parameterPosition++;
			}

			List<TypeInfo> parameterListWithoutHandlers = methodInfo.getParameterListWithoutHandlers();

			// determine if we have an input bean with generated keys
			if (parameterListWithoutHandlers != null && parameterListWithoutHandlers.size() == 1) {
				if (parameterListWithoutHandlers.get(0).isBeanType()) {
					List<String> generatedKeys = ((BeanInformation) methodInfo.getInputBeanInfo().get(0)).getAutoGeneratedKeys();
					if (generatedKeys != null) {
						methodInfo.setHasAutoGeneratedKeys(true);
					}
				}
			}

			// Any annotated method other than @Select forbids QOC. A @Select method turns QOC on
			// once for each non-handler parameter that is an array of something other than Object
			// or byte, such as int[], or a parameterized Iterable, Iterator, List, derived list or
			// Collection. A @Select with no such parameter leaves the flag as it is.
			Class<?> annotationType = null;
			if (((annotationType = methodInfo.getAnnotationType()) != null) &&
					(Select.class != annotationType)) {
				checkAndSetInfoForQOC(false, methodInfo);
			}
			else if (parameterListWithoutHandlers != null && parameterListWithoutHandlers.size() > 0) {
				for (Iterator<TypeInfo> itr = parameterListWithoutHandlers.iterator(); itr.hasNext();) {
					TypeInfo type = itr.next();
					if (type.isArrayType() && (type.getBaseType().getJavaType() != JavaType.OBJECT && type.getBaseType()
							.getJavaType() != JavaType.SIMPLE_BYTE)) {
						checkAndSetInfoForQOC(true, methodInfo);
					}
					else if (type.isParameterizedType()) {
						JavaType javaType = type.getJavaType();
						if (javaType == JavaType.ITERABLE || javaType == JavaType.ITERATOR || javaType == JavaType.LIST
								|| javaType == JavaType.DERIVEDLIST || javaType == JavaType.COLLECTION) {
							checkAndSetInfoForQOC(true, methodInfo);
						}
					}
				}
			}
		}
	}

	/**
	 * Throws error 10219 when QOC is already on and this method forbids it; otherwise overwrites
	 * the class flag with allowQOC. An earlier false is therefore replaced by a later true without
	 * error.
	 */
	private void checkAndSetInfoForQOC(boolean allowQOC, MethodInfo methodInfo) {

		if (classInfo_.isGenerateForQOC() && !allowQOC) {
			throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_MIX_QOC"),
				null, 10219, null, methodInfo);
		}
		classInfo_.setGenerateForQOC(allowQOC);

	}

	private void processReturnType(MethodDeclaration methodDeclaration, MethodInfo methodInfo) {

		Type returnType = methodDeclaration.getReturnType2();
		ToolsLogger.getLogger().log(Level.FINEST, "gathering info for return type: " + returnType.toString());
		TypeInfo parameterInfo = new TypeInfo();

		// The TypeInfo built here is handed to the NodeProcessor and not used again by this
		// method.
		nodeProcessor_.processReturnType(returnType, parameterInfo, methodInfo, 1);
	}

	@SuppressWarnings("unchecked")
	private void processTypeParameters(MethodDeclaration methodDeclaration, MethodInfo methodInfo) {

		List<TypeParameter> typeParameters = methodDeclaration.typeParameters();

		ToolsLogger.getLogger().log(Level.FINEST, "gathering info for method type parameters: " + typeParameters.toString());

		// Each method-level type parameter is passed on in declaration order.
		for (TypeParameter typeParameter : typeParameters) {
			nodeProcessor_.processTypeParameter(typeParameter, methodInfo);
		}
	}
}
