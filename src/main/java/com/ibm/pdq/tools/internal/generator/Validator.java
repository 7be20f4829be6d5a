package com.ibm.pdq.tools.internal.generator;

import com.ibm.pdq.annotation.Cursor;
import com.ibm.pdq.annotation.Metadata;
import com.ibm.pdq.runtime.StoredProcedureResult;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.generator.BaseData;
import com.ibm.pdq.runtime.generator.BaseGeneratorCallHandler;
import com.ibm.pdq.runtime.generator.BaseParameterHandler;
import com.ibm.pdq.runtime.generator.BaseRowHandler;
import com.ibm.pdq.runtime.generator.HandlerContainer;
import com.ibm.pdq.runtime.generator.QOCBaseResultSetMetaData;
import com.ibm.pdq.runtime.handlers.CallHandlerWithParameters;
import com.ibm.pdq.runtime.handlers.ParameterHandler;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;
import com.ibm.pdq.runtime.handlers.RowHandlerWithParameters;
import com.ibm.pdq.runtime.internal.metadata.StatementAttributes;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.JavaType;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.runtime.statement.StatementDescriptor;
import com.ibm.pdq.tools.internal.StatementUtilities;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.generator.codegen.CallHandlerGenerator;
import com.ibm.pdq.tools.internal.generator.metadata.BeanInformation;
import com.ibm.pdq.tools.internal.generator.metadata.BeanPropertyInformation;
import com.ibm.pdq.tools.internal.generator.metadata.ClassInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MetaDataInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo;
import com.ibm.pdq.tools.internal.generator.metadata.TypeInfo;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class Validator {
    private ClassInfo                  classInfo_;

    /**
     * 
     * @param classInfo
     *        - associated class info.
     */
    public Validator(ClassInfo classInfo) {
        this.classInfo_ = classInfo;
    }

    /**
     * This method parses the whole class for validations
     * 
     */
    public void classAndMethodValidation() {
        // get the list of MethodInfo associated to the class info
        List<MethodInfo> methodInfoList = classInfo_.getListOfMethods();

        // Methods are reordered and renumbered first, because a positioned UPDATE or DELETE must
        // come after the SELECT that opens its cursor. The imports and the per-method checks below
        // then run over the final order.
        methodInfoList = validationForPositionUpdateSupportAndRearrangeMethodList(methodInfoList);
        classInfo_.setListOfMethods(methodInfoList);
        addImportForClass(methodInfoList);

        // Each method is validated on its own, and the first failing method stops generation with
        // a generation exception.
        for (MethodInfo methodInfo : methodInfoList) {
            methodLevelValidation(methodInfo);
        }

        // Finish up the class fixing up imports
        removeImportsThatAreNotRequired();

    }

    /**
     * Adds the imports needed by the generated code for one method. It must run after the handler
     * types are final, because it checks for GeneratedHandler and HandlerContainer.
     */
    private void addImportsForMethod(MethodInfo methodInfo) {
        MetaDataInfo parameterMetadataInfo = methodInfo.getParameterMetaDataInfo();
        MetaDataInfo resultsetMetadataInfo = methodInfo.getResultMetaDataInfo();

        // java.sql.Types is needed whenever parameter or result metadata exists.
        if (parameterMetadataInfo != null || resultsetMetadataInfo != null) { // need
                                                                              // only
                                                                              // if
                                                                              // it
                                                                              // exists
            // java.sql.Types
            classInfo_.addImportDeclaration(Types.class.getName());
        }

        // Only a generated parameter handler needs SQLException, PreparedStatement and
        // BaseParameterHandler. A handler supplied by the user does not.
        if (parameterMetadataInfo != null && methodInfo.getParameterHandlerType() == MethodInfo.HandlerType.GeneratedHandler) {
            // java.sql
            classInfo_.addImportDeclaration(java.sql.SQLException.class.getName());
            classInfo_.addImportDeclaration(PreparedStatement.class.getName());

            classInfo_.addImportDeclaration(BaseParameterHandler.class.getName());
        }

        if (methodInfo.getRowHandlerType() == MethodInfo.HandlerType.GeneratedHandler) {
            classInfo_.addImportDeclaration(BaseRowHandler.class.getName());
        }

        // A generated call handler is only produced for CALL statements, so these imports depend
        // on both conditions.
        if (methodInfo.getSqlStatementType() == SqlStatementType.CALL && methodInfo.getCallHandlerType() == MethodInfo.HandlerType.GeneratedHandler) {
            classInfo_.addImportDeclaration(BaseGeneratorCallHandler.class.getName());
            classInfo_.addImportDeclaration(StoredProcedureResult.class.getName());
            classInfo_.addImportDeclaration(CallableStatement.class.getName());
        }

        if (methodInfo.isHandlerContainerNeeded()) {
            classInfo_.addImportDeclaration(HandlerContainer.class.getName());
        }
    }

    /**
     * Works out the handler type for each handler kind, picks the data method, and validates the
     * method. The order matters: later steps read handler types that earlier steps set.
     */
    private void methodLevelValidation(MethodInfo methodInfo) {
        // Handlers passed as method parameters are recorded first, so the default and generated
        // handler rules below never override them.
        if (null != methodInfo.getResultHandlerFromParameter()) {
            methodInfo.setResultHandlerType(MethodInfo.HandlerType.HandlerProvidedAsMethodParameter);
        }

        if (null != methodInfo.getRowHandlerFromParameter()) {
            methodInfo.setRowHandlerType(MethodInfo.HandlerType.HandlerProvidedAsMethodParameter);
        }
        
        // A RowHandlerWithParameters parameter sets the same row handler type as a plain
        // RowHandler parameter.
        if (null != methodInfo.getRowHandlerWithParametersFromParameter()) {
            methodInfo.setRowHandlerType(MethodInfo.HandlerType.HandlerProvidedAsMethodParameter);
        }

        if (null != methodInfo.getParameterHandlerFromParameter()) {
            methodInfo.setParameterHandlerType(MethodInfo.HandlerType.HandlerProvidedAsMethodParameter);
        }
        
        if (null != methodInfo.getCallHandlerWithParametersFromParameter()) {
            methodInfo.setCallHandlerType(MethodInfo.HandlerType.HandlerProvidedAsMethodParameter);
        }

        SqlStatementType type = methodInfo.getSqlStatementType();

        // For CALL statements, the call handler type also depends on the return type and the
        // number of OUT parameters.
        if (SqlStatementType.CALL == type) {
            setCallHandlerTypeInMethodInfo(methodInfo, methodInfo.getReturnType());
        }

        TypeInfo returnType = methodInfo.getReturnType();

        // If the method to be generated is a SELECT or VALUES method without a
        // result handler that does not return a ResultSet, we use a default handler.
        if (methodInfo.getResultHandlerType() == MethodInfo.HandlerType.NoHandler && SqlStatementType.isSELECTorVALUES(type)
                && returnType.getJavaType() != JavaType.JDBCRESULTSET) {
            methodInfo.setResultHandlerType(MethodInfo.HandlerType.DefaultHandler);

            TypeInfo baseReturnType = returnType.getBaseType();

            // If a bean is returned, validate it
            if (baseReturnType.isBeanType()) {
                BeanInformation beanInformation = methodInfo.getOutputBeanInfo(baseReturnType);
                beanInformation.checkBeanValidityAndThrowExceptionIfNeeded(methodInfo);
            }

        }

        // This test relies on the step above having already set DefaultHandler. The default result
        // handler works through a generated row handler, so a user-supplied row handler keeps its
        // own type here.
        if (methodInfo.getRowHandlerType() == MethodInfo.HandlerType.NoHandler && SqlStatementType.isSELECTorVALUES(type)
                && returnType.getBaseType().getJavaType() != JavaType.JDBCRESULTSET
                && methodInfo.getResultHandlerType() == MethodInfo.HandlerType.DefaultHandler) {
            // The default result handler uses a generated row handler

            methodInfo.setRowHandlerType(MethodInfo.HandlerType.GeneratedHandler);

            TypeInfo baseReturnType = returnType.getBaseType();

            if (baseReturnType.isBeanType()) {
                BeanInformation beanInformation = methodInfo.getOutputBeanInfo(baseReturnType);
                beanInformation.checkBeanValidityAndThrowExceptionIfNeeded(methodInfo);
            }
        }

        // Parameter metadata with no supplied parameter handler means a parameter handler is
        // generated.
        if (methodInfo.getParameterHandlerType() == MethodInfo.HandlerType.NoHandler && null != methodInfo.getParameterMetaDataInfo()) {
            // Parameter metadata exists, so a parameter handler is generated.
            methodInfo.setParameterHandlerType(MethodInfo.HandlerType.GeneratedHandler);
        }

        if (methodInfo.hasAutoGeneratedKeys() && (SqlStatementType.UPDATE == type || SqlStatementType.INSERT == type ||
        		SqlStatementType.MERGE == type) && methodInfo.getRowHandlerType() == MethodInfo.HandlerType.NoHandler) {
            // Validate the input bean.
            BeanInformation beanInformation = methodInfo.getInputBeanInfo().get(0);
            beanInformation.checkBeanValidityAndThrowExceptionIfNeeded(methodInfo);

            List<String> generatedKeys = beanInformation.getAutoGeneratedKeys();

            if (generatedKeys != null) {
                methodInfo.setRowHandlerType(MethodInfo.HandlerType.GeneratedHandler);
            }
        }

        // This must run before checkHandlerCombination, which reads the "can use" flags set here.
        setDataMethodAndAllowedHandlers(methodInfo);

        checkHandlerCombination(methodInfo);

        // A default handler cannot build an array whose element type is a type variable, because
        // the concrete array type is not known.
        if (MethodInfo.HandlerType.DefaultHandler == methodInfo.getResultHandlerType()) {

            if (JavaType.ARRAY == methodInfo.getReturnType().getJavaType()
                    && JavaType.TYPEVARIABLE == methodInfo.getReturnType().getBaseType().getJavaType()) {
                // returning a array of type variable with default handler
                // is not allowed since we do not know what kind of array this
                // really is.
                throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                        Messages.getText("ERR_DEFAULTRESULTHANDLER_AND_TYPEVARIABLEARRAY_RETURN_TYPE", ResultHandler.class.getCanonicalName()), null,
                        10566, null, methodInfo);
            }
        }

        // The following checks run on the final handler types and data method.
        validateReturnTypeIsInterface(methodInfo);

        addImportsForMethod(methodInfo);

        methodInfo.validateStatementAttributes();

        validateUseOfRowsetCursors(methodInfo);

        validateNestedBeans(methodInfo);

    }

    /**
     * This is to tackle the situation where the positioned select named cursors
     * has select method appear below update method:
     * 
     * Eg: Update update = CursorName => "testupdate" followed by Select select
     * = CursorName="testupdate" select must appear above the update method.
     * Similarly for delete.
     * 
     * @param methodList
     * @return return the new method list where select method appear above
     *         update method or delete method (in case of positioned update or delete).
     */
    private List<MethodInfo> validationForPositionUpdateSupportAndRearrangeMethodList(List<MethodInfo> methodList) {
        // Maps a SELECT cursor name to its method. Any duplicate name is rejected below.
        HashMap<String, MethodInfo> selectCursorNameMap = new HashMap<String, MethodInfo>();
        List<MethodInfo> updateDeleteMethodList = new ArrayList<MethodInfo>();

        MethodInfo checkMethod = null;

        // Each method's value is first set to its 1-based position in the list. The reorder step
        // below converts these values to list indexes.
        int index = 1;
        for (MethodInfo method : methodList) {
            method.setValue(index++);
        }

        /*
         * Go through the method list to prepare a map of the select methods
         * by cursor name and a list of the update and delete methods that use
         * a positioned cursor name.
         */
        for (MethodInfo methodInfo : methodList) {
            String cursorName = methodInfo.getCursorName();
            String positionedCursorName = methodInfo.getPositionedCursorName();
            SqlStatementType stmtType = methodInfo.getSqlStatementType();

            // Only SELECT or VALUES methods may name a cursor, and the name must be unique. A
            // method that names a cursor is not also checked for a positioned cursor name.
            if (cursorName != null) {
                if (SqlStatementType.isSELECTorVALUES(stmtType)) {
                    if ((checkMethod = selectCursorNameMap.get(cursorName)) != null) {
                        throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                                Messages.getText("ERR_DUPLICATE_CURSOR_NAME", cursorName, checkMethod.getMethodName()), null,
                                10665, null, methodInfo);

                    } else if (cursorName.startsWith("DB2JCCCURSOR") || cursorName.startsWith("DB_PDQ_SPC")) {
                        throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                                Messages.getText("ERR_INVALID_CURSOR_NAME", cursorName, methodInfo.getMethodName()), null,
                                10664, null, methodInfo);
                    }
                    selectCursorNameMap.put(cursorName, methodInfo);
                }
                else {
                    throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                            Messages.getText("ERR_INVALID_SELECT_CURSOR_NAME", methodInfo.getMethodName(), cursorName), null,
                            10663, null, methodInfo);
                }
            }

            else if (positionedCursorName != null) {
                // Only UPDATE or DELETE methods may use a positioned cursor name.
                if (stmtType.equals(SqlStatementType.UPDATE) || stmtType.equals(SqlStatementType.DELETE)) {
                   updateDeleteMethodList.add(methodInfo);
                }
                else {
                  throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                          Messages.getText("ERR_INVALID_UPDATE_CURSOR_NAME", methodInfo.getMethodName(), positionedCursorName), null,
                          10662, null, methodInfo);
                }
            }
        }   // end for

        // Every positioned cursor name must refer to an existing SELECT cursor. This check also
        // guarantees that the map lookups in the reorder step are never null.
        if(updateDeleteMethodList.size() > 0) {
            checkForCursorExistenceinSelectMap(methodList, selectCursorNameMap, updateDeleteMethodList);
        }

        // Move SELECT method info above UPDATE or DELETE if the UPDATE or DELETE is consuming a selected cursor.
        methodList = moveSelectMethodInfoAboveUpdateOrDeletes(methodList, selectCursorNameMap, updateDeleteMethodList);

        // After the reorder, values are reassigned as 1-based positions in the new order.
        int sectionNumber = 1;
        for (MethodInfo method : methodList) {
            method.setValue(sectionNumber++);
        }

        return methodList;
    }

    /**
     * This method moves select method info above update or delete method info if the update or delete is consuming a cursor.
     * if UPDATE or DELETE is ahead when java file is generated
     *
     * @param methodList
     *        - original method list
     * @param selectCursorNameMap
     *        - prepared select cursor name map
     * @param updateOrDeleteMethodList
     *        - prepared update or delete method list
     * @return return rearranged method list
     */
    private List<MethodInfo> moveSelectMethodInfoAboveUpdateOrDeletes(List<MethodInfo> methodList, HashMap<String, MethodInfo> selectCursorNameMap,
            List<MethodInfo> updateOrDeleteMethodList) {
        // The values hold 1-based positions, so subtracting 1 gives the list index. If the update
        // is at or before its select, the select is moved to the update's index, which places it
        // directly in front. Example: update at value 2 (index 1) and select at value 5 (index 4).
        // The select is removed and inserted at index 1, so the update moves to index 2.
        for (MethodInfo updateOrDeleteMethodInfo : updateOrDeleteMethodList) {
            String cursorName = updateOrDeleteMethodInfo.getPositionedCursorName();
            MethodInfo methodOfSelect = selectCursorNameMap.get(cursorName);

            int indexOfUpdate = updateOrDeleteMethodInfo.getValue() - 1;
            int indexOfSelect = methodOfSelect.getValue() - 1;
            // When the select already comes before the update, nothing is moved.
            if (indexOfUpdate <= indexOfSelect) {
                methodList.remove(methodOfSelect);
                // To maintain the same indexOfUpdate, otherwise indexOfUpdate have to be increased when an element
                // is added
                // before indexOfUpdate
                methodOfSelect.setValue(updateOrDeleteMethodInfo.getValue());
                methodList.add(indexOfUpdate, methodOfSelect);
              }
        }
        return methodList;
    }

    /**
     * Rejects a positioned UPDATE or DELETE whose cursor has no SELECT. Also rejects the case
     * where that SELECT returns something other than an Iterator or ResultSet, since only those
     * keep the cursor open for positioning.
     */
    private void checkForCursorExistenceinSelectMap(List<MethodInfo> methodList, HashMap<String, MethodInfo> selectCursorNameMap,
            List<MethodInfo> updateDeleteMethodList) {
        MethodInfo selectMethodInfo = null;
        JavaType returnType = null;
        for (MethodInfo updateMethod : updateDeleteMethodList) {
            String cursorName = updateMethod.getPositionedCursorName();
            // throw an exception if there is a positioned update cursor name that
            // has
            // no corresponding select cursor name
            if ((selectMethodInfo = selectCursorNameMap.get(cursorName)) == null) {
                throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                        Messages.getText("ERR_INVALID_UPDATE_CURSOR_WITHOUT_SELECT", cursorName), null,
                        10661, null, updateMethod);
            }
            // The select method of a positioned update or delete must return an Iterator or a ResultSet.
            returnType = selectMethodInfo.getReturnType().getJavaType();
            if (JavaType.ITERATOR != returnType && JavaType.JDBCRESULTSET != returnType) {
                throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                        Messages.getText("ERR_RETURN_TYPE_BAD_POSITIONED_UPDATE", updateMethod.getMethodName(),
                                selectMethodInfo.getCursorName(), selectMethodInfo.getMethodName()), null,
                        10711, null, selectMethodInfo);
            }
        }

    }

    /**
     * Check that the return type is not an unsupported subclass of Map or List.
     * 
     * @param methodInfo
     *        - the method to check
     */
    private void validateReturnTypeIsInterface(MethodInfo methodInfo) {

        TypeInfo underlyingBaseType = getUnderlyingBaseType(methodInfo);
        JavaType javaType = methodInfo.getReturnType().getJavaType();

        // The only Map return types accepted are those whose base type name starts with
        // java.util.Map.
        if (underlyingBaseType.getJavaType() == JavaType.MAP && !underlyingBaseType.getQualifiedName().startsWith("java.util.Map")) {
            // a subclass of Map is not supported as return type
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                    Messages.getText("ERR_MAP_SUBCLASS_NOT_SUPPORTED_ON_RETURN"), null,
                    10314, null, methodInfo);

        }
        // A DERIVEDLIST return whose base type differs from the return type itself is rejected as
        // a List subclass.
        if ((javaType == JavaType.DERIVEDLIST) && methodInfo.getReturnType() != methodInfo.getReturnType().getBaseType()) {

            // a subclass of List is not supported as return type
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                    Messages.getText("ERR_LIST_SUBCLASS_NOT_SUPPORTED_ON_RETURN"), null,
                    10315, null, methodInfo);
        }

    }

    /**
     * This method is invoked for adding import for the pureQuery class
     * instances, that are associated with the entries in the
     * ClassInfo(primary/parent class).
     * 
     * @param methodInfoList
     */
    private void addImportForClass(List<MethodInfo> methodInfoList) {

        // BaseData is imported only when the base data override option has the value "BaseData".
        if (classInfo_.getArtifactOptionsSet().getOptionOrArtifactSingleValue(PossibleArgs.BASE_DATA_OVERRIDE).equals("BaseData")) {
            classInfo_.addImportDeclaration(BaseData.class.getName());
        }

        // A class with no methods gets none of the statement descriptor imports.
        if (methodInfoList != null && methodInfoList.size() > 0) {
            // Add the boiler plate imports
            classInfo_.addImportDeclaration(StatementDescriptor.class.getName());
            classInfo_.addImportDeclaration(Metadata.class.getName());
            classInfo_.addImportDeclaration(SqlStatementType.class.getName());
            if (classInfo_.isGenerateForQOC()) {
                classInfo_.addImportDeclaration(QOCBaseResultSetMetaData.class.getName());
            }
        }
    }

    /**
     * This method is invoked for determining which type of call handler is to
     * be set in the MethodInfo that is the corresponding MethodInfo for the
     * generated Method.
     * 
     * @param methodInfo
     *        For which we have to set the CallHandlerType.
     * @param returnType
     *        Return type of the method.
     */
    private void setCallHandlerTypeInMethodInfo(MethodInfo methodInfo, TypeInfo returnType) {
        // A call handler supplied by parameter or annotation is kept. Otherwise no handler is
        // needed only when the method returns void and the procedure has no OUT or INOUT
        // parameters.
        MethodInfo.HandlerType handlerType = methodInfo.getCallHandlerType();
        if (MethodInfo.HandlerType.HandlerProvidedAsMethodParameter != handlerType &&
                MethodInfo.HandlerType.HandlerProvidedInMethodAnnotation != handlerType) {

            /*
             * If there is no return type and no out/inout parameters in the
             * original stored procedure, then we can generate no handler, else
             * we will need to be generated
             */
            if (returnType.getJavaType() == JavaType.VOID && CallHandlerGenerator.numberOfOutParms(methodInfo) == 0) {
                methodInfo.setCallHandlerType(MethodInfo.HandlerType.NoHandler);
            }
            else {
                methodInfo.setCallHandlerType(MethodInfo.HandlerType.GeneratedHandler);
            }
        }
    }

    /**
     * This method removes the import declaration from the set of import
     * declarations related to the pureQuery classes which are no longer
     * required
     */
    private void removeImportsThatAreNotRequired() {

        // Get the set of import for the class
        Set<String> setOfImports = classInfo_.getListOfImportDeclaration();

        Iterator<String> iter = setOfImports.iterator();

        // remove the imports of the pureQuery annotations
        while (iter.hasNext()) {
            String importString = iter.next();

            if (importString.equals("com.ibm.pdq.annotation.Update")) {
                // remove import declaration for Update
                iter.remove();
            }
            else if (importString.equals("com.ibm.pdq.annotation.Select")) {
                // remove import declaration for Select
                iter.remove();
            }
            else if (importString.equals("com.ibm.pdq.annotation.Call")) {
                // remove import declaration for Call
                iter.remove();
            }
            else if (importString.equals("com.ibm.pdq.annotation.Handler")) {
                // remove import declaration for Handler
                iter.remove();
            }
            else if (importString.equals("com.ibm.pdq.annotation.Cursor")) {
                // remove import declaration for Cursor
                iter.remove();
            }
        }
    }

    /**
     * Validate that the combination of handlers provided for the method is
     * allowed.
     * 
     * @param methodInfo
     *        - the method to check
     */
    private void checkHandlerCombination(MethodInfo methodInfo) {
        SqlStatementType sqlStatementType = methodInfo.getSqlStatementType();

        boolean isResultHandlerFromParameter = null != methodInfo.getResultHandlerFromParameter();
        boolean isRowHandlerFromParameter = null != methodInfo.getRowHandlerFromParameter();
        boolean isRowHandlerWithParametersFromParameter = null != methodInfo.getRowHandlerWithParametersFromParameter();
        boolean isCallHandlerWithParametersFromParameter = null != methodInfo.getCallHandlerWithParametersFromParameter();
        boolean isParameterHandlerFromParameter = null != methodInfo.getParameterHandlerFromParameter();

        boolean isResultHandlerFromAnnotation = methodInfo.isResultHandlerProvidedAsAnnotation();
        boolean isRowHandlerFromAnnotation = methodInfo.isRowHandlerProvidedAsAnnotation();
        boolean isRowHandlerWithParametersFromAnnotation = methodInfo.isRowHandlerWithParametersProvidedAsAnnotation();
        boolean isCallHandlerWithParametersFromAnnotation = methodInfo.isCallHandlerWithParametersProvidedAsAnnotation();
        boolean isParameterHandlerFromAnnotation = methodInfo.isParameterHandlerProvidedAsAnnotation();

        // A handler counts as provided whether it comes from a parameter or from an annotation.
        boolean isResultHandlerProvided = (isResultHandlerFromParameter || isResultHandlerFromAnnotation);
        boolean isRowHandlerProvided = (isRowHandlerFromParameter || isRowHandlerFromAnnotation);
        boolean isRowHandlerWithParametersProvided = (isRowHandlerWithParametersFromParameter || isRowHandlerWithParametersFromAnnotation);
        boolean isCallHandlerWithParametersProvided = (isCallHandlerWithParametersFromParameter || isCallHandlerWithParametersFromAnnotation);
        boolean isParameterHandlerProvided = (isParameterHandlerFromParameter || isParameterHandlerFromAnnotation);

        if (isResultHandlerFromParameter && isResultHandlerFromAnnotation) {
            // can't handle both
            // It has both a ResultHandler annotation and a ResultHandler as a
            // parameter which is not allowed, because it is confusing which one
            // to use.
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                    Messages.getText("ERR_HANDLER_AS_ANNOTATION_AND_PARAMETER", ResultHandler.class.getCanonicalName()), null,
                    10567, null, methodInfo);
        }

        // It has both a RowHandler annotation and a RowHandler as a
        // parameter
        if (isRowHandlerFromParameter && isRowHandlerFromAnnotation) {
            // can't handle both
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                    Messages.getText("ERR_HANDLER_AS_ANNOTATION_AND_PARAMETER", RowHandler.class.getCanonicalName()), null,
                    10568, null, methodInfo);
        }

        // It has both a RowHandlerWithParameters annotation and a RowHandlerWithParameters as a
        // parameter
        if (isRowHandlerWithParametersFromParameter && isRowHandlerWithParametersFromAnnotation) {
            // can't handle both
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                    Messages.getText("ERR_HANDLER_AS_ANNOTATION_AND_PARAMETER", RowHandlerWithParameters.class.getCanonicalName()), null,
                    11234, null, methodInfo);
        }

        // It has both a CallHandlerWithParameters annotation and a CallHandlerWithParameters as a
        // parameter
        if (isCallHandlerWithParametersFromParameter && isCallHandlerWithParametersFromAnnotation) {
            // can't handle both
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                    Messages.getText("ERR_HANDLER_AS_ANNOTATION_AND_PARAMETER", CallHandlerWithParameters.class.getCanonicalName()), null,
                    10569, null, methodInfo);
        }
        
        // It has both a ParameterHandler annotation and a ParameterHandler as a
        // parameter
        if (isParameterHandlerFromParameter && isParameterHandlerFromAnnotation) {
            // can't handle both
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                    Messages.getText("ERR_HANDLER_AS_ANNOTATION_AND_PARAMETER", ParameterHandler.class.getCanonicalName()), null,
                    10570, null, methodInfo);
        }

        // It has both a ResultHandler and a RowHandler, which is illegal
        if (isResultHandlerProvided && isRowHandlerProvided) {
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                    Messages.getText("ERR_ILLEGAL_HANDLER_COMBO", ResultHandler.class.getCanonicalName(), RowHandler.class.getCanonicalName()), null,
                    10571, null, methodInfo);
        }

        // It has both a ResultHandler and a RowHandlerWithParameters, which is illegal
        if (isResultHandlerProvided && isRowHandlerWithParametersProvided) {
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_ILLEGAL_HANDLER_COMBO",
                    ResultHandler.class.getCanonicalName(), RowHandlerWithParameters.class.getCanonicalName()), null,
                    11235, null, methodInfo);
        }
        
        // It has both a ResultHandler and a CallHandler, which is illegal
        if (isResultHandlerProvided && isCallHandlerWithParametersProvided) {
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_ILLEGAL_HANDLER_COMBO",
                    ResultHandler.class.getCanonicalName(), CallHandlerWithParameters.class.getCanonicalName()), null,
                    10572, null, methodInfo);
        }

        // It has both a RowHandler and a CallHandler, which is illegal
        if (isRowHandlerProvided && isCallHandlerWithParametersProvided) {
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_ILLEGAL_HANDLER_COMBO",
                    RowHandler.class.getCanonicalName(), CallHandlerWithParameters.class.getCanonicalName()), null,
                    10573, null, methodInfo);
        }

        // It has both a RowHandlerWithParameters and a CallHandler, which is illegal
        if (isRowHandlerWithParametersProvided && isCallHandlerWithParametersProvided) {
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_ILLEGAL_HANDLER_COMBO",
                    RowHandlerWithParameters.class.getCanonicalName(), CallHandlerWithParameters.class.getCanonicalName()), null,
                    11236, null, methodInfo);
        }
        
        // It has both a RowHandler and a RowHandlerWithParameters, which is illegal
        if (isRowHandlerProvided && isRowHandlerWithParametersProvided) {
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_ILLEGAL_HANDLER_COMBO",
                    RowHandler.class.getCanonicalName(), RowHandlerWithParameters.class.getCanonicalName()), null,
                    11237, null, methodInfo);
        }
        
        // A ResultHandler is only allowed for SELECT or VALUES statements.
        if (isResultHandlerProvided && !SqlStatementType.isSELECTorVALUES(sqlStatementType)) {
            // can't handle non SELECT or value statement with result handler
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                    Messages.getText("ERR_RESULTHANDLER_AND_NOT_SELECT", ResultHandler.class.getCanonicalName()), null,
                    10574, null, methodInfo);
        }
        
        // We have a parameter handler annotated parameter and this method does not allows a parameter handler.
        if (isParameterHandlerProvided && !methodInfo.isMethodCanUseParameterHandler()) {
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                    Messages.getText("ANNOTATED_METHOD_PARAMETER_WITH_ILLEGAL_TYPE_FOR_THIS_METHOD", ParameterHandler.class.getCanonicalName()), null,
                    10637, null, methodInfo);
        }
        
        // We have a result handler annotated parameter and this method does not allows a result handler.
        if (isResultHandlerProvided && !methodInfo.isMethodCanUseResultHandler()) {
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                    Messages.getText("ANNOTATED_METHOD_PARAMETER_WITH_ILLEGAL_TYPE_FOR_THIS_METHOD", ResultHandler.class.getCanonicalName()), null,
                    10638, null, methodInfo);
        }
        
        // We have a row handler annotated parameter and this method does not allows a row handler.
        if ((isRowHandlerProvided || isRowHandlerWithParametersProvided) && !methodInfo.isMethodCanUseRowHandler()) {
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                    Messages.getText("ERR_ROWHANDLER_AND_NOT_INSERTUPDATE_AUTOGEN", RowHandler.class.getCanonicalName()), null,
                    10575, null, methodInfo);
        }

        // We have a call handler annotated parameter and this method does not allows a call handler.
        if (isCallHandlerWithParametersProvided && !methodInfo.isMethodCanUseCallHandlerWithParameters()) {
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                    Messages.getText("ERR_CALLHANDLER_AND_NOT_CALL", CallHandlerWithParameters.class.getCanonicalName()), null,
                    10576, null, methodInfo);
        }

    }

    private TypeInfo getUnderlyingBaseType(MethodInfo methodInfo) {
        return methodInfo.getReturnType().getBaseType();
    }

    /**
     * This method deals with setting the data method name and whether or not
     * handlers can be used based on method info state.
     * 
     * @param methodInfo
     *        the method to set the data method and allowed handlers for.
     */
    public static void setDataMethodAndAllowedHandlers(MethodInfo methodInfo) {

        TypeInfo returnType = methodInfo.getReturnType();
        // test if the return type is void
        boolean isVoid = (returnType.getJavaType() == JavaType.VOID);

        // A parameter handler is always allowed, so this flag is set before branching on the
        // statement type.
        methodInfo.setMethodCanUseParameterHandler(true);

        SqlStatementType statementType = methodInfo.getSqlStatementType();

        /*
         * Generate the proper data method name based on return type and
         * handler.
         */
        if (SqlStatementType.isSELECTorVALUESorXQUERY(statementType)) {

            JavaType returnJavaType = methodInfo.getReturnType().getJavaType();

            MethodInfo.HandlerType handlerType = methodInfo.getResultHandlerType();
            switch (handlerType) {
                // Without a result handler, a query can only return a ResultSet, which is passed
                // through by queryResults.
                case NoHandler:
                    // If there is no result handler, we can only handle the
                    // ResultSet type.
                    if (JavaType.JDBCRESULTSET == returnJavaType) {
                        methodInfo.setCodeToInvokeDataMethod("queryResults (");
                    }
                    else {
                        // a select with no handler must return a ResultSet
                        throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                                Messages.getText("ERR_ILLEGAL_COMBO_HANDLERTYPE_AND_RESULTTYPE", handlerType, returnJavaType), null,
                                10555, null, methodInfo);
                    }
                    break;
                case DefaultHandler:
                    // With the default handler a select can return any of the
                    // result types except JDBC result sets.
                    switch (returnJavaType) {
                        // Single-value and bean return types read only the first row.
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
                        case TIME:
                        case TIMESTAMP:
                        case FLOAT:
                        case SIMPLE_FLOAT:
                        case INTEGER:
                        case SIMPLE_INTEGER:
                        case LONG:
                        case SIMPLE_LONG:
                        case STRING:
                        case SHORT:
                        case SIMPLE_SHORT:
                        case SQLXML:
                        case ROWID:
                        case DERIVEDLIST:
                            methodInfo.setCodeToInvokeDataMethod("queryFirst (");
                            methodInfo.setMethodCanUseRowHandler(true);
                            break;
                        case LIST:
                            methodInfo.setCodeToInvokeDataMethod("queryList (");
                            methodInfo.setMethodCanUseRowHandler(true);
                            break;
                        case ITERATOR:
                            methodInfo.setMethodCanUseRowHandler(true);
                            methodInfo.setCodeToInvokeDataMethod("queryIterator (");
                            break;
                        // A byte array is a single column value, so it is read with queryFirst.
                        // Other arrays hold one element per row.
                        case ARRAY:
                            if (methodInfo.getReturnType().getBaseType().getQualifiedName().equals("byte")) {
                                methodInfo.setCodeToInvokeDataMethod("queryFirst (");
                                methodInfo.setMethodCanUseRowHandler(true);
                            }
                            else {
                                methodInfo.setQueryArray(true);
                                methodInfo.setCodeToInvokeDataMethod("queryArray (");
                                methodInfo.setMethodCanUseRowHandler(true);
                            }
                            break;
                        case JDBCRESULTSET:
                            throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                                    Messages.getText("ERR_ILLEGAL_COMBO_HANDLERTYPE_AND_RESULTTYPE", handlerType, returnJavaType), null,
                                    10556, null, methodInfo);

                        default:
                            throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                                    Messages.getText("ERR_TYPE_NOTSUP", returnJavaType.name()), null,
                                    10216, null, methodInfo);
                    }
                    break;
                // Any non-default result handler goes through the generic query method and allows
                // a result handler.
                case GeneratedHandler:
                case HandlerProvidedInMethodAnnotation:
                case HandlerProvidedAsMethodParameter:
                case NestedBeanHandler:
                    // with a generated, annotated or parameter result handler
                    // the generic query method is used.
                    methodInfo.setCodeToInvokeDataMethod("query (");
                    methodInfo.setMethodCanUseResultHandler(true);
                    break;
            }
        }
        else if (statementType == SqlStatementType.CALL) {
            // for calls the call method is used.
            methodInfo.setMethodCanUseCallHandlerWithParameters(true);
            // A void CALL calls without a return. Otherwise the generated code returns the call's
            // result.
            if (isVoid) {
                methodInfo.setCodeToInvokeDataMethod("call (");
            }
            else {
                methodInfo.setCodeToInvokeDataMethod("return call (");
            }

        }
        else {
            String methodString = null;

            // A List, an Iterator, or an array (other than Object[] or byte[]) as the first
            // parameter selects a batch update with updateMany. A batch update must be the only
            // parameter that is not a handler.
            if (methodInfo != null && methodInfo.getParameterListWithoutHandlers() != null) {
                // A list, iterator or array as first parameter means a batch update.
                TypeInfo type = methodInfo.getParameterListWithoutHandlers().get(0);
                JavaType javaTypeInfo = type.getJavaType();
                if (javaTypeInfo == JavaType.LIST || javaTypeInfo == JavaType.ITERATOR
                        || type.isArrayType() && type.getBaseType().getJavaType() != JavaType.OBJECT &&
                        type.getBaseType().getJavaType() != JavaType.SIMPLE_BYTE) {
                    methodString = "updateMany (";
                    methodInfo.setMethodCanUseParameterHandler(true);
                    if (methodInfo.getParameterListWithoutHandlers().size() > 1) {
                        // A batch update allows only one parameter.
                        throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_BATCH_UPDGEN_PARAM"), null,
                                10217, null, methodInfo);
                    }
                }
            }

            if (null == methodString) {
                methodString = "update (";
                // If we have auto generated keys we can use a row handler
                if (methodInfo.hasAutoGeneratedKeys()) {
                    methodInfo.setUpdateWithAutogeneratedKeys(true);
                    methodInfo.setMethodCanUseRowHandler(true);
                }
            }
            methodInfo.setCodeToInvokeDataMethod(methodString);
        }

    }

    /**
     * Checks only apply when static rowset cursors are allowed and result metadata exists. Without
     * metadata, the check is skipped.
     */
    private void validateUseOfRowsetCursors(MethodInfo methodInfo) {
        if (methodInfo.getAllowStaticRowsetCursors()) {

            int concurrency = methodInfo.getCursorConcurrency();
            String sql = methodInfo.getProcessedSql();
            SqlStatementType sqlStatementType = methodInfo.getSqlStatementType();
            MetaDataInfo rsmd = methodInfo.getResultMetaDataInfo();
            if (rsmd != null) {
                int[] columnTypes = rsmd.getSqlTypeForStorageInImplOrXml();
                StringBuffer resultsBuffer = new StringBuffer();

                if (!StatementUtilities.doesPureQueryAllowSQLToUseRowsetCursors(sql, sqlStatementType, methodInfo.isSingleRowQuery(), concurrency, 
                        null, columnTypes, resultsBuffer)) {
                    // The reasons gathered in resultsBuffer become part of the error message.
                    String results = (null != resultsBuffer)? resultsBuffer.toString() : "";
                    throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                            Messages.getText("ERR_ALLOWSTATICROWSETCURSOR_NOT_ALLOWED_IMPL", "allowStaticRowsetCursors", Cursor.class,
                                    StatementAttributes.TRUE_STRING, results), null,
                            10702, null, methodInfo);
                }
            }
        }
    }

    /**
     * Validates the output and nested beans of the method.
     * 
     * @param methodInfo
     */
    private void validateNestedBeans(MethodInfo methodInfo) {
        // Output and nested bean maps are merged by qualified name. For a name present in both,
        // the nested bean entry wins because it is added last.
        Map<String, BeanInformation> allBeansInfoMapForMethod = new HashMap<String, BeanInformation>();

        if (methodInfo.getOutputBeanInfoMap() != null) {
            allBeansInfoMapForMethod.putAll(methodInfo.getOutputBeanInfoMap());
        }

        if (methodInfo.getNestedBeansInfoMap() != null) {
            allBeansInfoMapForMethod.putAll(methodInfo.getNestedBeansInfoMap());
        }

        Set<Map.Entry<String, BeanInformation>> entrySetOfBeansForMethod = allBeansInfoMapForMethod.entrySet();

        // Check properties replaced by JoinPoint on each bean
        for (Map.Entry<String, BeanInformation> entryOfBean : entrySetOfBeansForMethod) {

            // look at the replaced bean properties and check whether any Id
            // properties were replaced
            checkReplacedProperties(methodInfo, entryOfBean.getValue());

            // if this bean has nested bean join points, make sure they exist
            validateBeanForHQB(methodInfo, entryOfBean, allBeansInfoMapForMethod);

        }

    }

    /**
     * Checks that the join point properties of a bean refer to existing
     * properties of the nested beans.
     * 
     * @param methodInfo
     * @param entryOfBean
     * @param allBeansInfoMapForMethod
     */
    private void validateBeanForHQB(MethodInfo methodInfo, Map.Entry<String, BeanInformation> entryOfBean,
            Map<String, BeanInformation> allBeansInfoMapForMethod) {
        StringBuilder invalidNestedBeanPropertySB = new StringBuilder();

        String parentBeanName = entryOfBean.getKey();
        BeanInformation parentBeanInfo = entryOfBean.getValue();
        BeanInformation nestedBeanInfo = null;
        Collection<BeanPropertyInformation> allBeanPropInfos = parentBeanInfo.getBeanPropertyMap().values();
        Iterator<BeanPropertyInformation> allBeanPropInfoIter = allBeanPropInfos.iterator();

        BeanPropertyInformation startBeanPropInfo = null;
        BeanPropertyInformation currBeanPropInfo = null;
        BeanPropertyInformation nestedBeanPropInfo = null;
        TypeInfo nestedBeanTypeInfo = null;
        String nestedBeanName = null, sourcePropertyName = null;
        int unmatchedJoinPointPropertyNames;

        while (allBeanPropInfoIter.hasNext()) {
            // Get first bean property information in bean
            currBeanPropInfo = allBeanPropInfoIter.next();
            do {
                startBeanPropInfo = currBeanPropInfo;
                // The invalid-name list and the counter are reset for each chain, so an error
                // reports only the current chain.
                invalidNestedBeanPropertySB.setLength(0);
                unmatchedJoinPointPropertyNames = 0;
                do {
                    // Ignore all JoinPoint properties that are overridden and
                    // all non-JoinPoint properties
                    if (!currBeanPropInfo.isOverriddenProperty() && currBeanPropInfo.isJoinPointProperty()) {
                        // Obtain the nested bean type from the type info of
                        // the property.
                        nestedBeanTypeInfo = currBeanPropInfo.getPropertyTypeInfo();
                        // For a List property, the element type is the nested bean.
                        if (nestedBeanTypeInfo.getJavaType() == JavaType.LIST) {
                            nestedBeanTypeInfo = nestedBeanTypeInfo.getBaseType();
                        }

                        // A join point that is not on a bean causes a warning. The whole chain is
                        // then flagged as ignored.
                        if (nestedBeanTypeInfo.getJavaType() != JavaType.BEAN) {
                            sourcePropertyName = currBeanPropInfo.getPropertyTypeInfo().getName();
                            WarningFactory.createPureQueryWarningForGeneratorOnly(
                                    Messages.getText("WARN_JOINPOINT_INVALID_LOC", parentBeanName, sourcePropertyName,
                                            Messages.getText("WARN_BEAN_PROP_IGN")), 11193, 
                                            classInfo_.getGeneratorImpl(), null, methodInfo, 
                                            this.getClass(), "generateResultHandler (MethodInfo, TypeInfo)");

                            flagJoinPointAsIgnore(currBeanPropInfo);
                            // Setting the current property back to the start ends the inner loop,
                            // because the loop stops at the start.
                            currBeanPropInfo = startBeanPropInfo;
                        }
                        else if ("".equals(currBeanPropInfo.getJoinPointPropertyName())) {
                            flagJoinPointAsIgnore(currBeanPropInfo);
                            currBeanPropInfo = startBeanPropInfo;
                        }
                        else {
                            // Obtain bean information about nested bean type
                            nestedBeanName = nestedBeanTypeInfo.getQualifiedName();
                            nestedBeanInfo = allBeansInfoMapForMethod.get(nestedBeanName);

                            // Obtain nested bean property information
                            if (currBeanPropInfo.isJoinPointPropertyNameFromDefault()) {
                                // Do case-insensitive name comparisons for property names from default or use
                                // JoinPointProperty
                                nestedBeanPropInfo = nestedBeanInfo.getBasePropertyUsingCaseInSensitiveName(currBeanPropInfo
                                        .getJoinPointPropertyName());
                            }
                            else {
                                nestedBeanPropInfo = nestedBeanInfo.getBasePropertyUsingJoinPointPropertyName(currBeanPropInfo
                                        .getJoinPointPropertyName());
                            }

                            if (nestedBeanPropInfo == null) {
                                if (invalidNestedBeanPropertySB.length() > 0) {
                                    invalidNestedBeanPropertySB.append(", ");
                                }
                                invalidNestedBeanPropertySB.append(currBeanPropInfo.getJoinPointPropertyName());

                                // Attempt to fix the join property name for properties set from default join point with 1 id from the nested bean
                                if (currBeanPropInfo.isJoinPointPropertyNameFromDefault() && nestedBeanInfo.getIdKeys().size() == 1) {
                                    BeanPropertyInformation idProp = nestedBeanInfo.getPropertyUsingCaseInSensitiveName(
                                            nestedBeanInfo.getIdKeys().get(0), nestedBeanInfo.getIdKeysTable().get(0), false);

                                    if (idProp != null) {
                                        String idPropertyName = idProp.getPropertyTypeInfo().getName();

                                        currBeanPropInfo.setJoinPointPropertyName(idPropertyName, false);
                                        ToolsLogger.getLogger().log(Level.FINEST, 
                                                "[DEBUG] JoinPointPropertyName fixed because nested bean has 1 Id, parent bean: " + 
                                                parentBeanName + ", old JoinPointPropertyName: " + invalidNestedBeanPropertySB.toString() +
                                                ", new JoinPointPropertyName: " + currBeanPropInfo.getJoinPointPropertyName());
                                    }
                                    else {
                                        // Setting the counter to any positive value forces the
                                        // error below. The value 99 has no other meaning.
                                        unmatchedJoinPointPropertyNames = 99;
                                    }
                                }
                                else {
                                    unmatchedJoinPointPropertyNames++;
                                }
                            }

                            currBeanPropInfo = currBeanPropInfo.getNextJoinPointPropInfo();
                        }
                    }
                    else {
                        currBeanPropInfo = currBeanPropInfo.getNextJoinPointPropInfo();
                    }
                }
                while (currBeanPropInfo != null && currBeanPropInfo != startBeanPropInfo);

                // Any unmatched name in the chain stops generation. The error lists every missing
                // name in the chain.
                if (unmatchedJoinPointPropertyNames > 0) {
                    throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                            Messages.getText("ERR_RESULTHANDLER_MISSING_PROP", parentBeanName, nestedBeanName,
                                    invalidNestedBeanPropertySB.toString()), null,
                            11194, null, methodInfo);
                }
                currBeanPropInfo = startBeanPropInfo.getNextBeanPropInfo();
            }
            while (currBeanPropInfo != null);
        }
    }

    /**
     * Marks every property in a join point chain as overridden. Later passes then skip the chain,
     * and setting the flag also ends the walk when it returns to the start.
     */
    private void flagJoinPointAsIgnore(BeanPropertyInformation startBeanPropInfo) {
        BeanPropertyInformation currBeanPropInfo = startBeanPropInfo;
        do {
            currBeanPropInfo.setOverriddenProperty(true);
            currBeanPropInfo = currBeanPropInfo.getNextJoinPointPropInfo();
        }
        while (currBeanPropInfo != null && currBeanPropInfo != startBeanPropInfo);
    }

    /**
     * Replaced properties form chains that alternate old, new, old, new. Each old/new pair causes
     * a warning. A pair whose old property maps to an Id column also causes an error. All warnings
     * are issued before any error is thrown.
     */
    private void checkReplacedProperties(MethodInfo methodInfo, BeanInformation beanToCheck) {
        Map<String, BeanPropertyInformation> replacedProperties = beanToCheck.getReplacedBeanProperties();

        if (replacedProperties == null) {
            return;
        }

        StringBuilder warnSB = new StringBuilder();
        StringBuilder exceptionSB = new StringBuilder();
        Set<String> replacedPropertiesKeys = replacedProperties.keySet();

        for (String key : replacedPropertiesKeys) {
            // Iterate through list of replaced properties
            BeanPropertyInformation oldReplacedPropertyInfo = replacedProperties.get(key);
            BeanPropertyInformation newReplacedPropertyInfo;

            while (oldReplacedPropertyInfo != null) {
                newReplacedPropertyInfo = oldReplacedPropertyInfo.getNextReplacedBeanProp();

                // For each Id check if it is also in replaced properties
                for (int i = 0; i < beanToCheck.getIdKeys().size(); i++) {
                    String idColumnLabel = beanToCheck.getIdKeys().get(i);
                    String idTableName = beanToCheck.getIdKeysTable().get(i);
                    String oldPropertyName = oldReplacedPropertyInfo.getPropertyTypeInfo().getName();
                    String newPropertyName = newReplacedPropertyInfo.getPropertyTypeInfo().getName();

                    // An Id matches by column label, and also by table name when the Id has one.
                    // When the Id has no table name, neither side may have one.
                    if (idColumnLabel.equalsIgnoreCase(oldReplacedPropertyInfo.getMapKey()) &&
                            ((idTableName == null && oldReplacedPropertyInfo.getTableName() == null) ||
                            (idTableName != null && idTableName.equalsIgnoreCase(oldReplacedPropertyInfo.getTableName())))) {

                        if (exceptionSB.length() > 0) {
                            // Create multi-line message by appending \n between all messages
                            exceptionSB.append('\n');
                        }
                        exceptionSB.append(Messages.getText("ERR_PROP_REP", oldPropertyName,
                                oldReplacedPropertyInfo.getTableName() + ":" + oldReplacedPropertyInfo.getMapKey(),
                                beanToCheck.getFullyQualifiedName(), newPropertyName,
                                newReplacedPropertyInfo.getTableName() + ":" + newReplacedPropertyInfo.getMapKey(), "pureQuery Runtime"));
                    }
                }

                // Create the warning for the replaced property
                String oldPropertyName = oldReplacedPropertyInfo.getPropertyTypeInfo().getName();
                String newPropertyName = newReplacedPropertyInfo.getPropertyTypeInfo().getName();

                if (warnSB.length() > 0) {
                    // Create multi-line message by appending \n between all messages
                    warnSB.append('\n');
                }

                warnSB.append(Messages.getText("WARN_PROP_REP", oldPropertyName,
                        oldReplacedPropertyInfo.getTableName() + ":" + oldReplacedPropertyInfo.getMapKey(),
                        beanToCheck.getFullyQualifiedName(), newPropertyName,
                        newReplacedPropertyInfo.getTableName() + ":" + newReplacedPropertyInfo.getMapKey()));

                // Continue with the next pair of replaced properties
                oldReplacedPropertyInfo = newReplacedPropertyInfo.getNextReplacedBeanProp();
            }
        }

        // Throw exceptions and/or warnings
        if (warnSB.length() > 0) {
            // Warnings are issued before the exception, so they are reported even when generation
            // fails.
            WarningFactory.createPureQueryWarningForGeneratorOnly(warnSB.toString(), 11238,
                    classInfo_.getGeneratorImpl(), null, methodInfo, this.getClass(), "generateResultHandler (MethodInfo, TypeInfo)");
        }

        if (exceptionSB.length() > 0) {
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(exceptionSB.toString(), null,
                    11239, null, methodInfo);
        }
    }
}
