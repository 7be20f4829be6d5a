package com.ibm.pdq.tools.internal.generator.codegen;

import com.ibm.pdq.runtime.internal.qoc.QocJdtResultSetMetaDataForJavaTypeImpl;
import com.ibm.pdq.runtime.internal.qoc.TypeMapper;
import com.ibm.pdq.tools.internal.generator.jdt.TypeHelper;
import com.ibm.pdq.tools.internal.generator.metadata.BeanInformation;
import com.ibm.pdq.tools.internal.generator.metadata.BeanPropertyInformation;
import com.ibm.pdq.tools.internal.generator.metadata.ClassInfo;
import com.ibm.pdq.tools.internal.generator.metadata.TypeInfo;

import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

/**
 * Generator for QOC Meta data class. 
 * 
 * One meta data class is generated for each entry 
 * of the class's VTI metadata map.
 */
public class QOCMetaDataGenerator
{
  private StringBuilder stringBuffer_;
  private ClassInfo classInfo_;
  
  /**
   * Constructor.
   */
  public QOCMetaDataGenerator(ClassInfo classInfo, StringBuilder stringBuilder)
  {
    stringBuffer_ = stringBuilder;
    classInfo_ = classInfo;
  }
  
  /**
   * Generates the meta class.
   * @throws SQLException
   */
  public void generate() throws SQLException
  {
    
    Map<String, TypeInfo> qocMetatdata = classInfo_.getVtiMetadataMap();
    Map<String, BeanInformation> qocBeanInfoMap = classInfo_.getQocBeanInfoMap();
    
    Set<String> keys = qocMetatdata.keySet();
    
    for(String className : keys) 
    {
      generateMetaData(className, qocMetatdata.get(className), qocBeanInfoMap.get(className));
    }
  }
  
  /**
   * Generate QOC Meta data class.
   * @throws SQLException 
   */
  private void generateMetaData(String className, TypeInfo typeInfo, BeanInformation beanInfo) throws SQLException
  {
    generateClassHeader(className);
    generateFields(typeInfo, beanInfo);
    generateConstructor(className);
    generateReturnColumValueMethod(typeInfo, beanInfo);
    
    // Generate the end of class
    stringBuffer_.append("  }\n");
  }
  
  /**
   * generates the return colum value method that will be used by VTI to read data 
   * each field of the class.
   * 
   * @param typeInfo TypeInfo that represents the class type.
   * @param beanInfo    BeanInformation for the type.
   */
  private void generateReturnColumValueMethod(TypeInfo typeInfo, BeanInformation beanInfo)
  {
    generateComments("    ");
    stringBuffer_.append("    public Object returnColumnValueForObject (Object object, int col) \n");
    stringBuffer_.append("    {\n");
    
    String returnTypeName = TypeHelper.getTypeNameForGenerics(typeInfo);
    
    stringBuffer_.append("      " + returnTypeName + " returnObject = (" + returnTypeName + ") object;\n\n");
    
    if (beanInfo != null)
    {
      stringBuffer_.append("      if (object != null) {\n");
      stringBuffer_.append("        switch(col) { \n");
      stringBuffer_.append("        case 1 : \n          return returnObject;\n");
      
      Map<String, BeanPropertyInformation> beanProperties = beanInfo.getBeanPropertyMap();
      beanProperties = QocJdtResultSetMetaDataForJavaTypeImpl.getQocProperties(beanProperties);
      int index = 2;
      Set<String> keys = beanProperties.keySet();
      String readMethod = null;
      for (String key : keys)
      {
        BeanPropertyInformation property = beanProperties.get(key);
        if (property != null && !property.isDerivedProperty())
        {
          stringBuffer_.append("        case " + index++ + ":\n");
          if ((readMethod = property.getReadMethod()) != null)
          {
            stringBuffer_.append("          return returnObject." + readMethod + " ();\n");
          }
          else 
          {
            stringBuffer_.append("          return returnObject." + property.getField() + ";\n");
          }
        }
      }
      
      stringBuffer_.append("        }\n");
      stringBuffer_.append("      }\n");
    }
    
    stringBuffer_.append("      return returnObject;\n");
    stringBuffer_.append("    }\n");
  }
  
  /**
   * Generates the constructor.
   */
  private void generateConstructor(String className)
  {
    generateComments("    ");
    stringBuffer_.append("    public " + className + " () \n");
    stringBuffer_.append("    {\n");
    stringBuffer_.append("      super (sqlType_, columnName_);\n");
    stringBuffer_.append("    }\n\n");
  }
  
  /**
   * Generates the sqltypes and the column names field that are required 
   * for the metadata. 
   */
  private void generateFields(TypeInfo typeInfo, BeanInformation beanInfo) throws SQLException
  {
      if (typeInfo != null)
      {
        int size = 0;
        int[] sqlType_ = null;
        String[] columnName_ = null;
        
        if (beanInfo != null)
        {
          QocJdtResultSetMetaDataForJavaTypeImpl md = new QocJdtResultSetMetaDataForJavaTypeImpl();
          md.init(beanInfo);
          size = md.getColumnCount();
          sqlType_ = new int[size];
          columnName_ = new String[size];
          for (int i=0; i<size; i++)
          {
            columnName_[i] = md.getColumnName(i+1);
            sqlType_[i] = md.getColumnType(i+1);
          }
        }
        else 
        {
          size = 1;
          sqlType_ = new int[size];
          columnName_ = new String[size];
          int index = 0;
          columnName_[index] = "THIS";
          sqlType_[index] = TypeMapper.mapJavaToSqlType(typeInfo.getJavaType());
        }
          
        generateComments("    ");
        stringBuffer_.append("    private static int[] sqlType_ = {");
        for (int i=0; i<sqlType_.length; i++)
        {
          if (i != 0)
          {
            stringBuffer_.append(", ");
          }
          
          stringBuffer_.append(TypeHelper.getJdbcSQLTypeString (sqlType_[i]));
        }
        
        stringBuffer_.append("};\n");
        
        generateComments("    ");
        stringBuffer_.append("    private static String[] columnName_ = {");
        for (int i=0; i<columnName_.length; i++)
        {
          if (i != 0)
          {
            stringBuffer_.append(", ");
          }
          stringBuffer_.append("\"" + columnName_[i] + "\"");
        }
        
        stringBuffer_.append("};\n");
      }
  }
  
  /**
   * Get the typeInfo for the given propertyName.
   * @param beanMap        Map of BeanName, BeanPropertyInformation
   * @param propertyName   Name of the property under query.
   * @return the TypeInfo of the bean property.
   */
  private TypeInfo getTypeInfo (Map<String, BeanPropertyInformation> beanMap, String propertyName)
  {
    TypeInfo typeInfo = null;
    BeanPropertyInformation property = beanMap.get(propertyName.toLowerCase());
    if (property != null)
    {
      typeInfo = property.getPropertyTypeInfo();
    }
    return typeInfo;
  }
  
  /**
   * Generates the class header.
   */
  private void generateClassHeader(String className)
  {
    generateComments("  ");
    stringBuffer_.append("  public static class " + className + " extends QOCBaseResultSetMetaData \n");
    stringBuffer_.append("  {\n\n");
  }
  
  /**
   * Appends a @generated Javadoc comment
   * @param space the write space that precedes the comment
   */
  private void generateComments(String space)
  {
    stringBuffer_.append(space + "/**\n");
    stringBuffer_.append(space + " * @generated\n");
    stringBuffer_.append(space + " */");
    stringBuffer_.append("\n");
  }
}
