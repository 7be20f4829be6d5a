package com.ibm.pdq.runtime.internal.repository.metadata;

import java.util.List;

import com.ibm.pdq.runtime.internal.repository.metadata.Constants.SourceOpType;

/**
 * Holds all the collected information about a particular query
 *
 */
public class PerformanceInfo
{
    /**
     * Boxed counters and totals stay null until set, telling "not collected" apart from zero.
     */
    private String project = null;
    private SourceOpType opType = null;
    private String sourceInfo = null;
    /**
     * entry and exit of 0 both mean no timing was recorded; toString relies on this.
     */
    private long entry = 0L;
    private long exit = 0L;
    private long threadId = 0L;
    private String path = null;
    private int objectId = 0;
    private int returnedObjectId = 0;
    private String targetClass = null;
    /**
     * The list is stored and returned as given, not copied, so changes made by the caller are
     * shared.
     */
    private List<Object> parameters = null;
    private String signature = null;
    private String targetMethod = null;
    private int lineNumber = 0;
    /**
     * True when the source line was estimated rather than captured directly.
     */
    private boolean sourceLocationEstimated = false;
    private Integer numExecutions = null;
    private Integer numNegativeSQLCodes = null;
    private Long totalRowsReturned = null;
    private Long totalTime = null;
    
    /**
     * Defaults to false; the class itself never changes it apart from its setter.
     */
    private boolean fuzzyMatch = false;
    
    /**
     * @see #setObjectId
     * 
     * @return The ID of the object that performed the operation.
     */
    public int getObjectId()
    {
        return objectId;
    }
    /**
     * Set the ID of the object that performed the operation.
     * 
     * @param objectId the ID of the object that performed the operation. 
     */
    public void setObjectId(int objectId)
    {
        this.objectId = objectId;
    }

    /**
     * @see #setTargetClass
     * 
     * @return The fully qualified name of the class that was the target of the operation.
     */
    public String getTargetClass()
    {
        return targetClass;
    }

    /**
     * Set the name of the class that was the target of the operation.
     * 
     * @param targetClass the fully qualified name of the class that is the target of the operation
     */
    public void setTargetClass(String targetClass)
    {
        this.targetClass = targetClass;
    }

    public List<Object> getParameters()
    {
        return parameters;
    }
    

    public void setParameters(List<Object> parameters)
    {
        this.parameters = parameters;
    }
    public String getPath()
    {
        return path;
    }
    
    public void setPath(String path)
    {
        this.path = path;
    }
    
    public int getLineNumber()
    {
        return lineNumber;
    }
    
    public void setLineNumber(int lineNumber)
    {
        this.lineNumber = lineNumber;
    }

    public long getEntry()
    {
        return entry;
    }
    
    public void setEntry(long entry)
    {
        this.entry = entry;
    }
    
    public long getExit()
    {
        return exit;
    }
    
    public void setExit(long exit)
    {
        this.exit = exit;
    }
    
    public long getThreadId()
    {
        return threadId;
    }
    
    public void setThreadId(long threadId)
    {
        this.threadId = threadId;
    }

    /**
     * Set the signature for the method represented by this PerformanceInfo.
     * 
     * @param signature
     */
    public void setSignature(String signature)
    {
        this.signature = signature;
    }
    
    public String getSignature()
    {
        return signature;
    }

    /**
     * Set the operation that the SQL statement represented by this PerformanceInfo is performing.
     * @param op the operation performed by the SQL statement (P = Prepare, E = Execution, U = Unknown, X = Project only, D = Definition)
     */
    public void setStatementOp(String op)
    {
        // Codes are as in Constants; an unrecognised or null code leaves opType null rather than
        // Unknown.
        opType = SourceOpType.fromSQLString(op);
    }

    public SourceOpType getOp()
    {
        return opType;
    }

    public int getReturnedObjectId()
    {
        return returnedObjectId;
    }

    public void setReturnedObjectId(int returnedObjectId)
    {
        this.returnedObjectId = returnedObjectId;
    }

    public String getProject()
    {
        return project;
    }

    /**
     * Set the usage project for the SQL operation represented by this PerformanceInfo.
     * 
     * @param project the name of the project that used this SQL operation
     */
    public void setProject(String project)
    {
        this.project = project;
    }
    
    public String getTargetMethod()
    {
        return targetMethod;
    }

    public void setTargetMethod(String targetMethod)
    {
        this.targetMethod = targetMethod;
    }
    
    public String getSourceInfo()
    {
        return sourceInfo;
    }
    
    public void setSourceInfo(String sourceInfo)
    {
        this.sourceInfo = sourceInfo;
    }

    public boolean isSourceLocationEstimated()
    {
        return sourceLocationEstimated;
    }

    public void setSourceLocationEstimated(boolean sourceLocationEstimated)
    {
        this.sourceLocationEstimated = sourceLocationEstimated;
    }

    public Integer getNumExecutions()
    {
        return numExecutions;
    }

    public void setNumExecutions(Integer numExecutions)
    {
        this.numExecutions = numExecutions;
    }

    public Integer getNumNegativeSQLCodes()
    {
        return numNegativeSQLCodes;
    }

    public void setNumNegativeSQLCodes(Integer numNegativeSQLCodes)
    {
        this.numNegativeSQLCodes = numNegativeSQLCodes;
    }

    public Long getTotalRowsReturned()
    {
        return totalRowsReturned;
    }

    public void setTotalRowsReturned(Long totalRowsReturned)
    {
        this.totalRowsReturned = totalRowsReturned;
    }

    public Long getTotalTime()
    {
        return totalTime;
    }

    public void setTotalTime(Long totalTime)
    {
        this.totalTime = totalTime;
    }
    
    public boolean isFuzzyMatch()
    {
    	return fuzzyMatch;
    }
    
    public void setFuzzyMatch(boolean fuzzyMatch)
    {
    	this.fuzzyMatch = fuzzyMatch;
    }
    
    @Override
    public String toString()
    {
        // With no timing recorded, falls back to the default Object form instead of printing
        // zeros.
        if (entry == 0 && exit == 0)
        {
            return super.toString();
        }
        
        // Example output for entry 100 and exit 250: "entry:100 exit:250 ", with a trailing space.
        StringBuffer buffer = new StringBuffer();
        buffer.append("entry:" + getEntry());
        buffer.append(" ");
        buffer.append("exit:" + getExit());
        buffer.append(" ");
        return buffer.toString();
    }
}
