/*
 * Builds a syntax tree with resolved bindings for one named type in a Java project and walks it
 * with a ClassVisitor that fills the supplied ClassInfo. processInfo looks up the type and opens
 * its source compilation unit. It then parses the unit while also asking the parser to resolve the
 * fixed binding keys in KEYS, and hands the requestor's bindings map and tree to the visitor. Java
 * model failures are rethrown as GenerationException with no source position.
 */
package com.ibm.pdq.tools.internal.jdt;

import com.ibm.pdq.tools.exception.GenerationException;

import org.eclipse.jdt.core.BindingKey;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;

public class ASTProcessor {
 
    public static final String COM_IBM_PDQ_ANNOTATION_CALL_KEY = BindingKey.createTypeBindingKey("com.ibm.pdq.annotation.Call"); //$NON-NLS-1$
    public static final String COM_IBM_PDQ_ANNOTATION_SELECT_KEY = BindingKey.createTypeBindingKey("com.ibm.pdq.annotation.Select"); //$NON-NLS-1$
    public static final String COM_IBM_PDQ_ANNOTATION_UPDATE_KEY = BindingKey.createTypeBindingKey("com.ibm.pdq.annotation.Update"); //$NON-NLS-1$
    public static final String JAVA_LANG_ITERABLE_KEY=BindingKey.createParameterizedTypeBindingKey("Ljava/lang/Iterable<TK;TV;>;",new String[0]); //$NON-NLS-1$
    public static final String JAVA_UTIL_ITERATOR_KEY=BindingKey.createParameterizedTypeBindingKey("Ljava/util/Iterator<TK;>;",new String[0]); //$NON-NLS-1$
    public static final String JAVA_UTIL_LIST_KEY=BindingKey.createParameterizedTypeBindingKey("Ljava/util/List<TK;TV;>;",new String[0]) ; //$NON-NLS-1$
    public static final String JAVA_UTIL_MAP_KEY=BindingKey.createParameterizedTypeBindingKey("Ljava/util/Map<TK;TV;>;",new String[0]); //$NON-NLS-1$
    public static final String JAVA_UTIL_COLLECTION_KEY=BindingKey.createParameterizedTypeBindingKey("Ljava/util/Collection<TK;TV;>;",new String[0]); //$NON-NLS-1$
    /**
     * Passed to createASTs so that, besides the tree, the requestor is handed a binding for each
     * of these eight keys; the trailing numbers give each key's position in the array.
     */
    public static final String[] KEYS = new String[] {
        COM_IBM_PDQ_ANNOTATION_CALL_KEY,  //0
        COM_IBM_PDQ_ANNOTATION_SELECT_KEY,  //1
        COM_IBM_PDQ_ANNOTATION_UPDATE_KEY,  //2
        JAVA_LANG_ITERABLE_KEY,  //3
        JAVA_UTIL_ITERATOR_KEY,  //4
        JAVA_UTIL_LIST_KEY,  //5
        JAVA_UTIL_MAP_KEY,  //6    
        JAVA_UTIL_COLLECTION_KEY,  //7
 };
    
    /**
  * Process Call, Select and Update data from annotations
     * @throws GenerationException if JavaModelException is caught 
  */
    public void processInfo(String className, IJavaProject javaProject, ClassInfo classInfo) 
 throws GenerationException {
     ASTParser parser = null;
     ICompilationUnit unit = null;
     try {
      IType type = javaProject.findType(className);
      if (type == null) {
       // No node or method info is given, so the exception's line, column, start position and
       // length all stay at -1.
       throw new GenerationException ("Could not load interface  " + className, null, null, null) ;
      }
         parser = ASTParser.newParser(AST.JLS3); 
         parser.setKind(ASTParser.K_COMPILATION_UNIT); 
         // createASTs can only resolve the keys in KEYS when binding resolution is on, and
         // resolution needs a project, which is set on the next line.
         parser.setResolveBindings(true);
         parser.setProject(javaProject);
         unit = type.getCompilationUnit() ;
         // A null unit means the type has no Java source to parse, as with a type found only in a
         // class file.
         if (unit == null) {
          throw new GenerationException ("Could not resolve binding for Compilation unit " + type.toString(), null, null, null) ;
          
         }
         unit.open(null);
        } catch (JavaModelException je) {
         throw new GenerationException(je.getMessage(), je, null, null);
        }
        parser.setSource(unit);
        parser.setProject(unit.getJavaProject ()); 
        parser.setKind(ASTParser.K_COMPILATION_UNIT); 
        PDQRequestor myASTRequestor = new PDQRequestor(unit);
        parser.createASTs(new ICompilationUnit[] { unit }, KEYS, myASTRequestor,
          null ); 
        // Process all the nodes in this AST, handing the bindings
        // created by the requestor to the visitor.
        ClassVisitor classVisitor = new ClassVisitor(classInfo, myASTRequestor.getBindingsMap());
        // The tree is taken from the requestor because createASTs returns nothing and delivers
        // each parsed tree through the requestor instead.
        ASTNode ast = myASTRequestor.getASTNode();
        
        ast.accept(classVisitor) ;
   
    }

}
