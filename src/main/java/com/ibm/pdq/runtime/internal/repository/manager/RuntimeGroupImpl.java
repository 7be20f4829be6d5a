/*
 * Holds the values of one runtime group as they were given to the constructor. The class has no
 * setters, so each getter returns what was passed in, and the field defaults below are always
 * overwritten.
 */
package com.ibm.pdq.runtime.internal.repository.manager;

import com.ibm.pdq.runtime.internal.repository.api.ContactInfo;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroup;

public class RuntimeGroupImpl implements RuntimeGroup
{
    private String runtimeGroupId = null;
    private String version = null;
    private int key = 0;
    private boolean active = true;
	private ContactInfo contactInfo = null;
    
    /**
     * Stores each argument without checks, so a null passed here comes back from getName,
     * getVersion or getContactInfo.
     */
    public RuntimeGroupImpl(int key, String runtimeGroupId, String version, boolean active, ContactInfo contactInfo)
    {
    	this.key = key;
        this.runtimeGroupId = runtimeGroupId;
        this.version = version;
        this.active = active;
        this.contactInfo = contactInfo;
    }
    
        
    /* (non-Javadoc)
	 * @see com.ibm.pdq.runtime.internal.repository.api.RuntimeGroup#getContactInfo()
	 */
	@Override
    public ContactInfo getContactInfo() 
	{
    	return contactInfo;
	}

    /* (non-Javadoc)
     * @see com.ibm.pdq.runtime.internal.repository.api.RuntimeGroup#getName()
     */
    @Override
    public String getName()
    {
        // The name is the stored group ID; there is no separate name field.
        return runtimeGroupId;
    }

    /* (non-Javadoc)
     * @see com.ibm.pdq.runtime.internal.repository.api.RuntimeGroup#getInternalKey()
     */
    @Override
    public int getInternalKey()
    {
    	// This numeric key is separate from the string ID that getName returns.
    	return key;
    }

    /* (non-Javadoc)
     * @see com.ibm.pdq.runtime.internal.repository.api.RuntimeGroup#isActive()
     */
    @Override
    public boolean isActive()
    {
        return active;
    }

    /* (non-Javadoc)
     * @see com.ibm.pdq.runtime.internal.repository.api.RuntimeGroup#getVersion()
     */
    @Override
    public String getVersion()
    {
        return version;
    }
}
