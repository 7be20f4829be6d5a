package com.ibm.pdq.annotation;

import com.ibm.pdq.runtime.handlers.CallHandlerWithParameters;
import com.ibm.pdq.runtime.handlers.ParameterHandler;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;
import com.ibm.pdq.runtime.handlers.RowHandlerWithParameters;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Provides custom implementations of handlers to augment the default behavior of pureQuery.
 * The Handler annotation can be applied to a method.
 * 
 * @see Select
 * 
 * @see ParameterHandler
 * 
 * @see ResultHandler
 *
 * @see RowHandler
 * 
 * @see RowHandlerWithParameters
 */
@Target(ElementType.METHOD) // Handler only applies to a method
@Retention(RetentionPolicy.RUNTIME) // Still around when Java code is complete
public @interface Handler
{
	/**
	 * Class defining the CallHandlerWithParameters to use for this call.
	 */
	Class<? extends CallHandlerWithParameters> callHandlerWithParameters() default CallHandlerWithParameters.class;
	
	/**
	 * Class defining the ParameterHandler to use for this call.
	 */
	Class<? extends ParameterHandler> parameterHandler() default ParameterHandler.class;

	/**
	 * Class defining the ResultHandler to use for this call.
	 */
	Class<? extends ResultHandler> resultHandler() default ResultHandler.class;

	/**
	 * Class defining the RowHandler to use for this call.
	 */
	Class<? extends RowHandler> rowHandler() default RowHandler.class;

	/**
	 * Class defining the RowHandlerWithParameters to use for this call.
	 */
	Class<? extends RowHandlerWithParameters> rowHandlerWithParameters() default RowHandlerWithParameters.class;
}
