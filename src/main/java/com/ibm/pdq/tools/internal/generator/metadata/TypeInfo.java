/*
 * Holds the metadata for one Java type used by the generator. Callers fill it through setters
 * (names, package, classification flags, the JavaType, a base type and a list of type arguments)
 * and read it back through getters. The fully qualified name is built lazily from the package and
 * type name and cached on the first request, so both must be set before that call. Type arguments
 * are themselves TypeInfo objects, which forms a tree that toString walks recursively. Two helpers
 * derive strings from the qualified name, and it must be set before either is called.
 */
package com.ibm.pdq.tools.internal.generator.metadata;

import com.ibm.pdq.runtime.statement.JavaType;

import java.util.List;

public class TypeInfo {

    private String name_;
    private String typeName_;
    private boolean isPrimitiveOrWrapper_;
    private boolean isSimpleType_;
    private boolean isArrayType_;
    private boolean isBeanType_;
    private boolean isParameterizedType_;
    private boolean isVarargs_;
    private String packageName_;
    private List<TypeInfo> parameterizedType_;
    private String typeString_;
    private JavaType javaType_;
    private TypeInfo baseType_;
    /**
     * Cache for getFullyQualifiedName. It stays null until the first call, and once it is
     * non-null, later changes to the package or type name are not reflected.
     */
    private String fullyQualifiedName = null;
    private String qualifiedName_;

    public String getFullyQualifiedName() {
        if (null == fullyQualifiedName) {
            // The parts are joined only when both are non-null and non-empty: package "java.util"
            // and type "List" give "java.util.List", while an empty or null package yields just
            // the type name, e.g. "int". A null type name leaves the cache null, so the next call
            // recomputes it.
            if (null != packageName_ && null != typeName_ && !packageName_.equals("") && !typeName_.equals(""))
                fullyQualifiedName = packageName_ + "." + typeName_;
            else
                fullyQualifiedName = typeName_;
        }
        return fullyQualifiedName;
    }

    public String getTypeString() {
        return typeString_;
    }

    public String getName() {
        return name_;
    }

    public List<TypeInfo> getParameterizedType() {
        return parameterizedType_;
    }

    public String getTypeName() {
        return typeName_;
    }

    public boolean isArrayType() {
        return isArrayType_;
    }

    public boolean isBeanType() {
        return isBeanType_;
    }

    public boolean isParameterizedType() {
        return isParameterizedType_;
    }

    public boolean isPrimitiveOrWrapper() {
        return isPrimitiveOrWrapper_;
    }

    public boolean isSimpleType() {
        return isSimpleType_;
    }

    public boolean isVarargs() {
        return isVarargs_;
    }

    public void setArrayType(boolean isArrayType) {
        isArrayType_ = isArrayType;
    }

    public void setBeanType(boolean isBeanType) {
        isBeanType_ = isBeanType;
    }

    public void setName(String name) {
        name_ = name;
    }

    /**
     * The boolean flag and the list of type arguments (next overload) are stored separately, and
     * setting one does not change the other.
     */
    public void setParameterizedType(boolean isParameterizedType) {
        isParameterizedType_ = isParameterizedType;
    }

    public void setParameterizedType(List<TypeInfo> parameterizedType) {
        parameterizedType_ = parameterizedType;
    }

    public void setPrimitiveOrWrapper(boolean isPrimitiveOrWrapper) {
        isPrimitiveOrWrapper_ = isPrimitiveOrWrapper;
    }

    /** true for a Java primitive (int, not Integer), whose value can't be null */
    private boolean isPrimitive_;

    public boolean isPrimitive() {
        return isPrimitive_;
    }

    public void setPrimitive(boolean isPrimitive) {
        isPrimitive_ = isPrimitive;
    }

    public void setSimpleType(boolean isSimpleType) {
        isSimpleType_ = isSimpleType;
    }

    public void setTypeName(String typeName) {
        typeName_ = typeName;
    }

    public void setVarargs(boolean isVarargs) {
        isVarargs_ = isVarargs;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("\t\t\tNAME");
        stringBuffer.append(" " + name_ + ",");
        stringBuffer.append(" TYPE NAME");
        stringBuffer.append(" " + typeName_ + ",");
        stringBuffer.append(" PACAKGE NAME");
        stringBuffer.append(" " + packageName_ + ",");
        stringBuffer.append("  IS PRIMITIVE OR WRAPPER");
        stringBuffer.append(" " + isPrimitiveOrWrapper_ + ",");
        stringBuffer.append("  IS SIMPLETYPE");
        stringBuffer.append(" " + isSimpleType_ + ",");
        stringBuffer.append("  IS ARRAYTYPE");
        stringBuffer.append(" " + isArrayType_ + ",");
        stringBuffer.append("  IS BEAN TYPE ");
        stringBuffer.append(" " + isBeanType_ + ",");
        stringBuffer.append(" JAVA TYPE ");
        stringBuffer.append(" " + javaType_ + ",");
        stringBuffer.append("  IS VARARGS ");
        stringBuffer.append(" " + isVarargs_ + ",");
        stringBuffer.append("  IS PARAMETERIZED TYPE ");
        stringBuffer.append(" " + isParameterizedType_ + ",");
        // Nested type arguments are printed whenever the list is non-null, whatever the
        // parameterized flag says, and each one recurses into its own arguments.
        if (parameterizedType_ != null) {
            stringBuffer.append("\n\t\t\tPARAMETERIZED TYPE \n");
            for (TypeInfo type : parameterizedType_) {
                stringBuffer.append("\n " + type.toString());
            }
        }
        return stringBuffer.toString();
    }

    public String getPackageName() {
        return packageName_;
    }

    public void setPackageName(String packageName) {
        this.packageName_ = packageName;
    }

    public void setTypeString(String typeString) {
        this.typeString_ = typeString;
    }

    public JavaType getJavaType() {

        return javaType_;
    }

    public void setJavaType(JavaType javaType) {
        javaType_ = javaType;
    }

    public TypeInfo getBaseType() {
        return baseType_;
    }

    public void setBaseType(TypeInfo baseType) {
        this.baseType_ = baseType;
    }

    public String getQualifiedName() {
        return qualifiedName_;
    }

    public String getQualifiedNameWithoutJavaLang() {
        // replaceAll treats its first argument as a regular expression. For
        // "java.util.List<java.lang.String>" the result is "java.util.List<String>". Throws
        // NullPointerException if no qualified name was set.
        return qualifiedName_.replaceAll("java.lang.", "");
    }

    public void setQualifiedName(String qualifiedName) {
        this.qualifiedName_ = qualifiedName;
    }

    /**
     * @return The base name of the type from the qualified name without generics
     * (which are removed)
     * Examples: java.lang.String -> java.lang.String
     * java.util.List<java.lang.String> -> java.util.List
     * java.util.List<java.lang.String[]> -> java.util.List
     */
    public String getTypeNameToImport() {
        String name = getQualifiedName();
        // Cuts at the first '<', so the outer type's name is kept and all nested arguments are
        // dropped with the generics. A name without '<' is returned unchanged, and a missing
        // qualified name throws NullPointerException here.
        int indexOfLessThen = name.indexOf('<');
        if (indexOfLessThen > -1) {
            return name.substring(0, indexOfLessThen);
        } else {
            return name;
        }
    }
}
