package com.ibm.pdq.runtime.internal.repository.util;

import com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.TableNames;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Dumps the rows of the repository tables as text, one line a row. Binary values are written to
 * files of the blob directory where one is given (the line names the file), else shown by their
 * length. Tables that the repository doesn't hold are skipped.
 */
public class DumpUtilitiesBase
{
    /**
     * @param out where the text goes; null means standard output
     */
    public static void dumpMetadata(Connection connection, String schema, OutputStream out, File blobDirectory) throws IOException
    {
        // The writer is flushed, not closed, so the caller's stream or standard output stays open.
        PrintWriter pw = new PrintWriter(out != null ? out : System.out);
        if (blobDirectory != null)
            blobDirectory.mkdirs();
        // Each table is read on its own. An SQL error, such as a missing table, is written as a
        // line and the dump goes on with the next table.
        for (String table : TableNames.AllTables) {
            // With a schema the name reads "S1.T"; without one the connection's default schema
            // applies.
            String qualified = (schema != null ? schema + "." : "") + table;
            try (PreparedStatement ps = connection.prepareStatement("select * from " + qualified); ResultSet rs = ps.executeQuery()) {
                pw.println("== " + qualified);
                ResultSetMetaData md = rs.getMetaData();
                // Rows are numbered from 1 in each table, and that number goes into blob file
                // names.
                for (int row = 1; rs.next(); row++) {
                    StringBuilder line = new StringBuilder();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        line.append(i > 1 ? ", " : "").append(md.getColumnName(i)).append('=');
                        int type = md.getColumnType(i);
                        if (type == Types.BLOB || type == Types.VARBINARY || type == Types.LONGVARBINARY || type == Types.BINARY) {
                            byte[] b = rs.getBytes(i);
                            if (b == null)
                                line.append("null");
                            else if (blobDirectory != null) {
                                // Names join table, row and column, for example T_3_DATA.bin. An
                                // existing file of that name is overwritten.
                                File f = new File(blobDirectory, table + "_" + row + "_" + md.getColumnName(i) + ".bin");
                                // A write failure is an IOException, which the SQLException
                                // handler does not catch, so it ends the whole dump.
                                try (FileOutputStream fos = new FileOutputStream(f)) {
                                    fos.write(b);
                                }
                                line.append(f.getName());
                            } else
                                line.append('<').append(b.length).append(" bytes>");
                        } else
                            line.append(rs.getString(i));
                    }
                    pw.println(line);
                }
            } catch (SQLException e) {
                pw.println("== " + qualified + ": " + e.getMessage());
            }
        }
        pw.flush();
    }
}
