/*
 * Declares a package-private class with no fields, methods or behavior.
 */
package com.ibm.pdq.cmx.internal.controller;

class ControlDataSourceClosure
{}
