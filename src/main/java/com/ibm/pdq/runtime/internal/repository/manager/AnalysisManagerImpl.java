/*
 * Loads PDQXML content into the metadata repository through a runtime group metadata loader and
 * removes the statement and stack rows tied to one metadata source. Every method shares the same
 * connection and schema, and passes them to each manager, loader and writer it creates. Both
 * analyze methods first make sure the loader base class holds a stack trace filter, reading the
 * bundled default filter only when none has been set, and then return what the loader collected.
 * Whether analysis is possible at all depends on the repository version found under the schema.
 */
package com.ibm.pdq.runtime.internal.repository.manager;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.AnalysisInfo;
import com.ibm.pdq.runtime.internal.repository.api.AnalysisManager;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroupManager;
import com.ibm.pdq.runtime.internal.repository.api.SavedData;
import com.ibm.pdq.runtime.internal.repository.api.SavedDataInfo;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.BaseMetadataLoader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.RuntimeGroupMetadataLoader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.DBInfoWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.StackWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.StmtWriter;
import com.ibm.pdq.runtime.internal.repository.util.Filter;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class AnalysisManagerImpl implements AnalysisManager
{
    /**
     * The database connection for the manager.
     */
    private Connection c = null;

    /**
     * The schema for accessing the metadata repository.
     */
    private String schema = null;

    /**
     * This constructor initializes the manager.
     * 
     * @param c
     *            The database connection to use for communicating with the metadata repository.
     * @param schema
     *            The schema under which the metadata is found.
     */
    public AnalysisManagerImpl( Connection c, String schema )
    {
        super();
        // Neither argument is checked here; the connection is only handed on to other objects and
        // is never opened or closed by this class.
        this.c = c;
        this.schema = schema;
    }

    /**
     * {@inheritDoc}
     */
    public AnalysisInfo analyzeRuntimeGroup( String runtimeGroupId, String version ) throws MetadataException
    {
        // Stays null when the group version has no PDQXML member or that member has no content
        // stream, so callers must allow a null result.
        AnalysisInfo ai = null;

        RuntimeGroupManagerImpl rgm = new RuntimeGroupManagerImpl( c, schema );
        EnumSet<RuntimeGroupManager.MemberType> types = EnumSet.of( RuntimeGroupManager.MemberType.PDQXML );
        // Only the PDQXML member type is requested, so the map holds at most that one entry.
        Map<RuntimeGroupManager.MemberType, SavedData> savedDataMap = rgm.getData( runtimeGroupId, version, types );

        InputStream pdqXMLData = null;
        SavedData sd = savedDataMap.get( RuntimeGroupManager.MemberType.PDQXML );
        if ( sd != null && sd.getContentStream() != null )
        {
            pdqXMLData = sd.getContentStream();

            try
            {
                // The saved data key is the metadata source key; the loaded rows are tagged with
                // it, and removeAnalysisData later finds them by the same key.
                ai = analyzeRuntimeGroup( runtimeGroupId, version, pdqXMLData, sd.getSavedDataInfo().getKey() );
            }
            finally
            {
                // The stream is closed whether or not loading succeeded; a failure to close is
                // thrown as a MetadataException and replaces any exception the load itself threw.
                try
                {
                    pdqXMLData.close();
                }
                catch ( IOException e )
                {
                    String data [] =
                    { runtimeGroupId, version };
                    String msg = Messages.getText( "ERR_CANNOT_READ_PDQXML_CONTENT_FOR_RUNTIMEID_VERSION", data );
                    throw new MetadataException( msg, e );
                }
            }
        }

        return ai;
    }

    /**
     * This method analyzes a stream and loads the runtime group metadata found in the stream.
     * 
     * @param runtimeGroupId
     *            The runtime group being loaded.
     * @param version
     *            The version of the runtime group being loaded
     * @param pdqXMLStream
     *            The stream containing the runtime group data.
     * @param metadataSrcKey
     *            The unique identifier for the metadata source entry.
     * @return The information collected by the loader.
     * @throws MetadataException
     */
    protected AnalysisInfo analyzeRuntimeGroup( String runtimeGroupId, String version, InputStream pdqXMLStream, int metadataSrcKey )
        throws MetadataException
    {
        // The filter is held statically by the loader base class, so it is read from the default
        // file on the first analysis and reused afterwards.
        if ( BaseMetadataLoader.getStackTraceFilter() == null )
        {
            initStackTraceFilter();
        }

        RuntimeGroupMetadataLoader ml = new RuntimeGroupMetadataLoader( c, schema );
        // The literal "PDQXML" is recorded as the source name for runtime group loads, while
        // analyzeApp records the caller's file name instead.
        ml.load( pdqXMLStream, "PDQXML", null, null, metadataSrcKey );

        return ml.getLoaderInfo();
    }
    
    /**
     * Works like the runtime group load, but first sets the app key on the loader's metadata cache
     * so that the loaded rows belong to that app.
     */
    protected AnalysisInfo analyzeApp( int appKey, String sourceFileName, InputStream pdqXMLStream, int metadataSrcKey )
            throws MetadataException
        {
            if ( BaseMetadataLoader.getStackTraceFilter() == null )
            {
                initStackTraceFilter();
            }

            RuntimeGroupMetadataLoader ml = new RuntimeGroupMetadataLoader( c, schema );
            ml.getMetadataCache().setAppKey(appKey);
            ml.load( pdqXMLStream, sourceFileName, null, null, metadataSrcKey );

            return ml.getLoaderInfo();
        }

    /**
     * {@inheritDoc}
     */
    public boolean isAnalysisAvailable() throws MetadataException
    {
        RepositorySetupManagerImpl rsm = new RepositorySetupManagerImpl( c );
        RepositoryVersion rv = rsm.getRepositoryVersion( schema );

        // Returns true only when the repository under this schema is a full repository.
        return rv.isFullRepository();
    }

    /**
     * {@inheritDoc}
     */
    public void removeAnalysisData( String runtimeGroupId, String version ) throws MetadataException
    {
        RuntimeGroupManager rgm = new RuntimeGroupManagerImpl( c, schema );
        Set<RuntimeGroupManager.MemberType> types = EnumSet.of( RuntimeGroupManager.MemberType.PDQXML );
        Map<RuntimeGroupManager.MemberType, SavedDataInfo> sdMap = rgm.getSavedDataInfo( runtimeGroupId, version, types );

        SavedDataInfo sdi = sdMap.get( RuntimeGroupManager.MemberType.PDQXML );
        // When the group version has no PDQXML member there is nothing to remove, and the method
        // returns quietly.
        if ( sdi != null )
        {
            int metadataSrcKey = sdi.getKey();
            StmtWriter stmtWriter = StmtWriter.getInstance( schema );
            StackWriter stackWriter = StackWriter.getInstance( schema );

            // Statements and stacks for this source are deleted before the database info cleanup,
            // so that entries they referenced count as orphaned.
            stmtWriter.removeStmtsForMetadataSource( c, metadataSrcKey );
            stackWriter.removeStacksForMetadataSource( c, metadataSrcKey );

            DBInfoWriter dbInfoWriter = DBInfoWriter.getInstance( schema );
            dbInfoWriter.removeOrphanedEntries( c );
        }
    }

    /**
     * This method loads the default stack trace filter and sets it on the metadata loader.
     * 
     * @throws MetadataException
     */
    private static void initStackTraceFilter() throws MetadataException
    {
        String defaultFilterUrl = "/com/ibm/pdq/runtime/internal/repository/config/ProfilerFilter.ini";
        InputStream is = null;
        try
        {
            is = RuntimeGroupManagerImpl.getDefaultContent( defaultFilterUrl );
            Filter f = Filter.loadFrom( is );
            // Setting the filter here affects every later load in the process, since the value is
            // static.
            BaseMetadataLoader.setStackTraceFilter( f );
        }
        catch ( IOException e )
        {
            String msg = Messages.getText( "ERR_CANNOT_READ_DEFAULT_STACK_TRACE_FILTER", defaultFilterUrl );
            throw new MetadataException( msg, e );
        }
        finally
        {
            try
            {
                // A failure while closing is ignored, because by this point the filter has already
                // been read and set.
                is.close();
            }
            catch ( IOException e )
            {
            }
        }
    }
}
