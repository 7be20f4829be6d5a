/*
 * Handles the dump action by reading the FILE and OUTPUT_DIRECTORY options and passing the
 * connection, schema, an optional file stream and an optional blob directory to
 * DumpUtilitiesBase.dumpMetadata. The action, currentVersion and outputWriter parameters are not
 * used. Any exception from the dump propagates to the caller.
 */
package com.ibm.pdq.tools.internal.repository;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.RepositorySetupException;
import com.ibm.pdq.runtime.internal.repository.util.DumpUtilitiesBase;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Writes repository metadata to a file, or to the default output when FILE is absent. Blobs go to
 * OUTPUT_DIRECTORY when that option is set.
 */
public class DumpActionProcessor extends DefaultActionProcessor
{
	@Override
	public PureQueryUtility.UtilityResult processAction(PossibleArgs action, ArtifactOptionsSet options,
			 Connection dbcon, String schema, RepositoryVersion currentVersion, PrintWriter outputWriter) throws MetadataException, IOException, RepositorySetupException, SQLException
	{
		String outputFilePath = options.getOptionOrArtifactSingleValue(PossibleArgs.FILE);
		String blobDirectoryName = options.getOptionOrArtifactSingleValue(PossibleArgs.OUTPUT_DIRECTORY);		
		
		// blobDirectory stays null when OUTPUT_DIRECTORY is absent, and that null is passed on to
		// dumpMetadata unchanged.
		File blobDirectory = null;
        if(blobDirectoryName != null)
        {
             blobDirectory = new File(blobDirectoryName);
        }
        if(outputFilePath != null)
        {
             // fos starts as null so that the finally block closes only a stream that was actually
             // opened. If the FileOutputStream constructor throws, there is nothing to close.
             FileOutputStream fos = null;
             try
             {
                  fos = new FileOutputStream(outputFilePath);
                  DumpUtilitiesBase.dumpMetadata(dbcon, schema, fos, blobDirectory);
             }
             finally
             {
                  if(fos != null)
                  {
                       // Closing in finally releases the file handle even when dumpMetadata
                       // throws.
                       fos.close();
                  }
             }
        }
        else
        {
             // With no output file, metadata is dumped once to the default output.
             DumpUtilitiesBase.dumpMetadata(dbcon, schema, null, blobDirectory);
        }
        // This line is reached only when no exception was thrown above.
        PureQueryUtility.UtilityResult result = new PureQueryUtility.UtilityResult(PureQueryUtility.UtilityResultType.SUCCESS);

		return result;
		
	}	

}
