/*
 * Command-line logic that deletes the client cache file. mainImpl parses -clearCache and
 * -clientCacheDirectory, defaulting the directory to the pdq.cmx.clientCacheDirectory data
 * property, and prints help when no arguments are given. clearCache deletes the file
 * cmxClientCacheFile in that directory under a privileged action. It prints a success or error
 * message and throws CMXException 101 whenever nothing was deleted.
 */
package com.ibm.pdq.cmx.impl;

import com.ibm.pdq.cmx.CMXException;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.PrivilegedActionHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.io.File;
import java.security.AccessController;

public class OCMClientToolImpl {

	/**
	 * A null directory skips the delete, so the call reports the error and throws 101. Example:
	 * "/tmp/c" targets "/tmp/c/cmxClientCacheFile".
	 */
	public void clearCache( String clientCacheDirectory ) throws CMXException {
		
		String  fileName = null;
		boolean bDeleted = false;
		
		// Check if its required to clear the pdq cache located  
		// under the provided directory.
		if (clientCacheDirectory!=null) {
			fileName = clientCacheDirectory + "/"+ "cmxClientCacheFile";
			bDeleted = doDelete(fileName);
		}
		
		if (bDeleted) {
			System.out.println(Messages.getText("MSG_CMX_CLIENT_TOOL_DELETE", fileName));
		} else {
			System.out.println(Messages.getText("ERR_CMX_CLIENT_TOOL_DELETE", fileName));
			throw new CMXException(101);
		}
	}
	
	private boolean doDelete( String fileName ) {

		// Runs inside doPrivileged so that under a security manager the file permission is checked
		// against this code; the Boolean result is unboxed.
		return (AccessController.doPrivileged(PrivilegedActionHelper.deleteFile(new File(fileName)))).booleanValue();

	}

	public void clearCache() throws CMXException {
		// Uses the configured directory, which may be null and then leads to exception 101.
		this.clearCache(DataProperties.getProperty("pdq.cmx.clientCacheDirectory")); 
	}

	public void mainImpl(String[] args) throws com.ibm.pdq.cmx.CMXException
	{	
		String  option = null;
        
		boolean bFoundClearCache = false;
		
		String  clientCacheDirectory = DataProperties.getProperty("pdq.cmx.clientCacheDirectory");
		StringBuilder unrecognizedOptions = new StringBuilder();
	       
        // Options match case-insensitively and in any order. -clientCacheDirectory consumes the
        // next argument, but if it is the last argument it is ignored and the default stays.
        // Unknown options are gathered as newline-separated messages.
        for (int i = 0; i < args.length; i++)
        {
        	option = args[i];
        	if (option.equalsIgnoreCase("-clearCache")) {
        		bFoundClearCache = true;
        	}
            else if (option.equalsIgnoreCase("-clientCacheDirectory")) {            	
                if (args.length > (i + 1))
                    clientCacheDirectory = args[++i];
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
            // Unrecognized options are reported but do not stop the clear. Example: "-clearCache
            // -x" prints an error for -x and still deletes the file.
            if (0 != unrecognizedOptions.length()) {
                System.out.println();
                System.out.println( unrecognizedOptions.toString() + '\n' );
            }
            
            if (bFoundClearCache) {
            	// Clear data from OCM client cache directory.
            	clearCache( clientCacheDirectory ); 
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
        sb.append("java com.ibm.pdq.cmx.tools.ClientTool [options]\n");
        sb.append( Messages.getText("MSG_OPT_ARE") + '\n' );
        sb.append("-clearCache\n");
        sb.append("-clientCacheDirectory <directory-name>\n");
           
        System.out.println( sb.toString() );
    }	
}
