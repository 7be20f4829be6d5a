package com.ibm.pdq.runtime.internal.qoc;

import com.ibm.pdq.runtime.generator.QOCBaseResultSetMetaData;
import com.ibm.pdq.tools.internal.generator.metadata.BeanInformation;
import com.ibm.pdq.tools.internal.generator.metadata.BeanPropertyInformation;
import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo;
import com.ibm.pdq.tools.internal.generator.metadata.TypeInfo;

import java.sql.Types;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Metadata of the rows of a collection at generation time, from the parsed source rather than a
 * loaded class: column 1 (THIS) holds the element itself, and an element that is a bean has one
 * more column for each of its readable properties.
 */
public class QocJdtResultSetMetaDataForJavaTypeImpl extends QOCBaseResultSetMetaData
{
    /** The method whose SQL is being described; set by the generator before it prepares the SQL. */
    public static MethodInfo methodInfo_;

    public QocJdtResultSetMetaDataForJavaTypeImpl()
    {
        // Starts with no columns; the other constructor or init sets them.
        super(new int[0], new String[0]);
    }

    /**
     * Describes the component class of a collection parameter of methodInfo_: its bean
     * information if it has some, else the Java type of the parameter's component.
     */
    public QocJdtResultSetMetaDataForJavaTypeImpl( String className )
    {
        this();
        // Input bean information takes precedence over parameter types, and the first bean with
        // the same fully qualified name is used.
        if (methodInfo_ != null && methodInfo_.getInputBeanInfo() != null) {
            for (BeanInformation beanInfo : methodInfo_.getInputBeanInfo().values()) {
                if (beanInfo != null && className.equals(beanInfo.getFullyQualifiedName())) {
                    init(beanInfo);
                    return;
                }
            }
        }
        // With no matching parameter, the single THIS column stays JAVA_OBJECT; if several
        // parameters match, the last one's type is kept.
        int sqlType = Types.JAVA_OBJECT;
        List<TypeInfo> parameters = methodInfo_ == null ? null : methodInfo_.getParameterList();
        if (parameters != null) {
            for (TypeInfo parameter : parameters) {
                List<TypeInfo> components = parameter.getParameterizedType();
                // Only the first type argument is compared, as package, ".", type name; for
                // example List<p.Item> matches "p.Item".
                if (components != null && !components.isEmpty()
                        && className.equals(components.get(0).getPackageName() + "." + components.get(0).getTypeName()))
                    sqlType = TypeMapper.mapJavaToSqlType(components.get(0).getJavaType());
            }
        }
        setColumns(new int[] { sqlType }, new String[] { QocConstants.COL_THIS });
    }

    /**
     * THIS, then the readable properties that are not derived from a join column, in the order in
     * which the metadata generator numbers them.
     */
    public void init( BeanInformation beanInfo )
    {
        Map<String, BeanPropertyInformation> properties = getQocProperties(beanInfo.getBeanPropertyMap());
        int[] sqlType = new int[properties.size() + 1];
        String[] columnName = new String[properties.size() + 1];
        sqlType[0] = Types.JAVA_OBJECT;
        columnName[0] = QocConstants.COL_THIS;
        int column = 1;
        for (BeanPropertyInformation property : properties.values()) {
            if (property != null && !property.isDerivedProperty()) {
                columnName[column] = property.getCaseSensitivePropertyName();
                sqlType[column++] = TypeMapper.mapJavaToSqlType(property.getPropertyTypeInfo().getJavaType());
            }
        }
        // Null or derived properties leave slots unfilled, so the arrays are cut to the filled
        // count. For example, 3 readable properties with one derived are sized 4 and cut to 3.
        setColumns(Arrays.copyOf(sqlType, column), Arrays.copyOf(columnName, column));
    }

    /**
     * @return the properties that can be read, by a read method or a field
     */
    public static Map<String, BeanPropertyInformation> getQocProperties( Map<String, BeanPropertyInformation> beanProperties )
    {
        // LinkedHashMap keeps the input map's order, and that order becomes the column order.
        Map<String, BeanPropertyInformation> properties = new LinkedHashMap<String, BeanPropertyInformation>();
        for (Map.Entry<String, BeanPropertyInformation> entry : beanProperties.entrySet()) {
            BeanPropertyInformation property = entry.getValue();
            if (property != null && (property.getReadMethod() != null || property.getField() != null))
                properties.put(entry.getKey(), property);
        }
        return properties;
    }

    private void setColumns( int[] sqlType, String[] columnName )
    {
        sqlType_ = sqlType;
        columnName_ = columnName;
        columnCount_ = sqlType.length;
    }
}
