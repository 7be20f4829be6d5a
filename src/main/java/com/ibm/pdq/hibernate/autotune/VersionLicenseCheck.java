package com.ibm.pdq.hibernate.autotune;

import com.ibm.pdq.hibernate3.HibernateGenerationRuntimeException;
import com.ibm.pdq.tools.DataVersion;

/**
 * Fails fast with a HibernateGenerationRuntimeException when the pureQuery license class is
 * missing or pdq is older than 2.7.110.
 */
public class VersionLicenseCheck {
	public final static int PDQ_MAJOR_VERSION_REQUIRED = 2;
	public final static int PDQ_MINOR_VERSION_REQUIRED = 7;
	public final static int PDQ_BUILD_NUMBER_REQUIRED = 110;

	/**
	 * Evaluates to "2.7.110".
	 */
	public final static String PDQ_VERSION_REQUIRED = PDQ_MAJOR_VERSION_REQUIRED + "."
			+ PDQ_MINOR_VERSION_REQUIRED + "." + PDQ_BUILD_NUMBER_REQUIRED;

	/**
	 * Checks to see that the pureQuery license class can be loaded, and that
	 * the pdq version is the required version or higher
	 */
	public static void checkLicenseAndVersion() {
		// first check if License class can be loaded
		try {
			Class.forName("com.ibm.pdq.runtime.license.License");
		} catch (ClassNotFoundException e) {
			throw new HibernateGenerationRuntimeException(
					"Required pureQuery License does not exist. Please include pdq.jar and pdqmgmt.jar");
		}

		// check if pdq.jar is required version or higher

		String version = DataVersion.getProductVersion();
		// The reference version is passed first and the installed version second.
		boolean vMatch = versionCompare(PDQ_VERSION_REQUIRED, version);
		if (!vMatch) {
			throw new HibernateGenerationRuntimeException("Minimum v" + PDQ_VERSION_REQUIRED
					+ " of PDQ is required.");
		}
	}

	/**
	 * This method assumes that version numbers in s1 and s2 are all integers.
	 * (result is dependent on that.) s1 is the reference. s2's version is
	 * compared to s1
	 * 
	 * @param s1
	 * @param s2
	 * @return true if s2 is at or above the reference version
	 */
	private static boolean versionCompare(String s1, String s2) {
		// Compares component by component over the reference's length only. For example, "2.7.110"
		// against "2.8.0" gives true, and against "2.7.109" gives false. An installed version with
		// fewer components throws ArrayIndexOutOfBoundsException, and a non-numeric component
		// throws NumberFormatException.
		String[] arr1 = s1.split("\\.");
		String[] arr2 = s2.split("\\.");

		for (int i = 0; i < arr1.length; i++) {
			int element1 = Integer.parseInt(arr1[i]);
			int element2 = Integer.parseInt(arr2[i]);
			if (element1 != element2) {
				if (element1 < element2)
					return true;
				else if (element1 > element2)
					return false;
			}
		}
		return true;
	}

}
