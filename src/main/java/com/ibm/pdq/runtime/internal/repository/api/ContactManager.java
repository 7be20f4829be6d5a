package com.ibm.pdq.runtime.internal.repository.api;

import com.ibm.pdq.runtime.internal.repository.MetadataException;

import java.util.List;

/**
 * Maintains contact records in the repository; changes report failures as MetadataException.
 */
public interface ContactManager
{
    /**
     * 
     * Lists all the contacts in the Repository.
     * 
     * @return the list of contacts
     */
    List<ContactInfo> list();

    /**
     * 
     * Create a new contact in the Repository.
     * 
     * @param text
     *            text of the information about the contact
     * @return the id of the new contact record.
     */
    int create(String text) throws MetadataException;

    /**
     * 
     * Remove a contact from the Repository.
     * 
     * @param id
     *            the id of the contact to remove.
     */
    void remove(int id) throws MetadataException;

    /**
     * 
     * Update a contact's information in the Repository.
     * 
     * @param contactInfo
     *            the Contact with updates applied.
     */
    void update(ContactInfo contactInfo) throws MetadataException;
}
