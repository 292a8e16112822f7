package com.easemob;

/** Easemob SDK callback, as the app implements it (stand-in, see EMChatManager). */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
