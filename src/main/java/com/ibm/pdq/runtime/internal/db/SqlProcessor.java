/*
 * Rewrites an SQL string for execution by scanning it with an EscapeLexer for ':' and '?' outside
 * quoted text. Each marker is replaced by a plain parameter marker or a table function call, and
 * one SqlParameterInfo is appended to the caller's ParameterInfoArray per marker, in the order the
 * markers appear. The recorded kind and zero-based index tell later binding which argument, bean
 * property or host variable feeds each marker. When a marker names a component class and its
 * argument is an array, Iterator or Iterable, isVTIParam detects that and
 * getVTIUsingGenericComponentClassName builds the call text, resolving the class through
 * getClassForName. Mixing numbered and unnumbered markers in one statement is rejected.
 */
package com.ibm.pdq.runtime.internal.db;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.metadata.ParameterInfoArray;
import com.ibm.pdq.runtime.internal.metadata.SqlParameterInfo;
import com.ibm.pdq.runtime.internal.parser.EscapeLexer;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

/****************************************************************************
 * Helper class to process SQL
 ****************************************************************************/

public class SqlProcessor {
    /***********************************************************************
     * Parses SQL and replaces host variables and parameter markers with SQL ?.
     * Additionally, sets the ParameterInfoArray appropriately to indicate which locations
     * in the sql are host variables, bean/map references, positional or non-positional parameters.
     * Parameters that are collections or arrays and are referenced with a component class name
     * are replaced by a built-in VTI table function call.
     *   Example:
     *   :hostVar => ?
     *
     *
     * @param originalSqlString is the original sql that may need to be processed
     * @param sqlParameterArrayInfo receives the information about each parameter found in the sql
     * @param params the parameter values
     * @return new sql string with the parameters replaced
     **********************************************************************/
    public String parseSqlForQueryOverCollection(String originalSqlString,
            ParameterInfoArray sqlParameterArrayInfo,
            Object... params) throws DataRuntimeException {

        // The lexer is the only cursor over the text. Each pass of the loop consumes the text up
        // to the next marker plus the marker tokens, and the do-while runs at least once, so even
        // an empty statement gets one pass.
        EscapeLexer sqlLexer = new EscapeLexer(originalSqlString);
        StringBuilder tempStringBuilder = new StringBuilder();
        String thisToken=null;
        String postfix=null;
        String beanProperty=null;
        int positionIndex=0;
        int largestIndex=0;
        // Both flags are set once and never reset between passes, so they describe the whole
        // statement; that is what lets the check after each entry detect a mix.
        boolean nonPositional = false;
        boolean positional = false;
        // begin parsing of originalSqlString replacing parameters with sql ? string
        do {

            postfix=null;
            positionIndex=0;
            // The number of entries already recorded is the zero-based index an unnumbered marker
            // takes: the third plain ? sees two earlier entries and gets index 2.
            largestIndex=sqlParameterArrayInfo.getSqlParameterInfo().size();
            SqlParameterInfo singleSqlParameterInfo = new SqlParameterInfo();
            String tokenString = sqlLexer.getUpToNextNotInQuotedStringOrRemainder(':', '?', false);
            if (sqlLexer.foundSearchedValue()) {

                // there exists either a host var, non positional parameter,
                // or positional parameter
                if (tokenString!=null) tempStringBuilder.append(tokenString);
                // After the copied prefix, the next token is the marker itself: a lone ":", a lone
                // "?", or "?" joined with the text that follows it.
                thisToken = sqlLexer.nextToken();


                // For a host variable the token after the colon is stored as the entry's name with
                // index 0, and the whole array is flagged as having host variables.
                if (thisToken.equals(":")) {
                    tempStringBuilder.append(" ? ");
                    thisToken = sqlLexer.nextToken();
                    singleSqlParameterInfo.setSqlParameterInfo(SqlParameterInfo.ParameterEntryInfoInSQL.isHostVariable__,
                                                               positionIndex,
                                                               thisToken);
                    sqlParameterArrayInfo.setHasHostVariable(true);

                } else if (thisToken.equals("?")) {
                    positionIndex = largestIndex;
                    tempStringBuilder.append(" ? ");
                    singleSqlParameterInfo.setSqlParameterInfo(SqlParameterInfo.ParameterEntryInfoInSQL.isNonPositionalParameterMarker__,
                                                               positionIndex,
                                                               null);
                    nonPositional=true;

                } else if (thisToken.startsWith("?")) {
                    beanProperty=null;
                    boolean isBean=false;
                    // For a bean reference, group 1 holds something like "1.name": the digits
                    // before the first dot are the 1-based argument number and the rest is the
                    // property. With "1.name", postfix is "1", params[0] is checked, and if it is
                    // not a container " ? " is emitted and beanProperty becomes "name".
                    Matcher m = EscapeLexer.regExPatternBeanRef.matcher(thisToken);
                    if (m.matches()) {
                        isBean=true;
                        char SEPARATOR='.';
                        String tempString = m.group(1);
                        int indx = tempString.indexOf(SEPARATOR);
                        // A dot in first place means no argument number was given.
                        if (indx == 0)
                          throw new DataRuntimeException(
                              "The parameter " + thisToken + " is not valid. " +
                              "A numeric position is required");
                        postfix = tempString.substring(0,indx);
                        if (postfix!=null && postfix.length()>0) {
                            positionIndex = Integer.parseInt(postfix);
                            positional=true;
                            // postfix is 1-based, so the argument checked sits at positionIndex-1.
                            // A container argument cancels the bean reading, and the token goes on
                            // to the table-function matching below.
                            if(isVTIParam(positionIndex-1,params)) {
                                isBean = false;
                            }
                        }
                        if(isBean) {
                            tempStringBuilder.append(" ? ");
                            beanProperty = tempString.substring(indx+1,tempString.length());
                        }
                    }

                    // Three token shapes are tried in order: a class name without a number, which
                    // takes the next unnumbered index; a number with a class name; or a bare
                    // number after the ?, where "?3" gives postfix "3" and index 2.
                    if (!isBean) {
                        String className = null;
                        m = EscapeLexer.regExPatternVtiWithoutNum.matcher(thisToken);
                        if (m.matches()) {
                            nonPositional=true;
                            className = m.group(1);

                        } else {
                            m = EscapeLexer.regExPatternVtiWithNum.matcher(thisToken);
                            if (m.matches()) {
                                className = m.group(2);
                                positional=true;
                                postfix=m.group(1);

                            } else {
                                postfix=thisToken.substring(1); 
                            }
                        }
                        if (postfix!=null) {
                            positional=true;
                            positionIndex = Integer.valueOf(postfix);
                            positionIndex--;
                        } else {
                            positionIndex = largestIndex;
                        }
                        // A table function replaces the marker only when a class was named and the
                        // argument is a container; otherwise a plain marker is emitted. For
                        // example, class "int" with params[1] an int[] emits "TABLE(PINT(?))".
                        if (className!=null && isVTIParam(positionIndex, params)) {
                            String vtiSyntax = getVTIUsingGenericComponentClassName(params[positionIndex].getClass(), getClassForName(className));                                                          
                            tempStringBuilder.append(vtiSyntax);
                        } else {
                            tempStringBuilder.append(" ? ");
                        }
                    }                    
                    // postfix is parsed again here so that a non-numeric value maps to a
                    // DataRuntimeException, and the index is made zero-based. For unnumbered
                    // forms, positionIndex keeps the value chosen above.
                    try {
                        if (postfix!=null) {
                            positionIndex = Integer.valueOf(postfix);
                            positionIndex--;
                        }
                    	// A bean property makes the entry a bean/map reference and marks host
                    	// variables as present. Every other ? form, including those turned into
                    	// table functions, is recorded as a positional marker.
                    	if (beanProperty!=null) {
                            singleSqlParameterInfo.setSqlParameterInfo(SqlParameterInfo.ParameterEntryInfoInSQL.isBean_OR_Map__,
                                                                       positionIndex,
                                                                       beanProperty);
                            sqlParameterArrayInfo.setHasHostVariable(true);
                    	} else {
                            singleSqlParameterInfo.setSqlParameterInfo(SqlParameterInfo.ParameterEntryInfoInSQL.isPositionalParameterMarker__,
                                                                       positionIndex,
                                                                       null);
                        }
                    } catch (NumberFormatException numberFormatException) {
                        throw new DataRuntimeException("The ? was followed by a non numeric value ");
                    }

                } else {
                    // If this exception occurs there may be an error in the lexer
                    throw new DataRuntimeException("Parsing error -" + "Unidentified token to replace/modify ");
                }
                // The entry is appended before the mixing check, so when that error is thrown the
                // array already holds the offending entry.
                sqlParameterArrayInfo.setSqlParameterInfo(singleSqlParameterInfo);

                if (positional&&nonPositional) {
                    throw new DataRuntimeException(
                        "We cannot have positional and non-positional parameters");
                }

            } else {
                // else there did not exist any host vars, non positional parameter, or
                // positional parameters to the right
                // of tokenString
                if (tokenString!=null) tempStringBuilder.append(tokenString);
            }
        } while (sqlLexer.hasMoreTokens());

        // should have rebuilt the complete sql
        return tempStringBuilder.toString();

    }
    
    /**
     * Returns true only for a non-null argument that is an Iterable, an Iterator or an array of
     * any element type; maps and strings do not count. positionIndex is zero-based, and an index
     * outside params throws ArrayIndexOutOfBoundsException.
     */
    public boolean isVTIParam(int positionIndex, Object[] params) {
        boolean isVTI=false;
        if (params[positionIndex]!=null) {
            if ( (params[positionIndex] instanceof Iterable) ||
                 (params[positionIndex] instanceof Iterator) ||
                 (params[positionIndex].getClass().isArray())) isVTI=true;
        }

        return isVTI;
    }
    /**
     * Primitive names are matched first because Class.forName does not resolve them. Any other
     * name must be a fully qualified class reachable from this class loader, and a missing class
     * is wrapped in DataRuntimeException.
     */
    private Class getClassForName(String className) {
        try {
            if(className.equals("int")){
                return int.class;
            }else if(className.equals("boolean")){
                return boolean.class;
            }else if(className.equals("byte")){
                return byte.class;
            }else if(className.equals("short")){
                return short.class;
            }else if(className.equals("long")){
                return long.class;
            }else if(className.equals("float")){
                return float.class;
            }else if(className.equals("double")){
                return double.class;
            }else{
                  Class clazz =  Class.forName(className);
                  return clazz;                        
            }
        } catch (ClassNotFoundException ex) {
            throw new DataRuntimeException(ex);
        }
    }

    

    /**
     * <p>Generates the built-in VTI table function call for a collection or array parameter.
     * Arrays of primitives use a type specific function; other containers pass the
     * component type name to the function.</p>
     * @return String - VTI table function call
     */
    private String getVTIUsingGenericComponentClassName(Class containerType, Class componentType){
        String vti = null;
        // Arrays are tested first. A primitive component picks a per-type function named after the
        // uppercased type name, so int gives "TABLE(PINT(?))", while an object component gives,
        // for example, "TABLE(A(?,'java.lang.String'))".
        if (containerType.isArray()){
            vti = "TABLE(A(?,'";
            Class clazz = componentType;
            if(clazz.isPrimitive()){
                return "TABLE(P" + clazz.getName().toUpperCase() + "(?))";
            }
            return vti+componentType.getName()+"'))";
        } 
        // List is tested before Iterator and Iterable because every List is also Iterable;
        // reordering these tests would send lists to the IE function. An ArrayList with component
        // String yields "TABLE(L(?,'java.lang.String'))".
        if(List.class.isAssignableFrom(containerType)){
            vti = "TABLE(L(?,'";
        } else if(Iterator.class.isAssignableFrom(containerType)){
            vti = "TABLE(IR(?,'";
        } else if(Iterable.class.isAssignableFrom(containerType)){
            vti = "TABLE(IE(?,'";
        }
        if (vti == null)
            throw new RuntimeException("Unsupported collection type: "+containerType);
        return vti+componentType.getName()+"'))";
    }

}
