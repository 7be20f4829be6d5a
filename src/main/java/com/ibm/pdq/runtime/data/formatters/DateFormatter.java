/*
 * Turns java.sql.Date values into text and back through one java.text.DateFormat built once in the
 * constructor. The constructor reads a key=value option string, then picks a custom pattern, a
 * named style or the default-locale date format, in that order of preference, and then applies any
 * time zone. format and parse share that one format object, and both pass null through as null.
 */
package com.ibm.pdq.runtime.data.formatters;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class DateFormatter
{
  DateFormat dateFormat_;
  /**
   * Stays null unless the options name a pattern, and when it is set it wins over style_.
   */
  String pattern_ = null;
  String timeZone_;
  Integer style_;
  String options_;

  public DateFormatter(String custom)
  {
    options_ = custom;
    // This must run before the format is chosen, because the choice below reads pattern_ and
    // style_, which this call fills in.
    parseOptions(custom);
    if (pattern_ != null)
    {
      dateFormat_ = new SimpleDateFormat(pattern_);
    }
    else if (style_ != null)
    {
      dateFormat_ = DateFormat.getDateInstance(style_);
    }
    else
    {
      dateFormat_ = DateFormat.getDateInstance();
    }

    // The zone is set on whichever format was built; TimeZone.getTimeZone gives GMT for an ID it
    // does not recognise.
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
      // Any value that is not a java.sql.Date fails this cast with ClassCastException.
      returnValue = dateFormat_.format((java.sql.Date)value);
    }
    return returnValue;
  }

  public Object parse(String value)
  {
    Date returnValue = null;
    if (value != null)
    {
      try
      {
        java.util.Date d = dateFormat_.parse(value);
        // Only the millisecond value is kept, so a pattern with no time fields yields midnight in
        // the formatter's zone.
        returnValue = new Date(d.getTime());
      }
      catch (ParseException pe)
      {
        throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnlyNoLogging(Messages.getText("ERR_UNABLE_TO_PARSE_DATETIME_VALUE"), pe, 11208);
      }
    }
    return returnValue;
  }

  private void parseOptions(String options)
  {
    // '=', ';' and space are all delimiters, so a value cannot contain them: "pattern=dd MMM yyyy"
    // sets pattern "dd", then reads "MMM" as a key with "yyyy" as its value.
    StringTokenizer st = new StringTokenizer(options, "=; ");
    while (st.hasMoreTokens())
    {
      String token = st.nextToken();
      // Tokens are read in pairs, so an odd count makes this call throw NoSuchElementException;
      // unknown keys are skipped, and a repeated key keeps its last value.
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
          throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnlyNoLogging(Messages.getText("ERR_UNKNOWN_STYLE_VALUE", value), null, 11209);
        }
      }
    }
  }
}
