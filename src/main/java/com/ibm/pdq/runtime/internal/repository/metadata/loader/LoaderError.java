/*
 * Records one statement of capture data that failed to load: its file, statement id, section,
 * query text and expression, and the exception that stopped it. The constructor sets every value
 * and nothing changes them afterwards, so an instance can wait in LoaderInfo's error list until it
 * is reported.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader;

import com.ibm.pdq.runtime.internal.repository.api.AnalysisError;

/**
 * A statement of capture data that could not be loaded into the repository, with the reason.
 */
public class LoaderError implements AnalysisError
{
    private String sourceFile;
    private String statementId;
    private int section;
    private String queryText;
    private String expression;
    private Exception error;

    public LoaderError(String sourceFile, String statementId, int section, String queryText, String expression, Exception error)
    {
        this.sourceFile = sourceFile;
        this.statementId = statementId;
        this.section = section;
        this.queryText = queryText;
        this.expression = expression;
        this.error = error;
    }

    public String getSourceFile()
    {
        return sourceFile;
    }

    public String getStatementId()
    {
        return statementId;
    }

    public int getSection()
    {
        return section;
    }

    public String getQueryText()
    {
        return queryText;
    }

    public String getExpression()
    {
        return expression;
    }

    public Exception getError()
    {
        return error;
    }
}
