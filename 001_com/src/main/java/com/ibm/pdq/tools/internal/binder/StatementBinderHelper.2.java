package com.ibm.pdq.tools.internal.binder;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.parser.EscapeLexer;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.DOMUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StatementBinderHelper {

    private ArrayList<String> ddlList_ = new ArrayList<String>(); 
    private int totalSETStmtCount_ = 0;
    private int totalSETUsedAfterConnectionInitAttributeCount_=0;
    private String rootPkgName_ = null;
    private String currentPkgSuffix_ = ( "A");
    private int currentPkgSuffixLength_ = 1;
    
    public static boolean isStmtWithRefQueryAttr(Node node)
    {
        // The first statementAttributes element is assumed to exist. If it is missing, the cast or
        // the attribute lookup fails.
        Node stmtAttr = ((Element) node).getElementsByTagName("statementAttributes").item(0);
        String refQuery = ((Element) stmtAttr).getAttribute("referencedQuery");
        // getAttribute returns an empty string for an absent attribute, so an absent
        // referencedQuery and an empty one both count as having no reference.
        return !"".equals(refQuery);
    }
    
    private void setPackageLevelIsBindable(Element targetStatementSet, String isBind)
    {
        Element packageElem = DOMUtil.getFirstChildByName(targetStatementSet, "package");
        packageElem.setAttribute("isBindable", isBind);

    }
        
    public static boolean checkForReferencedQueryAttribute(Node node, String selRefQuery)
    {
        Element posStmtAttrElem = (Element)((Element) node).getElementsByTagName("statementAttributes").item(0);
        String posRefQuery = posStmtAttrElem.getAttribute("referencedQuery");
        if (posRefQuery.equals(selRefQuery)) return true;
        return false;
    }    
    
    private void checkAndSetIfNonBindable(Element currStmt)
    {
        // Check to see if statement is already non-bindable
        if(!isBindableStmt(currStmt))
            return;

        String sqlType = currStmt.getElementsByTagName(
            "statementType").item(0).getTextContent();
        // Only OTHERSQL and SET statements are tested against the transaction-control and SET
        // CURRENT PACKAGE patterns. Any other type besides CALL is left bindable.
        if (sqlType.equals("OTHERSQL") || sqlType.equals("SET") )
        {
            String sql = (currStmt.getElementsByTagName(
                "prepareSql").item(0)).getTextContent();
            // use the helper method to filter out the comment lines
            // final parameter set to true, which will mean dash-dash
            // comments will be removed
            sql = EscapeLexer
                .filterComments(sql, true);
            // match against the transaction control patterns
            Matcher COMMITMatcher = StaticProfileConstants.COMMITPat.matcher(sql);
            Matcher ROLLBACKMatcher = StaticProfileConstants.ROLLBACKPat.matcher(sql);
            Matcher SAVEPOINTMatcher = StaticProfileConstants.SAVEPOINTPat.matcher(sql);
            Matcher SetCurrentPackageMatcher = StaticProfileConstants.SetCurrentPackagePat.matcher(sql);
            
            // The patterns are matched against the SQL after comments are filtered out, so a
            // keyword that appears only in a comment does not make the statement non-bindable.
            if (COMMITMatcher.find() || ROLLBACKMatcher.find() || SAVEPOINTMatcher.find() || 
                SetCurrentPackageMatcher.find() )
            {
                Element stmtAttrib = (Element) currStmt.getElementsByTagName(
                    "statementAttributes").item(0);
                stmtAttrib.setAttribute("isBindable",
                                     "false");
            }
        }
        else if (sqlType.equals("CALL") )
        {
            // get parameter metadata  
            
            NodeList pMetaDataNL = currStmt.getElementsByTagName(
                "parameterMetadata");
            
            // A CALL with no parameterMetadata element stays bindable.
            if ( pMetaDataNL == null || pMetaDataNL.getLength() <= 0)
                return;

            // get list of parameters
            NodeList parameterList = ((Element)pMetaDataNL.item(0)).getElementsByTagName(
                "parameter");
            
            if (parameterList == null)
               return;
            
            int len = parameterList.getLength();
            boolean isArray = false;
            int db2RowType = 0;
            
            for (int i = 0; i < len ; i++)
            {
                isArray = Boolean.valueOf(((Element)parameterList.item(i)).getAttribute("isArray"));
                // Integer.valueOf throws NumberFormatException when db2type is missing or not a
                // number, because getAttribute returns an empty string for an absent attribute.
                db2RowType = Integer.valueOf(((Element)parameterList.item(i)).getAttribute("db2type"));
                // Ignore the significance of nullability for the check for ResultSetData 
                // DB2Type 2440 is ResultSetData
                db2RowType = db2RowType & ~1;
                // A CALL that has an array parameter, or a parameter of type 2440, is marked
                // non-bindable. The first match is enough, so the method returns at once.
                if (isArray || (db2RowType == 2440))
                {
                    Element stmtAttrib = (Element) currStmt.getElementsByTagName(
                        "statementAttributes").item(0);
                    stmtAttrib.setAttribute("isBindable",
                                         "false");
                    return;

                }
             }
            
        }
    }
    
    private String getNextPkgName()
    {
        
        // The name handed back is built from the suffix as it was before this call, so the first
        // call returns root + "A" and later calls see the advanced suffix.
        String pkgName = rootPkgName_ + currentPkgSuffix_;
        
        String s1 = "";
        // Suffixes count like letters in base 26: A..Z, then AA..AZ, BA.., ZZ, then AAA. The last
        // character is bumped first and a carry starts when it passes 'Z'.
        char c = (char)(currentPkgSuffix_.charAt(currentPkgSuffix_.length()-1) + 1);
        
        currentPkgSuffixLength_ = currentPkgSuffix_.length();
        if (c > 'Z')
        {
            // Suffix length is 1
            if (currentPkgSuffixLength_ == 1)
            {
                // A one-letter suffix past 'Z' widens to two letters, so after root + "Z" the next
                // name ends in "AA".
                currentPkgSuffix_ = "AA";
                // Increase suffix length to 2
                currentPkgSuffixLength_ ++;
                return pkgName;
            }
            
            // For suffixes of two or more letters, the last letter wraps to 'A' and the loop below
            // carries leftward into the earlier letters.
            currentPkgSuffix_ = currentPkgSuffix_.substring(0,currentPkgSuffixLength_-1);
            currentPkgSuffix_ = currentPkgSuffix_.concat("A");

            for(int k = currentPkgSuffixLength_-1; k > 0; k--) 
            {
                // The first letter to the left that is not 'Z' takes the carry, and the carry
                // stops there. For example, "AZ" becomes "BA".
                if (currentPkgSuffix_.charAt(k-1) != 'Z')
                {
                    currentPkgSuffix_ = 
                        currentPkgSuffix_.substring(0,k-1) + 
                        (char)(currentPkgSuffix_.charAt(k-1) +1) + 
                        currentPkgSuffix_.substring(k, currentPkgSuffix_.length());  
                    break;
                }
                
                // Every letter to the left is 'Z', so the suffix widens by one and resets to all
                // 'A'. For example, "ZZ" becomes "AAA".
                if (k == 1)
                {
                    currentPkgSuffixLength_ ++;
                    currentPkgSuffix_="";
                    
                    for (int count = currentPkgSuffixLength_; count > 0; count -- )
                    {
                        currentPkgSuffix_ = currentPkgSuffix_.concat("A");
                        
                    }
                    break;
                }
                
                // A 'Z' that carries becomes 'A' before the loop moves one position further left.
                currentPkgSuffix_ = currentPkgSuffix_.substring(0,k-1) + 
                    ("A") + currentPkgSuffix_.substring(k, currentPkgSuffix_.length());
                    
                    
            }
        }
        else
        {
            // => c is a letter
            if (currentPkgSuffixLength_ > 1)
            {
                // Every letter except the last stays the same. A one-letter suffix keeps s1 empty,
                // so "B" becomes "C".
                s1 = currentPkgSuffix_.substring(0,currentPkgSuffix_.length()-1);
            }
            
            currentPkgSuffix_ = s1 + (c);
        }
        
        return pkgName;
    }

    private String getDDLFileNameFromCaptureFile(CentralStoreKey capKey)
    {
        String ddlKeyString = null;
        String capKeyString = capKey.getFileName()+
            (capKey.hasExtension() ? "."+capKey.getKeyExtension() : "");

        int lastDot = capKeyString.lastIndexOf('.');
        if (lastDot == -1)
        {
            ddlKeyString = capKeyString+".ddl";
        }
        else
        {
            String suffix = capKeyString.substring(lastDot+1);
            // Capture files ending in .xml or .pdqxml, or in a bare dot, swap that extension for
            // "ddl". For example, "cap.pdqxml" becomes "cap.ddl".
            if (("").equals(suffix) || suffix.equalsIgnoreCase("xml") || suffix.equalsIgnoreCase("pdqxml"))
            {
                ddlKeyString = capKeyString.substring(0,lastDot+1) + "ddl";
            } 
            else
            {
                // Any other extension keeps the whole key text and gets ".ddl" appended.
                ddlKeyString = capKey+".ddl";
            }            
        }
        return ddlKeyString;
    }
    
   private void createDLLScriptFile(String ddlFileName) throws FileNotFoundException, IOException
   {
       BufferedWriter out = new BufferedWriter(new FileWriter(ddlFileName));
 
       for (int i=0; i< ddlList_.size(); i++)
       {
           
           out.write(ddlList_.get(i));
           // Each DDL statement is written with a closing semicolon and a CRLF line ending.
           out.write(";");
           out.write("\r\n");
           
           out.flush();
       }
       // If a write throws, the writer is never closed.
       out.close();
   }
   
   private boolean deleteDDLScriptFile (String ddlFileName)
   {
              
       // A File object to represent the filename
       File f = new File(ddlFileName);

       // Attempt to delete it
       boolean success = f.delete();
       
       // This returns false when the file does not exist or cannot be deleted.
       return success;

    }

    private CentralStoreKey renameCaptureFileWithVersionAppended(
    CentralStoreKey xmlKey, String pkgVersion) throws SQLException
    {

        // Add version to the file name
        String fileName = xmlKey.toString() + "_";
        // The two-character string made of two double quotes means an empty version. In that case
        // only the trailing underscore is added.
        if (!pkgVersion.equals("\"\""))
        {
            fileName = fileName + pkgVersion;
        }

        return new CentralStoreKey(fileName,null,false,null);        
    }
    
    /**
     * Iterates through the Statement Sets and updates the 
     * statement counts for SET statements - whether they have the connection
     * init attribute or not.
     * @param xmlFileHelper
     */
    private void updateSETStmtCounts(XmlFileHelper xmlFileHelper)
    {
        ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(xmlFileHelper.getRootElement(), "statementSet");
        int stmtSetLen = stmtSetList.size();
        for (int i = 0; i < stmtSetLen; i++)
        {
            Element currStmtSet = stmtSetList.get(i);
            Node statements = DOMUtil.getFirstChildByName(currStmtSet, "statements");
            ArrayList<Element> stmtList = DOMUtil.getNodesByName(statements, "statement");
            int stmtLen = stmtList.size();
            for (int ii = 0; ii < stmtLen; ii++)
            {
                Element stmtNode = stmtList.get(ii);
                Element stmtType = (Element) stmtNode.getElementsByTagName(
                        "statementType").item(0);
                // Both SET and SET_METHOD statements add to the total. Only those whose
                // statementType carries isSETUsedAfterConnectionInit add to the second count.
                if (stmtType.getTextContent().equals(
                        "SET") || stmtType.getTextContent().equals(
                        "SET_METHOD"))
                {
                    // These counters keep growing across calls and are never reset here.
                    totalSETStmtCount_++;
                    if(stmtType.hasAttribute("isSETUsedAfterConnectionInit")) {
                        totalSETUsedAfterConnectionInitAttributeCount_++; 
                    }
                }
            }
        }
    }
    
    /**
     * This method checks if the section numbers in the XML document are not in order or not unique.
     * It finds out the statement which has the higher section number and provides that information.
     * @param xmlFileHelper
     * @param position
     * @param greatestSectionNumberUsed An array of length one, which may or may not be null.
     *        If it is not null, its value will be overwritten with the value of the greatest section number used either
     *        explicitly or as part of reserved section.  If zero it means all statements, if any, are skipped.
     * @return true if the section numbers are not in order
     */
    private boolean checkIfSectionNumbersNotInOrder(XmlFileHelper xmlFileHelper, int position, Integer greatestSectionNumberUsed[])
    {
        ArrayList<Element> pkgNodeList = DOMUtil.getNodesByName(xmlFileHelper.getRootElement(), "statementSet");
        Node pkgNode = pkgNodeList.get(position);
        Element elem = (Element)((Element)pkgNode).getElementsByTagName("package").item(0);
        Element statementWithHighestSectionNumber = null;
        // Sections are checked only when the statement set's package is marked bindable. Otherwise
        // the method reports that the numbers are in order.
        if(elem.getAttribute("isBindable").equalsIgnoreCase("true")) {
            NodeList nodeList = pkgNodeList.get(position).getElementsByTagName("statement");
            // We have to check for bindable statements
            int secNumber = 0;
            int secNumberNext = 0;
            int pos = 0;
            Element secElem;
            Element secElemNext = null;
            int len = nodeList.getLength();
            for(int i=0; i<len; i++) {
                pos = i;
                secElem = (Element)nodeList.item(pos);
                // When secElem is null, the lookahead below still runs from pos+1, using the
                // secNumber left over from an earlier pass.
                if(secElem!=null) {
                    // Statements that are not bindable or not valid are skipped, so the comparison
                    // only looks at consecutive bindable statements.
                    if(!isBindableAndIsValid(secElem))    continue;   // We have to check for next statement until we find a bindable statement  
                    secNumber = Integer.parseInt(secElem.getAttribute("sectionNumber"));
                    statementWithHighestSectionNumber = secElem;
                }
                    // Get next statement in the list
                    pos=pos+1;
                    secElemNext = (Element)nodeList.item(pos);
                    if(secElemNext!=null) {
                        // find statement with next bindable statement
                        while((secElemNext!=null) && (!isBindableAndIsValid(secElemNext))) {
                            // We have to check for next statement until we find a bindable statement
                            pos=pos+1;
                            secElemNext = (Element)nodeList.item(pos);
                        }
                        
                        if (secElemNext != null) {
                            // Read the section number of the next bindable statement
                            secElemNext = (Element)nodeList.item(pos);
                            secNumberNext = Integer.parseInt(secElemNext.getAttribute("sectionNumber"));
                            statementWithHighestSectionNumber = secElemNext;
                            int reservedSectionCount = XmlFileHelper.countReservedSectionsReqd(secElem);
                            // Two adjacent bindable statements are out of order when the later
                            // section number is below the earlier number plus its reserved
                            // sections plus one. For example, section 3 with 2 reserved sections
                            // needs the next section to be at least 6.
                            if(secNumberNext < (secNumber + reservedSectionCount + 1) ) {   
                                return true;
                            }
                        }
                    }
                }
            }
        
        // The out-parameter is filled only when the method reaches here without finding a
        // disorder. An early return of true leaves it untouched.
        if (null != greatestSectionNumberUsed) {
            if (null == statementWithHighestSectionNumber) {
                greatestSectionNumberUsed[0] = 0;
            } else {
                // The greatest section used is the highest-placed bindable statement's number plus
                // its reserved sections. Zero or a negative number is reported as 0.
                int sectionNumber = Integer.parseInt(statementWithHighestSectionNumber.getAttribute("sectionNumber"));
                if (0 < sectionNumber) {
                    int reservedSectionCount = XmlFileHelper.countReservedSectionsReqd(statementWithHighestSectionNumber);
                    greatestSectionNumberUsed[0] = sectionNumber + reservedSectionCount;
                } else {
                    greatestSectionNumberUsed[0] = 0;
                }
            }
        }
        return false;
    }
    
    /**
     * This method fixes the section ordering by iterating through the XML document 
     * and renumbering the sections as needed. If fixing the section ordering caused any section numbers to be renumbered,
     * this method will return an integer that contains the value of the greatest section number used.
     * @param xmlFileHelper
     * @param position
     * @return Greatest section number used, or zero if not applicable.
     */
    private int fixSectionNumberOrdering(XmlFileHelper xmlFileHelper, int position)
    {
        ArrayList<Element> statementSetNodeList = DOMUtil.getNodesByName(xmlFileHelper.getRootElement(), "statementSet");
        Element statementSetElement = statementSetNodeList.get(position);
        Element packageElement = (Element)statementSetElement.getElementsByTagName("package").item(0);
        int greatestSectionNumberUsed = 0;      
        if(packageElement.getAttribute("isBindable").equalsIgnoreCase("true")) {
            int sectionNumber = 1;
            Node statements = DOMUtil.getFirstChildByName(statementSetElement, "statements");
            ArrayList<Element> nodeList = DOMUtil.getNodesByName(statements, "statement");
            int reservedSectionCount = 0; 
            Element secElem = null;
            int len = nodeList.size();
            for(int i=0; i<len; i++) {
                secElem = null;
                secElem = nodeList.get(i);
                if(null==secElem)   continue;               
                if(isBindableAndIsValid(secElem)) {
                    // Bindable statements are renumbered from 1 in document order, and each one
                    // skips past its reserved sections. For example, sections 1 and 2 followed by
                    // 2 reserved sections put the next statement at 5.
                    xmlFileHelper.setAttributeValueForNode(secElem, "sectionNumber", String.valueOf(sectionNumber++));
                    reservedSectionCount = XmlFileHelper.countReservedSectionsReqd(secElem);
                    if(reservedSectionCount>0) {
                        secElem.setAttribute("numReservedSections", ""+reservedSectionCount);
                        sectionNumber += reservedSectionCount;
                    } 
                } else {
                    // Non-bindable statements get section number 0.
                    xmlFileHelper.setAttributeValueForNode(secElem, "sectionNumber", String.valueOf(0));
                }
            }
            // sectionNumber already points one past the last section used, so the result is that
            // value minus 1. A set with no bindable statements reports 0.
            if(1<sectionNumber) greatestSectionNumberUsed = java.lang.Math.max(greatestSectionNumberUsed,sectionNumber - 1);
        }
        return greatestSectionNumberUsed;
    }
    
    /**
     * This method checks if the package name is used again in any of the following statement sets.
     * @param xmlFileHelper
     * @param pkgName
     * @param position
     * @return true if a later statement set uses the same package name
     */
    private boolean checkPackageNameDuplication(XmlFileHelper xmlFileHelper, String pkgName, int position)
    {
        ArrayList<Element> stmtNodeList = DOMUtil.getNodesByName(xmlFileHelper.getRootElement(), "statementSet");
        int len = stmtNodeList.size();
        // Only the statement sets after this position are searched, so each duplicate pair is
        // reported from the earlier set.
        for(int j=position+1; j<len; j++) {
            Element currStmtSet = stmtNodeList.get(j);
            Element pkgNode = DOMUtil.getFirstChildByName(currStmtSet, "package");
            // get the package name of that statement set
            String pkgNodeName = pkgNode.getAttribute("name");
            if(pkgNodeName.equals(pkgName)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Checks for a duplicated package name and, if one is found, prints and logs a warning.
     * @param xmlFileHelper
     * @param pkgName
     * @param position
     * @param printWriter
     */
    private void checkForPackageNameDuplicationAndLogMessage(XmlFileHelper xmlFileHelper, String pkgName, int position, PrintWriter printWriter) {
        boolean dupPkg = checkPackageNameDuplication(xmlFileHelper, pkgName, position);

        if (dupPkg) {
            String message = Messages.getText("MSG_DUPLICATE_STATEMENT_SET_NAME", pkgName);
            printWriter.println(message);
            
            // Issue the warning also so the exception is problem determined to a log file.
            WarningFactory.createPureQueryWarningForToolsLogOnly(message,
                10694,
                this.getClass(), "checkForPackageNameDuplicationAndLogMessage");
        }
    }
    
    /**
     * This method checks if any updatable statement in any one Statement set is
     * referenced in other Statement Set. If there are such cases, it returns true,
     * else false is returned. It also checks if any cursor declared in duplicate.
     * @param xmlFileHelper
     * @param position Position of the statement set element within the capture xml file.
     * @param printWriter
     * @return true if references are found and no cursor name is declared twice
     */
    private boolean checkForCursorReferences(XmlFileHelper xmlFileHelper, int position, PrintWriter printWriter)
    {
        ArrayList<Element> nodeSetList = DOMUtil.getNodesByName(xmlFileHelper.getRootElement(), "statementSet");
        String cursorName = null;
        boolean dupDeclareFound = false;
        boolean cursorRefFound = false;
        String dupCursorName = null;
        
        Node statements = DOMUtil.getFirstChildByName(nodeSetList.get(position), "statements");
        ArrayList<Element> stmtNodeList = DOMUtil.getNodesByName(statements, "statement");
        int len = stmtNodeList.size();
        for( int i = 0; i < len; i++) {
            Node stmtNode = stmtNodeList.get(i);
            cursorName = XmlFileHelper.getUpdatableCursorName(stmtNode);
            if(cursorName != null) {
                // refQueryValue is the key that referencing statements carry in their
                // referencedQuery attribute. It is compared against every statement in every other
                // set.
                String refQueryValue = XmlFileHelper.getCursorKeyAsUsedByReferencedQueries((Element)stmtNode, null);
                int nodeSetLen = nodeSetList.size();
                for(int j = 0; j < nodeSetLen; j++) {
                    if(j == position)
                        continue;

                    Node otherStmts = DOMUtil.getFirstChildByName(nodeSetList.get(j), "statements");
                    ArrayList<Element> otherStmtList = DOMUtil.getNodesByName(otherStmts, "statement");
                    int otherStmtlen = otherStmtList.size();
                    for(int k = 0; k < otherStmtlen; k++) {
                        Node otherStmtNode = otherStmtList.get(k);

                        Element stmtAttribute = (Element)((Element)otherStmtNode).getElementsByTagName("statementAttributes").item(0);
                        if(stmtAttribute.hasAttribute("cursorName") && stmtAttribute.getAttribute("cursorName").equals(cursorName)) {
                            dupDeclareFound = true;
                            dupCursorName = cursorName;
                        }
                        if(checkForReferencedQueryAttribute(otherStmtNode, refQueryValue)) {
                            cursorRefFound = true;
                        }
                    }
                }
            }
        }
        // References are reported for fixing only when no cursor name is declared twice. A
        // duplicate declaration gives a warning and false instead.
        if(!dupDeclareFound && cursorRefFound) {
            return true;
        } else if(dupDeclareFound) {
            String message = Messages.getText("MSG_DUPLICATE_CURSOR_NAME_DEFINED_IN_OTHER_STATEMENT_SET", dupCursorName);
            printWriter.println(message);
            
            // Issue the warning also so the exception is problem determined to a log file.
            WarningFactory.createPureQueryWarningForToolsLogOnly(message,
                10695,
                this.getClass(), "checkForCursorReferences");
        }

        return false;
    }
    
    /**
     * This method fixes cursor references in the package by moving all
     * the referenced statements to the package where the declaration of the 
     * updatable cursor exists.
     *
     * @param xmlFileHelper
     * @param position
     * @param printWriter
     */
    private void fixCursorReferences(XmlFileHelper xmlFileHelper, int position, PrintWriter printWriter)
    {
        ArrayList<Element> statementSetList = DOMUtil.getNodesByName(xmlFileHelper.getRootElement(), "statementSet");
        String cursorName = null;
        List<String> cursorList = new ArrayList<String>();
        
        Node statements = DOMUtil.getFirstChildByName(statementSetList.get(position), "statements");
        ArrayList<Element> stmtNodeList = DOMUtil.getNodesByName(statements, "statement");
        int len = stmtNodeList.size();
        for( int i = 0; i < len; i++) {
            Node stmtNode = stmtNodeList.get(i);
            cursorName = XmlFileHelper.getUpdatableCursorName(stmtNode);
            if(cursorName != null) {
                String refQueryValue = XmlFileHelper.getCursorKeyAsUsedByReferencedQueries((Element)stmtNode, null);
                int statementSetListLength = statementSetList.size();
                
                //Find all the cursors defined in other packages and  save it in cursorList list.
                for(int j = 0; j < statementSetListLength; j++) {
                    if(j == position)
                        continue;

                    // Get all the statements in this package (excluding the one for which we are trying to find references)
                    NodeList otherStmtList = statementSetList.get(j).getElementsByTagName("statement");
                    for(int k = 0; k < otherStmtList.getLength(); k++) {
                        Node otherStmtNode = otherStmtList.item(k);

                        //Get the attribute of the current Statement Node
                        Element stmtAttribute = (Element)((Element)otherStmtNode).getElementsByTagName("statementAttributes").item(0);
                        if(stmtAttribute.hasAttribute("cursorName") && stmtAttribute.getAttribute("cursorName").equals(cursorName)) {
                            // cursorList collects names across all updatable cursors in this set,
                            // so one duplicate name blocks moves only for that same name.
                            cursorList.add(cursorName);
                        }
                    }
                }
                
                // Now find the statements referencing updatable statement
                for(int j = 0; j < statementSetListLength; j++) {
                    if(j == position)
                        continue;

                    NodeList otherStmtList = statementSetList.get(j).getElementsByTagName("statement");
                    for(int k = 0; k < otherStmtList.getLength(); k++) {
                        Element otherStmt = (Element)otherStmtList.item(k);

                        // check if this referencing statement regd is the same as updatable cursor that is being considered
                        if(checkForReferencedQueryAttribute(otherStmt, refQueryValue)) {
                            // The statement is moved only when no other set declares the same
                            // cursor name. Otherwise the reference would be ambiguous and only a
                            // warning is given.
                            if(!cursorList.contains(cursorName)) {                                
                                // appendChild moves the referencing statement out of the other set
                                // and into this set's statements element. The referencing query
                                // then lives with the package that declares the updatable cursor.
                                statements.appendChild(otherStmt);                                
                                // the moved statement has left this live list, so stay on the same index
                                k--;
                            }
                        }
                        
                        // If the cursor is duplicated in different statement sets then the updatable cursor is being referenced from the other statement set also.
                        // But those references cannot be resolved, so a warning is issued.
                        if(cursorList.contains(cursorName)) {
                            String message = Messages.getText("MSG_DUPLICATE_CURSOR_NAME_DEFINED_IN_OTHER_STATEMENT_SET", cursorName);
                            printWriter.println(message);
                            
                            // Issue the warning also so the exception is problem determined to a log file.
                            WarningFactory.createPureQueryWarningForToolsLogOnly(message,
                                10696,
                                this.getClass(), "fixCursorReferences");
                        }
                    }
                }
            }
        }
    }
    
    /**
     * This method checks if the cursor references are present and if yes, fix them.
     * @param xmlFileHelper
     * @param position
     * @param printWriter
     * @return true if the references were fixed
     */
    private boolean fixCursorReferencesIfNeeded(XmlFileHelper xmlFileHelper, int position, PrintWriter printWriter)
    {
        boolean curRef = checkForCursorReferences(xmlFileHelper, position, printWriter);
        
        // This will be set to true if the xmlFileHelper has been changed. 
        boolean changeMade = false;
        
        if(curRef) {
            // The fix is applied only after the check finds references with no duplicate cursor
            // declarations.
            fixCursorReferences(xmlFileHelper, position, printWriter);
            changeMade = true;
        }
        
        return changeMade;
    }
    
    /**
     * This method checks if the section ordering is fixed and if not, fixes it. 
     * If fixing the section ordering caused any section numbers to be renumbered,
     * this method will set the value of the greatestSectionNumberUsed.
     * @param xmlFileHelper
     * @param position
     * @param greatestSectionNumberUsed
     * @return true if the section numbers were renumbered
     */
    private boolean fixSectionNumberOrderingIfNeeded(XmlFileHelper xmlFileHelper, int position, Integer greatestSectionNumberUsed[])
    {
        boolean secNumNotInOrder = checkIfSectionNumbersNotInOrder(xmlFileHelper, position, greatestSectionNumberUsed);
        
        // This will be set to true if the changesection numbering has changed the XmlFileHelper object. 
        boolean changeMade = false;
        
        if(secNumNotInOrder) {
            // Once the sections are renumbered, the greatest section number comes from the new
            // numbering and replaces the value left by the check. The caller must therefore pass a
            // non-null array of at least one element.
            greatestSectionNumberUsed[0] = fixSectionNumberOrdering(xmlFileHelper, position);
            changeMade = true;
        } 
        
        return changeMade;
    }
    
    /**
     * This method assigns a new Consistency Token to the statement set at the given position
     * and sets the greatest section number used.
     *
     * @param xmlFileHelper
     * @param position The position of the statement set in which the new CON token is to be set.
     * @param greatestSectionNumberUsedPassedIn The highest section number used.
     * @return the value returned by XmlFileHelper for the new token
     */
    private long assignNewConsistencyTokenAndSetGreatestSectionNumberUsed(XmlFileHelper xmlFileHelper, int position, Integer greatestSectionNumberUsedPassedIn)
    {
        ArrayList<Element> statementSetList = DOMUtil.getNodesByName(xmlFileHelper.getRootElement(), "statementSet");
        Element statementSetElement = statementSetList.get(position);
        return XmlFileHelper.assignNewConsistencyTokenAndSetGreatestSectionNumberUsed(statementSetElement, greatestSectionNumberUsedPassedIn);
    }

}
