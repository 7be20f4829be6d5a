/*
 * Carries the source position of a failure found while generating code, and keeps that method's
 * SQL text. The position comes from a parsed syntax node or, when there is none, from method
 * metadata. The constructor fills the position fields once, and the setters let callers adjust
 * them later. getLocationInformation rebuilds its text from whichever of line, column and method
 * name are set on each call, so setter changes show up in the next result.
 */
package com.ibm.pdq.runtime.exception;

import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;

public class GenerationException extends DataRuntimeException {
   
    private static final long serialVersionUID = 750771676962397920L;
    /**
     * -1 marks a position field as unknown, and the node helpers also return -1, so an unresolved
     * line or column reads as unset.
     */
    private static final int intNotSet_ = -1;
    private int lineNumber_ = intNotSet_;  
    private int length_ = intNotSet_;
    private int columnNumber_ = intNotSet_;
    private int startPosition_ = intNotSet_;

    /**
     * Filled only from method metadata: when a node is given it stays null, so the location text
     * has no method name.
     */
    protected String methodName_ = null; 
    
    protected GenerationException (String message,
                                   Throwable cause, 
                                   int exceptionLocation,
                                   String productVersion,
                                   ASTNode node,
                                   MethodInfo methodInfo)
    {
        super(message, cause, exceptionLocation, productVersion);
        // A node wins over the metadata for the position; if both are null, all four position
        // fields keep -1.
        if (node != null) {
            lineNumber_ = getNodeLineNumber (node);
            columnNumber_ = getNodeColumnNumber (node);
            startPosition_ = node.getStartPosition();
            length_ = node.getLength();
            methodName_ = null;
        } else if (methodInfo != null) {
            lineNumber_ = methodInfo.getLineNumber();
            columnNumber_ = methodInfo.getColumn();
            startPosition_ = methodInfo.getStartPosition();
            length_ = methodInfo.getLength();
            methodName_ = methodInfo.getMethodName();
        }
        // The SQL comes from the metadata even when a node supplied the position.
        sqlStmt_ = (null != methodInfo) ? methodInfo.getSql() : null;
    }

    /** The SQL of the method that the generator failed on (null when not known). */
    private String sqlStmt_;

    public String getSqlStmt() {
        return sqlStmt_;
    }

    @Override
    protected String getLocationInformation() {
        StringBuffer returnMessage = new StringBuffer();
        if (intNotSet_ != lineNumber_) {
            returnMessage.append("Line number: " + lineNumber_);
        }
        if (intNotSet_ != columnNumber_) {
            if (0 < returnMessage.length()) {
                returnMessage.append (";  ");
            }            
            returnMessage.append("Column number: " + columnNumber_);
        }
        
        if ( null != methodName_ && 0 < methodName_.length()) {
            if (0 < returnMessage.length()) {
                returnMessage.append (";  ");
            }
            returnMessage.append("Method name: " + methodName_);
        }

        return returnMessage.toString();
    }
    
    public int getLineNumber ( ) {
        return lineNumber_;
    }

    public void setLineNumber (int lineNumber) {
        this.lineNumber_ = lineNumber;
    }
    
    public int getColumnNumber ( ) {
        return columnNumber_;
    }

    public void setColumnNumber (int columnNumber) {
        this.columnNumber_ = columnNumber;
    }
    
    public int getStartPosition ( ) {
        return startPosition_;
    }

    public void setStartPosition (int startPosition) {
        this.startPosition_ = startPosition;
    }
    
    public int getLength ( ) {
        return length_;
    }

    public void setLength (int length) {
        this.length_ = length;
    }
    
    private int getNodeLineNumber(ASTNode node) {
        // The line is found by mapping the node's start offset through its root compilation unit;
        // a node under any other root gives -1.
        ASTNode root = node.getRoot();
        
        if (root != null && root.getNodeType() == ASTNode.COMPILATION_UNIT) {
            CompilationUnit cu = (CompilationUnit) root;
            return cu.getLineNumber(node.getStartPosition());
        }
        
        return -1;
    }
    
    private int getNodeColumnNumber(ASTNode node) {
        ASTNode root = node.getRoot();
        
        if (root != null && root.getNodeType() == ASTNode.COMPILATION_UNIT) {
            CompilationUnit cu = (CompilationUnit) root;
            return cu.getColumnNumber(node.getStartPosition());
        }
        
        return -1;
    }
    
}
