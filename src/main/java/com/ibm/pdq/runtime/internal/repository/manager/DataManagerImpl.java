/*
 * Repository data manager bound to one connection and one schema name. Each call fetches a
 * MetadataSourceReader or MetadataSourceWriter for that schema and runs it on the stored
 * connection. SQL and I/O errors are wrapped in MetadataException. The connection is used as given
 * and is not opened or closed here.
 */
package com.ibm.pdq.runtime.internal.repository.manager;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.DataManager;
import com.ibm.pdq.runtime.internal.repository.api.MetadataLoader;
import com.ibm.pdq.runtime.internal.repository.api.SavedDataInfo;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataSource;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataSourceReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataSourceWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

public class DataManagerImpl implements DataManager {

    private Connection c = null;
    private String schema = null;

    public DataManagerImpl( Connection c, String schema ) {
        this.c = c;
        this.schema = schema;
    }

    /**
     * An unknown key removes zero rows and is reported as a MetadataException with no message or
     * cause.
     */
    public void delete(int savedDataInfoKey) throws MetadataException {
        MetadataSourceWriter msw = MetadataSourceWriter.getInstance(schema);
        int rowsRemoved = msw.removeEntry(c, savedDataInfoKey);
        if( rowsRemoved == 0 ) {
            throw new MetadataException(null, null);
        }
    }

    /**
     * The whole stored content is buffered in memory, then read as a zip archive. The returned
     * stream is placed at the first entry, so it delivers only that entry's bytes and later
     * entries are not reached.
     */
    public InputStream getContent(int savedDataInfoKey) throws MetadataException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        MetadataSourceReader msr = MetadataSourceReader.getInstance(schema);
        ZipInputStream zis = null;
        try {
            msr.getContentFor(c, savedDataInfoKey, os);
            // Closing the byte array stream is done before the bytes are copied out with
            // toByteArray.
            os.close();
            InputStream is2 = new ByteArrayInputStream( os.toByteArray() );
            zis = new ZipInputStream(is2);
            zis.getNextEntry();
            return zis;
        } catch (SQLException e) {
            throw new MetadataException(null, e);
        } catch (IOException e) {
            throw new MetadataException(null, e);
        }
    }

    /**
     * The three getLoader overloads differ only in which filter values they pass. Project name and
     * application name/version go in separate slots, and unused slots are null.
     */
    public MetadataLoader getLoader() throws MetadataException {
        return new MetadataLoaderImpl( c, schema, null, null, null );
    }

    public MetadataLoader getLoader(String projectName) throws MetadataException {
        return new MetadataLoaderImpl( c, schema, projectName, null, null );
    }

    public MetadataLoader getLoader(String appName, String appVersion) throws MetadataException {
        return new MetadataLoaderImpl( c, schema, null, appName, appVersion );
    }

    public List<SavedDataInfo> list() throws MetadataException {
        return list( false );
    }

    public List<SavedDataInfo> listNonGrouped() throws MetadataException {
        return list( true );
    }

    /**
     * onlyNonGrouped is true only when called through listNonGrouped. Each MetadataSource is added
     * as a SavedDataInfo, and an empty source list gives an empty result.
     */
    private List<SavedDataInfo> list( boolean onlyNonGrouped ) throws MetadataException {
        MetadataSourceReader msr = MetadataSourceReader.getInstance(schema);

        List<SavedDataInfo> sdiList = new ArrayList<SavedDataInfo>();
        try {
            List<MetadataSource> mdsList = msr.getValues(c, onlyNonGrouped);

            for( MetadataSource ms : mdsList ) {
                sdiList.add( ms );
            }
            return sdiList;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new MetadataException(null, e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new MetadataException(null, e);
        }
    }

}
