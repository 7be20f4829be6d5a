/*
 * Formats java.sql.Time values as text and parses text back into them through one DateFormat
 * chosen in the constructor. The choice follows the parsed options: a pattern first, then a SHORT,
 * MEDIUM, LONG or FULL time style, and otherwise the default-locale time format. A timeZone option
 * then applies to whichever format was built.
 */
package com.ibm.pdq.runtime.data.formatters;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class TimeFormatter
{
  DateFormat dateFormat_;
  String pattern_ = null;
  String timeZone_;
  Integer style_;
  String options_;

  public TimeFormatter(String custom)
  {
    options_ = custom;
    // Options are read first because the branches below depend on the pattern_ and style_ values
    // set here.
    parseOptions(custom);
    if (pattern_ != null)
    {
      dateFormat_ = new SimpleDateFormat(pattern_);
    }
    else if (style_ != null)
    {
      // Here the style governs only the time fields; no date part is printed.
      dateFormat_ = DateFormat.getTimeInstance(style_);
    }
    else
    {
      dateFormat_ = DateFormat.getTimeInstance();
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
      // A null value skips the cast and returns null; any other type throws ClassCastException.
      returnValue = dateFormat_.format((java.sql.Time)value);
    }
    return returnValue;
  }

  public Object parse(String value)
  {
    Time returnValue = null;
    if (value != null)
    {
      try
      {
        // DateFormat.parse reads from the start of the string, and trailing text after a match
        // does not raise ParseException.
        java.util.Date d = dateFormat_.parse(value);
        // With a time-only format, the missing date fields take their epoch values, so "10:30"
        // gives a Time on 1 January 1970 in the formatter's zone.
        returnValue = new Time(d.getTime());
      }
      catch (ParseException pe)
      {
        throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnlyNoLogging(Messages.getText("ERR_UNABLE_TO_PARSE_DATETIME_VALUE"), pe, 11210);
      }
    }
    return returnValue;
  }

  private void parseOptions(String options)
  {
    // For example, "style=SHORT;timeZone=UTC" splits into the four tokens style, SHORT, timeZone
    // and UTC, which are read as two key/value pairs.
    StringTokenizer st = new StringTokenizer(options, "=; ");
    while (st.hasMoreTokens())
    {
      String token = st.nextToken();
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
        // Style names are matched exactly and are case-sensitive, so "short" falls through to the
        // error branch.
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
          throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnlyNoLogging(Messages.getText("ERR_UNKNOWN_STYLE_VALUE", value), null, 11211);
        }
      }
    }
  }
}
