package com.ibm.pdq.runtime.internal.repository.api;

import com.ibm.pdq.runtime.internal.repository.MetadataException;

import java.util.List;

/**
 * Turns query text into a parse tree whose type and accessed objects can then be read.
 */
public interface SQLParser
{

    /**
     * Parse the input query string and produce a parse tree. Parse tree should be formatted such that getDependencies()
     * can be called with the returned object.
     * 
     * @param query
     *            query string to parse
     * @param defaultSchema
     *            default schema
     * @param parseErrors
     *            parse errors, if any.
     * @return parse tree, NOT null if no parse error.
     */
    public Object parseQuery(String query, String defaultSchema, List<String> parseErrors);

    /**
     * Get the type of query in the given parse tree.
     * 
     * @param parseTree
     *            parse tree of the query to analyze
     * @return the query type as a string. Cannot be null.
     */
    public String getStatementType(Object parseTree);

    /**
     * Get the list of database objects that are accessed by the statement represented by the given parse tree.
     * 
     * @param parseTree
     *            parse tree of the query to analyze
     * @return a list containing the dependencies for the query and can be empty. Cannot be null.
     * @throws MetadataException
     *             metadata error
     */
    public List<DependencyInfo> getDependencies(Object parseTree) throws MetadataException;
}
