package com.ibm.pdq.runtime.internal.metadata;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.statement.JavaType;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * This class contains the information that Persistent Data Query needs to use for each property defined in the object model Java objects.
 */
public class BeanPropertyInformation implements Cloneable {

	// The lowercase property name is stored in caseInsensitiveColumnLabel_.
	public Field fieldFromIntrospector_;// This is the field obtained from
	// java.beans.Introspector
	// during BeanInformation creation.
	public Method readMethod_;
	public Method writeMethod_;
	public boolean propertyDerivedFromAnnotation_;
	/**
	 * NOTSET until set explicitly or derived by setFieldFromIntrospector or setWriteMethod.
	 */
	public JavaType propertyType_ = JavaType.NOTSET;

	private String caseSensitivePropertyName_;
	private String caseInsensitiveColumnLabel_;
	private String caseInsensitiveTableName_;
	private BeanPropertyInformation nextBeanPropInfo_;
	private boolean isDerivedProperty_; // This should be true if the
	// property is derived from
	// caseSensitivePropertyName
	// with its get and set
	// methods.
	private boolean isOverriddenProperty_; // This should be true if the
	// property List<JoinPointPropertyMapping>
	// is needed. This forces a
	// <code>BeanPropertyInformation</code>
	// object to be created at the parent
	// if property List<JoinPointPropertyMapping>
	// are not specified, so that BeanInformation knows that join point
	// materialization is needed.
	private boolean isJoinPointProperty_;
	private boolean isIdProperty_;
	private boolean isInputValueRequired_;
	private String joinPointPropertyName_; // The name of the property
	// from the embedded bean that
	// joins to THIS property.
	private BeanPropertyInformation nextJoinPointPropInfo_;
	private BeanPropertyInformation[] joinPointColumns_;
	private String formatterClassQualifiedName_;
	private String formatterClassName_;
	private String formattingOptions_;
	public BeanInformation parentBeanInfo_;// This is needed for beans
	// in object models when a bean
	// uses join point to a bean
	// defined in another class.
	public BeanInformation nestedBeanReturnInfo_;
	public boolean hasJoinPoint_;// Only true when this property has at
	// least one join point property
	public String columnPrefix_; // The prefix for all columns if a table
	// value constructor query is defined for this nested
	// object.

	public BeanPropertyInformation(BeanInformation parentBeanInfo) {
		super();
		parentBeanInfo_ = parentBeanInfo;
	}

	/**
	 * Only the column label is lowercased; the property name keeps its case.
	 */
	public BeanPropertyInformation(String columnName) {
		super();
		caseSensitivePropertyName_ = columnName;
		caseInsensitiveColumnLabel_ = (columnName == null) ? null : columnName.toLowerCase();
		caseInsensitiveTableName_ = null;
	}

	public BeanPropertyInformation(String columnName, String tableName) {
		super();
		caseSensitivePropertyName_ = columnName;
		caseInsensitiveColumnLabel_ = (columnName == null) ? null : columnName.toLowerCase();
		caseInsensitiveTableName_ = (tableName == null) ? null : tableName.toLowerCase();
	}

	/**
	 * @return Returns the fieldFromIntrospector.
	 */
	public Field getFieldFromIntrospector() {
		return fieldFromIntrospector_;
	}

	// This is to set the Field obtained from java.beans.Introspector
	/**
	 * @param fieldFromIntrospector
	 *            The fieldFromIntrospector to set.
	 */
	public void setFieldFromIntrospector(Field fieldFromIntrospector) {
		fieldFromIntrospector_ = fieldFromIntrospector;

		// The first of the field or the write method to be set decides the type, and an explicit
		// setPropertyType overrides both. While the type is NOTSET the field must not be null.
		if (propertyType_ == JavaType.NOTSET) {
			propertyType_ = BeanIntrospection.getParmType(fieldFromIntrospector_.getType());
		}
	}

	/**
	 * @return Returns the readMethod.
	 */
	public Method getReadMethod() {
		return readMethod_;
	}

	/**
	 * @param readMethod
	 *            The readMethod to set.
	 */
	public void setReadMethod(Method readMethod) {
		readMethod_ = readMethod;
	}

	/**
	 * @return Returns the writeMethod.
	 */
	public Method getWriteMethod() {
		return writeMethod_;
	}

	/**
	 * @param writeMethod
	 *            The writeMethod to set.
	 */
	public void setWriteMethod(Method writeMethod) {
		writeMethod_ = writeMethod;

		// The type comes from the setter's first parameter, so the write method must take at least
		// one.
		if (propertyType_ == JavaType.NOTSET) {
			propertyType_ = BeanIntrospection.getParmType(writeMethod_.getParameterTypes()[0]);
		}
	}

	/**
	 * Returns the property name using the method name. The method needs to determine the property name. If the methodName passed in does not start with set,
	 * get or is, then the method will return null.
	 * 
	 * @param methodName
	 * @return String of the property name
	 */
	public String getDerivedPropertyNameFromMethod(String methodName) {
		// Examples: "getName" and "setName" give "name", and "isActive" gives "active". A bare
		// "get" or "set" falls through and yields null.
		if (((methodName.startsWith("set") || methodName.startsWith("get")) && methodName.length() > 3)) {
			return methodName.substring(3, 4).toLowerCase() + methodName.substring(4);
		} else {
			if (methodName.startsWith("is")) {
				return methodName.substring(2, 3).toLowerCase() + methodName.substring(3);
			} else
				return null;
		}
	}

	/**
	 * @return Returns the propertyDerivedFromAnnotation.
	 */
	public boolean isPropertyDerivedFromAnnotation() {
		return propertyDerivedFromAnnotation_;
	}

	/**
	 * @param propertyDerivedFromAnnotation
	 *            The propertyDerivedFromAnnotation to set.
	 */
	public void setPropertyDerivedFromAnnotation(boolean propertyDerivedFromAnnotation) {
		propertyDerivedFromAnnotation_ = propertyDerivedFromAnnotation;
	}

	/**
	 * @return Returns the propertyType.
	 */
	public JavaType getPropertyType() {
		return propertyType_;
	}

	/**
	 * @param propertyType
	 *            The propertyType to set.
	 */
	public void setPropertyType(JavaType propertyType) {
		propertyType_ = propertyType;
	}

	public String getQocPropertyName() {
		/*
		 * Either the getter or the field can contain the QOC property name. The name is first derived from the getter method name; if that yields nothing, the
		 * name of the field from the introspector is used.
		 */
		Method m = getReadMethod();
		String name = null;
		// A name derived from the getter wins over the field name. The result is null when neither
		// a getter nor a field is set.
		if (m != null) {
			String propName = getDerivedPropertyNameFromMethod(m.getName());
			if (propName != null) {
				name = propName;
				return name;
			}
		}
		Field field = getFieldFromIntrospector();
		if (field != null) {
			name = field.getName();
		}
		return name;
	}

	public BeanPropertyInformation getNextBeanPropInfo() {
		return nextBeanPropInfo_;
	}

	public void setNextBeanPropInfo(BeanPropertyInformation nextBeanPropInfo) {
		nextBeanPropInfo_ = nextBeanPropInfo;
	}

	/**
	 * @return Returns the tableName.
	 */
	public String getTableName() {
		return caseInsensitiveTableName_;
	}

	public void setTableName(String tableName) {
		caseInsensitiveTableName_ = (tableName == null) ? null : tableName.toLowerCase();
	}

	/**
	 * @return Returns the columnName.
	 */
	public String getColumnName() {
		return caseInsensitiveColumnLabel_;
	}

	public void setColumnName(String columnName) {
		caseInsensitiveColumnLabel_ = (columnName == null) ? null : columnName.toLowerCase();
	}

	public boolean equalsColumnTable(BeanPropertyInformation bpi) {
		boolean bMatch = true;
		// This object's column must be non-null. A null table on this side matches any table, so
		// the check is not symmetric.
		if (!caseInsensitiveColumnLabel_.equals(bpi.getColumnName()))
			bMatch = false;
		else if (caseInsensitiveTableName_ != null && !caseInsensitiveTableName_.equals(bpi.getTableName()))
			bMatch = false;

		return bMatch;
	}

	public String getCaseSensitivePropertyName() {
		return caseSensitivePropertyName_;
	}

	public void setCaseSensitivePropertyName(String casePropertyName) {
		caseSensitivePropertyName_ = casePropertyName;
	}

	/**
	 * @return Returns the isDerivedProperty.
	 */
	public boolean isDerivedProperty() {
		return isDerivedProperty_;
	}

	/**
	 * @param isDerivedProperty
	 *            The isDerivedProperty to set.
	 */
	public void setDerivedProperty(boolean isDerivedProperty) {
		isDerivedProperty_ = isDerivedProperty;
	}

	/**
	 * @return Returns the isOverriddenProperty.
	 */
	public boolean isOverriddenProperty() {
		return isOverriddenProperty_;
	}

	/**
	 * @param isOverriddenProperty
	 *            The isOverriddenProperty to set.
	 */
	public void setOverriddenProperty(boolean isOverriddenProperty) {
		isOverriddenProperty_ = isOverriddenProperty;
	}

	/**
	 * @return Returns the isJoinPointProperty.
	 */
	public boolean isJoinPointProperty() {
		return isJoinPointProperty_;
	}

	/**
	 * @return Returns the nextJoinPointPropInfo.
	 */
	public BeanPropertyInformation getNextJoinPointPropInfo() {
		return nextJoinPointPropInfo_;
	}

	/**
	 * @param isJoinPointProperty
	 *            The isJoinPointProperty to set.
	 */
	public void setJoinPointProperty(boolean isJoinPointProperty) {
		isJoinPointProperty_ = isJoinPointProperty;
	}

	/**
	 * @param nextJoinPointPropInfo
	 *            The nextJoinPointPropInfo to set.
	 */
	public void setNextJoinPointPropInfo(BeanPropertyInformation nextJoinPointPropInfo) {
		nextJoinPointPropInfo_ = nextJoinPointPropInfo;
	}

	public String getJoinPointPropertyName() {
		return joinPointPropertyName_;
	}

	public void setJoinPointPropertyName(String joinPointPropertyName) {
		joinPointPropertyName_ = joinPointPropertyName;
	}

	private String mapKey_;

	public String getMapKey() {
		return mapKey_;
	}

	public void setMapKey(String mapKey) {
		mapKey_ = mapKey;
	}

	public BeanPropertyInformation[] getJoinPointColumns() {
		return joinPointColumns_;
	}

	public void setJoinPointColumns(BeanPropertyInformation[] joinPointColumns) {
		joinPointColumns_ = joinPointColumns;
	}

	public BeanInformation getNestedBeanReturnInfo() {
		// Resolved lazily and cached. A null result is worked out again on every call.
		if (nestedBeanReturnInfo_ == null) {
			Type genericReturnType = null;
			// The type is taken from the getter first, then the setter, then the introspected
			// field.
			if (readMethod_ != null)
				genericReturnType = readMethod_.getGenericReturnType();
			else if (writeMethod_ != null)
				genericReturnType = writeMethod_.getGenericParameterTypes()[0];
			else
				genericReturnType = fieldFromIntrospector_.getGenericType();
			if (genericReturnType instanceof ParameterizedType) {
				ParameterizedType type = (ParameterizedType) genericReturnType;
				@SuppressWarnings({ "cast", "unused" })
				Class rawType = (Class) type.getRawType();

				// Only a LIST with exactly one type argument resolves, so List<Dept> gives Dept.
				if (getPropertyType() == JavaType.LIST) {
					Type aType = getInnerType(type);
					if (aType != null) {
						Class beanClass = (Class) aType;
						nestedBeanReturnInfo_ = getReturnBeanInfoAfterJoinPointInjection(beanClass);
					}
				}
			} else if (getPropertyType() == JavaType.OBJECT) {
				// A plain OBJECT property uses its declared class directly.
				Class beanClass = (Class) genericReturnType;
				nestedBeanReturnInfo_ = getReturnBeanInfoAfterJoinPointInjection(beanClass);

			} else {
				// Anything else is only logged at FINE, and the result stays null.
				String bean = parentBeanInfo_.getBeanClass().getCanonicalName();
				Log.getAPILogger().log(Level.FINE, Messages.getText("WARN_JOINPOINT_INVALID_LOC", bean, getCaseSensitivePropertyName()));
			}
		}

		return nestedBeanReturnInfo_;
	}

	private BeanInformation getReturnBeanInfoAfterJoinPointInjection(Class beanClass) {
		// The cached BeanInformation is shared. It is returned untouched only when there are no
		// join columns and no prefix; every other path works on a clone.
		BeanInformation beanInfo = BeanInformationCache.getBeanInformation(beanClass);

		// If it has join points, then clone to create a new BeanInformation
		// for the joins.
		if ((joinPointColumns_ == null || joinPointColumns_.length <= 0) && columnPrefix_ == null)
			return beanInfo;
		String colName = null;
		if (joinPointColumns_ != null && joinPointColumns_.length > 0)
			colName = joinPointColumns_[0].getColumnName();

		// Cloning keeps the cached bean unchanged. The clone's join point properties are cleared
		// for this nested use.
		beanInfo = (BeanInformation) beanInfo.clone();
		beanInfo.joinPointProperties_ = null;
		boolean hasColumnPrefix = false;
		// An empty prefix counts as no prefix.
		if (columnPrefix_ != null && columnPrefix_.length() > 0) {
			beanInfo.columnPrefix_ = columnPrefix_;
			hasColumnPrefix = true;
		}

		int count = (joinPointColumns_ == null) ? 0 : joinPointColumns_.length;
		// If it has a join point mapping of '*', then no need to build the
		// joins for that entity.
		// Just clone the bean prperty info objects and add the prefix, if any.
		if (count == 1 && "*".equals(colName) && joinPointColumns_[0].getTableName() == null && "*".equals(joinPointColumns_[0].getJoinPointPropertyName())) {
			// A lone "*" column with no table and a "*" join name maps the whole entity without
			// joins. The field is replaced with an empty array, so this property no longer reports
			// join columns.
			count = 0;
			joinPointColumns_ = new BeanPropertyInformation[0];
		}
		// With neither joins nor a prefix, the clone is returned with only its join point
		// properties cleared.
		if (count > 0 || hasColumnPrefix) {
			String prefix;
			// Add the prefix
			if (hasColumnPrefix)
				prefix = beanInfo.columnPrefix_;
			else
				prefix = "";

			Map<String, BeanPropertyInformation> props = beanInfo.getBeanPropertyMap();
			// Every property is cloned into a new map, so the cached bean's properties keep their
			// names, columns and flags.
			Map<String, BeanPropertyInformation> newMap = new HashMap<String, BeanPropertyInformation>();
			Iterator<String> iter = props.keySet().iterator();
			HashMap<String, BeanPropertyInformation> idProps = new HashMap<String, BeanPropertyInformation>();
			// For each property do the following:
			while (iter.hasNext()) {
				String key = iter.next();
				BeanPropertyInformation origProp = props.get(key);
				// Id properties get special handling only when join columns exist. Without join
				// columns they are copied like any other property.
				if (!origProp.isIdProperty_ || count <= 0) {
					if (hasColumnPrefix) {
						BeanPropertyInformation newProp = (BeanPropertyInformation) origProp.clone();
						// Nested info is reset so it is resolved again against the clone, and the
						// parent points at the clone.
						newProp.nestedBeanReturnInfo_ = null; // Reset the
						// nested
						// info from
						// the
						// original
						// object.
						newProp.parentBeanInfo_ = beanInfo;
						if (!newProp.hasJoinPoint_) {
							// prepend the prefix to the column name.
							if (newProp.getColumnName() != null) {
								// Example: prefix "emp_" and column "name" give key "emp_name".
								// The property is stored under both its prefixed column and its
								// prefixed lowercase name.
								colName = prefix + newProp.getColumnName();
								newProp.setColumnName(colName.toLowerCase());
								newMap.put(newProp.getColumnName(), newProp);
							}

							// prepend the prefix to the case sensitive name.
							String propName = prefix + newProp.getCaseSensitivePropertyName();
							// The property name keeps its case, so "emp_" + "Name" becomes
							// "emp_Name" under key "emp_name".
							newMap.put(propName.toLowerCase(), newProp);
							newProp.setCaseSensitivePropertyName(propName);
							clonePropLinkedList(prefix, newProp);
						} else // property has a join point.
						{
							// A nested join keeps its key, and prefixes stack outer first, so "a_"
							// + "b_" gives "a_b_".
							if (hasColumnPrefix)
								newProp.columnPrefix_ = beanInfo.columnPrefix_ + ((newProp.columnPrefix_ != null) ? newProp.columnPrefix_ : "");
							newMap.put(key, newProp);
						}
					} else {
						BeanPropertyInformation newProp = (BeanPropertyInformation) origProp.clone();
						newProp.nestedBeanReturnInfo_ = null; // Reset the
						// nested
						// info from
						// the
						// original
						// object.
						newProp.parentBeanInfo_ = beanInfo;
						// The chain is cloned even with an empty prefix, so no node is shared with
						// the cached bean.
						clonePropLinkedList(prefix, newProp);
						newMap.put(key, newProp);
					}
				} else {
					// Id properties lose the id flag here. Only properties that a join column
					// targets get the flag back below.
					BeanPropertyInformation newProp = (BeanPropertyInformation) origProp.clone();
					newProp.nestedBeanReturnInfo_ = null; // Reset the nested
					// info from the
					// original object.
					newProp.parentBeanInfo_ = beanInfo;
					// The id flag is set again only for properties that are join targets.
					newProp.isIdProperty_ = false;

					if (!hasColumnPrefix) {
						// Map the old value for the case sensitive property name.
						newMap.put(key, newProp);
						String caseSensName = origProp.getCaseSensitivePropertyName();
						// idProps is keyed by the unprefixed case-sensitive name. It holds the id
						// properties that a mapping without a join property name can still pick.
						idProps.put(caseSensName, newProp);
					} else {
						// prepend the prefix to the column name.
						if (newProp.getColumnName() != null) {
							colName = prefix + newProp.getColumnName();
							newProp.setColumnName(colName.toLowerCase());
							newMap.put(newProp.getColumnName(), newProp);
						}

						// prepend the prefix to the case sensitive name, keeping the unprefixed name as the id key.
						String propName = prefix + newProp.getCaseSensitivePropertyName();
						newMap.put(propName.toLowerCase(), newProp);
						// Recorded before the rename so the key stays unprefixed, matching the
						// join point property names that remove entries below.
						idProps.put(newProp.getCaseSensitivePropertyName(), newProp);
						newProp.setCaseSensitivePropertyName(propName);
						clonePropLinkedList(prefix, newProp);
					}
				}
			}

			// see if any of the columns are not named using
			// joinPointPropertyName
			ArrayList<BeanPropertyInformation> unnamedProps = new ArrayList<BeanPropertyInformation>();

			// For each join point property, look it up in the map and replace
			// only that ones in the original list.
			for (int i = 0; i < count; i++) {
				BeanPropertyInformation bp = joinPointColumns_[i];
				String propName = bp.getJoinPointPropertyName();
				if (propName == null || "*".equals(propName)) {
					unnamedProps.add(bp);
					continue;
				}
				// newMap holds prefixed names, so named targets are looked up with the nested
				// prefix. A missing target raises error 11183.
				BeanPropertyInformation targetProp = BeanInformation.getPropertyUsingCaseSensitiveName(prefix + propName, newMap);
				if (targetProp == null) {
					throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(
							null,
							Messages.getText("WARN_JOINPOINT_INVALID_MAPPING", parentBeanInfo_.getBeanClass().getCanonicalName(),
									getCaseSensitivePropertyName(), bp.getJoinPointPropertyName(), beanInfo.getBeanClass().getCanonicalName(), ""), null,
							11183);
				}
				// Remove the join point property from the mapped list, since
				// it's been replaced.
				idProps.remove(propName);

				// Change the properties of the target object, and then update
				// the map entry with those changes.
				targetProp = (BeanPropertyInformation) targetProp.clone();
				// The target is cloned again. Keys of newMap that are not put again below still
				// refer to the earlier clone, without the join column or the id flag.
				targetProp.nestedBeanReturnInfo_ = null;
				targetProp.parentBeanInfo_ = beanInfo;

				// Set the column for the target property, and use the map to
				// set the reference for lookup.
				colName = bp.getColumnName();
				if (colName != null && !colName.equals("*")) {
					// add the prefix to the column name.
					String parentPrefix = parentBeanInfo_.columnPrefix_;
					if (parentPrefix == null)
						parentPrefix = "";
					// The column carries the parent bean's prefix, not the nested one: parent
					// prefix "p_" and column "DEPTNO" give "p_deptno". A "*" column keeps the
					// target's own column.
					colName = (parentPrefix + colName).toLowerCase();
					targetProp.setColumnName(colName);
					newMap.put(colName, targetProp);
				}

				// Take the table name from the join property and set it
				String table = bp.getTableName();
				// "*" means no specific table, so null
				// the table value for that case.

				if (table == null || table.equals("*"))
					targetProp.setTableName(null);
				else
					targetProp.setTableName(table);

				// set the reference for case sensitive property name.
				newMap.put(targetProp.getCaseSensitivePropertyName().toLowerCase(), targetProp);
				// set the property as an id property, since we now know it for
				// sure.
				targetProp.isIdProperty_ = true;

			}
			// validate and process any "naked" mappings.
			if (unnamedProps.size() > 0) {
				// At most one mapping may omit the join property name (error 11195). Exactly one
				// unclaimed id property must remain to receive it (error 11247).
				if (unnamedProps.size() > 1) {
					throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_JOINT_POINT_UNCLEAR", parentBeanInfo_
							.getBeanClass().getCanonicalName(), "null", getCaseSensitivePropertyName(), beanInfo.getBeanClass().getCanonicalName()), null,
							11195);
				}
				BeanPropertyInformation bp = unnamedProps.get(0);
				if (idProps.size() != 1) {
					throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(
							null,
							Messages.getText("ERR_JOINT_POINT_UNCLEAR", parentBeanInfo_.getBeanClass().getCanonicalName(), bp.getJoinPointPropertyName(),
									getCaseSensitivePropertyName(), beanInfo.getBeanClass().getCanonicalName()), null,
							11247);
				}
				Iterator<BeanPropertyInformation> propIter = idProps.values().iterator();
				// The single remaining id property becomes the target and is handled the same way
				// as a named one.
				BeanPropertyInformation targetProp = propIter.next();

				// Change the properties of the target object, and then update
				// the map entry with those changes.
				targetProp = (BeanPropertyInformation) targetProp.clone();
				targetProp.nestedBeanReturnInfo_ = null;
				targetProp.parentBeanInfo_ = beanInfo;

				// Set the column for the target property, and use the map to
				// set the reference for lookup.
				colName = bp.getColumnName();
				if (colName != null && !colName.equals("*")) {
					// add the prefix to the column name.
					String parentPrefix = parentBeanInfo_.columnPrefix_;
					if (parentPrefix == null)
						parentPrefix = "";
					colName = (parentPrefix + colName).toLowerCase();
					targetProp.setColumnName(colName);
					newMap.put(colName, targetProp);
				}

				// Take the table name from the join property and set it
				String table = bp.getTableName();
				// "*" means no specific table, so null
				// the table value for that case.
				if (table == null || table.equals("*"))
					targetProp.setTableName(null);
				else
					targetProp.setTableName(table);

				// set the reference for case sensitive property name.
				newMap.put(targetProp.getCaseSensitivePropertyName().toLowerCase(), targetProp);
				// set the property as an id property, since we now know it for
				// sure.
				targetProp.isIdProperty_ = true;
			}

			// set the map with the overridden properties.
			beanInfo.setBeanPropertyMap(newMap);

			// Now map the table column names
			beanInfo.mapPropertiesByTableColumnName();
		}
		return beanInfo;
	}

	/**
	 * Replaces each node after newProp with a prefixed clone, so the chain is not shared with the
	 * cached bean. Unlike the head, a chained name is lowercased before prefixing, so "emp_" +
	 * "Name" gives "emp_name".
	 */
	private void clonePropLinkedList(String prefix, BeanPropertyInformation newProp) {
		BeanInformation parent = newProp.parentBeanInfo_;
		while (newProp.nextBeanPropInfo_ != null) {
			BeanPropertyInformation next = (BeanPropertyInformation) newProp.nextBeanPropInfo_.clone();
			if (next.getColumnName() != null) {
				String colName = (prefix + next.getColumnName());
				next.setColumnName(colName.toLowerCase());
			}
			String propName = prefix + next.getCaseSensitivePropertyName().toLowerCase();
			next.setCaseSensitivePropertyName(propName);
			newProp.nextBeanPropInfo_ = next;
			newProp.parentBeanInfo_ = parent;
			newProp = next;
		}
	}

	/**
	 * The getter is preferred over direct field access. With neither set, an IllegalStateException
	 * is thrown.
	 */
	public Object getValue(Object parent) throws InvocationTargetException, IllegalAccessException {
		if (readMethod_ != null)
			return readMethod_.invoke(parent);
		else if (fieldFromIntrospector_ != null)
			return fieldFromIntrospector_.get(parent);

		throw new IllegalStateException("Property must be assoicated with either a getter or a field.");
	}

	public void setValue(Object parent, Object value) throws InvocationTargetException, IllegalAccessException {
		// The setter is preferred over direct field access, as in getValue.
		if (writeMethod_ != null)
			writeMethod_.invoke(parent, value);
		else if (fieldFromIntrospector_ != null)
			fieldFromIntrospector_.set(parent, value);
		else
			throw new IllegalStateException("Property must be assoicated with either a getter or a field.");
	}

	public Type getInnerType(Type aType) {
		if (aType instanceof ParameterizedType) {
			ParameterizedType type = (ParameterizedType) aType;
			Type[] args = type.getActualTypeArguments();
			// Only single-argument generics resolve. Map<K,V> or a non-parameterized type gives
			// null.
			if (args == null || args.length == 0 || args.length > 1)
				return null;
			return args[0];
		} else {
			return null;
		}
	}

	/**
	 * @return Returns the isIdProperty.
	 */
	public boolean isIdProperty() {
		return isIdProperty_;
	}

	/**
	 * @param isIdProperty
	 *            The isIdProperty to set.
	 */
	public void setIdProperty(boolean isIdProperty) {
		this.isIdProperty_ = isIdProperty;
	}

	/**
	 * @return Returns the isInputValueRequired_.
	 */
	public boolean isInputValueRequired() {
		return isInputValueRequired_;
	}

	/**
	 * @param inputValueIsRequired
	 *            The isInputValueRequired_ to set.
	 */
	public void setInputValueRequired(boolean inputValueIsRequired) {
		this.isInputValueRequired_ = inputValueIsRequired;
	}

	/**
	 * Set the formatter class name.
	 * 
	 * @param formatterClassName
	 *            The name of the formatter class that should be used when setting properties or passing input parameters.
	 */
	public void setFormatterClassName(String formatterClassName) {
		formatterClassName_ = formatterClassName;
	}

	/**
	 * Set the formatter class fully qualified name.
	 * 
	 * @param formatterClassQualifiedName
	 *            The qualified name of the formatter class that should be used when setting properties or passing input parameters.
	 */
	public void setFormatterClassQualifiedName(String formatterClassQualifiedName) {
		formatterClassQualifiedName_ = formatterClassQualifiedName;
	}

	/**
	 * Get the formatter class name.
	 * 
	 * @return The name of the formatter class that should be used when setting properties or passing input parameters.
	 */
	public String getFormatterClassName() {
		return formatterClassName_;
	}

	/**
	 * Get the formatter class fully qualified name.
	 * 
	 * @return The formatter class fully qualified name
	 */
	public String getFormatterClassQualifiedName() {
		return formatterClassQualifiedName_;
	}

	/**
	 * Set the formatting options to be applied by the formatter.
	 * 
	 * @param formattingOptions
	 *            The formatter options to be used by the formatter.
	 */
	public void setFormattingOptions(String formattingOptions) {
		formattingOptions_ = formattingOptions;
	}

	/**
	 * Get the formatting options to be applied by the formatter.
	 * 
	 * @return formattingOptions
	 */
	public String getFormattingOptions() {
		return formattingOptions_;
	}

	@Override
	public Object clone() {
		try {
			// This is a shallow copy: joinPointColumns_, the nextBeanPropInfo_ chain and the
			// nested bean info are shared with the original, which is why callers reset or clone
			// them. CloneNotSupportedException cannot occur because this class implements
			// Cloneable.
			return super.clone();

		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException("BeanPropertyInformation - CloneNotSupportedException: " + ex.getMessage());
		}
	}

	public boolean getHasJoinPoint() {
		return hasJoinPoint_;
	}

	public void setHasJoinPoint(boolean hasJoinPoint) {
		hasJoinPoint_ = hasJoinPoint;
	}

}
