package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iFlytek speech synthesizer: nothing is heard. The parameters are kept, and
 * startSpeaking reports the text as spoken at once.
 */
public class SpeechSynthesizer {

	private final Map<String, String> parameters = new HashMap<String, String>();

	public static SpeechSynthesizer createSynthesizer(Context context, Object initListener) {
		return new SpeechSynthesizer();
	}

	public boolean setParameter(String key, String value) {
		parameters.put(key, value);
		return true;
	}

	public void startSpeaking(String text, SynthesizerListener listener) {
		if (listener != null) {
			listener.onCompleted(null);
		}
	}

	public boolean isSpeaking() {
		return false;
	}

	public void stopSpeaking() {
	}
}
