/*
 * Builds a map from lower-cased property and column names to BeanPropertyInformation entries for a
 * bean class, for use in matching bean properties to database columns. Two rule sets exist: the
 * base rules pair get/set/is methods found by PropertyIntrospector and then add public non-static
 * fields, recording every rule violation in a shared message buffer; the MDM rules take properties
 * from java.beans.Introspector and then attach every field returned by PropertyIntrospector, with
 * no violation checks. In both, the method pass must run before the field pass, because the field
 * pass looks up the entries the method pass created. Column names from override and Column
 * annotations become extra keys for the same property, and names marked GeneratedKey can be
 * collected into a list instead of returning the map.
 */
package com.ibm.pdq.runtime.internal.db;

import com.ibm.pdq.annotation.Column;
import com.ibm.pdq.annotation.GeneratedKey;
import com.ibm.pdq.runtime.exception.DataRuntimeException;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeanInformation
{
	/**
	 * Holds one line per rejected accessor or conflicting field from the base-rule passes; a
	 * non-empty buffer after both passes makes callMethodsForIntrospectionUsingBaseRules throw.
	 */
	private StringBuffer stringBuffer_;

	/**
	 * When true, a public field may coexist with a public accessor for the same property, and the
	 * field reuses the accessor's entry.
	 */
	private boolean allowPublicFieldWithGetterSetter_ = false;

	/**
	 * When true, a get/is without a setter, a set without a get/is, and duplicate accessor names
	 * are all accepted instead of being reported.
	 */
	private boolean ignoreOrphanGetterSetter_ = false;
	
	/**
	 * Selects the MDM rules in chooseAndExecuteAlgorithmForBeanIntrospection; once true it stays
	 * true for this instance.
	 */
	private boolean allowBeanRulesForMDM_ = false;

	public BeanInformation()
	{
		stringBuffer_ = new StringBuffer();
		// The flags are read once here; the five-argument getBeanInformation can overwrite them
		// afterwards.
		getPropertiesForBeanIntrospection();
	}

	/**
	 * Tells setValuesInMethodInstance, checkAccessorMethodIntegrity and findMatchingMethods which
	 * kind of accessor is being examined.
	 */
	private enum AccessorType
	{
		GET, SET, IS;
	};

	/**
	 * getBeanInformation
	 * 
	 * @param beanClass
	 */
	public Map<String, BeanPropertyInformation> getBeanInformation(Class<?> beanClass)
	{
		// Passing null for the column list means no generated-key names are gathered, and only the
		// map is of interest.
		return chooseAndExecuteAlgorithmForBeanIntrospection(beanClass, null);
	}

	/**
	 * Introspects the bean with explicitly given rules; errors are written to the given writer.
	 * @param beanClass
	 * @return the property map, or null if errors were found
	 */
	public Map<String, BeanPropertyInformation> getBeanInformation(Class<?> beanClass, OutputStreamWriter fl,
			boolean allowPublicFieldWithGetterSetter, boolean ignoreOrphanGetterSetter,
			boolean oldMDMRules)
	{
		// Unlike the one-argument overload, this one sets the rule flags from its arguments rather
		// than keeping the values read from DataProperties.
		Map<String, BeanPropertyInformation> beanInfo = null;
		if (oldMDMRules)
		{

			// This also makes later getBeanInformation(Class) and
			// getBeanInformationForGeneratedKeys calls on this instance use the MDM rules.
			this.allowBeanRulesForMDM_ = true;
			// The MDM path records no violations, so the success or failure message depends only
			// on whether the returned map is null.
			beanInfo = getBeanInformationForMDM(beanClass);
			if (beanInfo != null) {
				System.out.println("Bean Introspection successful for " + beanClass.getName());
			}
			else {
				System.out.println("Bean Introspection failed for " + beanClass.getName());
			}
		} else {
			// Both flags are overwritten in both directions here, so a "true" read from
			// DataProperties can be turned off by the caller.
			this.allowPublicFieldWithGetterSetter_ = allowPublicFieldWithGetterSetter;
			this.ignoreOrphanGetterSetter_ = ignoreOrphanGetterSetter;
			// This call throws DataRuntimeException when either base-rule pass recorded a message.
			beanInfo = callMethodsForIntrospectionUsingBaseRules(beanClass,
					null);

			// When messages exist, they are written and flushed to the writer and null is
			// returned; an IOException during the write also yields null.
			if (stringBuffer_.length() > 0) {
				try {
					fl.write("\nERRORS found during Bean Introspection in BEAN " + beanClass + "\n" + stringBuffer_.toString());
					fl.flush();
					return null;
				} catch (IOException e) {
					System.out.println("Encountered an IO exception");
					return null;
				}

			}
		
		}
		
		return beanInfo;
	}

	/**
	 * Each flag is only ever switched on here: the property value must equal "true" ignoring case,
	 * and an absent or different value leaves the default false.
	 */
	private void getPropertiesForBeanIntrospection() {
		// check if there are settings for bean introspection
		String propertyAllowPublicFieldWithGetterSetter = DataProperties
		.getSingleInstance().getProperty(
				"pdq.allowGetterSetterMethodWithPublicField");
		String propertyIgnoreOrphanGetterSetter = DataProperties
		.getSingleInstance().getProperty(
				"pdq.ignoreOrphanGetterSetterMethods");
		
		String allowBeanRulesForMDM = DataProperties
		.getSingleInstance().getProperty(
				"pdq.allowMDMBeanRules");
		
		if ("true".equalsIgnoreCase(allowBeanRulesForMDM))
			this.allowBeanRulesForMDM_ = true;

		if ("true".equalsIgnoreCase(propertyAllowPublicFieldWithGetterSetter))
			this.allowPublicFieldWithGetterSetter_ = true;

		if ("true".equalsIgnoreCase(propertyIgnoreOrphanGetterSetter))
			this.ignoreOrphanGetterSetter_ = true;
	}
	
	/**
	 * Gathers the column names of properties marked GeneratedKey, using the same rule set that
	 * getBeanInformation would choose; the property map itself is discarded.
	 */
	public String[] getBeanInformationForGeneratedKeys(Class<?> beanClass) {
		List<String> columnNames = new ArrayList<String>();
		chooseAndExecuteAlgorithmForBeanIntrospection(beanClass, columnNames);
		
		// An empty result is reported as null rather than as a zero-length array.
		if (columnNames.size() == 0) {
			return null;
		}
		
		return columnNames.toArray(new String[0]);
	}

	private Map<String, BeanPropertyInformation> chooseAndExecuteAlgorithmForBeanIntrospection(
			Class<?> beanClass, List<String> columnNames) {
		// The MDM flag takes precedence; the base rules apply only when it is false.
		if (allowBeanRulesForMDM_)
			return callMethodsForIntrospectionUsingMDMRules(beanClass, columnNames);
		else
			return callMethodsForIntrospectionUsingBaseRules(beanClass, columnNames);
	}		

	private Map<String, BeanPropertyInformation> callMethodsForIntrospectionUsingBaseRules(Class<?> beanClass,
			List<String> columnNames) {
		// Methods are processed first so that retrieveFieldInfoUsingPropertyIntrospector can
		// detect a public field that duplicates an accessor already in the map.
		Map<String, BeanPropertyInformation> beanInfo = new HashMap<String, BeanPropertyInformation>();
		retriveMethodInfoUsingPropertyIntrospector(beanClass, beanInfo, columnNames);
		retrieveFieldInfoUsingPropertyIntrospector(beanClass, beanInfo, columnNames);

		// The message buffer is checked only after both passes, so a single exception reports
		// every violation found in the bean.
		if (stringBuffer_.length() > 0) {
			throw new DataRuntimeException("ERRORS found during Bean Introspection in BEAN " + beanClass + "\n"
					+ stringBuffer_.toString());
		}
		
		return beanInfo;
	}

	/**
	 * Map keys are lower-cased, so this lookup first finds the entry case-insensitively and then
	 * accepts it only if the field name, or the name derived from the read method, equals
	 * propertyName exactly. For example, an entry "firstname" backed by field firstName is
	 * returned for "firstName" but not for "FirstName".
	 */
	public static BeanPropertyInformation getPropertyUsingCaseSensitiveName(Map<String, BeanPropertyInformation> beanInfo,
			String propertyName)
	{
		BeanPropertyInformation beanPropertyInformation = beanInfo.get(propertyName
				.toLowerCase());
		Field field = null;
		Method method = null;
		// Entries that exist only under a column alias are also checked this way, so an alias key
		// matches only when its exact case agrees with the backing field or read method.
		if (beanPropertyInformation != null) {
			// get the desired field
			if ((field = beanPropertyInformation.getFieldFromIntrospector()) != null
					&& field.getName().equals(propertyName)) {
				return beanPropertyInformation;
			}
			// get the class name specified by the method
			else if ((method = beanPropertyInformation.getReadMethod()) != null
					&& beanPropertyInformation.getDerivedPropertyNameFromMethod(
							method.getName()).equals(propertyName)) {
				return beanPropertyInformation;
			}
		}

		return null;
	}

	/**
	 * All base-rule inserts go through here, which keeps every key lower-case for the
	 * case-insensitive lookups.
	 */
	protected void setPropertyUsingInsensitiveName(Map<String, BeanPropertyInformation> beanInfo, String propertyName, BeanPropertyInformation property) {
		beanInfo.put(propertyName.toLowerCase(), property);
	}

	/**
	 * retrieveFieldInfoUsingPropertyIntrospector
	 * 
	 * @param beanClass
	 * @param beanInfo
	 * @param columnNames
	 */
	private void retrieveFieldInfoUsingPropertyIntrospector(Class<?> beanClass,
			Map<String, BeanPropertyInformation> beanInfo, List<String> columnNames)
	{
		// Field pass of the base rules: only public non-static fields are considered, and each one
		// either joins an existing accessor entry or gets its own entry keyed by its lower-cased
		// name.
		BeanPropertyInformation beanInfoForField;
		PropertyIntrospector propertyIntrospector = new PropertyIntrospector();
		List<Field> fieldsArray = propertyIntrospector.getFields(beanClass);
		Map<String, String> columnOverrideMap = propertyIntrospector.getColumnOverideAnnotations(beanClass);
		boolean hasGenKey = false;

		for (Field field : fieldsArray) {
			beanInfoForField = null;
			// Reset for each field so a GeneratedKey flag from one field cannot leak into the
			// next.
			hasGenKey = false;
			String fieldName = field.getName().toLowerCase();

			if (Modifier.isPublic(field.getModifiers())
					&& (!Modifier.isStatic(field.getModifiers()))) {
				BeanPropertyInformation beanInfoExistsForField = beanInfo
						.get(fieldName);

				// An entry already under this name can only have come from the method pass,
				// meaning the field duplicates an accessor.
				if (beanInfoExistsForField != null) {
					if (!this.allowPublicFieldWithGetterSetter_) {
						stringBuffer_
								.append("There is a public field for "
										+ fieldName
										+ " as well as a public accessor Method. Only a public field OR a public accessor method is allowed. "
										+ "\n");
						// The rejected field gets no entry and no column names, but the message
						// makes callMethodsForIntrospectionUsingBaseRules throw anyway.
						continue;
					} else
						beanInfoForField = beanInfoExistsForField;

				}

				else {
					// no accessor method for this field
					beanInfoForField = new BeanPropertyInformation();
					beanInfoForField.setFieldFromIntrospector(field);
					setPropertyUsingInsensitiveName(beanInfo, fieldName, beanInfoForField);
				}

				// The GeneratedKey check is skipped when no column list was requested, so
				// addGeneratedKeyToColumnNames never touches a null list.
				if (columnNames != null && field.isAnnotationPresent(GeneratedKey.class)) {
					hasGenKey = true;
				}
				// An override mapping takes precedence over a Column annotation on the field, and
				// only one alias is added per field.
				String overrideAnnotName = checkAndSetColumnOverride(beanInfo, columnOverrideMap,
						beanInfoForField, fieldName);
				if (overrideAnnotName != null) {
					addGeneratedKeyToColumnNames(columnNames, hasGenKey, overrideAnnotName);
					continue;
				}

				// Check for annotation on field level
				String annotationOnField = propertyIntrospector.getColumnAnnotationFromField(field);
				if (annotationOnField != null && beanInfoForField != null) {

					setPropertyUsingInsensitiveName(beanInfo, annotationOnField,
							new BeanPropertyInformation(beanInfoForField, true));
					addGeneratedKeyToColumnNames(columnNames, hasGenKey, annotationOnField);
					continue;
				}
				// When neither an override nor a Column annotation applies, the lower-cased field
				// name itself is the generated-key column name.
				addGeneratedKeyToColumnNames(columnNames, hasGenKey, fieldName);
			}
		}
	}

	/**
	 * Callers must pass hasGenKey false whenever columnNames is null, because this adds to the
	 * list without checking it.
	 */
	private void addGeneratedKeyToColumnNames(List<String> columnNames, boolean hasGenKey, String fieldName) {
		if (hasGenKey) {
			columnNames.add(fieldName);
		}
	}

	/**
	 * Returns true only when the method carries a Column annotation. The lower-cased column name
	 * is then added as an extra key, and it is recorded as a generated key if the method itself is
	 * marked GeneratedKey.
	 */
	private boolean addAnnotationIfExistsOnMethod(Map<String, BeanPropertyInformation> beanInfo,
			PropertyIntrospector propertyIntrospector, Method method, BeanPropertyInformation property, List<String> columnNames) {
		String annotationOnMethod = getColumnAnnotationFromMethod(method, propertyIntrospector);
		if (annotationOnMethod != null && property != null) {
			setPropertyUsingInsensitiveName(beanInfo, annotationOnMethod,
					new BeanPropertyInformation(property, true));
			addGeneratedKeyToColumnNames(columnNames, columnNames != null && method.isAnnotationPresent(GeneratedKey.class), annotationOnMethod);
			return true;
		}
		return false;
	}

	/**
	 * The override map is keyed by the lower-cased field or property name. On a hit, the
	 * lower-cased override column becomes an extra key, and that column name is returned so the
	 * caller can skip the annotation checks.
	 */
	private String checkAndSetColumnOverride(Map<String, BeanPropertyInformation> beanInfo,
			Map<String, String> columnOverrideMap, BeanPropertyInformation beanInfoForField, String fieldName) {
		if (columnOverrideMap != null) {
			String columnOverrideAnnotOnField = columnOverrideMap.get(fieldName);
			if (columnOverrideAnnotOnField != null && beanInfoForField != null) {
				String overrideName = columnOverrideAnnotOnField.toLowerCase();
				setPropertyUsingInsensitiveName(beanInfo, overrideName,
						new BeanPropertyInformation(beanInfoForField, true));
				return overrideName;
			}
		}
		return null;
	}

	/**
	 * Fills in the accessor names expected for the same property. For example, setAge with
	 * property "age" gives getMethod "getAge", isMethod "isAge" and setMethod "setAge", which
	 * findMatchingMethods then compares against the other method names.
	 */
	private void setValuesInMethodInstance(MethodsForProperty methodInstance, AccessorType accessorType, 
			String propertyDerivedFromMethod, Method method)
	{
		methodInstance.method = method;
		methodInstance.currentAccessorMethod = accessorType;
		switch (accessorType)
		{
		case SET:
			methodInstance.getMethod = getMatchingAccessorMethod(
					propertyDerivedFromMethod, "get");
			methodInstance.isMethod = getMatchingAccessorMethod(
					propertyDerivedFromMethod, "is");
			methodInstance.setMethod = method.getName();
			break;
		case GET:
			methodInstance.setMethod = getMatchingAccessorMethod(
					propertyDerivedFromMethod, "set");
			methodInstance.isMethod = getMatchingAccessorMethod(
					propertyDerivedFromMethod, "is");
			methodInstance.method = method;
			methodInstance.getMethod = method.getName();
			break;
		case IS:
			methodInstance.setMethod = getMatchingAccessorMethod(
					propertyDerivedFromMethod, "set");
			methodInstance.getMethod = getMatchingAccessorMethod(
					propertyDerivedFromMethod, "get");
			methodInstance.isMethod = method.getName();
			break;
		default:
		    break;
		}
	}

	/**
	 * Method pass of the base rules: each method whose name yields a property is paired with its
	 * counterparts, and the accepted pair is stored under the property name. Rejections are
	 * recorded both in the message buffer and in rejectedMethodList.
	 */
	private void retriveMethodInfoUsingPropertyIntrospector(Class<?> beanClass,
			Map<String, BeanPropertyInformation> beanInfo, List<String> columnNames)
	{
		PropertyIntrospector propertyIntrospector = new PropertyIntrospector();
		List<Method> methodsArray = propertyIntrospector.getMethods(beanClass);
		Map<String, String> rejectedMethodList = new HashMap<String, String>();
		Map<String, String> columnOverrideMap = propertyIntrospector.getColumnOverideAnnotations(beanClass);

		for (int index = 0; index < methodsArray.size(); index++)
		{
			Method method = methodsArray.get(index);
			String methodName = method.getName();
			BeanPropertyInformation beanProperty = new BeanPropertyInformation();
			// retrieve property name from set/get/is given a valid method name

			String propertyDerivedFromMethod = beanProperty
					.getDerivedPropertyNameFromMethod(methodName);

			// Only the first accessor of a property in list order drives the pairing. Once the
			// property is stored or rejected, its later accessors are skipped, which is why
			// findMatchingMethods searches only forward from this index.
			if (propertyDerivedFromMethod != null
					&& beanInfo.get(propertyDerivedFromMethod.toLowerCase()) == null
					&& rejectedMethodList.get(propertyDerivedFromMethod) == null)
				{
					MethodsForProperty methodInstance = new MethodsForProperty();
					// The prefixes are tested in the order set, get, is; a name matching none of
					// them is ignored even if a property name was derived from it.
					if (methodName.startsWith("set"))
					{
						setValuesInMethodInstance(methodInstance, AccessorType.SET, 
								propertyDerivedFromMethod, method);
						if (checkAccessorMethodIntegrity(beanClass, index,
								methodsArray, methodInstance, beanProperty)) {
							// A setter is stored only when a read method was recorded, so an
							// orphan setter accepted under ignoreOrphanGetterSetter_ never enters
							// the map.
							Method searchedMethod = beanProperty.getReadMethod();

							if (searchedMethod != null) {
								/*
								 * Get the searched method and add the
								 * annotations
								 */
								setPropertyUsingInsensitiveName(beanInfo, propertyDerivedFromMethod,
										beanProperty);
								// When no annotation supplies a column name, the property name
								// itself is recorded as the generated-key column if the setter is
								// marked GeneratedKey.
								boolean foundAnnotations = addAnnotations(beanInfo, propertyIntrospector,
										columnOverrideMap, method, propertyDerivedFromMethod, beanProperty,
										searchedMethod, columnNames);
								
								if (foundAnnotations == false) {
									addGeneratedKeyToColumnNames(columnNames, 
											columnNames != null && method.isAnnotationPresent(GeneratedKey.class),
											propertyDerivedFromMethod); 
								}
							}
						} else{
							stringBuffer_.append("Accessor method " + methodName
									+ " has been rejected \n");

							// The rejection is keyed by the derived name without lower-casing, and
							// the lookup at the top of the loop uses the same form.
							rejectedMethodList.put(propertyDerivedFromMethod,
									methodName);

						}
					} else if (methodName.startsWith("get"))
					{
						setValuesInMethodInstance(methodInstance, AccessorType.GET, 
								propertyDerivedFromMethod, method);
						if (checkAccessorMethodIntegrity(beanClass, index,
								methodsArray, methodInstance, beanProperty)) {

							// Unlike a setter, an accepted getter is stored before its pair is
							// checked, so a getter accepted as an orphan or a duplicate is kept
							// with no write method recorded.
							setPropertyUsingInsensitiveName(beanInfo, propertyDerivedFromMethod,
									beanProperty);

							// Annotations and generated keys are examined only when a setter was
							// paired with this getter.
							Method searchedMethod = beanProperty.getWriteMethod();
							if (searchedMethod != null) {
								boolean foundAnnotations = addAnnotations(beanInfo, propertyIntrospector, columnOverrideMap,
										method, propertyDerivedFromMethod, beanProperty, searchedMethod, columnNames);
								
								if (foundAnnotations == false) {
									addGeneratedKeyToColumnNames(columnNames, 
											columnNames != null && method.isAnnotationPresent(GeneratedKey.class),
											propertyDerivedFromMethod); 
								}
							}
						} else{
							stringBuffer_.append("Accessor method " + methodName
									+ " has been rejected \n");
							rejectedMethodList.put(propertyDerivedFromMethod,
									methodName);

						}
					}

					else
						if (methodName.startsWith("is"))
						{
							setValuesInMethodInstance(methodInstance, AccessorType.IS, 
									propertyDerivedFromMethod, method);
							if (checkAccessorMethodIntegrity(beanClass, index,
									methodsArray, methodInstance, beanProperty)) {
								// Same flow as the get case: store first, then examine annotations
								// only when a setter was paired.
								setPropertyUsingInsensitiveName(beanInfo, propertyDerivedFromMethod,
										beanProperty);
								Method searchedMethod = beanProperty.getWriteMethod();
								if (searchedMethod != null) {
									boolean foundAnnotations = addAnnotations(beanInfo, propertyIntrospector,
											columnOverrideMap, method, propertyDerivedFromMethod, beanProperty,
											searchedMethod, columnNames);
									
									if (foundAnnotations == false) {
										addGeneratedKeyToColumnNames(columnNames, 
												columnNames != null && method.isAnnotationPresent(GeneratedKey.class),
												propertyDerivedFromMethod); 
									}
								}
							} else{
								stringBuffer_.append("Accessor method "
										+ methodName + " has been rejected \n");
								rejectedMethodList.put(
										propertyDerivedFromMethod, methodName);

							}
						}

				}
			}
	}

	private boolean addAnnotations(Map<String, BeanPropertyInformation> beanInfo,
			PropertyIntrospector propertyIntrospector,
			Map<String, String> columnOverrideMap,
			Method method,
			String propertyDerivedFromMethod,
			BeanPropertyInformation beanProperty,
			Method searchedMethod,
			List<String> columnNames) 
	{
		String overrideAnnotName;
		
		// An override mapping blocks the Column-annotation checks on both methods, and the method
		// returns false in that case.
		overrideAnnotName = checkAndSetColumnOverride(beanInfo, columnOverrideMap, beanProperty, 
				propertyDerivedFromMethod);
		
		if (overrideAnnotName == null)
		{
			boolean annotationOnMethodFound, annotationOnPairedMethodFound;
			// Both the accessor and its paired method are checked, and the second check is not
			// skipped when the first succeeds, so a property may get two column-alias keys.
			annotationOnMethodFound = addAnnotationIfExistsOnMethod(beanInfo, propertyIntrospector, method, beanProperty, columnNames);
			
			annotationOnPairedMethodFound = addAnnotationIfExistsOnMethod(beanInfo, propertyIntrospector, searchedMethod, beanProperty, columnNames);
			
			if (annotationOnMethodFound || annotationOnPairedMethodFound) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Checks that the accessor method has a valid matching counterpart and
	 * records the read and write methods on the property.
	 * 
	 * @return - true if the accessor is accepted
	 */
	private boolean checkAccessorMethodIntegrity(Class<?> beanClass, int index,
			List<Method> methodsArray, MethodsForProperty methodInstance, 
			BeanPropertyInformation beanProperty) {

		// Runs findMatchingMethods and then applies the checks in this order: get and is both
		// present, duplicate names, a type-matched counterpart, and finally an orphan. Only the
		// counterpart case records read and write methods on beanProperty. Every rejection path
		// falls through to return false after appending a message.
		Method foundMatchingSetter = null;
		Method foundMatchingIs = null;
		Method foundMatchingGetter = null;

		switch (methodInstance.currentAccessorMethod)
		{
		case SET:
			findMatchingMethods(index, methodsArray, beanClass, methodInstance);

			foundMatchingGetter = methodInstance.matchedGetter;
			foundMatchingIs = methodInstance.matchedIs;

			// For a setter, both a get and an is after it are usually reported as a duplicate,
			// because the second name match sees methodNameHasMatched already true.
			if (methodInstance.getAndIsMethodExist)
			{
				// Since both get and is method exist, return false
				stringBuffer_.append("The Bean "
						+ beanClass.getName()
						+ " has an Is and a get accessor"
						+ " for class "
						+ methodsArray.get(index).getDeclaringClass()
						.getName() + "\n");

			} else
				if (methodInstance.duplicateMethodFound)
				{
					// Accepting a duplicate here records no read or write method, so the setter
					// branch of the caller does not store it.
					if (this.ignoreOrphanGetterSetter_)
						return true;
					stringBuffer_.append("Multiple Accessor Methods for property "
							+ beanProperty.getDerivedPropertyNameFromMethod(methodInstance.setMethod)
							+ " was found in Bean "
							+ beanClass.getName()
							+ "\n");

				} else
					if (foundMatchingGetter != null)
					{
						beanProperty.setWriteMethod(methodInstance.method);
						beanProperty.setReadMethod(foundMatchingGetter);
						return true;
					} else if (foundMatchingIs != null) {
						beanProperty.setWriteMethod(methodInstance.method);
						beanProperty.setReadMethod(foundMatchingIs);
						return true;
					} else {
						// An orphan setter is accepted without read or write methods; only the
						// caller's null check keeps it out of the map.
						if (ignoreOrphanGetterSetter_)
						{
							return true;
						}	
						else {
						stringBuffer_.append("The Bean "
								+ beanClass.getName()
								+ " does not have a matching get/is Method for the set Method "
								+ methodInstance.setMethod
								+ " for class "
								+ methodsArray.get(index).getDeclaringClass().getName() + "\n");
						}
					}
			break;

		case GET:
			findMatchingMethods(index, methodsArray, beanClass, methodInstance);

			foundMatchingSetter = methodInstance.matchedSetter;
			foundMatchingIs = methodInstance.matchedIs;

			if (methodInstance.getAndIsMethodExist)
			{
				// Since both get and is method exist, return false
				stringBuffer_.append("The Bean "
						+ beanClass.getName()
						+ " has an Is and a get accessor. Only one of these are allowed\n");

			} else
				if (methodInstance.duplicateMethodFound)
				{
					if (this.ignoreOrphanGetterSetter_)
						return true;
					stringBuffer_.append("Multiple Accessor Methods for property "
							+ beanProperty.getDerivedPropertyNameFromMethod(methodInstance.getMethod)
							+ " was found in Bean "
							+ beanClass.getName()
							+ "\n");

				} else
					if (foundMatchingSetter != null)
					{
						beanProperty.setReadMethod(methodInstance.method);
						beanProperty.setWriteMethod(foundMatchingSetter);
						return true;
					} else {
						if (ignoreOrphanGetterSetter_)
							return true;
						else {
							stringBuffer_.append("The Bean "
									+ beanClass.getName()
									+ " does not have a matching set Method for the get Method "
									+ methodInstance.getMethod
									+ " for class "
									+ methodsArray.get(index).getDeclaringClass().getName() + "\n");
						}
					}
			break;

		case IS:
			findMatchingMethods(index, methodsArray, beanClass,
					methodInstance);

			foundMatchingGetter = methodInstance.matchedGetter;
			foundMatchingSetter = methodInstance.matchedSetter;

			if (methodInstance.getAndIsMethodExist) {
				// Since both get and is method exist, return false
				stringBuffer_.append("The Bean " + beanClass.getName()
						+ " has an Is and a get accessor" + "\n");

			} else if (methodInstance.duplicateMethodFound) {
				if (this.ignoreOrphanGetterSetter_)
					return true;
				stringBuffer_.append("Multiple Accessor Methods for property "
						+ beanProperty.getDerivedPropertyNameFromMethod(methodInstance.isMethod)
						+ " was found in Bean " + beanClass.getName() + "\n");

			} else if (foundMatchingSetter != null) {
				beanProperty.setReadMethod(methodInstance.method);
				beanProperty.setWriteMethod(foundMatchingSetter);
				return true;
			} else {
				if (this.ignoreOrphanGetterSetter_) {
					return true;
				} else {
					stringBuffer_.append("The Bean " + beanClass.getName()
							+ " does not have a matching Set Method for the Method "
							+ methodInstance.isMethod + " for class "
							+ methodsArray.get(index).getDeclaringClass().getName() + "\n");
				}
			}
			break; 

		default: 
			break;
		}
		return false;
	}

	/**
	 * Scans the methods after index for the expected get, set and is names and records name
	 * conflicts and type-matched counterparts in methodInstance. For example, with [setAge(int),
	 * getAge():int], the setter at index 0 finds getAge at index 1 with an equal int type, so
	 * matchedGetter is set and no duplicate is flagged.
	 */
	private void findMatchingMethods(int index, List<Method> methodsArray, 
			Class<?> beanClass, MethodsForProperty methodInstance) {
		Type currentMethodType = null;
		Type methodLookUpType = null;

		switch (methodInstance.currentAccessorMethod)
		{
		case SET:
			// A setter's type is its first parameter type, which is compared against the
			// counterpart's return type; a getter or is method uses its return type.
			currentMethodType = methodInstance.method.getParameterTypes()[0];
			break;
		case GET:
			//fall thru
		case IS:
			currentMethodType = methodInstance.method.getReturnType();
			break;
		default:
		    break;
		}

		// The scan starts after the current method because earlier accessors of the same property
		// would already have stored or rejected it in the caller's loop.
		for (int searchLoop = index + 1; searchLoop < methodsArray.size(); searchLoop++) {
			Method methodLookUp = methodsArray.get(searchLoop);
			String methodLookUpName = methodLookUp.getName();

			if (methodLookUpName.equals(methodInstance.getMethod))

			{
				// A second method with the current accessor's own name, or any further counterpart
				// name after a first match, counts as a duplicate.
				if (methodInstance.currentAccessorMethod == AccessorType.GET
						|| methodInstance.methodNameHasMatched)
				{
					methodInstance.duplicateMethodFound = true;
				}
				if (methodInstance.currentAccessorMethod == AccessorType.IS)
					methodInstance.getAndIsMethodExist = true;
				methodLookUpType = methodLookUp.getReturnType();
				// A name match with a different type still sets methodNameHasMatched but not
				// matchedGetter, so the accessor later falls into the orphan case unless another
				// flag applies.
				if (currentMethodType != null
						&& currentMethodType.equals(methodLookUpType)) {
					methodInstance.matchedGetter = methodLookUp;
				}
				methodInstance.methodNameHasMatched = true;
			}

			else if (methodLookUpName.equals(methodInstance.setMethod))

			{
				if (methodInstance.currentAccessorMethod == AccessorType.SET
						|| methodInstance.methodNameHasMatched)
				{
					methodInstance.duplicateMethodFound = true;
				}

				// Assumes a method named like the setter has at least one parameter; a
				// parameterless one would make this index fail.
				methodLookUpType = methodLookUp.getParameterTypes()[0];
				if (currentMethodType != null
						&& currentMethodType.equals(methodLookUpType)) {
					methodInstance.matchedSetter = methodLookUp;
				}
				methodInstance.methodNameHasMatched = true;
			}

			else if (methodLookUpName.equals(methodInstance.isMethod))
			{
				// then the method name matches
				if (methodInstance.currentAccessorMethod == AccessorType.IS
						|| methodInstance.methodNameHasMatched) {
					methodInstance.duplicateMethodFound = true;
				}

				else if (methodInstance.currentAccessorMethod == AccessorType.GET)
				{
					methodInstance.getAndIsMethodExist = true;
				}
				methodLookUpType = methodLookUp.getReturnType();
				if (currentMethodType != null
						&& currentMethodType.equals(methodLookUpType)) {
					methodInstance.matchedIs = methodLookUp;
				}
				methodInstance.methodNameHasMatched = true;
			}
		}
	}

	/**
	 * 
	 * @param property
	 * @param methodType 
	 * @return - String
	 */
	private String getMatchingAccessorMethod(String property, String methodType)
	{
		// Upper-cases the first character and prefixes the accessor kind; for example, "age" with
		// "set" gives "setAge". The property must be at least one character long.
		return methodType + property.substring(0, 1).toUpperCase()
		+ property.substring(1);
	}

	/**
	 * checkIfFieldIsAccessible
	 * 
	 * @param field
	 * @return
	 */
	public boolean checkIfFieldIsAccessible(Field field)
	{
		// Returns true for a field that is static and final, private, or protected; a public or
		// package-level non-constant field gives false.
		int modifierValueForField = field.getModifiers();

		if ((Modifier.isFinal(modifierValueForField) && Modifier
				.isStatic(modifierValueForField))
				|| Modifier.isPrivate(modifierValueForField)
				|| Modifier.isProtected(modifierValueForField))
		{
			return true;
		}

		return false;
	}

	/**
	 * getColumnAnnotationFromMethod
	 * 
	 * @param method
	 * @param propertyIntrospector
	 * @return
	 */
	protected String getColumnAnnotationFromMethod(Method method, PropertyIntrospector propertyIntrospector)
	{
		String columnName;

		// Returns the Column annotation's name value in lower case, matching the lower-cased map
		// keys; methods without the annotation give null.
		if (method.isAnnotationPresent(Column.class))
		{
			Annotation columnAnnot = method
			.getAnnotation(Column.class);
			columnName = propertyIntrospector
			.getAnnotationValue(columnAnnot, "name", null);
			return columnName.toLowerCase();
		}

		return null;
	}

	/**
	 * printBeanInfo
	 * 
	 * @param beanInfo
	 */
	protected void printBeanInfo(Map<String, BeanPropertyInformation> beanInfo)
	{
		// Prints each key with the names of its read method, write method and field, using null
		// for any that are absent. An alias key prints the same details as the property it was
		// built from.
		if (beanInfo == null) {
			System.out.println("Bean not found");
			return;
		}
		System.out.println("PROPERTIES FOR BEAN INFO \n");
		String readMethod = null;
		String writeMethod = null;
		String fieldName = null;
		for (String propertyName : beanInfo.keySet())
		{
			readMethod = writeMethod = fieldName = null;

			BeanPropertyInformation beanProperty = beanInfo.get(propertyName);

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

	// Inner class to store method names of property
	class MethodsForProperty
	{
		/**
		 * Which accessor kind started the search; findMatchingMethods uses it to decide which type
		 * to compare and which names count as duplicates.
		 */
		private AccessorType currentAccessorMethod;
		private Method method;
		private String getMethod;
		private String setMethod;
		private String isMethod;
		/**
		 * These are set only when both the name and the type match; a name match alone leaves them
		 * null.
		 */
		private Method matchedGetter;
		private Method matchedSetter;
		private Method matchedIs;
		private boolean duplicateMethodFound;
		private boolean getAndIsMethodExist;
		/**
		 * Becomes true after any counterpart name is seen, so a second counterpart name is treated
		 * as a duplicate.
		 */
		private boolean methodNameHasMatched;
	}


	// bean introspection rules for MDM beans
	private Map<String, BeanPropertyInformation> getBeanInformationForMDM(
			Class<?> beanClass)
	{
		Map<String, BeanPropertyInformation> beanInfo = callMethodsForIntrospectionUsingMDMRules(
				beanClass, null);
		return beanInfo;
	}

	private Map<String, BeanPropertyInformation> callMethodsForIntrospectionUsingMDMRules(
			Class<?> beanClass, List<String> columnNames) {
		// The MDM path records no messages and never throws for rule violations; it returns
		// whatever map it built.
		Map<String, BeanPropertyInformation> beanInfo = new HashMap<String, BeanPropertyInformation>();
		retriveInfoUsingJavaBeanIntrospectorForMDM(beanClass, beanInfo);
		retrievefieldUsingPropertyIntrospectorForMDM(beanClass, beanInfo, columnNames);
		return beanInfo;
	}

	private void retriveInfoUsingJavaBeanIntrospectorForMDM(Class<?> beanClass,
			Map<String, BeanPropertyInformation> beanInfo) {
		List<PropertyDescriptor> propertyDescriptorList = getPropertyListFromBean(beanClass);

		// Each JavaBeans property becomes an entry keyed by its lower-cased name, with whatever
		// read and write methods the descriptor reports, either of which may be null.
		for (PropertyDescriptor property : propertyDescriptorList) {
			BeanPropertyInformation beanPropertyInfo = new BeanPropertyInformation();
			String propertyName = property.getName();

			if (property.getWriteMethod() != null) {
				beanPropertyInfo.setWriteMethod((property.getWriteMethod()));
			}
			if (property.getReadMethod() != null) {
				beanPropertyInfo.setReadMethod((property.getReadMethod()));
			}

			beanInfo.put(propertyName.toLowerCase(), beanPropertyInfo);
		}
	}

	public List<PropertyDescriptor> getPropertyListFromBean(Class<?> beanClass) {
		List<PropertyDescriptor> propertyList = new ArrayList<PropertyDescriptor>();

		try {
			// The standard Introspector also reports inherited properties, including the "class"
			// property from getClass, which is filtered out below.
			BeanInfo beanInfo = Introspector.getBeanInfo(beanClass);

			PropertyDescriptor[] propertyDescriptor = beanInfo
			.getPropertyDescriptors();

			for (PropertyDescriptor property : propertyDescriptor)
			{
				if (!property.getName().equalsIgnoreCase("class"))
				{
					propertyList.add(property);
				}

			}
		} catch (IntrospectionException e)
		{
			//ignore exception
		}

		return propertyList;
	}

	/**
	 * Field pass of the MDM rules: every field from PropertyIntrospector is added, with no public
	 * or static check. A field whose name matches a JavaBeans property is attached to that
	 * property's entry, and any other field gets its own entry.
	 */
	private void retrievefieldUsingPropertyIntrospectorForMDM(Class<?> beanClass,
			Map<String, BeanPropertyInformation> beanInfo,
			List<String> columnNames) {
		BeanPropertyInformation beanInfoExistsForField = null;
		BeanPropertyInformation beanInfoForField;
		PropertyIntrospector fieldIntrospector = new PropertyIntrospector();
		List<Field> fieldsArray = fieldIntrospector.getFields(beanClass);
		Map<String, String> columnOverrideMap = fieldIntrospector.getColumnOverideAnnotations(beanClass);
		boolean hasGenKey = false;

		for (Field field : fieldsArray)
		{
			beanInfoExistsForField = null;
			beanInfoForField = null;
			hasGenKey = false;
			String fieldName = field.getName().toLowerCase();
			// Exactly one of beanInfoExistsForField and beanInfoForField is non-null for each
			// field, and the helpers below store whichever one is set.
			beanInfoExistsForField = beanInfo.get(fieldName);

			if (beanInfoExistsForField != null) {
				/*
				 * Add field if there is an entry for the field in the beanInfo
				 * map
				 */
				beanInfoExistsForField
				.setFieldFromIntrospector(field);
			}
			else {
				// else create a new entry
				beanInfoForField = new BeanPropertyInformation();
				beanInfoForField.setFieldFromIntrospector(field);		
				beanInfo.put(fieldName, beanInfoForField);
			}
			if (columnNames != null && field.isAnnotationPresent(GeneratedKey.class)) {
				hasGenKey = true;
			}

			// Column names are chosen in this order: override mapping, Column annotation on the
			// property's write method, Column annotation on the field, and finally the field name.
			// Only the first one found is stored and recorded as a generated key.
			String overrideAnnotName = checkForColumnOverride(beanInfo, columnOverrideMap, 
					beanInfoExistsForField, beanInfoForField, fieldName);
			
			if (overrideAnnotName != null) {
				addGeneratedKeyToColumnNames(columnNames, hasGenKey, overrideAnnotName);
				continue;
			}
			
			String annotationOnMethod = annotationExistsOnMethod(beanInfo, beanInfoExistsForField, fieldIntrospector);
			if (annotationOnMethod != null) {
				addGeneratedKeyToColumnNames(columnNames, hasGenKey, annotationOnMethod); 
				continue;
			}

			String annotationOnField = fieldIntrospector.getColumnAnnotationFromField(field);

			if (annotationOnField != null) {
				appendToBeanInformation(beanInfo, beanInfoExistsForField, beanInfoForField, annotationOnField);
				addGeneratedKeyToColumnNames(columnNames, hasGenKey, annotationOnField);
			} else {
				// With no annotation, the entry is put again under the lower-cased field name,
				// which replaces the existing mapping with the same object.
				appendToBeanInformation(beanInfo, beanInfoExistsForField, beanInfoForField, fieldName);
				addGeneratedKeyToColumnNames(columnNames, hasGenKey, fieldName);
			}
			
		}
	}

	/**
	 * Unlike checkAndSetColumnOverride, this stores the existing object itself under the override
	 * column rather than a new BeanPropertyInformation built from it.
	 */
	private String checkForColumnOverride(Map<String, BeanPropertyInformation> beanInfo,
			Map<String, String> columnOverrideMap, 
			BeanPropertyInformation beanInfoExistsForField, BeanPropertyInformation beanInfoForField,
			String fieldName) 
	{
		if (columnOverrideMap != null){
			String columnOverrideAnnotOnField = columnOverrideMap.get(fieldName);
			if (columnOverrideAnnotOnField != null) {
				String overrideName = columnOverrideAnnotOnField.toLowerCase();
				appendToBeanInformation(beanInfo, beanInfoExistsForField, beanInfoForField, overrideName);
				return overrideName;
			}
		}
		
		return null;		
	} 
	
	/**
	 * Stores the existing property entry when there is one, otherwise the newly created field
	 * entry, under the given column name.
	 */
	private void appendToBeanInformation(Map<String, BeanPropertyInformation> beanInfo,
		BeanPropertyInformation beanInfoExistsForField, 
		BeanPropertyInformation beanInfoForField, String annotationOnField) {
		if (beanInfoExistsForField != null)
			beanInfo.put(annotationOnField, beanInfoExistsForField);
		else 
			beanInfo.put(annotationOnField, beanInfoForField);
	}

	/**
	 * Only the write method of a property found by the Introspector is examined; read methods and
	 * fields without a property give null.
	 */
	private String annotationExistsOnMethod(Map<String, BeanPropertyInformation> beanInfo,
			BeanPropertyInformation beanInfoExistsForField,
			PropertyIntrospector propertyIntrospector) {
		if (beanInfoExistsForField != null ) {
			if (beanInfoExistsForField.getWriteMethod() != null) {
				String annotationOnMethod = getColumnAnnotationFromMethod(beanInfoExistsForField.getWriteMethod(),
						propertyIntrospector);
				if (annotationOnMethod != null) {
					// the key on the map is the column name in the annotation
					beanInfo.put(annotationOnMethod, beanInfoExistsForField);
					return annotationOnMethod;
				}
			}
		}
		return null;
	}
}
