/*
 * Serializable version descriptors for the components of a deployment. Basic holds a name, three
 * version numbers, a build qualifier and a certification and formats them; Driver, CMX and OCM
 * extend it, while WAS keeps only a name and a version string. Server and Client group these
 * records: Server pairs OCM with CMX, and Client combines driver, CMX and WAS information, with
 * its equals and hashCode delegating to those parts.
 */
package com.ibm.pdq.cmx;

import java.io.Serializable;

/*
 * Contains a set of classes to describe the versioning information that identifies a component 
 */
public interface ProductInformation 
{

	/*
	 * Contains the base type of the versioning information used by the classes below
	 */
	public abstract class Basic implements Serializable
	{
		
		/**
		 * Test and beta builds add a suffix in getFullVersionString; releaseBuild adds nothing.
		 */
		public enum BuildCertification {testBuild, betaBuild, releaseBuild}
		
		private String componentName_;
		private int majorVersion_;
		private int minorVersion_;
		private int microVersion_;
		private String buildQualifier_;
		
		private BuildCertification buildCertification_;
		
		/**
		 * Values are stored as given; nothing rejects null names or negative numbers.
		 */
		public Basic(String componentName, int majorVersion, int minorVersion, int microVersion, String buildQualifier, BuildCertification buildCertification) 
		{
			componentName_ = componentName;
			majorVersion_ = majorVersion;
			minorVersion_ = minorVersion;
			microVersion_ = microVersion;
			buildQualifier_ = buildQualifier;
			buildCertification_ = buildCertification;
		}

		public String getComponentName() 
		{
			return componentName_;
		}

		public int getMajorVersion() 
		{
			return majorVersion_;
		}

		public int getMinorVersion() 
		{
			return minorVersion_;
		}

		public int getMicroVersion() 
		{
			return microVersion_;
		}

		public String getBuildQualifier() 
		{
			return buildQualifier_;
		}

		public BuildCertification getBuildCertification() 
		{
			return buildCertification_;
		}
		
		/**
		 * Builds the name, a space, the dotted four-part version, then a certification suffix; for
		 * example "CMX", 9.0.0, qualifier "q" and testBuild give "CMX 9.0.0.q Test Build", while
		 * releaseBuild or a null certification adds nothing.
		 */
		public String getFullVersionString()
		{
			return componentName_ + " " + majorVersion_ +'.' + minorVersion_ + '.' + microVersion_ + '.' + buildQualifier_ + ((buildCertification_ == BuildCertification.testBuild) ? " Test Build" : (buildCertification_ == BuildCertification.betaBuild) ? " Beta" : "");
		}
		
		@Override
		public int hashCode()
		{
			// Folds certification, qualifier, name, then major, micro and minor versions, the same
			// fields equals compares; null references count as 0.
			final int PRIME = 31;
			int result = 1;
			result = PRIME
					* result
					+ ((buildCertification_ == null) ? 0 : buildCertification_
							.hashCode());
			result = PRIME
					* result
					+ ((buildQualifier_ == null) ? 0 : buildQualifier_
							.hashCode());
			result = PRIME
					* result
					+ ((componentName_ == null) ? 0 : componentName_.hashCode());
			result = PRIME * result + majorVersion_;
			result = PRIME * result + microVersion_;
			result = PRIME * result + minorVersion_;
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Requires the exact same runtime class, so a Driver and an OCM with identical fields
			// are unequal; the subclasses rely on this check when they call super.equals before
			// comparing their own fields.
			if (getClass() != obj.getClass())
				return false;
			Basic other = (Basic) obj;
			if (buildCertification_ == null) {
				if (other.buildCertification_ != null)
					return false;
			} else if (!buildCertification_.equals(other.buildCertification_))
				return false;
			if (buildQualifier_ == null) {
				if (other.buildQualifier_ != null)
					return false;
			} else if (!buildQualifier_.equals(other.buildQualifier_))
				return false;
			if (componentName_ == null) {
				if (other.componentName_ != null)
					return false;
			} else if (!componentName_.equals(other.componentName_))
				return false;
			if (majorVersion_ != other.majorVersion_)
				return false;
			if (microVersion_ != other.microVersion_)
				return false;
			if (minorVersion_ != other.minorVersion_)
				return false;
			return true;
		}
		
	}
	
	/*
	 * The version info for the database driver that's being used
	 */
	public class Driver extends Basic implements Serializable
	{
		private static final long serialVersionUID = -744583275685561409L;
		public enum DriverKind {JCC, CLI, DOTNET}
		private DriverKind driverKind_;
		 
		/**
		 * Returns the kind given at construction, which may be null.
		 */
		public DriverKind DriverKind()
		{
			return driverKind_;
		}

		/**
		 * The driver name becomes Basic's component name, so getFullVersionString starts with it.
		 */
		public Driver(DriverKind driverKind, String driverName, int majorVersion, int minorVersion, int microVersion, String buildQualifier, BuildCertification buildCertification) 
		{
			super(driverName, majorVersion, minorVersion, microVersion, buildQualifier, buildCertification);
			driverKind_ = driverKind;
		}

		@Override
		public int hashCode()
		{
			final int PRIME = 31;
			// Extends Basic's hash with the driver kind so that equal drivers still hash alike.
			int result = super.hashCode();
			result = PRIME * result
					+ ((driverKind_ == null) ? 0 : driverKind_.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			// super.equals already rejects null and a different class, so the getClass test below
			// only repeats that check before the cast.
			if (!super.equals(obj))
				return false;
			if (getClass() != obj.getClass())
				return false;
			Driver other = (Driver) obj;
			if (driverKind_ == null) {
				if (other.driverKind_ != null)
					return false;
			} else if (!driverKind_.equals(other.driverKind_))
				return false;
			return true;
		}
	}
	
	/*
	 * The version info for the CMX runtime that's being used
	 */
	public class CMX extends Basic implements Serializable
	{
		private static final long serialVersionUID = -6736983960290079928L;
		private int specVersion_;

		/**
		 * Adds specVersion on top of Basic's fields; Environment passes the build constants here.
		 */
		public CMX(String cmxComponentName, int majorVersion, int minorVersion, int microVersion, String buildQualifier, BuildCertification buildCertification, int specVersion) 
		{
			super(cmxComponentName, majorVersion, minorVersion, microVersion, buildQualifier, buildCertification);
			specVersion_ = specVersion;
		}

		public int getSpecVersion() 
		{
			return specVersion_;
		}
		
		@Override
		public String getFullVersionString()
		{
			// Appends the spec version to the base string; with the build constants this gives
			// "CMX 9.0.0.38330029 Spec Version 38".
			return super.getFullVersionString() + " Spec Version " + specVersion_;
		}

		@Override
		public int hashCode()
		{
			final int PRIME = 31;
			int result = super.hashCode();
			// Spec version is mixed in last, so two CMX records differing only there compare
			// unequal and usually hash differently.
			result = PRIME * result + specVersion_;
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (!super.equals(obj))
				return false;
			if (getClass() != obj.getClass())
				return false;
			CMX other = (CMX) obj;
			if (specVersion_ != other.specVersion_)
				return false;
			return true;
		}
	}
	
	/*
	 * The version info for the application server that's being used
	 */
	public class WAS implements Serializable
	{
		private static final long serialVersionUID = 8910709694203703737L;
		private String appServerName_;
		private String appServerVersion_;
		
		/**
		 * Both strings are stored as given; unlike the other records there is no numeric version
		 * or certification, so versions are compared only as text.
		 */
		public WAS(String appServerName, String appServerVersion)
		{
			appServerName_ = appServerName;
			appServerVersion_ = appServerVersion;
		}

		public String getAppServerName()
		{
			return appServerName_;
		}

		/**
		 * Returns the version text exactly as passed to the constructor.
		 */
		public String appServerVersion()
		{
			return appServerVersion_;
		}
		
		@Override
		public int hashCode()
		{
			// Hashes the two strings, null counting as 0, matching what equals compares.
			final int PRIME = 31;
			int result = 1;
			result = PRIME * result
					+ ((appServerName_ == null) ? 0 : appServerName_.hashCode());
			result = PRIME
					* result
					+ ((appServerVersion_ == null) ? 0 : appServerVersion_
							.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			WAS other = (WAS) obj;
			if (appServerName_ == null) {
				if (other.appServerName_ != null)
					return false;
			} else if (!appServerName_.equals(other.appServerName_))
				return false;
			if (appServerVersion_ == null) {
				if (other.appServerVersion_ != null)
					return false;
			} else if (!appServerVersion_.equals(other.appServerVersion_))
				return false;
			return true;
		}
		
	}
	
	/*
	 * The version info for the OCM server that's being used
	 */
	public class OCM extends Basic implements Serializable
	{
		private static final long serialVersionUID = -2698753847963112121L;

		/**
		 * Adds no fields, so equality and hashing come entirely from Basic, which still demands
		 * the exact OCM class.
		 */
		public OCM(String ocmProductName, int majorVersion, int minorVersion, int microVersion, String buildQualifier, BuildCertification buildCertification) 
		{
			super(ocmProductName, majorVersion, minorVersion, microVersion, buildQualifier, buildCertification);
		}
	}
	
	/*
	 * The version info for the server side components that are being used
	 */
	public class Server
	{
		/**
		 * Unlike the other records this one is not Serializable and has no equals or hashCode, so
		 * instances compare by identity.
		 */
		private OCM ocmServerProductInformation_;
		private CMX cmxServerProductInformation_;
		
		/**
		 * Stores both references as given, without null checks.
		 */
		public Server(OCM ocmServerProductInformation, CMX cmxServerProductInformation) 
		{
			ocmServerProductInformation_ = ocmServerProductInformation;
			cmxServerProductInformation_ = cmxServerProductInformation;
		}

		public OCM getOCMServerProductInformation() 
		{
			return ocmServerProductInformation_;
		}

		public CMX getCMXServerProductInformation() 
		{
			return cmxServerProductInformation_;
		}
	}
	
	public class Client implements Serializable
	{
		private static final long serialVersionUID = 1238848359343823866L;
		private Driver driverProductInformation_;
		private WAS websphereProductInformation_;
		private CMX cmxClientProductInformation_;
		
		/**
		 * Argument order is driver, CMX, WAS, which differs from the field order; any of the three
		 * may be null.
		 */
		public Client(Driver driverProductInformation, CMX cmxClientProductInformation, WAS websphereProductInformation) 
		{
			driverProductInformation_ = driverProductInformation;
			cmxClientProductInformation_ = cmxClientProductInformation;
			websphereProductInformation_ = websphereProductInformation;
		}

		public Driver getDriverProductInformation() 
		{
			return driverProductInformation_;
		}

		public CMX getCMXClientProductInformation() 
		{
			return cmxClientProductInformation_;
		}

		public WAS getWebsphereProductInformation() 
		{
			return websphereProductInformation_;
		}

		@Override
		public int hashCode()
		{
			// Combines the component hashes in CMX, driver, WAS order, using each one's own
			// hashCode and 0 for null, consistent with equals below.
			final int PRIME = 31;
			int result = 1;
			result = PRIME
					* result
					+ ((cmxClientProductInformation_ == null) ? 0
							: cmxClientProductInformation_.hashCode());
			result = PRIME
					* result
					+ ((driverProductInformation_ == null) ? 0
							: driverProductInformation_.hashCode());
			result = PRIME
					* result
					+ ((websphereProductInformation_ == null) ? 0
							: websphereProductInformation_.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Two Client records are equal only when each of the three components is equal in
			// turn, by its own class-strict equals, or both are null.
			if (getClass() != obj.getClass())
				return false;
			Client other = (Client) obj;
			if (cmxClientProductInformation_ == null) {
				if (other.cmxClientProductInformation_ != null)
					return false;
			} else if (!cmxClientProductInformation_.equals(other.cmxClientProductInformation_))
				return false;
			if (driverProductInformation_ == null) {
				if (other.driverProductInformation_ != null)
					return false;
			} else if (!driverProductInformation_.equals(other.driverProductInformation_))
				return false;
			if (websphereProductInformation_ == null) {
				if (other.websphereProductInformation_ != null)
					return false;
			} else if (!websphereProductInformation_.equals(other.websphereProductInformation_))
				return false;
			return true;
		}
	}
}
