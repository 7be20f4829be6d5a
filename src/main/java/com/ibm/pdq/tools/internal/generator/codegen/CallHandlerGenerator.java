package com.ibm.pdq.tools.internal.generator.codegen;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.metadata.ParameterInfoArray;
import com.ibm.pdq.runtime.internal.metadata.SqlParameterInfo;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.JavaType;
import com.ibm.pdq.tools.internal.generator.jdt.TypeHelper;
import com.ibm.pdq.tools.internal.generator.metadata.BeanInformation;
import com.ibm.pdq.tools.internal.generator.metadata.BeanPropertyInformation;
import com.ibm.pdq.tools.internal.generator.metadata.ClassInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MetaDataInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo;
import com.ibm.pdq.tools.internal.generator.metadata.TypeInfo;

import java.sql.ParameterMetaData;
import java.util.List;

public class CallHandlerGenerator
{
	private StringBuilder stringBuilder_;
	private ClassInfo classInfo_;

	public CallHandlerGenerator(ClassInfo classInfo, StringBuilder stringBuffer)
	{
		this.stringBuilder_ = stringBuffer;
		this.classInfo_ = classInfo;
	}

	public void generateCallHandler(MethodInfo methodInfo, TypeInfo returnType)
	{
		ParameterInfoArray parameterInfoArray = methodInfo.getParameterInfoArray();
		int parmCount = parameterInfoArray.getSqlParameterInfo().size();
		
		TypeInfo baseReturnType = returnType.getBaseType();
		String baseReturnTypeNameToUse = TypeHelper.getTypeNameForGenerics(baseReturnType);
		String returnTypeName = TypeHelper.getTypeNameForGenerics(returnType);
		if (returnTypeName.equals("void"))
		{
			// Functions we generate for a void pdqcall cannot have a return type of "void" so
			// we change it to Object.
			returnTypeName = "Object";
		}

		generateComments("  ");
		stringBuilder_.append("  public static class " + methodInfo.getCallHandlerClassNameForStatementDescriptor() + " extends BaseGeneratorCallHandler<" + returnTypeName + ">\n");
		stringBuilder_.append("  {\n");
		generateComments("    ");
		stringBuilder_.append("    public " + returnTypeName + " handleCall (CallableStatement cstmt, Object... parameters) throws java.sql.SQLException\n");
		stringBuilder_.append("    {\n");
		stringBuilder_.append("      StoredProcedureResult storedProcedureResult = getStoredProcedureResult (cstmt, " + methodInfo.getStatementDescriptorInstanceName()
				+ ", parameters);\n");

		int outParmCount = 0;
		MetaDataInfo parameterMetaData = methodInfo.getParameterMetaDataInfo();
		if (parameterMetaData != null)
		{
			int[] sqlParamMode = parameterMetaData.getSqlParmMode();
			for (int index = 0; index < parmCount; index++)
			{
				int parmMode = sqlParamMode[index];
				if (parmMode == ParameterMetaData.parameterModeOut || parmMode == ParameterMetaData.parameterModeInOut)
				{
					outParmCount++;
				}
			}

			if (outParmCount > 0)
			{
				List<TypeInfo> parametersListWithoutHandlers = methodInfo.getParameterListWithoutHandlers();
				int numberOfParameters = parameterInfoArray.getSqlParameterInfo().size();
				boolean[] generateMapCast = new boolean[numberOfParameters];
				boolean[] generateBeanCast = new boolean[numberOfParameters];
				int parameterPosition0B = 0;
				TypeInfo typeInfo = null;
				String hostVariableName = null;
				
				for (int index = 0; index < parmCount; index++)
				{
					int parmMode = sqlParamMode[index];
					if (parmMode == ParameterMetaData.parameterModeOut || parmMode == ParameterMetaData.parameterModeInOut)
					{
						SqlParameterInfo currentParameterInfo = (SqlParameterInfo) parameterInfoArray.getSqlParameterInfo().get(index);
						SqlParameterInfo.ParameterEntryInfoInSQL parameterType = currentParameterInfo.getParameterEntryTypeInSQLString();
						parameterPosition0B = currentParameterInfo.getParameterPositionZeroBased();

						switch (parameterType)
						{
							case isHostVariable__:
								typeInfo = parametersListWithoutHandlers.get(0);

								hostVariableName = currentParameterInfo.getHostVariableName();
								if (typeInfo.getJavaType() == JavaType.MAP)
								{
									generateCallHandlerMap(generateMapCast, index + 1, 0, hostVariableName);
								}
								else
								{
									generateCallHandlerBean(methodInfo, generateBeanCast, hostVariableName, index + 1, 0, typeInfo, (BeanInformation) methodInfo.getInputBeanInfo().get(parameterPosition0B));
								}
								break;

							case isBean_OR_Map__:
								typeInfo = parametersListWithoutHandlers.get(parameterPosition0B);

								hostVariableName = currentParameterInfo.getHostVariableName();
								if (typeInfo.getJavaType() == JavaType.MAP)
								{
									generateCallHandlerMap(generateMapCast, index + 1, parameterPosition0B, hostVariableName);
								}
								else
								{
									generateCallHandlerBean(methodInfo, generateBeanCast, hostVariableName, index + 1, parameterPosition0B, typeInfo, (BeanInformation) methodInfo
											.getInputBeanInfo().get(parameterPosition0B));
								}
								break;

							default:
								break;
						}
					}
				}
			}
		}

		JavaType returnJavaType = returnType.getJavaType();
		
		if (returnJavaType == JavaType.STOREDPROCEDURERESULT)
		{
			stringBuilder_.append("      return storedProcedureResult;\n");
		}
		else if (returnJavaType == JavaType.VOID)
		{
			stringBuilder_.append("      return null;\n");
		}
		else
		{
			stringBuilder_.append("      return storedProcedureResult.");
			switch (returnJavaType)
			{
				case LIST:
					stringBuilder_.append("getList (");
					break;
				case ITERATOR:
					stringBuilder_.append("getIterator (");
					break;
				case ARRAY:
					stringBuilder_.append("getArray (");
					break;
				case BEAN:
					stringBuilder_.append("getIterator (");
					break;
				case MAP:
					stringBuilder_.append("getIterator (");
					break;
				case JDBCRESULTSET:
					stringBuilder_.append("getResults (");
					break;
				default:
					throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_TYPE_NOTSUP", returnJavaType.name()), null, 10215, null,
							methodInfo);
			}

			JavaType baseJavaType = baseReturnType.getJavaType();
			// Maps and JDBC result sets need no class argument
			if (baseJavaType != JavaType.MAP && baseJavaType != JavaType.JDBCRESULTSET)
			{
				stringBuilder_.append(baseReturnTypeNameToUse + ".class");
			}
			stringBuilder_.append(");\n");
		}

		stringBuilder_.append("    }\n");
		stringBuilder_.append("  }\n");
	}

	public static int numberOfOutParms(MethodInfo methodInfo)
	{
		ParameterInfoArray parameterInfoArray = methodInfo.getParameterInfoArray();
		int parmCount = parameterInfoArray.getSqlParameterInfo().size();
		int outParmCount = 0;
		MetaDataInfo parameterMetaData = methodInfo.getParameterMetaDataInfo();
		if (parameterMetaData != null)
		{
			int[] sqlParamMode = parameterMetaData.getSqlParmMode();
			for (int index = 0; index < parmCount; index++)
			{
				int parmMode = sqlParamMode[index];
				if (parmMode == ParameterMetaData.parameterModeOut || parmMode == ParameterMetaData.parameterModeInOut)
				{
					outParmCount++;
				}
			}
		}
		return outParmCount;
	}

	private void generateCallHandlerMap(boolean[] generateMapCast, int column, int paramPosition, String hostVariableName)
	{
		if (!generateMapCast[paramPosition])
		{
			stringBuilder_.append("      Map<String, Object> parmMap" + paramPosition + " = (Map<String, Object>) parameters[" + paramPosition + "];\n");
			generateMapCast[paramPosition] = true;
		}
		stringBuilder_.append("      parmMap" + paramPosition + ".put (\"" + hostVariableName + "\", cstmt.getObject (" + column + "));\n");
	}

	private void generateCallHandlerBean(MethodInfo methodInfo, boolean[] generateBeanCast, String hostVariableName, int column, int paramPosition, TypeInfo beanType, BeanInformation beansInfoForInputParameter)
	{
		beansInfoForInputParameter.checkBeanValidityAndThrowExceptionIfNeeded(methodInfo);
		BeanPropertyInformation property = beansInfoForInputParameter.getPropertyUsingCaseSensitiveName(hostVariableName);
		if (property == null)
		{
			throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_INV_HOSTVAR", hostVariableName), null, 11055, null, methodInfo);
		}

		String currentBeanName = "bean" + paramPosition;
		if (!generateBeanCast[paramPosition])
		{
			stringBuilder_.append("      " + beanType.getTypeName() + " " + currentBeanName + " = (" + beanType.getTypeName() + ") parameters[" + paramPosition + "];\n");
			generateBeanCast[paramPosition] = true;
		}
		generateCodeToSetBeanField(methodInfo, beanType, beansInfoForInputParameter, currentBeanName, hostVariableName, column, property);
	}

	private void generateCodeToSetBeanField(MethodInfo methodInfo, TypeInfo beanType, BeanInformation beansInfoForInputParameter, String currentBeanName, String hostVariableName, int column,
			BeanPropertyInformation property)
	{
		String setterName = null;
		boolean setUsingWriteMethod = false;

		TypeInfo typeInfo = property.getPropertyTypeInfo();
		String getFromCstmtString = generateCstmtGetterMethodString(typeInfo.getJavaType(), column, methodInfo, typeInfo.getFullyQualifiedName());

		// Prefer the write method; fall back to assigning the field directly
		if ((setterName = property.getWriteMethod()) != null)
		{
			setUsingWriteMethod = true;
		}
		else
		{
			setterName = property.getField();
		}

		String setParameterWrapper;
		if (setterName == null && (setParameterWrapper = beansInfoForInputParameter.getParameterWrapperForSetMethod()) != null)
		{
			stringBuilder_.append("      " + currentBeanName + "." + setParameterWrapper + "(\"" + hostVariableName + "\", " + getFromCstmtString + ");\n");
			return;
		}

		if (setterName == null)
			return;

		if (setUsingWriteMethod)
		{
			stringBuilder_.append("      " + currentBeanName + "." + setterName + "(" + getFromCstmtString + ");\n");
		}
		else
		{
			stringBuilder_.append("      " + currentBeanName + "." + setterName + " = " + getFromCstmtString + ";\n");
		}
	}

	private String generateCstmtGetterMethodString(JavaType javaType, Object key, MethodInfo methodInfo, String typeName)
	{
		switch (javaType)
		{
			case BIGDECIMAL:
				return "cstmt.getBigDecimal (" + key + ")";
			case BLOB:
				return "cstmt.getBlob (" + key + ")";
			case SIMPLE_BOOLEAN:
				return "cstmt.getBoolean (" + key + ")";
			case BOOLEAN:
				return "testNull (cstmt.getBoolean (" + key + "), cstmt.wasNull ())";
			case SIMPLE_BYTE:
				return "cstmt.getByte (" + key + ")";
			case BYTE:
				return "testNull (cstmt.getByte (" + key + "), cstmt.wasNull ())";
			case SIMPLE_BYTE_ARRAY:
			case BYTE_ARRAY:
				return "cstmt.getBytes (" + key + ")";
			case CLOB:
				return "cstmt.getClob (" + key + ")";
			case SIMPLE_DOUBLE:
				return "cstmt.getDouble (" + key + ")";
			case DOUBLE:
				return "testNull (cstmt.getDouble (" + key + "), cstmt.wasNull ())";
			case DATE:
				return "cstmt.getDate (" + key + ")";
			case TIME:
				return "cstmt.getTime (" + key + ")";
			case TIMESTAMP:
				return "cstmt.getTimestamp (" + key + ")";
			case SIMPLE_FLOAT:
				return "cstmt.getFloat (" + key + ")";
			case FLOAT:
				return "testNull (cstmt.getFloat (" + key + "), cstmt.wasNull ())";
			case SIMPLE_INTEGER:
				return "cstmt.getInt (" + key + ")";
			case INTEGER:
				return "testNull (cstmt.getInt (" + key + "), cstmt.wasNull ())";
			case SIMPLE_LONG:
				return "cstmt.getLong (" + key + ")";
			case LONG:
				return "testNull (cstmt.getLong (" + key + "), cstmt.wasNull ())";
			case SIMPLE_SHORT:
				return "cstmt.getShort (" + key + ")";
			case SHORT:
				return "testNull (cstmt.getShort (" + key + "), cstmt.wasNull ())";
			case STRING:
				return "cstmt.getString (" + key + ")";
			case INPUTSTREAM:
				return "cstmt.getBinaryStream (" + key + ")";
			case READER:
				return "cstmt.getCharacterStream (" + key + ")";
			case OBJECT:
				return "cstmt.getObject (" + key + ")";
			case SQLXML:
			case ROWID:
				return "(" + typeName + ")" + "cstmt.getObject (" + key + ")";
			default:
				throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_TYPE_NOTSUP", javaType.name()), null, 10214, null, methodInfo);
		}
	}

	private void generateComments(String space)
	{
		stringBuilder_.append(space + "/**\n");
		stringBuilder_.append(space + " * @generated\n");
		stringBuilder_.append(space + " */");
		stringBuilder_.append("\n");
	}
}
