/*
 * Looks up the CMX controller port from a connection profile's server feature configuration.
 * obtainCMXPort gets a basic profile service, reads the feature configuration, stores the port in
 * a field that getCMXPort reads, and returns a status code, keeping any caught exception for
 * getException. Call obtainCMXPort before getCMXPort; until then, or if the lookup fails, the port
 * stays -1.
 */
package com.ibm.datatools.opmintg.scratchpad;

import com.ibm.datatools.opmintg.OPMIntgPlugin;
import com.ibm.datatools.opmintg.OPMServiceException;
import com.ibm.datatools.opmintg.OPMServicesManager;
import com.ibm.datatools.perf.repository.api.config.opmserver.IOPMServerFeatureConfiguration;
import com.ibm.datatools.perf.repository.api.profile.Feature;
import com.ibm.datatools.perf.repository.api.profile.IBasicProfileService;

import org.eclipse.datatools.connectivity.IConnectionProfile;

public class CMXPortGetter 
{
	public static final String TRACE_ID_CMXPORT_GETTER = "CMXPortGetter.getCMXPort()";
	
	public static final int OK = 0;
    public static final int ERROR_EXCEPTION = -4;
    public static final int ERROR_CONNINFO_IS_NULL = -7;

    /**
     * getException returns this placeholder when no failure was caught, so a non-null result alone
     * does not signal an error.
     */
    protected Exception exception = new Exception("dummy");
    protected String traceId;
	protected IConnectionProfile opmConProfile;
	protected int cmxPort = -1;

	public CMXPortGetter(IConnectionProfile opmConProfile)
	{
		this.opmConProfile = opmConProfile;
	}

	public int obtainCMXPort()
	{
		//getting config values for the connection
		if (opmConProfile == null)
			return ERROR_CONNINFO_IS_NULL;

		int rc = OK;
		IBasicProfileService profService = null;
		try 
		{
			Feature f = new Feature(IOPMServerFeatureConfiguration.class, null);	
			profService = OPMServicesManager.getInstance().getOPMBasicProfileService(opmConProfile, TRACE_ID_CMXPORT_GETTER);    		
			IOPMServerFeatureConfiguration opmfc = (IOPMServerFeatureConfiguration)profService.retrieveFeatureConfiguration(f);
			
			// A null configuration is not treated as an error: rc stays OK while the port remains
			// -1.
			if (opmfc != null) 
				cmxPort = opmfc.getCMXControllerPort();
		}
		catch (Exception e) 
		{
			exception = e;

			OPMIntgPlugin.writeLog(e);

			rc = ERROR_EXCEPTION;
		}
		finally 
		{
			// The lock is released only when the service was obtained, and a failed release is
			// just logged without changing rc.
			if (profService != null) 
			{
				try 
				{
					OPMServicesManager.getInstance().releaseConnectionLock(opmConProfile, TRACE_ID_CMXPORT_GETTER);			
				}
				catch (OPMServiceException e) 
				{
					OPMIntgPlugin.writeLog(e);
				}
			}
		}

		return rc;
	}

	public Exception getException() 
	{
		return exception;
	}

	public int getCMXPort() 
	{
		return cmxPort;
	}
}
