package com.ibm.pdq.tools.internal.generator.codegen;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.GenerationException;
import com.ibm.pdq.runtime.internal.metadata.ParameterInfoArray;
import com.ibm.pdq.runtime.internal.metadata.SqlParameterInfo;
import com.ibm.pdq.runtime.internal.metadata.SqlParameterInfo.ParameterEntryInfoInSQL;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.JavaType;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.internal.generator.jdt.TypeHelper;
import com.ibm.pdq.tools.internal.generator.metadata.BeanInformation;
import com.ibm.pdq.tools.internal.generator.metadata.BeanPropertyInformation;
import com.ibm.pdq.tools.internal.generator.metadata.ClassInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MetaDataInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo;
import com.ibm.pdq.tools.internal.generator.metadata.TypeInfo;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.List;
import java.util.Map;

/**
 * 
 * This class generates a parameter Handler
 *
 */
public class ParameterHandlerGenerator {

	private StringBuilder  stringBuffer_ ;
	private ClassInfo classInfo_;

	public ParameterHandlerGenerator(ClassInfo classInfo,StringBuilder strBuilder){
		stringBuffer_ = strBuilder;
		this.classInfo_ = classInfo;
	}
	
	public void generateParameterHandler (MethodInfo mi)
    {
        final boolean isCall = (mi.getSqlStatementType() == SqlStatementType.CALL);
        
        generateComments("  ");
        stringBuffer_.append("  public static class " + 
        		mi.getParameterHandlerClassNameForStatementDescriptor() + 
        		" extends BaseParameterHandler \n");
        stringBuffer_.append("  {\n");
        generateComments("    ");
        stringBuffer_.append("    public void handleParameters "
                + "(PreparedStatement stmt, Object... parameters) throws SQLException\n");
        stringBuffer_.append("    {\n");
        MetaDataInfo  paramDesc = mi.getParameterMetaDataInfo();
        int[]  jdbcSQLType = paramDesc.getSqlTypeForUseInExecution();
        generateParmHandlerInputParm (
                jdbcSQLType,
                paramDesc.getSqlPrecision(), 
                paramDesc.getSqlScale(),
                paramDesc.getSqlParmMode(),isCall,
                mi.getParameterInfoArray(),mi);
        stringBuffer_.append("    }\n");
        stringBuffer_.append("  }\n\n");
    }

	private void generateComments(String space) {
		stringBuffer_.append(space + "/**\n");
		stringBuffer_.append(space +" * @generated\n");
		stringBuffer_.append(space +" */");
		stringBuffer_.append("\n");
	}

	private void  generateParmHandlerInputParm (
            int[] jdbcSQLTypeArray,
            int[] precisionArray, 
            int[] scaleArray,
            int[] parmModeArray, boolean isCall,
            ParameterInfoArray list,MethodInfo mi) throws GenerationException
    {
	            	
	    List<TypeInfo>  paramTypeInfo = mi.getParameterList();
	    List<TypeInfo> paramTypeInfoHandlerFiltered = mi.getParameterListWithoutHandlers();
		String stmtType = "stmt";
        if (isCall)
        {
            //  Generate calls to registerOutParameter for all output parameters.
        	
            for (int idx = 0; idx < parmModeArray.length; idx++)
            {
                final int parmMode = parmModeArray[idx];      
                if (parmMode == DatabaseMetaData.procedureColumnOut || 
                    parmMode == DatabaseMetaData.procedureColumnInOut)
                {
                    final int jdbcSQLType = jdbcSQLTypeArray[idx];
                    if (jdbcSQLType == Types.NUMERIC ||
                        jdbcSQLType == Types.DECIMAL)
                    {
                        stringBuffer_.append("      registerOutParameter (" + stmtType + ", " + (idx+1) + 
                                ", " + TypeHelper.getJdbcSQLTypeString (jdbcSQLType) + ", " +
                                scaleArray[idx] + ");\n");
                    }
                    else
                    {
                        stringBuffer_.append("      registerOutParameter (" + stmtType + ", " + (idx+1) + ", " +
                                TypeHelper.getJdbcSQLTypeString (jdbcSQLType) + ");\n");
                    }
                }
            }
            
        }
                
        //  Generate calls to setXXX for all input parameters.
        int entryCount = list.getSqlParameterInfo().size();
        String pdqParmName="";
        boolean [] needMapCast = new boolean [null==paramTypeInfo?0:paramTypeInfo.size()];
        boolean [] needBeanCast = new boolean [null==paramTypeInfo?0:paramTypeInfo.size()];

        //  Make sure that we have a parameter entry to correspond to each
        //  parameter marker.
        TypeInfo describeVariable=null;
        JavaType objType = null;
        int index2;
           
        validateListAccess(0,null==paramTypeInfoHandlerFiltered?0:paramTypeInfoHandlerFiltered.size(),mi,null);
        //entryCount : parameters in SQL, paramTypeInfoHandlerFiltered : method parameters without the handlers
        final int paramInfoSize = paramTypeInfo.size();
        for (int idx = 0; idx < entryCount; idx++)
        {
        	index2 = 0;
            SqlParameterInfo entry = list.getSqlParameterInfo().get(idx);
            // if the JDBC parm mode is for an output parameter, we do 
            //  not need to explicitly pass that value to the JDBC driver.
            //  JDBC takes care of the output parameter query where needed.
            final int jdbcParmMode = parmModeArray[idx];
            if (jdbcParmMode != DatabaseMetaData.procedureColumnOut)
            {            	
                switch (entry.getParameterEntryTypeInSQLString())
                {
                    case isPositionalParameterMarker__:
                    	index2 = entry.getParameterPositionZeroBased();
                    	validateListAccess(index2,paramInfoSize,mi,entry.getParameterEntryTypeInSQLString());
                        describeVariable = paramTypeInfo.get(index2);
                        index2 = getPositionInParameterHandlerParametersZeroBased(
								mi, describeVariable, index2, paramTypeInfo,
								paramTypeInfoHandlerFiltered);
                        
                        objType = describeVariable.getJavaType();

                        if (objType == JavaType.MAP ||
                                objType == JavaType.BEAN)
                        {
	                        String mess = Messages.getText(
	                                (objType == JavaType.MAP) ?
	                                        "ERR_SQL_INAVALD_PARAMETER_MAP" :
	                                        "ERR_SQL_INAVALD_PARAMETER_BEAN",
	                                        entry.getParameterPositionZeroBased()+1);
	                        throw ExceptionFactory.createGenerationExceptionForToolsOnly(mess, null, 10311, null, mi);
                        }
                        generateParmHandlerMethodSignature (
                                stmtType, idx+1, index2,
                                jdbcSQLTypeArray[idx], scaleArray[idx], 
                                describeVariable);
                        break;

                    case isNonPositionalParameterMarker__:
                        if (mi.isOnlyMethodParameterAnObjectArray()){
                        	//There is one single Object[] type parameter defined by the user in the method signature that will be used for the handler
                        	index2 = entry.getParameterPositionZeroBased();
                        	describeVariable = paramTypeInfoHandlerFiltered.get(0);
                        	objType = describeVariable.getJavaType();
                        } else {
                        	index2 = entry.getParameterPositionZeroBased();
                        	validateListAccess(index2,paramInfoSize,mi,entry.getParameterEntryTypeInSQLString());                           
                        	describeVariable = paramTypeInfo.get(index2);
                        	objType = describeVariable.getJavaType();
                        	index2 = getPositionInParameterHandlerParametersZeroBased(
									mi, describeVariable, index2, paramTypeInfo,
									paramTypeInfoHandlerFiltered);
                        	if(objType == JavaType.MAP ||
                                    objType == JavaType.BEAN)
                        	{
                        		String mess = Messages.getText(
	                                (objType == JavaType.MAP) ?
	                                        "ERR_SQL_INAVALD_PARAMETER_MAP" :
	                                        "ERR_SQL_INAVALD_PARAMETER_BEAN",
	                                        entry.getParameterPositionZeroBased()+1);
                        		throw ExceptionFactory.createGenerationExceptionForToolsOnly(mess, null, 10310, null, mi);
                        	}
                        }
                        generateParmHandlerMethodSignature (
                                stmtType, idx+1, index2,
                                jdbcSQLTypeArray[idx], scaleArray[idx], 
                                describeVariable);
                        break;
                        
                    case isBean_OR_Map__:
                    	index2 = entry.getParameterPositionZeroBased();
                    	validateListAccess(index2,paramInfoSize,mi,entry.getParameterEntryTypeInSQLString());
                        //in case there is a List use the type used in the List.
                        describeVariable=paramTypeInfo.get(index2);  
                        index2 = getPositionInParameterHandlerParametersZeroBased(
								mi, describeVariable, index2, paramTypeInfo,
								paramTypeInfoHandlerFiltered);
                        if(mi.hasMultiRowParameters() ){
                        	
                    		describeVariable = describeVariable.getBaseType(); //get the bean only without the generic
                    	} 
                    	pdqParmName = entry.getHostVariableName();
                    	if(describeVariable.getJavaType()==JavaType.MAP ){
                    		generateParmHandlerMap (
                                    stmtType, needMapCast, idx+1, index2,
                                    jdbcSQLTypeArray[idx], 
                                    scaleArray[idx], pdqParmName, describeVariable);
                    	} else {
                    		generateParmHandlerBean (
                                    stmtType, needBeanCast, pdqParmName, idx+1, index2,
                                    jdbcSQLTypeArray[idx], 
                                    scaleArray[idx], describeVariable, 
                                    mi.getInputBeanInfo().get(index2),mi);
                    	}
                    	break;
                    case isHostVariable__:
                    	index2 = 0; // In This case there will be one and only one Bean object attached to handleParameters
                        //a Map type parameter needs no BeanInformation object,
                        //otherwise we validate that a BeanInformation object is provided for this Bean
                        Map<Integer, BeanInformation> beansInfoForInputParameters  = null;
                        //in case there is a List use the type used in the List.
                        describeVariable=paramTypeInfoHandlerFiltered.get(index2);                       
                        index2 = getPositionInParameterHandlerParametersZeroBased(
								mi, describeVariable, index2, paramTypeInfo,
								paramTypeInfoHandlerFiltered);
                        if(mi.hasMultiRowParameters() ){
                        	
                    		describeVariable = describeVariable.getBaseType(); //get the bean only without the generic
                    	} 
                    	pdqParmName = entry.getHostVariableName();
                    	if(describeVariable.getJavaType()==JavaType.MAP ){
                    		generateParmHandlerMap (
                                    stmtType, needMapCast, idx+1, 0,
                                    jdbcSQLTypeArray[idx], 
                                    scaleArray[idx], pdqParmName, describeVariable);
                    		
                    	} else {
                    		beansInfoForInputParameters = mi.getInputBeanInfo();
                    		//get the bean information object for this specific bean
                    		if (beansInfoForInputParameters==null){
                    			throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_BEAN_INFO_NOT_FND",pdqParmName, index2+1), null, 10093, null, mi);
                    		}
                    		BeanInformation beanInfoForThisBean = beansInfoForInputParameters.get(index2);
                    		if (beanInfoForThisBean==null){
                    			throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_BEAN_INFO_NOT_FND",pdqParmName, index2+1), null, 10094, null, mi);
                    		}	
                    		generateParmHandlerBean (
    	                            stmtType, needBeanCast, pdqParmName, idx+1, 0,
    	                            jdbcSQLTypeArray[idx], 
    	                            scaleArray[idx], describeVariable, 
    	                            beanInfoForThisBean,mi);	
                    	}
                        break;

                    default:
                        break;
                };               
            }
        }
    }

	private int getPositionInParameterHandlerParametersZeroBased(
			MethodInfo mi, TypeInfo describeVariable, int index2,
			List<TypeInfo> paramTypeInfo,
			List<TypeInfo> paramTypeInfoHandlerFiltered) {
		if (paramTypeInfoHandlerFiltered.size()<=index2){ 
			//The index is beyond the method parameters that are not handlers
		    if(paramTypeInfo.size()>index2){
		    	String mess = Messages.getText("SQL_PARAMETER_MARKER_REFERENCES_HANDLE", describeVariable.getFullyQualifiedName(),mi.getSql());
		    	throw ExceptionFactory.createGenerationExceptionForToolsOnly(mess, null, 10631, null, mi);
		    }  
		    String mess = Messages.getText("SQL_PARAMETER_MARKERS_AND_NOT_ENOUGH_PARAMETER", index2+1,paramTypeInfo.size(), mi.getSql());
		    throw ExceptionFactory.createGenerationExceptionForToolsOnly(mess, null, 10632, null, mi);
		}	return index2;
	}
   private void validateListAccess(int index2,int size,MethodInfo mi,ParameterEntryInfoInSQL type) {
	   if (index2>size-1){
		   if(type==null || ParameterEntryInfoInSQL.isPositionalParameterMarker__==type || ParameterEntryInfoInSQL.isBean_OR_Map__==type  ){
			   if(1>=size){
			   String mess = Messages.getText("SQL_PARAMETER_MARKERS_AND_NO_PARAMETERS", mi.getSql());
			   throw ExceptionFactory.createGenerationExceptionForToolsOnly(mess, null, 10750, null, mi);
			} else { 
				String mess = Messages.getText("SQL_PARAMETER_MARKERS_AND_NOT_ENOUGH_PARAMETER", index2+1, size,mi.getSql());
				throw ExceptionFactory.createGenerationExceptionForToolsOnly(mess, null, 10747, null, mi);
			}
		} else {
			if(ParameterEntryInfoInSQL.isNonPositionalParameterMarker__==type || ParameterEntryInfoInSQL.isHostVariable__==type){
				String mess = Messages.getText("ERR_DECLARED_PARAM", index2+1,mi.getSql(),size);
				throw ExceptionFactory.createGenerationExceptionForToolsOnly(mess, null, 10328, null, mi); 
			}	
		}
	 }	   
   }
	
   private void generateParmHandlerMethodSignature (
			String stmtType,
            int    column, 
            int   paramPosition, 
            int    jdbcSQLType, 
            int    scale, 
            TypeInfo describeVariable)
    {
			generateParmHandlerSetXXX (stmtType, "    ", column, jdbcSQLType, scale, 
                    "parameters["+paramPosition+"]", true,
                    describeVariable.getJavaType(),
                    describeVariable.getBaseType()==null?JavaType.NOTSET:describeVariable.getBaseType().getJavaType());
    }


	private void generateParmHandlerBean (
			String stmtType, boolean [] needBeanCast,
			String       pdqParmName,
            int        column, 
            int        idx, 
            int        jdbcSQLType, 
            int        sqlScale,
            TypeInfo   describeBeanVar,
            BeanInformation beanInfoInput,MethodInfo mi)
    {
         beanInfoInput.checkBeanValidityAndThrowExceptionIfNeeded(mi);
         String objTypeString = null ;
         JavaType  objType = null;
         JavaType  objSubType = null;
         BeanPropertyInformation beanPropInfo = beanInfoInput.getPropertyUsingCaseSensitiveName(pdqParmName);
        
         if (beanPropInfo!=null){
        	 objTypeString = beanPropInfo.getReadMethod();
        	 if(objTypeString!=null){
	             objTypeString=objTypeString+"()";
        	 }
             else { //read Method null, means that could be a Field object
                 objTypeString=beanPropInfo.getField();
             }
             TypeInfo ti= beanPropInfo.getPropertyTypeInfo();
             objType = ti.getJavaType();
             objSubType = ti.getBaseType()==null?JavaType.NOTSET:ti.getBaseType().getJavaType(); 

        	//In case of a Generic object, check if there is a "get" wrapper method to get the value
		     if (objTypeString==null){   
			     String parameterWrapper = beanInfoInput.getParameterWrapperForGetMethod();
			     if (parameterWrapper!=null){
			        objTypeString=  parameterWrapper+"( \""+pdqParmName+"\" )";
				
			        objType = JavaType.OBJECT;
			     } 
		     }
		     if(null==objTypeString){
			     return ;
		     }
         } else {
        	 throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_INV_HOSTVAR",pdqParmName), null, 10174, null, mi); 
        }	
         //Cast the variable only in the first use
         if(! needBeanCast[idx] ){
        	 stringBuffer_.append ("      " + describeBeanVar.getTypeName() + 
    	                " bean" + idx + " = (" + describeBeanVar.getTypeName() + ") " +
    	                 "parameters["+idx+"]"+";\n");
        	 needBeanCast[idx]=true; 
         }
         if(beanPropInfo.isInputValueRequired() && ! beanPropInfo.getPropertyTypeInfo().isPrimitive()){ //primitive cannot be checked
        	 stringBuffer_.append ("      checkForRequiredInput(bean" + idx + "." + objTypeString  + ", \"" + pdqParmName + "\")" + ";\n"); 
         }    
         //Formatter handle only by JavaType OBJECTS
         //For formatter will have to reassign the type
          String formatterClass = beanPropInfo.getFormatterClassQualifiedName();
          if(null!=formatterClass){
        	  String variableNameInHandler="pdqFieldFormatter"+String.valueOf(column);
        	  stringBuffer_.append ("    "+formatterClass+" " + variableNameInHandler
          			+" = new "+formatterClass+"(\""+beanPropInfo.getFormattingOptions() +"\"); \n");
        	  generateParmHandlerSetXXX (stmtType, "    ", column, jdbcSQLType, sqlScale, variableNameInHandler+".parse(bean" + idx + "." + objTypeString + ")", 
        			  true,JavaType.OBJECT,JavaType.OBJECT);
          } else {
        	  generateParmHandlerSetXXX (stmtType, "    ", column, jdbcSQLType, sqlScale, "bean" + idx + "." + objTypeString, 
                      true,objType,objSubType);  	  
          }          
    }


    private void generateParmHandlerMap (
			String stmtType,
			boolean [] needMapCast,
            int        column, 
            int        idx, 
            int     	jdbcSQLType, 
            int        sqlScale,
            String       pdqParmName,
            TypeInfo   describeMapVar)
    {
        if (jdbcSQLType == 0)
        {
            //  The type has not been set either by calling the database
            //  or by registering the Java Type to the SQL type mapping.  
            //  Set the type as OTHER.  The driver will figure out the 
            //  correct mapping at runtime.
            jdbcSQLType = Types.OTHER;
        }

        if(! needMapCast[idx] ){
        	stringBuffer_.append ("      " + removeGeneric(describeMapVar.getTypeName()) + " parmMap" + idx + " = (" + removeGeneric(describeMapVar.getTypeName()) + ") " +
                    "parameters["+idx+"]"+";\n");
        	 needMapCast[idx]=true; 
        }
        stringBuffer_.append ("      setObject (" + stmtType + ", " + column + ", " + 
        		TypeHelper.getJdbcSQLTypeString (jdbcSQLType) + ", parmMap" + idx + ".get (\"" + pdqParmName + "\"), " + sqlScale + ");\n");
        
    }

    private int guessSqlTypeFromJavaType (JavaType xType)
    {
        int type;
        switch (xType)
        {
            case STRING:
                type = Types.VARCHAR;
                break;
            case LONG:
            case SIMPLE_LONG:
                type = Types.BIGINT;
                break;
            case BLOB:
                type = Types.BLOB;
                break;
            case CLOB:
                type = Types.CLOB;
                break;
            case DATE:
                type = Types.DATE;
                break;
            case BIGDECIMAL:
                type = Types.DECIMAL;
                break;
            case DOUBLE:
            case SIMPLE_DOUBLE:
                type = Types.DOUBLE;
                break;
            case INTEGER:
            case SIMPLE_INTEGER:
                type = Types.INTEGER;
                break;
            case FLOAT:
            case SIMPLE_FLOAT:
                type = Types.FLOAT;
                break;
            case SHORT:
            case SIMPLE_SHORT:
                type = Types.SMALLINT;
                break;
            case TIME:
                type = Types.TIME;
                break;
            case TIMESTAMP:
                type = Types.TIMESTAMP;
                break;
            case BYTE:
            case SIMPLE_BYTE:
                type = Types.TINYINT;
                break;
            case SIMPLE_BYTE_ARRAY:
            case BYTE_ARRAY:    
                type = Types.VARBINARY;
                break;
            case BOOLEAN:
            case SIMPLE_BOOLEAN:
                type = Types.BOOLEAN;
                break;
            case OBJECT:
            default:
                type = Types.OTHER;
                break;
        }
        return type;
    }

    private void generateParmHandlerSetXXX (
			String stmtType,
			String   indent, 
            int  column, 
            int     jdbcSQLType, 
            int        sqlScale,
            String     parmForm1, 
            boolean    doCast,
            JavaType  describeVar, JavaType  describeVarSub)
    {
      
        if (jdbcSQLType == 0)
        {
            jdbcSQLType = guessSqlTypeFromJavaType (describeVar);
        }

        switch (describeVar)
        {
            case STRING:
                stringBuffer_.append (indent + "  setString (" + stmtType + ", " + column + ", " + 
                          TypeHelper.getJdbcSQLTypeString (jdbcSQLType) + "," + (doCast ? " (String)" : "") + parmForm1 + ");\n");
                break;

            case LONG:
            case SIMPLE_LONG:
                stringBuffer_.append (indent + "  setLong (" + stmtType + ", " + column + ", " + 
                          TypeHelper.getJdbcSQLTypeString (jdbcSQLType) + "," + (doCast ? " (Long)" : "") + parmForm1 + ");\n");
                break;
            case SIMPLE_BYTE_ARRAY:
                stringBuffer_.append (indent + "  setBytes (" + stmtType + ", " + column + ", " + 
                        TypeHelper.getJdbcSQLTypeString (jdbcSQLType) + "," + (doCast ? " (byte[])" : "") + parmForm1 + ");\n");
                break;              

            case BOOLEAN:
            case SIMPLE_BOOLEAN:
                stringBuffer_.append (indent + "  setBoolean (" + stmtType + ", " + column + ", " + 
                          TypeHelper.getJdbcSQLTypeString (jdbcSQLType) + "," + (doCast ? " (Boolean)" : "") + parmForm1 + ");\n");
                break;
            case BLOB:
                stringBuffer_.append (indent + "  setBlob (" + stmtType + ", " + column + ", " + 
                          TypeHelper.getJdbcSQLTypeString (jdbcSQLType) + "," + (doCast ? " (java.sql.Blob)" : "") + parmForm1 + ");\n");
                break;
            case CLOB:
                stringBuffer_.append (indent + "  setClob (" + stmtType + ", " + column + ", " + 
                          TypeHelper.getJdbcSQLTypeString (jdbcSQLType) + "," + (doCast ? " (java.sql.Clob)" : "") + parmForm1 + ");\n");
                break;
            case DATE:
                stringBuffer_.append (indent + "  setDate (" + stmtType + ", " + column + ", " + 
                          TypeHelper.getJdbcSQLTypeString (jdbcSQLType) + "," + (doCast ? " (java.sql.Date)" : "") + parmForm1 + ");\n");
                break;
            case BIGDECIMAL:
                stringBuffer_.append (indent + "  setBigDecimal (" + stmtType + ", " + column + ", " + 
                          TypeHelper.getJdbcSQLTypeString (jdbcSQLType) + "," + (doCast ? " (java.math.BigDecimal)" : "") + parmForm1 + ");\n");
                break;
            case DOUBLE:
            case SIMPLE_DOUBLE:
                stringBuffer_.append (indent + "  setDouble (" + stmtType + ", " + column + ", " + 
                          TypeHelper.getJdbcSQLTypeString (jdbcSQLType) + "," + (doCast ? " (Double)" : "") + parmForm1 + ");\n");
                break;
            case INTEGER:
            case SIMPLE_INTEGER:
                stringBuffer_.append (indent + "  setInteger (" + stmtType + ", " + column + ", " + 
                          TypeHelper.getJdbcSQLTypeString (jdbcSQLType) + "," + (doCast ? " (Integer)" : "") + parmForm1 + ");\n");
                break;
            case FLOAT:
            case SIMPLE_FLOAT:
                stringBuffer_.append (indent + "  setFloat (" + stmtType + ", " + column + ", " + 
                          TypeHelper.getJdbcSQLTypeString (jdbcSQLType) + "," + (doCast ? " (Float)" : "") + parmForm1 + ");\n");
                break;
            case SHORT:
            case SIMPLE_SHORT:
                stringBuffer_.append (indent + "  setShort (" + stmtType + ", " + column + ", " + 
                          TypeHelper.getJdbcSQLTypeString (jdbcSQLType) + "," + (doCast ? " (Short)" : "") + parmForm1 + ");\n");
                break;
            case TIME:
                stringBuffer_.append (indent + "  setTime (" + stmtType + ", " + column + ", " + 
                          TypeHelper.getJdbcSQLTypeString (jdbcSQLType) + "," + (doCast ? " (java.sql.Time)" : "") + parmForm1 + ");\n");
                break;
            case TIMESTAMP:
                stringBuffer_.append (indent + "  setTimestamp (" + stmtType + ", " + column + ", " + 
                          TypeHelper.getJdbcSQLTypeString (jdbcSQLType) + "," + (doCast ? " (java.sql.Timestamp)" : "") + parmForm1 + ");\n");
                break;
            case BYTE:
            case SIMPLE_BYTE:
                stringBuffer_.append (indent + "  setByte (" + stmtType + ", " + column + ", " + 
                          TypeHelper.getJdbcSQLTypeString (jdbcSQLType) + "," + (doCast ? " (Byte)" : "") + parmForm1 + ");\n");
                break;
	       case ARRAY:
	        	if(describeVarSub ==JavaType.SIMPLE_BYTE){
			    stringBuffer_.append (indent + "  setBytes (" + stmtType + ", " + column + ", " + 
	                          TypeHelper.getJdbcSQLTypeString (jdbcSQLType) + "," + (doCast ? " (byte[])" : "") + parmForm1 + ");\n");
	        	}else{	        		
	        		stringBuffer_.append (indent + "  setObject (" + stmtType + ", " + column + ", " + 
	                        TypeHelper.getJdbcSQLTypeString (jdbcSQLType) + ", " + parmForm1 + ", " + sqlScale + ");\n");                
	        	}
	        	break;
            case OBJECT:
            default:
                stringBuffer_.append (indent + "  setObject (" + stmtType + ", " + column + ", " + 
                        TypeHelper.getJdbcSQLTypeString (jdbcSQLType) + ", " + parmForm1 + ", " + sqlScale + ");\n");                
                break;
        }
       
    }
    //Remove generics 
    private String removeGeneric (String inString)
    {
    	int found;
    	if ((found = inString.indexOf('<'))!=-1){
    		return inString.substring(0,found);
    	}
    	return inString; 
    }
}
