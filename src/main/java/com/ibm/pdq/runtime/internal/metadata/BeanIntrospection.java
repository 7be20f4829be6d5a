package com.ibm.pdq.runtime.internal.metadata;

import com.ibm.pdq.annotation.Column;
import com.ibm.pdq.annotation.Format;
import com.ibm.pdq.annotation.GeneratedKey;
import com.ibm.pdq.annotation.Id;
import com.ibm.pdq.annotation.JoinColumn;
import com.ibm.pdq.annotation.JoinPoint;
import com.ibm.pdq.annotation.Required;
import com.ibm.pdq.runtime.exception.DataSQLException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.JavaType;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class determines what is a valid bean property through bean introspection of the accessor
 * methods and public fields of a bean, either with the base rules or with the old MDM rules.
 * 
 */
public class BeanIntrospection {
    /**
     * Messages are appended and not cleared anywhere in this class. An instance keeps earlier
     * errors, which affect later introspections on it.
     */
    private StringBuffer errorBuffer_; // For bean introspection. An error will have an exception
                                        // thrown;
    private boolean allowPublicFieldWithGetterSetter_ = true;
    /**
     * Both options start true, and the data properties can only set them to true. Only the
     * arguments of getBeanInformation can turn them off.
     */
    private boolean ignoreOrphanGetterSetter_ = true;
    private boolean allowBeanRulesForMDM_ = false; // Determine if we
                                                    // should use old MDM
                                                    // rules.

    /**
     * Enum used to identify what methods have been matched in order to not check for the same
     * methods again.
     */
    private enum AccessorType {
        GET, SET, IS
    };

    /**
     * Creates the introspector and reads the introspection options from the data properties.
     */
    public BeanIntrospection() {
        errorBuffer_ = new StringBuffer();
        getPropertiesForBeanIntrospection();

    }

    public BeanInformation getBeanInstrospectionInformation(Class<?> beanClass) throws DataSQLException {
        return chooseAndExecuteAlgorithmForBeanIntrospection(beanClass);
    }

    public Map<String, BeanPropertyInformation> getBeanInformation(Class<?> beanClass, OutputStreamWriter writer,
            boolean allowPublicFieldWithGetterSetter, boolean ignoreOrphanGetterSetter, boolean oldMDMRules)
            throws DataSQLException {
        BeanInformation beanInfo = null;
        // Choosing the old MDM rules sets allowBeanRulesForMDM_ permanently, so later calls on
        // this instance also use MDM rules.
        if (oldMDMRules) {
            allowBeanRulesForMDM_ = true;
            beanInfo = getBeanIntrospectionInformationForMDM(beanClass);
            if (beanInfo.getBeanPropertyMap() != null) {
                System.out.println("Bean Introspection successful for " + beanClass.getName());
            }
            else {
                System.out.println("Bean Introspection failed for " + beanClass.getName());
            }
        }
        else {

            // These options overwrite the instance fields and stay in effect for later calls.
            allowPublicFieldWithGetterSetter_ = allowPublicFieldWithGetterSetter;
            ignoreOrphanGetterSetter_ = ignoreOrphanGetterSetter;
            beanInfo = getBeanIntrospectionInformationUsingBaseRules(beanClass);

            // On errors the report goes to writer and null is returned instead of the map. An
            // IOException also gives null.
            if (errorBuffer_.length() > 0) {
                try {
                    writer.write("\n" + "ERRORS found during Bean Introspection in BEAN " + beanClass + "\n"
                            + errorBuffer_.toString());
                    writer.flush();
                    return null;
                } catch (IOException e) {
                    System.out.println("Encountered an IO exception");
                    return null;
                }
            }
        }
        if (beanInfo != null) {
            return beanInfo.getBeanPropertyMap();
        }
        return null;
    }

    /**
     * Reads the bean introspection options from the data properties.
     */
    private void getPropertiesForBeanIntrospection() {
        String propertyAllowPublicFieldWithGetterSetter = DataProperties
                .getProperty("pdq.allowGetterSetterMethodWithPublicField");
        String propertyIgnoreOrphanGetterSetter = DataProperties
                .getProperty("pdq.ignoreOrphanGetterSetterMethods");
        String allowBeanRulesForMDM = DataProperties.getProperty("pdq.allowMDMBeanRules");
        // Any value other than "true", ignoring case, including an absent property, leaves the
        // current setting unchanged.
        if ("true".equalsIgnoreCase(allowBeanRulesForMDM)) {
            allowBeanRulesForMDM_ = true;
        }

        if ("true".equalsIgnoreCase(propertyAllowPublicFieldWithGetterSetter)) {
            allowPublicFieldWithGetterSetter_ = true;
        }
        if ("true".equalsIgnoreCase(propertyIgnoreOrphanGetterSetter)) {
            ignoreOrphanGetterSetter_ = true;
        }
    }

    /**
     * Get the column names for generated keys from bean class. The return values may be null.
     * 
     * @param beanClass
     * @return String[] The auto-generated key column names, may be null.
     * @throws DataSQLException
     */
    public String[] getBeanInformationForGeneratedKeys(Class<?> beanClass) throws DataSQLException {
        BeanInformation beanInfo = chooseAndExecuteAlgorithmForBeanIntrospection(beanClass);
        return beanInfo.getAutoGenColumnNames();
    }

    /*
     * Before details of determine the bean information, the processing must determine which
     * algorithm to use.
     */
    private BeanInformation chooseAndExecuteAlgorithmForBeanIntrospection(Class<?> beanClass) throws DataSQLException {
        BeanInformation beanInformation = null;
        if (allowBeanRulesForMDM_) {
            beanInformation = getBeanIntrospectionInformationForMDM(beanClass);
        }
        else {
            beanInformation = getBeanIntrospectionInformationUsingBaseRules(beanClass);
        }

        // Look up the generic set(String, String, int, Object) method of the bean.
        beanInformation.setGenericSetWithParamsMethod(getGenericSetWithParamsMethod(beanClass));

        // Look up the generic set(String, Object) method of the bean.
        beanInformation.setGenericSetMethod(getGenericSetMethod(beanClass));

        // Added the entry into the BeanInfoMap.
        BeanInformationCache.addBeanToBeanMap(beanClass, beanInformation);
        return beanInformation;
    }

    /*
     * Perform the bean introspection using the base rules. Properties are defined by the accessor
     * methods first and then by the public non-static fields. Any errors found are reported with
     * an exception.
     * 
     * @param beanClass, the bean we are trying to get the BeanInformation for.
     */
    private BeanInformation getBeanIntrospectionInformationUsingBaseRules(Class<?> beanClass) throws DataSQLException {

        Map<String, BeanPropertyInformation> beanPropertyMap = new HashMap<String, BeanPropertyInformation>();
        HashSet<String> columnNames = new HashSet<String>();
        BeanInformation beanInfo = new BeanInformation(beanPropertyMap);
        // The methods are processed first; the fields then only add to or extend
        // the properties already found.

        boolean nestedBean = retriveMethodInfoUsingPropertyIntrospector(beanClass, beanPropertyMap, columnNames,
                beanInfo);

        // Fields are read after methods on purpose: the field pass looks up properties already
        // created from accessors.
        nestedBean |= retrieveFieldInfoUsingPropertyIntrospector(beanClass, beanPropertyMap, columnNames, beanInfo);

        // At this point, if bean process has found errors, process.
        if (errorBuffer_.length() > 0) {
            throw ExceptionFactory
                    .createDataSQLExceptionForRuntimeOnly(
                            Messages.getText("ERR_BEAN_INTRO", beanClass) + "\n" + errorBuffer_.toString(),
                            null, 10092);
        }
        // Generated-key names come from a set, so duplicates collapse and the array order is not
        // defined. Left null when there are none.
        if (columnNames.size() > 0) {
            beanInfo.setAutoGenColumnNames(columnNames.toArray(new String[columnNames.size()]));
        }
        beanInfo.setNestedBean(nestedBean);
        beanInfo.setBeanClass(beanClass);

        List<BeanPropertyInformation> idKeys = findIdKeysForBean(beanInfo);
        beanInfo.setIdKeys(idKeys);
        // Runs last, after column and table names from annotations are final.
        beanInfo.mapPropertiesByTableColumnName();

        return beanInfo;
    }

    private List<BeanPropertyInformation> findIdKeysForBean(BeanInformation beanInfo) {

        ArrayList<BeanPropertyInformation> keyFieldList = new ArrayList<BeanPropertyInformation>();

        Map<String, BeanPropertyInformation> props = beanInfo.getBeanPropertyMap();
        Iterator<BeanPropertyInformation> iter = props.values().iterator();
        while (iter.hasNext()) {
            BeanPropertyInformation bp = iter.next();
            // Order of the key list follows HashMap iteration and is not defined.
            if (bp.isIdProperty())
                keyFieldList.add(bp);
        }

        return keyFieldList;

    }

    /**
     * Finds the property whose field name or read method derived property name matches the given
     * name exactly.
     * 
     * @param beanInfo
     * @param propertyName
     */
    public static BeanPropertyInformation getPropertyUsingCaseSensitiveName(Map<String, BeanPropertyInformation> beanInfo,
            String propertyName) {
        // Attempt to find a property matching the desired name
        BeanPropertyInformation beanPropertyInformation = getPropertyUsingCaseInSensitiveName(
                propertyName.toLowerCase(), null, beanInfo);
        Field field = null;
        Method method = null;
        if (beanPropertyInformation != null) {
            // Check for a field derived property name equal to the expected name
            if ((field = beanPropertyInformation.getFieldFromIntrospector()) != null && field.getName().equals((propertyName))) {
                return beanPropertyInformation;
            }

            // Check for a method derived property name equal to the expected name
            if ((method = beanPropertyInformation.getReadMethod()) != null && beanPropertyInformation
                    .getDerivedPropertyNameFromMethod(method.getName()).equals(propertyName)) {
                return beanPropertyInformation;
            }
        }
        return null;
    }

    private boolean retrieveFieldInfoUsingPropertyIntrospector(Class<?> beanClass,
            Map<String, BeanPropertyInformation> beanPropMap, HashSet<String> columnNames, BeanInformation beanInfo)
            throws DataSQLException {

        boolean nestedBean = false;

        PropertyIntrospector propertyIntrospector = new PropertyIntrospector();
        List<Field> fieldsArray = propertyIntrospector.getFields(beanClass);
        String defaultTableName = propertyIntrospector.getTableAnnotation(beanClass);

        // Get the column override annotations for the class.
        Map<String, String> columnOverrideMap = propertyIntrospector.getColumnOverideAnnotations(beanClass);
        for (Field field : fieldsArray) {
            boolean hasGenKey = false;
            BeanPropertyInformation beanInfoForField = null;
            String fieldName = field.getName();
            String fieldNameLowerCase = fieldName.toLowerCase();
            // Only public non-static fields are considered.
            if (Modifier.isPublic(field.getModifiers()) && !Modifier.isStatic(field.getModifiers())) {
                // Check to see if the field already exists in the beanPropertyMap
                BeanPropertyInformation beanInfoAlreadyExistsForField = getPropertyUsingCaseInSensitiveName(
                        fieldNameLowerCase, null, beanPropMap);
                if (beanInfoAlreadyExistsForField != null) {
                    // If we don't allow public field and accessors, the report ann error and
                    // continue.
                    if (!allowPublicFieldWithGetterSetter_) {
                        errorBuffer_.append(Messages.getText("ERR_BEAN_FIELD", fieldName) + "\n");
                        continue;
                    }

                    beanInfoForField = beanInfoAlreadyExistsForField;
                    // Set the property from the introspector.
                    beanInfoForField.setFieldFromIntrospector(field);
                }
                else {
                    // Property does not already exist with a public field
                    // w/no accessor methods.
                    beanInfoForField = new BeanPropertyInformation(beanInfo);
                    beanInfoForField.setFieldFromIntrospector(field);
                    // Field-only properties are keyed by the lower-cased field name. The
                    // case-sensitive name is kept separately for exact matching.
                    addBeanPropertyMap(fieldNameLowerCase, beanInfoForField, beanPropMap);
                    beanInfoForField.setCaseSensitivePropertyName(fieldName);
                }

                // columnNames is always non-null on the shown paths, so this only gates on the
                // GeneratedKey annotation.
                if (columnNames != null) {
                    if (field.isAnnotationPresent(GeneratedKey.class)) {
                        hasGenKey = true;
                    }
                }

                if (field.isAnnotationPresent(Id.class)) {
                    beanInfoForField.setIdProperty(true);
                }
                if (field.isAnnotationPresent(Required.class)) {
                    beanInfoForField.setInputValueRequired(true);
                }
                String overrideAnnotName = checkAndSetColumnOverride(beanPropMap, columnOverrideMap, beanInfoForField,
                        fieldName);
                // A column override ends processing of the field, so its Column and JoinPoint
                // annotations are not read. Id and Required have already been applied above.
                if (overrideAnnotName != null) {
                    if (hasGenKey) {
                        addGeneratedKeyToColumnNames(columnNames, overrideAnnotName);
                    }
                    continue;
                }

                // For a public field, a Column and a JoinPoint annotation would be specified
                // directly on the field declaration.
                BeanPropertyInformation annotationOnField = propertyIntrospector.getColumnAnnotationFromField(field,
                        defaultTableName);
                BeanPropertyInformation[] joinColInfo = propertyIntrospector.getJoinPointAnnotationsFromField(field,
                        defaultTableName);
                beanInfoForField.columnPrefix_ = propertyIntrospector.getJoinPointColumnPrefix(field);

                // A join point wins over a Column annotation on the same field, with only a
                // warning logged. The generated key is then recorded under the field name.
                if (joinColInfo != null) {
                    if (annotationOnField != null) {
                        WarningFactory.createPureQueryWarningForRuntimeLogOnly(
                                Messages.getText("WARN_JOINCOL_AND_COL", fieldName, beanClass.getCanonicalName()),
                                11225, getClass(), "mapResultSetToBean (ResultSet resultSet)");
                    }
                    beanInfoForField.setJoinPointColumns(joinColInfo);
                    beanInfoForField.setHasJoinPoint(true);
                    nestedBean = true;
                }
                else if (annotationOnField != null && beanInfoForField != null) {
                    beanInfoForField.setPropertyDerivedFromAnnotation(true);
                    beanInfoForField.setColumnName(annotationOnField.getColumnName());
                    beanInfoForField.setTableName(annotationOnField.getTableName());
                    addBeanPropertyMap(annotationOnField.getColumnName(), beanInfoForField, beanPropMap);
                    if (hasGenKey) {
                        addGeneratedKeyToColumnNames(columnNames, annotationOnField.getColumnName());
                    }
                    continue;
                }
                if (hasGenKey) {
                    addGeneratedKeyToColumnNames(columnNames, fieldName);
                }
            }
        }
        return nestedBean;
    }

    private void addGeneratedKeyToColumnNames(HashSet<String> columnNames, String fieldName) {
        columnNames.add(fieldName);
    }

    /*
     * Applies the join point, column, Id, Required and Format annotations found on a method to the
     * property. A warning is logged when both a join point and a column annotation are present.
     */
    private BeanPropertyInformation addAnnotationIfExistsOnMethod(Map<String, BeanPropertyInformation> beanInfo,
            PropertyIntrospector propertyIntrospector, Method method, BeanPropertyInformation property,
            String defaultTableName) throws DataSQLException {
        BeanPropertyInformation annotationOnMethod = null;
        if (null != property) {
            BeanPropertyInformation[] joinColAnnotationsOnMethod = getJoinPointAnnotationFromMethod(method,
                    propertyIntrospector, defaultTableName);
            String tempVal = propertyIntrospector.getJoinPointColumnPrefix(method);
            // A null prefix leaves any prefix set earlier in place, so a prefix from the getter
            // survives a setter without one.
            if (tempVal != null) {
                property.columnPrefix_ = tempVal;
            }
            annotationOnMethod = getColumnAnnotationFromMethod(property, method, propertyIntrospector, defaultTableName);

            // A join point takes precedence over Column. When both are present only a warning is
            // logged, and Id, Required and Format on this method are then not applied.
            if (null != joinColAnnotationsOnMethod) {
                if (null != annotationOnMethod) {
                    WarningFactory.createPureQueryWarningForRuntimeLogOnly(Messages.getText("WARN_JOINCOL_AND_COL",
                            method.getName(), method.getDeclaringClass().getCanonicalName()), 11226,
                            getClass(), "mapResultSetToBean (ResultSet resultSet)");
                }

                property.setJoinPointColumns(joinColAnnotationsOnMethod);
                property.setHasJoinPoint(true);
            }
            else {

                // If there is a column annotation, mark the bean property as derived by an
                // annotation.
                if (null != annotationOnMethod) {
                    property.setPropertyDerivedFromAnnotation(true);
                    property.setColumnName(annotationOnMethod.getColumnName());
                    property.setTableName(annotationOnMethod.getTableName());
                    // Adjust the bean property to also reflect it's matching column
                    // in the map
                    addBeanPropertyMap(annotationOnMethod.getColumnName(), // get col name
                            property, // Set the property
                            beanInfo // in beaninfo
                    );
                }
                if (method.isAnnotationPresent(Id.class)) {
                    property.setIdProperty(true);
                }
                if (method.isAnnotationPresent(Required.class)) {
                    property.setInputValueRequired(true);
                }
                if (method.isAnnotationPresent(Format.class)) {
                    Format formatAnnotationFromMethod = method.getAnnotation(Format.class);
                    property.setFormatterClassQualifiedName(formatAnnotationFromMethod.formatterClass().getName());
                    property.setFormatterClassName(formatAnnotationFromMethod.formatterClass().getSimpleName());
                    property.setFormattingOptions(formatAnnotationFromMethod.formattingOptions());
                }
            }
        }
        return annotationOnMethod;
    }

    private String checkAndSetColumnOverride(Map<String, BeanPropertyInformation> beanInfo,
            Map<String, String> columnOverrideMap, BeanPropertyInformation beanInfoForField, String fieldName) {
        if (columnOverrideMap != null) {
            String columnOverrideAnnotOnField = columnOverrideMap.get(fieldName);
            if (columnOverrideAnnotOnField != null && beanInfoForField != null) {
                // The override column is stored lower-cased, both as the map key and as the
                // returned generated-key name.
                String overrideName = columnOverrideAnnotOnField.toLowerCase();
                beanInfoForField.setPropertyDerivedFromAnnotation(true);
                addBeanPropertyMap(overrideName, beanInfoForField, beanInfo);
                return overrideName;
            }
        }
        return null;
    }

    private void setValuesInMethodInstance(MethodsForProperty methodInstance, AccessorType accessorType,
            String propertyDerivedFromMethod, Method method) {
        methodInstance.method = method;
        methodInstance.currentAccessorMethod = accessorType;
        switch (accessorType) {
        case SET:
            methodInstance.getMethod = getMatchingAccessorMethod(propertyDerivedFromMethod, "get");
            methodInstance.isMethod = getMatchingAccessorMethod(propertyDerivedFromMethod, "is");
            methodInstance.setMethod = method.getName();
            break;
        case GET:
            methodInstance.setMethod = getMatchingAccessorMethod(propertyDerivedFromMethod, "set");
            methodInstance.isMethod = getMatchingAccessorMethod(propertyDerivedFromMethod, "is");
            methodInstance.method = method;
            methodInstance.getMethod = method.getName();
            break;
        case IS:
            methodInstance.setMethod = getMatchingAccessorMethod(propertyDerivedFromMethod, "set");
            methodInstance.getMethod = getMatchingAccessorMethod(propertyDerivedFromMethod, "get");
            methodInstance.isMethod = method.getName();
            break;
        }
    }

    class MethodsForProperty {
        private AccessorType currentAccessorMethod;
        private Method method;
        private String getMethod;
        private String setMethod;
        private String isMethod;
        private Method matchedGetter;
        private Method matchedSetter;
        private Method matchedIs;
        private boolean duplicateMethodFound;
        private boolean getAndIsMethodExist;
        private boolean methodNameHasMatched;
    }

    /*
     * This will retrieve the method information for the bean passed in. For each get, set or is
     * method the matching accessor methods of the same property are looked up. Properties already
     * found or already rejected are not checked again. If there is a get and an is method for the
     * same property, or an integrity check fails, an error is reported.
     */
    private boolean retriveMethodInfoUsingPropertyIntrospector(Class<?> beanClass,
            Map<String, BeanPropertyInformation> beanPropMap, HashSet<String> agkColumnNames, BeanInformation beanInfo)
            throws DataSQLException {

        boolean nestedBean = false;
        PropertyIntrospector propertyIntrospector = new PropertyIntrospector();
        List<Method> methodsArray = propertyIntrospector.getMethods(beanClass);
        Map<String, String> rejectedMethodList = new HashMap<String, String>();
        // Check for a table annotation at the class level. If the table annotation
        // is found, this will be used when the property does not have a table name
        // annotation specified.
        String defaultTableName = propertyIntrospector.getTableAnnotation(beanClass);
        // Get the column override annotations for the class.
        Map<String, String> columnOverrideMap = propertyIntrospector.getColumnOverideAnnotations(beanClass);
        for (int index = 0; index < methodsArray.size(); index++) {
            Method method = methodsArray.get(index);

            String methodName = method.getName();

            // A fresh property object is created for every method, even for names that are
            // skipped. Only accepted ones reach the map.
            BeanPropertyInformation beanProperty = new BeanPropertyInformation(beanInfo);
            String propertyDerivedFromMethod = beanProperty.getDerivedPropertyNameFromMethod(methodName);
            if (propertyDerivedFromMethod == null) {
                // Not a get, set or is method, skip
                continue;
            }
            // Make sure the bean property info does not exist.
            String propertyDerivedFromMethodLowerCase = propertyDerivedFromMethod.toLowerCase();

            // If the bean property info already exist or the method has already
            // been found to be a problem, skip
            if (getPropertyUsingCaseInSensitiveName(propertyDerivedFromMethodLowerCase, null, beanPropMap) != null
                    || rejectedMethodList.get(propertyDerivedFromMethod) != null) {
                continue;
            }

            MethodsForProperty methodInstance = new MethodsForProperty();
            // Determine what type of method were are dealing with, and look
            // for the methods, and check access rules. If the integrity check
            // fails. Remember this method so we do not continue to do the integrity
            // check multiple times
            if (methodName.startsWith("set")) {
                setValuesInMethodInstance(methodInstance, AccessorType.SET, propertyDerivedFromMethod, method);
                if (checkAccessorMethodIntegrity(beanClass, index, methodsArray, methodInstance, beanProperty)) {
                    // The accessors passed the check, add the property.
                    addBeanPropertyMap(propertyDerivedFromMethodLowerCase, beanProperty, beanPropMap);
                    beanProperty.setCaseSensitivePropertyName(propertyDerivedFromMethod);
                    Method setterMethod = method;
                    Method getterMethod = beanProperty.getReadMethod();
                    processAnnotationsForGetterSetter(beanProperty, getterMethod, setterMethod, beanPropMap,
                            propertyDerivedFromMethod, agkColumnNames, propertyIntrospector, defaultTableName,
                            columnOverrideMap);
                }
                else {
                    errorBuffer_.append(Messages.getText("ERR_BEAN_ACC", methodName) + "\n");
                    rejectedMethodList.put(propertyDerivedFromMethod, methodName);
                }
            }
            else if (methodName.startsWith("get")) {
                setValuesInMethodInstance(methodInstance, AccessorType.GET, propertyDerivedFromMethod, method);
                if (checkAccessorMethodIntegrity(beanClass, index, methodsArray, methodInstance, beanProperty)) {
                    addBeanPropertyMap(propertyDerivedFromMethodLowerCase, beanProperty, beanPropMap);
                    beanProperty.setCaseSensitivePropertyName(propertyDerivedFromMethod);
                    Method setterMethod = beanProperty.getWriteMethod();
                    Method getterMethod = method;
                    processAnnotationsForGetterSetter(beanProperty, getterMethod, setterMethod, beanPropMap,
                            propertyDerivedFromMethod, agkColumnNames, propertyIntrospector, defaultTableName,
                            columnOverrideMap);
                }
                else {
                    errorBuffer_.append(Messages.getText("ERR_BEAN_ACC", methodName) + "\n");

                    rejectedMethodList.put(propertyDerivedFromMethod, methodName);
                }

            }
            else if (methodName.startsWith("is")) {
                setValuesInMethodInstance(methodInstance, AccessorType.IS, propertyDerivedFromMethod, method);
                if (checkAccessorMethodIntegrity(beanClass, index, methodsArray, methodInstance, beanProperty)) {
                    addBeanPropertyMap(propertyDerivedFromMethodLowerCase, beanProperty, beanPropMap);
                    beanProperty.setCaseSensitivePropertyName(propertyDerivedFromMethod);
                    Method setterMethod = beanProperty.getWriteMethod();
                    Method getterMethod = method;
                    processAnnotationsForGetterSetter(beanProperty, getterMethod, setterMethod, beanPropMap,
                            propertyDerivedFromMethod, agkColumnNames, propertyIntrospector, defaultTableName,
                            columnOverrideMap);
                }
                else {
                    errorBuffer_.append(Messages.getText("ERR_BEAN_ACC", methodName) + "\n");

                    rejectedMethodList.put(propertyDerivedFromMethod, methodName);
                }
            }
            else {
                continue;
            }
            // Any accepted property with a join point marks the whole bean as nested.
            if (beanProperty.getHasJoinPoint()) {
                nestedBean = true;
            }
        }
        return nestedBean;
    }

    /**
     * Process the annotations of the accessor methods and record the column name of the property
     * when it is annotated as a generated key.
     * 
     * @param beanProperty
     * @param getterMethod
     * @param setterMethod
     * @param beanPropMap
     * @param propertyDerivedFromMethod
     * @param columnNames
     * @param propertyIntrospector
     * @param defaultTableName
     * @param columnOverrideMap
     * @throws DataSQLException
     */
    private void processAnnotationsForGetterSetter(BeanPropertyInformation beanProperty, Method getterMethod,
            Method setterMethod, Map<String, BeanPropertyInformation> beanPropMap, String propertyDerivedFromMethod,
            HashSet<String> columnNames, PropertyIntrospector propertyIntrospector, String defaultTableName,
            Map<String, String> columnOverrideMap) throws DataSQLException {
        // The generated-key column is the override or annotated column when there is one, else the
        // property name as derived from the method name. GeneratedKey on either accessor counts.
        String agkColName = addAnnotations(beanPropMap, getterMethod, setterMethod, propertyIntrospector, columnOverrideMap,
                propertyDerivedFromMethod, beanProperty, defaultTableName);
        if (agkColName == null) {
            agkColName = propertyDerivedFromMethod;
        }
        if ((setterMethod != null && setterMethod.isAnnotationPresent(GeneratedKey.class))
                || (getterMethod != null && getterMethod.isAnnotationPresent(GeneratedKey.class))) {
            addGeneratedKeyToColumnNames(columnNames, agkColName);
        }
    }

    /**
     * Add the annotation data to beanPropMap
     * 
     * @param beanInfo
     * @param getterMethod
     * @param setterMethod
     * @param propertyIntrospector
     * @param columnOverrideMap
     * @param propertyDerivedFromMethod
     * @param beanProperty
     * @param defaultTableName
     * @return The column name that the annotation refers to
     * @throws DataSQLException
     */
    private String addAnnotations(Map<String, BeanPropertyInformation> beanInfo, Method getterMethod, Method setterMethod,
            PropertyIntrospector propertyIntrospector, Map<String, String> columnOverrideMap,
            String propertyDerivedFromMethod, BeanPropertyInformation beanProperty, String defaultTableName)
            throws DataSQLException {
        // A class-level column override for the property name takes precedence, and per-method
        // annotations are then not applied at all. This includes Id, Required and Format.
        String overrideAnnotName = checkAndSetColumnOverride(beanInfo, columnOverrideMap, beanProperty,
                propertyDerivedFromMethod);
        if (overrideAnnotName == null) {
            boolean annotationOnGetterMethodFound = false;
            boolean annotationOnSetterMethodFound = false;
            BeanPropertyInformation annotationOnGetterMethod = null;
            BeanPropertyInformation annotationOnSetterMethod = null;
            if (getterMethod != null) {
                annotationOnGetterMethod = addAnnotationIfExistsOnMethod(beanInfo, propertyIntrospector, getterMethod,
                        beanProperty, defaultTableName);
                annotationOnGetterMethodFound = (null != annotationOnGetterMethod);
            }
            if (setterMethod != null) {
                annotationOnSetterMethod = addAnnotationIfExistsOnMethod(beanInfo, propertyIntrospector, setterMethod,
                        beanProperty, defaultTableName);
                annotationOnSetterMethodFound = (null != annotationOnSetterMethod);
            }
            // When both getter and setter carry column information, the column and table must
            // agree or the property is rejected with ERR_PROP_CONF. The getter's column is
            // returned in preference to the setter's.
            if (annotationOnGetterMethodFound && annotationOnSetterMethodFound) {
                if (!annotationOnGetterMethod.equalsColumnTable(annotationOnSetterMethod)) {
                    throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(
                            Messages.getText("ERR_PROP_CONF", propertyDerivedFromMethod,
                                    Column.class.getCanonicalName(), annotationOnGetterMethod.getColumnName(),
                                    getterMethod.toGenericString(), annotationOnSetterMethod.getColumnName(),
                                    setterMethod.toGenericString()),
                            null, 10288);
                }
            }
            if (annotationOnGetterMethod != null) {
                return annotationOnGetterMethod.getColumnName();
            }
            if (annotationOnSetterMethod != null) {
                return annotationOnSetterMethod.getColumnName();
            }
        }
        return null;
    }

    /**
     * Check the integrity of the methods. Look for multiple get or set methods or a mixture of IS
     * and GET. If the accessors match, the read and write methods are set in the
     * BeanPropertyInformation. If a problem is found, it is reported in the error buffer.
     * 
     * @param beanClass
     * @param index
     * @param methodsArray
     * @param methodInstance
     * @param beanProperty
     * @return boolean, true if the checking of the methods has been done correctly. If false, the
     *         the accessor methods are not saved.
     */
    private boolean checkAccessorMethodIntegrity(Class<?> beanClass, int index, List<Method> methodsArray,
            MethodsForProperty methodInstance, BeanPropertyInformation beanProperty) {

        Method foundMatchingSetter = null;
        Method foundMatchingIs = null;
        Method foundMatchingGetter = null;
        switch (methodInstance.currentAccessorMethod) {
        case SET:
            // Look for the matching get and is methods, and for duplicate set methods.
            findMatchingMethods(index, methodsArray, beanClass, methodInstance);
            foundMatchingGetter = methodInstance.matchedGetter;
            foundMatchingIs = methodInstance.matchedIs;
            if (methodInstance.getAndIsMethodExist) {
                // Skip duplicate of get and is methods
                errorBuffer_.append(Messages.getText("ERR_BEAN_ISGET", beanClass.getName(),
                        methodsArray.get(index).getDeclaringClass().getName()) + "\n");
                break;
            }
            // multiple method exist with and without deriving packages. PDQ does
            // not know which one is correct. Goto error state.

            if (methodInstance.duplicateMethodFound) {
                // If the ignoreOrphanGetterSetter_ is true, then return true, we can "ignore
                // this
                // method.
                if (ignoreOrphanGetterSetter_) {
                    return true;
                }
                errorBuffer_.append(Messages.getText("ERR_BEAN_MULT_ACCES",
                        beanProperty.getDerivedPropertyNameFromMethod(methodInstance.getMethod), beanClass.getName())
                        + "\n");
                break;
                // Did we find a matching get method for the setMethod?
            }
            else if (foundMatchingGetter != null) {
                beanProperty.setWriteMethod(methodInstance.method);
                beanProperty.setReadMethod(foundMatchingGetter);

                return true;
            }
            else if (foundMatchingIs != null) {
                beanProperty.setWriteMethod(methodInstance.method);
                beanProperty.setReadMethod(foundMatchingIs);
                return true;
            }
            else if (ignoreOrphanGetterSetter_) {
                beanProperty.setWriteMethod(methodInstance.method);
                return true;
            }
            else {
                errorBuffer_.append(Messages.getText("ERR_BEAN_SET_NO_GET", beanClass.getName(),
                        methodInstance.setMethod, methodsArray.get(index).getDeclaringClass().getName()) + "\n");

                break;
            }
        case GET:
            // A get method without a matching set method is an error unless orphan accessors are
            // ignored.
            findMatchingMethods(index, methodsArray, beanClass, methodInstance);
            foundMatchingSetter = methodInstance.matchedSetter;
            foundMatchingIs = methodInstance.matchedIs;
            if (methodInstance.getAndIsMethodExist) {
                // Skip duplicate of get and is methods
                errorBuffer_.append(Messages.getText("ERR_BEAN_ISGET", beanClass.getName(),
                        beanProperty.getDerivedPropertyNameFromMethod(methodInstance.getMethod)) + "\n");

                break;
            }
            // multiple method exist with and without deriving packages. PDQ does
            // not know which one is correct. Goto error state.

            if (methodInstance.duplicateMethodFound) {
                // If the ignoreOrphanGetterSetter_ is true, then return true, we can "ignore
                // this
                // method.
                if (ignoreOrphanGetterSetter_) {
                    return true;
                }
                errorBuffer_.append(Messages.getText("ERR_BEAN_MULT_ACCES",
                        beanProperty.getDerivedPropertyNameFromMethod(methodInstance.getMethod), beanClass.getName())
                        + "\n");

                break;
                // Did we find a matching set method for the getMethod?
            }
            else if (foundMatchingSetter != null) {
                beanProperty.setReadMethod(methodInstance.method);
                beanProperty.setWriteMethod(foundMatchingSetter);
                return true;
            }
            else if (ignoreOrphanGetterSetter_) {
                beanProperty.setReadMethod(methodInstance.method);
                return true;
            }
            else {

                errorBuffer_.append(Messages.getText("ERR_BEAN_GETSET", beanClass.getName(), methodInstance.getMethod,
                        methodsArray.get(index).getDeclaringClass().getName()) + "\n");

                break;
            }
        case IS:
            findMatchingMethods(index, methodsArray, beanClass, methodInstance);
            foundMatchingGetter = methodInstance.matchedGetter;
            foundMatchingSetter = methodInstance.matchedSetter;
            if (methodInstance.getAndIsMethodExist) {
                // Skip duplicate of get and is methods
                errorBuffer_.append(Messages.getText("ERR_BEAN_ISGET", beanClass.getName(),
                        methodsArray.get(index).getDeclaringClass().getName()) + "\n");

                break;
            }
            // multiple method exist with and without deriving packages. PDQ does
            // not know which one is correct. Goto error state.

            if (methodInstance.duplicateMethodFound) {
                // If the ignoreOrphanGetterSetter_ is true, then return true, we can "ignore
                // this
                // method.
                if (ignoreOrphanGetterSetter_) {
                    return true;
                }
                errorBuffer_.append(Messages.getText("ERR_BEAN_MULT_ACCES",
                        beanProperty.getDerivedPropertyNameFromMethod(methodInstance.getMethod), beanClass.getName())
                        + "\n");

                break;
                // Did we find a matching set method for the isMethod?
            }
            else if (foundMatchingSetter != null) {
                beanProperty.setReadMethod(methodInstance.method);
                beanProperty.setWriteMethod(foundMatchingSetter);
                return true;
            }
            else if (ignoreOrphanGetterSetter_) {
                beanProperty.setReadMethod(methodInstance.method);
                return true;
            }
            else {
                errorBuffer_.append(Messages.getText("ERR_BEAN_GETSET", beanClass.getName(), methodInstance.isMethod,
                        methodsArray.get(index).getDeclaringClass().getName()) + "\n");

                break;
            }
        }
        return false;
    }

    private void findMatchingMethods(int index, List<Method> methodsArray, Class<?> beanClass,
            MethodsForProperty methodInstance) {
        // Now search for get, is and set methods to determine of the matching sets and gets.
        Type currentMethodType = null;
        Type methodLookUpType = null;
        switch (methodInstance.currentAccessorMethod) {
        case SET:
            currentMethodType = methodInstance.method.getParameterTypes()[0];
            break;

        case GET:
        case IS:
            currentMethodType = methodInstance.method.getReturnType();
            break;
        }

        // Only methods after the current index are searched, so a partner method that sorts
        // earlier is not seen from here. Outer-loop properties already added or rejected are
        // skipped, so a property is normally examined from its first accessor in list order.
        for (int searchLoop = index + 1; searchLoop < methodsArray.size(); searchLoop++) {
            Method methodLookUp = methodsArray.get(searchLoop);
            String methodLookUpName = methodLookUp.getName();

            // A second method with the get name counts as a duplicate when the current method is
            // itself a get, or when another accessor name has already matched. The first match of
            // a different accessor only sets methodNameHasMatched.
            if (methodLookUpName.equals(methodInstance.getMethod)) {
                if (methodInstance.currentAccessorMethod == AccessorType.GET) {
                    methodInstance.duplicateMethodFound = true;
                }
                else if (methodInstance.methodNameHasMatched) {
                    methodInstance.duplicateMethodFound = true;
                }

                if (methodInstance.currentAccessorMethod == AccessorType.IS) {
                    methodInstance.getAndIsMethodExist = true;
                }
                // Determine if the method return types match.
                methodLookUpType = methodLookUp.getReturnType();
                // A getter pairs only when its return type equals the current method's type: the
                // set parameter type, or the get or is return type. A type mismatch leaves
                // matchedGetter null even though the name matched.
                if (currentMethodType != null && currentMethodType.equals(methodLookUpType)) {
                    methodInstance.matchedGetter = methodLookUp;
                }
                methodInstance.methodNameHasMatched = true;
            }
            else if (methodLookUpName.equals(methodInstance.setMethod)) {
                if (methodInstance.currentAccessorMethod == AccessorType.SET) {
                    methodInstance.duplicateMethodFound = true;
                }
                else if (methodInstance.methodNameHasMatched) {
                    methodInstance.duplicateMethodFound = true;
                }

                // Determine if the method parameter types match.
                methodLookUpType = methodLookUp.getParameterTypes()[0];
                if (currentMethodType != null && currentMethodType.equals(methodLookUpType)) {
                    methodInstance.matchedSetter = methodLookUp;
                }
                methodInstance.methodNameHasMatched = true;
            }
            else if (methodLookUpName.equals(methodInstance.isMethod)) {
                if (methodInstance.currentAccessorMethod == AccessorType.IS) {
                    methodInstance.duplicateMethodFound = true;
                }
                else if (methodInstance.methodNameHasMatched) {
                    methodInstance.duplicateMethodFound = true;
                }
                else if (methodInstance.currentAccessorMethod == AccessorType.GET) {
                    methodInstance.getAndIsMethodExist = true;
                }
                methodLookUpType = methodLookUp.getReturnType();
                if (currentMethodType != null && currentMethodType.equals(methodLookUpType)) {
                    methodInstance.matchedIs = methodLookUp;
                }
                methodInstance.methodNameHasMatched = true;
            }
        }
    }

    /**
     * Get an accessor method name from the prefix and the property name with its first character
     * in upper case.
     * 
     * @param property
     * @param methodType
     * @return the accessor method name
     */
    private String getMatchingAccessorMethod(String property, String methodType) {
        // Prefix plus the property with its first character upper-cased, for example ("name",
        // "get") gives "getName". An empty property would make substring(0, 1) throw.
        return methodType + property.substring(0, 1).toUpperCase() + property.substring(1);
    }

    /**
     * Returns true for static final, private or protected fields.
     * 
     * @param field
     */
    public boolean checkIfFieldIsAccessible(Field field) {
        // Returns true for static final, private or protected fields, and false for public
        // non-final fields and package-private ones.
        int modifierValueForField = field.getModifiers();
        if ((Modifier.isFinal(modifierValueForField) && Modifier.isStatic(modifierValueForField))
                || Modifier.isPrivate(modifierValueForField)) {
            return true;
        }
        else if (Modifier.isProtected(modifierValueForField)) {
            return true;
        }
        return false;
    }

    /**
     * Find the column information of a method. It is taken from the Column annotation on the
     * method, or, when the class has a table annotation, from the matching accessor method or its
     * field.
     * 
     * @param propertyInfo current bean property info
     * @param method The method to process
     * @param propertyIntrospector
     * @param defaultTableName The table name from the @Table annotation
     */
    protected BeanPropertyInformation getColumnAnnotationFromMethod(BeanPropertyInformation propertyInfo, Method method,
            PropertyIntrospector propertyIntrospector, String defaultTableName) {
        if (method.isAnnotationPresent(Column.class)) {
            Annotation columnAnnot = method.getAnnotation(Column.class);
            return PropertyIntrospector.getColumnAnnotations(columnAnnot, defaultTableName);
        }
        // With no Column on the method itself, a class-level table lets the partner accessor
        // supply the column. A getter uses its setter and a setter uses its getter, checking that
        // method's Column annotation, then the field's, then the name. Methods with a JoinPoint
        // are excluded.
        if (defaultTableName != null && defaultTableName.length() > 0 && !method.isAnnotationPresent(JoinPoint.class)) {
            // In this case there is no column annotation, but the
            // enclosing class is annotated with a table name annotation.
            // Use the column information of the matching accessor method.
            String methodName = method.getName();
            String columnName = null;
            String tableName = null;
            if (methodName.startsWith("get") || methodName.startsWith("is")) {
                Method setMethod = propertyInfo.getWriteMethod();
                if (setMethod != null) {
                    columnName = getColumnNameFromMethodOrField(propertyInfo, setMethod);
                    tableName = getColumnTableNameFromMethodOrField(propertyInfo, setMethod, defaultTableName);
                }
            }
            else if (methodName.startsWith("set")) {
                Method getMethod = propertyInfo.getReadMethod();
                if (getMethod != null) {
                    columnName = getColumnNameFromMethodOrField(propertyInfo, getMethod);
                    tableName = getColumnTableNameFromMethodOrField(propertyInfo, getMethod, defaultTableName);
                }
            }
            // Returns null when no partner accessor is recorded yet. This depends on
            // checkAccessorMethodIntegrity having set the read and write methods before
            // annotations are processed.
            if (columnName != null) {
                return new BeanPropertyInformation(columnName, tableName);
            }
        }
        return null;
    }

    /**
     * 
     * @param propertyInfo the property the method belongs to.
     * @param aMethod Method to get column name from.
     * @return The column name from the method column annotation, field annotation or method name,
     *         in that order.
     */
    private String getColumnNameFromMethodOrField(BeanPropertyInformation propertyInfo, Method aMethod) {
        String columnName = null;
        if (aMethod != null && aMethod.isAnnotationPresent(Column.class)) {
            Annotation columnAnnot = aMethod.getAnnotation(Column.class);
            columnName = PropertyIntrospector.getAnnotationValue(columnAnnot, "name", null);
        }
        if (columnName == null) {
            Field field = propertyInfo.getFieldFromIntrospector();
            if (field != null && field.isAnnotationPresent(Column.class)) {
                Annotation columnAnnot = field.getAnnotation(Column.class);
                columnName = PropertyIntrospector.getAnnotationValue(columnAnnot, "name", null);
            }
            if (columnName == null) {
                // Falls back to the accessor name without its prefix, keeping its case. For
                // example "isActive" gives "Active" and "getName" gives "Name". An aMethod of null
                // would fail here when no field annotation supplied the name.
                int prefixOffset = aMethod.getName().startsWith("is") ? 2 : 3;
                columnName = aMethod.getName().substring(prefixOffset);
            }
        }
        return columnName;
    }

    /**
     * 
     * @param propertyInfo the property the method belongs to.
     * @param aMethod Method to get table name from.
     * @param defaultTableName The table name from the @Table annotation
     * @return The table name from the method column annotation, field annotation or from the
     *         defaultTableName in that order.
     */
    private String getColumnTableNameFromMethodOrField(BeanPropertyInformation propertyInfo, Method aMethod,
            String defaultTableName) {
        String tableName = null;
        if (aMethod != null && aMethod.isAnnotationPresent(Column.class)) {
            Annotation columnAnnot = aMethod.getAnnotation(Column.class);
            tableName = PropertyIntrospector.getAnnotationValue(columnAnnot, "table", defaultTableName);
        }
        if (tableName == null) {
            Field field = propertyInfo.getFieldFromIntrospector();
            if (field != null && field.isAnnotationPresent(Column.class)) {
                Annotation columnAnnot = field.getAnnotation(Column.class);
                tableName = PropertyIntrospector.getAnnotationValue(columnAnnot, "table", defaultTableName);
            }
        }
        // "*" or no table from any annotation means the class-level table. An explicit empty table
        // name means no table at all. Example: table="" gives null, and table="*" with default
        // "EMP" gives "EMP".
        if (tableName == null || "*".equals(tableName)) {
            tableName = defaultTableName;
        }
        else if ("".equals(tableName)) {
            tableName = null;
        }
        return tableName;
    }

    protected void printBeanInfo(Map<String, BeanPropertyInformation> beanInfo) {

        if (beanInfo == null) {
            System.out.println("Bean not found");
            return;
        }
        System.out.println("PROPERTIES FOR BEAN INFO \n");
        String readMethod = null;
        String writeMethod = null;
        String fieldName = null;
        for (String propertyName : beanInfo.keySet()) {
            readMethod = null;
            writeMethod = null;
            fieldName = null;

            // Looks each key up again. Without a table name that returns the chain head, so
            // chained entries for other tables are not printed.
            BeanPropertyInformation beanProperty = getPropertyUsingCaseInSensitiveName(propertyName, null, beanInfo);
            if (beanProperty.getReadMethod() != null) {
                readMethod = beanProperty.getReadMethod().getName();
            }
            if (beanProperty.getWriteMethod() != null) {
                writeMethod = beanProperty.getWriteMethod().getName();
            }

            if (beanProperty.getFieldFromIntrospector() != null) {
                fieldName = beanProperty.getFieldFromIntrospector().getName();
            }
            System.out.println("Property Key " + propertyName);
            System.out.println("ReadMethod: " + readMethod);
            System.out.println("WriteMethod: " + writeMethod);
            System.out.println("FieldName: " + fieldName);
        }
    }

    /**
     * ******************************* Section for Beans that are being used with the old MDM
     * rules. ************************************* The properties are taken from the java bean
     * Introspector and the fields of the bean.
     */
    private BeanInformation getBeanIntrospectionInformationForMDM(Class<?> beanClass) throws DataSQLException {

        Map<String, BeanPropertyInformation> beanPropertyMap = new HashMap<String, BeanPropertyInformation>();
        HashSet<String> columnNames = new HashSet<String>();
        BeanInformation beanInfo = new BeanInformation(beanPropertyMap);
        retriveInfoUsingJavaBeanIntrospectorForMDM(beanClass, beanPropertyMap, beanInfo);

        retrievefieldUsingPropertyIntrospectorForMDM(beanClass, beanPropertyMap, columnNames, beanInfo);

        if (columnNames.size() > 0) {
            beanInfo.setAutoGenColumnNames(columnNames.toArray(new String[columnNames.size()]));
        }

        return beanInfo;
    }

    /**
     * MDM rules take properties straight from the JavaBeans Introspector, keyed by lower-cased
     * name, without the accessor integrity checks.
     */
    private void retriveInfoUsingJavaBeanIntrospectorForMDM(Class<?> beanClass,
            Map<String, BeanPropertyInformation> beanPropMap, BeanInformation beanInfo) {
        // Get the bean information from the java bean Introspector.
        List<PropertyDescriptor> propertyDescriptorList = getPropertyListFromBean(beanClass);

        for (PropertyDescriptor property : propertyDescriptorList) {
            BeanPropertyInformation beanPropertyInfo = new BeanPropertyInformation(beanInfo);
            String propertyName = property.getName();

            if (property.getWriteMethod() != null) {
                beanPropertyInfo.setWriteMethod(property.getWriteMethod());
            }
            if (property.getReadMethod() != null) {
                beanPropertyInfo.setReadMethod(property.getReadMethod());
            }
            // Keys are the lower-cased JavaBeans property names. The case-sensitive name is not
            // recorded under these rules.
            addBeanPropertyMap(propertyName.toLowerCase(), beanPropertyInfo, beanPropMap);
        }
    }

    /**
     * This method will return the property descriptors of the bean from the java bean
     * Introspector class, without the "class" property.
     * 
     * @param beanClass
     * @return List<PropertyDescriptor>
     */
    public List<PropertyDescriptor> getPropertyListFromBean(Class<?> beanClass) {
        List<PropertyDescriptor> propertyList = new ArrayList<PropertyDescriptor>();
        PropertyDescriptor[] propertyDescriptor;
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(beanClass);
            propertyDescriptor = beanInfo.getPropertyDescriptors();

            for (PropertyDescriptor property : propertyDescriptor) {
                // "class" comes from Object.getClass, so it is excluded.
                if (!property.getName().equalsIgnoreCase("class")) {
                    propertyList.add(property);
                }
            }

        } catch (IntrospectionException e) {
            // Do not report an error here; the properties found so far are returned.
        }

        return propertyList;
    }

    private void retrievefieldUsingPropertyIntrospectorForMDM(Class<?> beanClass,
            Map<String, BeanPropertyInformation> beanPropMap, HashSet<String> columnNames, BeanInformation beanInfo)
            throws DataSQLException {
        PropertyIntrospector fieldIntrospector = new PropertyIntrospector();
        List<Field> fieldsArray = fieldIntrospector.getFields(beanClass);
        Map<String, String> columnOverrideMap = fieldIntrospector.getColumnOverideAnnotations(beanClass);

        boolean hasGenKey = false;
        // Unlike the base rules, MDM takes every field returned by the introspector, without a
        // public or non-static check.
        for (Field field : fieldsArray) {
            hasGenKey = false;
            BeanPropertyInformation beanInfoExistsForField = null;
            BeanPropertyInformation beanInfoForField = null;
            String fieldName = field.getName();
            String fieldNameLowerCase = fieldName.toLowerCase();
            beanInfoExistsForField = getPropertyUsingCaseInSensitiveName(fieldNameLowerCase, null, beanPropMap);
            if (beanInfoExistsForField != null) {
                // If the property information already exist, keep
                // the existing property and just add the field instance.
                beanInfoExistsForField.setFieldFromIntrospector(field);
            }
            else {
                beanInfoForField = new BeanPropertyInformation(beanInfo);
                // Only save the field here, propertyname by default is the
                // field name.
                beanInfoForField.setFieldFromIntrospector(field);
                // The field becomes a property on its own when no JavaBeans property has a
                // matching name, ignoring case.
                addBeanPropertyMap(fieldNameLowerCase, beanInfoForField, beanPropMap);
            }

            if (columnNames != null) {
                if (field.isAnnotationPresent(GeneratedKey.class)) {
                    hasGenKey = true;
                }
            }
            String overrideAnnotName = checkForColumnOverride(beanPropMap, columnOverrideMap, beanInfoExistsForField,
                    beanInfoForField, fieldName);
            if (overrideAnnotName != null) {
                if (hasGenKey) {
                    addGeneratedKeyToColumnNames(columnNames, overrideAnnotName);
                }
                continue;
            }

            // When the setter of an existing property yields column information, that column wins
            // and the field's own Column annotation is ignored. No class table is passed here, so
            // only a Column on the setter counts.
            BeanPropertyInformation annotationOnMethod = annotationExistsOnMethod(beanPropMap, beanInfoExistsForField,
                    fieldIntrospector, null);
            // If the set method has a column annotation, it defines the column.
            if (annotationOnMethod != null) {
                if (hasGenKey) {
                    addGeneratedKeyToColumnNames(columnNames, annotationOnMethod.getColumnName());
                }
                continue;
            }

            // We have a field here, but there may be a Column annotation, see annotations
            // associated with field.
            BeanPropertyInformation columnAnnotation = fieldIntrospector.getColumnAnnotationFromField(field, null);

            if (columnAnnotation != null) {
                appendToBeanInformation(beanPropMap, beanInfoExistsForField, beanInfoForField, columnAnnotation);
                if (hasGenKey) {
                    addGeneratedKeyToColumnNames(columnNames, columnAnnotation.getColumnName());
                }
            }
            else {
                // Without any annotation the field is also keyed by its lower-cased name, and the
                // generated key uses that lower-cased name.
                appendToBeanInformation(beanPropMap, beanInfoExistsForField, beanInfoForField, fieldNameLowerCase);
                if (hasGenKey) {
                    addGeneratedKeyToColumnNames(columnNames, fieldNameLowerCase);
                }
            }
        }
    }

    private String checkForColumnOverride(Map<String, BeanPropertyInformation> beanInfo,
            Map<String, String> columnOverrideMap, BeanPropertyInformation beanInfoExistsForField,
            BeanPropertyInformation beanInfoForField, String fieldName) {
        if (columnOverrideMap != null) {
            String columnOverrideAnnotOnField = columnOverrideMap.get(fieldName);
            if (columnOverrideAnnotOnField != null) {
                String overrideName = columnOverrideAnnotOnField.toLowerCase();
                appendToBeanInformation(beanInfo, beanInfoExistsForField, beanInfoForField, overrideName);
                return overrideName;
            }
        }
        return null;
    }

    private void appendToBeanInformation(Map<String, BeanPropertyInformation> beanInfo,
            BeanPropertyInformation beanInfoExistsForField, BeanPropertyInformation beanInfoForField, String fieldName) {
        if (beanInfoExistsForField != null) {
            addBeanPropertyMap(fieldName.toLowerCase(), beanInfoExistsForField, beanInfo);
        }
        else {
            addBeanPropertyMap(fieldName.toLowerCase(), beanInfoForField, beanInfo);
        }
    }

    private void appendToBeanInformation(Map<String, BeanPropertyInformation> beanInfo,
            BeanPropertyInformation beanInfoExistsForField, BeanPropertyInformation beanInfoForField,
            BeanPropertyInformation columnAnnotation) {
        // Sets column and table on whichever object represents the property, the existing one or
        // the new one, then keys it by the column name.
        if (beanInfoExistsForField != null) {
            beanInfoExistsForField.setColumnName(columnAnnotation.getColumnName());
            beanInfoExistsForField.setTableName(columnAnnotation.getTableName());
            addBeanPropertyMap(columnAnnotation.getColumnName(), beanInfoExistsForField, beanInfo);
        }
        else {
            beanInfoForField.setColumnName(columnAnnotation.getColumnName());
            beanInfoForField.setTableName(columnAnnotation.getTableName());
            addBeanPropertyMap(columnAnnotation.getColumnName(), beanInfoForField, beanInfo);
        }
    }

    private BeanPropertyInformation annotationExistsOnMethod(Map<String, BeanPropertyInformation> beanInfo,
            BeanPropertyInformation beanInfoExistsForField, PropertyIntrospector propertyIntrospector,
            String defaultTableName) {
        if (beanInfoExistsForField != null && beanInfoExistsForField.getWriteMethod() != null) {
            BeanPropertyInformation annotationOnMethod = getColumnAnnotationFromMethod(beanInfoExistsForField,
                    beanInfoExistsForField.getWriteMethod(), propertyIntrospector, defaultTableName);
            // If annotation was found, then return bean property information.
            if (annotationOnMethod != null) {
                addBeanPropertyMap(annotationOnMethod.getColumnName(), beanInfoExistsForField, beanInfo);
                return annotationOnMethod;
            }
        }
        return null;
    }

    /**
     * Parameter types of the generic set(String, String, int, Object) method.
     */
    private static final Class[] LONG_SET_PARAMS = { String.class, // String tableName
            String.class, // String fieldName
            Integer.TYPE, // int column index in ResultSet
            Object.class // Object value
    };

    /**
     * Looks for a public set(String, String, int, Object) method. Lookup failures are swallowed,
     * so null means the bean has no usable method of that shape.
     */
    private Method getGenericSetWithParamsMethod(Class<?> beanClass) {
        try {
            return getMethodWithParmsForClass(beanClass, LONG_SET_PARAMS);
        } catch (java.security.PrivilegedActionException ex) {

        } catch (SecurityException exception) {
        } catch (NoSuchMethodException exception) {
        }
        return null;
    }

    /**
     * Parameter types of the generic set(String, Object) method.
     */
    private static final Class[] SHORT_SET_PARAMS = { String.class, // String columnLabel
            Object.class, // Object value
    };

    /**
     * Looks for a public set(String, Object) method, and returns null when it is absent or cannot
     * be looked up.
     */
    private Method getGenericSetMethod(Class<?> beanClass) {
        try {
            return getMethodWithParmsForClass(beanClass, SHORT_SET_PARAMS);
        } catch (java.security.PrivilegedActionException ex) {
        } catch (SecurityException exception) {
        } catch (NoSuchMethodException exception) {
        }
        return null;
    }

    /**
     * Each class maps to one JavaType. Wrapper classes and primitives are told apart, for example
     * Integer gives INTEGER and int gives SIMPLE_INTEGER. Anything unmatched falls back to OBJECT.
     * A null argument passes every equals test and then fails at isAssignableFrom.
     */
    public static JavaType getParmType(Class<?> parmType) {
        JavaType type = null;
        // Map the parameter class to its JavaType.
        if (String.class.equals(parmType)) {
            type = JavaType.STRING;
        }
        else if (Boolean.class.equals(parmType)) {
            type = JavaType.BOOLEAN;
        }
        else if (boolean.class.equals(parmType)) {
            type = JavaType.SIMPLE_BOOLEAN;
        }
        else if (Byte.class.equals(parmType)) {
            type = JavaType.BYTE;
        }
        else if (byte.class.equals(parmType)) {
            type = JavaType.SIMPLE_BYTE;
        }
        else if (Short.class.equals(parmType)) {
            type = JavaType.SHORT;
        }
        else if (short.class.equals(parmType)) {
            type = JavaType.SIMPLE_SHORT;
        }
        else if (Integer.class.equals(parmType)) {
            type = JavaType.INTEGER;
        }
        else if (int.class.equals(parmType)) {
            type = JavaType.SIMPLE_INTEGER;
        }
        else if (Long.class.equals(parmType)) {
            type = JavaType.LONG;
        }
        else if (long.class.equals(parmType)) {
            type = JavaType.SIMPLE_LONG;
        }
        else if (Float.class.equals(parmType)) {
            type = JavaType.FLOAT;
        }
        else if (float.class.equals(parmType)) {
            type = JavaType.SIMPLE_FLOAT;
        }
        else if (Double.class.equals(parmType)) {
            type = JavaType.DOUBLE;
        }
        else if (double.class.equals(parmType)) {
            type = JavaType.SIMPLE_DOUBLE;
        }
        else if (byte[].class.equals(parmType)) {
            type = JavaType.BYTE_ARRAY;
        }
        else if (Date.class.equals(parmType)) {
            type = JavaType.DATE;
        }
        else if (Time.class.equals(parmType)) {
            type = JavaType.TIME;
        }
        else if (Timestamp.class.equals(parmType)) {
            type = JavaType.TIMESTAMP;
        }
        else if (BigDecimal.class.equals(parmType)) {
            type = JavaType.BIGDECIMAL;
        }
        else if (Blob.class.equals(parmType)) {
            type = JavaType.BLOB;
        }
        else if (Clob.class.equals(parmType)) {
            type = JavaType.CLOB;
        }
        else if (InputStream.class.equals(parmType)) {
            type = JavaType.INPUTSTREAM;
        }
        else if (Reader.class.equals(parmType)) {
            type = JavaType.READER;
        }
        else if (List.class.isAssignableFrom(parmType)) {
            type = JavaType.LIST;
        }
        else if (parmType.isArray()) {
            type = JavaType.ARRAY;
        }
        else if (Iterator.class.isAssignableFrom(parmType)) {
            type = JavaType.ITERATOR;
        }
        else {
            type = JavaType.OBJECT;
        }
        return type;
    }

    /**
     * Keeps one entry per lower-case key, with extra entries chained through next links when the
     * same key maps to several tables. A new entry replaces the head if either side has no table
     * name. It also replaces the head if both have the same table, and then takes over the old
     * head's chain. Otherwise it is linked right after the head, and the head stays. Example: with
     * a head for table "a", adding "b" gives a then b, and adding a second "a" afterwards gives
     * new-a then b.
     */
    public void addBeanPropertyMap(String propertyName, BeanPropertyInformation newBeanInfo,
            Map<String, BeanPropertyInformation> beanPropertyMap) {
        BeanPropertyInformation currBeanInfo = beanPropertyMap.get(propertyName);

        if (currBeanInfo == null) // First one
        {
            beanPropertyMap.put(propertyName, newBeanInfo);
        }
        else if (currBeanInfo.getTableName() == null) // If current doesn't have a table name then
                                                      // the new one overrides it
        {
            beanPropertyMap.put(propertyName, newBeanInfo);
        }
        else if (newBeanInfo.getTableName() == null) // If new one doesn't have a table name then
                                                     // it overrides the current one
        {
            beanPropertyMap.put(propertyName, newBeanInfo);
        }
        else if (currBeanInfo.getTableName().equals(newBeanInfo.getTableName())) // If and override
                                                                                 // of a previous
                                                                                 // one then put it
                                                                                 // but keep chain
                                                                                 // alive for others
                                                                                 // of different
                                                                                 // table names.
        {
            // The replaced head's chain is carried over so that entries for other tables behind it
            // are not lost.
            newBeanInfo.setNextBeanPropInfo(currBeanInfo.getNextBeanPropInfo());
            beanPropertyMap.put(propertyName, newBeanInfo);
        }
        else // Current one has a different table name, so we need to add another entry
             // in linked list
        {
            // Inserted second, not at the end, so the head keeps its place and earlier chain
            // members follow the new entry.
            newBeanInfo.setNextBeanPropInfo(currBeanInfo.getNextBeanPropInfo());
            currBeanInfo.setNextBeanPropInfo(newBeanInfo);
        }
    }

    /**
     * Method to attempt to get a property from a linked list using the column name and table name.
     * 
     * @param columnName
     * @param tableName
     * @param beanPropertyMap
     * @return null if no property found
     */
    public static BeanPropertyInformation getPropertyUsingTableColumnName(String columnName, String tableName,
            Map<String, BeanPropertyInformation> beanPropertyMap) {
        // Keys are stored lower-case, so the lookup is lower-cased too. Table names on entries are
        // compared against the lower-cased argument, so they are expected to be stored lower-case.
        columnName = columnName.toLowerCase();
        BeanPropertyInformation bp = beanPropertyMap.get(columnName);
        if (bp == null) {
            return null;
        }

        // Without a table name only the head is considered. If the head has a column name, it must
        // equal the lower-cased column. A head without a column name matches on the key alone.
        if (tableName == null || tableName.length() == 0) {
            if (bp.getColumnName() != null) {
                if (columnName.equals(bp.getColumnName())) {
                    return bp;
                }
                return null;
            }
            return bp;
        }

        if (bp.getTableName() == null) {
            // The property has no table name, only the column name is compared.
            if (bp.getColumnName() != null) {
                if (columnName.equals(bp.getColumnName())) {
                    return bp;
                }
                return null;
            }
            return bp;
        }

        String ciTableName = tableName.toLowerCase();

        // Walks the chain and returns the first entry with the same table whose column name is
        // either absent or equal. Entries of other tables are skipped, and null is returned when
        // the chain runs out.
        while (bp != null) {
            if (ciTableName.equals(bp.getTableName())) {
                if (bp.getColumnName() == null) {
                    // No column name, the first matching table name is returned
                    return bp;
                }

                if (columnName.equals(bp.getColumnName())) {
                    return bp;
                }
            }
            bp = bp.getNextBeanPropInfo();
        }
        return null;
    }

    /**
     * With no table name this is a plain lookup of the lower-cased key and returns the chain head.
     * With a table name it returns a head that has no table, or else the first chained entry whose
     * table equals the lower-cased table name. Chained entries after the head are expected to
     * carry a table name, because their getTableName() result is compared without a null check.
     */
    public static BeanPropertyInformation getPropertyUsingCaseInSensitiveName(String columnName, String tableName,
            Map<String, BeanPropertyInformation> beanPropertyMap) {

        BeanPropertyInformation possibleBeanProp;

        if (tableName != null && tableName.length() != 0) {
            possibleBeanProp = beanPropertyMap.get(columnName.toLowerCase());
            if (possibleBeanProp == null) {
                return null;
            }
            if (possibleBeanProp.getTableName() == null) {
                return possibleBeanProp;
            }

            // Follow the chain and return the first property with a matching table name.
            String ciTableName = tableName.toLowerCase();
            while (possibleBeanProp != null) {
                if (possibleBeanProp.getTableName().equals(ciTableName)) {
                    return possibleBeanProp;
                }
                possibleBeanProp = possibleBeanProp.getNextBeanPropInfo();
            }
            return null;
        }
        else {
            return beanPropertyMap.get(columnName.toLowerCase());
        }
    }

    private Method getMethodWithParmsForClass(final Class<?> beanClass, final Class[] parms)
            throws java.security.PrivilegedActionException, SecurityException, java.lang.NoSuchMethodException {
        // Under a security manager the public method lookup runs inside doPrivileged. Otherwise
        // Class.getMethod is called directly. Both look up only public methods, inherited ones
        // included.
        if (DataProperties.runningUnderSecurityManager_) {
            return AccessController.doPrivileged(getMethodWithParms(beanClass, "set", parms));
        }
        else {
            return getMethodWithParmsNoSM(beanClass, "set", parms);
        }
    }

    private static Method getMethodWithParmsNoSM(Class<?> beanClass, String methodName, Class[] parmTypes)
            throws SecurityException, java.lang.NoSuchMethodException {
        return beanClass.getMethod(methodName, parmTypes);
    }

    private static final PrivilegedExceptionAction<Method> getMethodWithParms(final Class<?> beanClass,
            final String methodName, final Class[] parmTypes) {
        // Creating the anonymous action does no lookup. NoSuchMethodException comes out of run()
        // and reaches the caller wrapped in PrivilegedActionException.
        try {
            return new PrivilegedExceptionAction<Method>() {
                public Method run() throws java.lang.NoSuchMethodException {
                    return BeanIntrospection.getMethodWithParmsNoSM(beanClass, methodName, parmTypes);
                }
            };
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Generic throw helper: the cast to T is unchecked, so any Throwable, checked ones included,
     * leaves this method without being declared by the caller. The RuntimeException return type
     * only lets callers write "throw rethrowUnchecked(t)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }

    protected BeanPropertyInformation[] getJoinPointAnnotationFromMethod(Method method,
            PropertyIntrospector propertyIntrospector, String defaultTableName) throws DataSQLException {
        BeanPropertyInformation[] retVal = null;
        // A method may carry either a JoinPoint or a JoinColumn annotation, not both.
        boolean foundJoinPoint = false;
        boolean foundJoinColumn = false;
        // A JoinPoint and a JoinColumn on the same method are rejected. The JoinColumn check below
        // sees foundJoinPoint set when both are present.
        if (method.isAnnotationPresent(JoinPoint.class)) {
            if (foundJoinColumn) {
                throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(
                        Messages.getText("ERR_JOINCOL", method.getName(), method.getDeclaringClass().getCanonicalName()),
                        null, 11227);
            }
            foundJoinPoint = true;
            JoinColumn[] joinPoint = method.getAnnotation(JoinPoint.class).value();
            if (joinPoint != null) {
                retVal = new BeanPropertyInformation[joinPoint.length];
                int i = 0;
                for (JoinColumn joinColumn : joinPoint) {
                    retVal[i++] = PropertyIntrospector.getJoinColumnValues(joinColumn);
                }
                // A single JoinColumn whose column and property are both "*" and whose table is
                // null is read as an empty value list. In that case the columns are taken from
                // joinCol() instead.
                if (retVal.length == 1 && "*".equals(retVal[0].getColumnName()) && retVal[0].getTableName() == null
                        && "*".equals(retVal[0].getJoinPointPropertyName())) {
                    // We should have joinCol
                    joinPoint = method.getAnnotation(JoinPoint.class).joinCol();
                    if (joinPoint != null) {
                        retVal = new BeanPropertyInformation[joinPoint.length];
                        i = 0;
                        for (JoinColumn joinColumn : joinPoint) {
                            retVal[i++] = PropertyIntrospector.getJoinColumnValues(joinColumn);
                        }

                    }
                }
            }
        }
        if (method.isAnnotationPresent(JoinColumn.class)) {
            if (foundJoinPoint) {
                throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(
                        Messages.getText("ERR_JOINCOL", method.getName(), method.getDeclaringClass().getCanonicalName()),
                        null, 11228);
            }
            foundJoinColumn = true;
            JoinColumn joinColumn = method.getAnnotation(JoinColumn.class);
            // A single JoinColumn gives a one-element array.
            retVal = new BeanPropertyInformation[1];
            retVal[0] = PropertyIntrospector.getJoinColumnValues(joinColumn);
        }
        return retVal;
    }
}
