/*
 * Converts java.sql.Timestamp values to and from text with a single DateFormat fixed when the
 * object is built. The constructor parses the option string and prefers a pattern, then a style
 * applied to both the date and the time, then the default date-time format. A time zone is set
 * afterwards if one is given. Parse failures and bad style names surface as runtime exceptions
 * with their own message codes.
 */
package com.ibm.pdq.runtime.data.formatters;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class TimestampFormatter
{
  DateFormat dateFormat_;
  String pattern_ = null;
  String timeZone_;
  Integer style_;
  String options_;
  
  public TimestampFormatter(String custom)
  {
    options_ = custom;
    // This must come first because the pattern_, style_ and timeZone_ values read below are set
    // only by this call.
    parseOptions(custom);  
    if (pattern_ != null)
    {
      dateFormat_ = new SimpleDateFormat(pattern_);
    }
    else if (style_ != null)
    {
      // A style alone builds a date and time format, using the same style for both parts.
      dateFormat_ = DateFormat.getDateTimeInstance(style_, style_);
    }
    else
    {
      // This branch is used when neither a pattern nor a style appears in the options, including
      // when the option string is empty.
      dateFormat_ = DateFormat.getDateTimeInstance();
    }
    
    if (timeZone_ != null)
    {
      dateFormat_.setTimeZone(TimeZone.getTimeZone(timeZone_));
    }
  }

  public String format(Object value)
  {
    String returnValue = null;
    if (value != null)
    {
      // DateFormat formats from the millisecond value, so any nanoseconds finer than a millisecond
      // are not shown.
      returnValue = dateFormat_.format((java.sql.Timestamp)value);
    }
    return returnValue;
  }
  
  public Object parse(String value)
  {
    Timestamp returnValue = null;
    if (value != null)
    {
      try
      {
        java.util.Date d = dateFormat_.parse(value);
        // The resulting Timestamp carries at most millisecond precision, because it is built from
        // the parsed milliseconds.
        returnValue = new Timestamp(d.getTime());
      }
      catch (ParseException pe)
      {
        // The ParseException is kept as the cause, and code 11212 identifies this class's parse
        // failure.
        throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnlyNoLogging(Messages.getText("ERR_UNABLE_TO_PARSE_DATETIME_VALUE"), pe, 11212);
      }
    }
    return returnValue;
  }
  
  private void parseOptions(String options)
  {
    StringTokenizer st = new StringTokenizer(options, "=; ");
    while (st.hasMoreTokens())
    {
      String token = st.nextToken();
      // If the options end on a key with no value, this call throws NoSuchElementException.
      String value = st.nextToken();
      
      if (token.equals("timeZone"))
      {
        timeZone_ = value;
      } 
      else if (token.equals("pattern"))
      {
        pattern_ = value;
      }
      else if (token.equals("style"))
      {
        if (value.equals("SHORT"))
        {
          style_ = Integer.valueOf(DateFormat.SHORT);
        }
        else if (value.equals("MEDIUM"))
        {
          style_ = Integer.valueOf(DateFormat.MEDIUM);
        }
        else if (value.equals("LONG"))
        {
          style_ = Integer.valueOf(DateFormat.LONG);
        }
        else if (value.equals("FULL"))
        {
          style_ = Integer.valueOf(DateFormat.FULL);
        }
        else
        {
          // An unrecognised style value stops construction here, so no formatter object is
          // returned.
          throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnlyNoLogging(Messages.getText("ERR_UNKNOWN_STYLE_VALUE", value), null, 11213);
        }
      }
    }
  }
}
