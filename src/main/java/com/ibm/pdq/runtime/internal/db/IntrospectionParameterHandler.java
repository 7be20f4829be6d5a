/*
 * Binds a method's argument values to the markers of a PreparedStatement, using the per-marker SQL
 * parameter info held by the statement descriptor. handleParameters walks the markers in order
 * and, by kind, takes a value straight from the arguments or reads a named host variable out of a
 * Map or bean argument; the three setter methods each set JDBC index i+1 and hand null values to
 * setParameterWhenValueIsNull. Argument kinds are worked out by setParameterTypesForInput and
 * stored back on the descriptor, while bean introspection results are kept per handler in
 * inputBeansInfo_. OUT markers, known from the mode array, are left unset.
 */
package com.ibm.pdq.runtime.internal.db;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.generator.BaseParameterHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class parses the input parameters and maps it to the host variables in the prepared statement
 * This API looks at the string and finds if the input parameter is a host variable, positional parameter, or predefined parameter.
 */
public class IntrospectionParameterHandler extends BaseParameterHandler
{
    StatementDescriptorImpl statementDescriptor_;
    ParameterMetaData metadata_ ;
    /**
     * Per-marker parameter modes indexed by zero-based marker position; null when the descriptor
     * has no parameter metadata, in which case no marker is treated as OUT or INOUT.
     */
    int [] parameterModeArray_;
    /**
     * Bean property info keyed by argument position; filled only by the call that determines the
     * argument kinds, so it stays null when those kinds were already known and bean lookups then
     * introspect on each call.
     */
    Map<Integer, Map<String, BeanPropertyInformation>> inputBeansInfo_ = null;

    public IntrospectionParameterHandler(StatementDescriptorImpl statementDescriptor, ParameterMetaData existingPMD)
    {
        statementDescriptor_ = statementDescriptor;
        // Row 3 of the descriptor's parameter metadata supplies the mode of each marker.
        int [][] parameterMetadata = statementDescriptor_.getParameterMetaData();
        if(parameterMetadata != null)
            parameterModeArray_ = parameterMetadata[3];
        // May be null; it is then fetched from the statement the first time a null value must be
        // bound.
        metadata_ = existingPMD;
    }

    
    public void handleParameters(PreparedStatement pstmt, Object... parameters) throws SQLException
    {
        SqlParameterInfo.ParameterEntryInfoInSQL parameterInfoForSQLString;
        int loopParameters=0;
        ParameterInfoArray parameterInfoArray;
        int positionOfParam = 0;
        String hostVariableName;
        List<JdbcData.InputParameterType> parameterTypeInMethod;
            
		// With no arguments nothing is bound at all.
		if (parameters != null && parameters.length > 0)
		{
		    // Determine the input parameter types only if they are not known yet.
		    if (statementDescriptor_.getMethodInfoArray().getParameterTypeinMethod().size() == 0)
		        inputBeansInfo_ = setParameterTypesForInput(statementDescriptor_, parameters);
		    parameterInfoArray = statementDescriptor_.getMethodInfoArray();
		    parameterTypeInMethod = parameterInfoArray.getParameterTypeinMethod();     
		    // Index of the last marker; an empty info list gives -1 and skips the loop.
		    loopParameters = parameterInfoArray.getSqlParameterInfo().size() -1;		    
		    // Set each parameter of the statement according to its kind
		    for(int i=0;i<=loopParameters;i++)
		    {
		        parameterInfoForSQLString = ((SqlParameterInfo) parameterInfoArray.getSqlParameterInfo().get(i)).getParameterEntryTypeInSQLString();
		        switch(parameterInfoForSQLString)
		        {
		            // Positional parameters take the value at their given position
		            case isPositionalParameterMarker__:
		                // Example: marker 0 with zero-based position 2 binds parameters[2] to JDBC
		                // index 1.
		                positionOfParam = ((SqlParameterInfo) parameterInfoArray.getSqlParameterInfo().get(i)).getParameterPositionZeroBased();
		                setParameters(pstmt, i, parameters[positionOfParam]);
		                break;

		            // Non-positional parameters take the value at the same index
		            case isNonPositionalParameterMarker__:
		                // Marker i takes argument i, so there must be at least as many arguments
		                // as such markers or the array access throws.
		                setParameters(pstmt, i, parameters[i]);
		                break;

		            // Host variables are read from the first parameter, a map or a bean
		            case isHostVariable__:
		                hostVariableName = ((SqlParameterInfo) parameterInfoArray.getSqlParameterInfo().get(i)).getHostVariableName();
		                // Markers of this kind always read from the first argument, whose recorded
		                // kind decides between a map lookup and a bean property read.
		                if(parameterTypeInMethod.get(0) == JdbcData.InputParameterType.INPUT_PARAMETERS_AS_OBJECT_MAP)
		                    setParametersUsingMap(pstmt, i, hostVariableName, (Map)parameters[0]);
		                else
		                    setParametersUsingBean(pstmt, i, hostVariableName, parameters[0], inputBeansInfo_ == null ? null : inputBeansInfo_.get(0));
		                break;
		            // Host variables read from the map or bean at the given position
		            case isBean_OR_Map__:
		                positionOfParam = ((SqlParameterInfo) parameterInfoArray.getSqlParameterInfo().get(i)).getParameterPositionZeroBased();
		                hostVariableName = ((SqlParameterInfo) parameterInfoArray.getSqlParameterInfo().get(i)).getHostVariableName();
		                // The argument at the marker's position supplies the named value, so one
		                // statement can mix several maps and beans.
		                if(parameterTypeInMethod.get(positionOfParam) == JdbcData.InputParameterType.INPUT_PARAMETERS_AS_OBJECT_MAP)
		                {
		                    setParametersUsingMap(pstmt, i, hostVariableName, (Map)parameters[positionOfParam]);
		                }
		                else
		                    setParametersUsingBean(pstmt, i, hostVariableName, parameters[positionOfParam], inputBeansInfo_ == null ? null : inputBeansInfo_.get(positionOfParam));                   
		            default:;
		        }
		    }
		}
    }
    
    /* (non-Javadoc)
     * @see com.ibm.pdq.runtime.generator.BaseParameterHandler#processGeneratedKeyInputParm(java.lang.Object)
     */
    public void processGeneratedKeyInputParm(Object parameter)
    {
        // Only statements with host variables read generated-key column names from a bean
        // argument; a Map argument leaves the descriptor unchanged.
        if(statementDescriptor_.getMethodInfoArray().hasHostVariable())
        {
            // A null argument here throws NullPointerException.
            Class parmClass =  parameter.getClass();
            
            if (!Map.class.isAssignableFrom(parmClass))
            {
                // Collect the column names for the generated keys from the bean
                BeanInformation beanInfo = new BeanInformation();
                String[] columnNames = beanInfo.getBeanInformationForGeneratedKeys(parmClass);
                statementDescriptor_.setColumnNames(columnNames);
            }
        }
    }
    
    /**
     * Sets a single parameter value, skipping OUT parameters.
     */
    private void setParameters(PreparedStatement pstmt, int index, Object parameters)
    {
        Object hostVarValue = parameters;
        try
        {
            /*---------------------------------------------
             * If it is an OUT param we do not need to set.
             ---------------------------------------------*/
            if(parameterModeArray_ != null && parameterModeArray_[index] == ParameterMetaData.parameterModeOut)
                return;

            // An INOUT marker given an Object[] holder binds its first element, e.g. new
            // Object[]{5} binds 5.
            if(parameterModeArray_ != null && parameterModeArray_[index] == ParameterMetaData.parameterModeInOut && hostVarValue instanceof Object[])
            {
                hostVarValue = ((Object[])hostVarValue)[0];
            }
            // JDBC indexes are one-based, hence index + 1.
            if(hostVarValue != null)
                pstmt.setObject(index + 1, hostVarValue);
            else
                setParameterWhenValueIsNull(pstmt, index);
        }
        catch(SQLException e)
        {
            // Checked SQLExceptions are rethrown unchecked, keeping the cause.
            throw new DataRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Sets if the parameter type is an Object array or map or a bean.
     * @param statementDescriptor
     * @param parameters
     * @return the bean property information keyed by parameter position
     */
    private Map<Integer, Map<String, BeanPropertyInformation>> setParameterTypesForInput(StatementDescriptorImpl statementDescriptor,Object... parameters)
    {
        ArrayList<JdbcData.InputParameterType> parameterTypeForMethod = new ArrayList<JdbcData.InputParameterType>();
        Class mapOrBeanClass;
        Map<String, BeanPropertyInformation> singleBeanInfo = null;
        Map<Integer, Map<String, BeanPropertyInformation>> beansInfo = new HashMap<Integer, Map<String, BeanPropertyInformation>>();
        // One kind is recorded per argument, in order, so list positions match argument positions;
        // if the statement has no host variables the list stays empty and this method runs again
        // on the next call.
        for(int i=0;i<parameters.length;i++)
        {
            if(statementDescriptor.getMethodInfoArray().hasHostVariable())
            {
                if(parameters[i]!=null)
                {
                    mapOrBeanClass = parameters[i].getClass();
                    if(Map.class.isAssignableFrom(mapOrBeanClass))
                        parameterTypeForMethod.add(JdbcData.InputParameterType.INPUT_PARAMETERS_AS_OBJECT_MAP);
                    else if(mapOrBeanClass.getName().startsWith("java.")|| mapOrBeanClass.isPrimitive())
                        parameterTypeForMethod.add(JdbcData.InputParameterType.INPUT_PARAMETERS_AS_OBJECT_ARRAY_OR_SIMPLE_PARAMETER);
                    else
                    {
                        // Beans are introspected once here and their property info stored under
                        // the argument's index.
                        parameterTypeForMethod.add(JdbcData.InputParameterType.INPUT_PARAMETERS_AS_BEAN);    
                        BeanInformation beanInfo = new BeanInformation();
                        singleBeanInfo = beanInfo.getBeanInformation(mapOrBeanClass);
                        beansInfo.put(i, singleBeanInfo);
                        
                    }
                }
                else
                {
                    // A null argument is recorded as simple so later positions stay aligned.
                    parameterTypeForMethod.add(JdbcData.InputParameterType.INPUT_PARAMETERS_AS_OBJECT_ARRAY_OR_SIMPLE_PARAMETER);    
                }
            }
        }
        // Stored on the shared descriptor, so later calls skip this detection once the list is
        // non-empty.
        statementDescriptor.getMethodInfoArray().setParameterTypeinMethod(parameterTypeForMethod);
        return beansInfo;
    }

   
    private void setParametersUsingMap(PreparedStatement pstmt, int index, String hostVariableName, Map<String, Object> parameter)
    {
        // OUT markers are skipped before the map is read.
        if(parameterModeArray_ != null && parameterModeArray_[index] == ParameterMetaData.parameterModeOut)
            return;

        // A missing key and a key mapped to null both bind SQL NULL.
        Object hostVarValue = parameter.get(hostVariableName);
        try
        {
            if(hostVarValue != null)
                pstmt.setObject(index + 1, hostVarValue);
            else
                setParameterWhenValueIsNull(pstmt, index);        
        }
        catch(SQLException e)
        {
            throw new DataRuntimeException(e.getMessage(), e);
        }
        
        
    }

    /**
     * Reads the host variable value from the bean, by its read method, its field or a get(String) method.
     * @param pstmt
     * @param index
     * @param hostVariableName
     * @param parameter
     * @param beanInfo
     */
    private void setParametersUsingBean(PreparedStatement pstmt, int index, String hostVariableName, Object parameter, Map<String, BeanPropertyInformation> beanInfo)
    {
        Object beanObject=parameter;
        Class beanClass = beanObject.getClass();
        Method wrapperMethod = null;
        Field propertyField = null;
        BeanPropertyInformation propertyInfo=null; 
        Object hostVarValue=null;
        Method readMethod = null;
        try
        {
            // Without cached info the bean class is introspected on every call.
            if(beanInfo == null)
                beanInfo = new BeanInformation().getBeanInformation(beanClass);
            // The host variable name must match the property name exactly in case.
            propertyInfo  = BeanInformation.getPropertyUsingCaseSensitiveName(beanInfo, hostVariableName);
            if(propertyInfo!=null)
            {
                readMethod = propertyInfo.getReadMethod();
                propertyField = propertyInfo.getFieldFromIntrospector();
            }
            // Lookup order: the property's read method, then its introspected field, then a public
            // get(String) method taking the variable name.
            if(readMethod != null)
            {
                hostVarValue = readMethod.invoke(beanObject);
            }
            else if(propertyField != null)
                hostVarValue = propertyField.get(beanObject);
            else
            {
                wrapperMethod = findGetWrapperMethodInBean(beanClass);
                if(wrapperMethod != null)
                {
                    hostVarValue = wrapperMethod.invoke(beanObject, hostVariableName);
                }
                else
                    // The host variable does not match any property of the bean.
                		throw new DataRuntimeException("Unable to find field: " + hostVariableName);
            }
        }
        catch(Exception e) // Also covers runtime exceptions thrown while reading the value
        {
            // Every failure while reading, including the not-found case and exceptions from the
            // invoked getter, is rewrapped with the variable name in the message.
            throw new DataRuntimeException("Unable to get the value " + hostVariableName + " " + e.getMessage(), e);
        }
        
        try
        {
            // Setting is kept outside the read try so SQL errors keep their own message.
            if(hostVarValue != null)
                pstmt.setObject(index + 1, hostVarValue);
            else
                setParameterWhenValueIsNull(pstmt, index);        
        }
        catch(SQLException sqle)
        {
            throw new DataRuntimeException(sqle.getMessage(), sqle);
        }
     
        
    }

    private Method findGetWrapperMethodInBean(Class beanClass)
    {
        Method wrapperMethod;
        try
        {
            // getMethod finds only public methods, including inherited ones; a missing method or a
            // security refusal yields null.
            wrapperMethod = beanClass.getMethod("get", String.class);
            return wrapperMethod;
        }
        catch(SecurityException e1){}
        catch(NoSuchMethodException e1){}
        return null;
        
        
    }
    /**
     * @param pstmt
     * @param index
     * @throws SQLException
     */
    private void setParameterWhenValueIsNull(PreparedStatement pstmt, int index) throws SQLException
    {
        // If the metadata cannot be fetched or queried, the catch binds a plain null with
        // setObject instead; an SQLException from that fallback reaches the caller.
        try
        {
            // Metadata is fetched lazily once and reused for later null values of this handler.
            if(metadata_ == null)
                metadata_ = pstmt.getParameterMetaData();
            // setNull needs the marker's SQL type, taken from the parameter metadata.
            pstmt.setNull(index + 1, metadata_.getParameterType(index + 1));
        }
        catch(SQLException ex)
        {
            // Without usable parameter metadata, simply set the parameter to null.
            pstmt.setObject(index +1, null);
        }
    }
}
