/*
 * Unchecked exception that carries an integer operation code beside the wrapped cause, so callers
 * can tell which network step failed. Codes group by hundreds: 1xx for HTTP, 2xx for FTP and 3xx
 * for WCF, with the units digit naming a specific call.
 */
package com.melsanor.lib.exception;

public class NetworkException extends RuntimeException {
	
	public static final int NETWORK_OPETATION_HTTP = 100;
	public static final int NETWORK_OPETATION_HTTP_GET = 101;
	public static final int NETWORK_OPETATION_HTTP_POST = 102;
	public static final int NETWORK_OPETATION_FTP = 200;
	public static final int NETWORK_OPETATION_FTP_LOGIN = 201;
	public static final int NETWORK_OPETATION_WCF = 300;
	public static final int NETWORK_OPETATION_WCF_POST_JSON = 301;
	public static final int NETWORK_WRONG_URL = 1;         // Url不正确

	public int operation;
	
	/**
	 * Wraps any exception with the generic HTTP code 100 and a fixed message; the FTP factory
	 * below does the same with 200.
	 */
	public static NetworkException newHTTPException(Exception e){
		return new NetworkException(NetworkException.NETWORK_OPETATION_HTTP,e,"Http Exception");
	}
	
	public static NetworkException newFTPException(Exception e){
		return new NetworkException(NetworkException.NETWORK_OPETATION_FTP,e,"Ftp Exception");
	}
	
	
	
	
	public NetworkException(int operation,Throwable e) {
		super(e);
		this.operation = operation;
	}
	
	public NetworkException(int operation,Throwable e,String msg){
		super(msg,e);
		this.operation = operation;
	}
	
	/**
	 * Leaves operation at its default of 0.
	 */
	public NetworkException(String errorMessage) {
		super(errorMessage);
	}

}
