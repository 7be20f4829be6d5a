/*
 * Static helpers that let the code generator classify Java types and write type names into output.
 * They convert primitive names to wrapper names for generic arguments and test for primitive
 * names. getJavaType maps a qualified name or a resolved binding to a JavaType category. It tries
 * exact names first, then binding checks against reference bindings that the caller's map must
 * already hold under ASTProcessor keys, and finally falls back to OBJECT or BEAN.
 * getJdbcSQLTypeString renders a JDBC type code as constant-name text.
 * getGroupAnnotationFromInterfaceSource finds an interface in a Java project and reads the value
 * of its Group annotation.
 */
package com.ibm.pdq.tools.internal.generator.jdt;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.JavaType;
import com.ibm.pdq.tools.internal.generator.metadata.TypeInfo;

import java.sql.Types;
import java.util.Map;

import org.eclipse.jdt.core.IAnnotatable;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMemberValuePair;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

public class TypeHelper {

    /**
     * Type codes matched in getJdbcSQLTypeString, which renders each one as the name of an
     * oracle.jdbc.OracleTypes constant instead of a number.
     */
    public static final int ORA_REF_CURSOR = 3874837;
    public static final int ORA_BINARY_DOUBLE = 3874838;
    public static final int ORA_BFILE = 3874839;

    /*
     * To construct the simple class names for use with Java generics, we need
     * to convert the primitive class names int, short, float, double, char,
     * boolean, long, byte to their wrapper classes
     */
    public static String getTypeNameForGenerics(TypeInfo type) {
        // Only the eight primitive spellings are mapped, for example "int" becomes "Integer". Any
        // other name falls through to the last return unchanged, even if it passes
        // isPrimitiveOrWrapper.
        if (type.isPrimitiveOrWrapper()) {
            String typeName = type.getTypeName();
            if ("int".equals(typeName)) {
                return "Integer";
            } else if ("short".equals(typeName)) {
                return "Short";
            } else if ("float".equals(typeName)) {
                return "Float";
            } else if ("double".equals(typeName)) {
                return "Double";
            } else if ("char".equals(typeName)) {
                return "Character";
            } else if ("boolean".equals(typeName)) {
                return "Boolean";
            } else if ("long".equals(typeName)) {
                return "Long";
            } else if ("byte".equals(typeName)) {
                return "Byte";
            }
        }
        return type.getTypeName();
    }

    /**
     * Returns true only when isPrimitiveOrWrapper holds and the name is one of the eight primitive
     * keywords. A type that passes the first test under any other name gives false.
     */
    public static boolean isPrimitive(TypeInfo type) {
        if (type.isPrimitiveOrWrapper()) {
            String typeName = type.getTypeName();
            if ("int".equals(typeName) || "short".equals(typeName) || "float".equals(typeName) || "double".equals(typeName)
                    || "char".equals(typeName) || "boolean".equals(typeName) || "long".equals(typeName)
                    || "byte".equals(typeName)) {
                return true;
            }
            return false;
        } else
            return false;

    }

    /**
     * The first matching test wins, so reordering the branches changes results. The name
     * "java.util.List" gives LIST here, before any binding test runs. A null type matches no name,
     * because the literal is the receiver of equals, and it goes on to the binding checks.
     */
    public static JavaType getJavaType(String type, AST ast, ITypeBinding iTypeBinding, Map<String, IBinding> bindingsMap) {
        if ("java.lang.String".equals(type)) {
            // String
            return JavaType.STRING;
        } else if ("java.lang.Integer".equals(type)) {
            // Wrapper Integer
            return JavaType.INTEGER;
        } else if ("int".equals(type)) {
            // Simple Integer
            return JavaType.SIMPLE_INTEGER;
        } else if ("java.lang.Boolean".equals(type)) {
            // Wrapper Bool
            return JavaType.BOOLEAN;
        } else if ("java.lang.Byte".equals(type)) {
            // Wrapper Byte
            return JavaType.BYTE;
        } else if ("java.lang.Byte[]".equals(type)) {
            // Wrapper Byte[]
            return JavaType.BYTE_ARRAY;
        } else if ("java.lang.Short".equals(type)) {
            // Wrapper Short
            return JavaType.SHORT;
        } else if ("java.lang.Long".equals(type)) {
            // Wrapper Long
            return JavaType.LONG;
        } else if ("java.lang.Float".equals(type)) {
            // Wrapper Float
            return JavaType.FLOAT;
        } else if ("java.lang.Double".equals(type)) {
            // Wrapper Double
            return JavaType.DOUBLE;
        } else if ("java.sql.Date".equals(type)) {
            // Date
            return JavaType.DATE;
        } else if ("java.lang.Character".equals(type)) {
            // Wrapper Character
            return JavaType.CHARACTER;
        } else if ("java.sql.Time".equals(type)) {
            // Time
            return JavaType.TIME;
        } else if ("java.sql.Timestamp".equals(type)) {
            // Timestamp
            return JavaType.TIMESTAMP;
        } else if ("java.math.BigDecimal".equals(type)) {
            // BigDecimal
            return JavaType.BIGDECIMAL;
        } else if ("java.sql.Blob".equals(type)) {
            // Blob
            return JavaType.BLOB;
        } else if ("java.sql.Clob".equals(type)) {
            // Clob
            return JavaType.CLOB;
        } else if ("java.io.InputStream".equals(type)) {
            // InputStream
            return JavaType.INPUTSTREAM;
        } else if ("java.io.Reader".equals(type)) {
            // Reader
            return JavaType.READER;
        } else if ("boolean".equals(type)) {
            // Simple boolean
            return JavaType.SIMPLE_BOOLEAN;
        } else if ("byte".equals(type)) {
            // Simple byte
            return JavaType.SIMPLE_BYTE;
        } else if ("byte[]".equals(type)) {
            // Simple byte[]
            return JavaType.SIMPLE_BYTE_ARRAY;
        } else if ("short".equals(type)) {
            // Simple short
            return JavaType.SIMPLE_SHORT;
        } else if ("long".equals(type)) {
            // Simple long
            return JavaType.SIMPLE_LONG;
        } else if ("float".equals(type)) {
            // Simple float
            return JavaType.SIMPLE_FLOAT;
        } else if ("double".equals(type)) {
            // Simple double
            return JavaType.SIMPLE_DOUBLE;
        } else if ("char".equals(type)) {
            // Simple char
            return JavaType.SIMPLE_CHAR;
        } else if ("void".equals(type)) {
            // Simple void
            return JavaType.VOID;
        } else if ("java.util.List".equals(type)) {
            return JavaType.LIST;
        } else if ("java.sql.ResultSet".equals(type)) {
            return JavaType.JDBCRESULTSET;
        } else if ("java.util.Set".equals(type)) {
            return JavaType.SET;
        } else if ("java.sql.SQLXML".equals(type)) {
            return JavaType.SQLXML;
        } else if ("java.sql.RowId".equals(type)) {
            return JavaType.ROWID;
        } else if (null != iTypeBinding) {
            // special handling for a generic type variable
            if (iTypeBinding.isTypeVariable()) {
                // Type variables and wildcards are sorted out before any subtype test. For
                // example, T in List<T> gives TYPEVARIABLE.
                return JavaType.TYPEVARIABLE;
            } // special handling for a wildcard type
            else if (iTypeBinding.isWildcardType()) {
                return JavaType.WILDCARD;
            }

            // Each reference binding is read from bindingsMap by an ASTProcessor key and cast to
            // ITypeBinding, so the map must already hold those keys, as a PDQRequestor map does
            // after they are requested. The order is the handler interfaces, then Collection,
            // List, Iterator and Iterable, then an exact isEqualTo match for the stored-procedure
            // result, then Map. Example: a java.util.ArrayList binding matches no name earlier, is
            // compatible with Collection, and so yields COLLECTION before the List test is
            // reached.
            if (iTypeBinding.isSubTypeCompatible((ITypeBinding) bindingsMap
                    .get(ASTProcessor.COM_IBM_PDQ_RUNTIME_HANDLERS_RESULTHANDLER_KEY))) {
                // ResultHandler
                return JavaType.RESULTHANDLER;

            } else if (iTypeBinding.isSubTypeCompatible((ITypeBinding) bindingsMap
                    .get(ASTProcessor.COM_IBM_PDQ_RUNTIME_HANDLERS_ROWHANDLER_KEY))) {
                // RowHandler
                return JavaType.ROWHANDLER;
            } else if (iTypeBinding.isSubTypeCompatible((ITypeBinding) bindingsMap
                    .get(ASTProcessor.COM_IBM_PDQ_RUNTIME_HANDLERS_ROWHANDLERWITHPARAMETERS_KEY))) {
                // RowHandlerWithParameters
                return JavaType.ROWHANDLERWITHPARAMETERS;
            } else if (iTypeBinding.isSubTypeCompatible((ITypeBinding) bindingsMap
                    .get(ASTProcessor.COM_IBM_PDQ_RUNTIME_HANDLERS_CALLHANDLERWITHPARAMETERS_KEY))) {
                // CallHandlerWithParameters
                return JavaType.CALLHANDLERWITHPARAMETERS;
            } else if (iTypeBinding.isSubTypeCompatible((ITypeBinding) bindingsMap
                    .get(ASTProcessor.COM_IBM_PDQ_RUNTIME_HANDLERS_CALLHANDLER_KEY))) {
                // CallHandler
                return JavaType.CALLHANDLER;
            } else if (iTypeBinding.isSubTypeCompatible((ITypeBinding) bindingsMap
                    .get(ASTProcessor.COM_IBM_PDQ_RUNTIME_HANDLERS_PARAMETERHANDLER_KEY))) {
                // ParameterHandler
                return JavaType.PARAMETERHANDLER;
            } else if (iTypeBinding.isSubTypeCompatible((ITypeBinding) bindingsMap.get(ASTProcessor.JAVA_UTIL_COLLECTION_KEY))) {
                // is it a collection
                return JavaType.COLLECTION;
            } else if (iTypeBinding.isSubTypeCompatible((ITypeBinding) bindingsMap.get(ASTProcessor.JAVA_UTIL_LIST_KEY))) {
                // is it subtype of a list
                return JavaType.DERIVEDLIST;
            } else if (iTypeBinding.isSubTypeCompatible((ITypeBinding) bindingsMap.get(ASTProcessor.JAVA_UTIL_ITERATOR_KEY))) {
                // is it subtype of a iterator
                return JavaType.ITERATOR;
            } else if (iTypeBinding.isSubTypeCompatible((ITypeBinding) bindingsMap.get(ASTProcessor.JAVA_LANG_ITERABLE_KEY))) {
                // is it subtype of a iterable
                return JavaType.ITERABLE;
            } else if (iTypeBinding.isEqualTo(bindingsMap.get(ASTProcessor.COM_IBM_PDQ_RUNTIME_STOREDPROCEDURERESULT_KEY))) {
                // stored procedure
                return JavaType.STOREDPROCEDURERESULT;
            } else if (iTypeBinding.isSubTypeCompatible((ITypeBinding) bindingsMap.get(ASTProcessor.JAVA_UTIL_MAP_KEY))) {
                // is it subtype of a map
                return JavaType.MAP;
            }
        }

        // Reached when no name matched and no binding test returned. The result is OBJECT only
        // when ast is non-null and its java.lang.Object binding equals iTypeBinding. Otherwise it
        // is BEAN, which includes every case where iTypeBinding or ast is null.
        if (null != ast
                && ((Object) ast.resolveWellKnownType("java.lang.Object")).equals(iTypeBinding)) {
            return JavaType.OBJECT;
        } else
            return JavaType.BEAN;
    }

    /**
     * Turns a JDBC type code into source text for a constant. Example: Types.VARCHAR (12) gives
     * "Types.VARCHAR". Some codes give PDQTypes or OracleTypes names instead, and any code not
     * listed gives its decimal text.
     */
    public static String getJdbcSQLTypeString(int jdbcSQLType) {
        // The prefix is set first so that most cases only append to it. The ROWID, SQLXML,
        // PDQTypes-literal and Oracle cases, and the default, replace it entirely.
        String jdbcSQLtypeName = "Types.";
        switch (jdbcSQLType) {
        case Types.CHAR:
            jdbcSQLtypeName = jdbcSQLtypeName + "CHAR";
            break;
        case Types.VARCHAR:
            jdbcSQLtypeName = jdbcSQLtypeName + "VARCHAR";
            break;
        case Types.BOOLEAN:
            jdbcSQLtypeName = jdbcSQLtypeName + "BOOLEAN";
            break;
        case Types.TIMESTAMP:
            jdbcSQLtypeName = jdbcSQLtypeName + "TIMESTAMP";
            break;
        case Types.DECIMAL:
            jdbcSQLtypeName = jdbcSQLtypeName + "DECIMAL";
            break;
        case Types.ROWID:
            // ROWID and SQLXML are not written with the Types prefix. SQLXML becomes
            // "PDQTypes.XML", not "Types.SQLXML".
            jdbcSQLtypeName = "PDQTypes.ROWID";
            break;
        case Types.SQLXML:
            jdbcSQLtypeName = "PDQTypes.XML";
            break;
        case Types.DATE:
            jdbcSQLtypeName = jdbcSQLtypeName + "DATE";
            break;
        case -100001: // PDQTypes.DECFLOAT
            jdbcSQLtypeName = "PDQTypes.DECFLOAT";
            break;
        case Types.NUMERIC:
            jdbcSQLtypeName = jdbcSQLtypeName + "NUMERIC";
            break;
        case Types.STRUCT:
            jdbcSQLtypeName = jdbcSQLtypeName + "STRUCT";
            break;
        case Types.INTEGER:
            jdbcSQLtypeName = jdbcSQLtypeName + "INTEGER";
            break;
        case Types.LONGVARCHAR:
            jdbcSQLtypeName = jdbcSQLtypeName + "LONGVARCHAR";
            break;
        case Types.BIGINT:
            jdbcSQLtypeName = jdbcSQLtypeName + "BIGINT";
            break;
        case Types.REAL:
            jdbcSQLtypeName = jdbcSQLtypeName + "REAL";
            break;
        case Types.CLOB:
            jdbcSQLtypeName = jdbcSQLtypeName + "CLOB";
            break;
        case Types.BINARY:
            jdbcSQLtypeName = jdbcSQLtypeName + "BINARY";
            break;
        case Types.NULL:
            jdbcSQLtypeName = jdbcSQLtypeName + "NULL";
            break;
        case Types.FLOAT:
            jdbcSQLtypeName = jdbcSQLtypeName + "FLOAT";
            break;
        case Types.LONGVARBINARY:
            jdbcSQLtypeName = jdbcSQLtypeName + "LONGVARBINARY";
            break;
        case Types.DOUBLE:
            jdbcSQLtypeName = jdbcSQLtypeName + "DOUBLE";
            break;
        case Types.REF:
            jdbcSQLtypeName = jdbcSQLtypeName + "REF";
            break;
        case Types.BLOB:
            jdbcSQLtypeName = jdbcSQLtypeName + "BLOB";
            break;
        case Types.SMALLINT:
            jdbcSQLtypeName = jdbcSQLtypeName + "SMALLINT";
            break;
        case Types.DATALINK:
            jdbcSQLtypeName = jdbcSQLtypeName + "DATALINK";
            break;
        case Types.BIT:
            jdbcSQLtypeName = jdbcSQLtypeName + "BIT";
            break;
        case Types.VARBINARY:
            jdbcSQLtypeName = jdbcSQLtypeName + "VARBINARY";
            break;
        case Types.OTHER:
            jdbcSQLtypeName = jdbcSQLtypeName + "OTHER";
            break;
        case Types.TINYINT:
            jdbcSQLtypeName = jdbcSQLtypeName + "TINYINT";
            break;
        case Types.ARRAY:
            jdbcSQLtypeName = jdbcSQLtypeName + "ARRAY";
            break;
        case Types.DISTINCT:
            jdbcSQLtypeName = jdbcSQLtypeName + "DISTINCT";
            break;
        case Types.TIME:
            jdbcSQLtypeName = jdbcSQLtypeName + "TIME";
            break;
        case Types.JAVA_OBJECT:
            jdbcSQLtypeName = jdbcSQLtypeName + "JAVA_OBJECT";
            break;
        // This class's own constants serve as case labels here, so each one must stay distinct
        // from every other label in the switch.
        case ORA_REF_CURSOR:
            jdbcSQLtypeName = "oracle.jdbc.OracleTypes.CURSOR";
            break;
        case ORA_BINARY_DOUBLE:
            jdbcSQLtypeName = "oracle.jdbc.OracleTypes.BINARY_DOUBLE";
            break;
        case ORA_BFILE:
            jdbcSQLtypeName = "oracle.jdbc.OracleTypes.BFILE";
            break;
        case 503: // PDQTypes.GRAPHIC
            jdbcSQLtypeName = "PDQTypes.GRAPHIC";
            break;
        case 504: // PDQTypes.VARGRAPHIC
            jdbcSQLtypeName = "PDQTypes.VARGRAPHIC";
            break;
        case 505: // PDQTypes.LONGVARGRAPHIC
            jdbcSQLtypeName = "PDQTypes.LONGVARGRAPHIC";
            break;
        case 502: // PDQTypes.DBCLOB
            jdbcSQLtypeName = "PDQTypes.DBCLOB";
            break;
        case -4564574: // PDQTypes.LONG_VARCHAR_FOR_BIT_DATA
            jdbcSQLtypeName = "PDQTypes.LONG_VARCHAR_FOR_BIT_DATA";
            break;
        case -4524532: // PDQTypes.CHAR_FOR_BIT_DATA
            jdbcSQLtypeName = "PDQTypes.CHAR_FOR_BIT_DATA";
            break;
        case -4484493: // PDQTypes.VARCHAR_FOR_BIT_DATA
            jdbcSQLtypeName = "PDQTypes.VARCHAR_FOR_BIT_DATA";
            break;
        default:
            // Unlisted codes come back as the bare number, which is still a valid int literal.
            // Example: Types.NCHAR (-15) has no case and gives "-15".
            jdbcSQLtypeName = String.valueOf(jdbcSQLType);
            break;

        }
        return jdbcSQLtypeName;
    }

    /**
     * Returns the value of the Group annotation declared on the named
     * interface, or null if it has none.
     * 
     * @param artifactName
     * @param javaProject
     * @return
     */
    public static String getGroupAnnotationFromInterfaceSource(String artifactName, Object javaProject) {
        // Stays null unless a Group annotation with a value member is found, and null is then what
        // gets returned.
        String groupNameForThisArtifact = null;
        IAnnotation[] pQInterfaceAnnotations = null;
        IType type = null;

        try {

            // javaProject is typed Object and cast here, so a non-IJavaProject argument fails with
            // ClassCastException, which ends in the catch below. findType looks the type up by
            // fully qualified name.
            type = ((IJavaProject) javaProject).findType(artifactName);
            if (type == null) {
                // This throw sits inside the try, so the catch below receives it and rethrows it
                // wrapped under code 11203, with this exception as its cause.
                throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                        Messages.getText("ERR_LD_INTERFACE", artifactName), null, //$NON-NLS-1$
                        11248, null, null);
            }

            // The found type is cast to IAnnotatable to read the annotations declared on it.
            pQInterfaceAnnotations = ((IAnnotatable) type).getAnnotations();
            if (pQInterfaceAnnotations != null && pQInterfaceAnnotations.length > 0) {
                for (IAnnotation pQInterfaceAnnotation : pQInterfaceAnnotations) {
                    // Get Annotation Name and check to see if it is Group

                    ISourceRange namerange = pQInterfaceAnnotation.getNameRange();
                    // The name is read as raw source text through the annotation's name range, so
                    // it is exactly what was written. Only a simple "Group", ignoring case and
                    // surrounding spaces, matches, and a qualified spelling such as "x.Group" does
                    // not.
                    String annotationNameToCheck = pQInterfaceAnnotation.getOpenable().getBuffer()
                            .getText(namerange.getOffset(), namerange.getLength());
                    if (annotationNameToCheck != null && annotationNameToCheck.trim().equalsIgnoreCase("Group")) {
                        IMemberValuePair[] mvpairs = pQInterfaceAnnotation.getMemberValuePairs();
                        for (IMemberValuePair mvpair : mvpairs) {
                            // Member names are compared ignoring case, and the value is cast to
                            // String, so a non-string value fails into the catch. If several Group
                            // annotations or value members match, the last one read wins.
                            if (mvpair.getMemberName().equalsIgnoreCase("value")) {
                                groupNameForThisArtifact = (String) mvpair.getValue();
                            }
                        }
                    }

                }
            }

            return groupNameForThisArtifact;

        } catch (Exception excp) {
            // Every failure in the try becomes a generation exception with code 11203 and the
            // ERR_PROCESS_CL message, with the original exception as its cause. This covers a
            // failed cast, an error while reading the source buffer, and the not-found exception
            // above.
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                    Messages.getText("ERR_PROCESS_CL", artifactName), excp, //$NON-NLS-1$
                    11203, null, null);
        }
    }

}
