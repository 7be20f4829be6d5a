/*
 * Enumerates the five groups a package can fall into when two package sets are compared. Each
 * group carries a localized title, a fixed id prefix and a localized change label, read through
 * IClassification. The messages are looked up once, when the enum is initialized.
 */
package com.ibm.pdq.runtime.internal.repository.pdqcompare.models;

import com.ibm.pdq.runtime.internal.resources.Messages;

public enum PackageClassification implements IClassification
{
	NEW_PACKAGES (Messages.getText("MSG_DIFFERENCE_REPORT_NEW_PKG_GROUP"), "_new_pkgs", 
			Messages.getText("MSG_DIFFERENCE_REPORT_ADDED")), 
	DELETED_PACKAGES (Messages.getText("MSG_DIFFERENCE_REPORT_DELETED_PKG_GROUP"), "_del_pkgs",
			Messages.getText("MSG_DIFFERENCE_REPORT_DELETED")), 
	UNCHANGED_PACKAGES (Messages.getText("MSG_DIFFERENCE_REPORT_UNCHNGD_PKG_GROUP"), "_unchng_pkgs",
			Messages.getText("MSG_DIFFERENCE_REPORT_UNCHANGED")),
	/**
	 * The rebind and changed-metadata groups share the same "changed" label and differ only in
	 * title and prefix.
	 */
	REBIND_PACKAGES (Messages.getText("MSG_DIFFERENCE_REPORT_REBIND_PKG_GROUP_2"), "_rebind_pkgs",
			Messages.getText("MSG_DIFFERENCE_REPORT_CHANGED")), 
	CHANGEDMETADATA_PACKAGES (Messages.getText("MSG_DIFFERENCE_REPORT_CHNGDMETADATA_PKG_GROUP"), "_chng_pkgs",
			Messages.getText("MSG_DIFFERENCE_REPORT_CHANGED"));
	
	private  String ctgryName = "";
	private String ctgryPrefix = "";
	private String changeValue = "";
	
	private PackageClassification(String ctgryName, String ctgryPrefix, String changeValue)
	{
		this.ctgryName = ctgryName;
		this.ctgryPrefix = ctgryPrefix;
		this.changeValue = changeValue;
	}
	
	public String getCtgryName()
	{
		return ctgryName; 
	}
	
	public String getCtgryPrefix()
	{
		return ctgryPrefix;
	}
	
	public String getChangeValue()
	{
		return changeValue;
	}
}
