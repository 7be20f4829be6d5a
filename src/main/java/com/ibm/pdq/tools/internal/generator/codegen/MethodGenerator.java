package com.ibm.pdq.tools.internal.generator.codegen;

import com.ibm.pdq.annotation.Update;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.handlers.CallHandlerWithParameters;
import com.ibm.pdq.runtime.handlers.ParameterHandler;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;
import com.ibm.pdq.runtime.internal.metadata.StatementAttributes;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.JavaType;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.binder.BindLexer;
import com.ibm.pdq.tools.internal.generator.DatabaseProcessor;
import com.ibm.pdq.tools.internal.generator.GeneratorImpl;
import com.ibm.pdq.tools.internal.generator.HandlerInfo;
import com.ibm.pdq.tools.internal.generator.jdt.TypeHelper;
import com.ibm.pdq.tools.internal.generator.metadata.BeanInformation;
import com.ibm.pdq.tools.internal.generator.metadata.BeanPropertyInformation;
import com.ibm.pdq.tools.internal.generator.metadata.ClassInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MetaDataInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo.HandlerType;
import com.ibm.pdq.tools.internal.generator.metadata.TypeInfo;

import java.sql.ResultSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

public class MethodGenerator
{
    private StringBuilder stringBuffer_;
    private StringBuilder commentSB_;
    private ClassInfo classInfo_;
    private RowHandlerGenerator rowHandlerGenerator_;
    private CallHandlerGenerator callHandlerGenerator_;
    private ParameterHandlerGenerator parameterHandlerGenerator_;
    private ResultHandlerGenerator resultHandlerGenerator_;
    private final String indent2_ = "  ";
    private boolean rowHandlerNeeded_;

    public MethodGenerator(ClassInfo classInfo, StringBuilder stringBuilder, GeneratorImpl generatorImpl)
    {
        stringBuffer_ = stringBuilder;
        commentSB_ = new StringBuilder();
        classInfo_ = classInfo;
        rowHandlerGenerator_ = new RowHandlerGenerator(classInfo_, stringBuffer_, generatorImpl);
        resultHandlerGenerator_ = new ResultHandlerGenerator(classInfo_, stringBuffer_, generatorImpl, indent2_,
                commentSB_);
        callHandlerGenerator_ = new CallHandlerGenerator(classInfo_, stringBuffer_);
        parameterHandlerGenerator_ = new ParameterHandlerGenerator(classInfo_, stringBuffer_);
    }

    public void generate(MethodInfo methodInfo)
    {
        int sbMethodStart = stringBuffer_.length();
        commentSB_.setLength(0);
        ToolsLogger.getLogger().log(Level.FINEST, "generating implementation with method information: " //$NON-NLS-1$
                + methodInfo.toString());

        TypeInfo returnType = methodInfo.getReturnType();

        // A RowHandler is generated only if it will actually be called at run time
        rowHandlerNeeded_ = SqlStatementType.isSELECTorVALUES(methodInfo.getSqlStatementType())
                && returnType.getBaseType().getJavaType() != JavaType.JDBCRESULTSET
                && methodInfo.getRowHandlerType() == HandlerType.GeneratedHandler
                && methodInfo.getRowHandlerWithParametersType() != HandlerType.HandlerProvidedInMethodAnnotation
                && methodInfo.getRowHandlerWithParametersType() != HandlerType.HandlerProvidedAsMethodParameter;

        // Check to see if the return type is a NestedBean
        if (rowHandlerNeeded_)
        {
            if (methodInfo.isNestedBeanPresent())
            {
                checkForNestedBean(methodInfo);
            }
        }

        // Generate the data method along with the return.
        generateMethod(methodInfo);

        // An externalized row handler requires the result metadata to be present.
        if (rowHandlerNeeded_)
        {
            HandlerInfo h = getExternHandlerForMethod(methodInfo, HandlerInfo.HandlerType.ROW_HANDLER);
            if (h != null)
            {
                if (methodInfo.getResultMetaDataInfo() == null || methodInfo.getResultMetaDataInfo().getFieldNames() == null)
                    throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
                            Messages.getText("ERR_NOMETADATA_FOR_HANDLER", methodInfo.getMethodNameAndParameterTypesString()), null,
                            10815);
            }
        }

        // Generate the Statement descriptor
        generateStatementDescriptor(methodInfo);

        List<TypeInfo> sqlParametersList = methodInfo.getParameterListWithoutHandlers();

        // Generate the parameter handler.
        if (methodInfo.getParameterHandlerType() == HandlerType.GeneratedHandler)
        {
            parameterHandlerGenerator_.generateParameterHandler(methodInfo);
        }
        // Generate the ResultHandler for nested bean
        if (methodInfo.isNestedBean())
        {
            // Fix up the JoinPoint property names - they can contain characters
            // that are not allowed in
            // Java identifier names.
            resultHandlerGenerator_.fixupJoinPointPropertyNames(methodInfo);
            HandlerInfo h = getExternHandlerForMethod(methodInfo, HandlerInfo.HandlerType.RESULT_HANDLER);
            if (h != null)
            {
                resultHandlerGenerator_.generateResultHandler(methodInfo, returnType, h);
            }
            else
            {
                // Generate the ResultHandler
                resultHandlerGenerator_.generateResultHandler(methodInfo, returnType);
            }
        }
        else
        {

            // Generate the RowHandler.
            if (rowHandlerNeeded_)
            {
                HandlerInfo h = getExternHandlerForMethod(methodInfo, HandlerInfo.HandlerType.ROW_HANDLER);
                if (h != null)
                {
                    rowHandlerGenerator_.generateRowHandler(methodInfo, returnType, h);
                }
                else
                {
                    rowHandlerGenerator_.generateRowHandler(methodInfo, returnType, "", null);
                }
            }

            // Generate the CallHandler for a CALL statement that uses INOUT or
            // OUT parameters or has more than one result set.
            if (methodInfo.getCallHandlerType() == HandlerType.GeneratedHandler)
            {
                callHandlerGenerator_.generateCallHandler(methodInfo, returnType);
            }

            // Generate the rowhandler for generated keys
            if (sqlParametersList != null && methodInfo.getRowHandlerType() == HandlerType.GeneratedHandler)
            {
                rowHandlerGenerator_.generateGeneratedKeyRowHandler(methodInfo, sqlParametersList);
            }
        }

        String addedComments = "";
        if (commentSB_.length() > 0)
        {
            addedComments = DatabaseProcessor.normalizeString(commentSB_, '\t');
        }
        ResultHandlerGenerator.replaceSingleSymbolicInSB(sbMethodStart, "%HB_DESC%", addedComments, stringBuffer_); //$NON-NLS-1$

    }

    private void generateMethod(MethodInfo methodInfo)
    {
        ToolsLogger.getLogger().log(Level.FINEST, "generating implementation with method information: " //$NON-NLS-1$
                + methodInfo.toString());
        generateComments(indent2_, methodInfo.getAnnotationStrings());

        boolean isCall = false;
        SqlStatementType sqt = methodInfo.getSqlStatementType();
        if (sqt == SqlStatementType.CALL)
        {
            isCall = true;
        }
        TypeInfo returnType = methodInfo.getReturnType();
        boolean isVoid = (returnType.getJavaType() == JavaType.VOID);
        // Generate method declaration
        String modifier = methodInfo.getModifier();
        if (modifier == null || "".equals(modifier)) //$NON-NLS-1$
            modifier = "public"; // change to be public if no modifier specified //$NON-NLS-1$
        String methodTypeParameters = methodInfo.getMethodTypeParametersString();
        stringBuffer_.append(indent2_ + modifier + " " + methodTypeParameters + returnType.getTypeString() + " " //$NON-NLS-1$ //$NON-NLS-2$
                + methodInfo.getMethodName() + " ("); //$NON-NLS-1$
        List<TypeInfo> allParametersList = methodInfo.getParameterList();
        int index = 0;
        if (allParametersList != null)
        {
            for (TypeInfo parameter : allParametersList)
            {
                if (index++ != 0)
                {
                    stringBuffer_.append(", "); //$NON-NLS-1$
                }
                stringBuffer_.append(parameter.getTypeString());
            }
        }
        stringBuffer_.append(")\n"); //$NON-NLS-1$
        // Now generate the method call with the statement descriptor.
        stringBuffer_.append(indent2_ + "{\n    "); //$NON-NLS-1$
        if (!isVoid && !isCall)
        {
            stringBuffer_.append("return "); //$NON-NLS-1$
        }
        stringBuffer_.append(methodInfo.getCodeToInvokeDataMethod());
        // We need to add the generated keys parameter here because it
        // needs to be passed in explicitly.
        List<TypeInfo> parameterListWithoutHandlers = methodInfo.getParameterListWithoutHandlers();

        if (methodInfo.hasAutoGeneratedKeys()
                && (methodInfo.getSqlStatementType() == SqlStatementType.UPDATE
                        || methodInfo.getSqlStatementType() == SqlStatementType.INSERT || methodInfo.getSqlStatementType() == SqlStatementType.MERGE))
        {
            stringBuffer_.append(parameterListWithoutHandlers.get(0).getName() + ", ");
        }

        stringBuffer_.append(methodInfo.getStatementDescriptorInstanceName());
        stringBuffer_.append(generateHandlerContainer(methodInfo));

        if (methodInfo.isQueryArray())
        {
            TypeInfo baseType = returnType.getBaseType();
            if (baseType.getJavaType() == JavaType.MAP)
            {
                stringBuffer_.append(", Map.class");
            }
            else
            {
                stringBuffer_.append(", " + baseType.getTypeName() + ".class");
            }
        }

        index = 1;
        if (parameterListWithoutHandlers != null)
        {
            for (TypeInfo parameter : parameterListWithoutHandlers)
            {
                if (index++ != 0)
                {
                    stringBuffer_.append(", ");
                }
                // When generating for QOC, non-Object array parameters of a query
                // are cast to Object so that the compiler selects the intended
                // overloaded signature.
                if (classInfo_.isGenerateForQOC() && SqlStatementType.isSELECTorVALUES(methodInfo.getSqlStatementType())
                        && (parameter.isArrayType()) && (parameter.getBaseType().getJavaType() != JavaType.OBJECT))
                {
                    stringBuffer_.append("(Object)");
                }

                stringBuffer_.append(parameter.getName());
            }
        }

        stringBuffer_.append(");\n"); //$NON-NLS-1$;
        stringBuffer_.append(indent2_ + "}\n\n"); //$NON-NLS-1$
    }

    private void generateStatementDescriptor(MethodInfo methodInfo)
    {
        // Generated keys or result fields are only emitted for
        // Insert/Update/Select/Merge statements
        List<String> generatedKeys = null;
        SqlStatementType statementType = methodInfo.getSqlStatementType();
        boolean isInsertWithAGK = false;

        if (methodInfo.getAnnotationType() == Update.class
                && SqlStatementType.isSELECTorVALUES(methodInfo.getSqlStatementType()) && methodInfo.hasMultiRowParameters())
        {

            String paramType = ((TypeInfo) methodInfo.getParameterList().get(0)).getFullyQualifiedName();

            throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                    Messages.getText("MULTI_ROW_SELECT_NOT_SUPPORTED", methodInfo.getMethodNameAndParameterTypesString(), paramType),
                    null, 11728, null, methodInfo);
        }

        if (methodInfo.hasAutoGeneratedKeys()
                && (statementType == SqlStatementType.UPDATE || statementType == SqlStatementType.INSERT || statementType == SqlStatementType.MERGE))
        {
            generatedKeys = methodInfo.getInputBeanInfo().get(0).getAutoGeneratedKeys();
            if (statementType == SqlStatementType.INSERT)
            {
                isInsertWithAGK = true;
                // force cursor holdability to ResultSet.HOLD_CURSORS_OVER_COMMIT
                methodInfo.setCursorHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);
            }
        }

        // Comments
        generateComments(indent2_);

        // Statement Descriptor
        // Emit the basic parameters necessary for constructing a
        // StatementDescriptor
        stringBuffer_.append("  @Metadata ()\n");
        stringBuffer_.append(indent2_ + "public static final StatementDescriptor " + methodInfo.getStatementDescriptorInstanceName()
                + " = createStatementDescriptor" + " (\n");
        stringBuffer_.append("    \"" + methodInfo.getMethodNameAndParameterTypesString() + "\",\n");
        String cursorName = methodInfo.getCursorName();
        String positionedCursorName = methodInfo.getPositionedCursorName();
        if (positionedCursorName != null)
        {
            stringBuffer_.append(BindLexer.getJavaLineBreakQuotedString(methodInfo.getSqlWithPositionedUpdateClause(
                    methodInfo.getEscapedProcessedSql(), positionedCursorName)) + ",\n");
        }
        else
        {
            stringBuffer_.append(BindLexer.getJavaLineBreakQuotedString(methodInfo.getEscapedProcessedSql()) + ",\n");
        }

        stringBuffer_.append("    new int[] {");
        if (methodInfo.hasMultiRowParameters())
        {
            stringBuffer_.append("MULTI_ROW_PARAMETERS");
        }
        else if (methodInfo.getParameterHandlerType() != HandlerType.NoHandler)
        {
            stringBuffer_.append("SINGLE_ROW_PARAMETERS");
        }
        else
        {
            stringBuffer_.append("NO_PARAMETERS");
        }
        if ((isInsertWithAGK) || SqlStatementType.isSELECTorVALUESorXQUERY(statementType))
        {
            if (methodInfo.isSingleRowQuery())
            {
                stringBuffer_.append(", SINGLE_ROW_RESULT");
            }
            else
            {
                stringBuffer_.append(", MULTI_ROW_RESULT");
            }

            stringBuffer_.append(", " + StatementAttributes.getReadableConcurrency(methodInfo.getCursorConcurrency()));
            stringBuffer_.append(", " + StatementAttributes.getReadableHoldability(methodInfo.getCursorHoldability()));
            stringBuffer_.append(", " + StatementAttributes.getReadableType(methodInfo.getCursorType()));
            stringBuffer_.append(", "
                    + StatementAttributes.getReadableAllowStaticRowsetCursors(methodInfo.getAllowStaticRowsetCursors()));
        }
        stringBuffer_.append("},\n");
        stringBuffer_.append("    SqlStatementType." + methodInfo.getSqlStatementType() + ",\n");

        if (generatedKeys != null)
        {
            stringBuffer_.append("    new String[]{");
            int generatedKeyFieldsCount = generatedKeys.size();
            for (int i = 0; i < generatedKeyFieldsCount; i++)
            {
                stringBuffer_.append("\"" + generatedKeys.get(i) + "\"");
                if (i + 1 < generatedKeyFieldsCount)
                {
                    stringBuffer_.append(", ");
                }
            }
            stringBuffer_.append("},\n");
        }
        else if (SqlStatementType.isSELECTorVALUESorXQUERY(statementType))
        {
            MetaDataInfo rsmdMetaDataInfo = methodInfo.getResultMetaDataInfo();
            if (rsmdMetaDataInfo != null)
            {
                stringBuffer_.append("    new String[]{");
                int columnCount = rsmdMetaDataInfo.getColumnCount();
                String[] columnNames = rsmdMetaDataInfo.getFieldNames();
                for (int i = 0; i < columnCount; i++)
                {
                    stringBuffer_.append("\"" + columnNames[i] + "\"");
                    if (i + 1 < columnCount)
                    {
                        stringBuffer_.append(", ");
                    }
                }
                stringBuffer_.append("},\n");
            }
            // There are no column names.
            else
            {
                stringBuffer_.append("    null,\n");
            }
        }
        else
        {
            stringBuffer_.append("    null,\n");
        }

        // Parameter handler
        if (methodInfo.getParameterHandlerType() == HandlerType.HandlerProvidedInMethodAnnotation
                || methodInfo.getParameterHandlerType() == HandlerType.GeneratedHandler
                || methodInfo.getParameterHandlerType() == HandlerType.DefaultHandler)
        {
            stringBuffer_.append("    new " + methodInfo.getParameterHandlerClassNameForStatementDescriptor() + " (),\n");
        }
        else
        {
            stringBuffer_.append("    null,\n");
        }

        // Parameter metadata
        appendObjectArrayForParameterMetaData(methodInfo);

        // Result handler
        if (methodInfo.getResultHandlerType() == HandlerType.HandlerProvidedInMethodAnnotation
                || methodInfo.getResultHandlerType() == HandlerType.NestedBeanHandler)
        {
            stringBuffer_.append("    new " + methodInfo.getResultHandlerClassNameForStatementDescriptor() + " (),\n");
        }
        else
        {
            stringBuffer_.append("    null,\n");
        }

        // Row handler
        if (methodInfo.getRowHandlerWithParametersType() == HandlerType.HandlerProvidedInMethodAnnotation
                && !methodInfo.isNestedBean())
        {
            stringBuffer_.append(getRowHandlerForStatementDescriptor(methodInfo) + ",\n");
        }
        else if (methodInfo.getRowHandlerType() == HandlerType.HandlerProvidedInMethodAnnotation
                || methodInfo.getRowHandlerType() == HandlerType.GeneratedHandler
                || methodInfo.getRowHandlerType() == HandlerType.DefaultHandler)
        {
            if (!methodInfo.isNestedBean())
            {
                stringBuffer_.append(getRowHandlerForStatementDescriptor(methodInfo) + ",\n");
            }
            else
            {
                stringBuffer_.append("    null,\n");
            }
        }
        else
        {
            stringBuffer_.append("    null,\n");
        }

        // Result set metadata
        appendObjectArrayForResultSetMetaData(methodInfo);

        // Call handler
        if (methodInfo.getCallHandlerType() == HandlerType.HandlerProvidedInMethodAnnotation
                || methodInfo.getCallHandlerType() == HandlerType.GeneratedHandler
                || methodInfo.getCallHandlerType() == HandlerType.DefaultHandler)
        {
            stringBuffer_.append("    new " + methodInfo.getCallHandlerClassNameForStatementDescriptor() + " (),\n");
        }
        else
        {
            stringBuffer_.append("    null,\n");
        }

        stringBuffer_.append("    identifier,\n");
        stringBuffer_.append("    generationTime,\n");
        stringBuffer_.append("    collection,\n");
        stringBuffer_.append("    forceSingleBindIsolation,\n");

        if (cursorName != null)
            stringBuffer_.append("    " + "\"" + cursorName + "\"" + ",\n");
        else
            stringBuffer_.append("    " + null + ",\n");

        stringBuffer_.append("    " + methodInfo.getValue());
        stringBuffer_.append(");\n\n");
    }

    // Method can return null if there isn't a handler
    private HandlerInfo getExternHandlerForMethod(MethodInfo methodInfo, HandlerInfo.HandlerType type)
    {
        HandlerInfo retval = null;
        List<HandlerInfo> handlers = classInfo_.getHandlerInfoListToExtern();

        if (null != handlers && handlers.size() > 0)
        {
            // If method signature is null, there wasn't a method... it couldn't
            // be in the list of handlers.
            String signature = methodInfo.getJavaMethodSignature();
            if (null != signature)
            {

                for (HandlerInfo hInfo : handlers)
                {
                    if (signature.equals(hInfo.getMethodSignature()))
                    {

                        if (type.equals(hInfo.getHandlerType()))
                        {
                            retval = hInfo;
                            break;
                        }
                    }
                }
            }

        }

        return retval;
    }

    private String getRowHandlerForStatementDescriptor(MethodInfo methodInfo)
    {
        if (methodInfo.getResultMetaDataInfo() == null && !methodInfo.isRowHandlerProvidedAsAnnotation()
                && !methodInfo.isRowHandlerProvidedAsAnnotation())
        {
            TypeInfo baseReturnType = methodInfo.getReturnType().getBaseType();
            JavaType javaType = baseReturnType.getJavaType();
            switch (javaType)
            {
                case MAP:
                    rowHandlerNeeded_ = false;
                    return "    " + "getMapRowHandler()";
                case DERIVEDLIST:
                case COLLECTION:
                    // A generated row handler is needed
                    rowHandlerNeeded_ = true;
                    break;
                default:
                    rowHandlerNeeded_ = false;
                    if (baseReturnType.isBeanType() && !baseReturnType.isPrimitiveOrWrapper())
                    {
                        return "    " + "getBeanRowHandler(" + baseReturnType.getTypeName() + ".class)";
                    }
                    if (methodInfo.hasAutoGeneratedKeys()
                            && (methodInfo.getSqlStatementType() == SqlStatementType.UPDATE
                                    || methodInfo.getSqlStatementType() == SqlStatementType.INSERT || methodInfo.getSqlStatementType() == SqlStatementType.MERGE))
                    {

                        List<TypeInfo> allParametersList = methodInfo.getParameterList();
                        if (allParametersList.size() > 0)
                        {
                            TypeInfo typeInfo = allParametersList.get(0);

                            if (typeInfo.isBeanType())
                            {
                                return "    " + "getBeanRowHandler(" + typeInfo.getFullyQualifiedName() + ".class)";
                            }
                        }
                    }

                    return "    " + "getConstantRowHandler(" + baseReturnType.getTypeName() + ".class)";
            }
        }
        return "    " + "new " + methodInfo.getRowHandlerClassNameForStatementDescriptor("") + " ()";
    }

    private void appendObjectArrayForParameterMetaData(MethodInfo methodInfo)
    {
        MetaDataInfo metadataInfo = methodInfo.getParameterMetaDataInfo();
        if (metadataInfo != null)
        {
            int columnCount = metadataInfo.getColumnCount();
            // Emit SQL type array
            stringBuffer_.append("    " + "new int[][]{");
            stringBuffer_.append("{");
            int[] sqltype = metadataInfo.getSqlTypeForStorageInImplOrXml();
            for (int i = 0; i < columnCount; i++)
            {
                if (i != 0)
                {
                    stringBuffer_.append(", ");
                }
                stringBuffer_.append(TypeHelper.getJdbcSQLTypeString(sqltype[i]));
            }
            stringBuffer_.append("},");
            // Emit precision
            stringBuffer_.append(" {");
            int[] sqlPrecision = metadataInfo.getSqlPrecision();
            for (int i = 0; i < columnCount; i++)
            {
                if (i != 0)
                {
                    stringBuffer_.append(", ");
                }
                stringBuffer_.append(sqlPrecision[i]);
            }
            stringBuffer_.append("},");
            // Emit scale
            stringBuffer_.append(" {");
            int[] sqlScale = metadataInfo.getSqlScale();
            for (int i = 0; i < columnCount; i++)
            {
                if (i != 0)
                {
                    stringBuffer_.append(", ");
                }
                stringBuffer_.append(sqlScale[i]);
            }
            stringBuffer_.append("},");
            // Emit parameter modes
            stringBuffer_.append(" {");
            int[] sqlMode = metadataInfo.getSqlParmMode();
            for (int i = 0; i < columnCount; i++)
            {
                if (i != 0)
                {
                    stringBuffer_.append(", ");
                }
                stringBuffer_.append(sqlMode[i]);
            }
            stringBuffer_.append("}");
            stringBuffer_.append("},\n");
        }
        else
        {
            stringBuffer_.append("    null,\n");
        }
    }

    private void appendObjectArrayForResultSetMetaData(MethodInfo methodInfo)
    {
        MetaDataInfo metadataInfo = methodInfo.getResultMetaDataInfo();
        if (metadataInfo != null)
        {
            stringBuffer_.append("    " + "new int[][]{");
            // Emit SQL type array
            stringBuffer_.append(" {");
            int[] sqltype = metadataInfo.getSqlTypeForUseInExecution();
            for (int i = 0; i < sqltype.length; i++)
            {
                if (i != 0)
                {
                    stringBuffer_.append(", ");
                }
                stringBuffer_.append(TypeHelper.getJdbcSQLTypeString(sqltype[i]));
            }
            stringBuffer_.append("},");
            // Emit precision
            stringBuffer_.append(" {");
            int[] sqlPrecision = metadataInfo.getSqlPrecision();
            for (int i = 0; i < sqlPrecision.length; i++)
            {
                if (i != 0)
                {
                    stringBuffer_.append(", ");
                }
                stringBuffer_.append(sqlPrecision[i]);
            }
            stringBuffer_.append("},");
            // Emit scale
            stringBuffer_.append(" {");
            int[] sqlScale = metadataInfo.getSqlScale();
            for (int i = 0; i < sqlScale.length; i++)
            {
                if (i != 0)
                {
                    stringBuffer_.append(", ");
                }
                stringBuffer_.append(sqlScale[i]);
            }
            stringBuffer_.append("},");
            // Emit SQL CCSID
            stringBuffer_.append(" {");
            int[] sqlCcsid = metadataInfo.getSqlCcsid();
            for (int i = 0; i < sqlCcsid.length; i++)
            {
                if (i != 0)
                {
                    stringBuffer_.append(", ");
                }
                stringBuffer_.append(sqlCcsid[i]);
            }
            stringBuffer_.append("}");
            stringBuffer_.append("},\n");
        }
        else
        {
            stringBuffer_.append("    null,\n");
        }
    }

    private void generateComments(String indent, String... additionalComments)
    {
        stringBuffer_.append(indent + "/**\n");

        if (null != additionalComments)
        {

            for (String additionalComment : additionalComments)
            {
                if (null != additionalComment)
                    stringBuffer_.append(BindLexer.getJavaLineBreakCommentedString(additionalComment, indent));
            }
            BindLexer.getJavaLineBreakCommentedString("", indent);
        }
        stringBuffer_.append(indent + " * @generated\n"); //$NON-NLS-1$
        stringBuffer_.append(indent + " */"); //$NON-NLS-1$
        stringBuffer_.append("\n");
    }

    public String generateHandlerContainer(MethodInfo methodInfo)
    {
        StringBuilder generatedHandlerContainer = new StringBuilder();
        TypeInfo resultHandlerFromParameter = methodInfo.getResultHandlerFromParameter();
        TypeInfo rowHandlerFromParameter = methodInfo.getRowHandlerFromParameter();
        TypeInfo callHandlerWithParametersFromParameter = methodInfo.getCallHandlerWithParametersFromParameter();
        TypeInfo parameterHandlerFromParameter = methodInfo.getParameterHandlerFromParameter();

        if (methodInfo.isHandlerContainerNeeded())
        {
            generatedHandlerContainer.append(", new HandlerContainer" + getHandlerContainerParameterizedType(methodInfo)
                    + " ( ");
            boolean alreadyAddedAHandler = false;

            if (null != resultHandlerFromParameter)
            {
                String resultHandlerName = resultHandlerFromParameter.getName();
                if (null == resultHandlerName)
                    throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                            Messages.getText("ERR_NAME_NOT_FOUND_FOR_TYPEINFO", ResultHandler.class.getCanonicalName()), null,
                            10557, null, methodInfo); //$NON-NLS-1$

                generatedHandlerContainer.append(resultHandlerName);
                alreadyAddedAHandler = true;
            }
            else if (null != rowHandlerFromParameter)
            {
                String rowHandlerName = rowHandlerFromParameter.getName();
                if (null == rowHandlerName)
                    throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                            Messages.getText("ERR_NAME_NOT_FOUND_FOR_TYPEINFO", RowHandler.class.getCanonicalName()), null,
                            10558, null, methodInfo); //$NON-NLS-1$

                generatedHandlerContainer.append(rowHandlerName);
                alreadyAddedAHandler = true;
            }
            else if (null != callHandlerWithParametersFromParameter)
            {
                String callHandlerWithParametersName = callHandlerWithParametersFromParameter.getName();

                if (null == callHandlerWithParametersName)
                    throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                            Messages.getText("ERR_NAME_NOT_FOUND_FOR_TYPEINFO", CallHandlerWithParameters.class.getCanonicalName()),
                            null, 10559, null, methodInfo); //$NON-NLS-1$

                generatedHandlerContainer.append(callHandlerWithParametersName);
                alreadyAddedAHandler = true;
            }

            if (null != parameterHandlerFromParameter)
            {

                String parameterHandlerName = parameterHandlerFromParameter.getName();
                if (null == parameterHandlerName)
                    throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                            Messages.getText("ERR_NAME_NOT_FOUND_FOR_TYPEINFO", ParameterHandler.class.getCanonicalName()), null,
                            10560, null, methodInfo); //$NON-NLS-1$

                if (alreadyAddedAHandler)
                    generatedHandlerContainer.append(", ");

                generatedHandlerContainer.append(parameterHandlerName);
            }
            generatedHandlerContainer.append(" )");
        }

        return generatedHandlerContainer.toString();
    }

    /**
     * Generate the parameterized type that will be used to declare the HandlerContainer. Void and primitive return types are
     * replaced by Object, as is every handler type the method cannot use, so that the generated code compiles.
     * 
     * @param methodInfo
     * @return could return a string with something like <RETURNTYPE1, RETURNTYPE2, RETURNTYPE3>
     */
    private String getHandlerContainerParameterizedType(MethodInfo methodInfo)
    {
        final String object = Object.class.getSimpleName();
        TypeInfo returnType = methodInfo.getReturnType();

        // Building string of parameterized type
        StringBuilder parameterizedTypeBuilder = new StringBuilder("<");

        // Handler container takes in 3 parameters which are the
        // resultHandler, rowHandler, and callHandler
        // If method cannot use any of the three objects above,
        // pass value in as "Object", otherwise pass its return type.

        if (methodInfo.isMethodCanUseResultHandler())
        {
            parameterizedTypeBuilder.append((JavaType.VOID != returnType.getJavaType() && !TypeHelper
                    .isPrimitive(returnType)) ? returnType.getTypeName() : object);
        }
        else
        {
            parameterizedTypeBuilder.append(object);
        }
        parameterizedTypeBuilder.append(", ");
        if (methodInfo.isMethodCanUseRowHandler())
        {
            TypeInfo baseType = returnType.getBaseType();
            parameterizedTypeBuilder.append((JavaType.VOID != baseType.getJavaType() && !TypeHelper.isPrimitive(baseType)) ? baseType
                    .getTypeName() : object);
        }
        else
        {
            parameterizedTypeBuilder.append(object);
        }
        parameterizedTypeBuilder.append(", ");
        if (methodInfo.isMethodCanUseCallHandlerWithParameters())
        {
            parameterizedTypeBuilder.append((JavaType.VOID != returnType.getJavaType() && !TypeHelper
                    .isPrimitive(returnType)) ? returnType.getTypeName() : object);
        }
        else
        {
            parameterizedTypeBuilder.append(object);
        }
        parameterizedTypeBuilder.append("> ");
        return parameterizedTypeBuilder.toString();
    }

    private void checkForNestedBean(MethodInfo methodInfo)
    {

        // Only methods using the default result handler are checked
        // for a Nested Bean
        if (methodInfo.getResultHandlerType() != HandlerType.DefaultHandler)
        {
            return;
        }

        if (methodInfo.getResultMetaDataInfo() == null)
        {
            return;
        }

        String fieldNames[] = methodInfo.getResultMetaDataInfo().getFieldNames();
        String tableNames[] = methodInfo.getResultMetaDataInfo().getTableNames();
        Set<String> outputBeanNames = methodInfo.getOutputBeanInfoMap().keySet();
        Iterator<String> iter = outputBeanNames.iterator();
        while (iter.hasNext())
        {
            String outputBeanName = iter.next();
            BeanInformation outputBeanInfo = (BeanInformation)methodInfo.getOutputBeanInfoMap().get(outputBeanName);
            BeanPropertyInformation beanPropertyInfo = null;
            // Determine TypeInfo for column type
            for (int ii = 0; ii < fieldNames.length; ii++)
            {
                // Match the column to a bean property using its table name
                beanPropertyInfo = outputBeanInfo.getPropertyUsingCaseInSensitiveName(fieldNames[ii], tableNames[ii], false);
                if (beanPropertyInfo != null)
                {
                    TypeInfo beanProperyTypeInfo = beanPropertyInfo.getPropertyTypeInfo();
                    JavaType javaType = beanProperyTypeInfo.getJavaType();

                    // See if the property is a Bean, or a List of beans
                    if (javaType == JavaType.BEAN)
                    {
                        ToolsLogger.getLogger().log(Level.FINEST,
                                "Method: " + methodInfo.getMethodName() + " returns a Nested Bean, top level bean is: " //$NON-NLS-3
                                        + outputBeanName);
                        methodInfo.setNestedBean();
                        return;
                    }
                    else if (javaType == JavaType.LIST)
                    {
                        javaType = beanProperyTypeInfo.getBaseType().getJavaType();
                        if (javaType == JavaType.BEAN)
                        {
                            ToolsLogger.getLogger().log(Level.FINEST,
                                    "Method: " + methodInfo.getMethodName() + " returns a Nested Bean, top level bean is: " //$NON-NLS-3
                                            + outputBeanName);
                            methodInfo.setNestedBean();
                            return;
                        }
                    }
                }
            }
            // No Nested Bean found in top level Bean, try the next one
        }
    }

}
