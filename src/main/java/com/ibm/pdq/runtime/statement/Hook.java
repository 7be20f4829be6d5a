package com.ibm.pdq.runtime.statement;

import com.ibm.pdq.runtime.Data;

/**
 * Interface used for the extension point to allow users to insert hooks
 * surrounding the execution of DynamicSQL or selected methods of a StoredProcedure.
 */
public interface Hook {

    /**
     * Hook which is triggered prior to execution of a method on a DynamicSQL statement
     * or any selected method of a StoredProcedure.
     * 
     * @param methodName Name of the method which is going to be executed.
     * @param data State of the Data-Runtime which is going to execute the method.
     * @param statementType Type of DynamicSQL statement or StoredProcedure.
     * @param parameterValues Parameter values that are going to be passed into the method.
     */
    public void pre(String methodName, Data data, SqlStatementType statementType, Object... parameterValues);

    /**
     * Hook which is triggered after execution of a method on a DynamicSQL statement
     * or any selected method of a StoredProcedure. This hook will be triggered even if a
     * SQLException or any other Exception is thrown from a method.
     * 
     * @param methodName Name of the method which is going to be executed.
     * @param data State of the Data-Runtime which is going to execute the method.
     * @param statementResult The return value of the method that was executed, can be null
     * if the method threw an exception.
     * @param statementType Type of DynamicSQL statement or StoredProcedure.
     * @param parameterValues Parameter values that are going to be passed into the method.
     */
    public void post(String methodName, Data data, Object statementResult, SqlStatementType statementType, Object... parameterValues);
}
