/*
 * Holds a generator warning that is never thrown, built from a raw message, location code, product
 * version, optional cause and either a syntax node or method metadata. The constructors work out a
 * source position from the node or the metadata. getMessage puts formatMessage's prefixed text in
 * front of whichever of line, column and method name are known, and builds it only once. The
 * cached text stays valid because nothing changes these fields after construction.
 */
package com.ibm.pdq.runtime.exception;

import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;

public class PureQueryWarning {

    private String rawMessage_;
    private String message_;
    private int exceptionLocation_;
    private String productVersion_;
    private ASTNode node_;
    private MethodInfo methodInfo_;
    private Throwable cause_;
    
    /**
     * -1 means a position is unknown, and getMessage leaves such parts out.
     */
    private static final int intNotSet_ = -1;
    private int lineNumber_ = intNotSet_;  
    private int length_ = intNotSet_;
    private int columnNumber_ = intNotSet_;
    private int startPosition_ = intNotSet_;

    /**
     * Unlike the exception's field, this holds the method name together with its parameter types,
     * and only when no node was given.
     */
    protected String methodName_ = null; 
    protected static final String messageDelimiter_ = ";  ";
    
    
    private static final String productNameAbbreviation_ = "pdq";


    protected PureQueryWarning (String message,
                             int exceptionLocation,
                             String productVersion,
                             ASTNode node,
                             MethodInfo methodInfo)
    {
        // This form records no cause, so getCause returns null.
        this (message, null, exceptionLocation, productVersion, node, methodInfo);
    }
    
    protected PureQueryWarning (String message,
                             Throwable cause, 
                             int exceptionLocation,
                             String productVersion,
                             ASTNode node,
                             MethodInfo methodInfo)
    {
        
        rawMessage_ = message;
        exceptionLocation_ = exceptionLocation;
        productVersion_ = productVersion;
        node_ = node;
        methodInfo_ =  methodInfo;
        cause_ = cause;
        
        // The node takes precedence; with neither a node nor metadata, every position stays -1 and
        // no method name is added.
        if (node_ != null) {
            lineNumber_ = getNodeLineNumber (node_);
            columnNumber_ = getNodeColumnNumber (node_);
            startPosition_ = node_.getStartPosition();
            length_ = node_.getLength();
            methodName_ = null;
        } else if (methodInfo_ != null) {
        	lineNumber_ = methodInfo_.getLineNumber();
        	columnNumber_ = methodInfo_.getColumn();
        	startPosition_ = methodInfo_.getStartPosition();
        	length_ = methodInfo_.getLength();
        	methodName_ = methodInfo_.getMethodNameAndParameterTypesString();
        }
    }
    
    public String getMessage() {
    	if (null == message_) {
        StringBuilder returnMessage = new StringBuilder ();
        returnMessage.append(formatMessage(exceptionLocation_, productVersion_, rawMessage_));
        if (intNotSet_ != lineNumber_) {
            returnMessage.append(";  Line number: " + lineNumber_);
        }
        if (intNotSet_ != columnNumber_) {
            returnMessage.append(";  Column number: " + columnNumber_);
        }
        
        if ( null != methodName_ && 0 < methodName_.length()) {
            returnMessage.append(";  Method name: " + methodName_);
        }

		message_ =  returnMessage.toString();
    }
    
    return message_;
    }

	public int getLineNumber() {
		return lineNumber_;
	}

	public int getColumnNumber() {
		return columnNumber_;
	}

	public int getStartPosition() {
		return startPosition_;
	}

	public int getLength() {
		return length_;
	}

	public Throwable getCause() {
		return cause_;
	}

	protected static String formatMessage(int exceptionLocation, String productVersion,
            String rawMessage) {
        StringBuilder returnMessage = new StringBuilder ();
        
        if (null == returnMessage) {
            returnMessage = new StringBuilder ();
        }
        else if (0 < returnMessage.length()) {
            returnMessage.append("\n");
        }
        
        // The prefix is the product abbreviation, the location code and the version, each in
        // brackets, then one space. A null version prints as "null", and a null raw message leaves
        // only the prefix.
        returnMessage.append("["+productNameAbbreviation_+"]");
        returnMessage.append( "[" + exceptionLocation + "]");
        returnMessage.append("[" + productVersion + "]");
        // Put a space between the prefix and the actual message
        returnMessage.append(" ");
        if (null != rawMessage) { 
            returnMessage.append(rawMessage);
        }
        return returnMessage.toString();
    }    
    
    private int getNodeLineNumber(ASTNode node) {
        // The line and column are looked up through the root compilation unit from the node's
        // start offset; any other root gives -1, the unset marker.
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
