package com.ibm.pdq.runtime.internal.db;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StaticProfileCaptureHelper {
    private XmlFileHelper xmlOutputFileHelper_;
    private static Logger logger__ = Log.getClientOptimizerLogger();
    private int sqlIndex_ = 0;
    public int nonParameterizeSqlCount_ = 0;
    private Boolean captureSessionStatementSetInitialized_ = false;
    private Element captureSessionStatementSetStmts_ = null;
    int outputStmtCount_;
    private String lastTimestampUsed_ = null;
    public ConnectionExecutionHandler.CachedResolvedStates currentStates_;

    /**
     * Builds the statement element for a newly captured SQL statement and adds it
     * to the capture session statement set.
     */
    private void addStatementNode(SqlStatementInfo stmtInfo, SqlStatementKey stmtKey, Integer maxTraceCaptured,
            Integer stackTraceDepth) {
        String sqlString = stmtInfo.getSqlString();
        Object parameterMetaData = stmtInfo.getParameterMetaData();
        Object resultSetMetaData = stmtInfo.getResultSetMetaData();
        String cursorName = stmtInfo.getCursorName();
        String posUpdateCursor = stmtInfo.getPosUpdateCursor();
        String cursorAttributes = stmtInfo.getCursorAttributes();
        String[] sqlStrings = stmtInfo.getSqlStrings();
        SqlStatementType sqlType = stmtInfo.getSqlType();
        boolean isMRI = stmtInfo.getMRIIndicator();
        ArrayList<String[][]> defList = stmtInfo.getDefTraces();
        ArrayList<String[][]> exeList = stmtInfo.getExeTraces();
        HashMap<String, int[]> markerMap = stmtInfo.getMarkerMap();
        String referencedQueryKey = stmtInfo.getReferencedQueryKey();
        int incrSpecialRegValuesUsed = stmtInfo.getIncrSpecialRegValuesUsed();
        String specialRegValueIds = stmtInfo.getIncrementalSRIds();
        int deltaExeCount = stmtInfo.getDeltaExecutionCount();
        boolean isSETUsedAfterConnectionInit = stmtInfo.getIsSETUsedAfterConnectionInit();
        boolean isMaxRowsInvoked = stmtInfo.getMaxRowsInvoked();
        // The statement set is created lazily on the first captured statement, before any element
        // is appended to it.
        if (!captureSessionStatementSetInitialized_) {
            initializeCaptureSessionStmtSet();
        }
        Element stmtElem = xmlOutputFileHelper_.getXmlDocument().createElement("statement");
        stmtElem.setAttribute("sectionNumber", "0");
        Element stmtDesc = xmlOutputFileHelper_.getXmlDocument().createElement("statementDescriptor");
        Element stmtMetaData = xmlOutputFileHelper_.getXmlDocument().createElement("statementMetadata");
        Element sqlStrElement = xmlOutputFileHelper_.getXmlDocument().createElement("prepareSql");
        sqlStrElement.setTextContent(sqlString);
        stmtDesc.appendChild(sqlStrElement);
        Element sqlTypeElement = xmlOutputFileHelper_.getXmlDocument().createElement("statementType");
        sqlTypeElement.setTextContent(XmlTags.getStatementTypeXmlTag(sqlType));
        // A SET statement that used incremental special register values (anything but -1) is
        // marked as used after connection initialization.
        if ((SqlStatementType.SET == sqlType || SqlStatementType.SET_METHOD == sqlType)
                && incrSpecialRegValuesUsed != -1) {
            sqlTypeElement.setAttribute("isSETUsedAfterConnectionInit", "true");
        }
        // The caller's flag can also set the attribute. The value always ends as "true" and is
        // never "false".
        if (isSETUsedAfterConnectionInit) {
            if (sqlTypeElement.hasAttribute("isSETUsedAfterConnectionInit")) {
                if (!sqlTypeElement.getAttribute("isSETUsedAfterConnectionInit").equalsIgnoreCase("true")) {
                    sqlTypeElement.setAttribute("isSETUsedAfterConnectionInit", "true");
                }
            } else {
                sqlTypeElement.setAttribute("isSETUsedAfterConnectionInit", "true");
            }
        }
        stmtDesc.appendChild(sqlTypeElement);
        if (parameterMetaData != null) {
            createMetaDataElements(stmtDesc, parameterMetaData, "parameterMetadata", "parameter",
                    stmtKey.resultSetConcurrency_, markerMap);
        }
        if (resultSetMetaData != null) {
            createMetaDataElements(stmtDesc, resultSetMetaData, "resultSetMetadata", "column",
                    stmtKey.resultSetConcurrency_, markerMap);
        }
        Element statementAttribute = xmlOutputFileHelper_.getXmlDocument().createElement("statementAttributes");
        // The multi-row setting takes precedence. INSERT and MERGE otherwise get single-row, and
        // other types get no parameterType.
        if (isMRI) {
            statementAttribute.setAttribute("parameterType", "MULTI_ROW_PARAMETERS");
        } else if (SqlStatementType.INSERT == sqlType || SqlStatementType.MERGE == sqlType) {
            statementAttribute.setAttribute("parameterType", "SINGLE_ROW_PARAMETERS");
        }
        // The incremental max rows value is written only when setMaxRows was recorded for the
        // statement.
        if (isMaxRowsInvoked) {
            setAttributeIfNotNull("incrementalMaxRows", statementAttribute,
                    Integer.toString(stmtInfo.getMaxRowsIncrementalValue()));
        }
        setAttributeIfNotNull("positionedUpdateCursor", statementAttribute, posUpdateCursor);
        setAttributeIfNotNull("referencedQuery", statementAttribute, referencedQueryKey);
        setAttributeIfNotNullOrEmpty("cursorName", statementAttribute, cursorName);
        setAttributeIfNotNullOrEmpty("prepareOptions", statementAttribute, cursorAttributes);
        // A null cursor attribute string counts as a non-rowset cursor.
        boolean isRowsetCursor = null == cursorAttributes ? false
                : StaticProfileConstants.withRowsetPositioningPat.matcher(cursorAttributes).find();
        if (isRowsetCursor) {
            setAttribute("allowStaticRowsetCursors", statementAttribute, "true");
        }
        statementAttribute.setAttribute("resultSetType", XmlTags.getCursorTypeName(stmtKey.resultSetType_));
        statementAttribute.setAttribute("resultSetConcurrency",
                XmlTags.getConcurrencyName(stmtKey.resultSetConcurrency_));
        statementAttribute.setAttribute("resultSetHoldability",
                XmlTags.getHoldabilityName(stmtKey.resultSetHoldability_));
        // The isBindable value is the per-type default and is not derived from this statement's
        // content.
        boolean isBindableBoolean = XmlFileHelper.getIsBindableDefaultForStatement(sqlType);
        statementAttribute.setAttribute("isBindable", XmlTags.getStringValueOfBoolean(isBindableBoolean));
        statementAttribute.setAttribute("incrementalSpecialRegValuesUsed", specialRegValueIds);
        stmtElem.appendChild(stmtDesc);
        stmtDesc.appendChild(statementAttribute);
        Element processedSQL = xmlOutputFileHelper_.getXmlDocument().createElement("processedSql");
        if (sqlStrings != null) {
            // When auto-generated keys are requested, the second SQL string holds the
            // processed form, unless it is only the identity value query
            if (stmtKey.areAutoGenKeysRequested() && 2 <= sqlStrings.length && null != sqlStrings[1]
                    && StaticProfileConstants.isValueSet(sqlStrings[1])
                    && !StaticProfileConstants.selectIdentityValLocalPat.matcher(sqlStrings[1]).matches()) {
                processedSQL.setTextContent(sqlStrings[1]);
            } else if (markerMap != null) {
                processedSQL.setTextContent(sqlStrings[0]);
            }
        }
        stmtDesc.appendChild(processedSQL);
        stmtElem.appendChild(stmtMetaData);
        // Traces are written only when both the trace count limit and the depth are nonzero. An
        // existing trace container is reused rather than duplicated.
        if (maxTraceCaptured.intValue() != 0 && stackTraceDepth.intValue() != 0) {
            if (defList != null) {
                Element defTraces = (Element) stmtElem.getElementsByTagName("sqlDefinitionStackTraces").item(0);
                if (defTraces == null) {
                    defTraces = createDefTracesElement(stmtElem);
                }
                for (int i = 0; i < defList.size(); i++) {
                    String[][] trace = defList.get(i);
                    defTraces.appendChild(createMultiplStackTraceElement(trace));
                }
            }
            if (exeList != null) {
                Element exeTraces = (Element) stmtElem.getElementsByTagName("sqlExecutionStackTraces").item(0);
                if (exeTraces == null) {
                    exeTraces = createExeTracesElement(stmtElem);
                }
                for (int i = 0; i < exeList.size(); i++) {
                    String[][] trace = exeList.get(i);
                    exeTraces.appendChild(createMultiplStackTraceElement(trace));
                }
            }
        }
        DataLogger.logAtLevelFiner(logger__, this, "addStatementNode", sqlType.toString() + ":" + sqlString);
        Element captureStatistics = xmlOutputFileHelper_.getXmlDocument().createElement("captureStatistics");
        stmtMetaData.appendChild(captureStatistics);
        // Statistics are filled only when the resolved states are not in new-statements mode.
        // Otherwise captureStatistics stays empty.
        if (!currentStates_.isNewStmts()) {
            createAndPoulateStats(stmtInfo, deltaExeCount, captureStatistics, true);
        }
        if (stmtKey.autoGenKeyColNames_ != null) {
            String[] colArray = stmtKey.autoGenKeyColNames_;
            Element colNames = xmlOutputFileHelper_.getXmlDocument().createElement("autoGeneratedColumnNames");
            if (colArray != null) {
                for (String element : colArray) {
                    Element colName = xmlOutputFileHelper_.getXmlDocument().createElement("columnName");
                    colName.setTextContent(element);
                    colNames.appendChild(colName);
                }
            }
            stmtDesc.appendChild(colNames);
        }
        // Unlike the column names, an empty index array adds no element.
        if (stmtKey.autoGenKeyColIndexes_ != null && stmtKey.autoGenKeyColIndexes_.length > 0) {
            int[] colArray = stmtKey.autoGenKeyColIndexes_;
            Element colIndexes = xmlOutputFileHelper_.getXmlDocument().createElement("autoGeneratedColumnIndexes");
            if (colArray != null) {
                for (int element : colArray) {
                    Element colIndex = xmlOutputFileHelper_.getXmlDocument().createElement("columnIndex");
                    colIndex.setTextContent(String.valueOf(element));
                    colIndexes.appendChild(colIndex);
                }
            }
            stmtDesc.appendChild(colIndexes);
        }
        // An indicator of 0 writes nothing.
        if (stmtKey.autoGenKeyIndicator_ != 0) {
            Element colIndicator = xmlOutputFileHelper_.getXmlDocument().createElement("autoGeneratedcolumnIndicator");
            colIndicator.setTextContent("" + stmtKey.autoGenKeyIndicator_);
            stmtDesc.appendChild(colIndicator);
        }
        stmtElem.setAttribute("id", String.valueOf(stmtInfo.getStmtId()));
        // The capture record is refreshed with the current SQL index and non-parameterized count
        // on every added statement.
        getCaptureRecord().setAttribute("lastSqlIndex", String.valueOf(sqlIndex_));
        getCaptureRecord().setAttribute("nonParameterizedSqlCount", String.valueOf(nonParameterizeSqlCount_));
        captureSessionStatementSetStmts_.appendChild(stmtElem);
        // The ordinal is assigned after the append, so it matches the statement's zero-based
        // position in output order.
        stmtKey.setOrdinalPosition(outputStmtCount_++);
        // These calls mark the info as captured and keep its element, so later updates can modify
        // this node instead of adding a new one.
        stmtInfo.setStatementInfoCaptured(true);
        stmtInfo.setOutputStatementOrIncrementElement(stmtElem);
    }

    /**
     * Creates any missing statistics elements under captureStatistics and updates
     * the execution count, timestamps, execution time and batch values.
     */
    private void createAndPoulateStats(SqlStatementInfo stmtInfo, int deltaExeCount, Element captureStatistics,
            boolean isFirstTimeCapture) {
        Element executionCountElem = (Element) captureStatistics.getElementsByTagName("executionCount").item(0);
        if (executionCountElem == null) {
            executionCountElem = xmlOutputFileHelper_.getXmlDocument().createElement("executionCount");
            // A fresh count starts at 1 when there is no delta to add. Otherwise it starts at 0 so
            // that the delta added below becomes the whole count. For example, a delta of 3 yields
            // 0 + 3 = 3 rather than 4.
            if (deltaExeCount == 0) {
                executionCountElem.setTextContent("1");
            } else {
                executionCountElem.setTextContent("0");
            }
            captureStatistics.appendChild(executionCountElem);
        }
        Element lastTimestamp = (Element) captureStatistics.getElementsByTagName("lastUsedTimestamp").item(0);
        if (lastTimestamp == null) {
            lastTimestamp = xmlOutputFileHelper_.getXmlDocument().createElement("lastUsedTimestamp");
            captureStatistics.appendChild(lastTimestamp);
        }
        Element firstUsedTS = (Element) captureStatistics.getElementsByTagName("firstUsedTimestamp").item(0);
        if (firstUsedTS == null) {
            firstUsedTS = xmlOutputFileHelper_.getXmlDocument().createElement("firstUsedTimestamp");
            // The first-used timestamp is inserted ahead of the last-used one so the two keep that
            // order even when lastUsedTimestamp already existed.
            captureStatistics.insertBefore(firstUsedTS, lastTimestamp);
        }
        long sTime = stmtInfo.getStmtExecutionTime();
        Element stmtExecutionTimeElem = (Element) captureStatistics.getElementsByTagName("maxStmtExecutionTime").item(0);
        // The element is created only for a nonzero time. An element that already exists is still
        // overwritten below, even with 0.
        if (stmtExecutionTimeElem == null && sTime != 0L) {
            stmtExecutionTimeElem = xmlOutputFileHelper_.getXmlDocument().createElement("maxStmtExecutionTime");
            captureStatistics.appendChild(stmtExecutionTimeElem);
        }
        Element batchCountElem = null;
        Element batchExecTimeElem = null;
        if (stmtInfo.getBatchCount() != 0) {
            batchCountElem = (Element) captureStatistics.getElementsByTagName("maxBatchCount").item(0);
            batchExecTimeElem = (Element) captureStatistics.getElementsByTagName("batchExecutionTime").item(0);
            if (batchCountElem == null) {
                batchCountElem = xmlOutputFileHelper_.getXmlDocument().createElement("maxBatchCount");
                captureStatistics.appendChild(batchCountElem);
            }
            if (batchExecTimeElem == null) {
                batchExecTimeElem = xmlOutputFileHelper_.getXmlDocument().createElement("batchExecutionTime");
                captureStatistics.appendChild(batchExecTimeElem);
            }
        }
        if (deltaExeCount != 0) {
            String execCountStr = executionCountElem.getTextContent();
            // An empty or missing count is read as 1, the same value a fresh element would hold
            // with no delta.
            int execCount = execCountStr != null && execCountStr.length() > 0 ? Integer.parseInt(execCountStr) : 1;
            int newExecCount;
            // Saturate at Integer.MAX_VALUE instead of overflowing
            if (Integer.MAX_VALUE - execCount < deltaExeCount) {
                newExecCount = Integer.MAX_VALUE;
            } else {
                newExecCount = deltaExeCount + execCount;
            }
            executionCountElem.setTextContent(String.valueOf(newExecCount));
        }
        String timestamp = XmlFileHelper.getXMLTimeStampString();
        lastTimestamp.setTextContent(timestamp);
        // This keeps the exact string written to the document, so later code can reuse the same
        // timestamp.
        lastTimestampUsed_ = timestamp;
        if (isFirstTimeCapture) {
            firstUsedTS.setTextContent(timestamp);
        }
        // This repeats the test above, so both batch elements are non-null here. Changing one
        // condition without the other would cause a NullPointerException.
        if (stmtInfo.getBatchCount() != 0) {
            batchExecTimeElem.setTextContent(String.valueOf(stmtInfo.getBatchExecutionTime()));
            batchCountElem.setTextContent(String.valueOf(stmtInfo.getBatchCount()));
        }
        if (stmtExecutionTimeElem != null) {
            stmtExecutionTimeElem.setTextContent(String.valueOf(sTime));
        }
    }

    /**
     * Creates the hash code for each of the traces in the NodeList and in the
     * optional list of base traces.
     * 
     * @param traceList
     *            the NodeList as received from sqlDefinitionStackTraces or
     *            sqlExecutionStackTraces of this statement
     * @param baseTraceList
     *            traces given as text, one entry per line, or null
     * @return ArrayList of hashCodes; when the maximum number of stack traces is
     *         reached, one 0 per entry of traceList
     */
    private ArrayList<Integer> createHashCodeList(ConnectionExecutionHandler connExecutionHandler, NodeList traceList, NodeList baseTraceList) {
        int stackTraceCount = 0;
        if (baseTraceList != null) {
            stackTraceCount = traceList.getLength() + baseTraceList.getLength();
        }
        else {
            stackTraceCount = traceList.getLength();
        }
        ArrayList<Integer> hashCodeList = null;
        int hashCode = 0;
        // A limit of -1 means unlimited. Once the combined count of stored and base traces reaches
        // the limit, one 0 is added per traceList entry only. Base traces get no entries, so the
        // list length equals traceList.getLength().
        if (currentStates_.getMaxStackTracesCaptured() != -1
                && stackTraceCount >= currentStates_.getMaxStackTracesCaptured()) {
            // Lets create empty hashCodes and make the process handle it
            hashCodeList = new ArrayList<Integer>();
            for (int temp = 0; temp < traceList.getLength(); temp++) {
                hashCodeList.add(Integer.valueOf(0));
            }
        } else {
            hashCodeList = new ArrayList<Integer>();
            for (int k = 0; k < traceList.getLength(); k++) {
                NodeList traceEntryList = ((Element) traceList.item(k))
                        .getElementsByTagName("traceEntry");

                // There are six columns per frame in fixed order: classFile, containingPkg,
                // fileName, isNative, lineNo, method. Index 3 stays null when the isNative
                // attribute is absent.
                String[][] traceInfo = new String[traceEntryList.getLength()][6];
                for (int j = 0; j < traceEntryList.getLength(); j++) {
                    Element traceEntry = (Element) traceEntryList.item(j);
                    traceInfo[j][0] = traceEntry.getAttribute("classFile");
                    traceInfo[j][1] = traceEntry.getAttribute("containingPkg");
                    traceInfo[j][2] = traceEntry.getAttribute("fileName");
                    if (traceEntry.hasAttribute("isNative"))
                         traceInfo[j][3] = traceEntry.getAttribute("isNative");
                    traceInfo[j][4] = traceEntry.getAttribute("lineNo");
                    traceInfo[j][5] = traceEntry.getAttribute("method");
                }
                // Frames are trimmed only when the depth limit is exceeded or package prefixes are
                // configured. Otherwise the trace is hashed exactly as stored.
                if ((currentStates_.getStackTraceDepth() != -1
                        && traceInfo.length > currentStates_.getStackTraceDepth())
                        || currentStates_.getPackagePrefixArray() != null) {
                    traceInfo = removePackageNotRequiredFromTraceInfo(traceInfo,
                    		currentStates_.getPackagePrefixArray(),
                    		currentStates_.getStackTraceDepth());
                }
                // A null result adds no entry, so the list can then be shorter than the number of
                // traces.
                if (traceInfo != null) {
                   hashCode = createHashCode(traceInfo);
                   hashCodeList.add(Integer.valueOf(hashCode));
                }
            }
          if (baseTraceList != null) {
              for (int i=0; i < baseTraceList.getLength(); i++) {

                  String trace = baseTraceList.item(i).getTextContent();
                  // Each line of a base trace is one frame.
                  String[] traceEntry = trace.split("\n");
                  String[][] traceInfo = new String[traceEntry.length][6];
                  for (int j=0; j< traceEntry.length; j++)
                  {
                      // Each value sits between a pair of double quotes
                      String[] entries = traceEntry[j].split("\"");
                      for (int k = 0; k < 6; k++) {
                          // The quoted values land at the odd indexes 1, 3, ..., 11 of the split
                          // result, in the same six-column order as above. A line with fewer than
                          // six quoted values throws ArrayIndexOutOfBoundsException.
                          traceInfo[j][k] = entries[2*k+1].trim();
                      }
                  }
                  // This applies the same trimming rule as for stored traces, so hashes from both
                  // sources are comparable.
                  if ((currentStates_.getStackTraceDepth() != -1
                          && traceInfo.length > currentStates_.getStackTraceDepth())
                          || currentStates_.getPackagePrefixArray() != null) {
                      traceInfo = removePackageNotRequiredFromTraceInfo(traceInfo,
                      		currentStates_.getPackagePrefixArray(),
                      		currentStates_.getStackTraceDepth());
                  }
                  if (traceInfo != null) {
                     hashCode = createHashCode(traceInfo);
                     hashCodeList.add(Integer.valueOf(hashCode));
                  }

              }
          }
    }
        return hashCodeList;
    }

}
