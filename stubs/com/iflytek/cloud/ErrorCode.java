package com.iflytek.cloud;

/** Stand-in for the iFlytek speech SDK's error codes: only the one the app compares with */
public class ErrorCode {
	public static final int SUCCESS = 0;
}
