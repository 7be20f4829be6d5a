/*
 * Holds descriptive data about one type as plain get/set properties that callers fill in, with no
 * checks on what is set. Only two values are derived. The fully qualified name is built lazily
 * from the package and type names and then cached. The qualified name can also be returned with
 * java.lang. prefixes removed. Type arguments are held as a nested list of further TypeInfo
 * objects, which toString prints recursively beneath this object's own fields.
 */
package com.ibm.pdq.tools.internal.jdt;

import com.ibm.pdq.runtime.statement.JavaType;

import java.util.List;

public class TypeInfo {
    
    /**
     * Set by setName and printed by toString; it is separate from typeName_, which alone feeds
     * getFullyQualifiedName.
     */
    private String name_;
    private String typeName_;
    private boolean isPrimitiveOrWrapper_;  /* primitive type or the wrapper class // eg int or 'Integer' Class */
    private boolean isSimpleType_;
    private boolean isArrayType_;
    private boolean isBeanType_;
    private boolean isParameterizedType_;
    private boolean isVarargs_;
    /**
     * Joined with typeName_ in getFullyQualifiedName; a null or empty value makes the qualified
     * name just the type name.
     */
    private String packageName_;
    /**
     * Nested TypeInfo entries printed recursively by toString, where null means none are printed;
     * the setter stores the given list reference as is.
     */
    private List<TypeInfo> parameterizedType_;
    private String typeString_;
    private JavaType javaType_;
    /**
     * Another TypeInfo linked by the caller; it is only stored and returned here.
     */
    private TypeInfo baseType_;
    /**
     * Cache for getFullyQualifiedName; it stays null until a non-null result is built, and no
     * setter resets it.
     */
    private String fullyQualifiedName = null;
    private String qualifiedName_;

    /**
     * Example: package "java.util" with type name "List" gives "java.util.List", while a null or
     * empty package gives "List" alone. A null type name leaves the cache null, so the next call
     * computes it again. Once the result is non-null, later setPackageName or setTypeName calls no
     * longer change it.
     */
    public String getFullyQualifiedName() {
        if (null == fullyQualifiedName) {
            if (null != packageName_ && null != typeName_ && !packageName_.equals("") && !typeName_.equals("")) {
                fullyQualifiedName = packageName_ + "." + typeName_;
            } else {
                fullyQualifiedName = typeName_;
            }
        }
        return fullyQualifiedName;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name_;
    }

    /**
     * @return the parameterizedType
     */
    public List<TypeInfo> getParameterizedType() {
        return parameterizedType_;
    }

    /**
     * @return the typeName
     */
    public String getTypeName() {
        return typeName_;
    }

    /**
     * @return the isArrayType
     */
    public boolean isArrayType() {
        return isArrayType_;
    }

    /**
     * @return the isBeanType
     */
    public boolean isBeanType() {
        return isBeanType_;
    }

    /**
     * @return the isParameterizedType
     */
    public boolean isParameterizedType() {
        return isParameterizedType_;
    }

    /**
     * @return the isPrimitiveOrWrapper
     */
    public boolean isPrimitiveOrWrapper() {
        return isPrimitiveOrWrapper_;
    }

    /**
     * @return the isSimpleType
     */
    public boolean isSimpleType() {
        return isSimpleType_;
    }

    /**
     * 
     * @return true, if the type is a varargs, else false
     */
    public boolean isVarargs() {
    	return this.isVarargs_;
    }

    /**
     * @param isArrayType the isArrayType to set
     */
    public void setArrayType(boolean isArrayType) {
        isArrayType_ = isArrayType;
    }

    /**
     * @param isBeanType the isBeanType to set
     */
    public void setBeanType(boolean isBeanType) {
        isBeanType_ = isBeanType;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        name_ = name;
    }

    /**
     * @param isParameterizedType the isParameterizedType to set
     */
    public void setParameterizedType(boolean isParameterizedType) {
        isParameterizedType_ = isParameterizedType;
    }

    /**
     * @param parameterizedType the parameterizedType to set
     */
    public void setParameterizedType(List<TypeInfo> parameterizedType) {
        parameterizedType_ = parameterizedType;
    }

    /**
     * @param isPrimitiveOrWrapper the isPrimitiveOrWrapper to set
     */
    public void setPrimitiveOrWrapper(boolean isPrimitiveOrWrapper) {
        isPrimitiveOrWrapper_ = isPrimitiveOrWrapper;
    }

    /**
     * @param isSimpleType the isSimpleType to set
     */
    public void setSimpleType(boolean isSimpleType) {
        isSimpleType_ = isSimpleType;
    }

    /**
     * @param typeName the typeName to set
     */
    public void setTypeName(String typeName) {
        typeName_ = typeName;
    }
    
    /**
     * 
     * @param isVarargs the isVarargs to set
     */
    public void setVarargs(boolean isVarargs) {
    	this.isVarargs_ = isVarargs;
    }   
    /**
     * Builds a tab-indented dump of the names and flags, then appends each type argument's own
     * dump on new lines, so nested generics print recursively. The type string, base type and
     * qualified names are not included.
     */
    @Override 
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("\t\t\tNAME") ;
        stringBuffer.append(" " + this.name_ + ",");
        stringBuffer.append(" TYPE NAME") ;
        stringBuffer.append(" " + this.typeName_ + ",");
        stringBuffer.append(" PACAKGE NAME") ;
        stringBuffer.append(" " + this.packageName_ + ",");
        stringBuffer.append("  IS PRIMITIVE OR WRAPPER") ;
        stringBuffer.append(" " + this.isPrimitiveOrWrapper_ + ",");
        stringBuffer.append("  IS SIMPLETYPE") ;
        stringBuffer.append(" " + this.isSimpleType_ + ",");
        stringBuffer.append("  IS ARRAYTYPE") ;
        stringBuffer.append(" " + this.isArrayType_ + ",");
        stringBuffer.append("  IS BEAN TYPE ") ;
        stringBuffer.append(" " +  this.isBeanType_+ ",");
        stringBuffer.append(" JAVA TYPE ") ;
        stringBuffer.append(" " +  this.javaType_+ ",");
        stringBuffer.append("  IS VARARGS ") ;
        stringBuffer.append(" " +  this.isVarargs_+ ",");
        stringBuffer.append("  IS PARAMETERIZED TYPE ") ;
        stringBuffer.append(" " +  this.isParameterizedType_+ ",");
        if (this.parameterizedType_!= null) {
            stringBuffer.append("\n\t\t\tPARAMETERIZED TYPE \n") ;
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
    public String getTypeString() {
        return typeString_;
    }
    public void setTypeString(String typeString) {
        this.typeString_ = typeString;
    }
    public JavaType getJavaType() {
        return javaType_;
    }
    public void setJavaType(JavaType javaType) {
        this.javaType_ = javaType;
    }
    public TypeInfo getBaseType()
    {
        return baseType_;
    }
    public void setBaseType(TypeInfo baseType)
    {
        this.baseType_ = baseType;
    }
    public String getQualifiedName() {
        return qualifiedName_;
    }
    /**
     * Removes every "java.lang." occurrence through replaceAll, e.g.
     * "java.util.List<java.lang.Integer>" becomes "java.util.List<Integer>". The qualified name
     * must be set first, since a null value throws NullPointerException here.
     */
    public String getQualifiedNameWithoutJavaLang() {
        return qualifiedName_.replaceAll("java.lang.", "");
    }
    public void setQualifiedName(String qualifiedName) {
        this.qualifiedName_ = qualifiedName;
    }
}
