/*
 * Read-only view of a runtime group exposed through getters.
 */
package com.ibm.pdq.runtime.internal.repository.api;

public interface RuntimeGroup
{
    String getName();

    String getVersion();

    ContactInfo getContactInfo();

    boolean isActive();

    int getInternalKey();
}
