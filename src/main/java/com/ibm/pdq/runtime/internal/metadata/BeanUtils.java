/*
 * Reads and writes a named property of any bean by finding its java.beans PropertyDescriptor and
 * calling the getter or setter by reflection. getValue and setValue both go through invoke, which
 * asks getPropertyDescriptor for a descriptor that has the needed accessor, so a missing property
 * and a missing accessor fail the same way. Failures become runtime data exceptions: code 11809
 * for introspection, 11810 for access.
 */
package com.ibm.pdq.runtime.internal.metadata;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Reads and writes bean properties through their getters and setters.
 */
public class BeanUtils {

    private BeanUtils() {}

    /**
     * @return the descriptor of the named property when the class has the accessor asked for (a
     *         getter for get and is, a setter for set), else null
     */
    public static PropertyDescriptor getPropertyDescriptor(Class<?> beanClass, String propertyName, Accessor accessor) {
        try {
            for (PropertyDescriptor descriptor : Introspector.getBeanInfo(beanClass).getPropertyDescriptors()) {
                // The search stops at the first descriptor with this name; if that descriptor
                // lacks the accessor asked for, null is returned and the search does not go on.
                if (descriptor.getName().equals(propertyName)) {
                    Method method = (Accessor.set == accessor) ? descriptor.getWriteMethod() : descriptor.getReadMethod();
                    return (null == method) ? null : descriptor;
                }
            }
        } catch (IntrospectionException e) {
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
                Messages.getText("ERR_BEAN_INTRO", beanClass), e, 11809);
        }
        return null;
    }

    public static Object getValue(Object bean, String propertyName) {
        return invoke(bean, propertyName, Accessor.get);
    }

    public static void setValue(Object bean, String propertyName, Object value) {
        // value travels through the varargs as one argument, so a null value still calls the
        // setter with null.
        invoke(bean, propertyName, Accessor.set, value);
    }

    private static Object invoke(Object bean, String propertyName, Accessor accessor, Object... args) {
        // A null bean fails here at getClass, before the try, so it is not wrapped like the
        // failures below.
        PropertyDescriptor descriptor = getPropertyDescriptor(bean.getClass(), propertyName, accessor);
        try {
            if (null == descriptor) {
                // Thrown inside the try so the catch below wraps it like any other reflection
                // failure, as code 11810.
                throw new NoSuchMethodException(accessor + " " + propertyName);
            }
            Method method = (Accessor.set == accessor) ? descriptor.getWriteMethod() : descriptor.getReadMethod();
            return method.invoke(bean, args);
        } catch (Exception e) {
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
                Messages.getText("ERR_BEAN_INTRO", bean.getClass()), e, 11810);
        }
    }
}
