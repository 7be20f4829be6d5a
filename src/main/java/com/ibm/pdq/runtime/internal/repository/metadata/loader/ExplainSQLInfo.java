/*
 * Holds the explain results the repository keeps for one statement, identified by its key, query
 * text and default schema. The identity is fixed by the constructor, while the four measures start
 * unset and are filled one by one through their setters. An object handed back by
 * MetadataCache.getExplainValuesFor may therefore carry only some of them.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader;

/**
 * The explain values saved for a statement: cost, cardinality and join and scan counts.
 */
public class ExplainSQLInfo
{
    private int key;
    private String queryText;
    private String defaultSchema;
    /**
     * These measures use boxed types so that null can mean no explain value was saved; check for
     * null before unboxing one.
     */
    private Double totalCost;
    private Long cardinality;
    private Integer joinCount;
    private Integer tbScanCount;
    private Integer ixScanCount;

    public ExplainSQLInfo(int key, String queryText, String defaultSchema)
    {
        this.key = key;
        this.queryText = queryText;
        this.defaultSchema = defaultSchema;
    }

    public int getKey()
    {
        return key;
    }

    public String getQueryText()
    {
        return queryText;
    }

    public String getDefaultSchema()
    {
        return defaultSchema;
    }

    public Double getTotalCost()
    {
        return totalCost;
    }

    public void setTotalCost(Double totalCost)
    {
        this.totalCost = totalCost;
    }

    public Long getCardinality()
    {
        return cardinality;
    }

    public void setCardinality(Long cardinality)
    {
        this.cardinality = cardinality;
    }

    public Integer getJoinCount()
    {
        return joinCount;
    }

    public void setJoinCount(Integer joinCount)
    {
        this.joinCount = joinCount;
    }

    public Integer getTbScanCount()
    {
        return tbScanCount;
    }

    public void setTbScanCount(Integer tbScanCount)
    {
        this.tbScanCount = tbScanCount;
    }

    public Integer getIxScanCount()
    {
        return ixScanCount;
    }

    public void setIxScanCount(Integer ixScanCount)
    {
        this.ixScanCount = ixScanCount;
    }
}
