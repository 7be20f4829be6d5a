package com.ibm.pdq.tools.internal.generator.jdt;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.JavaType;
import com.ibm.pdq.tools.internal.generator.metadata.BeanInformation;
import com.ibm.pdq.tools.internal.generator.metadata.BeanPropertyInformation;
import com.ibm.pdq.tools.internal.generator.metadata.ClassInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo;
import com.ibm.pdq.tools.internal.generator.metadata.TypeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMemberValuePairBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;

/**
 *  
 * Node Processor class for processing MDM statements.
 * Has additional methods for extracting bean information
 * based on the annotations found on the bean classes.
 *
 */
public class NodeProcessorForMDM extends NodeProcessor
{
    /**
     * Constructor used to pass the map of interesting bindings
     *
     * @param bindingsMap Map of interesting bindings that are needed by the node processor class to detect selects
     * @param classInfo information on the class being processed
     */
    public NodeProcessorForMDM(Map<String, IBinding> bindingsMap, ClassInfo classInfo)
    {
        // The bindings map is read later to recognise the select, update and call annotation types
        // by subtype compatibility, so it must hold type bindings under those keys.
        super(bindingsMap, classInfo);
    }

    
    /**
     * Process a parameter 
     * 
     * @param parameter
     * @param typeInfo structure to returned filled with information on the type of the parameter
     * @param methodInfo structure containing methods parameter
     * @param parameterPosition position of the parameter
     */
    @Override
    public void processParameter(SingleVariableDeclaration parameter, TypeInfo typeInfo, MethodInfo methodInfo, int parameterPosition)
    {
        typeInfo.setName(parameter.getName().getFullyQualifiedName());
        typeInfo.setVarargs(parameter.isVarargs());
        processType(parameter.getType(),  typeInfo, methodInfo,  parameterPosition, true);
        setBaseType(typeInfo, methodInfo);
    }
    
    /**
     * 
     * @param returnType
     * @param typeInfo
     * @param methodInfo
     */
    @Override
    public void processReturnType(Type returnType, TypeInfo typeInfo, MethodInfo methodInfo, int parameterPosition)
    {
    	// Position 1 and false are passed so the return type is handled as an output bean, not
    	// tied to any parameter position.
    	processType(returnType, typeInfo, methodInfo, 1, false);
		// The type string is taken from the source text, so it keeps type arguments as written,
		// e.g. List<Foo>.
		typeInfo.setTypeString(returnType.toString());
		methodInfo.setReturnType(typeInfo);
        setBaseType(typeInfo, methodInfo);
    }
    
    /**
     * Method called to process modifiers 
     * 
     * @param astNodeList list of modifier ASTNodes
     * @return  string with modifiers in it
     */
    @Override
    String getModifierAsString(List<ASTNode> astNodeList)
    {
        StringBuffer stringBuffer = new StringBuffer();
        for (ASTNode astNode : astNodeList)
        {
            // Only real modifier nodes are kept; annotations in the same list are skipped.
            // Keywords are joined with no separator, e.g. public static gives publicstatic.
            if (astNode.getClass() == Modifier.class)
            {
                Modifier modifier = (Modifier) astNode;
                stringBuffer.append(modifier.getKeyword().toString());
            }
        }
        return stringBuffer.toString();
    }
    
    /**
     * Process Modifiers and annotation of an interfaces method
     * 
     * @param astNodeList list of modifiers and annotation and
     * iterate to determine which annotation is on method i.e. select or update
     * @param methodInfo structure that will be filled with information about the method
     */
    @Override
    void processModifierAndAnnotations(List<ASTNode> astNodeList, MethodInfo methodInfo)
    {
        StringBuffer modifierBuffer = new StringBuffer();
        for (ASTNode astNode : astNodeList)
        {
            switch (astNode.getNodeType())
            {
                case (ASTNode.NORMAL_ANNOTATION):
                	NormalAnnotation annotationNode = (NormalAnnotation) astNode;
                	IAnnotationBinding annotationBinding = annotationNode.resolveAnnotationBinding();
                	// An annotation that does not resolve, e.g. one whose type is not on the build
                	// path, stops generation.
                	if (null == annotationBinding)
                	{
                		throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_RESOLVE_NODE", annotationNode.toString()), null, 10143, null, methodInfo);   
                	}
                	
                	ITypeBinding annotationTypeBinding = annotationBinding.getAnnotationType();
                	Class<?> annotationType = getAnnotationType(annotationBinding);
                    IMemberValuePairBinding[] memberValuePairBinding = annotationBinding.getDeclaredMemberValuePairs();
                    
                    // Annotations other than select, update and call are ignored and leave the
                    // method's annotation type unchanged.
                    if (!annotationTypeBinding.isSubTypeCompatible((ITypeBinding) bindingsMap_.get(ASTProcessor.COM_IBM_PDQ_ANNOTATION_SELECT_KEY)) &&
                    	!annotationTypeBinding.isSubTypeCompatible((ITypeBinding) bindingsMap_.get(ASTProcessor.COM_IBM_PDQ_ANNOTATION_UPDATE_KEY)) && 
                        !annotationTypeBinding.isSubTypeCompatible((ITypeBinding) bindingsMap_.get(ASTProcessor.COM_IBM_PDQ_ANNOTATION_CALL_KEY)))
                    {
                        break;
                    }
                    methodInfo.setAnnotationType(annotationType);
                    processMemberVauePairForAnnotation(memberValuePairBinding, methodInfo);
                    break;
                    
                case (ASTNode.SINGLE_MEMBER_ANNOTATION):
                    SingleMemberAnnotation annotationNode2 = (SingleMemberAnnotation) astNode;
                    IAnnotationBinding annotationBinding2 = annotationNode2.resolveAnnotationBinding();
                    if (null == annotationBinding2)
                    {   
                	    throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_RESOLVE_NODE", annotationNode2.toString()), null, 10144, null, methodInfo);   
                    }
                    
                    IMemberValuePairBinding[] memberValuePairBinding2 = annotationBinding2.getDeclaredMemberValuePairs();
                    ITypeBinding annotationTypeBinding2 = annotationBinding2.getAnnotationType();
                	Class<?> annotationType2 = getAnnotationType(annotationBinding2);

                    if (!annotationTypeBinding2.isSubTypeCompatible((ITypeBinding) bindingsMap_.get(ASTProcessor.COM_IBM_PDQ_ANNOTATION_SELECT_KEY)) &&
                    	!annotationTypeBinding2.isSubTypeCompatible((ITypeBinding) bindingsMap_.get(ASTProcessor.COM_IBM_PDQ_ANNOTATION_UPDATE_KEY)) && 
                        !annotationTypeBinding2.isSubTypeCompatible((ITypeBinding) bindingsMap_.get(ASTProcessor.COM_IBM_PDQ_ANNOTATION_CALL_KEY)))
                    {
                        break;
                    }
                    methodInfo.setAnnotationType(annotationType2);
                    processMemberVauePairForAnnotation(memberValuePairBinding2, methodInfo);
                    break;
                    
                case (ASTNode.MODIFIER):
                    modifierBuffer.append(((Modifier) astNode).getKeyword().toString());
                    break;
            }
            // Set after every node, so the stored modifiers always reflect all modifiers seen so
            // far; an empty list leaves it unset.
            methodInfo.setModifier(modifierBuffer.toString());
        }
    }

    /**
     * 
     * Get the member value pair of the annotations on a method
     * and process this information and store it in the methodInfo structure
     * 
     * @param memberValuePairBinding annotations member pair values 
     * @param methodInfo structure that will be filled with information about the method
     */
    private void processMemberVauePairForAnnotation(IMemberValuePairBinding[] memberValuePairBinding, MethodInfo methodInfo)
    {
        for (IMemberValuePairBinding iMemberValuePairBinding : memberValuePairBinding)
        {
            String pairType = iMemberValuePairBinding.getName();
            if ("sql".equals(pairType) || "value".equals(pairType)) 
            {
                String value = (String) iMemberValuePairBinding.getValue();
                // A sql or value member left at its empty default does not overwrite sql already
                // set by another member.
                if (!(iMemberValuePairBinding.isDefault() && "".equals(value)))
                {
                    methodInfo.setSql(value);
                }
            }
            else if ("pattern".equals(pairType))
            {
                String value = (String) iMemberValuePairBinding.getValue();
                methodInfo.setPatternString(value);
                // The pattern is processed as soon as it is read, so it must be stored on the
                // method first.
                processPattern(methodInfo);
            }
        }
    }


    /**
     * 
     * This method further processing of a simple type and records
     * the information in the methodInfo structure. It is assumed that all
     * structures are initialized before they are passed into this method
     * 
     * @param simpleType Simple type to be parsed
     * @param typeInfo Structure that will be populated with information
     * on the simple type that was parsed
     * @param methodInfo structure that will be filled with information about the method
     */
    void processSimpleTypeForOutput(SimpleType simpleType, TypeInfo typeInfo, MethodInfo methodInfo)
    {
    	ITypeBinding simpleTypeBinding = processSimpleType(simpleType, typeInfo, methodInfo);
        if (typeInfo.isBeanType())
        {
            processBeanInformationForOutput(simpleTypeBinding.getErasure(), methodInfo, simpleType);
        }
    }
	

	
    /**
     * This method further processing of a simple type and records
     * the information in the methodInfo structure. It is assumed that all
     * structures are initialized before they are passed into this method
     * 
     * @param simpleType Simple type to be parsed
     * @param typeInfo Structure that will be populated with information
     * on the simple type that was parsed
     * @param methodInfo structure that will be filled with information about the method
     */
    @Override
    void processSimpleType(SimpleType simpleType, TypeInfo typeInfo, MethodInfo methodInfo, int parameterPosition, boolean processingInputBean)
    {
    	ITypeBinding simpleTypeBinding = processSimpleType(simpleType, typeInfo, methodInfo);
        if (typeInfo.isBeanType())
        {
            processBeanInformation(simpleTypeBinding.getErasure(), methodInfo, simpleType, parameterPosition, processingInputBean);
        }
    }
   
    
    /**
     * Determine if a type binding is a top level type in a java package.
     * 
     * @param typeBinding
     * @param packageName
     * @return
     */
    public boolean isJavaLangObject(ITypeBinding typeBinding, String packageName)
    {
    	boolean result = false;
    	// Nested types are never treated as java library types, whatever their package.
    	if (typeBinding.isTopLevel())
    	{
            if (null != packageName && packageName.startsWith("java."))
            {
                result = true;
            }
        }
    	return result;
    }
    
    /**
     * Utility function called get the field from a methods name.
     * For a method such as setTestString() the field name is testString.
     * 
     * @param methodName method name
     * 
     * @return String field name
     */
    public String getFieldName(String methodName)
    {
        // A name of exactly three characters is rejected, so set and get alone return null and can
        // be recognised by the caller as parameter wrapper markers.
        if (!(methodName.startsWith("set") || methodName.startsWith("get")) || methodName.length() <= 3)
        {
            // Not an accessor, or a method named just set or get,
            // which is not treated as a property accessor
            return null;
        }
        // Lower-cases only the first character after the three-letter prefix, so getTestString
        // gives testString and getURL gives uRL; the rest keeps its case.
        return methodName.substring(3, 4).toLowerCase() + methodName.substring(4);

    }
    
    /**
     * Utility function called get the field from a method's name.
     * For a method such as setTestString() the field name is testString.
     * 
     * @param methodName method name
     * 
     * @return String field name
     */
    public String getFieldNameForInput(String methodName)
    {
        if (!(methodName.startsWith("set") || methodName.startsWith("get")) || methodName.length() <= 3)
        {
            // Not an accessor, or a method named just set or get,
            // which is not treated as a property accessor
            return null;
        }
        return methodName.substring(3, 4).toLowerCase() + methodName.substring(4);

    }
    
    /**
     * 
     * Based on the whether or not this is an access (set or get) method
     * returns the binding source of the method's parameter for a set method
     * or the return type of the method for a get method. Note, any other
     * type of method this method will return null
     * 
     * @param methodBinding 
     * @param methodName
     * @return ITypeBinding
     */
    private ITypeBinding getParameterOrReturnTypeBinding(IMethodBinding methodBinding, String methodName)
    {
        ITypeBinding binding = null;
        if (methodName.startsWith("get"))
        {
            binding = methodBinding.getReturnType();
        }
        else if (methodName.startsWith("set"))
        {
            ITypeBinding[] parameterTypeBinding = methodBinding.getParameterTypes();
            binding = parameterTypeBinding.length > 0 ? parameterTypeBinding[0] : null;
        }
        return binding;
    }
    
  
    /**
     * Add a property to a BeanInfo map
     * 
     * @param finalPropertyMap map the property is added to
     * @param beanInfo structure containing information about a bean that has been parsed from a class
     * @param fieldName of the property
     * @param fieldType type of the property
     * @param columnAnnotation column name mapped to the field, or null
     * @param fieldVisible whether of not the field is visible based on the field's modifiers
     */
    private void addPropertyToBeanInfoMap(Map<String, BeanPropertyInformation> finalPropertyMap, BeanInformation beanInfo, String fieldName, TypeInfo fieldType, String columnAnnotation, boolean fieldVisible)
    {
        BeanPropertyInformation property = null;
        Map<String, BeanPropertyInformation> existingBeanProperties = beanInfo.getBeanPropertyMap();
        String lowercaseFieldName = fieldName.toLowerCase();
        // An existing entry found by the lower-cased name is reused so a field and its accessors
        // share one property; a new one goes only into the final map, not the bean's own map.
        if (existingBeanProperties.size() == 0 || ((property = existingBeanProperties.get(lowercaseFieldName)) == null))
        {
            property = new BeanPropertyInformation();
            property.setCaseSensitivePropertyName(fieldName);
            finalPropertyMap.put(lowercaseFieldName, property);
        }
        
        if (fieldVisible)
        {
	        // A visible field overwrites the name and type taken from the accessors, so a public
	        // field wins over the accessor pair for the same name.
	        property.setCaseSensitivePropertyName(fieldName);
	        property.setField(fieldName);
	        property.setPropertyTypeInfo(fieldType);
        }
        
        // With a column name the property is keyed by that column only, so a field with a column
        // annotation is not also reachable by its own name through this call.
        if (columnAnnotation != null)
        {
        	//If there is a column annotation add an entry of the column annotation variable
        	//value.
        	finalPropertyMap.put(columnAnnotation.toLowerCase(), property);
        }
        else if (fieldVisible)
        {
        	//If the column annotation is missing 
        	//and the property is visible then put the
        	//entry based on field name.
        	finalPropertyMap.put(fieldName.toLowerCase(), property);
        }    
    }
    
    /**
     * Get the column annotation based on how the column name is specified.
     * A column override takes precedence, then a column annotation on the
     * accessor methods, then a column annotation on the field itself.
     * 
     * @param columnAnnotationForMethod
     * @param columnAnnotationForField
     * @param columnOverrideMap
     * @param fieldBinding
     * @param fieldName
     * @return
     */
    private String getAnnotationValue(Map<String, String> columnAnnotationForMethod, Map<String, String> columnAnnotationForField, Map<String, String> columnOverrideMap, IVariableBinding fieldBinding, String fieldName)
    {
        String newColumnKey  = null;
        
        //Check to see if there is an override value in the column override map is there is such a mapping this takes precedence
        if (columnOverrideMap.size() > 0)
        {
        	newColumnKey = columnOverrideMap.get(fieldName);
        }
        
        //Check to see if there is a column annotation on this field (first try find field on the method)
        if (null == newColumnKey && columnAnnotationForMethod.size() > 0)
        {
        	newColumnKey =  columnAnnotationForMethod.get(fieldName);
        }

        //Check to see if there is a column annotation on this field (second check the field itself)
	    if (newColumnKey == null)
	    {
	    	// Fills the shared field map as a side effect; because the map lives for the whole
	    	// bean, an entry added for a field in one class is still present when later classes in
	    	// the hierarchy are processed.
	    	getColumnAnnotationOnField(fieldBinding, fieldName, columnAnnotationForField);
	    	if (columnAnnotationForField.size() > 0)
	    	{
	    		newColumnKey =  columnAnnotationForField.get(fieldName);
	    	}
	    }
	    
        if (newColumnKey == null)
        {
        	return null;
        }
        else 
        {
        	//Column names are returned in lowercase
            return newColumnKey.toLowerCase();
        }
    }
    
    /**
     * Get the List of column overrides.
     * 
     * @param subClassList
     * @param columnOverrideMap
     * @param simpleType
     * @param methodInfo
     */
    private void getColumnOverrideMap(List<ITypeBinding> subClassList, Map<String, String> columnOverrideMap, SimpleType simpleType, MethodInfo methodInfo)
    {
        
        // Each class in the hierarchy is checked on its own, so mixing ColumnOverrides and
        // ColumnOverride is an error only inside one class; different classes may each use either.
        for (int count = 0; count < subClassList.size(); count++)
        {
        	boolean foundColumnOverrides = false;
        	boolean foundColumnOverride = false;
        	
            ITypeBinding simpleTypeBinding = (ITypeBinding) subClassList.get(count);
			        
	        //Look at the annotations on the class
	        IAnnotationBinding[] classAnnotationArray = simpleTypeBinding.getAnnotations();
	        for (IAnnotationBinding classAnnotation : classAnnotationArray)
	        {
	        	ITypeBinding annotType = classAnnotation.getAnnotationType();
	        	String qualifiedname = annotType.getQualifiedName();
	        	
	        	//Check to see if column override
	        	if ("com.ibm.pdq.annotation.ColumnOverrides".equals(qualifiedname))
	        	{
	        		// ColumnOverrides and a single ColumnOverride on the same class are refused;
	        		// this check fires only if the single form appeared earlier in the annotation
	        		// array, the other order is caught below.
	        		if (foundColumnOverride)
	        		{
	        			throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_COLOVER", simpleTypeBinding.getQualifiedName()), null, 10145, simpleType, methodInfo);   
	        		}
	        		foundColumnOverrides = true;
                    IMemberValuePairBinding[] memberValuePairBinding = classAnnotation.getDeclaredMemberValuePairs();
                    for (IMemberValuePairBinding iMemberValuePairBinding : memberValuePairBinding)
                    {
                    	// Every declared member of ColumnOverrides is assumed to be an array of
                    	// ColumnOverride annotations; any other member type would fail the cast.
                    	Object[] overrideArrayTest = (Object[]) iMemberValuePairBinding.getValue();
                    	for (Object object : overrideArrayTest)
                        {
                    		IAnnotationBinding memberAnnotationBinding = (IAnnotationBinding) object;
                    		getColumnOverrideAnnotation(columnOverrideMap, memberAnnotationBinding);    
                        }
                    }        		
	        	}
	        	else if ("com.ibm.pdq.annotation.ColumnOverride".equals(qualifiedname))
	        	{
	        		if (foundColumnOverrides)
	        		{
	        			throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_COLOVER2", simpleTypeBinding.getQualifiedName()), null, 10146, simpleType, methodInfo);
	        		}
	        		foundColumnOverride = true;
	        		getColumnOverrideAnnotation(columnOverrideMap, classAnnotation);	        		
	        	}
	        }
	        // The result is never read, since the outer loop already walks the hierarchy list.
	        simpleTypeBinding = simpleTypeBinding.getSuperclass();
        }
    }
    
    /**
     * Process a column override annotation and record the new column for the property.
     * 
     * @param columnOverrideMap
     * @param classAnnotation
     */
    private void getColumnOverrideAnnotation(Map<String, String> columnOverrideMap, IAnnotationBinding classAnnotation)
    {
		String columnName = null;
		String propertyName = null;
        IMemberValuePairBinding[] memberValuePairBinding = classAnnotation.getAllMemberValuePairs();
        for (IMemberValuePairBinding iMemberValuePairBinding : memberValuePairBinding)
        {
            String pairType = iMemberValuePairBinding.getName();
            if ("propertyName".equals(pairType))
            {
                propertyName = (String) iMemberValuePairBinding.getValue();
                // A default or empty propertyName is treated as absent, so an override without
                // both values is dropped instead of mapping to an empty key.
                if (iMemberValuePairBinding.isDefault() || "".equals(propertyName))
                {
                		propertyName = null;
                }
            }
            if ("column".equals(pairType) )
                {
                    columnName = (String) iMemberValuePairBinding.getValue();
                    if (iMemberValuePairBinding.isDefault() || "".equals(columnName))
                    {
                    	columnName = null;
                    }
                }
            }
        // Later overrides with the same property name replace earlier ones; classes are visited
        // super to sub, so a subclass override wins.
        if(columnName != null && propertyName != null){
        	columnOverrideMap.put(propertyName, columnName.toLowerCase());
        }
    }
    
    /**
     * Utility method called to process a methods information when creating the BeanInformation map.
     * 
     * @param methodName
     * @param fieldNameFromMethod
     * @param methodBinding
     * @param index
     * @param simpleType
     * @param beanInformation
     * @param methodTypeBinding
     * @param columnAnnotationForMethod
     */
    void processMethodInformation(String methodName, String fieldNameFromMethod, IMethodBinding methodBinding, int index, SimpleType simpleType, BeanInformation beanInformation, IMethodBinding[] methodTypeBinding, 
    		Map<String, String> columnAnnotationForMethod)
    {
        boolean isGetMethod = false;
        boolean isSetMethod = false;
        isGetMethod = methodName.startsWith("get");
        // Check if the method starts
        // with set
        isSetMethod = methodName.startsWith("set");
        String searchMethodName = null;
        ITypeBinding binding = getParameterOrReturnTypeBinding(methodBinding, methodName);
        if (binding != null)
        {
            TypeInfo fieldInfo = setTypeInfo(fieldNameFromMethod, binding, simpleType);
            if (isGetMethod)
            {
                // Builds the name of the matching accessor, e.g. field testString from
                // getTestString gives setTestString.
                searchMethodName = "set" + fieldNameFromMethod.substring(0, 1).toUpperCase() + fieldNameFromMethod.substring(1);
            }
            else if (isSetMethod)
            {
                searchMethodName = "get" + fieldNameFromMethod.substring(0, 1).toUpperCase() + fieldNameFromMethod.substring(1);
            }
            IMethodBinding matchingMethodBinding = findMatchingAccessorMethodAndSetBeanInfo(beanInformation, isGetMethod, methodTypeBinding, index, methodName, fieldNameFromMethod, searchMethodName, binding, fieldInfo);
            // Column annotations from accessors are recorded only when both getter and setter
            // exist with matching types; a lone annotated getter is ignored.
            if (matchingMethodBinding != null)
            {
                getColumnAnnotationOnMethod(methodBinding, fieldNameFromMethod, columnAnnotationForMethod);
                getColumnAnnotationOnMethod(matchingMethodBinding, fieldNameFromMethod, columnAnnotationForMethod);
            }
        }
    }
    
    /**
     * Process the children of a bean type, i.e. all the getters and setters
     * and the fields, across the bean's class hierarchy
     * 
     * @param simpleTypeBinding simple type that should be parsed as a bean type
     * @param methodInfo structure in which the information gained on the bean should be stored
     * @param simpleType simple type that is the JDT node for the type of the bean 
     */
    void processBeanInformationForOutput(ITypeBinding simpleTypeBinding, MethodInfo methodInfo, SimpleType simpleType)
    {
		BeanInformation beanInformation = new BeanInformation(simpleTypeBinding.getQualifiedName());
    	Map<String, String> columnOverrideMap = new HashMap<String, String>();
    	Map<String, String> columnAnnotationForField = new HashMap<String, String>();
    	Map<String, String> columnAnnotationForMethod = new HashMap<String, String>();
    	
    	// Both lists are filled super to sub, so fields and methods of the topmost bean class are
    	// processed first and subclass entries can replace them.
    	LinkedList<String> inheritedClassList = new LinkedList<String>();
    	ITypeBinding typeBinding = simpleTypeBinding;
    	LinkedList<ITypeBinding> subClassList = new LinkedList<ITypeBinding>();
    	
    	//Breakup the inheritance hierarchy in a list of bindings and in a list
    	//of class names.
    	getInheritedListForTypeBinding(typeBinding, subClassList, inheritedClassList);
    	beanInformation.setBeanInteritanceList(inheritedClassList);
		
        
    	//Create the column override map
		getColumnOverrideMap(subClassList, columnOverrideMap, simpleType, methodInfo);
		
		//Loop through the subclass list which is the list of classes (including the current one being parsed)
		//and look at the methods and fields of the classes
		for (int count = 0; count < subClassList.size(); count++)
		{
			typeBinding = (ITypeBinding) subClassList.get(count);
	        IMethodBinding[] methodTypeBinding = null;
	        methodTypeBinding = typeBinding.getDeclaredMethods();
	        int numberOfMethods = methodTypeBinding.length;
	        for (int index = 0; index < numberOfMethods; index++)
	        {
	            IMethodBinding methodBinding = methodTypeBinding[index];
	            // Private, protected and final methods are skipped, so they never become bean
	            // properties or wrapper markers.
	            if (checkModifiersForVisibility(methodBinding.getModifiers()))
	            {
	                // Methods with no Java element, such as ones only available as binaries
	                // without an element handle, are skipped.
	                IMethod method = (IMethod) methodBinding.getJavaElement();
	                if (method != null)
	                {
	                    String methodName = method.getElementName();
	                    String fieldNameFromMethod = getFieldName(methodName);
	                    if (fieldNameFromMethod == null)
	                    {
	                    	//A method named just set marks the bean as a parameter wrapper
	                    	if (methodName.equals("set"))
	                    	{
	                    		beanInformation.setParameterWrapperForSetMethod("set");
	                    	}
	                    }
	                    else
	                    {   
		                    processMethodInformation(methodName, fieldNameFromMethod, methodBinding, index, simpleType, beanInformation, methodTypeBinding, columnAnnotationForMethod);	                     	
	                    }
	                }
	            }
	        }
	        
	        
	        IVariableBinding[] fieldTypeBinding = typeBinding.getDeclaredFields();
	        processFieldInformation(simpleType, beanInformation,
					columnOverrideMap, columnAnnotationForField,
					columnAnnotationForMethod, fieldTypeBinding);		
		}
		
		//Add the bean infomration to the map
		String qualifiedName = simpleTypeBinding.getQualifiedName();
        methodInfo.addOutputBeanInfoMap(qualifiedName, beanInformation);
    }

	/**
	 * Process field information by checking for annotations and other 
	 * types of configurations for the field.
	 * 
	 * @param simpleType
	 * @param beanInformation
	 * @param columnOverrideMap
	 * @param columnAnnotationForField
	 * @param columnAnnotationForMethod
	 * @param fieldTypeBinding
	 */
	private void processFieldInformation(SimpleType simpleType,
			BeanInformation beanInformation,
			Map<String, String> columnOverrideMap,
			Map<String, String> columnAnnotationForField,
			Map<String, String> columnAnnotationForMethod,
			IVariableBinding[] fieldTypeBinding) {
		
		// A linked map keeps field declaration order for properties added from fields in this
		// class.
		Map<String, BeanPropertyInformation> finalPropertyMap = new LinkedHashMap<String, BeanPropertyInformation>();
		
		for (IVariableBinding fieldBinding : fieldTypeBinding)
		{
		    boolean fieldVisible = checkModifiersForVisibility(fieldBinding.getModifiers());		    
		    String fieldName = fieldBinding.getName();
		    
		    String columnAnnotation = getAnnotationValue(columnAnnotationForMethod, columnAnnotationForField, columnOverrideMap, fieldBinding, fieldName);
		    				
		    /*
		     * Only fields that are visible or have a column name
		     * mapped to them are added as properties.
		     */
		    if(fieldVisible || (columnAnnotation != null)){
				ITypeBinding fieldType = fieldBinding.getType();
				TypeInfo fieldTypeInfo = setTypeInfo(fieldName, fieldType, simpleType);
				addPropertyToBeanInfoMap(finalPropertyMap, beanInformation, fieldName, fieldTypeInfo, columnAnnotation, fieldVisible);	
		    }
		}
		
		// Combine the two maps such that
		// the unannotated stuff is
		// overriden by values that are
		// specially annotated 
		transferNoOverwrite(finalPropertyMap, beanInformation.getBeanPropertyMap());
		// The bean's map is replaced, so each class in the hierarchy loop starts from the merged
		// result of the classes before it.
		beanInformation.setBeanPropertyMap(finalPropertyMap);
	}

	/**
	 * This method will transfer over values from original map into final map
	 * with the exception where there is already a mapping i.e. we don't overwrite
	 * the existing mapping. This allows the finalPropertyMap containing annotations 
	 * to take precedence over an unannotated mapping at the same name (case insensitively).
	 * 
	 * @param finalPropertyMap is the final map with properties with annotated properties
	 * @param originalPropertyMap is the original map prior to processing this field
	 */
	private void transferNoOverwrite(
			Map<String, BeanPropertyInformation> finalPropertyMap,
			Map<String, BeanPropertyInformation> originalPropertyMap) {
		for (String key : originalPropertyMap.keySet())
		{
			if (!finalPropertyMap.containsKey(key))
			{
				finalPropertyMap.put(key,  originalPropertyMap.get(key));
			}
		}
	}
    
    /**
     * 
     * Process the children of a bean type, i.e. all the getters and setters
     * and the fields, across the bean's class hierarchy
     * 
     * @param simpleTypeBinding simple type that should be parsed as a bean type
     * @param methodInfo structure in which the information gained on the bean should be stored
     * @param simpleType simple type that is the JDT node for the type of the bean 
     * @param parameterPosition position of the parameter when processing an input bean
     * @param processingInputBean whether the bean is an input or an output bean
     */
    void processBeanInformation(ITypeBinding simpleTypeBinding, MethodInfo methodInfo, SimpleType simpleType, int parameterPosition, boolean processingInputBean)
    {
        LinkedList<String> inheritedClassList = new LinkedList<String>();
        BeanInformation beanInformation = new BeanInformation(simpleTypeBinding.getQualifiedName());
        //Column to be applied when processing field or method
        Map<String, String> columnAnnotationForMethod = new HashMap<String, String>();
        Map<String, String> columnAnnotationForField = new HashMap<String, String>();
        Map<String, String> columnOverrideMap = new HashMap<String, String>();
        ITypeBinding typeBinding = simpleTypeBinding;

        LinkedList<ITypeBinding> subClassList = new LinkedList<ITypeBinding>();
    	getInheritedListForTypeBinding(typeBinding, subClassList, inheritedClassList);
		beanInformation.setBeanInteritanceList(inheritedClassList);
        
		//Create the column override map
		getColumnOverrideMap(subClassList, columnOverrideMap, simpleType, methodInfo);

		//Loop through the subclass list which is the list of classes (including the current one being parsed)
		//and look at the methods and fields of the classes
        for (int count = 0; count < subClassList.size(); count++)
        {
        	typeBinding = (ITypeBinding) subClassList.get(count);
	        IMethodBinding[] methodTypeBinding = null;
	        methodTypeBinding = typeBinding.getDeclaredMethods();
	        int numberOfMethods = methodTypeBinding.length;
	        for (int index = 0; index < numberOfMethods; index++)
	        {
	            IMethodBinding methodBinding = methodTypeBinding[index];
	            if (checkModifiersForVisibility(methodBinding.getModifiers()))
	            {
	                IMethod method = (IMethod) methodBinding.getJavaElement();
	                if (method != null)
	                {
	                    String methodName = method.getElementName();
	                    String fieldNameFromMethod = getFieldNameForInput(methodName);
	                    // Methods other than set and get accessors
	                    // are not used as properties.
	                    if (fieldNameFromMethod == null)
	                    {
	                    	//A method named just get marks the bean as a parameter wrapper
	                    	
	                    	if (methodName.equals("get"))
	                    	{
	                    		beanInformation.setParameterWrapperForGetMethod("get");
	                    	}
	                    }
	                    else
	                    {   
	                        processMethodInformation(methodName, fieldNameFromMethod, methodBinding, index, simpleType, beanInformation, methodTypeBinding, columnAnnotationForMethod);	                    	
	                    }
	                }
	            }
	        }
	        
	        IVariableBinding[] fieldTypeBinding = typeBinding.getDeclaredFields();
	        processFieldInformation(simpleType, beanInformation,
					columnOverrideMap, columnAnnotationForField,
					columnAnnotationForMethod, fieldTypeBinding);
	        
	        // Generated key names are collected per class in the hierarchy, super to sub, and the
	        // return value is not used here.
	        getGeneratedKeyInformation(beanInformation, fieldTypeBinding);
        }
        
        // Input beans are stored by parameter position, output beans by qualified type name, so
        // two output parameters of the same type share one entry.
        if (processingInputBean)
        {
	        methodInfo.addInputBeanInfo(parameterPosition, beanInformation);
        }
        else
        {
        	methodInfo.addOutputBeanInfoMap(simpleTypeBinding.getQualifiedName(), beanInformation);
        }
    }

	/**
	 * Based on the method binding details attempt to match it with an existing
	 * method.
	 * 
	 * @param beanInformation
	 * @param isGetMethod
	 * @param methodTypeBinding
	 * @param index
	 * @param methodName
	 * @param fieldNameFromMethod
	 * @param searchMethodName
	 * @param binding
	 * @param fieldInfo
	 * @return
	 */
	private IMethodBinding findMatchingAccessorMethodAndSetBeanInfo(
			BeanInformation beanInformation, boolean isGetMethod,
			IMethodBinding[] methodTypeBinding, int index, String methodName,
			String fieldNameFromMethod, String searchMethodName,
			ITypeBinding binding, TypeInfo fieldInfo) {
		
		// Only methods after the current index are searched, so each get/set pair is matched once,
		// from whichever accessor comes first in the declared order.
		for (int loopMethods = index + 1; loopMethods < methodTypeBinding.length; loopMethods++)
		{
		    IMethodBinding methodBindingFromLoop = methodTypeBinding[loopMethods];
		    
		    if (checkModifiersForVisibility(methodBindingFromLoop.getModifiers()))
		    {
		        IMethod methodForAccessorMatching = (IMethod) methodBindingFromLoop.getJavaElement();
		        if (methodForAccessorMatching != null)
		        {
		            String nameOfMethodForMatchingAccessor = methodForAccessorMatching.getElementName();
		            
		            if (nameOfMethodForMatchingAccessor.equals(searchMethodName))
		            {
		                ITypeBinding bindingForSearchedMethod = getParameterOrReturnTypeBinding(methodBindingFromLoop, nameOfMethodForMatchingAccessor);
		                // A pair is matched only when the getter's return type and the setter's
		                // first parameter type have the same qualified name; a getter returning
		                // int and a setter taking Integer give no property.
		                if (bindingForSearchedMethod != null && binding.getQualifiedName().equals(bindingForSearchedMethod.getQualifiedName()))
		                {
		                    BeanPropertyInformation property = new BeanPropertyInformation();
		                    property.setPropertyTypeInfo(fieldInfo);
		                    if (isGetMethod)
		                    {
		                        property.setReadMethod(methodName);
		                        property.setWriteMethod(searchMethodName);
		                    }
		                    else
		                    {
		                        property.setReadMethod(searchMethodName);
		                        property.setWriteMethod(methodName);
		                    }
		                    property.setCaseSensitivePropertyName(fieldNameFromMethod);
		                    // Properties are keyed by the lower-cased field name, so fooBar and
		                    // FooBar from different accessors end up in the same entry.
		                    beanInformation.addBeanPropertyMap(fieldNameFromMethod.toLowerCase(), property);
		                    return methodBindingFromLoop;		                   
		                }
		            }
		        }
		    }
		}
		return null;
	}
    
    /**
     * Get the the information related to the generated key.
     * Note: in the even where the object has a field where there is a GeneratedKey
     * annotation and a Column annotation then the name in the Column annotation will be used.
     *
     * @param beanProperties containing generated key information
     * @param fieldTypeBinding fields defined on the bean
     */
    private boolean getGeneratedKeyInformation(BeanInformation beanProperties, IVariableBinding[] fieldTypeBinding)
    {
    	boolean hasGeneratedKey = false;
        for (IVariableBinding fieldBinding : fieldTypeBinding)
        {
    		IAnnotationBinding[] generatedKeys = fieldBinding.getAnnotations();

            for (IAnnotationBinding generatedKey : generatedKeys)
            {
            	ITypeBinding annotType = generatedKey.getAnnotationType();
            	String qualifiedname = annotType.getQualifiedName();    		
            	//Check to see if there is a generated key
            	if ("com.ibm.pdq.annotation.GeneratedKey".equals(qualifiedname))
        		{
            		boolean foundAltColumnName = false;
        			//Check if there is also a column
        		    for (IAnnotationBinding suptAnnot : generatedKeys)
        	        {
        	        	ITypeBinding suptType = suptAnnot.getAnnotationType();
            	        String suptName = suptType.getQualifiedName();
            	        if("com.ibm.pdq.annotation.Column".equals(suptName))
            	        {
            	        	IMemberValuePairBinding[] pairs = suptAnnot.getDeclaredMemberValuePairs();
            	            for (IMemberValuePairBinding binding: pairs)
            	            {
            	                if(binding.getName().equalsIgnoreCase("name"))
            	                {
            	                	beanProperties.addAutoGeneratedKeys((String)binding.getValue());
            	                	foundAltColumnName = true;
            	        			hasGeneratedKey = true;
            	        			break;
            	                }
            	            }
            	        }
        	        }
					// Without a Column name the field name itself is recorded as the generated
					// key.
					if(!foundAltColumnName)
					{
					    beanProperties.addAutoGeneratedKeys(fieldBinding.getName());
        			    hasGeneratedKey = true;
        			}
        		}    		
            }
        }
        return hasGeneratedKey;
    }

   
    /**
     * Utility method called to acquire the SuperClass/Inherited list. It will stop when we are
     * at the Object or when we see a java or javax package.
     * 
     * @param typeBinding we want to get type hierarchy of
     * @param subClassList gets the bindings in super to sub order, the last element
     * being typeBinding.
     * @param classNameList gets the qualified class names in super to sub order, the last
     * element being the name of typeBinding.
     */
    private void getInheritedListForTypeBinding(ITypeBinding typeBinding, LinkedList<ITypeBinding> subClassList, LinkedList<String> classNameList)
    {

    	IPackageBinding typeBindingPackage = typeBinding.getPackage();
        String typeBindingPackageName = null == typeBindingPackage ? null : typeBindingPackage.getName();
        
        // Move up the class hierarchy, adding each class in front of its subclasses
        while (null != typeBinding 
        		&& !typeBinding.getName().equals("Object") 
        		&& (null == typeBindingPackageName || 1 > typeBindingPackageName.length() || (!typeBindingPackageName.startsWith("java.") && !typeBindingPackageName.startsWith("javax.")))
        		)
        {
        	// Adding at the front gives super to sub order, e.g. C extends B extends A yields A,
        	// B, C.
        	subClassList.addFirst(typeBinding);
        	String className = typeBinding.getQualifiedName().trim();
        	classNameList.addFirst(className);
        	typeBinding = typeBinding.getSuperclass();
        	typeBindingPackage = null == typeBinding ? null : typeBinding.getPackage();
        	typeBindingPackageName = null == typeBindingPackage ? null : typeBindingPackage.getName();	
        }
    }
    /**
     * Create a type information structure and set information on the field
     * 
     * @param fieldNameFromMethod name of fieldName
     * @param parameterTypeBinding type binding of the parameter
     * @param simpleType Simple type of the field
     * 
     * @return TypeInfo structure containing type information of the field
     */
    private TypeInfo setTypeInfo(String fieldNameFromMethod, ITypeBinding parameterTypeBinding, SimpleType simpleType)
    {
        TypeInfo fieldInfo = new TypeInfo();
        fieldInfo.setTypeName(parameterTypeBinding.getName());
        fieldInfo.setQualifiedName(parameterTypeBinding.getQualifiedName());
        fieldInfo.setName(fieldNameFromMethod);
        String packageName = parameterTypeBinding.getPackage() == null ? null : parameterTypeBinding.getPackage().getName();
        fieldInfo.setPackageName(packageName);
        fieldInfo.setSimpleType(true);
        fieldInfo.setJavaType(TypeHelper.getJavaType(parameterTypeBinding.getTypeDeclaration().getQualifiedName(), simpleType.getAST(), parameterTypeBinding, bindingsMap_));
        return fieldInfo;
    }
    
    /**
     * Check a numeric value that represents the
     * method's or field's visibility based on it's 
     * modifiers.
     * 
     * @param modifier the method's or field's modifiers
     * 
     * @return boolean true if the modifiers are neither private,
     * protected nor final, i.e. it can be used for a bean property.
     * 
     * @see Modifier
     */
    private boolean checkModifiersForVisibility(int modifier)
    {
        // Package-private members count as visible; only private, protected and final are refused.
        if (Modifier.isPrivate(modifier) || Modifier.isProtected(modifier) || Modifier.isFinal(modifier))
            return false;
        return true;
    }
 
    /**
     * Get the column annotation value on a method
     * 
     * @param methodBinding
     * @param fieldNameFromMethod
     * @param columnAnnotationForMethod
     */
    private void getColumnAnnotationOnMethod(IMethodBinding methodBinding, String fieldNameFromMethod, Map<String, String> columnAnnotationForMethod)
    {   
    	IAnnotationBinding[] methodAnnotationArray = methodBinding.getAnnotations();
    	
        for (IAnnotationBinding methodAnnotation : methodAnnotationArray)
        {
            String qualifiedName = methodAnnotation.getAnnotationType().getQualifiedName();
            if ("com.ibm.pdq.annotation.Column".equals(qualifiedName))
            {
                IMemberValuePairBinding[] memberValuePairBinding = methodAnnotation.getAllMemberValuePairs();
                for (IMemberValuePairBinding iMemberValuePairBinding : memberValuePairBinding)
                {
                    String pairType = iMemberValuePairBinding.getName();
                    if ("name".equals(pairType))
                    {
                        String columnValue= (String) iMemberValuePairBinding.getValue();
                        // A default empty name is ignored, so Column without a name does not map
                        // the field to an empty column.
                        if (!(iMemberValuePairBinding.isDefault() && "".equals(columnValue)))
                        {
                        	columnAnnotationForMethod.put(fieldNameFromMethod, columnValue.toLowerCase());
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Get the column annotation value on a field
     * 
     * @param fieldBinding
     * @param fieldName
     * @param columnAnnotationForField
     */
    private void getColumnAnnotationOnField(IVariableBinding fieldBinding, String fieldName, Map<String, String> columnAnnotationForField)
    {   
    	IAnnotationBinding[] fieldAnnotationArray = fieldBinding.getAnnotations();
        for (IAnnotationBinding fieldAnnotation : fieldAnnotationArray)
        {
            String qualifiedName = fieldAnnotation.getAnnotationType().getQualifiedName();
            if ("com.ibm.pdq.annotation.Column".equals(qualifiedName))
            {
                IMemberValuePairBinding[] memberValuePairBinding = fieldAnnotation.getAllMemberValuePairs();
                for (IMemberValuePairBinding iMemberValuePairBinding : memberValuePairBinding)
                {
                    String pairType = iMemberValuePairBinding.getName();
                    if ("name".equals(pairType))
                    {
                        String columnValue= (String) iMemberValuePairBinding.getValue();
                        if (!(iMemberValuePairBinding.isDefault() && "".equals(columnValue)))
                        {
                        	columnAnnotationForField.put(fieldName, columnValue.toLowerCase());
                        }
                    }
                }
            }
        }
    }
    
	@Override
	void setBaseType(TypeInfo typeInfo, MethodInfo methodInfo) {

		// Collections and arrays take their first type argument as base type; maps keep themselves
		// as the base type.
		if ((typeInfo.isParameterizedType() || typeInfo.isArrayType()) && typeInfo.getJavaType() != JavaType.MAP)
        {
            List<TypeInfo> parameterizedType = typeInfo.getParameterizedType();
            // A parameterized or array type with no recorded arguments, such as a raw List, is
            // rejected.
            if (null != parameterizedType && parameterizedType.size() > 0)
            {
                typeInfo.setBaseType(parameterizedType.get(0));
            }
            else
            {
                throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_SETPTYPE"), null, 10147, null, methodInfo);
            }
        }
        else
        {
        	typeInfo.setBaseType(typeInfo);
        }
	}

	/**
	 * Process the type found in a signature or a parameter.
	 * We specifically look at the following types SimpleType (represents 
	 * reference type), PrimitiveType, ParameterizedType and ArrayType.
	 * 
	 * Note: bean information is captured across all the children in the type hierarchy
	 * i.e. all the fields and getter and setters as well and it is captured from
	 * the top to bottom in the breakdown.
	 * 
	 * @param type
	 * @param typeInfo
	 * @param methodInfo
	 */
	void processTypeForOuput(Type type, TypeInfo typeInfo,
			MethodInfo methodInfo) {
		

		if (type.isPrimitiveType())
        {
            setTypeInfoForPrimitive(type, typeInfo);
        }
        else if (type.isSimpleType())
        {
            processSimpleTypeForOutput((SimpleType) type, typeInfo, methodInfo);
        }
        else if(type.isParameterizedType())
        {
            Type parameterizedType = ((ParameterizedType) type).getType();
            typeInfo.setParameterizedType(true);
            // Only a simple raw type such as List<...> is supported; nested qualified or
            // parameterized raw types are rejected.
            if (!parameterizedType.isSimpleType())
            {
                throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_TYPE_NOTSUP", ((Object)parameterizedType).getClass()), null, 10261, parameterizedType, methodInfo);
            }
            processSimpleTypeForOutput((SimpleType) parameterizedType, typeInfo, methodInfo);
            List<Type> list = ((ParameterizedType)type).typeArguments();
            List<TypeInfo> typeInfoList = new ArrayList<TypeInfo>();
            for (Type typeArguements : list)
            {
                TypeInfo arguemntTypeInfo = new TypeInfo();
                // The argument entry is added before it is filled, so it keeps its position even
                // if processing it fails partway.
                typeInfoList.add(arguemntTypeInfo);
                processTypeForOuput(typeArguements, arguemntTypeInfo, methodInfo);
            }
            typeInfo.setParameterizedType(typeInfoList);
        }
        else if (type.isArrayType())
        {
            ArrayType arrayType = (ArrayType) type;
            typeInfo.setArrayType(true);
            typeInfo.setJavaType(JavaType.ARRAY);
            List<TypeInfo> typeInfoList = new ArrayList<TypeInfo>();
            TypeInfo arguemntTypeInfo = new TypeInfo();
            typeInfoList.add(arguemntTypeInfo);
            // An array is handled like a one-argument parameterized type, with the component type
            // as its only argument, so setBaseType picks the component.
            processTypeForOuput(arrayType.getComponentType(), arguemntTypeInfo, methodInfo);
            typeInfo.setParameterizedType(typeInfoList);
        }
	}
}
