package zero.data.utils;

import com.ibm.pdq.runtime.internal.metadata.Accessor;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import zero.data.internal.DataRuntimeExceptionFactory;

/**
 * Reads and writes JavaBean properties through their getters and setters.
 */
public class BeanUtils {

	/**
	 * @return the descriptor of the named property that has the accessor asked for (a getter for
	 *         get and is, a setter for set), or null if the class has no such accessor
	 */
	public static PropertyDescriptor getPropertyDescriptor(Class<?> cls, String name, Accessor accessor) {
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(cls).getPropertyDescriptors()) {
				if (pd.getName().equals(name)) {
					Method m = (Accessor.set == accessor) ? pd.getWriteMethod() : pd.getReadMethod();
					return (null == m) ? null : pd;
				}
			}
		} catch (IntrospectionException e) {
			throw DataRuntimeExceptionFactory.create(e);
		}
		return null;
	}

	public static Object getValue(Object bean, String name) {
		return invoke(bean, getPropertyDescriptor(bean.getClass(), name, Accessor.get).getReadMethod());
	}

	public static void setValue(Object bean, String name, Object value) {
		invoke(bean, getPropertyDescriptor(bean.getClass(), name, Accessor.set).getWriteMethod(), value);
	}

	private static Object invoke(Object bean, Method method, Object... args) {
		try {
			return method.invoke(bean, args);
		} catch (Exception e) {
			throw DataRuntimeExceptionFactory.create(e);
		}
	}
}
