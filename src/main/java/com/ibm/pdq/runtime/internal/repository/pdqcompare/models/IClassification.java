/*
 * Exposes a category's display name, id prefix and change label.
 */
package com.ibm.pdq.runtime.internal.repository.pdqcompare.models;

public interface IClassification
{
	public String getCtgryName();
	public String getCtgryPrefix();
	public String getChangeValue();
}
