package com.ibm.pdq.runtime.internal.db;

import com.ibm.pdq.cmx.internal.metadata.DataBeanStatementExecution;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.proxy.ProxyCache;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Element;

public class StaticProfileCaptureHelper
{
	private XmlFileHelper xmlOutputFileHelper_;
	public static final String proxyPackage__ = ProxyCache.class.getPackage().getName();
	
	
	public void captureExecutionTrace(String[][] newTrace, SqlStatementInfo stmtInfo) throws SQLException 
	{
		 if (newTrace != null) {
			
			// Duplicates are found by hash only, so two different traces with the same string hash
			// count as one and the second is never stored.
			int code = createHashCode(newTrace);
			ArrayList<Integer> traceList = stmtInfo.getExeTraceHashcodeList();

			// The hash list and the stored traces grow together; countExecutionTraces reads the
			// list size, so both must be updated as a pair.
			if (traceList != null) {
				if (!traceList.contains(code)) {
					traceList.add(code);
					stmtInfo.addExeTrace(newTrace);
				}
			}else {
				traceList = new ArrayList<Integer>();
				traceList.add(code);
				stmtInfo.addExeTrace(newTrace);
				stmtInfo.setExeTraceHashcodeList(traceList);
			}
		}
	}

	
	public void captureTrace(String[][] definitionTrace, String[][] executionTrace, 
			int maxStackTraces, SqlStatementInfo stmtInfo) throws SQLException 
	{
		// A limit of -1 means no limit; a limit of 0 stops all capture.
		if(maxStackTraces == -1 || stmtInfo.countDefinitionTraces() < maxStackTraces)
			captureDefinitionTrace(definitionTrace, stmtInfo);

		if(maxStackTraces == -1 || stmtInfo.countExecutionTraces() < maxStackTraces)
			captureExecutionTrace(executionTrace, stmtInfo);
	}
	


	public void captureBatchingExecutionTrace(ArrayList<SqlStatementKey> stmtKeyList, Integer depth, int maxStackTraces, String[] prefixArray) throws SQLException 
	{
			String[][] multipleTrace = null;
			SqlStatementInfo stmtInfo = null;
			
			// Returns early for a zero limit or zero depth, so no stack is walked.
			if(maxStackTraces != 0 && depth != 0)
			{
				for(int i = 0; i < stmtKeyList.size(); i++)
				{
					// The map lookup is locked on the shared map and the trace update on the
					// single statement, so concurrent captures on different statements do not
					// block each other.
					synchronized(getSqlStatementInfoMap())
					{
						stmtInfo = getSqlStatementInfoMap().get(stmtKeyList.get(i));
					}

					synchronized(stmtInfo)
					{
						if(maxStackTraces == -1 || stmtInfo.countExecutionTraces() < maxStackTraces)
						{
							// The stack is walked at most once per batch and the same array is
							// stored for every statement that still has room.
							if (multipleTrace == null)
								multipleTrace = createMultiLevelTraceInfo(depth, prefixArray);

							captureExecutionTrace(multipleTrace, stmtInfo);
						}
					}
				}
			}
	}


	//////////////////////////////////////////////////////////
	// 
	// createHashCode
	//
	//
	private int createHashCode(String[][] newTrace) {
		// Each field gets a digit tag, so values that move between fields give different strings;
		// a null isNative counts as "false", the same as an explicit false.
		String str = "";
		String isNative = "false";

		for (int i = 0; i < newTrace.length; i++) {
			String classFile = newTrace[i][0];

			if (classFile != null)
				str += "1" + classFile;

			String containingPkg = newTrace[i][1];
			if (containingPkg != null)
				str += "2" + containingPkg;

			String fileName = newTrace[i][2];
			if (fileName != null)
				str += "3" + fileName;

			isNative = newTrace[i][3];
			if (isNative != null)
				str += "4" + isNative;
			else
				str += "4" + "false";

			String lineNo = newTrace[i][4];
			if (lineNo != null)
				str += "5" + lineNo;

			String method = newTrace[i][5];
			if (method != null)
				str += "6" + method;
		}

		return str.hashCode();
	}


	///////////////////////////////////////////////////////////////////////
	//
	// createMultiplStackTraceElement
	//
	private Element createMultiplStackTraceElement(String[][] traceInfo){
		// Builds a <trace> element with one <traceEntry> per frame, in the order given.
		Element trace = xmlOutputFileHelper_.getXmlDocument().createElement("trace");

		for (int i = 0; i < traceInfo.length; i++) {
			Element traceEntry = xmlOutputFileHelper_.getXmlDocument().createElement("traceEntry");
			traceEntry.setAttribute("classFile", traceInfo[i][0]);
			traceEntry.setAttribute("containingPkg", traceInfo[i][1]);
			traceEntry.setAttribute("fileName", traceInfo[i][2]);
			
			// isNative is only written when it is true
			if ("true".equals(traceInfo[i][3])){
				traceEntry.setAttribute("isNative", traceInfo[i][3]);
			}

			// lineNo can be empty
			traceEntry.setAttribute("lineNo", traceInfo[i][4]);
			traceEntry.setAttribute("method", traceInfo[i][5]);

			trace.appendChild(traceEntry);
		}
	
		return trace;
	}



	/////////////////////////////////////////////
	// 
	// createMultiLevelTraceInfo
	//
	public String[][] createMultiLevelTraceInfo(Integer traceDepth, String[] prefixArray) 
	{
		// Throws and catches an exception only to get the current call stack.
		Exception exp = null;
        StackTraceElement[] stElem = null;
        
        try
        {
            throw new Exception("pureQuery Stack");
        } 
        catch (Exception e)
        {
            exp = e;
            stElem = exp.getStackTrace();
            
    		// Frames before the first "$Proxy" frame belong to the runtime itself; output starts
    		// after it. With no proxy frame, scanning starts after frame 0.
    		int proxyIndex = getProxyLocationInTrace(stElem);
    		String pkgName = null;
    		String className = null;

    		String fileName = null;
    		ArrayList<String[]> traceInfo = new ArrayList<String[]>();
    		if (proxyIndex < 0) {
    			proxyIndex = 0;
            }

    		// search backwards from the proxy frame for a transition entry
    		String[] entry = setupTransitionEntry(stElem, proxyIndex);

    		if (entry != null) {
    			traceInfo.add(entry);    				    			
    		}
    		
    		int maxTraceNum = traceDepth;
    		// traceDepth of -1 means unlimited; otherwise at most traceDepth records, including
    		// the transition entry.
    		for (int i = (proxyIndex + 1); i < stElem.length && (maxTraceNum == -1 || traceInfo.size() < maxTraceNum ); i++) {
    			String[] traceInfoRec = new String[6];
    			String fullName = stElem[i].getClassName();
    			int index = fullName.lastIndexOf('.');

    			// fullName is already dereferenced at line 196, so a null class name would throw
    			// before reaching this check.
    			if (fullName != null) {
    				if (index != -1) {
    					className = fullName.substring(index + 1);
                    } else {
                        className = fullName;                    
                    }
                }    			

    			if (className != null) {
    				if (index != -1) {
    					pkgName = fullName.substring(0, index);
                    } else {
                        pkgName = "";
                    }

    				traceInfoRec[0] = className;    				
    				traceInfoRec[1] = pkgName;    				
                }

    			fileName = stElem[i].getFileName(); 				

    			if (fileName == null) {
    				traceInfoRec[2] =  "Unknown Source";
                } else {
                    traceInfoRec[2] = fileName;    				
                }

    			// A line number of 0 or a native frame is written as an empty string, never as
    			// "0".
    			if (stElem[i].getLineNumber() != 0 && !stElem[i].isNativeMethod()) {
    				traceInfoRec[4] = String.valueOf(stElem[i].getLineNumber());
                } else {
                    traceInfoRec[4] = "";
                }

    			traceInfoRec[3] = String.valueOf(stElem[i].isNativeMethod());

    			if (stElem[i].getMethodName() != null) { 
    				traceInfoRec[5] = stElem[i].getMethodName();                    	
                }

    			// Frames from the proxy's own package get no file or line, so the stored trace
    			// looks the same whatever the generated proxy class is.
    			if (pkgName.startsWith(proxyPackage__)) {
    				 traceInfoRec[2] =  "Unknown Source";
    				 traceInfoRec[4] =  "";
                }    				    			    			   			    		
    				
    			traceInfo.add(traceInfoRec); 	
            }

    		
    		// With a prefix list the result may be null, as removePackageNotRequiredFromTraceInfo
    		// returns null for an empty result.
    		String[][] traceInfoArray = (String[][]) traceInfo.toArray(new String[traceInfo.size()][]);
    		if(prefixArray != null)
    			traceInfoArray = removePackageNotRequiredFromTraceInfo(traceInfoArray,prefixArray,traceDepth);
    		return traceInfoArray;
        }
	}



	///////////////////////////////////////////
	// 
	// setupTransitionEntry
	//
	private String[] setupTransitionEntry(StackTraceElement[] stElem, int proxyIndex) 
	{	
		String className = null;
		String pkgName = null;
		String[] entry = new String[6];

		// The method name comes from the proxy frame, but the class and package come from the
		// nearer caller found below it.
		String methodName = stElem[proxyIndex].getMethodName();
		
		for (int i = (proxyIndex - 1); i >= 0; i--) {
			String fullName = stElem[i].getClassName();
			int index = fullName.lastIndexOf('.');
			
			if (fullName != null) {
				if (index != -1)
					className = fullName.substring(index + 1);
				else
					className = fullName;
			}

			// binarySearch needs transitionEntries_ sorted; if it is not, matches can be missed.
			if (Arrays.binarySearch(transitionEntries_, className) >= 0) {
				entry[0] = className;
				
				if (className != null) {					
					if (index != -1)
						pkgName = fullName.substring(0, index);
					else
						pkgName = "";
				}
								
				entry[1] = pkgName;
				// Fixed file, native and line values keep this entry's hash stable across runs.
				entry[2] = "Unknown Source";
				entry[3] = "false";
				entry[4] = "";
				entry[5] = methodName;

				return entry;
			}
		}
		
		return null;
	}

	///////////////////////////////////////////////////
	//
	//	removePackageNotRequiredFromTraceInfo
	//	- this method removes frames whose package starts with one of the given prefixes
	//
	private String[][] removePackageNotRequiredFromTraceInfo(String[][] traceInfo,String[] prefixArray, int traceDepth) {
		// Drops frames whose package matches a prefix, but keeps the last dropped frame just
		// before the first kept one, so each run of excluded frames still shows where the trace
		// entered it. A leading "$Proxy" frame at index 0 is kept unconditionally. Returns null
		// when nothing is left or the input is empty; the input array is modified in place.
		String pkgName = null;
		boolean firstPkgExcluded = false;
		String[] ele = null;
		int length = 0;
		if(traceInfo.length == 0)
			return null;
		if(prefixArray != null){
			int idx = 0;
			// A proxy frame in slot 0 is kept as is and counted, and filtering starts at slot 1.
			if(traceInfo[idx][0].contains("$Proxy")){  
				idx=1;
				length=1;
			}
			// A trace holding only the proxy frame has nothing to filter, so null is returned
			// rather than the single frame.
			if(traceInfo.length-1 < idx)
				return null;
			pkgName = traceInfo[idx][1];
			if(!checkIfPackageRequired(pkgName, prefixArray)){
				firstPkgExcluded = true;
				// Remembers the excluded frame so it can be put back in front of the next kept
				// frame.
				ele = traceInfo[idx];
				traceInfo[idx] = null;
			}else
				length++;
			
			
			int i=0;
			for(i=idx+1;i<traceInfo.length;i++){
				pkgName = traceInfo[i][1];
				if(prefixArray != null){
					if(!checkIfPackageRequired(pkgName, prefixArray)){
						if(firstPkgExcluded)
							ele = traceInfo[i];
						traceInfo[i]=null;
					}else{
						if(firstPkgExcluded){
							firstPkgExcluded = false;
							// Puts the remembered frame into the slot just before this kept frame;
							// that slot was nulled, so order is kept and the count grows by one.
							traceInfo[i-1] = ele;
							length++;
						}
						length++;
					}
				}else
					length++;
			}
			// When the trace ends inside an excluded run, the last excluded frame is kept in the
			// final slot. For example, packages [a, x.y, x.z] with prefix "x" give [a, x.z].
			if(firstPkgExcluded){
				firstPkgExcluded = false;
				traceInfo[i-1] = ele;
				length++;
			}
		}else
			length = traceDepth;
		if (length == 0)
			return null;
		String[][] newTrace = new String[length][6];
		int j = 0;
		// Compacts the non-null slots in order; length matches the number of non-null slots left
		// above.
		for(int i=0; i< traceInfo.length && j < length;i++){
			if(traceInfo[i] != null){
				newTrace[j] = traceInfo[i];
				j++;
			}
		}
		return newTrace;
	}
	
	
	//////////////////////////////////////////////////
	//
	//	checkIfPackageRequired
	//
	private boolean checkIfPackageRequired(String pkgName, String[] prefixArray) 
	{
		// A trailing dot is added to both sides so that prefix "com.a" matches "com.a" and
		// "com.a.b" but not "com.ab".
		String dotPkgName;
		
		if(pkgName.endsWith(".")){
			dotPkgName = pkgName;
		}
		else{
			dotPkgName = pkgName + ".";
		}
		
		for(String element : prefixArray)
		{
			String dotString;
			
			if(element.endsWith(".")){
				dotString = element;
			}
			else{
				dotString = element + ".";
			}
			
			if(dotPkgName.startsWith(dotString)){
				return false;
			}
		}
		
		return true;
	}


	///////////////////////////////////////////////////////
	//
	//	getProxyLocationInTrace
	//
	public static int getProxyLocationInTrace(StackTraceElement[] stElem) {
		int index = -1;

		// Only the simple class name is checked, so any package's "$Proxy" class matches; the
		// first match wins.
		for (int i = 0; i < stElem.length; i++) {
			String className = stElem[i].getClassName();
			int lastDot = className.lastIndexOf('.');
			if(lastDot > -1)
				className = className.substring(lastDot + 1);

			if (className.startsWith("$Proxy")) {
				return i;
			}
		}

		return index;
	}




	/**
	 * Per-statement capture state. Trace lists and hash lists are not synchronized here; callers
	 * lock on the instance, as the batching path does.
	 */
	public class SqlStatementInfo 
	{
		boolean isStatementInfoCaptured_;
		Element outputStatementOrIncrementElement_;
		String sqlString_;
		Object parameterMetaData_;
		Object resultSetMetaData_;
		String cursorName_;
		String posUpdateCursor_;
		String cursorAttributes_;
		String[] sqlStrings_;
		SqlStatementType sqlType_;
		boolean isMRI_;
		HashMap<String, int[]> markerMap_;
		String referencedQueryKey_;
		int incrSpecialRegValuesUsed_;
		String processedSQL_;
		private boolean isProcessedSQLSetInXML_;
		HashMap<String, ArrayList<Integer>> namedParameterInfo_;
		String metadataCorrelator_;
		ArrayList<Integer> defTraceHashCodeList_;
		ArrayList<Integer> exeTraceHashCodeList_;
		int relativePosition_;
		ArrayList<String[][]> defTraces_;
		ArrayList<String[][]> exeTraces_;
		int deltaExecutionCount_;
		Date lastExecutionTimeStamp_;
		Date frstExecutionTimeStamp_;
		long stmtExecutionTime_;
		long batchExecutionTime_;
		int batchCount_;
		boolean isStatsUpdated_;
		boolean mriIndicator_;
		int stmtId_;
		String incrementalSRIds_ = null;//comma separated list of sr Ids.
		int baseIncrementsOrdinalPos_ = -1;
		boolean isSETUsedAfterConnectionInit_ = false;
		private String SRIds_ = null;
		private boolean isNewSPRegisterUsed_ = false;
		private String reasonCannotExecuteStatically_ = null;
		private boolean maxRowsInvoked_ = false;
		private int maxRowsValue_ = 0;
		private int maxRowsIncrementalValue_ = 0;
		
		
		public boolean isStatementInfoCaptured() {
			return isStatementInfoCaptured_;
		}

		public void setStatementInfoCaptured(boolean isStatementInfoCaptured) {
			this.isStatementInfoCaptured_ = isStatementInfoCaptured;
		}

		public Element getOutputStatementOrIncrementElement() {
			return outputStatementOrIncrementElement_;
		}

		public void setOutputStatementOrIncrementElement(Element outputStatementOrIncrementElement) {
			this.outputStatementOrIncrementElement_ = outputStatementOrIncrementElement;
		}

		public String getSqlString() {
			return sqlString_;
		}

		public void setSqlString(String sqlString) {
			this.sqlString_ = sqlString;
		}

		public Object getParameterMetaData() {
			return parameterMetaData_;
		}

		public void setParameterMetaData(Object parameterMetaData) {
			this.parameterMetaData_ = parameterMetaData;
		}

		public Object getResultSetMetaData() {
			return resultSetMetaData_;
		}

		public void setResultSetMetaData(Object resultSetMetaData) {
			this.resultSetMetaData_ = resultSetMetaData;
		}

		public String getCursorName() {
			return cursorName_;
		}

		public void setCursorName(String cursorName) {
			this.cursorName_ = cursorName;
		}

		public String getPosUpdateCursor() {
			return posUpdateCursor_;
		}

		public void setPosUpdateCursor(String posUpdateCursor) {
			this.posUpdateCursor_ = posUpdateCursor;
		}

		public String getCursorAttributes() {
			return cursorAttributes_;
		}

		public void setCursorAttributes(String cursorAttributes) {
			this.cursorAttributes_ = cursorAttributes;
		}

		public String[] getSqlStrings() {
			return sqlStrings_;
		}

		public void setSqlStrings(String[] sqlStrings) {
			sqlStrings_ = sqlStrings;
		}

		
		public SqlStatementType getSqlType() {
			return sqlType_;
		}

		
		public void setSqlType(SqlStatementType sqlType) {
			sqlType_ = sqlType;
		}

		public boolean isMRI(){
			return this.isMRI_;
		}

		public void setIsMRI(boolean isMRI){
			this.isMRI_ = isMRI;
		}
		
		public HashMap<String, int[]> getMarkerMap(){
			return this.markerMap_;
		}
		
		public void setMarkerMap(HashMap<String, int[]> markerMap){
			this.markerMap_ = markerMap;
		}

		public String getReferencedQueryKey() {
			return this.referencedQueryKey_;
		}

		public void setReferencedQueryKey(String referencedQueryKey) {
			this.referencedQueryKey_ = referencedQueryKey;
		}

		public int getIncrSpecialRegValuesUsed() {
			return this.incrSpecialRegValuesUsed_;
		}

		public void setIncrSpecialRegValuesUsed(int incrSpecialRegValuesUsed) {
			this.incrSpecialRegValuesUsed_ = incrSpecialRegValuesUsed;
		}

		public void setProcessedSQL(String processedSQL, boolean sqlIsEligableForDynamicSqlReplacement) {
			// The XML flag is recorded even when the SQL is not eligible and processedSQL_ is left
			// unchanged.
			isProcessedSQLSetInXML_ = (null!=processedSQL) && StaticProfileConstants.isValueSet(processedSQL);
			if (sqlIsEligableForDynamicSqlReplacement){
				this.processedSQL_ = processedSQL;				
			}
		}
		
		public String getProcessedSQL(){
			return this.processedSQL_;
		}

		public boolean isProcessedSQLSetInXML() {
			return isProcessedSQLSetInXML_;
		}

		public HashMap<String, ArrayList<Integer>> getNamedParamInfoMap() {
			return namedParameterInfo_;
		}

		public void setNamedParamInfoMap(
				HashMap<String, ArrayList<Integer>> namedParamInfoMap) {
			this.namedParameterInfo_ = namedParamInfoMap;
		}

		public void setMetadataCorrelator(String pkgName, String conToken, String section){
			this.metadataCorrelator_ = DataBeanStatementExecution.getMetadataCorrelatorString(pkgName, conToken, section);
		}		
		
		public String getMetadataCorrelator(){
			return this.metadataCorrelator_;
		}
		
		public void setDefTraceHashcodeList(ArrayList<Integer> list)
		{
			this.defTraceHashCodeList_ = list;
		}
		
		public ArrayList<Integer> getDefTraceHashcodeList()
		{
			return this.defTraceHashCodeList_;
		}

		public void setExeTraceHashcodeList(ArrayList<Integer> list)
		{
			this.exeTraceHashCodeList_ = list;
		}
		
		public ArrayList<Integer> getExeTraceHashcodeList()
		{
			return this.exeTraceHashCodeList_;
		}
		
		public int getRelativeOrdinalPosition()
		{
			return this.relativePosition_;
		}
		
		public synchronized void setRelativeOrdinalPosition(int position)
		{
			this.relativePosition_ = position;
		}

		public void addDefTrace(String[][] trace)
		{
			if(this.defTraces_ == null)
				this.defTraces_ = new ArrayList<String[][]>();
			
			this.defTraces_.add(trace);
		}
		
		public void cleanDefTraces()
		{
			if(this.defTraces_ != null)
				this.defTraces_.clear();
		}

		public void addExeTrace(String[][] trace)
		{
			if(this.exeTraces_ == null)
				this.exeTraces_ = new ArrayList<String[][]>();
			
			this.exeTraces_.add(trace);
		}
		
		public void cleanExeTraces()
		{
			if(this.exeTraces_ != null)
				this.exeTraces_.clear();
		}
		
		public ArrayList<String[][]> getDefTraces()
		{
			return this.defTraces_;
		}

		public ArrayList<String[][]> getExeTraces()
		{
			return this.exeTraces_;
		}
		
		public void incrementDeltaExecutionCount()
		{
			// Stops at Integer.MAX_VALUE instead of wrapping to a negative value.
			if (this.deltaExecutionCount_ >= Integer.MAX_VALUE)
			{
				this.deltaExecutionCount_ = Integer.MAX_VALUE;
			}
			else
			{
				this.deltaExecutionCount_ += 1;
			}
		}
		
		public int getDeltaExecutionCount()
		{
			return this.deltaExecutionCount_;
		}
		
		public void resetDeltaExecutionCount()
		{
			this.deltaExecutionCount_ = 0;
		}
		
		public void setDeltaExecutionCount(int count)
		{
			this.deltaExecutionCount_ = count;
		}		
		
		public void setMRIIndicator(){
			this.mriIndicator_ = true;
		}
		
		public boolean getMRIIndicator(){
			return this.mriIndicator_;
		}
		
		public void setStmtId(int id)
		{
			this.stmtId_ = id;
		}
		
		public int getStmtId()
		{
			return this.stmtId_;
		}
		
		public String getIncrementalSRIds(){
			return this.incrementalSRIds_;
		}
		
		public void addToIncrementalSRId(String SRId){
			// Builds a comma-separated list; the first id has no leading comma.
			if(this.incrementalSRIds_ == null)
				this.incrementalSRIds_ = SRId;
			else
				this.incrementalSRIds_ = this.incrementalSRIds_ + "," + SRId;
		}

		public void setIncrementalSRIds(String SRIds){
			this.incrementalSRIds_ = SRIds;
		}
		
		public void setSRIds(String SRIds){
			this.SRIds_ = SRIds;
		}
		
		public String getSRIds(){
			return this.SRIds_;
		}
		
		public void setBaseIncrementsOrdinalPos_(int pos){
			this.baseIncrementsOrdinalPos_ = pos;
		}
		
		public int getBaseIncrementsOrdinalPos_(){
			return this.baseIncrementsOrdinalPos_;
		}
		
		public void setIsSETUsedAfterConnectionInit()
		{
			this.isSETUsedAfterConnectionInit_ = true;
		}
		
		public boolean getIsSETUsedAfterConnectionInit()
		{
			return this.isSETUsedAfterConnectionInit_;
		}
		
		
		public int countDefinitionTraces() throws SQLException {
			
			ArrayList<Integer> list = getDefTraceHashcodeList();
			
			if (list==null) {
				return 0;
			} 
			
			return list.size();
		}

		public int countExecutionTraces() throws SQLException {
			
			ArrayList<Integer> list = getExeTraceHashcodeList();
			
			if (list==null) {
				return 0;
			} 
			
			return list.size();
		}
		public void setReasonCannotExecuteStatically(String reason)
		{
			this.reasonCannotExecuteStatically_ = reason;
		}
		public String getReasonCannotExecuteStatically()
		{
			return this.reasonCannotExecuteStatically_;
		}

		public long getStmtExecutionTime() {
			return stmtExecutionTime_;
		}
		
		public void setStmtExecutionTime(long stmtExecutionTime)
		{
			this.stmtExecutionTime_ = stmtExecutionTime;
		}

		public long getBatchExecutionTime() {
			return batchExecutionTime_;
		}
		
		public void setBatchExecutionTime(long batchExecutionTime)
		{
			this.batchExecutionTime_ = batchExecutionTime;
		}

		public int getBatchCount() {
			return batchCount_;
		}
		
		public void setBatchCount(int batchCount)
		{
			this.batchCount_ = batchCount;
		}

		public Date getFrstExecutionTimeStamp() {
			return frstExecutionTimeStamp_;
		}
		
		public void setFrstExecutionTimeStamp(Date frstExecutionTimeStamp)
		{
			this.frstExecutionTimeStamp_ = frstExecutionTimeStamp;
		}		
		
		public void setCaptureStats(long elapsedTime, long batchExecTime,  int batchCount){			
			
			// Keeps the largest elapsed time seen; zero or negative times are ignored.
			if(elapsedTime > 0L && elapsedTime > stmtExecutionTime_){
				stmtExecutionTime_ = elapsedTime;
				isStatsUpdated_ = true;
			}

			if(batchCount > 0 ){
				// A larger batch count replaces the stored batch time even if the new time is
				// smaller; for an equal count only a larger time is kept.
				if (batchCount > batchCount_){
					batchCount_ = batchCount;
					batchExecutionTime_ = batchExecTime;
					isStatsUpdated_ = true;
				}
				else {// check if batch execution time is greater
					if(batchCount == batchCount_ && batchExecTime > batchExecutionTime_){
						batchExecutionTime_ = batchExecTime;
						isStatsUpdated_ = true;
					}
				}
			}								
		}
		
		public boolean isStatsUpdated() {
			return isStatsUpdated_;
		}

		public void setStatsUpdated(boolean isStatsUpdated) {
			this.isStatsUpdated_ = isStatsUpdated;
		}

		public boolean isNewSPRegisterUsed() {
			return isNewSPRegisterUsed_;
		}

		public void setNewSPRegisterUsed(boolean isNewSPRegisterUsed) {
			isNewSPRegisterUsed_ = isNewSPRegisterUsed;
		}
		
		public void setMaxRowsInvoked(boolean maxRowsInvoked)
		{
			this.maxRowsInvoked_ = maxRowsInvoked;
		}
		
		public boolean getMaxRowsInvoked()
		{
			return this.maxRowsInvoked_;
		}
		
		public void setMaxRowsValue(int maxRowsValue)
		{
			this.maxRowsValue_ = maxRowsValue;
		}
		
		public int getMaxRowsValue()
		{
			return this.maxRowsValue_;
		}

		public void setMaxRowsIncrementalValue(int maxRowsIncrementalValue)
		{
			this.maxRowsIncrementalValue_ = maxRowsIncrementalValue;
		}
		
		public int getMaxRowsIncrementalValue()
		{
			return this.maxRowsIncrementalValue_;
		}
	}
	
	public void UpdateNonParameterizedSqlCountNotCaptured(int count) throws SQLException {
		this.getCaptureRecord().setAttribute("nonCapturedNonParameterSqlCount", String.valueOf(count));
	}
	
}
