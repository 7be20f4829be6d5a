package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.annotation.Column;
import com.ibm.pdq.annotation.ColumnOverride;
import com.ibm.pdq.annotation.ColumnOverrides;
import com.ibm.pdq.annotation.Id;
import com.ibm.pdq.annotation.Join;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.metadata.Accessor;
import com.ibm.pdq.runtime.internal.metadata.BeanUtils;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @see {@link ResultHandler}
 * 
 *      returns java.util.List where each type is defined by the input class.
 * @see {@link BeanRowHandler}
 * 
 * @param <T>
 */
public class JoinResultHandler<T> implements ResultHandler<List<T>> {

	private Class<T> root;

	private boolean hasNext = false;

	/**
	 * Constructor
	 * 
	 * @param root
	 *            Type wrapped in the List that gets returned. See RowHandler.
	 */
	public JoinResultHandler(Class<T> root) {
		this.root = root;
	}

	public List<T> handle(ResultSet rs) {
		String METHOD_NAME = "handle";

		List<T> list = new ArrayList<T>();

		try {
			// The cursor is advanced once here. After that, doResults advances it and updates
			// hasNext, so this loop must not call next() itself.
			this.hasNext = rs.next();
			while (this.hasNext) {
				// hasAdvanced is reset for each top-level row so that the single-valued join
				// branch moves the cursor at most once per root bean.
				this.hasAdvanced = false;
				T result = doResults(this.root, rs);
				list.add(result);
			}
		} catch (SQLException e) {
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_HAND_ROW"), e, 10330);
		} catch (IllegalAccessException e) {
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_INSTANTIATE"), e, 10331);
		} catch (InstantiationException e) {
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_INSTANTIATE"), e, 10332);
		} catch (ClassNotFoundException e) {
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_CLASS_NOT_FOUND"), e, 10333);
		} catch (java.lang.Exception e) {
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_HAND_ROW"), e, 10578);
		}
		return (list);
	}

	protected <K> K doResults(Class<K> klass, ResultSet rs) throws SQLException, IllegalAccessException, InstantiationException,
			ClassNotFoundException, Exception {
		String METHOD_NAME = "doResults";

		/**
		 * Each bean row handler will handle a single database result and
		 * populate the bean with database values.
		 */
		BeanRowHandler<K> rowHandler = new BeanRowHandler<K>(klass);

		K bean = rowHandler.handle(rs, null);

		/**
		 * Scan for nested beans that have join annotations on them.
		 */

		// Get the Id column names
		List<String> idNames = this.getIdColumnNames(klass);

		// retrieve the id values of the current row so that following rows
		// can be compared against them to tell whether they belong to the
		// same parent entity (one to many relation).
		List<Object> idValues = new ArrayList<Object>(idNames.size());

		for (String idName : idNames) {
			// The id values are captured before any child processing moves the cursor, because
			// they are the key compared against later rows.
			Object value = rs.getObject(idName);
			idValues.add(value);
		}

		Class<?> cls = klass;
		while (cls != null) {
			Field[] fields = getDeclaredFieldsForClass(cls);
			for (Field field : fields) {
				if (field.isAnnotationPresent(Join.class)) {
					// remember that a join annotation was found
					this.isJoinAnnotationPresent = true;
					Class bcls;
					// Check to see if this is a Collection type of field
					if (Collection.class.isAssignableFrom(field.getType())) {
						bcls = getNestedClass(field);

						// Return the id column name for the nested bean class.
						List<String> childIdNames = this.getIdColumnNames(bcls);

						// Populate the collection with a new instance if
						// the field on the parent is currently not set.
						Collection sublist = newOrExistingCollection(bean, field);
						// Child rows are consumed while the parent's id values still match. This
						// assumes the result set is ordered so that all rows of one parent are
						// adjacent.
						while (this.hasNext && this.isSameParentEntity(idValues, idNames, rs)) {
							this.hasAdvanced = false;
							doAddLogic(sublist, bcls, rs, childIdNames);
							// advance to the next row, unless a nested join already did
							if (!this.hasAdvanced)
								this.hasNext = rs.next();
						}
						// The cursor is past this parent's rows, so enclosing calls must not move it again.
						this.hasAdvanced = true;
						BeanUtils.setValue(bean, field.getName(), sublist);
					} else {
						bcls = field.getType();
						List<String> childIdNames = this.getIdColumnNames(bcls);

						boolean rc = isValidResult(rs, childIdNames);
						if (rc)
							BeanUtils.setValue(bean, field.getName(), doResults(bcls, rs));

						// Now we need to move onto the next row in the cursor
						if (!this.hasAdvanced) {
							this.hasNext = rs.next();
							this.hasAdvanced = true;
						}
					}
				}
			}
			cls = cls.getSuperclass();
		}

		// This flag is never reset, so once any class has had a join, later calls pass even if
		// their class has none.
		if (!this.isJoinAnnotationPresent) {
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_JOIN_ANNOTATION_NOT_PRESENT"), null, 10649);
		}
		return (bean);
	}

	private boolean hasAdvanced = false;

	private boolean isJoinAnnotationPresent = false;

	private void doAddLogic(Collection list, Class klass, ResultSet rs, List<String> idNames) throws SQLException, IllegalAccessException,
			InstantiationException, ClassNotFoundException, Exception {

		String METHOD_NAME = "doAddLogic";

		if (this.isValidResult(rs, idNames)) {
			Object obj = this.doResults(klass, rs);
			list.add(obj);
		}
	}

	private boolean isSameParentEntity(List<Object> values, List<String> names, ResultSet rs) throws SQLException {
		String METHOD_NAME = "isSameParentEntity";
		try {

			if (values.size() != names.size())
				throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_VAL_ID_MISMATCH"), null, 10334);

			for (int i = 0; i < values.size(); i++) {
				// A null id value in the parent row throws NullPointerException here, since equals
				// is called on the stored value.
				if (!values.get(i).equals(rs.getObject(names.get(i))))
					return (false);
			}
			return (true);
		} finally {
		}
	}

	private boolean isValidResult(ResultSet rs, List<String> idNames) {
		String METHOD_NAME = "doResults";

		try {
			for (String idName : idNames) {
				Object value = rs.getObject(idName);
				// An id that is null, or whose text form is "0", is treated as no child row, so
				// the child bean is skipped. This is typical of outer-join rows.
				if ((null == value) || (value.toString().equals("0"))) {
					return (false);
				}
			}
			return (true);
		} catch (java.sql.SQLException e) {
			return (false);
		}

		finally {
		}
	}

	private <D> Collection newDefaultInstance(Class<D> klass) throws IllegalAccessException, InstantiationException {
		String METHOD_NAME = "newDefaultInstance";

		Collection list = null;
		// Interface-typed fields get a default implementation: List and Collection become
		// ArrayList, and Set becomes HashSet. Any other type must be a concrete class with a
		// no-arg constructor.
		if (klass.equals(List.class)) {
			list = (java.util.Collection) ArrayList.class.newInstance();
		} else if (klass.equals(Set.class)) {
			list = (java.util.Collection) HashSet.class.newInstance();
		} else if (klass.equals(Collection.class)) {
			list = (java.util.Collection) ArrayList.class.newInstance();
		} else {
			list = (java.util.Collection) klass.newInstance();
		}
		return (list);
	}

	private List<String> getIdColumnNames(Class klass) {
		String METHOD_NAME = "getIdColumnNames";

		List<String> idFields = new ArrayList<String>(2);
		Class<?> cls = klass;
		// scan for Id annotated columns and Column annotation.
		while (null != cls) {
			Field[] declaredFields = getDeclaredFieldsForClass(cls);

			for (final Field field : declaredFields) {
				PropertyDescriptor descriptor = BeanUtils.getPropertyDescriptor(cls, field.getName(), Accessor.get);
				// A field without a getter is not a bean property and is skipped.
				Method method = (null == descriptor) ? null : descriptor.getReadMethod();
				if (null == method)
					continue;
				// if id, get column name
				if (field.isAnnotationPresent(Id.class) || method.isAnnotationPresent(Id.class)) {
					String fieldname = field.getName();
					if (field.isAnnotationPresent(Column.class)) {
						fieldname = field.getAnnotation(Column.class).name();
					}

					if (method.isAnnotationPresent(Column.class)) {
						fieldname = method.getAnnotation(Column.class).name();
					}

					if (method.getDeclaringClass().isAnnotationPresent(ColumnOverride.class)) {
						ColumnOverride override = method.getDeclaringClass().getAnnotation(ColumnOverride.class);

						if (override.propertyName().equals(field.getName())) {
							fieldname = override.column();
						}
					}
					if (method.getDeclaringClass().isAnnotationPresent(ColumnOverrides.class)) {
						ColumnOverrides overrides = method.getDeclaringClass().getAnnotation(ColumnOverrides.class);

						for (ColumnOverride override : overrides.value()) {
							if (override.propertyName().equals(field.getName())) {
								fieldname = override.column();
							}
						}
					}
					if (null != fieldname) {
						idFields.add(fieldname);
					}
				}
			}
			cls = cls.getSuperclass();
		}
		return (idFields);
	}

	private Class getNestedClass(Field field) throws Exception {
		String METHOD_NAME = "getNestedClass";

		// Collection join fields must be declared with exactly one type argument, for example
		// List<Child>. A raw Collection fails this cast.
		ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
		Type[] types = parameterizedType.getActualTypeArguments();
		if (types.length != 1) {
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_PARM_TYPE_NOT_ONE"), null, 10335);
		}
		Type type = types[0];

		Class bcls = parseType(type);
		return (bcls);
	}

	private Collection newOrExistingCollection(Object bean, Field field) throws IllegalArgumentException, IllegalAccessException,
			InstantiationException {
		String METHOD_NAME = "newOrExistingCollection";

		Collection sublist = null;
		// An existing collection on the bean is reused and appended to, so rows added to it
		// earlier are kept.
		if (null == BeanUtils.getValue(bean, field.getName())) {
			sublist = newDefaultInstance(field.getType());
		} else {
			sublist = (java.util.Collection) BeanUtils.getValue(bean, field.getName());
		}

		return (sublist);
	}

	/**
	 * Parse the type of the nested Bean.
	 * @param type type argument taken from the generic type info of the field
	 */
	private Class parseType(Type type) throws Exception {
		String METHOD_NAME = "parseType";
		Class cls = parseType(type.toString());
		return (cls);
	}

	/**
	 * Parse the type of the nested Bean.
	 * @param typeString string form of the type argument of the field
	 */
	private Class parseType(String typeString) throws Exception {
		String METHOD_NAME = "parseType";

		// This turns Type.toString() text such as "class a.b.C" into a name that Class.forName
		// accepts.
		typeString = typeString.replaceAll("class ", "");
		typeString = typeString.replaceAll(";", "");

		// The thread context class loader is used so that bean classes visible only to the
		// application can be loaded.
		Class<?> c = getClassForNameUseThreadContextClassLoader(typeString);

		return (c);
	}

	private static Class<?> getClassForNameUseThreadContextClassLoader(final String className) throws Exception {
		// Under a security manager, the lookup runs privileged so that the caller's permissions do
		// not block it.
		if (DataProperties.runningUnderSecurityManager_)
			return (AccessController.doPrivileged(getClassForNameUseThreadContextClassLoaderPriv(className)));
		return (getClassForNameUseThreadContextClassLoaderNonPriv(className));
	}

	private static Class<?> getClassForNameUseThreadContextClassLoaderNonPriv(final String className) throws Exception {
		return (Class.forName(className, true, Thread.currentThread().getContextClassLoader()));
	}

	private final static PrivilegedExceptionAction<Class<?>> getClassForNameUseThreadContextClassLoaderPriv(final String className) {
		return (new PrivilegedExceptionAction<Class<?>>() {
			public Class<?> run() throws Exception {
				return (JoinResultHandler.getClassForNameUseThreadContextClassLoaderNonPriv(className));
			}
		});
	}

	private Field[] getDeclaredFieldsForClass(final Class cls) {
		if (DataProperties.runningUnderSecurityManager_)
			return (AccessController.doPrivileged(getDeclaredFields(cls)));
		return (getDeclaredFieldsNoSM(cls));
	}

	private static Field[] getDeclaredFieldsNoSM(final Class cls) {
		return (cls.getDeclaredFields());
	}

	private final static PrivilegedAction<Field[]> getDeclaredFields(final Class cls) {
		return (new PrivilegedAction<Field[]>() {
			public Field[] run() {
				return (JoinResultHandler.getDeclaredFieldsNoSM(cls));
			}
		});
	}
}
