package com.ibm.pdq.runtime.internal.proxy;

//An interface that gives us a specific class to check for proxy objects
public interface PDQProxy {}
