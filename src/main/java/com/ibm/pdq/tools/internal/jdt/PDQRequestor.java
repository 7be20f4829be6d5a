package com.ibm.pdq.tools.internal.jdt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTRequestor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IBinding;

/**
 * Collects the AST of a single compilation unit and every binding a batch AST request reports.
 */
public class PDQRequestor extends ASTRequestor {

	ICompilationUnit myUnit;
	HashMap<String, IBinding> keysMap;
	CompilationUnit domCompilationUnit;

	
	/**
	 * Constructor for PDQRequestor.
	 * @param unit the compilation unit whose AST is kept
	 */
	public PDQRequestor(ICompilationUnit unit) {
		myUnit= unit;
		keysMap = new HashMap<String, IBinding>();
	}

	public void acceptAST(ICompilationUnit source, CompilationUnit ast) {
		// Compares by reference, so an AST produced for any other unit is dropped.
		if (myUnit == source) 
		{
			// Stays null until the AST for the matching unit arrives.
			domCompilationUnit = ast;
		}
	}

	public void acceptBinding(String bindingKey, IBinding binding) {

		keysMap.put(bindingKey, binding);
	}

	/**
	 * @return Returns the ast node.
	 */
	ASTNode getASTNode() {
		return domCompilationUnit;
	}
	
	/**
	 * @return Returns the IBinding object for the key. Null if key does not exist.
	 */
	IBinding getBindingFor(String key) {
		
		return keysMap.get(key);
	}

	/**
	 * @return Returns the Map of bindings (where key = binding key).
	 */
	Map<String, IBinding> getBindingsMap() {
		
		// Returns the live map, so changes made by the caller alter the contents seen by
		// getBindingFor.
		return keysMap;
	}

}
