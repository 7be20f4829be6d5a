package com.ibm.pdq.runtime.internal.parser;

import com.ibm.pdq.runtime.exception.DataSQLException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.metadata.ParameterInfoArray;
import com.ibm.pdq.runtime.internal.metadata.SqlParameterInfo;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

/**
 * QOCEscapeLexer extends the escape lexer so that positional parameters which refer to VTI uses (arrays, Iterables, Iterators)
 * are rewritten with the matching VTI syntax.
 */
public class QOCEscapeLexer extends EscapeLexer{

	//Property used to pass the parameter list into this class for suppot of the parsing required for VTI use
	private Object[] parameters_ = null;
	
	/**
	 * Keeps the caller's varargs array as given; indexes into it are 0 based while SQL parameter
	 * numbers are 1 based.
	 */
	public QOCEscapeLexer(String originalSql, Object... parameters)
	{
		super(originalSql);
		parameters_ = parameters;
	}

	/**
	 * Handles rewriting the token with VTI syntax if the parameter is for a supported VTI use. The original token may be a simple positional parameter placeholder in which case it's only goal here is to 
	 * get the parameter number and build the ParameterInfoArray structure and check if it is a VTI use. The token could also be a VTI construct naming a component type.
	 * If it is a VTI use, then the normal positional parameter placeholder '?' is replaced with VTI syntax.
	 *   
	 *   Containers that implement java.util.List use TABLE(L(xxx)), java.util.Iterator uses TABLE(IR(xxx)), java.lang.Iterable uses TABLE(IE(xxx)),
	 *   and arrays use TABLE(A(xxx)) or TABLE(Pxxx(?)) for primitive components.
	 */
	protected void handlePositionalParm(StringBuilder builder,SqlParameterInfo parameterInfo,String token,int paramIntValue, ParameterInfoArray methodParameterArrayInfo) throws DataSQLException{
		String paramValue = null;
		String propertyNameForPositionalParameter = null;
		int pNum = 0;
		propertyNameForPositionalParameter = null;
		
		Matcher matcher = regExPatternBeanRef.matcher(token);
		boolean isBeanRef = false;
		if(matcher.matches()){
			isBeanRef = true;
			String matchedGroup = matcher.group(1);
			int indexOfDot = matchedGroup.indexOf(".");
			// A bean reference with nothing before the dot has no parameter number, so it is
			// rejected rather than parsed as an empty number.
			if(indexOfDot==0)
				throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_LEX_INV_PARM", token),null,10014);
			paramValue = matchedGroup.substring(0, indexOfDot);
			if (paramValue!=null && paramValue.length()> 0){
				paramIntValue = Integer.parseInt(paramValue);
				positionalParameterExists_=true;
				// A numbered reference whose argument is an array, Iterable or Iterator is treated
				// as a VTI use instead of a bean property, so it falls through to the VTI handling
				// below.
				if(isVTIParam(paramIntValue -1, parameters_))
					isBeanRef = false;
			}
			if(isBeanRef){
				builder.append(" ? ");
				propertyNameForPositionalParameter = matchedGroup.substring(indexOfDot+1, matchedGroup.length());	
			}
		}
		if(!isBeanRef){
			String className = null;
			matcher = regExPatternVtiWithoutNum.matcher(token);

			if (matcher.matches())
			{
				nonPositionalParameterExists_ = true;
				className = matcher.group(1);
			}
			else{
				matcher = regExPatternVtiWithNum.matcher(token);
				if (matcher.matches())
				{
					positionalParameterExists_ = true;
					paramValue = matcher.group(1);
					className = matcher.group(2);
				}
				else
				{
					// Plain positional token such as "?3": everything after the leading character
					// is taken as the number; a bare "?" gives an empty string, which fails
					// parsing and surfaces as ERR_LEX_QMARK.
					paramValue = token.substring(1);
				}
			}

			if(paramValue!=null){ //Simple positional parameter placholder or one with number after it
				positionalParameterExists_ = true;
				// Converts the 1 based SQL number to a 0 based argument index, e.g. "?2" selects
				// parameters_[1].
				paramIntValue = Integer.valueOf(paramValue);
				pNum = paramIntValue-1;
			}
			else //VTI construct without a parameter number, use the parameter index passed in
				pNum = paramIntValue;  


			// Only a token naming a component class and an argument that is an array or container
			// gets VTI text; everything else stays a plain marker so parameter counting is
			// unchanged.
			if((className != null) && isVTIParam(pNum,parameters_))
			{
				String vtiSyntax = getVTIUsingGenericComponentClassName(parameters_[pNum].getClass(),getClassForName(className));
			
				//Replace the token placeholder with the VTI syntax
				builder.append(vtiSyntax);
			
			}
			else
				builder.append(" ? ");  //Append the normal token if not a usable or supported VTI use or one that just has a generic ?n on it
		}

		try
		{
			// Recomputes the 0 based index from the token number so the recorded parameter info
			// matches the argument chosen above.
			if(paramValue!=null){
				paramIntValue = Integer.valueOf(paramValue);
				paramIntValue = paramIntValue-1;
			}
			if(propertyNameForPositionalParameter!=null){
				parameterInfo.setSqlParameterInfo(SqlParameterInfo.ParameterEntryInfoInSQL.isBean_OR_Map__, paramIntValue, propertyNameForPositionalParameter);
				methodParameterArrayInfo.setHasHostVariable(true);
			}
			else
				parameterInfo.setSqlParameterInfo(SqlParameterInfo.ParameterEntryInfoInSQL.isPositionalParameterMarker__, paramIntValue,null); 
		}
		catch(NumberFormatException e)
		{
			throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_LEX_QMARK"), e, 10015);
		}		
		
	}
	
	/**
	 * Checks to see if the parameter for the specified index is an instance of an Iterable, Iterator, or array
	 * @param parameterIndex int : index (0 based) of the parameter in question
	 * @param args Object[] : the complete list of input parameters
	 * @return boolean : indicating if the specified parameter is a supported VTI use or not
	 */
	public boolean isVTIParam(int parameterIndex, Object[] args){
		// A null argument is never a VTI use. An index outside args throws
		// ArrayIndexOutOfBoundsException rather than returning false.
		if(args[parameterIndex]!=null&&(args[parameterIndex] instanceof Iterable||args[parameterIndex] instanceof Iterator||args[parameterIndex].getClass().isArray()))
			return true;
		else
			return false;
	}
	
	/**
	 * Takes the component class name contained in the VTI construct and converts it to a component Class object for use in the TABLE(x(xx)) text fragment construction
	 * @param className String : the class name of the component of an array or Iterable, or Iterator used in a VTI parameter
	 * @return Class : the Java class for the component
	 * @throws DataSQLException
	 */
	private Class getClassForName(String className) throws DataSQLException
	{
		Class clazz = null;
		
		//Handle primitives
		try 
		{
		       // Primitive names cannot be loaded through Class.forName, so the ones supported
		       // here are mapped directly; char is not among them and goes to the class loader.
		       if (className.equals("int")) {
		           {clazz=int.class;
		           }
		       } else if (className.equals("boolean")) {
		           {clazz=boolean.class;
		           }
		       } else if (className.equals("byte")) {
		           {clazz=byte.class;
		           }
		       } else if (className.equals("short")) {
		           {clazz=short.class;
		           }
		       } else if (className.equals("long")) {
		           {clazz=long.class;
		           }
		       } else if (className.equals("float")) {
		           {clazz=float.class;
		           }
		       } else if (className.equals("double")) {
		           {clazz=double.class;
		           }
			   } 
		       else
		       {
					clazz = getClassForNameUseThreadContextClassLoader(className);
		       }
		}
		catch(Exception ex)
		{
			// Any lookup failure, including an unknown class name, is reported as a
			// DataSQLException carrying the name.
			throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_CLASS_NOT_FOUND_NAME",className), ex, 10013);			
		}
		return clazz;
	}
	
	/**
	 * Takes the Java class (or interface) name for the component class and constructs and returns a correctly formed VTI construct
	 * @param containerType Class : the class of the VTI object itself (array, List, Iterator, Iterable)
	 * @param componentType Class : the class of the component for the VTI container
	 * @return String : the VTI construct to use in the SQL
	 * @throws DataSQLException
	 */
	private String getVTIUsingGenericComponentClassName(Class containerType, Class componentType) throws DataSQLException
	{
		String vti = null;
		
		// Arrays are checked first because an array type never implements List, Iterator or
		// Iterable. A primitive component gives, for example, TABLE(PINT(?)) for int.
		if(containerType.isArray()){
			if(componentType.isPrimitive())
				return "TABLE(P"+componentType.getName().toUpperCase()+"(?))";
			else
				return "TABLE(A(?,'"+componentType.getName()+"'))";
		}
		else if(List.class.isAssignableFrom(containerType))	//Has been identified as a List, use the List VTI function
			vti = "TABLE(L(?,'";
		else if(Iterator.class.isAssignableFrom(containerType))
			vti = "TABLE(IR(?,'";		
		else if(Iterable.class.isAssignableFrom(containerType))
			vti = "TABLE(IE(?,'";
		
		// Reached when the container is none of the supported kinds, such as a Map.
		if(vti==null)
			throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_UNSUP_COLL",containerType), null, 10016);

		vti+=componentType.getName()+"'))";

		return vti;
	}

	/**
	 * Calls Class.forName using Thread context class loader, in a doPrivileged block when running under a SecurityManager
	 *  
	 * @param pClassName
	 * @return
	 * @throws Exception
	 */
	private static Class<?> getClassForNameUseThreadContextClassLoader(final String pClassName) throws Exception {
		// Under a SecurityManager the load runs with this code's own permissions, not those of the
		// caller.
		if ( DataProperties.runningUnderSecurityManager_ ) {
			// Running under SecurityManager
			return AccessController.doPrivileged( getClassForNameUseThreadContextClassLoaderPriv(pClassName) );
		} else	{
			// Not running under SecurityManager
			return getClassForNameUseThreadContextClassLoaderNonPriv(pClassName);
		}
	}

	/**
	 * Calls Class.forName using Thread context class loader
	 * 
	 * @param pClassName
	 * @return
	 * @throws Exception
	 */
	private static Class<?> getClassForNameUseThreadContextClassLoaderNonPriv(
			final String pClassName) throws Exception 
	{
		// Initializes the class and resolves it through the context class loader, so application
		// classes outside this library's loader can be named.
		return Class.forName(pClassName,true,Thread.currentThread().getContextClassLoader());
	}

	/**
	 * Creates PrivilegedExceptionAction for Class.forName using Thread context class loader
	 * 
	 * @param pClassName
	 * @return
	 */
	private static final PrivilegedExceptionAction<Class<?>> getClassForNameUseThreadContextClassLoaderPriv(final String pClassName) 
	{
		try {
			return new PrivilegedExceptionAction<Class<?>>() {
				public Class<?> run() throws Exception {
					return getClassForNameUseThreadContextClassLoaderNonPriv(pClassName);
				}   
			};
		} 
		catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
	}
/**
 * This is synonymous with the Lombok SneakyThrows functionality. It abuses the fact that the compiler
 * only knows for sure that the throws clause corresponds to a RuntimeException at compile time even
 * if the actual exception is of the specific type.
 * 
 * @param x
 * @return
 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable x) throws T {
		// Only the compile time view changes; the original Throwable is thrown as it is, with no
		// wrapping.
		throw (T) x;
	}
	
}
