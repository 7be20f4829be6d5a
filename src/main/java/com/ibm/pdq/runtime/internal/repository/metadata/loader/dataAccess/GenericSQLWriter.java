/*
 * Builds and runs JDBC insert and update statements for repository tables from value arrays and
 * MetadataColumn descriptors. prepareInsert produces an INSERT whose column list, from
 * buildColumnClause, skips null descriptors and table-key columns, and prepares it to return
 * generated keys; executeSQL then binds one row by walking the same descriptor array with the same
 * skips, so each value lands on its column's marker, runs it and reads back the generated key.
 * executeSQLUpdate separately runs any SQL, binding each value by its Java type.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.internal.repository.metadata.MetadataColumn;
import com.ibm.pdq.runtime.internal.repository.metadata.MetadataColumnUtilities;
import com.ibm.pdq.runtime.internal.repository.util.Base64;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * GenericSqlWriter literally writes rows to a table, using a MetadataColumn array as a descriptor
 */
public class GenericSQLWriter
{
	/**
	 * @return The number updated rows
	 */
   public static int executeSQLUpdate (Connection con, String sql, Object[] params) throws SQLException
   {
	   // Holds the count executeUpdate reports; params must be a non-null array, and an empty one
	   // runs the SQL with no bindings.
	   int updatedRows = 0;
       PreparedStatement stmt = null;
       try
       {
    	   stmt = con.prepareStatement(sql);
           // Parameters bind by position, 1-based, so params[i] goes to marker i+1. A null binds SQL
           // NULL; a value of any other unlisted type binds nothing and leaves its marker unset.
           for (int i=0; i<params.length; i++)
           {
               Object obj = params[i];

               if(obj instanceof String) {
                   stmt.setString(i+1, (String)obj);
               } else if (obj instanceof byte[]) {
            	   stmt.setBytes(i+1, (byte[])obj);
               } else if (obj instanceof Integer) {
            	   stmt.setInt(i+1, (Integer)obj);
               } else if (obj instanceof Blob) {
            	   stmt.setBlob(i+1, (Blob)obj);
               } else if (obj instanceof Timestamp) {
            	   stmt.setTimestamp(i+1, (Timestamp)obj);
               } else if (obj instanceof Long) {
            	   stmt.setLong(i+1, (Long)obj);
               } else if (obj instanceof Double) {
            	   stmt.setDouble(i+1, (Double)obj);
               } else if (obj == null) {
            	   stmt.setNull(i+1, Types.NULL);
               }
           }

           updatedRows = stmt.executeUpdate();
       }
       finally
       {
           // Closing in finally releases the statement whether execution succeeded or threw, and
           // any exception still reaches the caller.
           if (stmt!=null) stmt.close();
       }
       return updatedRows;
   }

	/**
	 * @param con Connection - JDBC connection
     * @param schema String - schema to operate on
     * @param tableName String - table name to operate on
     * @param cols MetadataColumn[] - metadata column describing the columns in the table
	 */

   public static PreparedStatement prepareInsert (Connection con,
           String schema,
           String tableName,
           MetadataColumn[] cols)
              throws SQLException
   {
       // For schema S, table T and columns [key, A, B] with key marked isTableKey, this yields
       // insert into S.T (A,B ) VALUES(  ?, ?) when getNumCols(cols, false) returns 2.
       StringBuilder sql = new StringBuilder( "insert into " );
       sql.append( schema );
       sql.append( '.' );
       sql.append( tableName );

       sql.append( " (" );
       String columnClause = buildColumnClause( cols );
       sql.append( columnClause );

       sql.append( " ) VALUES( " );
       
       // The marker count comes from MetadataColumnUtilities rather than from buildColumnClause,
       // so it has to agree with the number of names in the column clause for the statement to
       // prepare.
       int numParams = MetadataColumnUtilities.getNumCols( cols, false );

       for (int i=0; i<numParams; i++)
       {
           if (i>0) sql.append( ',' );
           sql.append( " ?" );
       }
       sql.append( ')' );

       PreparedStatement stmt = null;
       // RETURN_GENERATED_KEYS is what lets executeSQL read the new key through getGeneratedKeys;
       // the caller owns the returned statement and must close it.
       stmt =  con.prepareStatement( sql.toString(),
		   	   Statement.RETURN_GENERATED_KEYS );
       return stmt;
   }

   /**
    * Joins the names of the non-null, non-key descriptors with commas in array order, giving an
    * empty string if none qualify.
    */
   private static String buildColumnClause( MetadataColumn[] cols )
   {
       StringBuilder sb = new StringBuilder();
       for (MetadataColumn cd : cols)
       {
           if (cd!=null && !cd.isTableKey)
           {
               if (sb.length()>0 ) sb.append( ',' );
               sb.append( cd.name );
           }
       }

       return sb.toString();
   }
   /**
    * Binds one row to a statement from prepareInsert and executes it. row is indexed like
    * columnDescriptors, while paramCount advances only for bound columns: with descriptors [key,
    * name VARCHAR, count INTEGER], row[1] goes to marker 1, row[2] to marker 2, and row[0] is
    * ignored. Returns the first generated key, or null when the driver returns no key row.
    */
   public static Integer executeSQL (PreparedStatement stmt, Object[] row, MetadataColumn[] columnDescriptors) throws SQLException
   {
	   Integer key;
	   key = null;
	   
	   int paramCount = 1;
	   {
           for (int i=0; i<columnDescriptors.length; i++)
           {
               MetadataColumn cd = columnDescriptors[i];
               if (cd==null) continue;
               if (cd.isTableKey) continue;   // don't map the table's PK

               // Character types bind the value's toString, so any object is accepted; null binds
               // as a null String.
               if(cd.sqlType==Types.VARCHAR ||
                       cd.sqlType==Types.CLOB ||
                       cd.sqlType==Types.CHAR)
                {
                   if (row[i]!=null)
                   {
                       stmt.setString( paramCount, row[i].toString() );
                   }
                   else
                   {
                       stmt.setString( paramCount, (String)null );
                   }
               }
               else if (cd.sqlType==Types.INTEGER)
               {
                   if (row[i]!=null)
                   {
                       // Numeric types parse the value's string form, so Integer 42 or "42" both
                       // bind 42, while Double 42.0 or any non-numeric text throws
                       // NumberFormatException before the statement runs.
                       Integer objValue = Integer.valueOf( row[i].toString() );
                       stmt.setInt( paramCount, objValue.intValue() );
                   }
                   else
                   {
                       stmt.setNull(paramCount, Types.INTEGER);
                   }
               }
               else if (cd.sqlType==Types.DOUBLE)
               {
                   if (row[i]!=null)
                   {
                       double dbl = Double.valueOf(row[i].toString()).doubleValue();
                       stmt.setDouble(paramCount, dbl);
                   }
                   else
                   {
                       stmt.setNull(paramCount, Types.DOUBLE);
                   }
               }
               else if (cd.sqlType==Types.BIGINT)
               {
                   if (row[i]!=null)
                   {
                       Long lValue = Long.valueOf( row[i].toString() );
                       stmt.setLong(paramCount, lValue.longValue());
                   }
                   else
                   {
                       stmt.setNull(paramCount, Types.BIGINT);
                   }
               }
               else if (cd.sqlType==Types.BLOB)
               {
                   if (row[i]!=null)
                   {
                	   String strData = row[i].toString();
                	   // BLOB values arrive as text, go through Base64.decode, and the resulting
                	   // bytes are bound with setBytes rather than as a Blob.
                	   byte[] bytes = Base64.decode(strData.toCharArray(), strData.length());
                       stmt.setBytes(paramCount, bytes);
                   }
                   else
                   {
                       stmt.setNull(paramCount, Types.BLOB);
                   }
               }
               else if (cd.sqlType==Types.TIMESTAMP)
               {
                   if (row[i]!=null)
                   {
                	   // Timestamp.valueOf accepts only the JDBC escape form yyyy-[m]m-[d]d
                	   // hh:mm:ss[.f...]; other text throws IllegalArgumentException.
                	   Timestamp t = Timestamp.valueOf(row[i].toString());
                       stmt.setTimestamp(paramCount, t);
                   }
                   else
                   {
                       stmt.setNull(paramCount, Types.TIMESTAMP);
                   }
               }
               else
               {
                   // Any other SQL type stops the row with a RuntimeException naming the type and
                   // column; markers bound so far stay set and nothing is executed.
                   String debugMsg = "unknown type " + cd.sqlType + " for column " + cd.name;
                   System.out.println( debugMsg );
                   throw new RuntimeException( debugMsg );
               }

               paramCount++;
           }


           stmt.executeUpdate();

           ResultSet rs = stmt.getGeneratedKeys();
           if (rs!=null && rs.next())
           {
        	   // Only the first column of the first key row is read, narrowed to int.
        	   key = Integer.valueOf(rs.getInt(1));
        	   rs.close();
           }
           return key;
	   }  
   }
}
