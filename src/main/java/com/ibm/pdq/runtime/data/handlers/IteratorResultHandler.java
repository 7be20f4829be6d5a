/*
 * Turns a JDBC result set into a ResultIterator of T. The constructors fix how each row becomes a
 * T: simple value classes get a ConstantRowHandler with a matching java.sql.Types code, and other
 * classes get a BeanRowHandler, or a NestedBeanResultHandler when their bean information reports
 * nested beans. handle then picks the iterator that fits whichever handler was set.
 */
package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.ResultIterator;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;
import com.ibm.pdq.runtime.handlers.RowHandlerWithParameters;
import com.ibm.pdq.runtime.internal.metadata.BeanInformation;
import com.ibm.pdq.runtime.internal.metadata.BeanInformationCache;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

public class IteratorResultHandler<T> implements ResultHandler<ResultIterator<T>>
{

	protected RowHandler<T> singleRowHandler_;
	/**
	 * Set only by the Class constructor, and only for nested-bean classes; singleRowHandler_ then
	 * stays null and handle uses this field instead.
	 */
	protected NestedBeanResultHandler<T> nestedBeanHandler_;

	// Parameters passed on to row handlers that accept method parameters
	protected Object[] methodParameters_;
	
	public IteratorResultHandler(RowHandler<T> singleRowHandler) {
		singleRowHandler_ = singleRowHandler;
	}

	/**
	 * The parameters are used by handle only when the row handler is a RowHandlerWithParameters.
	 */
	public IteratorResultHandler(RowHandler<T> singleRowHandler, Object[] methodParameters) {
		this.singleRowHandler_ = singleRowHandler;
		this.methodParameters_ = methodParameters;
	}
	public IteratorResultHandler(Class<T> beanClass)
	{
		// Classes are compared by identity, and a primitive shares its wrapper's code: int and
		// Integer both give Types.INTEGER. A subclass of, for instance, Timestamp matches none of
		// these tests and falls through to the bean branch.
		if (String.class == beanClass)
		singleRowHandler_ = new ConstantRowHandler<T>(beanClass, Types.VARCHAR);
	else if ((Boolean.class == beanClass) || (boolean.class == beanClass))
		singleRowHandler_ = new ConstantRowHandler<T>(beanClass, Types.BOOLEAN);
	else if ((Byte.class == beanClass) || (byte.class == beanClass))
		singleRowHandler_ = new ConstantRowHandler<T>(beanClass, Types.BIT);
	else if ((Short.class == beanClass) || (short.class == beanClass))
		singleRowHandler_ = new ConstantRowHandler<T>(beanClass, Types.SMALLINT);
	else if ((Integer.class == beanClass) || (int.class == beanClass))
		singleRowHandler_ = new ConstantRowHandler<T>(beanClass, Types.INTEGER);
	else if ((Long.class == beanClass) || (long.class == beanClass))
		singleRowHandler_ = new ConstantRowHandler<T>(beanClass, Types.BIGINT);
	else if ((Float.class == beanClass) || (float.class == beanClass))
		singleRowHandler_ = new ConstantRowHandler<T>(beanClass, Types.FLOAT);
	else if ((Double.class == beanClass) || (double.class == beanClass))
		singleRowHandler_ = new ConstantRowHandler<T>(beanClass, Types.DOUBLE);
	else if (byte[].class == beanClass)
		singleRowHandler_ = new ConstantRowHandler<T>(beanClass, Types.VARBINARY);
	else if (Date.class == beanClass)
		singleRowHandler_ = new ConstantRowHandler<T>(beanClass, Types.DATE);
	else if (Time.class == beanClass)
		singleRowHandler_ = new ConstantRowHandler<T>(beanClass, Types.TIME);
	else if (Timestamp.class == beanClass)
		singleRowHandler_ = new ConstantRowHandler<T>(beanClass, Types.TIMESTAMP);
	else if (BigDecimal.class == beanClass)
		singleRowHandler_ = new ConstantRowHandler<T>(beanClass, Types.DECIMAL);
	else if (Blob.class == beanClass)
		singleRowHandler_ = new ConstantRowHandler<T>(beanClass, Types.BLOB);
	else if (Clob.class == beanClass)
		singleRowHandler_ = new ConstantRowHandler<T>(beanClass, Types.CLOB);
	else
	{
			// Any class not listed above is treated as a bean, with its metadata taken from
			// BeanInformationCache.
			BeanInformation beanInfo = BeanInformationCache.getBeanInformation(beanClass);
		if (beanInfo.isNestedBean()) {
			this.nestedBeanHandler_ = new NestedBeanResultHandler<T>(beanClass);
		} else {
			singleRowHandler_ = new BeanRowHandler<T>(beanClass);
		}
	}
	}

	public ResultIterator<T> handle(ResultSet resultSet) {
		if (null != this.nestedBeanHandler_) {
			// Nested beans are all read from the result set into a list before an iterator is
			// returned.
			List<T> list = nestedBeanHandler_.handle(resultSet);
			return new ListResultIterator<T>(list);
		} else if (this.singleRowHandler_ instanceof RowHandlerWithParameters) {
			// methodParameters_ is null unless the two-argument constructor supplied it, and is
			// passed on as it stands.
			return new BaseResultIterator<T>(resultSet, singleRowHandler_, this.methodParameters_);
		} else {
			return new BaseResultIterator<T>(resultSet, singleRowHandler_);
		}
	}

}
