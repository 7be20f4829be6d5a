package com.ibm.pdq.cmx.impl;

import com.ibm.pdq.cmx.CMXException;
import com.ibm.pdq.cmx.internal.Service;
import com.ibm.pdq.cmx.internal.controller.ControlDataSourceImpl;
import com.ibm.pdq.cmx.internal.controller.ControlDataSourcePool;
import com.ibm.pdq.cmx.internal.controller.ControlDriver;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.GetSystemPropertyAction;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class holds the common utility functions
 */
@SuppressWarnings("restriction")
public final class Utils {

	/** Base file name for client cache file */
	public static final String clientCacheFileBaseName__ = "cmxClientCacheFile";
	/** Base file name for lock file used to synchronize readers and writers of client cache file */
	private static final String clientCacheLockFileBaseName__ = "cmxClientCacheFile.lock";
	/** The client cache lock file */
	private static File clientCacheLockFile__ = null;
	/** The client cache file path */
	private static String clientCacheFilePath__ = null;
	/** Descriptor for this driver */
	private static DriverDescriptor driverDescriptor__ = null;
	/** Major level of JRE, e.g 1 in "1.6.0_23" */
	private static int jreLevelMajor__ = 1;
	/** Minor level of JRE, e.g 5 in "1.5.0SR7" */
	private static int jreLevelMinor__ = 5;
	/** CMX client logger */
	private static Logger logger__ = com.ibm.pdq.runtime.internal.trace.Log.getCMXClientLogger();
	
	static
	{
		initializeSystemProperties();
		initializeGlobalProperties();
	}
	
	
	/**
	 * Determine the client cache file and lock file names
	 */
	private static void initializeGlobalProperties()
	{
		String clientCacheDirectory = DataProperties.getProperty("pdq.cmx.clientCacheDirectory");
		
		if(clientCacheDirectory != null)
		{
			clientCacheLockFile__ = createNewFile(
					clientCacheDirectory + "/" + clientCacheLockFileBaseName__);
			
			clientCacheFilePath__ = clientCacheDirectory + "/" + clientCacheFileBaseName__;
		}
	
	}
	
	/**
	 * Initialize system properties
	 */
	private static void initializeSystemProperties()
	{
		String jreLevel = getSystemProperty("java.version");
		if(jreLevel != null)
		{
			// jre level string is of the form 1.5.0SR7 hence tokenizing it with "." will give three tokens
			StringTokenizer st = new StringTokenizer(jreLevel, ".");
			int jreState = 0; // 0 correspond major, 1 to minor and 2 to patch
			while(st.hasMoreTokens())
			{
				int i = 0;
				try
				{
					i = Integer.parseInt(st.nextToken());
				}
				catch(NumberFormatException e)
				{
					i = 0;
				}
				
				switch(jreState++)
				{
					case 0:
						jreLevelMajor__ = i;
						break;
						
					case 1:	
						jreLevelMinor__ = i;
						break;
				}
			}
		}
		
	}
	
	/**
	 * Get system property of specified key
	 * 
	 * @param systemPropertyKey
	 * @return System property value of specified key 
	 */
	private static String getSystemProperty(String systemPropertyKey)
	{
		String propertyVal = null;
		
		try
		{
			propertyVal = AccessController.doPrivileged(new GetSystemPropertyAction(systemPropertyKey));   
		}
		catch(AccessControlException e)
		{
			DataLogger.logThrowable(logger__, e);
			propertyVal = null;
		}
		
		return propertyVal;
	}
	
	/**
	 * Is Java runtime version 6 or later
	 *
	 * @return true if stack level is 1.6 or greater
	 */ 
	public static boolean jreVersion6OrGreaterPresent()
	{
		return	jreLevelMajor__ > 1 ||
				jreLevelMajor__ == 1 && jreLevelMinor__ >= 6;
	}
	
	/**
	 * Use reflection to call the "setWritable", "setReadable" and 
	 * "setExecutable" methods of File (so that the class still 
	 * loads on a J2SE 5 style JRE) to modify permissions for the 
	 * File instance.
	 * 
	 * 
	 * @param file For which we want to modify permissions 
	 *
	 * @return true if modifying file permission is successful else false 
	 */ 
	public static boolean setFilePermission(
			File file)
	{
		Class cls;
		
		try
		{
			// Set read, write and execute permission for everybody, not only the owner
			cls = Class.forName("java.io.File");
			Method methodWrite = cls.getMethod("setWritable",boolean.class,boolean.class);
			methodWrite.invoke(file,new Boolean(true),new Boolean(false));
			Method methodRead = cls.getMethod("setReadable",boolean.class,boolean.class);
			methodRead.invoke(file,new Boolean(true),new Boolean(false));
			Method methodExecute = cls.getMethod("setExecutable",boolean.class,boolean.class);
			methodExecute.invoke(file,new Boolean(true),new Boolean(false));
			
			return true;
		}
		catch(Exception e)
		{
			DataLogger.logThrowable(logger__, e);
		}
	
		// we return false as we exit with an exception 
		return false;
	}
	
	
	/**
	 * Check if file exists. If not, create one with "fileName".
	 * @param fileName which is passed by user.
	 * @return File object
	 */
	private static File createNewFile(final String fileName) {
		File file = null;
		
		try {
			file = AccessController.doPrivileged(new PrivilegedExceptionAction<File>() {
				public File run() throws Exception {
					File file = new File(fileName);
		            if (file.exists()) {
		                return file;
		            }
		            file.createNewFile();
		            
		            if (jreVersion6OrGreaterPresent()) {
		            	setFilePermission(file);
		            }
		            
		            return file;
		}});
		} catch (PrivilegedActionException e) {
			DataLogger.logThrowable(logger__, e);
			file = null;
		}
		return file;
	}
	
		
	/**
	 * Get lock on lock file to access client cache file
	 * 
	 * @param lockFile File to lock to access client cache file
	 * 
	 * @return FileLock if lock acquired on lockFile else null
	 */
	public static FileLock getLockOnLockFile(
			RandomAccessFile lockFile)
	{
		FileLock lock = null;
		FileChannel channel = null;
		
		try
		{
			// Lock the file to serialize client profiles 
			channel = lockFile.getChannel();
			if(channel == null)
			{
				return null;
			}
			
			lock = channel.lock();
			
		}
		catch(Exception e)
		{
			// Failed to lock the file	
			DataLogger.logThrowable(logger__, e);
			lock = null;
		}
		
		return lock;
	}
	
	/**
	 * Get RandomAccessFile instance of the file.
	 * @param file
	 * @param mode Determines the type of access used to open the file 
	 * @return RandomAccessFile object
	 * 
	 */
	private static RandomAccessFile getRandomAccessFile (final File file, final String mode ) {
		RandomAccessFile raFile = null;
		
		// create a new random access file for given configuration of lockfile and rw mode
		try
		{
			raFile = AccessController.doPrivileged(new PrivilegedExceptionAction<RandomAccessFile>() {
				public RandomAccessFile run()
					throws FileNotFoundException {
					return new RandomAccessFile(file, mode);
		}});
		}
		catch (PrivilegedActionException e)
		{
			DataLogger.logThrowable(logger__, e);
			raFile = null;
		}
		return raFile;
	}
	
	
	/**
	 * Close the given channel, and with it the file it was opened from
	 * 
	 * @param channel FileChannel to close, may be null
	 */
	private static void closeChannel(FileChannel channel)
	{
		if(channel != null)
		{
			try
			{
				channel.close();
			}
			catch (IOException ioe)
			{
				DataLogger.logThrowable(logger__, ioe);
			}
		}
	}
	
	/**
	 * Get lock on RandomAccessFile using a FileChannel
	 * 
	 * The RandomAccessFile is opened within a privileged action.
	 * 
	 * @param file that need to locked
	 * @return FileLock if lock acquired on file else null
	 */
	private static FileLock getLock (final File file)
	{
		FileLock lock = null;
		
		RandomAccessFile raFile = getRandomAccessFile(file, "rw");
		
		if(raFile != null)
		{
			lock = getLockOnLockFile(raFile);
			if(lock == null)
			{
				closeChannel(raFile.getChannel());
			}
		}

		return lock;
	}

	/**
	 * Get the file input stream to given file
	 * @param fileName String
	 * @return FileInputStream
	 */
	private static FileInputStream getFileInputStream(final String fileName)
	{
		FileInputStream fin = null;
		
		try {
			fin = AccessController.doPrivileged(
					new PrivilegedExceptionAction<FileInputStream>() {
						public FileInputStream run()
							throws IOException {
							File file = new File(fileName);
							FileInputStream fileInputStream = new FileInputStream(file);

							return fileInputStream;
						}
				
			});
		} catch (PrivilegedActionException e) {
			DataLogger.logThrowable(logger__, e);
			fin = null;
		}
		return fin;	
	}
	
	/**
	 * Get the file output stream to given file 
	 * 
	 * @param fileName String
	 * @return FileOutputStream
	 * 
	 */
	private static FileOutputStream getFileOutputStream(final String fileName)
	{
		FileOutputStream fout = null;
		
		try {
			fout = AccessController.doPrivileged(new PrivilegedExceptionAction<FileOutputStream>() {
				public FileOutputStream run() throws IOException {
					File file = new File(fileName);
					FileOutputStream fileOutputStream = null;
					
					if (file.exists()) 
					{
						return new FileOutputStream(file);
					}
					
					fileOutputStream = new FileOutputStream(file);
					
					if(jreVersion6OrGreaterPresent())
					{
						setFilePermission(file);
					}
					
					return fileOutputStream;
				}});
		} catch (PrivilegedActionException e) {
			DataLogger.logThrowable(logger__, e);
			fout = null;
		}
		return fout;
	}
	
	/**
	 * Read the client cache file and set the client profiles values from the file
	 * 
	 * @return Object array conatining ClientCacheFileImpl
	 */
	public static synchronized Object[] readClientProfilesFromFile()
	{
		Object[] cacheObject = new Object[1];
		
		File lockfile = clientCacheLockFile__;
		String loadfile = clientCacheFilePath__;
		FileChannel lockChannel = null;
		
		FileLock lock = null;
		
		if (logger__.isLoggable(Level.FINER))
			DataLogger.logAtLevelFiner(logger__, Utils.class, "readClientProfilesFromFile", "ENTRY ");
		
		//Get FileLock to acquire lock if already acquired by another VM
		if(lockfile != null)
		{
			lock = getLock(lockfile);
			if(lock != null)
			{
				lockChannel = lock.channel();
			}
		}
		
		if(lock != null) // If lock is acquired 
		{

			FileInputStream cacheFileInputStream = getFileInputStream(loadfile);
			
			if(cacheFileInputStream != null)
			{
				ObjectInputStream in = null;
				try
				{
					in = new ObjectInputStream(cacheFileInputStream); 
					// Others may write the file, so only the classes writeClientProfilesToFile writes are read.
					in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.ibm.pdq.cmx.impl.ClientCacheFileImpl;"
							+ "com.ibm.pdq.cmx.impl.DriverDescriptor;com.ibm.pdq.cmx.impl.DataSourceDescriptor;com.ibm.pdq.cmx.Profile*;"
							+ "com.ibm.pdq.cmx.ProductInformation$*;com.ibm.pdq.cmx.TransactionRule$*;com.ibm.pdq.cmx.ClientInfo;com.ibm.pdq.cmx.Database;"
							+ "java.lang.*;java.util.HashMap;java.util.LinkedHashMap;java.util.Hashtable;java.util.Map$Entry;java.util.Properties;!*"));
					ClientCacheFileImpl clientCacheFile = (ClientCacheFileImpl)in.readObject();
					cacheObject[0] = clientCacheFile;
					in.close();
					in = null;
					cacheFileInputStream.close();
					cacheFileInputStream = null;
					lock.release();
					lock = null;
				}
				catch (Exception e) 
				{
					DataLogger.lowImpactLogger(logger__, Utils.class, "readClientProfilesFromFile"
									, "WARNING: Unable to deserialize client cache file " + clientCacheFilePath__, e);
					try
					{
						if (in != null)
						{
							in.close();
							in = null;
						}
						if (cacheFileInputStream != null)
						{
							cacheFileInputStream.close();
							cacheFileInputStream = null;
						}
						lock.release();
						lock = null;
					}
					catch (IOException  ioe)
					{
						DataLogger.logThrowable(logger__, ioe);
					}
					in = null;
					cacheFileInputStream = null;
					lock = null;
				}
				finally
				{
					if(lock != null)
					{
						try
						{
							lock.release();
							lock = null;
						}
						catch (IOException  ioe)
						{
							DataLogger.logThrowable(logger__, ioe);
						}
						lock = null;
					}
				}
			}
			else
			{
				if (logger__.isLoggable(Level.FINE))
					DataLogger.logConnectedComponents(logger__, Utils.class, "readClientProfilesFromFile"
							, "WARNING: Unable to read client cache file " + clientCacheFilePath__);	
				try
				{
					lock.release();
					lock = null;
				}
				catch (IOException ioe)
				{
					DataLogger.logThrowable(logger__, ioe);
				}
				lock = null;
			}
		}
		else
		{
			if (logger__.isLoggable(Level.FINE))
				DataLogger.logConnectedComponents(logger__, Utils.class, "readClientProfilesFromFile"
						, "WARNING: Unable to obtain lock file " + clientCacheLockFileBaseName__ + " to read client profiles from file. "
						+ " Destination directory specified by property " + "pdq.cmx.clientCacheDirectory" + "=" 
						+ DataProperties.getProperty("pdq.cmx.clientCacheDirectory"));
		}
		

		closeChannel(lockChannel);

		return cacheObject;
	}

	/**
	 * Write client profiles to file
	 * 
	 * @param bWriteEmptyClientCacheFile boolean, whether to write emptyClientCacheFile or not.
	 */
	public static synchronized void writeClientProfilesToFile(
			boolean bWriteEmptyClientCacheFile)
	{
		FileLock lock = null;
		FileOutputStream fout = null; 
		ObjectOutputStream oos = null;
		FileChannel lockChannel = null;
		

		ClientCacheFileImpl clientCacheFile = null;

		if (logger__.isLoggable(Level.FINER))
			DataLogger.logAtLevelFiner(logger__, Utils.class, "writeClientProfilesToFile", "ENTRY " + Arrays.deepToString(new Object[]{bWriteEmptyClientCacheFile}));

		// Acquire the lock on the lock file shared with other readers and writers
		if(clientCacheLockFile__ != null)
		{
			lock = getLock(clientCacheLockFile__);
			if(lock != null)
			{
				lockChannel = lock.channel();
			}
		}

		if(lock != null)
		{
			Set<String> poolKeys = null;
			ControlDataSourceImpl cds = null;
			Map<String, ControlDataSourceImpl> pool = ControlDataSourcePool.getInstance().getPool();			

			try
			{
				clientCacheFile = new ClientCacheFileImpl(clientCacheFilePath__, 9);
			}
			catch(CMXException cmxe)
			{
				DataLogger.lowImpactLogger(logger__, Utils.class, "writeClientProfilesToFile"
						, "WARNING: Client cache file " + clientCacheFilePath__ 
						+ " does not have read and write permissions.", cmxe);
						
				try
				{
					if(lock != null)
					{
						lock.release();
						lock = null;
					}
				}
				catch (IOException ioe)
				{
					DataLogger.logThrowable(logger__, ioe);
				}
				
				closeChannel(lockChannel);
				return;
			}

			if(driverDescriptor__ == null)
			{
				driverDescriptor__ = CMXImplMessageHelper.getInstance().newDriverDescriptor();
			}

			// if we are not writing empty client cache file
			if(!bWriteEmptyClientCacheFile)
			{
				// Add driver config info to the ClientCacheFile instance
				clientCacheFile.writeDriver(driverDescriptor__, ControlDriver.getInstance().getDriverProfile());

				// Add data source config info to ClientCacheFile instance
				synchronized(pool)
				{
					poolKeys = pool.keySet();
					for(String key : poolKeys)
					{
						cds = pool.get(key);
						if(cds.getControllerType() != Service.ControllerType.OCM)
							continue;
						DataSourceDescriptor dataSourceDescriptor =	
							CMXImplMessageHelper.getInstance().newDataSourceDescriptor(cds.getDataSourceDescriptorMap());
						clientCacheFile.writeDataSource(dataSourceDescriptor, cds.getDataSourceProfile());
					}
				}
			}
			
			fout = getFileOutputStream(clientCacheFilePath__);

			if(fout != null)
			{

				try
				{
					oos = new ObjectOutputStream(fout);
					oos.writeObject(clientCacheFile);
					if(oos != null)
					{
						oos.close();
						oos = null;
					}
					if(fout != null)
					{
						fout.close();
						fout = null;
					}
					lock.release();
					lock = null;
					
				}
				catch(IOException e)
				{
					DataLogger.lowImpactLogger(logger__, Utils.class, "writeClientProfilesToFile"
									, "WARNING: Unable to serialize to client cache file " + clientCacheFilePath__, e);
					try
					{
						if(oos != null)
						{
							oos.close();
							oos = null;
						}
						if(fout != null)
						{
							fout.close();
							fout = null;
						}
						lock.release();
						lock = null;
					}
					catch (IOException ioe)
					{
						DataLogger.logThrowable(logger__, ioe);
					}
					oos = null;
					fout = null;
					lock = null;
				}
				finally
				{
					try
					{
						if(lock != null)
						{
							lock.release();
							lock = null;
						}
					}
					catch (IOException ioe)
					{
						DataLogger.logThrowable(logger__, ioe);
					}
					lock = null;
				}
			}
			else
			{
				if (logger__.isLoggable(Level.FINE))
					DataLogger.logConnectedComponents(logger__, Utils.class, "writeClientProfilesToFile"
							, "WARNING: Unable to write client cache file " + clientCacheFilePath__);	
				try
				{
					lock.release();
					lock = null;
				}
				catch (IOException ioe)
				{
					DataLogger.logThrowable(logger__, ioe);
				}
				lock = null;
			}
		}
		else
		{
			if (logger__.isLoggable(Level.FINE))
				DataLogger.logConnectedComponents(logger__, Utils.class, "writeClientProfilesToFile"
						, "WARNING: Unable to obtain lock file " + clientCacheLockFileBaseName__ + " to persist client profiles. "
						+ " Destination directory specified by property " + "pdq.cmx.clientCacheDirectory" + "=" 
						+ DataProperties.getProperty("pdq.cmx.clientCacheDirectory"));
		}
		closeChannel(lockChannel);
	}	

	/**
	 * Compares string values, null values are equal
	 * 
	 * @param oldValue
	 *            first String value
	 * @param newValue
	 *            second string value
	 * @return true if string values are equal
	 */
	public static boolean areStringsEqual(String oldValue, String newValue) {
		if (null == oldValue && null == newValue) {
			return true;
		}
		if (null != oldValue && oldValue.equals(newValue)) {
			return true;
		}
		return false;
	}
	

}
