/*
 * Declares an empty package-private class with no members.
 */
package com.ibm.pdq.runtime.internal.repository.pdqcompare.models;

class PDQBaseModelClosure
{
}
