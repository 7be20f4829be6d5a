/*
 * Command-line logic that asks a running controller to purge its server cache. getControllerURL
 * pulls the URL out of the arguments for the constructor. mainImpl validates the options, skipping
 * -controllerURL's value, and calls clearCache on -clearCache. clearCache sends the query
 * action=clearCache through HttpControllerAgentImpl. It prints a success message, or prints an
 * error and throws CMXException 102 when sending fails or reports failure.
 */
package com.ibm.pdq.cmx.impl;

import com.ibm.pdq.cmx.CMXException;
import com.ibm.pdq.cmx.internal.controller.HttpControllerAgentImpl;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.net.URLEncoder;

public class OCMServerToolImpl{

	/**
	 * Null when no usable -controllerURL argument was given.
	 */
	private String controllerURL_ = null;
	
	public OCMServerToolImpl(String controllerURL) {
		controllerURL_ = controllerURL;
	}

	public void clearCache() throws CMXException {

		boolean                  bSuccess       = false;
		String                   queryString    = null;
		HttpControllerAgentImpl  controllerAgent = null;
		
		try { 
		
			// Produces "action=clearCache", the parameter that the controller's GET handler checks
			// for to purge the registry cache.
			queryString = String.format ("action=%s", URLEncoder.encode ("clearCache", "UTF-8"));
			controllerAgent = HttpControllerAgentImpl.getInstance(controllerURL_, queryString, true);
			bSuccess = controllerAgent.sendClearServerCache();
			
		} 
		catch (Exception ex) {
			// The exception is only printed, not rethrown: bSuccess stays false, so the finally
			// block reports failure and throws 102.
			ex.printStackTrace();
		}
		finally {
			if (bSuccess) {
				System.out.println(Messages.getText("MSG_CMX_SERVER_TOOL_CLEAR_CACHE", controllerURL_));
			} else {
				System.out.println(Messages.getText("ERR_CMX_SERVER_TOOL_CLEAR_CACHE", controllerURL_));
				throw new CMXException(102);
			}
		}
	}

	public void mainImpl(String[] args) throws com.ibm.pdq.cmx.CMXException
	{	
		String  option = null;
        
		boolean bFoundClearCache = false;
		
		StringBuilder unrecognizedOptions = new StringBuilder();
	       
        for (int i = 0; i < args.length; i++)
        {
        	option = args[i];
        	if (option.equalsIgnoreCase("-clearCache")) {
        		bFoundClearCache = true;
        	}
            else if (option.equalsIgnoreCase("-controllerURL")) {            	
                // the URL itself is read by getControllerURL
                if (args.length > (i + 1))
                	i++;
            }
            else {
                if (0 != unrecognizedOptions.length())
                	unrecognizedOptions.append( '\n' );
                unrecognizedOptions.append( Messages.getText("ERR_OPTION_NOT_RECOGNIZED", option) );
            }
        }// end for loop        
        
        // display help if no options are set
        if (args.length == 0)
        	printHelp();
        else {
            // As in the client tool, unknown options are printed but do not stop the clear.
            if (0 != unrecognizedOptions.length()) {
                System.out.println();
                System.out.println( unrecognizedOptions.toString() + '\n' );
            }
            
            if (bFoundClearCache) {
            	// Clear cache on the Server.
            	clearCache();
            }
            
        }
        
        return;
	}
	
	/**
     * Print the command line options for this tool
     *
     */
    private void printHelp()
    {
        // Lists the two supported options under localized usage headings.
        StringBuilder sb = new StringBuilder();

        sb.append( Messages.getText("MSG_USAGE2") + '\n' );
        sb.append("java com.ibm.pdq.cmx.tools.ServerTool [options]\n");
        sb.append( Messages.getText("MSG_OPT_ARE") + '\n' );
        sb.append("-clearCache\n");
        sb.append("-controllerURL <http://server:port>\n");
           
        System.out.println( sb.toString() );
    }	
    
    /**
     * Returns the argument after the first -controllerURL, matched case-insensitively. Returns
     * null when the option is missing or is the last argument.
     */
    public static String getControllerURL(String[] args)
	{	
		String  option = null;
       
        for (int i = 0; i < args.length; i++)
        {
        	option = args[i];
        	if (option.equalsIgnoreCase("-controllerURL") && args.length > (i + 1)) {
                return args[++i];
            }
        }// end for loop        
        
        return null;
	}	

}
