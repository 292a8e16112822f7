package com.iflytek.cloud;

/** Stand-in for the iFlytek speech error: the stand-in synthesizer never fails */
public class SpeechError extends Exception {
	private static final long serialVersionUID = 1L;
}
