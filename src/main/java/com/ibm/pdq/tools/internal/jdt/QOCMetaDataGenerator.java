/*
 * Writes Java source text into a caller-supplied StringBuilder, producing one nested static class
 * extending QOCBaseResultSetMetaData for each key of the class info's metadata map. For each
 * class, generateMetaData emits the header, the static sqlType_ and columnName_ arrays, a
 * no-argument constructor that passes those arrays to super, a returnColumnValueForObject method,
 * and the closing brace, in that order. The column arrays and the generated switch both walk the
 * bean property map's key set with matching skip rules, so array slot i lines up with switch case
 * i+1.
 */
package com.ibm.pdq.tools.internal.jdt;

import com.ibm.pdq.runtime.internal.qoc.TypeMapper;

import java.sql.Types;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class QOCMetaDataGenerator {

  /**
   * Owned by the caller; the generator only appends to it and never clears it, so output
   * accumulates across calls.
   */
  private StringBuilder stringBuffer_;
  private ClassInfo     classInfo_;

  public QOCMetaDataGenerator (ClassInfo classInfo, StringBuilder stringBuilder)
  {
    stringBuffer_ = stringBuilder;
    classInfo_ = classInfo;
  }

  public void generate ()
  {
    // The metadata map's keys drive the loop, and a class absent from the bean info map yields a
    // null beanInfo, which takes the single-column path in both generators.
    Map<String, TypeInfo> qocMetatdata = classInfo_.getVtiMetadataMap();
    Map<String, BeanInformation> qocBeanInfoMap = classInfo_.getQocBeanInfoMap();

    Set<String> keys = qocMetatdata.keySet();

    for (String className : keys) {
      generateMetaData (className, qocMetatdata.get (className), qocBeanInfoMap.get (className));
    }
  }

  private void generateMetaData (String className, TypeInfo info, BeanInformation beanInfo)
  {
    generateClassHeader (className);
    generateFields (info, beanInfo);
    generateConstructor (className);
    generateReturnColumValueMethod(info, beanInfo);
    // Closes the nested class opened by generateClassHeader, so the four calls above must stay in
    // this order to nest correctly.
    stringBuffer_.append("  }\n");
  }

  /**
   * Emits a method that casts the object to the generic type name. With bean info, column 1
   * returns the object itself, later columns call a getter or read the field directly, and any
   * other index throws; without bean info, every column returns the cast object.
   */
  private void generateReturnColumValueMethod (TypeInfo parameterizedType, BeanInformation beanInfo) 
  {
    stringBuffer_.append("    public Object returnColumnValueForObject (Object object, int col) \n");
    stringBuffer_.append("    {\n");
    String returnTypeName = TypeHelper.getTypeNameForGenerics(parameterizedType);
    stringBuffer_.append("      " +  returnTypeName + " returnObject = (" + returnTypeName + ") object;\n\n" );

    if (beanInfo != null) {
      stringBuffer_.append("      if (object != null) {\n");
      stringBuffer_.append("        switch(col) { \n");
      stringBuffer_.append("        case 1 : \n          return returnObject;\n");
      Map<String, BeanPropertyInformation> beanProperties = beanInfo.getBeanPropertyMap();
      Set<String> keys = beanProperties.keySet();
      String readMethod = null;
      // column 1 is the object itself, properties start at 2
      int index = 2;
      for (String key : keys) {
        BeanPropertyInformation property = beanProperties.get (key);
        // These skips must match the ones in generateFields, or case numbers would drift away from
        // the column names and SQL types.
        if (property == null || property.isDerivedProperty() || property.getPropertyTypeInfo () == null) {
          continue;
        }
        // The index is incremented after it is written, so the first kept property becomes case 2
        // and the next case 3.
        stringBuffer_.append("        case " + index++ + ":\n");
        if ((readMethod = property.getReadMethod()) != null) {
          stringBuffer_.append("          return returnObject." + readMethod + " ();\n");
        } 
        else { 
          stringBuffer_.append("          return returnObject." + property.getField() + ";\n");
        }
      }
      stringBuffer_.append("        default:\n");
      stringBuffer_.append("          throw new DataRuntimeException (\"Unknown column index \"+col);\n");
      // close switch
      stringBuffer_.append("        }\n");
      // close if
      stringBuffer_.append("      }\n");
    }
    // Reached when the object is null or when there is no bean info.
    stringBuffer_.append("      return returnObject;\n");
    stringBuffer_.append("    }\n");
  }

  private void generateConstructor (String className) 
  {
    stringBuffer_.append("    public " + className + " () \n");
    stringBuffer_.append("    {\n");
    stringBuffer_.append("      super (sqlType_, columnName_);\n");
    stringBuffer_.append("    }\n\n");
  }

  private void generateFields(TypeInfo parameterizedType, BeanInformation beanInfo)
  {

    // With no type info, no arrays are emitted at all.
    if (parameterizedType != null) {
      int size = 0;
      int[] sqlType_ = null;
      String[] columnName_ = null;

      if (beanInfo != null) {
        Map<String, BeanPropertyInformation> beanProperties = beanInfo.getBeanPropertyMap();
        Set<String> keys = beanProperties.keySet();
        // One slot per property plus slot 0 for the object itself, e.g. 3 properties give arrays
        // of length 4. Derived or untyped properties are skipped and the arrays are trimmed to the
        // filled slots once the loop is done.
        size = keys.size() + 1;

        sqlType_ = new int[size];
        columnName_ = new String[size];

        int index = 0;
        columnName_[index] = "THIS";
        sqlType_[index] = Types.JAVA_OBJECT;
        index++;
        for (String key : keys) {

          BeanPropertyInformation beanInformation = beanProperties.get (key);
          // we assume that we will not see properties with no info -> just a getter or setter !!
          if (beanInformation.isDerivedProperty()) {
            continue;
          }
          TypeInfo typeInfo = beanInformation.getPropertyTypeInfo ();
          // A property without type info gets no column here, and the switch generator skips it
          // as well, so later columns stay aligned between the two.
          if (typeInfo != null) {
            columnName_[index] = key.toUpperCase();
            sqlType_[index] = TypeMapper.mapJavaToSqlType (typeInfo.getJavaType());          
            index++;
          }
        }
        // Trims the unused tail; for example, three properties with one derived give a size of 4,
        // index ends at 3, and the arrays are cut to length 3.
        sqlType_ = Arrays.copyOf (sqlType_, index);
        columnName_ = Arrays.copyOf (columnName_, index);
      }
      else {
        size = 1;
        sqlType_ = new int[size];
        columnName_ = new String[size];
        int index = 0;
        columnName_[index] = "THIS";
              // Without bean info, the single slot holds the mapped SQL type of the parameterized
              // type itself rather than JAVA_OBJECT.
              sqlType_[index] = TypeMapper.mapJavaToSqlType (parameterizedType.getJavaType());
      }
      stringBuffer_.append("    private static int[] sqlType_ = {");

      for(int i = 0; i < sqlType_.length; i++) {
        if (i != 0) {
          stringBuffer_.append(", ");
        }
        // Each int code is written as source text through TypeHelper rather than as a bare number.
        stringBuffer_.append(TypeHelper.getJdbcSQLTypeString (sqlType_[i]));
      }
      stringBuffer_.append("};\n"); 
      
      stringBuffer_.append("    private static String[] columnName_ = {");
      for(int i = 0; i < columnName_.length; i++) {
        if (i != 0) {
          stringBuffer_.append(", ");
        }
        // Each name is wrapped in double quotes as written, so keys end up as upper-cased string
        // literals.
        stringBuffer_.append ("\""+columnName_[i]+"\"");
      }
      stringBuffer_.append("};\n");
    }
  }

 
  private TypeInfo getTypeInfo(Map<String, BeanPropertyInformation> beanMap, String fieldName)
  {
    // Looks the property up by the lower-cased field name and returns null when no entry exists.
    BeanPropertyInformation property = beanMap.get (fieldName.toLowerCase());
    if (property != null) {
      return property.getPropertyTypeInfo ();
    }
    return null;
  }
  
  private void generateClassHeader (String className)
  {
    // Opens the nested class and its brace, which generateMetaData closes after the members are
    // written.
    stringBuffer_.append("  public static class " + className +" extends QOCBaseResultSetMetaData \n");
    stringBuffer_.append("  {\n\n");
  }
}
