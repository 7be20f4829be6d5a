package com.ibm.pdq.tools.internal.binder;

import com.ibm.db2.jcc.DB2Connection;
import com.ibm.db2.jcc.SQLJColumnMetaData;
import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;
import com.ibm.pdq.runtime.internal.parser.EscapeLexer;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.StatementDescriptor;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;
import java.util.logging.Level;

public class DBRMGenerator
{

    /**
     * Constructor for DBRMGenerator
     */
    public DBRMGenerator(PrintWriter printWriter)
    {
        printWriter_ = printWriter;
    }

    /**
     * generateDBRM generates a DBRM file in the output DBRM path for the given isolation level
     */
    public void generateDBRM(BindMetaDataInfo bindMetaDataInfo, ArtifactOptionsSet artifactOptionsSet, int isolationLevel) throws FileNotFoundException, IOException, SQLException
    {
        user_ = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.USERNAME);
        DBRMDir_ = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.OUTPUT_DBRM_PATH);
        errorCheckingForValidDBRMGeneration(bindMetaDataInfo);
        // The package name is the root name plus the numeric isolation level. Example: root
        // "MYPKG" with level 2 gives "MYPKG2", which is also the output file name.
        packageName_ = bindMetaDataInfo.getRootPkgName() + isolationLevel;
        // The descriptor array is replaced with an empty array of one slot per bind statement.
        // writeDBRMEntries loops over its length, so it must match the parallel per-statement
        // arrays.
        bindMetaDataInfo.setStatementDescriptorArray_(new StatementDescriptorImpl[bindMetaDataInfo.getBindStatementsIncludesReservedSections().length]);
        generateDBRM(bindMetaDataInfo, isolationLevel);
    }

    public void generateDBRM(BindMetaDataInfo bindMetaDataInfo, String toolsVersion, ArtifactOptionsSet artifactOptionsSet, String implClassName)
    {
        DB2Connection db2Connection = null;
        String rootPkgName = null;
        
        user_ = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.USERNAME);
        try
        {   // at this point, no db2Connection has been established.  We will establish it, and remember it for cleanup in a finally
            db2Connection = bindMetaDataInfo.getDB2ConnectionForBindAndUnsetAutoCommit(artifactOptionsSet); // if the user wants to control commits, set it off
            bindMetaDataInfo.setMetaData(implClassName, db2Connection, toolsVersion);
            if (bindMetaDataInfo.packageContainsStatementsToBind())
            {
                DBRMDir_ = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.OUTPUT_DBRM_PATH);
                rootPkgName = bindMetaDataInfo.getRootPkgName();
                String testCmdLineIsolationLevel = null;
                int isolationLevelSpecified = -1;
                if ((testCmdLineIsolationLevel = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.ISOLATION_LEVEL)) != null)
                {   // NOTE: if not specified, getOptionOrArtifactSingleValue returns null, not the empty string
                    isolationLevelSpecified = bindMetaDataInfo.checkIsolationLevelOptionReturnNumericLevel(testCmdLineIsolationLevel);
                }
                
                errorCheckingForValidDBRMGeneration(bindMetaDataInfo);

                if (testCmdLineIsolationLevel != null)
                {
                    // generate just one DBRM, for the isolation level specified
                    packageName_ = bindMetaDataInfo.getRootPkgName() + isolationLevelSpecified;
                    generateDBRM(bindMetaDataInfo, isolationLevelSpecified);
                }
                else
                {   // generate all DBRM
                    // With no isolation level given, four DBRMs are written, one each for levels 1
                    // through 4, each to its own file.
                    for (int isolationLevel = 1; isolationLevel <= 4; isolationLevel++)
                    {
                        packageName_ = bindMetaDataInfo.getRootPkgName() + isolationLevel;
                        generateDBRM(bindMetaDataInfo, isolationLevel);
                    }                
                }
                // Commit happens only after every DBRM was written. Any failure goes to the catch,
                // which rolls back and rethrows.
                bindMetaDataInfo.commitIfUserAllowsCommits(db2Connection);  
                
            }
        }
        catch (Exception e)
        {
            DataRuntimeException dre;
            if (e instanceof DataRuntimeException)
            {
                dre = (DataRuntimeException) e;
            }
            else
            {
                // Exceptions that are not DataRuntimeException are wrapped, so callers only ever
                // see a DataRuntimeException. An existing one is rethrown unchanged.
                dre = ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_DBRM_FAIL", implClassName), e, 10280);
            }
            try
            {
                // A rollback failure is swallowed so the original failure is the one thrown.
                bindMetaDataInfo.rollbackIfUserAllowsRollbacks(db2Connection);
            }
            catch (SQLException sqle)
            {   // ignored because we are already dealing with a DRE
            }
            throw dre;
        }
        finally
        {
            // The connection is released on every path, including after the rethrow.
            bindMetaDataInfo.cleanupDB2Connection(db2Connection);
        }
    }
    
    
    /**
     * Makes sure that the root package name matches the constraints of the older DBRM format
     * (at most 7 characters, no lower case characters).
     * 
     * @param bindMetaDataInfo
     */
    private void errorCheckingForValidDBRMGeneration(BindMetaDataInfo bindMetaDataInfo)
    {   
        boolean v11DBRMFormat = false;
        // For Mixed case packages for DB2 for z/OS, the min build we need is 11.1.0.5
        if ( (bindMetaDataInfo.isDB2ForZOS_)  && (StaticProfileConstants.isDatabaseProductLevelGreaterThanOrEqualTo(bindMetaDataInfo.dbInfo_, 11, 1, '5')) )         
        {
            v11DBRMFormat = true;
        }
        String rootPkgName = bindMetaDataInfo.getRootPkgName();
        // Without the newer format, the root name is limited to 7 characters. The isolation level
        // digit (1-4) appended later brings the package name to at most 8, which fits the 8-byte
        // program name field.
        if (!(v11DBRMFormat) && (rootPkgName.length() > 7))
        {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_DBRM_PCKNAME_LEN", rootPkgName), null, 10283);
        }
        if (!(v11DBRMFormat))
        {
            char[] curr = rootPkgName.toCharArray();
            for (char ch : curr)
            {
                // Uppercase is required because the older header stores the name in the fixed
                // EBCDIC program name field.
                if (Character.isLowerCase(ch))
                {
                    throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_DBRM_PCKNAME", rootPkgName), null, 10284);
                }
            }
        }
    }


    /**
     * Generate a file in the specified-path with the specified isolation level
     */
    private void generateDBRM(BindMetaDataInfo bindMetaDataInfo, int isolation) throws FileNotFoundException, IOException, SQLException
    {        
        boolean v11DBRMFormat = false;
        // An existing file with the same name is overwritten. If an exception occurs before close,
        // the stream is not closed.
        String fileName = DBRMDir_ + File.separator + packageName_;
        FileOutputStream fos = new FileOutputStream(fileName);
        BufferedOutputStream bf = new BufferedOutputStream(fos);
        DataOutputStream dos = new DataOutputStream(bf);
        
        if( (bindMetaDataInfo.isDB2ForZOS_)  && (StaticProfileConstants.isDatabaseProductLevelGreaterThanOrEqualTo(bindMetaDataInfo.dbInfo_, 11, 1, '5')) ) {
            v11DBRMFormat = true;
        }

        writeDBRMHeader(bindMetaDataInfo, dos, v11DBRMFormat);
        writeDBRMEntries(bindMetaDataInfo, dos);

        dos.flush();
        dos.close();
        ToolsLogger.getLogger().log(Level.FINER, "generating DBRM:  collectionName: " + bindMetaDataInfo.getCollectionNameToUse() + " pkgName: " + packageName_ + " consistencyToken: "
                + Arrays.toString(bindMetaDataInfo.getConsistencyToken()) + " packageVersion: " + bindMetaDataInfo.getPackageVersion());
        printWriter_.println(Messages.getText("MSG_DBRM_GEN", packageName_, bindMetaDataInfo.checkNumericLevelAndReturnIsolation(isolation)));

    }
    
    private void writeDBRMEntries(BindMetaDataInfo bindMetaDataInfo, DataOutputStream dos) throws IOException, SQLException
    {
        final int RECLEN = 80; // fixed record length
        
        String dbrmeyec = "DBRM"; // // Eyecatcher
        byte[] b = null;
        short nbrmsect = 0; // Section number
        short nbrmsech = 0; // Section number high-order byte

        int nbrmlen = 0; // Length of Information for this DB2 Stmt(entry)
        StringBuffer bindText = null;
        String bindSqlStr = null;
        int nbrmsno = 0; // Statement number
        short nbrmsoff = 0; // Offset to Sql statement in segment
        int nbrmstln = 0; // Length an Sql stmt.(segment)
        int paramCount = 0;
        String hvarname = null;
        int hvarlen = 0;
        byte[] blkline = getInitializedByteArray(RECLEN, (byte) 64);
        byte[] nbrmntry = new byte[24]; // Add 4 to hold nbrmstln
        short nbrmnuv = 0; // Number of host variables
        short nbrmnumi = 0;
        byte[] nbrmpvar = new byte[22]; // Host variable entry
        String hvname = null;
        short nbrmplen = 0; // Host variable length
        short nbrmoffs = 0;
        short[] hostVarColonPositions = null;
        short nbrmpos = 0; // Position of host var in sql statement
        byte[] nbrmpvrb = new byte[1];
        short nbrmprec = 0;
        short nbrmscal = 0;
        int nbrmflen = 0;
        short nbrmftyp = 0;
        short nbrmccsid = 0;
        byte[] nbrmstyp = new byte[1];
        short nbrmfnln = 0;
        long trackRECLEN = 0;
        byte[] hvBytes = null;

        String dbrmEncoding = bindMetaDataInfo.getEncodingForDBRM();
        StatementDescriptor[] statementDescriptorArray = bindMetaDataInfo.getStatementDescriptorArray();
        for (int i = 0; i < statementDescriptorArray.length; i++)
        {
            trackRECLEN = 0;
            // create binder entry entry
            b = dbrmeyec.getBytes(hardEncoding_);
            System.arraycopy(b, 0, nbrmntry, 0, b.length);

            // create text for second chunk of binder entry
            bindText = new StringBuffer(bindMetaDataInfo.getBindStatementsIncludesReservedSections()[i]);
            // A trailing blank is appended when missing, so the text ends in a space. That space
            // is included in nbrmstln and in the bytes written.
            if (bindText.charAt(bindText.length() - 1) != ' ')
            {
                bindText.append(' ');
            }
            bindSqlStr = bindText.toString();
            EscapeLexer lexer = new EscapeLexer(bindSqlStr);
            String SQLUpperCase = lexer.upperCaseSQLNotInQuotedString();
            // The statement is uppercased outside quoted strings before encoding. The length
            // stored at offset 20 is the length of these same bytes, which are encoded again and
            // written at line 299.
            b = SQLUpperCase.getBytes(dbrmEncoding);
            nbrmstln = b.length;
            int stmtlen = nbrmstln + 4;

            // calculate length
            int ntrylen = nbrmntry.length - 4;
            int pvarlen = 4;
            int pvrslen = 0;
            int pvrelen = 0; // TODO:Don't know how to calculate this yet
            int fntxlen = 0; // assumes that our ODBC syntax doesn't affect this. Need to watch for this. Could be a problem.
            // nbrmlen leaves out the 4-byte eyecatcher, so ntrylen is 20. It adds the statement
            // bytes plus 4 and the 4 bytes holding the host-variable counts. Example: a 30-byte
            // statement with no host variables gives 20 + 34 + 4 = 58.
            nbrmlen = ntrylen + stmtlen + pvarlen + pvrslen + pvrelen + fntxlen;

            // calculate length to add because of having host variables, if we have any
            SQLJColumnMetaData metaData = bindMetaDataInfo.getHostVariableInfo()[i];
            if (metaData != null)
            {
                paramCount = metaData.getColumns();
            }
            else
            {
                paramCount = 0;
            }
            // Each host variable adds a fixed 22-byte entry plus the encoded bytes of its name.
            // The name bytes are counted in dbrmEncoding, the same encoding used when they are
            // written below.
            nbrmlen += (22 * paramCount);
            for (int j = 0; j < paramCount; j++)
            {
                hvarname = metaData.getNames()[j];
                hvBytes = hvarname.getBytes(dbrmEncoding);
                hvarlen = hvBytes.length;
                nbrmlen += hvarlen;
            }
            b = getBytesFromInt(nbrmlen);
            System.arraycopy(b, 0, nbrmntry, 4, b.length);

            // section number
            nbrmsect = (short) bindMetaDataInfo.getBindSectionNum()[i];
            b = getBytesFromShort(nbrmsect);
            System.arraycopy(b, 0, nbrmntry, 8, b.length);

            // section number high order byte
            b = getBytesFromShort(nbrmsech);
            System.arraycopy(b, 0, nbrmntry, 10, b.length);

            // Statement number
            nbrmsno = nbrmsect; // We give each entry a unique ID
            b = getBytesFromInt(nbrmsno);
            System.arraycopy(b, 0, nbrmntry, 12, b.length);

            // Next 2 bytes are just 00
            b = new byte[2];
            System.arraycopy(b, 0, nbrmntry, 16, b.length);

            // Offset to sql statement
            nbrmsoff = 20; // We start writing after the block above
            b = getBytesFromShort(nbrmsoff);
            System.arraycopy(b, 0, nbrmntry, 18, b.length);

            // Sql statement length
            b = getBytesFromInt(nbrmstln);
            System.arraycopy(b, 0, nbrmntry, 20, b.length);

            // The 24-byte entry is written first: eyecatcher, length, section, high-order section,
            // statement number, two zero bytes, offset 20, and statement length. The SQL text
            // comes right after it.
            dos.write(nbrmntry, 0, nbrmntry.length);
            trackRECLEN = nbrmntry.length;
            b = SQLUpperCase.getBytes(dbrmEncoding);
            dos.write(b, 0, b.length);
            trackRECLEN += b.length;

            nbrmnuv = (short) paramCount; // Number of host variables
            dos.writeShort(nbrmnuv);

            // nbrmnumi is always 0 here. These two shorts are the 4 bytes counted by pvarlen.
            dos.writeShort(nbrmnumi);
            trackRECLEN += 4;

            // Colon positions come from the statement text as stored, not from the uppercased
            // text. Indexing by j assumes this array has at least paramCount entries, one per host
            // variable in order.
            hostVarColonPositions = getHostVarColonPositions(bindMetaDataInfo.getBindStatementsIncludesReservedSections()[i]);

            // host var info block
            for (int j = 0; j < paramCount; j++)
            {
                hvname = metaData.getNames()[j];
                hvBytes = hvname.getBytes(dbrmEncoding);
                // The entry length covers the 22-byte fixed block plus the name that follows it.
                // Example: name "H1" in a single-byte encoding gives 24.
                nbrmplen = (short) (22 + hvBytes.length);
                b = getBytesFromShort(nbrmplen);
                System.arraycopy(b, 0, nbrmpvar, 0, b.length);

                nbrmoffs = 7; // Don't know what this is
                b = getBytesFromShort(nbrmoffs);
                System.arraycopy(b, 0, nbrmpvar, 2, b.length);

                // The position is a char index into the statement text cast to short, not a byte
                // offset in dbrmEncoding.
                nbrmpos = hostVarColonPositions[j];
                b = getBytesFromShort(nbrmpos);
                System.arraycopy(b, 0, nbrmpvar, 4, b.length);

                // nbrmpvrb bit settings
                int parameterMode = metaData.sqlxParmmodes[j];
                setNBRMpvrb(parameterMode, nbrmpvrb);
                System.arraycopy(nbrmpvrb, 0, nbrmpvar, 6, 1);

                // nbrmprec
                nbrmprec = (short) metaData.sqlPrecisions[j];
                b = getBytesFromShort(nbrmprec);
                System.arraycopy(b, 0, nbrmpvar, 7, b.length);

                // nbrmscal
                nbrmscal = (short) metaData.sqlScales[j];
                b = getBytesFromShort(nbrmscal);
                System.arraycopy(b, 0, nbrmpvar, 9, b.length);

                // nbrmflen
                nbrmflen = (int) metaData.sqlLengths[j];
                b = getBytesFromInt(nbrmflen);
                System.arraycopy(b, 0, nbrmpvar, 11, b.length);

                // nbrmftyp
                nbrmftyp = (short) metaData.sqlTypes[j];
                b = getBytesFromShort(nbrmftyp);
                System.arraycopy(b, 0, nbrmpvar, 15, b.length);

                // nbrmccsid
                nbrmccsid = (short) metaData.sqlCcsids[j];
                b = getBytesFromShort(nbrmccsid);
                System.arraycopy(b, 0, nbrmpvar, 17, b.length);

                // nbrmstyp
                System.arraycopy(nbrmstyp, 0, nbrmpvar, 19, nbrmstyp.length);

                // nbrmfnln
                nbrmfnln = (short) hvBytes.length;
                b = getBytesFromShort(nbrmfnln);
                System.arraycopy(b, 0, nbrmpvar, 20, b.length);

                dos.write(nbrmpvar, 0, nbrmpvar.length);
                trackRECLEN += nbrmpvar.length;
                dos.write(hvBytes, 0, hvBytes.length);
                trackRECLEN += hvBytes.length;
            }
            // fill the rest of the record with blanks
            if ((trackRECLEN % RECLEN) != 0)
            {
                // Pads each statement entry with EBCDIC blanks up to the next multiple of 80
                // bytes. Example: 24 + 30 + 4 + 22 + 3 = 83 bytes written, so 160 - 83 = 77 blanks
                // follow. An entry that already ends on a boundary gets no padding.
                dos.write(blkline, 0, (int) (RECLEN - (trackRECLEN % RECLEN)));
            }
        }
        
    }  // end writeDBRMEntries
    

    /*
     * Writes the DBRM header. The file is written big-endian.
     */

    private void writeDBRMHeader(BindMetaDataInfo bindMetaDataInfo, DataOutputStream dos, boolean v11DBRMFormat) throws IOException
    {
        // Initialize first few fields of control block to 0
        String dbrmeyec = "DBRM"; // // Eyecatcher
        byte[] b = dbrmeyec.getBytes(hardEncoding_); // the eyecatcher is written in EBCDIC
        String dbrmEncoding = bindMetaDataInfo.getEncodingForDBRM();

        dos.write(b, 0, b.length);

        // DBRM header length: 160, or 320 for the newer format
        int dbrmHdrSize = 160;
        /*
         * For 11.1.0.5 and subsequent levels, the DBRM header is larger so that the
         * package name can be written in variable length form at its end.
         */
        if (v11DBRMFormat)
        {
            dbrmHdrSize = 320; // This is set to 320 instead of 160
        }
        dos.writeInt(dbrmHdrSize);

        /*
         * Username (8 bytes, EBCDIC encoded and blank padded), if given.
         */
        byte[] user_bytes = null;
        // The name fields use 0x40, which is a blank in EBCDIC Cp037. Values longer than 8 encoded
        // bytes make the arraycopy throw.
        b = getInitializedByteArray(8, (byte) 64); // want EBCDIC blanks
        if (user_ != null)
        {
            user_bytes = user_.getBytes(hardEncoding_);
            System.arraycopy(user_bytes, 0, b, 0, user_bytes.length);
        }
        dos.write(b, 0, b.length);

        /*
         * Program Name (8 bytes, EBCDIC encoded and blank padded). Left blank in the newer format.
         */
        b = getInitializedByteArray(8, (byte) 64); // want EBCDIC blanks
        byte[] prog_bytes = packageName_.getBytes(hardEncoding_);

        // In the newer format, this fixed 8-byte field stays blank and the name is written at the
        // end of the header instead.
        if (!(v11DBRMFormat))
            System.arraycopy(prog_bytes, 0, b, 0, prog_bytes.length);
        
        dos.write(b, 0, b.length);

        // Package Consistency Token (8 bytes)
        b = bindMetaDataInfo.getConsistencyToken();
        // The token is written as-is, so its length shifts every later header field. It is
        // expected to be 8 bytes.
        dos.write(b, 0, b.length);

        // next 40 bytes is control - hard-coded
        b = new byte[40];
        byte[] poptb = getInitializedByteArray(8, (byte) 64); // want EBCDIC blanks
        poptb[0] = 0x07;
        poptb[1] = 0x00;
        poptb[2] = (byte) 0xF4;
        poptb[3] = 0x22;
        poptb[4] = 0x00;
        poptb[5] = 0x01;
        poptb[6] = 0x00;
        poptb[7] = 0x00;
        System.arraycopy(poptb, 0, b, 0, poptb.length);
        // Only the first 8 of these 40 bytes are set. The remaining 32 are zero.
        dos.write(b, 0, b.length);

        // SQL Statement Number: 2 bytes
        short dbrmmaxs = 0;
        dos.writeShort(dbrmmaxs);

        // DBRM type: 1 byte
        String dbrmtype = "1";
        b = dbrmtype.getBytes(hardEncoding_);
        dos.write(b, 0, b.length);

        // Reserved bytes: leave at 0
        b = new byte[2];
        dos.write(b, 0, b.length);

        // Flag Byte: 1 byte (80)
        b = getInitializedByteArray(1, (byte) 0x80);
        dos.write(b, 0, b.length);

        // Deployment Marker. If the bound string is UTF-8, this should be "L", else it is 0.
        b = new byte[1];
        String depMarker = "L";
        // The marker is an EBCDIC "L" only for UTF-8. Any other encoding leaves it as 0x00.
        if (dbrmEncoding.equalsIgnoreCase("UTF-8")) {
            byte[] depMarkerBytes = depMarker.getBytes(hardEncoding_);
            System.arraycopy(depMarkerBytes, 0, b, 0, depMarkerBytes.length);
        }

        dos.write(b, 0, b.length);

        // DBRMMRIC
        String dbrmmric = null;
        if (dbrmEncoding.equalsIgnoreCase("UTF-8")){
            dbrmmric = "L";
        } else {
            dbrmmric = "H";
        }
        b = dbrmmric.getBytes(hardEncoding_);
        dos.write(b, 0, b.length);

        // DBRM Version length
        short verlength = 0;
        // DBRM Version. This can be null. The field is restricted to EBCDIC
        byte[] versionBytes = null;
        b = getInitializedByteArray(64, (byte) 64); // want EBCDIC blanks
        String packageVersion = bindMetaDataInfo.getPackageVersion();
        // A null version leaves the length at 0 and the 64-byte field blank. A version over 64
        // encoded bytes makes the arraycopy throw.
        if (packageVersion != null) {
            versionBytes = packageVersion.getBytes(hardEncoding_);
            verlength = (short) versionBytes.length;
            System.arraycopy(versionBytes, 0, b, 0, versionBytes.length);
        }

        dos.writeShort(verlength);
        dos.write(b, 0, b.length);

        // Together with the earlier fields, this brings the fixed header to 160 bytes.
        b = new byte[13];
        dos.write(b, 0, b.length);

        // Reserved byte: leave at 0
        b = new byte[1];
        dos.write(b, 0, b.length);
        // For 11.1.0.5 and subsequent levels, we now have to write the Package name is variable length form (with leading length of 2 bytes)
        if (v11DBRMFormat)
        {
            short prognamelen = (short) prog_bytes.length;
            b = new byte[2];
            // The local b set just above is not used. The length is written directly as a
            // big-endian short.
            dos.writeShort(prognamelen);
            
            // 128 bytes for the package name
            b = getInitializedByteArray(128, (byte) 64); // want EBCDIC blanks
            
            // The 2-byte length plus 128 name bytes plus 30 filler bytes make the extra 160 bytes,
            // bringing the header to 320.
            System.arraycopy(prog_bytes, 0, b, 0, prog_bytes.length);
            dos.write(b, 0, b.length);

            // trailing filler
            b = getInitializedByteArray(30, (byte) 64); // want EBCDIC blanks
            dos.write(b, 0, b.length);
        }
    }

    private void setNBRMpvrb(int hvmode, byte[] nbrmpvrb)
    {
        // Host variable mode rule:
        // Mode 1 is input (0x80)
        // Mode 2 is input/output (0xC0)
        // Mode 4 is output (0x40)
        // Anything else defaults to input.
        final byte HOSTVARIN = (byte) (1 << 7);
        final byte HOSTVAROUT = (byte) (1 << 6);
        // Parameter modes 1, 2 and 4 map to the input, input/output and output bit patterns. Any
        // other mode is written as input.
        switch (hvmode)
        {
            case 1:
                nbrmpvrb[0] = HOSTVARIN; // This corresponds to value 80, default for input
                break;

            case 2:
                nbrmpvrb[0] = (byte) (HOSTVARIN | HOSTVAROUT); // This corresponds to value C0, default for input_output
                break;

            case 4:
                nbrmpvrb[0] = HOSTVAROUT; // This corresponds to value 40, default for output
                break;
            default:
                nbrmpvrb[0] = HOSTVARIN;
        }
    }

    private byte[] getInitializedByteArray(int size, byte initbyte)
    {
        byte[] b = new byte[size];
        for (int i = 0; i < b.length; i++)
        {
            b[i] = initbyte;
        }
        return b;
    }

    private byte[] getBytesFromInt(int i)
    {
        // Big-endian byte order, matching DataOutputStream. Example: 258 gives 00 00 01 02.
        return new byte[] { (byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) (i) };
    }

    private byte[] getBytesFromShort(short s)
    {
        return new byte[] { (byte) (s >> 8), (byte) (s) };
    }

    @SuppressWarnings("unused")
    private short[] getHostVarColonPositions(String bindEntry)
    {
        int sqlTextLen = bindEntry.length();
        int sqlTextLenLessOne = sqlTextLen - 1;
        char curr = 0x20;
        boolean in_str_constant = false;
        boolean in_escaped_identifier = false;
        final int SINGLE_QUOTE_CHAR = 0x27;
        final int DOUBLE_QUOTE_CHAR = 0x22;
        final int COLON_CHAR = 0x3A;
        Vector<Short> vec = new Vector<Short>();

        for (int i = 0; i < sqlTextLen; i++)
        {
            curr = bindEntry.charAt(i);
            switch (curr)
            {
                case DOUBLE_QUOTE_CHAR:
                    // We are in an quoted escaped identifier. Eat up to the
                    // matching double-quote. Use a literal double-double-quote
                    // to keep going even though we hit the double-quote.
                    in_escaped_identifier = true;
                    i++;
                    // Stops one char before the end so the doubled-quote lookahead at i + 1 stays
                    // in range. Two quotes in a row are an escaped quote inside the identifier and
                    // do not close it.
                    while (i < sqlTextLenLessOne)
                    {
                        if (bindEntry.charAt(i) != DOUBLE_QUOTE_CHAR)
                        {
                            i++;
                        }
                        else
                        {
                            if (bindEntry.charAt(i + 1) == DOUBLE_QUOTE_CHAR)
                            {
                                i += 2;
                            }
                            else
                            {
                                in_escaped_identifier = false;
                                break;
                            }
                        }
                    }
                    // Check to see if we found the final double-quote, or ran out
                    // of sqlText.
                    if (in_escaped_identifier)
                    {
                        i++; // We are not at the end of sqlText, go over the
                        // matching double-quote. The for()'s i++ will take
                        // care of the current one.
                    }
                    // Else we ran out of sqlText and don't have to do anything.
                    break;

                case SINGLE_QUOTE_CHAR:
                    // We are in an quoted string constants. Eat up to the
                    // matching single-quote. Use a literal single-single-quote
                    // to keep going even though we hit the single-quote.
                    in_str_constant = true;
                    i++;
                    // Same rule as for identifiers. Two single quotes in a row stay inside the
                    // string constant, and the loop stops one char early so charAt(i + 1) stays in
                    // range.
                    while (i < sqlTextLenLessOne)
                    {
                        if (bindEntry.charAt(i) != SINGLE_QUOTE_CHAR)
                        {
                            i++;
                        }
                        else
                        {
                            if (bindEntry.charAt(i + 1) == SINGLE_QUOTE_CHAR)
                            {
                                i += 2;
                            }
                            else
                            {
                                in_str_constant = false;
                                break;
                            }
                        }
                    }
                    // Check to see if we found the final single-quote, or ran out
                    // of sqlText.
                    if (in_str_constant)
                    {
                        i++; // We are not at the end of sqlText, go over the
                        // matching single-quote. The for()'s i++ will take
                        // care of the current one.
                    }
                    // Else we ran out of sqlText and don't have to do anything.
                    break;

                case COLON_CHAR:
                    // Only a colon followed by an uppercase 'H' counts as a host-variable marker.
                    // A colon in the last position throws StringIndexOutOfBoundsException, because
                    // i + 1 is read without a bounds check.
                    if (bindEntry.charAt(i + 1) == 'H')
                    {
                        vec.add(Short.valueOf((short) i));
                        i++;
                    }
                    break;

                default:
            }
        }
        short arr[] = new short[vec.size()];
        for (int j = 0; j < vec.size(); j++)
        {
            arr[j] = vec.elementAt(j).shortValue();
        }
        return arr;
    }

    private String user_ = null;
    /**
     * Cp037 is an EBCDIC code page, used for eyecatchers, names and markers regardless of the
     * statement encoding.
     */
    private String hardEncoding_ = "Cp037"; // use for non-data content of the DBRM

    private String packageName_;

    private String DBRMDir_ = null; // directory where we will write out the DBRM.

    private PrintWriter printWriter_ = null;  
}
