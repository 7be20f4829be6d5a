/*
 * A single shared instance starts the repository API bundles, looks up five OSGi services, and
 * hands them out only after binding the connection service to a given connection profile. Each
 * getter calls setOPMConnection. That method initializes lazily, retrying once after a second, and
 * refuses a different profile while locked. It then applies the profile's host, database, port and
 * credentials and increments a lock count. releaseConnectionLock decrements the count for the same
 * profile and frees the lock at zero, so each successful getter call needs a matching release.
 * Both methods synchronize on the instance, and both record trace events.
 */
package com.ibm.datatools.opmintg;

import com.ibm.datatools.common.util.ConnectionProfileUtility;
import com.ibm.datatools.core.connection.information.ConnectionInformationService;
import com.ibm.datatools.core.connection.information.IConnectionDescriptor;
import com.ibm.datatools.event.BasicEvent;
import com.ibm.datatools.perf.repository.api.IExtendedRSConnectionService;
import com.ibm.datatools.perf.repository.api.access.IMetricAccess;
import com.ibm.datatools.perf.repository.api.access.metrics.definitions.IMetricDefinitionService;
import com.ibm.datatools.perf.repository.api.config.IRSInfoService;
import com.ibm.datatools.perf.repository.api.profile.IBasicProfileService;
import com.ibm.datatools.perf.repository.api.profile.exceptions.ProfileBaseException;

import java.util.Locale;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;

@SuppressWarnings("restriction")
public class OPMServicesManager {

	private static OPMServicesManager manager = null;
	/**
	 * A non-null value doubles as the "initialized" flag, because a failed initialization sets it
	 * back to null.
	 */
	private IExtendedRSConnectionService opmConnectionService;
	private IBasicProfileService opmBasicProfileService;
	private IMetricDefinitionService opmMetricDefinitionService;
	private IMetricAccess opmMetricAccessService;
	private IRSInfoService opmIRSInfoService;
	/**
	 * The profile currently holding the lock, compared by object identity rather than equals.
	 */
	private IConnectionProfile conProfile;
	/**
	 * Number of unreleased acquisitions; any value above zero means the services are bound to
	 * conProfile.
	 */
	private int connectionLockCount = 0;

	/**
	 * The second null check runs under the class lock, so concurrent first callers end up sharing
	 * one created instance.
	 */
	public static OPMServicesManager getInstance()
	{
		if ( manager == null ) 
		{
			synchronized ( OPMServicesManager.class )
			{
				if ( manager == null )
				{
					manager = new OPMServicesManager();
				}
			}
		}
		return manager;
	}

	protected synchronized void setOPMConnection(IConnectionProfile conProfile, String traceId) throws OPMServiceException {

		// Check to see if caller wants to change the current connection profile

      Assert.isNotNull(conProfile);
		
		// True on the first call, and again after an initialization that failed to find every
		// service.
		if ( opmConnectionService == null )
		{
		    try {
				initializeOPMEnvironment();
			} catch (OPMServiceException e) {
				
				// Wait 1 second & try again.
				try {
					// An interrupt during the wait is ignored, and if the second attempt also
					// fails its exception propagates to the caller.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
				
				initializeOPMEnvironment();
			}
			
		}

		// Records a trace event listing the current holder, the lock count and the requested
		// profile; the numeric arguments are passed through unchanged.
		BasicEvent event = new BasicEvent( 32L, 337769972052787200L, 256L,
				   		                   7215545057280L, 8589934592L );
		String conName = (this.conProfile == null) ? null : this.conProfile.getName();
		event.setObjInfo(new StringBuilder(String.valueOf(traceId)).append(" : currentLock: ").append(conName).append(" connectionLockCount=").append(connectionLockCount).append(" : request lock ").append(conProfile.getName()).toString());
		event.capture( this  );

		// for now we only allow 1 connection at a time
		if ((connectionLockCount > 0) && (this.conProfile != conProfile))
		{
			// call is attempt to set a different connection whilst it is locked to current connection
	   	    String msg = NLS.bind( IAManager.OPMServicesManager_CantAccessActiveRequests , 
					       	        new String[]{conProfile.getName(), this.conProfile.getName()} );
		    String userAction = IAManager.OPMServicesManager_CantAccessActiveRequests_response ;
		    // Nothing has been changed on this path, so the count and the current holder stay as
		    // they were.
		    throw new OPMServiceException("", msg, userAction, null);
		}

	   	 // Reached when unlocked or when the same profile object asks again, and the connection
	   	 // details are reapplied on every such call.
	   	 IConnectionDescriptor descriptor = ConnectionInformationService.INSTANCE.getConnectionInformation(conProfile);
	   	 
	   	    String host = descriptor.getHostName();
	   	    String database = descriptor.getDatabaseName();
	   	    int port = Integer.valueOf(descriptor.getPortNumber());
	   	    String userid = ConnectionProfileUtility.getUID(conProfile);
	   	    String password = ConnectionProfileUtility.getUidPwd(conProfile)[1];


		try {
			opmConnectionService.setConnectionInformation(host, database, port, userid, password);
			// Holder and count change only after setConnectionInformation succeeds. Starting from
			// count 0, a call with P sets P and count 1, and a second call with P gives count 2. A
			// call with Q then throws, and two releases of P bring the count back to 0 with no
			// holder.
			this.conProfile = conProfile;
			connectionLockCount++;
			
			event = new BasicEvent( 32L, 337769972052787200L, 256L,
	   		        				7284264534016L, 8589934592L );
			event.setObjInfo(new StringBuilder(String.valueOf(traceId)).append(": Lock obtained ").append(this.conProfile.getName()).append(" connectionLockCount=").append(connectionLockCount).toString());
			event.capture( this );

		} catch (ProfileBaseException e) {
			// Carries over the repository exception's message ID, message and user response, each
			// translated with the default locale; any other exception below is wrapped with an
			// empty ID and an empty response.
			throw new OPMServiceException( e.getMessageId(), 
					                      e.getTranslatedMessage(Locale.getDefault()), 
					                      e.getTranslatedUserResponseMessage(Locale.getDefault()),
					                      e);
		} catch (Exception e)  {
			throw new OPMServiceException( "", e.getMessage(), "", e);
		}
	}


	/**
	 * A BundleException is only logged and the service lookup still runs. Each missing service is
	 * logged, and if any of the five is absent the method throws. Services found during that
	 * failed attempt stay in their fields.
	 */
	protected void initializeOPMEnvironment() throws OPMServiceException
	{
		try {
			
			Bundle bd = Platform.getBundle("com.ibm.datatools.perf.repository.api.config.impl");
			bd.start();
			bd = Platform.getBundle("com.ibm.datatools.perf.repository.api.access.impl");
			bd.start();
			bd = Platform.getBundle("com.ibm.datatools.perf.repository.api.connection.service.impl");
			bd.start();
			
		} catch (BundleException e) {
			
			OPMIntgPlugin.writeLog(IStatus.ERROR, 0, "OPM RS API error while starting RS API bundles", e);
			
			
		}
		
		// reference IBM OPM bundles to obtain required services
		BundleContext bundleContext  = OPMIntgPlugin.getInstance().getBundle().getBundleContext() ;

		// look up each required service through its service reference
		ServiceReference sr = bundleContext.getServiceReference(IExtendedRSConnectionService.class.getName());
		if ( sr != null ) {
			opmConnectionService = (IExtendedRSConnectionService) bundleContext.getService(sr);
		} else {
			OPMIntgPlugin.writeLog(IStatus.ERROR, 0, "Cannot find OPM RS API service "+IExtendedRSConnectionService.class.getName(), null);
		}
		
		sr = bundleContext.getServiceReference(IBasicProfileService.class.getName());
		if ( sr != null ) {
			opmBasicProfileService = (IBasicProfileService) bundleContext.getService(sr);
		} else {
			OPMIntgPlugin.writeLog(IStatus.ERROR, 0, "Cannot find OPM RS API service "+IBasicProfileService.class.getName(), null);
		}

		sr = bundleContext.getServiceReference(IMetricDefinitionService.class.getName());
		if ( sr != null ) {
			opmMetricDefinitionService = (IMetricDefinitionService) bundleContext.getService(sr);
		} else {
			OPMIntgPlugin.writeLog(IStatus.ERROR, 0, "Cannot find OPM RS API service "+IMetricDefinitionService.class.getName(), null);
		}

		sr = bundleContext.getServiceReference(IMetricAccess.class.getName());
		if ( sr != null ) {
			opmMetricAccessService = (IMetricAccess) bundleContext.getService(sr);
		} else {
			OPMIntgPlugin.writeLog(IStatus.ERROR, 0, "Cannot find OPM RS API service "+IMetricAccess.class.getName(), null);
		}

		sr = bundleContext.getServiceReference(IRSInfoService.class.getName());
		if ( sr != null ) {
			opmIRSInfoService = (IRSInfoService) bundleContext.getService(sr);
		} else {
			OPMIntgPlugin.writeLog(IStatus.ERROR, 0, "Cannot find OPM RS API service "+IRSInfoService.class.getName(), null);
		}

		// check we have obtained all the required services
		if ((opmConnectionService != null) && (opmBasicProfileService != null)
				&& (opmMetricDefinitionService != null) && (opmMetricAccessService != null)
				&& (opmIRSInfoService != null))
		{
			return;
		}
		else
		{
			// Clearing this field makes the next setOPMConnection call attempt initialization
			// again.
			opmConnectionService = null;
			throw new OPMServiceException("", "Could not obtain one or more OPM RS API services.", "", null);
		}
	}

	/**
	 * Each getter takes one lock on the profile, so the caller must later call
	 * releaseConnectionLock with that same profile object.
	 */
	public IBasicProfileService getOPMBasicProfileService(IConnectionProfile conProfile, String traceId) throws OPMServiceException {

		setOPMConnection( conProfile, traceId );

		return opmBasicProfileService;
	}
	
	public IMetricDefinitionService getOPMMetricDefinitionService(IConnectionProfile conProfile, String traceId) throws OPMServiceException {
	
		setOPMConnection( conProfile, traceId );
		
		return opmMetricDefinitionService;
	}
	
	public IMetricAccess getOPMMetricAccessService(IConnectionProfile conProfile, String traceId) throws OPMServiceException {
		
		setOPMConnection( conProfile, traceId );
		
		return opmMetricAccessService;
	}
	
	public IRSInfoService getOPMIRSInfoService(IConnectionProfile conProfile, String traceId) throws OPMServiceException {
		
		setOPMConnection( conProfile, traceId );
	
		return opmIRSInfoService;
	}
	
	/**
	 * Reads the count without synchronizing and returns true while any acquisition is still
	 * unreleased.
	 */
	public boolean isConnectionLocked() {
		if (connectionLockCount > 0) {
			return true;
		}
		return false;
	}
	
	public synchronized void releaseConnectionLock(IConnectionProfile conProfile, String traceId) throws OPMServiceException {

		Assert.isNotNull(conProfile);

		BasicEvent event = new BasicEvent( 21L, 337769972052787200L, 256L,
				   		                   7215545057280L, 8589934592L );
		String conName = (this.conProfile == null) ? null : this.conProfile.getName();
		event.setObjInfo(new StringBuilder(String.valueOf(traceId)).append(" : currentLock: ").append(conName).append(" connectionLockCount=").append(connectionLockCount).append(" : request unLock ").append(conProfile.getName()).toString());
		event.capture( this  );

		if (connectionLockCount > 0) {

			// Only the profile object that holds the lock can release it; any other profile throws
			// and the count is left unchanged.
			if (this.conProfile != conProfile) {
				// for now we only allow 1 connection at a time
				// call is attempt to unlock a diff connection from the current locked connection
				throw new OPMServiceException("", "OPM Services are locked to a different connection", "", null);
			}

			connectionLockCount--;
			// At zero the holder is cleared, so any profile can take the lock on the next call.
			if (connectionLockCount == 0) {
				this.conProfile = null;
			 }

			event = new BasicEvent( 21L, 337769972052787200L, 256L,
			        				7284264534016L, 8589934592L );
			event.setObjInfo(new StringBuilder(String.valueOf(traceId)).append(": Lock released ").append(conProfile.getName()).append(" connectionLockCount= ").append(connectionLockCount).toString());
			event.capture( this );

		} else {
			// A release while unlocked throws instead of letting the count go below zero.
			throw new OPMServiceException("", "Attempt to release lock on connection profile that isn't currently locked", "", null);
		}
	}

}
