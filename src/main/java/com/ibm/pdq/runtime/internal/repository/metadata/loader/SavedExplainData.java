package com.ibm.pdq.runtime.internal.repository.metadata.loader;

import com.ibm.pdq.runtime.ResultIterator;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.SED;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Saves explain data for use later. Data is located on the repository
 * 
 *
 */
public class SavedExplainData {
	private Hashtable<String, ExplainSQLInfo> explainData;

	public SavedExplainData() {
		explainData = new Hashtable<String, ExplainSQLInfo>();
	}

	/**
	 * Retrieves all the data from the SED table and stores it in a hash table
	 * 
	 * @param connection
	 *            Database connection
	 * @throws SQLException
	 */
    public void retrieveData(String projectName, Connection connection, String schema) throws SQLException {
        // The schema argument is not used; the repository data comes through the connection alone.
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
        Iterator<SED> rs = null;

        try {
            rs = data.getSED(projectName);
            while (rs.hasNext()) {
                SED row = rs.next();
                String sql = row.getQuerytext();
                // Entries are keyed by the exact query text, so a later row with the same text
                // replaces an earlier one.
                ExplainSQLInfo explainSQLInfo = new ExplainSQLInfo(0, sql, row.getDefaultschema());
                explainSQLInfo.setTotalCost(row.getTotalcost());
                explainSQLInfo.setCardinality(row.getCardinality());

                explainSQLInfo.setJoinCount(row.getJoincount());
                explainSQLInfo.setTbScanCount(row.getTbscancount());
                explainSQLInfo.setIxScanCount(row.getIxscancount());

                explainData.put(sql, explainSQLInfo);
            }
        } finally {
            // The iterator is closed even if reading a row fails; the cast assumes getSED returns
            // a ResultIterator.
            if (null != rs)
                ((ResultIterator) rs).close();
        }
    }
	/**
	 * Returns explain data, if any
	 * 
	 * @param sql
	 *            for which explain data is being searched
	 * @return
	 */
	public ExplainSQLInfo getExplainData(String sql) {
		ExplainSQLInfo explainInfo = null;
		// A null sql returns null rather than reaching the Hashtable, which rejects null keys.
		if (sql != null)
			explainInfo = explainData.get(sql);
		return explainInfo;
	}
}
