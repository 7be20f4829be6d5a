/*
 * Sends profiler-metric and time-frame requests to a REST service through an OPMRestClient and
 * parses the JSON text it returns. setOPMServerInfo must run first, either directly or through the
 * three-argument constructor, because getProfilerMetrics throws when no client exists. The metrics
 * call posts a three-element JSON array and returns the parsed JSONArray as a List. The time-frame
 * call puts the ID in the URL path and returns a JSONObject as a Map. An IOException becomes an
 * OPMServiceException, and a null response yields null.
 */
package com.ibm.datatools.opmintg;

import com.ibm.datatools.opmintg.util.OPMRestClient;

import com.ibm.pdq.cmx.internal.json4j.JSONArray;
import com.ibm.pdq.cmx.internal.json4j.JSONException;
import com.ibm.pdq.cmx.internal.json4j.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Using the OPM profiler REST service.
 */
public class OPMProfilerRestService implements IOPMProfilerService{

	//client holding the server information
    private OPMRestClient restClient;
	
	/**
	 * Leaves restClient null, so setOPMServerInfo has to be called before any service call.
	 */
	public OPMProfilerRestService(){
		
		
	}
	
	public OPMProfilerRestService ( String serverURL, String userName, String password ) {
		
	     setOPMServerInfo( serverURL, userName, password );
	     
	}
	
	/**
	 * Replaces any earlier client, so all later calls go to the newly given server.
	 */
	public void setOPMServerInfo(String serverURL, String userName, String password){
		
	     restClient = new OPMRestClient( serverURL, userName, password );
	     
	}
	
	/**
	 * Builds the request body; for example, connId "c1", times 100 and 200, app "A" and ids {5,7}
	 * give [{"connId":"c1","startTime":100,"endTime":200},"A",[5,7]].
	 */
	private JSONArray getInputJson(String connId, long startTime, long endTime, String appName, long[] sqlHashIds ){
		
		JSONObject json = new JSONObject();
		
		try {
			json.put("connId", connId);
			json.put("startTime", startTime);
			json.put("endTime", endTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// With no hash IDs the third element is added as null rather than as an empty array.
		JSONArray ids = null;
		if ( sqlHashIds != null ) {
			
			ids = new JSONArray();
			for ( long id : sqlHashIds ) {
				ids.add( id );
			}
		}
		
		JSONArray jsonArray = new JSONArray();
		jsonArray.add( json );
		jsonArray.add( appName );
		jsonArray.add( ids );
		
		return jsonArray;
	}

	
	public List<?> getProfilerMetrics(String connId, long startTime, long endTime,String appName, long[] sqlHashIds) throws OPMServiceException  {
		
		 // Stops the call before any request is built when no server information has been set.
		 if ( restClient == null ) {
			 
			 throw new OPMServiceException( "need to set the OPM server information firstly", null );
			 
		 }

		 JSONArray jsonArray = getInputJson(connId, startTime, endTime, appName, sqlHashIds );

		 String response = null;
		 try {
			    //call the opm restful APIs
				response = getRestClient().doRestCall("/services/rest/e2eProfilerService/getProfilerMetrics", jsonArray.toString());
				
				if ( response == null ) {
					
					return null;
				}
				
				// The response text must be a JSON array; a JSONException here prints its stack
				// trace and the method returns null.
				jsonArray = new JSONArray( response );
				
				 return jsonArray;
				
			} catch (IOException e) {
				
				throw new OPMServiceException( "Call REST service eror.", e );
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		  return null;
	}
	
	/**
	 * Both service calls get the client through this method, so a subclass can override it to
	 * supply a different client.
	 */
	protected OPMRestClient getRestClient() {
		return restClient;
	}


	@SuppressWarnings("unchecked")
	public Map<String, Object> getTimeFrames(String connectID) throws OPMServiceException {

		 String response = null;
		 try {
			    //call the opm restful APIs
				response = getRestClient().doRestCall(new StringBuilder("/services/rest/e2eProfilerService/getTimeFrames/").append(connectID).toString() , null );
				
				if ( response == null ) {
					
					return null;
				}
				
				JSONObject jo = new JSONObject( response );
				
             return jo;
				
			} catch (IOException e) {
				
				throw new OPMServiceException( "Call REST service eror.", e );
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		return null;
	}


}
