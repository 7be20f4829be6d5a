/*
 * Declares a package-private class with no fields, methods or constructors beyond the default.
 */
package com.ibm.pdq.cmx.internal.controller;

class ControlDriverClosure {}
