package com.iflytek.cloud;

/** Stand-in for the iFlytek synthesizer's listener: told when the text has been spoken */
public interface SynthesizerListener {
	/** error is null when the text was spoken */
	void onCompleted(SpeechError error);
}
