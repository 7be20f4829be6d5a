/*
 * Walks one parsed compilation unit and copies its package name, each import and its top-level
 * interface facts into the shared ClassInfo. The NodeProcessor is chosen once, in the constructor,
 * and shared with the MethodVisitor that each type declaration starts, so both apply the same bean
 * rules. A type declaration is checked in a fixed order: its binding must resolve, it must not
 * declare type parameters, and it must be an interface. Only after those checks are its methods
 * processed and its modifiers recorded.
 */
package com.ibm.pdq.tools.internal.generator.jdt;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.generator.metadata.ClassInfo;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeParameter;

public class ClassVisitor extends ASTVisitor {

	private ClassInfo classInfo_;
	private Map<String, IBinding> bindingsMap_;
	private NodeProcessor nodeProcessor_;

	public ClassVisitor(ClassInfo classInfo, Map<String, IBinding> bindingsMap) {

		classInfo_ = classInfo;

		//check if the MDMbeanRules option is set
		if (classInfo.getArtifactOptionsSet().getOptionValueBoolean(PossibleArgs.ALLOW_MDM_BEAN_RULES)) {
			// When the ALLOW_MDM_BEAN_RULES option is true, the MDM variant of NodeProcessor
			// handles every node this visitor and its MethodVisitor pass on; otherwise the plain
			// NodeProcessor does.
			nodeProcessor_ = new NodeProcessorForMDM(bindingsMap, classInfo_);
		}
		else {
			nodeProcessor_ = new NodeProcessor(bindingsMap, classInfo_);
		}

		bindingsMap_ = bindingsMap;
	}


	/*
	 * Process the import definition. Note that if it is import on the form .*, the name fully qualified name should end with .*
	 *
	 * (non-Javadoc)
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ImportDeclaration)
	 */
	@Override
	public boolean visit(ImportDeclaration node) {
		String fullyQualifiedName = null;

		if (node.isOnDemand()) {
			// The static prefix and the wildcard are kept in the stored text, so import static
			// java.lang.Math.* is recorded as "static java.lang.Math.*", and import java.util.List
			// as "java.util.List".
			fullyQualifiedName = (node.isStatic() ? "static " : "") + node.getName().getFullyQualifiedName() + ".*";
			classInfo_.addImportDeclaration(fullyQualifiedName);
		}
		else {
			fullyQualifiedName = (node.isStatic() ? "static " : "") + node.getName().getFullyQualifiedName();
			classInfo_.addImportDeclaration(fullyQualifiedName);
		}
		return true;
	}

	/*
	 * Visit the package declaration and set the classinfo
	 * (non-Javadoc)
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit
	 * (org.eclipse.jdt.core.dom.PackageDeclaration)
	 */
	@Override
	public boolean visit(PackageDeclaration node) {
		classInfo_.setPackageName(node.getName().getFullyQualifiedName());
		return true;
	}

	/**
	 * Visit the type declaration, ensure it is an interface and set the class
	 * info accordingly.
	 *
	 * (non-Javadoc)
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit
	 * (org.eclipse.jdt.core.dom.TypeDeclaration)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean visit(TypeDeclaration node) {

		ToolsLogger.getLogger().log(Level.FINEST, "gathering info for: " + node.toString());

		ITypeBinding binding = node.resolveBinding();

		// Without a resolved binding the declaration cannot be analysed, so generation stops with
		// error 10228.
		if (binding == null) {
			throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_RESOLVE_NODE", node
				.toString()), null, 10228, node, null);
		}

		// The interface flag must be stored before the check further down, because that check
		// reads it back from classInfo_; a generic class fails on the type-parameter check first.
		classInfo_.setInterface(node.isInterface());
		classInfo_.setTypeName(node.getName().getFullyQualifiedName());

		List<TypeParameter> typeParameters = node.typeParameters();
		if (typeParameters != null && typeParameters.size() > 0) {
			throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("MSG_ERR_GENERIC_INTERFACE"), null,
				10393, node, null);
		}

		if (!classInfo_.isInterface()) {
			throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_NOT_INTERFACE", classInfo_.getTypeName()),
				null, 10229, node, null);
		}

		// now, process the methods of the interface
		MethodVisitor methodVisitor = new MethodVisitor(classInfo_, bindingsMap_, nodeProcessor_);
		// Every method declaration under this type is visited here, before the type's modifiers
		// are stored.
		node.accept(methodVisitor);

		classInfo_.setModifier(nodeProcessor_.getModifierAsString(node.modifiers()));
		return true;
	}
}
