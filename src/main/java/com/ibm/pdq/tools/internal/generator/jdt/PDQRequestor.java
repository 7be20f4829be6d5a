/*
 * Receives the results of a JDT AST batch parse. It keeps the AST only for the compilation unit
 * given at construction, and stores every binding it is handed under its key. Callers read the AST
 * and the bindings map after the parse has finished.
 */
package com.ibm.pdq.tools.internal.generator.jdt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTRequestor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IBinding;

/**
 * Collects the AST of one compilation unit and the bindings resolved for
 * requested keys.
 */

public class PDQRequestor extends ASTRequestor {

    HashMap<String, IBinding> keysMap;
    CompilationUnit domCompilationUnit;

    ICompilationUnit myUnit;

    public PDQRequestor(ICompilationUnit unit) {
        this.myUnit = unit;
        keysMap = new HashMap<String, IBinding>();
    }

    @Override
    public void acceptAST(ICompilationUnit source, CompilationUnit ast) {
        // Units are compared by reference. Every other unit in the same batch is ignored, and if
        // none matches, getASTNode returns null.
        if (myUnit == source) {
            domCompilationUnit = ast;
        }
    }

    @Override
    public void acceptBinding(String bindingKey, IBinding binding) {
        keysMap.put(bindingKey, binding);
    }

    ASTNode getASTNode() {
        return domCompilationUnit;
    }

    IBinding getBindingFor(String key) {
        return keysMap.get(key);
    }

    Map<String, IBinding> getBindingsMap() {
        return keysMap;
    }

}
