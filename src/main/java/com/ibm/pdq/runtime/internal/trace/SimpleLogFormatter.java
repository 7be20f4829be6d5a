/*
 * Formats java.util.logging records into text entries that start with the [pdq] tag and a
 * millisecond timestamp. Records at FINE through FINEST also get the thread name, source class and
 * source method, and WARNING records get a level label; the message, a line separator and any
 * exception trace follow. The exception text is rendered first, outside the lock, by
 * printNestedExceptions. The rest is built in one reused builder under the instance lock, because
 * the builder, Date and SimpleDateFormat are shared by every caller of the formatter. The line
 * separator is read once per instance, through a privileged action when a security manager is
 * flagged.
 */
package com.ibm.pdq.runtime.internal.trace;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.DataProperties;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class SimpleLogFormatter
extends Formatter
{
	 /**
	  * SimpleDateFormat keeps mutable state, so this instance is only used inside the synchronized
	  * block of format; note the dash, not a space, between the day and the hour.
	  */
	 private DateFormat formatter_ = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS");
	    /**
	     * Read once when the formatter is built; getLineSeparator returns null if the privileged
	     * lookup throws.
	     */
	    public final String lineSeperator__ = getLineSeparator();
	    /**
	     * Reused for every record rather than allocating a new builder per call; cleared with
	     * setLength(0) at the start of each format, under the lock.
	     */
	    private StringBuilder stringBuffer_ = new StringBuilder( 256 );
	    /**
	     * Reused holder for the record time; setTime overwrites it for each record, so it must
	     * only be touched inside the lock.
	     */
	    private Date date_ = new Date();

	    /**
	     * Despite the name, this is written first on every entry, as a prefix.
	     */
	    private static String traceSuffix__ = "[pdq]";

		public String format(LogRecord record)
	    {
	   	   // Stays null when the record carries no Throwable, and then nothing follows the line
	   	   // separator.
	   	   String exceptionTrace = null;
	       if (record.getThrown() != null){
	    	   try{
	    	      StringWriter sw = new StringWriter();
	    	      PrintWriter pw = new PrintWriter(sw);
	    	      // Rendered before taking the lock, since it writes only to its own StringWriter
	    	      // and touches no shared field.
	    	      printNestedExceptions(record.getThrown(), pw);
	    	      pw.close();
	     		  exceptionTrace = sw.toString();
	    	   }catch (Exception ex){
	    		   // Any failure while printing the chain is rethrown as a runtime exception
	    		   // carrying code 10055, so format yields no text for that record.
	    		   throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnlyNoLogging("Error with output of exception descriptions.", ex, 10055);
	    	   }
	       }

	       Level recordLogLevel;

	       String loggerName = record.getLoggerName();

	       // Guards stringBuffer_, date_ and formatter_; toString returns a new String, so the
	       // buffer can be reused by the next caller once the lock is released.
	       synchronized ( this )
	       {
	           //--------------------------------------------------------------------------
	           // every line starts with [pdq]
	           //--------------------------------------------------------------------------
	           stringBuffer_.setLength( 0 );
	           stringBuffer_.append( traceSuffix__ );

	           date_.setTime( record.getMillis() );
	           String text = formatter_.format( date_ );

	           stringBuffer_.append( '[' );
	           stringBuffer_.append( text );
	           stringBuffer_.append( ']' );

			   // check for use of internal format...
	           if ( useInternalFormat(record.getLevel() ) )
	           {
	               stringBuffer_.append( '[' );
	               stringBuffer_.append(Thread.currentThread().getName());
	               stringBuffer_.append( ']' );
	           }

	           // Only WARNING gets a level label, appended with no space or brackets before it, so
	           // a warning reads [pdq][<time>]WARNING: text. The assignment inside the test also
	           // sets recordLogLevel.
	           if (Level.WARNING == ( recordLogLevel = record.getLevel() ) )
	           {
	               stringBuffer_.append( recordLogLevel.getName() );
	               stringBuffer_.append( ": " );
	           }

	           if (useInternalFormat(record.getLevel()))
	           {
	               // When the record has no source class, the logger name is shown in its place;
	               // the method bracket is simply left out when absent, giving e.g.
	               // [pdq][<time>][main][com.x.Foo][run] text.
	               String sourceClass = record.getSourceClassName();
	               if ( sourceClass != null )
	               {
	                   stringBuffer_.append( '[' ).append( sourceClass ).append( ']' );
	               }
	               else
	               {
	                   stringBuffer_.append( '[' ).append( loggerName ).append( ']' );
	               }

	               String sourceMethod = record.getSourceMethodName();
	               if ( sourceMethod != null )
	               {
	                   stringBuffer_.append( '[' ).append( sourceMethod ).append( ']' );
	               }
	           }

	           stringBuffer_.append( ' ' );
	           stringBuffer_.append( record.getMessage() );
	           stringBuffer_.append( lineSeperator__ );
	           // The trace already ends with println output, so no separator is added after it.
	           if (exceptionTrace != null) stringBuffer_.append( exceptionTrace );
	           return stringBuffer_.toString();
	       }
	   }


	    /**
	     * Format only those that are for internally-oriented logging...any Level FINE to FINEST will get
	     * internal formatting
	     * @param level
	     */
	    private boolean useInternalFormat ( Level level )
	    {
	       // Compares by identity, so only the three standard Level constants qualify; a custom
	       // Level with the same numeric value gets the plain format.
	       return Level.FINE == level ||
	              Level.FINER == level ||
	              Level.FINEST == level;
	    }

	    //------------------------------------------------------------------------------
	   //
	   // Method: printNestedExceptions
	   //
	   //------------------------------------------------------------------------------
	   /**
	    * This method prints the detailed nested exceptions within a Throwable.
	    *
	    * @param t     - The parent Throwable
	    * @param out   - The PrintWriter to write output to.
	    */
	   //------------------------------------------------------------------------------
	   public void printNestedExceptions(Throwable t, PrintWriter out)
	   {

	       SQLException sqlEx = null;

	       // The top Throwable is printed first, followed by a blank line.
	       t.printStackTrace(out);
	       out.println();
	       // The getNextException chain is followed only for the top Throwable; a SQLException
	       // reached later through getCause is printed without its own next-exception chain.
	       if(t instanceof SQLException)
	       {
	           sqlEx = (SQLException)t;
	           while((sqlEx = sqlEx.getNextException()) != null)
	           {
	               out.println("Next exception:");
	               sqlEx.printStackTrace(out);
	               out.println();
	           }
	       }
	       // Now process the getCause() results
	       while ((t = t.getCause())!= null)  {
	    	   t.printStackTrace(out);
	           out.println();
	       }
	    }

	    // use priv block only if needed
	    private static String getLineSeparator()
	    {
	        // With the flag set, the property read runs through AccessController.doPrivileged;
	        // otherwise it is read directly.
	        if ( DataProperties.runningUnderSecurityManager_ )  // if: use Priv block if necessary
	        {
	            try
	            {
	                // Any exception from the privileged call is swallowed, and control drops to
	                // the final return of null.
	                return java.security.AccessController.doPrivileged( getLineSepSystemPropertyPriv() );
	            }
	            catch (Exception e) // fall through and return null
	            {
	            }
	        }// end if: use priv block if necessary
	        else  // else: use getLineSepSystemProperty() directly...
	        {
	            return getLineSepSystemProperty();
	        }// end else: use getLineSepSystemProperty() directly...

	        return null;
	    }

	    // safe static call here...
	    private static String getLineSepSystemProperty()
	    {
	        return System.getProperty("line.separator");
	    }

	    /**
	     * Builds a new PrivilegedAction on each call; its run method just delegates to
	     * getLineSepSystemProperty.
	     */
	    private static final java.security.PrivilegedAction<String> getLineSepSystemPropertyPriv()
	    {

	           final java.security.PrivilegedAction<String> priv =
	                new java.security.PrivilegedAction<String>()
	                {
	                    public String run()
	                    {
	                        return getLineSepSystemProperty();
	                    }
	                };

	           return priv;
	    }
}
