package com.iflytek.cloud;

import android.content.Context;

/** Stand-in for the iFlytek speech SDK's set-up call: there is no speech service to sign in to */
public class SpeechUtility {

	private static SpeechUtility utility;

	public static SpeechUtility createUtility(Context context, String params) {
		if (utility == null) {
			utility = new SpeechUtility();
		}
		return utility;
	}
}
