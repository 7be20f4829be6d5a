package com.ibm.pdq.tools.internal.jdt;

import com.ibm.pdq.annotation.Metadata;
import com.ibm.pdq.runtime.StoredProcedureResult;
import com.ibm.pdq.runtime.generator.BaseCallHandler;
import com.ibm.pdq.runtime.generator.BaseData;
import com.ibm.pdq.runtime.generator.BaseParameterHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.runtime.statement.StatementDescriptor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * The top level code generator class. <br>
 * This does the following: - <li> generates the package, imports and class header </li> - <li> generates the bulk of
 * the code, sql string, helper methods, out params inner class etc. </li> - <li> generates the query optimization call
 * for QOC call back, if the queries are using qoc</li> - <li> closing brackets to complete the code</li>
 * 
 * 
 */
public class ClassGenerator
{

    private ClassInfo classInfo_;

    private StringBuilder stringBuffer_ = new StringBuilder();

    /**
     * Shared static state: both are used in appendModificationWarning, and SimpleDateFormat and
     * Calendar are not thread safe, so concurrent generators could clash.
     */
    static SimpleDateFormat simpleDateFormat__;

    static Calendar calendar__;
    static
    {
        // Create one for use, always in the same local time
        TimeZone local = TimeZone.getDefault();
        String DATE_FORMAT = "yyyy-MM-dd-HH:mm:ss.SSS";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

        // Match the sdf's time zone to the current local time zone of the system.
        sdf.setTimeZone(local);
        simpleDateFormat__ = sdf;
        calendar__ = Calendar.getInstance(local);
    }

    /**
     * The constructor
     * 
     * @param classInfo - see {@link ClassInfo}
     */
    public ClassGenerator(ClassInfo classInfo)
    {
        classInfo_ = classInfo;
    }

    /**
     * This will generate the actual java code
     * 
     * @return String representation of the java code.
     */
    public String generate()
    {
        // Order matters: indexes and prefixes must be set before methods are generated, and the
        // annotation imports removed before the header writes the import list.
        setMethodIndex();
        setAllMethodPrefixes();
        removeImportsThatAreNotRequired();
        generateClassHeader();
        generateMethods();
        // QOC metadata is written only when a metadata map exists; the footer always closes the
        // class last.
        if (classInfo_.getVtiMetadataMap() != null) {
            generateQOCMetaData();
        }
        generateClassFooter();
        return stringBuffer_.toString();
    }

    /**
     * These annotations are needed only on the interface, so their imports are dropped from the
     * generated class.
     */
    private void removeImportsThatAreNotRequired()
    {
        Set<String> setOfImports = classInfo_.getListOfImportDeclaration();
        Iterator iter = setOfImports.iterator();
        while (iter.hasNext()) {
            String importString = (String) iter.next();
            if (importString.equals("com.ibm.pdq.annotation.Update")) {
                iter.remove();
                continue;
            }
            if (importString.equals("com.ibm.pdq.annotation.Select")) {
                iter.remove();
                continue;
            }
            if (importString.equals("com.ibm.pdq.annotation.Call")) {
                iter.remove();
                continue;
            }
        }

    }

    private void generateQOCMetaData()
    {
        QOCMetaDataGenerator generator = new QOCMetaDataGenerator(classInfo_, stringBuffer_);
        generator.generate();
    }

    private void setMethodIndex()
    {
        // Indexes start at 1 and follow list order, so reordering the list renumbers every method.
        int index = 1;
        for (MethodInfo methodInfo : classInfo_.getListOfMethods()) {
            methodInfo.setValue(index++);
        }
    }

    /**
     * Methods sharing a name get distinct prefixes for their generated object names: three methods
     * named find become find, find_ and find__.
     */
    private void setAllMethodPrefixes()
    {
        HashMap<String, String> prefixesAlreadyUsedSet = new HashMap<String, String>();
        List<MethodInfo> methodInfoList = classInfo_.getListOfMethods();
        String prefix;
        // Append underscores until the prefix no longer collides with one already used
        for (MethodInfo methodInfo : methodInfoList) {
            prefix = methodInfo.getMethodName();
            // A prefix already made longer by underscores can also collide with a later method
            // name, so the loop checks again after each append.
            while (prefixesAlreadyUsedSet.containsKey(prefix)) {
                prefix = prefix + "_";
            }
            prefixesAlreadyUsedSet.put(prefix, null);
            methodInfo.setPrefixForObjectNames(prefix);
        }
    }

    private void generateClassFooter()
    {
        stringBuffer_.append("}\n");
    }

    private void generateMethods()
    {
        MethodGenerator methodGenerator = new MethodGenerator(classInfo_, stringBuffer_);
        for (MethodInfo methodInfo : classInfo_.getListOfMethods()) {
            methodGenerator.generate(methodInfo);
        }
    }

    private void generateClassHeader()
    {
        // adding all the imports which are required for the class.
        classInfo_.addImportDeclaration(BaseData.class.getName());
        classInfo_.addImportDeclaration(StatementDescriptor.class.getName());
        classInfo_.addImportDeclaration(SqlStatementType.class.getName());
        classInfo_.addImportDeclaration(RowHandler.class.getName());
        classInfo_.addImportDeclaration(BaseParameterHandler.class.getName());
        classInfo_.addImportDeclaration(BaseCallHandler.class.getName());
        classInfo_.addImportDeclaration(StoredProcedureResult.class.getName());
        classInfo_.addImportDeclaration(Metadata.class.getName());

        appendModificationWarning();
        String packageName = classInfo_.getPackageName();
        // A null or empty package name means the default package, so no package line is written.
        if ((packageName != null) && (!"".equals(packageName))) {
            stringBuffer_.append("package " + classInfo_.getPackageName() + ";\n\n");
        }
        Set<String> setOfImports = classInfo_.getListOfImportDeclaration();
        for (String importString : setOfImports) {
            stringBuffer_.append("import " + importString + ";\n");
        }
        // additional imports which are not related to the java interface but related to the java code which
        // will be generated.
        stringBuffer_.append("import java.sql.CallableStatement;\n");
        stringBuffer_.append("import java.sql.Types;\n");
        stringBuffer_.append("import java.sql.PreparedStatement;\n");
        stringBuffer_.append("import java.sql.SQLException;\n");
        stringBuffer_.append("\n\n");
        String implementationClassName = classInfo_.getTypeName() + "Impl";
        stringBuffer_.append("public class " + implementationClassName + "  extends BaseData implements "
                             + classInfo_.getTypeName() + "\n{\n");
        stringBuffer_.append("\n");
        stringBuffer_.append("  public " + implementationClassName + "()\n  {\n    super();\n  } \n\n");
        stringBuffer_.append("  public static final String generatorVersion = " + "\""
                             + com.ibm.pdq.tools.DataVersion.getDriverVersion() + "\"" + ";\n");
        stringBuffer_.append("  public static final String identifier = " + "\"" + classInfo_.getRootPkgName() + "\""
                             + ";\n");
        stringBuffer_.append("  public static final String collection = " + "\"" + classInfo_.getCollectionName() + "\""
                             + ";\n");
        // The trailing l makes the timestamp a long literal; without it a millisecond value would
        // overflow an int and fail to compile.
        stringBuffer_.append("  public static final long generationTime = " + classInfo_.getTimeStamp() + "l;\n\n");
        stringBuffer_.append("  public String getGeneratorVersion()\n  {\n    return "
                             + "generatorVersion;\n  }\n\n");
    }

    /**
     * A utility to append the modification warning to the provided buffer.
     * 
     */
    public void appendModificationWarning()
    {
        // The shared calendar is set to the class timestamp before formatting, so the header shows
        // the generation time in the default zone, not the current time.
        calendar__.setTimeInMillis(classInfo_.getTimeStamp());
        stringBuffer_.append("// Generated on " + simpleDateFormat__.format(calendar__.getTime())
                             + " using plug-in com.ibm.pdq.tools.Generator version "
                             + com.ibm.pdq.tools.DataVersion.getDriverVersion() + "\n");
        stringBuffer_.append("// This generated code should not be modified. Any changes should be made to the Interface source\n"
                             + "// file and this implementation code regenerated.\n");
    }

}
