/*
 * Holds a component name and a version.release.mod triple, and orders versions numerically one
 * level at a time. A full repository is one whose component equals RepositoryUtility.PQ_SCHEMA_ID.
 * compareTo also returns -1 when the other version is null, has no component, or has equal numbers
 * but a different component.
 */
package com.ibm.pdq.runtime.internal.repository.manager;

import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;

public class RepositoryVersionImpl implements RepositoryVersion
{
	private String component = null;
	private int[] level = null;

	public RepositoryVersionImpl(String component, int version, int release, int mod)
	{
		this.component = component;
		level = new int[3]; // three components to a version: version, release
		// and mod
		level[0] = version;
		level[1] = release;
		level[2] = mod;
	}

	@Override
	public String getComponent()
	{
		return component;
	}

	@Override
	public int getVersion()
	{
		return level[0];
	}

	@Override
	public int getRelease()
	{
		return level[1];
	}

	@Override
	public int getMod()
	{
		return level[2];
	}

	@Override
	public boolean isFullRepository()
	{
		return RepositoryUtility.PQ_SCHEMA_ID.equals(component);
	}

	@Override
	public int compareTo(RepositoryVersion otherRv)
	{
		// The cast means compareTo accepts only RepositoryVersionImpl instances.
		RepositoryVersionImpl other = (RepositoryVersionImpl) otherRv;
		// Compare version.release.mod
		int compareValue = -1;// default to this version is less than the
		// passed version in
		if (//
		(other != null) && //
				(other.component != null) && //
				(other.level != null) //
		)
		{
			// The first differing level decides: 2.1.0 against 2.0.5 gives 1 at the release level,
			// without the mod level being compared.
			if (level[0] > other.level[0]) compareValue = 1;
			else if (level[0] < other.level[0]) compareValue = -1;
			else if (level[1] > other.level[1]) compareValue = 1;
			else if (level[1] < other.level[1]) compareValue = -1;
			else if (level[2] > other.level[2]) compareValue = 1;
			else if (level[2] < other.level[2]) compareValue = -1;
			else compareValue = 0;

			// The component is compared only when all three numbers match, so 3.0.0 of another
			// component still compares greater than 2.0.0.
			if (compareValue == 0)
			{
				// check the component
				if (!component.equals(other.component)) compareValue = -1;
			}

		}
		return compareValue;
	}

}
