/*
 * Walks a JDT syntax tree and records the package name, imports and interface declaration into the
 * shared ClassInfo that the code generator later reads. A type declaration whose binding cannot be
 * resolved, or that is not an interface, stops generation with a GenerationException. Each
 * interface's methods are handled by a nested MethodVisitor that shares the same ClassInfo and
 * bindings map.
 */
package com.ibm.pdq.tools.internal.jdt;

import com.ibm.pdq.tools.exception.GenerationException;

import java.util.Map;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Jdt {@link ASTVisitor} responsible for traversing the AST.
 * 
 */
public class ClassVisitor extends ASTVisitor
{

    private ClassInfo classInfo_;
    private NodeProcessor nodeProcessor_;
    private Map<String, IBinding> bindingsMap_;

    /**
     * Constructor
     * 
     * @param dzClassInfo - {@link ClassInfo}
     * @param bindingsMap - map of all the bindings/mappings.
     */
    public ClassVisitor(ClassInfo dzClassInfo, Map<String, IBinding> bindingsMap)
    {
        this.classInfo_ = dzClassInfo;
        // Only the exact string "true" selects the MDM processor; a missing or different value
        // falls back to the plain NodeProcessor.
        if ("true".equals(dzClassInfo.generationProperties_.getProperty("allowMDMBeanRules"))) {
            this.nodeProcessor_ = new NodeProcessorForMDM(bindingsMap, this.classInfo_);
        } else {
            this.nodeProcessor_ = new NodeProcessor(bindingsMap, this.classInfo_);
        }
        this.bindingsMap_ = bindingsMap;
    }

    /**
     * Visitor method for import relates nodes.
     */
    @Override
    public boolean visit(ImportDeclaration node)
    {
        // The import text is rebuilt as it would be written, so a static on-demand import of a.B
        // becomes "static a.B.*".
        String importName = node.getName().getFullyQualifiedName();
        if (node.isOnDemand()) {
            importName = importName + ".*";
        }
        if (node.isStatic()) {
            importName = "static " + importName;
        }
        classInfo_.addImportDeclaration(importName);
        return true;
    }

    /**
     * Visitor method for package related nodes.
     */
    @Override
    public boolean visit(PackageDeclaration node)
    {
        classInfo_.setPackageName(node.getName().getFullyQualifiedName());
        return true;
    }

    /**
     * Visitor method for type declarations.
     * 
     * @throws GenerationException - when the binding cannot be resolved or the type is not an interface.
     */
    @Override
    public boolean visit(TypeDeclaration node)
    {
        ITypeBinding binding = node.resolveBinding();
        if (binding == null) {
            throw new GenerationException("Could not resolve binding for node " + node.toString(), null, node, null);
        }
        // The interface flag is stored before the check so ClassInfo reflects the visited type
        // even when generation fails.
        classInfo_.setInterface(node.isInterface());
        if (!classInfo_.isInterface()) {
            throw new GenerationException("Artifact " + classInfo_.getTypeName() + " is not an interface. ", null,
                                          node, null);
        }
        classInfo_.setTypeName(node.getName().getFullyQualifiedName());
        MethodVisitor methodVisitor = new MethodVisitor(classInfo_, bindingsMap_);
        node.accept(methodVisitor);
        // Modifiers are turned into text by whichever processor the constructor chose.
        classInfo_.setModifier(nodeProcessor_.getModifierAsString(node.modifiers()));
        return true;
    }
}
