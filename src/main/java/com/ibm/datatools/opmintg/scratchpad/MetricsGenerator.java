package com.ibm.datatools.opmintg.scratchpad;

import com.ibm.datatools.common.util.ConnectionProfileUtility;
import com.ibm.datatools.opmintg.OPMIntgPlugin;
import com.ibm.datatools.sqlxeditor.execute.SQLExecuteScriptJob;
import com.ibm.datatools.sqlxeditor.util.SQLXVariable;
import com.ibm.datatools.sqlxeditor.util.SQLXVariablePosition;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.sqltools.result.ResultsViewAPI;

/**
 * This class runs a workload for a given applicationName. 
 * It waits until the EI is initialized, then runs the list of SQL statements
 * provided by the caller on a connection tagged with the applicationName.
 */

@SuppressWarnings({"unchecked", "deprecation"})
public class MetricsGenerator
{
	// Return codes are 0 for success and distinct negative values for each failure kind; callers
	// compare against these constants.
	public static final int OK = 0;
	public static final int ERROR_CANNOT_CONNECT = -1;
	public static final int ERROR_MONITOR_NOT_READY = -4;
	public static final int ERROR_MONITOR_EXCEPTION = -7;
	public static final int ERROR_SQL_EXCEPTION = -11;
	public static final int ERROR_EXCEPTION = -15;
	public static final int ERROR_CONNECTION_IS_NULL = -19;

	protected IConnectionProfile targetConProfile;
	protected List<SQLXVariable> varList = null;
	protected ArrayList<Statement> statements = new ArrayList<Statement>();
	protected List<String> stmtList;
	protected String cmxHost = "";
	protected int cmxPort = -1;
	
	//the connection used in generating the metrics
	protected Connection connection;
	// Placeholder so getException() is never null; it is meaningful only after a method returned
	// an error code.
	protected Exception exception = new RuntimeException("dummy");
	protected String pdqPropertiesDirName = null;

	protected String db2Userid;
	protected String db2Pwd;
	protected String url;
	protected String jdbcPropertiesString;
	protected String jarList;
    protected String opmProfileName;

	//passing information that will help generate the monitored connection
	public MetricsGenerator(IConnectionProfile targetConProfile, String cmxHost, int cmxPort)
	{
		this.targetConProfile = targetConProfile;
		this.cmxHost = cmxHost;
		this.cmxPort = cmxPort;
	}

	//generate metrics for the applicationName 
	public int generateMetrics( String key, List<String> stmtList, List<String> stmtWithHost, 
			List<SQLXVariable>varList, String displayName, boolean commitOnChanges) 
	{
		this.varList = varList;
		this.stmtList = stmtList;
		int rc = OK;

		try {
			OPMIntgPlugin.writeLogInfo("MetricsGenerator.run - applicationName: " + key);
			if (connection == null)
			{
			    exception = new Exception("The connection is NULL");
			    return ERROR_CONNECTION_IS_NULL;
			}
		    // Autocommit is off so the workload's changes can be committed or rolled back as one
		    // unit below, according to commitOnChanges.
		    connection.setAutoCommit(false);
		    
            //wait until the IM/EI initializes before sending any SQL
		       
            rc = waitForEIinitializing();	
            // No SQL is sent until the connection reports it is monitoring, so that the workload
            // is captured.
            if (rc != OK) return rc;
  		    
			//set application name on connection
			connection.setClientInfo("ApplicationName", key);

            //setting up for SQL Execute
			boolean stopOnException = false;

			//commit pending work on the profile's own connection
	        if (targetConProfile != null) {
            	// Commits pending work on the profile's own connection first, so it does not hold
            	// locks the workload connection would wait on.
            	Connection oldConnection = ConnectionProfileUtility.getConnection(targetConProfile);
                if (oldConnection != null) oldConnection.commit();
            }

			//sending SQL 
	        SQLExecuteScriptJob scriptRunner = new SQLExecuteScriptJob (
			            	displayName,     //name  
			            	targetConProfile,//target profile  
			            	null,            //dest file  
			            	displayName,     //jobName 
						    stmtList,  //list of sql statements 
						    stmtWithHost,//list of sql statements to be run by SQLX
						    connection,      //IM/EI connection
						    stopOnException
						    );   

			//setting variables
			scriptRunner.setVariableList(varList);
			
            Thread th = new Thread(scriptRunner);
            // run() executes the job on the current thread, not a new one, so the script has
            // finished when this returns; the sleep only leaves time for results to be written.
            th.run(); //execute SQL workload through SQLX
            Thread.sleep(300); //sleep for SQLX to finish and write

	        if (commitOnChanges) 
		        connection.commit(); 
	        else 
		        connection.rollback(); 
	        
	        // Short pause before reading the results view status, so the commit or rollback can be
	        // reflected there.
	        Thread.sleep(100);

	        //check if we succeeded running the SQL, if not, exit with an error
	        ResultsViewAPI resultsViewAPI = ResultsViewAPI.getInstance();
	        rc = resultsViewAPI.getCurrentStatus(scriptRunner.getOperationCommand());
	        // Status values 6 and 7 from the results view are treated as a failed run; any other
	        // status counts as success.
	        if (rc == 6 || rc == 7)
	            return ERROR_SQL_EXCEPTION;
	        else
	            return OK;
		}
		catch (Exception e)
		{ 
		    OPMIntgPlugin.writeLog(e);
		    exception = e;
			return ERROR_EXCEPTION;
		}
	}

	/*
	 * copies the parameter mode and data type reported by the connection's
	 * parameter metadata into the matching SQLX variables
	*/
	@SuppressWarnings("unused")
	protected void fixParameterTypeName(List<String> stmtWithHost, List<SQLXVariable> varList) throws SQLException
	{
		//preparing the connection to check on the parameters
		//and store which of the ones in the list are parameters
		for (int j=0;j<stmtWithHost.size();j++)
		{
			//storing the unsubstituted statement into a new string
			String sql = stmtWithHost.get(j);
			String newSql = sql;
			
			// Only parameter metadata is read here; the statement is never executed, and it is not
			// closed in this method.
			PreparedStatement stmt = connection.prepareStatement(newSql);
			ParameterMetaData md = stmt.getParameterMetaData();
			//number of parameters in the statement
			int parmCount = md.getParameterCount();
		  	//setting the existing parameters
			for (int i=0;i<parmCount;i++)
			{
			  	for (int k=0;k<varList.size();k++)
			  	{
			  		SQLXVariable sqlxVar = varList.get(k);
			     	List <SQLXVariablePosition> varPositions = sqlxVar.getCount();
			     	for (int l=0;l<varPositions.size();l++)
			     	{
			     		SQLXVariablePosition varPos = varPositions.get(l);
		     			int stmtNum  = j+1;
		     			int parmPos  = i+1;
			     		// Statement and position numbers in SQLXVariablePosition are 1-based. For
			     		// example, the second marker of the first statement matches when stmtNum
			     		// is 1 and parmPos is 2.
			     		if (varPos.getStatement() == stmtNum 
			    				&& varPos.getPosition() == parmPos)
			    		{
			     			sqlxVar.setMode(md.getParameterMode(parmPos));
			     			// The type is copied only when the driver reports a type name; the
			     			// mode is always copied.
			     			if (md.getParameterTypeName(parmPos) != null)
			     			{
			     				sqlxVar.setDataTypeName(md.getParameterTypeName(parmPos));
			     				sqlxVar.setDataType(md.getParameterType(parmPos));
			     			}
			    		}
			     	}
			  	}		   
			}
		}
	}

	//create connection used during generate 
	public int createConnection(String pdqPropertiesDirName)
	{
		this.pdqPropertiesDirName = pdqPropertiesDirName;
				
		try
		{
			int rc = OK;
			//getting configuration for current connection
			Properties baseProperties = targetConProfile.getBaseProperties();
			db2Userid = baseProperties.getProperty("org.eclipse.datatools.connectivity.db.username");
			db2Pwd    = baseProperties.getProperty("org.eclipse.datatools.connectivity.db.password");
			url       = baseProperties.getProperty("org.eclipse.datatools.connectivity.db.URL");
			jdbcPropertiesString = baseProperties.getProperty("org.eclipse.datatools.connectivity.db.connectionProperties");
			// The credentials, URL, properties and jar list are cached so wasConnChanged() can
			// compare them later.
			connection = createConnection(url, db2Userid, db2Pwd, jdbcPropertiesString);

			if (connection != null)
				return OK;
			else
				return ERROR_CANNOT_CONNECT;
		}
		catch (Exception e) 
		{ 
		    OPMIntgPlugin.writeLog(e);
		    exception = e;
			return ERROR_EXCEPTION;
		}
	}

    //return the last exception
	public Exception getException() 
	{
		return exception;
	}

	//wait for EI monitoring to be active
	//condition: connection.isMonitoring() is true
	protected int waitForEIinitializing()
	throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		//waiting for monitoring to work
	  	int x=0;

    	Class[] partypes = new Class[0];
    	Object[] arglist = new Object[0];
    	Class<?> c = connection.getClass();
    	// isMonitoring is looked up reflectively because the driver class comes from a separate
    	// class loader and is not visible at compile time. It throws NoSuchMethodException if the
    	// driver lacks the method.
    	Method meth2 = c.getMethod("isMonitoring", partypes );
        
    	//try up to 10sec for isMonitoring() to a be TRUE
	    int maxNumTry = 10;
	    // Polls about once a second for at most 10 tries, committing each time. If monitoring is
	    // still off after 10 tries, the wait ends with ERROR_MONITOR_NOT_READY.
	    while (!((Boolean)meth2.invoke(connection, arglist)).booleanValue() && x < maxNumTry)
	  	{ 
	    	//sleep and repeat 
	  		try 
	  		{
	  	    	Thread.sleep(1 * 1000); 
	  	    	connection.commit();
	  	    	x++;
	  	  		System.err.println("waiting for " + x + " seconds");
	  		}
	    	catch (Exception e) 
	    	{
			    OPMIntgPlugin.writeLog(e);
                exception = e;
	    		return ERROR_MONITOR_EXCEPTION;
	    	}
	    }
	    //all tries used up - timeout
	    if (x >= maxNumTry)
	    {
	    	return ERROR_MONITOR_NOT_READY;
	    }
	    return OK;
	}
	
	//create URLClassLoader that would have all driver jars + pdq.jar + pdqmgmt.jar
	//and the directory holding the generated pdq.properties
	protected URLClassLoader getPDQRuntimeClassLoader(String cmxHost,  int port)
	{
		URL[] classPath;
		try
		{
			List<URL> array = getURLlist();
	
			//create local pdq.properties so the test workload is run with tracing on
			ArrayList<String> pdqContent = new ArrayList<String>();
			// The generated pdq.properties turns on dynamic execution and full tracing for the
			// workload.
			pdqContent.add("pdq.executionMode=DYNAMIC"); 
			pdqContent.add("pdq.traceLevel=ALL");
			
			String os = System.getProperty("os.name");
			if (os.startsWith("Windows"))
			    pdqContent.add("pdq.traceFile=C:\\\\pdq.out");
			else 
			    pdqContent.add("pdq.traceFile=/tmp/pdq.out");
			
			File pdqPropertiesDir = new File(pdqPropertiesDirName);
			ScratchpadUtil.writeFile( pdqPropertiesDir.getPath() + File.separator + "pdq.properties", pdqContent, false);
			
			// The directory, not the file, is added to the class path so pdq.properties can be
			// found there as a resource.
			array.add(pdqPropertiesDir.toURI().toURL());
			
	        classPath = array.toArray(new URL[array.size()]);
	        // The loader has no explicit parent, so it uses the system class loader; driver
	        // classes come from these URLs.
	        URLClassLoader cl = new URLClassLoader(classPath);

			return cl;
		}
		catch (Exception e) 
		{ 
		    OPMIntgPlugin.writeLog(e);
		    exception = e;
			throw new RuntimeException (e);
		}
	}
	
	
	private List<URL> getURLlist()	throws MalformedURLException, IOException 
	{
		Properties props = System   .getProperties();
		String pathSeparator = props.getProperty("path.separator");

		List<URL> array = new ArrayList<URL>();
		jarList = ConnectionProfileUtility.getDriverPath(targetConProfile);
		// The driver path is split on the platform path separator, for example ";" on Windows and
		// ":" elsewhere.
		StringTokenizer st = new StringTokenizer(jarList, pathSeparator);
		while (st.hasMoreElements())
		    array.add((new File(  (String)st.nextElement() )).toURI().toURL());
		array.add(OPMIntgPlugin.getJarPath("pdq.jar").toFile().toURI().toURL()); 
        array.add(OPMIntgPlugin.getJarPath("pdqmgmt.jar").toFile().toURI().toURL()); 
        
        return array;
	}
	

	//create URLClassLoader that would have all driver jars + pdq.jar + pdqmgmt.jar
	protected URLClassLoader getPDQRuntimeClassLoader2()
	{
		URL[] classPath;

		try
		{
			List<URL> array = getURLlist();

	        classPath = array.toArray(new URL[array.size()]);
	        URLClassLoader cl = new URLClassLoader(classPath);

			return cl;
		}
		catch (Exception e) 
		{ 
		    OPMIntgPlugin.writeLog(e);
	        exception = e;
		    throw new RuntimeException (e);
		}
	}


	//this creates the new connection from the newly created URLClassLoader
	protected Connection createConnection(String url, String user, String password, String jdbcPropertiesString) 
	{
		try 
		{
			URLClassLoader cl = getPDQRuntimeClassLoader(cmxHost, cmxPort);
			Driver d = (Driver) Class.forName("com.ibm.db2.jcc.DB2Driver",true,cl).newInstance();
			
			Properties connectionProperties = new Properties();

			connectionProperties.put("user", user);
			connectionProperties.put("password", password);
			
			//default unless already set in the URL
			if (!url.contains("emulateParameterMetaDataForZCalls"))
				connectionProperties.put("emulateParameterMetaDataForZCalls", "1"); 

			//default unless already set in the URL
			if (!url.contains("retrieveMessagesFromServerOnGetMessage"))
				connectionProperties.put("retrieveMessagesFromServerOnGetMessage", "true"); 
			
			//adding other specific user properties
			addJDBCProps(jdbcPropertiesString, connectionProperties);

			Connection   connection = d.connect(url, connectionProperties);

			return connection;
		}
		catch (Exception e) 
		{ 
		    OPMIntgPlugin.writeLog(e);
		    exception = e;  
			throw new RuntimeException (e);
		}
	}

	//additional user set properties can be parsed from "key=value,key=value" 
	//that are put into user properties
	protected void addJDBCProps(String propsString, Properties props) 
	{
		Properties tempProperty = null;
		// Converts "a=1,b=2" into one key=value per line for Properties.load. A comma inside a
		// value would split that value.
		propsString = propsString.replace(',', '\n');

		try 
		{
			InputStream is = new ByteArrayInputStream(propsString.getBytes("UTF-8"));
			tempProperty = new Properties();
			tempProperty.load(is);
			props.putAll(tempProperty);
		} 
		catch (Exception e) 
		{
            // Parse errors are only logged; props keeps whatever it held before.
            OPMIntgPlugin.writeLog(e);
		}
	}

	//obtain the present connection used 
	public Connection getConnection()
	{
		return connection;
	}
	
	//closing the connection
	public void closeConnection()
	{
		try 
		{ 
			// Clearing the field makes wasConnChanged() report false and generateMetrics() fail
			// until createConnection() runs again.
			if (connection != null)
			{
				connection.close();
				connection = null;
			}
		} 	
		catch (Exception e) {} 
	}
	
	//scan info about connections for changes to parameters that would require a
	//new connection type:
	//- db2 database URL
	//- userid
	//- password
	//- driver jars
	//- jdbc properties
	//- CMX host and port
	public boolean wasConnChanged(IConnectionProfile targetConProfile, String cmxHost, int cmxPort)
	{
		// With no open connection it reports no change; the cached fields may be unset in that
		// case.
		if (connection != null)
		{
			//get the properties of the connection
			Properties baseProperties = targetConProfile.getBaseProperties();
			String newDb2Userid       = baseProperties.getProperty("org.eclipse.datatools.connectivity.db.username");
			String newDb2Pwd          = baseProperties.getProperty("org.eclipse.datatools.connectivity.db.password");
			String newUrl             = baseProperties.getProperty("org.eclipse.datatools.connectivity.db.URL");
			String newJDBCproperties  = baseProperties.getProperty("org.eclipse.datatools.connectivity.db.connectionProperties");
			String newJarList		  = ConnectionProfileUtility.getDriverPath(targetConProfile);
			
			//comparing them to cached values
			if ( !db2Userid.equalsIgnoreCase(newDb2Userid)  ||
				 !db2Pwd.equalsIgnoreCase(newDb2Pwd)        ||
				 !url.equalsIgnoreCase(newUrl)              ||
				 !jdbcPropertiesString.equals(newJDBCproperties) ||
				 !this.cmxHost.equalsIgnoreCase(cmxHost)        ||
				 this.cmxPort != cmxPort ||
				 !jarList.equalsIgnoreCase(newJarList)
				 )
					return true;
				else
					return false;
		}
		else
		{
			return false;
		}	
	}

	public String getCmxHost() {
		return cmxHost;
	}

	public int getCmxPort() {
		return cmxPort;
	}
}
