package com.iflytek.cloud;

/** Stand-in for the iFlytek speech SDK: told when an engine is ready (code ErrorCode.SUCCESS) */
public interface InitListener {
	void onInit(int code);
}
