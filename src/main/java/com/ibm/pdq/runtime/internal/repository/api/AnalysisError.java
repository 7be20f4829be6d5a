package com.ibm.pdq.runtime.internal.repository.api;

/**
 * One problem found during analysis, locating it by file, statement id, section and query text,
 * with the exception that was raised.
 */
public interface AnalysisError
{

    /**
     * Get the file where the error occurred.
     * 
     * @return file where the error occurred.
     */
    String getSourceFile();

    /**
     * Get the statement id.
     * 
     * @return the statement id.
     */
    String getStatementId();

    /**
     * Get the section number.
     * 
     * @return the section number.
     */
    int getSection();

    /**
     * Get query string associated with the error.
     * 
     * @return the query string.
     */
    String getQueryText();

    /**
     * Get the expression at fault for the error.
     * 
     * @return the expression.
     */
    String getExpression();

    /**
     * Get the error exception.
     * 
     * @return the exception.
     */
    Exception getError();

}
