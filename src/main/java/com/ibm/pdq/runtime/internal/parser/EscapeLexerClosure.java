/*
 * Declares an empty package-private class in the parser package, with no fields or methods.
 */
package com.ibm.pdq.runtime.internal.parser;

class EscapeLexerClosure {}
