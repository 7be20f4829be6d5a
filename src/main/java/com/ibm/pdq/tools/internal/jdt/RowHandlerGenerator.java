package com.ibm.pdq.tools.internal.jdt;

import com.ibm.pdq.runtime.handlers.RowHandler;
import com.ibm.pdq.runtime.statement.JavaType;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.exception.GenerationException;

import java.util.List;
import java.util.Map;

public class RowHandlerGenerator
{
  /**
   * Output sink owned by the caller; every generator method only appends to it, so call order
   * decides the order of the emitted source.
   */
  private StringBuilder stringBuffer_;
  private ClassInfo classInfo_;

  /**
   * The builder is stored by reference, so text appended here is visible directly in the caller's
   * builder.
   */
  public RowHandlerGenerator (ClassInfo classInfo, StringBuilder stringBuilder)
  {
    this.stringBuffer_ = stringBuilder;
    this.classInfo_ = classInfo;
  }

  /**
   * The header opens both the class and the handle method, and the footer closes both; each body
   * emitter in between must leave returnObject assigned, since the footer emits "return
   * returnObject;".
   */
  public void generateRowHandler (MethodInfo methodInfo, TypeInfo returnType)
  {
    // may be map, may be collection, or may be bean type or
    // may be constant
    TypeInfo baseReturnType = returnType.getBaseType();
    generateRowHandlerHeader(methodInfo, baseReturnType);
    JavaType javaType = baseReturnType.getJavaType();
    // LIST, ITERABLE, ITERATOR and COLLECTION share the collection path; every JavaType other than
    // MAP and those four goes to the object path, which then splits into bean and constant
    // handling.
    switch (javaType)
    {
      case MAP:
        generateCodeToCreateAndPopulateMap(methodInfo, baseReturnType);
        break;
      case LIST:
      case ITERABLE:
      case ITERATOR:
      case COLLECTION:
        generateCodeToCreateReturnCollation(methodInfo, baseReturnType);
        break;
      default:
        // bean or constant type
        generateCodeToCreateAndPopulateObject(methodInfo, baseReturnType);
        break;
    }
    generateRowHandlerFooter();
  }

  /**
   * A single column labelled "this" (any case) makes returnObject a cast of column 1; otherwise a
   * new instance of the type name is emitted. Then one bean local per parameterized type is built
   * and added, e.g. List of Emp with columns ID and NAME gives "Emp returnObject1 = new Emp ();",
   * its setters, and "returnObject.add (returnObject1);". With the "this" column and any
   * parameterized type, the bean emitter throws because it is called with instantiateNewObject
   * true.
   */
  private void generateCodeToCreateReturnCollation (MethodInfo methodInfo,
      TypeInfo baseReturnType)
  {
    String[] fieldNames = methodInfo.getResultMetaDataInfo().getFieldNames();
    String[] fieldTableNames = methodInfo.getResultMetaDataInfo()
        .getTableNames();
    if (fieldNames.length == 1 && fieldNames[0].equalsIgnoreCase ("this"))
      stringBuffer_.append ("      returnObject = ("
          + baseReturnType.getTypeName() + ") rs.getObject (1);\n");
    else
      stringBuffer_.append ("      returnObject = new "
          + baseReturnType.getTypeName() + " ();\n\n");
    List<TypeInfo> baseParamertizedType = baseReturnType.getParameterizedType();
    // i is pre-incremented when building the name, so locals start at returnObject1, and the add
    // line reuses the same i so it names the local just declared.
    int i = 0;
    for (TypeInfo type : baseParamertizedType)
    {
      generateCodeToCreateAndPopulateBean (methodInfo, type, fieldNames,
          fieldTableNames, "returnObject" + (++i), true);
      stringBuffer_.append ("      returnObject.add (returnObject" + i + ");\n\n");
    }
  }

  /**
   * With instantiateNewObject true a new typed local named returnObjectName is declared; with
   * false the name is assigned, which the object path uses to fill the handle method's
   * returnObject parameter. After validating the type name and patterns, each result column is
   * either skipped or turned into one assignment statement.
   */
  private void generateCodeToCreateAndPopulateBean (MethodInfo methodInfo,
      TypeInfo baseReturnType, String[] fieldNames, String[] fieldTableNames,
      String returnObjectName, boolean instantiateNewObject)
  {
    // The "this" label means column 1 already holds the whole object; only the single-object case
    // (instantiateNewObject false) accepts it, while the collection path throws.
    if (fieldNames.length == 1
        && fieldNames[0].equalsIgnoreCase ("THIS"))
    {
      if (instantiateNewObject)
      {
        throw new GenerationException (
            "For the method "
                + methodInfo.getMethodName()
                + ", there is no current support for Query Over Collection to return results for multiple beans",
            null, null, methodInfo);
      }
      stringBuffer_.append ("      returnObject = ("
          + baseReturnType.getTypeName() + ") rs.getObject (1);\n");
    }
    else
    {
      // generate code to create object using a bean
      // do not confuse this with the return type being a
      // collection
      // of beans, or a single bean
      // In the latter case instantiateNewObject will be false
      // since the row handler factory takes care of it...
      if (instantiateNewObject)
      {
        stringBuffer_.append ("      " + baseReturnType.getTypeName() + " "
            + returnObjectName + " = new " + baseReturnType.getTypeName()
            + " ();\n");
      }
      else
      {
        stringBuffer_.append ("      " + returnObjectName + " = new "
            + baseReturnType.getTypeName() + " ();\n");
      }
      // The fully qualified name feeds the table pattern key and the RSM bean comparison below, so
      // a null or blank name aborts generation.
      String returnValueClassFullyQualifiedName = baseReturnType
          .getFullyQualifiedName();
      if (null == returnValueClassFullyQualifiedName
          || returnValueClassFullyQualifiedName.trim().equals (""))
      {
        throw new GenerationException ("For the method "
            + methodInfo.getMethodName()
            + ", the return type is not properly set in baseReturnType.  An internal"
            + "error occurred.", null, null, methodInfo);
      }
      // Without a pattern container all three maps stay null, which makes noPatternsProvided true
      // and every column eligible for mapping.
      Map<String, String> tableMappingFromPatterns = null;
      Map<Integer, String> beanMappingFromRSMPatterns = null;
      Map<Integer, String> propertyMappingFromRSMPatterns = null;
      if (null != methodInfo.getPatternContainer())
      {
        tableMappingFromPatterns = methodInfo.getPatternContainer()
            .getTablePattern();
        beanMappingFromRSMPatterns = methodInfo.getPatternContainer()
            .getBeanMappingForRSM();
        propertyMappingFromRSMPatterns = methodInfo.getPatternContainer()
            .getPropertyMappingForRSM();
      }
      // A table map together with either RSM map is rejected; a lone RSM bean or property map is
      // allowed.
      if (null != tableMappingFromPatterns
          && (null != beanMappingFromRSMPatterns || null != propertyMappingFromRSMPatterns))
      {
        throw new GenerationException (
            "Table mapping patterns and RSM patterns both provided for the method "
                + methodInfo.getMethodName()
                + ".  At most one of these two pattern types may be used.",
            null, null, methodInfo);
      }
      boolean noPatternsProvided = null == tableMappingFromPatterns
          && null == beanMappingFromRSMPatterns
          && null == propertyMappingFromRSMPatterns;
      // setMethod may be null; when set, it is the fallback for columns with no matching property
      // and makes such columns read through rs.getObject.
      BeanInformation beanInfo = methodInfo.getOutputBeanInfo(baseReturnType);
      String setMethod = beanInfo.getParameterWrapperForSetMethod();
      // ii is the 0-based array index; the matching JDBC column is ii + 1.
      for (int ii = 0; ii < fieldNames.length; ii++)
      {
        String beanFromRSMPatternClassName = null;
        boolean returnValueClassNameMatchesBeanFromTablePatternClassNameAndNotNull = false;
        boolean returnValueClassNameMatchesBeanFromRSMPatternClassNameAndNotNull = false;
        String tableFromTablePatternClassName = null;
        // 1st check if we provided a table pattern
        if (null != tableMappingFromPatterns)
        {
          // There is no offset. The index is the same as fieldNames[ii]
          String tableNameFromRSMetaDataInfo = methodInfo
              .getResultMetaDataInfo().getTableNames()[ii];
          if (null != tableNameFromRSMetaDataInfo
              && !tableNameFromRSMetaDataInfo.equals (""))
          {
            // Both parts are lower-cased, so matching ignores case; e.g. table EMP and bean
            // pkg.Emp give the key "emp=>pkg.emp", and any non-null value marks the column as
            // belonging to this bean.
            String keyForTableAndBeanNameForTableAlias = tableNameFromRSMetaDataInfo
                .toLowerCase()
                + "=>" + returnValueClassFullyQualifiedName.toLowerCase();
            tableFromTablePatternClassName = tableMappingFromPatterns
                .get (keyForTableAndBeanNameForTableAlias);
            if (null != tableFromTablePatternClassName)
              returnValueClassNameMatchesBeanFromTablePatternClassNameAndNotNull = true;
          }
        }
        // 2nd check if pattern is for result set metadata
        if (null != beanMappingFromRSMPatterns
            && !beanMappingFromRSMPatterns.equals (""))
        {
          // There is an offset. Java is off by
          // 1. Count starts at 0 and jdbc starts at 1
          beanFromRSMPatternClassName = beanMappingFromRSMPatterns.get (ii + 1);
        }
        // equals on a null argument is false, so a column without an RSM bean entry never matches
        // here; e.g. column 3 is looked up under key 3.
        returnValueClassNameMatchesBeanFromRSMPatternClassNameAndNotNull = returnValueClassFullyQualifiedName
            .equals (beanFromRSMPatternClassName);
        // Columns failing all three tests emit nothing and raise no error, so unmatched columns
        // are silently skipped when patterns exist.
        if (noPatternsProvided
            || returnValueClassNameMatchesBeanFromTablePatternClassNameAndNotNull
            || returnValueClassNameMatchesBeanFromRSMPatternClassNameAndNotNull)
        {
          BeanPropertyInformation propertyIntrospector = null;
          // First check if we utilize property name
          String propertyNameFromRSMPatterns = null;
          // There is an offset. Java is off by
          // 1. Count starts at 0 and jdbc starts at 1
          if (null != propertyMappingFromRSMPatterns
              && !propertyMappingFromRSMPatterns.equals (""))
            propertyNameFromRSMPatterns = propertyMappingFromRSMPatterns
                .get (ii + 1);
          TypeInfo propertyTypeInfo = null;
          // An RSM property name, when present for this column, replaces the column label for both
          // the property lookup and the type lookup.
          if (null != propertyNameFromRSMPatterns)
          {
            propertyIntrospector = beanInfo
                .getPropertyUsingCaseInSensitiveName (propertyNameFromRSMPatterns);
            propertyTypeInfo = getTypeInfo (beanInfo,
                propertyNameFromRSMPatterns);
          }
          else
          {
            propertyIntrospector = beanInfo
                .getPropertyUsingCaseInSensitiveName (fieldNames[ii]);
            propertyTypeInfo = getTypeInfo (beanInfo, fieldNames[ii]);
          }
          String valueToBeSetAsValueOfProperty = null;
          // Known property type gives a typed getter; no property type but a wrapper setter gives
          // rs.getObject; otherwise the value stays null and only the branches that emit code turn
          // that into an error.
          if (null != propertyTypeInfo)
          {
            valueToBeSetAsValueOfProperty = generateGetterMethodString (
                propertyTypeInfo.getJavaType(), ii + 1, methodInfo);
          }
          else if (null != setMethod)
          {
            valueToBeSetAsValueOfProperty = generateGetterMethodString (
                JavaType.OBJECT, ii + 1, methodInfo);
          }
          String writeMethod = null;
          String propertyFieldName = null;
          // bean method. can be either a set method or a write method
          if (null != propertyIntrospector
              && null != (writeMethod = propertyIntrospector.getWriteMethod()))
          {
            // The null check runs before appending, so a failed column leaves no partial statement
            // in the buffer.
            checkAndThrowExceptionForPropertyNotFound (methodInfo, fieldNames,
                ii, valueToBeSetAsValueOfProperty);
            stringBuffer_.append ("      " + returnObjectName + "."
                + writeMethod + "(" + valueToBeSetAsValueOfProperty + "); \n");
          }
          else if (null != propertyIntrospector
              && null != (propertyFieldName = propertyIntrospector.getField()))
          {
            checkAndThrowExceptionForPropertyNotFound (methodInfo, fieldNames,
                ii, valueToBeSetAsValueOfProperty);
            stringBuffer_.append ("      " + returnObjectName + "."
                + propertyFieldName + " = " + valueToBeSetAsValueOfProperty
                + "; \n");
          }
          else
          {
            // parameter wrapper set method?
            if (null != setMethod)
            {
              checkAndThrowExceptionForPropertyNotFound (methodInfo, fieldNames,
                  ii, valueToBeSetAsValueOfProperty);
              // The wrapper setter gets the lower-cased column label as key, e.g. column NAME at
              // index 2 with no matching property emits "returnObject.set( \"name\" , rs.getObject
              // (2));" when setMethod is "set".
              stringBuffer_.append ("      " + returnObjectName + "." + setMethod
                  + "( \"" + fieldNames[ii].toLowerCase() + "\" , "
                  + valueToBeSetAsValueOfProperty + "); \n");
            }
          }
        }
      }
    }
  }

  /**
   * A null getter expression means the column had neither a typed property nor a wrapper setter to
   * read it for; fieldNames[ii] names the column in the error.
   */
  private void checkAndThrowExceptionForPropertyNotFound (MethodInfo methodInfo,
      String[] fieldNames, int ii, String valueToBeSetAsValueOfProperty)
  {
    if (valueToBeSetAsValueOfProperty == null)
    {
      throw new GenerationException ("For the method "
          + methodInfo.getMethodName() + ", the column name "
          + fieldNames[ii] + " was not resolved. ", null, null, methodInfo);
    }
  }

  /**
   * Bean types fill the handle's returnObject parameter in place (instantiateNewObject false); any
   * other type must come from exactly one column.
   */
  private void generateCodeToCreateAndPopulateObject (MethodInfo methodInfo,
      TypeInfo baseReturnType)
  {
    String[] fieldNames = methodInfo.getResultMetaDataInfo().getFieldNames();
    String[] fieldTableNames = methodInfo.getResultMetaDataInfo()
        .getTableNames();
    if (baseReturnType.isBeanType())
    {
      generateCodeToCreateAndPopulateBean (methodInfo, baseReturnType,
          fieldNames, fieldTableNames, "returnObject", false);
    }
    else
    {
      // constant type
      if (fieldNames.length != 1)
      {
        throw new GenerationException ("Could not map"
            + "for method " + methodInfo.getMethodName(), null, null,
            methodInfo);
      }
      generateCodetoReturnConstantType (baseReturnType, methodInfo);
    }
  }

  /**
   * Reads column 1 with the plain JDBC getter and, unlike generateGetterMethodString, adds no
   * wasNull handling; boxed and primitive variants share one getter, CHARACTER and SIMPLE_CHAR
   * read as String, and OBJECT or any unlisted type throws.
   */
  private void generateCodetoReturnConstantType (TypeInfo baseReturnType,
      MethodInfo methodInfo)
  {
    JavaType javaType = baseReturnType.getJavaType();
    switch (javaType)
    {
      case BIGDECIMAL:
        stringBuffer_.append ("      returnObject = rs.getBigDecimal (1);\n");
        break;
      case BLOB:
        stringBuffer_.append ("      returnObject = rs.getBlob (1);\n");
        break;
      case BOOLEAN:
      case SIMPLE_BOOLEAN:
        stringBuffer_.append ("      returnObject = rs.getBoolean (1);\n");
        break;
      case BYTE:
      case SIMPLE_BYTE:
        stringBuffer_.append ("      returnObject = rs.getByte (1);\n");
        break;
      case BYTE_ARRAY:
      case SIMPLE_BYTE_ARRAY:
        stringBuffer_.append ("      returnObject = rs.getBytes (1);\n");
        break;
      case CLOB:
        stringBuffer_.append ("      returnObject = rs.getClob (1);\n");
        break;
      case DOUBLE:
      case SIMPLE_DOUBLE:
        stringBuffer_.append ("      returnObject = rs.getDouble (1);\n");
        break;
      case DATE:
        stringBuffer_.append ("      returnObject = rs.getDate (1);\n");
        break;
      case TIME:
        stringBuffer_.append ("      returnObject = rs.getTime (1);\n");
        break;
      case TIMESTAMP:
        stringBuffer_.append ("      returnObject = rs.getTimestamp (1);\n");
        break;
      case FLOAT:
      case SIMPLE_FLOAT:
        stringBuffer_.append ("      returnObject = rs.getFloat (1);\n");
        break;
      case INTEGER:
      case SIMPLE_INTEGER:
        stringBuffer_.append ("      returnObject = rs.getInt (1);\n");
        break;
      case LONG:
      case SIMPLE_LONG:
        stringBuffer_.append ("      returnObject = rs.getLong (1);\n");
        break;
      case SHORT:
      case SIMPLE_SHORT:
        stringBuffer_.append ("      returnObject = rs.getShort (1);\n");
        break;
      case CHARACTER:
      case SIMPLE_CHAR:
      case STRING:
        stringBuffer_.append ("      returnObject = rs.getString (1);\n");
        break;
      case INPUTSTREAM:
        stringBuffer_.append ("      returnObject = rs.getBinaryStream (1);\n");
        break;
      case READER:
        stringBuffer_.append ("      returnObject = rs.getCharacterStream (1);\n");
        break;

      default:
        throw new GenerationException ("Unkown type " + javaType, null, null,
            methodInfo);

    }
  }

  /**
   * Closes the handle method and then the class opened by generateRowHandlerHeader.
   */
  private void generateRowHandlerFooter ()
  {
    stringBuffer_.append ("    \n");
    stringBuffer_.append ("      return returnObject;\n");
    stringBuffer_.append ("    }\n");
    stringBuffer_.append ("  }\n\n");
  }

  /**
   * One put per column from 0 to getColumnCount - 1, keyed by the label inserted verbatim into a
   * string literal; e.g. columns ID and NAME give put ("ID", rs.getObject (1)) and put ("NAME",
   * rs.getObject (2)).
   */
  private void generateCodeToCreateAndPopulateMap (MethodInfo methodInfo,
      TypeInfo returnType)
  {
    stringBuffer_.append ("      returnObject = new java.util.HashMap<String, Object>();\n");
    MetaDataInfo resultSetMetaData = methodInfo.getResultMetaDataInfo();
    for (int index = 0; index < resultSetMetaData.getColumnCount(); index++)
    {
      stringBuffer_.append ("      returnObject.put (\""
          + resultSetMetaData.getFieldNames()[index]
          + "\", "
          + "rs.getObject (" + (index + 1) + "));\n");
    }
  }

  /**
   * RowHandler is named by its simple name here, so the surrounding generated source must make it
   * resolvable; the same generic type name is used for the interface argument, the return type and
   * the returnObject parameter.
   */
  private void generateRowHandlerHeader (MethodInfo methodInfo,
      TypeInfo baseReturnType)
  {
    String baseReturnTypeNameToUse = TypeHelper
        .getTypeNameForGenerics (baseReturnType);
    stringBuffer_.append ("  public static class " + methodInfo.getRowHandlerStaticClassName()
        + " implements RowHandler<" + baseReturnTypeNameToUse + ">\n");
    stringBuffer_.append ("  {\n");
    stringBuffer_.append ("    public " + baseReturnTypeNameToUse
        + " handle (java.sql.ResultSet rs, " + baseReturnTypeNameToUse
        + " returnObject) throws java.sql.SQLException\n");
    stringBuffer_.append ("    {\n");
  }

  /**
   * key is concatenated as text, so an int or Integer index works alike. Boxed types wrap the
   * getter as testNull (value, rs.wasNull ()), while SIMPLE_ primitives return the bare call; e.g.
   * INTEGER with key 3 gives "testNull (rs.getInt (3), rs.wasNull ())". CHARACTER reads through
   * getString with testNull, and unlisted types throw.
   */
  private String generateGetterMethodString (JavaType javaType,
      Object key, MethodInfo methodInfo)
  {
    switch (javaType)
    {
      case BIGDECIMAL:
        return "rs.getBigDecimal (" + key + ")";
      case BLOB:
        return "rs.getBlob (" + key + ")";
      case BOOLEAN:
        return "testNull (rs.getBoolean (" + key + "), rs.wasNull ())";
      case SIMPLE_BOOLEAN:
        return "rs.getBoolean (" + key + ")";
      case BYTE:
        return "testNull (rs.getByte (" + key + "), rs.wasNull ())";
      case SIMPLE_BYTE:
        return "rs.getByte (" + key + ")";
      case BYTE_ARRAY:
      case SIMPLE_BYTE_ARRAY:
        return "rs.getBytes (" + key + ")";
      case CLOB:
        return "rs.getClob (" + key + ")";
      case DOUBLE:
        return "testNull (rs.getDouble (" + key + "), rs.wasNull ())";
      case SIMPLE_DOUBLE:
        return "rs.getDouble (" + key + ")";
      case DATE:
        return "rs.getDate (" + key + ")";
      case TIME:
        return "rs.getTime (" + key + ")";
      case TIMESTAMP:
        return "rs.getTimestamp (" + key + ")";
      case FLOAT:
        return "testNull (rs.getFloat (" + key + "), rs.wasNull ())";
      case SIMPLE_FLOAT:
        return "rs.getFloat (" + key + ")";
      case INTEGER:
        return "testNull (rs.getInt (" + key + "), rs.wasNull ())";
      case SIMPLE_INTEGER:
        return "rs.getInt (" + key + ")";
      case LONG:
        return "testNull (rs.getLong (" + key + "), rs.wasNull ())";
      case SIMPLE_LONG:
        return "rs.getLong (" + key + ")";
      case SHORT:
        return "testNull (rs.getShort (" + key + "), rs.wasNull ())";
      case SIMPLE_SHORT:
        return "rs.getShort (" + key + ")";
      case CHARACTER:
        return "testNull (rs.getString (" + key + "), rs.wasNull ())";
      case SIMPLE_CHAR:
      case STRING:
        return "rs.getString (" + key + ")";
      case INPUTSTREAM:
        return "rs.getBinaryStream (" + key + ")";
      case READER:
        return "rs.getCharacterStream (" + key + ")";
      case OBJECT:
        return "rs.getObject (" + key + ")";
      default:
        throw new GenerationException ("Unkown type " + javaType, null, null,
            methodInfo);
    }
  }

  /**
   * @param beanInfo
   *          the bean to look the property up in
   * @param fieldName
   *          the property name, matched case-insensitively
   * @return the type of the property, or null if the bean has no such
   *         property.
   */
  private TypeInfo getTypeInfo (BeanInformation beanInfo, String fieldName)
  {
    BeanPropertyInformation property = beanInfo
        .getPropertyUsingCaseInSensitiveName (fieldName);
    if (property != null)
    {
      return property.getPropertyTypeInfo();
    }
    return null;
  }

  public void generateGeneratedKeyRowHandler (MethodInfo methodInfo,
      List<TypeInfo> parameterList)
  {
    if (methodInfo.hasAutoGeneratedKeys()
        && (methodInfo.getSqlStatementType() == SqlStatementType.UPDATE || methodInfo
            .getSqlStatementType() == SqlStatementType.INSERT))
    {
      // create a factory
      TypeInfo beanType = parameterList.get (0);
      BeanInformation beanInfo = (BeanInformation) methodInfo
          .getInputBeanInfo().get (0);
      String beanName = beanType.getTypeName();
      List<String> generatedKeys = ((BeanInformation) methodInfo
          .getInputBeanInfo().get (0)).getAutoGeneratedKeys();
      // With no key list nothing at all is appended, so no handler class is emitted for this
      // method.
      if (generatedKeys == null)
      {
        return;
      }
      generateFactoryHeaderForAutoGeneratedKeys (
          methodInfo.getRowHandlerStaticClassName(), beanName);
      generateCodeToSetValueUsingSetterMethodsAndFields (beanInfo,
          generatedKeys, methodInfo);
      stringBuffer_.append ("    }\n");
      stringBuffer_.append ("  }\n\n");
    }
  }

  /**
   * Key columns are read in list order from column 1 upward, e.g. keys id and version read columns
   * 1 and 2. A resolved property uses its write method if present, else direct field assignment;
   * an unresolved key name throws.
   */
  private void generateCodeToSetValueUsingSetterMethodsAndFields (
      BeanInformation beanInfo, List<String> generatedKeyFields,
      MethodInfo methodInfo)
  {
    int genColumnIndex = 1;
    for (String fieldName : generatedKeyFields)
    {
      String writeMethodName = null;
      BeanPropertyInformation property = beanInfo
          .getPropertyUsingCaseInSensitiveName (fieldName);
      if (property != null)
      {
        TypeInfo fieldType = null;
        fieldType = property.getPropertyTypeInfo();
        if ((writeMethodName = property.getWriteMethod()) != null)
        {
          stringBuffer_.append ("      bean."
              + writeMethodName
              + " ("
              + generateGetterMethodString (fieldType.getJavaType(),
                  Integer.valueOf (genColumnIndex), methodInfo) + "); \n");
        }
        else
        {
          // assume that it is public
          stringBuffer_.append ("      bean."
              + property.getField()
              + " = "
              + generateGetterMethodString (fieldType.getJavaType(),
                  Integer.valueOf (genColumnIndex), methodInfo) + "; \n");
        }
        // Advances only after a resolved key, keeping the column index aligned with the list
        // position since an unresolved key throws.
        genColumnIndex++;
        continue;
      }
      throw new GenerationException (
          "Accessor method required. Setting fields directly is currently not supported", null,
          null, methodInfo);
    }

    stringBuffer_.append ("      return bean; \n");
  }

  /**
   * Uses the fully qualified interface name from RowHandler.class, so this class needs no import;
   * the method is left open for the key assignments that follow.
   */
  private void generateFactoryHeaderForAutoGeneratedKeys (String factoryName,
      String beanName)
  {

    stringBuffer_.append ("  protected static class " + factoryName
        + " implements " + RowHandler.class.getName() + "<" + beanName + ">\n");
    stringBuffer_.append ("  {\n");
    stringBuffer_.append ("    public " + beanName + " handle (java.sql.ResultSet rs, "
        + beanName + " bean) throws java.sql.SQLException\n");
    stringBuffer_.append ("    {\n");

  }

}
