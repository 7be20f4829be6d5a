/*
 * Rewrites the SQL of every method of a class into the form used for generation: host variables
 * and numbered markers become plain ? markers, each marker's kind and parameter position are
 * recorded, the statement type is found, double quotes are escaped and any pattern string is
 * processed. processSql walks the class's methods, and processMethod attaches a fresh
 * ParameterInfoArray to each method before parsing, because the query-over-collection parser reads
 * that array back from the method. When the class is generated for query over collection, markers
 * bound to collection or array arguments become TABLE(...) function calls naming a generated
 * metadata class. That class is registered on the ClassInfo along with its bean information. On
 * that path, mixing positional and non-positional markers in one statement is rejected.
 */
package com.ibm.pdq.tools.internal.jdt;

import com.ibm.pdq.runtime.internal.db.ParameterInfoArray;
import com.ibm.pdq.runtime.internal.db.SqlParameterInfo;
import com.ibm.pdq.runtime.internal.db.SqlParameterInfo.ParameterEntryInfoInSQL;
import com.ibm.pdq.runtime.internal.parser.EscapeLexer;
import com.ibm.pdq.runtime.statement.JavaType;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.exception.GenerationException;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;

public class SqlProcessor {

    /**
     * The class being processed; besides supplying the methods, it receives import declarations
     * and the query-over-collection metadata registrations made while parsing.
     */
    private ClassInfo classInfo_;
    private Properties properties_;

    public SqlProcessor(ClassInfo classInfo_, Properties properties_) {
        this.classInfo_ = classInfo_;
        this.properties_ = properties_;
    }

    /**
     * Processes the SQL and the pattern of every method of the class.
     */
    public void processSql() {
        // Methods are handled in list order, and a GenerationException from one method stops
        // processing of every later method.
        List<MethodInfo> methods = classInfo_.getListOfMethods();

        for (MethodInfo methodInfo : methods) {
            processMethod(methodInfo);
        }
    }

    /**
     * Process the SQL formatting and pattern processing for one method
     * 
     * @param methodInfo
     */
    private void processMethod(MethodInfo methodInfo) {

        //
        // Check for the validity of the sql prior to continuing
        ParameterInfoArray sqlParameterInfoArray = new ParameterInfoArray();
        // This must come before processSql, since parseSqlForQueryOverCollection gets the array
        // through methodInfo.getParameterInfoArray() rather than its argument; attaching it later
        // would leave that path filling some other array.
        methodInfo.setParameterInfoArray(sqlParameterInfoArray);
        String sql = methodInfo.getSql();
        // Null SQL is reported with the method name and parameter types, before any lexer is built
        // over it.
        if (sql == null) {
            throw new GenerationException("The SQL has been set in the interface for "
                    + methodInfo.getMethodNameAndParameterTypesString(), null, null, methodInfo);
        }
        //
        // Process the Sql parsing and formatting
        String processedSql = processSql(methodInfo.getSql(), sqlParameterInfoArray, methodInfo);
        // The statement type is derived from the original SQL, not the rewritten text, and each
        // helper builds its own EscapeLexer so no lexer position carries over between passes.
        methodInfo.setSqlStatementType(getSqlStatementType(methodInfo.getSql(), sqlParameterInfoArray));
        methodInfo.setProcessedSql(processedSql);
        // Escaping runs on the rewritten SQL, so the TABLE(...) text inserted for collection
        // parameters is escaped as well.
        methodInfo.setEscapedProcessedSql(getEscapedProcessedSql(processedSql));
        // Runs only after the processed SQL has been stored; a null pattern string leaves the
        // method without a pattern container.
        processPattern(methodInfo);

    }

    private SqlStatementType getSqlStatementType(String s, ParameterInfoArray methodParameterArrayInfo) {
        EscapeLexer escapeLexer = new EscapeLexer(s);
        return escapeLexer.parseSqlAndSetSqlType();
    }

    private String getEscapedProcessedSql(String s) {
        EscapeLexer escapeLexer = new EscapeLexer(s);
        return parseForDoubleQuoteAndAddEscape(escapeLexer);
    }

    /*
     * If the patterns exists process the patterns
     */
    private void processPattern(MethodInfo methodInfo) {
        String pattern = methodInfo.getPatternString();
        if (pattern != null) {
            PatternProcessor patternProcessor_ = new PatternProcessor();
            PatternContainer pc = patternProcessor_.processPattern(pattern, methodInfo);
            methodInfo.setPatternContainer(pc);
        }
    }

    /**
     * This method changes the variable names into parameter markers (?) and gathers the
     * information regarding the location of the host variables, and at this method level the
     * bean information
     */
    private String processSql(String openLiberatySql, ParameterInfoArray methodParameterArrayInfo, MethodInfo methodInfo)
            throws GenerationException {
        // One lexer serves whichever path is taken below.
        EscapeLexer escapeLexer = new EscapeLexer(openLiberatySql);

        // Non-QOC, Non-VTI can do this style of processing
        if (!classInfo_.isGenerateForQOC()) {
            // Outside query over collection, the lexer fills the parameter array itself, and any
            // exception is rethrown as a GenerationException that keeps the message and the cause.
            try {
                return escapeLexer.parseSql(methodParameterArrayInfo);
            } catch (Exception e) {
                throw new GenerationException(e.getMessage(), e, null, methodInfo);
            }
        }

        //
        // Get the list of known Type of the parameter and deal with the special
        // cases of VTI
        String ret = parseSqlForQueryOverCollection(escapeLexer, methodInfo, methodInfo.getParameterList(), classInfo_);
        // These imports are added only after parsing succeeds, so a failed parse leaves the
        // class's imports unchanged.
        classInfo_.addImportDeclaration("com.ibm.pdq.runtime.generator.QOCBaseResultSetMetaData");
        classInfo_.addImportDeclaration("com.ibm.pdq.runtime.exception.DataRuntimeException");

        return ret;
    }

    /**
     * Repeatedly copies text up to the next ':' or '?' outside quoted strings, then replaces the
     * marker and appends one SqlParameterInfo per marker; for example "SELECT * FROM T WHERE A =
     * :a" becomes "SELECT * FROM T WHERE A =  ? " with a host-variable entry named "a".
     */
    private String parseSqlForQueryOverCollection(EscapeLexer escapeLexer, MethodInfo methodInfo,
            List<TypeInfo> listOfTypeInfo, ClassInfo classInfo) throws GenerationException {
        StringBuilder newSql = new StringBuilder();

        String token = null;

        /*
         * Parameter information gathered for the SQL of this method
         */
        ParameterInfoArray sqlParameterArrayInfo = methodInfo.getParameterInfoArray();
        /*
         * This is for bean parameters
         */
        Map<Integer, BeanInformation> inputBeanInfoMap = methodInfo.getInputBeanInfo();

        //
        // construct the name of the impl class for this one
        String implClassName = classInfo.getPackageName() + "." + classInfo.getTypeName() + "Impl$";
        // The impl class name prefixes every metadata class name; package com.x and type Dao give
        // "com.x.DaoImpl$", so base type Emp yields "com.x.DaoImpl$EmpResultSetMetaData". The two
        // flags span the whole statement, not one marker.
        boolean nonPositionalParameterExists = false;
        boolean positionalParameterExists = false;
        do {
            int absoluteParameterNumber = -1;
            String positionalParmUsedToObtainValue = null;
            String propertyName = null;
            // Defaults to the number of entries already in the array, which serves as the
            // zero-based index of a plain ? marker: after two recorded entries, the next plain ?
            // gets index 2.
            int positionValue = sqlParameterArrayInfo.getSqlParameterInfo().size();
            SqlParameterInfo sqlParameterInfo = new SqlParameterInfo();
            // Returns the text before the next ':' or '?' outside quoted strings, or the whole
            // remainder when none is left.
            String str = escapeLexer.getUpToNextNotInQuotedStringOrRemainder(':', '?', false);
            if (escapeLexer.foundSearchedValue()) { // Prior chars existed. If
                                                    // none, we continue.
                if ((str != null)) // Non host variable characters seen
                {
                    newSql.append(str);
                }
                // we know the location of the ? or : and we are
                // handling the appropriate processing for the different forms
                token = escapeLexer.nextToken(); // token is either :, ?, ?nnn
                                                 // or ?nnn.propertyName
                if (token.equals(":")) {
                    // Replace the host variable with a parameter marker
                    newSql.append(" ");
                    newSql.append("?");
                    newSql.append(" ");
                    token = escapeLexer.nextToken(); // move past the :
                    // A host variable is stored with position 0 and its name as the following
                    // token, and the array is flagged as holding host variables.
                    sqlParameterInfo.setSqlParameterInfo(ParameterEntryInfoInSQL.isHostVariable__, 0, token);
                    sqlParameterArrayInfo.setHasHostVariable(true);
                } else if (token.equals("?")) // non-positional parameter marker
                {
                    // A plain ? is bound to the method parameter at the same zero-based index;
                    // more markers than parameters makes listOfTypeInfo.get throw
                    // IndexOutOfBoundsException.
                    absoluteParameterNumber = positionValue;
                    // A parameter the lexer classifies as a collection source is replaced by a
                    // TABLE(...) call instead of a ? marker.
                    if (escapeLexer.isVTIParam(listOfTypeInfo.get(positionValue))) {
                        TypeInfo type = listOfTypeInfo.get(positionValue);
                        String metadataImpl = "";
                        // Only parameterized and array types get a metadata class; any other
                        // collection source keeps an empty metadataImpl in the generated call.
                        if (type.isParameterizedType() || type.isArrayType()) {
                            checkForValidQocBaseType(absoluteParameterNumber, type, methodInfo);
                            TypeInfo base = type.getBaseType();
                            // For example base type Emp gives the key "EmpResultSetMetaData", used
                            // both for bean info and for the base-type map.
                            String metadata = base.getTypeName() + "ResultSetMetaData";
                            metadataImpl = implClassName + metadata;
                            // Bean information is looked up by the same zero-based index; without
                            // a bean map the metadata is still registered, with null bean info.
                            if (inputBeanInfoMap != null) {
                                BeanInformation bInfo = inputBeanInfoMap.get(positionValue);
                                classInfo.addQocBeanInfoMap(metadata, bInfo);
                            } else
                                classInfo.addQocBeanInfoMap(metadata, null);
                            classInfo.addToVtoMetaDataMap(metadata, base);
                        }
                        String vtiSQL = getVTIUsingGenericComponentClassNameTest(listOfTypeInfo.get(positionValue),
                                                                                 metadataImpl, methodInfo);
                        newSql.append(vtiSQL);
                    } else {
                        newSql.append(" ");
                        newSql.append("?");
                        newSql.append(" ");
                    }
                    // Recorded as non-positional even when it became a TABLE(...) call, which is
                    // what later makes a numbered marker in the same statement an error.
                    sqlParameterInfo.setSqlParameterInfo(ParameterEntryInfoInSQL.isNonPositionalParameterMarker__,
                                                         positionValue, null);
                    nonPositionalParameterExists = true;

                } else if (token.startsWith("?")) // token
                                                  // can
                                                  // be
                                                  // ?nnn
                                                  // or
                                                  // ?nnn.propertyName
                {

                    //
                    // Try to match the token with bean exclusively

                    Matcher match = escapeLexer.regExPatternBeanRef.matcher(token);
                    // First tries the ?nnn.propertyName bean form; the flag can still be cleared
                    // below if the numbered parameter turns out to be a collection source.
                    boolean boundUsingABean = false;
                    if (match.matches()) {
                        boundUsingABean = true;
                        String numberAndProperty = match.group(1);

                        // since we have ?nnn.propertyName
                        // get the index of the ".", since the ? is the first
                        // char always in the token
                        int indexOfComma = numberAndProperty.indexOf(".");
                        // A dot at index 0 of the matched group means no digits come before the
                        // property name, so the parameter number is missing.
                        if (indexOfComma == 0) {
                            throw new GenerationException("The parameter "
                                    + token
                                    + " is not valid. A numeric position is required", null, null, methodInfo);
                        }
                        // The digits before the dot are the one-based parameter number, kept as
                        // text for the conversion after this block.
                        positionalParmUsedToObtainValue = numberAndProperty.substring(0, indexOfComma);
                        //
                        // Is this positional ?nn.propertyname is used for a VTI
                        // leave it as non Bean then, since it has to deal with
                        // it by looking at the arguments of the method/
                        if (positionalParmUsedToObtainValue != null && positionalParmUsedToObtainValue.length() > 0) {
                            // For ?2.name this checks listOfTypeInfo.get(1); a collection-source
                            // parameter is handed to the non-bean branch, which then reads the
                            // name part as a VTI name or value.
                            positionValue = Integer.parseInt(positionalParmUsedToObtainValue);
                            if (escapeLexer.isVTIParam(listOfTypeInfo.get(positionValue - 1))) {
                                boundUsingABean = false;
                            }
                        }

                        if (boundUsingABean) {
                            newSql.append(" ");
                            newSql.append("?");
                            newSql.append(" ");
                            // Only a genuine bean reference gets a property name, e.g. ?1.salary
                            // gives "salary"; that is what later selects the bean-or-map entry
                            // kind.
                            propertyName = numberAndProperty.substring(indexOfComma + 1,
                                                                       numberAndProperty.length());
                        }
                    }

                    //
                    // Now try to match the token without bean or a looking for
                    // just the numeric number
                    if (boundUsingABean == false) {
                        // Handles plain ?nnn tokens and the two VTI forms; when the bean branch
                        // was abandoned, positionalParmUsedToObtainValue already holds its number.
                        String vtiParamUsedToObtainVTINameOrValue = null;

                        //
                        // Let's check it the token is a VTI first
                        match = escapeLexer.regExPatternVtiWithoutNum.matcher(token);
                        // The VTI form without a number counts as non-positional, so combining it
                        // with numbered markers is rejected below.
                        if (match.matches()) {
                            nonPositionalParameterExists = true;
                            vtiParamUsedToObtainVTINameOrValue = match.group(1);
                        } else {
                            match = escapeLexer.regExPatternVtiWithNum.matcher(token);
                            if (match.matches()) {
                                positionalParmUsedToObtainValue = match.group(1);
                                vtiParamUsedToObtainVTINameOrValue = match.group(2);
                            }
                        }

                        // Three cases set the zero-based index: a number already parsed (?3.x
                        // gives 2); a token without a dot, where "?3" gives "3" and index 2;
                        // otherwise the default count from the top of the loop.
                        if (positionalParmUsedToObtainValue != null) {
                            positionValue = Integer.valueOf(positionalParmUsedToObtainValue);
                            absoluteParameterNumber = positionValue - 1;
                        } else if (!token.contains(".")) {
                            positionalParmUsedToObtainValue = token.substring(1);
                            positionValue = Integer.valueOf(positionalParmUsedToObtainValue);
                            absoluteParameterNumber = positionValue - 1;
                        } else {
                            absoluteParameterNumber = positionValue;
                        }
                        // Same replacement as for the plain ? marker, but using the index resolved
                        // just above.
                        if (escapeLexer.isVTIParam(listOfTypeInfo.get(absoluteParameterNumber))) {
                            TypeInfo type = listOfTypeInfo.get(absoluteParameterNumber);
                            String metadataImpl = "";
                            if (type.isParameterizedType() || type.isArrayType()) {
                                checkForValidQocBaseType(absoluteParameterNumber, type, methodInfo);
                                TypeInfo base = type.getBaseType();
                                String metadata = base.getTypeName() + "ResultSetMetaData";
                                metadataImpl = implClassName + metadata;
                                if (inputBeanInfoMap != null) {
                                    BeanInformation bInfo = inputBeanInfoMap.get(absoluteParameterNumber);
                                    classInfo.addQocBeanInfoMap(metadata, bInfo);
                                } else
                                    classInfo.addQocBeanInfoMap(metadata, null);
                                classInfo.addToVtoMetaDataMap(metadata, base);
                            }
                            String vtiSQL = getVTIUsingGenericComponentClassNameTest(listOfTypeInfo.get(absoluteParameterNumber),
                                                                                     metadataImpl, methodInfo);
                            newSql.append(vtiSQL);
                        } else {
                            newSql.append(" ");
                            newSql.append("?");
                            newSql.append(" ");
                        }
                    }
                    // Any token that carried a number marks the statement as positional, and
                    // positionValue is converted from one-based to zero-based, so ?3 is stored as
                    // 2.
                    try {
                        // Positional numbers in the SQL are one based
                        if (positionalParmUsedToObtainValue != null) {
                            // Positional parameters exist
                            positionalParameterExists = true;
                            positionValue = Integer.valueOf(positionalParmUsedToObtainValue).intValue() - 1;

                        }
                        // Bean references are stored with their property name and also flag the
                        // array as holding host variables; other numbered markers are stored as
                        // positional.
                        if (propertyName != null) {
                            sqlParameterInfo.setSqlParameterInfo(ParameterEntryInfoInSQL.isBean_OR_Map__, positionValue,
                                                                 propertyName);
                            sqlParameterArrayInfo.setHasHostVariable(true);
                        } else {
                            // we have a ? with an index
                            sqlParameterInfo.setSqlParameterInfo(ParameterEntryInfoInSQL.isPositionalParameterMarker__,
                                                                 positionValue, null);
                        }
                    } catch (NumberFormatException e) {
                        // A NumberFormatException thrown by the conversion in this try block is
                        // reported as a GenerationException.
                        throw new GenerationException("The ? was follower by a non numeric value ", null, null,
                                                      methodInfo);
                    }
                } else {
                    // Reached when the token after the match is neither ':' nor begins with '?'.
                    throw new GenerationException("Parsing error -Unidentified token to replace/modify ", null, null,
                                                  methodInfo);
                }
                // The entry is appended before the mix check, so in "?1 ... ?" the error is raised
                // at the second marker.
                sqlParameterArrayInfo.setSqlParameterInfo(sqlParameterInfo);
                if (positionalParameterExists && nonPositionalParameterExists) // Check
                                                                               // to
                                                                               // see
                                                                               // if
                // both non-positional or positional parameters exist
                {
                    throw new GenerationException("We cannot have positional and non-positional parameters", null, null,
                                                  methodInfo);
                }
            } else {
                // No marker remains, so the trailing text is copied unchanged; the loop ends once
                // the lexer has no more tokens.
                if ((str != null)) // Non host variable characters seen
                {
                    newSql.append(str);
                }
            }
        } while (escapeLexer.hasMoreTokens());
        return newSql.toString();
    }

    /*
     * Escape the doublequotes(") with a BSLASH \"
     */
    private String parseForDoubleQuoteAndAddEscape(EscapeLexer escapeLexer) {
        // Places a backslash before each double quote outside single-quoted literals, e.g. SELECT
        // "COL" FROM T becomes SELECT \"COL\" FROM T while 'a"b' stays as it is.
        StringBuilder newSql = new StringBuilder();
        String keyToLook = "\"";
        char keyWChar = keyToLook.charAt(0);
        String str = null;
        do {
            str = escapeLexer.getUpToNextNotInSingleQuotedStringOrRemainder(keyWChar, false);
            if (escapeLexer.foundSearchedValue()) { // Prior chars existed. If
                                                    // none, we continue.
                if ((str != null)) // Non host variable characters seen
                {
                    newSql.append(str);
                }
                // The backslash goes in first, and then the quote token is consumed so the next
                // search starts after it.
                newSql.append('\\');
                newSql.append(escapeLexer.nextToken());
            } else {
                if ((str != null)) // Non host variable characters seen
                {
                    newSql.append(str);
                }
            }
        } while (escapeLexer.hasMoreTokens());
        return newSql.toString();
    }

    /**
     * Rejects parameterized types whose base is a Map and arrays whose base is Object; the message
     * gives the one-based parameter number, so index 0 is reported as parameter 1.
     */
    private void checkForValidQocBaseType(int absoluteParameterNumber, TypeInfo param, MethodInfo methodInfo)
            throws GenerationException {
        TypeInfo base = param.getBaseType();
        if (param.isParameterizedType()) {
            if (base.getJavaType() == JavaType.MAP) {
                throw new GenerationException("Unsupported underlying Query Over Collection type: "
                        + base.getTypeName() + " for parameter " + (absoluteParameterNumber + 1) + ", type: "
                        + param.getTypeName(), null, null, methodInfo);
            }
        }

        if (param.isArrayType()) {
            if (base.getJavaType() == JavaType.OBJECT) {
                throw new GenerationException("Unsupported Query Over Collection array type: " + base.getTypeName()
                        + " for parameter " + (absoluteParameterNumber + 1) + ", type: " + param.getTypeName(), null,
                                              null, methodInfo);
            }
        }
    }

    /**
     * Builds the table-function text for a collection-source parameter; for List<Emp> with Emp in
     * com.x and class com.x.Dao it returns TABLE(L(?,'com.x.DaoImpl$EmpResultSetMetaData',
     * 'com.x.Emp')).
     */
    private String getVTIUsingGenericComponentClassNameTest(TypeInfo param, String metadataImpl, MethodInfo methodInfo) {
        String vtiSQL = null;

        // Arrays take their element type from the first parameterized type entry, just as
        // collections do.
        if (param.isArrayType()) {
            // A'COMPONENT_NAME'
            vtiSQL = "TABLE(A(?,'" + metadataImpl + "', '";
            List<TypeInfo> list = param.getParameterizedType();
            TypeInfo base = list.get(0);
            if (base.isPrimitiveOrWrapper()) {
                // Primitive or wrapper elements get a function with no metadata argument, named
                // from the upper-cased type name, so int gives TABLE(PINT(?)) and Integer gives
                // TABLE(PINTEGER(?)).
                vtiSQL = "TABLE(P" + (base.getTypeName().toUpperCase()) + "(?))";
                return vtiSQL;
            }

            return vtiSQL + base.getPackageName() + "." + base.getTypeName() + "'))";
        }

        //
        // The non-primitives imply that we have Collection, Map or Bean
        if (param.getJavaType() == JavaType.LIST) {
            // Lists map to L, iterators to IR and iterables to IE; each keeps the same argument
            // layout as the array form.
            vtiSQL = "TABLE(L(?,'" + metadataImpl + "', '";
        }
        if (param.getJavaType() == JavaType.ITERATOR) {
            vtiSQL = "TABLE(IR(?,'" + metadataImpl + "', '";
        }
        if (param.getJavaType() == JavaType.ITERABLE) {
            vtiSQL = "TABLE(IE(?,'" + metadataImpl + "', '";
        }

        // Any Java type other than LIST, ITERATOR or ITERABLE leaves vtiSQL null and is rejected
        // here, before the parameterized type list is read.
        if (vtiSQL == null)
            throw new GenerationException("Unsupported collection type: " + param.getTypeName(), null, null,
                                          methodInfo);
        // embedded list is of one type only so using list.get(0) is ok
        List<TypeInfo> list = param.getParameterizedType();
        TypeInfo base = list.get(0);
        return vtiSQL + base.getPackageName() + "." + base.getTypeName() + "'))";
    }
}
