package com.ibm.pdq.runtime.internal.db;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.CentralStore;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import java.io.InputStream;
import java.security.AccessController;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Internal helper class specific for static profile capture
 */
public class StaticProfileCaptureHelper
{
    /** key where to write to the captured profile */
	private CentralStoreKey xmlOutputCaptureKey_ = null; 
    /** key where we read the input for incremental profile capture */
	private CentralStoreKey xmlInputCaptureKey_ = null; 
	
	private static Logger logger__ = Log.getClientOptimizerLogger();

	public ConnectionExecutionHandler.CachedResolvedStates currentStates_;

    /**
     * Checks the output and input capture keys for the current capture and execution modes,
     * and opens the input capture stream when it has to be read.
     * 
     * @throws SQLException
     */
    private void setUpInputOutputXmlCaptureFileOrStream() throws SQLException
    {  
    	CentralStoreKey redirectKey = currentStates_.getPropertyRedirectedKey();
    	// Only a redirect key outside the file system counts as a property redirect. A null
    	// redirect key counts as no redirect.
    	boolean inputXmlFromPropertyRedirect_ = (null != redirectKey ) ? (redirectKey.getKeyType() != CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM) : false;    	
		// Incremental profile capture is only enabled with the ability to read from the capture input file/stream
        
		InputStream xmlInputCaptureResourceStream= null; 
		boolean readInputOnCapture = false;
		try
		{
			// The output key is validated and the need to read the input is decided only in
			// capture mode 5. In every other mode, readInputOnCapture stays false.
			if (currentStates_.getCaptureMode() == 5)
			{
				xmlOutputCaptureKey_ = currentStates_.getOutputCaptureKey();
			    boolean isXmlOutputCaptureKeyInRepository_ = xmlOutputCaptureKey_.getKeyType() != CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM;
			    boolean isInputXmlFromRepository = ((null != currentStates_.getPropertyRedirectedKey() ) ? currentStates_.getPropertyRedirectedKey().getKeyType() != CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM : false);

				if(CentralStore.willLogRepositoryConnectionAtLevel(Level.FINER))
				{
					CentralStore.logRepositoryConnectionAtLevel(Level.FINER, this, "Repository, setUpInputOutputXmlCaptureFileOrStream, "
					+ "redirectKey: "+DataLogger.getShortName(redirectKey)
					+ ", xmlInputCaptureKey_: "+DataLogger.getShortName(xmlInputCaptureKey_)
					+ ", isInputXmlFromRepository: "+isInputXmlFromRepository
					+ ", xmlOutputCaptureKey_: " + DataLogger.getShortName(xmlOutputCaptureKey_) 
					+", isXmlOutputCaptureKeyInRepository_: " + isXmlOutputCaptureKeyInRepository_,DataLogger.getShortName(redirectKey), 5);
				}		

			    // If the xml output capture file exists, make sure it can be written
			    if(! isXmlOutputCaptureKeyInRepository_ && xmlOutputCaptureKey_.isOutputXmlExists() && !xmlOutputCaptureKey_.isOutputXmlExistsForWrite())
		        {
		            throw ExceptionFactory.createDataSQLExceptionForOptimizer(StaticProfileCaptureHelper.class, Messages
		                .getText("ERR_CO_CAPTURE_FILE_CANNOT_WRITE2", xmlOutputCaptureKey_), null, null,
		                10729);
		        }
			    if (null != xmlInputCaptureKey_)
			    {
			    	// With repository output, the input may also live in the repository, so it is
			    	// always read during capture.
			    	if (isXmlOutputCaptureKeyInRepository_)
			    	{
			            /* In repository merge, input capture may be from repository, we must read as part of capture */
			    		readInputOnCapture = true;
			    	}
			    	else // output to file system, read the input unless it is the same, still empty output capture file
			    	{
				    	// When the output and input keys name the same file and that file is still
				    	// empty, there is nothing to merge, so the input is not read. If the keys
				    	// differ, or the file already has content, the input is read.
				    	if (! xmlOutputCaptureKey_.equals(xmlInputCaptureKey_) || xmlOutputCaptureKey_.getOutputXmlLength() > 0)
				    	{
				    		readInputOnCapture = true;
				    	}
			    	}
			    }
			    else if (!isInputXmlFromRepository && xmlOutputCaptureKey_.getOutputXmlLength() > 0) 
			    {
			    	throw ExceptionFactory.createDataSQLExceptionForOptimizer(StaticProfileCaptureHelper.class, 
			    		Messages.getText("ERR_PROFILER_INCREMENTAL_CAPTURE_WITH_NO_INPUT", currentStates_.getOutputCaptureKey().toString()),
			    		null, null, 10774);
			    }      
			}

			/*
			 * If running in override mode, or captured only, or with dynamic SQL replacement, or when
			 * the capture has to read its input, the input capture key MUST be readable.
			 */
			if( (currentStates_.getExecutionMode() == 20) ||
					(currentStates_.getExecutionMode() == 7) || currentStates_.getCapturedOnly() ||
					( currentStates_.getEnableDynamicSQLReplacement() ) || 
					readInputOnCapture )
			{
				// A null input key is only acceptable when the input is redirected to a
				// non-file-system store. In that case the finally block supplies the stream.
				if( (inputXmlFromPropertyRedirect_ == false) && (null == xmlInputCaptureKey_) )
				{
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILE_CAPTURE_FILE_NULL"),
						null, null, 10507);
				}
			
				// Check the input capture key
				if ((xmlInputCaptureKey_ != null) && (xmlInputCaptureKey_.isInputXmlExists() == true))
				{
					if(xmlInputCaptureKey_.isInputXmlExistsForRead() == false)
					{
						throw ExceptionFactory.createDataSQLExceptionForOptimizer(StaticProfileCaptureHelper.class, Messages.getText("ERR_CO_CAPTURE_FILE_CANNOT_READ", xmlInputCaptureKey_), null, null, 
						10728);			
					}				
				}		
				else // input capture does not exist, load it as a resource
				{
					if(inputXmlFromPropertyRedirect_)
					{
						// This log call dereferences xmlInputCaptureKey_. A redirected input with
						// a null key reaches this point only when FINER logging is enabled.
						if(logger__.isLoggable(Level.FINER))
							DataLogger.logAtLevelFiner(logger__, this, "setUpInputOutputXmlCaptureFileOrStream", 
								"Input XML missing from redirectKey: "+
								((xmlInputCaptureKey_.getTempInputStreamHold() == null) ? "null": xmlInputCaptureKey_.getTempInputStreamHold().toString())
									+ " Exists: " + xmlInputCaptureKey_.isInputXmlExists() + " last Modified Time: " 
									+ xmlInputCaptureKey_.getInputXmlLastModifiedTime() + " length: " + xmlInputCaptureKey_.getInputXmlLength());
					}
					
					// Under a security manager, the context class loader lookup must run inside
					// doPrivileged.
					if (DataProperties.runningUnderSecurityManager_ == true)
					{
						xmlInputCaptureResourceStream = AccessController.doPrivileged(StaticProfileCaptureHelper.getResourceAsInputStreamUsingContextClassLoaderPriv(xmlInputCaptureKey_.toString()));			
					}
					else
					{
						xmlInputCaptureResourceStream = StaticProfileCaptureHelper.getResourceAsInputStreamUsingContextClassLoader(xmlInputCaptureKey_.toString());					
					}
					if(xmlInputCaptureResourceStream == null)
					{
						// Throw a file exception
						throw ExceptionFactory.createDataSQLExceptionForOptimizer(StaticProfileCaptureHelper.class, Messages.getText("ERR_CO_CAPTURE_FILE_CANNOT_READ", xmlInputCaptureKey_), null, null,
							10727);
					}	
					else
					{
						// Close any existing stream
						if(null !=  xmlInputCaptureKey_.getTempInputStreamHold())
						{
							try
							{
								xmlInputCaptureKey_.getTempInputStreamHold().close();
							}
							catch (Exception e)
							{
							
							}										
						}
						xmlInputCaptureKey_.setTempInputStreamHold(xmlInputCaptureResourceStream);
					}
				}
			}

			// Logged only when an input key exists. The stream shown is null when the input was
			// found on disk and no resource was loaded.
			if(logger__.isLoggable(Level.FINER))
			{
				if(xmlInputCaptureKey_ != null)
					DataLogger.logAtLevelFiner(logger__, this, "", 
					"setUpInputOutputXmlCaptureFileOrStream,  "+
					((xmlInputCaptureResourceStream == null) ? "null": xmlInputCaptureResourceStream.toString())
					+ " Exists: " + xmlInputCaptureKey_.isInputXmlExists() + " last Modified Time: " 
					+ xmlInputCaptureKey_.getInputXmlLastModifiedTime() + " length: " + xmlInputCaptureKey_.getInputXmlLength());
			}
		}
		finally
		{
			if(null != xmlInputCaptureKey_)
			{
				// Runs even when the try block throws, so a redirected stream is handed to the
				// input key on every exit path. The transfer happens only when the input key holds
				// no stream of its own and shallowEquals the redirect key.
				if((inputXmlFromPropertyRedirect_ == true) && (xmlInputCaptureKey_.getTempInputStreamHold() == null) &&
						redirectKey.shallowEquals(xmlInputCaptureKey_))
					if(redirectKey.getTempInputStreamHold() != null)
					{

						// Releases any connection the input key already holds before it is
						// replaced, so the old one is not left open.
						if(null != xmlInputCaptureKey_.getTempInputStreamHold() || xmlInputCaptureKey_.getConnection() != null)
							xmlInputCaptureKey_.closeCon();
						// The stream and the connection move together from the redirect key to the
						// input key. The redirect key is then cleared, so only the input key owns
						// them and closes them later.
						xmlInputCaptureKey_.setTempInputStreamHold(redirectKey.getTempInputStreamHold());
						xmlInputCaptureKey_.setConnection(redirectKey.getRepositoryConnectionExecutionHandler(),redirectKey.getConnection());	
						// Clear the input stream from the redirect key
						redirectKey.setTempInputStreamHold(null);
						// Clear the connection from the redirect key
						redirectKey.setConnection(null, null);
					}
					else
						xmlInputCaptureKey_.setTempInputStreamHold(xmlInputCaptureResourceStream);	
			}
			else
			{
				// An input stream without an input capture key is an error
				if(null != xmlInputCaptureResourceStream || 
					(inputXmlFromPropertyRedirect_ == true) && ( (null != redirectKey ) && ( null != redirectKey.getTempInputStreamHold()) ) )
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(StaticProfileCaptureHelper.class, 
					Messages.getText("ERR_CO_NO_XMLINPUT_KEY","pureQuery Runtime"), null, null, 11744);
			}
		}
    }	

}
