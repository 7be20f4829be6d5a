/*
 * Static helpers that write lines of text to a file, format a monitored database as
 * host:port/database, and find the monitored database for a target connection profile. The lookup
 * first gets the monitoring schema name for the target, either from a stored procedure on the
 * target database or from OPMServerInfo. It then finds that schema's profile ID in the repository
 * tables and passes the ID to MonitorsGetter.
 */
package com.ibm.datatools.opmintg.scratchpad;

import com.ibm.datatools.common.util.ConnectionProfileUtility;
import com.ibm.datatools.opmintg.OPMIntgPlugin;
import com.ibm.datatools.opmintg.util.OPMServerInfo;
import com.ibm.datatools.perf.repository.api.profile.IManagedDatabase;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfo;

@SuppressWarnings("restriction")
public class ScratchpadUtil {
	
	/**
	 * Chooses which of the two ways getManagedDatabase uses to find the schema name.
	 */
	private static boolean enableEnhancement = false;
		 
	 /**
	  * FileWriter with append false truncates the file and with true adds to its end; the caller
	  * must close the returned writer.
	  */
	 public static PrintWriter getWriter(String filename, boolean append)
            throws IOException
	    {
	        PrintWriter out;
	        out = new PrintWriter(new BufferedWriter(new FileWriter(filename,append)));

	        return out;
	    }
	 
	 /**
	  * Each string goes on its own line in list order, and the writer is closed after the last
	  * one.
	  */
	 public static void writeFile(String iFileName, ArrayList<String> iList , boolean append) throws IOException {
		 	PrintWriter out = getWriter(iFileName,append);
		 	if (out != null) {
				Iterator<String> it = iList.iterator();
				while (it.hasNext()) {
					String tmp = (String) it.next();
					out.println(tmp);
				}
				out.close();
		 	}
	 }

	/**
	 * A host db1, port 50000 and database SAMPLE give "db1:50000/SAMPLE"; a null database gives
	 * null.
	 */
	public static String getMonitoredInfoStr(IManagedDatabase mdb) {
		if (mdb == null)
			return null;
		String name = mdb.getHostName() + ":" + mdb.getPort() //$NON-NLS-1$ 			
		+ "/" + mdb.getDatabaseName(); 
		return name;
	}
	
	public static IManagedDatabase getManagedDatabase(IConnectionProfile targetConProfile, IConnectionProfile opmRepConProfile) {

		try {
			String schemaID = null;
			//get the schema ID for the monitored database from connection profile of a monitored database.
			if (enableEnhancement) {
				ConnectionInfo conInfo = ConnectionProfileUtility.getConnectionInfo(targetConProfile, true);
				Connection con = conInfo.getSharedConnection();
				CallableStatement stmt = con.prepareCall("CALL OPM.DB2MON_LOC(?)");
				stmt.registerOutParameter(1, Types.VARCHAR);
				stmt.execute();
				
				String out = stmt.getString(1);
				OPMIntgPlugin.writeLogInfo("120925 - OPM.DB2MON_LOC out: " +out);
				stmt.close();
	
				// The output is split on '?', and the first token starting with "schema=" gives
				// the schema name after its seven-character prefix, so "schema=ABC" yields "ABC";
				// with no such token, schemaID stays null.
				StringTokenizer st = new StringTokenizer(out,"?");
				while (st.hasMoreElements()) {
					String tmp = (String) st.nextElement();
					if (tmp.startsWith("schema=")) {
						schemaID = tmp.substring(7);
						break;	//found the schemaID
					}
				}
			}
			else {
				OPMServerInfo opmInfo = new OPMServerInfo(targetConProfile);
				schemaID = opmInfo.getSchemaName();
			}
			
			ConnectionInfo conInfo = ConnectionProfileUtility.getConnectionInfo(opmRepConProfile, true);
			Connection con = conInfo.getSharedConnection();
			// Joins each database row to its instance row and keeps those whose instance schema
			// matches; only the first row returned is used.
			PreparedStatement pstmt = con.prepareStatement("select d.D_PROFILE_ID from db2pm.databases d, db2pm.instances i where i.I_INSTANCE_ID=d.D_I_INSTANCE_ID and I_SCHEMA_DB2PM=?");
			pstmt.setString(1, schemaID);
			ResultSet rs = pstmt.executeQuery();
			// -1 marks that no row matched, which makes the method return null before any
			// MonitorsGetter is created.
			int profileID = -1;	//profile ID
			if (rs.next()) {
				profileID = rs.getInt(1);
				OPMIntgPlugin.writeLogInfo("120925 - profileID: " + profileID);
			}
			rs.close();
			pstmt.close();
		
			if (profileID == -1)
				return null;
			MonitorsGetter getter = new MonitorsGetter(opmRepConProfile,"ScratchpadTab.populateContent");
			IManagedDatabase mdb = getter.getMonitoredDB(profileID);
			return mdb;
		}catch (SQLException e) {
			OPMIntgPlugin.writeLog(e);
			return null;
		}
	}
	
}
