package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.internal.metadata.BeanInformation;
import com.ibm.pdq.runtime.internal.metadata.BeanInformationCache;
import com.ibm.pdq.runtime.internal.metadata.BeanPropertyInformation;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a result set into a list of nested beans: rows with the same values in the id columns of
 * a bean make one bean, and each join point property of a bean gets the beans that its columns
 * give on those rows (one bean, or a list of them for a collection property). A bean with no id
 * columns gets a new bean per row.
 */
public class NestedBeanResultHandler<T> implements ResultHandler<List<T>> {

    private final Class<T> beanClass_;

    public NestedBeanResultHandler(Class<T> beanClass) {
        beanClass_ = beanClass;
    }

    @SuppressWarnings("unchecked")
    public List<T> handle(ResultSet resultSet) {
        List<T> result = new ArrayList<T>();
        // Keyed by the list of id values. List equality compares elements, so rows with equal ids
        // find the same bean.
        Map<List<Object>, Object> roots = new HashMap<List<Object>, Object>();
        // Child beans are kept per parent bean and join property, so one child id under two
        // parents gives two separate objects.
        Map<Object, Map<BeanPropertyInformation, Map<List<Object>, Object>>> children =
            new HashMap<Object, Map<BeanPropertyInformation, Map<List<Object>, Object>>>();
        try {
            BeanInformation beanInfo = BeanInformationCache.getBeanInformation(beanClass_);
            while (resultSet.next()) {
                Object bean = getBean(resultSet, beanInfo, roots, children);
                // contains uses the bean's equals over the whole list, so a root that repeats on
                // later rows is added once.
                if (null != bean && !result.contains(bean)) {
                    result.add((T) bean);
                }
            }
        } catch (Exception e) {
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_HAND_ROW"), e, 11811);
        } finally {
            try {
                // The result set is closed even when reading fails.
                resultSet.close();
            } catch (SQLException e) {
                // ignored, as for the other result handlers
            }
        }
        return result;
    }

    /**
     * @return the bean of this row among those already read (by its id values), or a new one;
     *         null when its id columns are all null
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private Object getBean(ResultSet resultSet, BeanInformation beanInfo, Map<List<Object>, Object> beans,
        Map<Object, Map<BeanPropertyInformation, Map<List<Object>, Object>>> children) throws Exception {
        List<Object> id = getIdValues(resultSet, beanInfo);
        // A bean with no id columns is never looked up, so each row gives a new one.
        Object bean = (null == id) ? null : beans.get(id);
        if (null == bean) {
            // An all-null id is an outer-join row without this bean. A root gives nothing, and a
            // child leaves its property unchanged.
            if (null != id && isAllNull(id)) return null;
            bean = new BeanRowHandler(beanInfo.getBeanClass(), beanInfo).handle(resultSet, null);
            if (null != id) beans.put(id, bean);
        }
        Map<BeanPropertyInformation, Map<List<Object>, Object>> beanChildren = children.get(bean);
        if (null == beanChildren) {
            beanChildren = new HashMap<BeanPropertyInformation, Map<List<Object>, Object>>();
            children.put(bean, beanChildren);
        }
        for (BeanPropertyInformation property : beanInfo.getJoinPointProperties()) {
            BeanInformation childInfo = property.getNestedBeanReturnInfo();
            if (null == childInfo) continue;
            Map<List<Object>, Object> childBeans = beanChildren.get(property);
            if (null == childBeans) {
                childBeans = new HashMap<List<Object>, Object>();
                beanChildren.put(property, childBeans);
            }
            Object child = getBean(resultSet, childInfo, childBeans, children);
            if (null == child) continue;
            Object current = property.getValue(bean);
            if (current instanceof Collection) {
                // A collection gets each distinct child once, going by the child's equals.
                if (!((Collection) current).contains(child)) ((Collection) current).add(child);
            } else if (null == current && Collection.class.isAssignableFrom(getPropertyClass(property))) {
                // A null collection property gets a new ArrayList, whatever its declared
                // collection type.
                List<Object> list = new ArrayList<Object>();
                list.add(child);
                property.setValue(bean, list);
            } else if (null == current) {
                // A single-valued property keeps the first child found, and later rows do not
                // replace it.
                property.setValue(bean, child);
            }
        }
        return bean;
    }

    private static Class<?> getPropertyClass(BeanPropertyInformation property) {
        // The setter's parameter type is preferred. With neither setter nor field, Object is used
        // and the property is treated as single-valued.
        if (null != property.getWriteMethod()) return property.getWriteMethod().getParameterTypes()[0];
        if (null != property.getFieldFromIntrospector()) return property.getFieldFromIntrospector().getType();
        return Object.class;
    }

    /**
     * @return the values of the id columns of the bean on this row, or null if it has none
     */
    private static List<Object> getIdValues(ResultSet resultSet, BeanInformation beanInfo) throws SQLException {
        List<BeanPropertyInformation> idKeys = beanInfo.getIdKeys();
        if (null == idKeys || idKeys.isEmpty()) return null;
        List<Object> values = new ArrayList<Object>(idKeys.size());
        for (BeanPropertyInformation idKey : idKeys) {
            // a property without a column name is read from the column of its own name
            String column = idKey.getColumnName();
            values.add(resultSet.getObject(null != column ? column : idKey.getCaseSensitivePropertyName()));
        }
        return values;
    }

    private static boolean isAllNull(List<Object> values) {
        for (Object value : values) {
            if (null != value) return false;
        }
        return true;
    }
}
