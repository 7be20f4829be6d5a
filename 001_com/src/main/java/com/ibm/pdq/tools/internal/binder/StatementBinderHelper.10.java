package com.ibm.pdq.tools.internal.binder;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.parser.EscapeLexer;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.DOMUtil;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StatementBinderHelper
{
    private String sqlGroupedByString_ = null;

    private String sqlGroupedByJavaPackage_ = null;

    private LinkedHashMap<String, Integer> orderedInputOfJavaPackageForSQLMatch_ = null;

    private HashMap<Integer, String> xmlTagsForSqlGroupedByJavaPackage_ = null;

    private HashMap<Integer, String> xmlTagsForSqlGroupedByString_ = null;

    /**
     * Parses the -groupSQLByStrings value into a map from each upper-cased search string to the index of its
     * parenthesized group.
     */
    private LinkedHashMap<String, Integer> returnOrderedMapFromInputOfGroupSQLByStringsOption(PrintWriter printWriter) throws SQLException
    {

        String defaultDelimitersSet__ = "()|";
        EscapeLexer lexerForInput = new EscapeLexer(sqlGroupedByString_, defaultDelimitersSet__);
        String token = null;
        int index = -1;
        LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
        List<String> array = new ArrayList<String>();
        int openParenCount = 0;
        int closeParentCount = 0;
        String previousToken = null;
        while (lexerForInput.hasMoreTokens())
        {
            token = lexerForInput.nextToken();
            if (token.equals("("))
            {
                // A "(" may only open the input or follow another bracket, so "a(b)" is rejected
                // while ")(" and "((" are accepted.
                if ((previousToken != null) && ((!previousToken.equals(")") && (!previousToken.equals("("))))) { throw ExceptionFactory
                    .createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_INPUT_STRING_IN_GROUPBYSQL", this), null, 10856); }
                    
                // The group index counts opening brackets, so "(a|b)(c)" gives a and b index 0 and
                // c index 1; nested "((" opens a new group, so the inner strings get the higher
                // index.
                index ++;
                openParenCount ++;
            }
            else if (token.equals("|"))
            {
                // "|" separates two strings inside a group, so it may not start the input or
                // follow a bracket.
                if ((previousToken == null) || (previousToken.equals("(")) || (previousToken.equals(")"))) { throw ExceptionFactory
                    .createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_INPUT_STRING_IN_GROUPBYSQL", this), null, 10857); }
            }
            else if (token.equals(")"))
            {
                // An empty group "()" and a trailing "|" inside a group are rejected.
                if ((previousToken == null) || (previousToken.equals("(")) || (previousToken.equals("|"))) { throw ExceptionFactory
                    .createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_INPUT_STRING_IN_GROUPBYSQL", this), null, 10858); }
                    
                closeParentCount ++;
            }
            else
            {

                // previousToken is dereferenced without a null check, so input that starts with a
                // string rather than "(" fails here rather than with the message.
                if ((previousToken.equals(")"))) { throw ExceptionFactory
                    .createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_INPUT_STRING_IN_GROUPBYSQL", this), null, 10859); }
                   

                // Strings with double quotes are upper-cased only outside the quoted parts, so
                // quoted text keeps its case for matching; other strings are upper-cased
                // completely.
                if (token.contains("\""))
                {
                    EscapeLexer tokenLexer = new EscapeLexer(token);

                    String tokenInUpperCase = tokenLexer.upperCaseSQLNotInQuotedString();
                    // The first occurrence of a string wins its group index; later duplicates only
                    // produce a warning.
                    if (map.get(tokenInUpperCase.trim()) == null)
                    {
                        map.put(tokenInUpperCase.trim(), index);
                        array.add(tokenInUpperCase.trim());
                    }
                    else
                    {
                        printWriter.println(Messages.getText("MSG_DUPLICATE_STRING_IN_GROUPBYSQL",  token));
                        WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_DUPLICATE_STRING_IN_GROUPBYSQL",  tokenInUpperCase), 10860, getClass(),
                            "returnOrderedMapFromInputOfGroupSQLByStringsOption");
                    }

                }

                else
                {

                    if (map.get(token.trim().toUpperCase()) == null)
                    {

                        map.put(token.trim().toUpperCase(), index);
                        array.add(token.trim().toUpperCase());

                    }
                    else
                    {
                        printWriter.println(Messages.getText("MSG_DUPLICATE_STRING_IN_GROUPBYSQL", token));
                        WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_DUPLICATE_STRING_IN_GROUPBYSQL", token), 10861, getClass(),
                            "returnOrderedMapFromInputOfGroupSQLByStringsOption");
                    }
                }

            }

            // Update previousToken

            previousToken = token;

        }
        // Throw an exception if ( and ) dont match

        if (openParenCount != closeParentCount) { throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_INPUT_STRING_IN_GROUPBYSQL",
            this), null, 10862); }

        // Map each group index to its XML tag, joining the strings of one group with '|'
        xmlTagsForSqlGroupedByString_ = buildMapOfXmlTag(array, map);

        // Warn when a later string contains an earlier one, since a statement could then
        // match more than one statement set
        for (int i = 0; i < array.size(); i++)
        {
            String currentStringToken = array.get(i);
            for (int checkValue = i + 1; checkValue < array.size(); checkValue++)
            {
                if (array.get(checkValue).contains(currentStringToken))
                {
                    printWriter.println(Messages.getText("MSG_MATCHES_PREVIOUS_STRING_IN_GROUPBYSQL", currentStringToken, array.get(checkValue)));
                    WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_MATCHES_PREVIOUS_STRING_IN_GROUPBYSQL", currentStringToken, array
                        .get(checkValue)), 10863, getClass(), "returnOrderedMapFromInputOfGroupSQLByStringsOption");
                }
            }

        }

        return map;
    }

    /**
     * When you have an i/p list which came in like (aa bb cc dd) (ee) (ff) and so on, generate a hashmap for the same.
     * stringValueInIO__.put(0, aa|bb|cc|dd)
     * stringValueInIO__.put(1, ee)
     * stringValueInIO__.put(2, ff)
     * 
     * @param listOfSearchStrings__ List of search strings seperated out into different seperate entries
     * @param freqList__ Map of each search string to the index of its group
     * @return hashMap containing the xml tag value for each group index
     */
    private HashMap<Integer, String> buildMapOfXmlTag(List<String> listOfSearchStrings__, LinkedHashMap<String, Integer> freqList__)
    {
        HashMap<Integer, String> stringValueInIO__ = new HashMap<Integer, String>();
        String xmlTag = "";
        int currentPackageIndex = 0;
        int lastPackageIndex = -1;
        String currentStringToken = null;
        for (int i = 0; i < listOfSearchStrings__.size(); i++)
        {
            currentStringToken = listOfSearchStrings__.get(i);
            // Strings appear in the list in group order, so equal indices are always adjacent and
            // one pass can join each group.
            currentPackageIndex = freqList__.get(currentStringToken);
            if (lastPackageIndex == -1)
            {
                xmlTag = currentStringToken;
            }
            else

            if (currentPackageIndex == lastPackageIndex)
            {
                // Strings of the same group are joined with "|"; for example group 0 holding AA
                // and BB yields the tag "AA|BB".
                xmlTag = xmlTag + "|" + currentStringToken;
            }

            else
            {
                stringValueInIO__.put(lastPackageIndex, xmlTag);
                xmlTag = currentStringToken;
            }

            lastPackageIndex = currentPackageIndex;
            // The current tag is stored on every step, so the last group is in the map without a
            // separate put after the loop.
            stringValueInIO__.put(lastPackageIndex, xmlTag);

        }
        return stringValueInIO__;
    }
    /**
     * 
     * @param xmlFileHelper__ Helper for the XML file
     * @param currentStatementSet__ The current statement set node being operated upon
     * @return A list containing the statement sets the statements were grouped into, based on java packages
     * @throws SQLException
     */
    public List<Element> groupSQLsMatchedByJavaPackageIntoStatementsSets(XmlFileHelper xmlFileHelper__, Element currentStatementSet__) throws SQLException
    {

        // Statement sets created while grouping
        List<Element> groupByJavaPackageForAStatementSetList = new ArrayList<Element>();

        String isDDLPkg = "false";
        // Maps each group index to its statement set, in insertion order
        LinkedHashMap<Integer, Element> mapOfJavaPackageAndAssociatedTargetStatementSet = new LinkedHashMap<Integer, Element>();
        Node statements = DOMUtil.getFirstChildByName(currentStatementSet__, "statements");
        ArrayList<Element> currStmtList = DOMUtil.getNodesByName(statements, "statement");
              
        // The first "package" element under the statement set is used; a statement set without one
        // fails on the cast result.
        Element pkgElem = (Element) (currentStatementSet__.getElementsByTagName("package").item(0));
        String srAttr = null;
        String groupSQLByString = null;
        if (pkgElem.hasAttribute("SQLGroupedBySpecialRegisters"))
            srAttr = pkgElem.getAttribute("SQLGroupedBySpecialRegisters");
        if (pkgElem.hasAttribute("SQLGroupedByStrings"))
            groupSQLByString = pkgElem.getAttribute("SQLGroupedByStrings");

        if (pkgElem.hasAttribute("isDDLPackage"))
            isDDLPkg = pkgElem.getAttribute("isDDLPackage");
       
        Element useStatementTagToGetSQL = null;
        String modifiedPackageValue = null;
        Element targetStmtSet = null;

        int stmtLen = currStmtList.size();
        // orderedInputOfJavaPackageForSQLMatch_ must already be filled by the Java package parser
        // before this method is called.
        int tokenListSize = orderedInputOfJavaPackageForSQLMatch_.size();
        // Stop searching once a matching package is found
        boolean isPackageFound = false;
        NodeList traceEntryList = null;
        String token = null;
        for (int i = 0; i < stmtLen; i++)
        {
            useStatementTagToGetSQL = currStmtList.get(i);
           
           Element sqlDefnTrace = (Element) (useStatementTagToGetSQL.getElementsByTagName("sqlDefinitionStackTraces")
                .item(0));

            if (sqlDefnTrace != null)
            {
                // Check the containing package of each trace entry against the requested packages
                // until one matches
                traceEntryList = sqlDefnTrace.getElementsByTagName("traceEntry");
                int k = 0;

                // Trace entries are scanned in document order and the first entry whose containing
                // package matches any input token decides the group.
                while (k < traceEntryList.getLength() && !isPackageFound)
                {
                    Element traceEntryValue = (Element) (traceEntryList.item(k++));

                    if (traceEntryValue != null)
                    {
              
                        String packageValue = traceEntryValue.getAttribute("containingPkg");
                        modifiedPackageValue = packageValue.trim();

                        Iterator<String> inputTokens = orderedInputOfJavaPackageForSQLMatch_.keySet().iterator();
                        // Tokens are tried in input order, and token keeps the matching value
                        // after the loop, which the group lookup below depends on.
                        for (int index = 0; index < tokenListSize && !isPackageFound; index++)
                        {
                            token = inputTokens.next();

                            // A trailing "*" makes the token a prefix match; without it the
                            // containing package must be equal.
                            if (token.endsWith("*") && token.length() > 1)
                            {
                                String newToken = token.substring(0, token.length() - 1);

                                if (modifiedPackageValue.startsWith(newToken))
                                {
                                    isPackageFound = true;
                                }

                            }
                            else

                            if (modifiedPackageValue.equals(token))
                            {
                                isPackageFound = true;
                            }
                        }
                    }

                }

                if (isPackageFound)
                {
                    // Statements whose package maps to the same group index share one statement
                    // set even when they matched different tokens of that group.
                    if ((mapOfJavaPackageAndAssociatedTargetStatementSet.size() > 0
                        && (targetStmtSet = mapOfJavaPackageAndAssociatedTargetStatementSet.get(orderedInputOfJavaPackageForSQLMatch_.get(token))) != null))
                    {
                        moveStatement(xmlFileHelper__, targetStmtSet, useStatementTagToGetSQL);
                    }
                    else
                    // First statement of this package group: create its statement set
                    {
                        if (isDDLPkg.equals("true"))
                        {
                            // The new set takes its tag from the group, so every package string of
                            // the group appears in its tag.
                            targetStmtSet = initDDLStmtSet(xmlFileHelper__, srAttr, groupSQLByString, xmlTagsForSqlGroupedByJavaPackage_
                                .get(orderedInputOfJavaPackageForSQLMatch_.get(token)));
                        }
                        else
                        {

                            targetStmtSet = initBindableStmtSet(xmlFileHelper__, srAttr,groupSQLByString, xmlTagsForSqlGroupedByJavaPackage_
                                .get(orderedInputOfJavaPackageForSQLMatch_.get(token)));

                        }
                        moveStatement(xmlFileHelper__, targetStmtSet, useStatementTagToGetSQL);
   
                        groupByJavaPackageForAStatementSetList.add(targetStmtSet);
                        mapOfJavaPackageAndAssociatedTargetStatementSet.put(orderedInputOfJavaPackageForSQLMatch_.get(token), targetStmtSet);
                    }

                }
                else
                {
                    // Statements with no match, and statements with no stack trace below, all go
                    // into one shared no-match set.
                    printNoMatchFound(mapOfJavaPackageAndAssociatedTargetStatementSet, xmlFileHelper__, targetStmtSet, useStatementTagToGetSQL,srAttr,groupSQLByString,isDDLPkg,groupByJavaPackageForAStatementSetList);
                    
                }
            }
            else
            {
                printNoMatchFound(mapOfJavaPackageAndAssociatedTargetStatementSet, xmlFileHelper__, targetStmtSet, useStatementTagToGetSQL,srAttr,groupSQLByString,isDDLPkg,groupByJavaPackageForAStatementSetList);
                    
            }
            // Reset for the next statement
            isPackageFound = false;

        }

        return groupByJavaPackageForAStatementSetList;

    }
    
/**
 * Moves a statement that matches none of the -groupSQLByJavaPackages values into the no-match statement set,
 * creating that set the first time it is needed.
 * @param mapOfJavaPackageAndAssociatedTargetStatementSet
 * @param xmlFileHelper__
 * @param targetStmtSet
 * @param useStatementTagToGetSQL
 * @param srAttr
 * @param groupSQLByString
 * @param isDDLPkg
 * @param groupByJavaPackageForAStatementSetList
 */  
    public void printNoMatchFound(LinkedHashMap<Integer, Element> mapOfJavaPackageAndAssociatedTargetStatementSet, XmlFileHelper xmlFileHelper__, Element targetStmtSet, 
        Element useStatementTagToGetSQL, String srAttr,String groupSQLByString,String isDDLPkg, List<Element> groupByJavaPackageForAStatementSetList)
    {
        // The key -999 is never a group index, since indices start at 0, so it can hold the
        // no-match set in the same map.
        if (mapOfJavaPackageAndAssociatedTargetStatementSet.size() > 0
            && (targetStmtSet = mapOfJavaPackageAndAssociatedTargetStatementSet.get(-999)) != null)
            moveStatement(xmlFileHelper__, targetStmtSet, useStatementTagToGetSQL);
        else
        {

            if (isDDLPkg.equals("true"))
            {
                targetStmtSet = initDDLStmtSet(xmlFileHelper__, srAttr, groupSQLByString, "*NO_MATCH_FOUND*");
            }
            else
            {
                targetStmtSet = initBindableStmtSet(xmlFileHelper__, srAttr, groupSQLByString, "*NO_MATCH_FOUND*");
            }

            moveStatement(xmlFileHelper__, targetStmtSet, useStatementTagToGetSQL);
            groupByJavaPackageForAStatementSetList.add(targetStmtSet);
            // The set is recorded so that later unmatched statements are moved into it instead of
            // creating another set.
            mapOfJavaPackageAndAssociatedTargetStatementSet.put(-999, targetStmtSet);
        }
    }

    
    private LinkedHashMap<String, Integer> returnOrderedMapFromInputOfGroupSQLByJavaPackageOption(PrintWriter printWriter) throws SQLException
    {
        String defaultDelimitersSet__ = "()|";
        EscapeLexer lexerForInput = new EscapeLexer(sqlGroupedByJavaPackage_, defaultDelimitersSet__);
        String token = null;
        int index = -1;
        LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
        List<String> array = new ArrayList<String>();
        int openParenCount = 0;
        int closeParentCount = 0;
        String previousToken = null;
        while (lexerForInput.hasMoreTokens())
        {
            // Tokens are trimmed here, so "|", "(" and ")" compare exactly even with surrounding
            // blanks, and a package entry never keeps leading or trailing spaces.
            token = lexerForInput.nextToken().trim();
            // A package entry may not begin or end with a dot and may not start with "*"; a lone
            // "*" is therefore rejected here before the wildcard rule below.
            if ((token.endsWith(".") || token.startsWith(".") || (token.startsWith("*")))) { throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages
                .getText("ERR_INVALID_GROUPBYJAVAPACKAGE_STRING", "-groupSQLByJavaPackages", sqlGroupedByJavaPackage_, this), null, 10896); }
                
            // A trailing "*" must follow a dot, so "com.acme.*" is accepted while "com.acme*" is
            // rejected.
            if ((token.endsWith("*") && token.length() > 1 && token.charAt(token.length() - 2) != '.')) { throw ExceptionFactory
                .createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_GROUPBYJAVAPACKAGE_STRING", "-groupSQLByJavaPackages",
                    sqlGroupedByJavaPackage_, this), null, 10897); }
                    

            if (token.equals("("))
            {
                if ((previousToken != null) && ((!previousToken.equals(")") && (!previousToken.equals("("))))) { throw ExceptionFactory
                    .createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_GROUPBYJAVAPACKAGE_STRING", "-groupSQLByJavaPackages",
                        sqlGroupedByJavaPackage_, this), null, 10898); }
                
                index ++;
                openParenCount ++;
            }
            else if (token.equals("|"))
            {
                if ((previousToken == null) || (previousToken.equals("(")) || (previousToken.equals(")"))) { throw ExceptionFactory
                    .createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_GROUPBYJAVAPACKAGE_STRING", "-groupSQLByJavaPackages",
                        sqlGroupedByJavaPackage_, this), null, 10899); }
            }
            else if (token.equals(")"))
            {
                if ((previousToken == null) || (previousToken.equals("(")) || (previousToken.equals("|"))) { throw ExceptionFactory
                    .createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_GROUPBYJAVAPACKAGE_STRING", "-groupSQLByJavaPackages",
                        sqlGroupedByJavaPackage_, this), null, 10900); }
                
                closeParentCount ++;
            }
            else if (previousToken != null)
            {
                if ((previousToken.equals(")"))) { throw ExceptionFactory
                    .createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_GROUPBYJAVAPACKAGE_STRING", "-groupSQLByJavaPackages",
                        sqlGroupedByJavaPackage_, this), null, 10901); }
                
                boolean flag = false;
                String token1 = null;
                String token2 = null;
                // Each new entry is checked against every entry kept so far; when several match,
                // the last matching entry decides which warning is printed.
                for (int i = 0; i < array.size(); i++)
                {
                    String currentStringToken = array.get(i);
                    if (currentStringToken != null)
                    {
                        if (currentStringToken.equals(token))
                        {
                            flag = true;
                            token1 = token;
                            token2 = currentStringToken;

                        }
                        else if (currentStringToken.endsWith("*") && currentStringToken.length() > 2)
                        {
                            if (token.startsWith(currentStringToken.substring(0, currentStringToken.length() - 1)))
                            {
                                flag = true;
                                token1 = token;
                                token2 = currentStringToken;
                            }
                        }

                    }
                }

                // An entry is kept only when it is neither an exact duplicate nor covered by an
                // earlier wildcard, so each package maps to the first group that claimed it.
                if (map.get(token) == null && !flag)
                {
                    map.put(token, index);
                    array.add(token);
                }
                else
                {

                    // Matches an earlier package: warn about an exact duplicate or a wildcard match

                    if (token1.equals(token2))
                    {
                        printWriter.println(Messages.getText("MSG_DUPLICATE_STRING_IN_GROUPBYJAVAPACKAGE", "-groupSQLByJavaPackages "
                            + sqlGroupedByJavaPackage_, token2, token1));
                        WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_DUPLICATE_STRING_IN_GROUPBYJAVAPACKAGE",
                            "-groupSQLByJavaPackages " + sqlGroupedByJavaPackage_, token2, token1), 10902, getClass(), "returnOrderedMapFromInputOfGroupSQLByStringsOption");

                    }
                    else
                    {
                        printWriter.println(Messages.getText("MSG_MATCHES_PREVIOUS_STRING_IN_GROUPBYJAVAPACKAGE", "-groupSQLByJavaPackages "
                            + sqlGroupedByJavaPackage_, token2, token1));
                        WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_MATCHES_PREVIOUS_STRING_IN_GROUPBYJAVAPACKAGE",
                            "-groupSQLByJavaPackages " + sqlGroupedByJavaPackage_ + " ", token2, token1), 10903, getClass(), "returnOrderedMapFromInputOfGroupSQLByStringsOption");

                    }
                }

            }

            // Update previousToken

            previousToken = token;
        }

        // Throw an exception if ( and ) dont match

        if (openParenCount != closeParentCount) { throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
            "ERR_INVALID_GROUPBYJAVAPACKAGE_STRING", "-groupSQLByJavaPackages", sqlGroupedByJavaPackage_, this), null, 10904); }
            
        // Map each package group index to its XML tag
        xmlTagsForSqlGroupedByJavaPackage_ = buildMapOfXmlTag(array, map);

        return map;

    }

    /**
     * Pairs a statement key with the statement set node it belongs to.
     */
    class StmtCursorInfo
    {
        String stmtKey_;
        Node stmtSet_;

        private StmtCursorInfo(String key, Node sSet)
        {
            this.stmtKey_ = key;
            this.stmtSet_ = sSet;
        }

        private Node getStmtSet()
        {
            return stmtSet_;
        }

    }

}
