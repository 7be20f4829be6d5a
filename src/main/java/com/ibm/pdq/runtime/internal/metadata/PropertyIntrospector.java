/*
 * Reflects over a bean class to find the fields, accessor methods and annotations that map its
 * properties to database columns and join points. Fields are gathered from the class and each
 * superclass up to Object. Accessor methods come from the public methods and are filtered down to
 * getter, is-getter and setter shapes. Column, Table, ColumnOverride(s), JoinPoint and JoinColumn
 * annotations are read into maps, table names, prefixes or BeanPropertyInformation objects, and
 * conflicting annotation combinations are reported as DataSQLException. Field and method listing
 * and annotation-element lookup go through helpers that use AccessController.doPrivileged when
 * DataProperties.runningUnderSecurityManager_ is set, and plain reflection otherwise.
 */
package com.ibm.pdq.runtime.internal.metadata;

import com.ibm.pdq.annotation.Column;
import com.ibm.pdq.annotation.ColumnOverride;
import com.ibm.pdq.annotation.ColumnOverrides;
import com.ibm.pdq.annotation.JoinColumn;
import com.ibm.pdq.annotation.JoinPoint;
import com.ibm.pdq.annotation.Table;
import com.ibm.pdq.runtime.exception.DataSQLException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyIntrospector {

	/**
	 * Walks from beanClass up the superclass chain and stops at null or Object, so a subclass's
	 * own fields come before the fields it inherits. Declared fields of any access level are
	 * included and static ones are skipped. A null beanClass yields an empty list.
	 */
	public List<Field> getFields(Class beanClass) {
		List<Field> fieldArray = new ArrayList<Field>();
		while ((beanClass != null) && (beanClass != Object.class)) {
			Field field[] = getDeclaredFieldsForClass(beanClass);
			if (field != null) {
				for (int i = 0 ; i < field.length; i++) {
					//NOTE: do not add static members
					if ((field[i].getModifiers() & Modifier.STATIC) == 0) {
						fieldArray.add(field[i]);
					}
				}
			}
			beanClass = beanClass.getSuperclass();
		}
		return fieldArray;
	}
	
	/**
	 * Builds a map from property name to lowercased column name out of the class-level
	 * annotations, and returns null when neither ColumnOverrides nor ColumnOverride is present. A
	 * class carrying both is rejected: the first block sets foundColumnOverrides, so the second
	 * block throws with code 10123.
	 */
	public Map<String, String> getColumnOverideAnnotations(Class<?> beanClass)throws DataSQLException {
		Map<String, String> columnOverrideMap = null;
		boolean foundColumnOverrides = false;
		boolean foundColumnOverride = false;
		if (beanClass.isAnnotationPresent(ColumnOverrides.class)) {
			if (foundColumnOverride) {
				throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_COLOVER", beanClass.getCanonicalName()), null, 10122);
			}
			foundColumnOverrides = true;			
			ColumnOverride[] columnOverrides = ((ColumnOverrides)beanClass.getAnnotation(ColumnOverrides.class)).value();
			// An empty value() array still produces an empty, non-null map.
			if (columnOverrides != null) {
				columnOverrideMap = new HashMap<String, String>();
				for (ColumnOverride override : columnOverrides) {
					addOverideToMap(columnOverrideMap, override);
				}
				
			}
		}
		if (beanClass.isAnnotationPresent(ColumnOverride.class)) {
			if (foundColumnOverrides) {
				throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_COLOVER2", beanClass.getCanonicalName()), null, 10123);
			}
			foundColumnOverride = true;
			ColumnOverride override = beanClass.getAnnotation(ColumnOverride.class);
			columnOverrideMap = new HashMap<String, String>();
			addOverideToMap(columnOverrideMap, override);
		}
		return columnOverrideMap;
	}
	
	/**
	 * Duplicate property names overwrite, so the last override read for a name wins. Example:
	 * propertyName "empNo" with column "EMP_NO" stores "empNo" -> "emp_no". If an element cannot
	 * be read, the default passed here is used for it.
	 */
	private void addOverideToMap(Map<String, String> columnOverrideMap, ColumnOverride override) {
		String fieldName = getAnnotationValue(override, "propertyName", "");
		String databaseColumnName = getAnnotationValue(override, "column", "");
		//Add to map by property name, column name is always converted to lower case
		columnOverrideMap.put(fieldName, databaseColumnName.toLowerCase());
		
	}
	
	/**
	 * Reads an annotation element by invoking the public no-argument method of that name on the
	 * annotation's type. Any exception from the lookup or the invocation, such as a name the
	 * annotation does not declare, returns defaultValue instead. The cast to T is unchecked here,
	 * so callers must ask for the element's real type.
	 */
	@SuppressWarnings("unchecked")
	protected static <T> T getAnnotationValue(Annotation annotation, String name, T defaultValue) {
	    try {
	        Class<?> annotationClass = annotation.annotationType();
	        // Reflection treats null parameter types and null arguments as empty lists, so this
	        // selects and calls the no-argument element method.
	        Method sqlMethod = getMethodByNameForClass(annotationClass, name, (Class[])null);
	        return (T)sqlMethod.invoke(annotation, (Object[])null);
	    }
	    catch (Exception e) {
	        return defaultValue;
	    }
	}

	/**
	 * Returns the first field whose name matches columnName ignoring case, or null if none does.
	 * With the list from getFields, a subclass field wins over a superclass field of the same
	 * name.
	 */
	public Field getFieldFromFieldArray(List<Field> fieldsArray, String columnName) {
		//Compare names with not matching case
		for (Field field : fieldsArray) {
			if (field.getName().equalsIgnoreCase(columnName)) {
				return field;
			}
		}
		return null;
	}

	protected BeanPropertyInformation getColumnAnnotationFromField(Field field, String defaultTableName) {
		BeanPropertyInformation propertyInfo = null;
		if (field.isAnnotationPresent(Column.class)) {
			Annotation columnAnnot = field.getAnnotation(Column.class);
			propertyInfo = getColumnAnnotations(columnAnnot, defaultTableName);
		} else {
			//Use top Level table default if present
			if(defaultTableName != null && defaultTableName.length() > 0) {
				if (!field.isAnnotationPresent(JoinPoint.class)) {
					propertyInfo = new BeanPropertyInformation(field.getName(), defaultTableName);
				}
			}
		}
		return propertyInfo;
	}
	
	/**
	 * Returns null when the name element cannot be read. A table of "*" inherits defaultTableName,
	 * and an empty result becomes null. The "*" replacement runs first, so an empty default also
	 * ends up null. Example: table "*" with default "EMP" gives EMP, and table "" gives null.
	 */
	protected static BeanPropertyInformation getColumnAnnotations(Annotation columnAnnot, String defaultTableName) {
		BeanPropertyInformation propertyInfo = null;
		String columnName = getAnnotationValue(columnAnnot, "name", null);
		if (columnName != null) {
			String tableName = getAnnotationValue(columnAnnot,"table", "*");
			if ("*".equals(tableName)) {
				tableName = defaultTableName;
			}
			if ("".equals(tableName)) {
				tableName = null;
			}
			propertyInfo = new BeanPropertyInformation(columnName, tableName);
		}
		return propertyInfo;
	}

	/**
	 * Takes the public methods, inherited ones included, and keeps the non-static ones declared
	 * outside java. and javax. packages that have an accessor shape. Getters start with "get",
	 * return non-void and take no parameters; is-getters return boolean or Boolean and take no
	 * parameters; setters return void and take exactly one parameter.
	 */
	public List<Method> getMethods(Class beanClass) {
		List<Method> methodArray = new ArrayList<Method>();
		Method[] methods = getMethodsForClass(beanClass);
		if (methods != null) {
			for (int i = 0 ; i < methods.length; i++) {
				//NOTE: do not add static members
				int methodModifier = methods[i].getModifiers();
				if ((methodModifier & Modifier.STATIC) == 0) {
					//Process setters and getters only, ignore java methods
					String declaringClassName = methods[i].getDeclaringClass().getName();
					Type returnType = methods[i].getReturnType();
					//Only allow methods from user classes 
					if ((declaringClassName.startsWith("java.")) || (declaringClassName.startsWith("javax."))) {
							continue;
					}
					//Process get(), is() and set() methods
					String methodName = methods[i].getName();				
					if ((methodName.startsWith("get")) && (!returnType.equals(Void.TYPE))) {
						if (methods[i].getGenericParameterTypes().length == 0) {
							addMethodToArray(methodArray, methods, i);
						}
					} else if ((methodName.startsWith("is")) && 
						(returnType.equals(Boolean.TYPE) || returnType.equals(Boolean.class))) {
						if (methods[i].getGenericParameterTypes().length == 0) {
							addMethodToArray(methodArray, methods, i);
						}
					} else if ((methodName.startsWith("set")) && (returnType.equals(Void.TYPE))
								&& (methods[i].getGenericParameterTypes().length == 1)) {
						addMethodToArray(methodArray, methods, i);
					}
				}
			}
		}
		return methodArray;
	}

	/**
	 * For a Method, the modifier bit that Modifier.isVolatile tests is the same bit that marks
	 * bridge methods, so this check is what excludes them.
	 */
	private void addMethodToArray(List<Method> methodArray, Method[] methods, int i) {
		//Only consider public, non-abstract and non-bridge methods
		int methodModifier = methods[i].getModifiers();
		if (Modifier.isPublic(methods[i].getModifiers()) && !Modifier.isAbstract(methodModifier)
			&& (!Modifier.isVolatile(methodModifier))) {
			methodArray.add(methods[i]);
		}		
	}
	
	//BEGIN: Bean reflection
	private static Field[] getDeclaredFieldsForClass(final Class cls) {
        Field[] ret = null;

		// When a security manager is flagged, the reflective call runs inside doPrivileged, so the
		// permission check is made against this code's protection domain rather than against its
		// callers' domains.
		if (DataProperties.runningUnderSecurityManager_) {
            ret =  AccessController.doPrivileged(
                    getDeclaredFields(cls));
        } else {
            ret = getDeclaredFieldsNoSM(cls);
        }

        return ret;
    }

    private static Field[] getDeclaredFieldsNoSM(Class cls) {
        return cls.getDeclaredFields();
    }

    /**
     * Wraps the direct lookup so that both branches share one reflection call.
     */
    private static final  PrivilegedAction<Field[]> getDeclaredFields(final Class cls) {
        return new PrivilegedAction<Field[]>() {
            public Field[] run() {
                return getDeclaredFieldsNoSM(cls);
            }
        };
    }
    
    /**
     * With a security manager, doPrivileged wraps a checked NoSuchMethodException in a
     * PrivilegedActionException; without one, the exception is thrown directly. getAnnotationValue
     * catches either form.
     */
    private static Method getMethodByNameForClass(final Class beanClass, final String name, final Class[] typeParms)
            throws PrivilegedActionException, SecurityException, NoSuchMethodException {
        Method ret = null;
        if (DataProperties.runningUnderSecurityManager_) {
            ret =  AccessController.doPrivileged(
                getMethodWithParms(beanClass, name, typeParms));
        }
        else {
            // we're not running under a security manager so we don't need to
            // use privilege
            ret = getMethodWithParmsNoSM(beanClass, name, typeParms);
        }
        return ret;
    }

    private static Method getMethodWithParmsNoSM(Class beanClass, String methodName, Class[] parmTypes)
            throws SecurityException, NoSuchMethodException {
        return beanClass.getMethod(methodName, parmTypes);
    }

    private static final PrivilegedExceptionAction<Method> getMethodWithParms(final Class beanClass, final String methodName,
            final Class[] parmTypes) {
        // Only builds the action object; the lookup, and any NoSuchMethodException, happens later
        // when doPrivileged calls run.
        try {
            return new PrivilegedExceptionAction<Method>() {
                public Method run() throws NoSuchMethodException {
                    return getMethodWithParmsNoSM(beanClass, methodName, parmTypes);
                }
            };
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // use this method to rethrow the checked exception without specifying it in the throws clause
    // of the actual calling method.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates unchanged.
        // Because T is inferred as unchecked at the call site, the caller needs no throws clause
        // for it.
        throw (T)thrown;
    }

    /**
     * Applies the same privilege switch as the field lookup, here around Class.getMethods.
     */
    private static Method[] getMethodsForClass(final Class cls) {
        Method[] ret = null;

        if (DataProperties.runningUnderSecurityManager_) {
            ret =  AccessController.doPrivileged(
                     getMethodsPriv(cls));
        } else {
            // we're not running under a security manager so we don't need to
            // use privilege
            ret = getMethodsNoSM(cls);
        }

        return ret;
    }

    private static Method[] getMethodsNoSM(Class cls) {
        return cls.getMethods();
    }

    private static final  PrivilegedAction<Method[]> getMethodsPriv(final Class cls) {
        return new PrivilegedAction<Method[]>() {
            public Method[] run() {
                return getMethodsNoSM(cls);
            }
        };
    }
	//END: Bean reflection

	
	public String getTableAnnotation(Class<?> beanClass) throws DataSQLException {
		// Returns the name from the class's @Table annotation, or null when that annotation is
		// absent.
		String defaultTableName = null;
		if (beanClass.isAnnotationPresent(Table.class)) {
			Table defaultTableNameDefined = ((Table)beanClass.getAnnotation(Table.class));
			defaultTableName = defaultTableNameDefined.name();
		}
		return defaultTableName;
	}

	//Get join column values and initialize join point property
	protected static BeanPropertyInformation getJoinColumnValues(JoinColumn joinColumn){
		// Turns one JoinColumn into a derived join-point property. A table of "*" or "" becomes
		// null, a null propertyName becomes "*", and the property name also serves as the join
		// point property name. Example: name "DEPTNO", table "*", propertyName "dept" gives column
		// DEPTNO, table null and join point property dept.
		BeanPropertyInformation joinColPropInfo = null;
		String colLabel = joinColumn.name();
		String colTable = joinColumn.table();
		String pName = joinColumn.propertyName();
		if (colLabel != null){
				if(colTable.equals("*") || colTable.equals("")){
					colTable = null;
				}
				if (pName == null) {
					pName = "*";
				}
				joinColPropInfo = new BeanPropertyInformation(pName);
				joinColPropInfo.setColumnName(colLabel);
				joinColPropInfo.setTableName(colTable);
				joinColPropInfo.setJoinPointPropertyName(pName);
				joinColPropInfo.setJoinPointProperty(true);		        			
				joinColPropInfo.setDerivedProperty(true);
		}
		
		return joinColPropInfo;	
	}

	protected BeanPropertyInformation[] getJoinPointAnnotationsFromField(Field field, String defaultTableName) throws DataSQLException{
		BeanPropertyInformation[] joinColPropInfoArray = null; 
		boolean foundJoinPoint = false;
		boolean foundJoinColumn = false;
		if (field.isAnnotationPresent(JoinPoint.class)) {
			if (foundJoinColumn) {
				throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_JOINCOL", field.getName(), 
				           field.getDeclaringClass().getCanonicalName()), null, 11229);
			}
			foundJoinPoint = true;	        		
			JoinColumn[] joinPoint = field.getAnnotation(JoinPoint.class).value();
    		if (joinPoint != null) {
	        	// Slots are filled in annotation order with the results of getJoinColumnValues.
	        	joinColPropInfoArray = new BeanPropertyInformation[joinPoint.length];
	        	int i = 0;
	        	 for (JoinColumn joinColumn : joinPoint) {			        	    
	        		 joinColPropInfoArray[i++] = getJoinColumnValues(joinColumn);		        	 	        			              	 
		        	
	        	 }
	        	//Check of empty anotation due to legacy JoinPoint syntax
	        	if (joinColPropInfoArray.length == 1 && "*".equals(joinColPropInfoArray[0].getColumnName()) 
		        		&& joinColPropInfoArray[0].getTableName() == null && "*".equals(joinColPropInfoArray[0].getJoinPointPropertyName())) {
		        		//PDQ supports multi column join point as JoinPoint(JoinColumn{}, JoinColumn{})
		        		//and traditional JoinPoint(joinCol=JoinColumn{}, joinCol=JoinColumn{}) 
		        		joinPoint = field.getAnnotation(JoinPoint.class).joinCol();
		    			// Reached when value() produced exactly one entry with column "*", null
		    			// table and property "*", which is taken as the unset form. The columns
		    			// are then read from joinCol() and replace that first result.
		    			if (joinPoint != null) {	        		
				        	joinColPropInfoArray = new BeanPropertyInformation[joinPoint.length];
				        	i = 0;
				        	 for (JoinColumn joinColumn : joinPoint) {			        	    
				        		 joinColPropInfoArray[i++] = getJoinColumnValues(joinColumn);		        	 	        			              	 
					        	
				        	 }
				        	 
		    			}
		    		}
		    	}	        		
	        }
		if(field.isAnnotationPresent(JoinColumn.class)) {
			if (foundJoinPoint) {
				throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_JOINCOL", field.getName(), 
				           field.getDeclaringClass().getCanonicalName()), null, 11230);
			}
			foundJoinColumn = true;        	    
    		JoinColumn joinColumn = field.getAnnotation(JoinColumn.class);
    		// A single @JoinColumn yields a one-element array.
    		joinColPropInfoArray = new BeanPropertyInformation[1];
    		joinColPropInfoArray[0] = getJoinColumnValues(joinColumn);
	     }		
		return joinColPropInfoArray;	        	 	        			              	
	}
	
	
	protected String getJoinPointColumnPrefix(Field field) throws DataSQLException {
		String columnPrefix = null;
		if (field.isAnnotationPresent(JoinPoint.class)) {
			columnPrefix = field.getAnnotation(JoinPoint.class).columnPrefix();
			if ((columnPrefix != null) && (columnPrefix.length() == 0)) {
				columnPrefix = null;
			}
		}
		return columnPrefix;
	}
	
	
	protected String getJoinPointColumnPrefix(Method method) throws DataSQLException {
		String columnPrefix = null;
		if (method.isAnnotationPresent(JoinPoint.class)) {
			columnPrefix = method.getAnnotation(JoinPoint.class).columnPrefix();
			if ((columnPrefix != null) && (columnPrefix.length() == 0)) {
				columnPrefix = null;
			}
		}
		return columnPrefix;
	}
	
}
