package com.ibm.pdq.tools.internal.generator;

import com.ibm.pdq.runtime.exception.DataSQLException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.GenerationException;
import com.ibm.pdq.runtime.internal.metadata.ParameterInfoArray;
import com.ibm.pdq.runtime.internal.metadata.SqlParameterInfo;
import com.ibm.pdq.runtime.internal.parser.EscapeLexer;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.JavaType;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.internal.generator.metadata.BeanInformation;
import com.ibm.pdq.tools.internal.generator.metadata.ClassInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo;
import com.ibm.pdq.tools.internal.generator.metadata.TypeInfo;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * First step in constructing the RunnableStatement.
 * Processes the SQL text of every method of a class: parses the parameter markers
 *	and host variables, records their positions, and determines the SQL statement
 *	type and cursor concurrency.
 */
public class SqlProcessor
{
   private ClassInfo classInfo_ = null;
   
   /**
    * Constructor.
    */
   public SqlProcessor(ClassInfo classInfo, ArtifactOptionsSet artifactOptionsSet)
   {
      classInfo_ = classInfo;
   }

   //------------------------------------------------------------------------------
   /**
    * Main processing method.
    */
   public void processSql()
   {
      List<MethodInfo> methods = classInfo_.getListOfMethods();
      // A null method list is an error, while an empty list simply produces nothing.
      if (methods == null)
			throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_NOMETH", classInfo_.getTypeName()), null, 10232, null, null);
      for (MethodInfo methodInfo : methods) {
         processMethod(methodInfo);
      }
   }
   
   //------------------------------------------------------------------------------
   /**
    * Processes the SQL of a single method and stores the results in the method info.
    */
  
   private void processMethod(MethodInfo methodInfo)
   {
     // The array is attached to the method before parsing because the collection-query parser
     // reads it back through methodInfo.getParameterInfoArray() rather than taking it as an
     // argument.
     ParameterInfoArray sqlParameterInfoArray = new ParameterInfoArray();

     methodInfo.setParameterInfoArray(sqlParameterInfoArray);

      String sql = methodInfo.getSql();
      // Every method must carry SQL text; a method without it stops generation.
      if (sql == null)
		  throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_NOANNOT", methodInfo.getMethodNameAndParameterTypesString()), null, 10184, null, methodInfo);

      String processedSql = processSql(methodInfo.getSql(), sqlParameterInfoArray, methodInfo);

      // Statement type is taken from the original SQL text, not the processed text, so generated
      // table-function wrappers cannot affect the detected type.
      methodInfo.setSqlStatementType(getSqlStatementType(methodInfo.getSql(), sqlParameterInfoArray, methodInfo));
         
      methodInfo.setProcessedSql(processedSql);
   
      methodInfo.setEscapedProcessedSql(getEscapedProcessedSql(processedSql, methodInfo));
      
      // Must run after setProcessedSql, because the FOR UPDATE check re-lexes
      // methodInfo.getProcessedSql().
      processUpdateConcurrency(methodInfo);
   }
   
   //------------------------------------------------------------------------------               
   //  SQL stuff.
   //------------------------------------------------------------------------------

   /**
    * Process SQL and return replaced text.
    *
    * @return The replaced text.
    */
   private String processSql(String sql, ParameterInfoArray methodParameterArrayInfo, MethodInfo methodInfo)
   throws GenerationException
   {
      EscapeLexer lexer = new EscapeLexer(sql);     

      // Only classes generated for query-over-collection take the custom parser, which rewrites
      // collection parameters into table-function calls.
      if (!classInfo_.isGenerateForQOC())
      {     	
         try
         {
        	  int numberOfParameters;
        	  if (null != methodInfo.getParameterList())
        	  {
        		  if (methodInfo.isOnlyMethodParameterAnObjectArray())
        		  {
        			  // A special count value tells the lexer that the single Object[] argument
        			  // supplies the markers, instead of a real parameter count.
        			  numberOfParameters = ParameterInfoArray.METHOD_HAS_OBJECT_ARRAY_AS_ONLY_PARAMETER;  
        		  }
        		  else
        		  {
        			  numberOfParameters = methodInfo.getParameterList().size();
        		  }
        	  }
        	  else
        	  {
        		  numberOfParameters = 0;
        	  }
            return lexer.parseSql(methodParameterArrayInfo, numberOfParameters);
         }
         catch (Exception ex)
         {
            // Any failure from the lexer, whether checked or not, is reported as a parse error for
            // this SQL.
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_PARSE_SQL", sql), ex, 10185, null, methodInfo);
         }
      }
      else
      {
    	  String processedSql = parseSqlForQueryOverCollection(lexer, methodInfo, methodInfo.getParameterList(), classInfo_);  
    	  return processedSql;
         }
   }

   /**
    *  Parse supplied SQL text and build array of supplied parameter markers in the SQL text.
    */
   private String parseSqlForQueryOverCollection(EscapeLexer lexer, MethodInfo methodInfo,
			 List <TypeInfo> listOfTypeInfo, ClassInfo classInfo)
   throws GenerationException
   {
      String nextChunk;
      String token = null;
      String paramValue = null;
      String propertyNameForPositionalParameter = null;
      int paramIntValue = 0;
      int pNum = 0;
      boolean nonPositionalParameterExists = false;
      boolean positionalParameterExists = false;
            
      StringBuilder builder = new StringBuilder();

      ParameterInfoArray sqlParameterArrayInfo = methodInfo.getParameterInfoArray();
      
      // Based on type of the parameter get VTI
      Map<Integer,BeanInformation> inputBeanInfoMap = methodInfo.getInputBeanInfo();

       String packageName = classInfo.getPackageName();
       
       // The trailing "$" makes the metadata class name a nested class of the generated Impl
       // class. For example, package p, type Foo and bean Emp give
       // "p.FooImpl$EmpResultSetMetaData".
       String implClassName = packageName != null ? classInfo.getPackageName()+"."+classInfo.getTypeName()+"Impl$" : 
    	 classInfo.getTypeName()+"Impl$";

      do
      {
    	  // Reset on every pass, because a later check treats a non-null value as proof of a
    	  // numbered marker.
    	  paramValue = null;
    	  
    	  // For positional parameter markers, index will start form 0  
    	  // i.e for :1 or ?1 index will be 0, :2 or ?2 index will be 1 etc... 
    	  
          //paramIntValue will be modified (based on the next parameter token following subsequent code)
    	  paramIntValue = sqlParameterArrayInfo.getSqlParameterInfo().size();
    	  
    	  //new parameter is found
    	  SqlParameterInfo parameterInfo = new SqlParameterInfo();

    	  // The lexer stops at the next ':' or '?'; the text before it is copied through
    	  // unchanged.
    	  nextChunk = lexer.getUpToNextNotInQuotedStringOrRemainder(':', '?', false, true);
    	  if (lexer.foundSearchedValue())
    	  {
    		  if (nextChunk != null)
    		  {
    			  builder.append(nextChunk);
    		  }
    		  try
    		  {
    			  token = lexer.nextToken();
    		  }
    		  catch (com.ibm.pdq.runtime.exception.DataSQLException e)
    		  {
        		  throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_TKN_NXT"), e, 10019, null, methodInfo);
    		  }

    		  // Tokens starting with ":" are host variables; the lexer appends their replacement
    		  // text and fills parameterInfo itself.
    		  if (token.startsWith(":"))
    		  {
                   //Does not handle ::  in host var case
                   //SELECT * FROM T WHERE C1 = :bindDate::TIMESTAMP
                   //parses into ":bindDate::TIMESTAMP"
    			  paramValue = null;
    			  try 
    			  {
    				  lexer.handleHostVariable(builder, parameterInfo, token, sqlParameterArrayInfo);
    			  }
    			  catch (com.ibm.pdq.runtime.exception.DataSQLException e)
    			  {
    				  throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_TKN_NXT"), e, 10041, null, methodInfo);
    			  }
    		  }
    		  else if (token.equals("?"))
    		  {
    			  pNum = paramIntValue;
    			  TypeInfo type = listOfTypeInfo.get(paramIntValue);
    			  paramValue = null;

                  if(lexer.isVTIParam(type))
                  {
                	  String name = "";

                	  if( (type.isParameterizedType())||(type.isArrayType()))
                	  {
                		  //This check is currently needed only for QoC, but may have to done for regular runnable in the future
                		  //For QoC this check needed here because this is first place we are processing the parameters
                		  checkForValidQocBaseType(pNum, type, methodInfo);
                		  TypeInfo bean = type.getBaseType();
                            String metadataClassName = bean.getTypeName() + "ResultSetMetaData";
                		  name = implClassName +  metadataClassName;

                            if( inputBeanInfoMap != null)
                            {
                            	BeanInformation beanInfo = inputBeanInfoMap.get(paramIntValue);
                            	classInfo.addQocBeanInfoMap(metadataClassName, beanInfo);
                	  }
                            else
                            {
                            	classInfo.addQocBeanInfoMap(metadataClassName, null);
	}  
                            classInfo.addToVtoMetaDataMap(metadataClassName, bean);
                	  }

                	  String vtiSyntax = getVTIUsingGenericComponentClassNameTest(type, name, methodInfo);
                	  builder.append(vtiSyntax);
                  }
                  else
                  {
                	  builder.append(" ?");
                	  builder.append(" ");
                  }
                  // An unnumbered "?" is recorded at the default index taken from the count of
                  // markers recorded so far.
                  parameterInfo.setSqlParameterInfo(SqlParameterInfo.ParameterEntryInfoInSQL.isNonPositionalParameterMarker__, paramIntValue, null);
                  nonPositionalParameterExists =true;
              }
              else if (token.startsWith("?"))
              {
                  // Will not handle cased like
                  // SELECT C2 FROM T WHERE C1 = ?1.toUpperCase()
                  // SELECT C2 FROM T WHERE C1 = ?1.getString().toUpperCase()
                  // parses into "SELECT C2 FROM T WHERE C1 = ?1"

                  propertyNameForPositionalParameter= null;
                  Matcher matcher = EscapeLexer.regExPatternBeanRef.matcher(token);
                  boolean isBeanRef = false;

                  //Check if it is a BeanRef
                  if (matcher.matches())
                  {
                	  isBeanRef = true;

                	  // Determines if there is a property term in host var
                	  // Example :1.getXXX  or ?1.getXXX
                	  // Extracts the previousRef value (1) and sets property term value to (getXXX or setXXX)
                	  String matchedGroup = matcher.group(1);
                	  // A dot in the first position means the reference has no parameter number
                	  // before the property, as in "?.getX", which is reported as an invalid
                	  // parameter.
                	  int indexOfDot = matchedGroup.indexOf(".");
                	  if( indexOfDot == 0)
                	  {
                		  //SQL Parameter error
                		  //"Parsing error for SQL: Incorrect parameter {0}."
                		  String message = Messages.getText("ERR_LEX_INV_PARM",token);
                		  throw ExceptionFactory.createGenerationExceptionForToolsOnly(message, null, 10186, null, methodInfo);
                	  }
                	  paramValue = matchedGroup.substring(0, indexOfDot);

                	  // Check if the parameter is a VTI param
                	  // This might a case where QoC is enabled or QoC in place but parameter is not a VTI param
                	  // In any case token should be considered as SQL text and not as bean ref
                	  if(paramValue != null && paramValue.length() > 0)
                	  {
                		  paramIntValue = Integer.parseInt(paramValue);

                		  // Positional numbers in the SQL are 1-based, so "?2" looks up the type
                		  // list at index 1.
                		  if(lexer.isVTIParam(listOfTypeInfo.get(paramIntValue-1)))
                		  {
                			  isBeanRef = false;
	}  
                	  }
                	  if (isBeanRef)
                    {
                		  builder.append(" ?");
                		  builder.append(" ");
                        // The property part after the dot is kept, so the marker is bound through
                        // the bean property instead of the whole argument. For example,
                        // "?1.getName" binds getName of parameter 1.
                        propertyNameForPositionalParameter = matchedGroup.substring(indexOfDot + 1, matchedGroup.length()); // + 1 = skip over "."
                    }
                }

                // A bean reference on a table-function parameter is treated like any other
                // positional marker, so the parameter itself is wrapped rather than bound through
                // a property.
                if (!isBeanRef)
                {
                	matcher = EscapeLexer.regExPatternVtiWithoutNum.matcher(token);
                	if (matcher.matches())
                	{
                		nonPositionalParameterExists =true;
                	}
                	else
                	{
                        matcher = EscapeLexer.regExPatternVtiWithNum.matcher(token);

                        if(matcher.matches())
                        {
                            paramValue = matcher.group(1);
	}  
                	}

                	if(paramValue != null)
                	{
                		paramIntValue = Integer.valueOf(paramValue);
                        pNum = paramIntValue - 1;
                	}
                	else
                	{
                            // A plain numbered marker such as "?3" has its number read from the
                            // text after the leading character.
                            if (!token.contains("."))
                            {
                        	paramValue = token.substring(1);
                        	paramIntValue = Integer.valueOf(paramValue);
                        	pNum = paramIntValue - 1;
                        	}
                        	else
                        	{
                        	// A dotted token that is neither a bean reference nor a numbered
                        	// table-function marker keeps the current default index.
                        	pNum = paramIntValue;
                        	}                            
                	}
                	
                    TypeInfo type = listOfTypeInfo.get(pNum);

                    if(lexer.isVTIParam(listOfTypeInfo.get(pNum)))
                    {
                        String name = "";

                        if( (type.isParameterizedType()) ||(type.isArrayType()))
                        {
                        	//This check is currently needed only for QoC, but may have to done for regular runnable in the future
                        	//For QoC this check needed here because this is first place we are processing the parameters
                        	checkForValidQocBaseType(pNum, type, methodInfo);
                        	TypeInfo bean = type.getBaseType();
                            String metadataClassName = bean.getTypeName() + "ResultSetMetaData";
                        	name = implClassName +  metadataClassName;

                            if( inputBeanInfoMap != null)
                            {
                            	BeanInformation beanInfo = inputBeanInfoMap.get(pNum);
                            	classInfo.addQocBeanInfoMap(metadataClassName, beanInfo);
                        }
                            else
                            {
                            	classInfo.addQocBeanInfoMap(metadataClassName, null);
                    }
                            classInfo.addToVtoMetaDataMap(metadataClassName, bean);   
                        }                      
                        String vtiSyntax = this.getVTIUsingGenericComponentClassNameTest(type, name, methodInfo);
                        builder.append(vtiSyntax);
                    }
                    else
                    {
                    	builder.append(" ?");
                    	builder.append(" ");
                	  }
                }
                try
                {
                    if(paramValue != null)
                    {
                        positionalParameterExists =true;
                        // Stored indexes are 0-based, so the 1-based number from the token is
                        // reduced by one before recording. For example, "?3" is recorded as 2.
                        paramIntValue = Integer.valueOf(paramValue) - 1;
            	  }
                    //BEGIN QoC
                    if(propertyNameForPositionalParameter != null)
                    {
                        parameterInfo.setSqlParameterInfo(SqlParameterInfo.ParameterEntryInfoInSQL.isBean_OR_Map__, paramIntValue, propertyNameForPositionalParameter);
                        // Recording a property-bound marker marks the array as using host
                        // variables.
                        sqlParameterArrayInfo.setHasHostVariable(true);
                     }
                     else
                     {
                     parameterInfo.setSqlParameterInfo(SqlParameterInfo.ParameterEntryInfoInSQL.isPositionalParameterMarker__, paramIntValue, null);
                     }
                     //END QoC
                  }
                catch (java.lang.NumberFormatException e)
                {
                    throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_LEX_QMARK"), null, 10187, null, methodInfo);
            	  }
              }
              else
              {
                   throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_LEX_TOKEN", token), null, 10188, null, methodInfo);
              }
              try
              {
                 // The method's parameter count is passed here, so a null parameter list fails at
                 // this point even after parsing succeeded.
                 sqlParameterArrayInfo.setSqlParameterInfo(parameterInfo, methodInfo.getSql(), methodInfo.getParameterList().size());
              }
              catch (DataSQLException e)
              {
                 throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_PARSE_SQL", methodInfo.getSql()), e, 10635, null, methodInfo);
              }

              // The check runs after every marker, so the first marker that mixes numbered and
              // unnumbered styles stops generation.
              if(positionalParameterExists && nonPositionalParameterExists)
              {
            	  String message = Messages.getText("ERR_LEX_PARM_MIXED");
                   throw ExceptionFactory.createGenerationExceptionForToolsOnly(message, null, 10189, null, methodInfo);
              }
    		  }
    	  else
    	  {  
    		  // With no marker left, the remaining text is copied as is, and the loop ends when
    		  // the lexer has no more tokens.
    		  if (nextChunk != null)
    		  {
    			  builder.append(nextChunk);
    		  }
    	  }
      }
      while (lexer.hasMoreTokens());
      
      return builder.toString();
   }
   
   /**
    * Checks for base type for a parameterized or array parameter is valid for QoC
    * 
    */
   private void checkForValidQocBaseType(int parameterNumber, TypeInfo vtiType, MethodInfo methodInfo) throws GenerationException
   {
	   TypeInfo baseType = vtiType.getBaseType();
	   
	   //For a parameterized map type, we don't support QoC 
	   if(vtiType.isParameterizedType() && ((baseType.getJavaType()) == JavaType.MAP) )
	   {
		   // Parameter numbers in messages are 1-based, while the index passed in is 0-based.
		   String message = Messages.getText("ERR_UNSUP_QOC_TYPE", (parameterNumber+1), vtiType.getTypeName(), baseType.getTypeName());
		   throw ExceptionFactory.createGenerationExceptionForToolsOnly(message, null, 10190, null, methodInfo);
	   }
	   
	   //For an array of base type Object, we don't support QoC 
	   if(vtiType.isArrayType() && ((baseType.getJavaType()) == JavaType.OBJECT) )
	   {
		   String message = Messages.getText("ERR_UNSUP_QOC_ARR_TYPE", (parameterNumber+1), vtiType.getTypeName(), baseType.getTypeName());
		   throw ExceptionFactory.createGenerationExceptionForToolsOnly(message, null, 10191, null, methodInfo);
	   }
   }
   
   //Needs more work - get most specific generic supertype of arraylist etc
   private String getVTIUsingGenericComponentClassNameTest(TypeInfo type, String className, MethodInfo methodInfo)
   {
	   // For array types change to format A(pdq_varray, 'pdq_varray_class', 'component_class') 
	   // TABLE(A(?, 'pdq_varray_class', 'component_class')) 
	   
	   String vti = null;
 
	   if( type.isArrayType())
	   {
          // FIXME check if primitive  ? 
		vti = "TABLE(A(?,'"+className+"'"+", '";
           // Primitive and wrapper component types get their own table function
          TypeInfo parameterizedType = (TypeInfo) type.getParameterizedType().get(0);
          if (parameterizedType.isPrimitiveOrWrapper())
          {
             // Primitive and wrapper component types use a table function named after the type.
             // For example, int[] becomes "TABLE(PINT(?))" and no metadata class name is passed.
             return "TABLE(P"+parameterizedType.getTypeName().toUpperCase()+"(?))";
          }
          return vti+parameterizedType.getPackageName()+"."+parameterizedType.getTypeName()+"'))";
	   }
	   
	   // These tests are independent ifs, and a type matching none of them leaves vti null and is
	   // rejected below.
	   if( type.getJavaType() == JavaType.LIST || type.getJavaType() == JavaType.DERIVEDLIST)
	   {
		   vti = "TABLE(L(?,'"+className+"', '";
	   }
	   if( (type.getJavaType() == JavaType.ITERATOR) )
	   {
		   vti = "TABLE(IR(?,'"+className+"', '";
	   }
	   if( (type.getJavaType() == JavaType.ITERABLE) || (type.getJavaType() == JavaType.COLLECTION) )
	   {
		   vti = "TABLE(IE(?,'"+className+"', '";
	   }
	   
	   if (vti == null)
   {
		   throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_UNSUP_COLL", type.getTypeName()), null, 10192, null, methodInfo);
   }
   
	   // Only the first type argument is used, as the component class for non-array collections.
	   TypeInfo parameterizedType = (TypeInfo) type.getParameterizedType().get(0);
	   return vti+parameterizedType.getPackageName()+"."+parameterizedType.getTypeName()+"'))";
   }
   

   /**
    * Parse SQL text to determine SQL statement type.
    */
   private SqlStatementType getSqlStatementType(String sql, ParameterInfoArray methodParameterArrayInfo, MethodInfo methodInfo)
   {
      EscapeLexer lexer = new EscapeLexer(sql);
      try
      {
         return lexer.parseSqlAndGetSqlType();
      }
      catch (DataSQLException ex)
      {
         throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_PARSE_SQL", sql), ex, 10156, null, methodInfo);
      }
   }
   
   private String getEscapedProcessedSql(String sql, MethodInfo methodInfo)
   {
      EscapeLexer lexer = new EscapeLexer(sql);
      return lexer.escapeUnescapedQuotes();
   }
   
   
   /**
    *The SELECT statement will be set to CONCUR_UPDATABLE if a ‘SELECT * FROM EMPLOYEE FOR UPDATE'
    *is specified.
    *The SELECT statement will not be set CONCURRENCY if FOR FETCH ONLY is specified.
    */
   private void processUpdateConcurrency(MethodInfo methodInfo)
   throws GenerationException
   {
      //determine if SELECTorVALUES statement
      //re-initialize the tokens and concatenate all the tokens to single string
      //check if string contains FOR UPDATE and not FOR FETCH
      if( SqlStatementType.isSELECTorVALUES(methodInfo.getSqlStatementType()) )
      {
         // Only SELECT or VALUES statements are checked for FOR UPDATE.
         EscapeLexer lexer = new EscapeLexer(methodInfo.getProcessedSql());
         
         try
         {
            // Only a FOR UPDATE query changes the cursor concurrency; otherwise the method's
            // existing setting is left unchanged.
            if( lexer.parseSQLTextForUpdate() )
            {
               methodInfo.setCursorConcurrency(ResultSet.CONCUR_UPDATABLE);
            }
         }
         catch (Exception ex)
         {
		  throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_PARSE_SQL", methodInfo.getSql()), ex, 10660, null, methodInfo);
         }
      }
   }

   //----------------------------------------------------------------------------   

   
} // class defn
