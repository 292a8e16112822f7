package com.iflytek.cloud;

import android.content.Context;

/** Stand-in for the iFlytek speech SDK's start-up: there is no speech service to sign in to */
public class SpeechUtility {

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
