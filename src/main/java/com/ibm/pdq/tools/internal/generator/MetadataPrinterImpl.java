package com.ibm.pdq.tools.internal.generator;

import com.ibm.pdq.annotation.Call;
import com.ibm.pdq.annotation.Select;
import com.ibm.pdq.annotation.Update;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;
import com.ibm.pdq.runtime.internal.xml.PDQXml;
import com.ibm.pdq.runtime.internal.xml.PDQXmlAnnotation;
import com.ibm.pdq.runtime.internal.xml.PDQXmlDataTypeInfo;
import com.ibm.pdq.runtime.internal.xml.PDQXmlHint;
import com.ibm.pdq.runtime.internal.xml.PDQXmlJavaInterface;
import com.ibm.pdq.runtime.internal.xml.PDQXmlJavaMethod;
import com.ibm.pdq.runtime.internal.xml.PDQXmlNamedNativeQuery;
import com.ibm.pdq.runtime.internal.xml.PDQXmlOrigin;
import com.ibm.pdq.runtime.internal.xml.PDQXmlOrmFile;
import com.ibm.pdq.runtime.internal.xml.PDQXmlPackage;
import com.ibm.pdq.runtime.internal.xml.PDQXmlParameter;
import com.ibm.pdq.runtime.internal.xml.PDQXmlParameterMetaData;
import com.ibm.pdq.runtime.internal.xml.PDQXmlRSColumn;
import com.ibm.pdq.runtime.internal.xml.PDQXmlResultSetMetaData;
import com.ibm.pdq.runtime.internal.xml.PDQXmlSourceFile;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatement;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatementAttributes;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatementDescriptor;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatementMetadata;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatementSet;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatementSetMetaData;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.generator.codegen.ClassGenerator;
import com.ibm.pdq.tools.internal.generator.metadata.BeanInformation;
import com.ibm.pdq.tools.internal.generator.metadata.ClassInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MetaDataInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Metadata printer implementation. MetadataPrinterImpl builds an XML PDQXml 
 * document describing all of the SQL information of a generated implementation class.
 * An object representation is built using PDQXml classes. The getXml() method on PDQXml
 * generates the XML text representation.
 * 
 */
public class MetadataPrinterImpl {
    /**
     * Print metadata for an application implementation class to the output writer
     */
    public void print(ClassInfo classInfo, CodeDumper codeDumper, Writer metadataWriter, String newMetadataFile) {
        ToolsLogger.getLogger().log(Level.FINEST, "generating application metadata for: " + classInfo.getQualifiedImplName());
        /***********************************************
         * Build the XML metadata for this application *
         ***********************************************/
        String metadata = convertClassInfoToXMLString(classInfo);
        codeDumper.writeMetadata(metadata, metadataWriter, newMetadataFile);
        ToolsLogger.getLogger().log(Level.FINEST, "metadata created: \n" + metadata);
    }

    /**
     * <p>
     * Convert the data stored in the class information object to a
     * metadata string in XML format.  This information can be stored
     * in a file.
     * </p>
     * 
     * @return xml string that was generated.
     */
    public String convertClassInfoToXMLString(ClassInfo classInfo) {
        PDQXml newDocument = new PDQXml();
        buildProgramSet(classInfo, newDocument);
        // The declaration is added here and states UTF-8, so whatever writes this string out must
        // encode it as UTF-8.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + newDocument.getXml(0);
    }

    /**
     * <p> Build a program set element from the metadata. The program set
     * holds all of the static SQL statements that will be executed
     * on behalf of this application.</p>
     */
    private void buildProgramSet(ClassInfo classInfo, PDQXml newDocument) {
        addOrigin(classInfo, newDocument);
        addStatementSet(classInfo, newDocument);
    }

    /**
     * <p>
     * Adds a new origin to the given program set. The ORIGIN element defines
     * the environment in which this metadata was generated.  
     * </p>
     */
    private void addOrigin(ClassInfo classInfo, PDQXml newDocument) {
        PDQXmlOrigin origin = new PDQXmlOrigin();
        newDocument.setOrigin(origin);
        // The origin type is the same for every class. The environment is added only when origin
        // info is present.
        origin.setOriginType("pureQueryAPI");
        ClassInfo.OriginInfo originInfo = classInfo.getOriginInfo();
        if (originInfo != null) {
            origin.setPDQXmlOriginEnvironment(originInfo.getOriginEnv());
        }
    }

    /**
     * <p> 
     * Add a statement set to the program set.  This represents all SQL statements for this class.
     * </p>
     */
    private void addStatementSet(ClassInfo classInfo, PDQXml newDocument) {
        PDQXmlStatementSet statementSet = new PDQXmlStatementSet();
        newDocument.getStatementSets().add(statementSet);
        statementSet.setName(classInfo.getQualifiedImplName());
        addStatementSetMetaData(classInfo, statementSet);
        addPackage(classInfo, statementSet);
        addStatements(classInfo, statementSet);
    }

    /**
     * <p>
     * Adds statement set metadata that describes the java interface that was used to create the statements.
     * </p>  
     */
    private void addStatementSetMetaData(ClassInfo classInfo, PDQXmlStatementSet statementSet) {
        PDQXmlStatementSetMetaData statementSetMetaData = new PDQXmlStatementSetMetaData();
        statementSet.setStatementSetMetaData(statementSetMetaData);

        PDQXmlSourceFile sourceFile = new PDQXmlSourceFile();
        statementSetMetaData.setSourceFile(sourceFile);
        // The source file name is the impl type name plus ".java", so "FooImpl" becomes
        // "FooImpl.java".
        sourceFile.setName(classInfo.getImplTypeName() + ".java");
        sourceFile.setContainer(classInfo.getPackageName());
        // Unlike addOrigin, this dereferences getOriginInfo() without a null check, so a class
        // reaching here must carry origin info.
        sourceFile.setCompletePath(classInfo.getOriginInfo().getOutputFileCompletePathAndRootName() + ".java");

        PDQXmlJavaInterface javaInterface = new PDQXmlJavaInterface();
        statementSetMetaData.setJavaInterface(javaInterface);
        javaInterface.setName(classInfo.getTypeName());
        javaInterface.setContainer(classInfo.getPackageName());

        // The ORM file element is written only when an XML file path is known. Its date is that
        // file's last modification time in milliseconds, formatted.
        if (classInfo.getOriginInfo().getAbsolutePathToXmlFile() != null) {
            PDQXmlOrmFile orm = new PDQXmlOrmFile();
            statementSetMetaData.setOrmFile(orm);
            orm.setOrmFileName(classInfo.getOriginInfo().getAbsolutePathToXmlFile());
            orm.setOrmFileDate(returnFormattedDate(classInfo.getOriginInfo().getLastModificationDateOfXmlFile()));
        }
    }

    /**
     *  <p>Add the id for the package for this set of static statements</p>
     */
    private void addPackage(ClassInfo classInfo, PDQXmlStatementSet statementSet) {
        PDQXmlPackage dbPackage = new PDQXmlPackage();
        statementSet.setPackage(dbPackage);
        dbPackage.setPackageName(classInfo.getRootPkgName());
        // use the consistency token bytes when present, otherwise the class time stamp
        if (null != classInfo.getConTokenBytes()) {
            dbPackage.setConsistencyToken(StatementDescriptorImpl.bytesToTimestamp(classInfo.getConTokenBytes()));
        } else {
            dbPackage.setConsistencyToken(classInfo.getTimeStamp());
        }
        dbPackage.setPackageVersion(classInfo.getPackageVersion());
        dbPackage.setCollectionName(classInfo.getCollectionName());

        // Write out 'force' attribute only when true
        if (classInfo.isForceSingleBindIsolation()) {
            dbPackage.setForceSingleBindIsolation(true);
        }
    }

    /**
     * <p>
     * Add statements for this class.  This loops through and adds all of the method information 
     * for our metadata.
     * </p>
     */
    private void addStatements(ClassInfo classInfo, PDQXmlStatementSet statementSet) {
        List<MethodInfo> methodList = classInfo.getListOfMethods();
        for (MethodInfo curMethodInfo : methodList) {
            PDQXmlStatement statement = new PDQXmlStatement();
            // The same method value serves as the statement id here and as the section number in
            // the descriptor, so two methods with one value give duplicate ids.
            int sectionNum = curMethodInfo.getValue();
            statement.setId(String.valueOf(sectionNum));
            statementSet.getStatements().add(statement);
            addStatementDescriptor(curMethodInfo, statement, classInfo.getQualifiedImplName());
            addStatementMetaData(curMethodInfo, statement);
        }
    }
    
    
    /**
     *  <p>
     *  Add statement descriptor information: SQL, statement type, handler class names,
     *  parameter and result metadata and statement attributes.
     *  </p>
     */
    private void addStatementDescriptor(MethodInfo methodInfo, PDQXmlStatement statement, String enclosingClassName) {
        PDQXmlStatementDescriptor statementDescriptor = new PDQXmlStatementDescriptor();
        statement.setPDQXmlStatementDescriptor(statementDescriptor);
        statementDescriptor.setSql(methodInfo.getProcessedSql());
        statementDescriptor.setStatementType(methodInfo.getSqlStatementType());

        List<String> autoGenKeys = null;

        if (methodInfo.hasAutoGeneratedKeys()
                && (methodInfo.getSqlStatementType() == SqlStatementType.UPDATE
                        || methodInfo.getSqlStatementType() == SqlStatementType.INSERT
                        || methodInfo.getSqlStatementType() == SqlStatementType.MERGE)) {
            BeanInformation beanInfo = (BeanInformation) methodInfo.getInputBeanInfo().get(0);
            autoGenKeys = beanInfo.getAutoGeneratedKeys();
        }

        String[] autoGenKeysArray = null;
        if (autoGenKeys != null) {
            // An empty key list still yields an empty array, which is set on the descriptor. Only
            // a null list leaves the names unset.
            autoGenKeysArray = autoGenKeys.toArray(new String[0]);
        }

        if (autoGenKeysArray != null) {
            statementDescriptor.setAutogenColumnNames(autoGenKeysArray);
        }

        if (methodInfo.getParameterHandlerType() != MethodInfo.HandlerType.NoHandler) {
            // Handler class names are qualified relative to the enclosing implementation class.
            statementDescriptor.setParameterHandlerName(methodInfo.getQualifiedParameterHandlerClassNameForStatementDescriptor(enclosingClassName));
        }

        // Null metadata info gives null parameter metadata, which is still set on the descriptor.
        PDQXmlParameterMetaData parameterMetaData = getParameterMetaData(methodInfo.getParameterMetaDataInfo());
        statementDescriptor.setParameterMetadata(parameterMetaData);

        if (methodInfo.getResultHandlerType() != MethodInfo.HandlerType.NoHandler) {
            statementDescriptor.setResultHandlerName(methodInfo.getQualifiedResultHandlerClassNameForStatementDescriptor(enclosingClassName));
        }

        if (methodInfo.getRowHandlerType() != MethodInfo.HandlerType.NoHandler) {
            statementDescriptor.setRowHandlerName(methodInfo.getQualifiedRowHandlerClassNameForStatementDescriptor(enclosingClassName));
        }

        PDQXmlResultSetMetaData resultMetaData = getResultMetaData(methodInfo.getResultMetaDataInfo());
        statementDescriptor.setResultSetMetaData(resultMetaData);

        // This starts from the pureQuery API defaults and then overwrites each cursor and type
        // attribute from the method.
        PDQXmlStatementAttributes statementAttributes = PDQXmlStatementAttributes.getPDQXmlStatementAttributesForPdqAPI();
        statementDescriptor.setStatementAttributes(statementAttributes);
        statementAttributes.setConcurrency(methodInfo.getCursorConcurrency());
        statementAttributes.setHoldability(methodInfo.getCursorHoldability());
        statementAttributes.setType(methodInfo.getCursorType());
        statementAttributes.setParameterType(methodInfo.getStatementAttributeParameterType());
        statementAttributes.setRowType(methodInfo.getStatementAttributeRowType());
        statementAttributes.setCursorName(methodInfo.getCursorName());
        statementAttributes.setPositionedCursorName(methodInfo.getPositionedCursorName());

        if (methodInfo.getCallHandlerType() != MethodInfo.HandlerType.NoHandler) {
            statementDescriptor.setCallHandlerName(methodInfo.getQualifiedCallHandlerClassNameForStatementDescriptor(enclosingClassName));
        }
        statementDescriptor.setSectionNumber(methodInfo.getValue());
    }

    /**
     *  <p>
     *  Add statement metadata for a particular method.
     *  </p>
     */
    private void addStatementMetaData(MethodInfo methodInfo, PDQXmlStatement statement) {
        PDQXmlStatementMetadata statementMetaData = new PDQXmlStatementMetadata();
        statement.setPDQXmlStatementMetadata(statementMetaData);

        PDQXmlJavaMethod javaMethod = new PDQXmlJavaMethod();
        statementMetaData.setJavaMethod(javaMethod);
        javaMethod.setMethodName(methodInfo.getMethodName());
        javaMethod.setJavaMethodSignature(methodInfo.getJavaMethodSignature());
        javaMethod.setSourceCodeLineNumber(methodInfo.getLineNumber());

        Class annotationType = methodInfo.getAnnotationType();

        // The annotation element is added only when the type is known and the SQL or pattern is
        // not the empty string. A null string counts as non-empty here, since "".equals(null) is
        // false.
        if (null != annotationType && (!"".equals(methodInfo.getSql()) || !"".equals(methodInfo.getPatternString()))) {
            //If annotation type is not null, and if there is an sql statement or pattern string specified in the annotation
            PDQXmlAnnotation annotation = new PDQXmlAnnotation();
            javaMethod.setAnnotation(annotation);
            if (Select.class == annotationType) {
                annotation.setType("Select");
            } else if (Update.class == annotationType) {
                annotation.setType("Update");
            } else if (Call.class == annotationType) {
                annotation.setType("Call");
            }

            // For any other annotation type the element stays attached but gets no type, SQL or
            // pattern.
            if (annotation.getType() != null) {
                if (!"".equals(methodInfo.getSql())) {
                    annotation.setSql(methodInfo.getSql());
                }

                if (!"".equals(methodInfo.getPatternString())) {
                    annotation.setPattern(methodInfo.getPatternString());
                }
            }
        }

        // A named native query element needs a non-null, non-empty name.
        if (methodInfo.getNamedNativeQueryName() != null && !"".equals(methodInfo.getNamedNativeQueryName())) {

            PDQXmlNamedNativeQuery namedNativeQuery = new PDQXmlNamedNativeQuery();
            statementMetaData.addNamedNativeQuery(namedNativeQuery);
            namedNativeQuery.setName(methodInfo.getNamedNativeQueryName());

            // The method SQL is copied only when the method takes its SQL from the named query.
            if (methodInfo.usesNamedNativeQuerySql()) {
                namedNativeQuery.setSql(methodInfo.getSql());
            }

            Properties props = methodInfo.getNamedNativeQueryHints();
            if (props != null) {
                PDQXmlHint hint;
                List<PDQXmlHint> hints;

                // Each property becomes one hint. Keys and values are cast to String, so a
                // non-String entry throws ClassCastException. Hint order follows the Properties
                // key set, which has no defined order.
                for (Object key : props.keySet()) {
                    hint = new PDQXmlHint();
                    hints = namedNativeQuery.getHints();
                    hints.add(hint);
                    hint.setName((String) key);
                    hint.setValue((String) props.get(key));
                }

            }
        }

    }
    
    /**
     * Look at the meta data description and output a valid description for a parameter meta data
     * as suitable for a statement descriptor
     */
    private PDQXmlParameterMetaData getParameterMetaData(MetaDataInfo metaDataInfo) {
        PDQXmlParameterMetaData pmd;
        
        if (metaDataInfo != null) {
            pmd = new PDQXmlParameterMetaData();
            // The mode array must hold at least columnCount entries.
            final int columnCount = metaDataInfo.getColumnCount();
            ArrayList<PDQXmlParameter> params = new ArrayList<PDQXmlParameter>();
            int [] sqlMode = metaDataInfo.getSqlParmMode();
            
            for (int i=0; i< columnCount; i++) {
                PDQXmlParameter parameter = new PDQXmlParameter();
                parameter.setParameterMode(sqlMode[i]);
                params.add(parameter);
            }
            
            // Type, precision and scale are filled after the mode, one entry per parameter already
            // in the list.
            getCommonMetaData(metaDataInfo, params);

            pmd.setParameters(params);
         
               
        } else {
            pmd = null;
        }
        return pmd;
    }
    
    /**
     * Look at the meta data description and output a valid description for a result set meta data
     * as suitable for a statement descriptor
     */ 
    private PDQXmlResultSetMetaData getResultMetaData(MetaDataInfo metaDataInfo) {
        
        PDQXmlResultSetMetaData parmMetaData;
        
        if (metaDataInfo != null) {
            parmMetaData = new PDQXmlResultSetMetaData();
            
            int columnCount = metaDataInfo.getColumnCount();
            ArrayList<PDQXmlRSColumn> columns = new ArrayList<PDQXmlRSColumn>();
            
            int [] ccsid = metaDataInfo.getSqlCcsid(); 
            for (int i=0; i< columnCount; i++) {
                PDQXmlRSColumn col = new PDQXmlRSColumn();
                // The CCSID array must hold at least columnCount entries.
                col.setCcsid(ccsid[i]);
                columns.add(col);
            }
            
            getCommonMetaData(metaDataInfo, columns);

            parmMetaData.setColumns(columns);
        } else {
            parmMetaData = null;
        }
        return parmMetaData;
    }
    
    /**
     * Get the common meta information to an input or output parameter description and add it to a list of suitable
     * meta data informations.
     */
    private void getCommonMetaData(MetaDataInfo  metaDataInfo, ArrayList<? extends PDQXmlDataTypeInfo> infoList) {
        
        // The count comes from the list, so the type, precision and scale arrays must each be at
        // least as long as the list.
        final int columnCount = infoList.size();
        
        int [] sqltype = metaDataInfo.getSqlTypeForStorageInImplOrXml();
        int [] sqlPrecision = metaDataInfo.getSqlPrecision();
        int [] sqlScale = metaDataInfo.getSqlScale();
        
        for (int i=0; i<columnCount; i++) {
            PDQXmlDataTypeInfo info = infoList.get(i);
            info.setJdbcType(sqltype[i]);
            info.setPrecision(sqlPrecision[i]);
            info.setScale(sqlScale[i]);
        }
    }
    
    /**
     * Returns a formatted date based on the time stamp passed in (in milliseconds)
     */   
    private static String returnFormattedDate(long timestamp) {
        // This formats with ClassGenerator's shared calendar and date format. setTimeInMillis
        // changes the time of that shared calendar.
        ClassGenerator.calendar__.setTimeInMillis(timestamp);
        return ClassGenerator.simpleDateFormat__.format(ClassGenerator.calendar__.getTime());
    }
}
