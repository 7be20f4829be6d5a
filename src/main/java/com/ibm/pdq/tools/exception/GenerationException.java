package com.ibm.pdq.tools.exception;

import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;

/**
 * Thrown when code generation fails; carries the source position of the failure if known.
 */
public class GenerationException extends RuntimeException 
{

 /**
  * All four position fields stay at -1 when neither a node nor a MethodInfo was given, so -1 means
  * "position unknown".
  */
 private int lineNumber_ = -1;
 private int length_ = -1;
 private int columnNumber_ = -1;
 private int startPosition_ = -1;

 /**
  * @return the lineNumber
  */
 public int getLineNumber() {
  return this.lineNumber_;
 }

 /**
  * @param lineNumber the lineNumber to set
  */
 public void setLineNumber(int lineNumber) {
  this.lineNumber_ = lineNumber;
 }

 /**
  * @return the columnNumber
  */
 public int getColumnNumber() {
  return this.columnNumber_;
 }

 /**
  * @param columnNumber the columnNumber to set
  */
 public void setColumnNumber(int columnNumber) {
  this.columnNumber_ = columnNumber;
 }

 /**
  * @return the startPosition
  */
 public int getStartPosition() {
  return this.startPosition_;
 }

 /**
  * @param startPosition the startPosition to set
  */
 public void setStartPosition(int startPosition) {
  this.startPosition_ = startPosition;
 }

 /**
  * @return the length
  */
 public int getLength() {
  return this.length_;
 }

 /**
  * @param length the length to set
  */
 public void setLength(int length) {
  this.length_ = length;
 }

 private static final long serialVersionUID = 750771676962397920L ;
 
 /**
    * @param message Exception message
    * @param cause Exception Throwable instance
    * @param node AST node the position is taken from, may be null
    * @param methodInfo method the position is taken from when node is null, may be null
    */
 public GenerationException (String message, Throwable cause, ASTNode node, MethodInfo methodInfo) {
  // The node wins over methodInfo; methodInfo is consulted only when node is null.
  super (message, cause) ;
  if (node != null) {
   this.lineNumber_ = getNodeLineNumber(node) ;
   this.columnNumber_ = getNodeColumnNumber(node) ;
   this.startPosition_ = node.getStartPosition() ;
   this.length_ = node.getLength() ;
  }
  else if (methodInfo != null) {
   this.lineNumber_ = methodInfo.getLineNumber() ;
   this.columnNumber_ = methodInfo.getColumn() ;
   this.startPosition_ = methodInfo.getStartPosition() ;
   this.length_ = methodInfo.getLength() ;
  }
 }
 
 /**
  * Returns -1 when the node is not attached to a CompilationUnit, since only a CompilationUnit can
  * map offsets to lines.
  */
 private int getNodeLineNumber (ASTNode node) {
  ASTNode root = node.getRoot () ;
  if ((root != null) && (root.getNodeType() == ASTNode.COMPILATION_UNIT)) {
   CompilationUnit cu = (CompilationUnit) root;
   return cu.getLineNumber(node.getStartPosition()) ;
  }
  return -1 ;
 }
 
 /**
  * Same rule as the line number: -1 unless the node's root is a CompilationUnit.
  */
 private int getNodeColumnNumber (ASTNode node) {
  ASTNode root = node.getRoot () ;
  if ((root != null) && (root.getNodeType() == ASTNode.COMPILATION_UNIT)) {
   CompilationUnit cu = (CompilationUnit) root;
   return cu.getColumnNumber(node.getStartPosition()) ;
  }
  return -1 ;
 }
 
}
