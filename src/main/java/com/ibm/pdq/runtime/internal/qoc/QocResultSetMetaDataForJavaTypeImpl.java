package com.ibm.pdq.runtime.internal.qoc;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.generator.QOCBaseResultSetMetaData;
import com.ibm.pdq.runtime.internal.metadata.BeanInformationCache;
import com.ibm.pdq.runtime.internal.metadata.BeanPropertyInformation;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Metadata of the rows of a collection, found by introspecting the class of its elements: column 1
 * (THIS) holds the element itself, and an element of a bean class has one more column for each of
 * its readable properties, named by the property.
 */
public class QocResultSetMetaDataForJavaTypeImpl extends QOCBaseResultSetMetaData
{
    private Class<?> type_;
    private List<BeanPropertyInformation> properties_;

    public QocResultSetMetaDataForJavaTypeImpl( Class<?> type )
    {
        // The property list is computed once and kept, so column types and value lookups use the
        // same list in the same order.
        this(type, getQocProperties(type));
    }

    private QocResultSetMetaDataForJavaTypeImpl( Class<?> type, List<BeanPropertyInformation> properties )
    {
        // One slot more than there are properties, because slot 0 is THIS.
        super(new int[properties.size() + 1], new String[properties.size() + 1]);
        type_ = type;
        properties_ = properties;
        columnName_[0] = QocConstants.COL_THIS;
        sqlType_[0] = TypeMapper.mapSqlType(type);
        for (int i = 0; i < properties.size(); i++) {
            // Property i is column i + 2 (1-based); with properties a and b the columns are THIS,
            // a, b.
            columnName_[i + 1] = properties.get(i).getQocPropertyName();
            sqlType_[i + 1] = TypeMapper.mapSqlType(getPropertyClass(properties.get(i)));
        }
    }

    /**
     * Only a class that maps to no SQL type has properties; each readable one that is not derived
     * from a join column counts.
     */
    private static List<BeanPropertyInformation> getQocProperties( Class<?> type )
    {
        List<BeanPropertyInformation> properties = new ArrayList<BeanPropertyInformation>();
        if (TypeMapper.mapSqlType(type) == Types.JAVA_OBJECT) {
            for (BeanPropertyInformation property : BeanInformationCache.getBeanInformation(type).getBeanPropertyMap().values()) {
                if (!property.isDerivedProperty() && (property.getReadMethod() != null || property.getFieldFromIntrospector() != null))
                    properties.add(property);
            }
        }
        return properties;
    }

    private static Class<?> getPropertyClass( BeanPropertyInformation property )
    {
        // A read method is preferred over the field; getQocProperties admits only properties with
        // at least one of them.
        return property.getReadMethod() != null ? property.getReadMethod().getReturnType() : property.getFieldFromIntrospector().getType();
    }

    /**
     * A column that maps to no SQL type names the Java class of its values.
     */
    @Override
    public String getColumnClassName( int column ) throws SQLException
    {
        // Column 1 is the element type and column n >= 2 is property n - 2; a column outside
        // 1..count throws an index exception.
        Class<?> columnClass = column == 1 ? type_ : getPropertyClass(properties_.get(column - 2));
        if (sqlType_[column - 1] == Types.JAVA_OBJECT && !columnClass.isPrimitive())
            return columnClass.getName();
        return super.getColumnClassName(column);
    }

    @Override
    public Object returnColumnValueForObject( Object obj, int col )
    {
        // A null row gives null for every column, and column 1 gives the element itself.
        if (obj == null || col == 1)
            return obj;
        BeanPropertyInformation property = properties_.get(col - 2);
        try {
            if (property.getReadMethod() != null)
                return property.getReadMethod().invoke(obj);
            return property.getFieldFromIntrospector().get(obj);
        } catch (Exception e) {
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_GET_VAL", columnName_[col - 1]), e, 11795);
        }
    }
}
