package com.ibm.pdq.tools.internal.generator.codegen;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.DataVersion;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.generator.GeneratorImpl;
import com.ibm.pdq.tools.internal.generator.metadata.ClassInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * Used to generate Java code for an implementation of the Data class
 * The class to generate is described in ClassInfo
 */
public class ClassGenerator
{
  /** time stamp */
  public static Calendar calendar__;

  /** format for time stamp */
  public static SimpleDateFormat simpleDateFormat__;

  static
  {
    TimeZone defaultTimeZone = TimeZone.getDefault();
    String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    simpleDateFormat__ = new SimpleDateFormat(DATE_FORMAT);
    simpleDateFormat__.setTimeZone(defaultTimeZone);
    calendar__ = Calendar.getInstance(defaultTimeZone);
  }

  /** Dynamically merged buffer for aggregating Java source for this class */
  private StringBuilder stringBuffer_ = new StringBuilder();

  /** The class whose code we want to generate */
  private ClassInfo classInfo_;

  /** The parnet impl instance */
  private GeneratorImpl generatorImpl_;

  /**
   * Constructor
   * @param classInfo
   * @param generatorImpl
   */
  public ClassGenerator(ClassInfo classInfo, GeneratorImpl generatorImpl)
  {
    classInfo_ = classInfo;
    generatorImpl_ = generatorImpl;
  }

  /**
   * Generate the SOURCE for the class
   * @return Java source
   */
  public String generate()
  {
    ToolsLogger.getLogger().log(Level.FINEST, "generating implementation from class information: " + classInfo_.toString());

    // Give each method a distinct value
    setMethodIndex();

    // Assign a distinct Java method name (prefix) to each method
    setAllMethodPrefixes();

    // Generate entire class header (imports, and some constant members)
    generateClassHeader();

    // Generate implementation methods for each method in the interface
    generateMethods();

    if (classInfo_.getVtiMetadataMap() != null) {
      try {
	generateQOCMetaData();
      } catch (SQLException ex) {
	throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("MSG_GEN_FAIL", classInfo_
	    .getQualifiedInterfaceName()), ex, 10504);
      }
    }

    // Generate end of class (closing brace)
    generateClassFooter();

    return stringBuffer_.toString();
  }

  /**
   * Generate meta data class 
   * @throws SQLException 
   */
  private void generateQOCMetaData() throws SQLException
  {
    QOCMetaDataGenerator generator = new QOCMetaDataGenerator(classInfo_, stringBuffer_);
    generator.generate();
  }

  /**
   * Assign a distinct value to each method in the interface
   */
  private void setMethodIndex()
  {
    int index = 1;

    // For each method in the interface ...
    for (MethodInfo methodInfo : classInfo_.getListOfMethods())
    {
      // Set the value
      methodInfo.setValue(index++);
    }
  }

  /**
   * Assign a distinct method name (prefix) to each method in the interface
   */
  private void setAllMethodPrefixes()
  {
    HashMap<String, String> prefixesAlreadyUsedSet = new HashMap<String, String>();

    // For each method in the interface ...
    List<MethodInfo> methodInfoList = classInfo_.getListOfMethods();
    for (MethodInfo methodInfo : methodInfoList)
    {
      String prefix = methodInfo.getMethodName();

      // Check to see if the prefix has already been used (e.g. method overload)
      while (prefixesAlreadyUsedSet.containsKey(prefix))
      {
        // Disambiguate
        prefix += "_";
      }

      // Save the (dis)ambiguous prefix
      prefixesAlreadyUsedSet.put(prefix, null);

      // Set the prefix used in the method impl
      methodInfo.setPrefixForObjectNames(prefix);
    }
  }

  /**
   * Generate class footer (closing brace)
   */
  private void generateClassFooter()
  {
    stringBuffer_.append("}\n");
  }

  /**
   * Generate implementation methods for each method in the interface
   */
  private void generateMethods()
  {
    MethodGenerator methodGenerator = new MethodGenerator(classInfo_, stringBuffer_, generatorImpl_);

    // For each method in the interface ...
    for (MethodInfo methodInfo : classInfo_.getListOfMethods())
    {
      // Generate implementation method
      methodGenerator.generate(methodInfo);
    }
  }

  /**
   * Generate package and import statements of the implementation class as well
   * as some constant declarations
   */
  private void generateClassHeader()
  {
    String packageName = classInfo_.getPackageName();
    if (!"".equals(packageName))
    {
      stringBuffer_.append("package " + classInfo_.getPackageName() + ";\n\n");
    }

    // For each imorted type ...
    Set<String> setOfImports = classInfo_.getListOfImportDeclaration();
    for (String importString : setOfImports)
    {
      // Append to imports in the Java source
      stringBuffer_.append("import " + importString + ";\n");
    }

    // Determine which run time class should be extended, that is, which
    // implementation of Data will the generated class use
    String baseDataClassName = classInfo_.getArtifactOptionsSet().getOptionOrArtifactSingleValue(PossibleArgs.BASE_DATA_OVERRIDE);

    // Write out a class header comment
    stringBuffer_.append("\n\n");
    generateCommentsForClass("", "@generated");

    // Generate class declaration
    String implementationClassName = classInfo_.getTypeName() + "Impl";
    stringBuffer_.append("public class " + implementationClassName + "  extends " + baseDataClassName + " implements "
        + classInfo_.getTypeName() + "\n{\n");
    stringBuffer_.append("\n");

    // Make a note of the version
    generateComments("  ", "@generated");
    stringBuffer_.append("  public static final String generatorVersion = \"" + DataVersion.getProductVersion() + "\";\n\n");

    // Make a note of the identifier
    generateComments("  ", "@generated");
    stringBuffer_.append("  public static final String identifier = \"" + classInfo_.getRootPkgName() + "\";\n\n");

    // Date/time stamp
    generateComments("  ", "@generated");
    stringBuffer_.append("  public static final long generationTime = " + "0x"
        + StatementDescriptorImpl.getTimestampAsString(classInfo_.getTimeStamp()) + "L;\n\n");

    // The collection
    generateComments("  ", "@generated");
    stringBuffer_.append("  public static final String collection = \"" + classInfo_.getCollectionName() + "\";\n\n");

    // Package version
    if (classInfo_.isPackageVersionAutoGenerated())
    {
      generateComments("  ", "packageVersion was automatically generated because AUTO was specified", "@generated");
    }
    else
    {
      generateComments("  ", "@generated");
    }

    // Quote the package version, or emit null when there is none
    String packageVersion = classInfo_.getPackageVersion();
    String packageVersionToSet = (null == packageVersion) ? null : ("\"" + packageVersion + "\"");
    stringBuffer_.append("  public static final String packageVersion = " + packageVersionToSet + ";\n\n");

    // forceSingleBindIsolation
    generateComments("  ", "@generated");
    stringBuffer_.append("  public static final boolean forceSingleBindIsolation = " + classInfo_.isForceSingleBindIsolation()
        + ";\n\n");

    // (implementation) constructor
    generateComments("  ", "@generated");
    stringBuffer_.append("  public " + implementationClassName + "()\n  {\n    super();\n  } \n\n");

    // getGeneratorVersion method
    generateComments("  ", "@generated");
    stringBuffer_.append("  public String getGeneratorVersion()\n  {\n    return generatorVersion;\n  }\n\n");
  }

  /**
   * Generate comment for class
   * @param space
   * @param annotation
   */
  private void generateCommentsForClass(String space, String annotation)
  {
    stringBuffer_.append(space + "/**\n");
    stringBuffer_.append(space + " * <!-- begin-user-doc -->" + "\n");
    stringBuffer_.append(space + " * " + "\n");
    stringBuffer_.append(space + " * <!-- end-user-doc -->" + "\n");
    stringBuffer_.append(space + " * " + "\n");
    stringBuffer_.append(space + " * " + annotation + "\n");
    stringBuffer_.append(space + " */");
    stringBuffer_.append("\n");
  }

  /**
   * Appends Javadoc comment to method
   * @param space the write space that precedes the comment
   * @param annotation the comment annotation
   */
  private void generateComments(String space, String annotation)
  {
    stringBuffer_.append(space + "/**\n");
    stringBuffer_.append(space + " * " + annotation + "\n");
    stringBuffer_.append(space + " */");
    stringBuffer_.append("\n");
  }

  /**
   * Appends Javadoc comment to method
   * @param space the write space that precedes the comment
   * @param remarks the comment body
   * @param annotation the comment annotation
   */
  private void generateComments(String space, String remarks, String annotation)
  {
    stringBuffer_.append(space + "/**\n");
    
    if (null != remarks)
    {
      stringBuffer_.append(space + " * " + remarks + "\n");
    }

    stringBuffer_.append(space + " * " + annotation + "\n");
    stringBuffer_.append(space + " */");
    stringBuffer_.append("\n");
  }
}
