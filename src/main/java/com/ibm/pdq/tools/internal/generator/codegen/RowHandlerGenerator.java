package com.ibm.pdq.tools.internal.generator.codegen;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.JavaType;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.internal.generator.GeneratorImpl;
import com.ibm.pdq.tools.internal.generator.HandlerInfo;
import com.ibm.pdq.tools.internal.generator.jdt.TypeHelper;
import com.ibm.pdq.tools.internal.generator.metadata.BeanInformation;
import com.ibm.pdq.tools.internal.generator.metadata.BeanPropertyInformation;
import com.ibm.pdq.tools.internal.generator.metadata.ClassInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MetaDataInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo;
import com.ibm.pdq.tools.internal.generator.metadata.TypeInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * RowHandlerGenerator is responsible for taking the outputBeanInfo and generating
 * the code for a handler or the mapping of a resultset to a bean
 *  
 */
public class RowHandlerGenerator
{
	/**
	 * The string buffer
	 */
	private StringBuilder stringBuffer_ = null;
	/**
	 * The class info
	 */
	private ClassInfo classInfo_ = null;
	/**
	 * the generator impl
	 */
	private GeneratorImpl generatorImpl_ = null;

	/**
	 * Construct a row handler generator
	 * @param classInfo The class info
	 * @param stringBuilder The string builder to use
	 * @param generatorImpl The generator used when raising warnings
	 */
	public RowHandlerGenerator(ClassInfo classInfo, StringBuilder stringBuilder, GeneratorImpl generatorImpl)
	{
		stringBuffer_ = stringBuilder;
		classInfo_ = classInfo;
		generatorImpl_ = generatorImpl;
	}

	/**
	 * Use the method info and handler info build the necessary code to get a result set handler
	 * @param methodInfo The method that needs the handler
	 * @param returnType The return type for the handler
	 * @param handlerToExtern The handler info, may or may not have a class name
	 */
	public void generateRowHandler(MethodInfo methodInfo, TypeInfo returnType, HandlerInfo handlerToExtern)
	{
		if(handlerToExtern != null)
		{			
			// Switch the string builder around and start making a handler in it's place
			StringBuilder sbImplKeep = stringBuffer_;
			stringBuffer_ = new StringBuilder();

			// Set up the package and class
			if(handlerToExtern.getJavaPackageName() == null)
			{
				// Use the package name for the class if one is not already set on the handler info
				handlerToExtern.setJavaPackageName(classInfo_.getPackageName());
			}
			if(handlerToExtern.getHandlerClassName() == null)
			{
				// Use the method info to generate a handler class name if one is not already set on the handler info
				handlerToExtern.setHandlerClassName(methodInfo.getRowHandlerClassNameForStatementDescriptor(""));
			}
			
			// Package the code for the handler in the new file
			if(null != handlerToExtern.getJavaPackageName() && 
					!"".equals(handlerToExtern.getJavaPackageName()))
			{
				stringBuffer_.append("package " + handlerToExtern.getJavaPackageName() + ";\n");
			}        
			stringBuffer_.append("import java.sql.SQLException;\n");
			stringBuffer_.append("import com.ibm.pdq.runtime.generator.BaseRowHandler;\n");     

			// Add imports for the return type
			TypeInfo typeInfo = methodInfo.getReturnType();
			stringBuffer_.append("import " + typeInfo.getTypeNameToImport() + ";\n");

			// Add more imports if the return type is parametized
			List<TypeInfo> typeList = typeInfo.getParameterizedType();
			// Generate import statements for all the parameters
			if (typeList !=null)
			{
				Iterator<TypeInfo> iter = typeList.iterator();
				while(iter.hasNext())
				{
					TypeInfo aType = (TypeInfo)iter.next();
					stringBuffer_.append("import " + aType.getTypeNameToImport() + ";\n");
				}
			}
			stringBuffer_.append("\n");
            
			// Generate the handler
			generateRowHandler(methodInfo, returnType, "", null);
            
			// Get the code for the handler and reset the string builder
			String handlerCode = stringBuffer_.toString();
			// The handler is set up to be an inner class, we want a public class so get rid of the "static" key word
			handlerCode = handlerCode.replaceFirst("public static class ", "public class ");			
			handlerToExtern.setGeneratedHandlerCode(handlerCode);			
			stringBuffer_ = sbImplKeep;
		}
	}
	
	/**
	 * Generates a RowHandler containing the code to iterate over every row of the ResultSet
	 * that under normal circumstances is returned for this MethodInfo, and build up the 
	 * returnObject necessary for the method call.
	 * 
	 * @param methodInfo  The MethodInfo for which to generate the RowHandler.
	 * @param returnType	 The TypeInfo representing the return type of the method. 
	 * @param optionalBeanName	 The optional bean name
	 * @param resultSetColumnsRead The columns read from the result set in the builder
	 */
    public void generateRowHandler(MethodInfo methodInfo, TypeInfo returnType, String optionalBeanName, String[] resultSetColumnsRead)
    {
    	// Get the base return type it might be a List|Map|Collection<returnType> or array
    	// or just returnType, in the case of a collection a list|map<Integer,returnType>
    	// retrieve the base type i.e. returnType if present
    	TypeInfo baseReturnType = returnType.getBaseType();

    	// If base type is null
    	// use the return type as param
    	if(baseReturnType ==null)
    		baseReturnType = returnType;
    	
    	// Use the type name for the base return type as the type name to be used in declarations
    	// of the variable in which the return objects are packed
        String baseReturnTypeNameToUse = TypeHelper.getTypeNameForGenerics(baseReturnType);
 
        // Generate the header for the handler      
        generateRowHandlerHeader(methodInfo, baseReturnTypeNameToUse, optionalBeanName);
        			
		// Fill out the handler body based on the return type from the header
		JavaType javaType = baseReturnType.getJavaType();	
		
		// For maps instantiate and build the map in the handler
		switch(javaType)
		{
			case MAP:					
				// Create a map and populate it.				
				generateCodeToCreateAndPopulateMap(methodInfo, baseReturnType, resultSetColumnsRead);			
				break;
			case DERIVEDLIST:
			case COLLECTION:               
				// The collection could have arbitrary parameters, and could be for example:
				//		TreeSet<Integer> ts;
				//		TreeSet<Address>
				generateCodeToCreateReturnCollation(methodInfo, baseReturnType, resultSetColumnsRead);               
				break;
             
			default:                
				// default case when the type of the return object is not a collection.
				generateCodeToCreateAndPopulateObject(methodInfo, baseReturnType, resultSetColumnsRead);
				break;
		} // end outermost switch.		
		
		// Generate the footer for handler
		generateRowHandlerFooter();        		      
    } //end generate method.

    /**
     * Use the method info and parameter list to generate a row handle for an insert, update or merge
     * statement where we need the generated key
     * @param methodInfo The method info object
     * @param parameterListWithoutHandlers The return object is always the first object in the list
     */
	public void generateGeneratedKeyRowHandler(MethodInfo methodInfo, List<TypeInfo> parameterListWithoutHandlers)
	{
        if (methodInfo.hasAutoGeneratedKeys() &&
                (methodInfo.getSqlStatementType() == SqlStatementType.UPDATE || methodInfo.getSqlStatementType() == SqlStatementType.INSERT || methodInfo.getSqlStatementType() == SqlStatementType.MERGE)
        		)
		{
        	// Generate a row handler to get the generated keys
        	// Pull out the return type, or at least the base type if needed
       		TypeInfo beanType = parameterListWithoutHandlers.get(0);
       		BeanInformation beanInfo = (BeanInformation) methodInfo.getInputBeanInfo().get(0);
       		String beanName = beanType.getTypeName();
       		// Generate the handler
        	List<String> generatedKeys = ((BeanInformation)methodInfo.getInputBeanInfo().get(0)).getAutoGeneratedKeys();
        	if (generatedKeys != null)
        	{
        		generateRowHandlerHeader(methodInfo, beanName, "");
        		generateCodeToSetValueUsingSetterMethodsAndFields(beanInfo, generatedKeys, methodInfo);
        		stringBuffer_.append("    }\n");
        		stringBuffer_.append("  }\n\n");
        	}
        }
	}
	 /**
     * Generates code to create and populate a <em>Collection</em> object.
     * @param methodInfo  The MethodInfo for which the code is being generated.
     * @param baseReturnType represents the base type of the collection as returned returned from TypeInfo.getBaseType.
     * @param resultSetColumnsRead The columns read from the result set in the builder
     */
	private void generateCodeToCreateReturnCollation(MethodInfo methodInfo, TypeInfo baseReturnType, String[] resultSetColumnsRead)
    {		
		String[] fieldNames = null;
		String[] fieldTableNames = null;
		if (methodInfo.getResultMetaDataInfo()!=null)
		{
			fieldNames = methodInfo.getResultMetaDataInfo().getFieldNames();
			fieldTableNames = methodInfo.getResultMetaDataInfo().getTableNames();	
		}
		// if the field is "THIS" it implies only a single column in the result set  
		// i ,e, F1;.... i.e. a list of Integer.
		if (fieldNames!=null && fieldNames.length==1 && fieldNames[0].equalsIgnoreCase("this"))
		{
			stringBuffer_.append("      returnObject = ("+baseReturnType.getTypeName()+") rs.getObject (1);\n");
		}else
		{
			// Otherwise instantiate a new collection
			stringBuffer_.append("      returnObject = new "+ baseReturnType.getTypeName() + " ();\n\n");
		}
		// Iterate over all the parameters in the collection list.
		List<TypeInfo> baseParamertizedType = baseReturnType.getParameterizedType();
		// Use i to generate unique variable names for each iteration.
		int i=0;
		for (TypeInfo typeInfo : baseParamertizedType)
		{
			generateCodeToCreateAndPopulateBean(methodInfo, typeInfo, fieldNames, fieldTableNames, "returnObject" + ++i, true, resultSetColumnsRead);
			stringBuffer_.append("      returnObject.add (returnObject"+i+");\n\n");
		}
    } // end method generateCodeToCreateReturnCollation.

	/**
	 * This function generates code to create a bean object and populate its properties
	 * from the result set columns, honouring any table or result set metadata patterns.
	 * If there is a single "THIS" field then we will assume the simple case, i.e. the
	 * whole column is the returned object.
	 *  		
	 * @param methodInfo  The MethodInfo being processed. This is required only to
	 * 				      know if the patterns imply that we need to create a bean. 
	 * @param baseReturnType represents the base type of the collection as returned returned from TypeInfo.getBaseType.
	 * @param fieldNames The collection bean field names from the resultset
	 * @param fieldTableNames The collection bean table names from the resultset
	 * @param returnObjectName is a variable name for the bean.
	 * @param instantiateNewObject Whether a new variable is declared for the bean
	 * @param resultSetColumnsRead The columns read from the result set in the builder
	 */
	private void generateCodeToCreateAndPopulateBean(MethodInfo methodInfo, TypeInfo baseReturnType,
			String[] fieldNames, String[] fieldTableNames, String returnObjectName, boolean instantiateNewObject, String resultSetColumnsRead[])
	{
		// If result set metadata info is null we assume the whole row is to
		// returned- e.g. the row id is retrieved by returning the bean type.
		if (fieldNames !=null)
		{
			if (fieldNames.length==1 && fieldNames[0].equalsIgnoreCase("THIS"))
			{			
				// if the field is "THIS" it implies only a single column in the result set  
				// i ,e, F1;.... i.e. a list of BLob
				if (instantiateNewObject)
					throw ExceptionFactory.createGenerationExceptionForToolsOnly (Messages.getText ("ERR_QOC_MULTBEAN", methodInfo.getMethodName()), null, 10220, null, methodInfo);  
				stringBuffer_.append("      returnObject = ("+baseReturnType.getTypeName()+") rs.getObject (1);\n");
				if (resultSetColumnsRead != null)
					resultSetColumnsRead[0] = baseReturnType.getTypeName();
			}else
			{
				if (instantiateNewObject)				
					stringBuffer_.append("      "+baseReturnType.getTypeName()+" "+ returnObjectName + " = new "+ baseReturnType.getTypeName() + " ();\n");
				else
					stringBuffer_.append("      "+returnObjectName + " = new "+ baseReturnType.getTypeName() + " ();\n");
				
				String returnValueClassFullyQualifiedName = baseReturnType.getQualifiedName();
				
				// If the return class name is null or empty then stop and throw an exception
				if (null == returnValueClassFullyQualifiedName || returnValueClassFullyQualifiedName.trim().equals(""))
					throw ExceptionFactory.createGenerationExceptionForToolsOnly (Messages.getText ("ERR_RET_TYPE", methodInfo.getMethodName()), null, 10221, null, methodInfo);

				// Retrieve table and all the bean patterns
				Map<String,String> tableMappingFromPatterns = null;
				Map<Integer, String> beanMappingFromRSMPatterns = null;
				Map<Integer, String> propertyMappingFromRSMPatterns = null;
				if(null != methodInfo.getPatternContainer())
				{														
					tableMappingFromPatterns = methodInfo.getPatternContainer().getTablePattern();
					beanMappingFromRSMPatterns = methodInfo.getPatternContainer().getBeanMappingForRSM();
					propertyMappingFromRSMPatterns = methodInfo.getPatternContainer().getPropertyMappingForRSM();
				}

				// If there are table mapping from patterns and either of the other from rs metadata patterns is there then throw an exception			
				if (null != tableMappingFromPatterns && (null != beanMappingFromRSMPatterns || null !=propertyMappingFromRSMPatterns))
					throw ExceptionFactory.createGenerationExceptionForToolsOnly (Messages.getText ("ERR_TABLE_MAP", methodInfo.getMethodName()), null, 10222, null, methodInfo);

				boolean noPatternsProvided = ((null == tableMappingFromPatterns && null == beanMappingFromRSMPatterns && null == propertyMappingFromRSMPatterns)?true:false); 

				// Get the information about the nested bean current being marshalled
				BeanInformation beanInfo = methodInfo.getOutputBeanInfo(baseReturnType);
	
				beanInfo.checkBeanValidityAndThrowExceptionIfNeeded(methodInfo);
				
				// Get the hqbIdOverride map and see if we have any propetties at all, we will compare with index to see if
				// the circumstances are correct to generate code for the override field.
				Map<Integer, BeanPropertyInformation> hqbOverrideMap = beanInfo.getHqbIdOverrideMap();
				boolean haveHqbOverrideMap = (hqbOverrideMap != null && hqbOverrideMap.size() > 0) ? true : false;
				
				// Get the hqbIdExclude map and see if we have any properties at all, we will compare with index to see if
				// the circumstances are correct to generate code for the exclude field.
				Map<String, BeanPropertyInformation> hqbExcludeMap = beanInfo.getHqbIdExcludeMap();
				boolean haveHqbExcludeMap = (hqbExcludeMap != null && hqbExcludeMap.size() > 0) ? true : false;
				
				// In the absence of any setter methods or fields for properties there might be 
				// generic set or parameter wrapper set methods available.
				/** setMethod is set, to a name, only if "set" method is simple one of the form 
				* public void set(Obj, Obj) otherwise it is null*/
				String setMethod = beanInfo.getParameterWrapperForSetMethod();
				
				// Iterate over all the fields
				for(int ii=0; ii< fieldNames.length; ii++)
				{
					// Default value for bean from RSM patterns class name to be used is null
					String beanFromRSMPatternClassName = null;
					
					// Set to true if the table pattern maps this column's table to the return class
					boolean returnValueClassNameMatchesBeanFromTablePatternClassNameAndNotNull = false;
					
					// Set to true if the result set metadata pattern maps this column to the return class
					boolean returnValueClassNameMatchesBeanFromRSMPatternClassNameAndNotNull = false;
				
					/** If table was found in the table map we can check if its equal to the bean name being processed*/					
					String tableFromTablePatternClassName = null;
					
					if(null != tableMappingFromPatterns)
					{
						String tableNameFromRSMetaDataInfo = methodInfo.getResultMetaDataInfo().getTableNames()[ii];
						// Fetch table from return value to table map using return value name 
						if(null != tableNameFromRSMetaDataInfo && !tableNameFromRSMetaDataInfo.trim().equals(""))
						{
							String keyForTableAndBeanNameForTableAlias = tableNameFromRSMetaDataInfo.toLowerCase() + "=>" +returnValueClassFullyQualifiedName.toLowerCase();
							tableFromTablePatternClassName = tableMappingFromPatterns.get(keyForTableAndBeanNameForTableAlias);						
							if(null != tableFromTablePatternClassName)
								returnValueClassNameMatchesBeanFromTablePatternClassNameAndNotNull = true;
						}
					}
					
					// Fetch the bean class name mapped to this column, if any
					if(null != beanMappingFromRSMPatterns && !beanMappingFromRSMPatterns.equals(""))
					{								
						beanFromRSMPatternClassName = beanMappingFromRSMPatterns.get(ii+1);			
					}
					
					// Check whether the bean mapped to this column is the return type
					returnValueClassNameMatchesBeanFromRSMPatternClassNameAndNotNull = returnValueClassFullyQualifiedName.equals(beanFromRSMPatternClassName);
						
					// If we need to generate code for the bean property
					if(noPatternsProvided || 
						returnValueClassNameMatchesBeanFromTablePatternClassNameAndNotNull ||
						returnValueClassNameMatchesBeanFromRSMPatternClassNameAndNotNull)
					{
						// Declare the field, method or property names
						String propertyNameFromRSMPatterns = null;
						
						// Declare the property introspector
						BeanPropertyInformation propertyIntrospector = null;	
						
						// If property name pattern is there
						if(null != propertyMappingFromRSMPatterns && !propertyMappingFromRSMPatterns.equals(""))
						{
							propertyNameFromRSMPatterns = propertyMappingFromRSMPatterns.get(ii+1);						
						}
						
						TypeInfo propertyTypeInfo = null;
						
						// If the property from RSM pattern is specified then we can get a property introspector using
						// the property name.
						if(null != propertyNameFromRSMPatterns)
						{
							// Get the property introspector corresponding to the property name
							propertyIntrospector = beanInfo.getPropertyUsingCaseInSensitiveName(propertyNameFromRSMPatterns, null, true);
							propertyTypeInfo = getTypeInfo(propertyIntrospector);
						}else
						{
							// Get the property introspector using the field name and only set the type and table name 
							// if we can find a corresponding property. We would like the exact type match if possible
							// but otherwise we can use a case insensitive match.
							propertyIntrospector = beanInfo.getPropertyUsingCaseInSensitiveName(fieldNames[ii], fieldTableNames[ii], false);
							propertyTypeInfo = getTypeInfo(propertyIntrospector);							
						}
						
						// Determine whether the property refers to a nested bean
                        boolean nestedBean = false;
                        boolean overriddenIdFound = false;
            			// The nested bean check needed to be based on the attributes of the return bean
            			if (methodInfo.isNestedBean())
            			{
                            // Now check to see if there is an override
        					if (haveHqbOverrideMap)
        					{
        						// Now get the override by ordinal position in return class
        						BeanPropertyInformation overridePropertyIntrospector = (BeanPropertyInformation) beanInfo.getHqbIdOverrideMap().get(ii);               						
        						// If we got an override, note that something always needs to be populated
        						// in that case
        						if (overridePropertyIntrospector != null)
        						{
    								propertyIntrospector = overridePropertyIntrospector;
    								propertyTypeInfo = getTypeInfo(propertyIntrospector);               			
    								overriddenIdFound = true;
        						}
        					}
        					
							// If there the property type information is not null and it is not because of an id override
		                    if(null != propertyTypeInfo && !overriddenIdFound)
		                    {
		                    	// A list or a bean with an id marks a nested bean
		                    	if(propertyTypeInfo.getJavaType() == JavaType.LIST)
		                    		nestedBean = true;
		                    	else if(propertyTypeInfo.getJavaType() == JavaType.BEAN)
		                    	{
		                    		String beanName = propertyTypeInfo.getFullyQualifiedName();
		                    		
		                    		BeanInformation chkBeanInfo = null;
		                    		if (((chkBeanInfo = (BeanInformation) methodInfo.getNestedBeansInfoMap().get(beanName)) != null) || 
		                    			((chkBeanInfo = (BeanInformation) methodInfo.getOutputBeanInfoMap().get(beanName)) != null))
		                    		{
		                    			if (!chkBeanInfo.isIdLessBean())
		                    			{		                    			
		                    				nestedBean = true;
		                    			}
		                    		}
		                    	}
		                    }
                            // Now check to see if there is an excluded property
	    						                            					
	    					if (!nestedBean && !overriddenIdFound)
	    					{
	    						if(haveHqbExcludeMap)
	    						{
	    							BeanPropertyInformation excludedPropertyIntrospector = beanInfo.getHqbExcludePropertyUsingCaseInSensitiveName(fieldNames[ii], fieldTableNames[ii]);
	    							
	    							// If the column is excluded, do not map it to a property
	    							if(null != excludedPropertyIntrospector)
	    							{
	    								// Null out the property introspector and property type information
	    								propertyIntrospector = null;
	    								propertyTypeInfo = null;
	    							}	    							
	    						}
	    					}
                       
            			}
                                                                                               
							// The value that is set as property and corresponds to the field name. 
							// at various stages of resolving this, if we can't get to an actual property on the bean
							// If we can't figure them out we need to fail or warn the user.
							String valueToBeSetAsValueOfProperty = null; 
							
							if (!nestedBean)
							{
								// If we have a propertyTypeInfo then the property we want to retrieve is available
								if(null != propertyTypeInfo)         					
								{
									methodInfo.indicateResultSetColumnUsed(ii, methodInfo.getCurrHandlerName());
									valueToBeSetAsValueOfProperty = generateGetterMethodString(propertyTypeInfo.getJavaType(), ii+1, methodInfo, propertyTypeInfo.getQualifiedName() );
								}else
								{
									// If the bean has a generic set method then we want the name of the method, handle it here
									if(beanInfo.hasGenericSetWithParamsMethod())
									{
										methodInfo.indicateResultSetColumnUsed(ii, methodInfo.getCurrHandlerName());
										valueToBeSetAsValueOfProperty = generateGetterMethodString(JavaType.OBJECT, ii+1, methodInfo, null);
									}else if(null!=setMethod)
									{
										// a "set" method simple of form public void set(Obj, Obj) or "parameter wrapper" bean 
										methodInfo.indicateResultSetColumnUsed(ii, methodInfo.getCurrHandlerName());
										valueToBeSetAsValueOfProperty = generateGetterMethodString(JavaType.OBJECT, ii+1, methodInfo, null);
									}
								}
								// Generate property name and property type if we have either an intropector for a property or 
								// generic set or simple set method
								String writeMethod = null, propertyFieldName = null, formatterClass = null;
								if(null != propertyIntrospector && null != (writeMethod = propertyIntrospector.getWriteMethod()))
								{
									checkAndThrowExceptionForPropertyNotFound(methodInfo, fieldNames, ii, valueToBeSetAsValueOfProperty);								
									
									formatterClass = propertyIntrospector.getFormatterClassQualifiedName();
									if (formatterClass != null)
									{
										String formatterInstanceName = "pdqFieldFormatter" + String.valueOf(ii + 1);
										stringBuffer_.append("      " + formatterClass + " " + 
												formatterInstanceName + " = " + "new " + formatterClass + "(\"" + propertyIntrospector.getFormattingOptions() + "\"); \n");   									
										stringBuffer_.append("      " + returnObjectName+"."+writeMethod+ "(" + formatterInstanceName + ".format(" +
												"getObject (rs, " +(ii+1) +"))); \n");  
									}
									else
									{
										stringBuffer_.append("      " + returnObjectName+"."+writeMethod+"("+valueToBeSetAsValueOfProperty+"); \n");
									}
									
									if (resultSetColumnsRead != null)
									{
										resultSetColumnsRead[ii] = writeMethod;
									}
								}else if (null != propertyIntrospector && null != (propertyFieldName = propertyIntrospector.getField()))
								{													
									checkAndThrowExceptionForPropertyNotFound(methodInfo, fieldNames, ii, valueToBeSetAsValueOfProperty);
									stringBuffer_.append("      "+returnObjectName+"."+propertyFieldName+" = "+valueToBeSetAsValueOfProperty+"; \n");
									if (resultSetColumnsRead != null)
									{
										resultSetColumnsRead[ii] = propertyFieldName;
									}
								}else if(beanInfo.hasGenericSetWithParamsMethod())
								{
									stringBuffer_.append("      ");
									stringBuffer_.append(returnObjectName);
									stringBuffer_.append(".");		
									int startSetString = stringBuffer_.length();
									stringBuffer_.append("set( \"");
									stringBuffer_.append(fieldNames[ii].toLowerCase());
									stringBuffer_.append("\" , \"");
									stringBuffer_.append(fieldTableNames[ii].toLowerCase());
									stringBuffer_.append("\" , ");
									stringBuffer_.append(ii+1);
									stringBuffer_.append(", ");
									stringBuffer_.append(valueToBeSetAsValueOfProperty);
									stringBuffer_.append(")");
									int endSetString = stringBuffer_.length();
									stringBuffer_.append("; \n");
									if (resultSetColumnsRead != null)
									{
										resultSetColumnsRead[ii] = stringBuffer_.substring(startSetString, endSetString);
									}
								}else if(null != setMethod)
								{
									checkAndThrowExceptionForPropertyNotFound(methodInfo, fieldNames, ii, valueToBeSetAsValueOfProperty);
									stringBuffer_.append("      ");
									stringBuffer_.append(returnObjectName);
									stringBuffer_.append(".");		
									int startSetString = stringBuffer_.length();
									stringBuffer_.append(setMethod);
									stringBuffer_.append("( \"");
									stringBuffer_.append(fieldNames[ii].toLowerCase());
									stringBuffer_.append("\" , ");
									stringBuffer_.append(valueToBeSetAsValueOfProperty);
									stringBuffer_.append(")");
									int endSetString = stringBuffer_.length();
									stringBuffer_.append("; \n");
									if (resultSetColumnsRead != null)
									{
										resultSetColumnsRead[ii] = stringBuffer_.substring(startSetString, endSetString);
									}
								}else
								{
									// We need to raise a warning because there is no way to update the bean in the case
									// of a nested bean we will not get this because we are not creating a bean here nor raising the
									// the warning, instead, we are invoking another routine to create a row handler
									if (!methodInfo.isNestedBean())
									{
            							// add the warning object to the list of warnings that need to be raised
        								WarningFactory.createPureQueryWarningForGeneratorOnly (Messages.getText ("WARN_BEAN_UPD_GEN", baseReturnType.getQualifiedName(), fieldNames[ii]), 10290,  generatorImpl_, null, methodInfo, this.getClass(), "generateCodeToCreateAndPopulateBean (MethodInfo, TypeInfo, String[], String[], String, boolean)");									
									}
								}
							}
					}//end outer if.
				} // end for loop
			}
		}else
		{
			// The row handler is taking care of this case now, its either a pojo or a bean, we are not going through the 
			// map because the introspector has taken care of getting all the info. We depend on the row handler to get this
			// so there is no field property intropection.
			if (instantiateNewObject)
				stringBuffer_.append("      "+baseReturnType.getTypeName()+" "+ returnObjectName + " = new "+ baseReturnType.getTypeName() + " ();\n");
			else
				stringBuffer_.append("      "+returnObjectName + " = new "+ baseReturnType.getTypeName() + " ();\n");
			stringBuffer_.append("      "+returnObjectName + " = getBeanRowHandler(" + baseReturnType.getTypeName()+".class).handle(rs, "+returnObjectName + ");\n");
		}
	}

	/**
	 * Check if the value to be set as property was null then throw an exception
	 * @param methodInfo
	 * @param fieldNames
	 * @param ii
	 * @param valueToBeSetAsValueOfProperty
	 */
	private void checkAndThrowExceptionForPropertyNotFound(
			MethodInfo methodInfo, String[] fieldNames, int ii,
			String valueToBeSetAsValueOfProperty)
	{
		if(valueToBeSetAsValueOfProperty == null)
			throw ExceptionFactory.createGenerationExceptionForToolsOnly (Messages.getText ("ERR_METH_COLNAME", methodInfo.getMethodName(), fieldNames[ii]), null, 10223, null, methodInfo);
	}
	
	/**
	 * Generates code to create an instance of the return object, either a bean populated
	 * from the result set columns or a single value read from the first column.
	 *  
	 * @param methodInfo  The MethodInfo for which the code is being generated.
	 * @param baseReturnType represents the base type of the collection as returned returned from TypeInfo.getBaseType.
	 * @param resultSetColumnsRead The columns read from the result set in the builder
	 */
	private void generateCodeToCreateAndPopulateObject(MethodInfo methodInfo, TypeInfo baseReturnType, String[] resultSetColumnsRead)
	{						
		// Retrieve field names and field table names from field names modifed table name pairs list
		String[] fieldNames = methodInfo.getFieldNamesModifedToRemoveColumnPrefix();
		
		// If there are no modified field names, fall back to the result set field names
		if(null == fieldNames)
		{
			fieldNames = methodInfo.getResultMetaDataInfo().getFieldNames();									
		}
		
		String[] fieldTableNames = methodInfo.getResultMetaDataInfo().getTableNames();															
		if(baseReturnType.isBeanType())
		{
			// The bean is populated into the handler's returnObject variable
			generateCodeToCreateAndPopulateBean(methodInfo, baseReturnType, fieldNames, fieldTableNames, "returnObject", false, resultSetColumnsRead);
		}else
		{
			if(fieldNames.length != 1)
				throw ExceptionFactory.createGenerationExceptionForToolsOnly (Messages.getText ("ERR_MAP_RS", methodInfo.getMethodName() ), null, 10224, null, methodInfo);
			generateCodetoReturnConstantType(baseReturnType,  methodInfo);
		}				
	}
		
	/**
	 * Generates code to return a constant type using a result set
	 *   
	 * @param baseReturnType The base return type for the method
	 * @param methodInfo The method info
	 */
	private void generateCodetoReturnConstantType(TypeInfo baseReturnType, MethodInfo methodInfo)
	{	
		// Pull out the java type and generate the appropriate getter for the type
		JavaType javaType = baseReturnType.getJavaType();
		stringBuffer_.append("      returnObject = "+generateGetterMethodString(javaType, Integer.valueOf(1), methodInfo,baseReturnType.getFullyQualifiedName())+";\n");
	}

	/**
	 * Generates the closing code of the RowHandler.
	 */
	private void generateRowHandlerFooter()
	{    	
        stringBuffer_.append("    \n");
        stringBuffer_.append("      return returnObject;\n");
        stringBuffer_.append("    }\n");
        stringBuffer_.append("  }\n\n");
	} // end method generateRowHandlerFooter.

	/**
	 * Uses the resultset metadata to generate the map, assumes the map is to with <String, Object>.
	 * 
	 * @param methodInfo  The MethodInfo for which the code is being generated.
	 * @param returnType	 The TypeInfo representing the return type of the method. 
	 * @param resultSetColumnsRead The columns read from the result set in the builder
	 */
	private void generateCodeToCreateAndPopulateMap(MethodInfo methodInfo, TypeInfo returnType, String[] resultSetColumnsRead)
	{		
		stringBuffer_.append("      returnObject = new java.util.HashMap<String, Object>();\n");
		MetaDataInfo resultSetMetaData = methodInfo.getResultMetaDataInfo();
		for (int index=0; index < resultSetMetaData.getColumnCount(); index++)
		{
			stringBuffer_.append("      returnObject.put (\"" + resultSetMetaData.getFieldNames()[index] + "\", "  +  "rs.getObject (" + (index + 1) + "));\n");	
			if (resultSetColumnsRead != null)
				resultSetColumnsRead[index] = resultSetMetaData.getFieldNames()[index];
		}
	} // end method generateCodeToCreateAndPopulateMap.

	/**
	 * Generates the code for the header of the Row Handler.
	 * 
	 * @param methodInfo  The MethodInfo for which the code is being generated. 
	 * @param handleMethodReturnType	 The type name returned by the handle method.
	 * @param optionalBeanName	 The name of the bean used to prefix the handler class name
	 */
	private void generateRowHandlerHeader(MethodInfo methodInfo, String handleMethodReturnType, String optionalBeanName)
	{
        // Generate the name for the row handler based on the statement descriptor
        String rowHandlerName = methodInfo.getRowHandlerClassNameForStatementDescriptor(optionalBeanName);
        
        // Set the current handler name on the method info so when we are processing columns used
        // we know how to set the handler used by the columns
        methodInfo.setCurrHandlerName(rowHandlerName);
        
        // Generate the class for the handler
        generateComments("  ");
        stringBuffer_.append("  public static class " + rowHandlerName + 
        		" extends BaseRowHandler<" +handleMethodReturnType+ ">\n");
        
        // Generate the inside of the class	
        stringBuffer_.append("  {\n");
        generateComments("    ");
        stringBuffer_.append("    public "+ handleMethodReturnType + " handle (java.sql.ResultSet rs, " + handleMethodReturnType + " returnObject) throws java.sql.SQLException\n");
        stringBuffer_.append("    {\n");
	}    
		    
    /**
     * Generate comments for code.
     */
	private void generateComments(String space)
	{ 
		stringBuffer_.append(space+"/**\n");
		stringBuffer_.append(space+" * @generated\n");
		stringBuffer_.append(space+" */");
		stringBuffer_.append("\n");
	} // end method generateComments. 
    

    /**
     * Takes a JavaType as input, and generates an appropriate
     * getter method invocation for retrieving that type
     * from the ResultSet.
     * 
     * @param javaType	An enumeration of JavaType, indicates the type of the 
     * 					object being set in the bean.
     * @param key	 Either an integer or a identifier whose value represents
     * 					the ordinal position in the result set for this column.
     * @param methodInfo	The method to which this is ancillary to. Used 
     * 					when reporting an unsupported type.
     * @param typeName The type name the object is cast to
     * @return The string for the generated getter
     */
    protected static String generateGetterMethodString(JavaType javaType, Object key, MethodInfo methodInfo, String typeName)
    {  	
		// Take the appropriate action per type of the field.		
		switch(javaType)
		{
			case BIGDECIMAL:
				return "getBigDecimal (rs, "+key+")";
			case BLOB:
				return "getBlob (rs, "+key+")";
			case SIMPLE_BOOLEAN:
				return "getBoolean (rs, "+key+")";
			case BOOLEAN:
				return "getBooleanObject (rs , "+key+")";
			case SIMPLE_BYTE:
				return "getByte (rs,"+key+")";
			case BYTE:
				return "getByteObject (rs, "+key+")";
			case SIMPLE_BYTE_ARRAY:
			case BYTE_ARRAY:
				return "getBytes (rs, "+key+")";
			case CLOB:
				return "getClob (rs,"+key+")";
			case SIMPLE_DOUBLE:
				return "getDouble (rs, "+key+")";
			case DOUBLE:
				return "getDoubleObject (rs, "+key+")";
			case DATE:
				return "getDate (rs, "+key+")";
			case TIME:
				return "getTime (rs, "+key+")";
			case TIMESTAMP:
				return "getTimestamp (rs, "+key+")";
			case SIMPLE_FLOAT:
				return "getFloat (rs, "+key+")";
			case FLOAT:
				return "getFloatObject (rs, "+key+")";
			case SIMPLE_INTEGER:
				return "getInt (rs, "+key+")";
			case INTEGER:
				return "getIntObject (rs, "+key+")";
			case SIMPLE_LONG:
				return "getLong (rs, "+key+")";
			case LONG:
				return "getLongObject (rs, "+key+")";
			case SIMPLE_SHORT:
				return "getShort (rs, "+key+")";
			case SHORT:
				return "getShortObject (rs,"+key+")";
			case STRING:
				return "getString (rs, "+key+")";
			case INPUTSTREAM:
				return "getBinaryStream (rs, "+key+")";
			case READER:
				return "getCharacterStream (rs, "+key+")";
			case OBJECT:
				return "getObject (rs, "+key+")";
			
			// We need to send the type which the object is being casted to in case of pojo
			case SQLXML:
			case ROWID:
			case BEAN:
				return "( " + typeName + " ) getObject (rs, "+key+")";	
					
			default:
				throw ExceptionFactory.createGenerationExceptionForToolsOnly (Messages.getText ("ERR_TYPE_NOTSUP", javaType), null, 10226, null, methodInfo);

		} // end outer switch.
    } // end method generateGetterMethodString.
	
    /**
     * Simple internal utility to grab the typeInfo 
     * @param property The bean property
     * @return The type info
     */
	protected static TypeInfo getTypeInfo(BeanPropertyInformation property)
	{
		if(property != null)
			return property.getPropertyTypeInfo();
		
		return null;
	}

    /**
     * Generates the code that sets the generated key values on the returned bean, using the
     * setter methods or fields of the bean properties. 
     * 
     * @param beanInfo				Provides us with column names and bean property information
     * @param generatedKeyFields	The generate key field names
     * @param method				The method info
     */
    private void generateCodeToSetValueUsingSetterMethodsAndFields(BeanInformation beanInfo, 
    		List<String> generatedKeyFields,  
    		MethodInfo method) 
    {
    	int genColumnIndex = 1; // column index in jdbc is 1 based
		for(String fieldName: generatedKeyFields)
		{
            String writeMethodName = null;
            TypeInfo fieldType= null;

			BeanPropertyInformation  property = beanInfo.getPropertyUsingCaseInSensitiveName(fieldName, null, false);
			if (property==null)
			{
				throw ExceptionFactory.createGenerationExceptionForToolsOnly (Messages.getText ("ERR_SET_FIELD", fieldName), null, 10227, null, method);
			}else
			{
				fieldType  = property.getPropertyTypeInfo();
				if ((writeMethodName = property.getWriteMethod())!=null)
				{			 		
				 	stringBuffer_.append("      returnObject."+writeMethodName+" ("+generateGetterMethodString(fieldType.getJavaType(), Integer.valueOf(genColumnIndex), method, fieldType.getFullyQualifiedName())+"); \n");
				}else
				{
				 	stringBuffer_.append("      returnObject."+property.getField()+" = "+generateGetterMethodString(fieldType.getJavaType(), Integer.valueOf(genColumnIndex), method, fieldType.getFullyQualifiedName())+"; \n");
				}		
				genColumnIndex = genColumnIndex + 1;
			}
		}
		stringBuffer_.append("      return returnObject; \n");
    } // end method generateCodeToSetValueUsingSetterMethodsAndFields
}
