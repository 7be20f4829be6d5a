/*
 * Serializable value holding four client identification strings with no setters; equals and
 * hashCode compare all four with nulls allowed, so instances can serve as set or map keys, and
 * getInfoString gives positional access in the same order toString prints them.
 */
package com.ibm.pdq.cmx;

import java.io.Serializable;

public class ClientInfo implements Serializable
{
	private static final long serialVersionUID = 6095655239402533155L;
	private String user_;
	private String workstation_;
	private String application_;
	private String accounting_;

	public ClientInfo(String user, String workstation, String application, String accounting)
	{
		user_ = user;
		workstation_ = workstation;
		application_ = application;
		accounting_ = accounting;
	}
	@Override
	public int hashCode()
	{
		// Uses the usual 31-multiplier fold over the same four fields equals compares, with null
		// counting as 0, so the hash stays consistent with equals.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((accounting_ == null) ? 0 : accounting_.hashCode());
		result = prime * result
				+ ((application_ == null) ? 0 : application_.hashCode());
		result = prime * result + ((user_ == null) ? 0 : user_.hashCode());
		result = prime * result
				+ ((workstation_ == null) ? 0 : workstation_.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact class, so a subclass instance never equals a ClientInfo.
		if (getClass() != obj.getClass())
			return false;
		ClientInfo other = (ClientInfo) obj;
		if (accounting_ == null)
		{
			if (other.accounting_ != null)
				return false;
		} else if (!accounting_.equals(other.accounting_))
			return false;
		if (application_ == null)
		{
			if (other.application_ != null)
				return false;
		} else if (!application_.equals(other.application_))
			return false;
		if (user_ == null)
		{
			if (other.user_ != null)
				return false;
		} else if (!user_.equals(other.user_))
			return false;
		if (workstation_ == null)
		{
			if (other.workstation_ != null)
				return false;
		} else if (!workstation_.equals(other.workstation_))
			return false;
		return true;
	}
	
	
	public String getUser() {
		return user_;
	}

	public String getWorkstation() {
		return workstation_;
	}

	public String getApplication() {
		return application_;
	}

	public String getAccounting() {
		return accounting_;
	}
	
	/**
	 * Index 0 to 3 maps to user, workstation, application and accounting; any other index,
	 * including a negative one, returns null rather than throwing.
	 */
	public String getInfoString(int index) 
	{
		switch (index) 
		{
		case 0:
			return user_;
		case 1:
			return workstation_;
		case 2:
			return application_;
		case 3:
			return accounting_;
		default:
			return null;
		}
	}
    
    public String toString()
    {
    	// Null fields print as "null"; for example user "u1" with the other three null gives
    	// "u1;null;null;null".
    	return "" + user_ + ";" + workstation_ + ";" + application_ + ";" + accounting_;
    }
}
