/*
 * Describes one source location and groups the PerformanceInfo records collected for it by run ID.
 * The location is held in plain fields: project, package, class, method, signature, file path,
 * line, native method and label. Each run ID key maps to a list that addPerformanceInfo creates on
 * first use. The other methods read that map, move lists between keys, merge them in from another
 * map, or drop a key. equals compares only location fields, and clone shares the lists with the
 * original.
 */
package com.ibm.pdq.runtime.internal.repository.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SourceInfo  implements Cloneable
{
    /**
     * Never null: both the constructor and setPackageName turn null into the empty string.
     */
    private String packageName = "";
    private String className = null;
    private String methodName = null;
    private String methodSignature = null;
    private String path = null;
    private int lineNumber = 0;
    private String nativeMethod = null;
    private String projectName = null;
	private String label = null;
    private String labelType = null;
    
    /**
     * Each key is a run ID of any type, and each value holds the records added under it in
     * insertion order. A key is only created together with its first record.
     */
    private HashMap<Object, List<PerformanceInfo>> performanceInfoMap = new HashMap<Object, List<PerformanceInfo>>();

    public SourceInfo()
    {
    }
    
    public SourceInfo(String projectName,
            String packageName,
            String className,
            String methodName,
            String methodSignature,
            String path,
            int lineNumber,
            String nativeMethod,
            String label,
            String labelType)
    {
        super();
        this.projectName = projectName;
        // Because null is stored as "", a SourceInfo built with a null package equals one built
        // with "" when all other compared fields match.
        if (packageName == null)
        {
            this.packageName = "";
        }
        else
        {
            this.packageName = packageName;
        }
        this.className = className;
        this.methodName = methodName;
        this.methodSignature = methodSignature;
        this.path = path;
        this.lineNumber = lineNumber;
        this.nativeMethod = nativeMethod;
        this.label = label;
        this.labelType = labelType;
    }
    
    public String getClassName()
    {
        return className;
    }
    
    public void setClassName(String className)
    {
        this.className = className;
    }
    
    public String getNativeMethod()
    {
        return nativeMethod;
    }
    
    public void setNativeMethod(String nativeMethod)
    {
        this.nativeMethod = nativeMethod;
    }
    
    public int getLineNumber()
    {
        return lineNumber;
    }
    
    public void setLineNumber(int lineNumber)
    {
        this.lineNumber = lineNumber;
    }
    
    public String getMethodName()
    {
        return methodName;
    }
    
    public void setMethodName(String methodName)
    {
        this.methodName = methodName;
    }
    
    public String getPath()
    {
        return path;
    }
    
    public void setPath(String path)
    {
        this.path = path;
    }
    
    public String getPackageName()
    {
        return packageName;
    }
    
    public void setPackageName(String packageName)
    {
        if (packageName == null)
        {
            this.packageName = "";
        }
        else
        {
            this.packageName = packageName;
        }
    }
    
    public String getProjectName()
    {
        return projectName;
    }
    
    public void setProjectName(String projectName)
    {
        this.projectName = projectName;
    }
    
    public String getMethodSignature()
    {
        return methodSignature;
    }
    
    public void setMethodSignature(String methodSignature)
    {
        this.methodSignature = methodSignature;
    }

    /**
     * Returns the text after the last dot of the path. For "src/A.java" the last dot is at index
     * 5, which is less than 9, so the result is "java". A path with no dot, a path ending in a dot
     * such as "file.", and a null path all give null.
     */
    public String getFileExtension()
    {
        String extension = null;
        if (path != null)
        {
            int lastIndex = path.lastIndexOf('.');
            if (lastIndex >= 0 && lastIndex < path.length() - 1)
            {
                extension = path.substring(lastIndex + 1);
            }
        }
        return extension;
    }
    
    /**
     * Compares class, line, method, signature, native method, package, path and project. Label,
     * labelType and the performance data are not compared. A null argument fails the instanceof
     * test and gives false.
     */
    @Override
    public boolean equals(Object info)
    {
        if (!(info instanceof SourceInfo))
        {
            return false;
        }
        
        SourceInfo target = (SourceInfo)info;
        
        if (!compareString(className, target.className))
        {
            return false;
        }

        if (lineNumber != target.lineNumber)
        {
            return false;
        }
        
        if (!compareString(methodName, target.methodName))
        {
            return false;
        }
        
        if (!compareString(methodSignature, target.methodSignature))
        {
            return false;
        }
        
        if (!compareString(nativeMethod, target.nativeMethod))
        {
            return false;
        }

        if (!compareString(packageName, target.packageName))
        {
            return false;
        }
        
        if (!compareString(path, target.path))
        {
            return false;
        }

        if (!compareString(projectName, target.projectName))
        {
            return false;
        }

        return true;
    }
    
    /**
     * Two nulls count as equal; a null and a non-null never do.
     */
    private static boolean compareString(String str1, String str2)
    {
        boolean equal = false;
        if(str1 == null && str2 == null)
        {
            equal = true;
        }
        else if (str1 != null && str2 != null)
        {
            equal = str1.equals(str2);
        }
        
        return equal;
    }
    
    /**
     * The same PerformanceInfo added twice under one run ID appears twice in that list, because
     * duplicates are not checked.
     */
    public void addPerformanceInfo(Object runId, PerformanceInfo info)
    {
        List<PerformanceInfo> piList = performanceInfoMap.get(runId);
        if (piList == null)
        {
            piList = new ArrayList<PerformanceInfo>();
            performanceInfoMap.put(runId, piList);
        }
        piList.add(info);
    }

    /**
     * @return all PerformanceInfo objects, across run ids, or null if there are none
     */
    public List<PerformanceInfo> getPerformanceInfo()
    {
        // Returns null, not an empty list, when no run ID has been added. Otherwise it returns a
        // new list that joins the lists in the HashMap's iteration order, which is not insertion
        // order.
        List<PerformanceInfo> piList = null;
		Collection<List<PerformanceInfo>> piLists = performanceInfoMap.values();
        if (piLists.size() > 0)
        {
            piList = new ArrayList<PerformanceInfo>();
            for(List<PerformanceInfo> l : piLists)
            {
                piList.addAll(l);
            }
        }
        return piList;
    }
    
    /**
     * Returns the live map itself, so any change made through it changes this object.
     */
    public Map<Object, List<PerformanceInfo>> getPerformanceInfoByRunId()
    {
        return performanceInfoMap;
    }
    
    /**
     * Change all PerformanceInfo with the ID oldRunId to the new ID newRunId.
     * 
     * @param oldRunId the old ID to change
     * @param newRunId the new ID to associate with all PerformanceInfo that currently has the oldRunId 
     */
    public void changeRunId(Object oldRunId, Object newRunId)
    {
        // If oldRunId has no list, nothing changes. If newRunId already has a list, put replaces
        // it with the moved list instead of merging the two.
        List<PerformanceInfo> piList = performanceInfoMap.remove(oldRunId);
        if (piList != null)
        {
            performanceInfoMap.put(newRunId, piList);
        }
    }

    /**
     * Copies all PerformanceInfo from given SourceInfo to this SourceInfo
     * @param other the SourceInfo to copy from
     */
    public void addPerformanceInfoFrom(SourceInfo other)
    {
    	addPerformanceInfoFrom(other.performanceInfoMap);
    }
    
    /**
     * Copies all PerformanceInfo items from the given map to this SourceInfo
     * @param perfInfoMap the source where to copy
     */
    public void addPerformanceInfoFrom(Map<Object, List<PerformanceInfo>> perfInfoMap)
    {
    	// Copies records one at a time through addPerformanceInfo. Lists for a run ID both maps
    	// share are therefore appended to rather than replaced, and this object never holds the
    	// source's list objects.
    	for (Map.Entry<Object, List<PerformanceInfo>> entry : perfInfoMap.entrySet())
    	{
    		Object runId = entry.getKey();
    		List<PerformanceInfo> piList = entry.getValue();
    		for (PerformanceInfo pi : piList)
    		{
    			addPerformanceInfo(runId, pi);
    		}
    	}
    }
    
    
    /**
     * Removes all PerformanceInfo for the given runId
     */
    public void removePerformanceInfoFor(Object runId)
    {
        // Drops the list for this run ID and the key itself, so getPerformanceInfo returns null
        // once the last key is gone.
        performanceInfoMap.remove(runId);
    }
    
    
    /**
     * Returns a clone of this SourceInfo object. Note:
     * -) the Strings in the source are immutable, so no safety problem cloning them.
     * -) the performanceInfoMap is copied shallowly; its lists are shared with the original.
     * 
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object clone() throws CloneNotSupportedException
    {
    	// super.clone already copies every field, so the assignments below keep the same values.
    	// Only the map line changes what the clone holds: it gets its own map, but the lists
    	// inside are the original's. For example, adding under an existing run ID in the clone
    	// also shows in the original, while adding under a new run ID does not.
    	SourceInfo newSourceInfo = (SourceInfo) super.clone();
    	
    	newSourceInfo.packageName = packageName;
    	newSourceInfo.className = className;
    	newSourceInfo.methodName = methodName;
    	newSourceInfo.methodSignature = methodSignature;
    	newSourceInfo.path = path;
    	newSourceInfo.lineNumber = lineNumber;
    	newSourceInfo.nativeMethod = nativeMethod;
    	newSourceInfo.projectName = projectName;
    	// The unchecked cast is needed because HashMap.clone is declared to return Object.
    	newSourceInfo.performanceInfoMap = (HashMap<Object, List<PerformanceInfo>>) performanceInfoMap.clone();
    	newSourceInfo.label = label;
    	newSourceInfo.labelType = labelType;
    	return newSourceInfo;
    }

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabelType() {
		return labelType;
	}

	public void setLabelType(String labelType) {
		this.labelType = labelType;
	}    
}
