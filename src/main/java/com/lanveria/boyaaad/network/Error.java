/*
 * Error carries a numeric failure category and a text description for network calls, and because
 * it is a Throwable it can be thrown, caught or passed to callbacks. The two constructors that
 * take a Throwable record it as the cause, and the two that take only a code leave the cause
 * unset. Any constructor without a description stores an empty string rather than null.
 */
package com.lanveria.boyaaad.network;

/**
 * Inside this package the simple name Error resolves to this class, not java.lang.Error, because
 * same-package types take precedence over the implicit java.lang import.
 */
public class Error extends Throwable {
    public static final int NETWORK_ERROR = 1;  
    public static final int SERVER_ERROR = 2;  
    public static final int PARSE_ERROR = 3;  
    public static final int UNKNOWN_ERROR = 4;
    public static final int JSON_ERROR = 5;  
    public static final String msg_INVALIDATE = "invalidate";
    public static final String msg_ERROR_RESULT_NULL = "result is null or status is not 200";
    public static final String msg_FAILURE = "failure";
    public static final String msg_ERROR = "error";
    public static final String msg_SUCCESS = "success";
    public static final String msg_SUCCESS_NO_DATA = "sucess but not data return";
    public static final String msg_NETWORK_UNAVAILABLE = "network unavailable";
    /**
     * Meant to hold one of the category constants above (1 to 5), though the constructors accept
     * any int.
     */
    public int errorCode;
    public String errorDescription;
        
    public Error(Throwable throwable, int errorStatus, String errorDescription) 
    {  
        super(throwable);
    	this.errorCode = errorStatus;
    	this.errorDescription = errorDescription;
    }
    
    public Error(Throwable throwable, int errorStatus) 
    {  
        super(throwable);
    	this.errorCode = errorStatus;
    	this.errorDescription = "";
    }
    
    public Error(int errorStatus){
    	this(errorStatus, "");
    }
    
    public Error(int errorStatus, String errorDescription){
    	this.errorCode = errorStatus;
    	this.errorDescription = errorDescription;
    }
    
    
    public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}  
}
