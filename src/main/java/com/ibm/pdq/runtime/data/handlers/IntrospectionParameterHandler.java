/*
 * Binds method arguments to the parameter markers of a prepared or callable statement at run time.
 * On the first call with arguments, it asks the statement descriptor for parameter metadata and
 * for the kind of each method argument, and it caches bean introspection data for each argument
 * position. Each SQL parameter entry is then resolved to a value by argument position, by entry
 * index, by Map key, or by a bean property read through a getter, a field or a public get(String)
 * method. The value may be passed through a formatter's parse method, then set through
 * setParameterX with a one-based ordinal. For callable statements, OUT and INOUT entries are
 * registered first, and OUT-only entries get no input value.
 */
package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.db.JdbcData;
import com.ibm.pdq.runtime.internal.metadata.BeanInformation;
import com.ibm.pdq.runtime.internal.metadata.BeanInformationCache;
import com.ibm.pdq.runtime.internal.metadata.BeanIntrospection;
import com.ibm.pdq.runtime.internal.metadata.BeanPropertyInformation;
import com.ibm.pdq.runtime.internal.metadata.ParameterInfoArray;
import com.ibm.pdq.runtime.internal.metadata.SqlParameterInfo;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Directly set parameters on the prepared statement, inspecting parameters
 * reflectively at runtime. It uses introspection and reflection
 * APIs directly to determine how to set parameters.
 */
public class IntrospectionParameterHandler extends SimpleParamMarkerParameterHandler {
    /**
     * Per-entry modes, JDBC type codes and scales, indexed by zero-based SQL parameter index. A
     * non-null mode array is what turns on out-parameter registration in handleParameters, which
     * then casts the statement to CallableStatement.
     */
    int[] parameterModeArray_;
    int[] parameterTypeArray_;
    int[] parameterScaleArray_;

    /**
     * Bean metadata per method argument position; entries stay null for arguments that are not
     * beans. The array itself being null means the lazy setup in setParameterTypesForInput has not
     * yet run.
     */
    BeanInformation[] beanInformation_;

    /**
     * Metadata is copied only when the descriptor already has it; otherwise the three arrays stay
     * null until the first handleParameters call that has arguments.
     */
    public IntrospectionParameterHandler(StatementDescriptorImpl statementDescriptor) {
        super();
        
        statementDescriptor_ = statementDescriptor;

        // keep the types/scales/modes only if the statement already has parameter metadata
        if (statementDescriptor.isParameterMetaDataPresent()) {
            parameterTypeArray_ = statementDescriptor_.getParameterMetaDataType(false);
            parameterScaleArray_ = statementDescriptor_.getParameterMetaDataScale();
            parameterModeArray_ = statementDescriptor_.getParameterMetaDataMode();
        }
    }     

    /**
     * Set the actual parameters for previously-prepared PreparedStatement.
     * ParameterInfoArray informs how to map parameters in method to parameters in the SQL string 
     */
    @Override
    public void handleParameters(PreparedStatement pstmt, Object... parameters)
    throws SQLException {
        
        // Holds the last zero-based entry index, not a count.
        int loopParameters = 0;
                
        // if no params, nothing to do
        if ((parameters != null) && (parameters.length > 0)) {
            // lazy initialization of metadata for parameters
            if (beanInformation_==null)
                setParameterTypesForInput(pstmt, statementDescriptor_, parameters);

            ParameterInfoArray parameterInfoArray = statementDescriptor_.getMethodInfoArray();
            JdbcData.InputParameterType[] parameterTypeInMethod = statementDescriptor_.getParameterTypeinMethod();

            // For example, three SQL parameter entries give 2, so the loop visits indices 0, 1 and
            // 2 and binds JDBC ordinals 1, 2 and 3; with no entries it is -1 and the loop body
            // never runs.
            loopParameters = parameterInfoArray.getSqlParameterInfo().size() - 1; // ordinals are zero based

            List<SqlParameterInfo> listOfSqlParameterInfo =  parameterInfoArray.getSqlParameterInfo();

            for (int index = 0; index <= loopParameters; index++) {

                // for callable statements register output parameters; OUT-only parameters get no input value
                boolean setOutputParamters = true;
                // False means the entry is OUT-only: it was registered as an output parameter and
                // must not receive an input value.
                if (parameterModeArray_ != null)
                    setOutputParamters = setParameterModeAndReturnTrueIfHasInMode(index, (CallableStatement)pstmt);

                if (setOutputParamters) {
                    SqlParameterInfo sqlParameterInfo = listOfSqlParameterInfo.get(index);
                    SqlParameterInfo.ParameterEntryInfoInSQL parameterInfoForSQLString = sqlParameterInfo.getParameterEntryTypeInSQLString();

                    switch (parameterInfoForSQLString) {
                        // For example, entry index 0 with zero-based position 2 binds
                        // parameters[2] to ordinal 1.
                        case isPositionalParameterMarker__:
                            // the param marker in the SQL string is a positional parameter
                            // so extract the parameters from the method in the positions order specified
                            setParameters(pstmt, index, parameters[sqlParameterInfo.getParameterPositionZeroBased()]);
                            break;

                        // Entry index doubles as argument index, so there must be at least as many
                        // arguments as markers.
                        case isNonPositionalParameterMarker__:
                            // non-positional based markers
                            setParameters(pstmt, index, parameters[index]);
                            break;

                        // Plain host variables always read from the first argument, and the kind
                        // recorded for position 0 decides between a Map lookup and a bean property
                        // read.
                        case isHostVariable__:
                            // valid host variables found in the query string e.g. :person.name
                            String hostVariableName = sqlParameterInfo.getHostVariableName();
                            
                            // If the method input param is a Map, treat the entire input param as a single Map object
                            if (parameterTypeInMethod[0] == JdbcData.InputParameterType.INPUT_PARAMETERS_AS_OBJECT_MAP) {
                                setParametersUsingMap(pstmt, index, hostVariableName, (Map)parameters[0]);
                            }
                            // If the method input param is a bean get the bean map always begins with 
                            // zeroeth entry of array hence using [0]
                            else {
                                // The first argument's bean entry is null when it is not a bean;
                                // that case raises error 10062, with 1 as the one-based position
                                // in the message.
                                Map <String,BeanPropertyInformation> inputBeanInfo = null;
                                if ((null != beanInformation_[0]))
                                    inputBeanInfo = beanInformation_[0].getBeanPropertyMap();
                                if (inputBeanInfo != null) {
                                    setParametersUsingBean(pstmt, index, hostVariableName,parameters[0],inputBeanInfo);
                                } else {
                                    // throw exception as bean info for the input param not found
                                    throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(
                                        Messages.getText("ERR_BEAN_INFO_NOT_FND", hostVariableName,1),
                                        null, 10062);
                                }
                            }

                            break;
                            
                        // Here the entry names an argument position, so the kind and bean metadata
                        // come from that position rather than from position 0.
                        case isBean_OR_Map__:
                            // the host variable refers to the method input param at the given position
                            int positionOfParam = sqlParameterInfo.getParameterPositionZeroBased();
                            hostVariableName = sqlParameterInfo.getHostVariableName();
                             
                            if (parameterTypeInMethod[positionOfParam] == JdbcData.InputParameterType.INPUT_PARAMETERS_AS_OBJECT_MAP) {
                                setParametersUsingMap(pstmt, index, hostVariableName, (Map)parameters[positionOfParam]);
                            }
                            // Input param is a bean .. Get the bean map
                            else {
                                // A null property map raises error 10064, whose message gives the
                                // one-based position, e.g. position 1 is reported as 2.
                                Map <String,BeanPropertyInformation> beanInfo = beanInformation_[positionOfParam].getBeanPropertyMap();
                                if ((beanInfo == null)) {
                                    // throw exception as bean info for this param not found
                                    throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_BEAN_INFO_NOT_FND",
                                        hostVariableName,positionOfParam + 1), null, 10064);
                                }
                                setParametersUsingBean(pstmt, index, hostVariableName,parameters[positionOfParam],beanInfo);
                            }
                            break;

                        default:
                            break;
                    } // end of switch metadata for parameter
                } // end of If return true for the out/in-out parameters
            }// end of for parameter markers
        }// end of if params to handle
    }// end of method  

    /**
     * Converts the zero-based entry index to the one-based JDBC ordinal.
     */
    private void setParameters(PreparedStatement pstmt,
            int index, Object obj) throws SQLException  {
        setParameterX(pstmt, index +1, obj);  
    }


    /**
     * Lazy setup: the descriptor derives metadata from the statement and the actual argument
     * objects. Because beanInformation_ is kept once set, the bean classes seen on this first call
     * supply the property maps for all later calls.
     */
    private void setParameterTypesForInput(PreparedStatement pstmt, StatementDescriptorImpl statementDescriptor, Object... objects) {

        statementDescriptor.setParameterMetaDataAndParameterTypeInMethod(pstmt, objects);

        // returned out/in-out metadata override, if present
        if (statementDescriptor.isParameterMetaDataPresent()) {
            // Refreshes the arrays, since the descriptor may have just gained metadata that was
            // absent at construction.
            parameterTypeArray_ = statementDescriptor.getParameterMetaDataType(false);
            parameterScaleArray_ = statementDescriptor.getParameterMetaDataScale();
            parameterModeArray_ = statementDescriptor.getParameterMetaDataMode();
        }

        // the array holds bean information only for method input params that are beans
        int paramterLength = objects.length;
        JdbcData.InputParameterType[] parameterTypeForMethod = statementDescriptor.getParameterTypeinMethod();

        // Sized by argument count so it can be indexed by argument position.
        beanInformation_ = new BeanInformation[paramterLength];

        for (int i = 0 ; i < (paramterLength) ; i++) {
            // Only bean arguments are introspected; Map and other arguments leave their slot null.
            if (JdbcData.InputParameterType.INPUT_PARAMETERS_AS_BEAN == parameterTypeForMethod[i]) {
                Class mapOrBeanClass = objects[i].getClass();
                beanInformation_[i] = BeanInformationCache.getBeanInformation(mapOrBeanClass);
            }
        }
    }

    @SuppressWarnings({ "unchecked" })
    private void  setParametersUsingMap(PreparedStatement pstmt, int index, String key, Map<String,Object> valueMap) throws SQLException {
        // A missing key and a key mapped to null both bind null.
        Object hostVarValue = valueMap.get(key);
        setParameterX(pstmt, index +1, hostVarValue);
    }


    @SuppressWarnings({ "unchecked" })
    private void setParametersUsingBean(PreparedStatement pstmt,
            int index, String key, Object obj, Map<String,BeanPropertyInformation> beanInfo) throws SQLException {
        // key is used to access the property/fieldname of the bean
        Object beanObject = obj;
        // Used only for the public get(String) fallback when the property is not in the
        // introspected map.
        Class beanClass = beanObject.getClass();
        Method wrapperMethod = null;
        Object hostVarValue = null;
        // beanInfo is the map with Introspected property/fieldname information

        BeanPropertyInformation propertyInfo = BeanIntrospection.getPropertyUsingCaseSensitiveName(beanInfo, key);

        try {
            // A read method is preferred over a field; when the property has neither, the value
            // stays null.
            if (propertyInfo != null) {

                if (propertyInfo.readMethod_ != null) {
                    hostVarValue = propertyInfo.readMethod_.invoke(beanObject);
                } else if (propertyInfo.fieldFromIntrospector_ != null) {
                    hostVarValue = propertyInfo.fieldFromIntrospector_.get(beanObject);
                }

                // A null value for a property marked as input-required fails with error 11217
                // before anything is bound.
                if (propertyInfo.isInputValueRequired() && hostVarValue ==null) {
                    throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_NULL_ON_INPUT_REQD_FLD",
                        key), null, 11217);
                }
            } else {
                // property not found: fall back to a public get(String) method on the bean
                if ( (wrapperMethod = findGetWrapperMethodInBean(beanClass)) != null) {
                    // The property name is passed as the single String argument of the bean's own
                    // get method.
                    hostVarValue = wrapperMethod.invoke(beanObject, key);
                } else {
                    throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_FIELD_NOT_FND",
                            key),null,10046);
                }
            }
        } catch (InvocationTargetException e) {
            // Raised when the getter, field access or get(String) call itself throws; the cause is
            // kept.
            throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_GET_VAL",key), e,
                    10047);
        } catch (IllegalAccessException e) {
            throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_GET_VAL",key), e,
                    10045);
        }

        String formatterClassQualifiedName;
        // Formatter path: the class is loaded through the context class loader, built with its
        // one-String constructor from the formatting options, and its parse(String) result is
        // bound instead of the raw value.
        if ((propertyInfo != null) && (null != (formatterClassQualifiedName = propertyInfo.getFormatterClassQualifiedName()))) {
            Method m;
            try {
                String formattingOptions = propertyInfo.getFormattingOptions();
                Class<?> cls = Class.forName(formatterClassQualifiedName, true, getContextClassloader());
                Constructor<?> formatterClassConstructor = cls.getConstructor(String.class);
                Object pc = formatterClassConstructor.newInstance(formattingOptions);
                // getDeclaredMethod finds only a parse method declared on the formatter class
                // itself, not one it inherits.
                m = getDeclaredMethodForClass(cls, "parse", String.class); 
                setParameterX(pstmt, index +1, m.invoke(pc, hostVarValue));
            }
            catch (ClassNotFoundException cnfe) {
                throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(
                        Messages.getText("ERR_CLASS_NOT_FOUND_NAME", formatterClassQualifiedName),
                        cnfe, 11218);
            } catch (NoSuchMethodException nme) {
                throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(
                        Messages.getText("ERR_BAD_PARSE_OR_FORMAT_METHOD","parse", formatterClassQualifiedName),
                        nme, 11219);
            } catch (InstantiationException ie) {
                throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(
                        Messages.getText("ERR_BAD_PARSE_OR_FORMAT_METHOD", "parse", formatterClassQualifiedName),
                        ie, 11220);
            } catch (IllegalAccessException iae) {
                throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(
                        Messages.getText("ERR_BAD_PARSE_OR_FORMAT_METHOD", "parse", formatterClassQualifiedName),
                        iae, 11221);
            } catch (InvocationTargetException ite) {
                throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(
                        Messages.getText("ERR_BAD_PARSE_OR_FORMAT_METHOD", "parse", formatterClassQualifiedName),
                        ite, 11222);
            } catch (PrivilegedActionException e) {
                throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(
                        Messages.getText("ERR_BAD_PARSE_OR_FORMAT_METHOD", "parse", formatterClassQualifiedName),
                        e, 11727);
            }
        } else {
            // No formatter, or no introspected property (the get(String) fallback), binds the raw
            // value.
            setParameterX(pstmt, index +1, hostVarValue);
        }
    }

    /**
     * Registration uses the type and scale at the same index as the mode. Any mode other than OUT
     * returns true, so IN and INOUT entries both still get their input value.
     */
    private boolean setParameterModeAndReturnTrueIfHasInMode(int index, CallableStatement cstmt) throws SQLException {
        // if the parameter has a mode 4 (OUT) register it as an output parameter; it gets no input value
        // if the parameter has a mode 2 (IN_OUT) register it as an output parameter and still set its input value
        if (parameterModeArray_[index] == DatabaseMetaData.procedureColumnOut) {
            // Registering on the same one-based ordinal that setParameterX later uses keeps output
            // and input binding in step.
            cstmt.registerOutParameter(index + 1, parameterTypeArray_[index], parameterScaleArray_[index]);
            return false;
        } else if (parameterModeArray_[index] == DatabaseMetaData.procedureColumnInOut) { 
            cstmt.registerOutParameter(index + 1, parameterTypeArray_[index], parameterScaleArray_[index]);
            // we still need to set the IN values for IN_OUT too
            return true;
        }
        return true;
    }  

   
    /**
     * Any lookup failure collapses to null, which setParametersUsingBean turns into error 10046.
     */
    private Method findGetWrapperMethodInBean(Class obj) {
        try {
            return getMethodWithParmsForClass(obj);
        } catch (SecurityException e1) {
        } catch (PrivilegedActionException e1) {
        } catch (NoSuchMethodException e1) {
        }
        return null;
    }
    
    /**
     * Parameter list of the get(String) fallback method.
     */
    private static final Class[] SHORT_SET_PARAMS = new Class[] {String.class};
    /**
     * Class.getMethod finds public methods, inherited ones included. Under a security manager the
     * lookup runs inside doPrivileged, and a NoSuchMethodException then arrives wrapped in
     * PrivilegedActionException.
     */
    private Method getMethodWithParmsForClass(Class beanClass) 
        throws PrivilegedActionException, SecurityException, NoSuchMethodException {
        
        if (DataProperties.runningUnderSecurityManager_) 
            return AccessController.doPrivileged(getMethodWithParms(beanClass,"get",SHORT_SET_PARAMS));
        else
            return getMethodWithParmsNoSM(beanClass, "get",SHORT_SET_PARAMS);
    }
    
    private static Method getMethodWithParmsNoSM(Class beanClass, String methodName, Class parmTypes[])
    throws SecurityException, NoSuchMethodException {
        return beanClass.getMethod(methodName,parmTypes);
    }
    
    /**
     * Returns the action without running it; the lookup happens only when doPrivileged calls run.
     */
    private static final PrivilegedExceptionAction<Method> getMethodWithParms(final Class beanClass, final String methodName, final Class parmTypes[]) {
        try {
        return new PrivilegedExceptionAction<Method>() {
            @Override
            public Method run() throws NoSuchMethodException {
                return getMethodWithParmsNoSM(beanClass,methodName,parmTypes);
            }
        };
        } catch (Throwable t) {
            IntrospectionParameterHandler.<RuntimeException>throwException(t);
            return null;
        }
    }

    /**
     * Rethrows any Throwable, checked ones included, without declaring them, because the cast to T
     * is erased at run time.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwException(Throwable t) throws T {
       throw (T) t;
    }

    /**
     * The context class loader of the current thread, read in a privileged block when a security
     * manager is active.
     */
    private static ClassLoader getContextClassloader() {
        if (DataProperties.runningUnderSecurityManager_) 
            return AccessController.doPrivileged(
                    new PrivilegedAction<ClassLoader>() {
                        public ClassLoader run() {
                            return Thread.currentThread().getContextClassLoader();
                        }
                    });
                else
                    return Thread.currentThread().getContextClassLoader();

    }  
    
    /**
     * Reaches non-public methods too, but Method.invoke on one still raises IllegalAccessException
     * since accessibility is never changed; setParametersUsingBean maps that to error 11221.
     */
    private static Method getDeclaredMethodForClass(final Class<?> theClass, final String methodName, final Class<?>... parameterTypes) 
        throws PrivilegedActionException, SecurityException, NoSuchMethodException {
        if (DataProperties.runningUnderSecurityManager_)
            return AccessController.doPrivileged(getDeclaredMethodForClassPrivilegedAction(theClass,methodName,parameterTypes));
        else
            return getDeclaredMethodForClassNoSM(theClass,methodName,parameterTypes);
    }
    
    /**
     * As with getMethodWithParms, the declared-method lookup runs only when doPrivileged invokes
     * run.
     */
    private static final PrivilegedExceptionAction<Method> getDeclaredMethodForClassPrivilegedAction(final Class<?> theClass, final String methodName, 
        final Class<?>... parameterTypes) {
        try {
        return new PrivilegedExceptionAction<Method>() {
            @Override
            public Method run() throws NoSuchMethodException {
                return getDeclaredMethodForClassNoSM(theClass,methodName,parameterTypes);
            }
        };
        } catch (Throwable t) {
            IntrospectionParameterHandler.<RuntimeException>throwException(t);
            return null;
        }
    }
    
    static Method getDeclaredMethodForClassNoSM(final Class<?> theClass, final String methodName, 
            final Class<?>... parameterTypes) 
        throws SecurityException, NoSuchMethodException {
        return theClass.getDeclaredMethod(methodName, parameterTypes);
    }

}
