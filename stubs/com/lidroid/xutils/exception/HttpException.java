package com.lidroid.xutils.exception;

/** Stand-in for xUtils' HttpException: why a request failed */
public class HttpException extends Exception {

	public HttpException(Throwable cause) {
		super(cause);
	}
}
