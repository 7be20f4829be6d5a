/*
 * Converts the JDT AST of an annotated data-access method into generator metadata: parameters,
 * return type, type parameters, modifiers and pureQuery annotations fill MethodInfo and TypeInfo
 * objects. processParameter and processReturnType go through processType and processSimpleType,
 * and a bean type goes on to processBeanInformation. That step walks the bean's class hierarchy
 * with getInherited, builds properties first from getters, then from orphan setters, then from
 * leftover public fields, and recurses into nested beans of output beans. A default '*' JoinPoint
 * gets a temporary name (*1, *2, …) that is recorded in a shared map.
 * processNestedBeanForJoinPointInfo must run after all beans are collected to replace those names
 * with the nested bean's @Id columns.
 */
package com.ibm.pdq.tools.internal.generator.jdt;

import com.ibm.pdq.annotation.Call;
import com.ibm.pdq.annotation.Cursor;
import com.ibm.pdq.annotation.Handler;
import com.ibm.pdq.annotation.Select;
import com.ibm.pdq.annotation.Update;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.JavaType;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.generator.PatternContainer;
import com.ibm.pdq.tools.internal.generator.PatternProcessor;
import com.ibm.pdq.tools.internal.generator.metadata.BeanInformation;
import com.ibm.pdq.tools.internal.generator.metadata.BeanPropertyInformation;
import com.ibm.pdq.tools.internal.generator.metadata.ClassInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo;
import com.ibm.pdq.tools.internal.generator.metadata.TypeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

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
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeParameter;

/**
 * processes a node traversed from the AST. For example, can be a MethodDeclaration
 */
public class NodeProcessor {

    /**
     * Holds resolved type bindings under ASTProcessor keys; getAnnotationType casts the annotation
     * entries to ITypeBinding, and the whole map is handed to TypeHelper.getJavaType to classify
     * types.
     */
    Map<String, IBinding> bindingsMap_;

    /**
     * Receives an import declaration for every non-java.lang type and handler class met, and
     * supplies the generator implementation used when join point warnings are raised.
     */
    ClassInfo classInfo_;

    /**
     * Normally we allow method getX() and setX() for variable x when variable x is public. Setting this to false changes behavior such that method getX() 
     * and setX() for variable x will not be valid when variable x is public.
     */
    boolean allowGetterSetterMethodWithPublicField_;

    /**
     * If true (default) then any get/setter methods that do not have an associated property/column will be quietly ignored
     */
    boolean ignoreOrphanGetterSetterMethods_;

    /**
     * Counter for the JoinPoint pseudo column names '*'. Used as the property name and column name (there is no actual column, we are imagining we have 
     * multiple columns with the same name, and 'flattening' them out to just 1 column for processing by pdq)
     */
    int uniqueId_;

    /**
     * Key is the value to be used in the 1:1 or 1:M association and Value is the name of the bean having this value
     */
    HashMap<String, String> listOfPropertiesToBeUpdatedFromNestedBeanIds_;

    /**
     * Creates a node processor working on the given bindings and class info.
     * 
     * @param bindingsMap
     * @param classInfo
     */
    public NodeProcessor(Map<String, IBinding> bindingsMap, ClassInfo classInfo) {
        bindingsMap_ = bindingsMap;
        classInfo_ = classInfo;

        // Defaults: public fields may coexist with get/set methods, orphan accessors are ignored,
        // and the first temporary JoinPoint name is "*1".
        allowGetterSetterMethodWithPublicField_ = true;
        ignoreOrphanGetterSetterMethods_ = true;
        uniqueId_ = 1;
        // Filled while bean properties are extracted and emptied by
        // processNestedBeanForJoinPointInfo, which must be called after every bean of the method
        // is known so that nested bean ids can be read.
        listOfPropertiesToBeUpdatedFromNestedBeanIds_ = new HashMap<>();
    }

    /**
     * The declared name and varargs flag come from the declaration node. processType runs with
     * processingInputBean true, so a bean parameter is registered as the input bean at
     * parameterPosition. setBaseType must come after processType because it reads the
     * parameterized and array flags that processType sets.
     */
    public void processParameter(SingleVariableDeclaration type, TypeInfo typeInfo, MethodInfo methodInfo, int parameterPosition) {
        typeInfo.setName(type.getName().getFullyQualifiedName());
        typeInfo.setVarargs(type.isVarargs());
        processType(type.getType(), typeInfo, methodInfo, parameterPosition, true);
        setBaseType(typeInfo, methodInfo);
    }

    /**
     * Records only the type variable's name, for example "T" for a method declared as <T> List<T>
     * find().
     */
    public void processTypeParameter(TypeParameter typeParameter, MethodInfo methodInfo) {
        methodInfo.addMethodTypeParameterName(typeParameter.getName().toString());
    }

    /**
     * Passing processingInputBean false makes a bean return type an output bean, whose nested
     * beans are then explored; the type string is the source text of the type node, for example
     * "List<Employee>".
     */
    public void processReturnType(Type returnType, TypeInfo parameterInfo, MethodInfo methodInfo, int parameterPosition) {
        processType(returnType, parameterInfo, methodInfo, 1, false);
        parameterInfo.setTypeString(returnType.toString());
        methodInfo.setReturnType(parameterInfo);
        setBaseType(parameterInfo, methodInfo);

        // append info on Return Type to the trace
        StringBuilder builder = new StringBuilder();
        builder.append("\nMethod Name: ");
        builder.append(methodInfo.getMethodName());
        builder.append(" Return Type: ");
        builder.append(parameterInfo.toString());
        builder.append("\n");

        // The output bean map is checked for null before use; its entries are only written to the
        // trace.
        Map<String, BeanInformation> outputBeanInfo = methodInfo.getOutputBeanInfoMap();
        if (outputBeanInfo != null) {
            Set<String> keys = outputBeanInfo.keySet();
            for (String key : keys) {
                builder.append("************OutputBeanInfoMap key " + key + "\n");
                builder.append(outputBeanInfo.get(key));
            }
        }

        // Nested bean entries can still hold null when a bean was registered as a placeholder and
        // its information was never filled in, so the trace may show "null" values.
        outputBeanInfo = methodInfo.getNestedBeansInfoMap();

        Set<String> keys = outputBeanInfo.keySet();
        for (String key : keys) {
            builder.append(">>>>>>>>NestedBeans key " + key + "\n");
            builder.append(outputBeanInfo.get(key) + "\n");
        }

        // The whole text is built before logging, even when FINEST tracing is disabled.
        ToolsLogger.getLogger().log(Level.FINEST, builder.toString());
    }

    /**
     * Concatenates the keywords of Modifier nodes with no separator, so "public abstract" gives
     * "publicabstract". Annotation nodes are skipped because the class test is exact.
     */
    String getModifierAsString(List<ASTNode> astNodeList) {
        StringBuffer stringBuffer = new StringBuffer();
        for (ASTNode astNode : astNodeList) {
            if (astNode.getClass() == Modifier.class) {
                Modifier modifier = (Modifier) astNode;
                stringBuffer.append(modifier.getKeyword().toString());
            }
        }

        return stringBuffer.toString();
    }

    /**
     * Processes the modifiers and annotations of a method and puts them in the method info. pureQuery annotations (Select, Update, Call, Cursor,
     * Handler) are evaluated, the modifier keywords are collected into the modifier string.
     **/
    void processModifierAndAnnotations(List<ASTNode> astNodeList, MethodInfo methodInfo) {

        // Keywords are appended with no separator, for example "publicabstract", matching
        // getModifierAsString.
        StringBuffer modifierBuffer = new StringBuffer();
        for (ASTNode astNode : astNodeList) {
            switch (astNode.getNodeType()) {
                case ASTNode.NORMAL_ANNOTATION:

                    NormalAnnotation annotationNode = (NormalAnnotation) astNode;

                    // An annotation whose type cannot be resolved stops generation with error
                    // 10134; the other annotation kinds below use 10135 and 10749.
                    IAnnotationBinding annotationBinding = annotationNode.resolveAnnotationBinding();

                    if (annotationBinding == null) {
                        throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_RESOLVE_NODE", annotationNode
                                .toString()), null, 10134, null, methodInfo);
                    }

                    // getAnnotationType gives null for annotations that are not pureQuery ones,
                    // and null matches none of the tests below, so such annotations are ignored.
                    Class<?> annotationType = getAnnotationType(annotationBinding); // ITypeBinding

                    IMemberValuePairBinding[] allMemberValuePairBindings = annotationBinding.getDeclaredMemberValuePairs();

                    // Select, Update and Call all record the annotation type and then read the sql
                    // or value, pattern and positionedCursorName members.
                    if ((Select.class == annotationType) || (Update.class == annotationType) || (Call.class == annotationType)) {
                        methodInfo.setAnnotationType(annotationType);
                        processMemberValuePairForAnnotation(allMemberValuePairBindings, methodInfo);
                    }

                    // Cursor and Handler are exclusive checks after the statement annotations; a
                    // Handler annotation supplies handler classes rather than SQL.
                    if (Cursor.class == annotationType) {

                        processCursorAnnotation(allMemberValuePairBindings, methodInfo);

                    } else if (Handler.class == annotationType) {
                        processMemberValuePairForHandlerAnnotation(allMemberValuePairBindings, methodInfo);
                    }
                    break;
                // A marker annotation has no members, so only the annotation type is recorded, for
                // example a bare @Update whose SQL must come from elsewhere.
                case ASTNode.MARKER_ANNOTATION:
                    MarkerAnnotation markerNode = (MarkerAnnotation) astNode;
                    IAnnotationBinding annotationBinding1 = markerNode.resolveAnnotationBinding();
                    if (annotationBinding1 == null) {
                        throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_RESOLVE_NODE", markerNode.toString()),
                                null, 10135, null, methodInfo);
                    }
                    
                    annotationType = getAnnotationType(annotationBinding1); // ITypeBinding

                    if ((Select.class == annotationType) || (Update.class == annotationType) || (Call.class == annotationType)) {
                        methodInfo.setAnnotationType(annotationType);
                    }

                    break;
                // In the single-member form, such as @Select("SELECT ..."), the implicit member is
                // named "value", which processMemberValuePairForAnnotation treats as the SQL.
                // Cursor and Handler are not read in this form.
                case ASTNode.SINGLE_MEMBER_ANNOTATION:
                    SingleMemberAnnotation annotationNode2 = (SingleMemberAnnotation) astNode;
                    IAnnotationBinding annotationBinding2 = annotationNode2.resolveAnnotationBinding();
                    if (annotationBinding2 == null) {
                        throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_RESOLVE_NODE", annotationNode2
                                .toString()), null, 10749, null, methodInfo);
                    }
                    
                    IMemberValuePairBinding memberValuePairBinding[] = annotationBinding2.getDeclaredMemberValuePairs();
                    annotationType = getAnnotationType(annotationBinding2);

                    if ((Select.class == annotationType) || (Update.class == annotationType) || (Call.class == annotationType)) {
                        methodInfo.setAnnotationType(annotationType);
                        processMemberValuePairForAnnotation(memberValuePairBinding, methodInfo);
                    }                   
                    
                    break;
                case ASTNode.MODIFIER:
                    modifierBuffer.append(((Modifier) astNode).getKeyword().toString());
                    break;
                default:
                    break;
            }

            // Called after every node, so once the loop ends the modifier string holds every
            // keyword seen. For an empty node list it is never set.
            methodInfo.setModifier(modifierBuffer.toString());
        }
    }

    /**
     * Tests the annotation type for subtype compatibility against the bindings stored for Select,
     * Update, Call, Cursor and Handler, in that order; the first match wins, and null is returned
     * when none match.
     */
    protected Class<?> getAnnotationType(IAnnotationBinding annotationBinding) {
        Class<?> annotationType = null;

        ITypeBinding annotationTypeBinding = annotationBinding.getAnnotationType();
        if (annotationTypeBinding.isSubTypeCompatible((ITypeBinding) bindingsMap_.get(ASTProcessor.COM_IBM_PDQ_ANNOTATION_SELECT_KEY))) {
            annotationType = Select.class;
        } else if (annotationTypeBinding.isSubTypeCompatible((ITypeBinding) bindingsMap_.get(ASTProcessor.COM_IBM_PDQ_ANNOTATION_UPDATE_KEY))) {
            annotationType = Update.class;
        } else if (annotationTypeBinding.isSubTypeCompatible((ITypeBinding) bindingsMap_.get(ASTProcessor.COM_IBM_PDQ_ANNOTATION_CALL_KEY))) {
            annotationType = Call.class;
        } else if (annotationTypeBinding.isSubTypeCompatible((ITypeBinding) bindingsMap_.get(ASTProcessor.COM_IBM_PDQ_ANNOTATION_CURSOR_KEY))) {
            annotationType = Cursor.class;
        } else if (annotationTypeBinding.isSubTypeCompatible((ITypeBinding) bindingsMap_.get(ASTProcessor.COM_IBM_PDQ_ANNOTATION_HANDLER_KEY))) {
            annotationType = Handler.class;
        }
        return annotationType;
    }

    /**
     * Reads the sql/value, pattern and positionedCursorName members of a Select, Update or Call annotation into the method info.
     * 
     * @param memberValuePairBinding
     * @param methodInfo
     */
    private void processMemberValuePairForAnnotation(IMemberValuePairBinding[] memberValuePairBinding, MethodInfo methodInfo) {

        for (IMemberValuePairBinding iMemberValuePairBinding : memberValuePairBinding) {

            String pairType = iMemberValuePairBinding.getName();

            // "sql" and "value" are aliases. An empty string leaves any SQL recorded earlier
            // unchanged.
            if (("sql".equals(pairType)) || ("value".equals(pairType))) {
                String value = (String) iMemberValuePairBinding.getValue();
                if (!"".equals(value)) {
                    methodInfo.setSql(value);
                }
            } else if ("pattern".equals(pairType)) {
                String value = (String) iMemberValuePairBinding.getValue();
                // The pattern string must be stored before processPattern runs, because
                // processPattern reads it back from the method info.
                methodInfo.setPatternString(value);
                processPattern(methodInfo);
            } else if ("positionedCursorName".equals(pairType)) {
                String value = (String) iMemberValuePairBinding.getValue();
                // A null or empty cursor name is ignored, so no positioned cursor name is set.
                if ((value != null) && (value.length() > 0)) {
                    methodInfo.setPositionedCursorName(value);
                }
            }
        }
    }

    protected void processPattern(MethodInfo methodInfo) {
        String pattern = methodInfo.getPatternString();
        if (pattern != null) {
            PatternProcessor patternProcessor_ = new PatternProcessor();
            PatternContainer patternContainer = patternProcessor_.processPattern(pattern, methodInfo);
            methodInfo.setPatternContainer(patternContainer);
        }
    }

    private void processMemberValuePairForHandlerAnnotation(IMemberValuePairBinding[] memberValuePairBinding, MethodInfo methodInfo) {

        // Each recognised member holds a class literal. It sets the handler's simple name (after
        // its import is added), its qualified name, and marks the handler as provided in the
        // annotation. Unknown members are skipped.
        for (IMemberValuePairBinding iMemberValuePairBinding : memberValuePairBinding) {

            String pairType = iMemberValuePairBinding.getName();

            // sample: @Call(sql = { "..." }, callHandlerWithParameters = CallSampleHandlers.CallHandlerWithParameters3.class)
            if ("callHandlerWithParameters".equals(pairType)) {
                methodInfo.setCallHandlerClassNameFromAnnotation(getValueNameAndSetPackageInClassInfoImportList(iMemberValuePairBinding));
                methodInfo.setQualifiedCallHandlerClassNameFromAnnotation(((ITypeBinding) iMemberValuePairBinding.getValue()).getQualifiedName());
                methodInfo.setCallHandlerType(MethodInfo.HandlerType.HandlerProvidedInMethodAnnotation);

                // sample: @Select(sql = { "..." }, rowHandler = SelectSampleHandlers.RowHandler2.class)
            } else if ("rowHandler".equals(pairType)) {
                methodInfo.setRowHandlerClassNameFromAnnotation(getValueNameAndSetPackageInClassInfoImportList(iMemberValuePairBinding));
                methodInfo.setQualifiedRowHandlerClassNameFromAnnotation(((ITypeBinding) iMemberValuePairBinding.getValue()).getQualifiedName());
                methodInfo.setRowHandlerType(MethodInfo.HandlerType.HandlerProvidedInMethodAnnotation);

                // sample: @Call(sql = { "..." }, rowHandlerWithParameters = CallSampleHandlers.CallHandlerWithParameters1.class)
            } else if ("rowHandlerWithParameters".equals(pairType)) {
                methodInfo.setRowHandlerWithParametersClassNameFromAnnotation(getValueNameAndSetPackageInClassInfoImportList(iMemberValuePairBinding));
                methodInfo.setQualifiedRowHandlerWithParametersClassNameFromAnnotation(((ITypeBinding) iMemberValuePairBinding.getValue()).getQualifiedName());
                methodInfo.setRowHandlerWithParametersType(MethodInfo.HandlerType.HandlerProvidedInMethodAnnotation);

                // sample: @Select(sql = { "..." }, resultHandler = SelectSampleHandlers.ResultHandler1.class)
            } else if ("resultHandler".equals(pairType)) {
                methodInfo.setResultHandlerClassNameFromAnnotation(getValueNameAndSetPackageInClassInfoImportList(iMemberValuePairBinding));
                methodInfo.setQualifiedResultHandlerClassNameFromAnnotation(((ITypeBinding) iMemberValuePairBinding.getValue()).getQualifiedName());
                methodInfo.setResultHandlerType(MethodInfo.HandlerType.HandlerProvidedInMethodAnnotation);

                // sample: @Call(sql = { "..." }, parameterHandler = CallSampleHandlers.ParameterHandler3.class)
            } else if ("parameterHandler".equals(pairType)) {
                methodInfo.setParameterHandlerClassNameFromAnnotation(getValueNameAndSetPackageInClassInfoImportList(iMemberValuePairBinding));
                methodInfo.setQualifiedParameterHandlerClassNameFromAnnotation(((ITypeBinding) iMemberValuePairBinding.getValue()).getQualifiedName());
                methodInfo.setParameterHandlerType(MethodInfo.HandlerType.HandlerProvidedInMethodAnnotation);
            }
        }
    }

    /**
     * The value of a class-literal member is an ITypeBinding; an unresolved one raises error
     * 10831. The qualified name is added to the imports so generated code can use the simple name,
     * for example "RowHandler2".
     */
    private String getValueNameAndSetPackageInClassInfoImportList(IMemberValuePairBinding iMemberValuePairBinding) {

        String simpleTypeName = null;

        ITypeBinding simpleTypeBinding = ((ITypeBinding) iMemberValuePairBinding.getValue());
        if (simpleTypeBinding == null) {
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_RESOLVE_NODE", iMemberValuePairBinding.toString()),
                    null, 10831, null, null);
        }

        classInfo_.addImportDeclaration(simpleTypeBinding.getQualifiedName());
        simpleTypeName = simpleTypeBinding.getName(); // Simple

        return simpleTypeName;
    }

    /**
     * This method is used by other methods for simple type
     * 
     * @param simpleType
     * @param typeInfo
     * @param methodInfo
     */
    ITypeBinding processSimpleType(SimpleType simpleType, TypeInfo typeInfo, MethodInfo methodInfo) {
        // contribute to type info
        // need to get fully qualified of the simple type
        // need to get type characteristic(primitive, simpletype)

        ITypeBinding simpleTypeBinding = simpleType.resolveBinding();
        // An unresolved type stops generation with error 10136 and points at the offending node.
        if (simpleTypeBinding == null) {
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_RESOLVE_NODE", simpleType.toString()), null,
                    10136, simpleType, methodInfo);
        }

        typeInfo.setSimpleType(true);

        IPackageBinding packageBinding = simpleTypeBinding.getPackage();

        // Only the first type argument becomes the base type. For List<Employee> the base type is
        // Employee's TypeInfo; for Map<K,V> it is K's.
        ITypeBinding typeArguments[] = simpleTypeBinding.getTypeArguments();
        if (typeArguments != null && typeArguments.length > 0) {
            typeInfo.setBaseType(getTypeInfo(null, typeArguments[0], simpleType));
        }

        typeInfo.setTypeName(simpleTypeBinding.getName()); // Short, Map

        String packageName = null;
        // Type variables do not have packages (subset of those supported for now)
        if (!simpleTypeBinding.isTypeVariable() && !simpleTypeBinding.isWildcardType()) {
            if (null == packageBinding) {
                throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText(
                        "ERR_ITYPEBINDING_WITH_NULL_PACKAGE", simpleTypeBinding.getQualifiedName()), null,
                        10561, simpleType, methodInfo);
            }
            packageName = packageBinding.getName();
            typeInfo.setPackageName(packageName);
        }

        typeInfo.setQualifiedName(simpleTypeBinding.getQualifiedName());

        // add Import Statement not needed for Type Parameter
        if (!simpleTypeBinding.isTypeVariable()) {
            // Type parameters are not imported; addImportStatement also skips java.lang names and
            // the default package.
            addImportStatement(packageName, typeInfo.getTypeNameToImport());
        }

        // The Java type is classified from the qualified name of the generic declaration, so
        // List<Employee> and List<String> both classify by their declaration's name.
        typeInfo.setJavaType(TypeHelper.getJavaType(simpleTypeBinding.getTypeDeclaration().getQualifiedName(), simpleType.getAST(),
                simpleTypeBinding, bindingsMap_));

        // A type classified as BEAN counts as a user bean only outside java.* packages, so a
        // library class such as one in java.util is never explored for properties.
        if (typeInfo.getJavaType() == JavaType.BEAN) {
            if (packageName.startsWith("java.")) {
                typeInfo.setBeanType(false);
            } else {
                typeInfo.setBeanType(true);
            }
        } else {
            typeInfo.setBeanType(false);
        }

        // Only the eight java.lang wrapper classes are marked primitive-or-wrapper;
        // java.lang.String, for instance, is not.
        if ("java.lang".equals(packageName)) {
            String typeName = typeInfo.getTypeName();
            if ("Integer".equals(typeName) || "Short".equals(typeName) || "Float".equals(typeName) || "Double".equals(typeName)
                    || "Character".equals(typeName) || "Boolean".equals(typeName) || "Long".equals(typeName) || "Byte".equals(typeName)) {
                typeInfo.setPrimitiveOrWrapper(true);
            }
        }

        // The binding is returned so the overload below can explore the bean through its erasure.
        return simpleTypeBinding;
    }

    void processSimpleType(SimpleType simpleType, TypeInfo typeInfo, MethodInfo methodInfo, int parameterPosition, boolean processingInputBean) {
        ITypeBinding simpleTypeBinding = null;
        simpleTypeBinding = processSimpleType(simpleType, typeInfo, methodInfo);
        if (typeInfo.isBeanType()) {
            // The erasure is passed so a generic bean such as Holder<T> is examined through its
            // declaration rather than one parameterization.
            processBeanInformation(simpleTypeBinding.getErasure(), methodInfo, simpleType, typeInfo, parameterPosition, processingInputBean, false);
        }
    }

    /**
     * Intended to be used on properties, be they represented by fields or get/setter methods. Should not be used to check a method that is
     * not part of the get/setter paradigm
     * 
     * @param methodBinding
     * @param methodName
     * @return the return type of a getter, the first parameter type of a setter, otherwise null
     */
    private ITypeBinding getParameterOrReturnTypeBinding(IMethodBinding methodBinding, String methodName) {

        // this method is used to get the parameter type for get X and set X where X is the
        // property
        ITypeBinding binding = null;
        // Getters yield their return type and setters their first parameter type; a setter with no
        // parameters or a method without either prefix yields null.
        if (methodName.startsWith("get")) {

            binding = methodBinding.getReturnType();

        } else if (methodName.startsWith("set")) {
            ITypeBinding[] parameterTypeBinding = methodBinding.getParameterTypes();
            binding = (parameterTypeBinding.length > 0) ? parameterTypeBinding[0] : null;
        }
        return binding;
    }

    /**
     * Adds ColumnOverrides() to map and checks for duplicate column override
     * 
     * @param simpleTypeBinding
     *            current class
     * @param columnOverrideMap
     *            where to store column overrides found
     * @param simpleType
     *            This is the Simple Type artifact from JDT
     * @param methodInfo
     *            The method info
     */
    private void addColumnOverrideToMap(ITypeBinding simpleTypeBinding, // sub class
            Map<String, BeanPropertyInformation> columnOverrideMap, SimpleType simpleType, MethodInfo methodInfo) {
        // The two flags make a class that carries both a @ColumnOverrides container and a single
        // @ColumnOverride fail, with error 10137 or 10138 depending on which of the two comes
        // second.
        boolean foundColumnOverrides = false;
        boolean foundColumnOverride = false;
        IAnnotationBinding classAnnotationArray[] = simpleTypeBinding.getAnnotations();
        for (IAnnotationBinding classAnnotation : classAnnotationArray) {
            ITypeBinding annotType = classAnnotation.getAnnotationType();
            String qualifiedname = annotType.getQualifiedName();
            if ("com.ibm.pdq.annotation.ColumnOverrides".equals(qualifiedname)) {
                if (foundColumnOverride) {
                    throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_COLOVER", simpleTypeBinding.getQualifiedName()),
                            null, 10137, simpleType, methodInfo);
                }
                foundColumnOverrides = true;
                IMemberValuePairBinding memberValuePairBinding[] = classAnnotation.getDeclaredMemberValuePairs();
                for (IMemberValuePairBinding iMemberValuePairBinding : memberValuePairBinding) {
                    // The container's member value is an array of nested @ColumnOverride
                    // annotation bindings, each read like a single override.
                    Object[] overrideArrayTest = (Object[]) iMemberValuePairBinding.getValue();
                    for (Object object : overrideArrayTest) {
                        IAnnotationBinding memberAnnotationBinding = (IAnnotationBinding) object;
                        getColumnOverrideAnnotation(columnOverrideMap, memberAnnotationBinding);
                    }
                }
            } else if ("com.ibm.pdq.annotation.ColumnOverride".equals(qualifiedname)) {
                if (foundColumnOverrides) {
                    throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_COLOVER2", simpleTypeBinding.getQualifiedName()),
                            null, 10138, simpleType, methodInfo);
                }
                foundColumnOverride = true;
                getColumnOverrideAnnotation(columnOverrideMap, classAnnotation);
            }
        }
        simpleTypeBinding = simpleTypeBinding.getSuperclass(); // goto super class binding
    }

    /**
     * getAllMemberValuePairs includes default values, so a default or empty propertyName or column
     * is turned into null. An entry is stored only when both are set. An existing key is never
     * replaced, and because getInherited visits the subclass first, a subclass override wins over
     * one on its superclass.
     */
    private void getColumnOverrideAnnotation(Map<String, BeanPropertyInformation> columnOverrideMap, IAnnotationBinding classAnnotation) {

        String columnName = null;
        String propertyName = null;

        IMemberValuePairBinding memberValuePairBinding[] = classAnnotation.getAllMemberValuePairs();

        for (IMemberValuePairBinding iMemberValuePairBinding : memberValuePairBinding) {
            String pairType = iMemberValuePairBinding.getName();
            if ("propertyName".equals(pairType)) {
                propertyName = (String) iMemberValuePairBinding.getValue();
                if (iMemberValuePairBinding.isDefault() || "".equals(propertyName)) {
                    propertyName = null;
                }
            }
            if ("column".equals(pairType)) {
                columnName = (String) iMemberValuePairBinding.getValue();
                if (iMemberValuePairBinding.isDefault() || "".equals(columnName)) {
                    columnName = null;
                }
            }
        }
        if ((columnName != null) && (propertyName != null) && (!columnOverrideMap.containsKey(propertyName))) {
            columnOverrideMap.put(propertyName, new BeanPropertyInformation(columnName));
        }

    }

    /**
     * Strips the get, is or set prefix, lowercases the next character and cuts at '('. For example
     * "getFirstName(java.lang.String)" gives "firstName", "isActive(boolean)" gives "active", and
     * "getURL(java.lang.String)" gives "uRL". Any other prefix raises error 10139.
     */
    private String getPropertyName(String name, MethodInfo methodInfo) {

        if (name.startsWith("get")) {
            return name.substring(3, 4).toLowerCase() + name.substring(4, name.indexOf('('));
        } else if (name.startsWith("is")) {
            return name.substring(2, 3).toLowerCase() + name.substring(3, name.indexOf('('));
        } else if (name.startsWith("set")) {
            return name.substring(3, 4).toLowerCase() + name.substring(4, name.indexOf('('));
        }
        throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_INV_METHOD", name), null,
                10139, null, methodInfo);
    }

    /**
     * Getter keys carry the return type and setter keys the parameter type (see getSignature), so
     * swapping the prefix gives the matching setter key. For example "getAge(int)" becomes
     * "setAge(int)" and "isActive(boolean)" becomes "setActive(boolean)".
     */
    private String getSetterMethodName(String getterMethodName, MethodInfo methodInfo) {

        if (getterMethodName.startsWith("get")) {
            return "set" + getterMethodName.substring(3);
        } else if (getterMethodName.startsWith("is")) {
            return "set" + getterMethodName.substring(2);
        }
        throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_INV_METHOD", getterMethodName), null,
                10140, null, methodInfo);
    }

    /**
     * The reverse mapping always produces a get prefix, for example "setActive(boolean)" becomes
     * "getActive(boolean)", even for boolean properties. A name without set raises error 11207.
     */
    private String getGetterMethodName(String setterMethodName, MethodInfo methodInfo) {

        if (setterMethodName.startsWith("set")) {
            return "get" + setterMethodName.substring(3);
        }
        throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_INV_METHOD", setterMethodName), null,
                11207, null, methodInfo);
    }

    /**
     * Given a method signature, return the method name
     * 
     * @param signature
     */
    private String getMethodNameFromSignature(String signature) {

        // just return the name, delimited by '(';
        return signature.substring(0, signature.indexOf('('));
    }

    /**
     * Collects the bean information (properties from getters, setters and public fields, table, column, id and join point annotations) for a
     * bean type and registers it in the method info as input, output or nested bean.
     * 
     * @param simpleTypeBinding
     * @param methodInfo
     */
    void processBeanInformation(ITypeBinding simpleTypeBinding, MethodInfo methodInfo, SimpleType simpleType, TypeInfo beanTypeInfo,
            int parameterPosition, boolean processingInputBean, boolean processingNestedBean) {
        // getInherited fills these across the whole hierarchy: public fields by name, and getters
        // and setters by the signature keys built in getSignature.
        Map<String, IVariableBinding> variableBindingMap = new HashMap<>();
        Map<String, IMethodBinding> setterMethodBindingMap = new HashMap<>();
        Map<String, IMethodBinding> getterMethodBindingMap = new HashMap<>();
        Map<String, BeanPropertyInformation> columnOverrideMap = new HashMap<>();
        LinkedList<String> inheritedClassList = new LinkedList<>();
        LinkedList<String> tableNameAnnotationList = new LinkedList<>();
        getInherited(simpleType, simpleTypeBinding, inheritedClassList, tableNameAnnotationList, variableBindingMap, getterMethodBindingMap,
                setterMethodBindingMap, columnOverrideMap, methodInfo);

        // The list holds lowercased @Table names from the bean and its ancestors.
        ToolsLogger.getLogger().log(Level.FINEST, "[DEBUG] Table Annotation: " + tableNameAnnotationList.toString());

        BeanInformation beanInformation = new BeanInformation(simpleTypeBinding.getQualifiedName());
        beanInformation.setBeanInteritanceList(inheritedClassList);
        beanInformation.setHasGenericSetWithParamsMethod(hasAllPurposeSetMethod(simpleTypeBinding));
        beanInformation.setBeanTypeInfo(beanTypeInfo); // set type

        // Subclasses are visited before superclasses and each name is added at the front, so
        // getFirst gives the table named by the most distant annotated ancestor. With a pattern,
        // no class table is applied.
        if ((tableNameAnnotationList.size() > 0) && (methodInfo.getPatternContainer() == null)) {
            beanInformation.setTableNameAnnotation(tableNameAnnotationList.getFirst());
        }

        // The first pass walks the getters. It removes each paired setter from the setter map and
        // each same-named public field from the field map, so later steps see only what is left.
        extractBeanPropertyInformationFromMethods(simpleType, processingInputBean, variableBindingMap, setterMethodBindingMap, getterMethodBindingMap,
                columnOverrideMap, beanInformation, methodInfo, false);

        /*
         * At this point we have all getter methods accounted for. The setters without a matching property are processed next.
         */

        // search getter to setter map for setter, analyze, and if still in focus, add missing setters.
        HashMap<String, IMethodBinding> setterMethodsKeyedByGetters = new HashMap<>();
        // The setters left over have no getter. Each is rekeyed to a getter-style key, such as
        // "setAge(int)" to "getAge(int)", so the same extraction can run again with setters true.
        // Names that already became a property are skipped.
        Set<String> setters = setterMethodBindingMap.keySet();
        for (String setMethod : setters) {
            String getterName = getGetterMethodName(setMethod, methodInfo);
            String propName = getPropertyName(getterName, methodInfo);
            if (beanInformation.getPropertyUsingCaseSensitiveName(propName) == null) {
                setterMethodsKeyedByGetters.put(getterName, setterMethodBindingMap.get(setMethod));
            }
        }

        if (setterMethodsKeyedByGetters.size() > 0) {
            extractBeanPropertyInformationFromMethods(simpleType, processingInputBean, variableBindingMap, setterMethodBindingMap,
                    setterMethodsKeyedByGetters, columnOverrideMap, beanInformation, methodInfo, true);
        }

        /*
         * At this point we have processed all getters and setters and have the fields left.
         */
        extractBeanPropertyInformationFromFields(simpleType, processingInputBean, variableBindingMap, columnOverrideMap, beanInformation, methodInfo);
        ToolsLogger.getLogger().log(
                Level.FINEST,
                "[DEBUG] processBeanInformation, new bean: " + beanInformation.getFullyQualifiedName() + "\n"
                        + beanInformation.toString());

        // Input beans are filed by parameter position. A nested bean with @Id keys is explored
        // further; one without ids is flagged id-less and not explored. Any other bean is an
        // output bean and its nested beans are explored.
        if (processingInputBean) {
            methodInfo.addInputBeanInfo(parameterPosition, beanInformation);
        } else if (processingNestedBean) {
            if (beanInformation.getIdKeys().size() > 0) {
                methodInfo.addToNestedBeansInfoMap(simpleTypeBinding.getQualifiedName(), beanInformation);
                checkBeanForNestedBean(simpleType, simpleTypeBinding, methodInfo, variableBindingMap, setterMethodBindingMap, getterMethodBindingMap,
                        columnOverrideMap, beanInformation);
            } else {
                beanInformation.setIdLessBean(true);
                methodInfo.addToNestedBeansInfoMap(simpleTypeBinding.getQualifiedName(), beanInformation);
            }
        } else {
            methodInfo.addOutputBeanInfoMap(simpleTypeBinding.getQualifiedName(), beanInformation);
            checkBeanForNestedBean(simpleType, simpleTypeBinding, methodInfo, variableBindingMap, setterMethodBindingMap, getterMethodBindingMap,
                    columnOverrideMap, beanInformation);
        }
    }

    /**
     * Walks every property chain of the bean and, for each property whose type (or List element
     * type) is a bean not yet known to the method, recurses into processBeanInformation as a
     * nested bean. The bean's binding comes from the field type, else the getter return type, else
     * the first setter parameter.
     */
    private void checkBeanForNestedBean(SimpleType simpleType, ITypeBinding simpleTypeBinding, MethodInfo methodInfo,
            Map<String, IVariableBinding> variableBindingMap, Map<String, IMethodBinding> setterMethodBindingMap,
            Map<String, IMethodBinding> getterMethodBindingMap, Map<String, BeanPropertyInformation> columnOverrideMap, BeanInformation beanInfo) {
        Logger toolLogger = ToolsLogger.getLogger();
        toolLogger.log(Level.FINEST,
                ("methodName: " + methodInfo.getMethodName() + " , simpleType: " + simpleType.toString() + ", simpleTypeBinding: "
                        + simpleTypeBinding.getQualifiedName() + ", variableBindingMap: " + variableBindingMap.keySet().toString()
                        + ", setterMethodBindingMap: " + setterMethodBindingMap.keySet().toString() + ", getterMethodBindingMap: "
                        + getterMethodBindingMap.keySet().toString() + ", Ids: " + beanInfo.getIdKeys().toString() + ", IdsTable: "
                        + beanInfo.getIdKeysTable().toString() + "\nbeanInfo:\n" + beanInfo.toString() + "\ncolumnOverrideMap: "
                        + columnOverrideMap.keySet().toString() + printArray(false, columnOverrideMap.values().toArray())));
        Map<String, BeanPropertyInformation> beanPropertyInfoMap = beanInfo.getBeanPropertyMap();

        Set<String> keys = beanPropertyInfoMap.keySet();
        for (String beanPropertyInfoKey : keys) {
            BeanPropertyInformation beanPropertyInfo = beanPropertyInfoMap.get(beanPropertyInfoKey);
            // Properties sharing a map key are chained through getNextBeanPropInfo, so each link
            // is examined, not only the first.
            while (beanPropertyInfo != null) {
                TypeInfo beanPropertyInfoTypeInfo = beanPropertyInfo.getPropertyTypeInfo();
                if (beanPropertyInfoTypeInfo.getJavaType() == JavaType.LIST) {
                    TypeInfo baseBeanPropertyInfoTypeInfo = beanPropertyInfoTypeInfo.getBaseType();
                    if (baseBeanPropertyInfoTypeInfo == null || baseBeanPropertyInfoTypeInfo.getJavaType() != JavaType.BEAN) {
                        beanPropertyInfo = beanPropertyInfo.getNextBeanPropInfo();
                        continue;
                    }
                    beanPropertyInfoTypeInfo = baseBeanPropertyInfoTypeInfo;
                } else {
                    if (beanPropertyInfoTypeInfo.getJavaType() != JavaType.BEAN) {
                        beanPropertyInfo = beanPropertyInfo.getNextBeanPropInfo();
                        continue;
                    }
                }
                String nestedBeanName = beanPropertyInfoTypeInfo.getQualifiedName();
                if ((!methodInfo.getOutputBeanInfoMap().containsKey(nestedBeanName))
                        && (!methodInfo.getNestedBeansInfoMap().containsKey(nestedBeanName))) {
                    toolLogger.log(Level.FINEST, "Nested Bean added(dummy): " + nestedBeanName);
                    // A null placeholder is stored before recursing so a bean that refers back to
                    // one already being processed, such as Department to Employee to Department,
                    // is not explored twice; processBeanInformation later stores the real
                    // information under the same name.
                    methodInfo.addToNestedBeansInfoMap(nestedBeanName, null);
                    ITypeBinding newNestedBeanITypeBinging = null;
                    String fieldMethodName = beanPropertyInfo.getField();
                    toolLogger.log(Level.FINEST, "field name: " + fieldMethodName);
                    if (fieldMethodName != null) {
                        toolLogger.log(Level.FINEST, "found field name: " + fieldMethodName);
                        IVariableBinding fieldVariableBinding = variableBindingMap.get(fieldMethodName);
                        newNestedBeanITypeBinging = fieldVariableBinding.getType();
                        newNestedBeanITypeBinging = getBeanITypeBinding(simpleType, newNestedBeanITypeBinging, fieldMethodName);
                    } else {
                        newNestedBeanITypeBinging = getReturnBeanITypeBinging(simpleType, getterMethodBindingMap, beanPropertyInfo);
                        if (newNestedBeanITypeBinging == null) { // does it have a set
                            newNestedBeanITypeBinging = getParameter1BeanITypeBinding(simpleType, setterMethodBindingMap, beanPropertyInfo);
                        }
                    }
                    if (newNestedBeanITypeBinging == null) {
                        toolLogger.log(Level.FINEST, ("logic error, propertyName: " + beanPropertyInfo.getCaseSensitivePropertyName()
                                + ", could not find field, setter or getter method"));
                    }
                    toolLogger.log(Level.FINEST, "call processBeanInformation for: " + newNestedBeanITypeBinging.getQualifiedName());
                    // Parameter position 0 and processingNestedBean true file the result in the
                    // nested bean map rather than as input or output.
                    processBeanInformation(newNestedBeanITypeBinging, methodInfo, simpleType, beanPropertyInfoTypeInfo, 0, false, true);
                }
                beanPropertyInfo = beanPropertyInfo.getNextBeanPropInfo();
            }
        }

    }

    /**
     * Finds the write method's key by prefix (for example "setDept(") and takes its first
     * parameter type, unwrapping a List to its element type. Only setters still in the map can be
     * found, since extraction removes each setter it pairs with a property; when several keys
     * match, the last one iterated is used.
     */
    private ITypeBinding getParameter1BeanITypeBinding(SimpleType simpleType, Map<String, IMethodBinding> setterMethodBindingMap,
            BeanPropertyInformation beanPropertyInfo) {
        Logger toolLogger = ToolsLogger.getLogger();
        ITypeBinding newNestedBeanITypeBinging = null;
        String fieldMethodName = beanPropertyInfo.getWriteMethod();
        toolLogger.log(Level.FINEST, "setter name: " + fieldMethodName);
        if (fieldMethodName != null) {
            toolLogger.log(Level.FINEST, "found setter name: " + fieldMethodName);
            String setterMethodStartsWith = fieldMethodName + "(";
            Set<String> setterMethodKeys = setterMethodBindingMap.keySet();
            for (String setterMethodKey : setterMethodKeys) {
                if (setterMethodKey.startsWith(setterMethodStartsWith)) {
                    fieldMethodName = setterMethodKey;
                }
            }
            IMethodBinding newNestedBeanIMethodBinging = setterMethodBindingMap.get(fieldMethodName);
            if (newNestedBeanIMethodBinging != null) {
                toolLogger.log(Level.FINEST, "found setter method binding: " + fieldMethodName);
                ITypeBinding[] newNestedBeanParmITypeBinging = newNestedBeanIMethodBinging.getParameterTypes();
                if (newNestedBeanParmITypeBinging.length > 0) {
                    toolLogger.log(Level.FINEST, "found setter parm 1 binding: " + fieldMethodName);
                    newNestedBeanITypeBinging = newNestedBeanParmITypeBinging[0];
                    newNestedBeanITypeBinging = getBeanITypeBinding(simpleType, newNestedBeanITypeBinging, fieldMethodName);
                }
            } else {
                toolLogger.log(Level.FINEST, "logic error, setter Method: " + fieldMethodName + ", setter method does not have at least 1 parm");
            }
        }
        return newNestedBeanITypeBinging;
    }

    /**
     * Looks up the read method by its key prefix (for example "getDept("), takes the getter's
     * return type and unwraps a List to its element type. Getters stay in their map during
     * extraction, so a read method recorded on a property can be found here.
     */
    private ITypeBinding getReturnBeanITypeBinging(SimpleType simpleType, Map<String, IMethodBinding> getterMethodBindingMap,
            BeanPropertyInformation beanPropertyInfo) {
        Logger toolLogger = ToolsLogger.getLogger();
        ITypeBinding newNestedBeanITypeBinging = null;
        String fieldMethodName = beanPropertyInfo.getReadMethod();
        toolLogger.log(Level.FINEST, "getter name: " + fieldMethodName);
        if (fieldMethodName != null) {
            toolLogger.log(Level.FINEST, "found getter name: " + fieldMethodName);
            String getterMethodStartsWith = fieldMethodName + "(";
            Set<String> getterMethodKeys = getterMethodBindingMap.keySet();
            for (String getterMethodKey : getterMethodKeys) {
                if (getterMethodKey.startsWith(getterMethodStartsWith)) {
                    fieldMethodName = getterMethodKey;
                }
            }
            IMethodBinding newNestedBeanIMethodBinging = getterMethodBindingMap.get(fieldMethodName);
            if (newNestedBeanIMethodBinging != null) {
                toolLogger.log(Level.FINEST, "found getter method binding: " + fieldMethodName);
                newNestedBeanITypeBinging = newNestedBeanIMethodBinging.getReturnType();
                toolLogger.log(
                        Level.FINEST,
                        "getReturnBeanITypeBinging, getter Return Type binding: "
                                + (newNestedBeanITypeBinging != null ? newNestedBeanITypeBinging.getErasure().getQualifiedName() : "null"));
                if (newNestedBeanITypeBinging != null) {
                    newNestedBeanITypeBinging = getBeanITypeBinding(simpleType, newNestedBeanITypeBinging, fieldMethodName);
                }
            }
        }
        return newNestedBeanITypeBinging;
    }

    /**
     * For a LIST type the binding is replaced by its first type argument, so List<Dept> yields
     * Dept; any other binding is returned unchanged. Types that are not beans are only traced.
     */
    private ITypeBinding getBeanITypeBinding(SimpleType simpleType, ITypeBinding newNestedBeanITypeBinging, String fieldMethodName) {
        Logger toolLogger = ToolsLogger.getLogger();
        toolLogger.log(Level.FINEST, "name: " + fieldMethodName);
        TypeInfo newNestedBeanTypeInfo = getTypeInfo(fieldMethodName, newNestedBeanITypeBinging, simpleType);
        if (newNestedBeanTypeInfo.getJavaType() == JavaType.LIST) {
            toolLogger.log(Level.FINEST, "LIST, name: " + fieldMethodName);
            newNestedBeanTypeInfo = newNestedBeanTypeInfo.getBaseType();
            if (newNestedBeanTypeInfo.getJavaType() != JavaType.BEAN) {
                toolLogger.log(Level.FINEST, ("logic error, fieldName: " + fieldMethodName + ", is TYPE LIST and BaseType is "
                        + newNestedBeanTypeInfo.getJavaType() + ", should be BEAN"));
            }
            toolLogger.log(Level.FINEST, "Base Type is BEAN name: " + fieldMethodName);
            ITypeBinding newNestedBeanITypeBingingTypeArguments[] = newNestedBeanITypeBinging.getTypeArguments();
            if (newNestedBeanITypeBingingTypeArguments != null && newNestedBeanITypeBingingTypeArguments.length > 0) {
                newNestedBeanITypeBinging = newNestedBeanITypeBingingTypeArguments[0];
            }
        } else {
            if (newNestedBeanTypeInfo.getJavaType() != JavaType.BEAN) {
                toolLogger.log(Level.FINEST, ("logic error, fieldName: " + fieldMethodName + ", is TYPE: " + newNestedBeanTypeInfo.getJavaType()
                        + ", should be BEAN"));
            }
            toolLogger.log(Level.FINEST, "Base Type is BEAN name: " + fieldMethodName);
        }
        toolLogger.log(Level.FINEST, "Bean Type is: " + newNestedBeanITypeBinging.getQualifiedName() + " for: " + fieldMethodName);
        return newNestedBeanITypeBinging;
    }

    private void extractBeanPropertyInformationFromFields(SimpleType simpleType, boolean processingInputBean,
            Map<String, IVariableBinding> variableBindingMap, Map<String, BeanPropertyInformation> columnOverrideMap, BeanInformation beanInformation,
            MethodInfo methodInfo) {

        // The class-level @Table name, possibly null, is the default table for properties that
        // have no override.
        String defaultTableNameForClass = beanInformation.getTableNameAnnotation(); // look at class annotations

        // create props for the public fields left over from the getter/setter processing

        Set<String> publicFieldsSet = variableBindingMap.keySet();

        for (String fieldName : publicFieldsSet) {
            boolean overrideFound = false;
            boolean joinColumnFound = false;

            // Property keys are lowercased names, the same form the method passes use.
            String propertyName = fieldName.toLowerCase();
            BeanPropertyInformation bp = beanInformation.getPropertyUsingCaseSensitiveName(propertyName);
            // An existing property came from a getter or setter; a complete get/set pair is left
            // untouched, otherwise the field is recorded on it and no new property is made.
            if (bp != null) {
                // the property was already created from a getter or setter; a complete get/set pair is kept as is,
                // otherwise the field is recorded on the existing property
                if ((bp.getWriteMethod() != null) && (bp.getReadMethod() != null)) {
                    continue;
                }
                bp.setField(fieldName); // don't change case here
                continue;
            }

            IVariableBinding fieldBinding = variableBindingMap.get(fieldName);
            TypeInfo typeInfo = getFieldInfo(fieldName, fieldBinding, simpleType);

            List<JoinColumnValues> joinColumnAnnotations = null;
            // JoinPoint annotations on fields count only for output and nested beans; input beans
            // ignore them, and their @Column is used instead.
            if (processingInputBean == false) {
                joinColumnAnnotations = getJoinColumnAnnotations(fieldBinding);
                if (joinColumnAnnotations.size() > 0) {
                    joinColumnFound = true;
                }
            }

            // Until an override is found, the field name is the column name used for @GeneratedKey
            // and @Id below.
            BeanPropertyInformation overridenColumnProperties = new BeanPropertyInformation(fieldName);
            String overridenPropertyName = overridenColumnProperties.getCaseSensitivePropertyName();
            String overriddenLowerCasePropertyName = overridenColumnProperties.getCaseSensitivePropertyName().toLowerCase();

            BeanPropertyInformation firstJoinColumnBeanProperty = null;
            BeanPropertyInformation prevJoinColumnBeanProperty = null;

            if (joinColumnFound) {
                int numberOfJoinColumnValues = joinColumnAnnotations.size();
                String currBeanName = beanInformation.getFullyQualifiedName();
                for (int i = 0; i < numberOfJoinColumnValues; i++) {
                    JoinColumnValues joinColumnValues = joinColumnAnnotations.get(i);
                    // A default '*' first join column is renamed to a temporary unique name such
                    // as "*1" and remembered with its bean, so processNestedBeanForJoinPointInfo
                    // can later replace it with the nested bean's id columns.
                    if ((i == 0) && (joinColumnValues.joinColumnColumnPropertyName.equals("*"))) {
                        // generate unique name for this column(temporary name for the columns) and populate the list for replacement later
                        joinColumnValues.joinColumnColumnPropertyName = joinColumnValues.joinColumnColumnName = generateUniqueId();
                        listOfPropertiesToBeUpdatedFromNestedBeanIds_.put(joinColumnValues.joinColumnColumnPropertyName, currBeanName);
                        ToolsLogger.getLogger().log(
                                Level.FINEST,
                                "[DEBUG] Adding to List of beans with default JoinPoint, Bean name: " + currBeanName + ", propertyName: "
                                        + joinColumnValues.joinColumnColumnPropertyName);
                    }
                    BeanPropertyInformation beanProperty = new BeanPropertyInformation();
                    beanProperty.setPropertyTypeInfo(typeInfo);
                    beanProperty.setField(fieldName);
                    beanProperty.setCaseSensitivePropertyName(fieldName);
                    beanProperty.setDerivedProperty(true);
                    beanProperty.setInputValueRequired(getRequiredAnnotation(fieldBinding));
                    checkAndSetFormatterClassFromAnnotationOnField(fieldBinding, beanProperty);
                    if (joinColumnValues.joinColumnColumnTableName != null) {
                        beanProperty.setTableName(joinColumnValues.joinColumnColumnTableName.toLowerCase());
                    }
                    // With more than one join column, each must give an explicit propertyName; one
                    // taken from the default fails with error 11202.
                    if ((numberOfJoinColumnValues > 1) && (joinColumnValues.joinColumnPropertyNameFromDefault == true)) {
                        String nestedBeanName = (typeInfo.getJavaType() == JavaType.BEAN) ? typeInfo.getQualifiedName() : typeInfo.getBaseType()
                                .getQualifiedName();
                        throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_RESULTHANDLER_ACTUAL_PROP_NAME",
                                currBeanName, nestedBeanName, joinColumnValues.joinColumnColumnPropertyName), null,
                                11202, null, methodInfo);
                    }
                    beanProperty.setJoinPointPropertyName(joinColumnValues.joinColumnColumnPropertyName, joinColumnValues.joinColumnPropertyNameFromDefault);
                    beanProperty.setJoinPointColumnPrefix(joinColumnValues.joinColumnColumnPrefix);
                    beanProperty.setJoinPointProperty(true);
                    beanInformation.addBeanPropertyMap(joinColumnValues.joinColumnColumnName.toLowerCase(), beanProperty);
                    // Join properties form a ring. The first points to itself and each new one is
                    // inserted after the previous. With A, B, C the ring is A→B→C→A, and the raw
                    // property added later is put after C so it reads A→B→C→raw→A.
                    if (firstJoinColumnBeanProperty == null) {
                        firstJoinColumnBeanProperty = beanProperty;
                        prevJoinColumnBeanProperty = beanProperty;
                        beanProperty.setNextJoinPointPropInfo(beanProperty);
                    } else {
                        beanProperty.setNextJoinPointPropInfo(prevJoinColumnBeanProperty.getNextJoinPointPropInfo());
                        prevJoinColumnBeanProperty.setNextJoinPointPropInfo(beanProperty);
                        prevJoinColumnBeanProperty = beanProperty;
                    }
                }
            } else {
                // Without join columns, a column override (looked up by the exact field name)
                // takes precedence over @Column on the field.
                BeanPropertyInformation columnAnnotation = getColumnAnnotation(fieldBinding, defaultTableNameForClass);

                BeanPropertyInformation columnOverrideProperties = columnOverrideMap.get(fieldName);
                if (columnOverrideProperties != null) {
                    overridenColumnProperties = columnOverrideProperties;
                    overrideFound = true;
                } else if (columnAnnotation != null) {
                    overridenColumnProperties = columnAnnotation;
                    overrideFound = true;
                }

                overridenPropertyName = overridenColumnProperties.getCaseSensitivePropertyName();
                overriddenLowerCasePropertyName = overridenPropertyName.toLowerCase();

                if (overrideFound) {
                    // An override adds a second, derived property keyed by the lowercased column
                    // name, pointing at the same field and type.
                    BeanPropertyInformation beanProperty = new BeanPropertyInformation(fieldName);
                    beanProperty.setPropertyTypeInfo(typeInfo);
                    beanProperty.setField(fieldName);
                    beanProperty.setCaseSensitivePropertyName(fieldName);
                    beanProperty.setDerivedProperty(true);
                    beanProperty.setTableName(overridenColumnProperties.getTableName());
                    beanProperty.setJoinPointPropertyName(overriddenLowerCasePropertyName, true);
                    beanProperty.setInputValueRequired(getRequiredAnnotation(fieldBinding));
                    checkAndSetFormatterClassFromAnnotationOnField(fieldBinding, beanProperty);

                    beanInformation.addBeanPropertyMap(overriddenLowerCasePropertyName, beanProperty);
                }
            }

            // Returns the override's column name, or the field name when none applies; the field
            // is a generated key only when it carries @GeneratedKey.
            String generatedKeysAnnotationOnFields = getGeneratedKeyInformation(fieldBinding, overridenColumnProperties.getCaseSensitivePropertyName());
            if (generatedKeysAnnotationOnFields != null) {
                beanInformation.addAutoGeneratedKeys(generatedKeysAnnotationOnFields);
                String tableName = null;
                if (overrideFound) {
                    tableName = overridenColumnProperties.getTableName();
                }
                ToolsLogger.getLogger().log(Level.FINEST, "Has @GeneratedKey annotation: , ColumnName: " + overridenPropertyName + ", TableName: " + tableName);
            }

            String idAnnotationOnFields = getIdInformation(fieldBinding, overridenPropertyName);
            if (idAnnotationOnFields != null) {
                // Id columns and their tables are kept in two parallel lists at the same index;
                // processNestedBeanForJoinPointInfo reads them pairwise.
                beanInformation.addIdKeys(idAnnotationOnFields);
                String tableName = defaultTableNameForClass;
                if (overrideFound) {
                    tableName = overridenColumnProperties.getTableName();
                }
                beanInformation.addIdKeysTable(tableName);
                ToolsLogger.getLogger().log(Level.FINEST, "Has @Id annotation. ColumnName: " + idAnnotationOnFields + ", TableName: " + tableName);
            }

            // The raw property keyed by the lowercased field name is always added. It is flagged
            // overridden when a column override or join column also maps the field.
            BeanPropertyInformation beanPropertyWithoutAnnotation = new BeanPropertyInformation();
            beanPropertyWithoutAnnotation.setPropertyTypeInfo(typeInfo);
            beanPropertyWithoutAnnotation.setField(fieldName);
            beanPropertyWithoutAnnotation.setCaseSensitivePropertyName(fieldName); // don't change case here
            beanPropertyWithoutAnnotation.setTableName(defaultTableNameForClass);
            beanPropertyWithoutAnnotation.setJoinPointPropertyName(fieldName, false);
            beanPropertyWithoutAnnotation.setOverriddenProperty(overrideFound | joinColumnFound);
            beanPropertyWithoutAnnotation.setInputValueRequired(getRequiredAnnotation(fieldBinding));
            checkAndSetFormatterClassFromAnnotationOnField(fieldBinding, beanPropertyWithoutAnnotation);

            // Closes the ring: the raw property follows the last join property and points back to
            // the first.
            if (joinColumnFound) {
                beanPropertyWithoutAnnotation.setNextJoinPointPropInfo(firstJoinColumnBeanProperty);
                prevJoinColumnBeanProperty.setNextJoinPointPropInfo(beanPropertyWithoutAnnotation);
            }

            beanInformation.addBeanPropertyMap(propertyName.toLowerCase(), beanPropertyWithoutAnnotation);

        }
    }

    /**
     * Determine whether a bean declares the public method void set(String, String, int, Object).
     * 
     * @param beanBinding
     * @return true if the bean declares such a method, false if not
     */
    private boolean hasAllPurposeSetMethod(ITypeBinding beanBinding) {
        // Only methods declared on the bean itself are checked, not inherited ones.
        IMethodBinding methodBindings[] = beanBinding.getDeclaredMethods();
        for (IMethodBinding binding : methodBindings) {
            String methodName = binding.getName();

            if ("set".equals(methodName)) {
                if (binding != null) {
                    if ("void".equals(binding.getReturnType().getQualifiedName())) {
                        // might be private, so should check
                        if (Modifier.isPublic(binding.getModifiers())) {
                            ITypeBinding[] parms = binding.getParameterTypes();
                            if (parms.length == 4) {
                                if ("java.lang.String".equals(parms[0].getQualifiedName())) {
                                    if ("java.lang.String".equals(parms[1].getQualifiedName())) {
                                        if ("int".equals(parms[2].getQualifiedName())) {
                                            if ("java.lang.Object".equals(parms[3].getQualifiedName())) {
                                                return true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Extract (derived as well as others) attributes from the getters map
     * 
     * @param simpleType
     * @param processingInputBean
     * @param variableBindingMap
     * @param setterMethodBindingMap
     * @param getterMethodBindingMap
     * @param columnOverrideMap
     * @param beanInformation
     * @param methodInfo
     * @param setters
     *            true if the getter map holds setter methods keyed by getter names
     */ 
    private void extractBeanPropertyInformationFromMethods(SimpleType simpleType, boolean processingInputBean,
            Map<String, IVariableBinding> variableBindingMap, Map<String, IMethodBinding> setterMethodBindingMap, Map<String, IMethodBinding> getterMethodBindingMap,
            Map<String, BeanPropertyInformation> columnOverrideMap, BeanInformation beanInformation, MethodInfo methodInfo, boolean setters) {

        // The class-level @Table name, possibly null, is the default table for properties that
        // have no override.
        String defaultTableNameForClass = beanInformation.getTableNameAnnotation(); // look at class annotations
        Set<String> getterMethodsSet = getterMethodBindingMap.keySet();
        IMethodBinding getterMethodBinding;
        // Problems are collected rather than thrown, so the remaining properties are still
        // extracted; the text is stored on the bean at the end.
        StringBuilder errorBuffer = new StringBuilder();

        for (String getterMethodSignature : getterMethodsSet) {
            List<JoinColumnValues> fieldJoinColumnAnnotations = null;
            List<JoinColumnValues> getterJoinColumnAnnotations = null;
            List<JoinColumnValues> setterJoinColumnAnnotations = null;
            boolean overrideFound = false;
            boolean fieldJoinColumnFound = false;
            boolean getterJoinColumnFound = false;
            boolean setterJoinColumnFound = false;
            boolean joinColumnFound = false;

            BeanPropertyInformation columnAnnotationOnPublicFields = null;
            BeanPropertyInformation columnAnnotationOnSetterMethod = null;
            BeanPropertyInformation columnAnnotationOnGetterMethod = null;
            
            // the generic get/set methods carry no property; they only mark the bean
            if (getterMethodSignature.equals("get")) {
                IMethodBinding setterMethodBinding = setterMethodBindingMap.remove("set"); // set(String ..)
                beanInformation.setParameterWrapperForGetMethod("get");
                // mark bean as also having a generic set method
                if (setterMethodBinding != null) {
                    beanInformation.setParameterWrapperForGetMethod("set");
                }
                continue;
            }

            // Carries the derived property name, for example "firstName" for
            // "getFirstName(java.lang.String)".
            BeanPropertyInformation columnProperties = new BeanPropertyInformation(getPropertyName(getterMethodSignature, methodInfo));
            String setterMethodSignature = getSetterMethodName(getterMethodSignature, methodInfo);
            
            // Removing the paired setter leaves only setters without a getter in the map; these
            // feed the orphan error below and processBeanInformation's second pass.
            IMethodBinding setterMethodBinding = setterMethodBindingMap.remove(setterMethodSignature); // what stays in the map are orphaned setters
            
            getterMethodBinding = getterMethodBindingMap.get(getterMethodSignature);
            
            // With orphans ignored (the default), a getter without a setter still becomes a
            // read-only property.
            if (setterMethodBinding == null) {
                if (!ignoreOrphanGetterSetterMethods_) {
                    errorBuffer.append("\n" + Messages.getText("ERR_BEAN_GET_NO_SET", getterMethodBinding.toString()));
                    continue;
                }
            }

            // A public field with the property's name is removed so the field pass does not create
            // it again. It is put back when no complete get/set pair exists, so the field pass can
            // record it on this property.
            IVariableBinding variableBinding = variableBindingMap.remove(getPropertyName(getterMethodSignature, methodInfo));
            if (variableBinding != null) {
                if (allowGetterSetterMethodWithPublicField_ == false) {
                    errorBuffer.append("\n" + Messages.getText("ERR_PUBLIC_FIELD_AND_PUBLIC_METHOD", getterMethodBinding.toString()));
                    continue;
                } else {
                    if ((setterMethodBinding == null) || getterMethodBinding == null) {
                        // put the variable binding back, the field is still needed without a complete get/set pair
                        variableBindingMap.put(getPropertyName(getterMethodSignature, methodInfo), variableBinding);
                    }
                    // On output and nested beans a field @JoinPoint makes this a join property;
                    // otherwise the field's @Column is read.
                    fieldJoinColumnAnnotations = getJoinColumnAnnotations(variableBinding);
                    if ((processingInputBean == false) && fieldJoinColumnAnnotations.size() > 0) {
                        fieldJoinColumnFound = true;
                    } else {
                        columnAnnotationOnPublicFields = getColumnAnnotation(variableBinding, defaultTableNameForClass);
                    }
                }
            }

            TypeInfo typeInfo;
            // In the second pass the "getter" binding is actually the orphan setter, so the type
            // comes from its first parameter.
            if (setters == false) {
                typeInfo = getTypeInfo(columnProperties.getCaseSensitivePropertyName(), getterMethodBinding.getReturnType(), simpleType);
            } else {
                typeInfo = getTypeInfo(columnProperties.getCaseSensitivePropertyName(), getterMethodBinding.getParameterTypes()[0], simpleType);
            }

            // Join annotations on the getter are looked for whatever the bean kind, but they count
            // as join columns only outside input beans; otherwise @Column on the getter is read.
            getterJoinColumnAnnotations = getJoinColumnAnnotations(getterMethodBinding);
            if ((processingInputBean == false) && getterJoinColumnAnnotations.size() > 0) {
                getterJoinColumnFound = true;
            } else {
                columnAnnotationOnGetterMethod = getColumnAnnotation(getterMethodBinding, defaultTableNameForClass);
            }

            // Only the first pass has a separate setter to inspect; in the second pass the setter
            // is already the method being processed.
            if ((setters == false) && (setterMethodBinding != null)) {
                setterJoinColumnAnnotations = getJoinColumnAnnotations(setterMethodBinding);
                if ((processingInputBean == false) && setterJoinColumnAnnotations.size() > 0) {
                    setterJoinColumnFound = true;
                } else {
                    columnAnnotationOnSetterMethod = getColumnAnnotation(setterMethodBinding, defaultTableNameForClass);
                }
            }

            // get and set annotations with @Column mismatched so error
            if ((setters == false) && (columnAnnotationOnGetterMethod != null) && (columnAnnotationOnSetterMethod != null)
                    && !columnAnnotationOnGetterMethod.equals(columnAnnotationOnSetterMethod)) {
                errorBuffer.append("\n" + Messages.getText("ERR_ANNOT_DIFF", 
                        columnAnnotationOnGetterMethod, columnAnnotationOnSetterMethod));
                continue;
            }

            // field and get annotations with @Column mismatched so error
            if ((columnAnnotationOnGetterMethod != null) && (columnAnnotationOnPublicFields != null) && !columnAnnotationOnGetterMethod.equals(columnAnnotationOnPublicFields)) {
                errorBuffer.append("\n" + Messages.getText("ERR_ANNOT_DIFF_FIELD_VS_METHOD",
                        columnAnnotationOnGetterMethod, columnAnnotationOnPublicFields));
                continue;
            }

            // get and set annotations with foreign references mismatched so error
            if ((setters == false) && (getterJoinColumnFound && setterJoinColumnFound) && (!getterJoinColumnAnnotations.equals(setterJoinColumnAnnotations))) {
                errorBuffer.append("\n" + Messages.getText("ERR_REF_ANNOT_DIFF",
                        getterJoinColumnAnnotations, setterJoinColumnAnnotations));
                continue;
            }

            // field and get annotations with foreign references mismatched so error
            if ((getterJoinColumnFound && fieldJoinColumnFound) && (!getterJoinColumnAnnotations.equals(fieldJoinColumnAnnotations))) {
                errorBuffer.append("\n" + Messages.getText("ERR_REF_ANNOT_DIFF_FIELD_VS_METHOD",
                        getterJoinColumnAnnotations, fieldJoinColumnAnnotations));
                continue;
            }

            // field and set annotations with foreign references mismatched so error
            if ((setterJoinColumnFound && fieldJoinColumnFound) && (!setterJoinColumnAnnotations.equals(fieldJoinColumnAnnotations))) {
                errorBuffer.append("\n" + Messages.getText("ERR_REF_ANNOT_DIFF_FIELD_VS_METHOD",
                        setterJoinColumnAnnotations, fieldJoinColumnAnnotations));
                continue;
            }

            String overridenPropertyName = columnProperties.getCaseSensitivePropertyName();
            String overriddenLowerCasePropertyName = columnProperties.getCaseSensitivePropertyName().toLowerCase();

            BeanPropertyInformation firstJoinColumnBeanProperty = null;
            BeanPropertyInformation prevJoinColumnBeanProperty = null;

            // Without join columns the column name is chosen by precedence: the column override
            // map (by case-sensitive property name), then @Column on the getter, then on the
            // setter, then on the public field.
            if (!getterJoinColumnFound && !setterJoinColumnFound && !fieldJoinColumnFound) {

                // column overrides take precedence over @Column on getter, setter and field
                BeanPropertyInformation overridenProperties = columnProperties;

                BeanPropertyInformation columnOverrideProperties = columnOverrideMap.get(columnProperties.getCaseSensitivePropertyName());

                if (columnOverrideProperties != null) {
                    overridenProperties = columnOverrideProperties;
                    overrideFound = true;
                } else {
                    if (columnAnnotationOnGetterMethod != null) {
                        overridenProperties = columnAnnotationOnGetterMethod;
                        List<JoinColumnValues> joinColumnAnnotations = getterJoinColumnAnnotations;
                        overrideFound = true;
                    } else {
                        if (columnAnnotationOnSetterMethod != null) {
                            overridenProperties = columnAnnotationOnSetterMethod;
                            List<JoinColumnValues> joinColumnAnnotations = setterJoinColumnAnnotations;
                            overrideFound = true;
                        } else {
                            if (columnAnnotationOnPublicFields != null) {
                                overridenProperties = columnAnnotationOnPublicFields;
                                List<JoinColumnValues> joinColumnAnnotations = fieldJoinColumnAnnotations;
                                overrideFound = true;
                            }
                        }
                    }
                }

                overridenPropertyName = overridenProperties.getCaseSensitivePropertyName();
                overriddenLowerCasePropertyName = overridenPropertyName.toLowerCase();

                // An override adds a derived property keyed by the lowercased column name. A read
                // method is set only in the first pass; a write method whenever a setter exists.
                if (overrideFound) {
                    // create column
                    BeanPropertyInformation beanProperty = new BeanPropertyInformation(getPropertyName(getterMethodSignature, methodInfo));
                    beanProperty.setTableName(overridenProperties.getTableName());
                    // generate a derived property
                    beanProperty.setPropertyTypeInfo(typeInfo);
                    beanProperty.setField(null);
                    if ((setters == false) && (getterMethodBinding != null)) {
                        beanProperty.setReadMethod(getMethodNameFromSignature(getterMethodSignature));
                    }
                    if (setterMethodBinding != null) {
                        beanProperty.setWriteMethod(getMethodNameFromSignature(setterMethodSignature));
                    }
                    beanProperty.setDerivedProperty(true);
                    beanProperty.setInputValueRequired(getRequiredAnnotationOnMethod(getterMethodBinding));
                    checkAndSetFormatterClassFromAnnotationOnMethod(getterMethodBinding, beanProperty);
                    beanProperty.setJoinPointPropertyName(overriddenLowerCasePropertyName, true);

                    beanInformation.addBeanPropertyMap(overriddenLowerCasePropertyName, beanProperty);
                }
                
                // The key name returned is the override's column name, or the property name when
                // none applies.
                String generatedKeysAnnotationOnMethod = getGeneratedKeyInformation(getterMethodBinding, overridenPropertyName);
                
                if ((setters == false) && (generatedKeysAnnotationOnMethod == null) && (setterMethodBinding != null)) {
                    // when processing getters, a @GeneratedKey on the matching setter counts as well
                    generatedKeysAnnotationOnMethod = getGeneratedKeyInformation(setterMethodBinding, overridenPropertyName);
                }
                
                if (generatedKeysAnnotationOnMethod != null) {
                    beanInformation.addAutoGeneratedKeys(generatedKeysAnnotationOnMethod);
                    String tableName = null;
                    if (overrideFound) {
                        tableName = overridenProperties.getTableName();
                    }
                    ToolsLogger.getLogger().log(
                            Level.FINEST,
                            "Has @GeneratedKey annotation. ColumnName: " + generatedKeysAnnotationOnMethod
                                    + ", TableName: " + tableName);
                }
                String idAnnotationOnMethod = getIdInformation(getterMethodBinding, overridenPropertyName);
                if ((setters == false) && (idAnnotationOnMethod == null) && (setterMethodBinding != null)) {
                    // when processing getters, an @Id on the matching setter counts as well
                    idAnnotationOnMethod = getIdInformation(setterMethodBinding, overridenPropertyName);
                }
                if (idAnnotationOnMethod != null) {
                    // Ids and their tables go into parallel lists; the table is the override's
                    // when one applies, else the class default.
                    beanInformation.addIdKeys(idAnnotationOnMethod);
                    String tableName = defaultTableNameForClass;
                    if (overrideFound) {
                        tableName = overridenProperties.getTableName();
                    }
                    beanInformation.addIdKeysTable(tableName);
                    ToolsLogger.getLogger().log(Level.FINEST, "Has @Id annotation. ColumnName: " + idAnnotationOnMethod + ", TableName: " + tableName);
                }

            } else {
                // create foreign reference
                joinColumnFound = true;
                // Join columns are taken from the getter, else the setter, else the field; the
                // checks above already made sure any two present sources agree.
                List<JoinColumnValues> joinColumnAnnotations;
                if (getterJoinColumnFound) {
                    joinColumnAnnotations = getterJoinColumnAnnotations;
                } else if (setterJoinColumnFound) {
                    joinColumnAnnotations = setterJoinColumnAnnotations;
                } else {
                    joinColumnAnnotations = fieldJoinColumnAnnotations;
                }
                int numberOfJoinColumnValues = joinColumnAnnotations.size();
                String currBeanName = beanInformation.getFullyQualifiedName();
                for (int i = 0; i < numberOfJoinColumnValues; i++) {
                    JoinColumnValues joinColumnValues = joinColumnAnnotations.get(i);
                    // A default '*' first join column gets a temporary unique name such as "*2",
                    // recorded with its bean for later replacement by the nested bean's ids.
                    if ((i == 0) && (joinColumnValues.joinColumnColumnPropertyName.equals("*"))) {
                        // generate unique name for this column(temporary name for the columns) and populate the list for replacement later
                        joinColumnValues.joinColumnColumnPropertyName = joinColumnValues.joinColumnColumnName = generateUniqueId();
                        listOfPropertiesToBeUpdatedFromNestedBeanIds_.put(joinColumnValues.joinColumnColumnPropertyName, currBeanName);
                        ToolsLogger.getLogger().log(
                                Level.FINEST,
                                "[DEBUG] Adding to List of beans with default JoinPoint, Bean name: " + currBeanName + ", propertyName: "
                                        + joinColumnValues.joinColumnColumnPropertyName);
                    }
                    BeanPropertyInformation beanProperty = new BeanPropertyInformation();
                    beanProperty.setPropertyTypeInfo(typeInfo);
                    beanProperty.setField(null);
                    if ((setters == false) && (getterMethodBinding != null)) {
                        beanProperty.setReadMethod(getMethodNameFromSignature(getterMethodSignature));
                    }
                    if (setterMethodBinding != null) {
                        beanProperty.setWriteMethod(getMethodNameFromSignature(setterMethodSignature));
                    }
                    beanProperty.setCaseSensitivePropertyName(columnProperties.getCaseSensitivePropertyName());
                    beanProperty.setDerivedProperty(true);
                    beanProperty.setInputValueRequired(getRequiredAnnotationOnMethod(getterMethodBinding));
                    checkAndSetFormatterClassFromAnnotationOnMethod(getterMethodBinding, beanProperty);
                    if (joinColumnValues.joinColumnColumnTableName != null) {
                        beanProperty.setTableName(joinColumnValues.joinColumnColumnTableName.toLowerCase());
                    }
                    // With more than one join column, each needs an explicit propertyName; a
                    // defaulted one fails with error 11201.
                    if ((numberOfJoinColumnValues > 1) && (joinColumnValues.joinColumnPropertyNameFromDefault == true)) {
                        String nestedBeanName = (typeInfo.getJavaType() == JavaType.BEAN) ? typeInfo.getQualifiedName() : typeInfo.getBaseType()
                                .getQualifiedName();
                        throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_RESULTHANDLER_ACTUAL_PROP_NAME",
                                currBeanName, nestedBeanName, joinColumnValues.joinColumnColumnPropertyName), null,
                                11201, null, methodInfo);
                    }
                    beanProperty.setJoinPointPropertyName(joinColumnValues.joinColumnColumnPropertyName, joinColumnValues.joinColumnPropertyNameFromDefault);
                    beanProperty.setJoinPointColumnPrefix(joinColumnValues.joinColumnColumnPrefix);
                    beanProperty.setJoinPointProperty(true);
                    beanInformation.addBeanPropertyMap(joinColumnValues.joinColumnColumnName.toLowerCase(), beanProperty);
                    // Same ring as in the field pass: each join property is inserted after the
                    // previous one and the last points back to the first.
                    if (firstJoinColumnBeanProperty == null) {
                        firstJoinColumnBeanProperty = beanProperty;
                        prevJoinColumnBeanProperty = beanProperty;
                        beanProperty.setNextJoinPointPropInfo(beanProperty);
                    } else {
                        beanProperty.setNextJoinPointPropInfo(prevJoinColumnBeanProperty.getNextJoinPointPropInfo());
                        prevJoinColumnBeanProperty.setNextJoinPointPropInfo(beanProperty);
                        prevJoinColumnBeanProperty = beanProperty;
                    }
                }
            }
            // The raw property is skipped only when an override's column has the same lowercased
            // name and no join applies. For example @Column(name="FIRSTNAME") on getFirstName
            // keeps only the derived "firstname" entry, while @Column(name="FNAME") leaves both
            // "fname" and "firstname".
            String lowerCasePropertyName = columnProperties.getCaseSensitivePropertyName().toLowerCase();
            if ((overrideFound) &&
                    (overriddenLowerCasePropertyName.equals(lowerCasePropertyName)) &&
                    // with join columns the raw property is always added as well
                    (!joinColumnFound)) {
                // the override has the same name as the raw property and was already added
                continue;
            }

            // The raw property uses the class's default table and the property name as its join
            // point name.
            BeanPropertyInformation beanPropertyWithoutAnnotation = new BeanPropertyInformation();
            beanPropertyWithoutAnnotation.setPropertyTypeInfo(typeInfo);
            beanPropertyWithoutAnnotation.setInputValueRequired(getRequiredAnnotationOnMethod(getterMethodBinding));
            checkAndSetFormatterClassFromAnnotationOnMethod(getterMethodBinding, beanPropertyWithoutAnnotation);
            beanPropertyWithoutAnnotation.setField(null);
            if ((setters == false) && (getterMethodBinding != null)) {
                beanPropertyWithoutAnnotation.setReadMethod(getMethodNameFromSignature(getterMethodSignature));
            }
            if (setterMethodBinding != null) {
                beanPropertyWithoutAnnotation.setWriteMethod(getMethodNameFromSignature(setterMethodSignature));
            }
            beanPropertyWithoutAnnotation.setCaseSensitivePropertyName(columnProperties.getCaseSensitivePropertyName());
            beanPropertyWithoutAnnotation.setTableName(defaultTableNameForClass);
            beanPropertyWithoutAnnotation.setJoinPointPropertyName(columnProperties.getCaseSensitivePropertyName(), false);
            beanPropertyWithoutAnnotation.setOverriddenProperty(overrideFound | joinColumnFound);

            // Closes the ring: the raw property follows the last join property and points back to
            // the first.
            if (joinColumnFound) {
                beanPropertyWithoutAnnotation.setNextJoinPointPropInfo(firstJoinColumnBeanProperty);
                prevJoinColumnBeanProperty.setNextJoinPointPropInfo(beanPropertyWithoutAnnotation);
            }

            beanInformation.addBeanPropertyMap(lowerCasePropertyName, beanPropertyWithoutAnnotation);
        }

        // Setters still left in the map had no getter; they are reported only when orphans are not
        // being ignored.
        if (ignoreOrphanGetterSetterMethods_ == false) {
            // take care of possible set methods that are left over with no corresponding get
            Set<String> setterMethodKeys = setterMethodBindingMap.keySet();
            if (setterMethodKeys.size() > 0) {
                for (String object : setterMethodKeys) {
                    errorBuffer.append("\n" + Messages.getText("ERR_BEAN_SET_NO_GET", object));
                }
            }
        }

        // Errors are attached to the bean instead of being thrown, so one bad property does not
        // stop the rest of the bean.
        if (errorBuffer.length() > 0) {
            beanInformation.setErrorString(errorBuffer.toString());
        }

    }

    private String getGeneratedKeyInformation(IBinding typeBinding, String property) {
        IAnnotationBinding methodAnnotationArray[] = typeBinding.getAnnotations();
        for (IAnnotationBinding methodAnnotation : methodAnnotationArray) {
            String qualifiedName = methodAnnotation.getAnnotationType().getQualifiedName();
            if ("com.ibm.pdq.annotation.GeneratedKey".equals(qualifiedName)) {
                return property;
            }
        }
        return null;
    }

    private String getIdInformation(IBinding typeBinding, String property) {
        IAnnotationBinding methodAnnotationArray[] = typeBinding.getAnnotations();
        for (IAnnotationBinding methodAnnotation : methodAnnotationArray) {
            String qualifiedName = methodAnnotation.getAnnotationType().getQualifiedName();
            if ("com.ibm.pdq.annotation.Id".equals(qualifiedName)) {
                return property;
            }
        }
        return null;
    }

    private boolean getRequiredAnnotation(IBinding typeBinding) {
        IAnnotationBinding fieldAnnotationArray[] = typeBinding.getAnnotations();
        for (IAnnotationBinding fieldAnnotation : fieldAnnotationArray) {
            String qualifiedName = fieldAnnotation.getAnnotationType().getQualifiedName();
            if ("com.ibm.pdq.annotation.Required".equals(qualifiedName)) {
                return true;
            }
        }
        return false;
    }

    private boolean getRequiredAnnotationOnMethod(IMethodBinding methodBinding) {
        IAnnotationBinding methodAnnotationArray[] = methodBinding.getAnnotations();
        for (IAnnotationBinding methodAnnotation : methodAnnotationArray) {
            String qualifiedName = methodAnnotation.getAnnotationType().getQualifiedName();
            if ("com.ibm.pdq.annotation.Required".equals(qualifiedName)) {
                return true;
            }
        }
        return false;
    }

    /*
     * The loop below collects the formatterClass & formattingOptions annotations and populates the beanProperty structure
     */
    private void checkAndSetFormatterClassFromAnnotationOnField(IBinding typeBinding, BeanPropertyInformation beanProperty) {
        // Only members written explicitly in @Format are read. Any of formatterClass or
        // formattingOptions not found is set to null, replacing whatever the property held before.
        boolean foundFormatterClass = false, foundFormattingOptions = false;

        IAnnotationBinding fieldAnnotationArray[] = typeBinding.getAnnotations();
        for (IAnnotationBinding fieldAnnotation : fieldAnnotationArray) {
            String qualifiedName = fieldAnnotation.getAnnotationType().getQualifiedName();
            if ("com.ibm.pdq.annotation.Format".equals(qualifiedName)) {

                IMemberValuePairBinding memberValuePairBindings[] = fieldAnnotation.getDeclaredMemberValuePairs();
                for (IMemberValuePairBinding iMemberValuePairBinding : memberValuePairBindings) {

                    String pairType = iMemberValuePairBinding.getName();

                    if (pairType.equals("formatterClass")) {
                        // The class literal yields both the qualified name and the simple name of
                        // the formatter class.
                        beanProperty.setFormatterClassQualifiedName(((ITypeBinding) iMemberValuePairBinding.getValue()).getQualifiedName());
                        beanProperty.setFormatterClassName(((ITypeBinding) iMemberValuePairBinding.getValue()).getName());
                        foundFormatterClass = true;
                    }

                    if (pairType.equals("formattingOptions")) {
                        beanProperty.setFormattingOptions((String) iMemberValuePairBinding.getValue());
                        foundFormattingOptions = true;
                    }
                }
            }
        }

        if (!foundFormatterClass) {
            beanProperty.setFormatterClassQualifiedName(null);
            beanProperty.setFormatterClassName(null);
        }

        if (!foundFormattingOptions) {
            beanProperty.setFormattingOptions(null);
        }
    }

    /*
     * The loop below collects the formatterClass & formattingOptions annotations and populates the beanProperty structure
     */
    private void checkAndSetFormatterClassFromAnnotationOnMethod(IMethodBinding methodBinding, BeanPropertyInformation beanProperty) {
        // Only members written explicitly in @Format are read. Any of formatterClass or
        // formattingOptions not found is set to null, replacing whatever the property held before.
        boolean foundFormatterClass = false, foundFormattingOptions = false;

        IAnnotationBinding methodAnnotationArray[] = methodBinding.getAnnotations();
        for (IAnnotationBinding methodAnnotation : methodAnnotationArray) {
            String qualifiedName = methodAnnotation.getAnnotationType().getQualifiedName();
            if ("com.ibm.pdq.annotation.Format".equals(qualifiedName)) {

                IMemberValuePairBinding memberValuePairBindings[] = methodAnnotation.getDeclaredMemberValuePairs();
                for (IMemberValuePairBinding iMemberValuePairBinding : memberValuePairBindings) {

                    String pairType = iMemberValuePairBinding.getName();

                    if (pairType.equals("formatterClass")) {
                        beanProperty.setFormatterClassQualifiedName(((ITypeBinding) iMemberValuePairBinding.getValue()).getQualifiedName());
                        beanProperty.setFormatterClassName(((ITypeBinding) iMemberValuePairBinding.getValue()).getName());
                        foundFormatterClass = true;
                    }

                    if (pairType.equals("formattingOptions")) {
                        beanProperty.setFormattingOptions((String) iMemberValuePairBinding.getValue());
                        foundFormattingOptions = true;
                    }
                }
            }
        }

        if (!foundFormatterClass) {
            beanProperty.setFormatterClassQualifiedName(null);
            beanProperty.setFormatterClassName(null);
        }

        if (!foundFormattingOptions) {
            beanProperty.setFormattingOptions(null);
        }
    }

    /**
     * Scans only the methods after index for a visible method named searchMethodName whose
     * parameter or return type has the same qualified name as binding. On a match it adds a
     * property whose read and write methods are ordered by isGetMethod and returns the matched
     * binding; otherwise it returns null.
     */
    private IMethodBinding findMatchingAccessorMethodAndSetBeanInfo(BeanInformation beanInformation, boolean isGetMethod,
            IMethodBinding[] methodTypeBinding, int index, String methodName, String fieldNameFromMethod, String searchMethodName, ITypeBinding binding,
            TypeInfo fieldInfo) {

        String defaultTableNameForClass = beanInformation.getTableNameAnnotation(); // look at class annotations

        // search for the matching accessor among the methods after the given index
        for (int loopMethods = index + 1; loopMethods < methodTypeBinding.length; loopMethods++) {

            IMethodBinding methodBindingFromLoop = methodTypeBinding[loopMethods];
            if (checkModifiersForVisibility(methodBindingFromLoop.getModifiers())) {
                // Methods with no Java element cannot be matched by name and are skipped.
                IMethod methodForAccessorMatching = (IMethod) methodBindingFromLoop.getJavaElement();
                if (methodForAccessorMatching != null) {
                    String nameOfMethodForMatchingAccessor = methodForAccessorMatching.getElementName();

                    if (nameOfMethodForMatchingAccessor.equals(searchMethodName)) {
                        // if the parameter/return type does not match then just ignore the fact that we have
                        // a get/set pair but just set/get in isolation
                        ITypeBinding bindingForSearchedMethod = getParameterOrReturnTypeBinding(methodBindingFromLoop, nameOfMethodForMatchingAccessor);
                        if (bindingForSearchedMethod != null) {
                            if (binding.getQualifiedName().equals(bindingForSearchedMethod.getQualifiedName())) {
                                BeanPropertyInformation property = new BeanPropertyInformation();
                                property.setPropertyTypeInfo(fieldInfo);
                                if (isGetMethod) {
                                    property.setReadMethod(methodName);
                                    property.setWriteMethod(searchMethodName);
                                } else {
                                    property.setReadMethod(searchMethodName);
                                    property.setWriteMethod(methodName);

                                }
                                property.setCaseSensitivePropertyName(fieldNameFromMethod);
                                property.setTableName(defaultTableNameForClass);
                                beanInformation.addBeanPropertyMap(fieldNameFromMethod.toLowerCase(), property);
                                return methodBindingFromLoop;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds a TypeInfo from a binding alone, recursing into the first type argument for the base
     * type. Unlike processSimpleType it adds no imports and raises no error for a missing package.
     */
    private TypeInfo getTypeInfo(String fieldNameFromMethod, ITypeBinding parameterTypeBinding, SimpleType simpleType) {
        TypeInfo fieldInfo = new TypeInfo();
        fieldInfo.setTypeName(parameterTypeBinding.getName()); // String
        fieldInfo.setName(fieldNameFromMethod);
        // Primitive and array bindings have no package, so packageName is null and the type is
        // never treated as a bean.
        String packageName = (parameterTypeBinding.getPackage() == null) ? null : parameterTypeBinding.getPackage().getName(); // java.lang
        fieldInfo.setPackageName(packageName);
        fieldInfo.setSimpleType(true);
        fieldInfo.setQualifiedName(parameterTypeBinding.getQualifiedName());

        fieldInfo.setPrimitive(parameterTypeBinding.isPrimitive());

        ITypeBinding typeArguments[] = parameterTypeBinding.getTypeArguments();
        if ((typeArguments != null) && (typeArguments.length > 0)) {
            fieldInfo.setBaseType(getTypeInfo(null, typeArguments[0], simpleType));
        }

        fieldInfo.setJavaType(TypeHelper.getJavaType(parameterTypeBinding.getTypeDeclaration().getQualifiedName(), simpleType.getAST(),
                parameterTypeBinding, bindingsMap_));

        if (null != packageName && fieldInfo.getJavaType() == JavaType.BEAN) {
            if (packageName.startsWith("java.")) {
                fieldInfo.setBeanType(false);
            } else {
                fieldInfo.setBeanType(true);
            }
        } else {
            fieldInfo.setBeanType(false);
        }

        if ("java.lang".equals(packageName)) {
            String typeName = fieldInfo.getTypeName();
            if ("Integer".equals(typeName) || "Short".equals(typeName) || "Float".equals(typeName) || "Double".equals(typeName)
                    || "Character".equals(typeName) || "Boolean".equals(typeName) || "Long".equals(typeName) || "Byte".equals(typeName)) {
                fieldInfo.setPrimitiveOrWrapper(true);
            }
        }

        return fieldInfo;

    }

    /**
     * Returns fully loaded TypeInfo object for the given type binding
     * 
     * @param fieldNameFromMethod
     * @param parameterTypeBinding
     * @param simpleType
     * @return
     */
    private TypeInfo getFieldInfo(String fieldNameFromMethod, IVariableBinding parameterTypeBinding, SimpleType simpleType) {
        // Uses the field's declared type, with the field name as the TypeInfo name.
        TypeInfo fieldInfo = getTypeInfo(fieldNameFromMethod, parameterTypeBinding.getType(), simpleType);
        return fieldInfo;
    }

    /**
     * Accepts public and package-private methods that are not final; private, protected and final
     * ones are rejected.
     */
    private boolean checkModifiersForVisibility(int modifier) {
        if (Modifier.isPrivate(modifier) || Modifier.isProtected(modifier) || Modifier.isFinal(modifier)) {
            return false;
        }
        return true;
    }

    private BeanPropertyInformation getColumnAnnotation(IBinding methodBinding, String defaultTableName) {

        IAnnotationBinding ab[] = methodBinding.getAnnotations();
        for (IAnnotationBinding methodAnnotation : ab) {
            String qualifiedName = methodAnnotation.getAnnotationType().getQualifiedName();
            if ("com.ibm.pdq.annotation.Column".equals(qualifiedName)) {
                BeanPropertyInformation colProp = new BeanPropertyInformation();
                IMemberValuePairBinding memberValuePairBinding[] = methodAnnotation.getAllMemberValuePairs();
                for (IMemberValuePairBinding iMemberValuePairBinding : memberValuePairBinding) {
                    String pairType = iMemberValuePairBinding.getName();
                    if ("name".equals(pairType)) {
                        String columnValue = (String) iMemberValuePairBinding.getValue();
                        if (iMemberValuePairBinding.isDefault()) {
                            if ("".equals(columnValue)) {
                                // default empty name: leave the property name unset
                            } else {
                                colProp.setCaseSensitivePropertyName(columnValue);
                            }
                        } else {
                            colProp.setCaseSensitivePropertyName(columnValue);
                        }
                    } else if ("table".equals(pairType)) {
                        String tableValue = (String) iMemberValuePairBinding.getValue();
                        if (iMemberValuePairBinding.isDefault() && "*".equals(tableValue) || "".equals(tableValue)) {
                            if (defaultTableName != null && !"".equals(tableValue)) {
                                colProp.setTableName(defaultTableName.toLowerCase());
                            }
                        } else {
                            colProp.setTableName(tableValue.toLowerCase());
                        }
                    }
                }
                // A @Column that leaves the property name unset is treated as absent, so its table
                // setting is dropped as well.
                if (colProp.getCaseSensitivePropertyName() != null) {
                    return colProp;
                }
            }
        }

        return null;
    }

    private void getColumnAnnotationOnMethod(IMethodBinding methodBinding, String fieldNameFromMethod, Map<String, String> columnAnnotationForMethod) {

        IAnnotationBinding ab[] = methodBinding.getAnnotations();

        for (IAnnotationBinding methodAnnotation : ab) {
            String qualifiedName = methodAnnotation.getAnnotationType().getQualifiedName();
            if ("com.ibm.pdq.annotation.Column".equals(qualifiedName)) {

                IMemberValuePairBinding memberValuePairBinding[] = methodAnnotation.getAllMemberValuePairs();

                for (IMemberValuePairBinding iMemberValuePairBinding : memberValuePairBinding) {
                    String pairType = iMemberValuePairBinding.getName();
                    if ("name".equals(pairType)) {
                        String columnValue = (String) iMemberValuePairBinding.getValue();
                        if (iMemberValuePairBinding.isDefault()) {
                            if ("".equals(columnValue)) {
                                // default column name is field name
                            } else {
                                columnAnnotationForMethod.put(fieldNameFromMethod, columnValue.toLowerCase());
                            }
                        } else {
                            columnAnnotationForMethod.put(fieldNameFromMethod, columnValue.toLowerCase());
                        }
                    }
                }
            }
        }
    }

    /**
     * For a parameterized or array type with exactly one element type, the base type is that
     * element, so List<Emp> and Emp[] both give Emp. Maps, types with several arguments and plain
     * types use themselves, replacing any base type set earlier.
     */
    void setBaseType(TypeInfo typeInfo, MethodInfo methodInfo) {

        if ((typeInfo.isParameterizedType() || typeInfo.isArrayType()) && (typeInfo.getJavaType() != JavaType.MAP)) {
            List<TypeInfo> parameterizedType = typeInfo.getParameterizedType();

            if ((parameterizedType != null) && (parameterizedType.size() == 1)) {
                typeInfo.setBaseType(parameterizedType.get(0));
            } else {
                typeInfo.setBaseType(typeInfo);
            }
        } else {
            typeInfo.setBaseType(typeInfo);
        }
    }

    /**
     * Dispatches on the kind of type node. Other kinds, such as qualified or wildcard type nodes,
     * leave typeInfo unchanged.
     */
    void processType(Type type, TypeInfo typeInfo, MethodInfo methodInfo, int parameterPosition, boolean processingInputBean) {
        if (type.isPrimitiveType()) {
            setTypeInfoForPrimitive(type, typeInfo);
        } else if (type.isSimpleType()) {
            processSimpleType((SimpleType) type, typeInfo, methodInfo, parameterPosition, processingInputBean);
        } else if (type.isParameterizedType()) {
            Type parameterizedType = ((ParameterizedType) type).getType();
            typeInfo.setParameterizedType(true);
            // Only a simple raw type such as List in List<Emp> is supported; anything else raises
            // error 10260.
            if (parameterizedType.isSimpleType() == false) {
                throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_TYPE_NOTSUP", parameterizedType.getClass()),
                        null, 10260, parameterizedType, methodInfo);
            }
            processSimpleType((SimpleType) parameterizedType, typeInfo, methodInfo, parameterPosition, processingInputBean);
            List<Type> list = ((ParameterizedType) type).typeArguments();
            List<TypeInfo> typeInfoList = new ArrayList<>();
            // Each type argument gets its own TypeInfo processed with the same flags, so List<Emp>
            // also registers Emp as an input or output bean.
            for (Type typeArguements : list) {

                TypeInfo arguemntTypeInfo = new TypeInfo();
                typeInfoList.add(arguemntTypeInfo);
                processType(typeArguements, arguemntTypeInfo, methodInfo, parameterPosition, processingInputBean);
            }
            typeInfo.setParameterizedType(typeInfoList);
        } else if (type.isArrayType()) {
            ArrayType arrayType = (ArrayType) type;

            typeInfo.setArrayType(true);

            // Type and qualified names come from the array binding, for example "Emp[]"; the
            // component type becomes the single parameterized entry that setBaseType later uses.
            typeInfo.setJavaType(JavaType.ARRAY);

            ITypeBinding binding = arrayType.resolveBinding();
            typeInfo.setTypeName(binding.getName());
            typeInfo.setQualifiedName(binding.getQualifiedName());

            List<TypeInfo> typeInfoList = new ArrayList<>();
            TypeInfo arguemntTypeInfo = new TypeInfo();
            typeInfoList.add(arguemntTypeInfo);
            processType(arrayType.getComponentType(), arguemntTypeInfo, methodInfo, parameterPosition, processingInputBean);
            typeInfo.setParameterizedType(typeInfoList);
        }
    }

    private void getInherited(SimpleType simpleType, ITypeBinding binding, LinkedList<String> inheritedClassList, LinkedList<String> tableNameAnnotationList,
            Map<String, IVariableBinding> variableBindingMap, Map<String, IMethodBinding> getMethodBindingMap, Map<String, IMethodBinding> setMethodBindingMap,
            Map<String, BeanPropertyInformation> columnOverrideMap, MethodInfo methodInfo) {

        addTableAnnotaionToList(binding, tableNameAnnotationList, simpleType, methodInfo);
        addColumnOverrideToMap(binding, columnOverrideMap, simpleType, methodInfo);

        inheritedClassList.add(binding.getQualifiedName()); // add my type to list first

        // collect from fields
        IVariableBinding variableBindings[] = binding.getDeclaredFields();
        for (int i = 0; i < variableBindings.length; i++) {
            IVariableBinding currentVariable = variableBindings[i];
            String name = currentVariable.getName();
            // a field of the same name already collected from a subclass wins
            if (!variableBindingMap.containsKey(name)) {
                // Only public, non-static fields become properties; private fields behind
                // accessors are reached through the methods instead.
                if (Modifier.isPublic(currentVariable.getModifiers())) {
                    if (!Modifier.isStatic(currentVariable.getModifiers())) {
                        variableBindingMap.put(name, currentVariable);

                        // trace details of the field
                        ITypeBinding currVarType = currentVariable.getType();
                        String currVarTypeStr = currVarType != null ? currVarType.getName() : null;
                        String currVarTypeQualNameStr = currVarType != null ? currVarType.getQualifiedName() : null;
                        ITypeBinding currVarErasure = currVarType != null ? currVarType.getErasure() : null;
                        String currVarTypeErasureStr = currVarErasure != null ? currVarErasure.getQualifiedName() : null;
                        ITypeBinding[] currVarTypeArgs = currVarType.getTypeArguments();
                        IVariableBinding currVarTypeBinding = currentVariable.getVariableDeclaration();
                        String currVarTypeArg1Str = null;
                        if (currVarTypeArgs != null && currVarTypeArgs.length > 0) {
                            currVarTypeArg1Str = currVarTypeArgs[0].getQualifiedName();
                        }
                        boolean isSameBinding = (currentVariable == currVarTypeBinding); 
                        IMethodBinding declMeth = currentVariable.getDeclaringMethod();
                        String declMethName = declMeth != null ? declMeth.getName() : null;                       
                        ToolsLogger.getLogger().log(
                                Level.FINEST,
                                "Field name: " + name + ", DeclaringClass name: "
                                        + currentVariable.getDeclaringClass().getName() + ", DeclaringMethod name: " + declMethName
                                        + ", Variable Declaration same: " + isSameBinding 
                                        + ", Variable Declaration: " + currVarTypeBinding 
                                        + ", field Type name: "
                                        + currVarTypeStr + ", field Type Qual name: " + currVarTypeQualNameStr + ", field Type Erasure Qual Name: "
                                        + currVarTypeErasureStr + ", field Type Arg[0]: " + currVarTypeArg1Str);
                    }
                }
            }
        }

        // collect from methods
        IMethodBinding methodBindings[] = binding.getDeclaredMethods();
        for (int i = 0; i < methodBindings.length; i++) {
            IMethodBinding currentMethod = methodBindings[i];
            String name = currentMethod.getName();

            // Only public, non-static, non-synthetic methods that are not constructors count.
            // Prefix tests are plain string prefixes, so a method named getaway() is collected as
            // a getter of "away".
            if (!currentMethod.isSynthetic() && !currentMethod.isConstructor()
                    && Modifier.isPublic(currentMethod.getModifiers()) && !Modifier.isStatic(currentMethod.getModifiers())) {
                String methodName = getSignature(currentMethod);
                if (name.startsWith("get")) {
                    if (!getMethodBindingMap.containsKey(methodName)) {
                        // Getters must take no parameters and setters exactly one; other overloads
                        // are not collected.
                        if (applyParameterRule(currentMethod, 0)) {
                            getMethodBindingMap.put(methodName, currentMethod);
                        }
                    }
                } else if (name.startsWith("is")) {
                    if (!getMethodBindingMap.containsKey(methodName)) {
                        if (applyParameterRule(currentMethod, 0)) {
                            ITypeBinding returnTypeBinding = currentMethod.getReturnType();
                            // An is-method counts only when it returns boolean or
                            // java.lang.Boolean; otherwise it is ignored entirely.
                            if (((ITypeBinding) simpleType.getAST().resolveWellKnownType("boolean")).equals(returnTypeBinding)
                                    || ((ITypeBinding) simpleType.getAST().resolveWellKnownType("java.lang.Boolean")).equals(returnTypeBinding)) {
                                getMethodBindingMap.put(methodName, currentMethod);
                            }
                        }
                    }
                } else if (name.startsWith("set")) {
                    // A setter already collected from a subclass wins over a superclass one
                    // with the same key.
                    if (!setMethodBindingMap.containsKey(methodName)) {
                        if (applyParameterRule(currentMethod, 1)) {
                            setMethodBindingMap.put(methodName, currentMethod);
                        }
                    }
                }

            }
        }

        binding = binding.getSuperclass(); // get super class
        if (binding != null) {
            // The walk stops at Object and at any superclass in a java.* or javax.* package, so
            // library fields and accessors never become bean properties.
            if (simpleType.getAST().resolveWellKnownType("java.lang.Object").equals(binding)) {
                return;
            }
            String packageName = binding.getPackage().getName();
            if ((packageName == null) || (packageName.startsWith("java."))
                    || (packageName.startsWith("javax."))) {
                return;
            }
            getInherited(simpleType, binding, inheritedClassList, tableNameAnnotationList, variableBindingMap, getMethodBindingMap, setMethodBindingMap,
                    columnOverrideMap, methodInfo);
        }

    }

    private void addTableAnnotaionToList(ITypeBinding binding, LinkedList<String> tableNameAnnotationList, SimpleType simpleType, MethodInfo methodInfo) {
        IAnnotationBinding classAnnotationArray[] = binding.getAnnotations();
        for (IAnnotationBinding classAnnotation : classAnnotationArray) {
            ITypeBinding annotType = classAnnotation.getAnnotationType();
            String qualifiedname = annotType.getQualifiedName();
            if ("com.ibm.pdq.annotation.Table".equals(qualifiedname)) {
                getTableAnnotation(tableNameAnnotationList, classAnnotation);
            }
        }
        binding = binding.getSuperclass();
    }

    /**
     * Reads the name member (defaults included), lowercases it and adds it at the front of the
     * list; a null or empty name adds nothing.
     */
    private void getTableAnnotation( LinkedList<String> tableNameAnnotationList, IAnnotationBinding classAnnotation) {
        String tableName = null;
        IMemberValuePairBinding memberValuePairBinding[] = classAnnotation.getAllMemberValuePairs();
        for (IMemberValuePairBinding iMemberValuePairBinding : memberValuePairBinding) {
            String pairType = iMemberValuePairBinding.getName();
            if ("name".equals(pairType)) {
                tableName = (String) iMemberValuePairBinding.getValue();
            }
        }
        if ((tableName != null) && (tableName.length() > 0)) {
            tableNameAnnotationList.addFirst(tableName.toLowerCase());
        }
    }

    /**
     * True only when the parameter count equals parametersAllowed exactly.
     */
    private boolean applyParameterRule(IMethodBinding methodBinding, int parametersAllowed) {

        if (methodBinding.getParameterTypes().length == parametersAllowed) {
            return true;
        }
        return false;
    }

    private static String getSignature(IBinding binding) {
        // get/set method signature not in jdt "foo(java.lang.Object)"
        StringBuilder builder = new StringBuilder();
        String name = binding.getName();
        builder.append(name);
        // Keys: plain "get" or "set" for the generic methods; setters as name plus erased
        // parameter types, for example "setItems(java.util.List)"; getters and is-methods as name
        // plus erased return type, for example "getItems(java.util.List)" for List<Item>. A setter
        // whose parameter type differs from its getter's return type therefore gets a key that
        // does not pair with the getter.
        if (("set".equals(name) || ("get".equals(name)))) {
            // the generic set and get methods are keyed by their plain name
        } else if (name.startsWith("set")) {
            builder.append("(");
            final ITypeBinding parameters[] = ((IMethodBinding) binding).getParameterTypes();
            for (int i = 0; i < parameters.length; i++) {
                if (i > 0) {
                    builder.append(',');
                }
                final ITypeBinding paramType = parameters[i].getErasure();
                builder.append(paramType.getQualifiedName());
            }
            builder.append(')');
        } else if (name.startsWith("get") || name.startsWith("is")) {
            builder.append("(");
            final ITypeBinding returnType = ((IMethodBinding) binding).getReturnType();
            final ITypeBinding paramType = returnType.getErasure();
            builder.append(paramType.getQualifiedName());
           builder.append(")");
        }

        return builder.toString();
    }

    /**
     * For a simple data type like int, float etc.
     * 
     * @param type
     * @param typeInfo
     */
    void setTypeInfoForPrimitive(Type type, TypeInfo typeInfo) {
        // Primitives are flagged both primitive and primitive-or-wrapper. The qualified name is
        // the keyword itself, for example "int", and the Java type is looked up without an AST or
        // binding.
        typeInfo.setPrimitiveOrWrapper(true);
        typeInfo.setPrimitive(true);

        ITypeBinding binding = type.resolveBinding();
        typeInfo.setTypeName(binding.getName());
        String qualifiedName = binding.getQualifiedName();
        typeInfo.setQualifiedName(qualifiedName);
        typeInfo.setJavaType(TypeHelper.getJavaType(qualifiedName, null, null, bindingsMap_));
    }

    void addImportStatement(String packageName, String binaryName) {

        // Skips the default package, null names and anything starting with "java.lang", which also
        // covers subpackages such as java.lang.reflect. For example java.util.List is imported
        // while java.lang.String is not.
        if (!"".equals(packageName) && (binaryName != null) && !binaryName.startsWith("java.lang")) {
            classInfo_.addImportDeclaration(binaryName);
        }
        return;
    }

    /**
     * Reads the holdability, concurrency, type, cursorName and allowStaticRowsetCursors members of a Cursor annotation into the method info.
     * 
     * @param allMemberValuePairBindings
     * @param methodInfo
     */
    private void processCursorAnnotation(IMemberValuePairBinding[] allMemberValuePairBindings, MethodInfo methodInfo) {

        for (IMemberValuePairBinding iMemberValuePairBinding : allMemberValuePairBindings) {

            String pairType = iMemberValuePairBinding.getName();

            if ("holdability".equals(pairType)) {
                // Holdability, concurrency and type are int constants unboxed from the annotation;
                // an empty cursorName is ignored.
                int valueInt = (Integer) iMemberValuePairBinding.getValue();
                methodInfo.setCursorHoldability(valueInt);
            } else if ("concurrency".equals(pairType)) {
                int valueInt = (Integer) iMemberValuePairBinding.getValue();
                methodInfo.setCursorConcurrency(valueInt);
            } else if ("type".equals(pairType)) {
                int valueInt = (Integer) iMemberValuePairBinding.getValue();
                methodInfo.setCursorType(valueInt);
            } else if ("cursorName".equals(pairType)) {
                String cursorName = (String) iMemberValuePairBinding.getValue();
                if ((cursorName != null) && (cursorName.length() > 0)) {
                    methodInfo.setCursorName(cursorName);
                }
            } else if ("allowStaticRowsetCursors".equals(pairType)) {
                boolean valueBoolean = (Boolean) iMemberValuePairBinding.getValue();
                methodInfo.setAllowStaticRowsetCursors(valueBoolean);
            }
        }
    }

    private List<JoinColumnValues> getJoinColumnAnnotations(IBinding methodBinding) {
        ArrayList<JoinColumnValues> joinColumnValuesList = new ArrayList<>();

        String columnPrefix = "";
        IAnnotationBinding methodAnnotationArray[] = methodBinding.getAnnotations();
        for (IAnnotationBinding methodAnnotation : methodAnnotationArray) {
            JoinColumnValues currJoinColumnValues = null;
            String qualifiedName = methodAnnotation.getAnnotationType().getQualifiedName();
            if ("com.ibm.pdq.annotation.JoinPoint".equals(qualifiedName)) {
                IMemberValuePairBinding memberValuePairBindingArray[] = methodAnnotation.getDeclaredMemberValuePairs();
                if (memberValuePairBindingArray.length == 0) {
                    joinColumnValuesList.add(new JoinColumnValues("*", "*", null, "", false));
                } else {
                    // Can have multiple entries of JoinPoint and one entry for columnPrefix
                    for (IMemberValuePairBinding iMemberValuePairBinding : memberValuePairBindingArray) {
                        // A single nested annotation gives one entry, and an array value (compound
                        // key) gives one entry per element.
                        Object valuePairBinding = iMemberValuePairBinding.getValue();
                        if (valuePairBinding instanceof IAnnotationBinding) {
                            // single key
                            currJoinColumnValues = getJoinColumnAnnotation((IAnnotationBinding) valuePairBinding, columnPrefix);
                            if (currJoinColumnValues != null) {
                                joinColumnValuesList.add(currJoinColumnValues);
                            }
                        } else {
                            String bindingName = iMemberValuePairBinding.getName();
                            if ("columnPrefix".equals(bindingName)) {
                                // columnPrefix
                                columnPrefix = (String) valuePairBinding;
                                // When columnPrefix is the only member, a "*" entry is still made,
                                // flagged as using the default property name.
                                if (memberValuePairBindingArray.length == 1) {
                                    joinColumnValuesList.add(new JoinColumnValues("*", "*", null, columnPrefix, true));
                                }
                            } else {
                                // compound key
                                Object[] valuePairBindindingArray = (Object[]) valuePairBinding;
                                for (Object singleValuePairBinding : valuePairBindindingArray) {
                                    currJoinColumnValues = getJoinColumnAnnotation((IAnnotationBinding) singleValuePairBinding, columnPrefix);
                                    if (currJoinColumnValues != null) {
                                        joinColumnValuesList.add(currJoinColumnValues);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The prefix may appear after the columns, so entries made earlier captured an empty
        // prefix. Stamping it here gives every entry the final non-empty prefix.
        if (columnPrefix.equals("") == false) {
            for (JoinColumnValues joinColValue : joinColumnValuesList) {
                joinColValue.joinColumnColumnPrefix = columnPrefix;
            }
        }

        return joinColumnValuesList;
    }

    /**
     * The name member gives the column and, by default, the property name. An explicit
     * propertyName other than "*" replaces it and clears the default flag, for example
     * name="DEPTNO" with propertyName="deptId". A default table is dropped, and a missing name
     * yields null.
     */
    private JoinColumnValues getJoinColumnAnnotation(IAnnotationBinding methodAnnotation, String columnPrefix) {

        String columnName = null;
        String propertyName = null;
        String tableName = null;
        boolean joinColumnPropertyNameFromDefault = true;
        IMemberValuePairBinding memberValuePairBinding[] = methodAnnotation.getAllMemberValuePairs();
        for (IMemberValuePairBinding iMemberValuePairBinding : memberValuePairBinding) {
            String pairType = iMemberValuePairBinding.getName();
            if ("name".equals(pairType)) {
                columnName = (String) iMemberValuePairBinding.getValue();
                propertyName = columnName;
            } else if ("propertyName".equals(pairType)) {
                propertyName = (String) iMemberValuePairBinding.getValue();
                if ((iMemberValuePairBinding.isDefault()) || ("*".equals(propertyName))) {
                    propertyName = columnName;
                } else {
                    joinColumnPropertyNameFromDefault = false; // User provided name
                }
            } else if ("table".equals(pairType)) {
                tableName = (String) iMemberValuePairBinding.getValue();
                if ((iMemberValuePairBinding.isDefault()) || ("*".equals(propertyName))) {
                    tableName = null;
                }
            }
        }
        if (columnName != null) {
            return new JoinColumnValues(columnName, propertyName, tableName, columnPrefix, joinColumnPropertyNameFromDefault);
        }

        return null;
    }

    /**
     * Generate a temporary column/property name by concatenating * with uniqueId. Example: *1, *2, *3, ..
     * 
     * @return uniqueID
     */
    private String generateUniqueId() {
        // Post-increment: the first call returns "*1" and leaves the counter at 2, so names stay
        // unique for the life of this processor.
        String uniqueId = "*" + uniqueId_++;
        return uniqueId;
    }

    /**
     * Process nested beans for JoinPoint('*') annotation. Need to replace the property if it is 1:1 or multiple properties in case of List
     * 
     * @param methodInfo
     */

    public void processNestedBeanForJoinPointInfo(MethodInfo methodInfo) {
        try {
            // Each entry maps a temporary name such as "*1" to the bean that owns it.
            Set<Map.Entry<String, String>> setOfPropertiesToBeUpdatedFromNestedBeanIds = listOfPropertiesToBeUpdatedFromNestedBeanIds_.entrySet();
            for (Map.Entry<String, String> propertyNameNeedingUpdate : setOfPropertiesToBeUpdatedFromNestedBeanIds) {
                // get parentBean
                String parentBeanName = propertyNameNeedingUpdate.getValue();
                String propertyName = propertyNameNeedingUpdate.getKey();

                // The owning bean is looked for among nested beans, then output beans; finding
                // neither raises error 11190, and a missing temporary property raises 11191.
                BeanInformation parentBean = methodInfo.getNestedBeansInfoMap().get(parentBeanName);
                if (parentBean == null) {
                    parentBean = methodInfo.getOutputBeanInfoMap().get(parentBeanName);
                    if (parentBean == null) {
                        throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                                Messages.getText("ERR_RESULTHANDLER_LOGIC_ERR"), null, 11190, null, methodInfo);
                    }
                }

                BeanPropertyInformation propertyNeedingUpdate = parentBean.getBasePropertyUsingCaseInSensitiveName(propertyName);
                if (propertyNeedingUpdate == null) {
                    throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                            Messages.getText("ERR_RESULTHANDLER_LOGIC_ERR"), null, 11191, null, methodInfo);
                }
                // The property after the temporary one in its ring is the raw property created for
                // the same field or accessor, whose join point name is used below.
                BeanPropertyInformation beanPropToBeOverriddenByIds = propertyNeedingUpdate.getNextJoinPointPropInfo();
                String propertyNameToBeOverriddenByIds = beanPropToBeOverriddenByIds.getJoinPointPropertyName();

                // remove the '*' property
                parentBean.getBeanPropertyMap().remove(propertyName);

                TypeInfo nestedBeanTypeInfo = propertyNeedingUpdate.getPropertyTypeInfo();
                // For a List property the element type names the nested bean.
                if (nestedBeanTypeInfo.getJavaType() == JavaType.LIST) {
                    nestedBeanTypeInfo = nestedBeanTypeInfo.getBaseType();
                }
                String nestedBeanName = nestedBeanTypeInfo.getQualifiedName();
                BeanInformation nestedBean = methodInfo.getNestedBeansInfoMap().get(nestedBeanName);

                if (nestedBean == null) {
                    nestedBean = methodInfo.getOutputBeanInfoMap().get(nestedBeanName);
                }
                List<String> nestedBeanIds = nestedBean.getIdKeys();
                List<String> nestedBeanIdsTable = nestedBean.getIdKeysTable();
                // number of Ids for nested bean is the number of columns
                int numberOfNestedBeanIds = nestedBeanIds.size();
                // A nested bean without @Id columns cannot supply join columns, so a warning is
                // issued and the property is dropped.
                if (numberOfNestedBeanIds == 0) {

                    WarningFactory.createPureQueryWarningForGeneratorOnly(Messages.getText("WARN_JOINCOL_DEFAULT_ERR", parentBean
                                    .getFullyQualifiedName(), propertyNameToBeOverriddenByIds, nestedBean.getFullyQualifiedName(),
                                    Messages.getText("WARN_BEAN_PROP_IGN")), 11192,
                            classInfo_.getGeneratorImpl(), null, methodInfo, getClass(), "generateResultHandler (MethodInfo, TypeInfo)");
                    // remove the property for JoinPoint
                    parentBean.getBeanPropertyMap().remove(propertyNameToBeOverriddenByIds);
                    continue;
                }
                BeanPropertyInformation firstJoinColumnBeanProperty = null;
                BeanPropertyInformation prevJoinColumnBeanProperty = null;
                // create the properties for the ids for nested bean
                for (int i = 0; i < numberOfNestedBeanIds; i++) {
                    String id = nestedBeanIds.get(i);
                    String idLC = (id != null) ? id.toLowerCase() : null;
                    String idTableLC = nestedBeanIdsTable.get(i);
                    if (idTableLC != null) {
                        idTableLC = idTableLC.toLowerCase();
                    }
                    BeanPropertyInformation joinColPropInfo = new BeanPropertyInformation(id);
                    joinColPropInfo.setDerivedProperty(true);
                    joinColPropInfo.setField(beanPropToBeOverriddenByIds.getField());
                    joinColPropInfo.setJoinPointProperty(true);
                    joinColPropInfo.setJoinPointPropertyName(idLC, true);
                    joinColPropInfo.setMapKey(idLC);
                    joinColPropInfo.setNextBeanPropInfo(null);
                    joinColPropInfo.setNextJoinPointPropInfo(beanPropToBeOverriddenByIds);
                    joinColPropInfo.setOverriddenProperty(false);
                    joinColPropInfo.setPropertyTypeInfo(beanPropToBeOverriddenByIds.getPropertyTypeInfo());
                    joinColPropInfo.setReadMethod(beanPropToBeOverriddenByIds.getReadMethod());
                    joinColPropInfo.setTableName(idTableLC);
                    joinColPropInfo.setWriteMethod(beanPropToBeOverriddenByIds.getWriteMethod());
                    parentBean.addBeanPropertyMap(idLC, joinColPropInfo);
                    // The same ring is built as during extraction. With ids EMPNO and DEPTNO the
                    // final ring is empno→deptno→raw→empno after the two links below.
                    if (firstJoinColumnBeanProperty == null) {
                        // First time here
                        firstJoinColumnBeanProperty = joinColPropInfo;
                        prevJoinColumnBeanProperty = joinColPropInfo;
                        joinColPropInfo.setNextJoinPointPropInfo(joinColPropInfo);
                    } else {
                        joinColPropInfo.setNextJoinPointPropInfo(prevJoinColumnBeanProperty.getNextJoinPointPropInfo());
                        prevJoinColumnBeanProperty.setNextJoinPointPropInfo(joinColPropInfo);
                        prevJoinColumnBeanProperty = joinColPropInfo;
                    }
                }
                beanPropToBeOverriddenByIds.setNextJoinPointPropInfo(firstJoinColumnBeanProperty);
                prevJoinColumnBeanProperty.setNextJoinPointPropInfo(beanPropToBeOverriddenByIds);
            }

        } finally {
            // Clearing in finally empties the map even when an error is thrown, so the next method
            // starts with no leftover entries.
            listOfPropertiesToBeUpdatedFromNestedBeanIds_.clear();
        }
    }

    /**
     * Formats an array for trace output: either the elements concatenated, or as a comma separated list in braces. An empty or null array gives
     * "null".
     * 
     * @param fullLines
     * @param arrayToPrint
     */
    private String printArray(boolean fullLines, Object[] arrayToPrint) {
        StringBuilder sb = new StringBuilder();
        if (arrayToPrint == null || arrayToPrint.length == 0)
        {
            sb.append("null");
        }
        else
        {
            // With fullLines the elements are concatenated with no separator; otherwise they are
            // listed as "{a, b}".
            if (fullLines)
            {
                for (int index = 0; index < arrayToPrint.length; index++)
                {
                    sb.append(arrayToPrint[index]);
                }
            }
            else
            {
                sb.append('{');
                boolean addComma1st = false;
                for (int index = 0; index < arrayToPrint.length; index++)
                {
                    if (addComma1st)
                    {
                        sb.append(", ");
                    }
                    else
                    {
                        addComma1st = true;
                    }
                    sb.append(arrayToPrint[index]);
                }
                sb.append('}');
            }
        }
        return sb.toString();
    }

}
