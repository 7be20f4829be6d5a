package com.ibm.datatools.opmintg;

/**
 * Exception class for errors thrown by the services
 * 
 */
public class OPMServiceException extends Exception {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for OPMServiceException
	 * @param msg the exception message
	 * @param e the source exception
	 */
	public OPMServiceException(String msg, Exception e){
		super (msg,e);
	}
	/**
	 * Constructor for OPMServiceException
	 * @param messageId the message id
	 * @param msg the exception message
	 * @param userResponse optional user action
	 * @param e the source exception
	 */
	public OPMServiceException(String messageId, String msg, String userResponse, Exception e){
		super(msg, e);
		this.messageId = messageId;
		this.userResponse = userResponse;
	}
    /**
     * returns the user action to address this problem (where defined)
     * @return
     */
	public String getUserResponseMessage(){
		return this.userResponse;
	}
	
    /**
     * returns the message id for this exception
     * @return
     */
	public String getMessageId(){
		return this.messageId;
	}

    protected String userResponse;
    protected String messageId;

	
}
