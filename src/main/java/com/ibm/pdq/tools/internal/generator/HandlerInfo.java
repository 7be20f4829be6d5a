package com.ibm.pdq.tools.internal.generator;

/**
 * A handler that the tooling wants generated in a class of its own instead of inside the
 * implementation class. The tooling names the method (its Java signature) and the kind of handler;
 * the generator fills in the package, the class name (when not given) and the generated code.
 */
public class HandlerInfo {

    /** The kinds of handler that can be generated in a class of their own. */
    public enum HandlerType {
        ROW_HANDLER, RESULT_HANDLER
    }

    /**
     * The signature and handler kind are final, and only the constructor sets them.
     */
    private final String methodSignature_;
    private final HandlerType handlerType_;
    /**
     * The package, class name and generated code start as null and stay null until their setters
     * are called.
     */
    private String javaPackageName_;
    private String handlerClassName_;
    private String generatedHandlerCode_;

    /**
     * @param methodSignature the Java signature of the interface method, as the generator writes it
     * @param handlerType the kind of handler to generate
     */
    public HandlerInfo(String methodSignature, HandlerType handlerType) {
        methodSignature_ = methodSignature;
        handlerType_ = handlerType;
    }

    public String getMethodSignature() {
        return methodSignature_;
    }

    public HandlerType getHandlerType() {
        return handlerType_;
    }

    public String getJavaPackageName() {
        return javaPackageName_;
    }

    public void setJavaPackageName(String javaPackageName) {
        javaPackageName_ = javaPackageName;
    }

    public String getHandlerClassName() {
        return handlerClassName_;
    }

    /**
     * A class name set here is kept, and the generator supplies one only when none is given.
     */
    public void setHandlerClassName(String handlerClassName) {
        handlerClassName_ = handlerClassName;
    }

    public String getGeneratedHandlerCode() {
        return generatedHandlerCode_;
    }

    public void setGeneratedHandlerCode(String generatedHandlerCode) {
        generatedHandlerCode_ = generatedHandlerCode;
    }
}
