package com.ibm.pdq.runtime.internal.repository.manager;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.AnalysisInfo;
import com.ibm.pdq.runtime.internal.repository.api.ImportInfo;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroup;
import com.ibm.pdq.runtime.internal.repository.api.SavedDataContentType;
import com.ibm.pdq.runtime.internal.repository.api.exception.AppDoesNotExistException;
import com.ibm.pdq.runtime.internal.repository.api.exception.AppExistsException;
import com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.import2.ZipDataImporter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.AppReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.AppWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataSourceWriter;
import com.ibm.pdq.runtime.internal.repository.util.ZippedByteArray;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

/**
 * This class provides APIs for managing apps within a repository.
 * 
 */
public class AppManagerImpl
{
    /**
     * The repository version reported when statements are required.
     */
    private static final String OPMRepVersion = "2.2.1";
    
    private Connection connection = null;
    private String mdSchema = null;

    /**
     * This constructor stores the data repository information
     * 
     * @param connection
     *            The database connection to the repository.
     * @param mdSchema
     *            The schema under which the metadata is found.
     */
    public AppManagerImpl( Connection connection, String mdSchema )
    {
        // The connection and schema are stored only; every operation runs against this same
        // connection.
        this.connection = connection;
        this.mdSchema = mdSchema;
    }

    /**
     * This method creates a new app
     * 
     * @param name
     *            the name of the app.
     * @param version
     *            the version of the app
     * @throws MetadataException
     */
    public void createApp( String name, String version ) throws MetadataException
    {
        // A duplicate name and version raise AppExistsException before anything is written.
        validateAppDoesNotExist( name, version );
        createAppImpl( name, version );
    }

    /**
     * This method removes an app
     * 
     * @param name
     *            the name of the app
     * @param version
     *            the version of the app
     * @throws MetadataException
     */
    public void removeApp( String name, String version ) throws MetadataException
    {
        // A missing app raises AppDoesNotExistException before any rows are removed.
        validateAppExists( name, version );
        
        removeAppImpl( name, version );
    }

    /**
     * This calls the app reader to get all apps
     * 
     * @return returns list of RuntimeGroup
     */
    public List<RuntimeGroup> getApps() throws MetadataException
    {
        AppReader ar = AppReader.getInstance( mdSchema );
        
        List<RuntimeGroup> appList = new ArrayList<RuntimeGroup>();
        
        List<AppImpl> fetchedList = ar.getApps( connection );
        
        for(AppImpl ai : fetchedList) {
            // Apps are returned as RuntimeGroup objects built with false and null for the last two
            // fields, reusing the runtime group type.
            appList.add( new RuntimeGroupImpl( ai.getKey(), ai.getName(), ai.getVersion(), false, null ) );
        }
        
        return appList;
    }

    /**
     * This method adds a data member to a given application
     * 
     * @param name
     *            the name of the app
     * @param version
     *            the version of the app
     * @param data
     *            the data to update
     * @param sourceFileName
     *            the name of the source the data comes from
     * @throws MetadataException
     */
    public void setData( String name, String version, InputStream data, String sourceFileName ) throws MetadataException
    {
        // setData replaces the app: existing entries are removed and the app is created again
        // under a new key, which is used below.
        validateAppExists( name, version );
        
        removeAppImpl( name, version );
        
        int appKey = createAppImpl( name, version );
                
        MetadataSourceWriter msw = MetadataSourceWriter.getInstance( mdSchema );

        // Zip up the PDQXML content so it is more compact in the database.
        ZippedByteArray zba = ZippedByteArray.getZippedByteArray( data );

        // Create the default source types
        String strSourceType = SavedDataContentType.PDQXML.getSqlValue();
        // A new metadata source entry is made for each call; its key links the stored content to
        // the metadata loaded from it.
        int metadataSrcKey = msw.createEntry( connection, strSourceType, sourceFileName );

        ByteArrayInputStream is = new ByteArrayInputStream( zba.getData() );
        msw.setContent( connection, metadataSrcKey, is );

        // Empty input cannot yield statements, so it is rejected; the app and source entry created
        // above are not rolled back here.
        if ( zba.getOriginalDataLength() > 0 )
        {
            shredData( name, version, appKey, sourceFileName, metadataSrcKey, zba.getData() );
        }
        else
        {
            String msg = Messages.getText( "ERR_STMTS_REQUIRED_FOR_REPOSITORY", OPMRepVersion);
            throw new MetadataException( msg, null );
        }
    }

    /**
     * This method imports the PDQXML data of an IDR archive into an app.
     * 
     * @param name
     *            The name of the app.
     * @param version
     *            The version of the app.
     * @param is
     *            The input stream containing the IDR archive.
     * @param repositoryVersion
     *            The repository version corresponding to the archive being loaded.
     * @return The import information.
     * @throws MetadataException
     */
    public ImportInfo importData( String name, String version, InputStream is, RepositoryVersion repositoryVersion )
        throws MetadataException
    {
        // The app must be new; importing into an existing name and version raises
        // AppExistsException before the app is created.
        validateAppDoesNotExist( name, version );

        int appKey = createAppImpl( name, version );
        
        ZipInputStream zis = new ZipInputStream( is );

        // Import the ZIP data into the app
        ZipDataImporter zdi = new ZipDataImporter( connection, mdSchema, repositoryVersion );
        ImportInfo importInfo = null;

        try
        {
            importInfo = zdi.loadApplication( zis, appKey );

            // When the archive gave no statements directly, the zipped PDQXML it carried is
            // analyzed instead, so that the app still gets statements.
            if ( importInfo.getNumStatementsAdded() == 0 )
            {
                byte[] pdqxmlData = zdi.getZippedPdqxmlContent();
                Integer metadataSrcKey = zdi.getPdqxmlContentMetadataSourceKey();
                // An archive with neither statements nor PDQXML content cannot satisfy the
                // statement requirement and is rejected.
                if ( pdqxmlData == null )
                {
                    String msg = Messages.getText( "ERR_STMTS_REQUIRED_FOR_REPOSITORY", OPMRepVersion);
                    throw new MetadataException( msg, null );
                }

                shredData( name, version, appKey, "PDQXML", metadataSrcKey, pdqxmlData );
            }

            // Remove any orphaned entries that may exist in the metadata source table
            MetadataSourceWriter msw = MetadataSourceWriter.getInstance( mdSchema );
            // Orphaned metadata source entries are cleared only after the import and any shredding
            // are done.
            msw.removeOrphanedEntries( connection );
        }
        catch ( IOException e )
        {
            String runtimeGroupMsg = Messages.getText( "ERR_IMPORT_RUNTIME_GROUP_VERSION", name, version );
            throw new MetadataException( runtimeGroupMsg, e );
        }

        return importInfo;
    }

    /**
     * This method parses the PDQXML content from the captured or imported data.
     * 
     * @param name
     *            the name of the app
     * @param version
     *            the version of the app
     * @param appKey
     *            the key of the app
     * @param sourceFileName
     *            the name of the source the data comes from
     * @param metadataSrcKey
     *            the key for the data source
     * @param zippedData
     *            the zipped PDQXML data
     * @throws MetadataException
     */
    private void shredData( String name, String version, int appKey, String sourceFileName, int metadataSrcKey, byte[] zippedData ) throws MetadataException
    {
        // Create an instance of the AnalysisManager. This class will load
        // the PDQXML data into the repository.
        AnalysisManagerImpl am = new AnalysisManagerImpl(connection, mdSchema);
        
        // Create the input stream for the zipped data
        ByteArrayInputStream bis = new ByteArrayInputStream( zippedData );
        ZipInputStream zis = new ZipInputStream( bis );

        AnalysisInfo ai = null;

        try
        {
            // The first zip entry is taken as the PDQXML content; later entries are ignored.
            zis.getNextEntry();
            ai = am.analyzeApp( appKey, sourceFileName, zis, metadataSrcKey );
        }
        catch ( IOException e )
        {
            String msg = Messages.getText( "ERR_CANNOT_READ_PDQXML_CONTENT_FOR_RUNTIMEID_VERSION", name, version );
            throw new MetadataException( msg, e );
        }
        catch ( MetadataException e )
        {
            String msg = Messages.getText( "ERR_CANNOT_LOAD_PDQXML_CONTENT_FOR_RUNTIMEID_VERSION", name, version );
            throw new MetadataException( msg, e );
        }

        // Loading that succeeds but adds no statements still counts as failure, because statements
        // are required.
        if ( ai.getNumStatementsAdded() <= 0 )
        {
            String msg = Messages.getText( "ERR_STMTS_REQUIRED_FOR_REPOSITORY", OPMRepVersion);
            throw new MetadataException( msg, null );
        }
    }

    /**
     * This method is used to create app. This is a helper method
     * 
     * @param name
     * @param version
     * @throws MetadataException
     */
    private int createAppImpl( String name, String version ) throws MetadataException
    {
        AppWriter aw = AppWriter.getInstance( mdSchema );
        int key = aw.createEntry( connection, name, version );
        
        return key;
    }
    
    /**
     * This method is used to remove app. This is a helper method
     * 
     * @param name
     * @param version
     * @throws MetadataException
     */
    private void removeAppImpl( String name, String version) throws MetadataException
    {
        // Metadata sources are removed before the app row, and orphan cleanup runs last, after the
        // rows that referred to them are gone.
        MetadataSourceWriter.getInstance( mdSchema ).removeEntriesForApp( connection, name, version, false );
        
        AppWriter.getInstance( mdSchema ).removeApp( connection, name, version );
        
        BaseRepositoryManager.removeOrphanedEntries( connection, mdSchema );

    }

    /**
     * This method checks to see if the passed in app already exists.
     * 
     * @param name
     *            the name to check for
     * @param version
     *            the version to check for
     * @throws AppExistsException
     *             This exception is thrown if the app already exists.
     * @throws MetadataException
     *             This exception is thrown if there is any other error.
     */
    private void validateAppDoesNotExist( String name, String version ) throws MetadataException
    {
        AppReader ar = AppReader.getInstance( mdSchema );
        int appKey = ar.getAppKeyFor( connection, name, version );

        // getAppKeyFor returns -1 when no app matches; any other value means the app exists.
        if ( appKey != -1 )
        {
            String msg = Messages.getText( "ERR_RUNTIME_GROUP_VERSION_EXISTS", name, version );
            throw new AppExistsException( msg, null );
        }
    }
    
    /**
     * This method checks that the passed in app exists.
     * 
     * @param name
     *            the name to check for
     * @param version
     *            the version to check for
     * @throws AppDoesNotExistException
     *             This exception is thrown if the app does not exist.
     * @throws MetadataException
     *             This exception is thrown if there is any other error.
     */
    private void validateAppExists( String name, String version ) throws MetadataException
    {
        AppReader ar = AppReader.getInstance( mdSchema );
        int appKey = ar.getAppKeyFor( connection, name, version );

        if ( appKey == -1 )
        {
            // The message gets version then name, the reverse of the order used in
            // validateAppDoesNotExist.
            String msg = Messages.getText( "ERR_RUNTIME_GROUP_VERSION_DOES_NOT_EXIST", version, name );
            throw new AppDoesNotExistException( msg, null );
        }
    }
}
