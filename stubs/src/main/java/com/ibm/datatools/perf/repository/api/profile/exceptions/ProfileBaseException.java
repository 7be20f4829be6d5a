/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * a failure of a repository service (messages in one language only).
 */
package com.ibm.datatools.perf.repository.api.profile.exceptions;

import java.util.Locale;

public class ProfileBaseException extends Exception
{
  private static final long serialVersionUID = 1L;
  private final String messageId;
  private final String userResponse;

  public ProfileBaseException (String messageId, String message, String userResponse)
  {
    super(message);
    this.messageId = messageId;
    this.userResponse = userResponse;
  }

  public String getMessageId ()
  {
    return messageId;
  }

  public String getTranslatedMessage (Locale locale)
  {
    return getMessage();
  }

  public String getTranslatedUserResponseMessage (Locale locale)
  {
    return userResponse;
  }
}
