/*
 * Holds what is known about one bean property: its case-sensitive name, the backing field name,
 * the getter and setter names, the type information and whether the property is derived. Every
 * field starts as null or false and changes only through its setter, which stores the value
 * without checks against the other fields.
 */
package com.ibm.pdq.tools.internal.jdt;

/**
 * This class stores 
 * the associated method names or field 
 * names (such as Xxx -> (getXxx and setXxx) or XxxYyyy ->(getXxxYyyy and  setXxxYyyy) 
 * the class returned for this property 
 * the case sensitive version of this property
 */
public class BeanPropertyInformation {
             
    private String caseSensitivePropertyName_; 
    
    private String field_;
    private String readMethod_;
    private String writeMethod_;
    private TypeInfo propertyTypeInfo_;
    private boolean isDerivedProperty_;
    
    public String getField() {
        return field_;
    }
    public void setField(String field) {
        field_ = field;
    }
    public String getReadMethod() {
        return readMethod_;
    }
    public void setReadMethod(String readMethod) {
        readMethod_ = readMethod;
    }
    public String getWriteMethod() {
        return writeMethod_;
    }
    public void setWriteMethod(String writeMethod) {
        writeMethod_ = writeMethod;
    }
    public TypeInfo getPropertyTypeInfo() {
        return propertyTypeInfo_;
    }
    public void setPropertyTypeInfo(TypeInfo fieldOrMethodType) {
        propertyTypeInfo_ = fieldOrMethodType;
    }
    public String getCaseSensitivePropertyName(){
     return caseSensitivePropertyName_;
    }
    public void setCaseSensitivePropertyName(String caseSensitivePropertyName){
     caseSensitivePropertyName_ = caseSensitivePropertyName;
    }
    /**
     * Exact, case-sensitive comparison: with the name set to "XxxYyyy", "XxxYyyy" matches but
     * "xxxYyyy" does not; calling this before the name is set throws NullPointerException.
     */
    public boolean caseSensitivePropertyMatch(String inputProperty){
     return caseSensitivePropertyName_.equals(inputProperty);
    }
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("caseSensitivePropertyName="+ caseSensitivePropertyName_);           //$NON-NLS-1$
		builder.append(":  fieldName="+ field_);   //$NON-NLS-1$
		builder.append(":  readMethod=" + readMethod_);  //$NON-NLS-1$
		builder.append(":  writeMethod=" + writeMethod_);  //$NON-NLS-1$
		// The type info starts on a new line and the text ends with a newline, so several entries
		// printed one after another each begin on a fresh line.
		builder.append("\n:  propertyTypeInfo="+ propertyTypeInfo_);   //$NON-NLS-1$
		builder.append("\n");   //$NON-NLS-1$
		
		return builder.toString();
	}
	public boolean isDerivedProperty() {
		return isDerivedProperty_;
	}
	public void setDerivedProperty(boolean isDerivedProperty) {
		isDerivedProperty_ = isDerivedProperty;
	}
}
