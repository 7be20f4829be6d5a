/*
 * Holds a contact's free text, readable and replaceable.
 */
package com.ibm.pdq.runtime.internal.repository.api;

public interface ContactInfo
{
    String getText();

    void setText(String text);
}
