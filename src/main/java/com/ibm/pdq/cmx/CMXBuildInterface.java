/*
 * Fixed build and version constants for the CMX component, which Environment.initialize reads to
 * build the server-side ProductInformation.CMX record.
 */
package com.ibm.pdq.cmx;

public interface CMXBuildInterface
{
	static final String cmxComponentName__ = "CMX";
	
	static final int cmxMajorVersion__ = 9;
	 static final int cmxClientMajorVersion__ = 9;
	static final int cmxMinorVersion__ = 0;
	static final int cmxMicroVersion__ = 0;

	static final int cmxSpecVersion__ = 38;
	/**
	 * The four numbers are joined as text, not summed, giving "38330029".
	 */
	static final String cmxBuildQualifier__ = String.valueOf(38) + String.valueOf(3) + String.valueOf(300) + String.valueOf(29);
	static final ProductInformation.Basic.BuildCertification cmxBuildCertification__ = ProductInformation.Basic.BuildCertification.releaseBuild;
}
