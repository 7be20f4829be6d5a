/*
 * Builds a list of root beans from a joined query whose rows repeat a parent's columns once per
 * child, folding consecutive rows into nested beans. handle moves to the first row and calls
 * doResults once per top-level bean. doResults fills a bean from the current row, then recurses
 * into each Join field's class, collecting collection children while the parent's Id column values
 * stay equal. The hasNext and hasAdvanced fields carry the cursor state between these recursive
 * calls so that no call moves it twice for one row. Overlapping handle calls on one instance would
 * disturb each other. Rows must arrive grouped by parent.
 */
package zero.data.handler;

import com.ibm.pdq.annotation.Column;
import com.ibm.pdq.annotation.ColumnOverride;
import com.ibm.pdq.annotation.ColumnOverrides;
import com.ibm.pdq.annotation.Id;
import com.ibm.pdq.annotation.Join;
import com.ibm.pdq.runtime.data.handlers.BeanRowHandler;
import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.internal.metadata.Accessor;
import com.ibm.pdq.runtime.internal.metadata.BeanUtils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import zero.core.logging.LogHelper;
import zero.data.internal.DataRuntimeExceptionFactory;
import zero.data.utils.Messages;

/**
 * Convenience class for handling joined queries. 
 * 
 * We assume that you have id fields defined in your joined records. For outer
 * joined data, joins that return null at primary id fields will be ignored. In
 * other words we will not associate the plural bits of the query with null key fields of the child object.
 *
 * @param <T> the object that will be matched up with table columns for populating by JavaBeans style setters.
 */
public class JoinResultHandler<T> implements ResultHandler<List<T>> {

    private static String CLASS_NAME = JoinResultHandler.class.getCanonicalName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME, "zero.data.messages");

    /**
     * Result of the latest resultSet.next(). Whichever call moves the cursor stores it here, and
     * handle and the enclosing doResults calls read it.
     */
    private boolean hasNext = false;

    /**
     * Class of each top-level bean in the returned list.
     */
    private Class<T> root;

    public JoinResultHandler(Class<T> root) {
        this.root = root;
    }

    public List<T> handle(ResultSet rs) {
        final String METHOD_NAME = "handle";

        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, METHOD_NAME);

        List<T> list = new ArrayList<T>();

        try {
            // An empty result set leaves hasNext false, and handle returns an empty list.
            hasNext = rs.next();
            while (hasNext) {
                // Cleared before each top-level bean so that the first Join field met will move
                // the cursor.
                hasAdvanced = false;
                // The loop ends only when a doResults call moves the cursor past the last row and
                // sets hasNext false.
                list.add(doResults(root, rs));
            }
        } catch (SQLException e) {
            // Each of the four checked exceptions is turned into an unchecked DataRuntimeException
            // by the same factory call.
            DataRuntimeException ex = DataRuntimeExceptionFactory.create(e);
            throw ex;
        } catch (IllegalAccessException e) {
            DataRuntimeException ex = DataRuntimeExceptionFactory.create(e);
            throw ex;
        } catch (InstantiationException e) {
            DataRuntimeException ex = DataRuntimeExceptionFactory.create(e);
            throw ex;
        } catch (ClassNotFoundException e) {
            DataRuntimeException ex = DataRuntimeExceptionFactory.create(e);
            throw ex;
        }

        if (logger.isLoggable(Level.FINER)) logger.exiting(CLASS_NAME, METHOD_NAME, list);

        return list;
    }

    /**
     * Returns one bean of klas built from the current row, with its Join fields filled from this
     * and following rows. Example: rows (parent 1, child a), (1, b), (2, c) for a parent with a
     * Join List of children. The first call builds parent 1, adds a, moves to (1, b), sees id 1
     * again and adds b, then moves to (2, c) and stops because 2 differs. handle then calls again
     * for parent 2, adds c, and the next move sets hasNext false.
     */
    protected <K> K doResults(Class<K> klas, ResultSet resultSet) throws SQLException, IllegalAccessException, InstantiationException, ClassNotFoundException {
        final String METHOD_NAME = "doResults";

        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {klas, resultSet});

        BeanRowHandler<K> rowHandler = new BeanRowHandler<K>(klas);

        K bean = rowHandler.handle(resultSet, null);

        if (logger.isLoggable(Level.FINER)) {
            LogHelper.log(logger, Level.FINER, CLASS_NAME, METHOD_NAME, "CREATED_BEAN", new Object[] {bean.getClass().toString()});
        }

        // The parent's id values are captured before any Join field moves the cursor, so later
        // rows can be compared against them.
        List<String> idNames = getIdColumnNames(klas);
        List<Object> idValues = new ArrayList<Object>(idNames.size());

        for (String idName : idNames) {
            idValues.add(resultSet.getObject(idName));
        }

        // Walks klas and then each superclass, subclass fields first, so inherited Join fields are
        // filled too.
        Class cls = klas;

        while (cls != null) {
            for (Field field : cls.getDeclaredFields()) {

                if (field.isAnnotationPresent(Join.class)) {

                    /*
                     * Field has the Join annotation.
                     */

                    if (Collection.class.isAssignableFrom(field.getType())) {

                        /*
                         * Field is a Collection any subclass. Follow "append" logic.
                         */

                        Class nestedClass = getNestedClass(field);
                        // The child's id columns decide whether a row carries a real child or only
                        // outer-join nulls.
                        List<String> nestedIdNames = getIdColumnNames(nestedClass);

                        // Reusing a collection the bean already holds keeps its existing elements.
                        Collection list = newOrExistingCollection(bean, field);

                        doAddLogic(list, nestedClass, resultSet, nestedIdNames);

                        // A Join nested inside the child may already have moved the cursor; moving
                        // again here would skip a row.
                        if (!hasAdvanced) {
                            hasNext = resultSet.next();
                            if (logger.isLoggable(Level.FINEST)) {
                                LogHelper.log(logger, Level.FINEST, CLASS_NAME, METHOD_NAME, "ADVANCING_ROW");
                            }
                        }

                        // Check for additional joins.
                        while (hasNext && isSameParentEntity(idValues, idNames, resultSet)) {
                            // Reset for each further child row so that this loop, or a deeper
                            // Join, moves the cursor for that row.
                            hasAdvanced = false;

                            doAddLogic(list, nestedClass, resultSet, nestedIdNames);

                            if (!hasAdvanced) {
                                hasNext = resultSet.next();
                                if (logger.isLoggable(Level.FINEST)) {
                                    LogHelper.log(logger, Level.FINEST, CLASS_NAME, METHOD_NAME, "ADVANCING_ROW");
                                }
                            }
                        }

                        // The cursor has moved past this parent's rows, so enclosing calls must
                        // not move it again.
                        hasAdvanced = true;

                        // The collection is set on the bean even when no child was added, so an
                        // outer-joined parent with no children gets an empty collection.
                        BeanUtils.setValue(bean, field.getName(), list);

                    } else {
                        // A single-valued Join takes its child from the current row only.
                        Class nestedClass = field.getType();
                        List<String> nestedIdNames = getIdColumnNames(nestedClass);

                        // When the child's id columns are null or read as "0", the property is
                        // left unset, but the cursor still moves below.
                        if (isValidResult(resultSet, nestedIdNames)) {
                            BeanUtils.setValue(bean, field.getName(), doResults(nestedClass, resultSet));
                        }

                        // Advance resultSet.
                        if (!hasAdvanced) {
                            hasNext = resultSet.next();
                            // Marks the move so enclosing doResults calls do not move the cursor
                            // again for this row.
                            hasAdvanced = true;
                            if (logger.isLoggable(Level.FINEST)) {
                                LogHelper.log(logger, Level.FINEST, CLASS_NAME, METHOD_NAME, "ADVANCING_ROW");
                            }
                        }
                    }

                }
            }

            cls = cls.getSuperclass();
        }

        if (logger.isLoggable(Level.FINER)) logger.exiting(CLASS_NAME, METHOD_NAME, bean);

        return bean;
    }

    /**
     * Whether the result set has already been advanced for the current row.
     */
    private boolean hasAdvanced = false;

    /**
     * Adds one element built from the current row by a recursive doResults, but only when
     * isValidResult accepts the row's child id columns; otherwise the collection is left
     * unchanged.
     */
    @SuppressWarnings("unchecked")
    private void doAddLogic(Collection list, Class klas, ResultSet resultSet, List<String> idNames) throws SQLException, IllegalAccessException, InstantiationException, ClassNotFoundException {

        final String METHOD_NAME = "doAddLogic";

        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {list, klas, resultSet, idNames});

        if (isValidResult(resultSet, idNames)) {
            list.add(doResults(klas, resultSet));
        }

        if (logger.isLoggable(Level.FINER)) logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Returns true when every id column of the current row equals, by equals(), the value captured
     * for the parent, and false if any one differs. With no id columns it returns true, so such a
     * parent takes every remaining row as its own.
     */
    private boolean isSameParentEntity(List<Object> values, List<String> names, ResultSet resultSet) throws SQLException {
        final String METHOD_NAME = "isSameParentEntity";

        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {values, names, resultSet});

        Boolean result = Boolean.TRUE;

        // Both lists are built together in doResults, so a size mismatch means the id names and
        // values were not paired.
        if (values.size() != names.size()) {
            DataRuntimeException ex = DataRuntimeExceptionFactory.create(Messages.__("ID_ERRORS"));
            throw ex;
        }

        for (int i = 0; i < values.size(); i++) {
            if (!values.get(i).equals(resultSet.getObject(names.get(i)))) {
                result = Boolean.FALSE;
            }
        }

        try {
            return result;
        } finally {
            logger.exiting(CLASS_NAME, METHOD_NAME, result);
        }
    }

    /**
     * If the "id" columns are null or bogus, this normally signifies an provably incorrect join.
     */
    private boolean isValidResult(ResultSet resultSet, List<String> idNames) {
        final String METHOD_NAME = "doResults";

        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {resultSet, idNames});

        Boolean result = Boolean.TRUE;

        // A row is invalid if any id column is null, prints as "0", or cannot be read (for
        // example, it is absent from the select list). An empty idNames list leaves the row valid.
        try {
            for (String idName : idNames) {
                Object obj = resultSet.getObject(idName);
                if (null == obj || "0".equals(obj.toString())) {
                    result = Boolean.FALSE;
                }
            }
        } catch (SQLException e) {
            result = Boolean.FALSE;
        }

        try {
            return result;
        } finally {
            logger.exiting(CLASS_NAME, METHOD_NAME, result);
        }
    }

    /**
     * Maps the Join field's declared type to a collection to fill: List or Collection gives an
     * ArrayList, Set gives a HashSet, and any other type must be a concrete class with a
     * no-argument constructor, since Class.newInstance fails on interfaces.
     */
    private <D> Collection newDefaultInstance(Class<D> klas) throws IllegalAccessException, InstantiationException {
        final String METHOD_NAME = "newDefaultInstance";

        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, METHOD_NAME, klas);

        Collection result = null;

        if (klas.equals(List.class)) {
            result = (Collection) ArrayList.class.newInstance();
        } else if (klas.equals(Set.class)) {
            result = (Collection) HashSet.class.newInstance();
        } else if (klas.equals(Collection.class)) {
            result = (Collection) ArrayList.class.newInstance();
        } else {
            result = (Collection) klas.newInstance();
        }

        logger.exiting(CLASS_NAME, METHOD_NAME, result);

        return result;
    }

    /**
     * Returns the column labels of klas's Id properties, subclass first, for reading with
     * getObject. A property counts when its field or getter carries Id.
     */
    private List<String> getIdColumnNames(Class klas) {
        final String METHOD_NAME = "getIdColumnNames";

        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, METHOD_NAME, klas);

        Class cls = klas;
        List<String> idFields = new ArrayList<String>(2);

        while (null != cls) {
            for (Field field : cls.getDeclaredFields()) {

                PropertyDescriptor descriptor = BeanUtils.getPropertyDescriptor(cls, field.getName(), Accessor.get);
                // A field without a getter is skipped before its annotations are read.
                if (null == descriptor || null == descriptor.getReadMethod()) continue;
                Method method = descriptor.getReadMethod();

                if (field.isAnnotationPresent(Id.class) || method.isAnnotationPresent(Id.class)) {
                    String fieldname = field.getName();

                    // The label starts as the field name. A Column on the field replaces it, a
                    // Column on the getter wins over that, and a ColumnOverride on the getter's
                    // declaring class with a matching property name wins over both.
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
                        // When several overrides name the same property, the last one in the array
                        // wins.
                        for (ColumnOverride override : overrides.value()) {
                            if (override.propertyName().equals(field.getName())) {
                                fieldname = override.column();
                            }
                        }
                    }

                    // A null label is skipped instead of being added to the list.
                    if (null != fieldname) idFields.add(fieldname);

                }
            }
            cls = cls.getSuperclass();
        }

        logger.exiting(CLASS_NAME, METHOD_NAME, idFields);

        return idFields;
    }

    /**
     * Reads the element class of a Join collection field. The field must be declared with exactly
     * one type argument, such as List<Child>; any other count raises the PARAMETERIZED_TYPE error.
     */
    @SuppressWarnings("unchecked")
    private Class getNestedClass(Field field) throws ClassNotFoundException {
        final String METHOD_NAME = "getNestedClass";

        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, METHOD_NAME, field);

        ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
        Type[] childTypes = parameterizedType.getActualTypeArguments();

        if (childTypes.length != 1) {
            DataRuntimeException ex = DataRuntimeExceptionFactory.create(Messages.__("PARAMETERIZED_TYPE"));
            throw ex;
        }

        Type childType = childTypes[0];

        Class result = parseType(childType);

        logger.exiting(CLASS_NAME, METHOD_NAME, result);

        return result;
    }

    /**
     * Returns the collection the bean already holds for this field, or a new one from
     * newDefaultInstance when the getter returns null.
     */
    private Collection newOrExistingCollection(Object bean, Field field) throws IllegalArgumentException, IllegalAccessException, InstantiationException {
        final String METHOD_NAME = "newOrExistingCollection";

        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {bean, field});

        Collection list = null;

        if (null == BeanUtils.getValue(bean, field.getName())) {
            list = newDefaultInstance(field.getType());
        } else {
            list = (Collection) BeanUtils.getValue(bean, field.getName());
        }

        logger.exiting(CLASS_NAME, METHOD_NAME, list);

        return list;
    }

    /**
     * Resolves a Type through its string form; for a plain class, toString gives text such as
     * "class a.b.Child".
     */
    @SuppressWarnings("unchecked")
    private Class parseType(Type type) throws ClassNotFoundException {
        final String METHOD_NAME = "parseType";

        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, METHOD_NAME, type);

        Class result = parseType(type.toString());

        logger.exiting(CLASS_NAME, METHOD_NAME, result);

        return result;
    }

    private Class parseType(String typeString) throws ClassNotFoundException {
        final String METHOD_NAME = "parseType";

        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, METHOD_NAME, typeString);

        // Example: "class a.b.Child" becomes "a.b.Child", which Class.forName then loads.
        typeString = typeString.replaceAll("class ", "").replaceAll(";", "");

        Class result = Class.forName(typeString);

        logger.exiting(CLASS_NAME, METHOD_NAME, result);

        return result;
    }
}
