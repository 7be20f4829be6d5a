/*
 * Generates Java source text for one data-access method at a time into a shared StringBuilder. The
 * output is a method body that delegates to a query, call, update or updateMany call, followed by
 * a static StatementDescriptor field and then the parameter, row and call handler code produced by
 * helper generators. generate fixes the order. generateMethod runs first because it can mark the
 * method info as needing a default call handler, and generateStatementDescriptor reads that mark.
 * Text lands in the builder in call order, so reordering calls reorders the emitted source.
 * Parameter and result metadata become int[][] literals, after OTHER type codes named xml or rowid
 * are rewritten.
 */
package com.ibm.pdq.tools.internal.jdt;

import com.ibm.pdq.runtime.statement.JavaType;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.exception.GenerationException;

import java.sql.Types;
import java.util.List;

public class MethodGenerator {
	
    /**
     * Output sink for everything this class writes; the row handler and parameter handler
     * generators receive the same builder, so their text interleaves with ours strictly in the
     * order generate calls them.
     */
    private StringBuilder stringBuffer_;
    private ClassInfo classInfo_;
    private RowHandlerGenerator rowHandlerGenerator_;
    private CallHandlerGenerator callHandlerGenerator_;
    private ParameterHandlerGenerator parameterHandlerGenerator_;
    
	/**
	 * Only the call handler generator is built without the builder, because it returns its code
	 * for generate to append later instead of writing directly.
	 */
	public MethodGenerator (ClassInfo classInfo, StringBuilder stringBuffer)
	{
		stringBuffer_ = stringBuffer;
		classInfo_ = classInfo;
		rowHandlerGenerator_ = new RowHandlerGenerator (classInfo_, stringBuffer_);
		callHandlerGenerator_ = new CallHandlerGenerator (classInfo_);
		parameterHandlerGenerator_ = new ParameterHandlerGenerator (classInfo_, stringBuffer_);
	}
	
	/**
	 * Emits, in order: the method, the StatementDescriptor field, the parameter handler, the row
	 * handler, the call handler code, and the generated-key row handler; the handler class names
	 * written into the descriptor refer to classes emitted after it.
	 */
	public void generate (MethodInfo methodInfo)
	{
    	// Stays null unless the statement is a CALL, and it is only appended inside the CALL
    	// branch below, so a null is never appended.
    	StringBuffer callHandlerCode = null;
    	
	    //
	    //  Generate method
    	//
	    boolean callNeedsRowHandler = generateMethod (methodInfo);
	    
	    TypeInfo returnType = methodInfo.getReturnType ();
	    
	    if (methodInfo.getSqlStatementType () == SqlStatementType.CALL) {
	    	// Built before the descriptor is written but held back; the text is appended only
	    	// after the row handler, and only if isCallHandlerCodeNeeded reports true.
	    	callHandlerCode = callHandlerGenerator_.generateCallHandler (methodInfo, returnType);
	    }
	    
	    //
	    // Generate the static statement handler
	    generateStatementDescriptor (methodInfo);

	    // May be null for methods without parameters; the generated-key step at the end is skipped
	    // in that case.
	    List<TypeInfo> parameterList = methodInfo.getParameterList ();
	    
	    //
	    //	If we have parameter metadata, generate a parameter handler
	    //
	    
	    if (methodInfo.getParameterMetaDataInfo () != null)
	    	parameterHandlerGenerator_.generateParameterHandler (methodInfo, parameterList);
	    
	    //
	    //  For queries, generate the row handler if not returning JDBCResultSet OR
	    //  if the callable needs one.
	    //
	    if (  ((methodInfo.getSqlStatementType () == SqlStatementType.QUERY)
	          && (returnType.getBaseType().getJavaType () != JavaType.JDBCRESULTSET))
	       || callNeedsRowHandler )
	    	rowHandlerGenerator_.generateRowHandler (methodInfo, returnType);
	    
	    //
	    //  For callables, generate the code associated with the call handler
	    if (methodInfo.getSqlStatementType () == SqlStatementType.CALL)
	    {
	    	// When this is false, the descriptor written earlier carries either a BaseCallHandler
	    	// instance or no call handler argument at all.
	    	if (methodInfo.isCallHandlerCodeNeeded ())
	    		stringBuffer_.append (callHandlerCode);
	    }
	    
	    if (parameterList != null)
	    {
	    	// Runs for every method that has a parameter list, not only for inserts or updates;
	    	// the helper decides whether anything is emitted.
	    	rowHandlerGenerator_.generateGeneratedKeyRowHandler (methodInfo, parameterList);
	    }
	}

	
    /**
     * Writes the SQL as a line comment, the signature, and a one-statement body of the form data
     * call, optional generated-key argument, descriptor name, optional class literal, then
     * parameter names; calls that read a result set get an extra if/else. The returned flag feeds
     * generate's row handler decision.
     */
    private boolean generateMethod(MethodInfo methodInfo) {
    	
    	boolean isCall = methodInfo.getSqlStatementType () == SqlStatementType.CALL;
	    TypeInfo returnType = methodInfo.getReturnType ();
	    // Checks the outer return type, so a method declared void gets no return keyword and, for
	    // calls, uses the plain call branch.
	    boolean isVoid = returnType.getJavaType () == JavaType.VOID;
	    boolean callNeedsRowHandler = false;
	    
    	//
    	//  Generate the comment that contains the SQL
    	//
    	stringBuffer_.append ("  // " + methodInfo.getSql () + "\n");
    	
    	//
    	//  Generate method signature
    	//
    	
    	String modifier = methodInfo.getModifier ();
    	// A null or empty modifier falls back to public, so the generated method is always
    	// preceded by some modifier.
    	if (modifier == null || "".equals(modifier) )
    		modifier = "public";
    	
    	stringBuffer_.append ("  " + modifier + " ");
        stringBuffer_.append(returnType.getTypeString()+ " " + methodInfo.getMethodName() + " (");

        List<TypeInfo> parameterList = methodInfo.getParameterList();
        
        // The counter puts ", " before every parameter except the first: two parameters give "(A,
        // B)".
        int index = 0;
        if (parameterList != null)
        {	
        	for (TypeInfo parameter : parameterList)
        	{
        		if (index++ != 0)
        			stringBuffer_.append (", ");
        		
        		stringBuffer_.append (parameter.getTypeString());
        	}
        }
        stringBuffer_.append(")\n");
        stringBuffer_.append("  {\n    ");

        // Calls are excluded because generateCodeToInvokeDataMethod writes their own return or
        // assignment.
        if (!isVoid && !isCall)
        	stringBuffer_.append ("return ");
        
        //
        //  Write the code to invoke the data method 
        //  (e.g. query or call or update)
        //
        boolean callStmtThatReturnsResultSet = generateCodeToInvokeDataMethod
        		(methodInfo, isVoid); 
        
        //
        // If this is auto generated key method, pass the metaData also.
        //
        if (methodInfo.hasAutoGeneratedKeys () && (
        				methodInfo.getSqlStatementType () == SqlStatementType.UPDATE ||
        				methodInfo.getSqlStatementType () == SqlStatementType.INSERT))
        {       			
	        // Assumes at least one parameter; the first parameter's name is passed ahead of the
	        // descriptor and is also passed again in the argument loop below.
	        stringBuffer_.append (parameterList.get(0).getName() + ", ");
        }
        
        
        // Must equal the field name declared by generateStatementDescriptor, since the body refers
        // to that static field.
        stringBuffer_.append (methodInfo.getStatementDescriptorInstanceName ());
        
        //
        //  If query and the return type is an array, we have to generate a second 
        //  parameter which is the class literal for the array
        //
        
        if (methodInfo.getSqlStatementType () == SqlStatementType.QUERY &&
        	returnType.getJavaType () == JavaType.ARRAY)
        {	
        	// An array query passes the base type's class literal; map elements use Map.class
        	// instead of the base type name.
        	TypeInfo baseType = returnType.getBaseType ();
        	if (baseType.getJavaType () == JavaType.MAP) {
        		stringBuffer_.append (", Map.class");
        	} else {
        		stringBuffer_.append (", " + baseType.getTypeName () + ".class");
        	}
        }

        // Starting at 1 makes every parameter, including the first, get a leading ", " because the
        // descriptor is already written: parameters a and b give "desc, a, b);".
        index = 1;
        if (parameterList != null)
        {
        	for (TypeInfo parameter : parameterList)
        	{
        		if (index++ != 0)
        			stringBuffer_.append (", ");
        		
        		// Only when generating for QOC, only in queries, and only for array parameters
        		// whose base type is not Object is the argument cast to Object in the emitted
        		// call.
        		if (classInfo_.isGenerateForQOC () && 
        		methodInfo.getSqlStatementType () == SqlStatementType.QUERY &&
        		parameter.isArrayType () &&
        		parameter.getBaseType ().getJavaType () != JavaType.OBJECT )	{
        			stringBuffer_.append ("(Object)");
        		}
        		stringBuffer_.append (parameter.getName());
        	}
        }
        stringBuffer_.append (");\n");
        //
        //  For callables that return something other than StoredProcedureResult,
        //  we generate the code that reads the first result set from the
        //  StoredProcedureResult returned by call()
        //
        if (isCall && callStmtThatReturnsResultSet)
        {
            // Only calls returning neither void nor a StoredProcedureResult reach here; the flag
            // set next is read later when the descriptor chooses BaseCallHandler.
            callNeedsRowHandler = false;
            methodInfo.setDefaultCallHandlerNeededAtLeast (true);
            
        	// Emits code that returns the first result set converted by the matching
        	// StoredProcedureResult getter, or closes the result and returns null when there is
        	// none; a List of Emp gives "return spr.getList (Emp.class);".
        	stringBuffer_.append ("    if (spr.moveToNext ())\n");
        	stringBuffer_.append ("      return spr.");
        	
        	JavaType returnJavaType = returnType.getJavaType ();
        	switch (returnJavaType)
        	{
        	case LIST:
        		stringBuffer_.append ("getList (");
        		break;
        	case ITERATOR:
        		stringBuffer_.append ("getIterator (");
        		break;
        	case ARRAY:
        		stringBuffer_.append ("getArray (");
        		break;
        	// Bean and map returns are read through the iterator getter, the same as iterator
        	// returns.
        	case BEAN:
        		stringBuffer_.append ("getIterator (");
        		break;
            case MAP:
                stringBuffer_.append ("getIterator (");
                break;
        	case JDBCRESULTSET:
        		stringBuffer_.append ("getResults (");   
        		break;
        	default:
        		// Any other return type, such as a scalar, stops generation with a
        		// GenerationException.
        		throw new GenerationException ("add more types", null,
        			null, methodInfo);            		
        	}
        	
        	TypeInfo baseReturnType = returnType.getBaseType ();
        	JavaType baseJavaType = baseReturnType.getJavaType ();
        	// Map and result set element types get no class literal, so a ResultSet return yields
        	// "spr.getResults ();".
        	if (baseJavaType != JavaType.MAP && baseJavaType != JavaType.JDBCRESULTSET) {
        	stringBuffer_.append (baseReturnType.getTypeName() + ".class");
        	}
        	stringBuffer_.append (");\n");
        	stringBuffer_.append 
        		("    else {\n      spr.close ();\n      return null;\n    }\n");
        		
        }
        
        stringBuffer_.append ("  }\n\n");
        
        return callNeedsRowHandler;
	}

    /**
     * Returns true only for a QUERY whose return type is a bean, map or single scalar; arrays,
     * lists, iterators, result sets, unlisted types and non-query statements give false. The list
     * matches the queryFirst cases in generateCodeToInvokeDataMethod and must stay in step with
     * it.
     */
    private boolean checkIfQueryIsSingleRowQuery ( MethodInfo methodInfo, JavaType javaType)
    {
        //  A query whose return type is a single value or bean returns one row
        SqlStatementType sqlStatementType = methodInfo.getSqlStatementType ();
        if (sqlStatementType == SqlStatementType.QUERY)
        {
            switch (javaType)
            {
            case BEAN:
            case MAP:
            case BIGDECIMAL:
            case BLOB:
            case BOOLEAN:
            case SIMPLE_BOOLEAN:
            case BYTE:
            case SIMPLE_BYTE:
            case BYTE_ARRAY:
            case SIMPLE_BYTE_ARRAY:
            case CLOB: 
            case DOUBLE:
            case SIMPLE_DOUBLE:
            case DATE:
            case FLOAT:
            case SIMPLE_FLOAT:
            case INTEGER:
            case SIMPLE_INTEGER:
            case LONG:
            case SIMPLE_LONG:
            case CHARACTER:
            case SIMPLE_CHAR:
            case STRING:
                return true;
            case ARRAY:
            case LIST:
            case ITERATOR:
            case JDBCRESULTSET:
                return false;

            }
        }
        return false;

    }

    /**
     * Writes only the data call's name and opening parenthesis; generateMethod appends the
     * arguments. Returns true only for a non-void CALL whose return is not StoredProcedureResult.
     */
    private boolean generateCodeToInvokeDataMethod(MethodInfo methodInfo, boolean isVoid ) {
        boolean callStmtThatReturnsResultSet = false;
        
        //  Based on the return type, find the data API to invoke
        SqlStatementType sqlStatementType = methodInfo.getSqlStatementType ();
        if (sqlStatementType == SqlStatementType.QUERY)
        {
        	JavaType returnJavaType = methodInfo.getReturnType ().getJavaType ();
        	switch (returnJavaType)
        	{
        	case LIST:
        		stringBuffer_.append ("queryList (");
        		break;
        	case ITERATOR:
        		stringBuffer_.append ("queryIterator (");
        		break;
        	case ARRAY:
        		stringBuffer_.append ("queryArray (");
        		break;
        	case BEAN:
            case MAP:
        	case BIGDECIMAL:
        	case BLOB:
        	case BOOLEAN:
            case SIMPLE_BOOLEAN:
        	case BYTE:
            case SIMPLE_BYTE:
        	case BYTE_ARRAY:
            case SIMPLE_BYTE_ARRAY:
        	case CLOB:
        	case DOUBLE:
            case SIMPLE_DOUBLE:
        	case DATE:
        	case FLOAT:
            case SIMPLE_FLOAT:
        	case INTEGER:
            case SIMPLE_INTEGER:
        	case LONG:
            case SIMPLE_LONG:
        	case CHARACTER:
            case SIMPLE_CHAR:
        	case STRING:
        		stringBuffer_.append ("queryFirst (");
        		break;
        	case JDBCRESULTSET:
        		stringBuffer_.append ("queryResults (");
        		break;
        	default:
        		throw new GenerationException ("add more types", null,
        			null, methodInfo);            		
        	} 
        }

        if (sqlStatementType == SqlStatementType.CALL)
        {
        	TypeInfo returnType = methodInfo.getReturnType ();
        	JavaType returnJavaType = returnType.getJavaType ();
        	boolean isStoredProcedureResult = false;
        	// StoredProcedureResult is recognised by a bean return whose type name is exactly that
        	// simple name.
        	if (returnJavaType == JavaType.BEAN &&
        		returnType.getTypeName ().equals ("StoredProcedureResult"))
        		isStoredProcedureResult = true;
        	
        	// This branch adds its own return because generateMethod never writes one for calls.
        	if (isStoredProcedureResult)
        		stringBuffer_.append ("return call (");
        	else if (isVoid)
        		stringBuffer_.append ("call (");
        	else {
        		stringBuffer_.append ("StoredProcedureResult spr = call (");
        		callStmtThatReturnsResultSet = true;
        	}
        } 
        
        // Every statement type other than QUERY and CALL, such as UPDATE or INSERT, maps to update
        // or updateMany.
        if (sqlStatementType != SqlStatementType.QUERY &&
        		sqlStatementType != SqlStatementType.CALL) {
        	//
        	//  Determine whether update or updateMany
        	//
        	String methodString = "update (";
        	// Only the first parameter decides: a List, Iterator, or array of anything except
        	// Object or primitive byte makes it a batch, so a byte[] or Object[] parameter still
        	// gives update.
        	if (methodInfo != null && methodInfo.getParameterList () != null)  {
        		TypeInfo type = methodInfo.getParameterList().get(0);
        		JavaType javaTypeInfo = type.getJavaType();
        		if (javaTypeInfo == JavaType.LIST ||
        				javaTypeInfo == JavaType.ITERATOR ||
        				(type.isArrayType () &&
        					type.getBaseType ().getJavaType () != JavaType.OBJECT  &&
        						type.getBaseType ().getJavaType () != JavaType.SIMPLE_BYTE)) {
        			methodString = "updateMany (";
                    // A batch signature must have exactly one parameter; two parameters with a
                    // List first raise a GenerationException.
                    if (methodInfo.getParameterList().size() > 1) {
                        throw new GenerationException(
                        		"List, iterator, or array parameter type indicates batched update.  " +
                        		"Batched update supported only for method signatures with a single parameter.", 
                        		null, null, methodInfo);                   
                    }
        		}
        	}

    		stringBuffer_.append (methodString);
        	
        }
        return callStmtThatReturnsResultSet;
    }


	private void generateStatementDescriptor(MethodInfo methodInfo) {
        List<String> generatedKeys = null;
        JavaType javaType = methodInfo.getReturnType ().getJavaType ();
        boolean singleRowQuery = checkIfQueryIsSingleRowQuery( methodInfo, javaType); 
        
        //
        //  If Update or Insert, and has autogenerated keys
        //  determine the list of fields for autogenerated keys
        //
        if (methodInfo.hasAutoGeneratedKeys () && (
        		methodInfo.getSqlStatementType () == SqlStatementType.UPDATE ||
        		methodInfo.getSqlStatementType () == SqlStatementType.INSERT))
        {
        	// Key names come from the first input bean; this assumes the method info holds at
        	// least one input bean.
        	generatedKeys = 
        		methodInfo.getInputBeanInfo ().get(0).getAutoGeneratedKeys();
        }

		stringBuffer_.append ("  @Metadata ()\n");

    			stringBuffer_.append ("  public static final StatementDescriptor " +
    					methodInfo.getStatementDescriptorInstanceName () + 
    					" = createStatementDescriptor" + " (\n"); 

		stringBuffer_.append ("    \"" + 
    			methodInfo.getMethodNameAndParameterTypesString () + "\",\n");
		
    	//
    	//  Generate SQL
    	//
		
		stringBuffer_.append ("    \"" + methodInfo.getEscapedProcessedSql () + "\",\n");
		
		// A query returning a String is declared SINGLE_ROW_QUERY, while one returning a List
		// keeps QUERY.
		if (singleRowQuery) {
		    stringBuffer_.append ("    SqlStatementType."+SqlStatementType.SINGLE_ROW_QUERY +",\n");		    
		} else {
		    stringBuffer_.append ("    SqlStatementType."+
	                methodInfo.getSqlStatementType () +",\n");
		}
		
		//
		// If we have auto-generated keys, generate the array of string
		//
		if (generatedKeys != null)
		{
			// Keys ID and SEQ produce new String[]{"ID", "SEQ"},
			stringBuffer_.append ("    new String[]{");
			int generatedKeyFieldsCount = generatedKeys.size ();
			for (int i = 0; i < generatedKeyFieldsCount; i++)
			{
				stringBuffer_.append ("\"" + generatedKeys.get(i) + "\"");
				if (i + 1 < generatedKeyFieldsCount)
					stringBuffer_.append (", ");
			}
			stringBuffer_.append ("},\n");
		} else {
			stringBuffer_.append ("    null,\n");
		}
		
		//
		// A parameter handler is generated only when we have parameter metadata.
		if (methodInfo.getParameterMetaDataInfo () != null) {
			// Uses the same non-null metadata test under which generate emits the parameter
			// handler class, so the named class is emitted.
			stringBuffer_.append ("    new " +
					methodInfo.getParameterHandlerStaticClassName () + " (),\n");
		} else {
			stringBuffer_.append ("    null,\n");
		}
		
		//
		//	If we have parameter metadata, generate number array.
		//
		
		appendObjectArrayForParameterMetaData (methodInfo);
		
		//   A query not returning a result set needs a row handler, and so
		//   does a statement with parameter metadata and generated keys.
		//   Otherwise nothing.
        if (methodInfo.getSqlStatementType () == SqlStatementType.QUERY && 
               methodInfo.getReturnType ().getJavaType () != JavaType.JDBCRESULTSET)
        {
            
            // A query whose own return type is not a JDBC result set gets an instance of the row
            // handler class emitted later by generate.
            stringBuffer_.append ("    new " +
                methodInfo.getRowHandlerStaticClassName () + " (),\n");
            
        } else if (methodInfo.getParameterMetaDataInfo () != null &&
        	generatedKeys != null)	
        {
			// A non-query with parameter metadata and generated keys also gets a row handler
			// instance.
			stringBuffer_.append ("    new " +
					methodInfo.getRowHandlerStaticClassName () + " (),\n");
        	
        } else {
        	stringBuffer_.append("    null,\n");
        }

        //
        //	Check for result set metadata (if exists, generate number array)
        //
		
		appendObjectArrayForResultSetMetaData (methodInfo);
		
        // For a CALL with neither flag set no argument is written here, so the number of
        // descriptor arguments depends on the statement.
        if (methodInfo.getSqlStatementType () ==  SqlStatementType.CALL)
        {
        	if (methodInfo.isCallHandlerCodeNeeded ())
        		stringBuffer_.append ("    new " + methodInfo.getCallHandlerStaticClassName () + " (),\n");
        	else if  (methodInfo.isDefaultCallHandlerNeededAtLeast ())
        		stringBuffer_.append ("    new BaseCallHandler (),\n");
        }
        
        //
        //  Now,some of the fields that we'll fill at runtime
        //
        stringBuffer_.append ("    identifier,\n");
 		// Written as bare names, so identifier, collection and generationTime must be in scope in
 		// the generated class.
 		stringBuffer_.append ("    collection,\n");
 		stringBuffer_.append ("    generationTime,\n");
 		// Appended as raw source text and closes the argument list, so it takes no trailing comma.
 		stringBuffer_.append ("    " + methodInfo.getValue());
 		
 		//
 		//  End the StatementDescriptor field
 		//
 		stringBuffer_.append (");\n\n");
	}
	
	/**
	 * Process parameter metadata and generate code segment using two dimension int array.
	 * @param methodInfo
	 */
	private void appendObjectArrayForParameterMetaData (MethodInfo methodInfo)
	{
		// Emits {types}, {precision}, {scale}, {mode}, each with columnCount entries, so every
		// metadata array must hold at least that many; precisions 20 and 10 give "{20, 10}".
		MetaDataInfo metadataInfo = methodInfo.getParameterMetaDataInfo();
		 if (metadataInfo != null)
        {   
			 String[] parameterTypeName = metadataInfo.getParameterTypeName();
			 
			 int columnCount = metadataInfo.getColumnCount();
			 
			 stringBuffer_.append ("    new int[][]{");
			 
        		 // Build array of SQL types
        				
        		 stringBuffer_.append("{");
        		 int sqltype[] = metadataInfo.getSqlType();
        		 // The array returned by getSqlType is rewritten before printing, so OTHER entries
        		 // named xml or rowid print as their specific codes.
        		 updateOtherTypes(sqltype, parameterTypeName);			 
        		 for(int i = 0; i < columnCount; i++) {
        			 if(i != 0)
        					stringBuffer_.append(", ");
        			 stringBuffer_.append(TypeHelper.getJdbcSQLTypeString(sqltype[i]));
        		 }        		
        		 stringBuffer_.append("},");
        		// Build array p, s , m
        		 stringBuffer_.append(" {");
        		 int sqlPrecision[] = metadataInfo.getSqlPrecision();
        		 for(int i = 0; i < columnCount; i++) {
        			if(i != 0)
        				stringBuffer_.append(", ");
        			stringBuffer_.append(sqlPrecision[i]);
        		 }
        		 stringBuffer_.append("},");
        		 stringBuffer_.append(" {");
        		 int sqlScale[] = metadataInfo.getSqlScale();
        		 for(int i = 0; i < columnCount; i++) {
        			if(i != 0)
        				stringBuffer_.append(", ");
        			stringBuffer_.append(sqlScale[i]);
        		 }
        		 stringBuffer_.append("},");
        		 stringBuffer_.append(" {");
        		 int sqlMode[] = metadataInfo.getSqlParmMode();        			
        		 for(int i = 0; i < columnCount; i++) {
        			if(i != 0)
        				stringBuffer_.append(", ");
        			stringBuffer_.append(sqlMode[i]);
        		 }
        		 stringBuffer_.append("}"); 
        		 stringBuffer_.append("},\n");
        }
        else {
        	stringBuffer_.append("    null,\n");
        }
	}
	
	private void appendObjectArrayForResultSetMetaData (MethodInfo methodInfo)
	{
		// Unlike the parameter variant, each row's length comes from its own array, and the fourth
		// row holds CCSIDs instead of parameter modes.
		MetaDataInfo metadataInfo = methodInfo.getResultMetaDataInfo();
		 if (metadataInfo != null)
        {   
			 String[] parameterTypeName = metadataInfo.getParameterTypeName();
			 
			 metadataInfo.getColumnCount();
			 
			 stringBuffer_.append ("    new int[][]{");
			 
      		 // Build arrays for sqlType, sqlPrecision, sqlScale, and Ccsid
				
      		 stringBuffer_.append(" {");
      		 int sqltype[] = metadataInfo.getSqlType();
      		 // Applies the same xml and rowid rewrite to result columns, using the type names
      		 // paired with the result metadata.
      		 updateOtherTypes(sqltype, parameterTypeName);			 
      		 for(int i = 0; i < sqltype.length; i++) {
      			 if(i != 0)
      					stringBuffer_.append(", ");
      			 stringBuffer_.append(TypeHelper.getJdbcSQLTypeString(sqltype[i]));
      		 }        		
      		 stringBuffer_.append("},");
      		// Build array p
      		 stringBuffer_.append(" {");
      		 int sqlPrecision[] = metadataInfo.getSqlPrecision();
      		 for(int i = 0; i < sqlPrecision.length; i++) {
      			if(i != 0)
      				stringBuffer_.append(", ");
      			stringBuffer_.append(sqlPrecision[i]);
      		 }
      		stringBuffer_.append("},"); 
      		// Build array s
      		stringBuffer_.append(" {");
      		int sqlScale[] = metadataInfo.getSqlScale();
      		for(int i = 0; i < sqlScale.length; i++) {
      			if(i != 0)
      				stringBuffer_.append(", ");
      			stringBuffer_.append(sqlScale[i]);
      		}
    		stringBuffer_.append("},");
    		// Build array Ccsid
    		stringBuffer_.append(" {");
    		int Ccsid[] = metadataInfo.getSqlCcsid();
    		for(int i = 0; i < Ccsid.length; i++) {
    			if(i != 0)
    				stringBuffer_.append(", ");
    			stringBuffer_.append(Ccsid[i]);
    		}
    		stringBuffer_.append("}"); 
    		stringBuffer_.append("},\n");
       }
       else {
    	   // No result metadata still takes the argument slot with null, keeping later arguments
    	   // in position.
    	   stringBuffer_.append("    null,\n");
    	}
	}
	
	/*
	 *  Replace OTHER entries named xml or rowid in sqlTypes by their specific type codes
	 */
	public static void
	updateOtherTypes(int[] sqlTypes, String[] parameterTypeNames) {
			// Type names are matched case-insensitively and only at OTHER positions, so the names
			// array must be at least as long as sqlTypes there and hold non-null names; any other
			// code is left untouched.
			for(int i=0; i< sqlTypes.length; i++) {
				if(sqlTypes[i] == Types.OTHER) {
					if("xml".compareToIgnoreCase(parameterTypeNames[i]) == 0 )
						sqlTypes[i] = Types.SQLXML;
					else if ("rowid".compareToIgnoreCase(parameterTypeNames[i]) == 0)
						sqlTypes[i] = 100;	
				}
			}
	}
}
