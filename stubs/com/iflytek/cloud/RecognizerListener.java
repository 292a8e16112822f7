package com.iflytek.cloud;

/** Stand-in for the iFlytek speech SDK: the start and end of one dictation session */
public interface RecognizerListener {
	void onBeginOfSpeech();

	void onEndOfSpeech();
}
