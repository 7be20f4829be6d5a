package com.ibm.pdq.runtime.internal.db;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.PdqServiceThreadProvider;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.runtime.statement.SqlStatementType;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StaticProfileCaptureHelper {

    // cmx mode related members

    // Key used when printing the output file
    private CentralStoreKey xmlOutputCaptureKey_ = null;

    private BufferedWriter[] xmlOutputCaptureWriter_ = new BufferedWriter[1];

    // Resolved profiling states consulted while persisting captured statements.
    public ConnectionExecutionHandler.CachedResolvedStates currentStates_;

    private int incrementsSinceLastPrint_ = 0;
    private boolean statementCapturedSinceLastPrint_ = false;

    private XmlFileHelper xmlOutputFileHelper_;

    private Element captureElement_;

    private Map<SqlStatementKey, SqlStatementInfo> SqlStatementInfoMap_ = new HashMap<>();

    private String lastTimestampUsed_ = null;

    int baseIncrementsCount_;
    /**
     * Runner that incrementally writes captured SQL statements from memory to the XML document on its own daemon thread.
     */
    private ProfilerWriteTimeRunner writeTimeRunner_ = null;

    /**
     * When true, increments are persisted on the calling thread instead of a background writer thread.
     */

    private boolean cmxControllerDiscoveryDisabled_ = false;

    /**
     * Privileged action that creates the write time runner.
     */
    class ProfilerNewWriteTimeRunnerAction implements PrivilegedAction<ProfilerWriteTimeRunner> {
        private StaticProfileCaptureHelper profilerHelperInstance_ = null;

        private ProfilerNewWriteTimeRunnerAction(StaticProfileCaptureHelper profilerHelperInstance) {
            profilerHelperInstance_ = profilerHelperInstance;
        }

        public ProfilerWriteTimeRunner run() {
            return new ProfilerWriteTimeRunner(profilerHelperInstance_);
        }
    }

    /**
     * Handles the initialization and starting write thread using AccessController.
     */
    class ProfilerStartWriteTimeRunnerAction implements PrivilegedAction<ProfilerWriteTimeRunner> {
        private ProfilerWriteTimeRunner writeTimeRunnerI_ = null;
        private Thread writeTimeRunnerThread_ = null;

        private ProfilerStartWriteTimeRunnerAction(ProfilerWriteTimeRunner writeTimeRunner) {
            writeTimeRunnerI_ = writeTimeRunner;
        }

        public ProfilerWriteTimeRunner run() {
            // Daemon status keeps the writer thread from preventing JVM shutdown.
            writeTimeRunnerThread_ = new Thread(writeTimeRunnerI_, PdqServiceThreadProvider.getNextThreadName("WriteTimeRunner"));
            writeTimeRunnerThread_.setDaemon(true);
            writeTimeRunnerThread_.start();
            return null;
        }
    }// End of class ProfilerStartWriteTimeRunnerAction

    // Records a capture or update, persisting it directly or leaving it to the write time runner
    public void sqlStatementCaptureOrUpdate(boolean majorChange) throws SQLException {

        // With controller discovery disabled there is no writer thread, so this caller writes to
        // the DOM itself on a major change or after 30 minor ones.
        if (cmxControllerDiscoveryDisabled_) {
            // No Daemon thread.. Hence persist incremental to DOM and flushes from time to time (Due to Major change or after every 30 minor incremental
            // changes.)
            synchronized (this) {
                if (majorChange) {
                    // The counters are guarded by the interned string literal "Lock", which is
                    // shared by every instance and any other code locking on the same literal.
                    synchronized ("Lock") {
                        incrementsSinceLastPrint_ = 0;
                        statementCapturedSinceLastPrint_ = false;
                    }
                    persistIncrementsToDOM();

                } else {
                    int tempCounter = 0;
                    synchronized ("Lock") {
                        tempCounter = incrementsSinceLastPrint_;
                        // Reading and resetting the counter in one locked block means only one
                        // caller sees the 30th change and triggers the write.
                        if (incrementsSinceLastPrint_ >= 30) {
                            incrementsSinceLastPrint_ = 0;
                            statementCapturedSinceLastPrint_ = false;
                        }
                    }
                    if (tempCounter >= 30) {
                        // Every 30th minor change - persist to the DOM and write.
                        persistIncrementsToDOM();

                    } else {
                        incrementMinorChangesCount();
                    }
                }
            }
        }
        // >>else of if(cmxControllerDiscoveryDisabled_)..
        else {
            // Instantiate the process and start as a separate thread
            if (writeTimeRunner_ == null) {
                synchronized (this) {
                    // Check again under the lock
                    if (writeTimeRunner_ == null) //
                    {
                        writeTimeRunner_ = AccessController.doPrivileged(new ProfilerNewWriteTimeRunnerAction(this));
                        // Start the runner on its own daemon thread
                        AccessController.doPrivileged(new ProfilerStartWriteTimeRunnerAction(writeTimeRunner_));
                    }
                }
            }

            // If this is a major change, just set a flag and return.
            if (majorChange) {
                synchronized ("Lock") {
                    // With a writer thread, a major change only sets the flag; the runner does the
                    // writing.
                    statementCapturedSinceLastPrint_ = true;
                }
                // No more incrementing the incrementSinceLastPrint..
            }
            // Minor change - just increase the increment count and return the control
            else {
                incrementMinorChangesCount();
            }
        }
    }

    /**
     * increment the minor changes count.
     */
    public void incrementMinorChangesCount() {

        synchronized ("Lock") {
            // Stop counting just below Integer.MAX_VALUE to avoid overflow

            if (incrementsSinceLastPrint_ < (Integer.MAX_VALUE - 2)) {
                incrementsSinceLastPrint_++;
            }

        }
    }

    /**
     * Persists the captured statements and their increments to the XML document, processing them in batches, and prints the document to the output
     * file.
     */

    private void persistIncrementsToDOM() throws SQLException {

        int singleLoopTarget = 0;
        int initSize = 0;
        synchronized (getSqlStatementInfoMap()) {
            initSize = getStatementOrdinalPositionMap().size();
            // Batch size is one seventh of the pending entries, clamped below to 100 and above to
            // 400; e.g. 1400 pending gives 200 per pass, 350 gives 100, 7000 gives 400.
            singleLoopTarget = (initSize / 7);
        }

        String curTimestamp = null;

        // A saved timestamp is used once and then cleared, so later calls stamp increments with
        // the current time.
        if (lastTimestampUsed_ != null) {
            curTimestamp = lastTimestampUsed_;
            lastTimestampUsed_ = null;
        }

        else {
            curTimestamp = XmlFileHelper.getXMLTimeStampString();
        }

        if (singleLoopTarget < 100) {
            singleLoopTarget = 100;
        } else if (singleLoopTarget > 400) {
            singleLoopTarget = 400;
        }

        boolean loopDone = false;

        while (!loopDone) {

            int singleLoopCount = 0;
            synchronized (getSqlStatementInfoMap()) {

                Iterator<SqlStatementKey> itr = getStatementOrdinalPositionMap().values().iterator();

                // The test uses <= after a post-increment, so each pass handles up to
                // singleLoopTarget + 1 entries (at most 101 to 401) before releasing the map lock.
                while (singleLoopCount++ <= singleLoopTarget && itr.hasNext()) {

                    SqlStatementKey stmtKey = itr.next();
                    SqlStatementInfo stmtInfo = getSqlStatementInfoMap().get(stmtKey);

                    synchronized (stmtInfo) {

                        int index = computeSqlIndexInOutputFile(stmtKey);

                        // Statements not yet captured either get a full statement node (known
                        // index) or a first sqlIncrements entry; captured ones are updated in
                        // place.
                        if (!stmtInfo.isStatementInfoCaptured()) // First time capture
                        {
                            if (index >= 0) {
                                addStatementNode(stmtInfo, stmtKey, currentStates_.getMaxStackTracesCaptured(), currentStates_.getStackTraceDepth());
                            } else {
                                // Not in the output file: record it as an increment

                                Element baseIncrements = (Element) (xmlOutputFileHelper_.getRootElement().getElementsByTagName("baseIncrements").item(0));

                                /** Insert the <sqlIncrements> to baseIncrements **/
                                Boolean isNew = createSqlIncrement(baseIncrements, stmtInfo, curTimestamp);

                                // If sqlIncrements was newly inserted, remember its position
                                if (isNew) {
                                    // createSqlIncrement has just incremented
                                    // baseIncrementsCount_, so the new element's zero-based
                                    // position is the count minus one.
                                    stmtInfo.setBaseIncrementsOrdinalPos_(baseIncrementsCount_ - 1);

                                }

                            }

                        } /* Statement exists in xml output */
                        else {

                            // Create sqlDefinition and sqlExecution stack traces
                            if (index >= 0) {
                                boolean mriIndicator = stmtInfo.getMRIIndicator();
                                String specialRegValueIds = stmtInfo.getIncrementalSRIds();
                                boolean maxRowsInvoked = stmtInfo.getMaxRowsInvoked();
                                int deltaExeCount = stmtInfo.getDeltaExecutionCount();

                                boolean isNewSpRegister = (specialRegValueIds != null && specialRegValueIds.length() > 0) && stmtInfo.isNewSPRegisterUsed();
                                boolean isCapturableNewStmts = (currentStates_.isNewStmts() && (isNewSpRegister || mriIndicator));

                                // Traces are processed only under 2 conditions:
                                // 1. If not NewStmts state or
                                // 2. If it is new stmt state part of getting special register values or multi-row parameters
                                boolean isStackProcessingNeeded = (!currentStates_.isNewStmts() || isCapturableNewStmts);

                                Element stmtEle = stmtInfo.getOutputStatementOrIncrementElement();

                                if (isStackProcessingNeeded) {

                                    ArrayList<String[][]> defList = stmtInfo.getDefTraces();
                                    if (defList != null) {
                                        Element defTraces = (Element) stmtEle.getElementsByTagName("sqlDefinitionStackTraces").item(0);
                                        if (defTraces == null) {
                                            defTraces = createDefTracesElement(stmtEle);
                                        }
                                        for (int i = 0; i < defList.size(); i++) {
                                            String[][] trace = defList.get(i);
                                            defTraces.appendChild(createMultiplStackTraceElement(trace));
                                        }
                                    }
                                    ArrayList<String[][]> exeList = stmtInfo.getExeTraces();
                                    if (exeList != null) {
                                        Element exeTraces = (Element) stmtEle.getElementsByTagName("sqlExecutionStackTraces").item(0);
                                        if (exeTraces == null) {
                                            exeTraces = createExeTracesElement(stmtEle);
                                        }
                                        for (int i = 0; i < exeList.size(); i++) {
                                            String[][] trace = exeList.get(i);
                                            exeTraces.appendChild(createMultiplStackTraceElement(trace));
                                        }
                                    }
                                }
                                // Create captureStatistics elements in stmt
                                if (deltaExeCount != 0) {
                                    Element stmtMetaData = (Element) (stmtEle.getElementsByTagName("statementMetadata").item(0));
                                    Element captureStatisticsElem = checkAndCreateStatElement(stmtMetaData, "captureStatistics");

                                    if (!currentStates_.isNewStmts()) {
                                        // Populate captureStatistics data
                                        createAndPoulateStats(stmtInfo, deltaExeCount, captureStatisticsElem, false);
                                    }
                                    // Update the mri indicator, special register and incrementalMaxRows attributes in statementAttributes if present

                                    Element statementAttribute = (Element) (stmtEle.getElementsByTagName("statementAttributes").item(0));

                                    if (statementAttribute != null) {
                                        if (mriIndicator || isNewSpRegister) {
                                            // Either mri related or SR values used part of new registers...

                                            if (mriIndicator) {
                                                String parameterType = statementAttribute.getAttribute("parameterType");
                                                // mriIndicator is only raised on statements recorded
                                                // with single-row parameters; other parameter types
                                                // keep their value.
                                                if (parameterType.equals("SINGLE_ROW_PARAMETERS")) {
                                                    statementAttribute.setAttribute("mriIndicator", "true");
                                                }
                                            }
                                            if (specialRegValueIds != null) {
                                                statementAttribute.setAttribute("incrementalSpecialRegValuesUsed", specialRegValueIds);
                                            }
                                        }

                                        String maxRows = statementAttribute.getAttribute("incrementalMaxRows");
                                        int maxRowsValueInStmtAttr = 0;
                                        if (maxRows != null && !maxRows.equals("")) {
                                            maxRowsValueInStmtAttr = Integer.parseInt(maxRows);
                                        }
                                        int currentMaxValue = stmtInfo.getMaxRowsIncrementalValue();
                                        // incrementalMaxRows only grows: it is written when max
                                        // rows was invoked and the new value exceeds the recorded
                                        // one, or when no value was recorded.
                                        if (maxRowsInvoked && ((maxRows == null || currentMaxValue > maxRowsValueInStmtAttr))) {
                                            statementAttribute.setAttribute("incrementalMaxRows", Integer.toString(currentMaxValue));
                                        }

                                    }

                                    // Adding SET registers used after connection initialization conditional check
                                    if (stmtInfo.getIsSETUsedAfterConnectionInit()) {

                                        Element statementType = (Element) (stmtEle.getElementsByTagName("statementType").item(0));

                                        if (statementType != null) {
                                            // Add/Correct attribute accordingly for existing statements
                                            // which have default false / entries with - false
                                            if (statementType.hasAttribute("isSETUsedAfterConnectionInit")) {
                                                // A stored value other than "true" (in any case) is
                                                // overwritten; the attribute is never set back to
                                                // false here.
                                                if (!statementType.getAttribute("isSETUsedAfterConnectionInit").equalsIgnoreCase("true")) {
                                                    statementType.setAttribute("isSETUsedAfterConnectionInit", "true");
                                                }
                                            } else {
                                                statementType.setAttribute("isSETUsedAfterConnectionInit", "true");
                                            }
                                        }
                                    }

                                } // << end of (if)deltaExeCount != 0..

                            }// << end of (if)index >= 0..
                            else { // If not able to find corresponding statements.. Add it in increments

                                Element baseIncrements = (Element) (xmlOutputFileHelper_.getRootElement().getElementsByTagName("baseIncrements").item(0));

                                /** Insert the <sqlIncrements> to baseIncrements **/
                                Boolean isNew = createSqlIncrement(baseIncrements, stmtInfo, curTimestamp);

                                // If sqlIncrements was newly inserted, remember its position

                                if (isNew) {
                                    // Same position rule as above: the count was incremented just
                                    // before, so the ordinal is count - 1.
                                    stmtInfo.setBaseIncrementsOrdinalPos_(baseIncrementsCount_ - 1);
                                }

                            }
                        } // << end else..

                        // Cleaning the traces since they are already copied into the output document
                        // and resetting the per-write statement data

                        resetTraceAndMetaData(stmtInfo);
                    }
                    // Removing the entry after it is written means each statement is persisted
                    // once per change; the next pass starts from a fresh iterator over what is
                    // left, including entries added while the lock was released.
                    itr.remove();

                } // << end of while loop
                // The loop ends only when a pass drains the map; otherwise the lock is released so
                // capturing threads can add statements between passes.
                loopDone = !itr.hasNext();
            }// synchronized..

            if (!loopDone) {
                try {
                    // Object.wait requires holding this object's monitor, so this only works when
                    // called from inside synchronized (this), as in sqlStatementCaptureOrUpdate.
                    wait(5);
                } catch (InterruptedException ie) {

                    synchronized (this) {

                        // An interrupted wait clears the runner reference, so the next
                        // non-disabled capture creates and starts a new runner.
                        writeTimeRunner_ = null;

                    }// End of synchronized block

                }
            }
        }
        // End of while loop

        if (initSize > 0) {
            // Print the document to the output file
            xmlOutputFileHelper_.printToFile(xmlOutputFileHelper_.getXmlDocument(), xmlOutputCaptureKey_, xmlOutputCaptureWriter_[0]);
        }

    }// >>...end of persitIncrementsToDOM

    /**
     * Called after each statement is written so traces and the execution delta are not written
     * again on the next persist.
     */
    private void resetTraceAndMetaData(SqlStatementInfo stmtInfo) {
        stmtInfo.cleanDefTraces();
        stmtInfo.cleanExeTraces();
        stmtInfo.resetDeltaExecutionCount();
        stmtInfo.setStatsUpdated(false);
        stmtInfo.setNewSPRegisterUsed(false);
    }

    private Element checkAndCreateStatElement(Element stmtMetaDataElement, String statElementStr) {
        Element captureStatElem = (Element) stmtMetaDataElement.getElementsByTagName(statElementStr).item(0);
        if (captureStatElem == null) {
            captureStatElem = xmlOutputFileHelper_.getXmlDocument().createElement(statElementStr);
            stmtMetaDataElement.appendChild(captureStatElem);
        }
        return captureStatElem;
    }

    private Element createExeTracesElement(Element stmtEle) {
        Element traceInfo = (Element) stmtEle.getElementsByTagName("traceInfo").item(0);
        if (traceInfo == null) {
            traceInfo = getNewTraceInfoAndAddToStmt(stmtEle);
        }
        Element exeTraces = xmlOutputFileHelper_.getXmlDocument().createElement("sqlExecutionStackTraces");

        traceInfo.appendChild(exeTraces);

        return exeTraces;
    }

    private Element createDefTracesElement(Element stmtEle) {
        Element traceInfo = (Element) stmtEle.getElementsByTagName("traceInfo").item(0);
        if (traceInfo == null) {
            traceInfo = getNewTraceInfoAndAddToStmt(stmtEle);
        }
        Element defTraces = xmlOutputFileHelper_.getXmlDocument().createElement("sqlDefinitionStackTraces");

        NodeList preExistingExecutionTraces = traceInfo.getElementsByTagName("sqlExecutionStackTraces");

        if (preExistingExecutionTraces != null && preExistingExecutionTraces.getLength() > 0) {
            // Definition traces are kept ahead of any execution traces inside traceInfo.
            traceInfo.insertBefore(defTraces, preExistingExecutionTraces.item(0));
        } else {
            traceInfo.appendChild(defTraces);
        }

        return defTraces;
    }

    private Element getNewTraceInfoAndAddToStmt(Element stmtEle) {
        // The new traceInfo is always placed at the beginning of the statement metadata.
        Element traceInfo = xmlOutputFileHelper_.getXmlDocument().createElement("traceInfo");
        // Add to the metadata's beginning if it has children nodes
        if (stmtEle.getElementsByTagName("statementMetadata").item(0).getFirstChild() != null) {
            Node firstChild = stmtEle.getElementsByTagName("statementMetadata").item(0).getFirstChild();
            stmtEle.getElementsByTagName("statementMetadata").item(0).insertBefore(traceInfo, firstChild);
        } else {
            stmtEle.getElementsByTagName("statementMetadata").item(0).appendChild(traceInfo);
        }

        return traceInfo;
    }

    /*
     * Helper routine that inserts or updates a sqlIncrements entry for the statement. Input: baseIncrements Element which will be the parent to the new
     * statement
     * 
     * stmtInfo contains the deltaExeCount and the traces which needs to inserted into this new element curTimeStamp contains the timeStamp which will be
     * entered. Returns true when the statement gets its first increment entry.
     */
    private boolean createSqlIncrement(Element baseIncrements, SqlStatementInfo stmtInfo, String curTimeStamp) {

        int baseIncrementPos = stmtInfo.getBaseIncrementsOrdinalPos_();
        int stmtId = stmtInfo.getStmtId();

        ArrayList<String[][]> defList = stmtInfo.getDefTraces();
        ArrayList<String[][]> exeList = stmtInfo.getExeTraces();
        int deltaExeCount = stmtInfo.getDeltaExecutionCount();
        boolean isMriIndicator = stmtInfo.getMRIIndicator();
        String specialRegValIds = stmtInfo.getIncrementalSRIds();
        boolean isSETUsedAfterInitConnection = stmtInfo.getIsSETUsedAfterConnectionInit();
        // An id list of exactly "-1" counts as no special register values.
        boolean isSpecialRegvalueIdNonNegative = (specialRegValIds != null && specialRegValIds.length() > 0) && !specialRegValIds.equals("-1");

        boolean isNewSpRegUsed = (isSpecialRegvalueIdNonNegative && stmtInfo.isNewSPRegisterUsed());
        boolean isCapturableNewStmts = (currentStates_.isNewStmts() && (isNewSpRegUsed || isMriIndicator));

        boolean isMaxRowsSet = stmtInfo.getMaxRowsInvoked();
        int maxRowsValue = stmtInfo.getMaxRowsIncrementalValue();

        Boolean isNew = false;

        /**
         * create a new sqlIncrement element and fill it with data
         **/
        Element sqlEle = null;

        // Statement has no increment entry yet
        if (baseIncrementPos == -1) {

            // It is captured only under 2 conditions:
            // 1. If not NewStmts state or
            // 2. If it is new stmt state and part of getting special register values or multi-row parameters
            if (isCapturableNewStmts || !currentStates_.isNewStmts()) {
                sqlEle = xmlOutputFileHelper_.getXmlDocument().createElement("sqlIncrements");
                sqlEle.setAttribute("baseSqlID", String.valueOf(stmtId));

                // Captures statement counts data
                if (deltaExeCount != 0) {
                    sqlEle.setAttribute("deltaExecutionCount", String.valueOf(deltaExeCount));
                    if (isMriIndicator) {
                        sqlEle.setAttribute("mriIndicator", "true");
                    }

                    if (isSpecialRegvalueIdNonNegative) {
                        sqlEle.setAttribute("incrementalSpecialRegValuesUsed", specialRegValIds);
                    }

                    if (isSETUsedAfterInitConnection) {
                        sqlEle.setAttribute("isSETUsedAfterConnectionInit", "true");
                    }

                    if (isMaxRowsSet) {
                        sqlEle.setAttribute("incrementalMaxRows", Integer.toString(maxRowsValue));
                    }

                    sqlEle.setAttribute("lastExecutionTime", curTimeStamp);

                    // Statement capture time data
                    setCaptureStatAttributes(stmtInfo, sqlEle);
                } // end of if

                // Adds definition and execution traces
                addTraces(sqlEle, defList, exeList);

                baseIncrements.appendChild(sqlEle);
            }

            // The statement is marked captured and the count advanced even when no element was
            // created, in which case the stored element is null.
            stmtInfo.setStatementInfoCaptured(true);
            stmtInfo.setOutputStatementOrIncrementElement(sqlEle);
            // Make sure this is the last element added and increment the location
            baseIncrementsCount_++;

            isNew = true;

        } else {
            sqlEle = stmtInfo.getOutputStatementOrIncrementElement();

            // It is captured only under 2 conditions:
            // 1. If not NewStmts state or
            // 2. If it is new stmt state and part of getting special register values or multi-row parameters

            if (deltaExeCount != 0 && (isCapturableNewStmts || !currentStates_.isNewStmts()) ) {
                // An update adds to the stored delta rather than replacing it, so the attribute
                // holds the running total since the entry was created.
                String deltaExecutionCount = sqlEle.getAttribute("deltaExecutionCount");
                int count = 0;

                if (StaticProfileConstants.isValueSet(deltaExecutionCount))
                    count = Integer.parseInt(deltaExecutionCount);

                // Cap at Integer.MAX_VALUE instead of overflowing
                if ((Integer.MAX_VALUE - count) < deltaExeCount) {
                    count = Integer.MAX_VALUE;
                } else {
                    count += deltaExeCount;
                }
                // Set the updated count
                sqlEle.setAttribute("deltaExecutionCount", String.valueOf(count));
                if (isMriIndicator) {
                    sqlEle.setAttribute("mriIndicator", "true");
                }

                if (isSpecialRegvalueIdNonNegative) {
                    sqlEle.setAttribute("incrementalSpecialRegValuesUsed", specialRegValIds);
                }

                if (isSETUsedAfterInitConnection) {
                    sqlEle.setAttribute("isSETUsedAfterConnectionInit", "true");
                }

                sqlEle.setAttribute("lastExecutionTime", curTimeStamp);

                // Statement capture time data
                setCaptureStatAttributes(stmtInfo, sqlEle);
            }

            // DefTraces and Exetraces are not added
            // if its part of new statement and does not have new registers like multirow/special regs

            if (isCapturableNewStmts || !currentStates_.isNewStmts()) {
                addTraces(sqlEle, defList, exeList);
            }
        }
        // Return the flag
        return isNew;
    }

    /*
     * Helper method to create Captures statements elements in Statement Metadata captureStatistics structures.
     */
    private void createCaptureStatElements(SqlStatementInfo stmtInfo, Element stmtMetaDataElement) {
        if (stmtInfo.isStatsUpdated()) {
            Element captureStatElem = (Element) stmtMetaDataElement.getElementsByTagName("captureStatistics").item(0);
            // Create max execution time stamp
            Element stmtExecTSElem = xmlOutputFileHelper_.getXmlDocument().createElement("maxStmtExecutionTime");
            stmtExecTSElem.setTextContent(String.valueOf(stmtInfo.getStmtExecutionTime()));
            captureStatElem.appendChild(stmtExecTSElem);

            // Check for batch
            int bCount = stmtInfo.getBatchCount();
            if (bCount > 0) {
                Element batchCountElem = xmlOutputFileHelper_.getXmlDocument().createElement("maxBatchCount");
                batchCountElem.setTextContent(String.valueOf(bCount));
                captureStatElem.appendChild(batchCountElem);

                Element batchExecTimeElem = xmlOutputFileHelper_.getXmlDocument().createElement("batchExecutionTime");
                batchExecTimeElem.setTextContent(String.valueOf(stmtInfo.getBatchExecutionTime()));
                captureStatElem.appendChild(batchExecTimeElem);
            }
        }
    }

    /*
     * Helper method to create Captures statements attributes in Statement Metadata like maxStatementTime, batch, batch Time
     */
    private void setCaptureStatAttributes(SqlStatementInfo stmtInfo, Element sqlEle) {
        if (stmtInfo.isStatsUpdated()) {
            sqlEle.setAttribute("maxStmtExecutionTime", String.valueOf(stmtInfo.getStmtExecutionTime()));

            // Check for batch
            int bCount = stmtInfo.getBatchCount();
            if (bCount > 0) {
                sqlEle.setAttribute("maxBatchCount", String.valueOf(bCount));
                sqlEle.setAttribute("batchExecutionTime", String.valueOf(stmtInfo.getBatchExecutionTime()));
            }
        }
    }

    /*
     * Helper methods to add the definition/exetion traces to the increments
     */
    private void addTraces(Element sqlEle, ArrayList<String[][]> defList, ArrayList<String[][]> exeList) {
        if (defList != null) {
            for (int i = 0; i < defList.size(); i++) {
                String[][] trace = defList.get(i);
                Element defTraceEle = xmlOutputFileHelper_.getXmlDocument().createElement("defTrace");

                String defTrace = createTraceString(trace);

                defTraceEle.setTextContent(defTrace);
                sqlEle.appendChild(defTraceEle);
            }
        }

        if (exeList != null) {
            for (int i = 0; i < exeList.size(); i++) {
                String[][] trace = exeList.get(i);
                Element exeTraceEle = xmlOutputFileHelper_.getXmlDocument().createElement("exeTrace");

                String exeTrace = createTraceString(trace);

                exeTraceEle.setTextContent(exeTrace);
                sqlEle.appendChild(exeTraceEle);
            }
        }
    }

    public void setCaptureRecord(Element captureElement) {
        captureElement_ = captureElement;
    }

    public Element getCaptureRecord() {
        return captureElement_;
    }

    public static boolean isDDLStatementTag(String ddlStmt) {
        return SqlStatementType.isDDL(XmlTags.getStatementTypeFromXmlTag(ddlStmt));
    }

    public String getProcessedSQL(SqlStatementKey stmtKey) {
        SqlStatementInfo stmtInfo = null;

        synchronized (SqlStatementInfoMap_) {
            stmtInfo = SqlStatementInfoMap_.get(stmtKey);
        }

        if (stmtInfo != null) {
            return stmtInfo.getProcessedSQL();
        }

        return null;

    }

    public HashMap<String, ArrayList<Integer>> getMarkerPosMap(SqlStatementKey stmtKey) {

        // Unlike getProcessedSQL, this lookup does not lock the map.
        SqlStatementInfo stmtInfo = SqlStatementInfoMap_.get(stmtKey);

        if (stmtInfo != null) {
            return stmtInfo.getNamedParamInfoMap();
        }

        return null;

    }

    private static InputStream getResourceAsInputStreamUsingContextClassLoader(final String resourceName) {
        final ClassLoader cl = Thread.currentThread().getContextClassLoader();
        // Uses the context class loader of the calling thread; if it is null this throws.
        return cl.getResourceAsStream(resourceName);
    }

}
