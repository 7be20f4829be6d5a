/*
 * Builds a text report of the runtime's dependencies and main prints it: this module's own
 * version, Hibernate, the pureQuery license jar, the PDQ runtime, BCEL and Java. Each dependency
 * check first probes for a class by name. If the class is absent, an error line is printed
 * straight to standard output instead of going into the report. If it is present, the version
 * found is compared against a minimum with versionCompare, and a matching or ERROR line is
 * appended. The versions come from different sources: a properties resource, Maven pom.properties,
 * the DataVersion API, a jar manifest and the java.version system property.
 */
package com.ibm.pdq.hibernate.autotune;

import com.ibm.pdq.runtime.license.License;
import com.ibm.pdq.tools.DataVersion;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.hibernate.HibernateException;

/**
 * Reports if the jar files for this runtime version are correct
 */
public class VersionValidator {

	private static final String JAVA_VERSION = "1.5";
	private static final String HIBERNATE_VERSION = "3.2";
	private static final String PDQ_VERSION = VersionLicenseCheck.PDQ_VERSION_REQUIRED;
	private static final String BCEL_VERSION = "5.2";
	/**
	 * Loaded once in the static block. It is empty when the resource is absent or fails to load,
	 * and null when the file lacks the version-number key.
	 */
	private static final String VERSION_NUMBER;

	static {
		String version = "";
		try {
			InputStream in = VersionValidator.class.getResourceAsStream("/META-INF/tuningModule.properties");
			if (in != null) {
				try {
					Properties props = new Properties();
					props.load(in);
					version = props.getProperty("version-number");
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			// Do nothing.
		}
		VERSION_NUMBER = version;
	}

	public static void main(String[] args) {
		System.out.println(new VersionValidator().writeToConsole());
	}

	private boolean findClass(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * This method assumes that version numbers in s1 and s2 are all integers.
	 * (result is dependent on that.) s1 is a reference. s2's version is
	 * compared to s1
	 * 
	 * @param s1
	 * @param s2
	 * @return true if s2 is at or above the reference version
	 */
	private boolean versionCompare(String s1, String s2, StringBuffer buf) {

		// Compares numeric components left to right, only up to the length of the reference. For
		// example, "3.2" against "3.6.10.Final" gives 3 == 3, then 2 < 6, so it returns true
		// without parsing "Final". "1.5" against "17.0.1" returns true at the first component.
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
		// Every compared component is equal, so the found version sits exactly at the minimum and
		// counts as a match.
		return true;
	}

	public String writeToConsole() {
		StringBuffer buf = new StringBuffer();

		buf.append("IBM Optim pureQuery AutoTuning for Hibernate version: ");
		buf.append(VERSION_NUMBER);
		buf.append(_nl);

		String hibernate_version = "";

		boolean hib_found = findClass("org.hibernate.HibernateException");

		if (!hib_found) {
			// This error goes to the console directly and is not part of the returned report.
			System.out.println("**** ERROR. hibernate3.jar not found in class path.");
		}

		if (hib_found) {
			try {
				// the hibernate version is read from the maven pom.properties
				InputStream in = HibernateException.class
						.getResourceAsStream("/META-INF/maven/org.hibernate/hibernate-core/pom.properties");
				// If the Hibernate jar has no Maven pom.properties, the report gets no Hibernate
				// line at all.
				if (in != null) {
					try {
						Properties props = new Properties();
						props.load(in);
						hibernate_version = props.getProperty("version");

						boolean vMatch = versionCompare(HIBERNATE_VERSION, hibernate_version, buf);
						if (vMatch) {
							buf.append("Hibernate version: ");
							buf.append(hibernate_version);
						} else {
							buf.append("Found Hibernate version: ");
							buf.append(hibernate_version).append("  ");
							buf.append("******* ERROR Incorrect level.Requires V" + HIBERNATE_VERSION
									+ " or higher");
						}
						buf.append(_nl);
					} finally {
						in.close();
					}
				}
			} catch (IOException e) {
				// the hibernate version line is left out
			}
		}

		// check optim license
		boolean mgmt_found = findClass("com.ibm.pdq.runtime.license.License");

		if (!mgmt_found) {
			System.out.println("**** ERROR. pdqmgmt.jar not found in classpath");
		} else {

			try {
				// The presence of the license jar's manifest only confirms the jar; no version is
				// read from it.
				InputStream in = License.class.getResourceAsStream("/META-INF/MANIFEST.MF");
				if (in == null) {
					buf.append("***** ERROR. Missing pdqmgmt.jar");
					buf.append(_nl);
				} else {
					try {
						buf.append("Found pdqmgmt.jar ");
						buf.append(_nl);
					} finally {
						in.close();
					}
				}
			} catch (IOException e) {
				// a failure to close the manifest stream is ignored
			}
		}

		// check PDQ level

		boolean pdq_found = findClass("com.ibm.pdq.tools.DataVersion");
		if (!pdq_found) {
			System.out.println("**** ERROR. pdq.jar not found in class path");
		} else {
			DataVersion dv = new DataVersion();
			String version = dv.getProductVersion();

			// PDQ_VERSION is the same minimum that VersionLicenseCheck enforces at runtime.
			boolean vMatch = versionCompare(PDQ_VERSION, version, buf);
			if (vMatch) {
				buf.append("PDQ runtime version: ");
				buf.append(version);
			} else {
				buf.append("Found PDQ runtime version: ");
				buf.append(version).append("  ");
				buf.append("********* ERROR Incorrect level. Requires V" + PDQ_VERSION
						+ " or highger");
			}
			buf.append(_nl);
		}

		// check BCEL level
		String name = "org.apache.bcel.classfile.ClassFormatException";
		boolean bcel_found = findClass(name);

		if (!bcel_found) {
			System.out.println("**** ERROR. bcel.jar not found in class path");
		} else {
			try {

				// Finds the file location of the jar that loaded the BCEL class, so that its
				// manifest can be opened.
				URL url = Class.forName(name).getProtectionDomain().getCodeSource().getLocation();
				// URL paths encode spaces as "%20", and JarFile needs a plain file path. Only that
				// one escape is decoded.
				JarFile jarfile = new JarFile(url.getFile().replaceAll("%20", " "));
				Manifest manifest = jarfile.getManifest();
				Attributes attr = manifest.getMainAttributes();
				String bcel_version = attr.getValue("Implementation-Version");

				boolean vMatch = versionCompare(BCEL_VERSION, bcel_version, buf);
				if (vMatch) {
					buf.append("bcel version: ");
					buf.append(bcel_version);
				} else {
					buf.append("Found bcel version: ");
					buf.append(bcel_version).append("  ");
					buf.append("********* ERROR Incorrect level. Requires V" + BCEL_VERSION
							+ " or highger");
				}
				buf.append(_nl);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// check java level
		String[] args = new String[1];
		args[0] = "java.version";
		Properties props = System.getProperties();
		// For example, java.version "1.8.0_292" compared with "1.5" gives 1 == 1, then 5 < 8, so
		// it matches.
		String java_version = props.getProperty(args[0]);
		boolean vMatch = versionCompare(JAVA_VERSION, java_version, buf);
		String logmsg;
		if (vMatch) {
			logmsg = "java version: " + java_version;
			buf.append(logmsg);
		} else {
			logmsg = "Found java version: " + java_version;
			buf.append(logmsg).append("  ");
			logmsg = "****** ERROR. Incorrect java level. Requires V" + JAVA_VERSION + " or higher";
			buf.append(logmsg);
		}

		buf.append(_nl);

		return buf.toString();
	}

	/**
	 * An instance field initializer runs during construction, so _nl is set before writeToConsole
	 * reads it, even though it is declared below that method.
	 */
	private String _nl = System.getProperty("line.separator");

}
