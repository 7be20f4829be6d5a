package com.ibm.pdq.tools.internal.repository;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.pdqcompare.PDQComparator;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class is used by pureQuery utility for processing report action command. 
 * This processor reports repository data captured with pureQuery as an HTML file, 
 * compares pure Query XML to see changes and reports the version of pureQuery repository. 
 *
 */
public class ReportActionProcessor extends DefaultActionProcessor {

	/**
	 * Generates report of the specified report type.
	 * @param action The PossibleArgs enum corresponding to the command line action
	 * @param options Command line options for the pureQuery utility
	 * @param conn Repository connection used for looking up repository data
	 * @param schema Name of schema in which repository is located
	 * @param repositoryVersion The RepositoryVersion of the repository
	 * @param printWriter PrintWriter where messages are written to
	 * @return The UtilityResult value of SUCCESS for successful execution and FAILURE on error
	 * @throws MetadataException if there is a problem reading repository
	 * @throws Exception if there is an exception writing to the output stream
	 */
	@Override
	public PureQueryUtility.UtilityResult processAction(PossibleArgs action, ArtifactOptionsSet options, Connection conn, String schema, RepositoryVersion repositoryVersion,
			PrintWriter printWriter) throws MetadataException, Exception {
		
		PureQueryUtility.UtilityResult utilityResult = new PureQueryUtility.UtilityResult( PureQueryUtility.UtilityResultType.SUCCESS );
		
		PossibleArgs.PredefinedOptionValues reportType = options.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.REPORT) ;
        String outputFilePath = options.getOptionOrArtifactSingleValue( PossibleArgs.FILE );
        // Without a file option the report goes to the console writer. A file is always written as
        // UTF-8.
        Writer writer = outputFilePath != null ? new OutputStreamWriter( new FileOutputStream( outputFilePath ), "UTF-8" ) : printWriter;
		
		try {
			// compareTo of zero acts as equality on the enum. A report type matching no branch
			// writes nothing and returns SUCCESS.
			if( PossibleArgs.PredefinedOptionValues.REPOSITORY_DATA.compareTo( reportType ) ==  0) {
				HTMLReportGenerator reportGenerator = new HTMLReportGenerator(options);
				reportGenerator.generateReport(conn, schema, writer);
			} else if( PossibleArgs.PredefinedOptionValues.PUREQUERY_XML_CHANGES.compareTo( reportType ) ==  0) {
				String baseCaptureFileName = options.getOptionOrArtifactSingleValue(PossibleArgs.OLD_PUREQUERY_XML) ;
				String updtdCaptureFileName = options.getOptionOrArtifactSingleValue(PossibleArgs.NEW_PUREQUERY_XML);
	            String runtimeGroupId = options.getOptionOrArtifactSingleValue( PossibleArgs.RUNTIME_GROUP_ID );
	            if(runtimeGroupId != null){
	            	String runtimeGroupName = null;
	            	String runtimeGroupVer = null;
	            	try{
	            		// Here the runtime group id is the numeric key. A non-numeric value throws
	            		// NumberFormatException, which is not caught by the SQLException handler
	            		// below.
	            		String query = "SELECT name, version FROM " + schema +".metadatagroup WHERE metadatagroup_key = ?";
	            		PreparedStatement st = conn.prepareStatement(query);
	            		st.setInt(1, Integer.parseInt(runtimeGroupId) );
	            		ResultSet rs = st.executeQuery();
	            		// If several rows match, the last one wins. If none match, name and
	            		// version stay null.
	            		while(rs.next()){
	            			runtimeGroupName = rs.getString("NAME");
	            			Integer v = rs.getInt("VERSION");
	            			if (v != null) {
	            				runtimeGroupVer = v.toString();
	            			}
	            		}
	            		PDQComparator.comparePDQs(baseCaptureFileName, updtdCaptureFileName, outputFilePath, conn, runtimeGroupName, runtimeGroupVer);
	            	} catch (SQLException ex){
	            		PDQComparator.comparePDQs(conn, baseCaptureFileName, updtdCaptureFileName, writer);
	            	}
	            } else {
	            	PDQComparator.comparePDQs(conn, baseCaptureFileName, updtdCaptureFileName, writer);
	            }
			} else if(PossibleArgs.PredefinedOptionValues.REPOSITORY_VERSION.compareTo( reportType ) == 0) {
				// A null version means no repository was found in the schema, and this is reported
				// as a failure with the connection URL.
				if (repositoryVersion == null) {
					String url = conn.getMetaData().getURL();
					utilityResult = new PureQueryUtility.UtilityResult( PureQueryUtility.UtilityResultType.FAILURE );
					utilityResult.reason = Messages.getText("ERR_REPOSITORY_DOES_NOT_EXIST", url, schema, PossibleArgs.REPOSITORY_SCHEMA);
				} else {
					if(repositoryVersion.isFullRepository()) { 
						printWriter.println(Messages.getText("MSG_REPOSITORY_VERSION_PUREQUERY_ONLY" ,repositoryVersion.getVersion(), repositoryVersion.getRelease(), repositoryVersion.getMod() ));
					} else {
						printWriter.println(Messages.getText("MSG_REPOSITORY_VERSION_PUREQUERY_RUNTIME_ONLY" ,repositoryVersion.getVersion(), repositoryVersion.getRelease(), repositoryVersion.getMod() ));
					}
					utilityResult = new PureQueryUtility.UtilityResult( PureQueryUtility.UtilityResultType.SUCCESS );
				}
			}
		} finally {
            // Only a writer opened by this method is closed; the caller's printWriter stays open.
            if (writer != null  && writer instanceof OutputStreamWriter && writer != printWriter ) {
               	writer.close();
            }
        }
		
		return utilityResult;
	}

}
