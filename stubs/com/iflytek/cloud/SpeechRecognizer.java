package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek speech SDK's dictation: there is no speech engine here, so a session
 * begins and ends at once without hearing anything (no result).
 */
public class SpeechRecognizer {

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		if (listener != null) {
			listener.onInit(ErrorCode.SUCCESS);
		}
		return new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startListening(RecognizerListener listener) {
		listener.onBeginOfSpeech();
		listener.onEndOfSpeech();
		return ErrorCode.SUCCESS;
	}

	public void stopListening() {
	}
}
