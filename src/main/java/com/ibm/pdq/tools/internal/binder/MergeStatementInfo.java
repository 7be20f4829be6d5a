/*
 * Mutable holder for one statement's values during a merge: the cursor name, two trace elements,
 * and attribute values kept as text (parameter type, bindability, execution count, timestamps,
 * timings, batch count, max rows values), plus a flag for whether max rows was invoked. The
 * constructor sets every field from its arguments, and each getter and setter reads or replaces
 * one field with no checking or conversion.
 */
package com.ibm.pdq.tools.internal.binder;

import org.w3c.dom.Element;

class MergeStatementInfo
{
    /**
     * These "" defaults matter only if the class is built some other way; the constructor
     * overwrites them with its arguments, which may be null.
     */
    String cursorName_ = "";
    /**
     * The trace elements are stored by reference, so later changes to those DOM nodes show through
     * the getters.
     */
    Element defTraceInfo_ = null;
    Element exeTraceInfo_ = null;
    String paramType_ = "";
    String allowStaticRowSetCursors_ = "";
    String isBindable_ = "";
    String isSetAttr_ = "";
    String icSpecialReg_ = "";
    String exeCnt_ = "";
    /**
     * The timestamps, times and counts stay as text, and this class never parses or compares them.
     */
    String lastExecutionTimeStamp_;
    String firstExecutionTimeStamp_;
    String stmtExecutionTime_;
    String batchExecutionTime_;
    String batchCount_;
    String maxRowsValue_;
    String incrMaxRowsValue_;
    /**
     * Kept apart from maxRowsValue_; nothing here keeps the flag and that value consistent.
     */
    boolean maxRowsInvoked_ = false;



    /**
     * The lastExecutionTimeStamp parameter comes before firstExecutionTimeStamp. Because all of
     * these parameters are Strings, swapped arguments still compile and are stored in the wrong
     * fields.
     */
    public MergeStatementInfo(String cursorName, Element defTrace, Element exeTrace, String paramType, String allowStaticRowSetCursors,
            String isBindable, String isSetAttr, String icSpecialReg, String exeCnt,
            String lastExecutionTimeStamp, String firstExecutionTimeStamp,String stmtExecutionTime,String batchExecutionTime,
            String batchCount,
            boolean maxRowsInvoked,String maxRowsValue,String incrMaxRowsValue){
        this.cursorName_ = cursorName;
        this.defTraceInfo_ = defTrace;
        this.exeTraceInfo_ = exeTrace;
        this.paramType_ = paramType;
        this.allowStaticRowSetCursors_ = allowStaticRowSetCursors;
        this.isBindable_ = isBindable;
        this.isSetAttr_ = isSetAttr;
        this.icSpecialReg_ = icSpecialReg;
        this.exeCnt_ = exeCnt;
        this.firstExecutionTimeStamp_ = firstExecutionTimeStamp;
        this.lastExecutionTimeStamp_ = lastExecutionTimeStamp;
        this.stmtExecutionTime_ = stmtExecutionTime;
        this.batchExecutionTime_ = batchExecutionTime;
        this.batchCount_ = batchCount;
        this.maxRowsInvoked_ = maxRowsInvoked;
        this.maxRowsValue_ = maxRowsValue;
        this.incrMaxRowsValue_ = incrMaxRowsValue;

    }



    /**
     * The getters return the stored references as they are, including null.
     */
    public String getCursorName(){
        return this.cursorName_;
    }

    public void setCursorName(String cursorName)
    {
        this.cursorName_ = cursorName;
    }

    public Element getDefTraceInfo(){
        return this.defTraceInfo_;
    }

    public void setDefTraceInfo(Element defTraceInfo)
    {
        this.defTraceInfo_ = defTraceInfo;
    }
    
    public Element getExeTraceInfo(){
        return this.exeTraceInfo_;
    }

    public void setExeTraceInfo(Element exeTraceInfo)
    {
        this.exeTraceInfo_ = exeTraceInfo;
    }
        
    public String getParamType(){
        return this.paramType_;
    }

    public void setParamType(String paramType)
    {
        this.paramType_ = paramType;
    }


    public String getAllowStaticRowSetCursors(){
        return this.allowStaticRowSetCursors_;
    }

    public void setAllowStaticRowSetCursors(String allowStaticRowSetCursors)
    {
        this.allowStaticRowSetCursors_ = allowStaticRowSetCursors;
    }

    public String getIsBindable(){
        return this.isBindable_;
    }

    public void setIsBindable(String isBindable)
    {
        this.isBindable_ = isBindable;
    }
    
    public String getIsSetAttr(){
        return this.isSetAttr_;
    }

    public void setIsSetAttr(String isSetAttr)
    {
        this.isSetAttr_ = isSetAttr;
    }
    
    public String getICSpecialReg(){
        return this.icSpecialReg_;
    }

    public void setICSpecialReg(String icSpecialReg)
    {
        this.icSpecialReg_ = icSpecialReg;
    }
    
    public String getExeCnt(){
        return this.exeCnt_;
    }

    public void setExeCnt(String exeCnt)
    {
        this.exeCnt_ = exeCnt;
    }
    
    public String getBatchCount(){
        return this.batchCount_;
    }

    public void setBatchCount(String batchCount)
    {
        this.batchCount_ = batchCount;
    }
    
    public String getBatchExecutionTime(){
        return this.batchExecutionTime_;
    }

    public void setBatchExecutionTime(String batchExecutionTime)
    {
        this.batchExecutionTime_ = batchExecutionTime;
    }
    
    public String getFirstExecutionTimeStamp(){
        return this.firstExecutionTimeStamp_;
    }

    /**
     * Sets the first execution timestamp, separate from the last one set below.
     */
    public void setFirstExecutionTimeStamp(String frstExecutionTimeStamp)
    {
        this.firstExecutionTimeStamp_ = frstExecutionTimeStamp;
    }
    
    public String getLastExecutionTimeStamp(){
        return this.lastExecutionTimeStamp_;
    }

    public void setLastExecutionTimeStamp(String lastExecutionTimeStamp)
    {
        this.lastExecutionTimeStamp_ = lastExecutionTimeStamp;
    }
    
    public String getStmtExecutionTime(){
        return this.stmtExecutionTime_;
    }

    public void setStmtExecutionTime(String stmtExecutionTime)
    {
        this.stmtExecutionTime_ = stmtExecutionTime;
    }
    
    public String getMaxRowsValue(){
        return this.maxRowsValue_;
    }

    public void setMaxRowsValue(String maxRowsValue)
    {
        this.maxRowsValue_ = maxRowsValue;
    }
    
    public String getIncrMaxRowsValue(){
        return this.incrMaxRowsValue_;
    }

    public void setIncrMaxRowsValue(String incrMaxRowsValue)
    {
        this.incrMaxRowsValue_ = incrMaxRowsValue;
    }

    /**
     * Returns the flag stored by the constructor or by setMaxRowsInvoked; it is false only when
     * one of those stored false.
     */
    public boolean getMaxRowsInvoked(){
        return this.maxRowsInvoked_;
    }

    public void setMaxRowsInvoked(boolean maxRowsInvoked)
    {
        this.maxRowsInvoked_ = maxRowsInvoked;
    }
    
    
    

}
